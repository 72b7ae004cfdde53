/*
 * Deprecated screen that inflates its layout and binds the title and the two buttons without
 * attaching any listeners or data, so it shows static content only.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.widget.Button;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.utils.MarqueeText;

/**
 * 赠送支付页
 * 
 * Class Name: Mob_Largess_Order
 * 
 */
@Deprecated
public class Mob_Largess_Order extends TCSLFragmentActivity {
	
	/** 标题栏 */
	private MarqueeText titleText;
	
	/** 标题栏返回按钮 */
	private Button btnReturn;
	
	/** 确定按钮 */
	private Button btnConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_largess_order);
		initViews();
		initListeners();
		initData();
		// The status service is started on create, restart and stop alike, so it is requested
		// again whenever the screen comes back or goes to the background.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		titleText = (MarqueeText) findViewById(R.id.tv_title);
	}

	/**
	 * 附加事件监听
	 */
	private void initListeners() {
	}

	/**
	 * 初始化数据绑定
	 */
	private void initData() {
	}
}
