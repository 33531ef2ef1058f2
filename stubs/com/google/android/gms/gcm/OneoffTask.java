// Stand-in for com.google.android.gms.gcm.OneoffTask of play-services-gcm (not served): a task
// run once, inside an execution window given in seconds from now.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    private final long mWindowStart;
    private final long mWindowEnd;

    private OneoffTask(Builder builder) {
        super(builder);
        mWindowStart = builder.mWindowStart;
        mWindowEnd = builder.mWindowEnd;
    }

    public long getWindowStart() {
        return mWindowStart;
    }

    public long getWindowEnd() {
        return mWindowEnd;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long mWindowStart = -1;
        private long mWindowEnd = -1;

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            mWindowStart = windowStartSeconds;
            mWindowEnd = windowEndSeconds;
            return this;
        }

        @Override
        public OneoffTask build() {
            if (mWindowStart < 0 || mWindowEnd < mWindowStart) {
                throw new IllegalArgumentException("Invalid execution window " + mWindowStart + ".." + mWindowEnd);
            }
            return new OneoffTask(this);
        }
    }
}
