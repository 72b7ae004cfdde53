/*
 * Drives table settlement. openPreSettlement builds the direct-settle board, asks for pay info and
 * waits for the pre-settlement screen, where discounts, plans and member cards are applied.
 * openSettlement then opens the settle screen. There, pay ways are tapped, their screens' results
 * are handed back with returnResult, and btn_commit is pressed. assertSettled checks the bill, the
 * table and the paid amount. Every test starts from setUp's reset and its 41.00 bill, and taps
 * that could follow another closely are preceded by pause.
 */
package com.pelribex.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Pay_Direct;
import com.pelribex.server.mobilephone.pay.Mob_Pre_Settlement;
import com.pelribex.server.mobilephone.pay.Mob_Settlement;

import static com.pelribex.BackOffice.billOnA02;
import static com.pelribex.BackOffice.one;
import static com.pelribex.BackOffice.sql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.widget.ListView;
import java.util.List;
import stub.device.PrintRecorder;

/** Settling a table's bill: pre-settlement with its rules (discounts, plans, member cards, leaving), then each pay way and the printed pay bill, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        // Table A02 is occupied: 宫保鸡丁 32 (member price 28), two 米饭 at 2, a 可乐 5 that may not be discounted.
        billOnA02("('B9', '0201', '宫保鸡丁', '份', 32, 1), ('B9', '0301', '米饭', '碗', 2, 2), ('B9', '0401', '可乐', '听', 5, 1)");
    }

    /** Lets time pass, so that the next tap is not taken for a repeat of the last one. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Every commit in these tests goes through here or through payCashAndSettle, and both pause
     * first.
     */
    private static void commit(Mob_Settlement settle) {
        pause();
        settle.findViewById(R.id.btn_commit).performClick();
    }

    /**
     * Checks the condition first, returning at once if it holds. Otherwise each round idles half a
     * second of looper time and sleeps 20 ms of real time, and it fails after about 15 seconds of
     * wall-clock time.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Delegates to the View overload through the window's decor view. That overload also serves
     * the views of dialogs and fragments.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(android.view.View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the message dialog on top (waiting for it), after pressing its button. */
    private static String confirmDialog() throws Exception {
        // Waits until the latest dialog is showing and also contains an info view, so a dialog
        // without a message view is not taken for the message.
        waitFor("a message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.info) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is read before the confirm tap.
        String message = ((TextView) dialog.findViewById(R.id.info)).getText().toString();
        dialog.findViewById(R.id.confirm).performClick();
        return message;
    }

    /** From the direct-settle board: the settle permissions (GetLoginMsg) are asked, then the pre-settlement opens. */
    private Mob_Pre_Settlement openPreSettlement(String table) throws Exception {
        AppSettings.getInstance().setTableCode(table);
        Mob_Pay_Direct board = Robolectric.buildActivity(Mob_Pay_Direct.class).setup().get();
        // requestPayInfo is called directly instead of through a tap on the board.
        board.requestPayInfo();
        final Mob_Pre_Settlement pre = Driver.next(board, 10000);
        // btn_to_pay becomes visible only when the bill has loaded on the pre-settlement screen.
        waitFor("the bill", () -> pre.findViewById(R.id.btn_to_pay).getVisibility() == android.view.View.VISIBLE);
        return pre;
    }

    private Mob_Settlement openSettlement(Mob_Pre_Settlement pre) throws Exception {
        pre.findViewById(R.id.btn_to_pay).performClick();
        return Driver.next(pre, 10000);
    }

    /** Taps a pay way and brings up the screen it opens. */
    private static <T extends Activity> T tapPayWay(Mob_Settlement settle, String name) throws Exception {
        // With bringUp true the overload returns null, and the started screen is fetched with
        // Driver.next instead.
        tapPayWay(settle, name, true);
        return Driver.next(settle, 10000);
    }

    /** Taps a pay way; the screen it starts, when it is not to be brought up. */
    private static Intent tapPayWay(Mob_Settlement settle, String name, boolean bringUp) throws Exception {
        GridView grid = (GridView) settle.findViewById(R.id.gv_pay_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Pay ways are matched by name, so callers of this helper do not rely on the grid's
            // order.
            com.pelribex.request.SettlementInfo.PayWay way = (com.pelribex.request.SettlementInfo.PayWay) grid.getAdapter().getItem(i);
            if (way.getPayWayName().equals(name)) {
                pause();
                // A null view with position and id both set to i goes straight to the grid's
                // item-click listener.
                grid.performItemClick(null, i, i);
                // getNextStartedActivity removes the intent from the settle screen's list of
                // started screens, so each intent can be read only once.
                return bringUp ? null : shadowOf(settle).getNextStartedActivity();
            }
        }
        throw new AssertionError("no pay way " + name);
    }

    /** Hands a finished pay screen's result back to the settle screen. */
    private static void returnResult(Activity settle, Activity payScreen) {
        // A pay screen that refused its input stays open. This assertion stops such a screen's
        // result from being handed back.
        assertTrue(payScreen.isFinishing());
        shadowOf(settle).receiveResult(payScreen.getIntent(), shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent());
    }

    /**
     * Waits for the bill's iState to reach 1, then checks that the table's flag is 1 and that
     * mPaid is within 0.001 of paid. paid is the amount tendered, so a 50 cash payment on the 41
     * bill checks 50.
     */
    private void assertSettled(String table, double paid) throws Exception {
        waitFor("the settlement", () -> "1".equals(one("SELECT iState FROM SRV_Bill WHERE cBSID = 'B9'")));
        assertEquals("1", one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", table));
        assertEquals(paid, Double.parseDouble(one("SELECT mPaid FROM SRV_Bill WHERE cBSID = 'B9'")), 0.001);
    }

    /**
     * Worked change: tendering 50 on the 41.00 due gives 50 − 41 = 9.00. That figure is shown
     * before the commit and appears in the success message, while the payment row holds the full
     * 50.0.
     */
    @Test
    public void cashWithChangeSettlesTheBill() throws Exception {
        Mob_Pre_Settlement pre = openPreSettlement("A02");
        assertEquals("￥41.00", text(pre, R.id.tv_spend_money));
        assertEquals("￥0.00", text(pre, R.id.tv_total_discount));
        Mob_Settlement settle = openSettlement(pre);
        assertEquals("41.00", text(settle, R.id.tv_need_pay));
        // Committing with nothing paid is refused first.
        commit(settle);
        assertEquals("已付金额不足！", confirmDialog());

        Activity cash = tapPayWay(settle, "现金");
        ((EditText) cash.findViewById(R.id.edt_money)).setText("50");
        cash.findViewById(R.id.btn_complete).performClick();
        returnResult(settle, cash);
        assertEquals("找零金额：9.00", text(settle, R.id.tv_given));
        commit(settle);
        assertSettled("A02", 50);
        assertEquals("结账成功，找零9元", confirmDialog());
        assertEquals("50.0", one("SELECT nMoney FROM SRV_BillPay WHERE cBsNo = '20260101B9'"));
    }

    @Test
    public void percentAndFixedDiscountsKeepToTheShopsLimitsAndAreRoundedOff() throws Exception {
        final Mob_Pre_Settlement pre = openPreSettlement("A02");
        pre.findViewById(R.id.tv_preferential_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText percent = (EditText) pre.findViewById(R.id.et_percent);
        percent.setText("70");
        pre.findViewById(R.id.btn_commit).performClick();
        // 70 is below the 80 to 100 range, so the field shows the range error. The latest toast
        // text serves only as the assertion's failure message.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), "请输入80~100范围内的整数", String.valueOf(percent.getError()));
        percent.setText("85");
        pre.findViewById(R.id.btn_commit).performClick();
        // 宫保鸡丁 27.20 + 米饭 3.40 + 可乐 5 (no discount on drinks) = 35.60, rounded off to 35.00.
        waitFor("the discount", () -> text(pre, R.id.tv_total_discount).equals("￥6.00"));
        assertEquals("比例优惠：0.85", text(pre, R.id.tv_preferential_name));

        pre.findViewById(R.id.tv_fix_discount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fixed-discount dialog is a support DialogFragment found by its tag, and its view
        // holds both the input and the warning.
        android.view.View dialog = ((android.support.v4.app.DialogFragment) pre.getSupportFragmentManager()
                .findFragmentByTag("FixDialog")).getView();
        ((EditText) dialog.findViewById(R.id.content)).setText("25");
        dialog.findViewById(R.id.confirm).performClick();
        // 25 is over the cap of 20 named in the warning, so the amount is not taken.
        assertEquals("您最大优惠金额为20", text(dialog, R.id.warning));
        ((EditText) dialog.findViewById(R.id.content)).setText("5");
        dialog.findViewById(R.id.confirm).performClick();
        // A fixed 5 on top of the ratio's 6 gives 11.00, which leaves 41 − 11 = 30 to pay.
        waitFor("the fixed discount", () -> text(pre, R.id.tv_total_discount).equals("￥11.00"));
        assertEquals("￥5.00", text(pre, R.id.tv_fix_discount));

        Mob_Settlement settle = openSettlement(pre);
        Activity cash = tapPayWay(settle, "现金");
        cash.findViewById(R.id.btn_complete).performClick();
        returnResult(settle, cash);
        commit(settle);
        assertSettled("A02", 30);
        // mAutoRnd records the 35.60 − 35.00 = 0.60 dropped by rounding.
        assertEquals("0.6", one("SELECT mAutoRnd FROM SRV_Bill WHERE cBSID = 'B9'"));
    }

    @Test
    public void aMemberCardOnTheBillGivesMemberPrices() throws Exception {
        // Writing the card number onto the bill before opening makes the pre-settlement use member
        // prices: 28 + 2 × 2 + 5 = 37.00, a 4.00 discount.
        sql("UPDATE SRV_Bill SET cMemberCardNo = '8800000000000001' WHERE cBSID = 'B9'");
        Mob_Pre_Settlement pre = openPreSettlement("A02");
        assertEquals("8800000000000001", text(pre, R.id.tv_vip_card_no));
        assertEquals("￥37.00", text(pre, R.id.tv_vip_money));
        assertEquals("￥4.00", text(pre, R.id.tv_total_discount));
        Mob_Settlement settle = openSettlement(pre);
        Activity cash = tapPayWay(settle, "现金");
        cash.findViewById(R.id.btn_complete).performClick();
        returnResult(settle, cash);
        commit(settle);
        assertSettled("A02", 37);
    }

    @Test
    public void theMemberCardsStoredValuePaysTheBill() throws Exception {
        sql("UPDATE SRV_Bill SET cMemberCardNo = '8800000000000001' WHERE cBSID = 'B9'");
        Mob_Pre_Settlement pre = openPreSettlement("A02");
        // Tapping the card number opens the card's balances.
        pre.findViewById(R.id.tv_vip_card_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card's balances are shown and what is due (37) is offered from its stored value.
        assertEquals("37.00", text(pre, R.id.et_pay_stored));
        pre.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Mob_Settlement settle = openSettlement(pre);
        // The stored value covers the whole 37, so nothing is left to pay on the settle screen.
        assertEquals("0.00", text(settle, R.id.tv_need_pay));
        commit(settle);
        assertSettled("A02", 37);
        // The available balance drops by the 37 paid: 450 − 37 = 413.
        assertEquals("413.0", one("SELECT mAvailableBalance FROM SRV_Member WHERE cCardNO = '8800000000000001'"));
    }

    @Test
    public void aCouponCoversTheBillWithoutChange() throws Exception {
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        Activity coupon = tapPayWay(settle, "50元代金券");
        // One tap on the increase button counts one coupon, and its 50 covers the 41 with no
        // change.
        coupon.findViewById(R.id.btn_count_inc).performClick();
        coupon.findViewById(R.id.btn_complete).performClick();
        returnResult(settle, coupon);
        assertEquals("找零金额：0.00", text(settle, R.id.tv_given));
        commit(settle);
        assertSettled("A02", 41);
        assertEquals("0.0", one("SELECT mChange FROM SRV_Bill WHERE cBSID = 'B9'"));
    }

    @Test
    public void anOrdersPayWayTakesWhatIsDue() throws Exception {
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        // The on-account way prefills the amount due, 41.00.
        Activity orders = tapPayWay(settle, "挂账");
        assertEquals("41.00", text(orders, R.id.edt_money));
        ((EditText) orders.findViewById(R.id.edt_money)).setText("45");
        orders.findViewById(R.id.btn_complete).performClick();
        // 45 exceeds the 41 due, so the screen stays open and shows the over-amount message.
        assertTrue(!orders.isFinishing());
        assertEquals("输入金额已超过还需支付金额！", confirmDialog());
        ((EditText) orders.findViewById(R.id.edt_money)).setText("41");
        orders.findViewById(R.id.btn_complete).performClick();
        returnResult(settle, orders);
        commit(settle);
        assertSettled("A02", 41);
    }

    @Test
    public void aBankCardIsChargedOnTheTerminalsPaymentApp() throws Exception {
        // With equipment 1 the bank-card way starts a payment app in another package rather than a
        // screen of this app.
        AppSettings.getInstance().setEquipment(1);
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        // With bringUp false the intent is returned without being launched, so the terminal's
        // answer can be fed in with receiveResult.
        Intent charge = tapPayWay(settle, "银行卡", false);
        assertEquals(charge.getComponent().getClassName(), "com.lkl.cloudpos.payment", charge.getComponent().getPackageName());
        // The amount is passed as a string with two decimals.
        assertEquals("41.00", charge.getStringExtra("amt"));
        // The terminal's payment app answers: the card was charged.
        shadowOf(settle).receiveResult(charge, Activity.RESULT_OK, new Intent().putExtra("refernumber", "880012"));
        // A RESULT_OK answer that carries a reference number settles the bill without a commit
        // tap.
        assertSettled("A02", 41);
        assertEquals("银行卡", one("SELECT cPayWayName FROM SRV_BillPay"));
    }

    @Test
    public void theGuestsOwnPayCodeIsScannedAndCharged() throws Exception {
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        GridView grid = (GridView) settle.findViewById(R.id.gv_pay_list);
        pause();
        // This pay way is chosen by its position in the grid, not by name.
        grid.performItemClick(null, 3, 3);
        settle.findViewById(R.id.btn_payment_code).performClick();
        // The handset is on silent, so the scanner vibrates without its beep.
        ((android.media.AudioManager) settle.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        com.pelribex.server.mobilephone.Mob_Zxing_Scancode scanner = Driver.next(settle, 10000);
        // What the scanner decodes from the camera's picture of the guest's pay code.
        scanner.onDecoded(new com.google.zxing.Result("281234567890123456", null, null,
                com.google.zxing.BarcodeFormat.QR_CODE), null);
        // The decoded code is charged at once, and the success message is shown before the
        // scanner's result is handed back.
        assertEquals("支付成功", confirmDialog());
        returnResult(settle, scanner);
        assertSettled("A02", 41);
        // The stored account keeps only the last four digits of the decoded code, 3456, behind
        // asterisks.
        assertEquals("***3456", one("SELECT cPayAccount FROM SRV_PhonePay"));
    }

    @Test
    public void scanPaymentIsMadeOnTheGuestsPhone() throws Exception {
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        GridView grid = (GridView) settle.findViewById(R.id.gv_pay_list);
        pause();
        grid.performItemClick(null, 3, 3);
        settle.findViewById(R.id.btn_scan_code).performClick();
        final Activity qr = Driver.next(settle, 10000);
        // The pay-code screen is ready once its scrolling info text is non-empty.
        waitFor("the pay code", () -> !((com.pelribex.utils.ScrollText) qr.findViewById(R.id.tv_info)).getText().isEmpty());
        // Fetching /pay/<trade> with account=wx_guest on the app's server port completes the
        // payment as that account, and that account is then stored in cPayAccount.
        String trade = one("SELECT cTradeNo FROM SRV_PhonePay");
        try (InputStream in = new URL("http://127.0.0.1:" + AppSettings.getInstance().getServerPorts() + "/pay/" + trade
                + "?account=wx_guest").openStream()) {
            assertEquals("支付成功", new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals("支付成功", confirmDialog());
        returnResult(settle, qr);
        assertSettled("A02", 41);
        assertEquals("wx_guest", one("SELECT cPayAccount FROM SRV_PhonePay"));
    }

    private static Dialog dialogShowing() throws Exception {
        // Uses Driver.waitFor rather than the local waitFor, and returns the latest dialog once it
        // is showing.
        Driver.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Pays what is due in cash and settles. */
    private void payCashAndSettle(Mob_Settlement settle, String money) throws Exception {
        // Takes the grid's first pay way as cash. A null money leaves the cash screen's own
        // prefilled amount in place.
        GridView grid = (GridView) settle.findViewById(R.id.gv_pay_list);
        pause();
        grid.performItemClick(null, 0, 0);
        Activity cash = Driver.next(settle, 10000);
        if (money != null) ((EditText) cash.findViewById(R.id.edt_money)).setText(money);
        cash.findViewById(R.id.btn_complete).performClick();
        // Unlike returnResult, this hands the result back without first checking that the cash
        // screen is finishing.
        shadowOf(settle).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        pause();
        settle.findViewById(R.id.btn_commit).performClick();
    }

    @Test
    public void aDiscountPlanChosenFromTheListDiscountsItsClasses() throws Exception {
        final Mob_Pre_Settlement pre = openPreSettlement("A02");
        pre.findViewById(R.id.tv_preferential_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pre.findViewById(R.id.tv_program).performClick();
        // The plan list is the first ListView found in the showing dialog's window, and the
        // default data offers a single plan.
        ListView plans = findList(dialogShowing().getWindow().getDecorView());
        assertEquals(1, plans.getAdapter().getCount());
        plans.performItemClick(null, 0, 0);
        assertEquals("全场九折", text(pre, R.id.tv_program));
        pre.findViewById(R.id.btn_commit).performClick();
        // 宫保鸡丁 28.80 + 米饭 3.60 + 可乐 5 (no discount on drinks) = 37.40, rounded off to 37.00.
        Driver.waitFor("the plan's discount", () -> text(pre, R.id.tv_total_discount).equals("￥4.00"));
        payCashAndSettle(openSettlement(pre), null);
        assertSettled("A02", 37);
    }

    /** On a version 3 server an item plan's row holds its price, which is made a rate each time the discounts open. */
    @Test
    public void anItemPlanIsOfferedEachTimeTheDiscountsOpen() throws Exception {
        // The version and the scale are set before the rows are inserted and before the
        // pre-settlement opens.
        AppSettings.getInstance().setServerIntVersion(3);
        AppSettings.getInstance().setDiscScale("80");
        // The plan and its detail row are written straight into the local data database.
        android.database.sqlite.SQLiteDatabase data = AppSettings.getInstance().getDataDb().getWritableDatabase();
        data.execSQL("INSERT INTO TCB_PlanItemDisc VALUES ('2', '鸡丁特价', 1, 0, '2024-01-01 00:00:00', '2099-12-31 23:59:59', 1)");
        data.execSQL("INSERT INTO TCB_PlanItemDisc_dt VALUES ('2', '1004', 28.8, 28.8, 1)");
        Mob_Pre_Settlement pre = openPreSettlement("A02");
        // Two openings that each list two plans show that the inserted plan is offered again after
        // the panel closes, and is not added a second time.
        for (int open = 0; open < 2; open++) {
            pre.findViewById(R.id.tv_preferential_name).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The discount panel is a fragment tagged Mob_Preferential, and its view holds the
            // plan and back buttons.
            android.view.View panel = pre.getSupportFragmentManager().findFragmentByTag("Mob_Preferential").getView();
            panel.findViewById(R.id.tv_program).performClick();
            Dialog plans = dialogShowing();
            assertEquals(2, findList(plans.getWindow().getDecorView()).getAdapter().getCount());
            plans.dismiss();
            // Going back closes the panel, so the next round opens it again from the start.
            panel.findViewById(R.id.iv_back).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches depth-first in child order. It returns the view itself if it is a ListView,
     * otherwise the first ListView below it, or null when there is none.
     */
    private static ListView findList(android.view.View view) {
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

    @Test
    public void aMemberWithSeveralCardsPicksOneAndItsClassDiscountsApply() throws Exception {
        final Mob_Pre_Settlement pre = openPreSettlement("A02");
        pre.findViewById(R.id.tv_vip_card_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) pre.findViewById(R.id.edt_search)).setText("13900000002");
        pre.findViewById(R.id.btn_search).performClick();
        // lv_cards may not exist until the search answers, hence the null check before reading its
        // adapter.
        Driver.waitFor("the member's cards", () -> pre.findViewById(R.id.lv_cards) != null
                && ((ListView) pre.findViewById(R.id.lv_cards)).getAdapter().getCount() == 2);
        ListView cards = (ListView) pre.findViewById(R.id.lv_cards);
        assertEquals("8800000000000002", cards.getAdapter().getItem(0));
        // Position 1 picks the second card listed, 8800000000000003.
        cards.performItemClick(null, 1, 1);
        // Card 3's kind discounts class 12 to 0.9: 宫保鸡丁 28.80 + 米饭 4 + 可乐 5 = 37.80, rounded off to 37.00.
        Driver.waitFor("the chosen card", () -> text(pre, R.id.tv_vip_card_no).equals("8800000000000003")
                && text(pre, R.id.tv_total_discount).equals("￥4.00"));
        // btn_return closes the card panel before settling.
        pre.findViewById(R.id.btn_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        payCashAndSettle(openSettlement(pre), null);
        assertSettled("A02", 37);
    }

    @Test
    public void leavingThePreSettlementUnlocksTheTable() throws Exception {
        Mob_Pre_Settlement pre = openPreSettlement("A02");
        // Opening the pre-settlement writes this device's code into the bill's cSettleDev.
        assertEquals(AppSettings.getInstance().getDevCode(), one("SELECT cSettleDev FROM SRV_Bill WHERE cBSID = 'B9'"));
        pre.findViewById(R.id.iv_back).performClick();
        // Leaving asks for confirmation first.
        dialogShowing().findViewById(R.id.confirm).performClick();
        Driver.waitFor("the unlock", () -> "".equals(one("SELECT cSettleDev FROM SRV_Bill WHERE cBSID = 'B9'")));
        Driver.waitFor("the screen to close", pre::isFinishing);
        // The bill stays unsettled, with iState still 0.
        assertEquals("0", one("SELECT iState FROM SRV_Bill WHERE cBSID = 'B9'"));
    }

    @Test
    public void thePayBillIsPrintedAfterTheSettlement() throws Exception {
        AppSettings.getInstance().setEquipment(8);
        // Clearing the recorder leaves only the lines printed during this test.
        PrintRecorder.clear();
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        payCashAndSettle(settle, "50");
        assertSettled("A02", 50);
        // The wait ends once a line containing 找零 has been printed.
        Driver.waitFor("the pay bill", () -> PrintRecorder.lines().toString().contains("找零"));
        List<String> lines = PrintRecorder.lines();
        String all = String.join("\n", lines);
        assertTrue(all, all.contains("单号:20260101B9"));
        assertTrue(all, all.contains("宫保鸡丁"));
        // These are the 50.00 tendered and the 9.00 change, as in cashWithChangeSettlesTheBill.
        assertTrue(all, all.contains("50.00"));
        assertTrue(all, all.contains("9.00"));
    }

    @Test
    public void aMeituanVoucherIsVerifiedOnTheMeituanApp() throws Exception {
        // With equipment 6 the voucher way comes first in the grid.
        AppSettings.getInstance().setEquipment(6);
        Mob_Settlement settle = openSettlement(openPreSettlement("A02"));
        GridView grid = (GridView) settle.findViewById(R.id.gv_pay_list);
        assertEquals("美团验券", ((com.pelribex.request.SettlementInfo.PayWay) grid.getAdapter().getItem(0)).getPayWayName());
        pause();
        grid.performItemClick(null, 0, 0);
        // Cash is among the pay ways: the voucher is to take its place.
        dialogShowing().findViewById(R.id.confirm).performClick();
        // The voucher app's intent is taken from the started-screen list without being launched.
        Intent verify = shadowOf(settle).getNextStartedActivity();
        assertEquals("com.sankuai.poscashier", verify.getComponent().getPackageName());
        // The bill number goes out as erp_order_id.
        assertEquals("20260101B9", verify.getStringExtra("erp_order_id"));
        // The Meituan app answers: one 50.00 voucher verified; only what is due (41.00) is taken.
        shadowOf(settle).receiveResult(verify, Activity.RESULT_OK, new Intent().putExtra("pay_num", 1)
                .putExtra("pay_origin_price", 5000).putExtra("trace_no", "MT0001"));
        // Although the voucher is worth 50.00, the change stays at 0.00.
        assertEquals("找零金额：0.00", text(settle, R.id.tv_given));
        pause();
        settle.findViewById(R.id.btn_commit).performClick();
        assertSettled("A02", 41);
        // The voucher payment is recorded under pay-way id -4001.
        assertEquals("-4001", one("SELECT iPayWayID FROM SRV_BillPay"));
    }
}
