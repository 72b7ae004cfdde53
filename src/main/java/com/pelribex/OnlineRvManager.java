/*
 * Reads and edits an order kept in local SQLite tables. Online_RV holds the order and its remark,
 * Online_RVItem holds one row per ordered dish keyed by cRVID, and Online_RVItemDetails holds the
 * extras of each item, keyed by iRVItemID and iType. insertItemRow copies price and naming from
 * ItemView into a new item row and attaches extras looked up in TCB_MO, while saveDetails replaces
 * the extras of one type. New ids come from nextItemId and nextDetailsId, which read max+1 at call
 * time, so an id stays valid only until the next insert into that table. loadSummary recomputes
 * the public total fields, which callers read after calling it.
 */
package com.pelribex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelribex.db.DbHelper;

import java.util.ArrayList;
import java.util.Locale;

public class OnlineRvManager {
	
	private Context context;
	private AppSettings dbManager;
	private DbHelper db;
	public  double totalQty;			//单据汇总---菜品数量
	public  double totalAmount;		//单据汇总---菜品金额
	public  double totalMakeFee;		//单据汇总---服务费
	public  int    itemClassCount;		//单据汇总---菜品类别
	public  String remark;				//单据汇总---单据备注
	/**
	 * Static, so every instance shares it; saveDetails refills it in its all-items branch.
	 */
	private static ArrayList<String> itemIds;
	
	public OnlineRvManager(Context context){
		this.context=context;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		TCSLApplication myApp =   (TCSLApplication)((Activity)this.context).getApplication();
		dbManager=AppSettings.getInstance();
		db=dbManager.getDataDb();
		itemIds=new ArrayList<String>();
		itemIds.clear();
	}
	
