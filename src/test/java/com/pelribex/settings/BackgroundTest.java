/*
 * Robolectric tests of three pieces that run behind the screens. TCSLStatusService posts or
 * removes notification 124, depending on the importance the test fakes for the app's process.
 * FloatService reads pay reminders from the TCSLSetting preferences. BroadcastReceiver_Power
 * stores the screen state. Each test starts from Driver.freshApp() and reads its results from the
 * same preference file the code writes.
 */
package com.pelribex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.BroadcastReceiver_Power;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.TCSLStatusService;
import com.pelribex.payremind.FloatService;
import com.pelribex.server.mobilephone.setting.Mob_Setting_About;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The status notification, the pay-reminder overlay and the screen-power receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Driver.freshApp();
        app = RuntimeEnvironment.getApplication();
        // These are the same preferences that FloatService and BroadcastReceiver_Power write, so
        // the assertions read them directly.
        prefs = app.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE);
    }

    /**
     * Replaces the activity manager's process list with a single entry for the app's package at
     * the given importance, so the service sees the app as in the background or in front.
     */
    private void runningAs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.pelribex", 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void notificationShowsWhileTheAppIsInTheBackground() throws Exception {
        // a screen registers itself for the notification's tap
        Robolectric.buildActivity(Mob_Setting_About.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runningAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Starting the service while the process is cached should post notification 124.
        Robolectric.buildService(TCSLStatusService.class).create().startCommand(0, 1);
        // The condition is polled because the service may post the notification after startCommand
        // has returned.
        Driver.waitFor("the notification", () -> shadowOf(notifications).getNotification(124) != null);

        runningAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // This is a second service instance, started after the importance has turned to
        // foreground, and it must remove notification 124.
        Robolectric.buildService(TCSLStatusService.class).create().startCommand(0, 2);
        Driver.waitFor("the notification to go", () -> shadowOf(notifications).getNotification(124) == null);
    }

    @Test
    public void overlayListsNewRemindersInRedThenKeepsThemAsSeen() throws Exception {
        // B holds reminders not yet seen and A holds seen ones. The assertions below show that
        // creating the overlay empties B and puts its entry in front of A's.
        prefs.edit().putString("PayRemindDataB", "A01,大厅01,微信,12:00,88;").putString("PayRemindDataA", "B01,牡丹厅,现金,11:00,120;").commit();
        FloatService overlay = Robolectric.buildService(FloatService.class).create().get();
        // listView is private in FloatService, so reflection reads it to reach the adapter.
        java.lang.reflect.Field field = FloatService.class.getDeclaredField("listView");
        field.setAccessible(true);
        ListView list = (ListView) field.get(overlay);
        // There is one row per entry, and each entry ends with a semicolon.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvInfo);
        // The entry A01,大厅01,微信,12:00,88 becomes code(name), three spaces, the pay way, then on a
        // second line the time, three spaces, and the amount with 元.
        assertEquals("A01(大厅01)   微信\n12:00   88元", first.getText().toString());
        // Red marks a row that came from the unseen list B.
        assertEquals(app.getResources().getColor(R.color.red), first.getCurrentTextColor());
        assertEquals("", prefs.getString("PayRemindDataB", null));
        assertEquals("A01,大厅01,微信,12:00,88;B01,牡丹厅,现金,11:00,120;", prefs.getString("PayRemindDataA", null));
    }

    @Test
    public void screenPowerChangeStoresWhetherTheScreenIsOn() {
        // The default of false means the check fails if nothing was written.
        new BroadcastReceiver_Power().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(prefs.getBoolean("Power", false));
        // The PowerManager is also switched off before the SCREEN_OFF broadcast, so the device
        // state agrees with the intent.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        new BroadcastReceiver_Power().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // The default of true means the check fails if nothing was written.
        assertFalse(prefs.getBoolean("Power", true));
    }
}
