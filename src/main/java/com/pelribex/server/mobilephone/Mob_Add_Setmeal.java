/*
 * Lets the user build or edit one set-meal sale: the intent's set-meal code and sold id load a
 * SetMealSaleItem, whose entries are split into a required list and an optional list. Both
 * adapters hold the same SetMealEntry objects stored in setmeal.setMealItems. Listeners fetch an
 * entry by its index, change it, then call notifyDataSetChanged so the lists redraw it. Required
 * entries are swapped through a dialog fed by SetMeal_Rep rows or through a result with request
 * code 1, and optional entries are raised or lowered with add and subtract buttons. Each change
 * ends in refreshPrices, and complete returns RESULT_OK only when saveOrder succeeds.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.BaseListAdapter;
import com.pelribex.adapter.CommonViewHolder;
import com.pelribex.db.DbHelper;
import com.pelribex.server.SetMealEntry;
import com.pelribex.server.SetMealSaleItem;
import com.pelribex.utils.StretchListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或修改套餐
 */
public class Mob_Add_Setmeal extends TCSLFragmentActivity {
	
	private ImageView returnButton;
	private Button completeButton;
	
	private TextView titleView;
	/**
	 * Show setmeal.stdPrice, optionTotal and totalPrice, rewritten on every refreshPrices call.
	 */
	private TextView priceView;
	private TextView addPriceView;
	private TextView allPriceView;
	
	//必选组
	private StretchListView needListView;
	private NeedItemAdapter needAdapter;
	private ArrayList<SetMealEntry> mainItems;	//必选项目
	
	private LinearLayout checkLayout;
	
	//可选组
	private StretchListView checkListView;
	private CheckItemAdapter checkAdapter;
	private ArrayList<SetMealEntry> checkItems;	//可选项目
	
	private DbHelper database;
	
	//selected for check
	private int selectedPosition = -1;
	private Boolean selectedFlag= false;
	
	private AddListener addListener;
	private SubtractListener subtractListener;
	
	private ReplaceClickListener replaceListener;
	private CheckToggleListener checkToggleListener;
	private SelectItemListener selectListener;
	
	/**
	 * Owns setMealItems, the list that entry.index values and the holders' a fields are used to
	 * look entries up in.
	 */
	private SetMealSaleItem setmeal;	//套餐销售记录
	
	private PosOrderStore setmealLoader;
	
	/**
	 * -1 when the intent carries no iSOLDID, which initData treats as a new sale rather than an
	 * edit.
	 */
	private int soldId;
	
	//select for replace
	private Cursor replaceCursor;
	/**
	 * Set by showReplaceDialog to the entry's current itemCode; ReplaceItemAdapter ticks the row
	 * whose cCode matches it, and the replaceCursor above is the one that dialog's adapter reads.
	 */
	private String selectedCode;	//查询参数: 当前选择的替换项目
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inflate view
		setContentView(R.layout.mob_add_setmeal);
		
