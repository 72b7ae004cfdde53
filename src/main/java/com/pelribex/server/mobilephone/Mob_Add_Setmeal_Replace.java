/*
 * Shows the replacement rows of one set-meal detail, read from SetMeal_Rep, and lets the user tick
 * one of them. The intent supplies the detail id, the currently chosen code and an original code.
 * The toggle and panel listeners only change selectedItemCode, selectedPosition and selectedFlag
 * and call notifyDataSetChanged, and bindView redraws every row from those fields. The complete
 * button hands the chosen code back under itemCode with RESULT_OK.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.utils.MarqueeText;

/**
 * 套餐项目替换
 */
@Deprecated
public class Mob_Add_Setmeal_Replace extends TCSLFragmentActivity {
	
	private Button returnButton;
	private Button completeButton;
	
	private MarqueeText titleView;
	private ListView itemListView;
	private ReplaceRowAdapter rowAdapter;

	private DbHelper database;

	private ReplaceToggleListener toggleListener;
	private SelectRowListener selectListener;
	private NameClickListener nameClickListener;

	//selected
	private int selectedPosition = -1;
	private Boolean selectedFlag= false;
	
	private String setmealCode;
	private String selectedItemCode;
	private String originalItemCode;
	
	private Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inflate view
		setContentView(R.layout.mob_add_setmeal_replace);
		// bindViews must run before loadTitle writes the title, and loadTitle opens the database
		// and sets setmealCode, both of which refreshList needs.
		bindViews();
        loadTitle();
        
        setListeners();
        
