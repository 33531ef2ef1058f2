// Stand-in for com.google.android.gms.gcm.PeriodicTask of play-services-gcm (not served): a task
// run again every period, given in seconds.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {

    private final long mPeriod;

    private PeriodicTask(Builder builder) {
        super(builder);
        mPeriod = builder.mPeriod;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long mPeriod = -1;

        public Builder setPeriod(long periodSeconds) {
            mPeriod = periodSeconds;
            return this;
        }

        @Override
        public PeriodicTask build() {
            if (mPeriod <= 0) {
                throw new IllegalArgumentException("A periodic task needs a period greater than zero");
            }
            return new PeriodicTask(this);
        }
    }
}
