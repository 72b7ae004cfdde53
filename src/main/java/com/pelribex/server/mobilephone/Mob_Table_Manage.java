/*
 * Lets the user toggle which tables are selected by inserting or deleting rows in Point_Select of
 * the manage database. Areas from Point_Area fill a horizontal RecyclerView, preceded by an extra
 * "全部" entry; choosing one rebuilds areaFilter and reloads the table grid. Grid rows come from
 * Point_Table filtered by areaFilter and stateFilter; a click reads the row's TableManageGridBean
 * tag, writes the change and reloads. Back key and back button both finish with RESULT_OK, and
 * onDestroy closes any open cursors.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.adapter.AreaAdapter;
import com.pelribex.adapter.TableManageGridAdapter;
import com.pelribex.bean.TableManageGridBean;
import com.pelribex.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Mob_Table_Manage extends TCSLFragmentActivity {

	private ImageView backButton;
	private RecyclerView areaRecycler;
	private GridView tableGrid;

	/**
	 * Area entries for the adapter; index 0 is always the "全部" entry added in loadAreas.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private DbHelper dbHelper;
	private Cursor areaCursor;
	private Cursor tableCursor;
	private Cursor spareCursor;
	private TableManageGridAdapter tableAdapter;
	private AreaAdapter areaAdapter;

	private final int columnCount = 3;
	private int sleectedIndex;
	private AreaSelectListener areaListener;

	/**
	 * Both filters are pasted into the WHERE clause of loadTables; 1=1 means no restriction, and
	 * stateFilter stays 1=1 in this class.
	 */
	private String areaFilter = "1=1";
	private String stateFilter = "1=1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_table_manage_v4);

		initViews();
		initData();
		initListeners();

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
	protected void onDestroy() {
		if(areaCursor!=null && !areaCursor.isClosed()){
			areaCursor.close();
		}
		if(tableCursor!=null && !tableCursor.isClosed()){
			tableCursor.close();
		}
		if(spareCursor!=null && !spareCursor.isClosed()){
			spareCursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// Only ACTION_DOWN of the back key is consumed, giving the same RESULT_OK exit as the back
		// button.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	private void initViews() {
		this.backButton 	= (ImageView) this.findViewById(R.id.table_manage_back);
		this.areaRecycler 	= (RecyclerView)this.findViewById(R.id.table_manage_area);
		this.tableGrid 		= (GridView) this.findViewById(R.id.table_manage_grid);
		this.findViewById(R.id.table_manage_warning).setVisibility(View.VISIBLE);
	}

	private void initData() {
		dbHelper 		= appState.getManageDb();
		list = new ArrayList<HashMap<String, Object>>();
		sleectedIndex = 0;
		// Areas load before tables; both run before initListeners.
		loadAreas();
		loadTables();
	}

	private void initListeners() {
		this.areaListener = new AreaSelectListener();
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clicks on a view without a bean tag are ignored.
				TableManageGridBean bean = (TableManageGridBean) view.getTag();
				if (bean != null) {
					String sql;
					Object[] args;
					// Flag 0 inserts a selection row with the table code and point ID; any other
					// flag deletes every Point_Select row for that code.
					if (bean.getFlag() == 0) {
						sql = "INSERT INTO Point_Select (cCode,cPointID) VALUES (? , ?)";
						args = new Object[]{bean.getTableCode(), bean.getTableID()};
					} else {
						sql = "DELETE FROM Point_Select WHERE cCode=?";
						args = new Object[]{bean.getTableCode()};
					}
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL(sql, args);
					// Re-queries so the grid shows the changed selection.
					loadTables();
				}
			}
		});
	}

	private void loadAreas() {
		list.clear();
		HashMap<String, Object> item = null;

		// The constant 0 fills _id; only columns 1 and 2 are read below.
		String sql = "SELECT 0 as _id,cAreaID,cName FROM [Point_Area]";
		areaCursor = dbHelper.query(sql, null);
		// 加入特殊区域，全部
		item = new HashMap<String, Object>();

		// Its cAreaID is the "no filter" value, matching the reset done for index 0 in
		// onAreaSelected.
		item.put("cAreaID", "1=1");
		item.put("cName", "全部");
		list.add(item);

		try {
			while (areaCursor.moveToNext()) {
				item = new HashMap<String, Object>();

				item.put("cAreaID", areaCursor.getString(1));
				item.put("cName", areaCursor.getString(2));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally because the list keeps copied strings and the cursor is not needed
			// afterwards.
			areaCursor.close();
		}

		areaAdapter = new AreaAdapter(list);
		// loadAreas runs from initData before initListeners, so the listener is created here and
		// this instance is the one the adapter keeps.
		if (this.areaListener == null) {
			areaListener = new AreaSelectListener();
		}
		areaAdapter.setOnAreaSelectListener(areaListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        /*设置布局管理器*/
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		this.areaRecycler.setLayoutManager(layoutManager);
		this.areaRecycler.setItemAnimator(new DefaultItemAnimator());
		this.areaRecycler.setAdapter(areaAdapter);
	}

	private void loadTables() {

		// The previous cursor is closed before its field is replaced by the new query.
		if (tableCursor != null && !tableCursor.isClosed()) {
			tableCursor.close();
		}

		// With area code A1 this becomes "... where cAreaID='A1' and 1=1 order by cCode".
		String sql = "SELECT cCode as _id,cName, Flag,cPointID  FROM Point_Table where "
				+ areaFilter + " and " + stateFilter + " order by cCode";
		tableCursor = dbHelper.query(sql, null);

		// The adapter is created once; later loads only swap its cursor.
		if (tableAdapter != null) {
			tableAdapter.changeCursor(tableCursor);
		} else {
			tableAdapter = new TableManageGridAdapter(this,
					R.layout.adapter_table_state_grid_item, tableCursor,
					new String[]{"_id"}, new int[]{R.id.tvTable}, 0);
			tableGrid.setAdapter(tableAdapter);
		}
	}

	private class AreaSelectListener implements AreaAdapter.AreaSelectListener {

		@Override
		public void onAreaSelected(int index, String code) {
			areaAdapter.setSelectedPosition(index);
			areaAdapter.notifyDataSetChanged();
			// Index 0 is the "全部" entry, so the area restriction is dropped; a code like O'Hare
			// becomes cAreaID='O''Hare'.
			if (index == 0) {
				areaFilter = "1=1";
			} else {
				// 转义单引号，防止拼接的条件被破坏
				areaFilter = "cAreaID='" + String.valueOf(code).replace("'", "''") + "'";
			}
			loadTables();
		}
		
	}
}