        refreshList();
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
	}
	
	private void bindViews() {
		returnButton = (Button) findViewById(R.id.btnReturn);
		completeButton = (Button) findViewById(R.id.btnComplete);
		titleView = (MarqueeText) findViewById(R.id.tvTitle);
		itemListView = (ListView) findViewById(R.id.lvItemList);
	}
	
	private void loadTitle() {
		// setmealCode holds the detail id used by both queries; selectedItemCode starts at the
		// current choice, and originalItemCode is what unticking falls back to.
		setmealCode = getIntent().getStringExtra("setMealDTID");
		selectedItemCode = getIntent().getStringExtra("itemCode");
		originalItemCode = getIntent().getStringExtra("itemRepCode");
		
		database = ConfigHelper.getDataDb();
		
		// Only the first matching row's cName is used; with no row the title is left as it was.
		String sql = String.format("select cName from SetMeal_Def where cSetMealDTID='%s'", setmealCode);
		Cursor cursor = database.query(sql, null);
		try {
			if (cursor.moveToFirst()) {
				titleView.setText(cursor.getString(0));
			}
		} finally {
			// The title cursor is closed even if reading it throws.
			cursor.close();
		}
	}
	
	private void refreshList() {
		// rowid is aliased to _id because CursorAdapter needs that column.
		String sql = String.format("select rowid as _id, * from SetMeal_Rep where cSetMealDTID='%s'", setmealCode);
		// An earlier cursor is closed before the field is replaced.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = database.query(sql, null);
		// The first call creates and attaches the adapter, and later calls swap the new cursor
		// into it.
		if (rowAdapter == null) {
			rowAdapter = new ReplaceRowAdapter(this, cursor);
			itemListView.setAdapter(rowAdapter);
		} else {
			rowAdapter.changeCursor(cursor);
		}
	}
	
	private void setListeners() {
		toggleListener = new ReplaceToggleListener();
		selectListener = new SelectRowListener();
		nameClickListener = new NameClickListener();
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
        //done
		completeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        // The launching intent is returned with itemCode overwritten, so any other extras
		        // the caller set come back too.
		        Intent i = getIntent();
				i.putExtra("itemCode", selectedItemCode);
		        
		        setResult(RESULT_OK, i);
		        
		        finish();
		        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes the screen with the push-left animation on key-down, and the event is still
		// passed on to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
		// Releases the list cursor and the database opened in loadTitle.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		database.close();
		
		super.onDestroy();
	}

	public class ReplaceRowAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		
		public ReplaceRowAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView only inflates, so the holder is built on the first bind of each row view and
			// reused from its tag after that.
			SetmealReplaceRowHolder holder = (SetmealReplaceRowHolder) view.getTag();
			if (holder == null) {
				//绑定视图
				holder = new SetmealReplaceRowHolder();
				holder.c = (TextView) view.findViewById(R.id.tvName);
				holder.d = (TextView) view.findViewById(R.id.tvPrimePrice);
				holder.e = (TextView) view.findViewById(R.id.tvCurrentPrice);
				holder.f = (TextView) view.findViewById(R.id.tvCount);
				holder.g = (Button) view.findViewById(R.id.btnSubtract);
				holder.h = (Button) view.findViewById(R.id.btnAdd);
				holder.i = (Button) view.findViewById(R.id.btnReplace);
				//checkbox for selection
				holder.j = (CheckBox) view.findViewById(R.id.chkReplace);
				holder.k = (LinearLayout) view.findViewById(R.id.llPanel);
				holder.l = (LinearLayout) view.findViewById(R.id.llCurrentPrice);
				holder.m = (LinearLayout) view.findViewById(R.id.llPanelInfo);
				view.setTag(holder);
			}
			holder.a = cursor.getPosition();
			holder.b = cursor.getString(cursor.getColumnIndex("cCode"));
			holder.c.setText(cursor.getString(cursor.getColumnIndex("cName")));
			holder.f.setText(cursor.getString(cursor.getColumnIndex("mQty")));
			holder.d.setText(String.format("￥ %s /%s", cursor.getString(cursor.getColumnIndex("mStdPr")), 
					cursor.getString(cursor.getColumnIndex("cUnitName"))));
			holder.e.setText(String.format("￥ %s /%s", cursor.getString(cursor.getColumnIndex("mOptionAddPr")),
					cursor.getString(cursor.getColumnIndex("cUnitName"))));
			
			// Only the row whose cCode equals selectedItemCode is ticked.
			if (holder.b.equals(selectedItemCode)) {
				holder.j.setChecked(true);
			} else {
				holder.j.setChecked(false);
			}
			//panel state
			if (holder.a == selectedPosition) {
				if (selectedFlag) {
					holder.m.setVisibility(View.VISIBLE);
				} else {
					holder.m.setVisibility(View.GONE);
				}
			} else {
				holder.m.setVisibility(View.GONE);
			}
			
			// The quantity and replace buttons are never shown on this screen.
			holder.g.setVisibility(View.INVISIBLE); //hide
			holder.h.setVisibility(View.INVISIBLE); //hide
			holder.i.setVisibility(View.GONE); //hide
			
			// The holder is set as tag on the checkbox, panel and name so each listener can read
			// the row's position and code.
			holder.j.setTag(holder);
			holder.j.setOnClickListener(toggleListener);
			//set panel
			holder.k.setTag(holder);
			holder.k.setOnClickListener(selectListener);
			//set item name
			holder.c.setTag(holder);
			holder.c.setOnClickListener(nameClickListener);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.mob_list_setmeal_panelinfo, null);
		}
		
	}
	
	private class NameClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			SetmealReplaceRowHolder holder = (SetmealReplaceRowHolder) target.getTag();
			if (holder != null) {
				// Tapping the name acts as a tap on the row panel.
				holder.k.performClick();
			}
		}
		
	}
	
	private class ReplaceToggleListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			SetmealReplaceRowHolder holder = (SetmealReplaceRowHolder) target.getTag();
			if (holder != null) {
				// Ticking the chosen row again reverts to the original code, and any other row
				// becomes the choice: with X chosen and O original, tapping X gives O and tapping
				// Y gives Y.
				if (holder.b.equals(selectedItemCode)) {
					selectedItemCode = originalItemCode;
				} else {
					selectedItemCode = holder.b;
				}
				rowAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class SelectRowListener implements View.OnClickListener
	{

		@Override
		public void onClick(View target) {
			//open panel
			SetmealReplaceRowHolder holder = (SetmealReplaceRowHolder) target.getTag();
			if (holder != null) {
				// The first tap starts from the tapped row, tapping the open row closes it, and
				// tapping another opens that one: from the start, row 2 opens, row 2 again closes,
				// then row 4 opens.
				if (selectedPosition < 0) {
					selectedPosition = holder.a;
				}
				if (holder.a == selectedPosition) {
					selectedFlag = !selectedFlag;
				} else {
					selectedFlag = true;
				}
				selectedPosition = holder.a;
				rowAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public final class SetmealReplaceRowHolder {
		/** Position */
		public int a;
		/** Item Code */
		public String b;
		/** 项目名称 */
		public TextView c;
		/** 原始价格 */
		public TextView d;
		/** 当前价格 */
		public TextView e;
		/** 数量Text */
		public TextView f;
		/** 减按钮 */
		public Button g;
		/** 加按钮 */
		public Button h;
		/** 替换按钮 */
		public Button i;
		/** 选中checkbox */
		public CheckBox j;
		/** 控制item的整体显示 */
		public LinearLayout k;
		/** 当前金额区域 */
		public LinearLayout l;
		/** 操作区 */
		public LinearLayout m;
	}

}
