/*
 * Shows a bill for online payment and follows the server until the bill is paid or its pay lock is
 * released. onCreate wires the views and listeners, schedules a first status query 15 seconds out
 * and requests the pay info. onServerResponse then dispatches on the reply's CMD attribute:
 * PSPayInfo fills totals, QR code and item list, CXZF reports the pay state, CXMD answers the lock
 * release and ZZJS the settle request. Message 3 on pollHandler is the status poll, and each
 * finish call in this class removes it first. Whether the bill is a member's (payType 1) or a
 * table's decides the code and type flag sent with every request.
 */
package com.pelribex.server.mobilephone;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.BackgroundStyler;
import com.pelribex.utils.ElasticScrollView;
import com.pelribex.utils.ErrorDialog;
import com.pelribex.utils.QrCodeUtil;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.StretchListView;
import com.pelribex.utils.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Mob_Pay_Online extends TCSLActivity{
	private RelativeLayout titleLayout;
	private LinearLayout bodyLayout;
	private TextView titleText;
	private TextView allMoneyText;
	private TextView discountText;
	private TextView payableText;
	private TextView payMoneyText;
	private TextView softText;
	private TextView barCodeText;
	private ImageView barCodeImage;
	private TextView payText;
	private Button cancelButton;
	/**
	 * Last animation started by slideIn or slideOut; each call replaces it.
	 */
	Animation animation;
	private StretchListView itemList;
	ElasticScrollView scrollView;
	private PayItemAdapter itemAdapter;
	/**
	 * One map of string attributes per ItemInfo child; cleared and refilled on each PSPayInfo
	 * reply.
	 */
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * Text of the last successful PSPayInfo reply.
	 */
	private String paymentXml;
	/**
	 * Text of the last CXZF reply, whether it reported success or failure.
	 */
	private String queryXml;
	/**
	 * 1 means a member's bill; any other value, including the default 2, takes the table path.
	 */
	int payType;
	private Button confirmButton;
	String billNo;
	/**
	 * Read from the bill's cPayWayID and sent with every status query and confirm request; empty
	 * until a PSPayInfo reply arrives.
	 */
	String payWayId;
	/**
	 * Failed ZZJS replies left that still trigger a status query before the fallback message is
	 * shown.
	 */
	private int pollCount;
	private DialogInterface.OnClickListener errorListener;
	
	private LinearLayout payTitleLayout;
	private LinearLayout payBodyLayout;
	private LinearLayout successLayout;
	
	/**
	 * Overlay holding the authorisation-number entry; a tap on it closes the entry.
	 */
	LinearLayout authNoLayout;
	LinearLayout inputAuthNoLayout;
	EditText authNoInput;
	private Button confirmAuthButton;
	private Button cancelAuthButton;
	
	/**
	 * A field initialiser, so it binds to the looper of the thread constructing the activity;
	 * every listener below reaches polling through it.
	 */
	Handler pollHandler = new PayHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_online);
		
		titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
		bodyLayout = (LinearLayout) findViewById(R.id.llBody);
		payTitleLayout = (LinearLayout) findViewById(R.id.llPayTitle);
		payBodyLayout = (LinearLayout) findViewById(R.id.llPayBody);
		successLayout = (LinearLayout) findViewById(R.id.llPaySuccess);
		cancelButton = (Button) findViewById(R.id.btnCancle);
		titleText = (TextView) findViewById(R.id.tvTitle);
		allMoneyText = (TextView) findViewById(R.id.tvAllMoney);
		discountText =  (TextView) findViewById(R.id.tvDiscount);
		payableText =  (TextView) findViewById(R.id.tvPayable);
		payMoneyText =  (TextView) findViewById(R.id.tvPayMoney);
		softText = (TextView) findViewById(R.id.tvSoft);
		barCodeText = (TextView) findViewById(R.id.tvBarCode);
		payText = (TextView) findViewById(R.id.tvPay);
		payReasonText = (TextView) findViewById(R.id.tvPayReason);
		scrollView = (ElasticScrollView) findViewById(R.id.scrollView);
		barCodeImage = (ImageView) findViewById(R.id.imgBarCode);
		authNoLayout = (LinearLayout) findViewById(R.id.llAuthNO);
		inputAuthNoLayout  = (LinearLayout) findViewById(R.id.llInputAuthNO);
		confirmAuthButton = (Button) findViewById(R.id.btnConfirmAuthNO);
		cancelAuthButton = (Button) findViewById(R.id.btnCancelAuthNO) ;
		authNoInput = (EditText) findViewById(R.id.edtAuthNO);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		
		// Each background is looked up by image or drawable name; buttons get a normal and a
		// pressed image as well.
		BackgroundStyler.getInstance().setBackground(this, payTitleLayout, "img_paymobile_success_background_red.png", null, null);
		BackgroundStyler.getInstance().setBackground(this, payBodyLayout, "img_paymobile_success_background_white.png", null, null);
		
		BackgroundStyler.getInstance().setBackground(this, titleLayout, "img_paymobile_background_red.png", null, null);
		BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_paymobile_background_white.png", null, null);
		
		BackgroundStyler.getInstance().setBackground(this, cancelButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");	
		BackgroundStyler.getInstance().setBackground(this, confirmButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");	
					
		// With 1, the first failed ZZJS queries the status and the second shows the fallback
		// message.
		pollCount = 1;
		payType = getIntent().getIntExtra("Type", 2);
		billNo = "";
		payWayId = "";
		payText.getPaint().setFakeBoldText(true);
		
		items = new ArrayList<HashMap<String, Object>>();
		
		
		// The list is built in code and handed to the elastic scroll view as its scrollable
		// content.
		itemList = new StretchListView(this);	
		Drawable drawable = getResources().getDrawable(R.drawable.split_2);
		itemList.setDivider(drawable);
		itemList.setDividerHeight(3);
		itemList.setCacheColorHint(0);
		itemList.setSelector(R.color.hyaline);
		itemList.setFadingEdgeLength(2);
		scrollView.setScrollOverable(itemList);
		scrollView.stopRefresh();
		
		// First status poll 15 seconds after opening; later ones are posted five seconds out by
		// the reply handling.
		pollHandler.sendEmptyMessageDelayed(3, 15000);
		
		authNoLayout.setOnClickListener(new PayAuthNoClickListener(this));
		successLayout.setOnClickListener(new PaySuccessClickListener(this));
		confirmButton.setOnClickListener(new PayConfirmClickListener(this));
		confirmAuthButton.setOnClickListener(new PayConfirmAuthClickListener(this));
		cancelAuthButton.setOnClickListener(new PayCancelAuthClickListener(this));
		
		this.scrollView.pullListener = new PayScrollRefreshListener(this);
		cancelButton.setOnClickListener(new PayCancelClickListener(this));
		
		errorListener = new PayErrorDialogListener(this);
		
		// The bill is requested last, after every listener the reply can need is in place.
		requestPayInfo();
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the Back key's down event keeps the screen open; closing happens through the
		// finish calls of the pay flow.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 滑动进入动画效果
	 * @param layout
	 */
	final void slideIn(View layout){
		// Starts one parent width to the right and ends in place; fill-after keeps the view where
		// it lands.
		animation = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
		animation.setDuration(300);
		animation.setFillAfter(true);
		layout.startAnimation(animation);
	}

	/**
	 * 滑动退出动画效果
	 * @param layout
	 */
	final void slideOut(View layout){
		// Moves one parent width to the left; the anticipate interpolator first pulls it back
		// slightly, and without fill-after the view returns to its place when the animation ends.
		animation = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setInterpolator(new AnticipateInterpolator());
		animation.setDuration(400);
		layout.startAnimation(animation);
	}

	final void requestPayInfo(){
		// POS state 3 stops the refresh indicator at once; any other state shows it until a reply
		// stops it.
		if((appConfig.getPosState() == 3)){
			pollHandler.sendEmptyMessage(0);
			
		}else{
			pollHandler.sendEmptyMessage(1);
				
		}
		appConfig.setNeedRefresh(false);
		// Member bills query by member number with type "1", table bills by table code with "0".
		if(payType == 1){
			serverRequest.queryPayInfo(this, appConfig.getMemberNo(), "1");
				
		}else{
			serverRequest.queryPayInfo(this, appConfig.getTableCode(), "0");
		
		}
	}

	//-----------------------------------------------
	private TextView payReasonText;
	
	@Override
	public final void onServerResponse(){
		// Parsed before the success check because both branches dispatch on the root's CMD
		// attribute.
		Document document = XmlUtils.parse(serverRequest.getResponse());
		Element element = document.getDocumentElement();
		String cmd = element.getAttribute("CMD");
		if(serverRequest.isSuccess()){
		    if(cmd.equals("PSPayInfo")){
		    	paymentXml = serverRequest.getResponse();
			    
			    Document doc = XmlUtils.parse(paymentXml);
			    Element element1 = doc.getDocumentElement();
			    String cmd1 = element1.getAttribute("CMD");
			    
			    if(cmd1.equals("PSPayInfo")){	
			    	pollHandler.sendEmptyMessage(0);
			    	
			    	// The bill is the first child node of the first MainBill element, and that
			    	// node must be an element for the cast.
			    	Element root = XmlUtils.parse(paymentXml).getDocumentElement();
			    	Node mainBill = root.getElementsByTagName("MainBill").item(0);
			    	Element bill = (Element) mainBill.getChildNodes().item(0);
			    	payWayId = bill.getAttribute("cPayWayID").trim();
			    	billNo = bill.getAttribute("cBSNo").trim();
			    	if(payType == 1){
			    		titleText.setText(this.getResources().getString(R.string.PayMobile)+"<"
			    				+appConfig.getMemberNo()+">"+billNo);
			    	}else{
			    		titleText.setText(this.getResources().getString(R.string.PayMobile)+"<"
			    				+appConfig.getTableCode()+">"+billNo);
			    	}
				    //小数位补零
				    if(bill.getAttribute("mTalMoney").contains(".")){
				    	// Amounts without a decimal point get ".00" appended: 120 shows as ￥120.00
				    	// while 120.5 stays ￥120.5.
				    	allMoneyText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.AllMoney))).append("￥").append(bill.getAttribute("mTalMoney")).toString());
				    }else{
				    	allMoneyText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.AllMoney))).append("￥").append(bill.getAttribute("mTalMoney")).append(".00").toString());
				    }
				    
				    if(bill.getAttribute("mTalDisc").contains(".")){
				    	discountText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.Discount))).append("￥").append(bill.getAttribute("mTalDisc")).toString());
				    }else{
				    	discountText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.Discount))).append("￥").append(bill.getAttribute("mTalDisc")).append(".00").toString());
				    }
				    
				    if(bill.getAttribute("mAR").contains(".")){
				    	payableText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.Payable))).append("￥").append(bill.getAttribute("mAR")).toString());
				    }else{
				    	payableText.setText(new StringBuilder(
			    				String.valueOf(this.getResources().getString(R.string.Payable))).append("￥").append(bill.getAttribute("mAR")).append(".00").toString());
				    }
				    
			    	// The same padding rule applied to the receivable amount shown in large type.
			    	if(bill.getAttribute("mAR").contains(".")){
			    		payMoneyText.setText("￥"+bill.getAttribute("mAR"));
			    	}
				    else{
				    	payMoneyText.setText("￥"+bill.getAttribute("mAR")+".00");
				    }
				    payMoneyText.getPaint().setFakeBoldText(true);
				    softText.setText(bill.getAttribute("cPayRemark"));
				    barCodeText.setText(bill.getAttribute("cPayWayName"));
				    barCodeText.getPaint().setFakeBoldText(true);
				    try {
				    	String paytoPath = bill.getAttribute("cPayUrl");
				    	// An empty cPayUrl leaves the image as it was; otherwise the URL is drawn
				    	// as a QR code sized from 350 dp in pixels.
				    	if(!paytoPath.equals("")){
				    		Bitmap bmap = QrCodeUtil.createQrCode(paytoPath, ScreenUtil.getInstance().dpToPx(350.0F));
				    		barCodeImage.setImageBitmap(bmap);
				    	}
					} catch(WriterException e){
						e.printStackTrace();
						
					}
					
					// The same list object is cleared and refilled, then a new adapter is set over
					// it.
					this.items.clear();
					Node itemInfo = root.getElementsByTagName("ItemInfo").item(0);
					NodeList nodeList = itemInfo.getChildNodes();
					HashMap<String, Object> map = null; 
					for (int i = 0; i < nodeList.getLength(); i++){	
						// Every child of ItemInfo is cast to Element, so only element children may
						// appear there.
						Element objItem = (Element) nodeList.item(i);
						// Values stay strings; the adapter parses mPr4, mCQty, mCMakeFee and
						// iSMItemFlg when it draws a row.
						map = new HashMap<String, Object>();
						map.put("cItemName", objItem.getAttribute("cItemName"));						
						map.put("cUnitName", objItem.getAttribute("cUnitName"));	
						
						map.put("mPr3", objItem.getAttribute("mPr3"));
						map.put("mPr4", objItem.getAttribute("mPr4"));
						map.put("mCQty", objItem.getAttribute("mCQty"));
						map.put("mCMakeFee", objItem.getAttribute("mCMakeFee"));
						map.put("cProfMode", objItem.getAttribute("cProfMode"));
						map.put("iSMItemFlg", objItem.getAttribute("iSMItemFlg"));
						items.add(map);	
					}
					this.itemAdapter = new PayItemAdapter(this, items);
					itemList.setAdapter(this.itemAdapter);			
			    }
			    else{
			    	pollHandler.sendEmptyMessage(0);
			    }
			}
		    else if(cmd.equals("CXMD")){
		    	
		    	// Removing the pending poll before finishing keeps a status query from firing for
		    	// a closed screen.
		    	pollHandler.removeMessages(3);
		    	
		    	//关闭界面
		    	finish();
		    }
		    else if(cmd.equals("CXZF")){		    	
		    	queryXml = serverRequest.getResponse();
		    	Document doc = XmlUtils.parse(queryXml);
		    	Element ele = doc.getDocumentElement();
		    	String dex = ele.getAttribute("CMD");
		    	
		    	if(dex.equals("CXZF")){		    		
		    			// PointStatus 1 ends polling and closes; any other value removes the
		    			// pending poll before posting a new one, so exactly one query is scheduled
		    			// five seconds out.
		    			if(ele.getAttribute("PointStatus").equals("1")){
		    				pollHandler.removeMessages(3);
		    				
		    				//关闭界面
		    				finish();
		    			}else{//稍后继续查询
		    				pollHandler.removeMessages(3);
		    			    pollHandler.sendEmptyMessageDelayed(3, 5000);			    			
		    			}
		    	}
		    }
		    else if(cmd.equals("ZZJS")){
		    	// The success panel slides in while the pending status poll stays scheduled.
		    	successLayout.setVisibility(View.VISIBLE);
		    	slideIn(successLayout);
		    }
		}
		else{
			// On failure, a root PointState of 0 takes precedence over the command, and the
			// dialog's button closes the screen.
			if(element.getAttribute("PointState").equals("0")){	
				ErrorDialog.show(this, serverRequest.getMessage(),errorListener);
			}else	if(cmd.equals("PSPayInfo")){
				// A failed bill or lock-release request shows a plain message and leaves the
				// screen open.
				ErrorDialog.show(this, serverRequest.getMessage());
				
			}else	if(cmd.equals("CXMD")){
				ErrorDialog.show(this, serverRequest.getMessage());
				
			}else if(cmd.equals("CXZF")){
				// A failed CXZF reply is read the same way as a successful one, by its
				// PointStatus.
				queryXml = serverRequest.getResponse();
		    	Document doc = XmlUtils.parse(queryXml);
		    	Element ele = doc.getDocumentElement();
		    	String dex = ele.getAttribute("CMD");
		    	
		    	if(dex.equals("CXZF")){
		    		if(ele.getAttribute("PointStatus").equals("1")){
	    				pollHandler.removeMessages(3);
	    				
	    				//关闭界面
	    				finish();
	    			}else{//稍后继续查询
	    				pollHandler.removeMessages(3);
	    			    pollHandler.sendEmptyMessageDelayed(3, 5000);			    			
	    			}
				}
			
			}else if(cmd.equals("ZZJS")){	
				// A failed settle first spends pollCount on an immediate status query. Once it
				// reaches 0, the pay text and confirm button are hidden, the panel asks the guest
				// to call a waiter, and polling restarts five seconds out.
				if(pollCount > 0){								
					pollCount--;
					if(payType == 1){
			    	    serverRequest.queryPayStatus(this, appConfig.getMemberNo(), payWayId, "1");
					}else{
						serverRequest.queryPayStatus(this, appConfig.getTableCode(), payWayId, "0");
					}
				}else{					
					payText.setVisibility(View.GONE);
					confirmButton.setVisibility(View.GONE);
					payReasonText.setText("已收到了您的支付信息，请呼叫服务员为您进行结账操作。");
		    	    successLayout.setVisibility(View.VISIBLE);
		    	    slideIn(successLayout);		    	    
		    		pollHandler.removeMessages(3);
		    		pollHandler.sendEmptyMessageDelayed(3, 5000);
				}
						
			}
		}
	}
	@Override
	public final void onResponseError(){
	    // A failed request stops the indicator and reposts the poll five seconds out, replacing
	    // any pending one, so polling goes on after transport errors.
	    pollHandler.sendEmptyMessage(0);
	    pollHandler.removeMessages(3);
	    pollHandler.sendEmptyMessageDelayed(3, 5000);
	}
  //-----------------------------------------------
	
	
	/**
	 * 
	 *	结账界面样式适配器
	 */
	public final class PayItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> items;

		/**
		 * Holds the caller's list itself, so clearing it in onServerResponse also empties what
		 * this adapter counts.
		 */
		public PayItemAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
			this.inflater = LayoutInflater.from(context);
			this.items = list;
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final Object getItem(int pos) {
			return null;
		}

		@Override
		public final long getItemId(int pos) {
			return 0L;
		}

		@Override
		public final View getView(int pos, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Rows are inflated once and recycled, with their holder kept in the view's tag.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = this.inflater.inflate(R.layout.list_pay_online, null);
				holder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
				holder.qtyText = ((TextView) convertView.findViewById(R.id.tvCQty));
				holder.priceText = ((TextView) convertView.findViewById(R.id.tvPrice));
				holder.moneyText = ((TextView) convertView.findViewById(R.id.tvAllMoney));
				holder.profModeText = ((TextView) convertView.findViewById(R.id.tvProfMode));
						
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.qtyText.setText((String) this.items.get(pos).get("mCQty"));
			holder.priceText.setText("￥"+(String)items.get(pos).get("mPr3")+"/"+(String)items.get(pos).get("cUnitName"));
			
			holder.profModeText.setText((String) this.items.get(pos).get("cProfMode"));
			// iSMItemFlg must parse as an integer; 2 draws the row indented with "  >" and a zero
			// amount.
			int iSMItemFlg = Integer.valueOf((String) this.items.get(pos).get("iSMItemFlg")).intValue();
			if(iSMItemFlg == 2){
				holder.nameText.setText("  >"+(String) this.items.get(pos).get("cItemName"));
				holder.moneyText.setText("￥"+0);
			}else{
				holder.nameText.setText((String) this.items.get(pos).get("cItemName"));
				// Line amount is mPr4 times mCQty plus mCMakeFee, e.g. 12.5 × 2 + 3 gives ￥28.00;
				// the price column shows mPr3 per unit instead.
				double moeny = Double.valueOf((String) this.items.get(pos).get("mPr4")).doubleValue()*Double.valueOf((String) this.items.get(pos).get("mCQty")).doubleValue()
						+ Double.valueOf((String) this.items.get(pos).get("mCMakeFee")).doubleValue();
				// Formatting in the US locale keeps a point as the decimal separator whatever the
				// device language.
				holder.moneyText.setText("￥"+String.format(Locale.US, "%.2f", moeny));
			}		
		
			return convertView;
		}
	}

	/**
	 * Caches one row's five text views so a recycled row skips the view lookups.
	 */
	public final class ItemHolder {
		public TextView nameText;
		public TextView qtyText;
		public TextView priceText;
		public TextView moneyText;
        public TextView profModeText;
	}

	/** Pay-screen messages: 0 loading done, 1 loading, 3 ask the pay state. */
	static final class PayHandler extends Handler {
		private final Mob_Pay_Online screen;

		PayHandler(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 0 stops and 1 starts the pull-refresh indicator.
				screen.scrollView.stopRefresh();
				break;
			case 1:
				screen.scrollView.startRefresh();
				break;
			case 3:
				// The poll posts no follow-up itself; the next one comes from the CXZF handling or
				// from onResponseError.
				screen.serverRequest.queryPayStatus(screen, screen.payerCode(), screen.payWayId, screen.payerType());
				break;
			}
		}
	}

	/** The table (or, for a member's bill, the card) the pay lock is on. */
	final String payerCode() {
		return payType == 1 ? appConfig.getMemberNo() : appConfig.getTableCode();
	}

	/**
	 * Type flag sent with every request: "1" for a member bill, "0" otherwise, matching payerCode.
	 */
	final String payerType() {
		return payType == 1 ? "1" : "0";
	}

	/** Cancel opens the authorisation-number entry that releasing the pay lock needs. */
	static final class PayCancelClickListener implements View.OnClickListener {
		private final Mob_Pay_Online screen;

		PayCancelClickListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// The overlay is shown first so the entry sliding in inside it is visible.
			screen.authNoLayout.setVisibility(View.VISIBLE);
			screen.slideIn(screen.inputAuthNoLayout);
		}
	}

	/** Closes the authorisation-number entry (tap beside it, or its cancel button). */
	static final class PayAuthNoClickListener implements View.OnClickListener {
		private final Mob_Pay_Online screen;

		PayAuthNoClickListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// The slide-out starts, and the overlay is hidden right away.
			screen.slideOut(screen.inputAuthNoLayout);
			screen.authNoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel button of the authorisation entry; it delegates to its own PayAuthNoClickListener so
	 * both ways of closing the entry behave alike.
	 */
	static final class PayCancelAuthClickListener implements View.OnClickListener {
		private final PayAuthNoClickListener close;

		PayCancelAuthClickListener(Mob_Pay_Online screen) {
			close = new PayAuthNoClickListener(screen);
		}

		@Override
		public void onClick(View v) {
			close.onClick(v);
		}
	}

	/** Releases the pay lock with the typed authorisation number (CXMD); its success closes the screen. */
	static final class PayConfirmAuthClickListener implements View.OnClickListener {
		private final Mob_Pay_Online screen;

		PayConfirmAuthClickListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// The typed number is trimmed and sent with the payer's code and type flag; the CXMD
			// reply decides whether the screen closes.
			screen.serverRequest.cancelPayLock(screen, screen.payerCode(),
					screen.authNoInput.getText().toString().trim(), screen.payerType());
		}
	}

	/** The guest says the bill is paid: ask the server to settle it (ZZJS). */
	static final class PayConfirmClickListener implements View.OnClickListener {
		private final Mob_Pay_Online screen;

		PayConfirmClickListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// The answer comes back as ZZJS: success shows the success panel, and failure goes
			// through the pollCount fallback.
			screen.serverRequest.confirmPay(screen, screen.payerCode(), screen.payWayId, screen.payerType());
		}
	}

	static final class PaySuccessClickListener implements View.OnClickListener {
		private final Mob_Pay_Online screen;

		PaySuccessClickListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// Tapping the success panel cancels the pending poll before closing the screen.
			screen.pollHandler.removeMessages(3);
			screen.finish();
		}
	}

	/** Pulling the bill down loads it again. */
	static final class PayScrollRefreshListener implements ElasticScrollView.PullListener {
		private final Mob_Pay_Online screen;

		PayScrollRefreshListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public boolean onRefresh() {
			// Each pull runs requestPayInfo, which sets the indicator by POS state and asks for
			// the bill again.
			screen.requestPayInfo();
			return true;
		}

		@Override
		public boolean onLoadMore() {
			return false;
		}
	}

	/** The table is no longer locked for paying: the message closes the screen. */
	static final class PayErrorDialogListener implements DialogInterface.OnClickListener {
		private final Mob_Pay_Online screen;

		PayErrorDialogListener(Mob_Pay_Online screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses the dialog, cancels the pending poll and closes the screen, in that order.
			dialog.dismiss();
			screen.pollHandler.removeMessages(3);
			screen.finish();
		}
	}
}
