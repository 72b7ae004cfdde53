/*
 * Runs the checkout screen for an order prepared by Mob_Pre_Settlement: it lists the configured
 * pay ways, lets the cashier record amounts against them, submits the settlement to the server and
 * then prints the bill. Each tap on a pay way stores its position in selectedIndex and either
 * calls the PaymentChannel directly or starts a sub-activity, whose result onActivityResult writes
 * back into that same PayWay before recalcAmounts updates the paid, change and remaining totals.
 * preparePayment copies the nonzero pay ways, plus derived change rows, into orderData, and
 * commitOrder sends it. A successful settlement leads through requestPrintBill and showPrintBill
 * to finishPayment, which posts a PayFinishMessage and closes the screen.
 */
package com.pelribex.server.mobilephone.pay;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.PayFinishMessage;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.net.SoapClient.SoapResultListener;
import com.pelribex.pay.PayCallback;
import com.pelribex.pay.PayChannelFactory;
import com.pelribex.pay.PaymentChannel;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.bean.PayBillPrintBean;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.print.receipt.PrintBeanParser;
import com.pelribex.pubview.PayGridView;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.SettlementInfo;
import com.pelribex.request.SettlementInfo.PayWay;
import com.pelribex.request.SettlementInfo.SettleItem;
import com.pelribex.request.SettlementRequest;
import com.pelribex.server.mobilephone.Mob_Pay_Cash;
import com.pelribex.server.mobilephone.Mob_Pay_Coupon;
import com.pelribex.server.mobilephone.Mob_Pay_Orders;
import com.pelribex.server.mobilephone.Mob_Pay_Scancode;
import com.pelribex.server.mobilephone.Mob_Zxing_Scancode;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Element;

/**
 * 结账界面
 */
public class Mob_Settlement extends TCSLFragmentActivity {
	
	/**
	 * Names of the configured pay types read from configHelper; they are passed to PayWayQueries
	 * to build payWays.
	 */
	private ArrayList<String> payTypeNames;
	
	//需要收款金额、以及一共付的钱数
	private Float needMoney,paidMoney,remainMoney,changeMoney;
	/**
	 * One entry per tile in the grid, in grid order, so a click position indexes straight into
	 * this list; each entry holds the amount entered for that pay way.
	 */
	private ArrayList<PayWay> payWays = new ArrayList<PayWay>();
	
	private ImageView backImage;
	private TextView alreadyPayText, givenText, needPayText;
	private PayGridView payList;//相当于ListView
	private Button commitButton;
	private RelativeLayout scanCodeLayout;//刷卡/扫码布局
	private TextView codeTitleText;
	private LinearLayout codeLayout;
	private Button scanCodeButton,paymentCodeButton;
	private LinearLayout passwordLayout;//输入会员卡密码布局
	private Button passwordCancelButton;
	private GridPasswordView passwordView;
	private Button passwordCompleteButton;
	
	//订单数据、订单ID
	private SettlementInfo orderData;
	private String orderId;
	/**
	 * Adapter over payWays; notifyDataSetChanged must follow every change to a PayWay so the tiles
	 * show the new amounts.
	 */
	private PayWayAdapter payWayAdapter;
	
	/**
	 * Created in initData and released in onDestroy; it also gets the first chance at activity
	 * results.
	 */
	private PrintHelper printManager;  //打印助手实现类
	public MessageTip messageDialog;
	public MessageDialog alertDialog; 
	public ConfirmDialog confirmDialog;
	
