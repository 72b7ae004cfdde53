/*
 * Drives the phone-pay flow for table A02 under Robolectric. setUp resets the back office, copies
 * the databases, logs in, names the table and opens a three-item bill. lockAndShowBill then taps
 * through the pay-way list to the pay screen and checks the table's state flag. One test pays the
 * locked trade through the app's local server and checks the bill, table and payment rows. The
 * other shows that only an accepted authorisation number releases the lock.
 */
package com.pelribex.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Pay_List;
import com.pelribex.server.mobilephone.Mob_Pay_Online;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The guest pays a table's bill by phone: the table is locked for a pay way, the bill shown, the phone pays. */
@RunWith(RobolectricTestRunner.class)
public class MobilePayTest {

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        AppSettings.getInstance().setTableCode("A02");
        AppSettings.getInstance().setTableName("<A02-大厅02>");
        // The bill holds 32 + 2 × 2 + 5.5 = 41.5. The pay screen shows this as consumed and rounds
        // it down to 41.00 payable.
        BackOffice.billOnA02("('B9', '0201', '宫保鸡丁', '份', 32, 1), ('B9', '0301', '米饭', '碗', 2, 2), ('B9', '0401', '可乐', '听', 5.5, 1)");
    }

    /**
     * Checks the condition first, so a condition that is already true returns without idling.
     * Otherwise each round lets stepMillis of main-looper time pass and sleeps 20 ms of real time,
     * so work on other threads can progress. After about 15 seconds of wall-clock time it fails
     * with an AssertionError that names what it was waiting for.
     */
    private static void waitFor(String what, long stepMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The pay-way list locks the table (ZZMD) and opens the mobile-pay screen with the bill. */
    private Mob_Pay_Online lockAndShowBill() throws Exception {
        Mob_Pay_List list = Robolectric.buildActivity(Mob_Pay_List.class).setup().get();
        // Runs pending main-looper work so that the list's pay ways are on screen before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Driver.visibleText(list).contains("扫码支付"));
        list.findViewById(R.id.btnConfirm).performClick();
        // This is the screen that the confirm tap started. Its bill amount appears only after
        // loading, hence the wait on tvPayMoney.
        final Mob_Pay_Online pay = Driver.next(list, 10000);
        waitFor("the bill", 100, () -> ((TextView) pay.findViewById(R.id.tvPayMoney)).getText().length() > 0);
        // Once the table is locked, its state flag reads 5.
        assertEquals("5", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
        return pay;
    }

    @Test
    public void guestPaysByPhoneAndTheTableIsSettled() throws Exception {
        final Mob_Pay_Online pay = lockAndShowBill();
        String shown = Driver.visibleText(pay);
        assertTrue(shown, shown.contains("应付金额：￥41.00"));
        assertTrue(shown.contains("消费金额：￥41.5"));
        assertTrue(shown.contains("移动支付<A02>20260101B9"));
        assertTrue(shown.contains("宫保鸡丁"));

        // This is the trade number of the locked phone-pay row. Requesting /pay/<trade> on the
        // app's server port completes that payment.
        String trade = BackOffice.one("SELECT cTradeNo FROM SRV_PhonePay WHERE iLock = 1");
        // Scanner with the \A delimiter returns the whole response body as a single token.
        try (InputStream in = new URL("http://127.0.0.1:" + AppSettings.getInstance().getServerPorts() + "/pay/" + trade).openStream()) {
            assertEquals("支付成功", new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals("1", BackOffice.one("SELECT iState FROM SRV_Bill WHERE cBSID = 'B9'"));
        assertEquals("1", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
        // The payment is recorded as the rounded 41.0, not the 41.5 consumed. The wait that
        // follows idles five seconds of looper time per check, which gives the screen's pay-state
        // poll time to run between checks.
        assertEquals("41.0", BackOffice.one("SELECT nMoney FROM SRV_BillPay"));
        // The screen's pay-state poll sees the table paid and closes.
        waitFor("the screen to close", 5000, pay::isFinishing);
    }

    /**
     * A wrong number leaves the flag at 5. The accepted number finishes the screen and moves the
     * flag to 3.
     */
    @Test
    public void releasingTheLockNeedsTheAuthorisationNumber() throws Exception {
        final Mob_Pay_Online pay = lockAndShowBill();
        // Cancelling asks for the authorisation number before the lock can be released.
        pay.findViewById(R.id.btnCancle).performClick();
        ((EditText) pay.findViewById(R.id.edtAuthNO)).setText("1234");
        pay.findViewById(R.id.btnConfirmAuthNO).performClick();
        // Robolectric records the latest alert dialog, and its appearance is taken as the refusal.
        waitFor("the refusal", 100, () -> android.app.AlertDialog.class.isInstance(
                org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()));
        assertEquals("5", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
        ((EditText) pay.findViewById(R.id.edtAuthNO)).setText("6666");
        pay.findViewById(R.id.btnConfirmAuthNO).performClick();
        waitFor("the screen to close", 100, pay::isFinishing);
        assertEquals("3", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));
    }
}
