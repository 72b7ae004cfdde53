/*
 * Tests the table board after login against a fresh stub back office. Every test builds the board
 * through board(), which also binds the push service that tearDown closes. Server rows are changed
 * through serverExec, and the results are read back with Tables.server on the server and
 * Tables.local on the handset's copy, after waitFor has seen the change. In these tests, state 3
 * marks an opened table, 4 a reserved one, 2 a table to clean and 1 a free one. The cases cover
 * counts, reservation alerts, pull-to-refresh against a tap, cleaning, opening with and without a
 * reservation, a table opened elsewhere, and logout.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.server;
import static com.pelribex.tables.Tables.serverExec;
import static com.pelribex.tables.Tables.tapTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.push.PushService;
import com.pelribex.server.mobilephone.Mob_Open_Table;
import com.pelribex.server.mobilephone.Mob_Table_State;
import com.pelribex.server.mobilephone.addorder.Mob_Addorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backoffice.BackOfficeServer;

/** The table board (Mob_Table_State) after login: states, alerts, cleaning, opening a table, log out. */
@RunWith(RobolectricTestRunner.class)
public class TableBoardTest {

    private BackOfficeServer server;
    private PushService push;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Tables.loggedIn(server);
    }

    /** The board as the login opens it; binding the push service reaches the real service. */
    private Mob_Table_State board() {
        // The same intent object is passed to bindPush before its class name is set.
        Intent intent = new Intent().putExtra("Type", "Main");
        push = Driver.bindPush(intent);
        // The class name makes the intent target the board when the activity is built from it.
        intent.setClassName("com.pelribex", Mob_Table_State.class.getName());
        return Robolectric.buildActivity(Mob_Table_State.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        push.closeConnection();
    }

    @Test
    public void showsTheTablesByAreaWithTheServersStates() throws Exception {
        // Opening A01 and B02 on the server should give 2 occupied and 2 ordered out of 8 once
        // synced.
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode IN ('A01', 'B02')");
        Mob_Table_State board = board();
        final TextView occupied = board.findViewById(R.id.table_state_occupy_count);
        waitFor("the synced states", () -> "2".equals(occupied.getText().toString()));
        assertEquals("8", ((TextView) board.findViewById(R.id.table_state_all_count)).getText().toString());
        assertEquals("2", ((TextView) board.findViewById(R.id.table_state_ordered_count)).getText().toString());
        assertEquals(8, Tables.grid(board).getAdapter().getCount());
        board.findViewById(R.id.table_state_menu).performClick();
        // The menu must be shown for the waiter's code to be visible.
        assertTrue(Driver.visibleText(board).contains("1001")); // the waiter, in the left menu
    }

    @Test
    public void ringsForReservationsAndNewBookings() throws Exception {
        // A reservation one minute ahead is due, so the ChkRvBill alert shows.
        serverExec(server, "UPDATE SRV_Reservation SET dtRVTime = datetime('now', 'localtime', '+1 minute')");
        Mob_Table_State board = board();
        final View tip = board.findViewById(R.id.table_state_tip);
        waitFor("the reservation alert (ChkRvBill)", () -> tip.getVisibility() == View.VISIBLE);
        // The alert is not acknowledged yet. The test then marks it acknowledged and hides the
        // tip, so the next showing can only come from the new booking.
        assertFalse(AppSettings.getInstance().isBookedChecked());
        AppSettings.getInstance().setBookedChecked(true);
        tip.setVisibility(View.GONE);

        // A booking made later shows up at the next ChkRv poll and, for a table on screen, rings.
        serverExec(server, "INSERT INTO SRV_Reservation (cRVPID, cRvID, cRvNo, cPointCode, cRvMan, cPhone, iPeopQty, dtRVTime,"
                + " cOnlineSp, cOnlineSPName, cBarCode, iState, dtCreate) VALUES ('RP09', 'RV09', 'Y0009', 'A05', '周先生',"
                + " '13800000009', 2, datetime('now', 'localtime', '+1 minute'), '10', '美团', '', 0, datetime('now', 'localtime', '+1 second'))");
        // Listing A05 in the local Point_Select table puts that table on screen, so its new
        // booking should ring.
        AppSettings.getInstance().getManageDb().getWritableDatabase().execSQL("INSERT INTO Point_Select VALUES ('A05', '5')");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the ChkRv poll's interval
        waitFor("the new booking's alert (ChkRv, GetBillList)", () -> tip.getVisibility() == View.VISIBLE);
        // The handset keeps the newest dtCreate it has seen, here the new row's time, as its
        // timestamp.
        assertEquals(server(server, "SELECT max(dtCreate) FROM SRV_Reservation"), AppSettings.getInstance().getTimeStamp());
    }

    /** A finger on the board's scroll view: down at the cell's middle, moved down by dy in steps, lifted. */
    private static void drag(View scroll, View cell, int dy) {
        int[] s = new int[2], c = new int[2];
        scroll.getLocationInWindow(s);
        cell.getLocationInWindow(c);
        // Coordinates are relative to the scroll view: the cell's window position minus the
        // scroll's, plus half the cell. For example, a cell at (100, 300) of 80×60 in a scroll at
        // (0, 200) gives (140, 130).
        float x = c[0] - s[0] + cell.getWidth() / 2f, y = c[1] - s[1] + cell.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves in four equal steps 20 ms apart. With dy 0 there are no moves, so down
        // and up at one point make a tap.
        for (int step = 1; step <= 4 && dy > 0; step++) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4f, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void aPullDownThatStartsOnATableRefreshesAndATapOpensIt() throws Exception {
        Mob_Table_State board = board();
        final GridView grid = Tables.grid(board);
        waitFor("the tables on screen", () -> grid.getChildCount() == 8);
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A01'");
        View scroll = board.findViewById(R.id.table_state_grid);
        // A drag of a third of the scroll height, starting on grid child 1, must refresh the
        // states rather than open that table.
        drag(scroll, grid.getChildAt(1), scroll.getHeight() / 3);
        waitFor("the refreshed states", () -> "3".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A01'")));
        assertEquals(board.getString(R.string.TableUpOK), ShadowToast.getTextOfLatestToast());
        // The pull starts no screen.
        assertNull(shadowOf(board).getNextStartedActivity());

        // The same cell tapped in place opens it; child 1 is A02, as the check below expects.
        drag(scroll, grid.getChildAt(1), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the grid's pressed state, then its click
        Mob_Open_Table open = Driver.next(board, 5000);
        assertTrue(Driver.visibleText(open).contains("A02"));
    }

    @Test
    public void marksACleanedTableFree() throws Exception {
        // Putting A03 in state 2 makes a tap on it ask to mark the table free. The first confirm
        // sends the request; the second closes the server's answer, after which the local grid
        // shows state 1.
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 2 WHERE cCode = 'A03'");
        Mob_Table_State board = board();
        waitFor("the synced states", () -> "2".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A03'")));
        tapTable(board, "A03");
        Driver.confirmDialog();
        waitFor("the server's answer", () -> dialogText().contains("桌台A03已置为空闲"));
        assertEquals("1", server(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A03'"));
        Driver.confirmDialog();
        waitFor("the refreshed grid", () -> "1".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A03'")));
    }

    @Test
    public void opensAFreeTableAndGoesToOrdering() throws Exception {
        Mob_Table_State board = board();
        tapTable(board, "A01");
        Mob_Open_Table open = Driver.next(board, 5000);
        assertTrue(Driver.visibleText(open).contains("<A01-大厅01>"));

        open.findViewById(R.id.btnOpenTable).performClick(); // no people count: refused on the handset
        waitFor("the people count tip", () -> dialogText().equals(open.getString(R.string.PersonCountTip)));
        // The handset refuses the open without a people count, so no bill is created.
        assertEquals("0", server(server, "SELECT count(*) FROM SRV_Bill"));
        Driver.confirmDialog();

        ((EditText) open.findViewById(R.id.etPersonCount)).setText("4");
        ((EditText) open.findViewById(R.id.etServCode)).setText("1002");
        open.findViewById(R.id.btnOpenTable).performClick();
        waitFor("the ordering screen", () -> open.isFinishing());
        assertEquals(Mob_Addorder.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", server(server, "SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A01'"));
        // The open bill (iState 0) carries the 4 people and service code 1002 typed above.
        assertEquals("4|1002", server(server, "SELECT iPeopQty || '|' || cUserCode FROM SRV_Bill WHERE cPointCode = 'A01' AND iState = 0"));
        assertEquals("3", Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A01'"));
    }

    @Test
    public void refusesATableOpenedMeanwhileElsewhere() throws Exception {
        Mob_Table_State board = board();
        tapTable(board, "A01");
        Mob_Open_Table open = Driver.next(board, 5000);
        // The server opens A01 after the open screen is already showing it as free, so the
        // handset's request must be refused.
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A01'");
        ((EditText) open.findViewById(R.id.etPersonCount)).setText("2");
        open.findViewById(R.id.btnOpenTable).performClick();
        waitFor("the refusal", () -> dialogText().contains("桌台A01已开台或不可用"));
        // The refusal keeps the open screen up and creates no bill.
        assertFalse(open.isFinishing());
        assertEquals("0", server(server, "SELECT count(*) FROM SRV_Bill"));
    }

    @Test
    public void opensAReservedTableWithItsReservation() throws Exception {
        serverExec(server, "UPDATE SRV_Reservation SET dtRVTime = datetime('now', 'localtime', '+1 minute')");
        Mob_Table_State board = board();
        // The reservation due in one minute puts B01 in state 4 once the handset has synced.
        waitFor("the synced states", () -> "4".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'B01'")));
        tapTable(board, "B01");
        Mob_Open_Table open = Driver.next(board, 5000);
        waitFor("the table's reservations", () -> Driver.visibleText(open).contains("张先生"));
        ((EditText) open.findViewById(R.id.etPersonCount)).setText("6");
        open.findViewById(R.id.btnOpenTable).performClick();
        waitFor("the ordering screen", () -> open.isFinishing());
        // Opening a reserved table ties the bill to RV01 and moves RP01 to state 1.
        assertEquals("RV01", server(server, "SELECT cRvID FROM SRV_Bill WHERE cPointCode = 'B01'"));
        assertEquals("1", server(server, "SELECT iState FROM SRV_Reservation WHERE cRVPID = 'RP01'"));
    }

    @Test
    public void logsOutFromTheLeftMenu() throws Exception {
        Mob_Table_State board = board();
        board.findViewById(R.id.table_state_menu).performClick();
        // slidingMenu is read straight from the board to check that the menu opened.
        assertTrue(board.slidingMenu.isMenuShowing());
        board.findViewById(R.id.menu_logout).performClick();
        assertTrue(board.isFinishing());
        // ifnull turns a NULL user into '', so waitFor can compare strings; logout clears the user
        // on device 0001.
        waitFor("the logout on the server", () -> "".equals(server(server,
                "SELECT ifnull(cUserCode, '') FROM SRV_Device WHERE cDevCode = '0001'")));
    }
}
