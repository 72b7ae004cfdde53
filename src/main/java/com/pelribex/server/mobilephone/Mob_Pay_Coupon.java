/*
 * Lets the user choose how many coupons of one fixed value to apply to a bill, and returns the
 * resulting payment to the calling activity. onCreate binds the views, then loadIntentData reads
 * the bill and coupon figures from the starting intent, derives the total the coupons may cover
 * and draws the screen once. The count buttons change mCount and redraw through updateAmounts. The
 * complete button repeats the same capping arithmetic, writes the coupon payment into the starting
 * intent and finishes with RESULT_OK.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.utils.MoneyFormat;

public class Mob_Pay_Coupon extends TCSLFragmentActivity {
	private ImageView btnBack;
	private TextView tvInfo;
	private Button btnComplete;
	private Button btnCntInc;
	private Button btnCntDec;
	private TextView tvCnt;
	private TextView tvTitle;
	private TextView tvValue;


	/**
	 * Face value of a single coupon, from the "TicketMoney" extra; each coupon amount below is
	 * this times a count.
	 */
	private Float couponValue = Float.valueOf(0);
	private String mPWTID;
	private String mPWID;
	private String mPWName;
	private Float mAllMoney = Float.valueOf(0);
	private Float mCashLeft = Float.valueOf(0);
	/**
	 * Upper bound on what the coupons may pay. 1000000f is the default when no "limitMoney" extra
	 * is sent, and it is also the exact value that hides the limit row.
	 */
	private Float maxMoney = Float.valueOf(0);
	/**
	 * Amount the coupons are capped against: the bill amount plus the value of the coupons already
	 * counted, minus the no-change part.
	 */
	private Float mTotalSum = Float.valueOf(0);
	private Float mNoGiveChange = Float.valueOf(0);
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_coupon);
		initViews();
		loadIntentData();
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatched = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				dispatched = true;
			}
		}
		if (!dispatched) {
			dispatched = super.dispatchKeyEvent(event);
		}
		return dispatched;
	}

	private void initViews() {
		tvInfo = (TextView) findViewById(R.id.tv_info);
		btnBack = (ImageView) findViewById(R.id.btn_return);
		btnComplete = (Button) findViewById(R.id.btn_complete);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnCntInc = (Button) findViewById(R.id.btn_count_inc);
		btnCntDec = (Button) findViewById(R.id.btn_count_dec);
		tvCnt = (TextView) findViewById(R.id.tv_count);
		tvValue = (TextView) findViewById(R.id.tv_coupon_value);
		limitLayout = (LinearLayout) findViewById(R.id.ll_limit);
		payLimlayout=(RelativeLayout) findViewById(R.id.rl_limit_pay);
		tv_limit=(TextView)findViewById(R.id.tv_limit);
		real_pay=(RelativeLayout) findViewById(R.id.rl_real_pay);
		tv_real_pay=(TextView)findViewById(R.id.tv_real_pay);
	}
	
	private void loadIntentData(){
		mPWTID = getIntent().getStringExtra("PayWayTypeID");
		mPWID = getIntent().getStringExtra("PayWayID");
		mPWName = getIntent().getStringExtra("name");
		mAllMoney = getIntent().getFloatExtra("amount", 0);
		couponValue = getIntent().getFloatExtra("TicketMoney", 0);
		// This extra arrives as a string and must be present and numeric, because Float.valueOf
		// throws on null or non-numeric text.
		mNoGiveChange=Float.valueOf(getIntent().getStringExtra("NoGivenMoney"));
		mCount = getIntent().getIntExtra("count", 0);
		maxMoney = getIntent().getFloatExtra("limitMoney", 1000000f);
		
		// Example: amount 100, coupon 50, count 1 and no-change 0 give mTotalSum 150 and mCashLeft
		// 100, the cash still due after that one coupon. A negative remainder is shown as 0.
		mTotalSum = mAllMoney + mCount*couponValue - mNoGiveChange ;
		tvCnt.setText(String.valueOf(mCount));
		mCashLeft = mTotalSum - mCount*couponValue;
		if(mCashLeft<=0){
			mCashLeft=0f;
		}
	    // Exact float compare against the default, so only a missing or identical limit hides the
	    // limit row.
	    if(maxMoney==1000000f){
	    	limitLayout.setVisibility(View.GONE);
	    }else{
	    	tv_limit.setText(MoneyFormat.formatYuan(maxMoney));
	    }
		tvInfo.setText(String.format(getResources().getString(R.string.max_payment), MoneyFormat.format2(mCashLeft)));
		tvValue.setText(String.format(getResources().getString(R.string.coupon_value), MoneyFormat.format2(couponValue)));
		tvTitle.setText(mPWName);

		// Redraws the count, cash left and real pay from the figures just set, replacing the
		// tvInfo text written above.
		updateAmounts();
	}

	private void bindListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the count from tvCnt, which updateAmounts keeps equal to mCount.
				int count = Integer.valueOf(tvCnt.getText().toString());
				Float maxMoneyT=Float.valueOf(0);
				// The two branches reduce maxMoneyT to the smallest of mTotalSum, maxMoney and
				// count*couponValue.
				if(mTotalSum<maxMoney){
					maxMoneyT=mTotalSum;
				}else{
					maxMoneyT=maxMoney;
				}
				
				if((maxMoneyT<count*couponValue)){
					maxMoneyT=maxMoneyT;
				}else{
					maxMoneyT=count*couponValue;
				}
				// Local value that shadows the field. Example: mTotalSum 150, no limit, count 4 at
				// 50: coupons 200, cap 150, mNoGiveChange 50, pay 150.
				Float mNoGiveChange=count*couponValue-maxMoneyT;
				if(mNoGiveChange<0){
					mNoGiveChange=Float.valueOf(0);
				}
				Float pay=count*couponValue-mNoGiveChange;
				
				// Reuses the starting intent, so the caller receives its original extras together
				// with these results.
				Intent tmpData = getIntent();
				tmpData.putExtra("pay", pay);
				tmpData.putExtra("CRI2", couponValue);
				tmpData.putExtra("mNoGiveChange", mNoGiveChange);
				tmpData.putExtra("TicketCount", count);
				tmpData.putExtra("PayWayTypeID", mPWTID);
				tmpData.putExtra("PayWayID", mPWID);
				tmpData.putExtra("PayWayName", mPWName);
				setResult(Activity.RESULT_OK, tmpData);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		
		btnCntInc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCount ++ ;
				updateAmounts();
			}
		});

		btnCntDec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the count at 1 or more; increments have no upper bound.
				if(mCount>1){
					mCount -- ;
					updateAmounts();
				}
			}
		});
	}

	/**
	 * Uses the same minimum as the complete button. Example: total 150, count 2 at 50, so coupons
	 * cover 100 and 50 cash is left.
	 */
	private void updateAmounts() {
		tvCnt.setText(String.valueOf(mCount));
		Float maxMoneyT=Float.valueOf(0);
		if(mTotalSum<maxMoney){
			maxMoneyT=mTotalSum;
		}else{
			maxMoneyT=maxMoney;
		}
		
		if((maxMoneyT<mCount*couponValue)){
			maxMoneyT=maxMoneyT;
		}else{
			maxMoneyT=mCount*couponValue;
		}
		mCashLeft = mTotalSum - maxMoneyT;
		tvInfo.setText(String.format(getResources().getString(R.string.max_payment), MoneyFormat.format2(mCashLeft)));
		tv_real_pay.setText(String.format(getResources().getString(R.string.max_payment),MoneyFormat.format2(maxMoneyT)));
	}
	private LinearLayout limitLayout;
	private RelativeLayout payLimlayout;
	private TextView tv_limit; //限定金额
	private RelativeLayout real_pay;
	private TextView tv_real_pay; //实际支付
}
