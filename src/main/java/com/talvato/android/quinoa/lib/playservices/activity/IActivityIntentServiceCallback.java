package com.talvato.android.quinoa.lib.playservices.activity;

import com.google.android.gms.location.ActivityRecognitionResult;

public interface IActivityIntentServiceCallback {

    void onActivityUpdated(ActivityRecognitionResult result);
}
