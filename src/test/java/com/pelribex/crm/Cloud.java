/*
 * Shared helpers for the CRM tests. fresh rebuilds the settings and restarts a CrmCloudServer,
 * then writes its base URL, merchant tag and registration code into the new AppSettings. login
 * chains the other helpers: it builds the CRM login screen, types the credentials, clicks, follows
 * to the home screen and waits for the permission toast. The dialog helpers all act on
 * ShadowDialog.getLatestDialog, so they reach only the newest dialog.
 */
package com.pelribex.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalListDialog;
import com.pelribex.AppSettings;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Home;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.crm.CrmCloud;
import stub.crm.CrmCloudServer;

/** A fresh CRM cloud stand-in with the app's CRM settings pointed at it, and the CRM screens' dialogs. */
final class Cloud {

    /**
     * One server per JVM, held across tests; fresh stops the previous one before starting the
     * next.
     */
    private static CrmCloudServer server;

    private Cloud() {
    }

    static CrmCloudServer fresh() throws Exception {
        // freshApp must run first, so that the CRM settings written below land on the new
        // AppSettings instance rather than on one that is about to be replaced.
        Driver.freshApp();
        if (server != null) server.stop();
        // The server is not started on CrmCloudServer.DEFAULT_PORT; the app is pointed at whatever
        // address baseUrl reports.
        server = new CrmCloudServer(0);
        server.start();
        AppSettings settings = AppSettings.getInstance();
        settings.setCrmAddress(server.baseUrl());
        settings.setCrmMcTag(CrmCloud.MERCHANT_TAG);
        settings.setCrmRegistCode(CrmCloud.REGISTRATION_CODE);
        return server;
    }

    /** Logs in on the CRM login screen and returns the home screen once the permissions are in. */
    static Mob_CRM_Home login(String code, String password) throws Exception {
        Mob_CRM_Login login = Robolectric.buildActivity(Mob_CRM_Login.class).setup().get();
        type(login, R.id.edtUserName, code);
        type(login, R.id.edtPassWord, password);
        login.findViewById(R.id.btnLogin).performClick();
        final Mob_CRM_Home home = Driver.next(login, 10000);
        // The home screen loads the operator's permissions after it opens. login returns only once
        // the latest toast equals the success text, and fails after 10 s otherwise.
        Driver.waitUntil("the permissions", 10000, () -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void waitForDialog(final String text) throws Exception {
        // Driver.dialogText gives empty text while no dialog shows, so this keeps polling until
        // the top dialog's info text contains the fragment.
        Driver.waitUntil("a dialog saying " + text, 10000, () -> Driver.dialogText().contains(text));
    }

    /** Taps the button with this text on the dialog on top. */
    static void dialogButton(String text) {
        // Buttons are matched by their exact label among the children of crm_dialog_buttons. Each
        // child is cast to TextView, so a child of another type throws.
        ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.crm_dialog_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        // A label with no matching button fails the test instead of being silently ignored.
        throw new AssertionError("no button " + text);
    }

    /** Waits for the list dialog and picks a row of it. */
    static void pickFromListDialog(int position) throws Exception {
        // Both the type and isShowing are checked, because an earlier list dialog can still be the
        // latest one after it was dismissed.
        Driver.waitUntil("a list dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof NormalListDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // performItemClick needs a row view, which is made afresh from the adapter for that
        // position. The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Depth-first search that returns the first view of the type, or null if none. Unlike
     * Driver.find, it does not skip hidden views.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Brings up the screen that this one started for a result, and hands its result back once it finishes. */
    static void answer(Activity activity) throws Exception {
        // The screen must have been started within 1 s, since the caller has just triggered it.
        final Activity started = Driver.next(activity, 1000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500)); // readers search after 1 s
        Driver.waitUntil(started.getClass().getSimpleName() + " to finish", 10000, started::isFinishing);
        // The result is handed over explicitly: the started screen's result code and intent go to
        // the caller's onActivityResult, matched by the intent it was started with.
        shadowOf(activity).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }
}
