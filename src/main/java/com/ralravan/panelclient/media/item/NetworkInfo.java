package com.ralravan.panelclient.media.item;

/** The connected Wi-Fi network: its SSID, this device's address on it, and its MAC. */
public class NetworkInfo {
    private final String ssid;
    private final String hostAddress;
    private final String macAddress;

    public NetworkInfo(String ssid, String hostAddress, String macAddress) {
        this.ssid = ssid;
        this.hostAddress = hostAddress;
        this.macAddress = macAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
