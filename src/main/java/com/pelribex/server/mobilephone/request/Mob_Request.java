/*
 * Lets a user edit the requests attached to one ordered dish: the count, a second quantity,
 * cooking methods, serving way, tastes, a free-text remark and a whole-order switch. onCreate
 * binds views, then initData reads intent extras and loads saved choices from the local database
 * into three flow-layout adapters and a RequestOptionPanel of class-grouped methods. submit parses
 * the two numbers, creates the order line first when the action is "AddOrder", updates its
 * quantities, then writes each category's selections. bookingType picks the store: 0 uses
 * TCB_SOLDItemDetails and PosOrderStore, any other value uses Online_RVItemDetails and
 * OnlineRvManager. The detail type codes agree between reading and writing: 0 taste, 1 remark, 2
 * method, 3 serving way.
 */
package com.pelribex.server.mobilephone.request;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.OnlineRvManager;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.pubview.flow.FlowAdapter;
import com.pelribex.pubview.flow.FlowLayout;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Mob_Request extends TCSLFragmentActivity {
	private ImageView backButton;
	private TextView doneButton;
	private EditText countEdit;
	private EditText quantityEdit;
	private EditText otherEdit;
	private ImageView serveSwitch;
	private LinearLayout commonMethodLayout;
	/**
	 * Filled by loadCursorItems, which compares the target list by identity against these three
	 * fields to decide which adapter to build.
	 */
	private List<OptionItem> tasteItems;
	private List<OptionItem> serveWayItems;
	private List<OptionItem> methodItems;
	private FlowLayout methodLayout;
	private FlowLayout serveWayLayout;
	private FlowLayout tasteLayout;
	/**
	 * Read from the "Type" extra. It must be present, because initData and submit call equals on
	 * it; "AddOrder" means a new line, and any other value means editing an existing one.
	 */
	private String actionType;
	private String itemId;
	private String itemCode;
	/**
	 * Id of the order line being edited. It stays null for "AddOrder" until submit assigns the id
	 * returned by the create call.
	 */
	private String soldId;
	/**
	 * A nonzero value limits both method lists to iChgMode=1 rows; the value 2 also locks both
	 * number fields.
	 */
	private int setMealFlag;
	private int initialCount = 1;
	private int bookingType = 0;
	/**
	 * Stays empty unless the "RvID" extra is given; it is passed to every reservation-store call.
	 */
	private String reservationId = "";
	private PosOrderStore mobileOrderService;
	private OnlineRvManager rvOrderService;
	private OptionItemAdapter tastePanel;
	private OptionItemAdapter serveWayPanel;
	private OptionItemAdapter methodPanel;
	private RequestOptionPanel commonMethodPanel;
	/**
	 * Obtained in initData and closed in finish.
	 */
	private DbHelper database;

	/**
	 * bindViews must run before initData, because initData writes into the edit texts and builds
	 * panels into the bound layouts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_request_v4);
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
	 * Closes the database handle opened in initData; the back button, the back key and submit all
	 * reach this through closeActivity.
	 */
	@Override
	public void finish() {
		database.close();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A back-key press runs closeActivity (finish plus slide animation), and the event is still
	 * passed on to super, whose result is returned.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				closeActivity();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void bindViews() {
		this.backButton = ((ImageView) findViewById(R.id.request_back));
		this.doneButton = ((TextView) findViewById(R.id.request_done));
		this.countEdit = ((EditText) findViewById(R.id.request_number));
		this.quantityEdit = ((EditText) findViewById(R.id.request_number1));
		this.otherEdit = ((EditText) findViewById(R.id.request_other));
		this.serveSwitch = ((ImageView) findViewById(R.id.request_serve_switch));
		this.commonMethodLayout = ((LinearLayout) findViewById(R.id.ll_method_common));
		this.methodLayout = ((FlowLayout) findViewById(R.id.request_method_pro));
		this.serveWayLayout = ((FlowLayout) findViewById(R.id.request_serve));
		this.tasteLayout = ((FlowLayout) findViewById(R.id.request_taste));
		// Gives focus to the done button, so neither number field starts out focused.
		this.doneButton.requestFocus();
	}

	private void initData() {
		database = ConfigHelper.getDataDb();
		mobileOrderService = new PosOrderStore(this);
		rvOrderService = new OnlineRvManager(this);
		bookingType = getIntent().getIntExtra("book", 0);
		if (getIntent().getStringExtra("RvID") != null) {
			reservationId = getIntent().getStringExtra("RvID");
		}
		actionType = getIntent().getStringExtra("Type");
		itemId = getIntent().getStringExtra("ItemID");
		itemCode = getIntent().getStringExtra("ItemCode");
		setMealFlag = getIntent().getIntExtra("SetMealFlg", 0);

		// A new line starts at count 1 and second quantity 0; an edit takes both from the "Count"
		// and "QCount" extras.
		if (actionType.equals("AddOrder")) {
			countEdit.setText("1");
			quantityEdit.setText("0");
		} else {
			countEdit.setText(getIntent().getStringExtra("Count"));
			quantityEdit.setText(getIntent().getStringExtra("QCount"));
			// Set meal flag 2 makes both number fields unfocusable by touch, so the quantities
			// cannot be edited.
			if (getIntent().getIntExtra("SetMealFlg", 0) == 2) {
				countEdit.setFocusableInTouchMode(false);
				quantityEdit.setFocusableInTouchMode(false);
			}
		}
		// Puts the cursor after the count text.
		countEdit.setSelection(countEdit.length());

		this.tasteItems = new ArrayList<OptionItem>();
		this.serveWayItems = new ArrayList<OptionItem>();
		this.methodItems = new ArrayList<OptionItem>();

		// For "AddOrder", soldId stays null, so every loader's isEmpty check skips saved
		// selections and loadRemark returns at once.
		if (!actionType.equals("AddOrder")) {
			soldId = getIntent().getStringExtra("SOLDID");
		}

		// Gets the same null soldId for a new line, so no class-grouped method starts out
		// selected.
		this.commonMethodPanel = new RequestOptionPanel(this.commonMethodLayout, this.database, this.bookingType, this.soldId, this.itemId, this.setMealFlag);

		loadMethods(soldId);
		loadServeWays(soldId);
		loadTastes(soldId);
		loadRemark(soldId);
	}

	private void bindListeners() {
		this.backButton.setOnClickListener(this.clickListener);
		this.doneButton.setOnClickListener(this.clickListener);
		this.serveSwitch.setOnClickListener(this.clickListener);
		this.countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					countEdit.setSelectAllOnFocus(true);
				}
			}
		});
		this.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					quantityEdit.setSelectAllOnFocus(true);
				}
			}
		});
	}

	/**
	 * Shared by the back button, the done button and the serve switch. The switch's selected state
	 * is later passed as the whole-order flag to every detail write in submit.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.request_back:
				hideKeyboard();
				closeActivity();
				break;
			case R.id.request_serve_switch:
				serveSwitch.setSelected(!serveSwitch.isSelected());
				break;
			case R.id.request_done:
				submit();
				break;
			}
		}

	};

	/**
	 * Same as the full overload, with null arguments for selectSql.
	 */
	private void loadCursorItems(String selectSql, String querySql, List<OptionItem> target, int idIndex, int idColumn, int labelColumn, String[] args) {
		loadCursorItems(selectSql, null, querySql, target, idIndex, idColumn, labelColumn, args);
	}

	/**
	 * Fills target from querySql and checks the rows whose id also appears in column idIndex of
	 * selectSql's result. Each item's id comes from column idColumn and its label from column
	 * labelColumn. Target must be empty on entry, because checked states are keyed by row index. For
	 * example, if the second row's id is among the saved ids, position 1 is checked. Which panel
	 * gets built depends on which of the three list fields target is.
	 */
	private void loadCursorItems(String selectSql, String[] selectArgs, String querySql, List<OptionItem> target, int idIndex, int idColumn, int labelColumn, String[] args) {
		Cursor cursor;
		List<String> selectedIds = new ArrayList<String>();
		if (selectSql != null) {
			cursor = database.query(selectSql, selectArgs);
			try {
				// Any exception while reading saved ids ends collection quietly and keeps the ids
				// gathered so far.
				while (cursor.moveToNext()) {
					selectedIds.add(cursor.getString(idIndex));
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		}
		SparseBooleanArray checked = new SparseBooleanArray();
		cursor = database.query(querySql, args);
		try {
			OptionItem item;
			// i counts rows so that each key in checked equals the item's position in target.
			for (int i = 0; cursor.moveToNext(); i++) {
				item = new OptionItem();
				item.setId(cursor.getString(idColumn));
				item.setName(cursor.getString(labelColumn));
				target.add(item);
				if (selectedIds.contains(item.getId())) {
					checked.put(i, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		if (target == this.tasteItems) {
			this.tastePanel = new OptionItemAdapter(this.tasteItems, checked, null);
			this.tastePanel.setFlowLayout(this.tasteLayout);
		} else if (target == this.serveWayItems) {
			this.serveWayPanel = new OptionItemAdapter(this.serveWayItems, checked, null);
			// Serving ways allow one choice, so tapping a second one clears the first.
			this.serveWayPanel.setSingleSelect(true);
			this.serveWayPanel.setFlowLayout(this.serveWayLayout);
		} else if (target == this.methodItems) {
			this.methodPanel = new OptionItemAdapter(this.methodItems, checked, new OnItemCheckedListener() {
				@Override
				public void onItemChecked(int position, boolean checked) {
				}
			});
			this.methodPanel.setFlowLayout(this.methodLayout);
		}
	}

	/**
	 * Saved tastes are detail rows with iType '0'. The list shows only tastes whose class has
	 * iTRType=1, ordered by iSno; column 0 is the code used as id and column 1 is the name.
	 */
	private void loadTastes(String id) {
		String selectSql = null;
		if (!TextUtils.isEmpty(id)) {
			if (this.bookingType == 0) {
				selectSql = "Select cID from TCB_SOLDItemDetails Where cSOLDID= ?  AND iType='0'";
			} else {
				selectSql = "Select cID from Online_RVItemDetails Where iRVItemID= ?  AND iType='0'";
			}
		}
		String querySql = "select cCode as _id, cName from TCB_TasteRequest  where cRequClasID in(select cRequClasID from TCB_RequestClass where iTRType=1) order by iSno";
		// args is null because querySql has no placeholder.
		this.loadCursorItems(selectSql, new String[] { id }, querySql, this.tasteItems, 0, 0, 1, null);
	}

	/**
	 * Saved serving ways are iType '3' rows; every row of TCB_ServeWay is offered.
	 */
	private void loadServeWays(String id) {
		String selectSql = null;
		if (!TextUtils.isEmpty(id)) {
			if (bookingType == 0) {
				selectSql = "Select cID from TCB_SOLDItemDetails Where cSOLDID= ?  AND iType='3'";
			} else {
				selectSql = "Select cID from Online_RVItemDetails Where iRVItemID= ?  AND iType='3'";
			}
		}

		String querySql = "SELECT cCode as _id,cName FROM [TCB_ServeWay]";
		this.loadCursorItems(selectSql, new String[] { id }, querySql, this.serveWayItems, 0, 0, 1, null);
	}

	/**
	 * Saved methods are iType '2' rows. With setMealFlag 0, the list unions the item's own methods
	 * (cParentID) with methods configured for it in TCC_CfgStore (iType 20, cCol1), and names of
	 * iChgMode=2 rows get their make fee appended. Any other flag keeps only iChgMode=1 rows with
	 * plain names.
	 */
	private void loadMethods(String id) {
		String selectSql = null;
		if (!TextUtils.isEmpty(id)) {
			if (this.bookingType == 0) {
				selectSql = "Select cID from TCB_SOLDItemDetails Where cSOLDID= ?  AND iType='2'";
			} else {
				selectSql = "Select cID from Online_RVItemDetails Where iRVItemID= ?  AND iType='2'";
			}
		}

		String querySql = (this.setMealFlag == 0) ? 
				"select cMOID,iChgMode,(case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'else cName end) AS cName,cCode as _id from TCB_MO where iItemMMFlg=1"
						+ " "
						+ "  AND cParentID=?"
						+ "UNION"
						+ " "
						+ "SELECT cMOID,iChgMode, (case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）'else cName end) AS cName,cCode as _id FROM TCB_MO MO"
						+ " "
						+ "WHERE MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20"
						+ " "
						+ " AND cCol1 = ? )"
				: "select cMOID,iChgMode,cName,cCode as _id from TCB_MO where iItemMMFlg=1 "
						+ " and iChgMode=1"
						+ " "
						+ "AND cParentID=?"
						+ "UNION"
						+ " "
						+ "SELECT cMOID,iChgMode,cName,cCode as _id FROM TCB_MO MO"
						+ " "
						+ "WHERE iChgMode=1 and MO.cMOID in (SELECT cCol2 FROM TCC_CfgStore WHERE iType = 20"
						+ " "
						+ " AND cCol1 = ? )";
		// itemId is bound twice, once for each placeholder in either query.
		String[] args = { this.itemId, this.itemId };
		// Column 3 is cCode as _id and column 2 is the label, so the method ids are codes.
		this.loadCursorItems(selectSql, new String[] { id }, querySql, this.methodItems, 0, 3, 2, args);
	}

	/**
	 * The remark is stored as a detail with cID '0' and iType '1', the same pair submit writes.
	 * Only the first matching row is shown.
	 */
	private void loadRemark(String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		String selectSql = (this.bookingType == 0) ? "Select cName from TCB_SOLDItemDetails Where cSOLDID= ? AND cID='0' AND iType='1'" : "Select cName from Online_RVItemDetails Where iRVItemID= ? AND cID='0' AND iType='1'";
		Cursor cursor = database.query(selectSql, new String[] { id });
		try {
			if (cursor.moveToNext()) {
				otherEdit.setText(cursor.getString(0));
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns with no message if the count does not parse or equals zero. For example, "abc" or
	 * "0" stops here, while "1.5" goes on. An empty second quantity also fails to parse and stops
	 * the submit.
	 */
	private void submit() {
		String eventName = "mob_request";
		HashMap<String, String> eventValue = new HashMap<String, String>();
		Double itemQty = Double.valueOf(0.0D);
		Double msQty = Double.valueOf(0.0D);
		try {
			itemQty = Double.valueOf(countEdit.getText().toString().trim());
		} catch (Exception e) {
			return;
		}
		if (itemQty == 0.0D) {
			return;
		}
		try {
			msQty = Double.valueOf(quantityEdit.getText().toString().trim());
		} catch (Exception e) {
			return;
		}
		// A new line is created before anything else, so soldId is set for the updates below. The
		// POS path needs only itemId; the reservation path uses itemCode, the count and
		// reservationId.
		if (actionType.equals("AddOrder")) {
			if (bookingType == 0) {
				soldId = String.valueOf(mobileOrderService.addItem(this.itemId));
			} else {
				soldId = String.valueOf(rvOrderService.addItemGetId(itemCode, itemQty.doubleValue(), this.reservationId, ""));
			}
		}
		// The POS path parses soldId as an int. Any exception here shows a short toast and returns
		// before any detail is written.
		try {
			if (bookingType == 0) {
				mobileOrderService.updateQtyAndMsQty(Integer.valueOf(this.soldId)
						.intValue(), itemQty.doubleValue(), msQty.doubleValue());
			} else {
				rvOrderService.updateQuantities(this.soldId, itemQty.doubleValue(), msQty.doubleValue());
			}
		} catch (Exception e2) {
			Toast.makeText(getApplicationContext(), "数据异常！",  Toast.LENGTH_SHORT).show();
			return;
		}
		// Methods from the flat panel and from the class-grouped panel go into one pair of lists,
		// written together with type 2.
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		this.methodPanel.collectSelected(ids, names);
		this.commonMethodPanel.collectSelected(ids, names);
		eventValue.put("做法选中数量", ids.size() + "");
		if (this.bookingType == 0) {
			mobileOrderService.addDetails(soldId, ids.toArray(), names.toArray(), 2, this.serveSwitch.isSelected());
		} else {
			rvOrderService.saveDetails(soldId, ids.toArray(), names.toArray(), 2,
					this.serveSwitch.isSelected(), this.reservationId);
		}
		// Each category gets new lists, and its write call is made even when nothing is selected,
		// with empty arrays.
		ids = new ArrayList<String>();
		names = new ArrayList<String>();
		this.serveWayPanel.collectSelected(ids, names);
		eventValue.put("上菜方式选中数量", ids.size() + "");
		if (this.bookingType == 0) {
			mobileOrderService.addDetails(soldId, ids.toArray(), names.toArray(), 3, this.serveSwitch.isSelected());
		} else {
			rvOrderService.saveDetails(soldId, ids.toArray(), names.toArray(), 3,
					this.serveSwitch.isSelected(), this.reservationId);
		}
		ids = new ArrayList<String>();
		names = new ArrayList<String>();
		this.tastePanel.collectSelected(ids, names);
		eventValue.put("口味选中数量", ids.size() + "");
		if (this.bookingType == 0) {
			mobileOrderService.addDetails(soldId, ids.toArray(),  names.toArray(), 0, this.serveSwitch.isSelected());
		} else {
			rvOrderService.saveDetails(soldId, ids.toArray(),  names.toArray(), 0,
					this.serveSwitch.isSelected(), this.reservationId);
		}
		// A non-empty remark is written as a single detail with id "0" and type 1, matching what
		// loadRemark reads.
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		if (!TextUtils.isEmpty(this.otherEdit.getText().toString())) {
			idList.add("0");
			nameList.add(otherEdit.getText().toString());
		}
		eventValue.put("其他要求数量", idList.size() + "");
		if (this.bookingType == 0) {
			mobileOrderService.addDetails(soldId, idList.toArray(), nameList.toArray(),1, this.serveSwitch.isSelected());
		} else {
			rvOrderService.saveDetails(soldId, idList.toArray(),nameList.toArray(), 1, this.serveSwitch.isSelected(), this.reservationId);
		}
		// The Umeng analytics event records each category's selected count and the switch state.
		if(serveSwitch.isSelected()) eventValue.put("要求全单有效", "开");
			else eventValue.put("要求全单有效", "关");
		MobclickAgent.onEvent(this, eventName, eventValue);
		// -1 equals Activity.RESULT_OK.
		setResult(-1);
		hideKeyboard();
		closeActivity();
	}

	/**
	 * Hides the soft keyboard only for whichever of the two number fields has focus.
	 */
	private void hideKeyboard() {
		if (this.countEdit.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(countEdit.getWindowToken(), 0);
		} else if (this.quantityEdit.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(quantityEdit.getWindowToken(), 0);
		}
	}

	/**
	 * The id field holds the id and the label field holds the display label, reached through getId
	 * and getName respectively.
	 */
	private class OptionItem {
		private String id;
		private String label;

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return this.label;
		}

		public void setName(String label) {
			this.label = label;
		}
	}

	/**
	 * Receives the position and the new checked state after each tap.
	 */
	private interface OnItemCheckedListener {
		public abstract void onItemChecked(int position, boolean isChecked);
	}

	/**
	 * Shows OptionItems as tappable text views in a FlowLayout. checkedStates, keyed by position,
	 * holds what collectSelected reads, and each view's selected state mirrors it.
	 */
	private class OptionItemAdapter extends FlowAdapter implements View.OnClickListener {
		private boolean singleSelect;
		/**
		 * Used only in single-select mode: the view now selected, or null.
		 */
		private View selectedView;
		private OnItemCheckedListener checkListener;
		private SparseBooleanArray checkedStates;
		private List<Mob_Request.OptionItem> items;

		public OptionItemAdapter(List<Mob_Request.OptionItem> items, SparseBooleanArray checkStates, OnItemCheckedListener checkListener) {
			this.checkListener = checkListener;
			// A null map is replaced by an empty one, so every position starts unchecked.
			if (checkStates == null) {
				checkStates = new SparseBooleanArray();
			}
			this.checkedStates = checkStates;
			this.items = items;
		}

		public void setSingleSelect(boolean singleSelect) {
			this.singleSelect = singleSelect;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		/**
		 * Inflates a new view on each call and tags it with its position for onClick. In
		 * single-select mode, a checked position becomes selectedView; if several are checked, the
		 * last one built wins.
		 */
		@Override
		public View getView(int position, ViewGroup parent) {
			View convertView = LayoutInflater.from(Mob_Request.this).inflate(R.layout.adapter_fullmark_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.fullmark_item_name);
			textView.setText(((Mob_Request.OptionItem) this.items.get(position)).getName());
			textView.setOnClickListener(this);
			textView.setTag(Integer.valueOf(position));
			if (this.checkedStates.get(position)) {
				if (this.singleSelect) {
					this.selectedView = textView;
				}
				textView.setSelected(true);
			}
			return convertView;
		}

		/**
		 * In single-select mode, tapping the selected view clears it. Tapping another view clears
		 * the previous one in both view and state, then selects the new one. For example, with 0
		 * selected, tapping 2 sets 0 false and 2 true and makes view 2 selectedView. Multi-select
		 * simply toggles.
		 */
		@Override
		public void onClick(View v) {
			int position = ((Integer) ((TextView) v).getTag()).intValue();
			if (this.singleSelect) {
				if (v.isSelected()) {
					v.setSelected(false);
					this.checkedStates.put(position, false);
					this.selectedView = null;
					if (this.checkListener != null) {
						this.checkListener.onItemChecked(
								position, false);
					}
				} else {
					if (this.selectedView != null) {
						this.selectedView.setSelected(false);
						int lastPosition = ((Integer) this.selectedView.getTag())
								.intValue();
						this.checkedStates.put(lastPosition, false);
					}
					v.setSelected(true);
					this.checkedStates.put(position, true);
					this.selectedView = v;
					if (this.checkListener != null) {
						this.checkListener.onItemChecked(
								position, true);
					}
				}
			} else if (v.isSelected()) {
				v.setSelected(false);
				this.checkedStates.put(position, false);
				if (this.checkListener != null) {
					this.checkListener.onItemChecked(position,
							false);
				}
			} else {
				v.setSelected(true);
				this.checkedStates.put(position, true);
				if (this.checkListener != null) {
					this.checkListener.onItemChecked(position,
							true);
				}
			}
		}

		/**
		 * Appends checked items in position order, skips any id already in ids, and keeps names in
		 * step with ids.
		 */
		public void collectSelected(List<String> ids, List<String> names) {
			for (int i = 0; i < this.items.size(); i++) {
				if ((this.checkedStates.get(i)) && (!ids.contains(((Mob_Request.OptionItem) this.items.get(i)).getId()))) {
					ids.add(((Mob_Request.OptionItem) this.items.get(i)).getId());
					names.add(((Mob_Request.OptionItem) this.items.get(i)).getName());
				}
			}
		}  
	}
}
