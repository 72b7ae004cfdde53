/*
 * Backs a DragGrid of ChannelItem tiles using a list it shares with its caller. getView inflates a
 * fresh tile for each position. The drag grid drives the adapter through DragGridAdapter, hiding
 * the held cell and moving an item on exchange. Removal takes two steps: setRemovePosition marks
 * an index, and removeItem drops it and clears the mark.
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

/**
 * The tiles of one grid of the service screen. The last cell can be left blank while a tile flies
 * into it, and a tile marked by setRemovePosition leaves the grid on removeItem.
 */
public class ChannelGridAdapter extends BaseAdapter implements DragGridAdapter
{
	private Context context;
	private List<ChannelItem> items;
	private boolean lastItemVisible = true;
	/**
	 * -1 means no item is marked for removal.
	 */
	private int removePosition = -1;
	private boolean itemShown = true;
	/**
	 * Position of the cell hidden while its copy is dragged; -1 until set.
	 */
	private int holdPosition = -1;

	public ChannelGridAdapter(Context context, List<ChannelItem> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		// A null list reads as an empty grid.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getChannelItem(position);
	}

	public ChannelItem getChannelItem(int position)
	{
		if (items == null || position < 0 || position >= items.size())
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a new view on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
		TextView itemText = (TextView) view.findViewById(R.id.text_item);
		ImageView infoIcon = (ImageView) view.findViewById(R.id.iv_info);
		ChannelItem item = items.get(position);
		itemText.setText(item.getName());
		// The info icon shows only for items whose newFunction is 1.
		infoIcon.setVisibility(item.getNewFunction() == 1 ? View.VISIBLE : View.GONE);
		// With lastItemVisible false, the last tile shows empty text, leaving a blank slot for the
		// tile flying in.
		if (!lastItemVisible && position == items.size() - 1) {
			itemText.setText("");
			itemText.setSelected(true);
			itemText.setEnabled(true);
		}
		if (!itemShown && position == holdPosition) {
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	public List<ChannelItem> getItems()
	{
		return items;
	}

	public void addItem(ChannelItem item)
	{
		items.add(item);
		notifyDataSetChanged();
	}

	public void setRemovePosition(int position)
	{
		removePosition = position;
	}

	public void removeItem()
	{
		// An unset or out-of-range mark removes nothing but still clears the mark and refreshes
		// the grid.
		if (removePosition >= 0 && removePosition < items.size())
			items.remove(removePosition);
		removePosition = -1;
		notifyDataSetChanged();
	}

	public void setLastItemVisible(boolean visible)
	{
		lastItemVisible = visible;
	}

	public void refresh()
	{
		notifyDataSetChanged();
	}

	@Override
	public void setItemShown(boolean shown)
	{
		itemShown = shown;
	}

	@Override
	public void setHoldPosition(int position)
	{
		holdPosition = position;
	}

	@Override
	public void exchange(int dragPosition, int dropPosition)
	{
		// Removing then inserting shifts the cells in between: moving 1 to 3 in [A,B,C,D] gives
		// [A,C,D,B], and the held place follows to 3.
		ChannelItem item = items.remove(dragPosition);
		items.add(dropPosition, item);
		holdPosition = dropPosition;
		notifyDataSetChanged();
	}
}
