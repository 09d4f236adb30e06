/*
 * Supplies two fixed path strings, one for each direction of device traffic.
 */
package com.ralravan.panelclient.media.util;

public class DevicePaths {
    public static String getToDevicePath () {
        return "/to/device";
    }
    public static String getFromDevicePath () { return "/from/device"; }
}
