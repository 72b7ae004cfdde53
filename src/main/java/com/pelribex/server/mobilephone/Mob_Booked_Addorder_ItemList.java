/*
 * Shows the menu items of the local database as a list and lets the user add them to the order of
 * the reservation given by the RvID intent extra. loadItems builds and runs the item query, then
 * hands the cursor to ItemAdapter. For each row, ItemAdapter picks a flag badge, a colour and the
 * add controls. Each row's ItemViewHolder is stored as a tag on its clickable views, so the five
 * shared listeners can read that row's data. The listeners change the order through
 * OnlineRvManager, rebind the list and update cart, so cart must be assigned before any click.
 */
package com.pelribex.server.mobilephone;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.OnlineRvManager;
import com.pelribex.db.DbHelper;
import com.pelribex.server.OrderCart;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.ScreenUtil;

public class Mob_Booked_Addorder_ItemList extends TCSLActivity {
	
	private ImageView emptyImage;

	/**
	 * sqlQuery is chosen by loadItems from the order mode; whereClause and orderByClause start
	 * from the intent extras and are overwritten with the arguments of each loadItems call.
	 */
	private String sqlQuery;
	private String whereClause;
	private String orderByClause;
	
	private ListView listView;

	/**
	 * These are pixel widths for the flag badge; the wide one is used only for sale-limited items
	 * so that the remaining quantity fits.
	 */
	private int normalWidth;
	private int wideWidth;
	
	private ItemAdapter adapter;
	/**
	 * One instance of each listener serves every row, and each finds its row through the clicked
	 * view's ItemViewHolder tag.
	 */
	public ItemClickListener itemClickListener;
	private NameClickListener nameClickListener;
	public AddListener addListener;
	public IncreaseListener increaseListener;
	public DecreaseListener decreaseListener;

	public OrderCart cart;

	private Cursor cursor;
	private Cursor oldCursor;
	private DbHelper dbHelper;
	private OnlineRvManager orderManager;
	
	/**
	 * The reservation id passed to every OnlineRvManager call, so items are looked up and changed
	 * on that order only.
	 */
	private String rvId;
	
	private MessageTip messageHelper;//消息提示类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_add_order_listview);
		
		emptyImage= (ImageView) this.findViewById(R.id.imgCai);
		
		whereClause = getIntent().getStringExtra("cWhere");
		orderByClause = getIntent().getStringExtra("cOrderBy");
		rvId = getIntent().getStringExtra("RvID");

		messageHelper=new MessageTip(this);
		
		// 25 dp and 50 dp are converted once here, so bindView does not convert them for every
		// row.
		normalWidth = ScreenUtil.getInstance().dpToPx(25.0F);
		wideWidth = ScreenUtil.getInstance().dpToPx(50.0F);

		listView = (ListView) findViewById(R.id.lvAddOrder);
		dbHelper = appConfig.getDataDb();
		orderManager = new OnlineRvManager(Mob_Booked_Addorder_ItemList.this);
		
