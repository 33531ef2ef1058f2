/*
 * Stand-in for the GPU support of TFLite in Google Play services (play-services-tflite-gpu is not
 * served by any registry): there is no Play services TFLite runtime here, so the availability check
 * always fails with an ApiException.
 */
package com.google.android.gms.tflite.gpu.support;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class TfLiteGpu {
    private TfLiteGpu() {
    }

    public static Task<Boolean> isGpuDelegateAvailable(Context context) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "The TFLite GPU delegate of Google Play services is not available")));
    }
}
