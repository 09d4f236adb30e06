/*
 * Wraps SharedPreferences access for several private preference files: two parallel login profiles
 * ("login_data" and "dp_login_data"), web cookies, lock settings and a registration flag. Setters
 * open a file, write one or more keys and call apply(), so the new values are visible in memory at
 * once while the disk write happens in the background. The get and is methods fall back to a fixed
 * default when the context is null or the key is missing. The has, set, save, remove and clear
 * methods use the context without a null check.
 */
package com.ralravan.panelclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralravan.panelclient.activities.MainActivity;

public class PrefsStore {

    /**
     * True once saveDpLogin has run, whatever user name it stored, because only the presence of
     * the key is tested.
     */
    public static boolean hasDpLogin(Context context) {
        return context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).contains("USER_NAME");
    }

    /**
     * The IPT value is stored as a String here; getIpt parses it back to an int.
     */
    public static void saveLogin(Context context, String userName, String password, String address, String mobile, String panelAid, String IPT) {

        SharedPreferences.Editor editor = context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("USER_NAME", userName);
            editor.putString("USER_PASSWORD", password);
            editor.putString("USER_ADDRESS", address);
            editor.putString("USER_MOBILE", mobile);

            editor.putString("USER_PANEL_AID", panelAid);
            editor.putString("USER_IPT", IPT);
            editor.apply();
        }
    }

    /**
     * The dp profile stores IPT as an int under the same key name used as a String in the other
     * file, so getDpIpt must read this file and getIpt the other one. getInt on a String value
     * throws ClassCastException.
     */
    public static void saveDpLogin(Context context, String userName, String password, String address, String mobile, String panelAid, int IPT) {

        SharedPreferences.Editor editor = context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("USER_NAME", userName);
            editor.putString("USER_PASSWORD", password);
            editor.putString("USER_ADDRESS", address);
            editor.putString("USER_MOBILE", mobile);

            editor.putString("USER_PANEL_AID", panelAid);
            editor.putInt("USER_IPT", IPT);
            editor.apply();
        }
    }

    public static boolean hasLogin(Context context) {
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).contains("USER_NAME");
    }

    public static int getIpt(Context context) {
        if (context == null)
            return -1;
        // A missing key yields "-1", which parses to -1. For example, saveLogin(..., "3") makes
        // this return 3. A stored string that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_IPT", "-1"));
    }

    public static int getDpIpt(Context context) {
        if (context == null)
            return -1;
        // This reads the int directly, with no parsing step, since saveDpLogin wrote it with
        // putInt.
        return context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).getInt("USER_IPT", -1);
    }

    public static String getPanelAid(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_PANEL_AID", "");
    }

    public static String getDpPanelAid(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).getString("USER_PANEL_AID", "");
    }

    public static String getUserName(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_NAME", "");
    }

    public static String getDpUserName(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).getString("USER_NAME", "");
    }

    public static String getPassword(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_PASSWORD", "");
    }

    /**
     * getMobile and getUserMobile read the same key from the same file, so they always return the
     * same value. SettingsSync sends it under both "mbl" and "Mobile".
     */
    public static String getMobile(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_MOBILE", "");
    }

    public static String getDpMobile(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).getString("USER_MOBILE", "");
    }

    public static String getUserMobile(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_MOBILE", "");
    }

    /**
     * Cookies are keyed by a name the caller chooses; an unknown name returns "".
     */
    public static String getCookie(Context context, String cookieName) {
        if (context == null)
            return "";
        return context.getSharedPreferences("iot_web_cookie", MainActivity.MODE_PRIVATE).getString(cookieName, "");
    }

    public static void setCookie(Context context, String cookieName, String tokenString) {
        SharedPreferences.Editor editor = context.getSharedPreferences("iot_web_cookie", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString(cookieName, tokenString);
            editor.apply();
        }
    }

    /**
     * USER_TOKEN shares the login_data file but is written only by setToken, not by saveLogin.
     * clearSession erases it along with the rest of that file.
     */
    public static String getToken(Context context) {
        if (context == null)
            return "";
        return context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).getString("USER_TOKEN", "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("USER_TOKEN", token);
            editor.apply();
        }
    }

    public static void setDpToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dp_login_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("USER_TOKEN", token);
            editor.apply();
        }
    }

    public static void removeCookie(Context context, String cookieName) {
        // commit() writes synchronously and blocks until the removal is on disk, unlike the
        // setters, which use apply().
        context.getSharedPreferences("iot_web_cookie", MainActivity.MODE_PRIVATE).edit().remove(cookieName).commit();
    }

    /**
     * Wipes login_data (including the token), user_is_logged_in and reg_data, so hasLogin and
     * isClientRegistered turn false. dp_login_data, security_data and the cookie file are left
     * untouched. Each clear is committed synchronously before the next one starts.
     */
    public static void clearSession(Context context) {
        context.getSharedPreferences("login_data", MainActivity.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("user_is_logged_in", MainActivity.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("reg_data", MainActivity.MODE_PRIVATE).edit().clear().commit();
    }

    public static void setPatternLockString(Context context, String str) {

        SharedPreferences.Editor editor = context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            // The key must stay exactly as spelled here, because getPatternLockString reads values
            // back under the same string.
            editor.putString("setPaternLockString", str);
            editor.apply();
        }
    }

    public static String getPatternLockString(Context context) {
        if (context == null)
            return "pattern";
        // "pattern" is returned both for a null context and when no string has been stored yet.
        return context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).getString("setPaternLockString", "pattern");
    }

    public static void setPatternLockEnabled(Context context, boolean isPattern) {

        SharedPreferences.Editor editor = context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean("IsPatternLock", isPattern);
            editor.apply();
        }
    }

    public static boolean isPatternLockEnabled(Context context) {
        if (context == null)
            return false;
        return context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).getBoolean("IsPatternLock", false);
    }

    public static void setPinLockString(Context context, String str) {

        SharedPreferences.Editor editor = context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putString("setPinLockString", str);
            editor.apply();
        }
    }

    public static String getPinLockString(Context context) {
        if (context == null)
            return "pin";
        // "pin" is the fallback for a null context or a missing key.
        return context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).getString("setPinLockString", "pin");
    }

    public static void setPinLockSet(Context context, boolean isSet) {

        SharedPreferences.Editor editor = context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean("IsPinLockSet", isSet);
            editor.apply();
        }
    }

    public static boolean isPinLockSet(Context context) {
        if (context == null)
            return false;
        return context.getSharedPreferences("security_data", MainActivity.MODE_PRIVATE).getBoolean("IsPinLockSet", false);
    }

    public static void setClientRegistered(Context context, boolean isRegistered) {

        // The registration flag lives in reg_data, which clearSession wipes.
        SharedPreferences.Editor editor = context.getSharedPreferences("reg_data", MainActivity.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean("CLIENT_REGISTERED", isRegistered);
            editor.apply();
        }
    }

    public static boolean isClientRegistered(Context context) {
        if (context == null)
            return false;
        return context.getSharedPreferences("reg_data", MainActivity.MODE_PRIVATE).getBoolean("CLIENT_REGISTERED", false);
    }
}
