/*
 * Walks one waiter through demo mode, from login to a settled bill and the cashier audit. Demo
 * mode is switched on, and the server address points at port 1 on the loopback, so every answer
 * must come from the app's own assets. Robolectric does not start activities by itself, so each
 * next screen is built from the intent the previous screen started; the next helper waits for that
 * intent first. Screens left underneath are paused and stopped, and the board is later restarted
 * and resumed. The pause helper spaces taps by two seconds of looper time, and the push connection
 * bound at login is closed at the end.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.tapTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.SuperMain;
import com.pelribex.dragrid.ChannelGridAdapter;
import com.pelribex.dragrid.DragGrid;
import com.pelribex.push.PushService;
import com.pelribex.server.mobilephone.Mob_My_OrderList;
import com.pelribex.server.mobilephone.Mob_Open_Table;
import com.pelribex.server.mobilephone.Mob_Server_Main;
import com.pelribex.server.mobilephone.Mob_Table_State;
import com.pelribex.server.mobilephone.MobileMain;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.server.mobilephone.pay.Mob_Settlement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Demo mode with no back office at all: the app's own answers (assets/<CMD>.xml) carry a waiter from the login to a settled bill. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    @Test
    public void opensATableOrdersTwoDishesAndSettlesTheBill() throws Exception {
        Driver.freshApp();
        AppSettings settings = AppSettings.getInstance();
        // All settings are written before the first screen is built, so every screen reads them
        // from the start.
        settings.setDemoMode(true);
        settings.setServerIp("127.0.0.1");
        settings.setServerPorts("1"); // nothing listens there
        // The phone-state permission is granted before the launcher is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SuperMain launcher = Robolectric.buildActivity(SuperMain.class).setup().get();
        // SuperMain only starts the login screen through an intent. The test waits for that intent
        // and builds MobileMain from it by hand.
        waitFor("the login screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
        ActivityController<MobileMain> loginScreen = Robolectric.buildActivity(MobileMain.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        MobileMain login = loginScreen.get();
        PushService push = Driver.bindPush(new Intent());
        ((EditText) login.findViewById(R.id.edtUserName)).setText("1001");
        ((EditText) login.findViewById(R.id.edtPassWord)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the table board", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<Mob_Table_State> boardScreen = Robolectric.buildActivity(Mob_Table_State.class,
                shadowOf(login).getNextStartedActivity()).setup();
        Mob_Table_State board = boardScreen.get();
        loginScreen.pause().stop(); // under the board, as Android leaves it: its server poll stops

        tapTable(board, "A01");
        Mob_Open_Table open = next(board);
        // The board is stopped under the opening screen as well, and comes back through
        // restart().resume() once the order is placed.
        boardScreen.pause().stop();
        ((EditText) open.findViewById(R.id.etPersonCount)).setText("2");
        open.findViewById(R.id.btnOpenTable).performClick();
        Mob_Addorder order = next(open);
        ViewGroup dishes = (ViewGroup) order.findViewById(R.id.lv_right_class);
        for (String dish : new String[] {"拍黄瓜", "夫妻肺片"}) {
            // Idling before each lookup lets the dish list redraw after the previous add.
            shadowOf(Looper.getMainLooper()).idle();
            View row = Driver.find(dishes, dish);
            while (row.getParent() != dishes) row = (View) row.getParent();
            row.findViewById(R.id.btn_add_first).performClick();
        }
        order.findViewById(R.id.add_order_submit).performClick();
        Mob_My_OrderList list = next(order);
        list.findViewById(R.id.orderlist_submit).performClick();
        waitFor("the order's answer", () -> dialogText().contains("下单成功"));
        Driver.confirmDialog();
        // Restarting and resuming the board brings it back to the front, as returning from the
        // order screens would.
        boardScreen.restart().resume();

        // Back on the board the opened table is occupied; its service screen shows the demo's bill, these two dishes.
        tapTable(board, "A01");
        Mob_Server_Main service = next(board);
        waitFor("the bill", () -> Driver.visibleText(service).contains("夫妻肺片"));
        String shown = Driver.visibleText(service);
        // The demo bill must show both dishes and a total of ￥40; the text shown is the
        // assertion's message if it fails.
        assertTrue(shown, shown.contains("拍黄瓜") && shown.contains("￥40"));

        pause();
        DragGrid tiles = service.findViewById(R.id.userGridView);
        // The tiles of userGridView are scanned for the channel item with id 4, which is then
        // clicked at its index. getChildAt(i) is used as that tile's view, so the tiles are taken
        // to be laid out in adapter order.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if (((ChannelGridAdapter) tiles.getAdapter()).getChannelItem(i).getId() == 4) tiles.performItemClick(tiles.getChildAt(i), i, i);
        }
        Mob_Pre_Settlement pre = next(service);
        // btn_to_pay becomes visible only after the pre-settlement answer has come.
        waitFor("the pre-settlement", () -> pre.findViewById(R.id.btn_to_pay).getVisibility() == View.VISIBLE);
        pre.findViewById(R.id.btn_to_pay).performClick();
        Mob_Settlement settle = next(pre);
        pause();
        ((GridView) settle.findViewById(R.id.gv_pay_list)).performItemClick(null, 0, 0); // 现金
        Activity cash = next(settle);
        // The cash screen is prefilled with the full 40.00 of the bill.
        assertEquals("40.00", ((TextView) cash.findViewById(R.id.edt_money)).getText().toString());
        cash.findViewById(R.id.btn_complete).performClick();
        // Hand-built activities do not pass results to each other, so the cash screen's result
        // code and intent are handed to the settlement screen through receiveResult.
        shadowOf(settle).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        pause();
        settle.findViewById(R.id.btn_commit).performClick();
        waitFor("the settlement's answer", () -> dialogText().contains("结账成功"));

        // 账单审核 from the board's left menu shows the demo's cashier audit.
        pause();
        // The left menu must be opened before its audit item is tapped.
        board.findViewById(R.id.table_state_menu).performClick();
        board.findViewById(R.id.menu_check).performClick();
        Activity audit = next(board);
        waitFor("the audit", () -> Driver.visibleText(audit).contains("现金"));
        assertTrue(Driver.visibleText(audit).contains("￥40.00"));
        push.closeConnection();
    }

    /** The screen that {@code from} starts, once the demo's answer (posted a moment later) has come. */
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Demo answers are posted a moment after a tap, so this first waits until from has started
        // something, then lets Driver.next build it within 1000 ms.
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return Driver.next(from, 1000);
    }

    /** Lets time pass, so that the next tap is not taken for a repeat of the last one. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
