/*
 * Holds an immutable set of identifiers that describe the running app and user: config id, user
 * and advertising ids, the ad-tracking limit flag, app id and version, correlation ids and visit
 * id. Every field is final and set only by the constructor. equals, hashCode and toString all
 * cover the same nine fields.
 */
package com.talvato.android.quinoa.lib.components;

public class AppContext {

    private final int mConfigId;
    private final String mUserId;
    private final String mAdUserId;
    private final boolean mLimitAdTrackingEnabled;
    private final String mAppId;
    private final String mAppVersion;
    private final String mCorrelationId;
    private final String mParentCorrelationId;
    private final long mVisitId;

    /**
     * Stores each argument as given with no checks, so any string may be null; the null-aware
     * equals and hashCode below allow for that.
     */
    public AppContext(int configId, String userId, String adUserId, boolean limitAdTrackingEnabled,
                      String appId, String appVersion, String correlationId,
                      String parentCorrelationId, long visitId) {
        mConfigId = configId;
        mUserId = userId;
        mAdUserId = adUserId;
        mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        mAppId = appId;
        mAppVersion = appVersion;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
        mVisitId = visitId;
    }

    public int getConfigId() {
        return mConfigId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAdUserId() {
        return mAdUserId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return mLimitAdTrackingEnabled;
    }

    /**
     * Returns an empty string when ad tracking is limited, otherwise the stored advertising id,
     * which may itself be null.
     */
    public String getAdUserIdIfLimitAdTrackingDisabled() {
        return isLimitAdTrackingEnabled() ? "" : getAdUserId();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Returns a constant compiled into the class rather than a constructor argument, so it is the
     * same for every instance and takes no part in equals or hashCode.
     */
    public int getSdkVersion() {
        return 241;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    public long getVisitId() {
        return mVisitId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // AppContext even when every field matches.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        AppContext that = (AppContext) object;

        if (mConfigId != that.mConfigId) {
            return false;
        }
        if (mLimitAdTrackingEnabled != that.mLimitAdTrackingEnabled) {
            return false;
        }
        if (mVisitId != that.mVisitId) {
            return false;
        }
        // Each string is compared null-safely: two nulls match, but a null and a non-null do not.
        if (mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null) {
            return false;
        }
        if (mAdUserId != null ? !mAdUserId.equals(that.mAdUserId) : that.mAdUserId != null) {
            return false;
        }
        if (mAppId != null ? !mAppId.equals(that.mAppId) : that.mAppId != null) {
            return false;
        }
        if (mAppVersion != null ? !mAppVersion.equals(that.mAppVersion) : that.mAppVersion != null) {
            return false;
        }
        if (mCorrelationId != null ? !mCorrelationId.equals(that.mCorrelationId) : that.mCorrelationId != null) {
            return false;
        }
        return mParentCorrelationId != null ? mParentCorrelationId.equals(that.mParentCorrelationId) : that.mParentCorrelationId == null;

    }

    @Override
    public int hashCode() {
        // Combines the same nine fields that equals compares, multiplying by 31 at each step; null
        // strings contribute 0 and the flag contributes 1 or 0.
        int result = mConfigId;
        result = 31 * result + (mUserId != null ? mUserId.hashCode() : 0);
        result = 31 * result + (mAdUserId != null ? mAdUserId.hashCode() : 0);
        result = 31 * result + (mLimitAdTrackingEnabled ? 1 : 0);
        result = 31 * result + (mAppId != null ? mAppId.hashCode() : 0);
        result = 31 * result + (mAppVersion != null ? mAppVersion.hashCode() : 0);
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        // Folds the 64-bit visit id into an int by XOR-ing its high and low halves: for
        // 0x0000000100000005 the high half is 1, the XOR gives 0x0000000100000004, and the int
        // cast keeps 4.
        result = 31 * result + (int) (mVisitId ^ (mVisitId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "AppContext{" +
                "mConfigId=" + mConfigId +
                ", mUserId='" + mUserId + '\'' +
                ", mAdUserId='" + mAdUserId + '\'' +
                ", mLimitAdTrackingEnabled=" + mLimitAdTrackingEnabled +
                ", mAppId='" + mAppId + '\'' +
                ", mAppVersion='" + mAppVersion + '\'' +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                ", mVisitId=" + mVisitId +
                '}';
    }
}