	private String appPackage = "";
	private int shiftNo = 0;	//班次号
	/**
	 * Built by PayChannelFactory for this device; isSupportedDevice decides whether card payments
	 * go through it rather than through the cash screen.
	 */
	private PaymentChannel payManager;	//支付管理器
	/**
	 * Created on the main thread and handed to each SoapClient, so the result listeners below can
	 * touch views.
	 */
	private Handler handler = new Handler();//子线程更新UI的必备工具
	/**
	 * Position of the pay way whose payment is in progress; every result branch in
	 * onActivityResult and the channel callback write into payWays.get(selectedIndex), so it must
	 * not change between launching a payment and receiving its result.
	 */
	private int selectedIndex;//当前操作的支付方式
	/**
	 * The bill parsed from billElement, kept so a later copy can reuse it with only the copy
	 * number changed.
	 */
	private PayBillPrintBean billBean;   //结账单实体类
	private Element billElement;     //结账单元素
	/**
	 * Kept in a field because the callback passes itself back to printBill when another copy is
	 * printed.
	 */
	private PrintCallback printCallback;//结账单回调函数
	/**
	 * Copies of the bill printed so far, compared with configHelper.getBillNumPrint() both before
	 * fetching the bill and after each copy.
	 */
	private int printedCount = 0;
	private DbHelper database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// bindViews must run before initData, which writes to needPayText and sets the adapter on
		// payList; listeners are attached last, once the dialogs they use exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_settlement);
		bindViews();
		initData();
		bindListeners();
	}
	
	@Override
	public void onDestroy() {
		// Both helpers are created in initData, so this assumes onCreate completed.
		printManager.release();
		payManager.onDestroy();
		super.onDestroy();
	}

	//Mob_Settlement的监听器事件
	private void bindListeners() {
		// Confirms before leaving, because finishing here drops every amount entered on this
		// screen.
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.showMessage("返回将清空所有已选支付方式", new OnClickListener() {   
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						finish();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
			}
		});
		// A tap starts or continues a payment with the selected pay way.
		payList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				handlePayItem(position);
			}
		});
		// A long press clears that pay way's amount; returning true stops a tap from also being
		// delivered.
		payList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				removePayItem(position);
				return true;
			}
		});
		scanCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scanCodeLayout.setVisibility(View.GONE);
				startScanCodePay();
			}
		});
		paymentCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scanCodeLayout.setVisibility(View.GONE);
				startZxingPay();
			}
		});
		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps within 1500 ms of the previous one are ignored, which keeps a double tap
				// from submitting the settlement twice.
				if (ClickUtils.isFastClick(1500L)) return;
				// paidMoney includes change amounts (see recalcAmounts), so an overpaid order
				// passes and goes to preparePayment.
				if(paidMoney < needMoney){
					messageDialog.show("已付金额不足！");
				}
				else{
					preparePayment();
				}
			}
		});

		OnClickListener cancelPassword = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the panel background or its cancel button cancels: the entry is
				// cleared and nothing is submitted.
				slideOutToRight(passwordLayout);
				passwordLayout.setVisibility(View.GONE);
				passwordView.setPassword("");
			}
		};
		passwordLayout.setOnClickListener(cancelPassword);
		passwordCancelButton.setOnClickListener(cancelPassword);
		// Submits again with a card password after the server asked for one.
		passwordCompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An entry shorter than six digits is rejected unless it is empty; six digits or
				// an empty entry goes through.
				if(passwordView.getPassWord().length() < 6 && !passwordView.getPassWord().equals("")){
					messageDialog.show("请输入正确密码");
				}
				else {
					slideOutToRight(passwordLayout);
					passwordLayout.setVisibility(View.GONE);
					orderData.setCardPwd(passwordView.getPassWord());
					// An empty entry is replaced according to the card password mode: below 6 the
					// fixed string in the code is sent, otherwise an empty password.
					if (passwordView.getPassWord().length() == 0) {
						if (configHelper.getCardPwdMode() < 6) {
							orderData.setCardPwd("111111");
						} else {
							orderData.setCardPwd("");
						}
					}
					// commitOrder is called directly rather than through preparePayment, which
					// would overwrite the password just set.
					commitOrder();
					passwordView.setPassword("");
				}
			}
		});
		//点击外层布局关闭扫码方式选择
		scanCodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				scanCodeLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Resets the PayWay through its clear method and recomputes the totals; the position comes
	 * from the grid, so it indexes payWays directly.
	 */
	private void removePayItem(int position) {
		payWays.get(position).clear();
		payWayAdapter.notifyDataSetChanged();
		recalcAmounts();
	}

	/**
	 * Chooses how to collect money for the tapped pay way. Branches are checked in order: the
	 * device payment channel, cash-like types 1, 2 and 7, types 11 and 12, coupons of type 13, the
	 * external verify-code pay way, and finally the scan flows chosen by sortIndex.
	 */
	private void handlePayItem(int position) {
		final PayWay payWay = payWays.get(position);

		if (payWay == null||ClickUtils.isFastClick(1500L)) return;
		
		// remainMoney is zero or negative once the order is fully paid, so no further tender is
		// started.
		if(remainMoney<=0){
			messageDialog.show("支付金额已足够！");
			return;
		}

		selectedIndex = position;
		
		// Type 2 goes to the payment channel only on a supported device; on other devices it falls
		// through to the cash screen. The pay way with ID -4000 always uses the channel.
		if ((PaymentChannel.isSupportedDevice() && payWay.payWayTypeId.equals("2")) || "-4000".equals(payWay.getPayWayId())) {
			// The full remaining amount is charged in one go. On success it is added to this pay
			// way, the barcode is kept in ri1, and the settlement is submitted at once without
			// pressing commit.
			payManager.startPay(remainMoney, orderId, configHelper.getHeziMerchantNum(), new PayCallback() {
				@Override
				public void onSuccess(String posCodeOrFullPayUrl, String barcode) {
					PayWay payWay = payWays.get(selectedIndex);
					payWay.pay = AmountUtils.addAsString(payWay.pay, remainMoney);
					payWay.payFc = payWay.pay;
					payWay.ri1 = barcode;
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
					preparePayment();
				}

				@Override
				public void onFailure(String msg) {
					messageDialog.show(msg);
				}

				@Override
				public void onUnavailable() {
					messageDialog.show(getResources().getString(R.string.equipment_not_support_cashier));
				}
			});
		}
		
		//现金
		else if (payWay.payWayTypeId.equals("1")||payWay.payWayTypeId.equals("2") || payWay.payWayTypeId.equals("7")) {
			Intent intent = new Intent();
			intent.putExtra("name", payWay.getPayWayName());
			intent.putExtra("PayWayTypeID", payWay.payWayTypeId);
			intent.putExtra("PayWayID", payWay.getPayWayId());
			intent.putExtra("amount", remainMoney);
			intent.setClass(Mob_Settlement.this, Mob_Pay_Cash.class);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		else if (payWay.payWayTypeId.equals("11")||payWay.payWayTypeId.equals("12")) {
			Intent intent = new Intent();
			intent.putExtra("name", payWay.getPayWayName());
			intent.putExtra("PayWayTypeID", payWay.payWayTypeId);
			intent.putExtra("PayWayID", payWay.getPayWayId());
			intent.putExtra("amount", AmountUtils.add(remainMoney, payWay.getPayFc()));
			intent.setClass(Mob_Settlement.this, Mob_Pay_Orders.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		//优惠券
		else if (payWay.payWayTypeId.equals("13")) {
			// A coupon with a face value of 0 cannot be used, so only a warning is shown.
			if(payWay.getAmount().floatValue() == 0.0f){
				messageDialog.show(getResources().getString(R.string.coupon_warning));
			}else{
				Intent intent = new Intent();
				Float limitMoney = 0.0f;
				// discountMap maps a pay way ID to a comma-separated list of item IDs from the
				// first bill. limitMoney is the sum of those items' subtotals; for "A,B" with
				// subtotals 10 and 5 it is 15. An ID listed twice is counted twice.
				HashMap<String, String> discountMap = orderData.getBills().get(0).discountMap;
				if (discountMap != null && discountMap.get(payWay.getPayWayId()) != null) {
					String[] itemIds = discountMap.get(payWay.getPayWayId()).split(",");
					for (String itemId : itemIds) {
						for (SettleItem item : orderData.getBills().get(0).items) {
							if (item.itemId.equals(itemId)) {
								limitMoney = AmountUtils.add(limitMoney, item.subTotal);
							}
						}
					}
					// limitMoney is sent only when this coupon has an entry in the map; otherwise
					// the coupon screen receives no limit.
					intent.putExtra("limitMoney", limitMoney);
				}
				intent.putExtra("amount", remainMoney);
				intent.putExtra("PayWayTypeID", payWay.payWayTypeId);
				intent.putExtra("PayWayID", payWay.getPayWayId());
				intent.putExtra("name", payWay.getPayWayName());
				intent.putExtra("TicketMoney", payWay.getAmount());
				intent.putExtra("NoGivenMoney", payWay.getNoGiveChange());
				intent.putExtra("count", payWay.getCount());
				intent.setClass(Mob_Settlement.this, Mob_Pay_Coupon.class);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		//美团验劵
		else if ("-4001".equals(payWay.getPayWayId())) {
			// The first pay way of type 1 found triggers a dialog and returns. Only after
			// confirmation is that pay way zeroed and the verification started, whether or not it
			// held an amount.
			for (final PayWay other : payWays) {
				if ("1".equals(other.payWayTypeId)) {
					alertDialog.showMessage(getResources().getString(R.string.money_used_warning), new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							other.setPayFc("0");
							other.setPay("0");
							payWayAdapter.notifyDataSetChanged();
							recalcAmounts();
							startVerifyCodePay();
						}
					});
					return;
				}
			}
			startVerifyCodePay();
		}
		else {
			// sortIndex selects the scan flow: 1 shows the chooser between the two buttons, 2
			// opens Mob_Pay_Scancode, 3 opens Mob_Zxing_Scancode. Any other value does nothing.
			int type = payWay.getSortIndex();
			if (type == 1) {
				scanCodeLayout.setVisibility(View.VISIBLE);
			}
			else if (type == 2) {
				startScanCodePay();
			}
			else if (type == 3) {
				startZxingPay();
			}
		}
	}

	/**
	 * Both scan flows write the pay way ID and the formatted amount into orderData's subTotal and
	 * settleRemark before launching, and both use request code 7.
	 */
	private void startScanCodePay(){
		PayWay payWay = payWays.get(selectedIndex);
		String amount = MoneyFormat.format2(remainMoney);
		orderData.setSubTotal(payWay.getPayWayId());
		orderData.setSettleRemark(amount);
		Intent intent = new Intent();
		intent.putExtra("amount", amount);
		intent.putExtra("PayWayID", payWay.getPayWayId());
		intent.putExtra("PayWayName", payWay.getPayWayName());
		intent.setClass(Mob_Settlement.this, Mob_Pay_Scancode.class);
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void startZxingPay(){
		PayWay payWay = payWays.get(selectedIndex);
		String amount = MoneyFormat.format2(remainMoney);
		orderData.setSubTotal(payWay.getPayWayId());
		orderData.setSettleRemark(amount);
		Intent intent = new Intent();
		intent.putExtra("activity", "pay");
		intent.putExtra("amount", amount);
		intent.putExtra("PayWayID", payWay.getPayWayId());
		intent.putExtra("PayWayName", payWay.getPayWayName());
		intent.setClass(Mob_Settlement.this, Mob_Zxing_Scancode.class);
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Launches an activity of another app by explicit component, passing the first bill's number,
	 * this app's package and the table code. A missing app makes startActivityForResult throw,
	 * which is caught and shown as an unsupported-equipment message.
	 */
	private void startVerifyCodePay() {
		try {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("com.sankuai.poscashier", "com.sankuai.poscashier.verifycode.InputVerifyCodeActivity");
			intent.setComponent(cn);
			intent.putExtra("erp_order_id", orderData.getBills().get(0).bsNo);
			intent.putExtra("erp_app_id", appPackage);
			intent.putExtra("erp_desk_id", configHelper.getTableCode());
			startActivityForResult(intent, 6);
		} catch (Exception e) {
			messageDialog.show(getResources().getString(R.string.equipment_not_support_ver));
		}
	}

	/**
	 * Reads the order, builds the dialogs and pay way list, sets the starting amounts and creates
	 * the print and payment helpers. It assumes the order has at least one bill.
	 */
	private void initData() {

		/* 获取 DbHelper 实例 */
		database = configHelper.getDataDb();

		/* 获取包名 */
		try {
			// If the lookup fails, appPackage stays empty and is sent that way to the verify-code
			// activity.
			appPackage = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		orderData = Mob_Pre_Settlement.settleData;
		orderId = orderData.getBills().get(0).bsid;

		messageDialog = new MessageTip(Mob_Settlement.this);
		alertDialog = new MessageDialog(Mob_Settlement.this);
		confirmDialog = new ConfirmDialog(Mob_Settlement.this);

		shiftNo = configHelper.getShiftNo();
		payTypeNames = configHelper.getPayWays();
		
		loadPayWays();
		// The amount is rounded through format2 to a string and back, so needMoney has the
		// displayed precision.
		needMoney = Float.valueOf(MoneyFormat.format2(AmountUtils.subtract(orderData.getSettleAR(), orderData.calculateTotal())));

		needPayText.setText(MoneyFormat.format2(needMoney));
		// Nothing is paid yet, so the remaining amount starts at the full amount due and the
		// change at zero.
		paidMoney = 0.0f;
		remainMoney = needMoney;
		changeMoney = 0.0f;
		refreshAmounts();

		printManager = new PrintHelper(Mob_Settlement.this);
		payManager = PayChannelFactory.create(this);

	}

	/* 读取支付方式 */
	private void loadPayWays(){
		// The grid is rebuilt from the query result, so any earlier payWays list and adapter are
		// replaced.
		payWays = PayWayQueries.queryPayWays(configHelper, payTypeNames, database, orderData.getBills().get(0).discountMap);
		payWayAdapter = new PayWayAdapter(this, payWays, R.layout.item_payway);
		payList.setAdapter(payWayAdapter);
	}

	//布局控件都统一到初始化时最先进行
	private void bindViews() {
		backImage = (ImageView) findViewById(R.id.iv_back);
		givenText = (TextView) findViewById(R.id.tv_given);
		needPayText = (TextView) findViewById(R.id.tv_need_pay);
		alreadyPayText = (TextView) findViewById(R.id.tv_alread_pay);
		payList = (PayGridView) findViewById(R.id.gv_pay_list);
		commitButton = (Button) findViewById(R.id.btn_commit);
		scanCodeLayout = (RelativeLayout) findViewById(R.id.ll_scancode);
		codeTitleText = (TextView) findViewById(R.id.tv_code_title);
		codeLayout = (LinearLayout) findViewById(R.id.ln_code);
		scanCodeButton = (Button) findViewById(R.id.btn_scan_code);
		paymentCodeButton = (Button) findViewById(R.id.btn_payment_code);
		passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
		passwordCancelButton = (Button) findViewById(R.id.btn_password_cancel);
		passwordView = (GridPasswordView) findViewById(R.id.gpsw_password);
		passwordCompleteButton = (Button) findViewById(R.id.btn_password_complete);
	}

	/**
	 * Updates only the paid and change labels; the amount due is set once in initData.
	 */
	public void refreshAmounts() {
		alreadyPayText.setText("已付金额：" + MoneyFormat.format2(paidMoney));
		givenText.setText("找零金额：" + MoneyFormat.format2(changeMoney));
	}

	/**
	 * Rebuilds orderData's pay way list from scratch, so calling it again after more payments does
	 * not duplicate entries. Only pay ways with a nonzero amount are sent.
	 */
	private void preparePayment() {
		orderData.getPayWays().clear();
		// The order counts as a member order if it has a CRM amount, CRM points or tickets, or,
		// with member pricing on, if a paid pay way has type 1, 2, 7 or 15.
		boolean isMember = Float.valueOf(orderData.getCrmSettleAR()) != 0
				|| Float.valueOf(orderData.getCrmIntegral()) != 0
				|| !orderData.getTickets().isEmpty();
		for (int i = 0; i < payWays.size(); i++) {
			PayWay payWay = payWays.get(i);
			Float pay = Float.valueOf(payWay.getPay());
			Float payChange = Float.valueOf(payWay.getPayChange());
			if (pay != 0) {
				orderData.getPayWays().add(payWay);
				String payWayTypeId = payWay.getPayWayTypeId();
				if (Mob_Pre_Settlement.memberPriceOn && (payWayTypeId.equals("1") || payWayTypeId.equals("2") || payWayTypeId.equals("7") || payWayTypeId.equals("15"))) {
					isMember = true;
				}
			}
			// A nonzero payChange becomes an extra pay way row. For pay way ID 205 it gets ID 5
			// and the name stored for 5 in TCB_PayWay_ALL; the name stays empty if no row matches.
			if (payChange != 0) {
				// 找零对应的支付方式ID为原ID减200
				String id = String.valueOf(Integer.valueOf(payWay.getPayWayId()) - 200);
				String name = "";
				String sql = "Select cPayWayName from TCB_PayWay_ALL Where cPayWayID = '" + id + "'";
				Cursor cursor = database.rawQuery(sql, null);
				// The cursor is closed in finally so a failed read does not leak it.
				try {
					if(cursor.moveToNext())
						name = cursor.getString(0);
				} finally {
					cursor.close();
				}
				PayWay payWayChange = new PayWay();
				payWayChange.setPayWayName(name);
				payWayChange.setPay(MoneyFormat.format2(payChange));
				payWayChange.setPayFc(payWayChange.getPay());
				payWayChange.setRi6(payWay.getRi6());
				payWayChange.setRi7(payWay.getRi7());
				payWayChange.setPayWayId(id);
				payWayChange.setPayWayTypeId(payWay.getPayWayTypeId());
				orderData.getPayWays().add(payWayChange);
			}
		}
		if(isMember){
			orderData.setMember("1");
		}else{
			orderData.setMember("0");
		}
		// The password is always reset here from the card password mode, so this path never sends
		// a password typed into the panel.
		if (configHelper.getCardPwdMode() < 6) {
			orderData.setCardPwd("111111");
		}
		else {
			orderData.setCardPwd("");
		}
		commitOrder();
	}

	/**
	 * Sends orderData through SoapClient with retries. On success it prints the bill while printed
	 * copies are below the configured count; otherwise it shows the server's Msg, and closing that
	 * message finishes the payment.
	 */
	private void commitOrder() {
		final SettlementRequest request = new SettlementRequest(orderData);
		SoapClient client = new SoapClient(request, configHelper, handler);
		client.fetchWithRetry(this, new SoapResultListener() {

			@Override
			public void onSuccess(Element soapResult) {
				// 判断是否打印结账单
				if (printManager.isAvailable() && printedCount < configHelper.getBillNumPrint()) {
					requestPrintBill();
				}
				else {
					showMessage(soapResult.getElementsByTagName("Msg").item(0)
							.getTextContent());
				}
			}

			@Override
			public void onError(boolean isNetError, Element serverError, IOException e) {
				// The server Msg is read here only when isNetError is false; otherwise this
				// listener does nothing. A message containing "密码" opens the password panel so the
				// order can be resubmitted with a card password.
				if (!isNetError) {
					String msg = serverError.getElementsByTagName("Msg").item(0)
							.getTextContent();
					if (msg.contains("密码")) {
						passwordLayout.setVisibility(View.VISIBLE);
						slideInFromLeft(passwordLayout);
					}
					else {
						messageDialog.show(msg);
					}
				}
			}
		});
	}
	
	/**
	 * Asks the server for the bill data of this order; a server error is shown through
	 * showMessage, which still finishes the payment because the settlement has already succeeded.
	 */
	private void requestPrintBill() {
		PrintOrderRequest request = new PrintOrderRequest("2", orderId, "");
		SoapClient client = new SoapClient(request, configHelper, handler);
		client.fetchWithRetry(this, new SoapResultListener() {
			
			@Override
			public void onSuccess(Element soapResult) {
				billElement = soapResult;
				showPrintBill();
			}
			
			@Override
			public void onError(boolean isNetError, Element serverError, IOException e) {
				if (!isNetError) {
					showMessage(serverError.getElementsByTagName("Msg").item(0)
							.getTextContent());
				}
			}
		});
	}
	
	/**
	 * Parses the bill as copy printedCount + 1 and prints it. Each successful copy increments
	 * printedCount and offers another until the configured number is reached.
	 */
	private void showPrintBill() {
		billBean = PrintBeanParser.parsePayBill(billElement, printedCount + 1);
		printCallback = new PrintCallback() {
			
			@Override
			public void onSuccess() {
				printedCount++;
				// 判断是否需要再次打印
				if (printedCount < configHelper.getBillNumPrint()) {
					confirmDialog.showMessage("是否打印第二张结账单？", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							// The same bean is reused, with only its copy number advanced to the
							// next copy.
							billBean.setPrintTime(printedCount + 1 + "");
							printBill(billBean, printCallback);
						}
					}, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
							finishPayment();
						}
					});
				}
				else {
					finishPayment();
				}
			}
			
			@Override
			public void onPrinterError(final BasePrinter printer, String errorMsg) {
				confirmDialog.showMessage(errorMsg, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						printer.reprint();
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						finishPayment();
					}
				});
			}
			
			@Override
			public void onCancel() {
				showMessage(Mob_Settlement.this.getResources().getString(R.string.equipment_not_support_print));
			}
		};
		printBill(billBean, printCallback);
	}
	
	private void printBill(PayBillPrintBean billBean, PrintCallback callback) {
		printManager.printPayBill(billBean, callback);
	}
	
	/**
	 * Finishes the payment once the message is dismissed, so every path that shows a message this
	 * way leaves the screen.
	 */
	private void showMessage(String msg) {
		alertDialog.showMessage(msg, new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finishPayment();
			}
		});
	}

	/**
	 * The PayFinishMessage on the default EventBus lets subscribers react before this screen
	 * closes.
	 */
	private void finishPayment() {
		EventBus.getDefault().post(new PayFinishMessage());
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same confirmation as the back icon, but it also plays the leave animation.
	 */
	@Override
	public void onBackPressed() {
		confirmDialog.showMessage("返回将清空所有已选支付方式", new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Totals the pay ways with a nonzero amount, adding each one's payChange as well. Example: 100
	 * due and 120 in cash gives paid 120, change 20 and remaining -20. Change is never below 0,
	 * while remaining can go negative, which handlePayItem reads as fully paid.
	 */
	private void recalcAmounts() {
		paidMoney = 0.0f;
		for (PayWay payWay : payWays) {
			if (Float.valueOf(payWay.getPay()) != 0) {
				paidMoney = AmountUtils.add(paidMoney, payWay.getPay());
				paidMoney = AmountUtils.add(paidMoney, payWay.getPayChange());
			}
		}
		changeMoney = AmountUtils.subtract(paidMoney, needMoney);
		if (changeMoney < 0) {
			changeMoney = 0.0f;
		}
		remainMoney = AmountUtils.subtract(needMoney, paidMoney);
		refreshAmounts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The print and payment helpers see the result first and return true when it belongs to
		// them, so the switch below handles only this screen's request codes.
		if (printManager.onActivityResult(requestCode, resultCode, data)) {
			return;
		}

		if (payManager.onActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			// Cash-like result: the returned amount is added to the pay way's current amount.
			case 2:
				if (resultCode == RESULT_OK) {
					Float pay = data.getFloatExtra("pay", 0f);
					PayWay payWay = payWays.get(selectedIndex);
					payWay.pay = AmountUtils.addAsString(payWay.pay, pay);
					payWay.payFc=payWay.pay;
					payWay.payFc= payWay.pay;
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
				}
				break;

			// Result from the orders screen: it replaces the pay way's ID, name, type and amount
			// with the returned values, along with the sub pay way and remark.
			case 3:
				if (resultCode == RESULT_OK) {
					PayWay payWay = payWays.get(selectedIndex);
					payWay.payWayId = data.getStringExtra("PayWayID");
					payWay.payWayName = data.getStringExtra("PayWayName");
					payWay.payWayTypeId = data.getStringExtra("PayWayTypeID");
					payWay.pay = data.getFloatExtra("pay", 0) + "";
					payWay.payFc = data.getFloatExtra("pay", 0) + "";
					payWay.ri1 = data.getStringExtra("SubPayWayID");
					payWay.ri2 = data.getStringExtra("SubPayWayName");
					payWay.remark = data.getStringExtra("Remark");
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
				}
				break;

			// Result from the coupon screen: it replaces the amount, the non-change amount and the
			// ticket count, with a count of 1 when the extra is missing.
			case 4:
				if (resultCode == RESULT_OK) {
					PayWay payWay = payWays.get(selectedIndex);
					payWay.payWayId = data.getStringExtra("PayWayID");
					payWay.payWayName = data.getStringExtra("PayWayName");
					payWay.payWayTypeId = data.getStringExtra("PayWayTypeID");
					payWay.pay = MoneyFormat.format2(data.getFloatExtra("pay", 0f) + "");
					payWay.payFc = MoneyFormat.format2(data.getFloatExtra("pay", 0f) + "");
					payWay.ri2 = data.getFloatExtra("CRI2", 0) + "";
					payWay.noGiveChange = MoneyFormat.format2(data.getFloatExtra("mNoGiveChange", 0f) + "");
					payWay.count = data.getIntExtra("TicketCount", 1);
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
				}
				break;

			// The amount credited is capped at what was still owed. Example: 2 × 5000 / 100 = 100
			// against 80 remaining gives an excess of 20, so 80 is added. ri1 gets the returned
			// trace number, or a fixed marker text when it is empty.
			case 6:
				if (resultCode == RESULT_OK) {
					// 数量乘以原价再除以100
					int count = data.getIntExtra("pay_num", 0);
					int price = data.getIntExtra("pay_origin_price", 0);
					Float meituanPrice = AmountUtils.subtract((count * price) / 100f, remainMoney);
					if (meituanPrice < 0) {
						meituanPrice = 0f;
					}
					Float trueMarketPrice = (count * price) / 100f;
					trueMarketPrice = AmountUtils.subtract(trueMarketPrice, meituanPrice);
					PayWay payWay = payWays.get(selectedIndex);
					payWay.pay = AmountUtils.addAsString(payWay.pay, trueMarketPrice);
					payWay.payFc=payWay.pay;
					payWay.ri1 = data.getStringExtra("trace_no");
					if (TextUtils.isEmpty(payWay.ri1))
						payWay.ri1 = "美团验券异常数据";
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
				}
				// Result codes -2 and -3 come from the verify-code app: -2 carries a reason text,
				// -3 means it was cancelled.
				if (resultCode == -2) {
					messageDialog.show(data.getStringExtra("reason"));
				}
				if (resultCode == -3) {
					messageDialog.show("验券取消");
				}
				break;

			// The scan screens return the whole PayWay as JSON. Its amounts, the ri fields and the
			// change are copied into the selected entry, and the settlement is submitted at once.
			case 7:
				if (resultCode == RESULT_OK) {
					String payStr = data.getStringExtra("payWay");
					Gson g = new Gson();
					PayWay mWay = g.fromJson(payStr, PayWay.class);
					PayWay payWay = payWays.get(selectedIndex);
					payWay.setPayFc(mWay.getPayFc());
					payWay.setPay(mWay.getPay());
					payWay.setRi1(mWay.getRi1());
					payWay.setRi2(mWay.getRi2());
					payWay.setRi3(mWay.getRi3());
					payWay.setRi4(mWay.getRi4());
					payWay.setRi5(mWay.getRi5());
					payWay.setRi6(mWay.getRi6());
					payWay.setRi7(mWay.getRi7());
					payWay.setPayChange(mWay.getPayChange());
					payWayAdapter.notifyDataSetChanged();
					recalcAmounts();
					preparePayment();
				}
				break;

		}
	}
	
	/**
	 * Slides the view in from one parent width to the left over 150 ms.
	 */
	private void slideInFromLeft(View view) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(150);
		view.startAnimation(animation);
	}
	
	/**
	 * Slides the view one parent width to the right over 150 ms.
	 */
	private void slideOutToRight(View view) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(150);
		view.startAnimation(animation);
	}
}
