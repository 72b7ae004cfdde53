/*
 * Displays the about screen: it styles the title and body layouts with named background images,
 * shows the version name read from the package manager, and hands touches on the root layout to
 * AboutTouchListener.
 */
package com.pelribex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.utils.BackgroundStyler;

public class About extends Activity{
	private LinearLayout titleLayout;
	private LinearLayout bodyLayout;
	private LinearLayout fatherLayout;
	private TextView versionView;
	private String versionName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		titleLayout = (LinearLayout)this.findViewById(R.id.llTitle);
		bodyLayout = (LinearLayout)this.findViewById(R.id.llBody);
		fatherLayout = (LinearLayout)findViewById(R.id.llFather);
		
		versionView = (TextView)findViewById(R.id.tvVersion);
		
		BackgroundStyler.getInstance().setBackground(this, titleLayout, "img_system_settings_red.png", null, null);
		BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_system_settings_white.png", null, null);
		
		try{
			// The version comes from the installed package named com.pelribex; if that name is not
			// found, a fixed fallback text is shown after the Version label instead.
			versionName = getPackageManager().getPackageInfo("com.pelribex", 0).versionName;
		}catch (PackageManager.NameNotFoundException e){
			versionName = "获取失败";
		}
		
		versionView.setText(getResources().getString(R.string.Version) + versionName);
		
		fatherLayout.setOnTouchListener(new AboutTouchListener(this));
	}
}
