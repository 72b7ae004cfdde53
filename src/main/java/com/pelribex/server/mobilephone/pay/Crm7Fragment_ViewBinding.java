/*
 * Connects Crm7Fragment's annotated fields and click handlers to views in its inflated layout, and
 * undoes that on unbind. The constructor looks up each required view, failing if one is missing or
 * has the wrong type. It assigns each view to the fragment and attaches debounced click listeners
 * that call the fragment's handler methods. unbind reverses every one of these steps and can run
 * once.
 */
package com.pelribex.server.mobilephone.pay;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelribex.R;

public class Crm7Fragment_ViewBinding implements Unbinder {
  private Crm7Fragment target;

  private View btnReturnView;
  private View llContentView;

  public Crm7Fragment_ViewBinding(final Crm7Fragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error raised when the view is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.btn_return, "field 'mBtnReturn' and method 'onMBtnReturnClicked'");
    target.mBtnReturn = Utils.castView(view, R.id.btn_return, "field 'mBtnReturn'", ImageView.class);
    btnReturnView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap on back reaches
    // onMBtnReturnClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMBtnReturnClicked();
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.ll_content, "field 'mLlContent' and method 'onMLlContentClicked'");
    target.mLlContent = Utils.castView(view, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
    llContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMLlContentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    Crm7Fragment target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnReturn = null;
    target.mWebView = null;
    target.mLlContent = null;

    btnReturnView.setOnClickListener(null);
    btnReturnView = null;
    llContentView.setOnClickListener(null);
    llContentView = null;
  }
}
