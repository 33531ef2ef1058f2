/*
 * Compresses each given file into its own new archive in the target directory, then deletes the
 * original. A lock shared by all instances makes compression run one call at a time, even across
 * different directories. Archive names join the app id with its dots removed, the user id and a
 * random UUID.
 */
package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

public class DirectoryLogZipper {

    /**
     * Static, so the lock covers every instance.
     */
    private static final Object mLockObject = new Object();

    private final EventFileType mEventFileType;
    private final String mAppId;
    private final String mUserId;
    private final File mDirectory;

    public DirectoryLogZipper(File directory, String appId, String userId) {
        mDirectory = directory;
        mAppId = appId;
        mUserId = userId;

        // Output files use the zipped file type
        mEventFileType = EventFileType.ZIPPED;
    }

    public void compressDirectory(Collection<File> filesToCompress, FileUtil fileUtil) {
        if (filesToCompress.size() == 0) {
            return;
        }
        synchronized (mLockObject) {
            for (File file : filesToCompress) {
                File zipFile = createNewZip();
                fileUtil.zipIt(file.getAbsolutePath(), zipFile.getAbsolutePath());
                // Delete original log file after it's been zipped
                file.delete();
            }
        }
    }

    private File createNewZip() {
        // Example: app id "com.x.app" and user "u1" give "comxapp_u1_<uuid>", which becomes
        // "edz_comxapp_u1_<uuid>.gz" in the directory.
        String uniqueFileName = mAppId.replace(".", "") + "_" + mUserId + "_" + UUID.randomUUID().toString();

        return new File(mDirectory, mEventFileType.getPrefix() + "_" + uniqueFileName + "." + mEventFileType.getExtension());
    }
}
