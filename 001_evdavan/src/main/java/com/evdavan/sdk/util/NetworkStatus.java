/*
 * Answers network questions through one process-wide instance built on the application context,
 * and owns at most one wifi lock for the whole SDK. The connectivity checks read the active
 * network on each call and cache nothing; only the lock is kept between calls. getIpAddress is
 * static and walks the network interfaces directly.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network state, and the wifi lock a game may ask for.
 */
public final class NetworkStatus {

    private static NetworkStatus instance;

    private final Context context;
    private WifiManager.WifiLock wifiLock;

    private NetworkStatus(Context context) {
        // Keeping the application context instead of the caller's means the singleton holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    private NetworkInfo getActiveNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetwork();
        // isConnected asks whether traffic can flow now, while isNetworkAvailable below asks only
        // whether a network could be set up, so the two can differ while connecting.
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isAvailable();
    }

    /**
     * 1 for wifi, 0 for a mobile network, -1 for anything else or no network.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * The first IPv4 address of an interface that is not loopback, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Four address bytes mean IPv4; IPv6 addresses have 16 bytes and are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil2.logException("NetworkStatus", "getIpAddress", e);
        }
        return "";
    }

    /**
     * Holds the wifi awake while the game runs when isOpen is true, and lets it go otherwise.
     */
    public synchronized void setWifiPowerLock(boolean isOpen) {
        if (isOpen) {
            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "evdavan_sdk");
                // Created once and reused. Because it is not reference-counted, any number of
                // setWifiPowerLock(true) calls are undone by a single setWifiPowerLock(false).
                wifiLock.setReferenceCounted(false);
            }
            wifiLock.acquire();
        } else if (wifiLock != null) {
            wifiLock.release();
        }
    }
}
