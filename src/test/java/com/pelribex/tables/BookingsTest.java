/*
 * Checks today's reservation list and a reservation's dish detail against a fresh stub back
 * office, with the handset already logged in. setUp moves every reservation's time to later today,
 * offset by minutes taken from its cRVPID, so both show in a fixed order. The first test picks the
 * second row, checks the extras handed to Mob_Book_Detail and waits for its dishes to arrive
 * locally and on screen. The second test submits those dishes, accepts the offer to open the
 * table, and then checks the server's bill and both reservation states.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.serverExec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Book_Detail;
import com.pelribex.server.mobilephone.Mob_Booked;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.backoffice.BackOfficeServer;

/** Today's reservations from the left menu (Mob_Booked) and a reservation's booked dishes (Mob_Book_Detail). */
@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Tables.loggedIn(server);
        // substr(cRVPID, 4) keeps the characters from the fourth on, so 'RP01' becomes now plus 01
        // minutes and 'RP02' now plus 02 minutes. Both reservations stay today and in the future,
        // with RP02 the later one.
        serverExec(server, "UPDATE SRV_Reservation SET dtRVTime = datetime('now', 'localtime', '+' || substr(cRVPID, 4) || ' minutes')");
    }

    @Test
    public void listsTodaysReservationsAndOpensOneWithItsDishes() throws Exception {
        Mob_Booked booked = Robolectric.buildActivity(Mob_Booked.class).setup().get();
        final ListView list = booked.findViewById(R.id.lv_book_item);
        // The adapter is set only once the answer arrives, so waitFor polls for it and for both
        // seeded rows before any row is read.
        waitFor("the reservations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the second reservation; both tests depend on it being table A03 for 4 people
        // with reservation RV02.
        View meituan = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) meituan.findViewById(R.id.tvName)).getText().toString().contains("刘女士"));
        assertTrue(((TextView) meituan.findViewById(R.id.tvTabName)).getText().toString().contains("A03-大厅03"));

        // The tap goes to the row's llList container, so the row's own click listener starts the
        // detail screen.
        meituan.findViewById(R.id.llList).performClick();
        final Mob_Book_Detail detail = Driver.next(booked, 5000);
        assertEquals("A03", detail.getIntent().getStringExtra("TableCode"));
        assertEquals("4", detail.getIntent().getStringExtra("PeopleNum"));
        // The local Online_RVItem table must hold the two dishes for RV02 before the screen text
        // is checked.
        waitFor("the booked dishes (RVItem)", () -> "2".equals(Tables.local("SELECT count(*) FROM Online_RVItem WHERE cRVID = 'RV02'")));
        waitFor("the dishes on screen", () -> Driver.visibleText(detail).contains("拍黄瓜"));
    }

    /** Submitting the booked dishes of a table not yet open offers to open it (KTYD), then places them (DC with RvID). */
    @Test
    public void submitsTheBookedDishesToTheReservedTable() throws Exception {
        Mob_Booked booked = Robolectric.buildActivity(Mob_Booked.class).setup().get();
        final ListView list = booked.findViewById(R.id.lv_book_item);
        waitFor("the reservations", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.llList).performClick();
        final Mob_Book_Detail detail = Driver.next(booked, 5000);
        waitFor("the dishes on screen", () -> Driver.visibleText(detail).contains("拍黄瓜"));
        // Two seconds of main-looper time pass before the submit tap, so posted work finishes and
        // the tap is not read as a quick repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        detail.findViewById(R.id.orderlist_submit).performClick();
        // A03 is not open yet, so submitting first offers to open it, and the offer must carry the
        // head count 4.
        waitFor("the offer to open A03", () -> Driver.dialogText().contains("未开台"));
        assertTrue(Driver.dialogText().contains("预订人数 4"));
        Driver.confirmDialog();
        // Waits for an open bill (iState 0) on A03 that holds two lines.
        waitFor("the booked dishes on A03's bill", () -> "2".equals(Tables.server(server,
                "SELECT count(*) FROM SRV_BillItem i JOIN SRV_Bill b ON b.cBSID = i.cBSID WHERE b.cPointCode = 'A03' AND b.iState = 0")));
        // group_concat joins code:qty in line order, so this expects dish 0101 at 2.0 and then
        // 0201 at 1.0, on a bill tied to RV02.
        assertEquals("0101:2.0,0201:1.0", Tables.server(server, "SELECT group_concat(i.cItemCode || ':' || i.mQty) FROM SRV_BillItem i"
                + " JOIN SRV_Bill b ON b.cBSID = i.cBSID WHERE b.cPointCode = 'A03' AND b.cRvID = 'RV02' ORDER BY i.iLineID"));
        // Only RP02 moves to state 1, and RP01 stays 0, so the submit touches just the reservation
        // it came from.
        assertEquals("1", Tables.server(server, "SELECT iState FROM SRV_Reservation WHERE cRVPID = 'RP02'"));
        assertEquals("0", Tables.server(server, "SELECT iState FROM SRV_Reservation WHERE cRVPID = 'RP01'"));
    }
}
