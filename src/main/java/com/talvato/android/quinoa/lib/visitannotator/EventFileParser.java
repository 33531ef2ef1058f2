/*
 * Reads an event file line by line, turns each line into an EventFromFile through the shared Gson
 * instance, and returns the events with visit and correlation ids taken from them. A line that
 * fails to read or parse is traced and dropped instead of stopping the whole parse. The id fields
 * are instance state rewritten on every parse call, so they only hold values for the file parsed
 * last.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.helpers.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link EventFileParser} is responsible for parsing the event file
 */
public class EventFileParser {

    private String mCorrelationId;
    private String mParentCorrelationId;
    private int mVisitId;
    private Tracer mTracer = new Tracer("EventFileParser");


    /**
     * Resets the ids first so that a file with no details yields visit id 0 and null ids instead
     * of leftovers from the previous file.
     */
    public ParsedEventFileData parse(File file, FileUtil fileUtil) {
        mVisitId = 0;
        mCorrelationId = null;
        mParentCorrelationId = null;
        List<EventFromFile> eventsByVisit = getEventsFromFile(file, fileUtil);
        return new ParsedEventFileData(eventsByVisit, mVisitId, mCorrelationId, mParentCorrelationId);
    }

    private List<EventFromFile> getEventsFromFile(File file, FileUtil fileUtil) {
        final List<String> eventsString = getLinesFromFile(file, fileUtil);
        final List<EventFromFile> events = new ArrayList<>();

        // Later events overwrite earlier ones: lines with details for visit 3, then no details,
        // then visit 5 leave mVisitId at 5, and both correlation ids come from that same last
        // event, even when they are null.
        for(String eventString : eventsString) {
            EventFromFile eventFromFile = parseForEvent(eventString);
            // Null means the line did not parse and it is skipped; events without details are
            // still added to the list.
            if (eventFromFile != null) {
                if (eventFromFile.getDetails() != null) {
                    mVisitId = eventFromFile.getDetails().getVisitId();
                    mCorrelationId = eventFromFile.getDetails().getCorrelationId();
                    mParentCorrelationId = eventFromFile.getDetails().getParentCorrelationId();
                }
                events.add(eventFromFile);
            }
        }
        return events;
    }

    private List<String> getLinesFromFile(File file, FileUtil fileUtil) {
        List<String> eventsString;
        try {
            eventsString = fileUtil.readLinesFromFile(file);
        } catch (Exception e) {
            eventsString = new ArrayList<>();
            mTracer.traceError(e);
        }
        return eventsString;
    }

    private EventFromFile parseForEvent(String eventString) {
        EventFromFile eventFromFile = null;
        try {
            eventFromFile = GlobalGson.INSTANCE.fromJson(eventString, EventFromFile.class);
        } catch (Exception e) {
            mTracer.traceError(e);
        }
        return eventFromFile;
    }
}
