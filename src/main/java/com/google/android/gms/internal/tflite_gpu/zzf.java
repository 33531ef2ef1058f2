/*
 * Continuation that turns a module-install check into a Boolean task. A failed check passes its
 * exception on. An already-installed result is logged under the installer tag and completes with
 * true. Otherwise it returns the held completion source's task, so the caller waits until
 * something completes that source.
 */
package com.google.android.gms.internal.tflite_gpu;

import android.util.Log;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public final class zzf implements Continuation {
    /**
     * Features requested for install; they are read only when the modules are already there.
     */
    public final Feature[] zza;
    public final TaskCompletionSource zzb;

    public zzf(Feature[] featureArr, TaskCompletionSource taskCompletionSource) {
        this.zza = featureArr;
        this.zzb = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) {
        Task result;
        Exception exception = task.getException();
        // The exception is checked first, so getResult is only read from a task that succeeded.
        if (exception != null) {
            result = Tasks.forException(exception);
        } else if (((ModuleInstallResponse) task.getResult()).areModulesAlreadyInstalled()) {
            Feature[] featureArr = this.zza;
            Log.i("TFLITE_MODULE_INSTALLER", "Following modules are already installed:");
            int length = featureArr.length;
            for (int i = 0; i <= 0; i++) {
                Feature feature = featureArr[i];
                Log.i("TFLITE_MODULE_INSTALLER", feature.toString());
            }
            result = Tasks.forResult(true);
        } else {
            // The Boolean result depends on whoever completes this source.
            result = this.zzb.getTask();
        }
        return result;
    }
}
