/*
 * Robolectric tests for the table picker activity, which is opened in one of four modes given by
 * the "Type" extra: "Choose", "Cha", "Tra" or "VipBind". Each test first sets table states (and,
 * for card binding, an open bill) in the stub back-office server's database with SQL. It then
 * opens the picker, waits until the synced states reach the handset, and taps cells of the table
 * grid. Finally it checks whether the picker finished, the result intent, AppSettings, or the
 * server's bill row. The tests share no state, because setUp builds a fresh server before logging
 * the device in on it.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.server;
import static com.pelribex.tables.Tables.serverExec;
import static com.pelribex.tables.Tables.tapTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Table_List_New;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** The table picker other screens open (Mob_Table_List_New), with the server's table states. */
@RunWith(RobolectricTestRunner.class)
public class TablePickerTest {

    /**
     * Replaced before every test, so table states and bills set by one test never reach the next.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // This must come first: loggedIn writes the device's SRV_Device row into this server's
        // database.
        server = BackOffice.fresh();
        Tables.loggedIn(server);
    }

    /**
     * setup() runs the activity through create, start and resume, so it begins fetching table
     * states at once; cardNo is only used by the binding tests and is null elsewhere.
     */
    private Mob_Table_List_New open(String type, String cardNo) {
        Intent intent = new Intent().putExtra("Type", type).putExtra("cardNo", cardNo);
        intent.setClassName("com.pelribex", Mob_Table_List_New.class.getName());
        return Robolectric.buildActivity(Mob_Table_List_New.class, intent).setup().get();
    }

    @Test
    public void showsTheServersStatesAndReturnsTheChosenTable() throws Exception {
        // Per the assertions below, state 3 is counted as occupied and state 2 is a table being
        // cleaned.
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 2 WHERE cCode = 'A04'");
        final Mob_Table_List_New picker = open("Choose", null);
        final TextView occupied = picker.findViewById(R.id.table_state_occupy_count);
        // The label reads "1" once A02 is the one table counted as occupied; the local query then
        // confirms the sync also wrote state 3 into the handset's own TCB_Point.
        waitFor("the synced states", () -> "1".equals(occupied.getText().toString()));
        assertEquals("3", Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'"));

        tapTable(picker, "A04"); // a table being cleaned is never picked
        assertFalse(picker.isFinishing());
        tapTable(picker, "A02");
        assertTrue(picker.isFinishing());
        // A chosen table comes back three ways: RESULT_OK, a "TableCode" extra, and the code and a
        // "<code-name>" label stored in AppSettings.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("A02", shadowOf(picker).getResultIntent().getStringExtra("TableCode"));
        assertEquals("A02", AppSettings.getInstance().getTableCode());
        assertEquals("<A02-大厅02>", AppSettings.getInstance().getTableName());
    }

    @Test
    public void changeAndTransferModesRefuseTheWrongTables() throws Exception {
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        Mob_Table_List_New change = open("Cha", null);
        // This test never reads the count label, so it waits on the handset's database instead.
        waitFor("the synced states", () -> "3".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'")));
        tapTable(change, "A02"); // change table: not onto an occupied one
        assertFalse(change.isFinishing());
        tapTable(change, "A01");
        assertEquals("A01", shadowOf(change).getResultIntent().getStringExtra("TableCode"));

        // There is no wait here, because the wait above already saw A02's state 3 in the handset's
        // database.
        Mob_Table_List_New transfer = open("Tra", null);
        tapTable(transfer, "A01"); // transfer the bill: not onto a free one
        assertFalse(transfer.isFinishing());
        tapTable(transfer, "A02");
        assertEquals("A02", shadowOf(transfer).getResultIntent().getStringExtra("TableCode"));
    }

    @Test
    public void bindsAMemberCardToAnOpenTable() throws Exception {
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        // Binding needs an open bill on the table; this row gives A02 one, with iState 0 and two
        // guests.
        serverExec(server, "INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, iState) VALUES ('000001', 'B1', 'A02', 2, 0)");
        Mob_Table_List_New picker = open("VipBind", "8800000000000001");
        waitFor("the synced states", () -> "3".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'")));
        // A01 is free and has no bill, so this tap should bind nothing; only the success dialog
        // for A02 follows.
        tapTable(picker, "A01"); // only open tables take a card
        tapTable(picker, "A02");
        // The binding goes through the server, so its answer arrives later as dialog text; by then
        // the card number is on the server's bill row.
        waitFor("the binding's answer", () -> dialogText().contains("会员卡已绑定到桌台A02"));
        assertEquals("8800000000000001", server(server, "SELECT cMemberCardNo FROM SRV_Bill WHERE cPointCode = 'A02'"));
        // The picker only finishes after the user confirms the success dialog.
        Driver.confirmDialog();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void bindingAnUnknownCardShowsTheServersRefusal() throws Exception {
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 3 WHERE cCode = 'A02'");
        serverExec(server, "INSERT INTO SRV_Bill (cBSID, cBSNo, cPointCode, iPeopQty, iState) VALUES ('000001', 'B1', 'A02', 2, 0)");
        // "123" is not a card the server knows.
        Mob_Table_List_New picker = open("VipBind", "123");
        waitFor("the synced states", () -> "3".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A02'")));
        tapTable(picker, "A02");
        waitFor("the refusal", () -> dialogText().contains("会员卡123不存在"));
        // ifnull turns an unset card into "", so the assertion states that the bill was left
        // unbound.
        assertEquals("", server(server, "SELECT ifnull(cMemberCardNo, '') FROM SRV_Bill WHERE cPointCode = 'A02'"));
    }
}
