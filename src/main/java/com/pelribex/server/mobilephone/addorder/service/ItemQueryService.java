/*
 * Looks up items in ItemView whose cMuItemID or cItemID equals a key. Each row becomes an
 * OrderItem with a formatted price and one markerType chosen from the row's flag columns. The
 * database handle is taken once, from the app settings, when the service is constructed.
 */
package com.pelribex.server.mobilephone.addorder.service;

import android.database.Cursor;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class ItemQueryService {

    private final DbHelper database;

    public ItemQueryService() {
        this.database = AppSettings.getInstance().getDataDb();
    }

    public List<OrderItem> listItemsByKey(String key) {
        String sql = "SELECT distinct cItemID as _id,cCode,cName,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView where cMuItemID=? or cItemID=?";

        List<OrderItem> items = new ArrayList<>();

        // The same key fills both placeholders, so rows matching either column are returned.
        // DISTINCT drops duplicate rows.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(key), String.valueOf(key)});
        try {
            while (cursor.moveToNext()) {
                OrderItem item = new OrderItem();
                item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
                item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
                item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                item.price = formatPrice(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
                item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));

                // Flags are tested in a fixed order and a later match overwrites an earlier one,
                // so the precedence is 3, 4, 5, 6, then 7. For example, an item that is both
                // recommended and sold out ends as 7. With no flag set, markerType keeps the value
                // OrderItem starts with.
                if (cursor.getInt(cursor.getColumnIndex("iRecmdFlg")) == 1) {
                    item.markerType = 3;
                }

                if (item.setMealFlag == 1) {
                    item.markerType = 4;
                }

                if (cursor.getInt(cursor.getColumnIndex("iSaleLimitFlg")) == 1) {
                    item.markerType = 5;
                }

                if (cursor.getInt(cursor.getColumnIndex("iTempItemFlg")) == 1) {
                    item.markerType = 6;
                }
                if (item.selloutFlag == 1) {//售罄标志
                    item.markerType = 7;
                }

                items.add(item);
            }
        } catch (Throwable e) {
            // 出错时返回已读取的品项
        } finally {
            // Closed whether the loop finishes or an error stops it early; items read before the
            // error are still returned.
            cursor.close();
        }

        return items;
    }

    /**
     * Drops a trailing ".0" from whole prices, so 12.0 gives "12" while 12.5 stays "12.5". Values
     * that Double.toString prints in exponent form, such as 1.0E7, do not match the pattern and
     * are left unchanged.
     */
    private String formatPrice(Double price) {
        return price.toString().replaceAll("^(\\d+)(\\.0)$", "$1");
    }

}
