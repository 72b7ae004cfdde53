/*
 * Drives the mobile pre-settlement screen for one table's bill: it loads the bill and its items
 * over SOAP, looks up the member card when the bill carries one, reprices every item under member,
 * percentage or plan discounts, then asks the server for a rounding amount before showing totals
 * and the pay button. The static settleData holds the bill that child fragments and the payment
 * screen read; initData creates it and onDestroy clears it. The usual chain is loadPreSettlement,
 * then queryCard, then refreshMemberPrices on newer servers, then recalculatePrices,
 * requestRounding and finally applyRounding with refreshPriceViews. Fragment callbacks such as
 * onPlanDiscountSelected, onPercentDiscountSelected, onPayment and onConsume re-enter that chain,
 * cancelPay unlocks the table before leaving, and a PayFinishMessage event closes the screen.
 */
package com.pelribex.server.mobilephone.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.pelribex.bean.PayFinishMessage;
import com.pelribex.check.ActivityUtils;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.PrintHelper;
import com.pelribex.print.driver.BasePrinter;
import com.pelribex.request.AutoRndRequest;
import com.pelribex.request.MemberQueryRequest;
import com.pelribex.request.SettingItemRequest;
import com.pelribex.request.SettlementInfo;
import com.pelribex.request.UnlockPointRequest;
import com.pelribex.server.mobilephone.Mob_Login;
import com.pelribex.server.mobilephone.Mob_Server_Main;
import com.pelribex.server.mobilephone.pay.beans.ConsumeBean;
import com.pelribex.server.mobilephone.pay.beans.CoupBean;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.EditDialog;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.MoneyFormat;
import com.pelribex.utils.StretchListView;
import com.pelribex.utils.ToastUtils;
import com.pelribex.utils.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 手机点单 -- 预结算界面
 */

public class Mob_Pre_Settlement extends TCSLFragmentActivity implements PayCallback {

	private ImageView backButton;
	private TextView titleText;

	private FrameLayout parentLayout;
	
	private StretchListView itemListView;
	private TextView spendMoneyText;// 消费金额
	private TextView vipMoneyText;// VIP价
	private TextView preferentialText;// 优惠信息
	private TextView vipCardNoText;// 会员卡号
	private TextView fixDiscountText;// 定额优惠值
	private TextView totalDiscountText;// 优惠总金额
	private TextView vipUsedText;// 应收/已收金额

	private Button printButton;
	private Button payButton;

	private float reserveFloatZ = 0f;
	private float reserveFloatA = 0f;
	private float reserveFloatB = 0f;
	/**
	 * This field, not settleData, holds the fixed discount; recalculatePrices copies it into
	 * settleData each run. It drops to 0 when a plan or percentage discount is chosen, when
	 * discounts are reset, or when it exceeds the discounted total.
	 */
	private float fixDiscount = 0;// 除项目优惠外的其他优惠值，例如定额优惠
	/**
	 * At most one of these two flags is true: applyPercentDiscount and loadPreSettlementDiscount
	 * each set their own and clear the other, and resetDiscount clears both. While either is set,
	 * recalculatePrices and the adapter use each item's discountPr.
	 */
	private boolean percentDiscountOn = false;// 是否是比例打折
	private boolean planDiscountOn = false;// 是否是方案打折

	/**
	 * Sum of member price × quantity + make fee over all items. refreshPriceViews hides it when it
	 * is 0 or equals itemFee, and printPreSettle passes it to the printout through billRemark.
	 */
	private Float memberTotal;// 会员价合计

	private String billId;
	private boolean billLoaded;

	/**
	 * A non-empty value blocks the discount picker until the card is removed. It is set from the
	 * bill's CardNO, from the card query, or from onPayment.
	 */
	private String cardNo;
	/**
	 * "0" marks a plan-discount card, which takes prices from each item's planMembPr and
	 * planMembMakeFee; any other value takes membPr. onPayment always sets "1".
	 */
	private String memberPriority;
	/**
	 * Raw XML of the last successful card query, kept so VipFragment can be built from it and
	 * refreshed in applyRounding.
	 */
	public String cardResponse;

	private InputMethodManager inputMethodManager;

	/** 结算数据包装类 */
	public static SettlementInfo settleData;
	
	/**
	 * Static flag that tells recalculatePrices to use member pricing. initData resets it because
	 * the value survives earlier screens. It becomes true only after a card is accepted on a bill
	 * whose ppInfFlg is not "1".
	 */
	public static boolean memberPriceOn = false;

	private DishInfoAdapter dishAdapter;

	/** 优惠选择界面 */
	private Fragment preferentialFragment;
	private Crm7Fragment crm7Fragment;

	private VipFragment vipFragment;
	/**
	 * Created on the thread that builds the activity and passed to every SoapClient made here.
	 */
	private Handler handler = new Handler();

	private PrintHelper printManager;
	
	/**
	 * App database handed to PayWayQueries.applyDiscount when checking which items a discount plan
	 * covers.
	 */
	private DbHelper settleConfig;
	
	public MessageTip messageToast;
	public MessageDialog tipDialog;
	public ConfirmDialog confirmDialog;
	
