/*
 * Looks up sold-item detail rows in the local data database by sold ID and flattens them into
 * strings: either a single code, or a comma-joined list in which rows whose code is '0' are added
 * by name with an "@" prefix. Each method runs queries on the shared static database handle and
 * closes each cursor in a finally block, including when a result is returned early.
 */
package com.pelribex.server.mobilephone.addorder.solditem;

import android.database.Cursor;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;

public class SoldItemCodes {
	/**
	 * Fetched once when the class loads, so every call uses this same handle.
	 */
	private static DbHelper database=AppSettings.getInstance().getDataDb();
	/**
	 * Returns the code of the first iType 3 row, or an empty string when no such row exists.
	 */
	public static String getSoldItemCode(int cSOLDID){
		String sql=String.format("SELECT cCode FROM [TCB_SOLDItemDetails] WHERE iType=3 AND cSOLDID=%d", cSOLDID);
		Cursor cursor=database.rawQuery(sql, null);
		try{
			if(cursor.moveToFirst() ){
				return cursor.getString(0);
			}
		}finally{
			cursor.close();
		}
	    return "";
	}
	/**套餐逗号分隔菜品ID和单点菜品以@符号分隔 */
	public static String getItemNames(int cSOLDID){
		String codes="";
		String sql=String.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE "
	 			+ "iType=2 AND cCode<>'0' AND cSOLDID=%d", cSOLDID);
		Cursor cursor=database.rawQuery(sql, null);
		try{
		while(cursor.moveToNext()){
			if(codes.length()==0)
				codes=cursor.getString(cursor.getColumnIndex("cCode"));
			else
				codes+=","+cursor.getString(cursor.getColumnIndex("cCode"));
		 }
		}finally{
			cursor.close();
		}
		// Rows whose code is '0' follow by name; for codes 101 and 102 plus a '0' row named X the
		// result is "101,102,@X", and with no coded rows it is just "@X".
		sql=String.format("SELECT cName FROM [TCB_SOLDItemDetails] WHERE iType=2 AND cCode='0' AND cSOLDID=%d", cSOLDID);
		cursor=database.rawQuery(sql, null);
		try{
		while(cursor.moveToNext()){
			if(codes.length()==0)
				codes="@"+cursor.getString(0);
			else
				codes+=","+"@"+cursor.getString(0);
		 }
		}finally{
			cursor.close();
		}
	    return codes;
	}
	
	public static String getZeroCodeItemCodes(int cSOLDID){
		String codes="";
		//不可点套餐子项
		String sql=String.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE "
				+ "iType=0  AND cSOLDID=%d", cSOLDID);
		Cursor cursor=database.rawQuery(sql, null);
		try{
			while(cursor.moveToNext()){
				// isLast keeps a trailing comma off. Unlike the other lists, rows whose code is
				// '0' are included here as plain codes.
				if(cursor.isLast()){
					codes+=cursor.getString(cursor.getColumnIndex("cCode"));
				}else{
					codes+=cursor.getString(cursor.getColumnIndex("cCode"))+",";
				}

			}
		}
		finally{
			cursor.close();
		}
		return codes;
	}
	public static String getZeroCodeItemNames(int cSOLDID){
		String codes="";
		//可点套餐子项
		String sql=String.format("SELECT cCode,cName FROM [TCB_SOLDItemDetails] WHERE iType=1 AND cCode<>'0'  AND cSOLDID=%d", cSOLDID);
		Cursor cursor=database.rawQuery(sql, null);
		try{
		while(cursor.moveToNext()){
			if(cursor.isLast()){
				codes+=cursor.getString(cursor.getColumnIndex("cCode"));
			}else{
				codes+=cursor.getString(cursor.getColumnIndex("cCode"))+",";
			}
		}
		}finally{
			cursor.close();
		}
		// Named rows come after the coded ones, so a result such as "7,8,@Y" keeps that order.
		sql=String.format("SELECT cName FROM [TCB_SOLDItemDetails] WHERE iType=1 AND cCode='0' AND cSOLDID=%d", cSOLDID);
		cursor=database.rawQuery(sql, null);
		try{
		while(cursor.moveToNext()){
			if(codes.length()==0)
				codes="@"+cursor.getString(0);
			else
				codes+=","+"@"+cursor.getString(0);
		 }
		}finally{
			cursor.close();
		}
		return codes;
	}
}
