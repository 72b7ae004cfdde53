/*
 * Base activity for the CRM screens. onCreate runs the subclass hooks in a fixed order (layout,
 * views, data, listeners) and starts the status service, which onRestart restarts and onStop
 * restarts too unless keepSession is set. The activity keeps one message dialog, one print-error
 * dialog and a loading dialog built on first use. It adds slide animations to startActivity,
 * startActivityForResult and finish. Scanning and card reading launch other activities, and
 * onActivityResult lets the printer claim each result first, then sends it to empty hooks that
 * subclasses override.
 */
package com.pelribex.server.mobilephone.crm;

import com.pelribex.TCSLApplication;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.LoadingView;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;
import com.pelribex.server.mobilephone.crm.view.DialogUtil;
import com.pelribex.server.mobilephone.crm.view.InputDialog;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;

/**
 * MVP基类Activity
 *  */
public abstract class CrmBaseActivity extends TCSLFragmentActivity implements BaseView, LoadingView {

	private LoadingDialog loadingDialog;// 加载框
	/**
	 * Holds only the dialog most recently opened by showDialog, so dismissDialog closes that one
	 * and no earlier ones.
	 */
	private InputDialog alertDialog;
	private InputDialog printDialog;

	/**
	 * Stays null until a subclass calls createPrinter; onDestroy and onActivityResult check for
	 * null before using it.
	 */
	protected PrintHelper printer;
	/**
	 * When true, onStop skips restarting the status service.
	 */
	protected boolean keepSession = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView so that subclasses can look up their views there.
		setContentView(getLayoutId());
		initExtras();
		initView();
		initData();
		initListener();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}

	/**
	 * 初始化extra
	 */
	private void initExtras() {

	}

	/**
	 * 初始化Printer
	 */
	protected void createPrinter() {
		printer = new PrintHelper(this);
	}

	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// Unless keepSession is set, leaving the screen restarts the same status service that
		// onCreate and onRestart start.
		if (!keepSession) {
			TCSLApplication.getInstance().dataHelper.startStatusService(this);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (printer != null) {
			printer.release();
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The animation is applied after super.finish so it replaces the default exit transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 长Toast
	 * 
	 * @param msg
	 *            内容
	 */
	protected void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 短Toast
	 * 
	 * @param msg
	 *            内容
	 */
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示提示框
	 * 
	 * @param msg
	 *            显示内容
	 * @param listener
	 *            确定的点击事件
	 */
	protected void showDialog(String msg, View.OnClickListener listener) {
		// Overwrites alertDialog each time, so an earlier dialog still showing is no longer
		// tracked.
		alertDialog = DialogUtil.showMessage(this, msg, listener);
	}

	/**
	 * 取消提示框
	 */
	protected void dismissDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
	
	/**
	 * 取消提示框并关闭页面
	 */
	protected void dismissAndFinish() {
		dismissDialog();
		finishDelayed();
	}
	
	/**
	 * 延迟关闭页面
	 */
	protected void finishDelayed() {
		// The Handler belongs to the thread that calls this, and finish runs 150 ms after the
		// call.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 150);
	}

	@Override
	public void showLoading() {
		// Built on first use and reused, so repeated showLoading calls show the same dialog.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onAttach() {
		showLoading();
	}

	@Override
	public void onDetach() {
		hideLoading();
	}

	/**
	 * 扫码
	 */
	protected void scanForConsume() {
		Intent intent = new Intent();
		intent.putExtra("activity", "CrmBaseActivity");
		intent.setClass(this, Mob_Zxing_Scancode.class);
		// Request code 12000 is routed in onActivityResult to onBarcodeScanned.
		startActivityForResult(intent, 12000);
	}

	/**
	 * 扫码
	 */
	protected void scanForCard() {
		Intent intent = new Intent();
		intent.putExtra("activity", "CrmBaseActivity");
		intent.setClass(this, Mob_Zxing_Scancode.class);
		// Request code 12002 is routed to onCouponScanned.
		startActivityForResult(intent, 12002);
	}

	/**
	 * 读卡
	 */
	protected void readCard() throws ActivityNotFoundException {
		Intent intent = new Intent();
		// The reader activity class comes from CardReaderSelector, and its result returns under
		// request code 12001.
		intent.setClass(this, CardReaderSelector.getCardActivityClass());
		startActivityForResult(intent, 12001);
	}

	/**
	 * Activity返回调用
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results the printer handles stop here, so its request codes never reach the switch.
		if (printer != null && printer.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		switch (requestCode) {
		case 12001:// 从读卡页面返回
			// Only a card read that did not succeed shows the read-failure dialog. Cancelled scans
			// do nothing.
			if (resultCode == RESULT_OK) {
				onCardRead(data.getStringExtra("barCode"));
			} else {
				showReadFail();
			}
			break;
		case 12002:// 从扫码页面返回
			if (resultCode == RESULT_OK) {
				onCouponScanned(data.getStringExtra("barCode"));
			}
			break;
		case 12000:// 从扫码页面返回
			if (resultCode == RESULT_OK) {
				onBarcodeScanned(data.getStringExtra("barCode"));
			}
			break;
		}
	}

	protected void showReadFail() {
		showDialog(getString(R.string.crm_consume_read_fail), null);
	}
	
	protected void onCardRead(String cardNo) {}

	protected void onBarcodeScanned(String barCode) {}
	
	protected void onCouponScanned(String barCode) {}

	protected void onPrintStart() {

	}

	protected void onPrintRetry() {

	}


	/**
	 * An inner class tied to its activity, so outside callers create it through an activity
	 * instance.
	 */
	protected class PrintDialogCallback implements PrintCallback {

		@Override
		public void onPrinterError(final BasePrinter printer, String message) {
			// The choice dialog's first button reprints on the same printer; the second dismisses
			// it and calls onPrintRetry.
			printDialog = DialogUtil.showChoice(CrmBaseActivity.this, message, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					printDialog.dismiss();
					printer.reprint();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					printDialog.dismiss();
					onPrintRetry();
				}
			});
		}

		@Override
		public void onSuccess() {
			onPrintStart();
		}

		@Override
		public void onCancel() {
			// An unsupported print is reported with a message whose button also leads to
			// onPrintRetry.
			String message = getString(R.string.crm_print_not_support);
			showDialog(message, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
					onPrintRetry();
				}
			});
		}

	}

	/**
	 * 获取布局ID
	 * 
	 * @return Activity布局
	 */
	protected abstract int getLayoutId();

	/**
	 * 初始化视图
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化监听器
	 */
	protected abstract void initListener();

}
