/*
 * Identifies the reporting library in each uploaded payload by name, version and URL.
 * ErrorUploader passes the STANDARD instance for every report, so all reports carry the same
 * notifier section. Fields are final and compared by value.
 */
package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.annotations.SerializedName;

public class ErrorNotifierField {

    /**
     * One shared instance; its fields are final, so it can be reused across reports and threads
     * without copying.
     */
    public static final ErrorNotifierField STANDARD =
            new ErrorNotifierField("ExampleNotifier", "1.0.0", "http://www.notifier.example");

    @SerializedName("name")
    private final String mName;

    @SerializedName("version")
    private final String mVersion;

    @SerializedName("url")
    private final String mUrl;

    public ErrorNotifierField(String name, String version, String url) {
        mName = name;
        mVersion = version;
        mUrl = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorNotifierField)) return false;

        ErrorNotifierField that = (ErrorNotifierField) o;

        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mVersion != null ? !mVersion.equals(that.mVersion) : that.mVersion != null) return false;
        return mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null;
    }

    @Override
    public int hashCode() {
        // Combines name, version and url in the same order that equals compares them; an instance
        // with all fields null hashes to 0.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mVersion != null ? mVersion.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorNotifierField{"
                + "mName='" + mName + '\''
                + ", mVersion='" + mVersion + '\''
                + ", mUrl='" + mUrl + '\''
                + '}';
    }
}
