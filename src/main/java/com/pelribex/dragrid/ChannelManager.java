/*
 * Process-wide singleton that moves channel lists between memory and the channel table through a
 * ChannelDao. loadSelected and loadUnselected turn query rows (selected = 1 or 0) into ChannelItem
 * objects. saveSelected and saveUnselected renumber a list and insert every entry. saveAll walks
 * the static channels list and lets each item's state decide between insert and delete, while
 * clear and clearNewFlag pass straight through.
 */
package com.pelribex.dragrid;

import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManager
{
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static ChannelManager instance;

	/**
	 * Static list shared across the process; saveAll is the only method here that reads it.
	 */
	public static List<ChannelItem> channels = new ArrayList<ChannelItem>();
	private ChannelDao dao;

	/**
	 * The helper is used only for its Context, and SqliteChannelDao builds its own ChannelDbHelper
	 * from it.
	 */
	private ChannelManager(ChannelDbHelper dbHelper) throws SQLException
	{
		if (dao == null)
			dao = new SqliteChannelDao(dbHelper.getContext());
	}

	public static ChannelManager getInstance(ChannelDbHelper dbHelper)
			throws SQLException
	{
		// Once an instance exists, later dbHelper arguments are ignored.
		if (instance == null)
		{
			instance = new ChannelManager(dbHelper);
		}
		return instance;
	}

	public void clear()
	{
		dao.clear();
	}

	public void saveAll()
	{
		for (int i = 0; i < channels.size(); ++i)
		{
			ChannelItem item = channels.get(i);
			dao.upsertOrRemove(item);
		}
	}

	public void clearNewFlag(int id)
	{
		dao.clearNewFlag(id);
	}

	public List<ChannelItem> loadSelected()
	{
		// The DAO returns every column as a string and turns NULL into an empty string, so
		// Integer.valueOf below throws NumberFormatException on a NULL numeric column; a failed
		// query yields an empty list here.
		List<Map<String,String>> m = dao.query("selected= ?", new String[]
		{
			"1"
		});
		int length = m.size();
		List<ChannelItem> ch = new ArrayList<ChannelItem>();
		for (int i = 0; i < length; ++i)
		{
			ChannelItem item = new ChannelItem();
			item.setId(Integer.valueOf(m.get(i).get("id")));
			item.setName(m.get(i).get("name"));
			item.setOrderId(Integer.valueOf(m.get(i).get("orderId")));
			item.setSelected(Integer.valueOf(m.get(i).get("selected")));
			item.setNewFunction((int) Integer.valueOf(m.get(i).get("newFunction")));
			ch.add(item);
		}
		return ch;
	}

	public List<ChannelItem> loadUnselected()
	{
		List<Map<String,String>> m = dao.query("selected= ?", new String[]
		{
			"0"
		});
		List<ChannelItem> ch = new ArrayList<ChannelItem>();
		int length = m.size();
		for (int i = 0; i < length; ++i)
		{
			ChannelItem item = new ChannelItem();
			item.setId(Integer.valueOf(m.get(i).get("id")));
			item.setName(m.get(i).get("name"));
			item.setOrderId(Integer.valueOf(m.get(i).get("orderId")));
			item.setSelected(Integer.valueOf(m.get(i).get("selected")));
			item.setNewFunction((int) Integer.valueOf(m.get(i).get("newFunction")));
			ch.add(item);
		}
		return ch;
	}

	public void saveSelected(List<ChannelItem> list)
	{
		for (int i = 0; i < list.size(); ++i)
		{
			ChannelItem item = list.get(i);
			// Each item's orderId is overwritten with its list position, e.g. [A, B] stores A at 0
			// and B at 1. Rows are only inserted, so rows already stored for these ids stay.
			item.setOrderId(i);
			item.setSelected(1);
			dao.insert(item);
		}
	}
	public void saveUnselected(List<ChannelItem> list)
	{
		for (int i = 0; i < list.size(); ++i)
		{
			ChannelItem item = list.get(i);
			item.setOrderId(i);
			item.setSelected(0);
			dao.insert(item);
		}
	}
}
