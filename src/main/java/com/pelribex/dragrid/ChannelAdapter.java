/*
 * Deprecated BaseAdapter that shows the ChannelItem entries of the public items list, one
 * channel_item view each, with an info icon visible only when newFunction is 1. getView blanks a
 * cell's text in three cases: a pending target position while not dragging (applied once), the
 * last item while footerShown is false, and the cell at selectedPos.
 */
package com.pelribex.dragrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;

import java.util.List;

@Deprecated
public class ChannelAdapter extends BaseAdapter
{
	private Context context;
	private boolean pendingSelect;
	private int targetPos;
	private boolean dragging;
	public int selectedPos;
	boolean footerShown;
	public List<ChannelItem> items;
	private TextView itemText;
	private ImageView infoIcon;

	@Override
	public Object getItem(int arg0)
	{
		return this.getChannel(arg0);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid shows no cells.
		return items==null?0:items.size();
	}

	public ChannelItem getChannel(int pos)
	{
		// Returns null for a null or empty list; otherwise uses List.get, which throws
		// IndexOutOfBoundsException for a position outside the list.
		if (items == null || items.size() == 0)
			return null;
		else
			return items.get(pos);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		// convertView is ignored, so every call inflates a new view; with a null root the layout's
		// own root layout params are dropped.
		View view =layoutInflater.inflate( R.layout.channel_item, null);
		itemText = (TextView) view.findViewById(R.id.text_item);
		infoIcon = (ImageView) view.findViewById(R.id.iv_info);
		ChannelItem chItem = (ChannelItem) this.getChannel(position);

		itemText.setText(chItem.getName());
		infoIcon.setVisibility((chItem.getNewFunction()==1)?View.VISIBLE:View.GONE);
		/*
		 * 待选中的目标位置（非拖动中）：清空文字并设为选中，只处理一次
		 */
		if (pendingSelect)
		{
			if(position==targetPos && !dragging)
			{
				itemText.setText("");
				itemText.setSelected(true);
				itemText.setEnabled(true);
				// Clearing the flag makes the target blanking apply to only one bind of that
				// position.
				pendingSelect=false;
			}
		}
		/*
		 * 未显示尾项时，清空最后一个item的文字并设为选中
		 */
		if(!footerShown)
		{
			// Example: with 5 items and footerShown false, position 4 is blanked and marked
			// selected.
			if(position==items.size()-1)
			{
				itemText.setText("");
				itemText.setSelected(true);
				itemText.setEnabled(true);
			}
		}
		/*
		 * 当前选中位置的item清空文字
		 */
		if(selectedPos==position){
			itemText.setText("");
		}
		return view;
	}
}
