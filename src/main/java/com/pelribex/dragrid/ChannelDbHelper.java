/*
 * SQLiteOpenHelper for database.db at schema version 1, owning the single channel table with an
 * autoincrement _id beside the item's own id, name, orderId, selected and newFunction columns. It
 * keeps the Context so a SqliteChannelDao can be built from it, and offers rawQuery2 for ad-hoc
 * reads.
 */
package com.pelribex.dragrid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * OpenHelper
 */
public class ChannelDbHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "database.db";
	private Context context;

	public ChannelDbHelper(Context context)
	{
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		db.execSQL(
		"create table if not exists channel("+
		"_id INTEGER PRIMARY KEY AUTOINCREMENT"+
		", id INTEGER "+
		", name TEXT "+
		", orderId INTEGER "+
		", selected SELECTED "+
		", newFunction INTEGER "+
		")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrade only reruns the create-if-not-exists statement, so an existing table and its
		// rows stay unchanged.
		onCreate(db);
	}
	public Cursor rawQuery2(String sql,String[] sqlArgs)
	{
		// Returns an open cursor over the readable database; the caller must close it, as
		// upsertOrRemove does in its finally block.
		SQLiteDatabase db = this.getReadableDatabase();
		return db.rawQuery(sql,sqlArgs);
	}
}
