/*
 * Opens the screens behind the service tiles one at a time on table A02's bill, set up by
 * Table.open on a fresh BackOfficeServer. Each test fills a screen in as a user would, then checks
 * the dialog answer and the rows the server stores, read with Table.value. Lists are awaited until
 * their adapter or child views are ready before anything in them is tapped. findList digs the
 * ListView out of a picker dialog's views and is also used by ServiceMainTest.
 */
package com.pelribex.service;

import static com.pelribex.Driver.confirmDialog;
import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.service.Table.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Add_Interimfood;
import com.pelribex.server.mobilephone.Mob_Bill_Info;
import com.pelribex.server.mobilephone.Mob_Present_Order;
import com.pelribex.server.mobilephone.Mob_UrgeDish_RiseDish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backoffice.BackOfficeServer;

/** The screens the service screen's tiles open, on table A02's bill at the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Table.open(server);
        Driver.copyDatabases();
    }

    @Test
    public void billInfoShowsTheTablesDishesRemarkAndTotal() throws Exception {
        // The remark is set on the server before the screen opens, so the bill it loads carries
        // it.
        server.db().createStatement().executeUpdate("UPDATE SRV_Bill SET cRemark = '尽快上菜' WHERE cBSID = '000101'");
        final Mob_Bill_Info info = Robolectric.buildActivity(Mob_Bill_Info.class).setup().get();
        waitFor("the bill", () -> Driver.visibleText(info).contains("宫保鸡丁"));
        String shown = Driver.visibleText(info);
        assertTrue(shown, shown.contains("水煮鱼") && shown.contains("米饭") && shown.contains("尽快上菜"));
        // 138 is expected among the shown text as the bill's total.
        assertTrue(shown, shown.contains("138"));
    }

    /**
     * Opens the screen with the Type extra, "Urge" or "Rise", and returns it once its list shows
     * at least one dish; an empty list makes the wait time out.
     */
    private Mob_UrgeDish_RiseDish urgeScreen(String type) throws Exception {
        final Mob_UrgeDish_RiseDish screen = Robolectric.buildActivity(Mob_UrgeDish_RiseDish.class,
                new Intent().putExtra("Type", type)).setup().get();
        final ListView list = screen.findViewById(R.id.lvItemList);
        waitFor("the dishes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void urgeSendsEveryDishAndRiseOnlyTheHeldOne() throws Exception {
        Mob_UrgeDish_RiseDish urge = urgeScreen("Urge");
        assertEquals(3, ((ListView) urge.findViewById(R.id.lvItemList)).getAdapter().getCount());
        urge.findViewById(R.id.chkAll).performClick();
        urge.findViewById(R.id.btnComplete).performClick();
        waitFor("the urge's answer", () -> dialogText().contains("催菜成功"));
        // Three dishes urged once each add up to 3.
        assertEquals("3", value(server, "SELECT sum(iUrgeCount) FROM SRV_BillItem"));

        Mob_UrgeDish_RiseDish rise = urgeScreen("Rise");
        // Rise lists only the held dish, one row; afterwards no row keeps cServeWay '2'.
        assertEquals(1, ((ListView) rise.findViewById(R.id.lvItemList)).getAdapter().getCount());
        rise.findViewById(R.id.chkAll).performClick();
        rise.findViewById(R.id.btnComplete).performClick();
        waitFor("the rise's answer", () -> dialogText().contains("起菜成功"));
        assertEquals("0", value(server, "SELECT count(*) FROM SRV_BillItem WHERE cServeWay = '2'"));
    }

    /** The present screen with A02's three dishes shown and the second reason chosen. */
    private static Mob_Present_Order presentWithReason() throws Exception {
        final Mob_Present_Order present = Robolectric.buildActivity(Mob_Present_Order.class).setup().get();
        final ListView list = present.findViewById(R.id.lvItemList);
        // Waits for three laid-out rows, not just the adapter count, because callers reach into
        // list.getChildAt(0).
        waitFor("the dishes", () -> list.getAdapter() != null && list.getChildCount() == 3);
        present.findViewById(R.id.rl_present_reason).performClick();
        // Position 1 is the second reason, and the tests expect cFreeReasID 2 for it.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        return present;
    }

    @Test
    public void presentGivesTheCheckedDishesAwayForTheChosenReason() throws Exception {
        final Mob_Present_Order present = presentWithReason();
        present.findViewById(R.id.chkAll).performClick();
        present.findViewById(R.id.btnComplete).performClick();
        confirmDialog();
        waitFor("the present's answer", () -> dialogText().contains("赠送成功"));
        // With every dish checked their full quantities are given, 6 in all.
        assertEquals("6", value(server, "SELECT CAST(sum(msQty) AS INTEGER) FROM SRV_BillItem"));
        assertEquals("2", value(server, "SELECT DISTINCT cFreeReasID FROM SRV_BillItem"));
        // Closing the success dialog finishes the screen.
        confirmDialog();
        assertTrue(present.isFinishing());
    }

    @Test
    public void presentThroughTheCountPanelKeepsTheChosenReason() throws Exception {
        final Mob_Present_Order present = presentWithReason();
        final ListView list = present.findViewById(R.id.lvItemList);
        // Tapping the first row's count opens the panel where the given quantity is typed.
        list.getChildAt(0).findViewById(R.id.tvCancleCount).performClick();
        ((EditText) present.findViewById(R.id.edtPresentItemCount)).setText("1");
        ((EditText) present.findViewById(R.id.edtPresentCSQty)).setText("0");
        present.findViewById(R.id.btnPreComplete).performClick();
        present.findViewById(R.id.btnComplete).performClick();
        confirmDialog();
        waitFor("the present's answer", () -> dialogText().contains("赠送成功"));
        assertEquals("1", value(server, "SELECT CAST(sum(msQty) AS INTEGER) FROM SRV_BillItem"));
        // Only the one given row has msQty above 0, and it keeps the reason chosen before the
        // panel opened.
        assertEquals("2", value(server, "SELECT cFreeReasID FROM SRV_BillItem WHERE msQty > 0"));
    }

    @Test
    public void newTemporaryDishIsMadeAtTheServerAndAddedToTheMenu() throws Exception {
        final Mob_Add_Interimfood screen = Robolectric.buildActivity(Mob_Add_Interimfood.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtName)).setText("时令野菜");
        ((EditText) screen.findViewById(R.id.edtPrice)).setText("26");
        ((EditText) screen.findViewById(R.id.edtUnite)).setText("份");
        // The class picker is a dialog; item 1 is picked and stored at the server as class 12.
        screen.findViewById(R.id.edtClass).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        screen.findViewById(R.id.btnComplete).performClick();
        waitFor("the server's answer", () -> dialogText().contains("时令野菜"));
        assertEquals("12", value(server, "SELECT cItemClasID FROM TCB_Item WHERE cName = '时令野菜' AND iTempItemFlg = 1"));
        confirmDialog();
        waitFor("the screen to close", screen::isFinishing);
        // The dish also lands in the app's own data database with the typed price of 26.
        android.database.Cursor item = AppSettings.getInstance().getDataDb()
                .rawQuery("SELECT mStdPr FROM TCB_Item WHERE cName = '时令野菜' AND iTempItemFlg = 1", null);
        assertTrue(item.moveToFirst());
        assertEquals(26.0, item.getDouble(0), 0.001);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, the view itself included, or
     * null when there is none; callers use the result without a null check.
     */
    static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
