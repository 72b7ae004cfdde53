/*
 * Asks for the amount paid with one payment way and hands it back to the calling screen. The due
 * amount and the payment way's name and ids arrive in the starting intent; the input is prefilled
 * with the due amount and cut to two decimals as it is typed. On confirm the amount must parse and
 * be at least 0.01. Payment way type "1" may exceed the due amount by less than 100 and returns
 * the excess as change, while every other type may not exceed it and returns no change. The result
 * carries pay, give_change and the payment way fields under RESULT_OK.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;

/**
 * @说明 付款金额输入界面
 * 
 */
public class Mob_Pay_Cash extends TCSLFragmentActivity {

	/**
	 * 元素
	 */
	private TextView infoText, titleText;
	private EditText moneyInput;
	private Button completeButton;
	private ImageView cancelButton;

	/**
	 * 全局资源
	 */
	private String payWayTypeId;
	private String payWayId;
	private String payWayName;

	/**
	 * 金额
	 */
	private Float paidAmount, dueAmount;

	/**
	 * 帮助类
	 */
	private MessageTip messageHelper;
	private InputMethodManager inputMethodManager;

	/**
	 * 启动生命周期函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_cash);

		bindViews();
		initData();
		bindListeners();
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
	 * Every exit here (cancel, Back, confirm) passes through this override, so the keyboard is
	 * hidden before the screen closes.
	 */
	@Override
	public void finish() {
		inputMethodManager.hideSoftInputFromWindow(
				moneyInput.getApplicationWindowToken(), 0);
		super.finish();
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back runs the cancel button's handler, which finishes with the leftward animation; the
		// event still goes on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				cancelButton.performClick();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		infoText = (TextView) findViewById(R.id.tv_info);
		cancelButton = (ImageView) findViewById(R.id.btn_cancel);
		completeButton = (Button) findViewById(R.id.btn_complete);
		moneyInput = (EditText) findViewById(R.id.edt_money);
		titleText = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		messageHelper = new MessageTip(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 获取传值
		payWayName = getIntent().getStringExtra("name");
		titleText.setText(payWayName);
		paidAmount = Float.valueOf(0);
		// A missing amount extra gives a due amount of 0.
		dueAmount = getIntent().getFloatExtra("amount", 0);
		// 显示应付金额
		infoText.setText(String.format(
				getResources().getString(R.string.max_payment),
				MoneyFormat.format2(dueAmount)));
		// The input starts as the due amount, with the cursor at its end so typing continues after
		// it.
		moneyInput.setText(MoneyFormat.format2(dueAmount));
		moneyInput.setSelection(moneyInput.getText().toString().length());

		// 付款方式ID
		payWayTypeId = "";
		payWayTypeId = getIntent().getStringExtra("PayWayTypeID");
		payWayId = getIntent().getStringExtra("PayWayID");
	}

	/**
	 * 处理监听器
	 */
	private void bindListeners() {

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		moneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int len = -1;
				// With a point present and more than two digits after it, the digit at the third
				// decimal place is removed: for "12.345" the point is at 2, three digits follow,
				// and delete(5, 6) leaves "12.34". Editing the Editable runs this method again, so
				// a longer pasted tail shrinks one digit per pass until two remain.
				if ((len = str.indexOf(".")) >= 0) {
					// 保留两位小数
					if (str.length() - len - 1 > 2) {
						s.delete(len + 3, len + 4);
					}
				}
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 如果未输入金额
				if (moneyInput.getText().toString().trim().equals("")) {
					messageHelper.show("请输入有效金额！");
				} else {
					try {
						paidAmount = Float.valueOf(moneyInput.getText()
								.toString().trim());
					} catch (NumberFormatException e) {
						messageHelper.show("请输入有效金额！");
						return;
					}
					// Any value below 0.01, including zero and negatives, is refused.
					if (paidAmount < 0.01f) {
						messageHelper.show("请输入有效金额！");
					} else {
						// 计算输入金额与应付金额的差额
						Float rCount = Float
								.valueOf(MoneyFormat.format2(paidAmount
										- dueAmount));

						// rCount is paid minus due, passed through MoneyFormat.format2 and parsed
						// back; positive means overpayment. For type "1" with 35.50 due, paying
						// 100 gives 64.50 change and is accepted, paying 150 gives 114.50 and is
						// refused, and paying 20 gives -15.50, returned as 0 change.
						if (payWayTypeId.equals("1")) {
							// 付款方式类型为1时, 找零须小于100
							if (rCount >= 100) {
								messageHelper.show("输入金额已超过还需支付金额！");
							} else {
								// 返回实际收款金额和找零给之前界面
								Intent data = getIntent();
								// The result reuses the starting intent, so its original extras go
								// back along with the ones added here.
								data.putExtra("pay", paidAmount);
								data.putExtra(
										"give_change",
										rCount < 0 ? Float.valueOf(0) : rCount);
								data.putExtra("PayWayTypeID", payWayTypeId);
								data.putExtra("PayWayID", payWayId);
								data.putExtra("PayWayName", payWayName);
								setResult(RESULT_OK, data);

								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						} else {
							// 其他付款方式, 不能超过应付金额
							if (rCount > 0) {
								// For these types any overpayment is refused; paying exactly the
								// due amount or less is accepted with zero change.
								messageHelper.show("输入金额已超过还需支付金额！");
							} else {
								// 返回实际收款金额和找零给之前界面
								Intent data = getIntent();
								data.putExtra("pay", paidAmount);
								data.putExtra("give_change", 0.0f);
								data.putExtra("PayWayTypeID", payWayTypeId);
								data.putExtra("PayWayID", payWayId);
								data.putExtra("PayWayName", payWayName);
								setResult(RESULT_OK, data);

								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}
					}
				}
			}
		});

	}
}
