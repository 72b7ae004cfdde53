/*
 * Checks the card-reader activities that CardReaderSelector picks for each device type. A test
 * sets the device with ReceiptPrintTest.device, puts a number in CardSlot, builds the selected
 * activity and expects it to finish with that number in the "barCode" extra. One test follows a
 * card from the member-query screen's NFC button through the reader and back into the query,
 * against a server from BackOffice.fresh(). The card is taken out after every test. The last test
 * lists the expected reader class and availability for each device.
 */
package com.pelribex.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import com.pelribex.AppSettings;
import com.pelribex.BackOffice;
import com.pelribex.Driver;
import com.pelribex.R;
import com.pelribex.server.mobilephone.Mob_Query_VIP;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;
import com.pelribex.server.mobilephone.readcard.PutDownCard;
import com.pelribex.server.mobilephone.readcard.PutDownCardCPOS;
import com.pelribex.server.mobilephone.readcard.PutDownCardForWangPos;
import com.lkl.cloudpos.aidl.AidlDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.robolectric.shadows.ShadowActivity;

import stub.backoffice.BackOfficeServer;
import stub.device.CardSlot;

/** Reading a member card on a terminal, and which reader screen each device gets. */
@RunWith(RobolectricTestRunner.class)
public class CardReadTest {

    @Before
    public void setUp() throws Exception {
        Driver.freshApp();
    }

    @After
    public void tearDown() {
        // Removing the card here keeps a number inserted by one test from being read by the next.
        CardSlot.remove();
    }

    @Test
    public void swipedCardIsReturnedAsTheBarCode() throws Exception {
        ReceiptPrintTest.device(8);
        CardSlot.insert("6200123456");
        // The reader finishes by itself once it has read the card, so the test polls isFinishing
        // instead of driving it.
        final Activity reader = Robolectric.buildActivity(CardReaderSelector.getCardActivityClass()).setup().get();
        Driver.waitUntil("the card", 10000, reader::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("6200123456", shadowOf(reader).getResultIntent().getStringExtra("barCode"));
    }

    @Test
    public void cardReadIntoTheMemberQueryShowsItsBalance() throws Exception {
        BackOfficeServer server = BackOffice.fresh();
        Driver.copyDatabases();
        // The device row pairs the app's device id with code 0001 and user 1001, the same values
        // written into AppSettings next, so the server's record matches the terminal making the
        // query.
        server.db().createStatement().executeUpdate("INSERT INTO SRV_Device (cDevID, cDevCode, cUserCode) VALUES ('"
                + AppSettings.getInstance().getDevId() + "', '0001', '1001')");
        AppSettings.getInstance().setDevCode("0001");
        AppSettings.getInstance().setServerCode("1001");
        ReceiptPrintTest.device(8);
        Mob_Query_VIP query = Robolectric.buildActivity(Mob_Query_VIP.class).setup().get();
        CardSlot.insert("8800000000000001");
        query.findViewById(R.id.btn_nfc).performClick();
        // The NFC button starts the reader for a result, and Robolectric only records that intent.
        // So the test builds the reader from the same intent and later passes its result back by
        // hand.
        ShadowActivity.IntentForResult started = shadowOf(query).getNextStartedActivityForResult();
        assertEquals(PutDownCardCPOS.class.getName(), started.intent.getComponent().getClassName());
        final Activity reader = Robolectric.buildActivity(PutDownCardCPOS.class, started.intent).setup().get();
        Driver.waitUntil("the card", 10000, reader::isFinishing);
        // receiveResult hands the reader's result code and intent to the query screen as
        // onActivityResult, which fills in the card number awaited below.
        shadowOf(query).receiveResult(started.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        final TextView card = query.findViewById(R.id.tv_vip_card_no);
        Driver.waitFor("the member", () -> "8800000000000001".equals(card.getText().toString()));
        // ￥500.00 is the stored value the server reports for card 8800000000000001.
        assertEquals("￥500.00", ((TextView) query.findViewById(R.id.tv_stored_value)).getText().toString());
    }

    @Test
    public void lakalaTerminalReadsTheSwipedCardThroughItsService() throws Exception {
        ReceiptPrintTest.device(1);
        CardSlot.insert("6200999888");
        // Registering this bind intent lets the reader's bindService to com.lklcloudpos.midservice
        // succeed inside Robolectric, with an empty AidlDeviceService.Stub as the binder.
        Intent bind = new Intent("lkl_cloudpos_mid_service").setPackage("com.lklcloudpos.midservice");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.lklcloudpos.midservice", "MidService"), new AidlDeviceService.Stub());
        Activity reader = Robolectric.buildActivity(CardReaderSelector.getCardActivityClass()).setup().get();
        // Advancing the main looper by 1500 ms runs the reader's posted and delayed work, so by
        // then it has read the card and finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(reader.isFinishing());
        assertEquals("6200999888", shadowOf(reader).getResultIntent().getStringExtra("barCode"));
    }

    @Test
    public void wangPosPollsItsReaderUntilACardIsSwiped() throws Exception {
        ReceiptPrintTest.device(2);
        Activity reader = Robolectric.buildActivity(CardReaderSelector.getCardActivityClass()).setup().get();
        // With no card inserted, 1200 ms of polling leave the reader open; the card inserted next
        // is picked up within the following 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(!reader.isFinishing());
        CardSlot.insert("6200777666");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(reader.isFinishing());
        assertEquals("6200777666", shadowOf(reader).getResultIntent().getStringExtra("barCode"));
    }

    @Test
    public void deviceChoosesItsReader() throws Exception {
        // The three arrays are read by index. Device 8, for example, expects PutDownCardCPOS and
        // an available reader, while devices 0 and 11 get PutDownCard and report no reader.
        int[] devices = {0, 1, 2, 8, 10, 11};
        Class<?>[] screens = {PutDownCard.class, PutDownCard.class, PutDownCardForWangPos.class, PutDownCardCPOS.class,
                PutDownCardForWangPos.class, PutDownCard.class};
        boolean[] available = {false, true, true, true, true, false};
        for (int i = 0; i < devices.length; i++) {
            ReceiptPrintTest.device(devices[i]);
            assertEquals(screens[i], CardReaderSelector.getCardActivityClass());
            assertEquals(available[i], CardReaderSelector.isCardReaderAvailable());
        }
    }
}
