package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

/**
 * The device facts the SDK reports and depends on: its own device id (the sense id), advertising
 * info, Google Play services, location providers and Wi-Fi.
 */
public class DeviceServices {

    static final String DEVICE_STORE = "QuinoaDevice";
    static final String SENSE_ID_KEY = "sense_id";

    private static final Tracer TRACER = new Tracer("DeviceServices");

    private final QuinoaContext mQuinoaContext;

    public DeviceServices(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }

    /**
     * The stored sense id; the first call on a device generates and stores one.
     */
    public String getSenseId() {
        String senseId = getStore().getString(SENSE_ID_KEY, "");
        return senseId.isEmpty() ? generateAndSaveSenseId() : senseId;
    }

    /**
     * Replaces the stored sense id with a new random one.
     */
    public String generateAndSaveSenseId() {
        String senseId = UUID.randomUUID().toString();
        getStore().edit().putString(SENSE_ID_KEY, senseId).commit();
        return senseId;
    }

    /**
     * Blocks while Google Play services answers, so it must not run on the main thread. Null when
     * the info cannot be had.
     */
    @Nullable
    public AdvertisingIdClient.Info getAdvertisingIdClientInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            TRACER.traceWarning("Advertising info not available", e);
            return null;
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mQuinoaContext.getContext())
                == ConnectionResult.SUCCESS;
    }

    /**
     * The version code of the installed Google Play services, 0 when they are not installed.
     */
    @SuppressWarnings("deprecation")
    public int getGooglePlayServicesVersion() {
        try {
            return mQuinoaContext.getContext().getPackageManager()
                    .getPackageInfo(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean isGpsEnabled() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkLocationProviderEnabled() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The device's location switch; before Android 9 it counts as on when either provider is on.
     */
    public boolean isLocationServicesEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = mQuinoaContext.getLocationManager();
            return locationManager != null && locationManager.isLocationEnabled();
        }
        return isGpsEnabled() || isNetworkLocationProviderEnabled();
    }

    @SuppressWarnings("deprecation")
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = mQuinoaContext.getConnectivityManager();
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private boolean isProviderEnabled(String provider) {
        try {
            LocationManager locationManager = mQuinoaContext.getLocationManager();
            return locationManager != null && locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private SharedPreferences getStore() {
        return mQuinoaContext.getMultiProcessSharedPreferences(DEVICE_STORE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceServices)) return false;

        DeviceServices that = (DeviceServices) o;

        return mQuinoaContext != null ? mQuinoaContext.equals(that.mQuinoaContext) : that.mQuinoaContext == null;
    }

    @Override
    public int hashCode() {
        return mQuinoaContext != null ? mQuinoaContext.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DeviceServices{" +
                "mQuinoaContext=" + mQuinoaContext +
                '}';
    }
}
