package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.components.ISensorEventCallback;

import java.io.File;

/**
 * Records the events it is called back with. Being a sensor callback, it can be added straight to
 * an event producer.
 */
public interface IEventDataRecorder extends ISensorEventCallback {

    /**
     * Pushes what was recorded so far to storage.
     */
    void flush();

    /**
     * The file being written, or null when none is open.
     */
    @Nullable
    File getActiveFile();
}
