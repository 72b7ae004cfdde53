/*
 * Runs the older pay-way screen, Srever_PayMobile, after setUp opens a one-dish bill on A02. In
 * the first test the confirm tap locks A02, finishes the pay-way screen and opens the mobile-pay
 * screen, which shows the bill number. In the second test A05 has no bill, so the lock is refused,
 * the retry panel shows and the table's flag stays at 1.
 */
package com.pelribex.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.Srever_PayMobile;
import com.pelribex.server.mobilephone.Mob_Pay_Online;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older pay-way screen (Srever_PayMobile): it locks the table's bill for mobile pay with the chosen way. */
@RunWith(RobolectricTestRunner.class)
public class PayWayLockTest {

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        BackOffice.billOnA02("('B9', '0201', '宫保鸡丁', '份', 32, 1)");
    }

    @Test
    public void locksTheTableAndOpensMobilePay() throws Exception {
        AppSettings.getInstance().setTableCode("A02");
        Srever_PayMobile screen = Robolectric.buildActivity(Srever_PayMobile.class).setup().get();
        Driver.waitFor("the pay ways", () -> Driver.visibleText(screen).contains("扫码支付"));
        // Driver.next returns the screen that the tap started; by then the pay-way screen has
        // finished itself.
        screen.findViewById(R.id.btnConfirm).performClick();
        Mob_Pay_Online pay = Driver.next(screen, 10000);
        assertTrue(screen.isFinishing());
        // The flag becomes 5, the same value MobilePayTest expects for a locked table.
        assertEquals("5", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", "A02"));
        Driver.waitFor("the locked bill", () -> Driver.visibleText(pay).contains("20260101B9"));
    }

    /** A table with no open bill is refused; after one resend the screen offers to try again. */
    @Test
    public void refusedLockEndsInTheRetryPanel() throws Exception {
        AppSettings.getInstance().setTableCode("A05");
        final Srever_PayMobile screen = Robolectric.buildActivity(Srever_PayMobile.class).setup().get();
        Driver.waitFor("the pay ways", () -> Driver.visibleText(screen).contains("扫码支付"));
        screen.findViewById(R.id.btnConfirm).performClick();
        Driver.waitFor("the failure", () -> screen.findViewById(R.id.llNetworkError).isShown());
        assertTrue(Driver.visibleText(screen).contains("锁台失败，请重试"));
        // The confirm button stays visible so that the lock can be requested again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnConfirm).getVisibility());
        // A05's flag is left at 1, so the refused lock changes nothing on the table.
        assertEquals("1", BackOffice.one("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = ?", "A05"));
    }
}
