package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Reads the required interval of a component section, as the sensor builders do: the key must be
 * present and greater than zero.
 */
public final class SensorIntervalConfig {

    private SensorIntervalConfig() {
    }

    public static long getRequiredInterval(ConfigSection configSection, String key) {
        Long interval = configSection.getLongValue(key);
        if (interval == null) {
            throw new RuntimeException("The config key " + key + " must be present");
        } else if (interval <= 0) {
            throw new RuntimeException(key + " must be greater than zero");
        }
        return interval;
    }
}
