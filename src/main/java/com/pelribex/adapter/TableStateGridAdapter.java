/*
 * Cursor-backed grid adapter that colours each table cell by the numeric state in the "_State"
 * column and shows the name from "_Name". Only state 2 can show the extra time text, taken from
 * "_CleanLen", and only while showCleanTime is set. Each other handled state hides that text.
 */
package com.pelribex.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelribex.R;

public class TableStateGridAdapter extends SimpleCursorAdapter {

	/**
	 * False by default. Changing it does not rebind cells already on screen, so set it before the
	 * grid binds or refresh afterwards.
	 */
	private boolean showCleanTime;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TableStateGridAdapter(Context context, int layout, Cursor c,
								 String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	public void setShowCleanTime(boolean showCleanTime) {
		this.showCleanTime = showCleanTime;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textViewName = (TextView) view.findViewById(R.id.table_grid_name);
		TextView textViewCleanTime = (TextView) view.findViewById(R.id.table_grid_time);

		String grid_tableID = cursor.getString(cursor.getColumnIndex("_id"));
		String grid_tableName = cursor.getString(cursor.getColumnIndex("_Name"));
		textViewName.setText(grid_tableName);
		// The state arrives as a string and is parsed here. A non-numeric or null value throws
		// NumberFormatException and fails the bind. For example, "3" parses to 3 and selects the
		// selector_tab_zy branch.
		int grid_TableFlag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_State")));

		// Only states 1 to 5 are handled. Any other number keeps the cell's earlier background,
		// name colour and time visibility.
		switch (grid_TableFlag) {
			case 1:
				view.setBackgroundResource(R.drawable.selector_tab_kx);
				textViewName.setTextColor(context.getResources().getColor(R.color.white));
				textViewCleanTime.setVisibility(View.GONE);
				break;
			case 5:
				view.setBackgroundResource(R.drawable.selector_tab_md);
				textViewName.setTextColor(context.getResources().getColor(R.color.white));
				textViewCleanTime.setVisibility(View.GONE);
				break;
			case 3:
				view.setBackgroundResource(R.drawable.selector_tab_zy);
				textViewName.setTextColor(context.getResources().getColor(R.color.table_state_occupy_text));
				textViewCleanTime.setVisibility(View.GONE);
				break;
			case 4:
				view.setBackgroundResource(R.drawable.selector_tab_yd);
				textViewName.setTextColor(context.getResources().getColor(R.color.white));
				textViewCleanTime.setVisibility(View.GONE);
				break;
			case 2:
				view.setBackgroundResource(R.drawable.selector_tab_qs);
				textViewName.setTextColor(context.getResources().getColor(R.color.white));
				// When the flag is off the time view is hidden, so a recycled cell does not keep
				// another row's time text.
				if (showCleanTime) {
					textViewCleanTime.setVisibility(View.VISIBLE);
					textViewCleanTime.setText(cursor.getString(cursor.getColumnIndex("_CleanLen")));
				} else {
					textViewCleanTime.setVisibility(View.GONE);
				}
				break;
		}

	}
}
