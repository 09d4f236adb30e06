/*
 * Each test opens the web screen through page() first, which sets the web field that answer()
 * reads. The test calls bridge methods as the page would and reads back the script each call
 * evaluates on the WebView. Only the last evaluated script is kept, so each replying call must be
 * followed by answer() before the next call.
 */
package com.ralravan.panelclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;

import com.ralravan.panelclient.api.JsBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/** The test acts as the web page: it calls the interface the app adds and reads what the app calls back. */
public class WebBridgeTest extends PanelScreen {

    private WebView web;

    private JsBridge page() {
        main.findViewById(R.id.btn_web).performClick();
        web = main.findViewById(R.id.web_view);
        // The web screen opens on the login address.
        assertEquals(com.ralravan.panelclient.api.ApiUrls.loginUrl, shadowOf(web).getLastLoadedUrl());
        return (JsBridge) shadowOf(web).getJavascriptInterface("Android");
    }

    /** What the app last called on the page (the bridge runs its calls on this thread). */
    private String answer() {
        // Idling the main looper runs the posted evaluateJavascript calls before the last script
        // is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void thePageGoesHomeAndReadsTheVersion() throws Exception {
        JsBridge bridge = page();
        assertEquals(View.VISIBLE, web.getVisibility());
        bridge.getAppVersion();
        assertEquals("setAppVersion(\"1.0\")", answer());
        bridge.goHome();
        PanelLink.await("home", () -> web.getVisibility() == View.GONE
                && main.findViewById(R.id.main_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNewIotDeviceGoesToThePanelAndWifiIsReported() throws Exception {
        JsBridge bridge = page();
        bridge.addNewIOTDevice("dev-7", "Lamp", "127.0.0.1", "1884", "iot", "secret");
        PanelLink.await("device kept", () -> link.panel.iotDevices.containsKey("dev-7"));
        JSONObject device = link.panel.iotDevices.get("dev-7");
        assertEquals("tcp://127.0.0.1:1884", device.getString("brokerAddress"));
        assertEquals("secret", device.getString("password"));

        WifiManager wifi = main.getApplicationContext().getSystemService(WifiManager.class);
        ScanResult home = new ScanResult();
        home.SSID = "home-net";
        ScanResult guest = new ScanResult();
        guest.SSID = "guest-net";
        shadowOf(wifi).setScanResults(Arrays.asList(home, guest));
        bridge.getWifiSSIDs();
        // The SSID list goes out as JSON array text inside a JavaScript string literal, hence the
        // escaped quotes.
        assertEquals("setWifiSSIDs(\"[\\\"home-net\\\",\\\"guest-net\\\"]\")", answer());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home-net");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.0.2.7"));
        shadowOf(wifi).setConnectionInfo(info);
        bridge.getWifiConnected();
        String connected = answer();
        // Strips the call wrapper, lets JSONTokener read the string literal to get the JSON text
        // inside, then parses that text as an object.
        JSONObject network = new JSONObject(new org.json.JSONTokener(connected.substring("setWifiConnected(".length(), connected.length() - 1)).nextValue().toString());
        // The SSID keeps the double quotes WifiInfo puts around a UTF-8 network name.
        assertEquals("\"home-net\"", network.getString("ssid"));
        assertEquals("192.0.2.7", network.getString("ip"));
    }

    @Test
    public void cookiesAreSetReadAndRemoved() throws Exception {
        JsBridge bridge = page();
        bridge.getCookie("session");
        // A cookie that was never set is reported as an empty string, as is one after removal.
        assertEquals("setCookie(\"\")", answer());
        bridge.createCookie("session", "abc123");
        bridge.getCookie("session");
        assertEquals("setCookie(\"abc123\")", answer());
        bridge.removeCookie("session");
        bridge.getCookie("session");
        assertEquals("setCookie(\"\")", answer());
    }
}
