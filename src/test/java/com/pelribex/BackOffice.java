package com.pelribex;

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
}
