/*
 * Wraps one Android Context and hands out system services, pending intents, preferences, package
 * info and file paths built from it, so other classes go through this object instead of the
 * Context directly. Every method except equals and hashCode dereferences the wrapped Context.
 * Several lookups swallow failures and return a fallback (null, empty string or -1) that callers
 * must check. Equality and hashing follow the wrapped Context.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.events.EventType;
import com.talvato.android.quinoa.lib.preferences.MultiProcessSharedPreferences;

import java.io.File;

public class QuinoaContext {
    private static final Tracer TRACER = new Tracer("QuinoaContext");

    /**
     * Left null by the protected no-argument constructor; any method other than equals and
     * hashCode would then throw NullPointerException.
     */
    private Context mContext;

    protected QuinoaContext() {

    }

    public QuinoaContext(Context context) {
        mContext = context;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The request code is fixed at 0, so every call for the same service class yields the same
     * PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of
     * creating a second.
     */
    public PendingIntent createPendingIntent(Class serviceClazz) {
        return PendingIntent.getService(mContext, 0, createIntent(serviceClazz), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Callers choose the request code, which lets two otherwise equal intents map to separate
     * PendingIntents.
     */
    public PendingIntent createPendingIntent(Intent intent, int requestCode) {
        return PendingIntent.getService(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Flags are passed through unchanged with request code 0, unlike the overloads above that
     * always add FLAG_UPDATE_CURRENT and FLAG_MUTABLE.
     */
    public PendingIntent createPendingIntentWithFlags(Intent intent, int flags) {
        return PendingIntent.getService(mContext, 0, intent, flags);
    }

    public PendingIntent createServicePendingIntent(Intent intent, int flags) {
        return PendingIntent.getService(mContext, 0, intent, flags);
    }

    public PendingIntent createBroadcastPendingIntent(Intent intent, int flags) {
        return PendingIntent.getBroadcast(mContext, 0, intent, flags);
    }

    /**
     * Uses the same default flags as the service overloads: update the extras of an existing match
     * and keep it mutable.
     */
    public PendingIntent createBroadcastPendingIntent(Intent intent) {
        return createBroadcastPendingIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public PendingIntent createBroadcastPendingIntent(Class broadcastReceiverClazz) {
        return createBroadcastPendingIntent(createIntent(broadcastReceiverClazz));
    }

    public Intent createIntent(Class clazz) {
        return new Intent(mContext, clazz);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Nullable
    public PackageInfo getPackageInfo() {
        // Stays null when the package manager throws NameNotFoundException; the failure is only
        // traced.
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TRACER.trace("Error while getting PackageInfo");
        }
        return pInfo;
    }

    public String getAppVersion() {
        // Empty string when package info could not be read.
        String result = "";

        PackageInfo pInfo = getPackageInfo();
        if (pInfo != null) {
            result = pInfo.versionName;
        }

        return result;
    }

    public int getAppVersionCode() {
        // -1 marks that the version code could not be read.
        int result = -1;

        PackageInfo pInfo = getPackageInfo();
        if (pInfo != null) {
            result = pInfo.versionCode;
        }

        return result;
    }

    public ConnectivityManager getConnectivityManager() {
        // Null is returned if getSystemService throws, so callers must check before use.
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            TRACER.trace("Error retrieving Wifi status");
        }
        return connectivityManager;
    }

    /**
     * Returns the sticky broadcast matching the filter, or null if there is none, as
     * Context.registerReceiver does.
     */
    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        return mContext.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        mContext.unregisterReceiver(broadcastReceiver);
    }

    public SharedPreferences getSharedPreferences(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new MultiProcessSharedPreferences on every call rather than caching one.
     */
    public SharedPreferences getMultiProcessSharedPreferences(String name) {
        return new MultiProcessSharedPreferences(mContext, name);
    }

    public GoogleApiClient.Builder createGoogleApiClientBuilder() {
        return new GoogleApiClient.Builder(mContext);
    }

    public void startService(Intent intent) {
        mContext.startService(intent);
    }

    public void stopService(Intent intent) {
        mContext.stopService(intent);
    }

    public void sendBroadcast(Intent intent) {
        mContext.sendBroadcast(intent);
    }

    public String getFilesDirectoryPath() {
        // Ends in a slash so callers can append a subdirectory directly; for example, a files dir
        // of /data/x/files gives /data/x/files/sense360/.
        return mContext.getFilesDir().getAbsolutePath() + "/sense360/";
    }

    public File getEventDirectory(EventType eventType) {
        // Only builds the File path; the directory is not created here.
        return new File(getFilesDirectoryPath() + eventType.getLocalDirectory());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QuinoaContext)) return false;

        QuinoaContext that = (QuinoaContext) o;

        // True when both wrapped contexts are null, or when the wrapped context equals the
        // other's.
        return !(mContext != null ? !mContext.equals(that.mContext) : that.mContext != null);

    }

    @Override
    public int hashCode() {
        // 0 for a null context, matching equals so that equal wrappers hash alike.
        return mContext != null ? mContext.hashCode() : 0;
    }

    public String getAppId() {
        return getApplicationInfo().packageName;
    }

    public Object getSystemService(String name) {
        return mContext.getSystemService(name);
    }

    public SensorHelper getSensorHelper() {
        // Returns a new SensorHelper wrapping this object on every call.
        return new SensorHelper(this);
    }

    public NotificationCompat.Builder createNotificationBuilder() {
        return new NotificationCompat.Builder(mContext);
    }

    public GcmNetworkManager getGcmNetworkManager() {
        return GcmNetworkManager.getInstance(mContext);
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public ApplicationInfo getApplicationInfo() {
        return mContext.getApplicationInfo();
    }

    public Context getContext() {
        return mContext;
    }
}
