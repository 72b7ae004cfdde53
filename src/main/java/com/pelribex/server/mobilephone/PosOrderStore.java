/*
 * Keeps the open point-of-sale order for one table or point in the local SQLite database and edits
 * its sold lines. Each instance is tied to a point code fixed at construction. The constructor
 * finds or creates that point's TCB_Order row and loads its totals, and later queries filter
 * TCB_SOLDItem by the same code. Sold lines are single items (iSetMealFlg 0), set-meal headers (1)
 * or set-meal components (2); iSno groups a header with its components, and TCB_SOLDItemDetails
 * holds per-line entries. The add, update, split and delete methods only write rows, so
 * refreshTotals must be called afterwards for the public total fields to reflect them.
 */
package com.pelribex.server.mobilephone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.utils.AmountUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class PosOrderStore {
	private Context context;
	/**
	 * Application settings singleton; supplies the database helper, the add-order flag, the table
	 * code and name, and the generator for new order numbers.
	 */
	private AppSettings terminal;
	private DbHelper database;
	/**
	 * Number of this point's TCB_Order row, either read back or newly generated by initOrder;
	 * every sold line inserted later carries it in cOrderNO.
	 */
	public String orderNo;
	/**
	 * Key used in every TCB_Order and TCB_SOLDItem filter; all instances created in add-order mode
	 * share the key "-1".
	 */
	public String pointCode;
	public String pointName;
	/**
	 * These totals and the remark below are snapshots written only by refreshTotals, with amounts
	 * rounded to two decimals.
	 */
	public double totalQty;
	public double totalAmount;
	public double totalMakeFee;
	/**
	 * Number of listed rows, counting single items and set-meal components but not set-meal
	 * headers.
	 */
	public int classCount;
	public String remark;
	/**
	 * Scratch list filled by the merge branch of addDetails; being static, it is shared by every
	 * instance and replaced by each constructor.
	 */
	private static ArrayList<String> soldIds;

	public PosOrderStore(Context context) {
		this.context = context;
		terminal = AppSettings.getInstance();
		database = terminal.getDataDb();
		// pointCode is set before initOrder because that method's lookup and insert both use it.
		if (terminal.isAddOrder()) {
			pointCode = "-1";
		} else {
			pointCode = terminal.getTableCode();
		}

		pointName = terminal.getTableName();
		initOrder();
		soldIds = new ArrayList<String>();
		soldIds.clear();
	}

	/********************************************/
	//			添加商品首次执行方法				//
	/********************************************/
	public void initOrder() {
		// Reuses the first order row found for this point; only when none exists is a new row
		// inserted with a timestamp-based number and iLockFlg 0.
		String sql = "Select * from TCB_Order Where cPointCode='" + pointCode
				+ "'";

		Cursor cursor = database.query(sql, null);
		try {
			if (cursor.moveToNext()) {
				orderNo = cursor.getString(cursor.getColumnIndex("cOrderNO"));
			} else {
				SQLiteDatabase db = database.getWritableDatabase();
				orderNo = terminal.buildCodeTimestamp();
				sql = "INSERT INTO TCB_Order (cOrderNO,cPointCode,cPointName,iLockFlg) "
						+ "VALUES ('"
						+ orderNo
						+ "','"
						+ pointCode
						+ "','"
						+ pointName
						+ "',0)";
				db.execSQL(sql);
			}
		} finally {
			cursor.close();
		}

		// Runs on both paths, so a freshly created order starts with zero totals and an empty
		// remark.
		refreshTotals();
	}

	/********************************************/
	//			添加商品后重新读取数据			//
	/********************************************/
	public void refreshTotals() {
		String sql;
		// Reset first so that a query returning no row leaves zero or "" rather than the values
		// from an earlier call.
		totalQty = 0;
		totalAmount = 0;
		totalMakeFee = 0;
		remark = "";
		classCount = 0;

		// TotalQty
		sql = String
				.format("SELECT  ifnull(SUM(mQty), 0) as iItemCount  from TCB_SOLDItem where cPointCode='%s' AND (iSetMealFlg=0 or iSetMealFlg=1)",
						pointCode);

		Cursor cursor = database.query(sql, null);
		try {
			if (cursor.moveToNext()) {
				// Formatting with Locale.US and parsing back rounds to two decimals; the US locale
				// keeps a dot separator that Double.valueOf can parse, so 2.3456 becomes 2.35.
				totalQty = Double.valueOf(String.format(Locale.US, "%.2f",
						cursor.getDouble(0)));
			}
		} finally {
			cursor.close();
		}

		// classCount
		sql = String
				.format("SELECT count(*) as iItemClassCount  from TCB_SOLDItem where cPointCode='%s' AND (iSetMealFlg=0 or iSetMealFlg=2)",
						pointCode);

		cursor = database.query(sql, null);
		try {
			if (cursor.moveToNext()) {
				classCount = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		// Amount and makeFee
		sql = "SELECT ifnull(SUM(mQty * mStdPr), 0) AS mTotal , "
				+ "       SUM(ifnull(( SELECT SUM(ifnull(( CASE WHEN B.iChgMode = 2 "
				+ "                                  THEN ( CASE WHEN B.iRelateQtyFlg = 1 "
				+ "                                              THEN B.mMakeFee * A.mQty "
				+ "                                              ELSE B.mMakeFee "
				+ "                                         END ) "
				+ "                                  ELSE 0 "
				+ "                             END ),0)) "
				+ "                    FROM   TCB_MO B , "
				+ "                           TCB_SOLDItemDetails C "
				+ "                    WHERE  B.cCode = C.cCode "
				+ "                           AND A.cSOLDID = C.cSOLDID "
				+ "                           AND C.iType = 2 "
				+ "                  ), 0)) AS mMakeFee "
				+ "FROM    TCB_SOLDItem A where A.cPointCode='" + pointCode
				+ "'";

		cursor = database.query(sql, null);
		try {
			if (cursor.moveToNext()) {
				totalAmount = Double.valueOf(String.format(Locale.US, "%.2f",
						cursor.getDouble(0)));
				totalMakeFee = Double.valueOf(String.format(Locale.US, "%.2f",
						cursor.getDouble(1)));
			}
		} finally {
			cursor.close();
		}

		// Remark
		sql = String
				.format("select ifnull(cRemark,'') as cRemark  from TCB_Order where cPointCode='%s'",
						pointCode);
		cursor = database.query(sql, null);
		try {
			if (cursor.moveToFirst()) {
				remark = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
	}

	/********************************************/
	//			修改单品、原料折扣				//
	/********************************************/
	public void updateQtyAndMsQty(int soldId, double qty,  double msQty) {
		// Reads the line first to choose the scope. For a set-meal header, every row in its iSno
		// group is rescaled from its per-unit mQty_1: mQty becomes qty times mQty_1 and msQty
		// becomes msQty times mQty_1. A qty of 2 on a component with mQty_1 3 gives 6. Any other
		// line is set directly, and an id with no row changes nothing.
		String sql = String.format(
				"Select * from TCB_SOLDItem where cSOLDID=%d", soldId);
		Cursor cursor = database.query(sql, null);

		try {
			if (cursor.moveToFirst()) {
				int isSetMeal = cursor.getInt(cursor
						.getColumnIndex("iSetMealFlg"));
				int iSno = cursor.getInt(cursor.getColumnIndex("iSno"));
				if (isSetMeal == 1) {

					sql = String
							.format("update TCB_SOLDItem set mQty=(%.2f*mQty_1) "
									+ " ,  msQty=(%.2f*mQty_1) where iSno=%d",
									qty, msQty, iSno);

				} else {
					sql = String
							.format("update TCB_SOLDItem set mQty=%.2f , msQty=%.2f where cSOLDID=%d",
									qty, msQty, soldId);
				}

				SQLiteDatabase db = database.getWritableDatabase();
				db.execSQL(sql);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

	}
	
	/********************************************/
	//			修改单品或套餐数量折扣			//
	/********************************************/
	public void updateQty(int soldId, double qty) {
		// Same scoping as updateQtyAndMsQty but only mQty changes. For a meal header with qty 3,
		// the header (mQty_1 1) becomes 3 and a component with mQty_1 2 becomes 6.
		String sql = String.format(
				"Select * from TCB_SOLDItem where cSOLDID=%d", soldId);
		Cursor cursor = database.query(sql, null);

		try {
			if (cursor.moveToFirst()) {
				int isSetMeal = cursor.getInt(cursor
						.getColumnIndex("iSetMealFlg"));
				int iSno = cursor.getInt(cursor.getColumnIndex("iSno"));
				if (isSetMeal == 1) {

					sql = String
							.format("update TCB_SOLDItem set mQty=(%.2f*mQty_1)  where iSno=%d"
									,qty, iSno);

				} else {
					sql = String
							.format("update TCB_SOLDItem set mQty=%.2f  where cSOLDID=%d",
									qty, soldId);
				}

				SQLiteDatabase db = database.getWritableDatabase();
				db.execSQL(sql);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}

	}

	/**
	 * Returns the cSOLDID of the first single or header line for the item at this point that the
	 * query yields, or -1 when there is none; the item id is bound as a parameter.
	 */
	public int findSoldId(String itemId) {
		int result = -1;
		String sql = String.format(
				"select cSOLDID from TCB_SOLDItem where cPointCode='%s' and cItemID =? and iSetMealFlg!=2 "
				, pointCode );
		
		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });

		try {
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} finally {

			cursor.close();
			
		}
		
		return result;
	}
	/********************************************/
	//			修改单品做法、备注				//
	/********************************************/
	public void addDetails(String soldId, Object[] codes, Object[] names,
			int type, boolean merge) {
		// IDs start at the current maximum plus one and increase by one for each inserted entry.
		int newDetailsId = nextDetailId();
		// With type 3 and merge, the entries go onto every sold line of the point, soldId is not
		// used, and all existing type-3 entries there are removed first. Four lines and two
		// entries give eight rows with consecutive IDs.
		if (type == 3 && merge) {
			String sql = "DELETE from TCB_SOLDItemDetails where iType='3' AND cSOLDID in (select cSOLDID from TCB_SOLDItem where cPointCode = '"
					+ pointCode + "')";
			
			database.getWritableDatabase().execSQL(sql);

			sql = "SELECT cSOLDID from TCB_SOLDItem where cPointCode = '"
					+ pointCode + "'";
			Cursor cursor = database.query(sql, null);

			try {
				// Cleared because the shared static list may still hold ids from an earlier call
				// or another instance.
				soldIds.clear();

				while (cursor.moveToNext()) {
					soldIds.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}

			for (int i = 0; i < soldIds.size(); i++) {
				// The loop length comes from names, so codes must be at least as long, and each
				// element must be a String or null; each code is stored as both cID and cCode.
				for (int j = 0; j < names.length; j++) {
					ContentValues values = new ContentValues();
					values.put("cSOLDDetailsID", newDetailsId);
					values.put("cSOLDID", soldIds.get(i));
					values.put("cID", (String) codes[j]);
					values.put("cName", (String) names[j]);
					values.put("cCode", (String) codes[j]);
					values.put("iType", type);
					database.getWritableDatabase().insert("TCB_SOLDItemDetails",
							null, values);
					newDetailsId++;
				}
			}
		} else {
			// Otherwise only this line's entries of the given type are replaced; an empty names
			// array just clears them.
			deleteDetails(soldId, type);

			for (int i = 0; i < names.length; i++) {
				ContentValues values = new ContentValues();
				values.put("cSOLDDetailsID", newDetailsId);
				values.put("cSOLDID", soldId);
				values.put("cID", (String) codes[i]);
				values.put("cName", (String) names[i]);
				values.put("cCode", (String) codes[i]);
				values.put("iType", type);
				database.getWritableDatabase().insert("TCB_SOLDItemDetails",
						null, values);
				newDetailsId++;
			}
		}
	}

	/********************************************/
	//			获取明细表nextID numcreator ++				//
	/********************************************/
	public int nextDetailId() {
		// Returns 1 on an empty table. The number is not reserved, so two calls before any insert
		// return the same value.
		String sql = "select ifnull(max(cSOLDDetailsID),0)+1 AS iNewID from TCB_SOLDItemDetails";
		Cursor cursor = database.query(sql, null);

		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * type is concatenated as an int, while soldId is bound as a parameter.
	 */
	private void deleteDetails(String soldId, int type) {
		String sql = "DELETE from TCB_SOLDItemDetails where cSOLDID=? AND iType="
				+ type;
		database.getWritableDatabase().execSQL(sql, new Object[] { soldId });
	}

	/********************************************/
	//			修改订单的备注信息		 		 //
	/********************************************/
	public void updateRemark(String remark) {
		// Writes the database only; the remark field changes on the next refreshTotals. A point
		// with no order row is left unchanged.
		String sql = "update TCB_Order set cRemark=? Where cPointCode=?";
		database.getWritableDatabase().execSQL(sql,
				new Object[] { remark, pointCode });
	}

	/********************************************/
	//			判断此商品在已点列表中是否存在	//
	/********************************************/
	public boolean hasItem(String itemId) {
		// Only single and header lines count, so an item that appears only as a meal component
		// gives false.
		boolean result = false;
		String sql = String
				.format("select  Count(*) from TCB_SOLDItem WHERE cPointCode='%s' and cItemID=? and iSetMealFlg<>2",
						pointCode);
		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });

		try {
			if (cursor.moveToNext()) {
				result = (cursor.getInt(0) > 0);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	public String sumQty(String itemId) {
		// Sums mQty over the item's single and header lines. An aggregate query always yields one
		// row, so the "" default applies only if the cursor is empty; with no matching lines, SUM
		// is SQL NULL.
		String sql = String
				.format("select  sum(mQty) from TCB_SOLDItem WHERE cPointCode='%s' and cItemID=? and iSetMealFlg<>2",
						pointCode);
		String result = "";
		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });

		try {
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	public String getQty(String itemId) {
		// Reads mQty from only the first matching line; if there is none, the result is "".
		String sql = String
				.format("select  mQty from TCB_SOLDItem WHERE cPointCode='%s' and cItemID=? and iSetMealFlg<>2",
						pointCode);
		String result = "";
		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });

		try {
			if (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}

		return result;
	}

	// 获取cSOLDID的NEXTID
	public int nextSoldId() {
		// Computed over the whole table rather than this point; returns 1 when the table is empty.
		// Like nextDetailId, the value is not reserved.
		String sql = "select ifnull(max(cSOLDID),0)+1 iNewID from TCB_SOLDItem";
		int result = 0;
		Cursor cursor = database.query(sql, null);

		try {
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		
		return result;
	}
	
	/********************************************/
	//			添加商品				            //
	/********************************************/
	public int addItem(String itemId) {
		int result = -1;
		String sql;
		double addPrTotal = 0; // Total Additional Price in a Meal
		// The id is taken before anything is inserted. A set meal uses it for the header and the
		// following ids for its components. The result is this id, or -1 if the item is not in
		// ItemView or any step throws.
		int newSoldId = nextSoldId();

		// Find the item
		sql = "SELECT cItemID,cName, cCode, cUnitName,cItemClasID, iSetMealFlg, mStdPr,cItemClasName FROM ItemView WHERE cItemID = ?";

		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });
		ArrayList<String> tasks;

		try {
			if (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("iSetMealFlg")) == 1) {
					// Find Additional Price in a Meal
					sql = "SELECT mQty,mStdPr,mOptionAddPr,iAddPriRelateQtyFlg  FROM SetMeal_Def WHERE cSetMealID = ?";
					Cursor cursor2 = database.getWritableDatabase().rawQuery(
							sql, new String[] { itemId });
					try {
						// Sums the option surcharges of the meal's components. A surcharge of 2.00
						// with iAddPriRelateQtyFlg 1 and mQty 2 adds 4.00, and 1.50 with the flag
						// off adds 1.50, so addPrTotal is 5.50.
						while (cursor2.moveToNext()) {

							if (cursor2
									.getInt(cursor2
											.getColumnIndex("iAddPriRelateQtyFlg")) == 1) {
								addPrTotal += cursor2.getDouble(cursor2
										.getColumnIndex("mOptionAddPr"))
										* cursor2.getDouble(cursor2
												.getColumnIndex("mQty"));
							} else {
								addPrTotal += cursor2.getDouble(cursor2
										.getColumnIndex("mOptionAddPr"));
							}

						}

						tasks = new ArrayList<String>();

						// The header's price is the base price plus the surcharges, for example 30
						// plus 5.50 gives 35.50. mQty and mQty_1 are 1, iSno is its own id, and
						// cSetMealCode is the meal's code.
						sql = String
								.format("INSERT INTO TCB_SOLDItem (cSOLDID,cItemID,cName,cCode,cUnitName, cItemClasID, mStdPr, mQty, msQty,mQty_1, msQty_1, cItemClasName, iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno,cPointCode,cOrderNO) VALUES(%d,'%s','%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f,'%s',%d,%d,'%s','%s',%d,'%s','%s');\n",
										newSoldId, StringEscapeUtils.escapeSql(itemId), StringEscapeUtils.escapeSql(cursor.getString(cursor
												.getColumnIndex("cName"))),
										cursor.getString(cursor
												.getColumnIndex("cCode")),
										cursor.getString(cursor
												.getColumnIndex("cUnitName")),
										cursor.getString(cursor
												.getColumnIndex("cItemClasID")),
										addPrTotal
												+ cursor.getDouble(cursor
														.getColumnIndex("mStdPr")),
										1.0, 0.0,1.0,0.0,
										cursor.getString(cursor
												.getColumnIndex("cItemClasName")),
										1,
										0,
										"",
										cursor.getString(cursor
												.getColumnIndex("cCode")),newSoldId,
										pointCode, orderNo);
						tasks.add(sql);
						// Closed here before the variable is reassigned, because the finally block
						// closes only the cursor the variable holds at the end.
						cursor2.close();

						// Components take the ids after the header, so a header of 10 gives
						// components 11, 12 and so on.
						int iSno = newSoldId + 1;

						sql = "SELECT cSetMealDTID,cSetMealID,cItemID,cCode,cName,cUnitName,cDesp,mQty,mStdPr,cItemClasID,cItemClasName,mOptionAddPr,iAddPriRelateQtyFlg,iRepCount FROM SetMeal_Def WHERE cSetMealID = ?";

						cursor2 = database.getWritableDatabase().rawQuery(sql,
								new String[] { itemId });

						while (cursor2.moveToNext()) {
							// Component rows get a "  >" name prefix and price 0, so refreshTotals
							// takes the amount from the header alone. mQty and mQty_1 are the
							// defined quantity, the class comes from the meal, the flag is 2, iSno
							// is the header's id, and cSetMealDTID links back to the definition.
							sql = String
									.format("INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID, mStdPr, mQty, msQty, mQty_1, msQty_1,cItemClasName,iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno,cPointCode ,cSetMealDTID,cOrderNO) "
											+ "VALUES(%d,'%s','  >%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f,'%s',%d,%d,'%s','%s',%d,'%s','%s','%s');\n",
											iSno,
											cursor2.getString(cursor2
													.getColumnIndex("cItemID")),
											StringEscapeUtils.escapeSql(cursor2.getString(cursor2
													.getColumnIndex("cName"))),
											cursor2.getString(cursor2
													.getColumnIndex("cCode")),
											cursor2.getString(cursor2
													.getColumnIndex("cUnitName")),
											cursor.getString(cursor
													.getColumnIndex("cItemClasID")),
											0.0,
											cursor2.getDouble(cursor2
													.getColumnIndex("mQty")),
											0.0,
											cursor2.getDouble(cursor2
													.getColumnIndex("mQty")),
											0.0,
											cursor.getString(cursor
													.getColumnIndex("cItemClasName")),
											2,
											0,
											"",
											cursor.getString(cursor
													.getColumnIndex("cCode")), newSoldId,
											pointCode,
											cursor2.getString(cursor2
													.getColumnIndex("cSetMealDTID")),
											orderNo);

							iSno++;
							tasks.add(sql);
						}

						// Nothing is written until here; the header and all component inserts run
						// together through execBatch.
						database.execBatch(tasks);
						result = newSoldId;

					} finally {
						cursor2.close();
					}

				} else {
					// A single item gets flag 0, mQty and mQty_1 of 1, and iSno equal to its own
					// id.
					tasks = new ArrayList<String>();

					sql = String
							.format("INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID,  cItemClasName,iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iSno,cPointCode,cReplacedItemCode,cOrderNO) "
									+ "VALUES ( %d,'%s','%s','%s','%s','%s','%s',%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,'%s','%s','%s')",
									newSoldId,
									StringEscapeUtils.escapeSql(itemId),
									StringEscapeUtils.escapeSql(cursor.getString(cursor
											.getColumnIndex("cName"))),
									cursor.getString(cursor
											.getColumnIndex("cCode")),
									cursor.getString(cursor
											.getColumnIndex("cUnitName")),
									cursor.getString(cursor
											.getColumnIndex("cItemClasID")),
									cursor.getString(cursor
											.getColumnIndex("cItemClasName")), 0,
									cursor.getDouble(cursor
											.getColumnIndex("mStdPr")), 1.0, 0.0,1.0,0.0,newSoldId, pointCode,"",
									orderNo);
					tasks.add(sql);

					database.execBatch(tasks);
					result = newSoldId;

				}

			}
		} catch (Exception e) {
			return -1;
		} finally {
			cursor.close();
		}

		return result;
	}
	
	/********************************************/
	//			根据份数添加商品				            //
	/********************************************/
	public int addItemWithQty(String itemId,float qty) {
		// Works the same as addItem except that the ordered quantity is qty instead of 1.
		int result = -1;
		String sql;
		double addPrTotal = 0; // Total Additional Price in a Meal
		int newSoldId = nextSoldId();

		// Find the item
		sql = "SELECT cItemID,cName, cCode, cUnitName,cItemClasID, iSetMealFlg, mStdPr,cItemClasName FROM ItemView WHERE cItemID = ?";

		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { itemId });
		ArrayList<String> tasks;

		try {
			if (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("iSetMealFlg")) == 1) {
					// Find Additional Price in a Meal
					sql = "SELECT mQty,mStdPr,mOptionAddPr,iAddPriRelateQtyFlg  FROM SetMeal_Def WHERE cSetMealID = ?";
					Cursor cursor2 = database.getWritableDatabase().rawQuery(
							sql, new String[] { itemId });
					try {
						while (cursor2.moveToNext()) {

							if (cursor2
									.getInt(cursor2
											.getColumnIndex("iAddPriRelateQtyFlg")) == 1) {
								addPrTotal += cursor2.getDouble(cursor2
										.getColumnIndex("mOptionAddPr"))
										* cursor2.getDouble(cursor2
												.getColumnIndex("mQty"));
							} else {
								addPrTotal += cursor2.getDouble(cursor2
										.getColumnIndex("mOptionAddPr"));
							}

						}

						tasks = new ArrayList<String>();

						// The header's mQty is qty while mQty_1 stays 1, so a later updateQty with
						// the same qty reproduces this row.
						sql = String
								.format("INSERT INTO TCB_SOLDItem (cSOLDID,cItemID,cName,cCode,cUnitName, cItemClasID, mStdPr, mQty, msQty,mQty_1, msQty_1, cItemClasName, iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno,cPointCode,cOrderNO) VALUES(%d,'%s','%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f,'%s',%d,%d,'%s','%s',%d,'%s','%s');\n",
										newSoldId, StringEscapeUtils.escapeSql(itemId), StringEscapeUtils.escapeSql(cursor.getString(cursor
												.getColumnIndex("cName"))),
										cursor.getString(cursor
												.getColumnIndex("cCode")),
										cursor.getString(cursor
												.getColumnIndex("cUnitName")),
										cursor.getString(cursor
												.getColumnIndex("cItemClasID")),
										addPrTotal
												+ cursor.getDouble(cursor
														.getColumnIndex("mStdPr")),
										qty, 0.0,1.0,0.0,
										cursor.getString(cursor
												.getColumnIndex("cItemClasName")),
										1,
										0,
										"",
										cursor.getString(cursor
												.getColumnIndex("cCode")),newSoldId,
										pointCode, orderNo);
						tasks.add(sql);
						cursor2.close();

						int iSno = newSoldId + 1;

						sql = "SELECT cSetMealDTID,cSetMealID,cItemID,cCode,cName,cUnitName,cDesp,mQty,mStdPr,cItemClasID,cItemClasName,mOptionAddPr,iAddPriRelateQtyFlg,iRepCount FROM SetMeal_Def WHERE cSetMealID = ?";

						cursor2 = database.getWritableDatabase().rawQuery(sql,
								new String[] { itemId });

						while (cursor2.moveToNext()) {
							// A component's mQty is its defined quantity times qty, computed by
							// AmountUtils.multiply, while mQty_1 keeps the defined quantity; qty 2
							// with a defined 3 stores mQty 6 and mQty_1 3.
							sql = String
									.format("INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID, mStdPr, mQty, msQty, mQty_1, msQty_1,cItemClasName,iSetMealFlg, iChangeFlg, cReplacedItemCode, cSetMealCode,iSno,cPointCode ,cSetMealDTID,cOrderNO) "
											+ "VALUES(%d,'%s','  >%s','%s','%s','%s',%.2f,%.2f,%.2f,%.2f,%.2f,'%s',%d,%d,'%s','%s',%d,'%s','%s','%s');\n",
											iSno,
											cursor2.getString(cursor2
													.getColumnIndex("cItemID")),
											StringEscapeUtils.escapeSql(cursor2.getString(cursor2
													.getColumnIndex("cName"))),
											cursor2.getString(cursor2
													.getColumnIndex("cCode")),
											cursor2.getString(cursor2
													.getColumnIndex("cUnitName")),
											cursor.getString(cursor
													.getColumnIndex("cItemClasID")),
											0.0,
											AmountUtils.multiply(cursor2.getDouble(cursor2
													.getColumnIndex("mQty")),qty),
											0.0,
											cursor2.getDouble(cursor2
													.getColumnIndex("mQty")),
											0.0,
											cursor.getString(cursor
													.getColumnIndex("cItemClasName")),
											2,
											0,
											"",
											cursor.getString(cursor
													.getColumnIndex("cCode")), newSoldId,
											pointCode,
											cursor2.getString(cursor2
													.getColumnIndex("cSetMealDTID")),
											orderNo);

							iSno++;
							tasks.add(sql);
						}

						database.execBatch(tasks);
						result = newSoldId;

					} finally {
						cursor2.close();
					}

				} else {
					tasks = new ArrayList<String>();

					// A single item's mQty is qty, and its mQty_1 stays 1.
					sql = String
							.format("INSERT INTO TCB_SOLDItem (cSOLDID, cItemID, cName, cCode, cUnitName, cItemClasID,  cItemClasName,iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iSno,cPointCode,cReplacedItemCode,cOrderNO) "
									+ "VALUES ( %d,'%s','%s','%s','%s','%s','%s',%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,'%s','%s','%s')",
									newSoldId,
									StringEscapeUtils.escapeSql(itemId),
									StringEscapeUtils.escapeSql(cursor.getString(cursor
											.getColumnIndex("cName"))),
									cursor.getString(cursor
											.getColumnIndex("cCode")),
									cursor.getString(cursor
											.getColumnIndex("cUnitName")),
									cursor.getString(cursor
											.getColumnIndex("cItemClasID")),
									cursor.getString(cursor
											.getColumnIndex("cItemClasName")), 0,
									cursor.getDouble(cursor
											.getColumnIndex("mStdPr")), qty, 0.0,1.0,0.0,newSoldId, pointCode,"",
									orderNo);
					tasks.add(sql);

					database.execBatch(tasks);
					result = newSoldId;

				}

			}
		} catch (Exception e) {
			return -1;
		} finally {
			cursor.close();
		}

		return result;
	}
	
	/********************************************/
	//			返回已点列表中此商品的行数	            //
	/********************************************/


	public int countItem(String cItemID) {
		// Counts the item's single and header lines at this point; meal components are excluded.
		int result = 0;
		String sql = String
				.format("select  Count(*) from TCB_SOLDItem WHERE cPointCode='%s' and cItemID=? and iSetMealFlg<>2",
						pointCode);
		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { cItemID });

		try {
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		return result;
	}
	
	/********************************************/
	//			根据分数拆商品			            //
	/********************************************/

	public void splitItemRows(int iSno, double qty, double mDiscr) {
		int newSoldId;
		int newSoldDetailsID;
		String sql;
		int iFirstSoldID;
		
		// First rescales the original group to qty portions: mQty becomes qty times mQty_1 on
		// every row with this iSno.
		sql = String.format("update TCB_SOLDItem set mQty=(%.2f*mQty_1) where iSno=%d", qty, iSno);

		database.getWritableDatabase().execSQL(sql);
		
		sql = String
				.format("SELECT cSOLDID,cItemID, cName, cCode, cUnitName, cItemClasID,cItemClasName,mStdPr,mQty,msQty,mQty_1,msQty_1,iSetMealFlg,iChangeFlg,cReplacedItemCode,cSetMealCode,iOpreFlg,iSetMealPrType,cSetMealDTID,cPointCode,cOrderNO "
						+ "FROM TCB_SOLDItem WHERE  iSno=%d", iSno);

		Cursor cursor = database.query(sql, null);

		try {
			// Both ids are fetched once before the loop and then advanced locally. The inserts are
			// only queued until execBatch, so querying again would return the same numbers.
			newSoldId = nextSoldId();
			newSoldDetailsID = nextDetailId();

			ArrayList<String> tasks = new ArrayList<String>();

			// the copied rows are grouped under the first new cSOLDID
			iFirstSoldID = newSoldId;

			while (cursor.moveToNext()) {

				// Each copy gets the next new cSOLDID, and its iSno is the first new id, so the
				// copies form their own group headed by whichever row the query returns first. A
				// copy's mQty is mQty_1 times mDiscr, for example a component with mQty_1 2 and
				// mDiscr 1 gives 2, and the other columns are copied over.
				sql = String
						.format("INSERT INTO TCB_SOLDItem (cSOLDID,iSno, cItemID, cName, cCode, cUnitName, cItemClasID,cItemClasName,"
								+ "iSetMealFlg,mStdPr,mQty,msQty,mQty_1,msQty_1,iChangeFlg,cReplacedItemCode,cSetMealCode,iOpreFlg,iSetMealPrType,cSetMealDTID,cPointCode,cOrderNO) "
								+ "VALUES ( %d,%d,'%s','%s','%s','%s','%s','%s',"
								+ "%d,%.2f ,%.2f,%.2f,%.2f,%.2f,%d,'%s','%s',%d,%d,'%s','%s','%s')",
								newSoldId,
								iFirstSoldID,
								cursor.getString(cursor.getColumnIndex("cItemID")),
								StringEscapeUtils.escapeSql(cursor.getString(cursor.getColumnIndex("cName"))),
								cursor.getString(cursor.getColumnIndex("cCode")),
								cursor.getString(cursor.getColumnIndex("cUnitName")),
								cursor.getString(cursor.getColumnIndex("cItemClasID")),
								cursor.getString(cursor.getColumnIndex("cItemClasName")),
								cursor.getInt(cursor.getColumnIndex("iSetMealFlg")),
								cursor.getDouble(cursor.getColumnIndex("mStdPr")), 
								cursor.getDouble(cursor.getColumnIndex("mQty_1"))*mDiscr, 								
								cursor.getDouble(cursor.getColumnIndex("msQty")),								
								cursor.getDouble(cursor.getColumnIndex("mQty_1")),
								cursor.getDouble(cursor.getColumnIndex("msQty_1")),								
								cursor.getInt(cursor.getColumnIndex("iChangeFlg")), 
								cursor.getString(cursor.getColumnIndex("cReplacedItemCode")),
								cursor.getString(cursor.getColumnIndex("cSetMealCode")),
								cursor.getInt(cursor.getColumnIndex("iOpreFlg")), 
								cursor.getInt	(cursor.getColumnIndex("iSetMealPrType")), 								
								cursor.getString(cursor.getColumnIndex("cSetMealDTID")),
								cursor.getString(cursor.getColumnIndex("cPointCode")),
								cursor.getString(cursor.getColumnIndex("cOrderNO"))
								);
				tasks.add(sql);

				// The source row's detail entries are copied under the new cSOLDID with fresh
				// detail ids.
				sql = String
						.format("SELECT cID, iType, cName, cCode, mPrice FROM TCB_SOLDItemDetails WHERE  cSOLDID=%d",
								cursor.getInt(cursor.getColumnIndex("cSOLDID")));

				Cursor cursor2 = database.query(sql, null);
				try {
					while (cursor2.moveToNext()) {
						sql = String
								.format("INSERT INTO TCB_SOLDItemDetails (cSOLDDetailsID,cSOLDID, cID, iType, cName, cCode, mPrice) VALUES ( %d, %d,'%s', %d,'%s','%s',%.2f)",
										newSoldDetailsID, newSoldId, 
										cursor2.getString(cursor2.getColumnIndex("cID")),
										cursor2.getInt(cursor2.getColumnIndex("iType")), 
										StringEscapeUtils.escapeSql(cursor2.getString(cursor2.getColumnIndex("cName"))),
										cursor2.getString(cursor2.getColumnIndex("cCode")),
										cursor2.getDouble(cursor2.getColumnIndex("mPrice")));
						
						newSoldDetailsID = newSoldDetailsID + 1;
						tasks.add(sql);
					}
				} catch (Exception e) {
					
				} finally {
					cursor2.close();
				}

				// Advanced once per source row, so each copied row and its details share the same
				// new id.
				newSoldId++;

			}

			database.execBatch(tasks);
			

		} catch (Exception e) {

		} finally {
			cursor.close();
		}

	}

	
	/********************************************/
	//			删除商品 不同的份数有不同的处理方法            //
	/********************************************/
	public void deleteItem(String cSoldID) {
		// Deleting a set-meal header removes its whole iSno group; any other line, including a
		// single component, is removed by itself.
		String sql;
		ArrayList<String> tasks;
		int liSno;
		int liSetMealFlg;

		sql = "select * from TCB_SOLDItem where cSOLDID=?";

		Cursor cursor = database.getWritableDatabase().rawQuery(sql,
				new String[] { cSoldID });

		try {
			if (cursor.moveToFirst()) {
				tasks = new ArrayList<String>();

				liSetMealFlg = cursor.getInt(cursor
						.getColumnIndex("iSetMealFlg"));
				liSno = cursor.getInt(cursor.getColumnIndex("iSno"));

				if (liSetMealFlg == 1) {
					// Details are deleted first, because their subquery finds the group's ids
					// through TCB_SOLDItem rows that the next statement removes.
					sql = "delete from TCB_SOLDItemDetails where cSOLDID in (select cSOLDID from TCB_SOLDItem where iSno="
							+ liSno + ")";

					tasks.add(sql);

					sql = String
							.format("delete from TCB_SOLDItem where iSno=%d ",
									liSno);

					tasks.add(sql);

					database.execBatch(tasks);
				} else {
					// Only this line and its own detail entries are removed.
					sql = String
							.format("delete from TCB_SOLDItem where cSOLDID='%s'",
									StringEscapeUtils.escapeSql(cSoldID));

					tasks.add(sql);

					sql = String
							.format("delete from TCB_SOLDItemDetails where cSOLDID='%s'",
									StringEscapeUtils.escapeSql(cSoldID));

					tasks.add(sql);
				}

				database.execBatch(tasks);
			}
		}

		finally {
			cursor.close();
		}

	}
	
	/********************************************/
	//			如果订单已清空，删除订单数据 			            //
	/********************************************/	
	public void deleteOrder() {
		// Clears the point's detail entries, then its lines, then its order row; after this, the
		// next initOrder creates a new order number.
		ArrayList<String> tasks=new ArrayList<String>();
		String sql;

		// Details go first, since the subquery selects ids from the TCB_SOLDItem rows that the
		// next statement deletes.
		sql ="delete from TCB_SOLDItemDetails Where cSOLDID in (select cSOLDID from TCB_SOLDItem Where cPointCode='"
				+ pointCode + "' )";
		
		tasks.add(sql);

		sql="delete from TCB_SOLDItem Where cPointCode='"
				+ pointCode + "'";
		
		tasks.add(sql);
		
		sql="delete from TCB_Order Where cPointCode='"
				+ pointCode + "'";
		
		tasks.add(sql);
		
		database.execBatch(tasks);
	}


}
