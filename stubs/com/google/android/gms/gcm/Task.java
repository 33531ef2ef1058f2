// Stand-in for com.google.android.gms.gcm.Task of play-services-gcm, which no registry serves:
// what GcmNetworkManager needs to know of a scheduled task. Only the members this project calls.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String mServiceName;
    private final String mTag;
    private final boolean mUpdateCurrent;
    private final boolean mPersisted;
    private final int mRequiredNetwork;
    private final boolean mRequiresCharging;
    private final Bundle mExtras;

    Task(Builder<?> builder) {
        if (builder.mService == null || builder.mTag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        mServiceName = builder.mService.getName();
        mTag = builder.mTag;
        mUpdateCurrent = builder.mUpdateCurrent;
        mPersisted = builder.mPersisted;
        mRequiredNetwork = builder.mRequiredNetwork;
        mRequiresCharging = builder.mRequiresCharging;
        mExtras = builder.mExtras;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    public boolean isPersisted() {
        return mPersisted;
    }

    public int getRequiredNetwork() {
        return mRequiredNetwork;
    }

    public boolean getRequiresCharging() {
        return mRequiresCharging;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        Class<? extends GcmTaskService> mService;
        String mTag;
        boolean mUpdateCurrent;
        boolean mPersisted;
        int mRequiredNetwork = NETWORK_STATE_CONNECTED;
        boolean mRequiresCharging;
        Bundle mExtras;

        public B setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return (B) this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return (B) this;
        }

        public B setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return (B) this;
        }

        public B setPersisted(boolean persisted) {
            mPersisted = persisted;
            return (B) this;
        }

        public B setRequiredNetwork(int requiredNetwork) {
            mRequiredNetwork = requiredNetwork;
            return (B) this;
        }

        public B setRequiresCharging(boolean requiresCharging) {
            mRequiresCharging = requiresCharging;
            return (B) this;
        }

        public B setExtras(Bundle extras) {
            mExtras = extras;
            return (B) this;
        }

        public abstract Task build();
    }
}
