/*
 * Lists the level-2 dish classes from the local database in a plain list and gives the id of the
 * tapped class to the callback. onCreate builds the list and its click handler. load fills the
 * list, so it must run after onCreate. Ids and names are kept in two parallel lists, filled in the
 * same cursor order, so a row's position also indexes its id.
 */
package com.pelribex.server;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelribex.TCSLActivity;

import java.util.ArrayList;

/**
 * The dish classes (TCB_ItemClass, level 2) inside the old ordering screen
 * (Mob_Add_Orderlist): picking one tells {@link #callback} its cItemClasID.
 */
public class server_add_orderlist_itemclass extends TCSLActivity {
	/**
	 * Must be set before the first tap, because the click handler calls it without a null check.
	 */
	public OrderCart callback;
	private ListView listView;
	private final ArrayList<String> classIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callback.onItemClassSelected(classIds.get(position));
			}
		});
	}

	/** Lists the classes from the local database. */
	public final void load() {
		ArrayList<String> names = new ArrayList<String>();
		// Clearing the ids before refilling keeps them in step with the new adapter's rows when
		// load runs again.
		classIds.clear();
		Cursor cursor = common.getDataDb().rawQuery("SELECT cItemClasID, cName FROM TCB_ItemClass WHERE iLevel = 2 ORDER BY cCode", null);
		try {
			while (cursor.moveToNext()) {
				classIds.add(cursor.getString(0));
				names.add(cursor.getString(1));
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
