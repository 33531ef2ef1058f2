package com.talvato.android.quinoa.lib.events;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Remembers which file an EventDataFile writes to, so a later instance can go on with it.
 */
public interface EventDataFileKeeper {

    @Nullable
    String getCurrentFileName();

    boolean saveCurrentFileName(String fileName);

    /**
     * The remembered file, or null when there is none or it no longer exists.
     */
    @Nullable
    File getCurrentFile();

    boolean resetFileName();
}
