/*
 * Checks logging in against a fresh stub back office. The bundled databases are copied in and the
 * database version is set to the server's, so logging in triggers no update. Each test builds
 * MobileMain, binds a push service and closes its connection afterwards. The successful login
 * stores the device code and card prefix and fills the board with the server's tables. A wrong
 * password leaves the login screen up with the server's message. When the server clears the
 * device's user, a later tap on the board leads to Mob_Login, which must log the same user back
 * in.
 */
package com.pelribex.tables;

import static com.pelribex.Driver.confirmDialog;
import static com.pelribex.Driver.dialogText;
import static com.pelribex.Driver.waitFor;
import static com.pelribex.tables.Tables.server;
import static com.pelribex.tables.Tables.serverExec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.push.PushService;
import com.pelribex.server.mobilephone.Mob_Login;
import com.pelribex.server.mobilephone.Mob_Table_State;
import com.pelribex.server.mobilephone.MobileMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;

/** Logging in on the login screen, and again when the server asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackOfficeServer server;
    private MobileMain login;
    private PushService push;

    @Before
    public void setUp() throws Exception {
        server = BackOffice.fresh();
        Driver.copyDatabases();
        AppSettings.getInstance().setDbVersion("8.0.3"); // the server's archive: no database update is due
        login = Robolectric.buildActivity(MobileMain.class).setup().get();
        push = Driver.bindPush(new Intent());
    }

    @After
    public void tearDown() {
        push.closeConnection();
    }

    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Fills both fields, taps login and waits up to 10 s for the started screen, which is returned
     * as the board.
     */
    private Mob_Table_State logIn(String user, String password) throws Exception {
        type(login, R.id.edtUserName, user);
        type(login, R.id.edtPassWord, password);
        login.findViewById(R.id.btnLogin).performClick();
        return Driver.next(login, 10000);
    }

    @Test
    public void logsInAndShowsTheServersTables() throws Exception {
        Mob_Table_State board = logIn("1001", "1234");

        // Both values come from the login answer and are kept in AppSettings; the server also
        // records user 1001 on device 0001.
        assertEquals("0001", AppSettings.getInstance().getDevCode());
        assertEquals("88", AppSettings.getInstance().getCardNoPrefix());
        assertEquals("1001", server(server, "SELECT cUserCode FROM SRV_Device WHERE cDevCode = '0001'"));
        waitFor("the server's eight tables on the board", () -> Tables.grid(board).getAdapter() != null
                && Tables.grid(board).getAdapter().getCount() == 8);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        type(login, R.id.edtUserName, "1001");
        type(login, R.id.edtPassWord, "9999");
        login.findViewById(R.id.btnLogin).performClick();

        waitFor("the refusal", () -> dialogText().contains("密码错误"));
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logsInAgainWhenTheServerAsksForIt() throws Exception {
        serverExec(server, "UPDATE TCB_Point SET iCurrStateFlg = 2 WHERE cCode = 'A03'");
        Mob_Table_State board = logIn("1001", "1234");
        // The tap must not happen before the local copy has A03 at state 2.
        waitFor("the synced states", () -> "2".equals(Tables.local("SELECT iCurrStateFlg FROM TCB_Point WHERE cCode = 'A03'")));
        // With no user on the device, the server answers the next request with a demand to log in.
        serverExec(server, "UPDATE SRV_Device SET cUserCode = NULL");

        Tables.tapTable(board, "A03");
        confirmDialog();
        waitFor("the server's demand", () -> dialogText().contains("先登录"));
        confirmDialog();
        Mob_Login again = Driver.next(board, 10000);
        // Mob_Login comes prefilled with the user 1001; its password field is edtPassword, not the
        // edtPassWord of MobileMain.
        assertEquals("1001", ((android.widget.TextView) again.findViewById(R.id.edtUserName)).getText().toString());
        type(again, R.id.edtPassword, "1234");
        again.findViewById(R.id.btnLogin).performClick();

        waitFor("the login screen to close", again::isFinishing);
        // A good re-login finishes Mob_Login with RESULT_OK and puts 1001 back on device 0001 on
        // the server.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("1001", server(server, "SELECT cUserCode FROM SRV_Device WHERE cDevCode = '0001'"));
    }
}
