/*
 * Builds the XML request for the AddBillAndOrder command, which sends an order's pending dishes
 * with table, waiter, headcount and authorisation data. Header values come from the inherited
 * AppSettings instance and the order number from the PosOrderStore passed in. Item lines come from
 * a local query over TCB_SOLDItem, and each row becomes one Item whose attributes mix row columns
 * with SoldItemCodes lookups keyed by its cSOLDID. Any failure is rethrown unchecked, so callers
 * get a finished document or an exception.
 */
package com.pelribex.request;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Xml;

import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.server.mobilephone.addorder.solditem.SoldItemCodes;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 加菜请求
 */
public class AddBillAndOrderRequest extends BaseRequest {
	// 备注
	private String remark;
	// 加菜信息
	private PosOrderStore pdaInfo;
	/**
	 * Serialized as IsPresent: true is written as "1", false as "0".
	 */
	private boolean present;
	/**
	 * May be null or empty; both cases are written as an empty AuthNO element.
	 */
	private String authNo;
	private String peopQty;

	public AddBillAndOrderRequest(String remark, PosOrderStore pdaInfo, boolean present, String authNo, String peopQty) {
		this.remark = remark;
		this.pdaInfo = pdaInfo;
		this.present = present;
		this.authNo = authNo;
		this.peopQty = peopQty;
	}

	@Override
	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Request");
			serializer.attribute("", "CMD", "AddBillAndOrder");
			serializer.attribute("", "DevCode", dataManager.getDevCode());
			serializer.attribute("", "DevID", dataManager.getDevId());
			serializer.startTag("", "IsPresent");
			if (present) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag("", "IsPresent");
			serializer.startTag("", "PointCode");
			serializer.text(dataManager.getTableCode());
			serializer.endTag("", "PointCode");
			serializer.startTag("", "UserCode");
			serializer.text(dataManager.getServerCode());
			serializer.endTag("", "UserCode");
			serializer.startTag("", "AuthNO");
			serializer.text(TextUtils.isEmpty(authNo) ? "" : authNo);
			serializer.endTag("", "AuthNO");
			serializer.startTag("", "RemarkContent");
			serializer.text(remark);
			serializer.endTag("", "RemarkContent");
			// 就餐人数
			serializer.startTag("", "PeopQty");
			serializer.text(peopQty);
			serializer.endTag("", "PeopQty");
			// 订单号
			serializer.startTag("", "PDAIndex");
			serializer.text(pdaInfo.orderNo);
			serializer.endTag("", "PDAIndex");
			// 开始处理菜品明细信息
			serializer.startTag("", "ItemList");
			// Only rows whose cPointCode is '-1' are sent; ifnull turns a missing msQty into 0, so
			// SgQuantity is then written as "0" instead of being absent.
			Cursor cursor = dataManager.getDataDb().rawQuery(
					"SELECT cSOLDID,iSno,cCode,mQty,mQty_1,ifnull(msQty,0) as msQty,ifnull(cUnitName,''),"
							+ "iSetMealFlg,iChangeFlg,cReplacedItemCode,cSetMealCode"
							+ " FROM TCB_SOLDItem " + " WHERE cPointCode='-1'",
					null);
			// 行号
			int lineIndex = 0;
			try {
				// Each cursor row yields exactly one Item; with no matching rows the ItemList
				// element is written empty.
				while (cursor.moveToNext()) {
					serializer.startTag("", "Item");
					// cSOLDID is read as an int and used as the key for the four SoldItemCodes
					// lookups further down.
					int soldId = cursor.getInt(cursor.getColumnIndex("cSOLDID"));
					int chaneFlg = cursor.getInt(cursor.getColumnIndex("iChangeFlg"));
					int setMealFlg = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));

					// 商品代码
					serializer.attribute("", "ItemCode", cursor.getString(cursor.getColumnIndex("cCode")));
					// 数量
					serializer.attribute("", "Quantity", cursor.getString(cursor.getColumnIndex("mQty")));
					// 数量
					serializer.attribute("", "Quantity_1", cursor.getString(cursor.getColumnIndex("mQty_1")));
					// 赠送数量
					serializer.attribute("", "SgQuantity", cursor.getString(cursor.getColumnIndex("msQty")));
					// 可换参数
					serializer.attribute("", "ChangeFlg", String.format("%d", chaneFlg));
					// 如果是套餐，设置套餐相关字段
					if (setMealFlg != 0) {
						// 套菜编码
						serializer.attribute("", "SetMealCode", cursor.getString(cursor.getColumnIndex("cSetMealCode")));
						// A replaced-item code is sent only for set-meal lines whose iChangeFlg is
						// 1; any other value, such as 0 or 2, gets an empty attribute, so
						// ReplacedItemCode appears on every Item.
						if (chaneFlg == 1) {
							// 被换菜品代码
							serializer.attribute("", "ReplacedItemCode",
									cursor.getString(cursor.getColumnIndex("cReplacedItemCode")));
						} else {
							serializer.attribute("", "ReplacedItemCode", "");
						}
					} else {
						// 套菜编码
						serializer.attribute("", "SetMealCode", "");
						// 被换菜品代码
						serializer.attribute("", "ReplacedItemCode", "");
					}
					// 做法
					serializer.attribute("", "ServeWay", SoldItemCodes.getSoldItemCode(soldId));
					serializer.attribute("", "MakeMeth", SoldItemCodes.getItemNames(soldId));

					// 口味编码
					serializer.attribute("", "TastText", SoldItemCodes.getZeroCodeItemCodes(soldId));
					// 口味
					serializer.attribute("", "RequText", SoldItemCodes.getZeroCodeItemNames(soldId));

					// 行号
					serializer.attribute("", "LineIndex", Integer.toString(lineIndex));
					serializer.endTag("", "Item");
					// Incremented after the Item is closed, so three rows carry LineIndex 0, 1 and
					// 2.
					++lineIndex;
				}
			} finally {
				// Closing in finally releases the cursor even when a serializer call throws
				// partway through the rows.
				cursor.close();
			}
			serializer.endTag("", "ItemList");
			serializer.endTag("", "Request");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Wraps checked serializer and I/O exceptions so toXml keeps the interface's
			// exception-free signature.
			throw new RuntimeException(e);
		}
	}
}
