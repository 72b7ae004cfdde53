/*
 * Runs the settlement screen for one table's order: it loads the order, applies member,
 * preferential and discount-plan prices, collects one or more payments and submits the result. The
 * static payOrder holds the order, its item lines and the list of chosen payments. The payment
 * sub-screens, scan screens and external payment apps report back through onActivityResult, and
 * each report is merged into payOrder.getPayWays(). refreshSelectedPayments then recomputes paid,
 * change and remainder from that list, and prepareSubmit either submits at once or first shows the
 * password panel. Printing and plugin payment results reach the UI thread as numbered messages on
 * printHandler.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.chpartner.huiyuanbao.pay.bao5.HuiYuanBao;
import com.chpartner.huiyuanbao.pay.bao5.OnecommPayRequest;
import com.chpartner.huiyuanbao.pay.bao5.OnecommPayRet;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.pelribex.DisplayUtil;
import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.print.receipt.ColumnFormatter;
import com.pelribex.model.PayOrder;
import com.pelribex.model.SubmitOrderRequest;
import com.pelribex.net.SoapClient;
import com.pelribex.request.MemberQueryRequest;
import com.pelribex.request.PrintOrderRequest;
import com.pelribex.request.SettingItemRequest;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.DateUtil;
import com.pelribex.utils.LoadingDialog;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.utils.TipDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mob_Pay_Bill extends TCSLActivity{
	
	/**
	 * Static so that the static helpers (switchPanel, applyDiscount, printBill and others) can
	 * reach it without an instance. onCreate replaces it with a fresh order and onDestroy sets it
	 * to null, so it is only valid while this screen is alive.
	 */
	public static PayOrder payOrder;
	
	//弹出
	MessageTip messageHelper;									//信息
	DiscountDialog discountDialog;
	MessageDialog confirmHelper;									//确认
	LoadingDialog progressHelper;
	TipDialog promptHelper;
	
	//数据库
	DbHelper localDb;
	
	//应收列表
	ListView lvItem;
	PayBillAdapter adpPayBill;
	TextView tvTotal;							//合计
	TextView tvVipPrice;						//会员价合计
	HuiYuanBao huiYuanBao;
	
	private Button btnUseVipPrice;				//使用会员价
	Button btnUsePreferential;					//使用优惠价
	private Button btnCancelPreferential;		//退出优惠价
	public TextView tvPreferentialInfo;			//优惠信息

	//会员优惠券
	RelativeLayout rlSearch;					//搜索框
	EditText edtSearch;
	private ImageView imgDel;
	Button btnSearch;
	InputMethodManager inputMethodManager;
	LinearLayout llCardInfo;					//信息
	TextView tvVipCardNo;						//卡号
	TextView tvStoredValue;						//储值
	TextView tvIntegralBalance;					//积分
	TextView tvCouponInfo;						//卡券选择
	ListView lvCoupon;							//卡券
	LinearLayout llCardsList;					//卡列表
	ListView lvCards;							//卡
	private TextClickListener textClickListener;
	/**
	 * Starts true. A tap on a card number in the card list sets it to false just before that
	 * card's coupons are queried.
	 */
	boolean skipRefresh = true;
	String payerCode;							//支付码
	
	//结算
	TextView tvReceivableAmount;				//应收金额
	private TextView tvPaidAmount;				//已付金额
	private TextView tvGiveChangeAmount;		//找零金额
	private GridView grOptionalPayment;			//可选择支付方式
	private Cursor cursor;
	private ArrayList<HashMap<String, Object>> payWayList;
	private PayWayGridAdapter payWayAdapter;
	private PayWayClickListener payWayClickListener;
	private ListView lvSelectedPayment;			//已选支付列表
	private ArrayList<HashMap<String, Object>> selectedPayments;
	private SelectedPayAdapter selectedPaymentAdapter;
	private SelectedPayDeleteListener selectedPaymentDeleteListener;
	TextView receivableText;
	TextPaint receivablePaint;
	
	//密码确认
	LinearLayout llPassword;
	EditText edtPassword;
	private Button btnPasswordCancel;
	private Button btnPasswordComplete;
	
	//打折方案
	private String[] discountPlanNames;
	Spinner spinnerDiscount;
	TextView tvExpendAmount;
	TextView tvPreferentialAmount;
	
	//扫码界面
	private Button btnScanCode;
	private Button btnPaymentCode;
	private Button btnClose;
	LinearLayout llScancode;
	
	String vipXml;							//会员xml
	/**
	 * Despite its label, holds the sum of the pay field over every entry in payOrder.getPayWays().
	 * It is rebuilt from zero on each refreshSelectedPayments call.
	 */
	Float receivable;						//已付金额
	private Float change;					//找零金额
	/**
	 * Receivable amount minus the paid sum, clamped at zero. Every pay-way button checks it before
	 * opening a sub-screen, and the scan and card flows send it as the amount to charge.
	 */
	Float remainder;						//还需支付金额
	Element printXml;						//打印xml
	/**
	 * Copied from settings.getEquipment() in onCreate. For pay-way type "2", value 1 launches the
	 * external card-payment activity and value 2 runs the huiYuanBao plugin thread.
	 */
	private int payMode;					//设备类型
	
	//按钮
	Button btnReturn;
	Button btnComplete;
	Button btnBarcode;
	Button btnNfc;
	private MarqueeText tvTitle;
	
	//界面
	private LinearLayout llFather;				//父视图
	RelativeLayout rlReceivable;				//应收
	RelativeLayout rlVipCard;					//会员优惠卡券
	LinearLayout llPreferential;				//优惠
	LinearLayout llSettlement;					//结算
	Animation animation;						//动画
	int currentPanel;							//当前界面
	View currentPanelView;
	int currentTab;
	int unusedOffset;
	int imageWidth;
	int startOffset;							//动画图片偏移量
	ImageView imgMove;
	TextView tvReceivable;						//应收操作
	TextView tvVipCard;							//卡券操作
	TextView tvPreferential;					//优惠操作
	TextView tvSettlement;						//结算操作
	
	//会员
	Float vipPrice = 0.0F;						//会员价
	Boolean isPrimeMember = false;
	Boolean isVipMember = false;
	//vip卡操作
	private String vipPayWayTypeId = "15";
	/**
	 * Negative ids that cannot collide with the table's pay-way ids. They mark the synthetic
	 * stored-value and points/coupon entries built in onActivityResult case 2, and the delete
	 * listener matches on them to remove both entries together.
	 */
	private String vipPayWayId = "-99999999";
	private String vipPayWayName = "会员卡(储值)";
	private String pointsPayWayId = "-99999998";
	private String pointsPayWayName = "会员卡(积分/券)";
	/**
	 * Recomputed by refreshSelectedPayments: true when the list holds the stored-value entry.
	 * Together with a non-empty vipXml, it decides whether prepareSubmit shows the password panel.
	 */
	Boolean hasVipCard = false;					//是否使用会员卡储值
	Boolean vipPriceUsed = false;
	Boolean usePreferential = false;			//是否使用优惠
	private Boolean needsPayCode = false;
	/**
	 * "0" makes recalcItemPrices take preferentialPrice/preferentialAddPrice for items flagged as
	 * preferential. Any other value takes vipPrice/addPrice.
	 */
	String priceMode = "0";
	
	//折扣
	ArrayList<PayOrder.DiscountPlan> discountPlans = new ArrayList<PayOrder.DiscountPlan>();
	private Handler handler = new Handler();
	
	//支付
	String selectedPayWayId = "";			//选择的方式ID
	String selectedPayWayName = "";			//选择的方式对应的名称
	String lastOrderNo = "";
	/**
	 * Sent as order_no in the card-payment request and as the order key in queryPayResult.
	 */
	String orderNo = "";
	
	//打印
	AidlPrinter printer = null;
	/**
	 * Printed in the bill header as the print count, so repeated prints can be told apart.
	 */
	int printCount = 1;						//打印次数
	
	private final int stateZero = 0X00;
	private final int stateOne = 0X01;
	private final int stateTwo = 0X02;
	private final int stateThree = 0X03;
	private final int stateFour = 0X04;
	private final int stateFive = 0X05;
	private final int stateSix = 0X06;
	private final int stateSeven = 0X07;
	private final int stateEight = 0X08;
	
	/**
	 * Captured once in onCreate as yyyyMMddHHmmss and sent unchanged with every card-payment
	 * request made from this screen.
	 */
	private String timeStamp = "";
	private String appId = "";
	private String failReason = "";
	String pendingPayWayId = "";
	String pendingPayWayTypeId = "";
	String pendingPayWayName = "";
	String pendingAmount = "";
	/**
	 * Remainder in fen (hundredths of a yuan) as an integer string. OnecommPayThread parses it
	 * with Integer.parseInt, so it must hold no decimal part.
	 */
	private String pendingAmountFen = "";	//以分为单位的金额
	private int payType = 1;
	/**
	 * Reused for every print: printBill clears it and refills it before passing it to the printer.
	 */
	ArrayList<PrintItemObj> printItemNames = new ArrayList<PrintItemObj>();
	PrinterCallback printerCallback = null;
	/**
	 * Receives codes from other threads: 0 for a print error, 1 for a failure while building the
	 * print, 2 for print finished, and 6, 7 and 8 for plugin payment success, failure and
	 * re-sign-in needed.
	 */
	Handler printHandler = new PayBillHandler(this);
	private ServiceConnection cloudPosConnection = new CloudPosConnection(this);
	private ServiceConnection huiYuanBaoConnection = new HuiYuanBaoConnection(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every view lookup below must finish before the listeners and adapters further down touch
		// these fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pay_bill);
		this.btnReturn = (Button) findViewById(R.id.btn_return);
		this.btnComplete = (Button) findViewById(R.id.btn_complete);
		this.btnBarcode = (Button) findViewById(R.id.barcode);
		this.btnNfc = (Button) findViewById(R.id.btn_nfc);
		this.tvTitle = (MarqueeText) findViewById(R.id.tv_title);
		this.llFather = (LinearLayout) findViewById(R.id.ll_father);
		this.rlReceivable = (RelativeLayout) findViewById(R.id.rl_receivable);
		this.rlVipCard = (RelativeLayout) findViewById(R.id.rl_vip_card);
		this.llPreferential = (LinearLayout) findViewById(R.id.ll_preferential);
		this.llSettlement = (LinearLayout) findViewById(R.id.ll_settlement);
		this.imgMove = (ImageView) findViewById(R.id.img_move);
		this.tvReceivable = (TextView) findViewById(R.id.tv_receivable);
		this.tvVipCard = (TextView) findViewById(R.id.tv_vip_card);
		this.tvPreferential = (TextView) findViewById(R.id.tv_preferential);
		this.tvSettlement = (TextView) findViewById(R.id.tv_settlement);
		this.lvItem = (ListView) findViewById(R.id.lv_item);
		this.tvTotal = (TextView) findViewById(R.id.tv_total);
		this.tvVipPrice = (TextView) findViewById(R.id.tv_vip_price);
		this.btnUseVipPrice = (Button) findViewById(R.id.btn_use_vip_price);
		this.tvPreferentialInfo = (TextView) findViewById(R.id.tv_preferential_info);
		this.btnUsePreferential = (Button) findViewById(R.id.btn_use_preferential);
		this.btnCancelPreferential = (Button) findViewById(R.id.btn_cancel_preferential);
		this.rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		this.edtSearch = (EditText) findViewById(R.id.edt_search);
		this.imgDel = (ImageView) findViewById(R.id.img_del);
		this.btnSearch = (Button) findViewById(R.id.btn_search);
		this.llCardInfo = (LinearLayout) findViewById(R.id.ll_card_info);
		this.tvVipCardNo = (TextView) findViewById(R.id.tv_vip_card_no);
		this.tvStoredValue = (TextView) findViewById(R.id.tv_stored_value);
		this.tvIntegralBalance = (TextView) findViewById(R.id.tv_integral_balance);
		this.tvCouponInfo = (TextView) findViewById(R.id.tv_coupon_info);
		this.lvCoupon = (ListView) findViewById(R.id.lv_coupon);
		this.llCardsList = (LinearLayout) findViewById(R.id.ll_cards_list);
		this.lvCards = (ListView) findViewById(R.id.lv_cards);
		this.tvReceivableAmount = (TextView) findViewById(R.id.tv_receivable_amount);
		this.grOptionalPayment = (GridView) findViewById(R.id.gr_optional_payment);
		this.tvPaidAmount = (TextView) findViewById(R.id.tv_paid_amount);
		this.tvGiveChangeAmount = (TextView) findViewById(R.id.tv_give_change_amount);
		this.lvSelectedPayment = (ListView) findViewById(R.id.lv_selected_payment);
		this.llPassword = (LinearLayout) findViewById(R.id.ll_password);
		this.edtPassword = (EditText) findViewById(R.id.edt_password);
		this.btnPasswordCancel = (Button) findViewById(R.id.btn_password_cancel);
		this.btnPasswordComplete = (Button) findViewById(R.id.btn_password_complete);
		this.spinnerDiscount = (Spinner) findViewById(R.id.spiShowDiscountProject);
		this.tvExpendAmount = (TextView) findViewById(R.id.tv_expend_amount);
		this.tvPreferentialAmount = (TextView) findViewById(R.id.tv_preferential_amount);
		this.btnScanCode = (Button) findViewById(R.id.btn_scan_code);
		this.btnPaymentCode = (Button) findViewById(R.id.btn_payment_code);
		this.btnClose = (Button) findViewById(R.id.btn_close);
		this.llScancode = (LinearLayout) findViewById(R.id.ll_scancode);
		
		// The timestamp and the package name are sent in the card-payment request bundle. A failed
		// package lookup leaves appId empty and does not stop the screen.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		timeStamp = simpleDateFormat.format(date);
		try{
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
		    appId = pi.packageName;
		}catch(Exception e){
			e.printStackTrace();
		}
		payMode = settings.getEquipment();
		
		// Starts on panel 1 with tab 1 selected. switchPanel and moveTabIndicator compare against
		// these values, so they must match the view that is initially visible.
		this.currentPanel = 1;
		this.currentTab = 1;
		this.currentPanelView = this.rlReceivable;
		
		// Boxed Floats: refreshSelectedPayments and the pay-way listener unbox them, so they must
		// be non-null before any payment arrives.
		receivable = 0.0F;
		change = 0.0F;
		remainder = 0.0F;
		vipXml = "";			//会员xml
		this.tvTitle.setText(this.getResources().getString(R.string.settlement)+" "+settings.getTableName());
		
		this.progressHelper = new LoadingDialog(this);
		this.localDb = settings.getDataDb();
		this.messageHelper = new MessageTip(this);
		this.discountDialog = new DiscountDialog(this);
		this.confirmHelper = new MessageDialog(this);
		this.promptHelper = new TipDialog(this);
		this.payWayList = new ArrayList<HashMap<String,Object>>();
		
		// Shares the Paint of the receivable tab, so the fake-bold flag set here changes that
		// tab's text.
		this.receivableText = tvReceivable;
		this.receivablePaint = this.receivableText.getPaint();
		this.receivablePaint.setFakeBoldText(true);
		
		//动画设置
		int screenWidth = (int) (DisplayUtil.getScreenWidth()/4.0F);
		RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) imgMove.getLayoutParams();
		layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.width=screenWidth;
		imgMove.setLayoutParams(layoutParams);
		imageWidth = screenWidth;
		Matrix matrix = new Matrix();
		matrix.postTranslate(0,0);
		imgMove.setImageMatrix(matrix);
		
		// A fresh order tagged with the table code. The order details are filled in later by
		// OrderInfoCallback, which is why the request runs with retry and the screen must not rely
		// on the item lines right after onCreate returns.
		payOrder = new PayOrder();
		payOrder.setOrderTag(settings.getTableCode());
		String orderTag = settings.getTableCode();
		SettingItemRequest request = new SettingItemRequest(orderTag, "0", "");
		new SoapClient(request, settings, handler).fetchWithRetry(this, new OrderInfoCallback(this));
		
		this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.messageHelper = new MessageTip(this);
		textClickListener = new TextClickListener();
		
		// loadDiscountPlans must run before the adapter below is built, because it creates and
		// trims discountPlanNames. Entry 0 of that array is the no-plan label.
		loadPayWays();							//加载支付方式
		loadDiscountPlans();					//加载打折方案列表
		//打折方案列表
		ArrayAdapter<String> discountAdapter = new ArrayAdapter<String>(Mob_Pay_Bill.this, R.layout.disc_spinner, discountPlanNames);
		discountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 is the no-plan entry. The selection is set before the adapter is attached.
		spinnerDiscount.setSelection(0 , true);
		spinnerDiscount.setAdapter(discountAdapter);
		
		// Equipment type 2 binds the huiYuanBao payment service here, and onDestroy unbinds it
		// under the same condition.
		if (settings.getEquipment() == 2){
			bindService(new Intent("com.chpartner.huiyuanbao.pay.bao5.PayService"),huiYuanBaoConnection, Context.BIND_AUTO_CREATE);
		}
		
		this.btnScanCode.setOnClickListener(new ScanCodeClickListener(this));
		this.btnPaymentCode.setOnClickListener(new PaymentCodeClickListener(this));
		this.btnBarcode.setOnClickListener(new BarcodeClickListener(this));
		this.btnNfc.setOnClickListener(new NfcClickListener(this));
		this.btnClose.setOnClickListener(new CloseScanClickListener(this));
		spinnerDiscount.setOnItemSelectedListener(new DiscountPlanSelectedListener(this));
		
		// These two listeners are built before any pay-way grid cell or selected-payment row is
		// rendered, because the adapters attach them to every row.
		this.payWayClickListener = new PayWayClickListener();
		this.selectedPaymentDeleteListener = new SelectedPayDeleteListener();
		
		//密码
		this.llPassword.setOnClickListener(new PasswordPanelClickListener(this));
		//退出
		this.btnReturn.setOnClickListener(new ReturnClickListener(this));
		//页签
		this.tvReceivable.setOnClickListener(new ReceivableTabClickListener(this));
		this.tvVipCard.setOnClickListener(new VipCardTabClickListener(this));
		this.tvPreferential.setOnClickListener(new PreferentialTabClickListener(this));
		this.tvSettlement.setOnClickListener(new SettlementTabClickListener(this));
		//使用会员价
		this.btnUseVipPrice.setOnClickListener(new UseVipPriceClickListener(this));
		//退出优惠
		this.btnCancelPreferential.setOnClickListener(new CancelPreferentialClickListener(this));
		//使用优惠
		this.btnUsePreferential.setOnClickListener(new UsePreferentialClickListener(this));
		//输入清空
		this.imgDel.setOnClickListener(new ClearSearchClickListener(this));
		//输入查询
		this.edtSearch.addTextChangedListener(new SearchTextWatcher(this));
		//查询操作
		this.btnSearch.setOnClickListener(new SearchClickListener(this));
		//结算
		this.btnComplete.setOnClickListener(new CompleteClickListener(this));
		//支付密码
		this.btnPasswordCancel.setOnClickListener(new PasswordCancelClickListener(this));
		this.btnPasswordComplete.setOnClickListener(new PasswordCompleteClickListener(this));
		// The status service is started again in onRestart and onStop as well as here.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the pay-way cursor if loadPayWays left it open, then clears the static order and
		// VIP state and restores the discount settings to rate "100" and amount "0", so the next
		// order starts without a discount.
		tvTitle.stopScroll();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (payOrder!=null) {
			payOrder = null;
		}
		Mob_Pay_VIP.reset();
		settings.setDiscountRate("100");
		settings.setDiscountAmount("0");
		// Equipment 1 binds the printer service on every onResume but unbinds it only here.
		if (settings.getEquipment()==1) {
			unbindService(cloudPosConnection);
		}
		if (settings.getEquipment() == 2) {
			unbindService(huiYuanBaoConnection);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		//绑定拉卡拉打印服务
		if (settings.getEquipment()==1) {
			Intent intent = new Intent();
			intent.setAction("lkl_cloudpos_mid_service");
			intent.setPackage("com.lklcloudpos.midservice");
			bindService(intent, cloudPosConnection, Context.BIND_AUTO_CREATE);
		}
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key closes the innermost open overlay first: the password panel, then the scan
		// panel, and only then the return button. It is always consumed, so the default back
		// handling never runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {			//返回
			if (llPassword.getVisibility() == View.VISIBLE) {
				slideOutView(llPassword);
				llPassword.setVisibility(View.GONE);
			}
			else if (llScancode.getVisibility() == View.VISIBLE) {
				slideOutView(llScancode);
				llScancode.setVisibility(View.GONE);
			}
			else{
				btnReturn.performClick();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code belongs to one launcher: 0 cash and similar, 1 voucher list, 2 member
		// stored value, 3 coupons with a count, 4 scan payment, 5 member code scan, 6 external
		// card payment. Every branch except 5 ends in refreshSelectedPayments, so the totals
		// always follow the list.
		switch (requestCode) {
		/**
		 * 支付方式-现金
		 */
        case 0:
            if (resultCode == RESULT_OK)
            {
                PayOrder.PayWayItem item = new PayOrder.PayWayItem();
                item.payWayId = data.getStringExtra("PayWayID");
                item.payWayName = data.getStringExtra("PayWayName");
                item.payWayTypeId = data.getStringExtra("PayWayTypeID");
                item.pay = String.valueOf(data.getFloatExtra("pay", 0));
                item.amount = String.valueOf(data.getFloatExtra("pay", 0));
                //将支付的信息添加到列表中
                boolean isFound = false;
                for (int i = 0; i < payOrder.getPayWays().size(); i++)
                {
                	PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
                    if (item.payWayId.equals(temItem.payWayId))
                    {
                        temItem.pay = String.valueOf(Float.valueOf(temItem.pay) + Float.valueOf(item.pay));
                        temItem.amount = temItem.pay;
                        isFound = true;
                    }
                }
                if (!isFound) 
                {
                    payOrder.getPayWays().add(item);
                }
                //刷新列表显示
                refreshSelectedPayments();	
            }
        break;
		/**
		 * 支付方式-抵价券/赠券
		 */
        case 1:
            if (resultCode == RESULT_OK)
            {
                PayOrder.PayWayItem item = new PayOrder.PayWayItem();
                item.payWayId = data.getStringExtra("PayWayID");
                item.payWayName = data.getStringExtra("PayWayName");
                item.payWayTypeId = data.getStringExtra("PayWayTypeID");
                item.pay = String.valueOf(data.getFloatExtra("pay", 0));
                item.amount = String.valueOf(data.getFloatExtra("pay", 0));
                item.subPayWayId = data.getStringExtra("SubPayWayID");
                item.subPayWayName = data.getStringExtra("SubPayWayName");
                item.remark = data.getStringExtra("Remark");
                // Vouchers are appended without merging, because each entry carries its own sub
                // pay way and remark.
                payOrder.getPayWays().add(item);
                //刷新列表显示
                refreshSelectedPayments();
            }
        break;
        /**
		 * 支付方式-会员卡支付
		 */
        case 2:
            if (resultCode == RESULT_OK)
            {
                PayOrder.PayWayItem item = new PayOrder.PayWayItem();
                item.payWayId = vipPayWayId;
                item.payWayName = vipPayWayName;
                item.payWayTypeId = vipPayWayTypeId;
                // Amounts come from static fields that the member payment screen set before
                // returning, not from the result intent. Existing entries are overwritten rather
                // than summed, so repeating the member payment replaces the earlier figures.
                item.pay = String.valueOf(Mob_Pay_VIP.storedValuePay);
                item.amount = String.valueOf(Mob_Pay_VIP.storedValuePay);
                //将支付的信息添加到列表中
                boolean isFound = false;
                for (int i = 0; i < payOrder.getPayWays().size(); i++)
                {
                	PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
                    if (item.payWayId.equals(temItem.payWayId))
                    {
                        temItem.pay = item.pay;
                        temItem.amount = item.amount;

                        isFound = true;
                    }
                }
                if (!isFound) payOrder.getPayWays().add(item);

                PayOrder.PayWayItem itemPoints = new PayOrder.PayWayItem();
                itemPoints.payWayId = pointsPayWayId;
                itemPoints.payWayName = pointsPayWayName;
                itemPoints.payWayTypeId = vipPayWayTypeId;
                itemPoints.pay = String.valueOf(Mob_Pay_VIP.pointsPay);
                itemPoints.amount = String.valueOf(Mob_Pay_VIP.pointsPay);
                // noChangeAmount holds the points that were used.
                itemPoints.noChangeAmount = String.valueOf(Mob_Pay_VIP.pointsUsed);

                isFound = false;
                for (int i = 0; i < payOrder.getPayWays().size(); i++)
                {
                	PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
                    if (itemPoints.payWayId.equals(temItem.payWayId))
                    {
                        temItem.pay = itemPoints.pay;
                        temItem.amount = itemPoints.amount;
                        temItem.noChangeAmount = itemPoints.noChangeAmount;

                        isFound = true;
                    }
                }
                if (!isFound) payOrder.getPayWays().add(itemPoints);
                
                //刷新列表显示
                refreshSelectedPayments();
            }
            break;
        /**
		 * 支付方式-券支付，带券张数
		 */
        case 3:
            if (resultCode == RESULT_OK)
            {
                PayOrder.PayWayItem item = new PayOrder.PayWayItem();
                item.payWayId = data.getStringExtra("PayWayID");
                item.payWayName = data.getStringExtra("PayWayName");
                item.payWayTypeId = data.getStringExtra("PayWayTypeID");
                item.pay = MoneyFormat.format2(String.valueOf(data.getFloatExtra("pay", 0)));
                item.amount = MoneyFormat.format2(String.valueOf(data.getFloatExtra("pay", 0)));
                // Stores the CRI2 extra, as a string, in the sub-pay-way name field.
                item.subPayWayName = String.valueOf(data.getFloatExtra("CRI2", 0));
                item.noChangeAmount = MoneyFormat.format2(String.valueOf(data.getFloatExtra("mNoGiveChange", 0)));
                item.ticketCount = data.getIntExtra("TicketCount", 1);

                //同一支付方式只保留最新一条
                int index = -1;
                for (int i = 0; i < payOrder.getPayWays().size(); i++)
                {
                	PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
                    if (item.payWayId.equals(temItem.payWayId))
                    {
                        index = i;
                        break;
                    }
                }
                if (index >= 0)
                {
                    payOrder.getPayWays().remove(index);
                }

                payOrder.getPayWays().add(item);
                //刷新列表显示
                refreshSelectedPayments();    
            }
            break;
		/**
		 * 扫码支付完成
		 */
        case 4:
            if (resultCode == RESULT_OK)
            {
                // Scan payments are added to payOrder by the scan screen itself (its pay-way id
                // and amount were staged on payOrder beforehand), so this branch only refreshes
                // and moves straight on to submission.
                refreshSelectedPayments();
                prepareSubmit();
            }
            break;
		/**
		 * 扫描会员码
		 */
        case 5:
            if (resultCode == RESULT_OK)
            {
            	String barCode = data.getStringExtra("barCode");//扫描显示在检索输入框
            	edtSearch.setText(barCode);
            	// Puts the scanned code in the search box and runs the normal member search.
            	btnSearch.performClick();					//执行检索
            }
            break;	
        /**
         * 拉卡拉刷卡支付
         */
        case 6:
        	if (resultCode == RESULT_OK){
        		PayOrder.PayWayItem item = new PayOrder.PayWayItem();
                item.payWayId = pendingPayWayId;
                item.payWayName = pendingPayWayName;
                item.payWayTypeId = pendingPayWayTypeId;
                item.pay = pendingAmount;
                item.amount = pendingAmount;
                //将支付的信息添加到列表中
                boolean isFound = false;
                for (int i = 0; i < payOrder.getPayWays().size(); i++)
                {
                	PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
                    if (item.payWayId.equals(temItem.payWayId))
                    {
                        temItem.pay = String.valueOf(Float.valueOf(temItem.pay) + Float.valueOf(item.pay));
                        temItem.amount = temItem.pay;
                        isFound = true;
                    }
                }
                // Card payments merge with an existing entry of the same id the same way as case
                // 0. The order then goes straight to prepareSubmit, with no further tap needed.
                if (!isFound) payOrder.getPayWays().add(item);
                //刷新列表显示
                refreshSelectedPayments();
                prepareSubmit();
        	}
        	// Result 0 is the platform's RESULT_CANCELED. The failure reason from the extras goes
        	// through a confirm dialog, and any exception while reading it is ignored.
        	if(resultCode == 0){ // 请求失败，显示失败原因
				try {
					failReason = data.getExtras().getString("reason");
					if (failReason != null) {
						confirmHelper.showMessage(failReason, new PayFailedConfirmListener(this));
					}
				} catch (Exception e) {}
			}
			// Result -2 shows the reason as a plain message.
			if(resultCode == -2){ // 通信失败，显示失败原因
				failReason = data.getExtras().getString("reason");
				if (failReason != null) {
					messageHelper.show(failReason);
				}
			}
        	break;
		default:
			break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		TextView tv = this.tvTitle;
		String content = tvTitle.getText().toString();
		// Measures the title in pixels with its own Paint. A title wider than the view scrolls;
		// otherwise it is centered.
		int textLeng = (int) tv.getPaint().measureText(content);
		//标题过长时滚动显示
		if (textLeng > tv.getWidth())
			((MarqueeText) tv).startScroll();
		else {
			tv.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * 查询支付方式添加到GridView中
	 */
	private void loadPayWays() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Lists only visible pay ways of the listed type ids, in their sort order. The column
		// order here fixes the indexes 0 to 4 read below.
		String sql = "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney FROM [TCB_PayWay_ALL] WHERE  iViewFlg=1 AND cPayWayTypeID IN ('1', '2', '7', '11', '12', '13', '15') ORDER BY iSNo ASC ";
		cursor = this.localDb.query(sql, null);

		try {
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("cPayWayID", cursor.getString(0));			//方式ID
				map.put("cPayWayName", cursor.getString(1));		//方式名称
				map.put("cPayWayTypeID", cursor.getString(2));		//方式类别
				map.put("iO2OPayMode", cursor.getInt(3));
				//券面值
				map.put("mTicketMoney", cursor.getFloat(4));
				payWayList.add(map);
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
		
		grOptionalPayment.setNumColumns(2);
		grOptionalPayment.setVerticalSpacing(DisplayUtil.dp2px(10.0F));
		payWayAdapter = new PayWayGridAdapter(this, payWayList);
		grOptionalPayment.setAdapter(payWayAdapter);
		
		//根据支付方式数量设置View的高度
		ViewGroup.LayoutParams layoutParams = grOptionalPayment.getLayoutParams();
		// The grid has two columns, so rows is the count divided by two and rounded up. Example: 5
		// pay ways give 3 rows, a height of 150 dp plus 10 dp.
		int rows = (payWayList.size()/2);
		if (payWayList.size()%2 >0) 
		{
			rows += 1;
		}
		int rowsHeight = rows*DisplayUtil.dp2px(50.0F);
		layoutParams.height = rowsHeight + DisplayUtil.dp2px(10.0F);
		grOptionalPayment.setLayoutParams(layoutParams);
	}
	
	/**
	 * 删除或添加选中的支付方式更新列表
	 */
	final void refreshSelectedPayments() {					
		// The selected-payment list is rebuilt from payOrder.getPayWays() on every call. Each row
		// stores its list position as "Index", which the delete listener later uses to remove
		// exactly that entry.
		receivable = 0.0F;
		selectedPayments = new ArrayList<HashMap<String, Object>>();
		hasVipCard = false;
		HashMap<String, Object> map;
		for (int i = 0; i < payOrder.getPayWays().size(); i++) {
			map = new HashMap<String, Object>();
			map.put("Index", i);
			map.put("PayWayID", payOrder.getPayWays().get(i).payWayId);
			map.put("PayWayName", payOrder.getPayWays().get(i).payWayName);
			map.put("Pay", payOrder.getPayWays().get(i).pay);
			Log.e("会员卡", "=  "+payOrder.getPayWays().get(i).payWayName);
			if (payOrder.getPayWays().get(i).payWayId.equals(vipPayWayId)) {
				hasVipCard = true;
			}
			receivable = Float.valueOf(payOrder.getPayWays().get(i).pay) + receivable;
			selectedPayments.add(map);
		}
		// Change is paid minus receivable, and remainder is receivable minus paid; each is clamped
		// at zero. Example: receivable 100, payments 60 and 50 give paid 110, change 10, remainder
		// 0.
		change = receivable - Float.valueOf(payOrder.getReceivableAmount());					//找零金额
		if (change < 0) {
			change = 0.0F;
		}
		
		//刷新显示界面
		this.tvPaidAmount.setText(MoneyFormat.formatYuan(String.valueOf(receivable)));
		this.tvGiveChangeAmount.setText(MoneyFormat.formatYuan(String.valueOf(change)));
		
		//剩余支付
		remainder = (Float.valueOf(payOrder.getReceivableAmount())-receivable);
		Log.e("更新已付金额", "===总  "+payOrder.getReceivableAmount()+"  已付  "+receivable+"  还需  "+remainder);
		if (remainder < 0) {
			remainder = 0.0F;
		}

        //刷新界面
		selectedPaymentAdapter = new SelectedPayAdapter(this, selectedPayments);
		lvSelectedPayment.setAdapter(selectedPaymentAdapter);
		ViewGroup.LayoutParams layoutParams = lvSelectedPayment.getLayoutParams();
		// Below two rows the list keeps a fixed 82 dp. From two rows it grows 42 dp per row less 2
		// dp; for example, 3 rows give 124 dp.
		if (selectedPayments.size() < 2) {
			layoutParams.height = DisplayUtil.dp2px(82.0F);
			lvSelectedPayment.setLayoutParams(layoutParams);
		}else{
			layoutParams.height = DisplayUtil.dp2px(42.0F)*selectedPayments.size() - DisplayUtil.dp2px(2.0F);
			lvSelectedPayment.setLayoutParams(layoutParams);
		}
	}
	
	static String formatAmount(float amount) {
		// At most two decimals and no trailing zeros: 1234.0 prints as 1234 and 12.5 as 12.5.
		NumberFormat format = new DecimalFormat("###.##");
		return format.format(amount);
	}
	
	/**
	 * 切换显示的界面
	 */
	static void switchPanel(Mob_Pay_Bill bill, int panel) {
		// Hides the current panel view and shows the requested one, unless it is already current.
		// currentPanel is updated after the switch even for an unknown number, and in that case
		// the visible view stays as it was.
		switch (panel) {
		case 1:
			if (bill.currentPanel != 1) {
				bill.currentPanelView.setVisibility(View.GONE);
				bill.currentPanelView = bill.rlReceivable;
				bill.currentPanelView.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (bill.currentPanel != 2) {
				bill.currentPanelView.setVisibility(View.GONE);
				bill.currentPanelView = bill.rlVipCard;
				bill.currentPanelView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if (bill.currentPanel != 3) {
				bill.currentPanelView.setVisibility(View.GONE);
				bill.currentPanelView = bill.llPreferential;
				bill.currentPanelView.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (bill.currentPanel != 4) {
				bill.currentPanelView.setVisibility(View.GONE);
				bill.currentPanelView = bill.llSettlement;
				bill.currentPanelView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		bill.currentPanel = panel;
	}
	
	/**
	 * 页签下方指示图片的移动动画
	 */
	static void moveTabIndicator(Mob_Pay_Bill bill, int tab) {
		// Tab positions are multiples of one = 2 * startOffset + imageWidth. With startOffset 0
		// and imageWidth 270, tabs sit at 0, 270, 540 and 810 px. Leaving tab 1 starts from
		// startOffset, and the other moves start from the old tab's multiple.
		Animation animation = null;
		int one = bill.startOffset * 2 + bill.imageWidth;
		int two = one * 2;
		int three = one * 3;
		switch (tab) {
		case 1:
			if (bill.currentTab == 2) {
				animation = new TranslateAnimation(one, 0.0F, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 3) {
				animation = new TranslateAnimation(two, 0.0F, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 4) {
				animation = new TranslateAnimation(three, 0.0F, 0.0F, 0.0F);
			}
			break;
		case 2:
			if (bill.currentTab == 1) {
				animation = new TranslateAnimation(bill.startOffset, one, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 3) {
				animation = new TranslateAnimation(two, one, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 4) {
				animation = new TranslateAnimation(three, one, 0.0F, 0.0F);
			}
			break;
		case 3:
			if (bill.currentTab == 1) {
				animation = new TranslateAnimation(bill.startOffset, two, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 2) {
				animation = new TranslateAnimation(one, two, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 4) {
				animation = new TranslateAnimation(three, two, 0.0F, 0.0F);
			}
			break;
		case 4:
			if (bill.currentTab == 1) {
				animation = new TranslateAnimation(bill.startOffset, three, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 2) {
				animation = new TranslateAnimation(one, three, 0.0F, 0.0F);
				break;
			}
			if (bill.currentTab == 3) {
				animation = new TranslateAnimation(two, three, 0.0F, 0.0F);
			}
			break;
		default:
			break;
		}
		// When the requested tab is already current, or the tab number is unknown, no animation is
		// built. The call below then fails inside the try, so the indicator does not move, but
		// currentTab is still updated.
		bill.currentTab = tab;
		try {
			// Fill-after keeps the indicator at its end position once the 200 ms slide finishes.
			animation.setFillAfter(true);
			animation.setDuration(200L);
			bill.imgMove.startAnimation(animation);
		} catch (Exception e) {}
	}
	
	/**
	 * 跳转到扫码支付页面
	 */
	static void startCloudPosScan(Mob_Pay_Bill bill) {
		// Stages the pay-way id and the remaining amount on payOrder before launching, because
		// case 4 of onActivityResult does not read them from the result. The request code 4 sends
		// the result to that branch.
		String amount = MoneyFormat.format2(bill.remainder);
		payOrder.setScanPayWayId(bill.selectedPayWayId);
		payOrder.setScanAmount(amount);
		Intent intent = new Intent();
		intent.putExtra("amount", amount);
		intent.putExtra("PayWayID", bill.selectedPayWayId);
		intent.putExtra("PayWayName", bill.selectedPayWayName);
		intent.setClass(bill, Mob_Pay_Scancode.class);
		bill.startActivityForResult(intent, 4);
		bill.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 跳转到自带扫码页面
	 */
	static void startZxingScan(Mob_Pay_Bill bill) {
		// Same staging as startCloudPosScan, but opens the built-in scanner and marks the caller
		// as "pay" in the extras.
		String amount = MoneyFormat.format2(bill.remainder);
		payOrder.setScanPayWayId(bill.selectedPayWayId);
		payOrder.setScanAmount(amount);
		Intent intent = new Intent();
		intent.putExtra("activity", "pay");
		intent.putExtra("amount", amount);
		intent.putExtra("PayWayID", bill.selectedPayWayId);
		intent.putExtra("PayWayName", bill.selectedPayWayName);
		intent.setClass(bill, Mob_Zxing_Scancode.class);
		bill.startActivityForResult(intent, 4);
		bill.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	static void hideView(Mob_Pay_Bill bill, View view) {
		bill.slideOutView(view);
	}
	
	private void slideOutView(View view)//滑动视图
	{
	    // Slides the view from its place fully to the right over 150 ms. Callers hide the view
	    // themselves right after starting the slide.
	    animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
	    animation.setDuration(150L);
	    view.startAnimation(animation);
	}
	
	/**
	 * 刷新金额显示
	 */
	static void refreshAmounts(Mob_Pay_Bill bill) {
		// Reads the first order detail and the adapter field, so it must run only after the order
		// has loaded and adpPayBill is set.
		bill.tvExpendAmount.setText(MoneyFormat.formatYuan(payOrder.getOrderDetails().get(0).originalTotal));
		bill.tvPreferentialAmount.setText(MoneyFormat.formatYuan(payOrder.getOrderDetails().get(0).discountAmount));
		bill.tvTotal.setText(MoneyFormat.format2("" + payOrder.getOrderDetails().get(0).total));
		bill.tvVipPrice.setText(MoneyFormat.format2("" + bill.vipPrice));
		bill.tvReceivableAmount.setText(MoneyFormat.formatYuan(payOrder.getReceivableAmount()));
		bill.adpPayBill.notifyDataSetChanged();
	}
	
	static void applyDiscount(String name, String rate) {
		// Switching plans resets the discount money to "0" and copies the current discount amount
		// into the preferential money. It also clears the member payment state before payOrder
		// recalculates.
		payOrder.setDiscountRate(rate);
		payOrder.setDiscountName(name);
		payOrder.setDiscountMoney("0");
		payOrder.setPreferentialMoney(payOrder.getOrderDetails().get(0).discountAmount);
		Mob_Pay_VIP.reset();
		payOrder.recalculate();
	}
	
	/**
	 * 重新计算商品的价格
	 */
	final void recalcItemPrices() {						
		// Only the first order detail is priced. An empty item list returns before any total is
		// touched.
		ArrayList<PayOrder.OrderItem> itemList = payOrder.getOrderDetails().get(0).items;
		if (itemList.size()==0) 
		{
			return;
		}else{
			vipPrice = 0.0F;
			Float total = 0.0F;
			Float totalDiscount = 0.0F;
			payOrder.getOrderDetails().get(0).total = "0.0";
			for (int i = 0; i < itemList.size(); i++) 
			{
				PayOrder.OrderItem item = itemList.get(i);
				// Choosing a price per item. With preferential on and the item flagged: a
				// non-member gets the preferential price; a member gets it only when it is below
				// the plan price, else the plan price. With preferential on and the item not
				// flagged: the list price in mode "0", else the member price. With preferential
				// off: members get the plan price on flagged items, and everyone else the list
				// price.
				if(usePreferential)
				{
					if("1".equals(item.preferentialFlag))
					{
					    String price, vipPrice;
						if("0".equals(priceMode))
						{
							price = item.preferentialPrice;
							vipPrice = item.preferentialAddPrice;
						}
						else
						{
							price = item.vipPrice;
							vipPrice = item.addPrice;
						}
						
						if(!isPrimeMember && !isVipMember)
						{
	                        item.currentPrice = price;
	                        item.currentAddPrice = vipPrice;
	                        item.currentRate = "1";
	                        // A gift mark is kept; any other mark becomes the member mark while a
	                        // special price applies.
	                        if(!"赠".equals(item.mark.trim()))
	                        {
	                            item.mark = "会";
	                        }
						}
						//优惠价低于方案折扣价
						else if(Float.valueOf(price) < Float.valueOf(item.planPrice))
						{
	                        item.currentPrice = price;
	                        item.currentAddPrice = vipPrice;
	                        item.currentRate = "1";
	                        if(!"赠".equals(item.mark.trim()))
	                        {
	                            item.mark = "会";
	                        }
						}
						else
						{
	                        item.currentPrice = item.planPrice;
	                        item.currentAddPrice = item.planAddPrice;
	                        item.currentRate = item.planRate;
	                        item.mark = item.originalMark;
						}
					}
					else
					{
						if("0".equals(priceMode))
						{
							item.currentPrice = item.price;
							item.currentAddPrice = item.addPrice;
							item.currentRate = "1";
							item.mark = item.originalMark;
						}
						else
						{
							item.currentPrice = item.vipPrice;
							item.currentAddPrice = item.addPrice;
							item.currentRate = "1";
							if(!"赠".equals(item.mark.trim()))
	                        {
	                            item.mark = "会";
	                        }
						}
					}
				}
				else
				{
					if((isPrimeMember || isVipMember) && "1".equals(item.preferentialFlag))
			        {
						//会员按方案折扣价开单
			            item.currentPrice = item.planPrice;
			            item.currentAddPrice = item.planAddPrice;
			            item.currentRate = item.planRate;
			            item.mark = item.originalMark;
			        }
			        else
			        {
			            item.currentPrice = item.price;
			            item.currentRate = "1";
			            item.currentAddPrice = item.addPrice;
			            item.mark = item.originalMark;
			        }
				}
				
				// Line amount is current price times quantity plus the add price. Example: price
				// 18, quantity 2, add 1 give 37; at an original price of 20 the original line is
				// 41, so the discount is 4.
				item.amount = AmountUtils.addAsString(AmountUtils.multiply(item.currentPrice,item.quantity),item.currentAddPrice);
				totalDiscount = AmountUtils.add(totalDiscount, item.amount);
				total = total + AmountUtils.add(AmountUtils.multiply(item.originalPrice,item.quantity),item.addPrice);//原价
				// Adds the member price of every item, whether or not it applies, for the member
				// price total shown on the receivable panel.
				vipPrice = AmountUtils.add(AmountUtils.multiply(item.vipPrice,item.quantity),item.currentAddPrice) + vipPrice;//会员价
			}
	        //更新订单总金额
			payOrder.getOrderDetails().get(0).originalTotal = String.valueOf(total);
			payOrder.getOrderDetails().get(0).total = String.valueOf(totalDiscount);
			payOrder.getOrderDetails().get(0).discountAmount = String.valueOf(AmountUtils.subtract(total,totalDiscount));
			// Passes the new discounted total as the first argument of the member query, together
			// with the card number currently shown.
			queryVipCard(payOrder.getOrderDetails().get(0).total);
		}
	}
	
	/**
	 * 显示清空图标
	 */
	protected final void showClearIcon(){
		imgDel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏清空图标
	 */
	protected final void hideClearIcon(){
		imgDel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 会员余额查询
	 */
	public final void queryBalance()
	{
		// Builds the query from the shown card number alone and handles it with the same callback
		// as queryCoupon.
		MemberQueryRequest request = new MemberQueryRequest(tvVipCardNo.getText().toString());
		new SoapClient(request, settings, handler).fetchWithRetry(this, new CouponQueryCallback(this));
	}
	
	/**
	 * 会员信息查询
	 */
	public final void queryVipCard(String vipCardno)
	{
		MemberQueryRequest request = new MemberQueryRequest(vipCardno, tvVipCardNo.getText().toString());
		// Unlike the other queries, this one is sent once, without retry.
		new SoapClient(request, settings, handler).sendRequest(this, new VipQueryCallback(this));
	}
	
	/**
	 * 会员券查询
	 */
	public final void queryCoupon(String cardNo)
	{
		MemberQueryRequest request = new MemberQueryRequest(cardNo);
		new SoapClient(request, settings, handler).fetchWithRetry(this, new CouponQueryCallback(this));
	}

	/**
	 * 获取打折方案列表
	 */
	private void loadDiscountPlans() 
	{
		// Slot 0 is the no-plan label, so real plans fill the names from index 1 on.
		int i = 1;				//第一项为无优惠
		discountPlans.clear();
		//低于最低折扣率的方案不显示
		String sql = "SELECT cPlanID,cName,iPlanType,iUseDateFlg,dtBeginDate,dtEndDate FROM TCB_PlanItemDisc where cplanid not in (select cplanid from tcb_planitemdisc_dt where mDiscRate < "+Float.valueOf(settings.getDiscScale())/100.0F+" )";
		Cursor cursor = localDb.query(sql, null);
		discountPlanNames = new String[cursor.getCount() + 1];
		discountPlanNames[0] = "打折方案：无";
		try {
			while (cursor.moveToNext()) 
			{
				DateUtil.getInstance();
				if (DateUtil.getInstance().isWithinRange(cursor.getString(3), cursor.getString(4), cursor.getString(5))) 
				{
					PayOrder.DiscountPlan discountPlan = new PayOrder.DiscountPlan();
					discountPlan.planId = cursor.getString(0);		//cPlanID
					discountPlan.planName = cursor.getString(1);	//cName
					discountPlanNames[i] = "打折方案："+discountPlan.planName;
					// Plan type "1" is stored as "3". applyDiscountPlan uses "3" to look up by
					// item id, and any other type to look up by class id.
					discountPlan.planType = cursor.getString(2);	//iPlanType，单品方案记为3
					if ("1".equals(discountPlan.planType)) {
						discountPlan.planType = "3";
						discountPlan.planTypeName = "单品优惠";
					}else{
						discountPlan.planTypeName = "类别优惠";
					}
					discountPlan.enabled = "1";
					discountPlans.add(discountPlan);
					++i;
				}
			}			
		} 
		finally 
		{
			cursor.close();
		}
		// Plans outside their date range leave slots unused, so the array is cut to the filled
		// length. Example: 4 rows with one expired give 4 names, the no-plan label included.
		discountPlanNames = Arrays.copyOf(discountPlanNames, i);
	}
	
	/**
	 * 按所选打折方案计算每个菜品的折扣价
	 */
	static void applyDiscountPlan(Mob_Pay_Bill bill) {
		ArrayList<PayOrder.OrderItem> itemList = payOrder.getOrderDetails().get(0).items;
		boolean noneInPlan = true;
		for (int i = 0; i < itemList.size(); i++) {
			PayOrder.OrderItem item = itemList.get(i);
			// Every item is priced against the first plan in payOrder.getDiscountPlans(), not
			// against this activity's discountPlans list.
			PayOrder.DiscountPlan plan = payOrder.getDiscountPlans().get(0);
			//单品方案按菜品ID，类别方案按类别ID
			String itemKey = "3".equals(plan.planType) ? item.itemId : item.classId;
			String sql = "SELECT mDiscRate FROM TCB_PlanItemDisc_dt WHERE cPlanID = ? and cItemID = ?";
			Cursor cursor = bill.localDb.query(sql, new String[] { String.valueOf(plan.planId), String.valueOf(itemKey) });
			if (cursor.moveToNext()) {
				// The rate multiplies the list price and the add price. Example: price 30 and rate
				// 0.9 give a plan price of 27. Items without a row for this plan keep the list
				// price at rate "1".
				item.planPrice = AmountUtils.multiply(item.price, cursor.getString(0));
				item.planAddPrice = AmountUtils.multiply(item.addPrice, cursor.getString(0));
				item.planRate = String.valueOf(Float.valueOf(cursor.getString(0)));
				noneInPlan = false;
			} else {
				item.planPrice = item.price;
				item.planAddPrice = item.addPrice;
				item.planRate = "1";
			}
			cursor.close();
		}
		// If no item matched, the user is warned and the spinner goes back to the no-plan entry.
		// Otherwise the prices are recomputed, and recalcItemPrices then picks between plan and
		// other prices per item.
		if (noneInPlan) {
			bill.messageHelper.show("请注意：已点菜品不在该打折方案中。");
			bill.spinnerDiscount.setSelection(0);
		} else {
			bill.recalcItemPrices();
		}
	}
	
	static void showConfirm(Mob_Pay_Bill bill, String message) {
		bill.confirmHelper.showMessage(message, new MessageConfirmListener(bill));
	}
	
	/**
	 * 按打印模板打印结账单
	 */
	static void printBill(Mob_Pay_Bill bill) {
		try {
			ArrayList<PrintItemObj> list = new ArrayList<PrintItemObj>();
			list.add(new PrintItemObj(""));
			list.add(new PrintItemObj(""));
			// The receipt body comes from printXml: TopInfo lines, then Item name and detail rows,
			// optional DisInfo lines, Pay rows and the first BottomInfo totals. A missing
			// BottomInfo or printer, or any other exception, posts code 1 to printHandler instead
			// of printing.
			list.add(new PrintItemObj("结账单", 24, true, PrintItemObj.ALIGN.CENTER));
			NodeList topInfos = bill.printXml.getElementsByTagName("TopInfo");
			for (int i = 0; i < topInfos.getLength(); i++) {
				Element element = (Element) topInfos.item(i);
				list.add(new PrintItemObj(element.getAttribute("Content"), 8, false, PrintItemObj.ALIGN.LEFT));
			}
			list.add(new PrintItemObj("第" + bill.printCount + "次打印", 8, false, PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj("--------------------------------"));
			list.add(new PrintItemObj("\u54c1\u9879    \u6570\u91cf    \u5355\u4ef7    \u5c0f\u8ba1    ", 8, true,
					PrintItemObj.ALIGN.CENTER));
			list.add(new PrintItemObj("--------------------------------"));
			NodeList items = bill.printXml.getElementsByTagName("Item");
			for (int i = 0; i < items.getLength(); i++) {
				Element element = (Element) items.item(i);
				list.add(new PrintItemObj(element.getAttribute("ItemName"), 8, false, PrintItemObj.ALIGN.LEFT));
				list.add(new PrintItemObj(formatItemLine(element.getAttribute("CQty"), element.getAttribute("Price"),
						element.getAttribute("Total")), 8, false, PrintItemObj.ALIGN.LEFT));
			}
			NodeList disInfos = bill.printXml.getElementsByTagName("DisInfo");
			if (disInfos.getLength() > 0) {
				list.add(new PrintItemObj("--------------------------------"));
				list.add(new PrintItemObj("优惠信息", 8, true, PrintItemObj.ALIGN.LEFT));
				list.add(new PrintItemObj("--------------------------------"));
				for (int i = 0; i < disInfos.getLength(); i++) {
					Element element = (Element) disInfos.item(i);
					list.add(new PrintItemObj(element.getAttribute("Content"), 8, false, PrintItemObj.ALIGN.LEFT));
				}
			}
			list.add(new PrintItemObj("--------------------------------"));
			list.add(new PrintItemObj("\u7ed3\u7b97\u65b9\u5f0f                    \u91d1\u989d", 8, false,
					PrintItemObj.ALIGN.CENTER));
			list.add(new PrintItemObj("--------------------------------"));
			NodeList pays = bill.printXml.getElementsByTagName("Pay");
			for (int i = 0; i < pays.getLength(); i++) {
				Element element = (Element) pays.item(i);
				list.add(new PrintItemObj(formatPrintLine(element.getAttribute("Name"), element.getAttribute("Money")), 8, false,
						PrintItemObj.ALIGN.LEFT));
			}
			list.add(new PrintItemObj("--------------------------------"));
			Element element = (Element) bill.printXml.getElementsByTagName("BottomInfo").item(0);
			list.add(new PrintItemObj(formatPrintLine("合计：", element.getAttribute("AllMoney")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj(formatPrintLine("总优惠：", element.getAttribute("Discont")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj(formatPrintLine("应收：", element.getAttribute("AR")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj(formatPrintLine("实收：", element.getAttribute("AA")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj(formatPrintLine("找零：", element.getAttribute("GiveChange")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj(formatPrintLine("抹零\t：", element.getAttribute("AutoRnd")), 8, false,
					PrintItemObj.ALIGN.LEFT));
			list.add(new PrintItemObj("********************************"));
			list.add(new PrintItemObj("如需开发票请前往收银台"));
			list.add(new PrintItemObj(""));
			list.add(new PrintItemObj(""));
			list.add(new PrintItemObj(""));
			list.add(new PrintItemObj(""));
			bill.printItemNames.clear();
			bill.printItemNames.addAll(list);
			// Printing is asynchronous: the end or failure comes later through printerCallback as
			// handler code 2 or 0.
			bill.printer.printText(bill.printItemNames, bill.printerCallback);
		} catch (Exception e) {
			bill.printHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 查询支付结果
	 */
	public final void queryPayResult()
	{
		// Asks the server about the order in orderNo, with type "2" and retry, and handles the
		// answer in PayResultCallback.
		PrintOrderRequest request = new PrintOrderRequest("2", orderNo, "");
		new SoapClient(request, settings, handler).fetchWithRetry(this, new PayResultCallback(this));
	}

	/**
	 * 提交前判断是否需要输入密码
	 */
	protected final void prepareSubmit() {
		// The payer code goes out only when preferential pricing is on and some payment has type
		// 1, 2, 7 or 15. Otherwise the order is flagged "0".
		needsPayCode = false;
		if(usePreferential)
		{
			for(int i = 0;i < payOrder.getPayWays().size();i++)
			{
				String tagPayWay = payOrder.getPayWays().get(i).payWayTypeId;
				if(tagPayWay.equals("1") || tagPayWay.equals("2") || tagPayWay.equals("7") || tagPayWay.equals("15"))
		        {
					needsPayCode = true;
					break;
		        }
			}
		}

		if (needsPayCode) 
        {
            payOrder.setPreferentialFlag("1");
            payOrder.setPayerCode(payerCode);
        }
        else
        {
        	payOrder.setPreferentialFlag("0");
        }
		
		// Submission skips the password panel only when no stored-value entry is in the list and
		// no member has been loaded. Otherwise the panel slides in from the left, and its complete
		// button continues the flow.
		if (hasVipCard==false && vipXml.equals("")) 
		{
			//没有使用会员卡，直接提交订单，不输入密码
			submitPayOrder();
		}
		else
		{
			llPassword.setVisibility(View.VISIBLE);
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
			animation.setDuration(150L);
			llPassword.startAnimation(animation);
		}
    }
	
	/**
	 * 提交订单
	 */
	final void submitPayOrder()
	{
		SubmitOrderRequest submitOrderRequest = new SubmitOrderRequest(payOrder);
		// The request wraps the whole static order, so every payment and price change must be on
		// payOrder before this call.
		new SoapClient(submitOrderRequest, settings, handler).fetchWithRetry(this, new SubmitOrderCallback(this));
	}
	
	//打印格式：名称左对齐，金额右对齐
	static String formatPrintLine(String cosName,String con){
		// Name on the left, value on the right, per ColumnFormatter.
		return ColumnFormatter.formatNameValue(cosName, con);
	}
	
	//双字节字符按两个宽度计算
	private static int countDisplayWidth(String str) {
		// Every character outside the range 0x00 to 0xff becomes two asterisks, so each such
		// character counts as two columns. Example: two such characters plus "A" measure 5.
		str = str.replaceAll("[^\\x00-\\xff]", "**");
		return str.length();
	}
	
	//打印格式：数量、单价、小计各占8个宽度
	static String formatItemLine(String str1,String str2,String str3){
		// Pads each column on the right to 8 display columns, and prefixes the quantity with 8
		// spaces to sit under the header. Example: quantity "2", price "12.5" and total "25"
		// become 8 spaces + "2" + 7 spaces, "12.5" + 4 spaces, and "25" + 6 spaces. A value
		// already 8 or more wide is kept unpadded.
		String temp="";
		if (countDisplayWidth(str1)<8) {
			for (int i = 0; i < 8-countDisplayWidth(str1); i++) {
				temp =temp+" ";
			}
			str1 ="        "+str1+temp;
		}
		temp="";
		if (countDisplayWidth(str2)<8) {
			for (int i = 0; i < 8-countDisplayWidth(str2); i++) {
				temp =temp+" ";
			}
			str2 =str2+temp;
		}
		temp="";
		if (countDisplayWidth(str3)<8) {
			for (int i = 0; i < 8-countDisplayWidth(str3); i++) {
				temp =temp+" ";
			}
			str3 =str3+temp;
		}
		return str1+str2+str3;
	}
	
	/**
	 * 会员卡列表
	 */
	final class CardListAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<String> cards;
		
		public CardListAdapter(Context context, ArrayList<String> cards) 
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.cards = cards;
		}

		@Override
		public final int getCount() {
			return this.cards.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.cards.get(position);
		}

		@Override
		public final long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the view tag, and the click listener is attached again on
			// each bind, so a recycled row always queries the card it now shows.
			CardItemHolder holder = null;
			if (convertView == null) {
				holder = new CardItemHolder();
				convertView = this.inflater.inflate(R.layout.list_cards_no_radiobutton, null);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_code);
				convertView.setTag(holder);
			} else {
				holder = (CardItemHolder)convertView.getTag();
			}

			holder.textView.setText(this.cards.get(position));
			holder.textView.setOnClickListener(textClickListener);
			return convertView;
		}
		
		final class CardItemHolder {
			public TextView textView;
		}
	}
	
	/**
	 * 卡券信息列表
	 */
	final class VipInfoAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> vipInfos;
		
		public VipInfoAdapter(Context context, ArrayList<HashMap<String, Object>> vipInfos) 
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.vipInfos = vipInfos;
		}

		@Override
		public final int getCount() {
			return this.vipInfos.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.vipInfos.get(position);
		}

		@Override
		public final long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			VipInfoHolder holder = null;
			if (convertView == null) {
				holder = new VipInfoHolder();
				convertView = this.inflater.inflate(R.layout.list_vip_info, null);
				holder.llBase = (LinearLayout) convertView.findViewById(R.id.ll_base);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvName.getPaint().setFakeBoldText(true);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (VipInfoHolder)convertView.getTag();
			}
			
			// Rows alternate colour: odd positions use the green coupon background and even
			// positions the red one.
			if (position % 2 == 1) {
				holder.llBase.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_green));
			} else {
				holder.llBase.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_red));
			}
			
			// Each map must hold TicketName, Price and Qty as Strings; the casts would fail on any
			// other type.
			holder.tvName.setText((String)this.vipInfos.get(position).get("TicketName"));
			holder.tvMoney.setText("面值："+(String)this.vipInfos.get(position).get("Price")+"元");
			holder.tvNum.setText((String)this.vipInfos.get(position).get("Qty")+"张");
			return convertView;
		}
		
		final class VipInfoHolder {
			public LinearLayout llBase;
			public TextView tvName, tvMoney, tvNum;
		}
	}
	
	/**
	 * 显示订单明细
	 */
	final class PayBillAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		public PayBillAdapter(Context context)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public final int getCount() {
			// Reads straight from the static order's first detail, so notifyDataSetChanged after
			// recalcItemPrices is enough to show new prices.
			return payOrder.getOrderDetails().get(0).items.size();
		}

		@Override
		public final Object getItem(int position) {
			return payOrder.getOrderDetails().get(0).items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			PayBillHolder holder = null;
			if (convertView == null) {
				holder = new PayBillHolder();
				convertView = this.inflater.inflate(R.layout.list_paybill_item, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvPrimePrice = (TextView) convertView.findViewById(R.id.tv_prime_price);
				holder.tvVipPrice = (TextView) convertView.findViewById(R.id.tv_vip_price);
				holder.tvPreferentialPrice = (TextView) convertView.findViewById(R.id.tv_preferential_price);
				holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				
				convertView.setTag(holder);
			}
			else {
				holder = (PayBillHolder)convertView.getTag();
			}
			
			holder.tvName.setText(payOrder.getOrderDetails().get(0).items.get(position).itemName);	//名称
			String sprimPrice, svipPrice, stotalPrice;
			sprimPrice = payOrder.getOrderDetails().get(0).items.get(position).price;
			svipPrice = payOrder.getOrderDetails().get(0).items.get(position).vipPrice;
			stotalPrice = payOrder.getOrderDetails().get(0).items.get(position).currentPrice;
			
			holder.tvPrimePrice.setText(MoneyFormat.format2(sprimPrice));
			
			if("1".equals(payOrder.getOrderDetails().get(0).items.get(position).vipPriceFlag))//会员价标志
			{
				holder.tvVipPrice.setText(MoneyFormat.format2(svipPrice));
			}
			else
			{
				holder.tvVipPrice.setText("");
			}

			// The actual price shows only for a member and only when it differs from the list
			// price as a string.
			if(!stotalPrice.equals(sprimPrice) && (isPrimeMember || isVipMember))//实际价格改变
			{
				holder.tvPreferentialPrice.setText(MoneyFormat.format2(stotalPrice));
			}
			else
			{
				holder.tvPreferentialPrice.setText("");
			}
			
			holder.tvCount.setText(payOrder.getOrderDetails().get(0).items.get(position).quantity);	//数量

			return convertView;
		}
		
		final class PayBillHolder {
			public TextView tvName, tvPrimePrice, tvVipPrice, tvPreferentialPrice, tvCount;
		}
	}
	
	/**
	 * 点击卡号查询该卡的券
	 */
	private final class TextClickListener implements View.OnClickListener 
	{
		@Override
		public final void onClick(View v) {
			TextView tv = (TextView) v;				//卡列表
			// Cleared before the query so that the coupon result is handled as a selection made
			// from the card list.
			skipRefresh = false;					
			queryCoupon(tv.getText().toString().trim());
		}
	}
	
	/**
	 * 打印的回调处理
	 */
	final class PrinterCallback extends AidlPrinterListener.Stub
	{
		/**
		 * Binder callbacks do not run on the UI thread, so both only post a code to printHandler.
		 */
		@Override
		public final void onPrintFinish() throws RemoteException {
			printHandler.sendEmptyMessage(2);
		}

		@Override
		public final void onError(int errorCode) throws RemoteException {
			printHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 保存支付方式的数据信息
	 */
	public final class PayWayTag
	{
		public String payWayId;
		public String payWayTypeId;
		public Button btnName;
		public Float ticketMoney;
		/**
		 * The default 2 is overwritten from the iO2OPayMode column each time a grid cell is bound.
		 */
		public int payMode = 2; 		//O2O支付模式
	}
	
	/**
	 * 显示支付方式的GridView
	 */
	public final class PayWayGridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;	//布局填充器
		private ArrayList<HashMap<String, Object>> payWays;
		
		public PayWayGridAdapter(Context context, ArrayList<HashMap<String, Object>> list)
		{
			this.inflater = LayoutInflater.from(context);
			this.payWays = list;
		}

		@Override
		public final int getCount() {
			return payWays.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View view, ViewGroup listView) {
			PayWayTag tag = null;											//标签
			if (view == null) 												//视图
			{
				tag = new PayWayTag();
				view = this.inflater.inflate(R.layout.mob_gridview_optional_payment, null);		//填充
				tag.btnName = (Button) view.findViewById(R.id.btn_name);
				view.setTag(tag);											//标签
			} 
			else  {
				tag = (PayWayTag) view.getTag();
			}
			// The cell's tag is refreshed on every bind and put on the button, so
			// PayWayClickListener reads the pay way of the cell the button now shows.
			tag.payWayId= (String) payWays
					.get(position).get("cPayWayID");		
			tag.payWayTypeId = (String) payWays
					.get(position).get("cPayWayTypeID");
			tag.btnName.setText((String) payWays							//添加名称
					.get(position).get("cPayWayName"));
			// The casts rely on loadPayWays having stored an Integer for iO2OPayMode and a Float
			// for mTicketMoney.
			tag.payMode = (Integer) payWays
					.get(position).get("iO2OPayMode");
			//取出券面值
			tag.ticketMoney = (Float) payWays
					.get(position).get("mTicketMoney");
			tag.btnName.setTag(tag);										//标签
			tag.btnName.setOnClickListener(payWayClickListener);			//点击
			return view;													//返回视图
		}
	}
	
	/**
	 * 可选支付方式点击事件
	 */
	final class PayWayClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) {
			// Branch order: cash without the money right is refused; type 2 goes to the card app
			// (equipment 1) or the plugin (equipment 2); types 11 and 12 open the voucher screen;
			// 13 the coupon screen; 15 a scan flow or member stored value. Types 1, 2 and 7
			// otherwise open the cash screen. The remainder is checked first in most branches.
			PayWayTag tag = (PayWayTag) v.getTag();
			if (tag != null) {
				//判断现金支付权限是否存在
				if ("1".equals(tag.payWayTypeId) && "0".equals(settings.getUseMoney())) {
					messageHelper.show("抱歉，您没有现金类结算方式的权限");
				}
				else if (payMode == 1 && tag.payWayTypeId.equals("2"))
				{
					//检查是否已经把所有款项都已支付了
					if (remainder <= 0)
					{
						messageHelper.show("支付金额已足够！");
					}
					else
					{
						pendingPayWayId = tag.payWayId;
						pendingPayWayTypeId = tag.payWayTypeId;
						pendingPayWayName = tag.btnName.getText().toString().trim();
						// Staged fields are read back by case 6 of onActivityResult, so they must
						// be set before the card app starts. The amount charged is the whole
						// remainder.
						pendingAmount = MoneyFormat.format2(remainder);
						try
						{
							//调用拉卡拉支付
							Intent intent = new Intent();
							ComponentName cn = new ComponentName("com.lkl.cloudpos.payment",
									"com.lkl.cloudpos.payment.activity.MainMenuActivity");
							Bundle bundle = new Bundle();
							bundle.putString("proc_tp", "00");
							bundle.putString("pay_tp", "0");
							bundle.putString("amt",MoneyFormat.format2(remainder));
							bundle.putString("msg_tp", "0200");
							bundle.putString("proc_cd", "000000");
							bundle.putString("order_no", orderNo); // 订单号
							bundle.putString("appid", appId);
							bundle.putString("time_stamp", timeStamp);
							bundle.putString("order_info", "示例商户拉卡拉手机点餐"); 
							intent.setComponent(cn);
							intent.putExtras(bundle);
							startActivityForResult(intent, 6);
						}
						catch (Exception e)
						{
							messageHelper.show("该设备不支持刷卡，请到功能设置中重新选择设备类型！");
						}
					}
				}
				else if (payMode == 2 && tag.payWayTypeId.equals("2"))
				{
					//检查是否已经把所有款项都已支付了
					if (remainder <= 0)
					{
						messageHelper.show("支付金额已足够！");
					}
					else
					{
						pendingPayWayId = tag.payWayId;
						pendingPayWayTypeId = tag.payWayTypeId;
						pendingPayWayName = tag.btnName.getText().toString().trim();
						pendingAmount = MoneyFormat.format2(remainder);
						// Converts yuan to fen for the plugin. Example: "12.34" times 100 is about
						// 1234.0, which formats as "1234".
						pendingAmountFen = String.valueOf(formatAmount(Float.parseFloat(pendingAmount)*100.0F));
						if (huiYuanBao == null) {
							messageHelper.show(getResources().getString(R.string.huiyuanbao_plugins));
						}else{
							new OnecommPayThread().start();
						}
					}
				}
				else if (!tag.payWayTypeId.equals("1") && !tag.payWayTypeId.equals("2") && !tag.payWayTypeId.equals("7"))
				{
					if (!tag.payWayTypeId.equals("11") && !tag.payWayTypeId.equals("12"))
					{
						if (tag.payWayTypeId.equals("13")) {//券
							// A coupon pay way with face value 0 is refused with a warning before
							// its screen opens.
							if(tag.ticketMoney.floatValue() == 0.0F){
								messageHelper.show(getResources().getString(R.string.coupon_warning));
							}else{
								Intent intent = new Intent();
								intent.putExtra("amount",remainder);					//支付总金额
								intent.putExtra("PayWayTypeID", tag.payWayTypeId);
								intent.putExtra("PayWayID", tag.payWayId);
								intent.putExtra("name", tag.btnName.getText().toString().trim());
								intent.putExtra("TicketMoney", tag.ticketMoney);
								intent.setClass(Mob_Pay_Bill.this, Mob_Pay_Coupon.class);
								startActivityForResult(intent, 3);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						} else if (tag.payWayTypeId.equals("15")) {//会员卡支付
							// A type-15 pay way other than stored value is a scan payment. It is
							// blocked while a stored-value entry is in the list or nothing remains
							// to pay. Then its O2O mode picks the UI: 1 shows the in-page scan
							// panel, 2 the scan-pay screen, 3 the built-in scanner; any other mode
							// does nothing.
							if (!tag.payWayId.equals(vipPayWayId)) {
								//已使用会员卡储值时不能重复选择
								for (int i = 0; i < payOrder.getPayWays().size(); i++) {
									PayOrder.PayWayItem temItem = payOrder.getPayWays().get(i);
									if (vipPayWayId.equals(temItem.payWayId)) {
										confirmHelper.showMessage(getResources().getString(R.string.duplicate_warning), new DuplicatePayConfirmListener(this));
										return;
									}
								}
								//检查是否已经把所有款项都已支付了
								if (remainder <= 0)
								{
									messageHelper.show("支付金额已足够！");	
									return;
								}
								
								selectedPayWayId = tag.payWayId;
								selectedPayWayName = tag.btnName.getText().toString();
								int mode = tag.payMode;
								if (mode == 1) {
									//显示扫码界面
									llScancode.setVisibility(View.VISIBLE);
									return;
								}
								if (mode == 2) {
									startCloudPosScan(Mob_Pay_Bill.this);
									return;
								}
								if (mode == 3) {
									//自带扫码
									startZxingScan(Mob_Pay_Bill.this);
								}
								return;
							}
							//会员储值支付
							if (vipXml.equals("")) {
								confirmHelper.showMessage("请先查询会员卡！", new VipQueryFirstConfirmListener(this));
							} else {
								Intent intent = new Intent();
								intent.putExtra("xml", vipXml);
								intent.putExtra("amount", remainder);
								intent.setClass(Mob_Pay_Bill.this, Mob_Pay_VIP.class);
								startActivityForResult(intent, 2);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						}
					}
					else if (remainder <= 0) {//抵价/赠券
						messageHelper.show("支付金额已足够！");	
					}
					else {
						Intent intent = new Intent();
						intent.putExtra("name", tag.btnName.getText().toString().trim());
						intent.putExtra("PayWayTypeID", tag.payWayTypeId);
						intent.putExtra("PayWayID", tag.payWayId);
						intent.putExtra("amount", remainder);
						intent.setClass(Mob_Pay_Bill.this, Mob_Pay_Orders.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
				else if (remainder <= 0) {//1:现金;2:银行卡;7:其它金融
					messageHelper.show("支付金额已足够！");
				}
				else {
					Intent intent = new Intent();
					intent.putExtra("name", tag.btnName.getText().toString().trim());
					intent.putExtra("PayWayTypeID", tag.payWayTypeId);
					intent.putExtra("PayWayID", tag.payWayId);
					intent.putExtra("amount", remainder);
					intent.setClass(Mob_Pay_Bill.this, Mob_Pay_Cash.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	}
	
	/**
	 * 调用慧银宝插件支付
	 */
	final class OnecommPayThread extends Thread {
		@Override
		public final void run() {
			// Runs off the UI thread because the plugin pay call blocks. Results go to
			// printHandler: retCode "00" posts 6 with the plugin's info, "K3" posts 8 asking for a
			// new sign-in, anything else posts 7, and an exception posts 7 with a generic failure
			// text.
			super.run();
			try {
				OnecommPayRequest payRequest = new OnecommPayRequest();
				payRequest.setAmount(Integer.parseInt(pendingAmountFen));
				payRequest.setPayType(payType);
				OnecommPayRet payRet = huiYuanBao.pay(payRequest);

				String tmp = payRet.getRetInfo();
				if ("00".equals(payRet.getRetCode())) {
					Message msg = printHandler.obtainMessage(6);
					msg.obj = tmp;
					printHandler.sendMessage(msg);
				} else if ("K3".equals(payRet.getRetCode())) {
					Message msg = printHandler.obtainMessage(8);
					msg.obj = "请到设置中重新签到更新密钥";
					printHandler.sendMessage(msg);
				} else {
					Message msg = printHandler.obtainMessage(7);
					msg.obj = tmp;
					printHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = printHandler.obtainMessage(7);
				msg.obj = "支付失败";
				printHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 已选支付列表项
	 */
	public final class SelectedPayTag
	{
	    public String payWayId;
		public int index;
	    public TextView tvName;
	    public TextView tvMoney;
	    public Button btnDel;
	}
	
	/**
	 * 已选支付列表
	 */
	public final class SelectedPayAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> payments;
		
		public SelectedPayAdapter(Context context, ArrayList<HashMap<String, Object>> list)
		{
			this.inflater = LayoutInflater.from(context);
			this.payments = list;
		}

		@Override
		public final int getCount() {
			return payments.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		@Override
		public final View getView(int position, View view, ViewGroup listView) {
			SelectedPayTag tag = null;
			if (view == null) {
				tag = new SelectedPayTag();
				view = this.inflater.inflate(R.layout.mob_list_selected_payment, null);
				tag.tvName = (TextView)view.findViewById(R.id.tv_name);
				tag.tvMoney = (TextView)view.findViewById(R.id.tv_money);
				tag.btnDel = (Button)view.findViewById(R.id.btn_del);
				view.setTag(tag);
			}else {
				tag = (SelectedPayTag) view.getTag();
			}
			// index is the entry's position in payOrder.getPayWays() at the last refresh. That
			// holds only because each removal is followed by a full rebuild of this list.
			tag.index =  (Integer) payments.get(position).get("Index");
			tag.payWayId = (String) payments.get(position).get("PayWayID");
			tag.tvName.setText((String) payments.get(position).get("PayWayName"));
			tag.tvMoney.setText(MoneyFormat.formatYuan((String) payments.get(position).get("Pay")));
			tag.btnDel.setTag(tag);
			tag.btnDel.setOnClickListener(selectedPaymentDeleteListener);
			
			return view;
		}
	}
	
	/**
	 * 删除已选中的支付方式
	 */
	private final class SelectedPayDeleteListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View v) {
			SelectedPayTag tag = (SelectedPayTag) v.getTag();
			if (tag == null) {
				return;
			}
			
			// Stored-value and points entries are removed together, and the member state, VIP
			// discounts and both VIP flags are cleared with them. An iterator is used because
			// entries are removed during the loop.
			if (tag.payWayId.equals(vipPayWayId) || tag.payWayId.equals(pointsPayWayId)) {
				//清除储值和积分支付
				for (Iterator<PayOrder.PayWayItem> iterator = payOrder.getPayWays().iterator();iterator.hasNext();) {
					PayOrder.PayWayItem item = iterator.next();
					if (vipPayWayId.equals(item.payWayId) || pointsPayWayId.equals(item.payWayId)) {
						iterator.remove();
					}
				}
				Mob_Pay_VIP.reset();
				payOrder.getVipDiscounts().clear();
				payOrder.setVipStoredValueFlag("0");
				payOrder.setVipPointsFlag("0");
			}else{
				//移除一条记录
				payOrder.getPayWays().remove(tag.index);
			}
			//刷新列表
			refreshSelectedPayments();
		}
	}
	
	/**
	 * 比例优惠输入框
	 */
	public final class DiscountDialog extends Dialog 
	{
		private Button btnConfirm, btnCancel;
		TextView tvWarning;
		EditText edtContent;
		
		public DiscountDialog(Context context) 
		{
			// Uses the app's dialog style. Only back and touch-outside dismissal are blocked (see
			// below), so the buttons are the only way out.
			super(context, R.style.TCSLDialog);
		}
		
		@Override
		protected final void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.util_et_dialog);
			((TextView)findViewById(R.id.title)).setText("请输入比例优惠（"+settings.getDiscScale()+"~99）%");
			btnConfirm = (Button)findViewById(R.id.confirm);
			btnCancel = (Button)findViewById(R.id.cancel);
			tvWarning = (TextView)findViewById(R.id.warning);
			edtContent = (EditText)findViewById(R.id.content);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			
			// The input starts empty when the dialog is first created. Its buttons are handled by
			// the separate cancel and confirm listener classes.
			edtContent.setText("");
			btnCancel.setOnClickListener(new DiscountDialogCancelListener(this));
			btnConfirm.setOnClickListener(new DiscountDialogConfirmListener(this));
		}
		
		//显示操作
		public final void showDialog() {
			show();
		}
	}
}
