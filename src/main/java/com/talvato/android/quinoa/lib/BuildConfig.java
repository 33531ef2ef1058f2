package com.talvato.android.quinoa.lib;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talvato.android.quinoa.lib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 241;
    public static final String VERSION_NAME = "2.4.1";
    public static final String HONEYBADGER_KEY = "YOUR_HONEYBADGER_KEY";
    public static final long EVENT_UPLOAD_INTERVAL_SECS = 28800;
    public static final long DEFAULT_CONFIG_UPDATE_INTERVAL_SECS = 43200;
    public static final long DEFAULT_ERROR_UPLOAD_INTERVAL_SECS = 86400;
    public static final long DEFAULT_NOTIFICATION_EVENTS_CHECKER_INTERVAL_SECS = 86400;
    public static final long NOTIFICATION_CHECKER_INTERVAL_SECS = 172800;
    public static final int GCM_TASK_FIRST_FIRE_MIN_SECS = 5;
    public static final long DEFAULT_USER_ID_GUARD_INTERVAL_SECS = 43200;
    public static final int MIN_SUPPORTED_ANDROID_VERSION = 16;
}
