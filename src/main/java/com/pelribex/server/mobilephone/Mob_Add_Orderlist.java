/*
 * Runs the screen for adding dishes to a table's order. The user narrows the dish list by
 * category, by flag tabs or by a search box, and the current filter (whereClause) and sort
 * (orderBy) are passed to an embedded list activity. That list activity and a category activity
 * run inside this one through a LocalActivityManager, and both get this object as their callback.
 * The sale-limit, sell-out and temp-item requests fetch XML from a SOAP service; the static apply
 * methods then write it into the local item table and switch the filter to show those dishes.
 * loadItemList(true) has to run before any loadItemList(false), because only the true path creates
 * listViewActivity.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.action.SaleLimitAction;
import com.pelribex.action.SellOutAction;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.ItemListRequest;
import com.pelribex.server.OrderCart;
import com.pelribex.server.server_add_orderlist_itemclass;
import com.pelribex.server.server_add_orderlist_listview;
import com.pelribex.utils.MarqueeText;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.Panel;
import com.pelribex.utils.PanelInterpolator;
import com.pelribex.utils.ScreenUtil;
import com.pelribex.utils.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements OrderCart so the embedded list and category activities can report selections, added
 * dishes and count changes back here, and PanelListener so the sliding left panel can report its
 * state.
 */
