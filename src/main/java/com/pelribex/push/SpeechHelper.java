/*
 * Decides whether a pushed payment should be voiced and builds the spoken sentence. The point
 * check reads the local Point_Select table, and the sentence uses the point name, the first payway
 * and an optional discount.
 */
package com.pelribex.push;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelribex.AppSettings;
import com.pelribex.db.DbHelper;
import com.pelribex.push.bean.PaywayBean;
import com.pelribex.push.bean.PushReceiveBean;

/**
 * 对推送下来的消息进行处理
 */
public class SpeechHelper {

    /**
     * 如果本地Point_Select表中记录该点，返回true，否则返回false
     */
    public boolean isPointRegistered(String pointCode) {
        DbHelper dbHelper = AppSettings.getInstance().getManageDb();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every row and compares cCode in Java, so the cost grows with the table; the helper
        // is closed once the scan ends.
        Cursor cursor = db.query("Point_Select",
                new String[]{"cCode", "cPointID"},
                null, null, null, null, null);
        boolean isRegisted = false;
        while (cursor.moveToNext()) {
            if (cursor.getString(0).equals(pointCode)) {
                isRegisted = true;
                break;
            }
        }
        cursor.close();
        dbHelper.close();
        return isRegisted;
    }

    /**
     * 构造语音报数文本
     */
    public String buildSpeechText(PushReceiveBean receiveBean) {
        String speakMsg = null;
        if (receiveBean != null
                && receiveBean.getPaywayList() != null
                && receiveBean.getPaywayList().size() != 0) {
            // Only the first payway is spoken. A null bean or an empty or null payway list returns
            // null.
            PaywayBean paywayBean = receiveBean.getPaywayList().get(0);
            speakMsg = receiveBean.getPointName() + "客位使用" + paywayBean.getPaywayName() + "支付" + paywayBean.getPayMoney() + "元";
            try {
                float disMoney = 0;
                if (!TextUtils.isEmpty(receiveBean.getDiscMoney())) {
                    disMoney = Float.parseFloat(receiveBean.getDiscMoney());
                }
                // Example: a discount of "2.5" parses to 2.5 and appends "，优惠2.5元" using the raw
                // string. "0", empty text or unparsable text adds nothing, and the base sentence
                // is still returned.
                if (disMoney > 0) {
                    speakMsg += "，优惠" + receiveBean.getDiscMoney() + "元";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return speakMsg;
    }
}
