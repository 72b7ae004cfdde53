package com.pelribex.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the settings tests share: waiting with the app's clock running, and the message dialogs. */
final class Screens {

    private Screens() {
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

    /** The text of the message dialog on top, or "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /**
     * A new process, after Driver.freshApp: the application takes the new settings object (it keeps
     * the one it met when it started), and no tap was made yet (ClickUtils' clock).
     */
    static void fresh() throws Exception {
        java.lang.reflect.Field settings = com.pelribex.TCSLApplication.class.getDeclaredField("settings");
        settings.setAccessible(true);
        settings.set(com.pelribex.TCSLApplication.getInstance(), null);
        java.lang.reflect.Field last = com.pelribex.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Copies the bundled databases into place, as the launcher does. */
    static void copyDatabases() throws Exception {
        final boolean[] done = new boolean[1];
        AppSettings.getInstance().checkDatabases(() -> done[0] = true);
        waitFor("the bundled databases", () -> done[0]);
    }
}
