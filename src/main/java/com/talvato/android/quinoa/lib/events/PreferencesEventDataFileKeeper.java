package com.talvato.android.quinoa.lib.events;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.QuinoaContext;

import java.io.File;

/**
 * Keeps the current file name of one recorder under a key of the multi-process store, so a
 * recorder built later, in another service start or process, goes on writing the same file.
 */
public class PreferencesEventDataFileKeeper implements EventDataFileKeeper {

    static final String EVENT_DATA_FILE_STORE = "EventDataFileKeeper";

    private final SharedPreferences mReader;
    private final String mKey;

    public PreferencesEventDataFileKeeper(QuinoaContext quinoaContext, String key) {
        mReader = quinoaContext.getMultiProcessSharedPreferences(EVENT_DATA_FILE_STORE);
        mKey = key;
    }

    @Nullable
    @Override
    public String getCurrentFileName() {
        return mReader.getString(mKey, null);
    }

    @Override
    public boolean saveCurrentFileName(String fileName) {
        return mReader.edit().putString(mKey, fileName).commit();
    }

    @Nullable
    @Override
    public File getCurrentFile() {
        String fileName = getCurrentFileName();
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);
        return file.exists() ? file : null;
    }

    @Override
    public boolean resetFileName() {
        return mReader.edit().remove(mKey).commit();
    }
}
