/*
 * Result of one EventFileParser.parse call: every parsed event in file order, plus the visit id
 * and both correlation ids from the last event that had details. VisitAnnotatorManager scans the
 * events to decide which annotators still need to run and hands the whole object to each
 * annotator's buildAnnotationEventItem. getEvents returns the stored list itself, so a change made
 * through it shows in this object.
 */
package com.talvato.android.quinoa.lib.visitannotator;

import java.util.List;

/**
 * Event data model
 */
public class ParsedEventFileData {

    /**
     * EventFileParser always passes its own ArrayList here, possibly empty but not null; equals
     * and hashCode still handle null.
     */
    private List<EventFromFile> mEvents;
    /**
     * Visit id 0 with null ids means no event carried details or the file could not be read.
     */
    private int mVisitId;
    private String mCorrelationId;
    private String mParentCorrelationId;

    public ParsedEventFileData(List<EventFromFile> events, int visitId, String correlationId, String parentCorrelationId) {
        mEvents = events;
        mVisitId = visitId;
        mCorrelationId = correlationId;
        mParentCorrelationId = parentCorrelationId;
    }

    public List<EventFromFile> getEvents() {
        return mEvents;
    }

    public int getVisitId() {
        return mVisitId;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public String getParentCorrelationId() {
        return mParentCorrelationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParsedEventFileData that = (ParsedEventFileData) o;

        // List equality compares events pairwise in order, so the same events in a different order
        // are unequal.
        if (mVisitId != that.mVisitId) return false;
        if (mEvents != null ? !mEvents.equals(that.mEvents) : that.mEvents != null) return false;
        if (mCorrelationId != null ? !mCorrelationId.equals(that.mCorrelationId) : that.mCorrelationId != null)
            return false;
        return !(mParentCorrelationId != null ? !mParentCorrelationId.equals(that.mParentCorrelationId) : that.mParentCorrelationId != null);

    }

    @Override
    public int hashCode() {
        // Starts from the list hash and mixes in the remaining fields with 31 * result, covering
        // the same four fields that equals compares.
        int result = mEvents != null ? mEvents.hashCode() : 0;
        result = 31 * result + mVisitId;
        result = 31 * result + (mCorrelationId != null ? mCorrelationId.hashCode() : 0);
        result = 31 * result + (mParentCorrelationId != null ? mParentCorrelationId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ParsedEventFileData{" +
                "mEvents=" + mEvents +
                ", mVisitId=" + mVisitId +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mParentCorrelationId='" + mParentCorrelationId + '\'' +
                '}';
    }
}
