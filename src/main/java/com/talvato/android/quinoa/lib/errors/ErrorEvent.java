/*
 * Holds one recorded error as a backtrace, an exception class name, a message and a list of tags,
 * with each field mapped to a JSON key for Gson. The constructor builds the tags once, and equals,
 * hashCode and toString compare or print the arrays by content.
 */
package com.talvato.android.quinoa.lib.errors;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.errors.upload.fields.BacktraceLineField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErrorEvent {
    @SerializedName("backtrace")
    private final BacktraceLineField[] mBacktrace;
    @SerializedName("class")
    private final String mErrorClass;
    @SerializedName("message")
    private final String mErrorMessage;
    @SerializedName("tags")
    private final String[] mTags;

    public ErrorEvent(BacktraceLineField[] backtrace, String errorClass, String errorMessage, String errorTag,
                      String sdkVersion, String appVersion, String appId) {
        mBacktrace = backtrace;
        mErrorClass = errorClass;
        mErrorMessage = errorMessage;

        // Tags are built in a fixed order: SDK version, app version, app id, then the optional
        // error tag. For sdkVersion "1", appVersion "3" and tag "fatal" the result is ["sdkv:1",
        // "appv:3", appId, "fatal"].
        List<String> tags = new ArrayList<>();
        tags.add("sdkv:" + sdkVersion);
        tags.add("appv:" + appVersion);
        tags.add(appId);
        // A null or empty tag is left out, so the empty tag of ErrorType.ERROR adds no blank
        // entry.
        if (!TextUtils.isEmpty(errorTag)) {
            tags.add(errorTag);
        }
        mTags = tags.toArray(new String[tags.size()]);
    }

    public BacktraceLineField[] getBacktrace() {
        return mBacktrace;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String[] getTags() {
        return mTags;
    }

    public String getErrorClass() {
        return mErrorClass;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorEvent)) return false;

        ErrorEvent that = (ErrorEvent) o;

        // A null string equals only another null. The arrays below are compared element by
        // element, so two events with the same tags in a different order are not equal.
        if (mErrorClass != null ? !mErrorClass.equals(that.mErrorClass) : that.mErrorClass != null) return false;
        if (mErrorMessage != null ? !mErrorMessage.equals(that.mErrorMessage) : that.mErrorMessage != null) return false;
        if (!Arrays.equals(mTags, that.mTags)) return false;
        return Arrays.equals(mBacktrace, that.mBacktrace);
    }

    @Override
    public int hashCode() {
        int result = mErrorClass != null ? mErrorClass.hashCode() : 0;
        result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
        result = 31 * result + (mTags != null ? Arrays.hashCode(mTags) : 0);
        result = 31 * result + (mBacktrace != null ? Arrays.hashCode(mBacktrace) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "mBacktrace=" + Arrays.toString(mBacktrace) +
                ", mErrorClass='" + mErrorClass + '\'' +
                ", mErrorMessage='" + mErrorMessage + '\'' +
                ", mTags=" + Arrays.toString(mTags) +
                '}';
    }
}
