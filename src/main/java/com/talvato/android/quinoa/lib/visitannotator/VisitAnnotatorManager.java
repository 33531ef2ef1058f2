/*
 * Appends annotation events to event files that wait for annotation and renames each file once
 * every annotator is satisfied. For each file it parses the current contents, skips annotators
 * whose event type is already present, builds each missing annotation, and appends it as one JSON
 * line. A file counts as done only when every annotator was either already present or appended
 * successfully; a done file gets its TO_BE_ANNOTATED prefix swapped for the REGULAR one, while a
 * failed file stays for a later run unless it has reached TRY_TO_ANNOTATE_TIME_MS since last
 * modification, in which case it is deleted.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.events.EventFileType;
import com.talvato.android.quinoa.lib.events.EventItemJsonWriter;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

/**
 * {@link VisitAnnotatorManager} is responsible for annotating the data files with additional information
 * such as reverse geocoded data about a visit
 */
public class VisitAnnotatorManager {

    /**
     * Age limit checked only after a failed annotation, against the current time minus the file's
     * last modification time.
     */
    static final long TRY_TO_ANNOTATE_TIME_MS = TimeConstants.DAY.numMs(7L);

    private Tracer mTracer = new Tracer("VisitAnnotatorManager");

    private EventFileParser mEventFileParser;
    private EventItemJsonWriter mEventItemJsonWriter;
    private IEventItemSource mIEventItemSource;
    private FileUtil mFileUtil;

    private VisitAnnotator[] mVisitAnnotators;

    public VisitAnnotatorManager(
            EventFileParser eventFileParser,
            EventItemJsonWriter eventItemJsonWriter,
            IEventItemSource iEventItemSource,
            FileUtil fileUtil,
            VisitAnnotator... visitAnnotators
    ) {
        mEventFileParser = eventFileParser;
        mEventItemJsonWriter = eventItemJsonWriter;
        mIEventItemSource = iEventItemSource;
        mFileUtil = fileUtil;
        mVisitAnnotators = visitAnnotators;
    }

    /**
     * True only when every file succeeded; an empty collection gives 0 == 0 and so true. An
     * exception from one file is traced and the loop moves on, counting that file as failed
     * without renaming or deleting it.
     */
    public boolean annotate(Collection<File> files) {
        int numOfSuccessAnnotation = 0;
        for (File file : files) {

            try {
                if (annotate(file)) {
                    // A failed rename is only traced and the file still counts as a success here.
                    markFileAsAnnotated(file);
                    ++numOfSuccessAnnotation;
                } else {
                    processFailedToBeAnnotatedFile(file);
                }
            } catch (Exception e) {
                mTracer.traceError(e);
            }
        }
        return numOfSuccessAnnotation == files.size();
    }

    /**
     * Parses once before any annotator runs, so each annotator checks the file as it was on entry.
     * If the first of two annotators appends and the second returns null, the count is 1 of 2 and
     * the result false, yet the first line stays in the file.
     */
    private boolean annotate(File file) {
        int numOfSuccessAnnotation = 0;
        ParsedEventFileData parsedEventFileData = mEventFileParser.parse(file, mFileUtil);
        for(VisitAnnotator visitAnnotator : mVisitAnnotators) {
            if (needAnnotation(parsedEventFileData.getEvents(), visitAnnotator.getAnnotationEventType())) {
                BaseEventItem eventItem = visitAnnotator.buildAnnotationEventItem(
                        parsedEventFileData
                );
                if (eventItem != null) {
                    // Each annotator adds at most one to the count, so reaching
                    // mVisitAnnotators.length means none failed.
                    numOfSuccessAnnotation += appendToFile(file, eventItem) ? 1 : 0;
                } else {
                    mTracer.trace("Failed to annotate " + file.getName() + " by " + visitAnnotator);
                }
            } else {
                mTracer.trace(file.getName() + " does not need to be annotated by " + visitAnnotator);
                // An annotation already in the file counts as success, so a file annotated in part
                // on an earlier run can finish without writing that annotation twice.
                ++numOfSuccessAnnotation;
            }
        }
        // With no annotators the count and length are both 0, so every file counts as annotated.
        return numOfSuccessAnnotation == mVisitAnnotators.length;
    }

    private boolean appendToFile(File file, BaseEventItem eventItem) {
        StringWriter writer = new StringWriter();
        mEventItemJsonWriter.write(writer, mIEventItemSource, eventItem);
        // The newline ends the JSON object so each event takes one line, the form EventFileParser
        // reads back line by line.
        writer.write("\n");
        String jsonEvent = writer.toString();
        mTracer.trace("Appending annotation " + jsonEvent + " to " + file.getName());
        try {
            mFileUtil.appendToFile(file, jsonEvent);
        } catch (IOException e) {
            mTracer.traceError(e);
            return false;
        }
        return true;
    }

    /**
     * Package-private, not private. The new name replaces every occurrence of the pending prefix
     * with the regular prefix, and the directory is taken by removing the file name from the path
     * so the renamed file stays in place.
     */
    void markFileAsAnnotated(File file) {
        String annotatedFileName = file.getName().replace(
                EventFileType.TO_BE_ANNOTATED.getPrefix(),
                EventFileType.REGULAR.getPrefix());
        String filePath = file.getPath().replace(file.getName(), "");
        File annotatedFile = new File(filePath, annotatedFileName);
        if (file.renameTo(annotatedFile)) {
            mTracer.trace("Renamed " + file.getName() + " to " + annotatedFile.getName());
        } else {
            mTracer.traceError(new RuntimeException("Failed to mark " + file.getName() + " as annotated"));
        }
    }

    private void processFailedToBeAnnotatedFile(File file) {
        mTracer.traceError(new RuntimeException("Failed to annotate: " + file.getName()));
        // A file that is not yet too old is kept unchanged so the next run tries it again.
        if (isFileTooOld(file)){
            deleteFile(file);
        }
    }

    private void deleteFile(File file) {
        if (file.delete()) {
            mTracer.trace("File deleted: " + file.getName());
        } else {
            mTracer.traceError(new RuntimeException("Failed to delete: " + file.getName()));
        }
    }

    private boolean isFileTooOld(File file) {
        // File.lastModified returns 0 for a file that no longer exists, which makes this true and
        // leads to a delete attempt that fails and is traced.
        return System.currentTimeMillis() - file.lastModified() >= TRY_TO_ANNOTATE_TIME_MS;
    }

    private boolean needAnnotation(List<EventFromFile> events, SensorEventType eventType) {
        // One event of the annotator's type is enough to skip it; an empty list, as from an
        // unreadable file, makes every annotator run.
        for(EventFromFile eventFromFile : events) {
            if (eventFromFile.getEventType() == eventType.getValue()) {
                return false; //the event file already contains an item of this event type
            }
        }
        return true;
    }
}
