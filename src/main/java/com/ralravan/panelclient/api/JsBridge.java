/*
 * Exposes methods to JavaScript running in a WebView. Each @JavascriptInterface method may log the
 * request, then forwards it to the hosting MainActivity. MainActivity does the real work:
 * navigation, Wi-Fi scans, cookie handling and sending IoT commands.
 */
package com.ralravan.panelclient.api;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.activities.MainActivity;
import com.ralravan.panelclient.api.model.iot.IotDevice;

public class JsBridge {

    /**
     * Cast to MainActivity on every call, so the bridge must be built with a MainActivity or each
     * call throws ClassCastException.
     */
    Activity activity;

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
    }

    /**
     * Android invokes these methods on a WebView background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void goHome() {
        AppController.logDebug("javascript", "msg: go home");
        ((MainActivity)activity).showHomeSection();
    }

    @JavascriptInterface
    public void getAppVersion() {
        AppController.logDebug("javascript", "msg: go home");
        ((MainActivity)activity).sendAppVersion();
    }

    @JavascriptInterface
    public void addNewIOTDevice(String deviceId, String displayName, String ip, String port, String username, String password) {
        AppController.logDebug("javascript", "msg: add device");
        String iotBrokerAddress = "tcp://" + ip + ":" + port;
        IotDevice iotDevice = new IotDevice(ip, port, iotBrokerAddress, username, password);
        ((MainActivity)activity).sendIotCommand(deviceId, displayName, iotDevice);
    }

    @JavascriptInterface
    public void getWifiSSIDs() {
        AppController.logDebug("javascript", "msg: getWifiSSIDs");
        ((MainActivity)activity).scanWifiNetworks();
    }

    @JavascriptInterface
    public void getWifiConnected() {
        ((MainActivity)activity).sendWifiConnected();
    }

    @JavascriptInterface
    public void getCookie(String name) {
        ((MainActivity)activity).sendCookie(name);
    }

    @JavascriptInterface
    public void createCookie(String name, String value) {
        ((MainActivity)activity).createCookie(name, value);
    }

    @JavascriptInterface
    public void removeCookie(String name) {
        ((MainActivity)activity).removeCookie(name);
    }

}
