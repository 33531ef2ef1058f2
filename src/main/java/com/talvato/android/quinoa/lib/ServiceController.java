/*
 * Decides whether the collector service may run and switches it on or off. canStartService returns
 * 0 or the code of the first failed requirement, and callers start the collector only on 0. The
 * keep-alive alarm and its cancellation build their PendingIntent from the same helper, so the
 * cancel matches the scheduled alarm.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * Class that provides controls for any of the Quinoa services
 */
public class ServiceController {
    private static final Tracer TRACER = new Tracer(ServiceController.class.getSimpleName());

    /**
     * Two days: 2 × 86,400,000 = 172,800,000 ms.
     */
    static final long KEEP_ALIVE_TIMEOUT = TimeConstants.DAY.numMs(2);

    private QuinoaContext mQuinoaContext;
    private UserDataManager mUserDataManager;
    private DeviceServices mDeviceServices;
    private PermissionChecker mPermissionChecker;

    public static boolean isRunningOnProperAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public ServiceController(QuinoaContext quinoaContext,
                             UserDataManager userDataManager,
                             DeviceServices deviceServices,
                             PermissionChecker permissionChecker) {
        mQuinoaContext = quinoaContext;
        mUserDataManager = userDataManager;
        mDeviceServices = deviceServices;
        mPermissionChecker = permissionChecker;
    }

    public int canStartService() {
        // Checks run in this order and the first failure wins; for example, no user id and no Play
        // services returns 8, not 5.
        if (!isRunningOnProperAndroidVersion()) {
            return 2;
        } else if (TextUtils.isEmpty(mUserDataManager.getUserId())) {
            return 8;
        } else if (!mDeviceServices.isGooglePlayServicesAvailable()) {
            return 5;
        } else if (!mPermissionChecker.isLocationGranted(mQuinoaContext.getContext())) {
            return 6;
        } else if (!mPermissionChecker.isWriteExternalStorageGranted(mQuinoaContext.getContext())) {
            // 7 can only come from a PermissionChecker built in debug mode.
            return 7;
        }

        return 0;
    }

    public void enableCollectorService() {
        mQuinoaContext.startService(mQuinoaContext.createIntent(CollectorService.class));
    }

    public void enableKeepAlive() {
        // For example, if this is enabled at time T, the alarm first fires near T + 172,800,000
        // ms, then about every two days after.
        long timeFromNow = System.currentTimeMillis();

        // The keep alive alarm first fires one timeout from now and forces a restart of the collector service
        long keepAliveStartTime = timeFromNow + KEEP_ALIVE_TIMEOUT;
        AlarmManager alarmManager = mQuinoaContext.getAlarmManager();
        // Carries the extra_force_restart flag, which the alarm delivers to the collector service
        // each time it fires.
        PendingIntent keepAliveIntent = createPendingIntent(true);

        // setInexactRepeating lets the OS coalesce the alarm with others around the same time in the future,
        // thus saving battery.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, keepAliveStartTime, KEEP_ALIVE_TIMEOUT, keepAliveIntent);
    }

    public void disableCollectorService() {
        TRACER.trace("Disabling collector service keep alive alarm");

        // Built without the extra, yet it still matches the alarm's PendingIntent, because
        // PendingIntent matching ignores extras and both use request code 0.
        PendingIntent pendingIntent = createPendingIntent(false);

        AlarmManager alarmManager = mQuinoaContext.getAlarmManager();
        alarmManager.cancel(pendingIntent);

        Intent intent = mQuinoaContext.createIntent(CollectorService.class);
        mQuinoaContext.stopService(intent);
    }

    /**
     * Disables the continuous events service.
     */
    public void disableContinuousEventsService() {
        TRACER.trace("Disabling continuous events service");

        Intent intent = mQuinoaContext.createIntent(ContinuousEventsService.class);
        mQuinoaContext.stopService(intent);
    }

    private PendingIntent createPendingIntent(boolean forceRestart) {
        Intent intent = mQuinoaContext.createIntent(CollectorService.class);
        if (forceRestart) {
            intent.putExtra("extra_force_restart", true);
        }

        // Request code 0 plus QuinoaContext's FLAG_UPDATE_CURRENT means each call reuses and
        // updates one PendingIntent for CollectorService.
        return mQuinoaContext.createPendingIntent(intent, 0);
    }
}
