/*
 * Adds an item to an order from a scanned barcode. The constructor picks either a local or a
 * remote order service, requires the context to implement MessageListener, and loads the POS
 * settings table into a map. addByBarcode first looks for an exact barcode match. If none is found
 * and the barcode starts with "2", it cuts an item code and a weight out of the barcode using
 * settings 1001–1005 and looks the item up by code. It then refuses sold-out items and set meals
 * with price type 1, and adds anything else with the parsed quantity. In local mode the order id
 * must be set with setOrderId before scanning.
 */
package com.pelribex.server.mobilephone.addorder.service;

import android.content.Context;
import android.database.Cursor;

import com.pelribex.AppSettings;
import com.pelribex.OnlineRvManager;
import com.pelribex.db.DbHelper;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.server.mobilephone.addorder.MessageListener;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;
import com.pelribex.utils.AmountUtils;

import java.util.HashMap;

public class ScanAddOrderPresenter {

    /**
     * Receives every user-facing result message from addByBarcode.
     */
    MessageListener view;
    private DbHelper database;
    /**
     * Only the service matching this flag is created and the other stays null, so addToOrder must
     * branch on the same flag.
     */
    private boolean isLocalMode;
    private PosOrderStore remoteService;
    private OnlineRvManager localService;
    private String orderId;

    private HashMap<String, Integer> posSettings;

    public ScanAddOrderPresenter(Context context, boolean isLocalMode) {
        this.isLocalMode = isLocalMode;
        if (isLocalMode) {
            this.localService = new OnlineRvManager(context);
        } else {
            this.remoteService = new PosOrderStore(context);
        }

        try {
            // A context that does not implement the interface makes the cast throw, and that is
            // reported as IllegalArgumentException.
            this.view = (MessageListener) context;
        } catch (Exception e) {
            throw new IllegalArgumentException("必须实现IScanAddOrderView接口");
        }

        this.database = AppSettings.getInstance().getDataDb();
        // Settings are read once, here, so later changes to the table are not picked up by this
        // instance.
        init();
    }

    private void init() {
        load();
    }

