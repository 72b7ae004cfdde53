package com.pelribex.service;

import com.pelribex.AppSettings;

import java.sql.ResultSet;

import stub.backoffice.BackOfficeServer;

/** What the service tests share: an opened table A02 with its bill, the server's state. */
final class Table {

    private Table() {
    }

    /** Table A02 opened for 4 with 2 宫保鸡丁, 1 水煮鱼 held until risen and 3 米饭; the handset works on it. */
    static void open(BackOfficeServer server) throws Exception {
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, iState, dtOpen)"
                + " VALUES ('000101', '20261216000101', 'A02', 4, '1001', 0, '20261216120000')");
        server.db().createStatement().executeUpdate("INSERT INTO SRV_BillItem (cBSID, cItemCode, cName, cUnitName, mPrice, mQty, cServeWay) VALUES"
                + " ('000101', '0201', '宫保鸡丁', '份', 32, 2, '1'), ('000101', '0203', '水煮鱼', '份', 68, 1, '2'),"
                + " ('000101', '0301', '米饭', '碗', 2, 3, '1')");
        server.db().createStatement().executeUpdate("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        AppSettings.getInstance().setTableCode("A02");
        AppSettings.getInstance().setTableName("大厅02");
        AppSettings.getInstance().setServerCode("1001");
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + AppSettings.getInstance().getDevId() + "', '0001', '1001')");
        AppSettings.getInstance().setDevCode("0001");
    }

    /** One value of the server's database. */
    static String value(BackOfficeServer server, String sql) throws Exception {
        ResultSet result = server.db().createStatement().executeQuery(sql);
        return result.next() ? result.getString(1) : null;
    }
}
