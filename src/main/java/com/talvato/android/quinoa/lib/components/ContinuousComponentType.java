/*
 * Lists the continuous component kinds and looks one up by its exact constant name.
 */
package com.talvato.android.quinoa.lib.components;

public enum ContinuousComponentType {
    PASSIVE_LOCATION,
    SIGNIFICANT_MOTION;

    /**
     * The match is case-sensitive; returns null when nothing matches, including for a null name.
     */
    public static ContinuousComponentType getByName(final String name) {
        for (final ContinuousComponentType continuousComponentType : ContinuousComponentType.values()) {

            if (continuousComponentType.name().equals(name)) {
                return continuousComponentType;
            }
        }

        return null;
    }
}
