/*
 * Names the kinds of general configuration sections.
 */
package com.talvato.android.quinoa.lib.configuration;

public enum GeneralConfigType {

    SENSOR_PULL_INTERVAL,
    ERROR_UPLOADING,
    VISIT_DETECTOR,
    VISIT_NA_CHECK,
    DEPART_DATA,
    NOTIFICATION;

    /**
     * Exact, case-sensitive match on the constant name. Unlike valueOf, an unknown or null name
     * gives null instead of throwing.
     */
    public static GeneralConfigType getByName(String name) {
        for (GeneralConfigType configSectionType : GeneralConfigType.values()) {
            if (configSectionType.name().equals(name)) {
                return configSectionType;
            }
        }
        return null;
    }

}
