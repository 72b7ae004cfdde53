package com.pelribex.db;

import android.content.Context;

import com.pelribex.AppSettings;

/** Reopens the menu database after its file was replaced by a downloaded archive. */
public class DatabaseManager {

    private static final DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return instance;
    }

    /** Closes the connection to the old file and opens the new one, refreshing the shop's name and address. */
    public void init(Context context) {
        AppSettings.getInstance().getDataDb().close();
        AppSettings.getInstance().loadCorpInfo();
    }
}
