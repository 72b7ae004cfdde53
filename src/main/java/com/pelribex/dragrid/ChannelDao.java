/*
 * Persistence contract for ChannelItem rows: insert one, query rows as column-name to string maps,
 * clear all, insert or delete by item state, and reset the new-function flag by id.
 */
package com.pelribex.dragrid;

import java.util.List;
import java.util.Map;

/**
 * @Description: 持久化数据接口
 */
public interface ChannelDao {

	public boolean insert(ChannelItem item);
	public List<Map<String,String>> query(String selection, String[] selectionArgs);
	public void clear();
	public void upsertOrRemove(ChannelItem item);
	public void clearNewFlag(int id);
}
