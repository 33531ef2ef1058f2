/*
 * Gson maps the configuration server's JSON reply onto this shape: the "config" object with sensor
 * settings, a free-form "algorithm_settings" map, an optional "notification", and the
 * "is_sdk_active" flag. ConfigDownloader reads the sensor config and the notification for a normal
 * download, and only the active flag when it runs in device-info mode.
 */
package com.talvato.android.quinoa.lib.configuration;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.notifications.QuinoaNotification;

import java.util.Map;

class ConfigDownloadResponse {

    @SerializedName("config")
    private SensorConfigDownloadResponse mSensorConfigDownloadResponse;

    @SerializedName("algorithm_settings")
    private Map<String, Object> mAlgorithmConfigDownloadResponse;

    @SerializedName("notification")
    private QuinoaNotification mNotification;

    /**
     * Boxed Boolean, so a reply without this field leaves it null instead of false;
     * ConfigDownloader passes the value on to the status result unchanged, which keeps an absent
     * flag distinct from an explicit false.
     */
    @SerializedName("is_sdk_active")
    private Boolean mIsSdkActive;

    public SensorConfigDownloadResponse getSensorConfigDownloadResponse() {
        return mSensorConfigDownloadResponse;
    }

    public Map<String, Object> getAlgorithmConfigDownloadResponse() {
        return mAlgorithmConfigDownloadResponse;
    }

    public QuinoaNotification getNotification() {
        return mNotification;
    }

    public Boolean getIsSdkActive() {
        return mIsSdkActive;
    }

	/**
	 * Equality and hashing compare the sensor config, the algorithm map and the notification but
	 * not mIsSdkActive, so two responses that differ only in that flag are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ConfigDownloadResponse)) return false;

		ConfigDownloadResponse that = (ConfigDownloadResponse) o;

		if (mAlgorithmConfigDownloadResponse != null ? !mAlgorithmConfigDownloadResponse.equals(that.mAlgorithmConfigDownloadResponse) : that.mAlgorithmConfigDownloadResponse != null)
			return false;
		if (mSensorConfigDownloadResponse != null ? !mSensorConfigDownloadResponse.equals(that.mSensorConfigDownloadResponse) : that.mSensorConfigDownloadResponse != null)
			return false;

		return !(mNotification != null ? !mNotification.equals(that.mNotification) : that.mNotification != null);

	}

	@Override
	public int hashCode() {
		int result = mSensorConfigDownloadResponse != null ? mSensorConfigDownloadResponse.hashCode() : 0;
		result = 31 * result + (mAlgorithmConfigDownloadResponse != null ? mAlgorithmConfigDownloadResponse.hashCode() : 0);
		result = 31 * result + (mNotification != null ? mNotification.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ConfigDownloadResponse{" +
				"mSensorConfigDownloadResponse=" + mSensorConfigDownloadResponse +
				", mAlgorithmConfigDownloadResponse=" + mAlgorithmConfigDownloadResponse +
				", mNotification=" + mNotification +
				'}';
	}
}
