/*
 * Holds the helpers that the table and member tests share. loggedIn puts the bundled databases in
 * place and registers the device with the stub server. server and serverExec run raw SQL on the
 * server's JDBC database, and local reads the handset's data database. tapTable finds the
 * activity's table grid, gives it a layout, looks up a cell by its table code in the adapter's
 * cursor rows, and clicks it.
 */
package com.pelribex.tables;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelribex.AppSettings;
import com.pelribex.Driver;

import java.sql.ResultSet;

import stub.backoffice.BackOfficeServer;

/** What the table and member tests share: a logged-in device, the table grid, the server's state. */
final class Tables {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private Tables() {
    }

    /** The bundled databases in place and this device logged in on the server as waiter 1001. */
    static void loggedIn(BackOfficeServer server) throws Exception {
        Driver.copyDatabases();
        AppSettings settings = AppSettings.getInstance();
        // The server row and the local settings below carry the same device code 0001 and user
        // 1001, so the server and the handset agree on the logged-in device.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + settings.getDevId() + "', '0001', '1001')");
        settings.setDevCode("0001");
        settings.setServerCode("1001");
    }

    /** One value from the server's database. */
    static String server(BackOfficeServer server, String sql) throws Exception {
        ResultSet result = server.db().createStatement().executeQuery(sql);
        // Only the first column of the first row is read; no rows, or an SQL NULL, give null.
        return result.next() ? result.getString(1) : null;
    }

    static void serverExec(BackOfficeServer server, String sql) throws Exception {
        // The affected-row count is discarded.
        server.db().createStatement().executeUpdate(sql);
    }

    /** One value from the handset's data database. */
    static String local(String sql) {
        // The cursor is closed in the finally block even when getString throws or no row exists.
        android.database.Cursor c = AppSettings.getInstance().getDataDb().query(sql, null);
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static GridView grid(Activity activity) {
        // This is the first GridView found depth-first from the decor view; with none on screen it
        // is null, and tapTable then fails on it.
        return find(activity.getWindow().getDecorView(), GridView.class);
    }

    /** Taps the grid's cell of a table code, as a finger would. */
    static void tapTable(Activity activity, String code) throws Exception {
        final GridView grid = grid(activity);
        // The adapter only appears once the picker has loaded its tables, so the grid is not
        // touched before that.
        Driver.waitFor("the table grid", () -> grid.getAdapter() != null);
        // Robolectric lays nothing out by itself, so the grid is measured 720 px wide with
        // unbounded height and laid out by hand, which gives every cell a size before a cell view
        // is built.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter rows are cursors whose "_id" column holds the table code; a non-cursor
            // adapter would fail this cast.
            android.database.Cursor row = (android.database.Cursor) grid.getAdapter().getItem(i);
            if (code.equals(row.getString(row.getColumnIndex("_id")))) {
                // A fresh cell view (no convertView) and the position, reused as the id, are
                // passed to performItemClick, which calls the grid's item-click listener as a tap
                // would; only the first matching row is clicked.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        // This is reached when the code is not among the adapter's rows.
        throw new AssertionError("no table " + code + " on the grid");
    }

    /**
     * Searches depth-first in pre-order and returns the view itself before its children; the
     * result is null when nothing in the tree matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
