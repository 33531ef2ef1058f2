/*
 * Immutable value pairing a user id with a testing feature id as the input for one config
 * download; equality and hashing cover both fields, so two requests with the same user and feature
 * compare equal.
 */
package com.talvato.android.quinoa.lib.configuration;

public class ConfigDownloadRequest {

    private final String mUserId;
    private final int mTestingFeatureId;

    public ConfigDownloadRequest(String userId, int testingFeatureId) {
        mUserId = userId;
        mTestingFeatureId = testingFeatureId;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getTestingFeatureId() {
        return mTestingFeatureId;
    }

    /**
     * Zero means no testing feature; buildUrl adds the "test" query parameter only when this
     * returns true.
     */
    public boolean hasTestingFeature() {
        return mTestingFeatureId != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigDownloadRequest that = (ConfigDownloadRequest) o;
        if (mTestingFeatureId != that.mTestingFeatureId) {
            return false;
        }
        // Null-safe comparison: two null user ids are equal, while a null on only one side is
        // unequal.
        return !(mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null);
    }

    @Override
    public int hashCode() {
        int result = mUserId != null ? mUserId.hashCode() : 0;
        result = 31 * result + mTestingFeatureId;
        return result;
    }

    @Override
    public String toString() {
        return "ConfigDownloadRequest{" +
                "mUserId='" + mUserId + '\'' +
                ", mTestingFeature='" + mTestingFeatureId + '\'' +
                '}';
    }
}
