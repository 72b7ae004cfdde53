/*
 * Robolectric tests of PushService against the PushCenter of a fresh back-office server. Setup
 * lists table A01 in Point_Select and starts the service with the push address, device id and
 * description. It then waits until the centre has registered the device. Each test makes the
 * centre send a payment and checks the acknowledgement and the spoken text.
 */
package com.pelribex.settings;

import static com.pelribex.Driver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.tts.g.b_2;
import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backoffice.BackOfficeServer;
import stub.push.PushCenter;

/** Payment announcements: the push centre's downPayInfo, acknowledged, and spoken for subscribed tables. */
@RunWith(RobolectricTestRunner.class)
public class PushAnnouncementTest {

    private PushCenter center;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        BackOfficeServer server = BackOffice.fresh();
        center = server.push();
        Driver.copyDatabases();
        // Only A01 is listed, so its payment is spoken and a payment for B01 is not.
        AppSettings.getInstance().getManageDb().getWritableDatabase()
                .execSQL("INSERT INTO Point_Select (cCode, cPointID) VALUES ('A01', '1')");
        b_2.clearSpoken();
        // the push address as the login screen builds it from the login reply's WebSocketInfo
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1:9100").putExtra("equID", "dev-1").putExtra("equDesp", "1001");
        service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
        // Payments are sent only after the device is registered.
        waitFor("the device to register", () -> center.devices().contains("dev-1"));
    }

    @After
    public void tearDown() {
        // Closes the connection so the next test's service registers on its own.
        service.closeConnection();
    }

    @Test
    public void paymentOnASubscribedTableIsSpoken() throws Exception {
        // The spoken sentence combines the table name, pay way, amount and discount from this
        // push: 大厅01, 微信, 88 and 12.
        final String push = center.paid("B0001", "A01", "大厅01", "微信", "88", "12");
        waitFor("the announcement", () -> b_2.spoken().contains("大厅01客位使用微信支付88元，优惠12元"));
        waitFor("the acknowledgement", () -> center.acknowledged().contains(push));
    }

    @Test
    public void paymentOnAnotherTableIsAcknowledgedButNotSpoken() throws Exception {
        final String push = center.paid("B0002", "B01", "牡丹厅", "现金", "120", "0");
        waitFor("the acknowledgement", () -> center.acknowledged().contains(push));
        // This check runs only after the acknowledgement, so the push has already been handled
        // when the spoken list is found empty.
        assertTrue(b_2.spoken().isEmpty());
        assertFalse(center.acknowledged().isEmpty());
    }
}
