/*
 * Stand-in for TFLite in Google Play services (play-services-tflite-java is not served by any
 * registry): there is no Play services TFLite runtime here, so initialisation always fails with an
 * ApiException and callers take their path without it.
 */
package com.google.android.gms.tflite.java;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.tflite.client.TfLiteInitializationOptions;

public class TfLite {
    private TfLite() {
    }

    public static Task<Void> initialize(Context context, TfLiteInitializationOptions options) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "The TFLite runtime of Google Play services is not available (" + options + ")")));
    }
}
