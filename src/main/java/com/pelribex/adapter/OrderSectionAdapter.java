/*
 * A sectioned menu-item adapter for a pinned-header list. sections supplies one header per
 * section, and items holds that section's rows at the same index. Each row shows name, price per
 * unit and a flag marker. Its add, plus and minus buttons depend on whether PosOrderStore holds
 * the item and on the AppSettings select-more mode. Button clicks go to the OrderItemListener with
 * the row's OrderListItemHolder.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;
import com.pelribex.bean.OrderListItemHolder;
import com.pelribex.bean.OrderListTypeBean;
import com.pelribex.pinnedheaderlistview.PinnedHeaderAdapter;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.utils.ScreenUtil;

import java.util.ArrayList;

@Deprecated
public class OrderSectionAdapter extends PinnedHeaderAdapter {
	/**
	 * Indexed as items.get(section).get(position). It needs at least as many entries as sections,
	 * because the section count comes from sections.
	 */
	private ArrayList<ArrayList<OrderListItemHolder>> items;
	private ArrayList<OrderListTypeBean> sections;
	private OrderItemListener listener;
	
	private AppSettings cart;
	private PosOrderStore cartManager;
	
	public OrderSectionAdapter(AppSettings cart, PosOrderStore cartManager, OrderItemListener listener, 
			ArrayList<OrderListTypeBean> sections, ArrayList<ArrayList<OrderListItemHolder>> items){
		super();
		this.cart = cart;
		this.cartManager = cartManager;
		this.listener = listener;
		this.sections = sections;
		this.items = items;
	}

	/**
	 * Receives the row item for each button tap; this adapter never changes the cart itself.
	 */
	public interface OrderItemListener {
		public void onAddFirstClick(OrderListItemHolder holder);
		public void onPlusClick(OrderListItemHolder holder);
		public void onSubClick(OrderListItemHolder holder);
	}

	/**
	 * item在每个section中的index号
	 */
	@Override
	public long getItemIdAt(int section, int position) {
		// Ids are positions within a section, so rows in different sections share the same ids.
		return position;
	}

	/**
	 * 每个item的数据
	 */
	@Override
	public Object getItemData(int section, int position) {
		return items.get(section).get(position);
	}

	/**
	 * section的数量
	 */
	@Override
	public int computeSectionCount() {
		return sections.size();
	}

	/**
	 * 每个section中item的数量
	 */
	@Override
	public int computeItemCount(int section) {
		return items.get(section).size();
	}

	/**
	 * 每个position对应的item的View
	 */
	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		OrderListItemHolder holder = null;

		if (convertView == null) {
			holder = new OrderListItemHolder();
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item, null);
			convertView.setTag(holder);
		} else {
			holder = (OrderListItemHolder) convertView.getTag();
		}

		final OrderListItemHolder info = items.get(section).get(position);
		
		TextView  tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(items.get(section).get(position).name);
		TextPaint tp = tv_name.getPaint(); 
		tp.setFakeBoldText(true); // 设置成粗体
		
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		tv_price.setText("¥ "+items.get(section).get(position).price+"/"+items.get(section).get(position).unit);
	    ImageView img = (ImageView) convertView.findViewById(R.id.btn_marker);
	    ViewGroup.LayoutParams lp = img.getLayoutParams();
	    // Flag 5 gets a 50dp wide marker and every other flag gets 20dp. The width is set on each
	    // bind, so a recycled row drops its earlier width.
	    if(items.get(section).get(position).itemFlag==5)
		    lp.width = ScreenUtil.getInstance().dpToPx(50.0F);
		else
			lp.width=ScreenUtil.getInstance().dpToPx(20.0F);
		img.setLayoutParams(lp);
	    // Flags 0 to 7 each pick a marker drawable and make it visible again; any other value
	    // hides the marker.
	    switch(items.get(section).get(position).itemFlag){
		case 0:
			img.setVisibility(View.VISIBLE);
			img.setBackgroundResource(R.drawable.mob_shi_new);
			break;
			case 1:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_xin_new);
				break;
			case 2:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_cu_new);
				break;
			case 3:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_tui_new);
				break;
			case 4:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_tao_new);
				break;
			case 5:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_xian_new);
				break;
			case 6:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_lin_new);
				break;
			case 7:
				img.setVisibility(View.VISIBLE);
				img.setBackgroundResource(R.drawable.mob_gu_new);
				break;
				default:
					img.setVisibility(View.GONE);
	    }
		
		//最后一个item隐藏分割线
		if(position==(items.get(section).size()-1)){
			convertView.findViewById(R.id.v_divide_line).setVisibility(View.INVISIBLE);
		}else{
			convertView.findViewById(R.id.v_divide_line).setVisibility(View.VISIBLE);
		}
		

		final ImageView addFirstView = (ImageView) convertView.findViewById(R.id.btn_add_first);
		final ImageView plusView = (ImageView) convertView.findViewById(R.id.btn_plus);
		final ImageView subView = (ImageView) convertView.findViewById(R.id.btn_sub);
		final TextView countTV = (TextView) convertView.findViewById(R.id.tv_count);
		// In select-more mode the add button is always shown, plus is invisible and minus is gone.
		// Once the item is in the cart, the add_plus drawable and the sumQty count are shown.
		if (cart.isSelectMore()) { // 任意选择套餐
			addFirstView.setVisibility(View.VISIBLE);
			plusView.setVisibility(View.INVISIBLE);
			subView.setVisibility(View.GONE);
			if (cartManager.hasItem(info.ItemID)) { // 有则显示数量
				addFirstView.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.add_plus));
				countTV.setText(cartManager.sumQty(info.ItemID));
				countTV.setVisibility(View.VISIBLE);
			} else { // 没有则显示加号
				addFirstView.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.add_first));
				countTV.setVisibility(View.GONE);
			}
		} else {
			// In normal mode, an item in the cart replaces the add button with plus, minus and the
			// getQty quantity. That quantity is also copied into info.count so the row's data
			// matches the cart.
			addFirstView.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.add_first));
			if (cartManager.hasItem(info.ItemID)) {
				addFirstView.setVisibility(View.GONE);
				plusView.setVisibility(View.VISIBLE);
				subView.setVisibility(View.VISIBLE);
				countTV.setVisibility(View.VISIBLE);
				info.count = Double.valueOf(cartManager.getQty(info.ItemID));// 更新单品界面菜单数量
				countTV.setText(cartManager.getQty(info.ItemID));
			} else {
				addFirstView.setVisibility(View.VISIBLE);
				plusView.setVisibility(View.GONE);
				subView.setVisibility(View.GONE);
				countTV.setVisibility(View.GONE);
			}
		}
		// Each button's tag is reset to the current item, and the listener reads the tag at click
		// time, so a recycled row reports the item it now shows. New listener objects are created
		// on every bind.
		addFirstView.setTag(info);
		addFirstView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListItemHolder info = (OrderListItemHolder)v.getTag();
				if (info!=null) {
					listener.onAddFirstClick(info);
				}
			}
		});
		plusView.setTag(info);
		plusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderListItemHolder info = (OrderListItemHolder)v.getTag();
				if (info!=null) {
					listener.onPlusClick(info);
				}
			}
		});
		subView.setTag(info);
		subView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderListItemHolder info = (OrderListItemHolder)v.getTag();
				if (info!=null) {
					listener.onSubClick(info);
				}
			}
		});
		return convertView;
	}

	/**
	 * 获取每个section的View
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;

		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(R.layout.header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		// Headers are made non-clickable, and a recycled convertView is reused directly as the
		// LinearLayout header.
		layout.setClickable(false);

		((TextView) layout.findViewById(R.id.textItem)).setText(sections.get(section).name);

		return layout;
	}
}