		// The listeners are created here and loadItems does not run in onCreate, so loadItems must
		// be called after onCreate has finished.
		itemClickListener = new ItemClickListener();
		nameClickListener = new NameClickListener();
		addListener = new AddListener();
		increaseListener = new IncreaseListener();
		decreaseListener = new DecreaseListener();
	}

	/**
	 * The where text goes straight after the FROM clause and gets " and iStopFlg=0 " appended, so
	 * it must be a full condition that starts with WHERE. For example, "WHERE cItemClasID='01'"
	 * with orderBy "cCode" yields "... FROM ItemView WHERE cItemClasID='01'  and iStopFlg=0  ORDER
	 * BY cCode".
	 */
	public final void loadItems(String where, String orderBy) {
		// Mode 0 reads PadItemView_Custom and takes the class id from TCB_PadItemClass_Custom_Item
		// through a subquery; any other mode reads ItemView and its own cItemClasID column. Both
		// queries alias cItemID as _id, which CursorAdapter requires.
		if (appConfig.getOrderMode() == 0)
			sqlQuery = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,(select tpci.cItemClasID from TCB_PadItemClass_Custom_Item tpci where tpci.cItemID = pc.cItemID) as cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM PadItemView_Custom pc";
		else
			sqlQuery = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
				+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView";
		// The previous result cursor is closed before this field is replaced by the new query.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Stopped items (iStopFlg other than 0) are filtered out whatever condition the caller
		// passes.
		String newWhere = where +" and iStopFlg=0 ";
		whereClause = where;
		orderByClause = orderBy;
		String sql = String.format("%s %s %s", sqlQuery, newWhere, "ORDER BY " + orderByClause);
		cursor = dbHelper.rawQuery(sql, null);

		// An empty result hides the list and shows the placeholder image, and the adapter is left
		// unchanged.
		if (cursor.getCount() == 0) { // 为空时显示图片
			emptyImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			// The existing adapter is reused: changeCursor swaps in the new cursor and closes the
			// one it held.
			if (adapter != null) {
				adapter.changeCursor(cursor);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ItemAdapter(Mob_Booked_Addorder_ItemList.this,cursor);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cursors are closed before the database helper, and both before super.onDestroy.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (oldCursor != null && !oldCursor.isClosed()) {
			oldCursor.close();
		}
		dbHelper.close();
		super.onDestroy();
	}

	public final class ItemAdapter extends CursorAdapter {
		private LayoutInflater inflater;

		public ItemAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.mob_list_add_order, null);
		}

		/**
		 * Rows are recycled, so every field and view state below is set again on each bind rather
		 * than only when the holder is first created.
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			// The view lookups are cached in a holder on the row's tag the first time the row is
			// bound, so later binds skip findViewById.
			ItemViewHolder holder = (ItemViewHolder) view.getTag();

			if (holder == null) {
				holder = new ItemViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.tvName);
				holder.priceView = (TextView) view.findViewById(R.id.tvPrice);
				holder.flagButton = (Button) view.findViewById(R.id.btnFlag);
				holder.itemLayout = (LinearLayout) view.findViewById(R.id.llListItem);
				holder.addSingleLayout = (LinearLayout) view.findViewById(R.id.llAddSingle);
				holder.addDoublesLayout = (RelativeLayout) view .findViewById(R.id.rlAddDoubles);
				holder.addButton = (Button) view.findViewById(R.id.btnAddItem);
				holder.countIncButton = (Button) view.findViewById(R.id.btnCountInc);
				holder.countDecButton = (Button) view.findViewById(R.id.btnCountDec);
				holder.countView = (TextView) view.findViewById(R.id.tvCount);
				view.setTag(holder);
			}

			holder.itemId = cursor.getString(cursor.getColumnIndex("_id"));
			holder.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
			holder.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
			holder.setMealPrType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
			holder.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));

			holder.nameView.setText(cursor.getString(cursor.getColumnIndex("cName")));
			// The price shows two decimals followed by the unit, e.g. 12.5 with unit "kg" gives
			// "12.50/kg".
			holder.priceView.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("mStdPr")))
							+ "/" + cursor.getString(cursor.getColumnIndex("cUnitName")));
			holder.saleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
			
			// Flag 9无标识 0时价 1新品 2促销 3推荐 4套餐 5限量 6临时 7沽清
			int flagType = 9;
			// Later checks overwrite earlier ones, so the last matching flag wins: sold-out beats
			// temporary, sale-limit, set meal, recommended, promotion, new and current price in
			// that order. An item that is both new and sold out gets 7.
			if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1)
				flagType = 0;
			if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1)
				flagType = 1;
			if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1)
				flagType = 2;
			if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1)
				flagType = 3;
			if (holder.setMealFlag == 1)
				flagType = 4;
			if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1)
				flagType = 5;
			if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1)
				flagType = 6;
			if (holder.selloutFlag == 1)
				flagType = 7;

			// Only the sale-limit badge is widened and shows mCurrSaleQty; the others are reset to
			// normal width with empty text so that a recycled row does not keep an old quantity.
			ViewGroup.LayoutParams params = holder.flagButton.getLayoutParams();
			if (flagType == 5) {
				params.width = wideWidth;
				holder.flagButton.setText(String.valueOf(holder.saleQty));
			} 
			else {
				params.width = normalWidth;
				holder.flagButton.setText("");
			}
			holder.flagButton.setLayoutParams(params);
			
			switch (flagType) {
			case 0:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_shi);
				break;
			case 1:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_xin);
				break;
			case 2:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_cu);
				break;
			case 3:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_tui);
				break;
			case 4:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_tao);
				break;
			case 5:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_xian);
				break;
			case 6:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_lin);
				break;
			case 7:
				holder.flagButton.setVisibility(View.VISIBLE);
				holder.flagButton.setBackgroundResource(R.drawable.mob_gu);
				break;
			default:
				holder.flagButton.setVisibility(View.GONE);
				break;
			}

			// Items already on this reservation's order are drawn red and the others black; both
			// branches set the colour because of recycling.
			if (orderManager.hasItem(rvId,holder.itemCode)) {
				holder.nameView.setTextColor(getResources().getColor(R.color.red));
				holder.priceView.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.nameView.setTextColor(getResources().getColor(R.color.black));
				holder.priceView.setTextColor(getResources().getColor(
						R.color.black));
			}
			// In add-as-new-line mode every row shows the single add button. Otherwise, rows
			// already ordered show the plus and minus controls with the quantity from the manager,
			// and the rest show add with a count of "1".
			if (appConfig.isAddAsNewLine()) {
				holder.addSingleLayout.setVisibility(View.VISIBLE);
				holder.addDoublesLayout.setVisibility(View.GONE);
			} else {
				if (orderManager.hasItem(rvId,holder.itemCode)) {
					holder.addDoublesLayout.setVisibility(View.VISIBLE);
					holder.addSingleLayout.setVisibility(View.GONE);
					holder.countView.setText(orderManager.getItemQty(rvId,holder.itemCode));
				} else {
					holder.addSingleLayout.setVisibility(View.VISIBLE);
					holder.addDoublesLayout.setVisibility(View.GONE);
					holder.countView.setText("1");
				}
			}

			// The same holder is tagged on the row layout, name and all three buttons, so any
			// listener can reach the row's data.
			holder.itemLayout.setOnClickListener(itemClickListener);
			holder.itemLayout.setTag(holder);
			holder.nameView.setTag(holder);
			holder.nameView.setOnClickListener(nameClickListener);
			holder.addButton.setOnClickListener(addListener);
			holder.addButton.setTag(holder);
			holder.countIncButton.setOnClickListener(increaseListener);
			holder.countIncButton.setTag(holder);
			holder.countDecButton.setOnClickListener(decreaseListener);
			holder.countDecButton.setTag(holder);
		}
	}
	
	/**
	 * Sold-out items, and set meals with iSetMealPrType 1, are refused with a message; any other
	 * item is added or incremented.
	 */
	private final class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
				ItemViewHolder holder = (ItemViewHolder) view.getTag();
				if (holder != null) {
					if (holder.selloutFlag == 1)
					{
						messageHelper.show("该菜品已经沽清，不能进行加单！");
					}
					else if (holder.setMealFlag == 1 && holder.setMealPrType == 1) {
						messageHelper.show("不支持宴会套餐，请您去前台操作！");
					}
					else{
						//加单
						if (orderManager.hasItem(rvId,holder.itemCode)) {
							if (appConfig.isAddAsNewLine()) {
								orderManager.addItem(holder.itemCode, 1.0, rvId, "");
								cart.onItemAdded(holder.nameView.getText().toString(),holder.priceView.getText().toString());
							} else {
								int tot=orderManager.getItemId(rvId,holder.itemCode);
								Double count=Double.valueOf(holder.countView.getText().toString().trim());
								try {
									orderManager.updateQty(String.valueOf(tot),count+1);
								} catch (Exception ex) {
									// A failed update only shows a toast, and the list and cart
									// are still refreshed afterwards.
									Toast.makeText(getApplicationContext(),
											"数据异常！", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							orderManager.addItem(holder.itemCode,1.0,rvId, "");
							cart.onItemAdded(holder.nameView.getText().toString(),holder.priceView.getText().toString());
						}
						// Rebinding makes the rows reread colours, counts and controls from the
						// manager after the change.
						adapter.notifyDataSetChanged();
						cart.refreshOrderCount();
					}
				}
		}
	}

	private final class NameClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if (holder != null) {
				// A click on the name is passed on to the row's click, so the same rules apply to
				// it.
				holder.itemLayout.performClick();
			}
		}
	}

	/**
	 * Adds a new line of quantity 1 whether or not the item is already on the order, after the
	 * same sold-out and set-meal checks as a row click.
	 */
	private final class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if (holder != null) {
				if (holder.selloutFlag == 1){
					messageHelper.show("该菜品已经沽清，不能进行加单！");
				}
				else if (holder.setMealFlag == 1 && holder.setMealPrType == 1) {
					messageHelper.show("不支持宴会套餐，请您去前台操作！");
				}
				else{
					orderManager.addItem(holder.itemCode, 1.0,rvId, "");

					cart.onItemAdded(holder.nameView.getText().toString(),holder.priceView.getText().toString());
					adapter.notifyDataSetChanged();
					cart.refreshOrderCount();
				}
			}

		}
	}

	/**
	 * Makes no sold-out or set-meal check. It acts on the order line found for this item and sets
	 * it to the displayed count plus one.
	 */
	private final class IncreaseListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if (holder != null) {
				int tot=orderManager.getItemId(rvId,holder.itemCode);
				Double count=Double.valueOf(holder.countView.getText().toString().trim());
				try {
					orderManager.updateQty(String.valueOf(tot),count+1);
				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "数据异常！",
							Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
				cart.refreshOrderCount();
			}
		}
	}

	/**
	 * Subtracts one from the displayed count and saves the result if it is still positive;
	 * otherwise it deletes the whole line, e.g. "1" gives 0, so deleteItem is called.
	 */
	private final class DecreaseListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ItemViewHolder holder = (ItemViewHolder) view.getTag();
			if (holder != null) {
				int tot=orderManager.getItemId(rvId,holder.itemCode);
				Double count=Double.valueOf(holder.countView.getText().toString().trim())-1;
				if (count > 0) {
					try{
						orderManager.updateQty(String.valueOf(tot),count);
					}
					catch(Exception ex){
						Toast.makeText(getApplicationContext(), "数据异常！",
								Toast.LENGTH_SHORT).show();
					}
				} 
				else if(count<=0){
					orderManager.deleteItem(String.valueOf(tot));
				}
				adapter.notifyDataSetChanged();
				cart.refreshOrderCount();
			}
		}
	}

	public final class ItemViewHolder {
		public String itemId;
		public String itemCode;
		public int setMealFlag;
		public int setMealPrType;
		public int selloutFlag;
		public LinearLayout itemLayout;
		public TextView nameView;
		public TextView priceView;
		public Button flagButton;
		/**
		 * Holds mCurrSaleQty, which is shown on the badge only when the sale-limit flag wins.
		 */
		private int saleQty = 0;
		public LinearLayout addSingleLayout;
		public Button addButton;
		public RelativeLayout addDoublesLayout;
		public Button countIncButton;
		public Button countDecButton;
		public TextView countView;
	}
	
}
