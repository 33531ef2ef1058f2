/*
 * Holds one lazily created OkHttpClient for the process. Its read and connect timeouts are both
 * taken from TimeConstants.MINUTE.
 */
package com.talvato.android.quinoa.lib.helpers;

import com.talvato.android.quinoa.lib.TimeConstants;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Singleton wrapper for OkHttpClient used for networking. (Shared instance created lazily)
 */
public class OkHttpSingleton {
    /**
     * The millisecond count is narrowed to int before being passed to the builder.
     */
    private static final int TIMEOUT_MS = (int) TimeConstants.MINUTE.numMs();
    private static OkHttpSingleton instance;
    private OkHttpClient mOkHttpClient;

    public static OkHttpSingleton getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (OkHttpSingleton.class) {
                if (instance == null) {
                    instance = new OkHttpSingleton();
                }
            }
        }

        return instance;
    }

    private OkHttpSingleton() {
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
