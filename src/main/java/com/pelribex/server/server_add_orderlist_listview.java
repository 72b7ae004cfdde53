package com.pelribex.server;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.server.mobilephone.Mob_Add_Setmeal;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.server.mobilephone.request.Mob_Request;
import com.pelribex.utils.MessageTip;

/**
 * The dishes inside the old ordering screen (Mob_Add_Orderlist), by the screen's where clause and
 * order. Tapping a dish orders it for the current table like the other ordering screens: sold out
 * is refused, a set meal opens its choices, otherwise the dish is added at once (quick add) or its
 * request screen opens; screens opened here answer the ordering screen (request code 0).
 */
public class server_add_orderlist_listview extends TCSLActivity {
	public OrderCart callback;
	private ListView listView;
	private ImageView emptyImage;
	private PosOrderStore orderStore;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_add_order_listview);
		listView = (ListView) findViewById(R.id.lvAddOrder);
		emptyImage = (ImageView) findViewById(R.id.imgCai);
		orderStore = new PosOrderStore(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cursor.moveToPosition(position);
				addItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getInt(6));
			}
		});
	}

	/** The text searched for, bound where the where clause holds ?1 (anywhere in it) and ?2 (at its start). */
	public String searchKey = "";

	/** Lists the dishes that are not stopped, where = " Where ..." and orderBy = " column ASC|DESC ". */
	public final void query(String where, String orderBy) {
		if (cursor != null)
			cursor.close();
		String[] args = where.contains("?") ? new String[] { "%" + searchKey + "%", searchKey + "%" } : null;
		cursor = common.getDataDb().rawQuery("SELECT cItemID as _id, cName, mStdPr, cCode, iSelloutFlg, iSetMealFlg, iSetMealPrType"
				+ " FROM ItemView " + where + " and iStopFlg=0 ORDER BY " + orderBy, args);
		emptyImage.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { "cName", "mStdPr" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	private void addItem(String itemId, String name, String price, String code, int sellOut, int setMeal, int setMealType) {
		Intent intent = new Intent();
		if (sellOut == 1) {
			new MessageTip(this).show("该菜品已经沽清，不能进行加单！");
			return;
		} else if (setMeal == 1 && setMealType == 1) {
			new MessageTip(this).show("不支持宴会套餐，请您去前台操作！");
			return;
		} else if (setMeal == 1) {
			intent.setClass(this, Mob_Add_Setmeal.class);
			intent.putExtra("cSetMealCode", code);
			intent.putExtra("iSOLDID", -1);
		} else if (common.isQuickAddOrder()) {
			orderStore.addItem(itemId);
			callback.onItemAdded(name, price);
			callback.refreshOrderCount();
			return;
		} else {
			intent.setClass(this, Mob_Request.class);
			intent.putExtra("ItemName", name);
			intent.putExtra("Type", "AddOrder");
			intent.putExtra("ItemID", itemId);
			intent.putExtra("SOLDID", "");
			intent.putExtra("SetMealFlg", 0);
		}
		getParent().startActivityForResult(intent, 0);
		callback.applyBottomTransition();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		super.onDestroy();
	}
}
