/*
 * Builds a class-grouped cooking-method picker into a LinearLayout and reads the picks back.
 * loadItems turns query rows into one RequestItem group per method class, with its methods as
 * children, and pre-selects methods whose code is already saved for the order line. buildSections
 * adds a title marked single or multiple choice for each class, then a FlowLayout of item views.
 * clickListener changes selection on both the RequestItem and its view, clearing siblings in
 * single-choice classes. collectSelected returns the codes and names of the picked methods.
 */
package com.pelribex.server.mobilephone.request;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.db.DbHelper;
import com.pelribex.pubview.flow.FlowLayout;
import com.pelribex.utils.MoneyFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestOptionPanel {
	/**
	 * Tapping a selected single-choice item clears it, so a class can end up with nothing picked.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestItem item = (RequestItem) v.getTag();
			if (item.getSingleFlag() == 1) {
				if (item.isSelected()) {
					item.setSelected(false);
				} else {
					item.setSelected(true);
					List<RequestItem> childs = item.getParent().getChildren();
					for (RequestItem child : childs) {
						// Sibling views are looked up by id in viewsById. createItemView
						// registers every single-choice item, and siblings share their class's
						// iSingleFlg, so each lookup finds a view.
						if (!child.getId().equals(item.getId())) {
							child.setSelected(false);
							((TextView) RequestOptionPanel.this.viewsById.get(child.getId())).setSelected(false);
						}
					}
				}
			} else {
				item.setSelected(!item.isSelected());
			}
			v.setSelected(item.isSelected());
		}
	};
	/**
	 * Maps method id to text view, filled only for single-choice items so the click handler can
	 * clear siblings.
	 */
	private Map<String, TextView> viewsById = new HashMap<String, TextView>();
	private List<RequestItem> options;
	private int textColor;

	/**
	 * Loads and builds at once; textColor must be set before buildSections because each title uses
	 * it.
	 */
	public RequestOptionPanel(LinearLayout parent, DbHelper database, int soldType, String soldId, String itemId, int itemType) {
		this.options = loadItems(database, soldType, soldId, itemId, itemType);
		textColor = parent.getContext().getResources().getColor(R.color.gray_3c);
		buildSections(parent, this.options);
	}

	private void buildSections(LinearLayout parent, List<RequestItem> sections) {
		for (int i = 0; i < sections.size(); i++) {
			addSectionTitle(parent, (RequestItem) sections.get(i));
			addSectionItems(parent, (RequestItem) sections.get(i));
		}
	}

	private void addSectionTitle(LinearLayout parent, RequestItem section) {
		TextView textView = new TextView(parent.getContext());
		textView.setTextColor(this.textColor);
		textView.setTextAppearance(parent.getContext(),
				R.style.TvCommonRequestParent);
		// The suffix comes from the class's selectType, which loadItems copies from its children.
		if (section.getSelectType() == 1) {
			textView.setText(section.getName() + "（单选）");
		} else {
			textView.setText(section.getName() + "（多选）");
		}
		parent.addView(textView);
	}

	private void addSectionItems(LinearLayout parent, RequestItem section) {
		FlowLayout layout = new FlowLayout(parent.getContext());
		for (int i = 0; i < ((List<?>) section.getChildren()).size(); i++) {
			layout.addView(createItemView(section.getChildren().get(i), layout));
		}
		parent.addView(layout);
	}

	/**
	 * Appends the formatted make fee when it is above zero. Returns the inflated root, not the
	 * text view.
	 */
	public View createItemView(RequestItem item, ViewGroup parent) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fullmark_item, null);
		TextView textView = (TextView) convertView.findViewById(R.id.fullmark_item_name);
		if (item.getFee() > 0.0F) {
			textView.setText(item.getName()+ "（费用￥"+ MoneyFormat.format2(Float.valueOf(item.getFee()))+ "）");
		} else {
			textView.setText(item.getName());
		}
		if (item.getSingleFlag() == 1) {
			this.viewsById.put(item.getId(), textView);
		}
		textView.setTag(item);
		textView.setOnClickListener(this.clickListener);
		textView.setSelected(item.isSelected());
		return convertView;
	}

	private List<RequestItem> loadItems(DbHelper database, int soldType, String soldId, String itemId, int itemType) {
		String selectSql;
		Map<String, Boolean> state = new HashMap<String, Boolean>();
		// Saved method codes (iType '2') become keys in state for pre-selection.
		if (!TextUtils.isEmpty(soldId)) {
			selectSql = (soldType == 0) ? "Select cCode from TCB_SOLDItemDetails Where cSOLDID= ?  AND iType='2'" : "Select cCode from Online_RVItemDetails Where iRVItemID= ?  AND iType='2'";
			Cursor cursor = database.query(selectSql, new String[] { soldId });
			while (cursor.moveToNext()) {
				state.put(cursor.getString(0), Boolean.valueOf(true));
			}
			cursor.close();
		}
		List<RequestItem> items = new ArrayList<RequestItem>();
		Cursor cursor = null;
		boolean byFlag = false;
		String sql;
		// byFlag is true only when the server version is above 1 and the item's iMOLimFlg is 1.
		// When the version check fails, the query never runs and cursor stays null, hence the null
		// check.
		if ((AppSettings.getInstance().getServerIntVersion() > 1) && ((cursor = database
				.query("SELECT iMOLimFlg FROM ItemView WHERE cItemID=?", new String[] { itemId })).moveToNext()) && (cursor.getInt(0) == 1)) {
			byFlag = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		StringBuffer sqlBuffer = new StringBuffer();
		// With byFlag, only classes linked to this item through TCB_PadMOClass are used, and
		// itemId is bound. Otherwise every class is used and the query takes no arguments.
		if (byFlag) {
			sqlBuffer
					.append("SELECT a.cItemID, a.cMOClasID, a.cMOClasName, a.iSingleFlg, b.cMOID, b.cMOName, c.mMakeFee, c.cCode")
					.append(" FROM TCB_PadMOClass a, PadMOView b, TCB_MO c")
					.append(" WHERE a.cMOClasID = b.cMOClasID AND b.cMOID = c.cMOID")
					.append(" AND a.cItemID=?");
			// A nonzero itemType keeps only iChgMode=1 methods, as the flat method list does.
			if (itemType != 0) {
				sqlBuffer.append(" AND c.iChgMode=1");
			}
			sqlBuffer.append(" GROUP BY b.cMOID ORDER BY a.cMOClasID, b.cMOCode");
		} else {
			sqlBuffer
					.append("SELECT a.cMOClasID, a.cName as cMOClasName, a.iSingleFlg, b.cMOID, b.cMOName, c.mMakeFee, c.cCode")
					.append(" FROM TCB_MOClass a, PadMOView b, TCB_MO c")
					.append(" WHERE a.cMOClasID = b.cMOClasID AND b.cMOID = c.cMOID");
			if (itemType != 0) {
				sqlBuffer.append(" AND c.iChgMode=1");
			}
			sqlBuffer.append(" GROUP BY b.cMOID ORDER BY a.cMOClasID, b.cMOCode");
		}
		sql = sqlBuffer.toString();
		Map<String, RequestItem> parents = new HashMap<String, RequestItem>();
		cursor = database.query(sql, byFlag ? new String[] { itemId } : null);
		RequestItem parent;
		// The first row of each class id creates its group and appends it to items, so sections
		// appear in the order of their first row.
		while (cursor.moveToNext()) {
			String parentId = cursor.getString(cursor.getColumnIndex("cMOClasID"));
			parent = (RequestItem) parents.get(parentId);
			if (parent == null) {
				parent = new RequestItem();
				parent.setGroup(true);
				parent.setChildren(new ArrayList<RequestItem>());
				parent.setId(cursor.getString(cursor.getColumnIndex("cMOClasID")));
				parent.setName(cursor.getString(cursor
						.getColumnIndex("cMOClasName")));
				parents.put(parentId, parent);
				items.add(parent);
			}
			RequestItem child = new RequestItem();
			child.setGroup(false);
			child.setId(cursor.getString(cursor.getColumnIndex("cMOID")));
			child.setCode(cursor.getString(cursor.getColumnIndex("cCode")));
			child.setName(cursor.getString(cursor.getColumnIndex("cMOName")));
			child.setFee(cursor.getFloat(cursor.getColumnIndex("mMakeFee")));
			child.setSelectType(cursor.getInt(cursor.getColumnIndex("iSingleFlg")));
			// Each child overwrites the class's selectType, so the last row read for a class
			// decides it.
			parent.setSelectType(child.getSingleFlag());
			child.setParent(parent);
			// Saved selections match on cCode, not on cMOID.
			if (state.get(child.getCode()) != null) {
				child.setSelected((state.get(child.getCode())).booleanValue());
			}
			parent.getChildren().add(child);
		}
		cursor.close();
		return items;
	}

	/**
	 * Appends codes, not ids, matching the cCode values the flat method list uses. There is no
	 * duplicate check.
	 */
	public void collectSelected(List<String> ids, List<String> names) {
		for (int i = 0; i < this.options.size(); i++) {
			for (RequestItem child : this.options.get(i).getChildren()) {
				if (child.isSelected()) {
					ids.add(child.getCode());
					names.add(child.getName());
				}
			}
		}
	}
}
