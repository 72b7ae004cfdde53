/*
 * Connects Mob_Setting_Print's consume switch image and consume row for ButterKnife. The
 * constructor looks up both required views, and clicks on the row go through a debouncing listener
 * to onViewClicked. unbind clears the image field and the row's listener; a second call throws
 * because target is already null.
 */
package com.pelribex.server.mobilephone.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelribex.R;

public class Mob_Setting_Print_ViewBinding implements Unbinder {
  private Mob_Setting_Print target;

  private View viewConsume;

  public Mob_Setting_Print_ViewBinding(final Mob_Setting_Print target, View source) {
    this.target = target;

    View view;
    target.mImgConsume = Utils.findRequiredViewAsType(source, R.id.img_consume, "field 'mImgConsume'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_consume, "method 'onViewClicked'");
    viewConsume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    Mob_Setting_Print target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgConsume = null;

    viewConsume.setOnClickListener(null);
    viewConsume = null;
  }
}
