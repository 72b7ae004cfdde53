/*
 * Takes an order on a table through the handset screens under Robolectric and checks both the
 * handset's TCB_SOLDItem rows and the bill rows the back office server writes. setUp opens bill
 * 000101 for four guests on A02, registers the device, sets the handset's table and options, and
 * points the sold-item lookups at the test database. Dishes reach the order through the dish
 * screens or straight through a PosOrderStore. Mob_My_OrderList then submits them, and each test
 * waits for the answer dialog before reading both sides with server and local.
 */
package com.pelribex.ordering;

import static com.pelribex.Driver.dialogText;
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
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.pelribex.server.mobilephone.Mob_Fullmark;
import com.pelribex.server.mobilephone.PosOrderStore;
import com.pelribex.server.mobilephone.addorder.ScanAddOrderActivity;
import com.pelribex.zxing.CameraManager;

/** Taking an order on an opened table, from the dish lists (or a scanned code) through the order list to the bill on the back office. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private BackOfficeServer server;
    private AppSettings settings;
    private PosOrderStore cart;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        settings = AppSettings.getInstance();
        // Later assertions read the submitted lines back by this cBSID.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, cUserCode, iState,"
                + " dtOpen) VALUES ('000101', '20261216000101', 'A02', 4, '1001', 0, '20261216120000')");
        server.db().createStatement().executeUpdate("UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        // Ties this handset's device id to device code 0001 and user 1001 on the server; the
        // settings below use the same codes, so both sides agree.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + settings.getDevId() + "', '0001', '1001')");
        settings.setDevCode("0001");
        settings.setServerCode("1001");
        settings.setTableCode("A02");
        settings.setTableName("大厅02");
        settings.setQuickAddOrder(false);
        settings.setAddOrderPrint(false);
        Driver.copyDatabases();
        // A new process: the order's detail lookups open this test's database.
        java.lang.reflect.Field details = com.pelribex.server.mobilephone.addorder.solditem.SoldItemCodes.class
                .getDeclaredField("database");
        details.setAccessible(true);
        details.set(null, settings.getDataDb());
        cart = new PosOrderStore(RuntimeEnvironment.getApplication());
    }

    /** Search with the on-screen keyboard, a make method with a fee, submit: the bill holds the dish at its price. */
    @Test
    public void ordersADishWithAMakeMethod() throws Exception {
        Mob_Addorder screen = Robolectric.buildActivity(Mob_Addorder.class,
                new Intent(RuntimeEnvironment.getApplication(), Mob_Addorder.class).putExtra("iType", 3)).setup().get();
        // The sold-out list from the server marks 扬州炒饭 on the handset.
        Driver.waitUntil("sold-out list", 10000, () -> "1".equals(local("SELECT iSelloutFlg FROM TCB_Item WHERE cCode='0303'")));

        screen.findViewById(R.id.add_order_ordersearch).performClick();
        // The keyboard appears only after the search key is pressed, so the test waits for its 4
        // key; find also accepts text that merely starts with the key's text.
        Driver.waitUntil("keyboard", 5000, () -> find(screen, "4") != null);
        for (String key : new String[] {"4", "2", "5", "3"}) {
            find(screen, key).performClick();
        }
        ViewGroup results = (ViewGroup) screen.findViewById(R.id.lv_search);
        Driver.waitUntil("search result", 5000, () -> results.getChildCount() > 0);
        assertTrue(Driver.visibleText(screen).contains("宫保鸡丁"));
        // The plus on the first result opens the make-method screen rather than adding at once,
        // which Driver.next returns as the next started screen.
        results.getChildAt(0).findViewById(R.id.search_item_plus).performClick();

        Mob_Request request = Driver.next(screen, 5000);
        find(request, "加蛋").performClick();
        request.findViewById(R.id.request_done).performClick();
        // After 加蛋 and done, the handset already holds exactly one line for dish 0201 on A02.
        assertEquals("1", local("SELECT count(*) FROM TCB_SOLDItem WHERE cCode='0201' AND cPointCode='A02'"));
        // Robolectric does not hand a started screen's result back by itself, so the test delivers
        // RESULT_OK to the dish screen.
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
        // 34 is above the 32.00 the reservation dish list shows for 宫保鸡丁, so the 加蛋 fee is folded
        // into the line price while cRequestText keeps the method's name.
        assertEquals(34.0, line.getDouble(2), 0.001);
        assertEquals(1.0, line.getDouble(3), 0.001);
        assertEquals("加蛋", line.getString(4));
    }

    /** The cart's steps on the dish list: a dish is added, counted up and down, and its line goes at nought. */
    @Test
    public void countsADishUpAndDown() throws Exception {
        // Quick add is switched on for this test only; setUp leaves it off.
        settings.setQuickAddOrder(true);
        Mob_Addorder screen = Robolectric.buildActivity(Mob_Addorder.class,
                new Intent(RuntimeEnvironment.getApplication(), Mob_Addorder.class).putExtra("iType", 3)).setup().get();
        Driver.waitUntil("sold-out list", 10000, () -> "1".equals(local("SELECT iSelloutFlg FROM TCB_Item WHERE cCode='0303'")));
        ViewGroup dishes = (ViewGroup) screen.findViewById(R.id.lv_right_class);
        // Pairs of button id name and the quantity expected after pressing it: add gives 1.0, plus
        // 2.0, minus 1.0, and a second minus leaves no row, which local returns as null.
        String[] steps = {"btn_add_first", "1.0", "btn_plus", "2.0", "btn_sub", "1.0", "btn_sub", null};
        for (int i = 0; i < steps.length; i += 2) {
            // Runs pending main-thread work so the list shows the state after the last click
            // before its row is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View row = Driver.find(dishes, "拍黄瓜");
            // Driver.find returns the matching text view, so the walk climbs to the list's direct
            // child, the whole row, under which its buttons sit.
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
        // The extra price of 3 for each replacement is set in the handset's and the server's copy
        // alike, so both sides price the replaced set meal the same.
        settings.getDataDb().execBatch(java.util.Arrays.asList("UPDATE SetMeal_Rep SET mOptionAddPr = 3"));
        server.db().createStatement().executeUpdate("UPDATE SetMeal_Rep SET mOptionAddPr = 3");
        Mob_Add_Setmeal setMeal = Robolectric.buildActivity(Mob_Add_Setmeal.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_Add_Setmeal.class).putExtra("cSetMealCode", "0304").putExtra("iSOLDID", -1)).setup().get();
        ((View) find(setMeal, "替换").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View choice = Driver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "鱼香肉丝");
        // The 鱼香肉丝 text is only used to reach its ListView; the click then goes to position 0 of
        // that list.
        while (!(choice.getParent() instanceof android.widget.ListView)) {
            choice = (View) choice.getParent();
        }
        shadowOf((android.widget.ListView) choice.getParent()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Driver.visibleText(setMeal).contains("*鱼香肉丝"));
        assertTrue(Driver.visibleText(setMeal).contains("￥41.00"));
        setMeal.findViewById(R.id.btnComplete).performClick();
        // The set meal line is 41.00 with the extra 3 included, and the replacing 0202 line
        // carries iChangeFlg 1 and points at the replaced 0201.
        assertEquals("41.00", local("SELECT printf('%.2f', mStdPr) FROM TCB_SOLDItem WHERE cCode='0304'"));
        assertEquals("0201", local("SELECT cReplacedItemCode FROM TCB_SOLDItem WHERE cCode='0202' AND iChangeFlg=1"));

        submit();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        assertEquals("41.00", server("SELECT printf('%.2f', mPrice) FROM SRV_BillItem WHERE cItemCode='0304'"));
        // On the server the replacing dish is its own line, named with a leading '>' and priced
        // 0.00, so only the set meal's price carries the 3; the bill holds four lines in all.
        assertEquals("0.00|4", server("SELECT printf('%.2f', mPrice) || '|' || (SELECT count(*) FROM SRV_BillItem)"
                + " FROM SRV_BillItem WHERE cName='>鱼香肉丝'"));
    }

    /** The back office refuses a sold-out dish and more of a limited dish than is left; the bill stays as it was. */
    @Test
    public void refusesSoldOutAndLimitedDishes() throws Exception {
        com.pelribex.server.mobilephone.PosOrderStore cart = new com.pelribex.server.mobilephone.PosOrderStore(
                RuntimeEnvironment.getApplication());
        // Four are asked for while the refusal says only 3 are left, so the first submit fails on
        // the limit.
        int line = cart.addItemWithQty("1009", 4);
        Mob_My_OrderList list = submit();
        Driver.waitUntil("refusal", 10000, () -> dialogText().contains("牛肉面限量，仅剩3"));
        // The line is cut to the 3 left and the sold-out 1010 is added, so the second submit meets
        // the sold-out check instead.
        cart.updateQty(line, 3);
        cart.addItem("1010");
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewById(R.id.orderlist_submit).performClick();
        Driver.waitUntil("refusal", 10000, () -> dialogText().contains("扬州炒饭已沽清"));
        // Neither refusal leaves a line on the bill, and item 0302's current sale count is still
        // 3.0, so a refused order takes nothing from the limit.
        assertEquals("0", server("SELECT count(*) FROM SRV_BillItem"));
        assertEquals("3.0", server("SELECT printf('%.1f', mCurrSaleQty) FROM TCB_Item WHERE cCode='0302'"));
    }

    /** A quick order (no table opened yet): the table and guests are given on submit, and the back office opens it. */
    @Test
    public void quickOrderOpensTheChosenTable() throws Exception {
        // setUp opened no bill on A04, and the list is started with iType 1 rather than the 3 the
        // open A02 table uses.
        settings.setAddOrder(true);
        settings.setTableCode("A04");
        new com.pelribex.server.mobilephone.PosOrderStore(RuntimeEnvironment.getApplication()).addItem("1004");
        Mob_My_OrderList list = Robolectric.buildActivity(Mob_My_OrderList.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_My_OrderList.class).putExtra("iType", 1)).setup().get();
        list.findViewById(R.id.orderlist_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting shows ChoseTableFragment, where the table code and guest count are typed
        // before commit.
        View chooser = list.getSupportFragmentManager().findFragmentByTag("ChoseTableFragment").getView();
        ((TextView) chooser.findViewById(R.id.et_point)).setText("A04");
        ((TextView) chooser.findViewById(R.id.et_person)).setText("2");
        chooser.findViewById(R.id.btn_commit).performClick();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        // The join finds the bill opened on A04 with the typed 2 guests and the 1004 dish, 宫保鸡丁,
        // on it.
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

    /**
     * Returns the first column of the first row of a server query as text, or null when it has no
     * rows.
     */
    private String server(String sql) throws Exception {
        ResultSet result = server.db().createStatement().executeQuery(sql);
        return result.next() ? result.getString(1) : null;
    }

    /**
     * The handset counterpart of server; a query with no rows gives null, which several assertions
     * rely on.
     */
    private String local(String sql) {
        android.database.Cursor cursor = settings.getDataDb().rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The shown view whose text is or starts with the given text. */
    private static View find(Activity activity, String text) {
        return Driver.find(activity.getWindow().getDecorView(), text);
    }

    /** A whole-order remark typed in Mob_Fullmark goes with DC and stays on the table's bill. */
    @Test
    public void remarkGoesOnTheBill() throws Exception {
        cart.addItem("1004");
        Mob_My_OrderList list = openList();
        list.findViewById(R.id.orderlist_mark).performClick();
        Mob_Fullmark remark = Driver.next(list, 5000);
        ((TextView) remark.findViewById(R.id.fullmark_edit)).setText("少辣");
        remark.findViewById(R.id.fullmark_done).performClick();
        // The remark screen's own result code and intent are passed back by hand, since
        // Robolectric does not deliver them to the list.
        shadowOf(list).receiveResult(remark.getIntent(),
                shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("少辣", ((TextView) list.findViewById(R.id.orderlist_mark_text)).getText().toString());
        list.findViewById(R.id.orderlist_submit).performClick();
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        assertEquals("少辣", server("SELECT cRemark FROM SRV_Bill WHERE cBSID='000101'"));
    }

    /** A presented line needs the authorisation code: a wrong one is refused, 6666 keeps the present on the bill. */
    @Test
    public void presentNeedsTheAuthorisationCode() throws Exception {
        settings.setPresented(true);
        int line = cart.addItemWithQty("1004", 2);
        // The line holds 2 of 1004 with 1 of them in msQty, and with presented on, submit shows
        // the authorisation dialog first.
        cart.updateQtyAndMsQty(line, 2, 1);
        Mob_My_OrderList list = openList();
        // Each round presses submit, ticks the present check, types the code and confirms; 1234
        // must be refused with nothing on the bill before 6666 goes through.
        for (String code : new String[] {"1234", "6666"}) {
            list.findViewById(R.id.orderlist_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.present_check_layout).performClick();
            ((TextView) dialog.findViewById(R.id.present_code)).setText(code);
            dialog.findViewById(R.id.dlg_action_ok).performClick();
            if (code.equals("1234")) {
                Driver.waitUntil("refusal", 10000, () -> dialogText().contains("赠送授权码错误"));
                assertEquals("0", server("SELECT count(*) FROM SRV_BillItem"));
                ShadowDialog.getLatestDialog().dismiss();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
        }
        Driver.waitUntil("submit answer", 10000, () -> dialogText().contains("下单成功"));
        // The bill line keeps quantity 2.0 and 1.0 in msQty, so the present survives the
        // authorisation.
        assertEquals("宫保鸡丁|2.0|1.0", server("SELECT cName || '|' || printf('%.1f', mQty) || '|' || printf('%.1f', msQty)"
                + " FROM SRV_BillItem WHERE cBSID='000101'"));
    }

    /** The order list's line rules: split, minus stops at one, delete and clear each ask first. */
    @Test
    public void splitsDeletesAndClearsLines() throws Exception {
        cart.addItemWithQty("1004", 5);
        cart.addItem("1001");
        Mob_My_OrderList list = openList();
        ListView lines = (ListView) list.findViewById(R.id.orderlist_listview);
        row(lines, "宫保鸡丁", R.id.btnSplit);
        android.app.Dialog split = ShadowDialog.getLatestDialog();
        ((TextView) split.findViewById(R.id.tvEdit)).setText("2");
        split.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0,3.0", local("SELECT group_concat(printf('%.1f', mQty)) FROM (SELECT mQty FROM TCB_SOLDItem"
                + " WHERE cItemID='1004' ORDER BY mQty)"));
        // Minus on the single 拍黄瓜 keeps it at 1.0 rather than removing the line.
        row(lines, "拍黄瓜", R.id.btnSub);
        assertEquals("1.0", local("SELECT printf('%.1f', mQty) FROM TCB_SOLDItem WHERE cItemID='1001'"));
        row(lines, "拍黄瓜", R.id.btnDelete);
        Driver.confirmDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // After the confirmed delete only the two 宫保鸡丁 lines are left on A02, and the confirmed
        // clear removes them as well.
        assertEquals("2", local("SELECT count(*) FROM TCB_SOLDItem WHERE cPointCode='A02'"));
        list.findViewById(R.id.orderlist_clear).performClick();
        Driver.confirmDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", local("SELECT count(*) FROM TCB_SOLDItem WHERE cPointCode='A02'"));
    }

    /** A scanned barcode adds 可乐; a weight code (TCC_PosSet: code at 2, 4 long; weight at 6, 5 long) adds its weight; a pause lets the camera go. */
    @Test
    public void scanAddsTheItem() throws Exception {
        // The handset is on silent, so the screen plays no beep (the media player is a device too).
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        org.robolectric.android.controller.ActivityController<ScanAddOrderActivity> screen = Robolectric.buildActivity(
                ScanAddOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanAddOrderActivity.class)).setup();
        ScanAddOrderActivity scan = screen.get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The surface callback is called directly so the screen starts the camera before a code is
        // shown.
        scan.surfaceCreated(preview.getHolder());
        showToCamera("6901234500017");
        assertEquals("1.0", local("SELECT printf('%.1f', mQty) FROM TCB_SOLDItem WHERE cCode='0401' AND cPointCode='A02'"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Pausing must let the camera go, so CameraManager holds none; resuming opens it again for
        // the weight code.
        screen.pause();
        assertEquals(null, camera());
        screen.resume();
        // Counting from one, digits 2 to 5 of this code read 0101, the item checked next, and
        // digits 6 to 10 read 00125, which lands as a quantity of 1.25.
        showToCamera("2010100125006");
        assertEquals("1.25", local("SELECT printf('%.2f', mQty) FROM TCB_SOLDItem WHERE cCode='0101' AND cPointCode='A02'"));
    }

    /** Holds a Code 128 image of the code before the camera stand-in: its next preview frame is the code's grey picture. */
    private void showToCamera(String code) throws Exception {
        Camera camera = camera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn 40 pixels narrower than the preview and half its height, leaving a
        // 20-pixel margin on each side.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width - 40, size.height / 2);
        // Sized as a YUV 4:2:0 preview buffer, width times height luminance bytes followed by half
        // as many chroma bytes; a 640 by 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Black modules go into the luminance plane, shifted down a quarter of the height
                // and right by 20, so a 640 by 480 preview gets its 600 by 240 code in rows 120 to
                // 359.
                if (matrix.get(x, y)) frame[(y + size.height / 4) * size.width + x + 20] = 0;
            }
        }
        // The frame goes through the camera's preview callback, and idling lets the screen act on
        // what it decodes before the test checks the order.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the private camera field of the CameraManager instance by reflection; null means no
     * camera is held.
     */
    private static Camera camera() throws Exception {
        java.lang.reflect.Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.getInstance());
    }

    /** Presses a button on the first line of the named dish. */
    private static void row(ListView lines, String name, int button) {
        // Idles first so the list has laid out its rows; every shown row must have a tvName view,
        // and only the first line with the name is used.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (((TextView) lines.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equals(name)) {
                lines.getChildAt(i).findViewById(button).performClick();
                // Idles after the click so any dialog or list change it causes is in place when
                // the helper returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no line " + name);
    }

    private Mob_My_OrderList openList() {
        return Robolectric.buildActivity(Mob_My_OrderList.class, new Intent(RuntimeEnvironment.getApplication(),
                Mob_My_OrderList.class).putExtra("iType", 3)).setup().get();
    }
}
