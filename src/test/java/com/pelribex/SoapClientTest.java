/*
 * Tests SoapClient against the local back-office server. send wires up a listener that writes the
 * outcome into the one-element arrays ok and answer. Each test then polls the main looper until ok
 * is set, or checks that it stays unset. setUp calls BackOffice.fresh before building the
 * activity, so the rebuilt settings already point at the new server when the screen is made.
 */
package com.pelribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;

import com.pelribex.net.SoapClient;
import com.pelribex.request.LoginRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

    private TCSLFragmentActivity screen;
    private final Element[] answer = new Element[1];
    /**
     * Null until a listener fires, true after onSuccess and false after onError. The first test
     * resets it to null between its two sends so that the second wait does not end at once.
     */
    private final Boolean[] ok = new Boolean[1];

    @Before
    public void setUp() throws Exception {
        BackOffice.fresh();
        screen = Robolectric.buildActivity(TCSLFragmentActivity.class).setup().get();
    }

    private void send(LoginRequest request, android.app.Activity from) throws Exception {
        new SoapClient(request, AppSettings.getInstance(), new Handler()).sendRequest(from, new SoapClient.SoapResultListener() {
            @Override
            public void onSuccess(Element resultElem) {
                ok[0] = true;
                answer[0] = resultElem;
            }

            @Override
            public void onError(boolean isNetError, Element responseElem, IOException ex) {
                ok[0] = false;
                answer[0] = responseElem;
            }
        });
    }

    @Test
    public void requestWithMarkupCharactersReachesServerIntact() throws Exception {
        // The password is made only of XML markup characters. The test expects the server's
        // ordinary wrong-password reply, Result "0" with its message, rather than any other
        // failure.
        send(new LoginRequest("1001", "<&\">"), screen);
        Driver.waitUntil("the answer", 10000, () -> ok[0] != null);
        assertFalse(ok[0]);
        assertEquals("0", answer[0].getAttribute("Result"));
        assertEquals("密码错误", answer[0].getElementsByTagName("Msg").item(0).getTextContent());

        ok[0] = null;
        // The right password, sent through the same path, then succeeds and carries the device
        // code that the freshly started server hands out.
        send(new LoginRequest("1001", "1234"), screen);
        Driver.waitUntil("the answer", 10000, () -> ok[0] != null);
        assertEquals(true, ok[0]);
        assertEquals("0001", answer[0].getElementsByTagName("DevCode").item(0).getTextContent());
    }

    @Test
    public void screenNotOnTheStackSendsNothing() throws Exception {
        // Setting up and then destroying the activity leaves one that is no longer live. After 300
        // ms and a drain of the main queue, neither listener may have fired.
        TCSLFragmentActivity closed = Robolectric.buildActivity(TCSLFragmentActivity.class).setup().destroy().get();
        send(new LoginRequest("1001", "1234"), closed);
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, ok[0]);
    }
}
