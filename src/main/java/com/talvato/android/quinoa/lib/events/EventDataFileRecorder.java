package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.Tracer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Event data recorder
 * <p>
 * This writes entries to the same file until the file goes over a certain size, then the file
 * is closed and a new file is created the next time we attempt to record an entry.
 */
public class EventDataFileRecorder implements IEventDataRecorder {

    private static final Tracer TRACER = new Tracer("EventDataFileRecorder");

    private final IEventItemWriter mWriter;
    private EventDataFile mEventDataFile;

    public EventDataFileRecorder(EventDataFile eventDataFile,
                                 IEventItemWriter eventItemWriter) {
        mEventDataFile = eventDataFile;
        mWriter = eventItemWriter;
    }

    @Override
    public void onEventOccured(IEventItemSource source, IEventItem eventItem) {
        // This runs before every entry, and its errors are only traced. If no writer ends up open,
        // writeEntry returns false.
        resetFile();
        try {
            StringWriter stringWriter = new StringWriter();
            mWriter.write(stringWriter, source, eventItem);
            mEventDataFile.writeEntry(stringWriter.toString());
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public void onEventOccurred(IEventItemSource source, HighFrequencyEventItem eventItem) {
        resetFile();
        try {
            StringWriter stringWriter = new StringWriter();
            mWriter.write(stringWriter, source, eventItem);
            mEventDataFile.writeEntry(stringWriter.toString());
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public void flush() {
        // Flushing closes and clears the file. The next entry reopens whatever file the keeper
        // reports as current, and getActiveFile returns null until then.
        try {
            mEventDataFile.close();
        } catch (IOException e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public File getActiveFile() {
        return mEventDataFile != null ? mEventDataFile.getFile() : null;
    }

    private void resetFile() {
        // If the file has already reached its cutoff limit it will be closed and a new one created
        try {
            if (!mEventDataFile.isFileLoaded()) {
                mEventDataFile.loadOrCreateNewFile();
            } else if (mEventDataFile.fileCanBeClosed()) {
                mEventDataFile.close();
                mEventDataFile.createNewFile();
            }
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }
}
