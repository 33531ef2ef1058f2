/*
 * Adds device-state query parameters to every outgoing OkHttp request, then lets the chain
 * continue with the rewritten request. The constructor fixes the OS level, device name, model and
 * both stop flags once. Wi-Fi, GPS, network-location, Play services and location-services values
 * are read from DeviceServices again on each request. The final URL is logged before the request
 * is sent on.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Build;

import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceInfoParamsInterceptor implements Interceptor {

    private static final Tracer TRACER = new Tracer("DeviceInfoParamsInterceptor");

    private DeviceServices mDeviceServices;
    private final int mAndroidVersion;
    private final String mDeviceName;
    private final String mDeviceModel;
    private final boolean mIsSdkStopped;
    private final boolean mIsPermanentlyStopped;

    public DeviceInfoParamsInterceptor(DeviceServices deviceServices, SdkManager sdkManager, boolean isPermanentlyStopped) {
        mDeviceServices = deviceServices;
        mAndroidVersion = Build.VERSION.SDK_INT;
        mDeviceName = Build.DEVICE;
        mDeviceModel = Build.MODEL;

        // The started state is read only here, so an interceptor built before the SDK starts keeps
        // sending stop=true until a new interceptor is created.
        mIsSdkStopped = !sdkManager.isSdkStarted();
        mIsPermanentlyStopped = isPermanentlyStopped;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // addQueryParameter appends rather than replaces, so if the incoming URL already has one
        // of these names, both values are sent.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("wc", String.valueOf(mDeviceServices.isWifiConnected()))
                .addQueryParameter("gps", String.valueOf(mDeviceServices.isGpsEnabled()))
                .addQueryParameter("net", String.valueOf(mDeviceServices.isNetworkLocationProviderEnabled()))
                .addQueryParameter("asdk", String.valueOf(mAndroidVersion))
                .addQueryParameter("dev", mDeviceName)
                .addQueryParameter("model", mDeviceModel)
                .addQueryParameter("gp", String.valueOf(mDeviceServices.getGooglePlayServicesVersion()))
                .addQueryParameter("loc", String.valueOf(mDeviceServices.isLocationServicesEnabled()))
                .addQueryParameter("stop", String.valueOf(mIsSdkStopped))
                .addQueryParameter("pstop", String.valueOf(mIsPermanentlyStopped))
                .build();

        TRACER.trace("Executing request: " + url);

        // OkHttp requests are immutable, so a copy is built with the new URL; proceeding with the
        // original request would drop every added parameter.
        request = request.newBuilder()
                .url(url) // replace the URL with the one that contains the device state params
                .build();

        return chain.proceed(request);
    }

}
