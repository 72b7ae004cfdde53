/*
 * Loads the menu for an ordering screen from the local database, applies sale-limit and sell-out
 * flags taken from XML, and runs cart actions against one of two stores. The menu comes in three
 * shapes: level-2 categories with their items, eight fixed flag groups with their items, and a
 * flat list used for keyword search. Each load method clears and refills a list that its getter
 * returns directly, so callers holding that list see the new contents. Loads must follow a set
 * order: loadCategories before loadCategoryItems, loadPromoCategories before loadPromoItems, and
 * loadAllItems before filterItems. The constructor's localMode picks the cart store, either
 * OnlineRvManager or PosOrderStore, once for the object's lifetime.
 */
package com.pelribex.server.mobilephone.addorder;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelribex.AppSettings;
import com.pelribex.OnlineRvManager;
import com.pelribex.bean.Mob_My_OrderList_ItemList;
import com.pelribex.db.DbHelper;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.server.mobilephone.addorder.model.OperationResult;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.utils.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddOrderManager {

	private DbHelper dbAccess;
	/**
	 * Chosen once in the constructor and never changed. Only the matching store is created, so
	 * methods that touch only localStock or only serverStock need the matching mode, or they
	 * dereference null.
	 */
	private boolean localMode;

	/**
	 * Parallel to categoryItems: categoryItems.get(j) holds the items of categories.get(j).
	 */
	private List<OperationResult> categories;// 分类
	private List<List<OrderItem>> categoryItems;// 每个分类对应的菜

	/**
	 * Parallel to promoItems by index; the order of the labels must match the switch cases in
	 * loadPromoItems.
	 */
	private List<OperationResult> promoCategories;// 推荐、促销等标记分类
	private List<List<OrderItem>> promoItems;// 每个标记分类对应的菜

	/**
	 * Always a subset of allItems, rebuilt by filterItems and emptied by loadAllItems.
	 */
	private List<OrderItem> filteredItems;// 搜索结果
	private List<OrderItem> allItems;// 所有的菜，用作搜索
	/**
	 * The always-true predicate lets loadAllItems append " and ..." clauses without checking
	 * whether a WHERE clause already exists.
	 */
	private String baseCondition = "Where 1=1";

	// 本地购物车
	private OnlineRvManager localStock;
	private PosOrderStore serverStock;
	private final AppSettings appConfig;

	public AddOrderManager(Context context, DbHelper dbAccess, boolean localMode) {
		this.dbAccess = dbAccess;
		this.localMode = localMode;
		categories = new ArrayList<OperationResult>();
		categoryItems = new ArrayList<List<OrderItem>>();

		promoCategories = new ArrayList<OperationResult>();
		promoItems = new ArrayList<List<OrderItem>>();

		filteredItems = new ArrayList<OrderItem>();
		allItems = new ArrayList<OrderItem>();
		// Only one store is built, so the other field stays null for the life of the object.
		if (localMode)
			localStock = new OnlineRvManager(context);
		else
			serverStock = new PosOrderStore(context);
		appConfig = AppSettings.getInstance();
	}

	// 所有分类
	public List<OperationResult> getCategories() {
		return categories;
	}

	/**
	 * Reads only level-2 classes. The second constructor argument holds cItemClasID, which
	 * loadCategoryItems later reads back as message to filter items.
	 */
	public void loadCategories() {
		categories.clear();
		// 二级
		Cursor cursor = dbAccess.query(
				"SELECT [cItemClasID]," + "[cCode],[cName],iLevel,cPItemClasID FROM [TCB_ItemClass] WHERE iLevel =2",
				null);
		// Counts rows so that only the first category gets true and every later one gets false.
		int i = 0;
		try {
			// 所有分类
			while (cursor.moveToNext()) {
				if (i == 0)
					categories.add(new OperationResult(true, cursor.getString(cursor.getColumnIndex("cItemClasID")),
							cursor.getString(cursor.getColumnIndex("cName"))));
				else
					categories.add(new OperationResult(false, cursor.getString(cursor.getColumnIndex("cItemClasID")),
							cursor.getString(cursor.getColumnIndex("cName"))));
				i++;
			}
		} finally {
			// Closing in finally releases the cursor even if reading a column throws.
			cursor.close();
		}
	}

	// 每个分类对应的
	public List<List<OrderItem>> getCategoryItems() {
		return categoryItems;
	}

	/**
	 * Runs one query per entry of categories, in the same order, so loadCategories must run first.
	 * With no categories, categoryItems ends up empty.
	 */
	public void loadCategoryItems() {
		categoryItems.clear();
		String sqlLatest = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
				+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,"
				+ "iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView";
		if (appConfig.getServerIntVersion() >= 5) {
			sqlLatest = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iMu,iSelloutFlg,iStopFlg,"
					+ "iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView";
		}
		String selection = "";
		for (int j = 0; j < categories.size(); j++) {
			List<OrderItem> items = new ArrayList<OrderItem>();
			// Version 5 and above also hide rows with iShow not equal to 1. Both branches skip
			// stopped items (iStopFlg=0).
			if (appConfig.getServerIntVersion() >= 5) {
				selection = String.format(" Where cItemClasID='%s' and iStopFlg=0 and iShow=1 ",
						categories.get(j).message);
			} else {
				selection = String.format(" Where cItemClasID='%s' and iStopFlg=0  ", categories.get(j).message);
			}
			// Gives, for example, "SELECT ... FROM ItemView  Where cItemClasID='X' and iStopFlg=0
			// and iShow=1  ORDER BY cKeyWD ASC".
			String sql = String.format("%s %s %s", sqlLatest, selection, "ORDER BY cKeyWD ASC");
			Cursor cursor = dbAccess.query(sql, null);
			try {
				// 类型底下的项
				while (cursor.moveToNext()) {
					OrderItem item = new OrderItem();
					item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
					item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
					item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
					// Reads the price as a double, then drops a bare ".0": 12.0 becomes "12",
					// while 12.5 stays "12.5".
					item.price = formatPrice(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("mStdPr"))));
					item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
					item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
					item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
					item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
					item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
					if (appConfig.getServerIntVersion() >= 5) {
						item.unitMode = cursor.getInt(cursor.getColumnIndex("iMu"));
					}
					// 时价
					if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
						item.markerType = 0;
					}
					// 新菜
					if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1) {
						item.markerType = 1;
					}
					// 促销特价
					if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
						item.markerType = 2;
					}
					// 推荐菜
					if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
						item.markerType = 3;
					}
					// 套餐类型
					if (item.setMealFlag == 1) {
						item.markerType = 4;
					}
					// 限量
					if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
						item.markerType = 5;
					}
					// 临时菜
					if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
						item.markerType = 6;
					}
					// 沽清
					if (item.selloutFlag == 1) {
						item.markerType = 7;
					}
					items.add(item);
				}
			} finally {
				cursor.close();
			}
			// Added even when empty, so the index stays aligned with categories.
			categoryItems.add(items);
		}
	}

	// 所有标记分类
	public List<OperationResult> getPromoCategories() {
		return promoCategories;
	}

	/**
	 * Eight fixed groups. Only the first gets true. Position j decides which flag column
	 * loadPromoItems filters on: 0 recommended, 1 promotion, 2 new, 3 set meal, 4 current price, 5
	 * limited, 6 temporary, 7 sold out.
	 */
	public void loadPromoCategories() {
		promoCategories.clear();
		promoCategories.add(new OperationResult(true, "", "推荐菜"));
		promoCategories.add(new OperationResult(false, "", "促销"));
		promoCategories.add(new OperationResult(false, "", "新菜"));
		promoCategories.add(new OperationResult(false, "", "套餐"));
		promoCategories.add(new OperationResult(false, "", "时价"));
		promoCategories.add(new OperationResult(false, "", "限量"));
		promoCategories.add(new OperationResult(false, "", "临时"));
		promoCategories.add(new OperationResult(false, "", "沽清"));
	}

	// 每个标记分类对应的
	public List<List<OrderItem>> getPromoItems() {
		return promoItems;
	}

	/**
	 * Loops over promoCategories.size(). The default case leaves selection unchanged, so any index
	 * past 7 would repeat the previous filter.
	 */
	public void loadPromoItems() {
		promoItems.clear();
		String selection = "";
		for (int j = 0; j < promoCategories.size(); j++) {
			List<OrderItem> items = new ArrayList<OrderItem>();
			switch (j) {
			case 0:
				selection = " Where iRecmdFlg=1  ";
				break;
			case 1:
				selection = "  Where iPromPrFlg=1  ";
				break;
			case 2:
				selection = " Where iNewFlg=1  ";
				break;
			case 3:
				selection = " Where iSetMealFlg=1  ";
				break;
			case 4:
				selection = " Where iCurPrFlg=1  ";
				break;
			case 5:
				selection = " Where iSaleLimitFlg=1  ";
				break;
			case 6:
				selection = " Where iTempItemFlg=1  ";
				break;
			case 7:
				selection = "  Where iSelloutFlg=1  ";
				break;

			default:
				break;
			}
			// This query selects neither iMu nor iShow, so unitMode is never set here and hidden
			// items are not filtered out.
			String sqlLatest = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,"
					+ "iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView";
			// For j=0 this gives " Where iRecmdFlg=1   and iStopFlg=0 ", so stopped items are left
			// out of every group, including the sold-out one.
			String sql = String.format("%s %s %s", sqlLatest, selection + " and iStopFlg=0 ", "ORDER BY cKeyWD ASC");
			Cursor cursor = dbAccess.query(sql, null);
			try {
				// 类型底下的项
				while (cursor.moveToNext()) {
					OrderItem item = new OrderItem();
					item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
					item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
					item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
					item.price = formatPrice(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("mStdPr"))));
					item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
					item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
					item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
					item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
					item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
					// 时价
					if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
						item.markerType = 0;
					}
					// 新菜
					if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1) {
						item.markerType = 1;
					}
					// 促销特价
					if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
						item.markerType = 2;
					}
					// 推荐菜
					if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
						item.markerType = 3;
					}
					// 套餐类型
					if (item.setMealFlag == 1) {
						item.markerType = 4;
					}
					// 限量
					if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
						item.markerType = 5;
					}
					// 临时菜
					if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
						item.markerType = 6;
					}
					// 沽清
					if (item.selloutFlag == 1) {
						item.markerType = 7;
					}
					items.add(item);
				}
			} finally {
				cursor.close();
			}
			promoItems.add(items);
		}
	}

	// 过滤项
	public List<OrderItem> getFilteredItems() {
		return filteredItems;
	}

	/**
	 * Clears filteredItems too, so the old search results are gone until filterItems runs again on
	 * the reloaded list.
	 */
	public void loadAllItems() {
		filteredItems.clear();
		allItems.clear();
		String sqlLatest = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
				+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,"
				+ "iSaleLimitFlg,iTempItemFlg,mCurrSaleQty" + " FROM ItemView";
		if (appConfig.getServerIntVersion() >= 5) {
			sqlLatest = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,"
					+ "cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iMu,iSelloutFlg,iStopFlg,"
					+ "iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView";
		}
		// With version 5 or above the condition becomes "Where 1=1 and iStopFlg=0 and iShow=1 ".
		String selection = baseCondition;
		if (appConfig.getServerIntVersion() >= 5) {
			selection = selection + " and iStopFlg=0 and iShow=1 ";
		} else {
			selection = selection + " and iStopFlg=0 ";
		}
		String sql = String.format("%s %s %s", sqlLatest, selection, "ORDER BY cKeyWD ASC");
		Cursor cursor = dbAccess.query(sql, null);
		try {
			// 所有项
			while (cursor.moveToNext()) {
				OrderItem item = new OrderItem();
				item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
				item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
				item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
				item.keyword = cursor.getString(cursor.getColumnIndex("cKeyWD"));
				// Stores the keypad-digit form of the keyword, so typing digits can match letters.
				// toDigitKey returns "" for null, so filterItems can call contains on it without a
				// null check.
				item.digitKey = toDigitKey(item.keyword);
				item.price = formatPrice(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("mStdPr"))));
				item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
				item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
				item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
				item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
				item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));
				if (appConfig.getServerIntVersion() >= 5) {
					item.unitMode = cursor.getInt(cursor.getColumnIndex("iMu"));
				}
				// 时价
				if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
					item.markerType = 0;
				}
				// 新菜
				if (cursor.getInt(cursor.getColumnIndex("iNewFlg")) == 1) {
					item.markerType = 1;
				}
				// 促销特价
				if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
					item.markerType = 2;
				}
				// 推荐菜
				if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
					item.markerType = 3;
				}
				// 套餐类型
				if (item.setMealFlag == 1) {
					item.markerType = 4;
				}
				// 限量
				if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
					item.markerType = 5;
				}
				// 临时菜
				if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
					item.markerType = 6;
				}
				// 沽清
				if (item.selloutFlag == 1) {
					item.markerType = 7;
				}
				allItems.add(item);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * key must be non-null. An empty key leaves the result empty rather than listing every item.
	 * The four tests are OR-ed together. Only the keyword test ignores case; the code and name
	 * tests are case-sensitive.
	 */
	public void filterItems(String key) {
		filteredItems.clear();
		if (!key.equals("")) {
			// 汉字，编码，key 搜索 ,数字字母
			for (OrderItem item : allItems) {
				// Only keyword is null-checked here; itemCode and itemName must be non-null. With
				// keyword "GBJD", digitKey is "4253", so typing "4253" or "gb" finds the item.
				if (item.digitKey.contains(key) || item.itemCode.contains(key) || (item.keyword != null && item.keyword.toLowerCase().contains(key.toLowerCase()))
						|| item.itemName.contains(key)) {
					filteredItems.add(item);
				}
			}
		}
	}

	// 字母按电话键盘转换成数字
	private String toDigitKey(String from) {
		// Null or empty input gives "", never null.
		if (TextUtils.isEmpty(from)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int c;
		char[] cs = from.toCharArray();
		for (int i = 0, cl = cs.length; i < cl; i++) {
			c = cs[i];
			// Follows the phone keypad. Before S, each group of three letters shares a digit from
			// 2 + index/3, so A–C→2 and P–R→7. Then S→7, T–V→8 and W–Z→9. For example, "Qs1"
			// becomes "771".
			if (c >= 'A' && c <= 'Z') {
				// 大写字母
				sb.append(c < 'S' ? String.valueOf(2 + (c - 'A') / 3) : // 2-7
						c < 'T' ? "7" : // 7
								c < 'W' ? "8" : // 8
										"9");// 9
			} else if (c >= 'a' && c <= 'z') {
				// 小写字母
				sb.append(c < 's' ? String.valueOf(2 + (c - 'a') / 3) : // 2-7
						c < 't' ? "7" : // 7
								c < 'w' ? "8" : // 8
										"9");// 9
			} else {
				// Digits, punctuation and non-Latin characters are copied unchanged.
				sb.append(String.valueOf((char) c));
			}
		}
		return sb.toString();
	}

	private String formatPrice(Double pr) {
		// 去除小数点为0的部分
		String regex = "^(\\d+)(\\.0)$";
		return pr.toString().replaceAll(regex, "$1");
	}

	/**
	 * First clears both flags on every TCB_Item row, then sets them again from the XML, so only
	 * items listed with a flag of "1" stay flagged. If the XML cannot be applied, the flags stay
	 * cleared.
	 */
	public void resetFlagsAndApply(String xml) {
		// 先置0
		ArrayList<String> ls = new ArrayList<String>();
		ls.add("UPDATE TCB_Item SET iSaleLimitFlg=0");
		dbAccess.execBatch(ls);
		ls = new ArrayList<String>();
		ls.add("UPDATE TCB_Item SET iSelloutFlg=0");
		dbAccess.execBatch(ls);
		applyFlagUpdates(xml);
	}

	/**
	 * Expects a root holding at least one ItemList element and uses only the first one. Any
	 * exception ends the method early and is swallowed, so the caller gets no error signal.
	 */
	private void applyFlagUpdates(String itemLimitXML) {
		try {
			Document document = XmlUtils.parse(itemLimitXML);
			Element root = document.getDocumentElement();
			ArrayList<String> sqls = new ArrayList<String>();

			// 限量
			NodeList iLimits = root.getElementsByTagName("ItemList").item(0).getChildNodes();
			for (int i = 0, len = iLimits.getLength(); i < len; i++) {
				// Each child node is cast to Element. A text or other non-element child throws
				// ClassCastException, which skips all the work still to come.
				Element nd = (Element) iLimits.item(i);
				String iSaleLimitFlgStr = nd.getAttribute("iSaleLimitFlg");
				if ("1".equals(iSaleLimitFlgStr)) {
					StringBuffer sql = new StringBuffer();
					sql.append("UPDATE TCB_Item SET ");
					sql.append("iSaleLimitFlg=");
					sql.append(1);
					sql.append(",");
					sql.append("mCurrSaleQty=");
					// Parses the quantity as BigDecimal and writes it back in plain form, so
					// "1E+2" becomes "100". A non-numeric value throws before either batch runs,
					// so no flag is applied at all.
					sql.append(new BigDecimal(nd.getAttribute("mCurrSaleQty").trim()).toPlainString());
					sql.append(" WHERE cCode=");
					sql.append("'");
					// Doubles single quotes so the code stays a valid SQL literal: O'K is written
					// as 'O''K'.
					sql.append(nd.getAttribute("cCode").replace("'", "''"));
					sql.append("'");
					sqls.add(sql.toString());
				}
			}
			// The limit batch runs before the sell-out loop starts, so a failure in the sell-out
			// part leaves the limit updates already applied.
			dbAccess.execBatch((List<String>) sqls);

			// 沽清
			sqls = new ArrayList<String>();
			// Reads the same first ItemList a second time. One node can set both its limit and its
			// sell-out flag.
			NodeList sellOuts = root.getElementsByTagName("ItemList").item(0).getChildNodes();
			for (int i = 0, len = sellOuts.getLength(); i < len; i++) {
				Element nd = (Element) sellOuts.item(i);
				String iSelloutFlgStr = nd.getAttribute("iSelloutFlg");
				if ("1".equals(iSelloutFlgStr)) {
					StringBuffer sql = new StringBuffer();
					sql.append("UPDATE TCB_Item SET iSelloutFlg=1");
					sql.append(" WHERE cCode=");
					sql.append("'");
					sql.append(nd.getAttribute("cCode").replace("'", "''"));
					sql.append("'");
					sqls.add(sql.toString());
				}
			}
			dbAccess.execBatch((List<String>) sqls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cityId is used only in local mode; the server store refreshes its own totals.
	 */
	public void refreshStock(String cityId) {
		if (localMode)
			localStock.loadSummary(cityId);
		else
			serverStock.refreshTotals();
	}

	/**
	 * Shows a whole quantity without decimals: 3.0 gives "3" and 2.5 gives "2.5". A value too
	 * large for int no longer equals its cast, so it is printed as a double.
	 */
	public String getQuantityText() {
		if (localMode) {
			int quantity = (int) localStock.totalQty;
			if (quantity == localStock.totalQty) {
				return "" + quantity;
			} else {
				return "" + localStock.totalQty;
			}
		} else {
			int quantity = (int) serverStock.totalQty;
			if (quantity == serverStock.totalQty) {
				return "" + quantity;
			} else {
				return "" + serverStock.totalQty;
			}
		}
	}

	/**
	 * Local mode only: it calls localStock directly.
	 */
	public String getItemAttr(String itemId, String modifiers) {
		return localStock.getItemQty(itemId, modifiers);
	}

	/**
	 * The displayed total adds the making fee to the item amount of the current store.
	 */
	public double getTotalStock() {
		if (localMode)
			return localStock.totalMakeFee + localStock.totalAmount;
		else
			return serverStock.totalMakeFee + serverStock.totalAmount;
	}

	public boolean checkItem(String cItemID) {
		return serverStock.hasItem(cItemID);
	}

	public boolean checkLocalItem(String cItemID, String cAttributesID) {
		return localStock.hasItem(cItemID, cAttributesID);
	}

	/**
	 * fQty is the quantity the caller currently shows. It is lowered by one: 3 becomes an update
	 * to 2, while 1 drops to 0 and deletes the row. Only a failed update returns false; an
	 * exception from deleteItem propagates. A null fQty throws on unboxing.
	 */
	public boolean adjustServerQty(String cItemID, Double fQty) {// 购物车中减一份
		boolean bResult = true;
		int id = serverStock.findSoldId(cItemID);
		fQty = fQty - 1;
		if (fQty > 0) {
			try {
				serverStock.updateQty(id, fQty);// 更新份数
			} catch (Exception e) {
				bResult = false;
				e.printStackTrace();
			}
		} else if (fQty <= 0) {
			serverStock.deleteItem(id + "");// 删除
		}
		return bResult;
	}

	/**
	 * Same steps as adjustServerQty, but the local row is found by both item id and attribute id.
	 */
	public boolean adjustLocalQty(String cItemID, String cAttributesID, Double fQty) {
		boolean bResult = true;
		int id = localStock.getItemId(cItemID, cAttributesID);
		fQty = fQty - 1;
		if (fQty > 0) {
			try {
				localStock.updateQty(String.valueOf(id), fQty);// 更新份数
			} catch (Exception e) {
				bResult = false;
				e.printStackTrace();
			}
		} else if (fQty <= 0) {
			localStock.deleteItem(String.valueOf(id));// 删除
		}
		return bResult;
	}

	/**
	 * Server mode only; returns whatever addItem returns.
	 */
	public int getServerStock(String itemId) {
		return serverStock.addItem(itemId);
	}

	public void addLocalItem(String itemId, String attr) {
		// Always adds exactly one portion with the given attribute and an empty fourth argument.
		localStock.addItem(attr, 1.0, itemId, "");
	}

	/**
	 * Writes the caller's quantity plus one, so 2 becomes 3. It does not read the stored value.
	 */
	public boolean increaseServerQty(String cItemID, Double fQty) {
		boolean bResult = true;
		int id = serverStock.findSoldId(cItemID);
		try {
			fQty = fQty + 1;
			serverStock.updateQty(id, fQty);// 更新份数
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	public boolean increaseLocalQty(String cItemID, String cAttributesID, Double fQty) {
		boolean bResult = true;
		int id = localStock.getItemId(cItemID, cAttributesID);
		try {
			fQty = fQty + 1;
			localStock.updateQty(String.valueOf(id), fQty);// 更新份数
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Uses the row id directly, without looking it up by item, and sets an absolute quantity.
	 */
	public boolean setServerQtyById(Integer id, Double qty) {
		boolean bResult = true;
		try {
			serverStock.updateQty(id, qty);
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Sets an absolute quantity on the row matching both the item and the attribute.
	 */
	public boolean setLocalQty(String cItemID, String cAttributesID, Double qty) {
		boolean bResult = true;
		int id = localStock.getItemId(cItemID, cAttributesID);
		try {
			localStock.updateQty(String.valueOf(id), qty);
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}
		return bResult;
	}

	public int getServerCount(String itemId) {
		// The null check lets this run in local mode, where it returns 0.
		return serverStock != null ? serverStock.countItem(itemId) : 0;
	}

	/**
	 * Builds one display bean per sold row for the store's point code. Sold items are read only in
	 * server mode, because querySoldItems reads serverStock.
	 */
	public List<Mob_My_OrderList_ItemList> getSoldOrderItems() {
		List<Mob_My_OrderList_ItemList> items = new ArrayList<Mob_My_OrderList_ItemList>();
		Cursor c = querySoldItems();
		try {
		while (c.moveToNext()) {
			String itemRequest = "";
			// iDetailCount comes from a subquery, so the detail query runs only for rows that have
			// details.
			if (c.getInt(c.getColumnIndex("iDetailCount")) != 0) {
				String sql = "select cName from TCB_SOLDItemDetails where cSOLDID=?  order by iType";
				Cursor itemdetails = dbAccess.query(sql,
						new String[] { c.getString(c.getColumnIndex("_id")) });
				try {
					while (itemdetails.moveToNext()) {
						// Joins the detail names in iType order with commas, as in "A,B", without
						// a trailing comma.
						if (itemRequest.length() == 0) {
							itemRequest = itemdetails.getString(0);
						} else {
							itemRequest += "," + itemdetails.getString(0);
						}
					}
				} finally {
					itemdetails.close();
				}

			}
			// The price shows as "price/unit", such as "28/bowl". The last argument is true only
			// when at least one detail name was found.
			items.add(new Mob_My_OrderList_ItemList(c.getString(c.getColumnIndex("cName")),
					c.getString(c.getColumnIndex("mStdPr")) + "/" + c.getString(c.getColumnIndex("cUnitName")),
					c.getString(c.getColumnIndex("mQty")), c.getString(c.getColumnIndex("msQty")), itemRequest,
					c.getString(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("cItemID")),
					c.getString(c.getColumnIndex("cCode")), c.getInt(c.getColumnIndex("iSetMealFlg")),
					itemRequest.length() != 0));
		}
		} finally {
			c.close();
		}
		return items;
	}

	private Cursor querySoldItems() {
		String sql = "SELECT cSOLDID as _id ,[cItemClasName], [TCB_SOLDItem].[cItemID],[TCB_SOLDItem].[cName], "
				+ "[TCB_SOLDItem].[cCode], [TCB_SOLDItem].[cUnitName], [TCB_SOLDItem].[mStdPr], [TCB_SOLDItem].[cItemClasID], [TCB_SOLDItem].[iSetMealFlg], [TCB_SOLDItem].[mQty], [TCB_SOLDItem].[msQty], (select count(*) from TCB_SOLDItemDetails where TCB_SOLDItemDetails.cSOLDID=[TCB_SOLDItem].cSOLDID) AS iDetailCount FROM [TCB_SOLDItem] WHERE "
				+ "cPointCode='" + serverStock.pointCode + "'";
		return dbAccess.query(sql, null);
	}

	/**
	 * rvId goes through String.valueOf, so null becomes the text "null", and its single quotes are
	 * doubled before it is inserted.
	 */
	public List<Mob_My_OrderList_ItemList> getRefundItems(String rvId) {
		List<Mob_My_OrderList_ItemList> items = new ArrayList<Mob_My_OrderList_ItemList>();
		// @formatter:off
		String sql = "SELECT iRVItemID as _id ,cItemID,cItemName,cItemCode,cUnitName,mStdPr,mQty,msQty "
				+ " FROM Online_RVItem WHERE cRVID='" + String.valueOf(rvId).replace("'", "''") + "'";
		// @formatter:on
		Cursor c = dbAccess.query(sql, null);
		try {
		while (c.moveToNext()) {
			Mob_My_OrderList_ItemList i = new Mob_My_OrderList_ItemList();
			i.setPrice(c.getString(c.getColumnIndex("mStdPr")) + "/" + c.getString(c.getColumnIndex("cUnitName")));
			i.setQty(c.getString(c.getColumnIndex("mQty")));
			i.setSOLDID(c.getString(c.getColumnIndex("_id")));
			i.setItemCode(c.getString(c.getColumnIndex("cItemCode")));
			i.setItemID(c.getString(c.getColumnIndex("cItemID")));
			i.setSQty(c.getString(c.getColumnIndex("msQty")));
			// The refund line id goes into the SOLDID slot of the bean and is reused as the detail
			// key.
			String itemSQL = "select  count(*)  from Online_RVItemDetails where iRVItemID='" + i.getSOLDID() + "'";
			Cursor itemC = dbAccess.query(itemSQL, null);
			int count = 0;
			try {
				// count(*) always returns exactly one row, so moveToFirst lands on it.
				itemC.moveToFirst();
				count = itemC.getInt(0);
			} finally {
				itemC.close();
			}
			if (count > 0) {
				String sql2 = "select cName from Online_RVItemDetails where iRVItemID=?  order by iType";
				Cursor itemdetails = dbAccess.query(sql2, new String[] { i.getSOLDID() });
				try {
					StringBuffer bu = new StringBuffer();
					while (itemdetails.moveToNext()) {
						if (bu.length() == 0) {
							bu.append(itemdetails.getString(0));
						} else {
							bu.append("," + itemdetails.getString(0));
						}
					}
					i.setRequest(bu.toString());
				} finally {
					itemdetails.close();
				}
			}
			i.setName(c.getString(c.getColumnIndex("cItemName")));
			i.setIsOpen(!TextUtils.isEmpty(i.getRequest()));
			items.add(i);
		}
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * Deletes the current order and then initializes a fresh one; the order of the two calls
	 * matters.
	 */
	public void clearServerData() {
		serverStock.deleteOrder();
		serverStock.initOrder();
	}

	/**
	 * Deletes every refund line and detail, not only those for one rvId.
	 */
	public void clearRefundData() {
		ArrayList<String> sqls = new ArrayList<String>();
		sqls.add("delete from Online_RVItem");
		sqls.add("delete from Online_RVItemDetails");
		dbAccess.execBatch(sqls);
	}

	/**
	 * Server mode only: it calls serverStock directly.
	 */
	public String getServerItemQty(String itemId) {
		return serverStock.sumQty(itemId);
	}
}
