package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.BuildConfig;

/**
 * The "server" part of an uploaded error: the build environment of the SDK that sent it.
 */
public class ErrorServerField {

    @SerializedName("environment_name")
    private final String mEnvironmentName;

    public ErrorServerField() {
        mEnvironmentName = BuildConfig.BUILD_TYPE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorServerField)) return false;

        ErrorServerField that = (ErrorServerField) o;

        return mEnvironmentName != null ? mEnvironmentName.equals(that.mEnvironmentName) : that.mEnvironmentName == null;
    }

    @Override
    public int hashCode() {
        return mEnvironmentName != null ? mEnvironmentName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ErrorServerField{"
                + "mEnvironmentName='" + mEnvironmentName + '\''
                + '}';
    }
}
