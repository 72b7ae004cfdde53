package com.pelribex.tables;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;

import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.backoffice.BackOfficeServer;

/** What the table and member tests share: a logged-in device, the table grid, the server's state. */
final class Tables {

    private Tables() {
    }

    /** The bundled databases in place and this device logged in on the server as waiter 1001. */
    static void loggedIn(BackOfficeServer server) throws Exception {
        final boolean[] done = new boolean[1];
        AppSettings settings = AppSettings.getInstance();
        settings.checkDatabases(() -> done[0] = true);
        waitFor("the bundled databases", () -> done[0]);
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + settings.getDevId() + "', '0001', '1001')");
        settings.setDevCode("0001");
        settings.setServerCode("1001");
        java.lang.reflect.Field last = com.pelribex.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Runs the main thread, its clock moving on, until the condition holds; fails after 20 s. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** One value from the server's database. */
    static String server(BackOfficeServer server, String sql) throws Exception {
        ResultSet result = server.db().createStatement().executeQuery(sql);
        return result.next() ? result.getString(1) : null;
    }

    static void serverExec(BackOfficeServer server, String sql) throws Exception {
        server.db().createStatement().executeUpdate(sql);
    }

    /** One value from the handset's data database. */
    static String local(String sql) {
        android.database.Cursor c = AppSettings.getInstance().getDataDb().query(sql, null);
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    static GridView grid(Activity activity) {
        return find(activity.getWindow().getDecorView(), GridView.class);
    }

    /** Taps the grid's cell of a table code, as a finger would. */
    static void tapTable(Activity activity, String code) throws Exception {
        final GridView grid = grid(activity);
        waitFor("the table grid", () -> grid.getAdapter() != null);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) grid.getAdapter().getItem(i);
            if (code.equals(row.getString(row.getColumnIndex("_id")))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no table " + code + " on the grid");
    }

    /** The text of the message dialog on top, or "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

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
