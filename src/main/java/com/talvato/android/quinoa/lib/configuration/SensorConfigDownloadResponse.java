/*
 * Holds the body of a downloaded configuration as Gson fills it, mapping the JSON keys id, name
 * and settings onto the fields by reflection. There are no setters.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class SensorConfigDownloadResponse {

    @SerializedName("id")
    private Integer mId;
    @SerializedName("name")
    private String mName;
    /**
     * By default Gson turns nested JSON here into plain Java values: numbers become Double,
     * objects become maps and arrays become lists, matching the casts ConfigSection makes.
     */
    @SerializedName("settings")
    private Map<String, Object> mSettings;

    public Integer getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getSettings() {
        return mSettings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorConfigDownloadResponse)) return false;

        SensorConfigDownloadResponse that = (SensorConfigDownloadResponse) o;

        // Equality and hashCode cover all three fields, each null-safe.
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        return !(mSettings != null ? !mSettings.equals(that.mSettings) : that.mSettings != null);

    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mSettings != null ? mSettings.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationDownloadResponse{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mSettings=" + mSettings +
                '}';
    }
}
