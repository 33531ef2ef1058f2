package com.quanovia.quanovia.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quanovia.quanovia.App;

/**
 * Application Utilities
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * If the device is connected to wifi, return the connected SSID.
     * Otherwise returns <code>null</code>.
     */
    public static String getConnectedWifiName() {
        // The application context is used, so the method needs no caller context but depends on
        // the App instance.
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID();
        // The platform reports this placeholder when no network is known; it is mapped to null.
        // The returned name may still be wrapped in quotes.
        if (ssid.equals("<unknown ssid>")) return null;
        return ssid;
    }

    /**
     * returns whether the device is connected to wifi
     */
    public static boolean isWifiConnected() {
        // Connection is inferred only from a known SSID name.
        return getConnectedWifiName() != null;
    }
}