		// Views must be bound before initData fills the title and lists; listeners are created
		// next so the adapters find them when rows are first bound, and prices are drawn last from
		// the loaded entries.
		bindViews();
        initData();
        setListeners();
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        refreshPrices();
	}
	
	private void bindViews() {
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		completeButton = (Button) findViewById(R.id.btnComplete);
		titleView = (TextView) findViewById(R.id.tvTitle);
		priceView = (TextView) findViewById(R.id.tvPrice);
		addPriceView = (TextView) findViewById(R.id.tvAddPrice);
		allPriceView = (TextView) findViewById(R.id.tvAllPrice);
		needListView = (StretchListView) findViewById(R.id.scl_need_item);
		checkLayout = (LinearLayout) findViewById(R.id.ll_check);
		checkListView = (StretchListView) findViewById(R.id.slv_check_item);
	}
	
	private void setListeners() {
		addListener = new AddListener();
		subtractListener = new SubtractListener();
		replaceListener = new ReplaceClickListener();
		checkToggleListener = new CheckToggleListener();
		selectListener = new SelectItemListener();
		
		//return
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
		//complete
		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// saveOrder decides whether the screen closes; on false the activity stays open
				// and nothing is reset.
				if (setmeal.saveOrder()) {
			        // The launching intent is handed back unchanged as the result data.
			        Intent i = getIntent();
			        setResult(RESULT_OK, i);
			        finish();
			        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				}
			}
		});
	}
	
	private void initData() {
		setmealLoader = new PosOrderStore(this);
		
		soldId = getIntent().getIntExtra("iSOLDID", -1);
		setmeal = new SetMealSaleItem(getIntent().getStringExtra("cSetMealCode"), this, setmealLoader, soldId);
		
		// A negative sold id shows the plain item name; an existing sale shows the name followed
		// by a [修改] marker.
		if (this.soldId < 0) {
			titleView.setText(setmeal.itemName);
		} else {
			titleView.setText(String.format("%s [修改]", setmeal.itemName));
		}
		
		//init必选项目
		mainItems = new ArrayList<SetMealEntry>();
		checkItems = new ArrayList<SetMealEntry>();
		// Entries with requiredFlag 1 are required and get no quantity controls. Every other value
		// lands in the optional group.
		for(SetMealEntry item:setmeal.setMealItems)
		{
			if(item.requiredFlag == 1)
			{
				//主项目必须选择
				mainItems.add(item);
			}else
			{
				checkItems.add(item);
			}
		}
		needAdapter = new NeedItemAdapter(this, mainItems);
		needListView.setAdapter(needAdapter);
		
		// With no optional entries the whole optional section is hidden and checkAdapter stays
		// null.
		if (checkItems.size() == 0) {
			checkLayout.setVisibility(View.GONE);
		} else {
			// 可选项目
			checkAdapter = new CheckItemAdapter(this, checkItems, R.layout.item_setmeal_check);
			checkListView.setAdapter(checkAdapter);
		}
		
		database = ConfigHelper.getDataDb();
	}
	
	/**
	 * 刷新价格
	 */
	private void refreshPrices() {
		// recalcTotal must run first so the three totals read below are current; each prints with
		// two decimals, so 12.5 shows as ￥12.50.
		setmeal.recalcTotal();
		priceView.setText(String.format("￥%.2f", setmeal.stdPrice));
		addPriceView.setText(String.format("￥%.2f", setmeal.optionTotal));
		allPriceView.setText(String.format("￥%.2f", setmeal.totalPrice));
	}
	
	/**
	 * Show a dialog to select replaced items.
	 * 
	 * 加载可替换项
	 * 
	 * @param entry
	 * 					当前项目
	 */
	private void showReplaceDialog(final SetMealEntry entry) {
		// The entry's detail id selects its replacement rows, and its current code is remembered
		// so the adapter can tick that row.
		String setMealDtId = entry.setMealDtId;
		selectedCode = entry.itemCode;
		
		// rowid is aliased to _id because CursorAdapter needs an _id column.
		String sql = String.format("select rowid as _id, * from SetMeal_Rep where cSetMealDTID='%s'", setMealDtId);
		// The cursor from an earlier dialog is closed before the field is overwritten; onDestroy
		// closes the last one.
		if (replaceCursor != null && !replaceCursor.isClosed()) {
			replaceCursor.close();
		}
		getWindowManager();
		
		replaceCursor = database.query(sql, null);
		final ReplaceItemAdapter replaceAdapter = new ReplaceItemAdapter(this, replaceCursor);
		final com.flyco.dialog.widget.NormalListDialog dialog = new com.flyco.dialog.widget.NormalListDialog(this, replaceAdapter);
		
		dialog.title("请选择替换条目")
			.titleBgColor(getResources().getColor(R.color.green_btn_normal))
			.lvBgColor(getResources().getColor(R.color.white_bg_item))
			.widthScale(0.93f);	//	宽度比率
		dialog.show(R.style.myDialogAnim);
		dialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row's tag is the ReplaceItemHolder built in ReplaceItemAdapter.bindView,
				// whose c field holds that row's cCode.
				ReplaceItemHolder holder = (ReplaceItemHolder) view.getTag();
				final String itemCode = holder.c;
				if (!entry.defaultItemCode.equals(itemCode))
				{
					if (entry.itemCode.equals(itemCode)) {
						setmeal.loadDefaultItem(entry.index);
					} else {
						setmeal.loadReplacedItem(entry.index, itemCode);
					}
					//refresh views
					needAdapter.notifyDataSetChanged();
					refreshPrices();
					dialog.dismiss();
				}
			}
		});		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The extras name a position in setMealItems and the chosen code; a missing index
				// falls back to 0.
				int index = data.getIntExtra("index", 0);
				String itemCode = data.getStringExtra("itemCode");
				final SetMealEntry entry = setmeal.setMealItems.get(index);
				// Nothing changes when the returned code is already the current one; going back to
				// the default code reloads the default item, and any other code is loaded as the
				// replacement.
				if (!entry.itemCode.equals(itemCode))
				{
					if (entry.defaultItemCode.equals(itemCode)) {
						setmeal.loadDefaultItem(index);
					} else {
						setmeal.loadReplacedItem(index, itemCode);
					}
					//refresh views
					needAdapter.notifyDataSetChanged();
					refreshPrices();
				}
			}
			break;
		}
	}

	
	private class ReplaceClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The click lands on the ll_replace panel; the NeedItemHolder is read from the view
			// two parents up, the row root tagged in NeedItemAdapter.getView.
			NeedItemHolder holder = (NeedItemHolder) ((LinearLayout) v.getParent().getParent()).getTag();
			if (holder != null) {
				// b holds the entry's replaceCount, so the dialog opens only for entries with at
				// least one replacement; a is the entry's index into setMealItems.
				if (holder.b > 0) {
					//get associate setmeal item (for replacement)
					SetMealEntry setmealEntry = setmeal.setMealItems.get(holder.a);
					showReplaceDialog(setmealEntry);
				}
			}
		}
	}	
	
	public class ReplaceItemAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		
		public ReplaceItemAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView only inflates, so the holder is created on the first bind of each row view
			// and reused from its tag after that.
			ReplaceItemHolder holder = (ReplaceItemHolder) view.getTag();
			if (holder == null) {
				//绑定视图
				holder = new ReplaceItemHolder();
				holder.g = (CheckBox) view.findViewById(R.id.cb_state);
				holder.b = (TextView) view.findViewById(R.id.tv_name);
				holder.e = (TextView) view.findViewById(R.id.tv_add_price);
				holder.d = (RelativeLayout) view.findViewById(R.id.rl_add_price);
				holder.f = (TextView)view.findViewById(R.id.tv_count);
				view.setTag(holder);
			}
			holder.a = cursor.getPosition();
			holder.c = cursor.getString(cursor.getColumnIndex("cCode"));
			holder.b.setText(cursor.getString(cursor.getColumnIndex("cName")));
			holder.f.setText(cursor.getString(cursor.getColumnIndex("mQty")));
			// The add-on price and unit are shown as stored text, so mOptionAddPr 5 with unit bowl
			// reads +￥5/bowl.
			holder.e.setText(String.format("+￥%s/%s", cursor.getString(cursor.getColumnIndex("mOptionAddPr")), cursor.getString(cursor.getColumnIndex("cUnitName"))));
			
			//选中检测
			if (holder.c.equals(selectedCode)) {
				holder.g.setChecked(true);
			} else {
				holder.g.setChecked(false);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.item_setmeal_replace, null);
		}
		
	}
	public class ReplaceItemHolder {
		/** index */
		public int a;
		/** 名称 */
		public TextView b;
		/** 选中项目Code */
		public String c;
		/** 价格说明面板 */
		public RelativeLayout d;
		/** 价格 */
		public TextView e;
		/** 份数 */
		public TextView f;
		/** 选中标志 */
		public CheckBox g;
	}
	
	//**** Adapter for "需选项" part group
	/**
	 * 必选组Adapter
	 */
	public class NeedItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<SetMealEntry> items;
		
		public NeedItemAdapter(Context context, List<SetMealEntry> itemList) {
			inflater = LayoutInflater.from(context);
			items = itemList;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NeedItemHolder holder;
			// Row views are recycled: a new one gets its holder and the replace click listener
			// once, and a reused one takes the holder from its tag.
			if (convertView == null) {
				//绑定视图
				holder = new NeedItemHolder();
				convertView = inflater.inflate(R.layout.item_setmeal_need, null);
				holder.c = (TextView) convertView.findViewById(R.id.tv_name);
				holder.d = (TextView) convertView.findViewById(R.id.tv_count);
				holder.e = (LinearLayout)convertView.findViewById(R.id.ll_replace);
				holder.e.setOnClickListener(replaceListener);
				holder.c.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (NeedItemHolder) convertView.getTag();
			}
			SetMealEntry current = items.get(position);
			// A star before the name marks an entry that no longer carries its default item.
			if (current.itemCode.equals(current.defaultItemCode)) {
				holder.c.setText(String.format("%s", current.itemName));
			} else {
				holder.c.setText(String.format("*%s", current.itemName));
			}
			// a keeps the entry's index into setMealItems rather than the list position, since
			// ReplaceClickListener looks entries up there.
			holder.a = items.get(position).index;
			holder.d.setText(String.valueOf(current.quantity));
			holder.b = current.replaceCount;
			// The replace panel shows only for entries that have replacements.
			if (current.replaceCount > 0) {
				holder.e.setVisibility(View.VISIBLE);
			} else {
				holder.e.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * 必选项目视图缓存
	 */
	public final class NeedItemHolder {
		/** index */
		public int a;
		/** 是否可以替换 */
		public int b;
		/** 名称 */
		public TextView c;
		/** 数量 */
		public TextView d;
		/**替换*/
		public LinearLayout e;
	}
	
	//**** Common Adapter for "可选项" part group
	
	public class CheckItemAdapter extends BaseListAdapter<SetMealEntry> {

		public CheckItemAdapter(Context context, List<SetMealEntry> items,
				int layoutId) {
			super(context, items, layoutId);
		}

		@Override
		public void convert(CommonViewHolder holder, SetMealEntry current) {
			holder.setText(R.id.tv_name, current.itemName);
			holder.setText(R.id.tv_count, String.valueOf(current.quantity));
			holder.setText(R.id.tv_add_price, String.format("+￥%.2f /%s", current.optionAddPrice, current.unitName));
			//index is invisible
			holder.setText(R.id.tv_index, ""+current.index);
			
			// 添加和减少按钮
			holder.findView(R.id.iv_add).setTag(holder);
			holder.findView(R.id.iv_add).setOnClickListener(addListener);
			holder.findView(R.id.iv_sub).setTag(holder);
			holder.findView(R.id.iv_sub).setOnClickListener(subtractListener);
			
			// The add-on price is shown only when it is positive.
			if (current.optionAddPrice > 0) {
				holder.findView(R.id.tv_add_price).setVisibility(View.VISIBLE);
			} else {
				holder.findView(R.id.tv_add_price).setVisibility(View.GONE);
			}
			
			// Add always stays visible; subtract appears only once the entry is selected, and
			// INVISIBLE keeps its space in the row.
			if (current.selected) {
				holder.findView(R.id.iv_add).setVisibility(View.VISIBLE);
				holder.findView(R.id.iv_sub).setVisibility(View.VISIBLE);
			} else {
				holder.findView(R.id.iv_add).setVisibility(View.VISIBLE);
				holder.findView(R.id.iv_sub).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private class AddListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			//set selected item and checking
			CommonViewHolder holder = (CommonViewHolder) target.getTag();
			if (holder != null) {
				// The lookup relies on index being the entry's position in setMealItems.
				SetMealEntry entry = setmeal.setMealItems.get(Integer.valueOf(holder.getText(R.id.tv_index)));
				// With editQtyFlag 0 an entry can only be switched on, and a second tap shows a
				// toast saying the item cannot be picked more than once.
				if (setmeal.editQtyFlag == 0) {
					if (entry.selected) {
						Toast.makeText(Mob_Add_Setmeal.this, "该品项不可多选", Toast.LENGTH_SHORT).show();
					} else {
						entry.selected = true;
					}
				} else {
					// When quantities can be edited, the first tap on an unselected entry at base
					// quantity selects it and later taps add one: with baseQty 1, taps give
					// selected at 1, then 2, then 3.
					if (entry.quantity == entry.baseQty) {
						if (entry.selected) {
							entry.quantity += 1;
						} else {
							entry.selected = true;
						}
					} else {
						entry.quantity += 1;
					}
				}
				checkAdapter.notifyDataSetChanged();
				refreshPrices();
			}
			
		}
	}
	
	private class SubtractListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			//set selected item and checking
			CommonViewHolder holder = (CommonViewHolder) target.getTag();
			if (holder != null) {
				SetMealEntry entry = setmeal.setMealItems.get(Integer.valueOf(holder.getText(R.id.tv_index)));
				// Quantity falls by one while it stays at or above baseQty; the tap that would go
				// below deselects the entry and leaves the quantity at base. With baseQty 1, 2
				// becomes 1, and 1 becomes unselected.
				if (entry.quantity - 1 >= entry.baseQty) {
					entry.quantity -= 1;
				} else {
					entry.selected = false;
				}					
				checkAdapter.notifyDataSetChanged();
				refreshPrices();
			}
		}
		
	}
	
	private class CheckToggleListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			//set selected item and checking
			NeedItemHolder holder = (NeedItemHolder) ((LinearLayout) target.getParent().getParent()).getTag();
			if (holder != null) {
				SetMealEntry entry = setmeal.setMealItems.get(holder.a);
				entry.selected = !entry.selected;
				checkAdapter.notifyDataSetChanged();
				refreshPrices();
			}
		}
	}
	
	private class SelectItemListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			//set selected and open panel
			NeedItemHolder holder = ((NeedItemHolder) ((LinearLayout) target).getTag());
			if (holder != null) {
				if (selectedPosition < 0) {
					selectedPosition = holder.a;
				} 

				if (holder.a == selectedPosition) {
					selectedFlag = !selectedFlag;
				} else {
					selectedFlag = true;
				}

				selectedPosition = holder.a;
				checkAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the screen with the push-up animation on key-down, and the event is still
		// passed on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		return super.dispatchKeyEvent(event);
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
	protected void onDestroy() {
		// Closes the cursor of the last replacement dialog.
		if (replaceCursor != null && !replaceCursor.isClosed()) {
			replaceCursor.close();
		}
		super.onDestroy();
	}
}
