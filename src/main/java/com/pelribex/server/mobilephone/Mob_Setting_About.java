/*
 * Shows the app version and an address line that scrolls only when it is too long. onCreate builds
 * the views, fills in the version text and wires the two buttons to listeners that receive this
 * activity. The status service is started on create, restart and stop. The back key closes the
 * screen with a slide transition.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.ActivityRegistry;
import com.pelribex.utils.MarqueeText;

public class Mob_Setting_About
  extends TCSLActivity
{
  private TextView tvVersion;
  private Button btnSettingComplete;
  private Button btnSettingSystem;
  private MarqueeText tvAddress;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.mob_setting_about);
    this.tvVersion = ((TextView)findViewById(R.id.tvVersion));
    this.tvVersion.setText(getResources().getString(R.string.Version));
    this.btnSettingComplete = (Button)findViewById(R.id.btnSettingComplete);
    this.btnSettingSystem = (Button)findViewById(R.id.btnSettingSystem);
    this.tvAddress = (MarqueeText)findViewById(R.id.tvAddress);
    // This replaces the text set just above, so the label shows MobVersion followed by the version
    // from Settings.
    this.tvVersion.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.MobVersion))).append(Settings.getVersion()).toString());
    this.btnSettingSystem.setOnClickListener(new AboutSystemClickListener(this));
    this.btnSettingComplete.setOnClickListener(new AboutCompleteClickListener(this));
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
  }
  
  @Override
  protected void onDestroy()
  {
    // Stops the marquee before the activity is torn down.
    this.tvAddress.stopScroll();
    super.onDestroy();
  }
  
  @Override
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    super.onWindowFocusChanged(paramBoolean);
    MarqueeText localMarqueeText = this.tvAddress;
    String str1 = this.tvAddress.getText().toString().trim();
    // The width check runs on focus change because the view has a real width only after layout; a
    // 400 px text in a 300 px view scrolls, while a shorter one is just aligned.
    int i = (int)localMarqueeText.getPaint().measureText(str1);
    int j = localMarqueeText.getWidth();
    // Scroll the address only when it does not fit
    if (i > j)
    {
      localMarqueeText.startScroll();
      return;
    }
    int k = 3;
    localMarqueeText.setGravity(k);
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    int i = paramKeyEvent.getAction();
    // Matches ACTION_DOWN of the back key only; the event is still passed on to the superclass
    // afterwards.
    if ((i == 0) && (paramKeyEvent.getKeyCode() == 4))
    {
      finish();
      int j = R.anim.push_left_in;
      int k = R.anim.push_left_out;
      // The transition must be set right after finish to replace the default exit animation.
      overridePendingTransition(j, k);
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  @Override
  protected void onRestart()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onRestart();
  }
  
  @Override
  protected void onStop()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onStop();
  }
}
