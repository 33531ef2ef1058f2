/*
 * Runs as one step of the ordered GET_USER_ID broadcast. It reads the id lists gathered by earlier
 * receivers from the result extras and appends this app's own user id, creation timestamp and, if
 * present, advertising data. It then writes every list back for the next receiver. Lists are kept
 * parallel, so index i of the timestamps belongs to index i of the user ids, and likewise for the
 * three advertising lists.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class UserIdRequestReceiver extends BaseReceiver {

    public static final String TAG = "UserIdRequestReceiver";
    public static final String ACTION_GET_USER_ID = "com.talvato.intent.action.GET_USER_ID";
    /** Held by the apps that may ask for the ids and add theirs (a signature permission). */
    public static final String PERMISSION_GET_USER_ID = "com.talvato.permission.GET_USER_ID";

    public UserIdRequestReceiver() {
        super(TAG);
    }

    @Override
    public void receive(Context context, Intent intent) {
        mTracer.trace("Running UserId Request");
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<String> timestamps = new ArrayList<>();
        ArrayList<String> adUserIds = new ArrayList<>();
        ArrayList<String> limitAdTrackingValues = new ArrayList<>();
        ArrayList<String> adTimestamps = new ArrayList<>();

        // Add the data from previous receivers
        Bundle extras = getResultExtras(true);
        // Earlier data is copied only when all keys of its group are present, so partially filled
        // groups are dropped rather than leaving the parallel lists misaligned.
        if (hasValidUserIdData(extras)) {
            userIds.addAll(extras.getStringArrayList(UserIdResultReceiver.EXTRA_USER_IDS));
            timestamps.addAll(extras.getStringArrayList(UserIdResultReceiver.EXTRA_USER_ID_TIMESTAMPS));
        }
        if (hasValidAdUserIdData(extras)) {
            adUserIds.addAll(extras.getStringArrayList(UserIdResultReceiver.EXTRA_AD_USER_IDS));
            limitAdTrackingValues.addAll(extras.getStringArrayList(UserIdResultReceiver.EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES));
            adTimestamps.addAll(extras.getStringArrayList(UserIdResultReceiver.EXTRA_AD_USER_ID_TIMESTAMPS));
        }

        QuinoaContext quinoaContext = getQuinoaContext(context);
        UserDataManager userDataManager = getUserDataManager(quinoaContext);

        // Add my data
        if (userDataManager.hasUserId()) {
            String userId = userDataManager.getUserId();
            mTracer.trace("Adding " + userId + " to list");
            userIds.add(userId);
            // The same creation timestamp is reused for the advertising entry below, so an app's
            // ad timestamp always equals its user-id timestamp.
            String timestamp = String.valueOf(userDataManager.getCreationTimestamp());
            timestamps.add(timestamp);

            // Advertising data is added only when a user id exists, so ad lists may be shorter
            // than the user-id lists. For example, two apps with ids where only one has ad info
            // give 2 user ids and 1 ad id.
            if (userDataManager.hasAdvertisingInfo()) {
                String adUserId = userDataManager.getAdUserId();
                mTracer.trace("Adding AD " + adUserId + " to list");
                adUserIds.add(adUserId);
                // The boolean is stored as "true" or "false" because every list in the extras
                // holds strings.
                limitAdTrackingValues.add(String.valueOf(userDataManager.isLimitAdTrackingEnabled()));
                adTimestamps.add(timestamp);
            }
        }

        // All five keys are written even when empty, so the next receiver's validity checks find
        // each group complete.
        extras.putStringArrayList(UserIdResultReceiver.EXTRA_USER_IDS, userIds);
        extras.putStringArrayList(UserIdResultReceiver.EXTRA_USER_ID_TIMESTAMPS, timestamps);
        extras.putStringArrayList(UserIdResultReceiver.EXTRA_AD_USER_IDS, adUserIds);
        extras.putStringArrayList(UserIdResultReceiver.EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES, limitAdTrackingValues);
        extras.putStringArrayList(UserIdResultReceiver.EXTRA_AD_USER_ID_TIMESTAMPS, adTimestamps);

        // Hands the updated bundle on to the next receiver in order, ending at
        // UserIdResultReceiver.
        setResultExtras(extras);
    }

    private boolean hasValidUserIdData(Bundle extras) {
        return extras != null && extras.containsKey(UserIdResultReceiver.EXTRA_USER_IDS) && extras.containsKey(UserIdResultReceiver.EXTRA_USER_ID_TIMESTAMPS);
    }

    private boolean hasValidAdUserIdData(Bundle extras) {
        return extras != null && extras.containsKey(UserIdResultReceiver.EXTRA_AD_USER_IDS) && extras.containsKey(UserIdResultReceiver.EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES)
                && extras.containsKey(UserIdResultReceiver.EXTRA_AD_USER_ID_TIMESTAMPS);
    }

    /**
     * Overridable factories, so a subclass can substitute its own context and data manager.
     */
    protected QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    protected UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }
}
