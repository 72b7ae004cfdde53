/*
 * Makes a sliding menu the activity's root view and sends setContentView into the menu's content
 * layer, so subclasses lay out their screens as usual. onCreate must run before setContentView or
 * setBehindContentView, because both use the menu it creates.
 */
package com.pelribex.slidemenu;

import android.content.Intent;
import android.os.Bundle;

import com.pelribex.TCSLFragmentActivity;

/**
 * A screen whose content lies above a {@link SlidingMenu}: setContentView fills the content,
 * setBehindContentView the menu behind it.
 */
public class BaseSlidingFragmentActivity extends TCSLFragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with the menu as parent but without attaching gives the layout's root proper
		// layout params; setContent then replaces whatever content was there before.
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
