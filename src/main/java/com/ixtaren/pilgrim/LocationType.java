package com.ixtaren.pilgrim;

import com.google.gson.annotations.SerializedName;

/**
 * What kind of place a stop is: the user's home or work, a venue, nothing the server could name,
 * or not known yet.
 */
public enum LocationType {
    @SerializedName("home") HOME,
    @SerializedName("work") WORK,
    @SerializedName("venue") VENUE,
    @SerializedName("none") NONE,
    @SerializedName("unknown") UNKNOWN;

    public boolean isHomeOrWork() {
        return this == HOME || this == WORK;
    }

    /** Reads a server value in any case; null or an unknown value gives UNKNOWN. */
    public static LocationType fromString(String value) {
        if (value == null) {
            return UNKNOWN;
        }
        for (LocationType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
