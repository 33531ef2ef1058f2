/*
 * Appends identifying query parameters to every OkHttp request: user, app id, app version code, OS
 * level, device model and SDK version string. All values are fixed when the interceptor is
 * constructed. The rewritten URL is logged, and the chain then proceeds with a rebuilt request.
 */
package com.talvato.android.quinoa.lib.helpers;

import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that adds query params to an http request
 */
public class QueryParamsInterceptor implements Interceptor {
    private static final String TAG = "QueryParamsInterceptor";

    private Tracer mTracer;
    private String mAppId;
    private String mUserId;
    private int mAppVersionCode;
    private int mAndroidVersion;
    private String mDeviceModel;
    private String mSdkVersion;

    public QueryParamsInterceptor(QuinoaContext context, String userId) {
        mTracer = new Tracer(TAG);
        mAppId = context.getAppId();
        mUserId = userId;
        mAppVersionCode = context.getAppVersionCode();
        mAndroidVersion = Build.VERSION.SDK_INT;
        mDeviceModel = Build.MODEL;
        // This fixed string is what the server receives as sdkv.
        mSdkVersion = "2.4.1";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Values are appended, not replaced. If the incoming URL already carries a parameter with
        // the same name, both values are sent.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("user_id", mUserId)
                .addQueryParameter("app_id", mAppId)
                .addQueryParameter("v", String.valueOf(mAppVersionCode))
                .addQueryParameter("a", String.valueOf(mAndroidVersion))
                .addQueryParameter("m", mDeviceModel)
                .addQueryParameter("sdkv", mSdkVersion)
                .build();

        mTracer.trace("Executing request: " + url);

        // Requests are immutable, so a new one is built with the extended URL; proceeding with the
        // original would send none of these parameters.
        request = request.newBuilder()
                .url(url)
                .build();
        return chain.proceed(request);
    }
}
