/*
 * Gathers device facts: an id the SDK generates and keeps in private preferences, the Android id,
 * the wifi MAC, the SIM serial and number, total memory, and the maker and model. Readings that
 * may be absent or refused come back as "" instead of throwing, except the phone number, which
 * comes back as null. Callers therefore always get a value they can send.
 */
package com.evdavan.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers and figures for the platform's device reports and guest login.
 */
public final class DeviceUtil {

    private static final String PREFS = "preference_device";

    private DeviceUtil() {
    }

    /**
     * The id this SDK generated for the device, or "" before generateDeviceId has run.
     */
    public static String getDeviceId(Context context) {
        return prefs(context).getString("device_id", "");
    }

    /**
     * Generates and keeps a device id; guest accounts are bound to it.
     */
    public static String generateDeviceId(Context context) {
        // A random UUID with its dashes removed, which leaves 32 hex characters. Each call
        // replaces the stored id, so it belongs only where getDeviceId still returns "".
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        // commit writes synchronously, so the id is stored before it is returned and a later
        // getDeviceId sees it.
        prefs(context).edit().putString("device_id", deviceId).commit();
        return deviceId;
    }

    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null for the Android id; it becomes "" like the other getters'
        // missing values.
        return androidId == null ? "" : androidId;
    }

    /**
     * The wifi MAC address without colons, upper case; "" when there is no wifi.
     */
    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return TextUtils.isEmpty(mac) ? "" : mac.replace(":", "").toUpperCase();
    }

    /**
     * The SIM serial number, or "" where the SIM or the permission to read it is missing.
     */
    public static String getExtid(Context context) {
        try {
            String serial = telephony(context).getSimSerialNumber();
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The SIM's phone number, or null where it cannot be read.
     */
    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // getMemoryInfo fills totalMem, in bytes.
        return info.totalMem;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        // Using the application context keeps every caller on the same preferences file, whatever
        // context it passes in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The wifi network the device is on.
     */
    public static final class WifiDetails {
        public String ssid;
        public String bssid;
    }
}
