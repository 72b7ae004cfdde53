/*
 * An Android activity for editing the extras on one ordered dish: cooking methods, a single serve
 * way, tastes and free or listed requests. onCreate reads intent extras and, for an item already
 * on an order, fills four code lists from detail rows, choosing tables by the book flag. Only then
 * does it bind four cursor adapters, so each row's check state comes from those lists while the
 * check listeners write back to them. Tab labels switch panels with slide animations and move an
 * indicator image. Every cursor and the database are closed once in releaseData, whether reached
 * from finish or onDestroy.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.ActivityHelper;
import com.pelribex.ActivityRegistry;
import com.pelribex.DisplayUtil;
import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.db.Database;
import com.pelribex.utils.MarqueeText;

import java.util.ArrayList;

public class Mob_Request extends TCSLActivity {
	private Button returnButton;
	private Button completeButton;
	private Button deleteButton;
	/**
	 * Keeps checkedMethodIds in step with method rows. The row's code is read from the tvCode
	 * sibling of the checkbox, so the checkbox must sit directly in a RelativeLayout that also
	 * holds tvCode.
	 */
	private final class MethodCheckListener implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Any method check hides the soft keyboard that the search box may have opened.
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			RelativeLayout aView = (RelativeLayout)buttonView.getParent();
			TextView codeText = (TextView)aView.findViewById(R.id.tvCode);;
			String code = codeText.getText().toString();
			if (isChecked) {
				if(!checkedMethodIds.contains(code)){
					checkedMethodIds.add(code);
				}
			} else {
				if(checkedMethodIds.contains(code)){
					checkedMethodIds.remove(code);
				}
			}
		}
	}
	/**
	 * Makes serve way a single choice: checkedServeWayIds holds at most one code once a row is
	 * checked.
	 */
	private final class ServeWayCheckListener implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			RelativeLayout aView = (RelativeLayout)buttonView.getParent();
			TextView codeText = (TextView)aView.findViewById(R.id.tvCode);;
			String code = codeText.getText().toString();
			if (isChecked) {
				// Clears the list in place so the new code is the only one. For example, with [A]
				// held and row B checked, the list becomes [B].
				checkedServeWayIds.removeAll(checkedServeWayIds);
				checkedServeWayIds.add(code);
				// Rebinds visible rows so the previously checked row shows unchecked. That uncheck
				// fires this listener with false, but the else branch finds its code absent and
				// does nothing.
				serveWayAdapter.notifyDataSetChanged();
			} else {
				if(!checkedServeWayIds.isEmpty()&&checkedServeWayIds.contains(code)){
					checkedServeWayIds.remove(code);
				}
			}
		}
	}
	/**
	 * Toggles a taste code in checkedTasteIds; the contains checks keep a code from being added
	 * twice through the checkboxes.
	 */
	private final class TasteCheckListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			RelativeLayout aView = (RelativeLayout)buttonView.getParent();
			TextView codeText = (TextView)aView.findViewById(R.id.tvCode);;
			String code = codeText.getText().toString();
			if (isChecked) {
				if(!checkedTasteIds.contains(code)){
					checkedTasteIds.add(code);
				}
			} else {
				if(checkedTasteIds.contains(code)){
					checkedTasteIds.remove(code);
				}
			}
		}
	}
	/**
	 * Same toggling as the taste listener, applied to checkedRequestIds for listed requests.
	 */
	private final class RequestCheckListener implements OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			RelativeLayout aView = (RelativeLayout)buttonView.getParent();
			TextView codeText = (TextView)aView.findViewById(R.id.tvCode);;
			String code = codeText.getText().toString();
			if (isChecked) {
				if(!checkedRequestIds.contains(code)){
					checkedRequestIds.add(code);
				}
			} else {
				if(checkedRequestIds.contains(code)){
					checkedRequestIds.remove(code);
				}
			}
		}
	}
	//Listener
	private MethodCheckListener methodCheckListener;
	/**
	 * One shared instance per list is reused by every row the matching adapter binds.
	 */
	private ServeWayCheckListener serveWayCheckListener;
	private TasteCheckListener tasteCheckListener;
	private RequestCheckListener requestCheckListener;
	//find view by ID
	private MarqueeText titleText;
	EditText countEdit;
	EditText qCountEdit;
	LinearLayout countLayout;
	LinearLayout qCountLayout;
	ImageView requestImage;
	private LinearLayout allRequestLayout;
	LinearLayout methodLayout;
	ListView methodList;
	private TextView methodLabel;
	LinearLayout serveWayLayout;
	private ListView serveWayList;
	private TextView serveWayLabel;
	LinearLayout tasteLayout;
	private ListView tasteList;
	private TextView tasteLabel;
	LinearLayout requestLayout;
	private ListView requestList;
	private TextView requestLabel;
	RadioButton spRadio;
	RadioButton comRadio;
	CheckBox fullCheck;
	EditText requestEdit;
	RelativeLayout searchBase;
	EditText searchEdit;
	ImageView clearImage;
	
	//variables declared
	int imageWidth;
	/**
	 * With imageWidth set equal to the quarter screen width in onCreate, this works out to 0.
	 */
	int imageOffset=0;
	/**
	 * Tab (1 to 4) where the indicator image now sits; moveIndicator uses it as the animation
	 * start.
	 */
	int indicatorIndex = 1;
	int selectedIndex = 1;
	/**
	 * Tab whose panel is shown; switchPanel compares the new index with it to pick a slide
	 * direction.
	 */
	int currentTab = 1;
	String itemId;
	String orderType;
	String soldId;
	/**
	 * 0 reads existing selections from TCB_SOLDItemDetails by cSOLDID; any other value reads
	 * Online_RVItemDetails by iRVItemID.
	 */
	int bookFlag = 0;
	String rvId="";
	/**
	 * Panel now visible, starting as the method panel; switchPanel hides it before showing the
	 * next.
	 */
	View currentPanel;
	Animation slideAnimation;
	
	
	//cursor,adapter,helper,database,inputMethodManager
	Database database;
	ActivityHelper activityHelper;
	MobHelper helper;
	Cursor itemMethodCursor;
	Cursor serveWayCursor;
	Cursor tasteCursor;
	Cursor requestCursor;
	Cursor allMethodCursor;
	/**
	 * Result of the latest keyword search, closed before each new search and in releaseData.
	 */
	Cursor filteredMethodCursor;
	MethodListAdapter allMethodAdapter;
	MethodListAdapter filteredMethodAdapter;
	private ServeWayListAdapter serveWayAdapter;
	private TasteListAdapter tasteAdapter;
	private RequestListAdapter requestAdapter;
	InputMethodManager inputMethodManager;
	//Checked list
	ArrayList<String> checkedMethodIds;
	ArrayList<String> checkedServeWayIds;
	ArrayList<String> checkedTasteIds;
	ArrayList<String> checkedRequestIds;
	/**
	 * Set on the first releaseData call so later calls return without closing anything again.
	 */
	private boolean dataReleased = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_request);
		returnButton = (Button)findViewById(R.id.btnReturn);
		completeButton = (Button)findViewById(R.id.btnComplete);
		deleteButton = (Button)findViewById(R.id.btnDelRequest);
		titleText = (MarqueeText)findViewById(R.id.tvTitle);
		countEdit = (EditText)findViewById(R.id.edtCount);
		qCountEdit = (EditText)findViewById(R.id.edtQCount);
		countLayout = (LinearLayout)findViewById(R.id.llCount);
		qCountLayout = (LinearLayout)findViewById(R.id.llQCount);
		requestImage = (ImageView)findViewById(R.id.imgRequest);
		allRequestLayout =  (LinearLayout)findViewById(R.id.llAllRequest);
		methodLayout = (LinearLayout)findViewById(R.id.llMethod);
		methodList = (ListView)findViewById(R.id.lvMethod);
		methodLabel = (TextView)findViewById(R.id.tvMethod);
		serveWayLayout = (LinearLayout)findViewById(R.id.llServeWay);
		serveWayList = (ListView)findViewById(R.id.lvServeWay);
		serveWayLabel = (TextView)findViewById(R.id.tvServeWay);
		tasteLayout = (LinearLayout)findViewById(R.id.llTaste);
		tasteList = (ListView)findViewById(R.id.lvTaste);
		tasteLabel = (TextView)findViewById(R.id.tvTaste);
		requestLayout = (LinearLayout)findViewById(R.id.llRequest);
		requestList = (ListView)findViewById(R.id.lvRequest);
		requestLabel = (TextView)findViewById(R.id.tvRequest);
		spRadio = (RadioButton)findViewById(R.id.radBtnSp);
		comRadio = (RadioButton)findViewById(R.id.radBtnCom);
		fullCheck = (CheckBox)findViewById(R.id.chkFull);
		requestEdit = (EditText) findViewById(R.id.edtRequest);
		searchBase = (RelativeLayout)findViewById(R.id.rl_search_base);
		searchEdit = (EditText)findViewById(R.id.edtSearch);
		clearImage = (ImageView) findViewById(R.id.imgDel);
		
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// Search input takes digits or free text depending on a setting, with a matching hint.
		if (Settings.isSearchByNumber()) {
			searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			searchEdit.setHint(R.string.MobAddSearchNum);
		}else {
			searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			searchEdit.setHint(R.string.MobAddSearch);
		}
		
		
		
		// Opened here and closed at the end of releaseData, after all cursors built on it.
		database = Settings.openDatabase(this);
		helper = new MobHelper(this);
		activityHelper = new ActivityHelper(this);
		//页面传值的获得
		bookFlag = getIntent().getIntExtra("book", 0);
		// rvId stays "" when the extra is absent.
		if (getIntent().getStringExtra("RvID") != null) {
			rvId = getIntent().getStringExtra("RvID");
		}
		
		currentPanel = methodLayout;
		orderType = getIntent().getStringExtra("Type");
		itemId = getIntent().getStringExtra("ItemID");
		// The "Type" extra must be present or this call fails. A new item starts at count 1 and
		// qCount 0; otherwise both counts come from the extras.
		if (orderType.equals("AddOrder")) {
			countEdit.setText("1");
			qCountEdit.setText("0");
			returnButton.setText(getResources().getString(R.string.AddOrder));
		}else{
			returnButton.setText(getResources().getString(R.string.OrderList));
			countEdit.setText(getIntent().getStringExtra("Count"));
			qCountEdit.setText(getIntent().getStringExtra("QCount"));
			// With SetMealFlg 2 the count fields cannot take focus by touch, so they cannot be
			// edited that way.
			if (getIntent().getIntExtra("SetMealFlg",0)==2) {
				countEdit.setFocusableInTouchMode(false);
				qCountEdit.setFocusableInTouchMode(false);
			}
		}
		countEdit.setSelection(countEdit.length());
		titleText.setText(getIntent().getStringExtra("ItemName"));
		
	   	//set Request Image
	   	int widthDisplay = (int) (DisplayUtil.getScreenWidth()/4f);
	   	
	   	// The indicator spans one quarter of the screen. For a 1080 px screen, widthDisplay is 270
	   	// and the image is 270 minus 8 dp wide, with 4 dp margins top and bottom.
	   	LayoutParams requestImageParam = (LayoutParams) requestImage.getLayoutParams();
		requestImageParam.height = LayoutParams.MATCH_PARENT;
		requestImageParam.width = widthDisplay-DisplayUtil.dpToPx(8f);
		requestImageParam.setMargins(0, DisplayUtil.dpToPx(4f), 0, DisplayUtil.dpToPx(4f));
		requestImage.setLayoutParams(requestImageParam);
        
        // Each tab step in moveIndicator is therefore one quarter screen width: 270, 540 and 810
        // px for one, two and three tabs on a 1080 px screen.
        imageWidth = widthDisplay;
        imageOffset = (widthDisplay - imageWidth) / 2;
        Matrix matrix = new Matrix();
        // Shifts the image content right by 8 dp plus the offset, which is 0 here.
        matrix.postTranslate(imageOffset+DisplayUtil.dpToPx(8f), 0);
        requestImage.setImageMatrix(matrix);
		
        //初始选中项的对象创建
		checkedMethodIds = new ArrayList<String>();
		checkedServeWayIds = new ArrayList<String>();
		checkedTasteIds = new ArrayList<String>();
		checkedRequestIds = new ArrayList<String>();
  
		//从添加菜品到点菜，或者从订单列表到点菜，初始化checkedlist
		if (!orderType.equals("AddOrder")) {
			// For an item already on the order, checked lists are filled before the adapters below
			// are built, so existing choices show as checked when rows first bind.
			soldId = getIntent().getStringExtra("SOLDID");
			loadMethodIds(soldId);
			
			String SOLDID = soldId;
			String sql4 = "Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='3'";
			// Detail rows with iType '3' hold the serve way; only the first row is taken because
			// serve way is a single choice.
			if(bookFlag == 0){
				sql4 = "Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='3'";
			}
			else{
				sql4 = "Select cID from Online_RVItemDetails Where iRVItemID=? AND iType='3'";
			}
			Cursor cursor4 = database.rawQuery(sql4, new String[] { SOLDID });

			try {
				// A failure while reading leaves the list as read so far; the cursor is closed
				// either way.
				if(cursor4.moveToNext()){
					checkedServeWayIds.add(cursor4.getString(0));
				}
			} catch (Exception e) {
			}finally {
				cursor4.close();
			}
			
			loadTasteIds(soldId);
			loadRequests(soldId);
		}

		//初始化绑定两个Adapter
		String[] from = new String[] { "cName" };
		int[] to = new int[] { R.id.tvName };
		// Common methods (iItemMMFlg 0). Rows with iChgMode 2 show their make fee after the name,
		// and cCode is aliased to _id as SimpleCursorAdapter requires.
		allMethodCursor = database.rawQuery("select cMOID,iChgMode,(case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）' else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=0 order by iSno", null);
		allMethodAdapter = new MethodListAdapter(this, allMethodCursor, from, to);
		
		
		// Methods for this dish: those with iItemMMFlg 1 and cParentID equal to the item, united
		// with methods listed in TCC_CfgStore type 20 rows for the same item. Both placeholders
		// take itemId.
		itemMethodCursor = database.rawQuery("select cMOID,iChgMode,(case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'" +
				"else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=1  "+" AND cParentID=?" +
				"UNION SELECT cMOID,iChgMode," +
				" (case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'" +
				"else cName end) AS cName,cCode as _id FROM TCB_MO MO " +
				"WHERE MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20  AND cCol1 = ? )", new String[] { itemId, itemId });//UNION Query special mo
		
		
		filteredMethodAdapter = new MethodListAdapter(this, itemMethodCursor, from, to);
		// If the dish has its own methods, that list shows with the special radio checked and the
		// search bar hidden. Otherwise the common list shows with search available.
		if (itemMethodCursor.getCount()>0) {
			methodList.setAdapter(filteredMethodAdapter);
			spRadio.setChecked(true);
			comRadio.setChecked(false);
			searchBase.setVisibility(View.GONE);
		} else {
			methodList.setAdapter(allMethodAdapter);
			spRadio.setChecked(false);
			comRadio.setChecked(true);
			searchBase.setVisibility(View.VISIBLE);
		}
		
		//WayAdapter
		String[] serveWayFrom = new String[] {"cName"};
		int[] serveWayTo = new int[] {R.id.tvName};
		// All serve ways, with cCode as _id so the adapter and checked list use the same codes.
		serveWayCursor = database.rawQuery("SELECT cCode as _id,cName FROM [TCB_ServeWay]", null);
		serveWayAdapter = new ServeWayListAdapter(this, serveWayCursor, serveWayFrom, serveWayTo);
	
		serveWayList.setAdapter(serveWayAdapter);
		//TasteAdapter
		String[] tasteFrom = new String[] {"cName"};
		int[] tasteTo = new int[] {R.id.tvName};
		// Taste choices are TCB_TasteRequest rows whose class has iTRType 1; the request list
		// below uses iTRType 2.
		tasteCursor = database.rawQuery("select cCode as _id, cName from TCB_TasteRequest " +
				" where cRequClasID in(select cRequClasID from TCB_RequestClass" +
				" where iTRType=1) order by iSno", null);
		tasteAdapter = new TasteListAdapter(this,tasteCursor,tasteFrom,tasteTo);
		tasteList.setAdapter(tasteAdapter);
		//RequestAdapter
		String[] requestFrom = new String[] {"cName"};
		int[] requestTo = new int[] {R.id.tvName};
		requestCursor = database.rawQuery("select cCode as _id,cName from TCB_TasteRequest " +
				" where cRequClasID in(select cRequClasID from TCB_RequestClass" + 
				" where iTRType=2) order by iSno", null);
		requestAdapter = new RequestListAdapter(this,requestCursor,requestFrom,requestTo);
		requestList.setAdapter(requestAdapter);
		//Listener Init
		methodCheckListener = new MethodCheckListener();
		serveWayCheckListener= new ServeWayCheckListener();
		tasteCheckListener = new TasteCheckListener();
		requestCheckListener = new RequestCheckListener();	
		
		// The click, touch and text listeners get this activity and work through its
		// package-visible fields and methods, such as scaleSearch, switchPanel and moveIndicator.
		deleteButton.setOnClickListener(new DeleteRequestClickListener(this));
		requestEdit.addTextChangedListener(new RequestTextWatcher(this));
		methodList.setOnTouchListener(new MethodListTouchListener(this));
		clearImage.setOnClickListener(new ClearSearchClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		returnButton.setOnClickListener(new ReturnClickListener(this));
		completeButton.setOnClickListener(new CompleteClickListener(this));
		spRadio.setOnClickListener(new SpecialMethodClickListener(this));
		comRadio.setOnClickListener(new CommonMethodClickListener(this));
		methodLabel.setOnClickListener(new MethodTabClickListener(this));
		serveWayLabel.setOnClickListener(new ServeWayTabClickListener(this));
		tasteLabel.setOnClickListener(new TasteTabClickListener(this));
		requestLabel.setOnClickListener(new RequestTabClickListener(this));
		// The same service start call is made in onCreate, onRestart and onStop.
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
	public void finish() {
		// Resources are freed before the activity finishes; the dataReleased flag stops onDestroy
		// from closing them a second time.
		releaseData();
		super.finish();
	}
	/**
	 * Closes and nulls each cursor that is set, then closes the database. Cursors come first
	 * because they read from it.
	 */
	private void releaseData() {
		if (dataReleased) {
			return;
		}
		dataReleased = true;
		if (itemMethodCursor!=null) {
			itemMethodCursor.close();
			itemMethodCursor = null;
		}
		if (allMethodCursor!=null) {
			allMethodCursor.close();
			allMethodCursor = null;
		}
		if (filteredMethodCursor!=null) {
			filteredMethodCursor.close();
			filteredMethodCursor = null;
		}
		if (serveWayCursor!=null) {
			serveWayCursor.close();
			serveWayCursor=null;
		}
		if (tasteCursor!=null) {
			tasteCursor.close();
			tasteCursor = null;
		}
		if (requestCursor!=null) {
			requestCursor.close();
			requestCursor=null;
		}
		database.close();
	}
	@Override
	protected void onDestroy() {
		// The title marquee is stopped before teardown.
		titleText.stopMarquee();
		releaseData();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key down finishes with a push-up transition. The event still goes to super, and
		// releaseData's guard keeps any repeated finish from closing resources twice.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:// 返回键 
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Detail rows with iType '1' give listed request codes. The row with cID '0' carries typed
	 * request text in cName, which fills requestEdit; only the first such row is used.
	 */
	private void loadRequests(String SOLDID){
			String sql5 ="Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='1'";
			String sql6 = "Select cName from TCB_SOLDItemDetails Where cSOLDID=? AND cID='0' AND iType='1'";
			if(bookFlag == 0){
				sql5 ="Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='1'";
				sql6 = "Select cName from TCB_SOLDItemDetails Where cSOLDID=? AND cID='0' AND iType='1'";
			}
			else{
				sql5 ="Select cID from Online_RVItemDetails Where iRVItemID=? AND iType='1'";
				sql6 = "Select cName from Online_RVItemDetails Where iRVItemID=? AND cID='0' AND iType='1'";
			}
			
			Cursor cursor5 = database.rawQuery(sql5, new String[] { SOLDID });
			try {
				while(cursor5.moveToNext()){
					checkedRequestIds.add(cursor5.getString(0));
				}
			} catch (Exception e) {
			}finally{
				cursor5.close();
			}
			
			Cursor cursor6 = database.rawQuery(sql6, new String[] { SOLDID });
			try {
				// With no free-text row, requestEdit keeps its current content.
				if(cursor6.moveToNext()){
					requestEdit.setText(cursor6.getString(0));
				}
			} catch (Exception e) {
	
			}finally{
				cursor6.close();
			}
	}

	/**
	 * Adds the code of every taste detail row (iType '0') to checkedTasteIds, closing the cursor
	 * even if reading fails.
	 */
	private void loadTasteIds(String SOLDID){
		String sql3 = "Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='0'";
		if(bookFlag == 0){
			sql3 = "Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='0'";
		}
		else{
			sql3 = "Select cID from Online_RVItemDetails Where iRVItemID=? AND iType='0'";
		}
		Cursor cursor3 = database.rawQuery(sql3, new String[] { SOLDID });
		try {
			while(cursor3.moveToNext()){
				checkedTasteIds.add(cursor3.getString(0));
			}
		} catch (Exception e) {
		}finally {
			cursor3.close();
		}
	}
	/**
	 * Adds the code of every method detail row (iType '2') to checkedMethodIds. The table and key
	 * column follow bookFlag, but the parameter is the same sold id either way.
	 */
	private void loadMethodIds(String SOLDID){
		String sql1 ="";
		if(bookFlag == 0){
			sql1 ="Select cID from TCB_SOLDItemDetails Where cSOLDID=? AND iType='2'";
		}
		else{
			sql1 ="Select cID from Online_RVItemDetails Where iRVItemID=? AND iType='2'";
		}
	  
		Cursor cursor1 = database.rawQuery(sql1, new String[] { SOLDID });
		try {
			while(cursor1.moveToNext()){
				checkedMethodIds.add(cursor1.getString(0));
			}
		} catch (Exception e) {
		}finally{
			cursor1.close();
		}
	}

	//关键字搜索过滤: condition is appended to the common method query
	void scaleSearch(String condition){
		String[] from = new String[] { "cName" };
		int[] to = new int[] { R.id.tvName };
		// The condition is spliced between the base filter and "order by", so it needs a leading
		// space or "AND" and a trailing space. For example, " AND cName like '%x%' " gives
		// "...iItemMMFlg=0 AND cName like '%x%' order by iSno".
		String sql = "select cMOID,iChgMode,(case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）' else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=0 "
				+ condition + "order by iSno";
		// The previous search cursor is closed before its field is overwritten; a null or already
		// closed one is skipped.
		if (filteredMethodCursor != null && !filteredMethodCursor.isClosed()) {
			filteredMethodCursor.close();
		}
		filteredMethodCursor = database.rawQuery(sql, null);
		// The new adapter only replaces allMethodAdapter; methodList shows it only once the caller
		// sets it.
		allMethodAdapter = new MethodListAdapter(this, filteredMethodCursor, from, to);
	}

	/**
	 * Binds method rows from the checkbox layout, taking check state from checkedMethodIds.
	 */
	public final class MethodListAdapter extends SimpleCursorAdapter{
	
	private LayoutInflater inflater;
	public MethodListAdapter(Context context,Cursor c, String[] from, int[] to) {
		super(context,R.layout.mob_list_request_checkbox,c,from,to);
		inflater = LayoutInflater.from(context);
	}
	@Override
	public void bindView(View view, Context context,final Cursor cursor) {
		LinearLayout linearLayout;
		// The view passed in is used when present; otherwise a fresh row is inflated from the same
		// layout.
		if (view == null) {
			linearLayout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_checkbox,null);
		}else{
			linearLayout = (LinearLayout)view;
		}
		TextView codeTextView = (TextView)linearLayout.findViewById(R.id.tvCode);
		TextView nameTextView = (TextView)linearLayout.findViewById(R.id.tvName);
		CheckBox checkBox = (CheckBox)linearLayout.findViewById(R.id.chkRequest);
		// Name and code are set before the check state. A recycled row still has
		// methodCheckListener attached, and setChecked makes it read tvCode, which by then holds
		// this row's code.
		nameTextView.setText(cursor.getString(cursor.getColumnIndex("cName")));
	    codeTextView.setText(cursor.getString(cursor.getColumnIndex("_id")));
	    // The check state matches list membership, so the listener fired by setChecked leaves the
	    // list unchanged.
	    checkBox.setChecked(checkedMethodIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
	    checkBox.setOnCheckedChangeListener(methodCheckListener);
	}
		
	}
	
	/**
	 * Serve way rows use the radio-button layout, but the control is bound as a CheckBox with id
	 * radRequest. Single choice is enforced by serveWayCheckListener, not by the widget.
	 */
	public final class ServeWayListAdapter extends SimpleCursorAdapter{
	
	private LayoutInflater inflater;
	public ServeWayListAdapter(Context context,Cursor c, String[] from, int[] to) {
		super(context,R.layout.mob_list_request_radiobutton,c,from,to);
		inflater = LayoutInflater.from(context);
	}
	@Override
	public void bindView(View view, Context context,final Cursor cursor) {
		LinearLayout linearLayout;
		if (view == null) {
			linearLayout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_radiobutton,null);
		}else{
			linearLayout = (LinearLayout)view;
		}
		TextView codeTextView = (TextView)linearLayout.findViewById(R.id.tvCode);
		TextView nameTextView = (TextView)linearLayout.findViewById(R.id.tvName);
		CheckBox radioButton = (CheckBox)linearLayout.findViewById(R.id.radRequest);
		nameTextView.setText(cursor.getString(cursor.getColumnIndex("cName")));
	    codeTextView.setText(cursor.getString(cursor.getColumnIndex("_id")));
	    // After a check, the adapter refresh rebinds rows here. Only the code left in
	    // checkedServeWayIds appears checked.
	    radioButton.setChecked(checkedServeWayIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
	    radioButton.setOnCheckedChangeListener(serveWayCheckListener);
	}
		
	}
	
	/**
	 * Same binding as the method adapter, backed by checkedTasteIds and tasteCheckListener.
	 */
	public final class TasteListAdapter extends SimpleCursorAdapter{
		
		private LayoutInflater inflater;
		public TasteListAdapter(Context context,Cursor c, String[] from, int[] to) {
			super(context,R.layout.mob_list_request_checkbox,c,from,to);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public void bindView(View view, Context context,final Cursor cursor) {
			LinearLayout linearLayout;
			if (view == null) {
				linearLayout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_checkbox,null);
			}else{
				linearLayout = (LinearLayout)view;
			}
			TextView codeTextView = (TextView)linearLayout.findViewById(R.id.tvCode);
			TextView nameTextView = (TextView)linearLayout.findViewById(R.id.tvName);
			CheckBox checkBox = (CheckBox)linearLayout.findViewById(R.id.chkRequest);;
			nameTextView.setText(cursor.getString(cursor.getColumnIndex("cName")));
		    codeTextView.setText(cursor.getString(cursor.getColumnIndex("_id")));
		    checkBox.setChecked(checkedTasteIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
		    checkBox.setOnCheckedChangeListener(tasteCheckListener);
		}
			
		}
	/**
	 * Same binding as the method adapter, backed by checkedRequestIds and requestCheckListener.
	 */
	public final class RequestListAdapter extends SimpleCursorAdapter{
		
		private LayoutInflater inflater;
		public RequestListAdapter(Context context,Cursor c, String[] from, int[] to) {
			super(context,R.layout.mob_list_request_checkbox,c,from,to);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public void bindView(View view, Context context,final Cursor cursor) {
			LinearLayout linearLayout;
			if (view == null) {
				linearLayout = (LinearLayout)inflater.inflate(R.layout.mob_list_request_checkbox,null);
			}else{
				linearLayout = (LinearLayout)view;
			}
			TextView codeTextView = (TextView)linearLayout.findViewById(R.id.tvCode);
			TextView nameTextView = (TextView)linearLayout.findViewById(R.id.tvName);
			CheckBox checkBox = (CheckBox)linearLayout.findViewById(R.id.chkRequest);
			
			nameTextView.setText(cursor.getString(cursor.getColumnIndex("cName")));
		    codeTextView.setText(cursor.getString(cursor.getColumnIndex("_id")));
		    checkBox.setChecked(checkedRequestIds.contains(cursor.getString(cursor.getColumnIndex("_id"))));
		    checkBox.setOnCheckedChangeListener(requestCheckListener);
		}
			
		}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on focus changes because the title's width is known once the window has been laid
		// out.
		MarqueeText textView = (MarqueeText) titleText;
		String text = titleText.getText().toString();
		int textWidth = (int)textView.getPaint().measureText(text);
		// A title wider than its view scrolls as a marquee; a shorter one is centered instead.
		if (textWidth>textView.getWidth()) {
			textView.startMarquee();
		}else{
			textView.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * Both helpers only change the delete button's visibility.
	 */
	protected final void hideDeleteButton(){
		deleteButton.setVisibility(View.GONE);
	}
	protected final void showDeleteButton(){
		deleteButton.setVisibility(View.VISIBLE);
	}

	//switch the shown panel: 1 method, 2 serve way, 3 taste, 4 request
	void switchPanel(int index){
		// Tab 1 is the leftmost, so its panel always slides in from the left. Tabs 2 to 4 slide in
		// from the right when moving to a higher index and from the left when moving lower;
		// choosing the current tab does nothing.
		switch (index) {
		case 1:
			if (currentTab != 1) {
				currentPanel.setVisibility(View.GONE);
				currentPanel = methodLayout;
				currentPanel.setVisibility(View.VISIBLE);
				slideInFromLeft();
			}
			break;
		case 2:
			if (currentTab != 2) {
				currentPanel.setVisibility(View.GONE);
				currentPanel = serveWayLayout;
				currentPanel.setVisibility(View.VISIBLE);
				// Compared before currentTab is updated below. Going from tab 1 to 2 gives 2 > 1,
				// a slide from the right.
				if (index > currentTab) {
					slideInFromRight();
				} else {
					slideInFromLeft();
				}
			}
			break;
		case 3:
			if (currentTab != 3) {
				currentPanel.setVisibility(View.GONE);
				currentPanel = tasteLayout;
				currentPanel.setVisibility(View.VISIBLE);
				if (index > currentTab) {
					slideInFromRight();
				} else {
					slideInFromLeft();
				}
			}
			break;
		case 4:
			if (currentTab != 4) {
				currentPanel.setVisibility(View.GONE);
				currentPanel = requestLayout;
				currentPanel.setVisibility(View.VISIBLE);
				if (index > currentTab) {
					slideInFromRight();
				} else {
					slideInFromLeft();
				}
			}
			break;
		default:
			break;
		}
		// Recorded after the switch so the next call compares against this tab.
		currentTab = index;
	}
	
	/**
	 * Animates the container holding all four panels, not just the new panel, from one parent
	 * width to the right into place.
	 */
	final void slideInFromRight() {
		//panel in from right
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		// Lasts 150 ms; fill-after keeps the end position once it finishes.
		slideAnimation.setDuration(150);
		slideAnimation.setFillAfter(true);
		allRequestLayout.startAnimation(slideAnimation);
	}
	
	/**
	 * Mirror of slideInFromRight, starting one parent width to the left.
	 */
	final void slideInFromLeft(){
		//panel in from left
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slideAnimation.setDuration(150);
		slideAnimation.setFillAfter(true);
		allRequestLayout.startAnimation(slideAnimation);
	}

	//move the tab indicator image from the current tab to the given one
	void moveIndicator(int index){
		Animation animation = null;
		// One tab step is the image width plus twice the offset. With offset 0 and a 270 px image,
		// the steps are 270, 540 and 810.
		int oneTab = imageOffset * 2 + imageWidth;
		int twoTabs = oneTab * 2;
		int threeTabs = oneTab * 3;
		switch (index) {
		case 1:
			// Returning to tab 1 always ends at x 0. Leaving tab 1 starts at imageOffset, which is
			// also 0 here.
			if (indicatorIndex == 2) {
				animation = new TranslateAnimation(oneTab, 0, 0, 0);
			} else if (indicatorIndex == 3) {
				animation = new TranslateAnimation(twoTabs, 0, 0, 0);
			} else if (indicatorIndex == 4) {
				animation = new TranslateAnimation(threeTabs, 0, 0, 0);
			}
			break;
		case 2:
			if (indicatorIndex == 1) {
				// For example, from tab 1 to tab 2 on a 1080 px screen, the image slides from 0 to
				// 270 px.
				animation = new TranslateAnimation(imageOffset, oneTab, 0, 0);
			} else if (indicatorIndex == 3) {
				animation = new TranslateAnimation(twoTabs, oneTab, 0, 0);
			} else if (indicatorIndex == 4) {
				animation = new TranslateAnimation(threeTabs, oneTab, 0, 0);
			}
			break;
		case 3:
			if (indicatorIndex == 1) {
				animation = new TranslateAnimation(imageOffset, twoTabs, 0, 0);
			} else if (indicatorIndex == 2) {
				animation = new TranslateAnimation(oneTab, twoTabs, 0, 0);
			} else if (indicatorIndex == 4) {
				animation = new TranslateAnimation(threeTabs, twoTabs, 0, 0);
			}
			break;
		case 4:
			if (indicatorIndex == 1) {
				animation = new TranslateAnimation(imageOffset, threeTabs, 0, 0);
			} else if (indicatorIndex == 2) {
				animation = new TranslateAnimation(oneTab, threeTabs, 0, 0);
			} else if (indicatorIndex == 3) {
				animation = new TranslateAnimation(twoTabs, threeTabs, 0, 0);
			}
			break;
		default:
			break;
		}
		// Updated before the animation starts, so the next move begins from this tab.
		indicatorIndex = index;
		//animation stays null when the tab does not change
		try {
			animation.setFillAfter(true);
			animation.setDuration(200);
			requestImage.startAnimation(animation);
		} catch (Exception e) {
		}
	}
}
