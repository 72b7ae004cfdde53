package com.pelribex.server.mobilephone.addorder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelribex.R;

/**
 * ButterKnife binding for UnitDialog. The constructor finds three required views by id and stores
 * them in the dialog's fields. It also sends done-button clicks through a debouncing listener to
 * onViewClicked. unbind nulls those fields and detaches the click listener.
 */
public class UnitDialog_ViewBinding implements Unbinder {
  private UnitDialog target;

  private View unitDoneView;

  public UnitDialog_ViewBinding(final UnitDialog target, View source) {
    this.target = target;

    target.mUnitName = Utils.findRequiredViewAsType(source, R.id.unit_name, "field 'mUnitName'", TextView.class);
    target.mUnitPrice = Utils.findRequiredViewAsType(source, R.id.unit_price, "field 'mUnitPrice'", TextView.class);
    target.mRvItem = Utils.findRequiredViewAsType(source, R.id.rl_item, "field 'mRvItem'", RecyclerView.class);
    View view = Utils.findRequiredView(source, R.id.unit_done, "method 'onViewClicked'");
    unitDoneView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not call
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UnitDialog target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnitName = null;
    target.mUnitPrice = null;
    target.mRvItem = null;

    unitDoneView.setOnClickListener(null);
    unitDoneView = null;
  }
}
