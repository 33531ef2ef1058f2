/*
 * Wraps one directory and lists the files in it whose names match any of the given event file
 * types.
 */
package com.talvato.android.quinoa.lib.events;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;

public class EventDataDirectory {

    private final File mDirectory;

    public EventDataDirectory(File directory) {
        mDirectory = directory;
    }

    public File getDirectory() {
        return mDirectory;
    }

    /**
     * If no types are given, nothing matches. If the listing returns null, for example when the
     * directory is missing, an empty list is returned instead. The result is a fixed-size list
     * backed by the array.
     */
    public Collection<File> getFiles(final EventFileType... eventFileTypes) {
        File[] files = mDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                for (EventFileType eventFileType : eventFileTypes) {
                    if (eventFileType.is(pathname.getName())) {
                        return true;
                    }
                }
                return false;
            }
        });
        return Arrays.asList(files == null ? new File[0] : files);
    }

    public String getPath() {
        return mDirectory.getAbsolutePath();
    }
}
