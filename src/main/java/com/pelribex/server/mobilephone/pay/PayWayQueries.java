/*
 * Reads pay ways and discount plans from the local database for settlement. queryPayWays splits
 * the requested ids into the two special ids -4001 and -4000 and all the others, builds IN lists
 * with the join and contains helpers, and maps each row into a PayWay with a pay of "0".
 * loadDiscountPlans first rewrites item-level rates, then keeps the plans with no rate below the
 * configured discount scale for the bill's items and whose date settings pass
 * DateUtil.isWithinRange. applyDiscount then prices one item against one chosen plan and reports
 * whether a detail row matched.
 */
package com.pelribex.server.mobilephone.pay;

import android.database.Cursor;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.request.SettlementInfo;
import com.pelribex.request.SettlementInfo.DiscountInfo;
import com.pelribex.request.SettlementInfo.PayWay;
import com.pelribex.request.SettlementInfo.SettleItem;
import com.pelribex.utils.AmountUtils;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.DateUtil;
import com.pelribex.utils.MoneyFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayWayQueries {

	/**
	 * Returns an empty list when there are no ids. Each PayWay's sort index comes from iO2OPayMode
	 * and its amount from mTicketMoney, and rows arrive in iSNo order.
	 */
	public static ArrayList<PayWay> queryPayWays(AppSettings tc, ArrayList<String> ids, DbHelper dbHelper,
			HashMap<String, String> mapGrouponTicketID) {
		ArrayList<PayWay> pays = new ArrayList<PayWay>();
		if (ids.size() == 0) {
			return pays;
		}
		String sql;
		// When equipment is not 6 the special ids are never queried: joinIds leaves them out, and
		// a list holding only special ids returns empty.
		if (tc.getEquipment() != 6) {
			if (containsNormalIds(ids)) {
				// With a groupon map, type 13 rows are selected by the map's keys instead of the
				// ids, while all other types are still selected by the ids.
				if(mapGrouponTicketID != null){
					sql = "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney FROM [TCB_PayWay_ALL] WHERE iViewFlg=1 AND ((cPayWayID IN ("
							+ joinIds(ids, ",") + ") and cPayWayTypeID not in('13')) or ( cPayWayID IN ("
							+ joinMapKeys(mapGrouponTicketID, ",") + ") and cPayWayTypeID  in('13')) ) ORDER BY iSNo ASC";
				}else{
					sql = "SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney FROM [TCB_PayWay_ALL] WHERE iViewFlg=1 AND cPayWayID IN ("
							+ joinIds(ids, ",") + ") ORDER BY iSNo ASC";
				}
				AppLog.log(sql);
				Cursor cursor = dbHelper.rawQuery(sql, null);
				// A failure while reading rows is caught, so the list holds whatever rows were
				// read before it, and the cursor is still closed.
				try {
					while (cursor.moveToNext()) {
						PayWay payway = new PayWay();
						payway.setPayWayId(cursor.getString(0));
						payway.setPayWayName(cursor.getString(1));
						payway.setPayWayTypeId(cursor.getString(2));
						payway.setSortIndex(cursor.getInt(3));
						payway.setAmount(cursor.getFloat(4));
						payway.setPay("0");
						pays.add(payway);
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
				}

			}
		} else {
			// 特殊支付方式（-4001、-4000）排在前面
			boolean combin_normal_pay = false;
			
			// Special rows get tid '0' and normal rows tid '1', which the final ORDER BY uses
			// ahead of iSNo. Since ids is not empty, each id is special or normal, so at least one
			// SELECT is always appended.
			StringBuilder strBuilder = new StringBuilder();
			if (containsSpecialIds(ids)) {
				strBuilder.append("SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney,iSNo,'0' as tid "
						+ " FROM [TCB_PayWay_ALL] WHERE iViewFlg=1 AND cPayWayID IN (" + joinSpecialIds(ids, ",") + ")");
				combin_normal_pay = true;
			}
			// UNION is added only when both parts are present; with one part the SQL is that
			// single SELECT followed by the ORDER BY.
			if (combin_normal_pay && containsNormalIds(ids)) {
				strBuilder.append(" UNION ");
			}
			if (containsNormalIds(ids)) {
				// On this path normal ids are also limited to pay way types 1, 7, 11 and 12.
				strBuilder.append("SELECT cPayWayID as _id,cPayWayName,cPayWayTypeID,iO2OPayMode,mTicketMoney,iSNo ,'1' as tid "
						+ "FROM [TCB_PayWay_ALL] WHERE iViewFlg=1 AND cPayWayID IN (" + joinIds(ids, ",") + ") and "
						+ "cPayWayTypeID  IN ('1','7', '11', '12')");
			}		
			strBuilder.append(" ORDER BY tid ASC ,iSNo ASC");
			sql=strBuilder.toString();
			AppLog.log(sql);
			Cursor cursor = dbHelper.rawQuery(sql, null);
			try {

				while (cursor.moveToNext()) {
					PayWay payway = new PayWay();
					payway.setPayWayId(cursor.getString(0));
					payway.setPayWayName(cursor.getString(1));
					payway.setPayWayTypeId(cursor.getString(2));
					payway.setSortIndex(cursor.getInt(3));
					payway.setAmount(cursor.getFloat(4));
					payway.setPay("0");
					pays.add(payway);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return pays;

	}

	// 团购ID编号
	private static String joinMapKeys(HashMap<String, String> mapGrouponTicketID, String string) {
		// Each key is quoted and the keys are joined with the separator; an empty map gives an
		// empty string.
		if (mapGrouponTicketID == null) {
			return null;
		}
		StringBuilder r = new StringBuilder();
		boolean flag = false;
		for (Map.Entry<String, String> me : mapGrouponTicketID.entrySet()) {
			if (flag) {
				r.append(string);
			} else {
				flag = true;
			}
			r.append("'" + me.getKey() + "'");
		}
		return r.toString();
	}

	/**
	 * Quotes and joins each id other than -4001 and -4000; for example ["5","-4001","7"] gives
	 * '5','7'.
	 */
	public static String joinIds(List<String> ids, String separator) {
		if (ids == null) {
			return null;
		}
		StringBuilder r = new StringBuilder();
		boolean flag = false;
		for (String el : ids) {
			if (!el.equals("-4001") && !el.equals("-4000")) {
				if (flag) {
					r.append(separator);
				} else {
					flag = true;
				}
				r.append("'" + el + "'");
			}
		}

		return r.toString();
	}

	/**
	 * Keeps only -4001 and -4000 and, unlike joinIds, appends them without quotes.
	 */
	public static String joinSpecialIds(List<String> ids, String separator) {
		if (ids == null) {
			return null;
		}
		StringBuilder r = new StringBuilder();
		boolean flag = false;
		for (String el : ids) {
			if (el.equals("-4001") || el.equals("-4000")) {
				if (flag) {
					r.append(separator);
				} else {
					flag = true;
				}
				r.append(el);
			}
		}

		return r.toString();
	}

	/**
	 * 是否含有 -4001 或 -4000 支付方式
	 */
	private static boolean containsSpecialIds(List<String> ids) {
		boolean flag = false;
		for (String el : ids) {
			if (el.equals("-4001") || el.equals("-4000")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 是否含有 -4001、-4000 以外的支付方式
	 */
	private static boolean containsNormalIds(List<String> ids) {
		boolean flag = false;
		for (String el : ids) {
			if (!el.equals("-4001") && !el.equals("-4000")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Clears Discounts and then refills it. disc_rate is the configured scale as a fraction, so 85
	 * gives 0.85. A plan is dropped when any of its detail rows for the first bill's items has
	 * mDiscRate below that fraction.
	 */
	public static void loadDiscountPlans(ArrayList<DiscountInfo> Discounts, AppSettings tc, SettlementInfo info,
			DbHelper dbHelper) {
		Discounts.clear();
		float disc_rate = Float.valueOf(tc.getDiscScale()) / 100;
		ArrayList<String> updateSqls = new ArrayList<String>();
		// For server version 3 and up, item-level rows (iDetailType '1') get the rate of their
		// discounted price, mDiscMoney, on that item's original price. For example, 18 on a 20 item
		// gives 0.9, however often this runs.
		if(tc.getServerIntVersion() >=3){
			for (SettleItem item : info.getBills().get(0).items) {
				updateSqls.add("update tcb_planitemdisc_dt set mDiscRate=mDiscMoney/"+MoneyFormat.format2(item.oriPrice)+" where iDetailType='1' and cItemID='"+item.itemId+"'");
			}			
		}
		// The batch must run before the select so that the mDiscRate filter sees the rewritten
		// rates for item rows; below version 3 the batch is empty.
		dbHelper.execBatch(updateSqls);
		// Only the version 3 query reads iDetailType, which becomes the plan's sortOrder further
		// down.
		String sql  =(tc.getServerIntVersion() >=3) ?
						"SELECT cPlanID,cName,iPlanType,iUseDateFlg,dtBeginDate,dtEndDate,iDetailType FROM TCB_PlanItemDisc"
						+ " where cplanid not in (select cplanid from tcb_planitemdisc_dt where mDiscRate < " + disc_rate
						+ " and cItemId in (" + joinItemCodes(",", info.getBills().get(0).items) + "))":
							
						"SELECT cPlanID,cName,iPlanType,iUseDateFlg,dtBeginDate,dtEndDate FROM TCB_PlanItemDisc"
						+ " where cplanid not in (select cplanid from tcb_planitemdisc_dt where mDiscRate < " + disc_rate
						+ " and cItemId in (" + joinItemCodes(",", info.getBills().get(0).items) + "))";	
		Cursor cursor = dbHelper.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				DateUtil dateUtil = DateUtil.getInstance();
				// Columns 3 to 5 are iUseDateFlg, dtBeginDate and dtEndDate; a plan is listed only
				// when that check passes.
				boolean flag = dateUtil.isWithinRange(cursor.getString(3), cursor.getString(4), cursor.getString(5));
				if (flag) {
					DiscountInfo discInfo = new DiscountInfo(); 
					discInfo.discPlanId = cursor.getString(cursor.getColumnIndex("cPlanID"));
					discInfo.discPlanName = cursor.getString(cursor.getColumnIndex("cName"));
					discInfo.discType = cursor.getString(cursor.getColumnIndex("iPlanType"));
					// Plan type 1 becomes discType "3", which applyDiscount matches on the item
					// id; every other type is matched on the item class id.
					if ("1".equals(discInfo.discType)) {
						discInfo.discType = "3";
						discInfo.discTypeName = "单品优惠";   
					} else {
						discInfo.discTypeName = "类别优惠";
					}
					discInfo.discScale = "1";
					// Below version 3 sortOrder is not set here.
					if(tc.getServerIntVersion() >=3){
						discInfo.sortOrder =cursor.getInt(cursor.getColumnIndex("iDetailType"));	
					}
					Discounts.add(discInfo);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Item ids are joined, each in single quotes.
	 */
	private static String joinItemCodes(String separator, ArrayList<SettleItem> items) {
		// An empty item list gives an empty string.
		StringBuilder r = new StringBuilder();
		boolean first = true;
		for (SettleItem el : items) {
			if (first) {
				first = false;
			} else {
				r.append(separator);
			}
			r.append("'" + el.itemId + "'");
		}
		return r.toString();
	}
 	/**
 	 * Sets the item's discounted price, make fee and scale from one plan. It returns false when a
 	 * detail row matched and b unchanged otherwise. With sortOrder 1 the row's mDiscMoney is the
 	 * price itself and the scale is that money over the original price, so 18 on 20 gives 0.9.
 	 * Otherwise mDiscRate multiplies both the original price and the make fee, so rate 0.8 on a
 	 * price of 25 gives 20.
 	 */
 	public  static boolean applyDiscount(boolean b, DiscountInfo discInfo, SettleItem item, DbHelper dbHelper) {
		String planId = discInfo.discPlanId;
		Cursor cursor = dbHelper.rawQuery("3".equals(discInfo.discType) ?
			(discInfo.sortOrder == 1 ?"SELECT mDiscMoney FROM TCB_PlanItemDisc_dt WHERE cPlanID = '" + planId 
			+ "' and cItemID = '" + item.itemId + "'"
			:"SELECT mDiscRate FROM TCB_PlanItemDisc_dt WHERE cPlanID = '" + planId 
					+ "' and cItemID = '" + item.itemId + "'")
			: "SELECT mDiscRate FROM TCB_PlanItemDisc_dt WHERE cPlanID = '" + planId 
			+ "' and cItemID = '" + item.itemClassId + "'", null);
		if (cursor.moveToNext()) {
			// In the sortOrder 1 branch discountMakeFee is not touched.
			if(discInfo.sortOrder ==1){
				item.discountPr     = cursor.getString(cursor.getColumnIndex("mDiscMoney"));
				item.discScaleTemp  = AmountUtils.divide(cursor.getString(cursor.getColumnIndex("mDiscMoney")),item.oriPrice);	
			}else{
				item.discountPr     = AmountUtils.multiply(item.oriPrice, cursor.getString(0)); 
				item.discountMakeFee = AmountUtils.multiply(item.oriCMakeFee, cursor.getString(0));
				item.discScaleTemp = String.valueOf(Float.valueOf(cursor.getString(0)));
			}
			b = false;
		} else {
			// With no matching row the item gets back its original price and make fee at scale
			// "1".
			item.discountPr = item.oriPrice;
			item.discountMakeFee = item.oriCMakeFee;
			item.discScaleTemp  ="1";
		}
		cursor.close();
		return b;
	}

}
