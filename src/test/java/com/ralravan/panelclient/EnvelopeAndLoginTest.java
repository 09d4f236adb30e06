/*
 * Checks the message envelope that ServerMessageHandler builds and the QR login flow, against a
 * MainActivity built fresh before each test. Envelope tests build JSON with fixed user and device
 * ids, decrypt its message field with a Crypto made from fixed settings, and feed handcrafted
 * messages back in to see which of them make the panel accessible. Login tests press the panel or
 * doorphone login button, run the ScanActivity it asks for with a scripted QR result, hand that
 * result back to the main activity, and then read what PrefsStore saved.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.activities.ScanActivity;
import com.ralravan.panelclient.api.PrefsStore;
import com.ralravan.panelclient.messaging.ServerMessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import security.crypto.aes.Crypto;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeAndLoginTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Each test gets a MainActivity that has been created, started and resumed, so its views
        // and the click handlers that start the scanner are in place.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Crypto crypto() {
        // Decrypting with this instance checks that outgoing messages were encrypted under the
        // same settings; a mismatch would make the decrypt assertion fail.
        return Crypto.getInstance("YourKey", "YourSalt", new byte[16]);
    }

    private static String envelope(String controller, String type, String message) {
        // User "demo", sender "panel-1" and receiver "me" are fixed, so only controller, type and
        // message vary between the cases below.
        return ServerMessageHandler.buildJsonMessage("demo", "panel-1", "panel-1", "me", controller, type, message);
    }

    @Test
    public void outgoingMessagesAreEncryptedSaveTheListedExceptions() throws Exception {
        JSONObject normal = new JSONObject(envelope("5", "1", "on"));
        assertNotEquals("on", normal.getString("message"));
        assertEquals("on", crypto().decrypt(normal.getString("message")));
        assertEquals("panel-1", normal.getString("sender_device_id"));
        assertEquals("me", normal.getString("receiver_device_id"));
        // The resource strings for connect and disconnect are not sent as they read: they go out
        // as the plain words client_connect and client_disconnect.
        assertEquals("client_connect", new JSONObject(envelope("5", "1", main.getString(R.string.connect_string))).getString("message"));
        assertEquals("client_disconnect", new JSONObject(envelope("5", "1", main.getString(R.string.disconnect_string))).getString("message"));
        assertEquals("", new JSONObject(envelope("5", "1", "")).getString("message"));
        // Controller -3 with type -1 leaves the text plain, while the same controller with type 1
        // encrypts it, so the controller id alone does not decide.
        assertEquals("x", new JSONObject(envelope("-3", "-1", "x")).getString("message"));
        assertNotEquals("x", new JSONObject(envelope("-3", "1", "x")).getString("message"));
    }

    @Test
    public void incomingMessagesReachOnlyTheirReceiver() throws Exception {
        ServerMessageHandler handler = new ServerMessageHandler(main, null, null, null);
        // Here the receiver is not this client's device id, so the panel_is_available notice must
        // be ignored.
        JSONObject toOther = new JSONObject(ServerMessageHandler.buildJsonMessage("demo", "", "panel-1", "someone-else", "0", "0", "panel_is_available"));
        handler.handleMessage(toOther.toString(), false);
        assertFalse(main.isPanelAccessible());

        // Neither a pipe-separated status line nor JSON that has only a sender name may count as a
        // sign that the panel is there.
        handler.handleMessage("demo/127.0.0.1/panel-1|client:x|Connected", false);
        handler.handleMessage("{\"sender_username\":\"demo\"}", false);
        assertFalse(main.isPanelAccessible());

        // encrypted, as the panel sends it with ids that are not -2/-8
        handler.handleMessage(ServerMessageHandler.buildJsonMessage("demo", "", "panel-1", main.getClientDeviceId(), "0", "0", "panel_is_available"), false);
        assertTrue(main.isPanelAccessible());
    }

    private static String qr(String json) {
        // NO_WRAP keeps the Base64 payload on one line with no trailing newline, as a scanned code
        // would give it.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /** A QR login through its button; true when the button is no longer offered. */
    private boolean scan(String type, String text) {
        // "p" selects the panel login button and any other type the doorphone one; the scanner
        // must get the same letter back as its "type" extra.
        View button = main.findViewById(type.equals("p") ? R.id.btn_login_panel : R.id.btn_login_doorphone);
        button.performClick();
        // The click only records the scan request in the shadow; the test builds ScanActivity
        // itself from that same intent, since nothing else starts it.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type, request.getStringExtra("type"));
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The scanner's result code and data are handed back to MainActivity as if the scanner had
        // finished, which is where the login is parsed and saved.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // A hidden button after the result is the sign that the login was accepted.
        return !button.isShown();
    }

    @Test
    public void panelQrLoginIsSaved() {
        // The payload carries no "o" field, so the expected 92 for getIpt comes from the app
        // rather than from the QR code.
        assertTrue(scan("p", qr("{\"u\":\"demo\",\"p\":\"demo-pass\",\"n\":\"panel-1\",\"h\":\"127.0.0.1\",\"t\":\"tok-123\"}")));
        assertEquals("demo", PrefsStore.getUserName(main));
        assertEquals("panel-1", PrefsStore.getMobile(main));
        assertEquals("127.0.0.1", PrefsStore.getPanelAid(main));
        assertEquals(92, PrefsStore.getIpt(main));
        assertEquals("tok-123", PrefsStore.getToken(main));
    }

    @Test
    public void doorphoneQrLoginIsSavedWithItsPort() {
        // Unlike the panel code, this payload is given as plain JSON and not Base64; its "o"
        // string "8090" is saved as the number 8090.
        assertTrue(scan("d", "{\"u\":\"door\",\"p\":\"pw\",\"n\":\"dp-1\",\"h\":\"127.0.0.1\",\"o\":\"8090\",\"t\":\"tok-9\"}"));
        assertTrue(PrefsStore.hasDpLogin(main));
        assertEquals(8090, PrefsStore.getDpIpt(main));
        assertFalse(PrefsStore.hasLogin(main));
        // the panel login is still offered
        assertTrue(main.findViewById(R.id.btn_login_panel).isShown());
    }

    @Test
    public void badQrPayloadsSaveNothing() {
        // The first payload lacks the "n", "h" and "t" fields; the second has a port that is not a
        // number, and neither may leave a login behind.
        assertFalse(scan("p", qr("{\"u\":\"demo\",\"p\":\"demo-pass\"}")));
        assertFalse(scan("d", "{\"u\":\"door\",\"p\":\"pw\",\"n\":\"dp-1\",\"h\":\"127.0.0.1\",\"o\":\"port\",\"t\":\"tok-9\"}"));
        assertFalse(PrefsStore.hasLogin(main));
        assertFalse(PrefsStore.hasDpLogin(main));
    }
}
