package com.pelribex.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Add_Setmeal;
import com.pelribex.server.mobilephone.Mob_My_OrderList;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;
import com.pelribex.server.mobilephone.request.Mob_Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.ResultSet;
import java.time.Duration;

import stub.backoffice.BackOfficeServer;

/** Taking an order on an opened table, from the dish lists to the bill on the back office. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private BackOfficeServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        settings = AppSettings.getInstance();
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, iState,"
                + " dtOpen) VALUES ('000101', '20261216000101', 'A02', 4, '1001', 0, '20261216120000')");
        server.db().createStatement().executeUpdate("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + settings.getDevId() + "', '0001', '1001')");
        settings.setDevCode("0001");
        settings.setServerCode("1001");
        settings.setTableCode("A02");
        settings.setTableName("大厅02");
        settings.setQuickAddOrder(false);
        settings.setAddOrderPrint(false);
        // A new process: the fast-click guard forgets the previous test's clicks (its clock starts again), and the
        // order's detail lookups open this test's database.
        java.lang.reflect.Field lastClick = com.pelribex.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        final boolean[] copied = new boolean[1];
        settings.checkDatabases(() -> copied[0] = true);
        Driver.waitUntil("the bundled databases", 20000, () -> copied[0]);
        java.lang.reflect.Field details = com.pelribex.server.mobilephone.addorder.solditem.SoldItemCodes.class
                .getDeclaredField("database");
        details.setAccessible(true);
        details.set(null, settings.getDataDb());
    }

    /** Search with the on-screen keyboard, a make method with a fee, submit: the bill holds the dish at its price. */
    @Test
    public void ordersADishWithAMakeMethod() throws Exception {
        Mob_Addorder screen = Robolectric.buildActivity(Mob_Addorder.class,
                new Intent(RuntimeEnvironment.getApplication(), Mob_Addorder.class).putExtra("iType", 3)).setup().get();
        // The sold-out list from the server marks 扬州炒饭 on the handset.
        Driver.waitUntil("sold-out list", 10000, () -> "1".equals(local("SELECT iSelloutFlg FROM TCB_Item WHERE cCode='0303'")));

        screen.findViewById(R.id.add_order_ordersearch).performClick();
        Driver.waitUntil("keyboard", 5000, () -> find(screen, "4") != null);
        for (String key : new String[] {"4", "2", "5", "3"}) {
            find(screen, key).performClick();
        }
        ViewGroup results = (ViewGroup) screen.findViewById(R.id.lv_search);
        Driver.waitUntil("search result", 5000, () -> results.getChildCount() > 0);
        assertTrue(Driver.visibleText(screen).contains("宫保鸡丁"));
        results.getChildAt(0).findViewById(R.id.search_item_plus).performClick();

        Mob_Request request = Driver.next(screen, 5000);
        find(request, "加蛋").performClick();
        request.findViewById(R.id.request_done).performClick();
        assertEquals("1", local("SELECT count(*) FROM TCB_SOLDItem WHERE cCode='0201' AND cPointCode='A02'"));
        shadowOf(screen).receiveResult(request.getIntent(), Activity.RESULT_OK, new Intent());

        screen.findViewById(R.id.add_order_submit).performClick();
        Mob_My_OrderList list = Driver.next(screen, 5000);
        assertTrue(Driver.visibleText(list).contains("宫保鸡丁"));
        list.findViewById(R.id.orderlist_submit).performClick();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));

        ResultSet line = server.db().createStatement().executeQuery(
                "SELECT cName, mPrice, mQty, cRequestText FROM SRV_BillItem WHERE cBSID='000101'");
        assertTrue(line.next());
        assertEquals("宫保鸡丁", line.getString(1));
        assertEquals(34.0, line.getDouble(2), 0.001);
        assertEquals(1.0, line.getDouble(3), 0.001);
        assertEquals("加蛋", line.getString(4));
    }

    /** The cart's steps on the dish list: a dish is added, counted up and down, and its line goes at nought. */
    @Test
    public void countsADishUpAndDown() throws Exception {
        settings.setQuickAddOrder(true);
        Mob_Addorder screen = Robolectric.buildActivity(Mob_Addorder.class,
                new Intent(RuntimeEnvironment.getApplication(), Mob_Addorder.class).putExtra("iType", 3)).setup().get();
        Driver.waitUntil("sold-out list", 10000, () -> "1".equals(local("SELECT iSelloutFlg FROM TCB_Item WHERE cCode='0303'")));
        ViewGroup dishes = (ViewGroup) screen.findViewById(R.id.lv_right_class);
        String[] steps = {"btn_add_first", "1.0", "btn_plus", "2.0", "btn_sub", "1.0", "btn_sub", null};
        for (int i = 0; i < steps.length; i += 2) {
            shadowOf(Looper.getMainLooper()).idle();
            View row = find(dishes, "拍黄瓜");
            while (row.getParent() != dishes) {
                row = (View) row.getParent();
            }
            row.findViewById(screen.getResources().getIdentifier(steps[i], "id", screen.getPackageName())).performClick();
            assertEquals(steps[i + 1], local("SELECT printf('%.1f', mQty) FROM TCB_SOLDItem WHERE cCode='0101'"));
        }
        assertTrue(Driver.visibleText(screen).contains("￥0.00"));
    }

    /** A set meal with its main dish replaced: the handset and the bill price it with the replacement's extra price. */
    @Test
    public void replacesASetMealDish() throws Exception {
        settings.getDataDb().execBatch(java.util.Arrays.asList("UPDATE SetMeal_Rep SET mOptionAddPr = 3"));
        server.db().createStatement().executeUpdate("UPDATE SetMeal_Rep SET mOptionAddPr = 3");
        Mob_Add_Setmeal setMeal = Robolectric.buildActivity(Mob_Add_Setmeal.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_Add_Setmeal.class).putExtra("cSetMealCode", "0304").putExtra("iSOLDID", -1)).setup().get();
        ((View) find(setMeal, "替换").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View choice = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "鱼香肉丝");
        while (!(choice.getParent() instanceof android.widget.ListView)) {
            choice = (View) choice.getParent();
        }
        shadowOf((android.widget.ListView) choice.getParent()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Driver.visibleText(setMeal).contains("*鱼香肉丝"));
        assertTrue(Driver.visibleText(setMeal).contains("￥41.00"));
        setMeal.findViewById(R.id.btnComplete).performClick();
        assertEquals("41.00", local("SELECT printf('%.2f', mStdPr) FROM TCB_SOLDItem WHERE cCode='0304'"));
        assertEquals("0201", local("SELECT cReplacedItemCode FROM TCB_SOLDItem WHERE cCode='0202' AND iChangeFlg=1"));

        submit();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        assertEquals("41.00", server("SELECT printf('%.2f', mPrice) FROM SRV_BillItem WHERE cItemCode='0304'"));
        assertEquals("0.00|4", server("SELECT printf('%.2f', mPrice) || '|' || (SELECT count(*) FROM SRV_BillItem)"
                + " FROM SRV_BillItem WHERE cName='>鱼香肉丝'"));
    }

    /** The back office refuses a sold-out dish and more of a limited dish than is left; the bill stays as it was. */
    @Test
    public void refusesSoldOutAndLimitedDishes() throws Exception {
        com.pelribex.server.mobilephone.PosOrderStore cart = new com.pelribex.server.mobilephone.PosOrderStore(
                RuntimeEnvironment.getApplication());
        int line = cart.addItemWithQty("1009", 4);
        Mob_My_OrderList list = submit();
        Driver.waitUntil("refusal", 10000, () -> dialogText().contains("牛肉面限量，仅剩3"));
        cart.updateQty(line, 3);
        cart.addItem("1010");
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.orderlist_submit).performClick();
        Driver.waitUntil("refusal", 10000, () -> dialogText().contains("扬州炒饭已沽清"));
        assertEquals("0", server("SELECT count(*) FROM SRV_BillItem"));
        assertEquals("3.0", server("SELECT printf('%.1f', mCurrSaleQty) FROM TCB_Item WHERE cCode='0302'"));
    }

    /** A quick order (no table opened yet): the table and guests are given on submit, and the back office opens it. */
    @Test
    public void quickOrderOpensTheChosenTable() throws Exception {
        settings.setAddOrder(true);
        settings.setTableCode("A04");
        new com.pelribex.server.mobilephone.PosOrderStore(RuntimeEnvironment.getApplication()).addItem("1004");
        Mob_My_OrderList list = Robolectric.buildActivity(Mob_My_OrderList.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_My_OrderList.class).putExtra("iType", 1)).setup().get();
        list.findViewById(R.id.orderlist_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View chooser = list.getSupportFragmentManager().findFragmentByTag("ChoseTableFragment").getView();
        ((TextView) chooser.findViewById(R.id.et_point)).setText("A04");
        ((TextView) chooser.findViewById(R.id.et_person)).setText("2");
        chooser.findViewById(R.id.btn_commit).performClick();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        assertEquals("2|宫保鸡丁", server("SELECT b.iPeopQty || '|' || i.cName FROM SRV_Bill b JOIN SRV_BillItem i"
                + " ON i.cBSID = b.cBSID WHERE b.cPointCode = 'A04'"));
    }

    /** Opens the order list of the table and submits it. */
    private Mob_My_OrderList submit() {
        Mob_My_OrderList list = Robolectric.buildActivity(Mob_My_OrderList.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_My_OrderList.class).putExtra("iType", 3)).setup().get();
        list.findViewById(R.id.orderlist_submit).performClick();
        return list;
    }

    private String server(String sql) throws Exception {
        ResultSet result = server.db().createStatement().executeQuery(sql);
        return result.next() ? result.getString(1) : null;
    }

    private String local(String sql) {
        android.database.Cursor cursor = settings.getDataDb().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    /** The shown view whose text is or starts with the given text. */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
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
}
