package com.quanovia.quanovia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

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

    /**
     * Starts the launcher activity in a fresh task and ends this process, so every singleton
     * (for example the API client and its host) is built again from the stored settings.
     */
    public static void restartApp() {
        Context context = App.getInstance().getApplicationContext();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            Intent restartIntent = Intent.makeRestartActivityTask(launchIntent.getComponent());
            context.startActivity(restartIntent);
        }
        Process.killProcess(Process.myPid());
    }
}
