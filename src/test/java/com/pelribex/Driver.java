package com.pelribex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the app as a user would: follows the screens it opens and reads what they show. */
public final class Driver {

    private Driver() {
    }

    /**
     * The push service the board binds, made here as Robolectric starts no app service on a bind; the intent gets
     * the push address, device and waiter (1001) that the login hands on.
     */
    public static com.pelribex.push.PushService bindPush(Intent intent) {
        intent.putExtra("url", "http://127.0.0.1:9100").putExtra("equID", AppSettings.getInstance().getDevId()).putExtra("equDesp", "1001");
        com.pelribex.push.PushService push = Robolectric.buildService(com.pelribex.push.PushService.class, intent).create().get();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                org.robolectric.RuntimeEnvironment.getApplication(), com.pelribex.push.PushService.class), push.onBind(intent));
        return push;
    }

    /**
     * A new process for the app: Robolectric gives each test a new Application but keeps the app's static
     * singletons, so the settings object is made again over the new Application (call in @Before).
     */
    public static void freshApp() throws Exception {
        java.lang.reflect.Constructor<AppSettings> make = AppSettings.class.getDeclaredConstructor(android.content.Context.class);
        make.setAccessible(true);
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        AppSettings fresh = make.newInstance(org.robolectric.RuntimeEnvironment.getApplication());
        instance.set(null, fresh);
        // The new Application's onCreate already cached the previous test's settings object.
        java.lang.reflect.Field cached = TCSLApplication.class.getDeclaredField("settings");
        cached.setAccessible(true);
        cached.set(TCSLApplication.getInstance(), fresh);
        java.lang.reflect.Field lastClick = com.pelribex.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** Runs the main thread's queued work until the condition holds, or fails after the timeout. */
    public static void waitUntil(String what, long timeoutMillis, Callable<Boolean> condition)
            throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Runs the main thread, its clock moving on, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Copies the bundled databases into place, as the launcher does. */
    public static void copyDatabases() throws Exception {
        final boolean[] done = new boolean[1];
        AppSettings.getInstance().checkDatabases(() -> done[0] = true);
        waitFor("the bundled databases", () -> done[0]);
    }

    /** The text of the message dialog on top, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    /** Presses the button of the message dialog on top. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** Waits for the screen that {@code from} starts, and brings it up as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from, long timeoutMillis) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil("a screen started by " + from.getClass().getSimpleName(), timeoutMillis, () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The shown view, at or below {@code view}, whose text is or starts with the given text; null when none. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a user sees on the screen, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