public class Mob_Add_Orderlist extends TCSLActivity implements OrderCart,
		Panel.PanelListener{
	/**
	 * SQL WHERE fragment for the next list query; the tab, category and XML-apply code replace it
	 * before requerying.
	 */
	String whereClause=" Where iRecmdFlg=1 ";
	/**
	 * Moved together with whereClause by the XML-apply methods, so it holds the filter of the last
	 * flag tab chosen.
	 */
	String defaultWhere=" Where iRecmdFlg=1 ";
	/**
	 * Set to the same category filter as whereClause whenever a category is picked.
	 */
	String classWhere=" Where iRecmdFlg=1 ";
	/**
	 * Passed unchanged with whereClause to every list query.
	 */
	String orderBy=" cKeyWD ASC ";
	/**
	 * Static handle to the live screen: set in onCreate and cleared in onDestroy, so it is null
	 * whenever no instance exists.
	 */
	public static Activity currentActivity;
	private TextView newText;
	ImageView newImage;
	private TextView setMealText;
	ImageView setMealImage;
	private TextView curPriceText;
	ImageView curPriceImage;
	private TextView saleLimitText;
	ImageView saleLimitImage;
	private TextView tempItemText;
	ImageView tempItemImage;
	private TextView sellOutText;
	ImageView sellOutImage;
	View classTab;//当前选中的分类按钮
	View recmdIconView;//推荐分类部分
	View itemListView;//菜列表
	Animation animation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_add_orderlist);
		nameTitle=(TextView)findViewById(R.id.tvNameTitle);
		priceTitle=(TextView)findViewById(R.id.tvPriceTitle);
		serverMainButton=(Button)findViewById(R.id.btnServerMain);
		orderListButton=(Button)findViewById(R.id.btnOrderList);
		countButton=(Button)findViewById(R.id.btnCount);
		marqueeText=(MarqueeText)findViewById(R.id.tvAddOrder);
		searchEdit=(EditText)findViewById(R.id.edtSearch);
		deleteImage=(ImageView)findViewById(R.id.imgDel);
		contentLayout=(LinearLayout)findViewById(R.id.llContent);
		leftPanel=(Panel)findViewById(R.id.leftPanel);
		itemClassButton=(Button)findViewById(R.id.btnItemClass);
		itemTypeButton=(Button)findViewById(R.id.btnItemType);
		itemTypeLayout=(LinearLayout)findViewById(R.id.llItemType);
		itemLayout=(LinearLayout)findViewById(R.id.llItem);
		itemClassLayout=(LinearLayout)findViewById(R.id.llItemClass);
		recmdText=(TextView)findViewById(R.id.tvItemRecmd);
		recmdImage=(ImageView)findViewById(R.id.imgItemRecmd);
		promoText=(TextView)findViewById(R.id.tvPromo);
		promoImage=(ImageView)findViewById(R.id.imgPromo);
		newText=(TextView)findViewById(R.id.tvNew);
		newImage=(ImageView)findViewById(R.id.imgNew);
		setMealText=(TextView)findViewById(R.id.tvSetMeal);
		setMealImage=(ImageView)findViewById(R.id.imgSetMeal);
		curPriceText=(TextView)findViewById(R.id.tvCurPr);
		curPriceImage=(ImageView)findViewById(R.id.imgCurPr);
		saleLimitText=(TextView)findViewById(R.id.tvSaleLimit);
		saleLimitImage=(ImageView)findViewById(R.id.imgSaleLimit);
		tempItemText=(TextView)findViewById(R.id.tvTempItem);
		tempItemImage=(ImageView)findViewById(R.id.imgTempItem);
		sellOutText=(TextView)findViewById(R.id.tvSellOut);
		sellOutImage=(ImageView)findViewById(R.id.imgSellOut);
		fatherLayout=(LinearLayout)findViewById(R.id.llFather);
		listItemLayout=(LinearLayout)findViewById(R.id.llListItem);
		nameText=(TextView)findViewById(R.id.tvName);
		priceText=(TextView)findViewById(R.id.tvPrice);
		viewHelper=new MessageTip(this);
		currentActivity=this;
		// Number-only search input with a matching hint when the numeric keyboard option is on;
		// otherwise free text.
		if(common.isNumKeyBoard()){
			searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchEdit.setHint(R.string.MobAddSearchNum);
		}
		else{
			searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			searchEdit.setHint(R.string.MobAddSearch);
		}
		inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		//默认按菜名升序
		nameTitle.setTag(1);
		// Sort tags are read by refreshSortLabels as 1 = ascending, 2 = descending, anything else
		// = unsorted. They start as name ascending, price unsorted.
		priceTitle.setTag(0);
		// Horizontal distance for the add-to-cart animation. For example, if the short side is 720
		// px and 42 dp comes to 84 px, itemWidth is 636 px.
		itemWidth=(int)(ScreenUtil.getShortSide()-ScreenUtil.getInstance().dpToPx(42));
		animOffset=ScreenUtil.getInstance().dpToPx(22);
		// iType defaults to 1 when the caller passes nothing. 1 labels the back button as table
		// state; any other value labels it as the server main page.
		type = getIntent().getIntExtra("iType", 1);
		if(type == 1)
			serverMainButton.setText(getResources().getString(R.string.MobTableState));
		else
			serverMainButton.setText(getResources().getString(R.string.ServerMainTitile));
		//移动端左侧面板收缩动画
		leftPanel.setPanelListener(this);
		leftPanel.setInterpolator(new PanelInterpolator());
		marqueeText.setText(getResources().getString(R.string.AddOrder)+" "+common.getTableName());
		//当前选中的分类按钮
		itemClassButton.setBackgroundResource(R.drawable.mob_bg_complete);
		classTab=itemClassButton;
		itemListView=itemLayout;
		recmdIconView=recmdImage;
		itemTypeLayout.setVisibility(View.GONE);
		itemClassLayout.setVisibility(View.VISIBLE);
		// Hosts the list and category activities as embedded views; dispatchCreate passes the
		// saved state on to them.
		activityManager=new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		itemLoader=new CountRefresher(this);
		database=common.getDataDb();
		//名称排序
		nameTitle.setOnClickListener(new NameSortClickListener(this));
		//价格排序
		priceTitle.setOnClickListener(new PriceSortClickListener(this));
		fatherLayout.setOnTouchListener(new FatherTouchListener(this));
		//返回首页按钮
		serverMainButton.setOnClickListener(new ServerMainClickListener(this));
		//按钮“已点菜单”
		orderListButton.setOnClickListener(new OrderListClickListener(this));
		//点击显示分类按钮
		itemClassButton.setOnClickListener(new ItemClassClickListener(this));
		//点击显示菜品类型按钮
		itemTypeButton.setOnClickListener(new ItemTypeClickListener(this));
		//推荐
		recmdText.setOnClickListener(new RecmdClickListener(this));
		//特价菜
		promoText.setOnClickListener(new PromoClickListener(this));
		//新菜
		newText.setOnClickListener(new NewItemClickListener(this));
		//套餐
		setMealText.setOnClickListener(new SetMealClickListener(this));
		//时价菜
		curPriceText.setOnClickListener(new CurPriceClickListener(this));
		//限购菜
		saleLimitText.setOnClickListener(new SaleLimitClickListener(this));
		//临时菜
		tempItemText.setOnClickListener(new TempItemClickListener(this));
		//售完菜
		sellOutText.setOnClickListener(new SellOutClickListener(this));
		//一键清空搜索
		deleteImage.setOnClickListener(new DeleteClickListener(this));
		//搜索输入
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		// Builds the list activity first, with the default recommended-dish filter, so
		// listViewActivity exists before anything else can requery it.
		loadItemList(true);
		//分类
		intent=new Intent(this,server_add_orderlist_itemclass.class);
		itemClassLayout.removeAllViews();
		itemClassLayout.setVisibility(View.VISIBLE);
		// The category activity's window is attached as a child view, and this screen is then set
		// as its callback. That has to happen before load(), so any selection it makes comes back
		// to onItemClassSelected.
		itemClassLayout.addView(activityManager.startActivity("server_add_orderlist_itemclass", intent).getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		itemClassActivity=(server_add_orderlist_itemclass)activityManager.getActivity("server_add_orderlist_itemclass");
		itemClassActivity.callback=this;
		itemClassActivity.load();
		//显示已点菜数量
		refreshOrderCount();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK rebuilds the list and refreshes the ordered count;
		// other results and cancellations change nothing.
		switch (requestCode) {
		case 0:
			if(resultCode==Activity.RESULT_OK){
				loadItemList(true);
				refreshOrderCount();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		marqueeText.stopScroll();
		// Closes the data database fetched in onCreate, then destroys the embedded activities
		// before the static handle is cleared.
		database.close();
		activityManager.dispatchDestroy(isFinishing());
		currentActivity=null;
		super.onDestroy();
	}
	
	//在onCreate中调用获取宽度为0
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured here because the view width is still 0 during onCreate. Text wider than the
		// view scrolls; shorter text is simply centred.
		String s=marqueeText.getText().toString();
		if((int)marqueeText.getPaint().measureText(s)>marqueeText.getWidth())
			marqueeText.startScroll();
		else
			marqueeText.setGravity(Gravity.CENTER);
	}

	/**
	 * A non-blank search box is only emptied here and no query is issued directly. With an empty
	 * box, the existing list activity is requeried with the current whereClause and orderBy.
	 */
	final void clearSearchOrClose(){
		if(!searchEdit.getText().toString().trim().equals(""))
			searchEdit.setText("");
		else
			loadItemList(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is read and discarded; returning true marks every touch that reaches the
		// activity as consumed.
		event.getAction();
		return true;
	}

	/**
	 * 刷新名称、单价排序标志箭头
	 */
	protected final void refreshSortLabels(){
		// The casts need Integer tags, which onCreate sets; a missing tag would fail here.
		switch((Integer)nameTitle.getTag()){
		case 1:
			nameTitle.setText("▲名称");
			break;
		case 2:
			nameTitle.setText("▼名称");
			break;
		default:
			nameTitle.setText("名称");
			break;
		}
		switch((Integer)priceTitle.getTag()){
		case 1:
			priceTitle.setText("▲单价");
			break;
		case 2:
			priceTitle.setText("▼单价");
			break;
		default:
			priceTitle.setText("单价");
			break;
		}
	}
	
	protected final void showDeleteButton(){
		deleteImage.setVisibility(View.VISIBLE);
	}
	protected final void hideDeleteButton(){
		deleteImage.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 列表从右侧滑入
	 */
	static void slideInFromRight(Mob_Add_Orderlist orderlist){
		// Starts the list one parent width to the right and brings it to its place in 150 ms.
		// Fill-after keeps it at the end position once the animation stops.
		orderlist.animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		orderlist.animation.setDuration(150);
		orderlist.animation.setFillAfter(true);
		orderlist.itemListView.startAnimation(orderlist.animation);
	}
	
	/**
	 * 列表从左侧滑入
	 */
	static void slideInFromLeft(Mob_Add_Orderlist orderlist){
		// Mirror of slideInFromRight: it starts one parent width to the left.
		orderlist.animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
		orderlist.animation.setDuration(150);
		orderlist.animation.setFillAfter(true);
		orderlist.itemListView.startAnimation(orderlist.animation);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down finishes with the left push transition, and the event still goes on to
		// the default handling.
		if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onRestart() {
		// The status service is started again both when the screen restarts and when it stops, as
		// well as in onCreate.
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onRestart();
	}
	@Override
	protected void onStop() {
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
		super.onStop();
	}
	@Override
	public final void onItemClassSelected(String cKey) { //点击的分类ID
		// Picking a category replaces any flag-tab filter with that category id, quoted as a SQL
		// string literal. A non-blank search is only cleared; otherwise the list is requeried at
		// once.
		whereClause=String.format(" Where cItemClasID='%s' ", cKey);
		classWhere=String.format(" Where cItemClasID='%s' ", cKey);
		if(!searchEdit.getText().toString().trim().equals(""))
			searchEdit.setText("");
		else
			loadItemList(false);
	}
	@Override
	public final void refreshOrderCount() {
		//刷新数量时如果正在搜索则清空搜索
		if(!searchEdit.getText().toString().trim().equals(""))
			searchEdit.setText("");
		// Refreshes the ordered-dish count, then plays the scale-in animation on the count button;
		// CountAnimationListener receives its events.
		itemLoader.refresh();//刷新当前项数量
		animation =AnimationUtils.loadAnimation(this, R.anim.scale_in); 
		animation.setAnimationListener(new CountAnimationListener(this));//动画完成事件监听 
		countButton.startAnimation(animation);//开始动画 
	}
	
	/**
	 * 通知结果列表刷新并显示(传入查询条件、排序)
	 */
	public final void loadItemList(boolean falg){
		// True creates, or restarts, the embedded list activity with cWhere and cOrderBy extras
		// and rebinds the callback. False reuses the existing instance. Both paths finish with a
		// query using the current filter and sort.
		if(falg){
			intent=new Intent(this,server_add_orderlist_listview.class);
			intent.putExtra("cWhere", whereClause);
			intent.putExtra("cOrderBy",orderBy);
			contentLayout.removeAllViews();
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.addView(activityManager.startActivity("server_add_orderlist_listview", intent).getDecorView(), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			listViewActivity=(server_add_orderlist_listview)activityManager.getActivity("server_add_orderlist_listview");
			listViewActivity.callback=this;
		}
		listViewActivity.query(whereClause,orderBy);
	}
	
	@Override
	public final void applyBottomTransition() {
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	private LinearLayout fatherLayout;
	private LinearLayout listItemLayout;
	private TextView nameText;
	private TextView priceText;
	private int itemWidth;
	int itemHeight;
	private int animOffset;


	InputMethodManager inputMethodManager;
	@Override
	public final void onItemAdded(String name, String price) {
		nameText.setText(name);
		priceText.setText(price);
		// The floating label for the added dish moves from (0, itemHeight-animOffset) to
		// (itemWidth, animOffset). At the same time it shrinks to nothing, both over 600 ms, and
		// fill-after keeps it invisible at the end.
		TranslateAnimation translateAnimation=new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE,itemWidth,
				Animation.ABSOLUTE, itemHeight-animOffset, Animation.ABSOLUTE,animOffset);
		ScaleAnimation scaleAnimation=new ScaleAnimation(1, 0, 1, 0);
		AnimationSet animationSet=new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(600);
		animationSet.setFillAfter(true);
		listItemLayout.setVisibility(View.VISIBLE);
		listItemLayout.startAnimation(animationSet);
	}
	
	/**
	 * SQL字符串中的单引号转义
	 */
	private static String sqlText(String value){
		// Doubles each single quote so the value stays inside a SQL string literal; for example,
		// Chef's becomes Chef''s.
		return value.replace("'", "''");
	}
	
	/**
	 * SQL中的数值文本
	 */
	private static String sqlNumber(String value){
		// Trims, then re-prints through BigDecimal, so " 1E+2 " becomes 100. Empty or non-numeric
		// text throws NumberFormatException.
		return new BigDecimal(value.trim()).toPlainString();
	}
	
	/**
	 * 按返回的xml更新限购菜并显示
	 */
	static void applySaleLimitItems(Mob_Add_Orderlist orderlist){
		try{
			// Reads the reply stored in xmlData, so that field has to be filled before this runs.
			Element documentElement=XmlUtils.parse(orderlist.xmlData).getDocumentElement();
			ArrayList<String> list=new ArrayList<String>();
			// Only the first ItemList element is used, and each child node is cast to Element. A
			// missing list, a text node or a bad number throws before execBatch, so no row from
			// that reply is updated.
			NodeList childNodes=documentElement.getElementsByTagName("ItemList").item(0).getChildNodes();
			for(int i=0;i<childNodes.getLength();i++){
				Element element=(Element)childNodes.item(i);
				// Marks each dish, matched by cCode, as sale-limited and stores its current sale
				// quantity.
				list.add("UPDATE TCB_Item SET iSaleLimitFlg=1,mCurrSaleQty="+sqlNumber(element.getAttribute("mCurrSaleQty"))
						+" WHERE cCode='"+sqlText(element.getAttribute("cCode"))+"'");
			}
			orderlist.common.getDataDb().execBatch(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs whether the update worked or not: the list switches to sale-limited dishes, and
			// the search is cleared or the list is requeried.
			orderlist.whereClause=String.format(" Where iSaleLimitFlg=1  ");
			orderlist.defaultWhere=orderlist.whereClause;
			orderlist.clearSearchOrClose();
		}
	}
	
	/**
	 * 按返回的xml更新售完菜并显示
	 */
	static void applySellOutItems(Mob_Add_Orderlist orderlist){
		try{
			Element documentElement=XmlUtils.parse(orderlist.xmlData).getDocumentElement();
			ArrayList<String> list=new ArrayList<String>();
			NodeList childNodes=documentElement.getElementsByTagName("ItemList").item(0).getChildNodes();
			// Builds one UPDATE per child, flagging that cCode as sold out. An empty ItemList
			// gives an empty batch.
			for(int i=0;i<childNodes.getLength();i++){
				list.add("UPDATE TCB_Item SET iSelloutFlg=1 WHERE cCode='"
						+sqlText(((Element)childNodes.item(i)).getAttribute("cCode"))+"'");
			}
			orderlist.common.getDataDb().execBatch(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// As with the sale limit, the filter switches to sold-out dishes even when parsing or
			// the batch fails.
			orderlist.whereClause=String.format(" Where iSelloutFlg=1  ");
			orderlist.defaultWhere=orderlist.whereClause;
			orderlist.clearSearchOrClose();
		}
	}
	
	/**
	 * 按返回的xml插入临时菜并显示
	 */
	static void insertTempItems(Mob_Add_Orderlist orderlist){
		try{
			Element documentElement=XmlUtils.parse(orderlist.xmlData).getDocumentElement();
			ArrayList<String> list=new ArrayList<String>();
			NodeList childNodes=documentElement.getElementsByTagName("ItemList").item(0).getChildNodes();
			for(int i=0;i<childNodes.getLength();i++){
				Element element=(Element)childNodes.item(i);
				// One INSERT per child, with the temp-item flag set to 1. Text attributes are
				// quote-escaped, and mStdPr is written as a plain number, so a non-numeric price
				// aborts the whole batch.
				String sql=String.format("INSERT INTO TCB_Item(cItemID,cName,cCode,cKeyWD,cUnitName,cItemClasID,mStdPr,iTempItemFlg) VALUES ('%s','%s','%s','%s','%s','%s',%s,1);\n",
						sqlText(element.getAttribute("cItemID")),sqlText(element.getAttribute("cName")),sqlText(element.getAttribute("cCode")),
						sqlText(element.getAttribute("cKeyWD")),sqlText(element.getAttribute("cUnitName")),
						sqlText(element.getAttribute("cItemClasID")),sqlNumber(element.getAttribute("mStdPr")));
				list.add(sql);
				Log.d("test", "sql"+sql);
			}
			orderlist.common.getDataDb().execBatch(list);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Switches to temp items after the insert attempt, whether it succeeded or not.
			orderlist.whereClause=String.format(" Where iTempItemFlg=1  ");
			orderlist.defaultWhere=orderlist.whereClause;
			orderlist.clearSearchOrClose();
		}
	}
	
	/**
	 * Launch mode read from the iType extra; only 1 is treated specially in the code here.
	 */
	int type;
	private Button serverMainButton;
	private Button orderListButton;
	Button countButton;
	private MarqueeText marqueeText;
	EditText searchEdit;
	private ImageView deleteImage;
	/**
	 * Created together with the activity on the main thread, and handed to each SoapClient.
	 */
	private Handler handler=new Handler();
	MessageTip viewHelper;
	private LinearLayout contentLayout;
	public Intent intent;
	private DbHelper database;
	private LocalActivityManager activityManager;
	/**
	 * Raw XML reply read by the three static apply methods.
	 */
	String xmlData;
	private Panel leftPanel;
	Button itemClassButton;
	Button itemTypeButton;
	LinearLayout itemTypeLayout;
	LinearLayout itemClassLayout;
	CountRefresher itemLoader;
	TextView nameTitle;
	TextView priceTitle;
	private TextView recmdText;
	ImageView recmdImage;
	private TextView promoText;
	ImageView promoImage;
	server_add_orderlist_listview listViewActivity;
	private server_add_orderlist_itemclass itemClassActivity;
	private LinearLayout itemLayout;
	/**
	 * Each request builds its own SoapClient around the given action with retries. The results go
	 * to the matching callback object instead of coming back from this method.
	 */
	public final void requestSaleLimitItems(){
		SaleLimitAction action=new SaleLimitAction();
		new SoapClient(action, common, handler).fetchWithRetry(this, new SaleLimitCallback(this));
	}
	public final void requestSellOutItems(){
		SellOutAction action=new SellOutAction();
		new SoapClient(action, common, handler).fetchWithRetry(this, new SellOutCallback(this));
	}
	public final void requestTempItems(){
		ItemListRequest action=new ItemListRequest();
		new SoapClient(action,common, handler).fetchWithRetry(this, new TempItemCallback(this));
	}

}