	/**
	 * Value of the "from" intent extra; "orderlist" makes a successful cancelPay open
	 * Mob_Server_Main before finishing.
	 */
	private String fromPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_pre_settlement);
		// Order matters: views must exist before initData writes the title, and settleData must
		// exist before loadPreSettlement reads its card fields.
		initViews();
		initData();
		bindClickListeners();
		loadPreSettlement(app.getTableCode());
	}

	@Override
	protected void onDestroy() {
		// Balances the EventBus registration done in initData and releases the print helper
		// created there.
		EventBus.getDefault().unregister(this);
		printManager.release();
		if (settleData != null) {
			settleData = null;
		}
		super.onDestroy();
	}

	/** 初始化控件 */
	private void initViews() {
		parentLayout = (FrameLayout) findViewById(R.id.fl_parent);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		itemListView = (StretchListView) findViewById(R.id.lv_item);
		spendMoneyText = (TextView) findViewById(R.id.tv_spend_money);
		vipMoneyText = (TextView) findViewById(R.id.tv_vip_money);
		preferentialText = (TextView) findViewById(R.id.tv_preferential_name);
		vipCardNoText = (TextView) findViewById(R.id.tv_vip_card_no);
		fixDiscountText = (TextView) findViewById(R.id.tv_fix_discount);
		totalDiscountText = (TextView) findViewById(R.id.tv_total_discount);
		vipUsedText = (TextView) findViewById(R.id.tv_vip_used);
		printButton = (Button) findViewById(R.id.btn_print_pre_settle);
		payButton = (Button) findViewById(R.id.btn_to_pay);
	}

	/** 初始化数据 */
	private void initData() {
		reserveFloatZ = 0f;
		reserveFloatA = 0f;
		reserveFloatB = 0f;
		memberTotal = 0f;
		titleText.setText(getResources().getString(R.string.pre_settlement) + app.getSettleNo());
		settleConfig = app.getDataDb();
		messageToast = new MessageTip(this);
		tipDialog = new MessageDialog(this);
		confirmDialog = new ConfirmDialog(this);

		// Every later use of the first bill calls getBills().get(0), so this new object must
		// already contain one bill for the load callback to fill.
		settleData = new SettlementInfo();
		settleData.setPointCode(app.getTableCode());
		settleData.setSettleNo(app.getSettleNo());
		settleData.setOrderNo(app.getOrderNo());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		memberPriceOn = false;
		// Registration lets onEventMainThread receive PayFinishMessage so the screen closes when
		// payment completes.
		EventBus.getDefault().register(this);
		fromPage = getIntent().getStringExtra("from");
		printManager = new PrintHelper(this);
	}

	/**
	 * 获取预结算信息
	 */
	private void loadPreSettlement(String pointCode) {
		// The request sends the current card member priority and card kind. On first load these
		// are whatever a new SettlementInfo holds, and refreshMemberPrices later repeats the
		// request with card values filled in.
		SettingItemRequest contentRequest = new SettingItemRequest(pointCode,
				settleData.getCardMemberPri(), settleData.getDiscountRound());
		new SoapClient(contentRequest, app, handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element s) {
				Element parse = s;
				billLoaded = true;
				Element elementList = (Element) parse.getElementsByTagName(
						"BillList").item(0);
				Element element = (Element) elementList.getElementsByTagName(
						"Bill").item(0);
				// Copies the bill header from the first Bill element of BillList into the shared
				// first bill; billId keeps its own copy of BSID.
				settleData.getBills().get(0).bsid = element
						.getAttribute("BSID");
				billId = element.getAttribute("BSID");
				settleData.getBills().get(0).bsNo = element
						.getAttribute("BSNo");
				cardNo = element.getAttribute("CardNO");
				settleData.getBills().get(0).itemFee = element
						.getAttribute("ItemFee");
				settleData.getBills().get(0).discont = element
						.getAttribute("Discont");
				settleData.getBills().get(0).subTotal = element
						.getAttribute("SubTotal");
				String fixDisc = element.getAttribute("FixDisc");
				// An empty FixDisc keeps the current fixDiscount. A non-numeric value would make
				// Float.parseFloat throw.
				if (!TextUtils.isEmpty(fixDisc)) {
					fixDiscount = Float.parseFloat(fixDisc);
				}
				/*************** 开始解析预授权标志区域 *************/
				String ppInfFlg = element.getAttribute("PPInfFlg");
				// A ppInfFlg of "1" marks a pre-authorized bill: items are priced from Pr4, member
				// pricing is withheld, and both the discount picker and the fixed-discount dialog
				// refuse to open.
				if (!TextUtils.isEmpty(ppInfFlg)) {//预授权标记
					settleData.getBills().get(0).ppInfFlg = ppInfFlg;
				}
				String ppInfRemark = element.getAttribute("PPinfRemark");
				if (!TextUtils.isEmpty(ppInfRemark)) {//预授权备注
					settleData.getBills().get(0).remark = ppInfRemark;
				}
				/*************** 结束解析预授权标志区域 *************/
				Element element2 = (Element) element.getElementsByTagName(
						"ItemList").item(0);
				// Reset before the loop so a repeated load does not add to an earlier member
				// total.
				memberTotal = 0f;
				NodeList customNodeList = element2
						.getElementsByTagName("Item");
				for (int i = 0; i < customNodeList.getLength(); i++) {
					Element ele = (Element) customNodeList.item(i);
					// 商品
					SettlementInfo.SettleItem item = new SettlementInfo.SettleItem();
					item.guid = ele.getAttribute("GUID");
					item.bsid = ele.getAttribute("BSID");
					item.itemId = ele.getAttribute("ItemID");
					item.itemCode = ele.getAttribute("ItemCode");
					item.itemClassId = ele.getAttribute("ItemClassID");
					item.itemName = ele.getAttribute("ItemName");
					item.pr3 = ele.getAttribute("Pr3");
					// The plan member price starts at Pr3; queryCard overwrites it only for
					// plan-discount cards.
					item.planMembPr = item.pr3;
					item.pr4 = ele.getAttribute("Pr4");
					item.memFlg = ele.getAttribute("MemFlg");
					item.canDiscFlg = ele.getAttribute("CanDiscFlg");
					item.remark = ele.getAttribute("UnitName");
					// 项目价格
					if ("1".equals(ppInfFlg)) {//预授权单取 Pr4
						item.oriPrice = ele.getAttribute("Pr4");
					} else if (!item.canDiscFlg.equals("0") && !item.memFlg.equals("0")) {//可打折
						item.oriPrice = ele.getAttribute("Pr3");
					} else {//不可打折
						item.oriPrice = ele.getAttribute("Pr4");
					}
					// 会员价
					if (item.memFlg.equals("0")) {
						item.membPr = ele.getAttribute("Pr4");//不是会员商品，设置为价格不变
					} else {
						item.membPr = ele.getAttribute("MembPr");//是会员商品，取会员商品价格
					}
					// discountPr starts equal to the base price, so nothing looks discounted until
					// applyPercentDiscount or a plan check writes a lower value.
					item.discountPr = item.oriPrice;

					// 项目制作费
					item.oriCMakeFee = ele.getAttribute("OriCMakeFee");
					// Both the plan and the discount make fees start at the original make fee,
					// matching how planMembPr and discountPr start at the base price.
					item.planMembMakeFee = item.oriCMakeFee;
					item.cMakeFee = ele.getAttribute("CMakeFee");
					item.discountMakeFee = item.oriCMakeFee;
					// 其他
					item.qty = ele.getAttribute("Qty");
					item.discScale = ele.getAttribute("DiscScale");
					item.profMode = ele.getAttribute("ProfMode");
					// oriProfMode keeps the server's mode so recalculatePrices can restore it
					// after marking the item "会".
					item.oriProfMode = ele.getAttribute("ProfMode");
					item.smItemFlg = ele.getAttribute("SMItemFlg");
					item.subTotal = ele.getAttribute("SubTotal");
					
					settleData.getBills().get(0).items.add(item);
					
					//会员价*数量+制作费
					Float memFeeTotal = AmountUtils.add(AmountUtils.multiply(item.membPr, item.qty),item.cMakeFee);
					
					memberTotal = AmountUtils.add(memberTotal, memFeeTotal);
				}
				// 解析项目类别
				Element elementClassList = (Element) element.getElementsByTagName("ItemClassList").item(0);
				if (elementClassList != null) {
					NodeList classNodeList = elementClassList.getElementsByTagName("ItemClass");
					for (int i = 0; i < classNodeList.getLength(); i++) {
						Element ele = (Element) classNodeList.item(i);
						SettlementInfo.Discount discount = new SettlementInfo.Discount();
						discount.discountCode = ele.getAttribute("ClassID");
						discount.discountName = ele.getAttribute("ClassCode");
						discount.discountValue = ele.getAttribute("ClassName");
						discount.discountScale = Float.parseFloat(ele.getAttribute("Count"));
						settleData.getBills().get(0).discounts.add(discount);
					}
				}
				
				// RateType "1" means the rate amount is the rate itself; otherwise the rate scales
				// the bill's ItemFee. For example, a rate of 0.1 on an ItemFee of 200 gives 20.
				if("1".equals(app.getRateType())){
					app.setRateAmount(app.getRate());
				}else{
					app.setRateAmount(AmountUtils.multiply(app.getRate(),settleData.getBills().get(0).itemFee));
				}
				
				// 保存服务器返回的可用支付方式与对应菜品
				Element validPayWayList = (Element) s.getElementsByTagName("ValidPaywayList").item(0);
				if (validPayWayList != null) {
					NodeList nodeList = validPayWayList.getElementsByTagName("ValidPayway");
					settleData.getBills().get(0).discountMap.clear();
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element nodeElement = (Element) nodeList.item(i);
						String payWayID = nodeElement.getAttribute("PayWayID");
						String itemIDList = nodeElement.getAttribute("ItemIDList");
						settleData.getBills().get(0).discountMap.put(payWayID, itemIDList);
					}
				} else {
					settleData.getBills().get(0).discountMap = null;
				}

				// The adapter wraps the bill's own item list, so later in-place price edits appear
				// after notifyDataSetChanged.
				dishAdapter = new DishInfoAdapter(Mob_Pre_Settlement.this,
						settleData.getBills().get(0).items, R.layout.item_dish_info);
				itemListView.setAdapter(dishAdapter);
				
				// Both branches end in recalculatePrices: queryCard reaches it directly or through
				// refreshMemberPrices, which also happens when the card query fails.
				if (!TextUtils.isEmpty(cardNo)) {
					//如果存在卡号，则查会员信息，否则直接计算预结单信息
					queryCard(cardNo);
				} else {
					recalculatePrices();
				}
			}

			@Override
			public void onError(boolean isNetError, Element error,
					IOException e) {
				// Network errors show nothing. For a server message containing the login prompt,
				// the user may go to Mob_Login; any other message shows a dialog that closes this
				// screen.
				if (!isNetError) {
					String errorMsg = error.getElementsByTagName("Msg").item(0).getTextContent();
					if (errorMsg.contains("先登录")) {
						confirmDialog.showMessage(error.getElementsByTagName(
								"Msg").item(0).getTextContent(),
								new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
										Intent i = new Intent();
										i.setClass(Mob_Pre_Settlement.this,Mob_Login.class);
										startActivity(i); 
									}
								}, new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
									}
								});
					}else{
						tipDialog.showMessage(error.getElementsByTagName("Msg").item(0)
								.getTextContent(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tipDialog.dismiss();
								finish();
	    						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
							}
						});
					}
				}
			}
			
		});
	}

	/**
	 * 获取会员商品信息，会员信息变化时用来刷新商品的会员价和会员状态
	 */
	private void refreshMemberPrices() {
		// Re-requests the bill with the now-known card priority and kind, but updates only memFlg
		// and membPr on items whose GUID matches. Other fields stay as first parsed, and items
		// missing on either side are skipped.
		SettingItemRequest contentRequest = new SettingItemRequest(
				app.getTableCode(), settleData.getCardMemberPri(), settleData
						.getDiscountRound());
		new SoapClient(contentRequest, app, handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element s) {
				billLoaded = true;
				Element elementList = (Element) s.getElementsByTagName("BillList").item(0);
				Element element = (Element) elementList.getElementsByTagName("Bill").item(0);
				Element element2 = (Element) element.getElementsByTagName("ItemList").item(0);
				NodeList customNodeList = element2.getElementsByTagName("Item");
				for (int i = 0; i < customNodeList.getLength(); i++) {
					Element ele = (Element) customNodeList.item(i);
					String guid = ele.getAttribute("GUID");
					String memFlg = ele.getAttribute("MemFlg");
					for (SettlementInfo.SettleItem item : settleData.getBills().get(0).items) {
						if (item.guid.equals(guid)) {
							item.memFlg = memFlg;
							//项目价格
							if (memFlg.equals("0")) {
								item.membPr = ele.getAttribute("Pr4");//非会员商品取 Pr4
							} else {
								item.membPr = ele.getAttribute("MembPr");//会员商品取会员价
							}
							break;
						}
					}
				}
				// The adapter is refreshed first so member prices show, then recalculatePrices
				// rebuilds the totals from the updated membPr values.
				dishAdapter.notifyDataSetChanged();
				recalculatePrices();
			}

			// 失败
			@Override
			public void onError(boolean isNetError, Element error,IOException e) {
				// Any server error here closes the screen after the dialog is dismissed; network
				// errors leave it unchanged.
				if (!isNetError) 
					tipDialog.showMessage(error.getElementsByTagName("Msg").item(0).getTextContent(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
							finish();
    						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
			}
			
		});
	}

	/**
	 * 查询会员信息 根据消费金额及卡号信息查询会员信息
	 * 
	 * @param cardNum 卡号
	 */
	public void queryCard(String cardNum) {
		// The bill's current ItemFee is sent as the spend amount with the card number.
		final String newItemFee = settleData.getBills().get(0).itemFee;// 金额
		MemberQueryRequest request = new MemberQueryRequest(newItemFee, cardNum);
		new SoapClient(request, app, handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element s) {
				Element rootElement = s;
				cardResponse = XmlUtils.toXmlString(rootElement);
				
				// Clears earlier card-derived state in settleData and the static ticket list of
				// CardInfoFragment before the new result is applied, so a failed lookup leaves no
				// old card data behind.
				settleData.reset();

				CardInfoFragment.tickets = null;
				
				// RetType "0" means a card was found; any other value treats the customer as a
				// non-member.
				if ("0".equals(rootElement.getAttribute("RetType"))) {
					Element cardElements = (Element) rootElement.getElementsByTagName("Card").item(0);

					cardNo = cardElements.getAttribute("CardNO");
					settleData.setCardNo(cardNo);

					//预授权单不享受会员价
					if ("1".equals(settleData.getBills().get(0).ppInfFlg)) {
						memberPriceOn = false;
					} else {
						memberPriceOn = true;
						memberPriority = cardElements.getAttribute("CardMemberPri");
						settleData.setDiscountRound(cardElements.getAttribute("CardKindID"));
						settleData.setCardMemberPri(memberPriority);
						//是方案打折卡
						if ("0".equals(memberPriority)) {
							vipCardNoText.setText(cardNo);
							// 方案打折卡，按商品类别计算折算价格
							NodeList classNodes = ((Element) cardElements
									.getElementsByTagName("ClassList").item(0))
									.getElementsByTagName("Class");
							for (int i = 0; i < settleData.getBills().get(0).items.size(); i++) {
								SettlementInfo.SettleItem item = settleData.getBills()
										.get(0).items.get(i);
								boolean foundMatchItemClass = false;
								for (int j = 0; j < classNodes.getLength(); j++) {
									Element classNode = (Element) classNodes.item(j);
									String discountScale = classNode.getAttribute("DiscScale");
									String itemClassId = classNode.getAttribute("ItemClassID");
									// 匹配到了对应的商品类别，计算折算价格
									if (itemClassId.equals(item.itemClassId)) {
										item.planMembPr = AmountUtils.multiply(item.oriPrice, discountScale);//计算折算价格
										item.planMembMakeFee = AmountUtils.multiply(item.oriCMakeFee, discountScale);//计算折算价格
										foundMatchItemClass = true;
										break;
									}
								}
								if (!foundMatchItemClass) {//没有匹配的类别，用原始价格
									item.planMembPr = item.oriPrice;
									item.planMembMakeFee = item.oriCMakeFee;
								}
							}
						}
					}
					vipCardNoText.setText(cardNo);
				}else{
					//如果接口返回没有卡信息，则代表是非会员，不享受会员价
					memberPriceOn = false;
				}
				// Servers below version 4 are repriced from the membPr values parsed at load;
				// newer ones first refetch member flags and prices for the card through
				// refreshMemberPrices.
				if (app.getServerIntVersion() < 4) {
					recalculatePrices();
				} else {
					refreshMemberPrices();
				}
			}

			@Override
			public void onError(boolean isNetError, Element error,IOException e) {
				if (!isNetError){ 
					
					if(error.getElementsByTagName("Msg").item(0).getTextContent().contains("先登录")){
						confirmDialog.showMessage(error.getElementsByTagName(
								"Msg").item(0).getTextContent(),
								new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
										Intent i = new Intent();
										i.setClass(Mob_Pre_Settlement.this,Mob_Login.class);
										startActivity(i); 
									}
								}, new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
									}
								});
					}else{
						messageToast.show(error.getElementsByTagName("Msg").item(0).getTextContent());
					}
				}
				// Even when the lookup fails, member pricing is turned off and totals are still
				// recalculated, so the screen shows non-member amounts.
				memberPriceOn = false;
				recalculatePrices();
			}
			
		});
	}

	/**
	 * 请求抹零值并计算结算应收
	 * 
	 * @param subtrahend 减去定额优惠后的应收金额
	 */
	private void requestRounding(final String subtrahend) {
		AutoRndRequest contentRequest = new AutoRndRequest(subtrahend);
		// Uses fetchOnce rather than fetchWithRetry; on a network error nothing is shown and the
		// pay button keeps its current visibility.
		new SoapClient(contentRequest, app, handler).fetchOnce(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element element) {
				String autoRound = element.getElementsByTagName("AutoRnd")
						.item(0).getTextContent();
				// Receivable after rounding is bill subTotal − AutoRnd − fixed discount. For
				// example, a subTotal of 100, AutoRnd 0.5 and FixDisc 10 give 89.5.
				String settleAR = AmountUtils.subtract(
						Float.valueOf(AmountUtils.subtract(Float.valueOf(settleData
								.getBills().get(0).subTotal), Float
								.valueOf(autoRound))), settleData.getFixDisc());
				applyRounding(settleAR, autoRound);
				refreshPriceViews();
				// The pay button becomes visible only after a rounding reply has stored a
				// receivable.
				payButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(boolean isNetError, Element error,
					IOException e) {
				if (!isNetError)
					messageToast.show(error.getElementsByTagName("Msg").item(0)
							.getTextContent());
			}
		});
	}

	/**
	 * 存储抹零信息、结算应收、定额优惠和优惠金额
	 * 
	 * @param settleAR 结算应收（抹零后应收）
	 * @param autoRnd  抹零值
	 */
	private void applyRounding(String settleAR, String autoRnd) {
		// Besides storing the amounts, this pushes them to whichever member fragment is on screen:
		// the default VIP page is rebuilt from cardResponse and the CRM7 page gets the whole
		// settleData.
		settleData.setAutoRound(autoRnd);//抹零值
		settleData.setSettleAR(settleAR);//结算应收（抹零后应收）
		settleData.setFixDisc(String.valueOf(fixDiscount));//定额优惠
		settleData.setDiscont(settleData.getBills().get(0).discont);//优惠
		if (vipFragment != null && vipFragment.isVisible()) {
			vipFragment.showPayInfo(cardResponse);// 更新会员页面数据
		}
		if (crm7Fragment != null && crm7Fragment.isVisible()) {
			crm7Fragment.sendPriceToWeb(settleData);
		}
	}

	/** 更新金额相关显示 */
	private void refreshPriceViews() {
		spendMoneyText.setText(MoneyFormat.formatYuan(settleData
				.getBills().get(0).itemFee));
		//更新优惠信息的显示
		if("1".equals(settleData.getBills().get(0).ppInfFlg)){//预授权标记
			// The discount label shows the pre-authorization remark on pre-authorized bills.
			// Otherwise it is blank when no discount is recorded, shows the scale for type "1" and
			// the plan name for other types.
			preferentialText.setText(settleData.getBills().get(0).remark);
		} else {
			if(settleData.getDiscInfos().size()==0){
				preferentialText.setText("");
			} else {
				if(settleData.getDiscInfos().get(0).discType.equals("1")){
					preferentialText.setText("比例优惠：" + settleData.getDiscInfos().get(0).discScale);
				}else{
					preferentialText.setText("打折方案：" + settleData.getDiscInfos().get(0).discPlanName);
				}
			}
		}
		//更新定额优惠值的显示
		fixDiscountText.setText(MoneyFormat.formatYuan(settleData.getFixDisc()));
		// The member total is hidden when it is 0 or exactly equal to itemFee, compared as Float
		// objects. For example, itemFee "120.0" with memberTotal 120 shows nothing.
		if(memberTotal.floatValue()==0 || memberTotal.equals(Float.valueOf(settleData.getBills().get(0).itemFee))){
			vipMoneyText.setText("");
		}else{
			vipMoneyText.setText(MoneyFormat.formatYuan(""+memberTotal));
		}
		//更新总优惠的显示
		totalDiscountText.setText(MoneyFormat.formatYuan(AmountUtils.difference(settleData.getBills().get(0).itemFee, settleData.getSettleAR()))) ;
		//更新应收的显示
		vipUsedText.setText(MoneyFormat.formatYuan(settleData.calculateTotal()));

		dishAdapter.notifyDataSetChanged();
	}

	/** 绑定事件 */
	private void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The back icon only asks for confirmation; cancelPay unlocks the table before the
				// screen closes.
				confirmDialog.showMessage(getResources().getString(R.string.cancel_pay),
						new View.OnClickListener() {
							public void onClick(View v) {
								confirmDialog.dismiss();
								cancelPay();
							}
						}, new View.OnClickListener() {
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			}
		});
		// 优惠信息
		preferentialText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discounts are refused on pre-authorized bills and while a card number is
				// present, so member and manual discounts cannot be chosen together from here.
				if("1".equals(settleData.getBills().get(0).ppInfFlg)){
					ToastUtils.show(Mob_Pre_Settlement.this, "预授权不可以选择优惠");
				} else {
					if(TextUtils.isEmpty(cardNo)){
						preferentialFragment = new Mob_Preferential();
						getSupportFragmentManager().beginTransaction().add(R.id.fl_parent, preferentialFragment, 
								"Mob_Preferential").commit();
					}else{
						ToastUtils.show(Mob_Pre_Settlement.this, "请先取消会员卡");
					}
				}
			}
		});
		// 会员信息
		vipCardNoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CRM type "0" opens the built-in VIP page from the last card XML. Any other type
				// needs CRM7 settings and opens Crm7Fragment with the card number, whose result
				// arrives through onConsume.
				if (app.getCrmType().equals("0")) {
					//默认
					vipFragment = VipFragment
							.newInstance(cardResponse);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();

					transaction.add(R.id.fl_parent, vipFragment,
							"Mob_Use_Vip");
					transaction.commit();
				} else {
					//crm7
					if(app.getCrm7Setting() == null){
						ToastUtils.show("请先配置CRM7信息");
						return;
					}

					crm7Fragment = Crm7Fragment
							.newInstance(cardNo);
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();

					transaction.add(R.id.fl_parent, crm7Fragment,
							"crm7Fragment");
					transaction.commit();
				}
			}
		});
		// 定额优惠
		fixDiscountText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFixDiscountDialog();
			}
		});

		printButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Printing happens on the device only when the print helper reports it available;
				// otherwise the user is told to print at the front desk.
				if(printManager.isAvailable())	printPreSettle();
				else messageToast.show("该设备不支持打印，请到前台打印预结单");
			}
		});
		// 付款(手机点单跳转到手机端的支付界面)
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mob_Settlement starts on top of this screen, which stays open until a
				// PayFinishMessage or cancelPay finishes it.
				Intent intent = new Intent(Mob_Pre_Settlement.this, Mob_Settlement.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}

	/** 输入定额优惠 */
	private void showFixDiscountDialog() {
		if("1".equals(settleData.getBills().get(0).ppInfFlg)){
			ToastUtils.show(Mob_Pre_Settlement.this, "预授权不可以修改定额优惠");
		} else {
			new EditDialog().setTitle("请入优惠金额").setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_FLAG_DECIMAL)
			.setInputValidator(new EditDialog.InputValidator() {
				@Override
				public boolean validate(String input, EditDialog dialog) {
					// Checks run in order: empty input, then the configured cap when
					// MaxFixDiscFlag is "1", then a limit formed from the difference between
					// settleAR and calculateTotal() plus the current fixed discount, so the
					// existing discount counts toward what can be replaced.
					if (TextUtils.isEmpty(input)) {
						dialog.showError("请入优惠金额");
						return false;
					}
					// 先检测最大定额优惠额，然后判断是否超过还需支付金额
					if ("1".equals(app.getMaxFixDiscFlag()) && Float.valueOf(input) > Float.valueOf(app.getMaxFixDiscValue())) {
						dialog.showError("您最大优惠金额为" + app.getMaxFixDiscValue());
						return false;
					}
					if (Float.valueOf(input) > AmountUtils.add(AmountUtils.difference(settleData.getSettleAR(), settleData.calculateTotal()), settleData.getFixDisc())) {
						dialog.showError("优惠金额超过了还需支付金额");
						return false;
					}
					//设置新的优惠值
					fixDiscount = Float.valueOf(MoneyFormat.format2(input));
					recalculatePrices();
					return true;
				}
			}).show(getSupportFragmentManager(), "FixDialog");
		}
	}

	/** 打印预结单 */
	private void printPreSettle() {
		// The member total goes to the printer through billRemark, overwriting whatever that field
		// held.
		settleData.getBills().get(0).billRemark = "" + memberTotal;
		printManager.printCheckout(settleData, new PrintCallback() {
			@Override
			public void onSuccess() {
				messageToast.show(getResources().getString(R.string.print_success));
			}

			@Override
			public void onCancel() {
				messageToast.show(getResources().getString(R.string.equipment_not_support_print));
			}

			@Override
			public void onPrinterError(final BasePrinter printer, String errorDescription) {
				confirmDialog.showMessage(errorDescription,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// The error dialog lets the user retry on the same printer object
								// that failed.
								printer.reprint();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * 刷新项目价格和总价，并请求抹零.
	 */
	private void recalculatePrices() {
		// Reprices every item from its base, member and discount prices according to
		// memberPriceOn, memberPriority and the two discount flags, then rebuilds the bill totals
		// and asks for rounding. It is the single point every pricing change passes through.
		ArrayList<SettlementInfo.SettleItem> items = settleData.getBills().get(0).items;
		memberTotal = 0f;//存储会员结算金额
		Float originTotal = 0f;//存储原始金额
		Float tempTotal = 0f;//存储结算金额(含折扣、方案等)
		settleData.getBills().get(0).subTotal = "0.0";
		for (int i = 0; i < items.size(); i++) {
			SettlementInfo.SettleItem item = items.get(i);
			if (memberPriceOn) {
				// Only canDiscFlg "1" counts as discountable here, though loading used "not 0" to
				// choose the base price.
				if ("1".equals(item.canDiscFlg)) {//可打折商品
					//会员价格
					String memberPr;
					//制作费
					String memberMakeFee;
					// 方案打折
					if ("0".equals(memberPriority)) {
						memberPr = item.planMembPr;
						memberMakeFee = item.planMembMakeFee;
					} else {//普通打折
						memberPr = item.membPr;
						memberMakeFee = item.oriCMakeFee;
					}
					
					// With a percentage or plan discount active, the strictly lower of the member
					// price and the discount price wins, and a tie goes to the discount. For
					// example, a member price of 16 against a discount price of 18 picks 16, sets
					// scale "1" and marks the item "会".
					if (percentDiscountOn || planDiscountOn) {//比例优惠或者打折方案
						// 取会员价与折扣价中较低者
						if (Float.valueOf(memberPr) < Float.valueOf(item.discountPr)) {
							item.pr4 = memberPr;//会员价更低，使用会员价
							item.cMakeFee = memberMakeFee;
							item.discScale = "1";
							// Gift items, whose trimmed profMode is "赠", keep their mode; any
							// other item is marked "会" when member pricing wins.
							if (!"赠".equals(item.profMode.trim()))
								item.profMode = "会";
						} else {
							item.pr4 = item.discountPr;//折扣价更低，使用折扣价
							item.cMakeFee = item.discountMakeFee;
							item.discScale = item.discScaleTemp;
							item.profMode = item.oriProfMode;
						}
					} else {
						item.pr4 = memberPr;
						item.cMakeFee = memberMakeFee;
						item.discScale = "1";
						if (!"赠".equals(item.profMode.trim()))
							item.profMode = "会";
					}
				} else {//不可打折商品
					// On a plan card, non-discountable items keep their base price and mode; other
					// cards still give them membPr.
					if ("0".equals(memberPriority)) {
						item.pr4 = item.oriPrice;
						item.cMakeFee = item.oriCMakeFee;
						item.discScale = "1";
						item.profMode = item.oriProfMode;
					} else {
						item.pr4 = item.membPr;
						item.cMakeFee = item.oriCMakeFee;
						item.discScale = "1";
						if (!"赠".equals(item.profMode.trim()))
							item.profMode = "会";
					}
				}
			} else {
				if (percentDiscountOn || planDiscountOn) {//比例优惠或者打折方案
					if ("1".equals(item.canDiscFlg)) {//可以打折，使用折扣价
						item.pr4 = item.discountPr;
						item.cMakeFee = item.discountMakeFee;
						item.discScale = item.discScaleTemp;
						item.profMode = item.oriProfMode;
					} else {//不可以打折
						item.pr4 = item.oriPrice;
						item.discScale = "1";
						item.cMakeFee = item.oriCMakeFee;
						item.profMode = item.oriProfMode;
					}
				} else {//普通流程
					item.pr4 = item.oriPrice;
					item.discScale = "1";
					item.cMakeFee = item.oriCMakeFee;
					item.profMode = item.oriProfMode;
				}
			}
			//应收总价
			item.subTotal = AmountUtils.addAsString(AmountUtils.multiply(item.pr4, item.qty), item.cMakeFee);
			tempTotal = AmountUtils.add(tempTotal, item.subTotal);
			// The original total uses Pr3 and the original make fee, not the chosen base price,
			// and it becomes the bill's itemFee.
			originTotal = AmountUtils.add(originTotal,
					AmountUtils.add(AmountUtils.multiply(item.pr3, item.qty), item.oriCMakeFee));
			memberTotal = AmountUtils.add(AmountUtils.multiply(item.membPr, item.qty), item.cMakeFee) + memberTotal;
		}
		// A fixed discount larger than the discounted total is dropped with a warning. For
		// example, a total of 30 with a fixed discount of 50 resets it to 0.
		if (tempTotal < fixDiscount) {
			messageToast.show("定额优惠值不能超过应收金额");
			fixDiscount = 0f;
			fixDiscountText.setText(MoneyFormat.format2(fixDiscount));
			settleData.setFixDisc(String.valueOf(fixDiscount));
		}

		//金额写入结算数据
		settleData.setFixDisc(String.valueOf(fixDiscount));
		settleData.getBills().get(0).itemFee = String.valueOf(originTotal);
		settleData.getBills().get(0).subTotal = String.valueOf(tempTotal);
		// Discount is the original total minus the discounted total.
		settleData.getBills().get(0).discont = String.valueOf(AmountUtils.subtract(originTotal, tempTotal));

		// The reply arrives asynchronously, so settleAR and the price views stay stale until
		// requestRounding's callback runs.
		requestRounding(String.valueOf(AmountUtils.difference(tempTotal, Float.valueOf(fixDiscount))));
	}

	/** 选择打折方案 */
	private void loadPreSettlementDiscount(String discountResult) {
		Gson gson = new Gson();
		// The JSON from the picker becomes the only DiscountInfo in the list, replacing any
		// earlier percentage or plan entry.
		SettlementInfo.DiscountInfo selectDiscountPlan = gson.fromJson(discountResult,SettlementInfo.DiscountInfo.class);
		percentDiscountOn = false;
		planDiscountOn = true;
		
		// 解析打折方案
		preferentialText.setText("打折方案：" + selectDiscountPlan.getDiscPlanName());
		settleData.getDiscInfos().clear();
		settleData.getDiscInfos().add(selectDiscountPlan);

		checkDiscountItems();
	}
	
	/**
	 * 加打折类方案的时候，需要去检查具体每一个菜品是否可以享受打折或打折方案
	 */
	private void checkDiscountItems(){
		
		ArrayList<SettlementInfo.SettleItem> items = settleData.getBills().get(0).items;
		// Relies on loadPreSettlementDiscount having placed the plan first in discInfos.
		SettlementInfo.DiscountInfo selectDiscountPlan = settleData.getDiscInfos().get(0);
		boolean nonSelectDish = true;
		for (int i = 0; i < items.size(); i++) {
			SettlementInfo.SettleItem item = items.get(i);
			// applyDiscount is called on every item, with the flag fed back in each time. If it is
			// still true after the last item, no ordered dish fell under the plan and all discount
			// state is cleared.
			nonSelectDish = PayWayQueries.applyDiscount(nonSelectDish,
					selectDiscountPlan, item, settleConfig);
		}
		if (nonSelectDish) {
			messageToast.show("请注意：已点菜品不在所选打折方案中。");
			resetDiscount();//将打折相关的信息清除
		} else {
			recalculatePrices();//重新计算折扣后的金额
		}
	}

	/** 关闭会员信息Fragment */
	public void closeVipFragment() {
		// The keyboard is hidden using the title view's window token before the fragment is
		// removed, and the price views are redrawn afterwards.
		inputMethodManager.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (vipFragment != null) {
			transaction.remove(vipFragment).commit();
			vipFragment = null;
		}
		refreshPriceViews();
	}

	/** 关闭优惠Fragment */
	public void closePreferentialFragment() {
		// Unlike closeVipFragment, this does not redraw prices; the selection callbacks already
		// recalculate.
		inputMethodManager.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (preferentialFragment != null) {
			transaction.remove(preferentialFragment).commit();
			preferentialFragment = null;
		}
	}

	/** 选择打折方案 */
	public void onPlanDiscountSelected(String discountResult) {
		// Choosing a plan or percentage discount drops any fixed discount, both in the field and
		// in settleData.
		fixDiscount = 0;
		settleData.setFixDisc(MoneyFormat.format2(fixDiscount));
		loadPreSettlementDiscount(discountResult);
	}

	// 选择比例优惠
	public void onPercentDiscountSelected(String discountNum) {
		fixDiscount = 0;
		settleData.setFixDisc(MoneyFormat.format2(fixDiscount));
		applyPercentDiscount(discountNum);
	}

	/** 重置优惠数据 */
	public void resetDiscount() {
		planDiscountOn = false;
		percentDiscountOn = false;
		fixDiscount = 0;
		settleData.getDiscInfos().clear();
		// Recalculating after clearing restores base or member prices for every item.
		recalculatePrices();
	}

	/** 获取是否启用会员价 */
	public boolean isMemberPriceEnabled() {
		// Reflects the app setting, not whether member pricing is currently applied.
		return app.isVipay();
	}

	/**
	 * 判断是否存在可打折的菜品
	 * @return 存在可打折菜品时为 true
	 */
	public boolean hasDiscountableItem() {
		// Returns false for an empty item list; only canDiscFlg "1" counts.
		for (SettlementInfo.SettleItem item : settleData.getBills().get(0).items) {
			if ("1".equals(item.canDiscFlg)) {//可打折商品
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onPayment(String cardNo, String cardKind) {
		this.cardNo = cardNo;
		vipCardNoText.setText(cardNo);
		settleData.setCardNo(cardNo);
		settleData.setDiscountRound(cardKind);
		// A card picked through the payment callback always uses the ordinary member-price rule,
		// never plan pricing. Member prices are then refetched, which ends in recalculatePrices.
		memberPriority = "1";
		settleData.setCardMemberPri(memberPriority);
		//预授权单不享受会员价
		if ("1".equals(settleData.getBills().get(0).ppInfFlg)) {
			memberPriceOn = false;
		} else {
			memberPriceOn = true;
		}
		refreshMemberPrices();
	}
	
	//CRM7 消费结果，写入结算数据的 Crm 系列字段
	@Override
	public void onConsume(ConsumeBean consumeBean) {
		// CRM7 totals are stored as strings, and the ticket map is rebuilt keyed "0", "1", … in
		// coupon order. Each ticket has count "1", and both its money fields take the coupon's
		// used amount.
		if(consumeBean!=null){
			settleData.setCrmSettleAR(""+consumeBean.getConsumeMoney());
			settleData.setCrmIntegral(""+consumeBean.getScoreConverMoney());
			settleData.setCrmIntegralScore(""+consumeBean.getConsumeScore());
			settleData.setCrmCoupMoney(""+consumeBean.getAllVoucherAmount());
			settleData.setCrmCoupUsedMoney(""+consumeBean.getVoucherConverMoney());
			
			settleData.getTickets().clear();
			
			settleData.setCrmCouponUsedJson(consumeBean.getCouponUsedJson());
			
			List<CoupBean> coupBeans = consumeBean.getCoupons();
			for (int i = 0; i < coupBeans.size(); i++) {
				CoupBean map = coupBeans.get(i);
				SettlementInfo.Ticket ticket = new SettlementInfo.Ticket();
				ticket.code = map.getCouponCode();
				ticket.type = map.getCouponType();
				ticket.id = map.getCouponId();
				ticket.count = "1";
				ticket.useMoney = "" + map.getCouponUseMoney();
				ticket.money = "" + map.getCouponUseMoney();
				settleData.getTickets().put(i+"", ticket);
			}
		}
		
		// Whether or not a result came back, the CRM7 page is removed and the price views are
		// redrawn.
		if(crm7Fragment != null){
			getSupportFragmentManager().beginTransaction().remove(crm7Fragment).commit();
			crm7Fragment = null;
		}
        
        refreshPriceViews();
	}

	/** 取消支付并退出界面 */
	public void cancelPay() {
		UnlockPointRequest contentRequest = new UnlockPointRequest();
		// The table must be unlocked on the server before leaving. Only a successful reply
		// finishes the screen; on error the user stays here.
		new SoapClient(contentRequest, app, handler).fetchWithRetry(this, new SoapClient.SoapResultListener() {

			@Override
			public void onSuccess(Element element) {
				// Returns to the main server screen when paying is enabled and this screen was
				// opened from the order list; otherwise it just finishes.
				if (app.isOpenPay() && "orderlist".equals(fromPage) && app.isOpenPay()) {
					Intent i = new Intent();
					i.setClass(Mob_Pre_Settlement.this,Mob_Server_Main.class);
					startActivity(i);
				}
				Mob_Pre_Settlement.this.finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}

			@Override
			public void onError(boolean isNetError, Element error,IOException e) {
				if (!isNetError){ 
					if(error.getElementsByTagName("Msg").item(0).getTextContent().contains("先登录")){
						confirmDialog.showMessage(error.getElementsByTagName(
								"Msg").item(0).getTextContent(),
								new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
										Intent i = new Intent();
										i.setClass(Mob_Pre_Settlement.this,Mob_Login.class);
										startActivity(i); 
									}
								}, new View.OnClickListener() {
									public void onClick(View v) {
										confirmDialog.dismiss();
									}
								});
					}else{
						messageToast.show(error.getElementsByTagName("Msg").item(0).getTextContent());
					}
				}
			}
			
		});
	}

	/** 应用比例优惠 */
	private void applyPercentDiscount(String percent) {
		planDiscountOn = false;
		percentDiscountOn = true;
		// For example, "85" gives scale 0.85, and a base price of 20 becomes a discount price of
		// 17. Every item gets the scaled price, but recalculatePrices uses it only for
		// discountable items.
		String discountScale = AmountUtils.divide(percent, 100);
		ArrayList<SettlementInfo.SettleItem> items = settleData.getBills().get(0).items;
		for (int i = 0; i < items.size(); i++) {
			SettlementInfo.SettleItem item = items.get(i);
			item.discountPr = AmountUtils.multiply(item.oriPrice, discountScale);
			item.discountMakeFee = AmountUtils.multiply(item.oriCMakeFee, discountScale);
			item.discScaleTemp = discountScale;
		}

		settleData.getDiscInfos().clear();
		settleData.getDiscInfos().add(new SettlementInfo.DiscountInfo
				("1", "比例优惠", "", "比例优惠"+discountScale, discountScale));

		// Integer.valueOf needs a whole-number percent string; a decimal would throw here after
		// the item prices were already changed.
		preferentialText.setText("比例优惠：" + Integer.valueOf(percent) + "%");
		recalculatePrices();//重新计算
	}


	// 菜品列表适配器
	public class DishInfoAdapter extends BaseListAdapter<SettlementInfo.SettleItem> {

		public DishInfoAdapter(Context context, List<SettlementInfo.SettleItem> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(CommonViewHolder holder, SettlementInfo.SettleItem item) {
			// Shows the unit name in brackets when present, the Pr3 price as the original, and the
			// member price only for items whose memFlg is "1".
			holder.setText(R.id.tv_name, TextUtils.isEmpty(item.remark) ? item.itemName : item.itemName + "(" + item.remark + ")");//有单位名称时附在名称后
			// 原价
			holder.setText(R.id.tv_prime_price, MoneyFormat.format2(item.pr3));
			if("1".equals(item.memFlg)){//是会员商品
				holder.setText(R.id.tv_vip_price, MoneyFormat.format2(item.membPr));
			} else {
				holder.setText(R.id.tv_vip_price, "");
			}


			Log.d("ItemAdapter","item:"+item);

			//有优惠且价格变化时显示优惠价
			if(item.pr3.equals(item.pr4) || (!percentDiscountOn && !planDiscountOn && !("1".equals(settleData.getBills().get(0).ppInfFlg)))){
				holder.setText(R.id.tv_preferential_price, "");
			}else{
				holder.setText(R.id.tv_preferential_price, MoneyFormat.format2(item.pr4));
			}
			
			holder.setText(R.id.tv_count, item.qty);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The print helper gets the result first; only results it does not handle go to the
		// superclass.
		if (!printManager.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The cancel prompt opens only when ActivityUtils.isActivityRunning reports false. The
		// superclass is never called, so the back key never closes the screen directly.
		if(!ActivityUtils.isActivityRunning(this)) {
			confirmDialog.showMessage(getResources().getString(R.string.cancel_pay),
					new View.OnClickListener() {
						public void onClick(View v) {
							confirmDialog.dismiss();
							cancelPay();
						}
					}, new View.OnClickListener() {
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
		}
	}
	
	/**
	 * 支付完成后关闭界面
	 */
	@Subscribe
	public void onEventMainThread(PayFinishMessage message) {
		// Any posted PayFinishMessage closes this screen; the subscription lasts from initData
		// until onDestroy.
		finish();
	}

}
