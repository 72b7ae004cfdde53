/*
 * A flat list adapter for search results that shows only the first list in groups. Each row has a
 * name, price per unit, a flag marker and a plus button. Tapping plus passes the row's
 * OrderListItemHolder to SearchItemListener. Rows are inflated once and recycled, and child views
 * are looked up on every bind.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.bean.OrderListItemHolder;
import com.pelribex.utils.ScreenUtil;

import java.util.ArrayList;

@Deprecated
public class SearchItemAdapter extends BaseAdapter {
	/**
	 * Only index 0 is read, and an empty outer list makes getCount throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList< OrderListItemHolder>> groups;
	private SearchItemListener listener;

	public SearchItemAdapter(SearchItemListener listener, ArrayList<ArrayList<OrderListItemHolder>> groups) {
		this.listener = listener;
		this.groups = groups;
	}

	/**
	 * Told only of plus taps, with the item shown in the tapped row.
	 */
	public interface SearchItemListener {
		public void onPlusClick(OrderListItemHolder holder);
	}

	@Override
	public int getCount() {
		return groups.get(0).size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(0).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderListItemHolder holder = null;
		if (convertView == null) {
			holder = new OrderListItemHolder();
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_addorder_search_item, null);
			convertView.setTag(holder);
		} else {
			holder = (OrderListItemHolder) convertView.getTag();
		}

		final OrderListItemHolder info = groups.get(0).get(position);
		TextView name = (TextView) convertView.findViewById(R.id.search_item_name);
		name.setText(groups.get(0).get(position).name);
		TextPaint tp = name.getPaint(); 
		tp.setFakeBoldText(true); // 设置成粗体
		TextView price = (TextView) convertView.findViewById(R.id.search_item_price);
		// Price text is the yuan sign, then price, a slash and the unit.
		price.setText("¥ "+groups.get(0).get(position).price+"/"+groups.get(0).get(position).unit);
		ImageView itemFlg = (ImageView) convertView.findViewById(R.id.search_item_marker);
	    ViewGroup.LayoutParams lp = itemFlg.getLayoutParams();
	    // Marker width is 50dp for flag 5 and 20dp otherwise. It is set on every bind so a
	    // recycled row drops its old width.
	    if(groups.get(0).get(position).itemFlag==5)
		    lp.width = ScreenUtil.getInstance().dpToPx(50.0F);
		else
			lp.width=ScreenUtil.getInstance().dpToPx(20.0F);
		    itemFlg.setLayoutParams(lp);
		
		// Flags 0 to 7 show their own marker drawable and make it visible again; any other flag
		// hides it.
		switch(groups.get(0).get(position).itemFlag){
		case 0:
			itemFlg.setVisibility(View.VISIBLE);
			itemFlg.setBackgroundResource(R.drawable.mob_shi_new);
			break;
			case 1:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_xin_new);
				break;
			case 2:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_cu_new);
				break;
			case 3:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_tui_new);
				break;
			case 4:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_tao_new);
				break;
			case 5:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_xian_new);
				break;
			case 6:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_lin_new);
				break;
			case 7:
				itemFlg.setVisibility(View.VISIBLE);
				itemFlg.setBackgroundResource(R.drawable.mob_gu_new);
				break;
				default:
					itemFlg.setVisibility(View.GONE);
	    }
		
		ImageView plusIV = (ImageView) convertView.findViewById(R.id.search_item_plus);
		// The tag is reset to the current item and read at click time, so a recycled row reports
		// the item it now shows; a null tag is ignored.
		plusIV.setTag(info);
		plusIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderListItemHolder holder = (OrderListItemHolder)v.getTag();
				if (holder!=null) {
					listener.onPlusClick(holder);
				}
			}
		});

		return convertView;
	}
}
