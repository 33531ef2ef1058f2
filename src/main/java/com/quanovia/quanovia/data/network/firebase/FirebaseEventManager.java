/*
 * Lazily created singleton around the FirebaseAnalytics instance of the App context, passing on
 * the user id, user properties, screen names and events. Both public logEvent overloads go through
 * the private one: a plain name is logged with a null bundle, so the event has no parameters, and
 * a FirebaseEvent passes its key and Bundle.
 */
package com.quanovia.quanovia.data.network.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanovia.quanovia.App;

public class FirebaseEventManager {

    private static FirebaseEventManager sInstance;

    private final FirebaseAnalytics firebaseAnalytics;

    private FirebaseEventManager() {
        // App.getInstance() must already return the application when the manager is first
        // requested.
        firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance());
    }

    public static FirebaseEventManager getsInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseEventManager();
        }
        return sInstance;
    }

    public void setUserId(String userId) {
        firebaseAnalytics.setUserId(userId);
    }

    public void setCurrentScreen(Activity activity, String screenName) {
        // The screen name is passed both as the name and as the class override, so both are
        // reported as the same string.
        firebaseAnalytics.setCurrentScreen(activity,  screenName, screenName);
    }

    public void setUserProperty(String key, String value) {
        firebaseAnalytics.setUserProperty(key, value);
    }

    public void logEvent(String event) {
        logEvent(event, null);
    }

    public void logEvent(FirebaseEvent event) {
        logEvent(event.getKey(), event.getBundle());
    }

    private void logEvent(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);
    }
}
