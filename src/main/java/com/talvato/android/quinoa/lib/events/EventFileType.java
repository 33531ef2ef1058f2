package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.helpers.PathHelper;

import java.io.File;

public enum EventFileType {
    // Uncompressed log file still to be annotated
    TO_BE_ANNOTATED("vedf", "log"),
    // Regular uncompressed log file
    REGULAR("edf", "log"),
    // Uncompressed log file of continuous events
    CONTINUOUS("cedf", "log"),
    // Compressed log file
    ZIPPED("edz", "gz");

    private String mPrefix;
    private String mExtension;

    EventFileType(String prefix, String fileExt) {
        mPrefix = prefix;
        mExtension = fileExt;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getExtension() {
        return mExtension;
    }

    /**
     * The extension is compared ignoring case, the prefix with case. Since names are built as
     * prefix + "_", "edf" does not match "cedf" or "vedf" files.
     */
    public boolean is(String fileName) {
        return PathHelper.getFileExtension(fileName).equalsIgnoreCase(mExtension) &&
                fileName.startsWith(mPrefix);
    }

    public boolean is(File file) {
        // Matching uses the part after the last backslash, '|' or separator.
        String[] pathParts = file.getName().split("[\\\\|" + File.separator + "]");
        return is(pathParts[pathParts.length - 1]);
    }

}