	public void loadSummary(String rvId){
		String sql;
		Cursor cursor;
		
		// Totals are reset first, so an order with no rows shows zeros instead of the previous
		// order's values.
		totalQty=0;
		totalAmount=0;
		totalMakeFee=0;
		remark="";
		itemClassCount=0;
		
		sql="SELECT  ifnull(SUM(mQty), 0) as iItemCount  from Online_RVItem where cRVID=? ";
		cursor = db.getWritableDatabase().rawQuery(sql, new String[] { rvId });
		try {
			if(cursor.moveToNext()){
				// Rounds to two decimals by formatting and reparsing, e.g. 3.456 becomes "3.46"
				// and then 3.46. Locale.US keeps a dot as the decimal separator so Double.valueOf
				// can parse the string.
				totalQty=Double.valueOf(String.format(Locale.US, "%.2f", cursor.getDouble(0) ));
			}
		} finally {
			cursor.close();
		}
		
		// Counts item rows of the order, so the same dish ordered in two rows counts twice.
		sql="SELECT count(*) as iItemClassCount  from Online_RVItem where cRVID=? ";
		cursor = db.getWritableDatabase().rawQuery(sql, new String[] { rvId });
		try {
			if(cursor.moveToNext()){
				itemClassCount=cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		
		// For each item, the fee adds up its iType 2 extras matched to TCB_MO by cCode. Only
		// iChgMode 2 charges, and iRelateQtyFlg 1 scales the fee by quantity: with mMakeFee 5 and
		// mQty 3 that is 15, otherwise 5. The outer SUM then totals all items.
		sql="SELECT "
			+"ifnull(SUM(mQty * mStdPr), 0) AS mTotal ,"		//菜品总金额
			+"        SUM(ifnull(( SELECT SUM(ifnull(( CASE WHEN B.iChgMode = 2 "		//服务费
			+"                                   THEN ( CASE WHEN B.iRelateQtyFlg = 1 "
			+"                                               THEN B.mMakeFee * A.mQty "
			+"                                               ELSE B.mMakeFee "
			+"                                          END ) "
			+"                                   ELSE 0 "
			+"                              END ),0))"													
			+"                     FROM   TCB_MO B ,"									
			+"                            Online_RVItemDetails C "															
			+"                     WHERE  B.cCode = C.cCode "								
			+"                            AND A.iRVItemID = C.iRVItemID "					
			+"                            AND C.iType = 2 "									
			+"                   ), 0)) AS mMakeFee "												
			+"FROM    Online_RVItem A where A.cRVID=?";
		cursor = db.getWritableDatabase().rawQuery(sql, new String[] { rvId });
		try {
			if(cursor.moveToNext()){
				totalAmount=Double.valueOf(String.format(Locale.US, "%.2f", cursor.getDouble(0) ));
				totalMakeFee=Double.valueOf(String.format(Locale.US, "%.2f", cursor.getDouble(1) ));
			}
		} finally {
			cursor.close();
		}
		
		// A null remark becomes an empty string; if the order row is missing, remark keeps the
		// empty string set above.
		sql="select ifnull(cRemark,'') as cRemark  from Online_RV where  cRvID=? ";
		cursor = db.getWritableDatabase().rawQuery(sql, new String[] { rvId });
		try {
			if(cursor.moveToFirst())remark=cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
	
	public void updateRemark(String remark,String rvId){
		String sql="update Online_RV set cRemark=? Where cRvID=?";
		db.getWritableDatabase().execSQL(sql, new Object[] { remark, rvId });
	}
	
	public void deleteItem(String itemID){
		ArrayList<String> operations = new ArrayList<String>();
		// Both deletes use the escaped id text, so an item's extras are removed together with its
		// row.
		operations.add( String.format("delete from Online_RVItem where iRVItemID=%s", DatabaseUtils.sqlEscapeString(itemID)));	//单据详情
		operations.add( String.format("delete from Online_RVItemDetails where iRVItemID=%s", DatabaseUtils.sqlEscapeString(itemID)));	//单据详情具体
		db.execBatch(operations);
	}
	
	public void updateQty(String itemID,double qty){
		// qty is written into the SQL text rounded to two decimals, e.g. 2.456 becomes 2.46; only
		// the id is bound.
		String sql=String.format(	"update Online_RVItem set mQty=%.2f  where iRVItemID=?", qty);
		db.getWritableDatabase().execSQL(sql, new Object[] { itemID });
	}

	public void updateQuantities(String itemID,double mQty,double msQty){
		String sql=String.format(	"update Online_RVItem set mQty=%.2f , msQty=%.2f where iRVItemID=?", mQty,msQty);
		db.getWritableDatabase().execSQL(sql, new Object[] { itemID });
	}	
	
	/**
	 * ids and names are parallel arrays whose elements are cast to String, and names.length drives
	 * the loops, so ids must be at least as long. The first detail id is read once and then
	 * incremented locally, so the inserted rows get consecutive ids. With empty names the method
	 * only deletes.
	 */
	public void saveDetails(String itemID,Object[] ids,Object[] names,int iType,boolean bAll,String cRVID){
		ContentValues cv;
		String sql="";
		Cursor c;
		int iItemClassDetailsID=nextDetailsId();
		
		// The bulk branch runs only for type 3 with bAll set. It clears type 3 extras on every
		// item of the order and inserts the same set on each item: for 2 items and 3 names that is
		// 6 rows with ids n to n+5.
		if(iType==3 && bAll){
			//删除所有做法
			sql="DELETE from Online_RVItemDetails where iType='3' AND iRVItemID in (select iRVItemID from Online_RVItem where cRVID=?)";
			db.getWritableDatabase().execSQL(sql, new Object[] { cRVID });
			
			//获取当前单据所有菜品itemID
			sql="SELECT iRVItemID from Online_RVItem where cRVID=?";
			c = db.getWritableDatabase().rawQuery(sql, new String[] { cRVID });
			try {
				// Cleared before refilling because the static list still holds ids from earlier
				// calls or other instances.
				itemIds.clear();
				while(c.moveToNext()){
					itemIds.add( c.getString(0) );
				}
			} finally {
				c.close();
			}
			
			//批量给所有菜添加某个做法
			for(int j=0; j<itemIds.size(); j++ ){
				for(int i=0; i<names.length; i++){
			    	cv = new ContentValues();
					cv.put( "iRVItemDetailsID",iItemClassDetailsID );
					cv.put( "iRVItemID", itemIds.get(j) );
					// cID and cCode both take the same ids entry.
					cv.put( "cID", (String)ids[i] );
					cv.put( "cName", (String)names[i] );
					cv.put( "cCode", (String)ids[i] );
					cv.put( "iType", iType );
					db.getWritableDatabase().insert("Online_RVItemDetails", null, cv);
					iItemClassDetailsID++;
				}
			}				
		}
		else{
			//单点做法
			deleteDetails(itemID, iType);
			for(int i=0; i<names.length; i++){
		    	cv = new ContentValues();
				cv.put( "iRVItemDetailsID",iItemClassDetailsID );
				cv.put( "iRVItemID", itemID );
				cv.put( "cID", (String)ids[i] );
				cv.put( "cName", (String)names[i] );
				cv.put( "cCode", (String)ids[i] );
				cv.put( "iType", iType );
				db.getWritableDatabase().insert("Online_RVItemDetails", null, cv);
				iItemClassDetailsID++;
			}
		}
	}
	
	/**
	 * Returns 1 on an empty table because of ifnull; the aggregate always yields exactly one row,
	 * so moveToFirst succeeds.
	 */
	public int nextDetailsId(){
		String sql="";
		Cursor c;
		sql="select ifnull(max(iRVItemDetailsID),0)+1 AS iNewID from Online_RVItemDetails";
		c = db.query(sql, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}
	
	private void deleteDetails(String itemID,int itemType){
		// itemType is an int concatenated into the text; the item id is bound.
		String sql="DELETE from Online_RVItemDetails where iRVItemID=? AND iType="+itemType;
		db.getWritableDatabase().execSQL(sql, new Object[] { itemID });
	}
	
	//点菜,返回该菜的iRVItemID
	private int insertItemRow(String cItemCode,double qty,String cRVID,String AddList) {
		String sql="";
		Cursor cursor;
		int iMakeItemDetailsID;
		// The id is taken before the lookup and is also stored as iSno.
		int iRVItemID=nextItemId();
		sql="SELECT cItemID,cName, cCode, cUnitName,cItemClasID,  mStdPr,cItemClasName,iSetMealFlg FROM ItemView WHERE cCode = ?";
		cursor = db.getWritableDatabase().rawQuery(sql, new String[] { cItemCode });
		
		try {
			if (cursor.moveToNext()) {
				// Chooses the TCB_MO query below: 0 labels each extra with its fee when iChgMode
				// is 2, and any other value accepts only iChgMode 1 entries.
				int iSetMealFlg = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
				//点菜
				sql = String.format(
						"INSERT INTO Online_RVItem \n" +
						"(iRVItemID, iSno, cItemID, cItemName, cItemCode, cUnitName, " +
						" mStdPr,cItemClasID,cItemClasName,mQty,msQty,cRVID,iSMItemFlg) \n"
						+ "VALUES ( %d,%d,?,?,?,?,%.2f ,?,?,%.2f ,%.2f ,?,%d)",
						iRVItemID,
					iRVItemID ,
					cursor.getDouble(cursor.getColumnIndex("mStdPr")),
					qty,
					0.00,
					iSetMealFlg
				);
				// The bound values fill the placeholders in order: item id, name, code, unit,
				// class id, class name, order id.
				db.getWritableDatabase().execSQL(sql, new Object[] {
					cursor.getString(cursor.getColumnIndex("cItemID")),
					cursor.getString(cursor.getColumnIndex("cName")),
					cursor.getString(cursor.getColumnIndex("cCode")),
					cursor.getString(cursor.getColumnIndex("cUnitName")),
					cursor.getString(cursor.getColumnIndex("cItemClasID")),
					cursor.getString(cursor.getColumnIndex("cItemClasName")),
					cRVID
				});
				
				// AddList holds comma-separated TCB_MO codes, and an empty string skips extras. A
				// null AddList throws here and is caught below, leaving the item row without
				// extras.
				if(!AddList.equals("")){
					iMakeItemDetailsID=nextDetailsId();
					String array[]=AddList.split(",");
					ArrayList<String> operations = new ArrayList<String>();
					Cursor c = null;
					
					try {
						for(int i=0;i<array.length;i++){
							String cCode = array[i];
							// Closes the cursor from the previous code before it is reassigned;
							// finally closes the last one.
							if (c != null) c.close();
							//单点\批量都用这个
				    		if(iSetMealFlg == 0){
				    			sql="select (case when iChgMode=2 then cName||' （费用￥'||cast(mMakeFee as varchar)||'）' else cName end) AS _id from TCB_MO where cCode=?";
				    		}
				    		//套餐选菜
				    		else{
				    			sql="select cName as _id from TCB_MO where iChgMode=1 and cCode=? ";
				    		}
				    		c = db.getWritableDatabase().rawQuery(sql, new String[] { cCode });
				    		// A code with no match is skipped and does not use up a detail id.
				    		if(c.moveToNext()){
				    			// Extras are stored as iType 2, the type that loadSummary's fee
				    			// query reads.
				    			operations.add( String.format(
										"INSERT INTO Online_RVItemDetails \n" +
										"(iRVItemDetailsID, iRVItemID, cID, cName, cCode, iType) \n"
										+ "VALUES ( %d,%d,%s,%s,%s,%d)",
										iMakeItemDetailsID ,
										iRVItemID ,
										DatabaseUtils.sqlEscapeString(cCode),
										DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("_id"))),
										DatabaseUtils.sqlEscapeString(cCode),
										2
								));
				    			
				    			iMakeItemDetailsID++;
				    		}
						}
						// The collected inserts run together after every code has been looked up.
						db.execBatch(operations);
					} finally {
						if (c != null) c.close();
					}
				} 
			} else {
				// The finally block still closes the cursor on this early return.
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
		}
		return iRVItemID;
	}
	
	public void addItem(String cItemCode,double qty,String cRVID,String AddList) {
		// Discards the id; callers that need it use addItemGetId.
		insertItemRow(cItemCode, qty, cRVID, AddList);
	}
	
	//点菜
	public int addItemGetId(String cItemCode,double qty,String cRVID,String AddList) {
		int iRVItemID=insertItemRow(cItemCode, qty, cRVID, AddList);
		return iRVItemID;
	}
	
	/**
	 * Returns 1 when the table is empty, mirroring nextDetailsId.
	 */
	public int nextItemId(){
		String sql="";
		Cursor c;
		int iNewID=0;
		sql="select ifnull(max(iRVItemID),0)+1 iNewID from Online_RVItem";
		c = db.query(sql, null);
		try {
			if(c.moveToNext()){
				iNewID=c.getInt(0);
			}
		} finally {
			c.close();
		}
		return iNewID;
	}

	public boolean hasItem(String cRVID,String cItemCode){
		String sql="";
		Cursor c;
		sql="select  Count(*) from Online_RVItem WHERE cRVID=? and cItemCode=? ";
		boolean flg=true;
		c = db.getWritableDatabase().rawQuery(sql, new String[] { cRVID, cItemCode });
		try {
			if(c.moveToNext()){
				// Any positive count means the dish is already on the order.
				if(c.getInt(0)<=0){
					flg=false;
				}
			}else {
				flg=false;
			}
		} finally {
			c.close();
		}		
		return flg;
	}

	public String getItemQty(String cRVID,String cItemCode){
		String sql="";
		Cursor c;
		String qty="";
		sql="select  sum(mQty) from Online_RVItem WHERE cRVID=? and cItemCode=? ";
		c = db.getWritableDatabase().rawQuery(sql, new String[] { cRVID, cItemCode });
		try {
			if(c.moveToNext()){
				// SUM over no matching rows is NULL, so this yields null rather than the empty
				// default.
				qty=c.getString(0);
			}
		} finally {
			c.close();
		}
		return qty;
	}

	public int getItemId(String cRVID,String cItemCode){
		String sql="";
		Cursor c;
		int iRVItemID=-1;

		sql="select iRVItemID from Online_RVItem where cRVID=? and cItemCode =?";
		c = db.getWritableDatabase().rawQuery(sql, new String[] { cRVID, cItemCode });
		try {
			// Takes the first matching row; if several rows share the code, which one comes first
			// is not specified.
			if(c.moveToNext()){
				iRVItemID=c.getInt(0);
			}
		} finally {
			c.close();
		}
		return iRVItemID;
	}
	
}
