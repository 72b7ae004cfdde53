/*
 * Lets the user pick whole-bill remarks from presets stored in the database and type extra ones,
 * then returns them all as one comma-separated string. The incoming "data" extra is split into
 * marks, and each database preset is matched against those marks while it is loaded. A matched
 * preset is shown as selected in the flow layout, and any mark with no matching preset goes into
 * the edit box. On "done" the selected preset names come first, then the edit box text, and the
 * result is returned under the same "data" key.
 */
package com.pelribex.server.mobilephone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.FullmarkBean;
import com.pelribex.db.DbHelper;
import com.pelribex.pubview.flow.FlowAdapter;
import com.pelribex.pubview.flow.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class Mob_Fullmark extends TCSLFragmentActivity implements View.OnClickListener{
	private EditText editText;
	private List<FullmarkBean> beans;
	private FullmarkAdapter adapter;
	private FlowLayout flowLayout;
	/**
	 * Selection state keyed by position in beans; the adapter reads it to draw chips and writes it
	 * when a chip is tapped.
	 */
	private SparseBooleanArray selectedItems;
	private String[] marks;
	/**
	 * Keyed by position in marks, not in beans; true means that incoming mark matched a preset, so
	 * it stays out of the edit box.
	 */
	private SparseBooleanArray presetSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_fullmark);
		initViews();
		initData();
	}

	/** 初始化控件 */
	private void initViews() {
		this.flowLayout = (FlowLayout) findViewById(R.id.fullmark_flow_layout);
		this.editText = (EditText) findViewById(R.id.fullmark_edit);
		findViewById(R.id.fullmark_back).setOnClickListener(this);
		findViewById(R.id.fullmark_done).setOnClickListener(this);
	}

	private void initData() {
		// Angle brackets are stripped before splitting, so "<A>,<B>" becomes "A,B" and then
		// ["A","B"]; with an empty or missing extra, marks stays null and nothing is preselected.
		String data = getIntent().getStringExtra("data");
		if (!TextUtils.isEmpty(data)) {
			parseMarks(data.replace("<", "").replace(">", ""));
		}
		// Both arrays must exist before loadRemarks runs, because markPreset writes into them as
		// each row is read.
		presetSelected = new SparseBooleanArray();
		selectedItems = new SparseBooleanArray();
		beans = new ArrayList<FullmarkBean>();
		loadRemarks();
		// Incoming marks that match no preset go to the edit box, joined again with commas in
		// their original order.
		if (marks != null) {
			StringBuilder rest = new StringBuilder();
			boolean hasRest = false;
			for (int i = 0; i < marks.length; i++) {
				if (!presetSelected.get(i)) {
					if (hasRest) {
						rest.append(",");
					}
					rest.append(marks[i]);
					hasRest = true;
				}
			}
			if (hasRest) {
				editText.setText(rest.toString());
			}
		}
		adapter = new FullmarkAdapter();
		adapter.setFlowLayout(flowLayout);
	}

	private void parseMarks(String data) {
		// String.split drops trailing empty strings, so "A,B," gives two marks, but an empty entry
		// in the middle such as "A,,B" is kept.
		marks = data.split(",");

	}

	/**从数据库读取预设的整单备注*/
	private void loadRemarks() {
		DbHelper db = null;
		Cursor cursor = null;
		try {
			db = settings.getDataDb();
			// Column aliases let the row be read by the names "_id" and "cName".
			String sql = "SELECT cCode as _id,cRemark as cName FROM [TCB_FullBillRemark]";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				FullmarkBean bean = new FullmarkBean();
				bean.setCode(cursor.getString(cursor.getColumnIndex("_id")));
				bean.setName(cursor.getString(cursor.getColumnIndex("cName")));
				beans.add(bean);
				if (marks != null) {
					// The index is the new bean's position, which is where selectedItems expects
					// it.
					markPreset(bean.getName(), beans.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**输入项在预设里，就设置为选中状态*/
	private void markPreset(String name, int index) {
		// Only the first equal mark is flagged. With marks ["A","A"] and a preset "A", mark 0 is
		// flagged and the second "A" ends up in the edit box.
		for (int i = 0; i < marks.length; i++) {
			if (name.equals(marks[i])) {
				selectedItems.put(index, true);
				presetSelected.put(i, true);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.fullmark_back:
			finish();
			break;

		case R.id.fullmark_done:
			// Names come back in database order, not in the order they were tapped.
			List<String> selectedNames = adapter.getSelectedNames();
			StringBuffer buffer = new StringBuffer();
			if (selectedNames.size() > 0) {
				for (int i = 0; i < selectedNames.size(); i++) {
					// Each part gets a trailing comma, and the final comma is cut off below.
					// Selected [A,B] with box text "x" gives "A,B,x"; nothing at all gives "".
					buffer.append(selectedNames.get(i)).append(",");
				}
			}
			String tmp = editText.getText().toString();
			if (!TextUtils.isEmpty(tmp)) {// edittext中也有输入备注名称
				buffer.append(tmp).append(",");
			}
			String marks = "";
			if (buffer.length() > 0) {
				marks = buffer.substring(0, buffer.length() - 1);
			}
			intent = new Intent();
			intent.putExtra("data", marks);
			setResult(RESULT_OK, intent);
			// Called before finish so the soft keyboard does not stay up over the previous screen.
			hideKeyboard();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}

	}

	private void hideKeyboard() {
		if (editText.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private class FullmarkAdapter extends FlowAdapter implements View.OnClickListener {

		public FullmarkAdapter() {

		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public View getView(int index, ViewGroup convertView) {
			// Each chip is inflated fresh; its tag holds the bean index so the shared click
			// handler knows which entry was tapped.
			View view = LayoutInflater.from(Mob_Fullmark.this).inflate(R.layout.adapter_fullmark_item, null);
			TextView textView = (TextView) view.findViewById(R.id.fullmark_item_name);
			textView.setText(beans.get(index).getName());
			textView.setOnClickListener(this);
			textView.setTag(index);
			textView.setSelected(selectedItems.get(index));
			return view;
		}

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			Integer index = (Integer) textView.getTag();
			// The view's selected state and selectedItems are flipped together so getSelectedNames
			// matches what is on screen.
			if (v.isSelected()) {
				v.setSelected(false);
				selectedItems.put(index, false);
			} else {
				v.setSelected(true);
				selectedItems.put(index, true);
			}

		}

		/**返回所有选中项的名称*/
		public List<String> getSelectedNames() {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < beans.size(); i++) {
				if (selectedItems.get(i)) {
					names.add(beans.get(i).getName());
				}
			}
			return names;
		}

	}
}
