package com.talvato.android.quinoa.lib.components;

public enum SensorComponentStatus {
    STARTED,
    STOPPED
}
