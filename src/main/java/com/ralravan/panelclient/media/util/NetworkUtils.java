/*
 * Reads the device's Wi-Fi connection details and tests whether a host answers. getNetworkInfo
 * turns WifiManager's integer IP into a dotted address and takes the MAC from the wlan0 interface
 * on Android M and later, or from WifiInfo before that. It blanks the 02:00:00:00:00:00
 * placeholder and packs SSID, address and MAC into a NetworkInfo. pingHost runs the system ping
 * once and judges the result by its exit code.
 */
package com.ralravan.panelclient.media.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    public static com.ralravan.panelclient.media.item.NetworkInfo getNetworkInfo (Context ctx) {
        WifiManager wm = (WifiManager) ctx.getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();

        int ip = info.getIpAddress();
        InetAddress address = null;
        String hostAddress = null;
        int _ip = ip;
        // WifiInfo reports the address in little-endian order
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
            _ip = Integer.reverseBytes(_ip);
        // toByteArray gives the minimal two's-complement form, so a zero top octet gives fewer
        // than four bytes (0 gives one byte); getByAddress then throws and hostAddress stays null.
        byte[] ba = BigInteger.valueOf(_ip).toByteArray();

        try {
            address = InetAddress.getByAddress(ba);
            hostAddress = address.getHostAddress();

        } catch (UnknownHostException consumed) {}

        String macAddress;
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M ) {
            macAddress = getWifiMacAddress();
        } else {
            macAddress = info.getMacAddress();
        }

        // placeholder address reported when the real one is unavailable
        if (macAddress.equalsIgnoreCase("02:00:00:00:00:00"))
            macAddress = "";

        // hostAddress may be null here and macAddress empty.
        return new com.ralravan.panelclient.media.item.NetworkInfo(info.getSSID(), hostAddress, macAddress);
    }

    /**
     * Returns an empty string if wlan0 has no hardware address, and the placeholder if no
     * interface is named wlan0 or the enumeration throws.
     */
    public static String getWifiMacAddress(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")){
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Masking with 0xFF stops negative bytes from sign-extending, so 0xAB prints
                    // as ab, not ffffffab.
                    String hex = Integer.toHexString(aMac & 0xFF);
                    if (hex.length() == 1)
                        hex = '0' + hex;
                    buf.append(hex).append(":");
                }
                // Drops the trailing colon; the guard covers a zero-length address, which yields
                // an empty string.
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception consumed) {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Blocks until the ping process exits; a launch failure or an interruption returns false.
     */
    public static boolean pingHost(String hostname) {
        boolean retval = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + hostname);
            int     exitValue = ipProcess.waitFor();
            System.out.println(" mExitValue "+exitValue);

            retval = (exitValue==0) ;
        }
        catch (InterruptedException ignore)
        {
            ignore.printStackTrace();
            System.out.println(" Exception:"+ignore);
        }
        catch (IOException ignore)
        {
            ignore.printStackTrace();
            System.out.println(" Exception:"+ignore);
        }

        return retval;
    }
}
