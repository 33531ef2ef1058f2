/*
 * Decorates another recorder so that each event is written out at once. Each event call is passed
 * to the inner recorder and then flushed, while flush and getActiveFile go straight to the inner
 * recorder.
 */
package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.IEventItemSource;

import java.io.File;

/**
 * A wrapper around an IEventDataRecorder that will ensure that IEventDataRecorder.flush is called
 * after every entry written.
 */
public class AutoCloseableEventDataRecorder implements IEventDataRecorder {

    /**
     * Receives every call. It is set once in the constructor and never replaced.
     */
    private IEventDataRecorder mInnerRecorder;

    public AutoCloseableEventDataRecorder(IEventDataRecorder eventDataRecorder) {
        mInnerRecorder = eventDataRecorder;
    }

    @Override
    public void flush() {
        mInnerRecorder.flush();
    }

    @Nullable
    @Override
    public File getActiveFile() {
        return mInnerRecorder.getActiveFile();
    }

    @Override
    public void onEventOccured(IEventItemSource eventItemSource, IEventItem eventItem) {
        mInnerRecorder.onEventOccured(eventItemSource, eventItem);
        // The flush runs only after the inner write returns. A write that throws skips it.
        flush();
    }

    @Override
    public void onEventOccurred(IEventItemSource source, HighFrequencyEventItem eventItem) {
        mInnerRecorder.onEventOccurred(source, eventItem);
        flush();
    }
}