    public void addByBarcode(String barcode) {
        // An exact barcode match is added with quantity 1. A parsed barcode replaces this with the
        // weight read from the code.
        Float qty = 1.0f;
        OrderItem item = queryItemByBarcode(barcode);
        if (item == null)  {
            // An unmatched barcode that does not start with "2" is reported as not found
            // immediately.
            if ((!barcode.startsWith("2"))) {
                view.showMessage("未查找到该品项");
                return;
            } else {
                try {
                    //条码规则
                    int barcodeItemStartIndex = posSettings.get("1001");//品项代码起始号
                    int barcodeItemLength = posSettings.get("1002");//品项代码长度
                    int barcodeWeightStartIndex = posSettings.get("1003");//重量起始号
                    int barcodeWeightLength = posSettings.get("1004");//重量长度
                    int barcodePointPosition = posSettings.get("1005");//小数点位数
                    String itemCode = barcode.substring(barcodeItemStartIndex - 1, barcodeItemStartIndex - 1 + barcodeItemLength);
                    //品项重量
                    qty = AmountUtils.divide(barcode.substring(barcodeWeightStartIndex - 1, barcodeWeightStartIndex - 1 + barcodeWeightLength), Math.pow(10, (double) (barcodeWeightLength  - barcodePointPosition)));
                    // The quantity is rejected if its text form has more than two digits after the
                    // point; 12.345 is refused and 12.5 passes.
                    if (countDecimals(qty) > 2) {
                        view.showMessage("不支持三位小数，请重新设置");
                        return;
                    }
                    item = queryItemByCode(itemCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Checks run in order: not found, then sold out (marker 7), then set meal with price type
        // 1. Only an item that passes all three is added.
        if (item == null) {
            view.showMessage("未查找到该品项");
        } else if (item.markerType == 7) {
            view.showMessage("该菜品已经沽清，不能进行加单！");
        } else if (item.setMealFlag == 1 && item.setMealPriceType == 1) {
            view.showMessage("不支持宴会套餐，请您去前台操作！");
        } else {
            addToOrder(item, qty);
            view.showMessage("添加成功");
        }


    }

    /**
     * Counts the characters after the last dot in the Float's string form, so 1.25f gives 2. A
     * whole value such as 3.0f prints as "3.0" and gives 1.
     */
    private int countDecimals(Float number){
        String numberStr = String.valueOf(number);
        if (numberStr.contains(".")) {
            String decimals = numberStr.substring(numberStr.lastIndexOf(".")+1);
            return decimals.length();
        }
        return 0;
    }


    /**
     * Reads every cID/cValue pair, with values taken as ints. If an id appears more than once, the
     * last row read wins.
     */
    private void load() {
        posSettings = new HashMap<>();
        StringBuilder sql = new StringBuilder("select distinct cID as _id,cValue as value from TCC_PosSet");
        //查询所有的设置项
        Cursor cursor = database.rawQuery(sql.toString(), null);
        posSettings.clear();
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            Integer value = cursor.getInt(cursor.getColumnIndex("value"));
            posSettings.put(id, value);
        }
        cursor.close();
    }

    private void addToOrder(OrderItem item, float qty) {
        if (isLocalMode) {
            // Local mode passes the item code, the quantity as a double, the stored orderId and an
            // empty string. Remote mode passes the item id and the float quantity.
            localService.addItem(item.itemCode, (double) qty, orderId, "");
        } else {
            remoteService.addItemWithQty(item.itemId, qty);
        }
    }

    public OrderItem queryItemByBarcode(String barcode) {
        // Only the first matching row is used. The price here is plain String.valueOf, so 12.0
        // stays "12.0", unlike ItemQueryService.
        String sql = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView where  cBarcode=?";
        Cursor cursor = database.rawQuery(sql, new String[]{barcode});

        OrderItem item = null;
        try {
            if (cursor.moveToNext()) {
                item = new OrderItem();
                item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
                item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
                item.price = String.valueOf(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
                item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
                item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));

                setItemStatus(cursor, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return item;
    }

    /**
     * Flags are tested in a fixed order and a later match overwrites an earlier one, giving the
     * precedence 0, 2, 3, 4, 5, 6, 7. For example, promotion plus sale limit gives 5. With no flag
     * set, markerType keeps its initial value.
     */
    private void setItemStatus(Cursor cursor, OrderItem item) {
        if (cursor.getInt(cursor.getColumnIndex("iCurPrFlg")) == 1) {
            item.markerType = 0;
        }

        if (cursor.getInt(cursor.getColumnIndex("iPromPrFlg")) == 1) {
            item.markerType = 2;
        }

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

    }

    /**
     * Uses the same columns and flag mapping as the barcode query but matches on cCode, and only
     * the first matching row is used.
     */
    private OrderItem queryItemByCode(String code) {
        String sql = "SELECT distinct cItemID as _id,cCode,cName,cKeyWD,cItemClasID,cUnitName,mStdPr,iSetMealFlg,iSetMealPrType,iCurPrFlg,iNewFlg,iRecmdFlg,iPromPrFlg,iSelloutFlg,iStopFlg,iSaleLimitFlg,iTempItemFlg,mCurrSaleQty FROM ItemView where  cCode=?";
        Cursor cursor = database.rawQuery(sql, new String[]{code});

        OrderItem item = null;
        try {
            if (cursor.moveToNext()) {
                item = new OrderItem();
                item.itemId = cursor.getString(cursor.getColumnIndex("_id"));
                item.itemCode = cursor.getString(cursor.getColumnIndex("cCode"));
                item.itemName = cursor.getString(cursor.getColumnIndex("cName"));
                item.price = String.valueOf(cursor.getDouble(cursor.getColumnIndex("mStdPr")));
                item.unitName = cursor.getString(cursor.getColumnIndex("cUnitName"));
                item.setMealFlag = cursor.getInt(cursor.getColumnIndex("iSetMealFlg"));
                item.setMealPriceType = cursor.getInt(cursor.getColumnIndex("iSetMealPrType"));
                item.selloutFlag = cursor.getInt(cursor.getColumnIndex("iSelloutFlg"));
                item.currentSaleQty = cursor.getInt(cursor.getColumnIndex("mCurrSaleQty"));

                setItemStatus(cursor, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return item;
    }

    /**
     * Used only by local-mode adds. If it is never set, null is passed as the order id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
