/*
 * Shows the about_app layout and closes it, with a slide animation, from either the back image or
 * the hardware Back key. It asks the application's dataHelper to start the status service on
 * create, on restart and on stop.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;

public class Mob_Setting_About extends TCSLFragmentActivity {
	private TextView versionView;
	private ImageView backView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);

		versionView = (TextView) findViewById(R.id.version);
		backView = (ImageView) findViewById(R.id.back);

		TCSLApplication.getInstance().dataHelper.startStatusService(this);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Acts only on key-down. After finishing it still passes the event to super, so the
		// default Back handling runs as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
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

}
