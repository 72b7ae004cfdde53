/*
 * SQLite implementation of ChannelDao over the channel table. insert and query open a database, do
 * one operation and close it, turning any exception into false or a partial list. clear,
 * upsertOrRemove and clearNewFlag run raw SQL on the writable database, and upsertOrRemove uses
 * the item's state to choose between inserting once per id and deleting.
 */
package com.pelribex.dragrid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 持久化数据类
 */
public class SqliteChannelDao implements ChannelDao {

	/**
	 * Owned by this DAO and built from the Context passed in.
	 */
	private ChannelDbHelper dbHelper = null;

	public SqliteChannelDao(Context context) {
		dbHelper = new ChannelDbHelper(context);
	}


	@Override
	public boolean insert(ChannelItem item)
	{
		SQLiteDatabase db = null;
		boolean bl = false;
		try
		{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name",item.getName());
			values.put("id", item.getId());
			values.put("orderId", item.getOrderId());
			values.put("selected", item.getSelected());
			values.put("newFunction", item.getNewFunction());
			// SQLiteDatabase.insert returns -1 when the row could not be inserted, which maps to
			// false.
			if (db.insert("channel",null,values) != -1)
				bl = true;
			return bl;
		} catch (Exception ex) {
			// Any exception, such as a failure to open the database, is swallowed and reported as
			// false.
			return bl;
		}
		finally
		{
			// The database is closed after each insert, so each call reopens it.
			if (db != null)
				db.close();
		}
	}

	@Override
	public List<Map<String, String>> query(String selection,
			String[] selectionArgs) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			// Selects all columns with no ordering, so rows come back in whatever order SQLite
			// scans them.
			cursor = db.query(false, "channel", null,
					selection, selectionArgs, null, null, null, null);
			int columnCount = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < columnCount; i++) {
					String key = cursor.getColumnName(i);
					int columnIndex = cursor.getColumnIndex(key);
					String valueString = cursor.getString(columnIndex);
					if (valueString == null) {
						// NULL columns become an empty string, so callers never see null values in
						// the map.
						valueString = "";
					}
					map.put(key, valueString);
				}
				rows.add(map);
			}
		} catch (Exception ex) {
		}
		finally
		{
			if (db != null)
				db.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		// Returned even after an exception, holding the rows read before it or none.
		return rows;
	}

	@Override
	public void clear() {
		// Deletes every row, then resets the autoincrement counter so the next _id starts again at
		// 1.
		dbHelper.getWritableDatabase().execSQL("DELETE FROM channel;");
		resetSequence();
	}
	private void resetSequence() {
		// sqlite_sequence holds the last AUTOINCREMENT value per table, and setting it to 0
		// restarts channel's _id numbering.
		dbHelper.getWritableDatabase().execSQL("update sqlite_sequence set seq=0 where name='channel'");
	}
	@Override
	public void upsertOrRemove(ChannelItem item) {
		int milci = 0;
		// State 1 means keep: the item is inserted only when no row with this id exists, so
		// repeated saves do not duplicate it. Any other state deletes all rows with this id.
		if(item.getState()==1)
		{
			// The id is an int formatted with %d, so only digits and a minus sign reach the SQL
			// text.
			String sql =	String.format( "SELECT count(*) as iCount  from channel where id='%d'"	,
										item.getId()  );
			Cursor cursor = dbHelper.rawQuery2(sql, null);
			try
			{
				if (cursor.moveToNext())
					milci = cursor.getInt(0);
			}
			finally
			{
				// The cursor from rawQuery2 is closed even if reading the count fails.
				cursor.close();
			}
			if (milci == 0)
				insert(item);
		}
		else
		{
			String sql =	String.format( "DELETE from channel where id='%d'"	,
										item.getId()  );
			dbHelper.getWritableDatabase().execSQL(sql);
		}
	}
	@Override
	public void clearNewFlag(int id) {
		// Sets newFunction to 0 on every row with this id; a call that matches no rows is not an
		// error.
		String sql =	String.format(	"UPDATE channel SET newFunction=0 WHERE id='%d'",
										id);
		dbHelper.getWritableDatabase().execSQL(sql);
	}
}
