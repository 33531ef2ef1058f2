package com.talvato.android.quinoa.lib.events;

import android.support.annotation.VisibleForTesting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

/**
 * Active file to capture event items in an android internal storage device
 * <p>
 * This class is not thread safe / concurrent.
 */
public class EventDataFile {

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes, and 1024 * 3.5 = 3584 characters.
     */
    public static final int MAX_FILE_SIZE_IN_BYTES = 3 * 1024 * 1024;
    public static final int NUM_CHARACTERS_BEFORE_FLUSH = (int) (1024 * 3.5);

    private EventDataDirectory mDataDirectory;
    private EventFileType mEventFileType;
    private EventDataFileKeeper mEventDataFileKeeper;
    private File mFile;
    private OutputStreamWriter mWriter;

    public final int mCutOffNumCharactersPerFile;
    public final int mNumCharactersBeforeFlush;

    /**
     * The number of characters written to this file so far.
     */
    private long mNumCharactersWritten;

    private long mNumCharactersSinceLastFlush;

    public EventDataFile(EventDataDirectory dataDirectory,
                         EventFileType eventFileType,
                         EventDataFileKeeper eventDataFileKeeper,
                         int maxFileSize, int numCharactersBeforeFlush) {
        mDataDirectory = dataDirectory;
        mEventFileType = eventFileType;
        mEventDataFileKeeper = eventDataFileKeeper;
        // Assume 2 bytes per character
        mCutOffNumCharactersPerFile = maxFileSize / 2;
        mNumCharactersBeforeFlush = numCharactersBeforeFlush;
    }

    /**
     * If the keeper reports a current file, it is resumed in append mode; otherwise a new file is
     * started.
     */
    public void loadOrCreateNewFile() {
        mFile = mEventDataFileKeeper.getCurrentFile();
        if (mFile == null) {
            createNewFile();
        } else {
            createStreamWriter();
        }
    }

    public void createNewFile() {
        final String newFileName = generateFileName();
        // The name is saved before the file exists, so the keeper reports it as current even if
        // creation then fails.
        mEventDataFileKeeper.saveCurrentFileName(newFileName);
        openOrCreateFile(newFileName);
        createStreamWriter();
    }

    /**
     * Returns false without writing when no writer is open, e.g. after close(). An IO error clears
     * mFile, so isFileLoaded() turns false.
     */
    public boolean writeEntry(String jsonEntry) {
        try {
            if (mWriter != null) {
                mWriter.write(jsonEntry);
                mWriter.write("\n");
                int numCharactersInLog = jsonEntry.length() + 1;
                // The count includes the entry's newline, and the check runs before the counter is
                // raised. With a 3584 threshold, 3500 pending and a 99-character entry, the total
                // of 3600 triggers a flush and the counter restarts at 100.
                if (mNumCharactersSinceLastFlush + numCharactersInLog >= mNumCharactersBeforeFlush) {
                    flush();
                }
                mNumCharactersSinceLastFlush += numCharactersInLog;
                mNumCharactersWritten += numCharactersInLog;
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // Force it to create a new file just in case this is the one which we couldn't write to
            mFile = null;
            throw new RuntimeException(e);
        }
    }

    private String generateFileName() {
        return mDataDirectory.getPath() + File.separator + mEventFileType.getPrefix() + "_" + UUID.randomUUID().toString() + "." + mEventFileType.getExtension();
    }

    private void createStreamWriter() {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mFile, true);
            mWriter = new OutputStreamWriter(fileOutputStream);
            // A resumed file's count is estimated at 2 bytes per character, so a 1000-byte file
            // counts as 500.
            mNumCharactersWritten = mFile.length() / 2;
            mNumCharactersSinceLastFlush = 0;
        } catch (IOException e) {
            // Force it to create a new file just in case this is the one which we couldn't write to
            mFile = null;
            throw new RuntimeException(e);
        }
    }

    private void openOrCreateFile(String path) {
        try {
            mFile = new File(path);
            // New names are random, so an existing path is treated as an error rather than
            // appended to.
            if (!mFile.exists()) {
                File file = mFile;
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                throw new FileNotFoundException("Unable to open file " + path);
            }
        } catch (IOException e) {
            // Force it to create a new file just in case this is the one which we couldn't write to
            mFile = null;
            throw new RuntimeException(e);
        }
    }

    /**
     * Needs an open writer.
     */
    public void flush() throws IOException {
        mWriter.flush();
        mNumCharactersSinceLastFlush = 0;
    }

    public void close() throws IOException {
        if (mWriter != null) {
            mWriter.flush();
            mWriter.close();
            mWriter = null;
        }
        // With mFile cleared, the next write loads or creates a file again.
        mFile = null;
    }

    public boolean isFileLoaded() {
        return mFile != null;
    }

    public boolean fileCanBeClosed() {
        // True when there is no file, when the file was removed from disk, or when the cutoff is
        // reached.
        return mFile == null || !mFile.exists() || mNumCharactersWritten >= mCutOffNumCharactersPerFile;
    }

    public File getFile() {
        return mFile;
    }

    @VisibleForTesting
    long getNumCharactersWritten() {
        return mNumCharactersWritten;
    }

    @VisibleForTesting
    long getNumCharactersSinceLastFlush() {
        return mNumCharactersSinceLastFlush;
    }
}
