/*
 * Describes who and what device produced an error: user email and id, device type, Play services
 * version and Android SDK level. Gson writes it under snake_case keys such as user_id and
 * gms_version, as the context object nested inside ErrorRequestField. Instances are immutable and
 * compared by value.
 */
package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.annotations.SerializedName;

public class ErrorContextField {

    @SerializedName("user_email")
    private final String mUserEmail;

    /**
     * An int, so it serializes as a JSON number and can never be null.
     */
    @SerializedName("user_id")
    private final int mUserId;

    @SerializedName("device_type")
    private final String mDeviceType;

    @SerializedName("gms_version")
    private final int mGmsVersion;

    @SerializedName("android_version")
    private final int mAndroidVersion;

    public ErrorContextField(
            String userEmail,
            int userId,
            String deviceType,
            int googlePlayServicesVersion,
            int androidVersion) {
        mUserEmail = userEmail;
        mUserId = userId;
        mDeviceType = deviceType;
        mGmsVersion = googlePlayServicesVersion;
        mAndroidVersion = androidVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, unlike the other field types, so a subclass
        // instance never equals a plain ErrorContextField.
        if (o == null || getClass() != o.getClass()) return false;

        ErrorContextField that = (ErrorContextField) o;

        // The int fields are compared first; the two strings follow with null-safe checks.
        if (mUserId != that.mUserId) return false;
        if (mGmsVersion != that.mGmsVersion) return false;
        if (mAndroidVersion != that.mAndroidVersion) return false;
        if (mUserEmail != null ? !mUserEmail.equals(that.mUserEmail) : that.mUserEmail != null) {
            return false;
        }
        return mDeviceType != null
                ? mDeviceType.equals(that.mDeviceType) : that.mDeviceType == null;
    }

    @Override
    public int hashCode() {
        // Ints go in directly. With user id 1, both strings null, and Play services and SDK
        // versions 0, the result is 31*31*31*31 = 923521.
        int result = mUserId;
        result = 31 * result + (mUserEmail != null ? mUserEmail.hashCode() : 0);
        result = 31 * result + (mDeviceType != null ? mDeviceType.hashCode() : 0);
        result = 31 * result + mGmsVersion;
        result = 31 * result + mAndroidVersion;
        return result;
    }

    @Override
    public String toString() {
        return "ErrorContextField{"
                + "mUserId=" + mUserId
                + ", mUserEmail='" + mUserEmail + '\''
                + ", mDeviceType='" + mDeviceType + '\''
                + ", mGmsVersion=" + mGmsVersion
                + ", mAndroidVersion=" + mAndroidVersion
                + '}';
    }
}
