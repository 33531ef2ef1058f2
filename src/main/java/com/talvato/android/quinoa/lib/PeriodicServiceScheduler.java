package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.talvato.android.quinoa.lib.components.SensorConfigSettings;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigSection;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.errors.upload.ErrorUploadingService;
import com.talvato.android.quinoa.lib.events.uploader.EventUploadingService;
import com.talvato.android.quinoa.lib.helpers.GcmNetworkManagerHelper;
import com.talvato.android.quinoa.lib.notifications.NotificationCheckerReceiver;
import com.talvato.android.quinoa.lib.notifications.NotificationEventsCheckerReceiver;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotatorService;

/**
 * Schedules the SDK's periodic work. The task services run through GcmNetworkManager: config
 * download, visit annotation, event upload and error upload. The receivers run through repeating
 * alarms: the notification checker, the notification events checker and the user id guard.
 * Intervals are BuildConfig's, except that the ERROR_UPLOADING and NOTIFICATION sections of the
 * config may set their own "intervalMs". Work that is due (see ScheduledServiceManager) also runs
 * once within seconds.
 */
public class PeriodicServiceScheduler {

    private static final Tracer TRACER = new Tracer("PeriodicServiceScheduler");

    private final QuinoaContext mQuinoaContext;
    private final AlarmManager mAlarmManager;
    private final GcmNetworkManager mGcmNetworkManager;
    private final ConfigFileReader mConfigFileReader;
    private final ScheduledServiceManager mScheduledServiceManager;

    public PeriodicServiceScheduler(QuinoaContext quinoaContext,
                                    AlarmManager alarmManager,
                                    GcmNetworkManager gcmNetworkManager,
                                    ConfigFileReader configFileReader,
                                    ScheduledServiceManager scheduledServiceManager) {
        mQuinoaContext = quinoaContext;
        mAlarmManager = alarmManager;
        mGcmNetworkManager = gcmNetworkManager;
        mConfigFileReader = configFileReader;
        mScheduledServiceManager = scheduledServiceManager;
    }

    /**
     * Work already scheduled keeps its schedule, except for the intervals the config sets.
     */
    public void enableAll() {
        TRACER.trace("Enabling all periodic services");
        SensorConfigSettings sensorConfigSettings = loadConfig();
        schedulePeriodicTask(ConfigDownloadService.class, ConfigDownloadService.TAG,
                BuildConfig.DEFAULT_CONFIG_UPDATE_INTERVAL_SECS, false);
        schedulePeriodicTask(VisitAnnotatorService.class, VisitAnnotatorService.TAG,
                BuildConfig.EVENT_UPLOAD_INTERVAL_SECS, false);
        schedulePeriodicTask(EventUploadingService.class, EventUploadingService.TAG,
                BuildConfig.EVENT_UPLOAD_INTERVAL_SECS, false);
        updateErrorAlarm(sensorConfigSettings);
        updateNotificationChecker(sensorConfigSettings);
        scheduleAlarm(NotificationEventsCheckerReceiver.class, NotificationEventsCheckerReceiver.TAG,
                BuildConfig.DEFAULT_NOTIFICATION_EVENTS_CHECKER_INTERVAL_SECS);
        scheduleAlarm(UserIdGuardReceiver.class, UserIdGuardReceiver.TAG,
                BuildConfig.DEFAULT_USER_ID_GUARD_INTERVAL_SECS);
    }

    public void cancelAll() {
        TRACER.trace("Cancelling all periodic services");
        cancelTask(ConfigDownloadService.class, ConfigDownloadService.TAG);
        cancelTask(VisitAnnotatorService.class, VisitAnnotatorService.TAG);
        cancelTask(EventUploadingService.class, EventUploadingService.TAG);
        cancelTask(ErrorUploadingService.class, ErrorUploadingService.TAG);
        cancelAlarm(NotificationCheckerReceiver.class);
        cancelAlarm(NotificationEventsCheckerReceiver.class);
        cancelAlarm(UserIdGuardReceiver.class);
    }

    /**
     * Error upload runs at the "intervalMs" of the ERROR_UPLOADING section, or at the default.
     */
    public void updateErrorAlarm(@Nullable SensorConfigSettings sensorConfigSettings) {
        long intervalSecs = getIntervalSecs(sensorConfigSettings, GeneralConfigType.ERROR_UPLOADING,
                BuildConfig.DEFAULT_ERROR_UPLOAD_INTERVAL_SECS);
        schedulePeriodicTask(ErrorUploadingService.class, ErrorUploadingService.TAG, intervalSecs, true);
    }

    /**
     * The notification checker runs at the "intervalMs" of the NOTIFICATION section, or at the
     * default.
     */
    public void updateNotificationChecker(@Nullable SensorConfigSettings sensorConfigSettings) {
        long intervalSecs = getIntervalSecs(sensorConfigSettings, GeneralConfigType.NOTIFICATION,
                BuildConfig.NOTIFICATION_CHECKER_INTERVAL_SECS);
        scheduleAlarm(NotificationCheckerReceiver.class, NotificationCheckerReceiver.TAG, intervalSecs);
    }

    private void schedulePeriodicTask(Class<? extends GcmTaskService> service, String tag, long periodSecs,
                                      boolean updateCurrent) {
        long firstFireSecs = mScheduledServiceManager.computeFirstFireInSeconds(tag, periodSecs);
        if (firstFireSecs > 0) {
            mGcmNetworkManager.schedule(GcmNetworkManagerHelper.buildOneoffTask(service, tag,
                    GcmNetworkManagerHelper.MIN_WINDOW_START_SECS, firstFireSecs, true));
        }
        mGcmNetworkManager.schedule(GcmNetworkManagerHelper.buildPeriodicTask(service, tag, periodSecs, updateCurrent));
    }

    private void cancelTask(Class<? extends GcmTaskService> service, String tag) {
        mGcmNetworkManager.cancelTask(tag, service);
        mGcmNetworkManager.cancelTask(tag + GcmNetworkManagerHelper.ONEOFF_TASK_SUFFIX, service);
    }

    private void scheduleAlarm(Class<?> receiver, String tag, long intervalSecs) {
        long intervalMs = TimeConstants.MILLISECOND.fromSeconds(intervalSecs);
        long firstFireTimeMs = mScheduledServiceManager.computeFirstFireTimeInMillis(tag, intervalMs);
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstFireTimeMs, intervalMs,
                getAlarmIntent(receiver, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void cancelAlarm(Class<?> receiver) {
        PendingIntent pendingIntent = getAlarmIntent(receiver, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private PendingIntent getAlarmIntent(Class<?> receiver, int flags) {
        Intent intent = mQuinoaContext.createIntent(receiver);
        return mQuinoaContext.createBroadcastPendingIntent(intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private long getIntervalSecs(@Nullable SensorConfigSettings sensorConfigSettings, GeneralConfigType type,
                                 long defaultSecs) {
        GeneralConfigSection section = sensorConfigSettings != null && sensorConfigSettings.getGeneralSections() != null
                ? sensorConfigSettings.getGeneralSections().get(type.toString()) : null;
        Long intervalMs = section != null ? section.getLongValue("intervalMs") : null;
        long intervalSecs = intervalMs != null ? TimeConstants.MILLISECOND.asSeconds(intervalMs) : 0;
        return intervalSecs > 0 ? intervalSecs : defaultSecs;
    }

    @Nullable
    private SensorConfigSettings loadConfig() {
        ConfigSettingsStatusResult result = mConfigFileReader.loadFromJson(ConfigDownloadService.getConfigFilePath(mQuinoaContext));
        return result != null ? result.getSensorConfigSettings() : null;
    }
}
