/*
 * Runs the older pay-bill screen, Mob_Pay_Bill, on table A02's three-item bill, which setUp opens
 * after resetting, copying the databases and logging in. In the first test the screen shows the
 * bill; the test picks the first pay way on the settle tab, takes the whole amount on the cash
 * screen, hands that screen's result back and completes. The second test first searches a member
 * card, applies a 90 % ratio discount and finishes with the card's password. Both tests read the
 * settled rows through BackOffice.one.
 */
package com.pelribex.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Pay_Bill;

import static com.pelribex.BackOffice.billOnA02;
import static com.pelribex.BackOffice.one;
import static com.pelribex.BackOffice.sql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The older all-in-one pay-bill screen: it shows the table's bill from the back-office stand-in and settles it in cash. */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        Driver.copyDatabases();
        BackOffice.loggedIn();
        // Table A02 is occupied: 宫保鸡丁 32, two 米饭 at 2, a 可乐 5.
        billOnA02("('B9', '0201', '宫保鸡丁', '份', 32, 1), ('B9', '0301', '米饭', '碗', 2, 2), ('B9', '0401', '可乐', '听', 5, 1)");
        AppSettings.getInstance().setTableCode("A02");
    }

    /**
     * Casts the view to TextView, so an id that belongs to another kind of view fails with
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTablesBillAndSettlesItInCash() throws Exception {
        final Mob_Pay_Bill bill = Robolectric.buildActivity(Mob_Pay_Bill.class).setup().get();
        // A non-null adapter means the bill rows have arrived. The three rows are the three items,
        // which total 32 + 2 × 2 + 5 = 41.00.
        Driver.waitFor("the bill", () -> ((ListView) bill.findViewById(R.id.lv_item)).getAdapter() != null);
        assertEquals(3, ((ListView) bill.findViewById(R.id.lv_item)).getAdapter().getCount());
        assertEquals("41.00", text(bill, R.id.tv_total));
        assertEquals("￥41.00", text(bill, R.id.tv_receivable_amount));

        // The settle tab, its first pay way (现金), the whole amount in cash, then done.
        bill.findViewById(R.id.tv_settlement).performClick();
        GridView ways = (GridView) bill.findViewById(R.id.gr_optional_payment);
        // getView builds a fresh cell for position 0, and the tap goes to the btn_name button that
        // the adapter set up for that cell.
        ways.getAdapter().getView(0, null, ways).findViewById(R.id.btn_name).performClick();
        Activity cash = Driver.next(bill, 10000);
        cash.findViewById(R.id.btn_complete).performClick();
        // Robolectric does not deliver a started screen's result by itself. The cash screen's
        // result code and data are therefore passed back by hand before the paid amount is read.
        shadowOf(bill).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        assertEquals("￥41.00", text(bill, R.id.tv_paid_amount));
        // Two seconds of looper time pass before the next tap, as SettleTest's pause does between
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bill.findViewById(R.id.btn_complete).performClick();
        Driver.waitFor("the settlement", () -> Driver.dialogText().startsWith("结账成功"));
        assertEquals("1", one("SELECT iState FROM SRV_Bill WHERE cBSID = 'B9'"));
        // The payment row is keyed by bill number and the 现金 pay way and holds the whole 41.
        assertEquals("41.0", one("SELECT nMoney FROM SRV_BillPay WHERE cBsNo = '20260101B9' AND cPayWayName = '现金'"));
        Driver.confirmDialog();
        // The screen must be finishing once the success dialog has been confirmed.
        assertTrue(bill.isFinishing());
    }

    @Test
    public void aMembersBillWithARatioDiscountIsSettledWithTheCardsPassword() throws Exception {
        final Mob_Pay_Bill bill = Robolectric.buildActivity(Mob_Pay_Bill.class).setup().get();
        Driver.waitFor("the bill", () -> ((ListView) bill.findViewById(R.id.lv_item)).getAdapter() != null);
        // The card tab searches by card number. The wait ends when the found number is shown, and
        // the card's stored value of 450 is then listed.
        bill.findViewById(R.id.tv_vip_card).performClick();
        ((android.widget.EditText) bill.findViewById(R.id.edt_search)).setText("8800000000000001");
        bill.findViewById(R.id.btn_search).performClick();
        Driver.waitFor("the card", () -> text(bill, R.id.tv_vip_card_no).equals("8800000000000001"));
        assertEquals("储值：450.0", text(bill, R.id.tv_stored_value));

        // A 90 % discount (the shop allows down to 80 %, as the service screen stores it) leaves 36.90 to pay.
        AppSettings.getInstance().setDiscScale("80");
        // The scale is set before the discount panel opens, which puts 90 inside the allowed range
        // when it is confirmed.
        bill.findViewById(R.id.tv_preferential).performClick();
        bill.findViewById(R.id.btn_use_preferential).performClick();
        // The discount input dialog is the latest dialog that Robolectric recorded after the
        // button tap.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.content)).setText("90");
        dialog.findViewById(R.id.confirm).performClick();
        Driver.waitFor("the discount", () -> text(bill, R.id.tv_receivable_amount).equals("￥36.90"));

        bill.findViewById(R.id.tv_settlement).performClick();
        GridView ways = (GridView) bill.findViewById(R.id.gr_optional_payment);
        ways.getAdapter().getView(0, null, ways).findViewById(R.id.btn_name).performClick();
        Activity cash = Driver.next(bill, 10000);
        cash.findViewById(R.id.btn_complete).performClick();
        shadowOf(bill).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bill.findViewById(R.id.btn_complete).performClick();
        // Completing here shows the password panel. The settlement only follows the password's
        // confirm tap.
        assertTrue(bill.findViewById(R.id.ll_password).isShown());
        ((android.widget.EditText) bill.findViewById(R.id.edt_password)).setText("111111");
        bill.findViewById(R.id.btn_password_complete).performClick();
        Driver.waitFor("the settlement", () -> Driver.dialogText().startsWith("结账成功"));
        // The shop rounds the 36.90 down to 36.
        assertEquals("36.0", one("SELECT mSettleAR FROM SRV_Bill WHERE cBSID = 'B9'"));
    }
}
