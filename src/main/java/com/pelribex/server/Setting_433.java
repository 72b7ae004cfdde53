/*
 * Settings screen that loads two on/off options and a numeric channel from appConfig into its
 * controls and hands the editing to listener objects. onCreate fills the controls first and
 * attaches the listeners afterwards. Each listener is built with this activity so it can reach
 * channelInput, helper and the checkboxes.
 */
package com.pelribex.server;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.SettingsHelper;

public class Setting_433 extends TCSLActivity{
	EditText channelInput;
	SettingsHelper helper;
	CheckBox jingYuanCheck;
	CheckBox boLiCheck;
	private Button okButton;
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_433);
		
		helper = new SettingsHelper(this);
		channelInput = (EditText) findViewById(R.id.edtXinDao);
		okButton = (Button)findViewById(R.id.btnOK);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		jingYuanCheck = (CheckBox)findViewById(R.id.chkJingYuan);
		boLiCheck = (CheckBox)findViewById(R.id.chkBoLi);
		
		// The checkboxes are set before their listeners are attached, so loading the stored values
		// does not trigger the change listeners.
		jingYuanCheck.setChecked(appConfig.isJingYuan());
		boLiCheck.setChecked(appConfig.isBoLi());
		
		Integer channel = appConfig.getChannel();
		// The channel is shown as decimal text, for example 5 becomes "5".
		channelInput.setText(channel.toString());
		channelInput.setSelection(channelInput.length());// 光标移到文本尾部
		
		jingYuanCheck.setOnCheckedChangeListener(new JingYuanCheckListener(this));
		boLiCheck.setOnCheckedChangeListener(new BoLiCheckListener(this));
		
		cancelButton.setOnClickListener(new SettingCancelListener(this));
		okButton.setOnClickListener(new SettingOkListener(this));
	}
}
