/*
 * Robolectric tests of the settings menu and the screens it opens; each test starts from a fresh
 * back-office server and copied databases. The tests drive screens by clicks and dialogs, then
 * check AppSettings, the local data database and the server's SRV_Device table. One test walks the
 * menu reached from MobileMain and the menu's way back in normal and CRM mode. The others cover
 * the network, function, demo mode, print and device screens.
 */
package com.pelribex.settings;

import static com.pelribex.Driver.confirmDialog;
import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_DB_Update;
import com.pelribex.server.mobilephone.Mob_FeedBack;
import com.pelribex.server.mobilephone.MobileMain;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;
import com.pelribex.server.mobilephone.setting.Mob_CRM_Setting;
import com.pelribex.server.mobilephone.setting.Mob_Setting_About;
import com.pelribex.server.mobilephone.setting.Mob_Setting_Device;
import com.pelribex.server.mobilephone.setting.Mob_Setting_Function;
import com.pelribex.server.mobilephone.setting.Mob_Setting_Network;
import com.pelribex.server.mobilephone.setting.Mob_Setting_Print;
import com.pelribex.server.mobilephone.setting.Mob_Setting_System;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backoffice.BackOfficeServer;

/** The settings menu and the screens it opens, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private BackOfficeServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        settings = AppSettings.getInstance();
        // Each test works on fresh copies of the app's databases, so local changes do not carry
        // over.
        Driver.copyDatabases();
    }

    /** The settings menu (Mob_Setting_System) opens each of these screens plainly, with no extras. */
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void loginScreensSettingsMenuOpensEachScreenAndBackReturnsToTheLoginForTheMode() throws Exception {
        settings.setDbVersion("8.0.3"); // the server's archive: the login's poll opens no update
        MobileMain login = Robolectric.buildActivity(MobileMain.class).setup().get();
        login.findViewById(R.id.btnSetting).performClick();
        // The activity the login's settings button started is the menu.
        Mob_Setting_System menu = Driver.next(login, 5000);
        // rows and screens are parallel arrays: the row at index i must open the screen class at
        // index i.
        int[] rows = {R.id.network_setting, R.id.network_crm_setting, R.id.function_setting, R.id.files_update,
                R.id.about_app, R.id.device_type, R.id.feedback};
        Class<?>[] screens = {Mob_Setting_Network.class, Mob_CRM_Setting.class, Mob_Setting_Function.class,
                Mob_DB_Update.class, Mob_Setting_About.class, Mob_Setting_Device.class, Mob_FeedBack.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            Activity screen = Driver.next(menu, 5000);
            assertEquals(screens[i], screen.getClass());
            // Each opened screen is finished before the next click, so screens do not pile up over
            // the menu.
            screen.finish();
        }

        // In normal mode, Back finishes the menu and starts MobileMain again, while the login
        // below stays open.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
        assertEquals(MobileMain.class, Driver.next(menu, 5000).getClass());
        assertFalse(login.isFinishing());

        // With the CRM flag set, the menu's back arrow goes to Mob_CRM_Login instead, and the
        // login below finishes too.
        settings.setCrmFlag(true);
        login.findViewById(R.id.btnSetting).performClick();
        menu = Driver.next(login, 5000);
        menu.backIv(null);
        assertTrue(menu.isFinishing());
        assertEquals(Mob_CRM_Login.class.getName(),
                org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the login below gives way to the CRM login", login.isFinishing());
    }

    @Test
    public void networkScreenTakesThePortFromTheServerAndRegistersTheDevice() throws Exception {
        // An empty port and device code make the screen fetch the port, 9000 from the server's
        // info.xml, and make the connection test register a device.
        settings.setServerPorts("");
        settings.setDevCode("");
        final Mob_Setting_Network network = open(Mob_Setting_Network.class);
        final TextView port = network.findViewById(R.id.tv_port);
        waitFor("the port from info.xml", () -> "9000".equals(port.getText().toString()));
        assertEquals("9000", settings.getServerPorts());

        // The connection test registers this device. The app stores code 0001, and the server's
        // SRV_Device row for the device id holds the same code.
        network.findViewById(R.id.btn_connection_test).performClick();
        waitFor("the connection test's answer", () -> dialogText().contains("连接成功"));
        assertEquals("0001", settings.getDevCode());
        java.sql.ResultSet device = server.db().createStatement()
                .executeQuery("SELECT cDevCode FROM SRV_Device WHERE cDevID='" + settings.getDevId() + "'");
        assertTrue(device.next());
        assertEquals("0001", device.getString(1));
        // Confirming the success dialog closes the network screen.
        confirmDialog();
        assertTrue(network.isFinishing());
    }

    @Test
    public void functionScreenAppliesTheServersSettingsAndClearsLocalOrders() throws Exception {
        // One local order makes turning select-more off ask before it clears orders.
        settings.getDataDb().getWritableDatabase().execSQL("INSERT INTO TCB_Order (cOrderNO, cPointCode) VALUES ('1', 'A01')");
        settings.setSelectMore(true);
        final Mob_Setting_Function function = open(Mob_Setting_Function.class);

        // The downloaded settings overwrite local flags: quick add off, presented and progress
        // remind on, and the CRM address taken from the server.
        function.findViewById(R.id.btn_get_setting).performClick();
        waitFor("the settings download", () -> dialogText().contains("获取设置信息成功"));
        assertFalse(settings.isQuickAddOrder());
        assertTrue(settings.isPresented());
        assertTrue(settings.isProgressRemind());
        assertEquals("http://127.0.0.1:9200/crm/", settings.getCrmAddress());
        confirmDialog();

        function.findViewById(R.id.rl_select_more).performClick();
        // The click alone changes nothing while orders exist. The flag flips only after the
        // confirm, which also empties TCB_Order.
        assertTrue("orders exist, so the switch asks first", settings.isSelectMore());
        confirmDialog();
        assertFalse(settings.isSelectMore());
        Cursor orders = settings.getDataDb().rawQuery("SELECT count(*) FROM TCB_Order", null);
        orders.moveToFirst();
        assertEquals(0, orders.getInt(0));
        orders.close();
    }

    @Test
    public void demoModeAnswersFromTheAppsOwnRepliesWithoutTheServer() throws Exception {
        Mob_Setting_Function function = open(Mob_Setting_Function.class);
        View demoRow = function.findViewById(R.id.rlDemoMode);
        // The demo mode row starts hidden.
        assertEquals(View.GONE, demoRow.getVisibility());
        for (int i = 0; i < 6; i++) function.findViewById(R.id.rlSaveCode).performClick();
        assertEquals("the third time on reveals it", View.VISIBLE, demoRow.getVisibility());
        // Clicking the demo row turns demo mode on; the same click at the end of the test turns it
        // off again.
        demoRow.performClick();
        assertTrue(settings.isDemoMode());

        // An empty device code makes the connection test register a device. In demo mode the
        // answer comes from the app, yet the code still becomes 0001.
        settings.setDevCode("");
        Mob_Setting_Network network = open(Mob_Setting_Network.class);
        network.findViewById(R.id.btn_connection_test).performClick();
        waitFor("the demo answer", () -> dialogText().contains("连接成功（演示）"));
        assertEquals("0001", settings.getDevCode());
        // A zero count over all device rows shows that the registration never reached the server.
        java.sql.ResultSet devices = server.db().createStatement().executeQuery("SELECT count(*) FROM SRV_Device");
        devices.next();
        assertEquals("the server saw no device", 0, devices.getInt(1));
        demoRow.performClick();
        assertFalse(settings.isDemoMode());
    }

    @Test
    public void printScreenSetsTheBillCopies() throws Exception {
        Mob_Setting_Function function = open(Mob_Setting_Function.class);
        function.findViewById(R.id.print_setting).performClick();
        // The print screen is opened from the function screen, not from the menu.
        Mob_Setting_Print print = Driver.next(function, 5000);
        print.findViewById(R.id.rl_bill_number).performClick();
        // The copies picker is a dialog, so its ListView is found by walking the dialog's view
        // tree.
        ListView copies = findList((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 2 gives 2 copies; here the position equals the copy count.
        copies.performItemClick(copies.getAdapter().getView(2, null, copies), 2, 2);
        assertEquals(2, settings.getBillNumPrint());
        assertEquals("2", ((TextView) print.findViewById(R.id.tv_bill_number)).getText().toString());

        // One click on the member-sale row turns sale printing on.
        print.findViewById(R.id.rl_member_sale).performClick();
        assertTrue(settings.isSalePrint());
    }

    @Test
    public void deviceScreenStoresTheDeviceTypeAndTheBoxNumber() throws Exception {
        Mob_Setting_Device device = open(Mob_Setting_Device.class);
        ListView types = device.findViewById(R.id.listview);
        // Position 4 selects device type 4, which shows the merchant number row.
        types.performItemClick(types.getAdapter().getView(4, null, types), 4, 4);
        assertEquals(4, settings.getEquipment());
        assertEquals(View.VISIBLE, device.findViewById(R.id.rl_shanghuhao).getVisibility());
        ((TextView) device.findViewById(R.id.et_hezi_num)).setText("M8800");
        // The number typed is stored only when the confirm button is clicked.
        device.findViewById(R.id.bt_confirm).performClick();
        assertEquals("M8800", settings.getHeziMerchantNum());
    }

    /**
     * Depth-first search in child order for the first ListView under the group; returns null when
     * there is none.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) return findList((ViewGroup) child);
        }
        return null;
    }
}
