/*
 * Runs as the final receiver of the ordered GET_USER_ID broadcast and settles on a single user id.
 * From the parallel lists gathered by UserIdRequestReceiver, it takes the entry with the smallest
 * creation timestamp and stores that id and timestamp locally. It then does the same for
 * advertising info, ranked by its own timestamp list. Finally it keeps the broadcast open with
 * goAsync while an AdvertisingInfoChecker runs. Nothing is saved or started when the user id lists
 * are missing or empty.
 */
package com.talvato.android.quinoa.lib;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class UserIdResultReceiver extends BaseReceiver {

    private static final String TAG = "UserIdResultReceiver";
    /**
     * These extra keys are the format shared with UserIdRequestReceiver; within each group the
     * lists must stay index-aligned.
     */
    public static final String EXTRA_USER_IDS = "extra_user_ids";
    public static final String EXTRA_USER_ID_TIMESTAMPS = "extra_user_id_timestamps";
    public static final String EXTRA_AD_USER_IDS = "extra_ad_user_ids";
    public static final String EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES = "extra_limit_ad_tracking_enabled_values";
    public static final String EXTRA_AD_USER_ID_TIMESTAMPS = "extra_ad_user_id_timestamps";

    public UserIdResultReceiver() {
        super(TAG);
    }

    @TargetApi(11)
    @Override
    public void receive(Context context, Intent intent) {
        mTracer.trace("Running UserId Result");

        Bundle extras = getResultExtras(true);
        if (hasValidUserIdData(extras)) {
            ArrayList<String> userIds = extras.getStringArrayList(EXTRA_USER_IDS);
            ArrayList<String> timestamps = extras.getStringArrayList(EXTRA_USER_ID_TIMESTAMPS);
            int indexWithOldestUserId = getIndexWithOldestUserId(timestamps);
            if (indexWithOldestUserId != -1) {
                String userId = userIds.get(indexWithOldestUserId);
                String timestamp = timestamps.get(indexWithOldestUserId);
                QuinoaContext quinoaContext = getQuinoaContext(context);
                UserDataManager userDataManager = getUserDataManager(quinoaContext);
                mTracer.trace("Saving " + userId + " created at " + timestamp + " as the oldest one");
                // The original creation timestamp is kept instead of the current time, so the
                // adopted id stays the oldest in later exchanges and every app converges on the
                // same one.
                userDataManager.saveUserId(userId, Long.parseLong(timestamp));

                //If there is valid ad user id data save that as well
                if (hasValidAdUserIdData(extras)) {
                    ArrayList<String> adUserIds = extras.getStringArrayList(EXTRA_AD_USER_IDS);
                    ArrayList<String> limitAdTrackingValues = extras.getStringArrayList(EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES);
                    ArrayList<String> adTimestamps = extras.getStringArrayList(EXTRA_AD_USER_ID_TIMESTAMPS);
                    // Ad entries are ranked separately because their lists can be shorter than the
                    // user id lists, so the user id index cannot be reused.
                    indexWithOldestUserId = getIndexWithOldestUserId(adTimestamps);
                    if (indexWithOldestUserId != -1) {
                        String adUserId = adUserIds.get(indexWithOldestUserId);
                        boolean limitAdTrackingEnabled = Boolean.parseBoolean(limitAdTrackingValues.get(indexWithOldestUserId));
                        mTracer.trace("Saving " + adUserId + " and limitAdTrackingEnabled = " + limitAdTrackingEnabled);
                        userDataManager.saveAdvertisingInfo(adUserId, limitAdTrackingEnabled);
                    }
                }

                // goAsync keeps the broadcast from finishing when receive returns. The
                // PendingResult is passed to the checker, which starts only after the values above
                // are saved.
                BroadcastReceiver.PendingResult result = goAsync();
                AdvertisingInfoChecker adChecker = getAdvertisingInfoChecker(quinoaContext, userDataManager, getDeviceServices(quinoaContext), result);
                adChecker.start();
            }
        }
    }

    private boolean hasValidUserIdData(Bundle extras) {
        return extras != null && extras.containsKey(EXTRA_USER_IDS) && extras.containsKey(EXTRA_USER_ID_TIMESTAMPS);
    }

    private boolean hasValidAdUserIdData(Bundle extras) {
        return extras != null && extras.containsKey(EXTRA_AD_USER_IDS) && extras.containsKey(EXTRA_LIMIT_AD_TRACKING_ENABLED_VALUES) && extras.containsKey(EXTRA_AD_USER_ID_TIMESTAMPS);
    }

    /**
     * Returns the index of the smallest parsed timestamp, or -1 for an empty list. Ties keep the
     * earlier index, so ["300", "100", "100"] yields 1.
     */
    private int getIndexWithOldestUserId(ArrayList<String> timestamps) {
        int index = -1;

        if (timestamps.size() > 0) {
            index = 0;
            long oldestTimestamp = Long.parseLong(timestamps.get(index));
            for (int i = 1; i < timestamps.size(); i++) {
                long timestamp = Long.parseLong(timestamps.get(i));
                if (timestamp < oldestTimestamp) {
                    index = i;
                    oldestTimestamp = timestamp;
                }
            }
        }

        return index;
    }

    /**
     * These protected factory methods let subclasses replace the collaborators used by receive.
     */
    protected QuinoaContext getQuinoaContext(Context context) {
        return new QuinoaContext(context);
    }

    protected UserDataManager getUserDataManager(QuinoaContext quinoaContext) {
        return new UserDataManager(quinoaContext);
    }

    protected DeviceServices getDeviceServices(QuinoaContext quinoaContext) {
        return new DeviceServices(quinoaContext);
    }

    protected AdvertisingInfoChecker getAdvertisingInfoChecker(QuinoaContext quinoaContext, UserDataManager userDataManager, DeviceServices deviceServices, BroadcastReceiver.PendingResult pendingResult) {
        return new AdvertisingInfoChecker(quinoaContext, deviceServices, userDataManager, pendingResult);
    }
}
