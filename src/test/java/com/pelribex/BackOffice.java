package com.pelribex;

import android.os.Handler;

import com.pelribex.net.SoapClient;
import com.pelribex.request.LoginRequest;

import org.robolectric.Robolectric;
import org.w3c.dom.Element;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import stub.backoffice.BackOfficeServer;

/** Starts a fresh back-office stand-in on this machine and points the app's settings at it. */
public final class BackOffice {

    private static BackOfficeServer server;

    private BackOffice() {
    }

    /** Also makes the app's settings anew (Driver.freshApp), so call it first in a test. */
    public static BackOfficeServer fresh() throws Exception {
        Driver.freshApp();
        if (server != null) server.stop();
        server = new BackOfficeServer(BackOfficeServer.DEFAULT_PORT);
        server.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setServerIp("127.0.0.1");
        settings.setServerPorts(String.valueOf(BackOfficeServer.DEFAULT_PORT));
        return server;
    }

    /** Runs the statements on the stand-in's database. */
    public static void sql(String... statements) throws Exception {
        try (Statement statement = server.db().createStatement()) {
            for (String s : statements) statement.executeUpdate(s);
        }
    }

    /** The first column of the query's first row on the stand-in's database, or null. */
    public static String one(String query, Object... args) throws Exception {
        try (PreparedStatement statement = server.db().prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
            ResultSet result = statement.executeQuery();
            return result.next() ? result.getString(1) : null;
        }
    }

    /** Table A02 occupied by bill B9, with the lines given as rows of (bill, code, name, unit, price, quantity). */
    public static void billOnA02(String lines) throws Exception {
        sql("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, dtOpen) VALUES ('B9', '20260101B9', 'A02', 2, '1001', '')",
                "INSERT INTO SRV_BillItem (cBSID, cItemCode, cName, cUnitName, mPrice, mQty) VALUES " + lines,
                "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
    }

    /** This device logged in on the server as waiter 1001 (Login over SOAP), with the DevCode it got and the waiter's code stored. */
    public static void loggedIn() throws Exception {
        final String[] devCode = new String[1];
        TCSLFragmentActivity screen = Robolectric.buildActivity(TCSLFragmentActivity.class).setup().get();
        new SoapClient(new LoginRequest("1001", "1234"), AppSettings.getInstance(), new Handler()).sendRequest(screen,
                new SoapClient.SoapResultListener() {
                    @Override
                    public void onSuccess(Element root) {
                        devCode[0] = root.getElementsByTagName("DevCode").item(0).getTextContent();
                    }

                    @Override
                    public void onError(boolean netError, Element root, IOException e) {
                    }
                });
        Driver.waitUntil("the login", 10000, () -> devCode[0] != null);
        AppSettings.getInstance().setDevCode(devCode[0]);
        AppSettings.getInstance().setServerCode("1001");
    }
}
