/*
 * Cursor-backed grid adapter that draws each table cell from the columns "_id", "cPointID",
 * "cName" and "Flag". bindView copies these values into a TableManageGridBean and stores the bean
 * as the cell's tag for later lookups. It then shows the name and picks the background and text
 * colour by Flag.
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
import com.pelribex.bean.TableManageGridBean;

public class TableManageGridAdapter extends SimpleCursorAdapter {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TableManageGridAdapter(Context context, int layout, Cursor c,
								  String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textViewName = (TextView) view.findViewById(R.id.table_grid_name);
		TableManageGridBean gridBean = new TableManageGridBean();
		gridBean.setTableCode(cursor.getString(cursor.getColumnIndex("_id")));
		String grid_tableID= cursor.getString(cursor.getColumnIndex("cPointID"));
		gridBean.setTableID(grid_tableID);
		String grid_tableName=cursor.getString(cursor.getColumnIndex("cName"));
		gridBean.setTableName(grid_tableName);
        int grid_TableFlag=cursor.getInt(cursor.getColumnIndex("Flag"));
		gridBean.setFlag(grid_TableFlag);
		textViewName.setText(gridBean.getTableName());
        view.setTag(gridBean);
		// Only Flag 0 and 1 restyle the cell. Any other value keeps the background and text colour
		// the view already had, which for a recycled view come from an earlier row.
		switch (grid_TableFlag) {
			case 0://空闲
				view.setBackgroundResource(R.drawable.selector_tab_kx);
				textViewName.setTextColor(context.getResources().getColor(R.color.white));
				break;
			case 1://占用
				view.setBackgroundResource(R.drawable.selector_tab_zy);
				textViewName.setTextColor(context.getResources().getColor(R.color.table_state_occupy_text));
				break;
		}

	}
}
