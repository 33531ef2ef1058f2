/*
 * Runs on its own thread and compares the device's current advertising id and limit-ad-tracking
 * flag with the values UserDataManager stored earlier. When they differ, it updates the stored
 * user id and advertising info. The checks run in a fixed order: first a reset to a newly
 * generated user id, then a limit flag turned off, then storage for the first time. A broadcast
 * receiver hands over its PendingResult, which is finished when the check ends, whatever the
 * outcome.
 */
package com.talvato.android.quinoa.lib;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingInfoChecker extends Thread {

    /**
     * Milliseconds subtracted from the stored creation timestamp whenever a user id is saved
     * again.
     */
    static final int TIME_DELTA_MS = 1000;

    static final Tracer TRACER = new Tracer("AdvertisingInfoChecker");

    private QuinoaContext mQuinoaContext;
    private DeviceServices mDeviceServices;
    private UserDataManager mUserDataManager;
    private BroadcastReceiver.PendingResult mPendingResult;

    public AdvertisingInfoChecker(QuinoaContext context,
                                  DeviceServices deviceServices,
                                  UserDataManager userDataManager,
                                  BroadcastReceiver.PendingResult pendingResult) {

        this.mQuinoaContext = context;
        this.mDeviceServices = deviceServices;
        this.mUserDataManager = userDataManager;
        this.mPendingResult = pendingResult;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void run() {
        TRACER.trace("Checking Advertising Info");
        try {
            // A null result skips every branch and saves nothing, though the pending result is
            // still finished.
            AdvertisingIdClient.Info adInfo = mDeviceServices.getAdvertisingIdClientInfo(mQuinoaContext.getContext().getApplicationContext());

            if (adInfo != null) {
                String adInfoId = adInfo.getId();
                boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

                // This check comes before the limit-flag branch. So when the id changes and the
                // flag also goes from true to false, a new user id is generated rather than the
                // old one kept.
                if (shouldResetUserId(adInfo)) {

                    String userId = mDeviceServices.generateAndSaveSenseId();
                    TRACER.trace("AdvertisingId Info changed, generating new user id " + userId);
                    TRACER.trace("Saving user id and " + adInfoId + " and limitAdTrackingEnabled = " + isLimitAdTrackingEnabled);

                    // Put the creation timestamp slightly in the past
                    long timestamp = mUserDataManager.getCreationTimestamp() - TIME_DELTA_MS;
                    // Example: a stored creation timestamp of 50000 ms is saved back with the id
                    // as 49000 ms.
                    mUserDataManager.saveUserId(userId, timestamp);
                    mUserDataManager.saveAdvertisingInfo(adInfoId, isLimitAdTrackingEnabled);
                }
                else if (hasLimitAdTrackingEnabledChangedToFalse(adInfo)) {
                    TRACER.trace("Saving " + adInfoId + " and limitAdTrackingEnabled = " + isLimitAdTrackingEnabled);

                    // Put the creation timestamp slightly in the past
                    long timestamp = mUserDataManager.getCreationTimestamp() - TIME_DELTA_MS;
                    // The existing user id is saved again only so the shifted timestamp is written
                    // alongside the new advertising info.
                    mUserDataManager.saveUserId(mUserDataManager.getUserId(), timestamp);
                    mUserDataManager.saveAdvertisingInfo(adInfoId, isLimitAdTrackingEnabled);
                }
                else if (!mUserDataManager.hasAdvertisingInfo()) {
                    mUserDataManager.saveAdvertisingInfo(adInfoId, isLimitAdTrackingEnabled);
                    TRACER.trace("Saving " + adInfoId + " and limitAdTrackingEnabled = " + isLimitAdTrackingEnabled + " for the first time");
                }
                else {
                    TRACER.trace("Nothing has changed");
                }
            }
        } catch (Exception exception) {
            TRACER.traceError(exception);
        } finally {
            // Finishing in finally lets the system complete the broadcast even when the lookup or
            // a save throws.
            mPendingResult.finish();
        }
    }

    /**
     * True only when advertising info is already stored and either the flag moved from false to
     * true or the stored id differs from the current one. Example: stored id A with flag false and
     * current id B gives true.
     */
    private boolean shouldResetUserId(AdvertisingIdClient.Info adInfo) {
        return (mUserDataManager.hasAdvertisingInfo()) &&
                ((!mUserDataManager.isLimitAdTrackingEnabled() &&
                        adInfo.isLimitAdTrackingEnabled()) ||
                !mUserDataManager.getAdUserId().equals(adInfo.getId()));
    }


    /**
     * True only when a stored true flag meets a current false flag. In run this is reached only
     * when the id matches, because shouldResetUserId catches a different id first.
     */
    private boolean hasLimitAdTrackingEnabledChangedToFalse(AdvertisingIdClient.Info adInfo) {
        return mUserDataManager.hasAdvertisingInfo() &&
                mUserDataManager.isLimitAdTrackingEnabled() &&
                !adInfo.isLimitAdTrackingEnabled();
    }
}
