/*
 * Links one visit event, identified by its parent correlation id, visit id and arrival or
 * departure type, to its event data file through a shared VisitEventsInfoKeeper. The file name is
 * recorded in that keeper once per instance. It is read back by looking up the related-visits
 * entry for the parent correlation id and choosing the arrival or departure name by type.
 */
package com.talvato.android.quinoa.lib.visit;

import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.events.EventDataFileKeeper;

import java.io.File;

public class VisitEventDataFileKeeper implements EventDataFileKeeper {

    /**
     * Set after the first save so that later saves through this instance are ignored.
     */
    private boolean mSaved;
    private VisitType mVisitType;
    private VisitEventsInfoKeeper mVisitEventsInfoKeeper;
    private String mVisitParentCorrelationId;
    private long mVisitId;

    public VisitEventDataFileKeeper(VisitEventsInfoKeeper visitEventsInfoKeeper,
                                    String visitParentCorrelationId, long visitId,
                                    VisitType visitType) {
        mVisitEventsInfoKeeper = visitEventsInfoKeeper;
        mVisitParentCorrelationId = visitParentCorrelationId;
        mVisitId = visitId;
        mVisitType = visitType;
    }

    @Nullable
    @Override
    public String getCurrentFileName() {
        // A null map means no visit info is stored yet, so there is no file name.
        if (mVisitEventsInfoKeeper.getVisitsInfoByParentCorrelationIds() == null) {
            return null;
        }
        RelatedVisitsInfo relatedVisitsInfo =
            mVisitEventsInfoKeeper.getVisitsInfoByParentCorrelationIds().get(mVisitParentCorrelationId);
        if (relatedVisitsInfo == null) {
            return null;
        } else if (mVisitType == VisitType.ARRIVAL) {
            return relatedVisitsInfo.getArrivalVisitFilename();
        } else if (mVisitType == VisitType.DEPARTURE) {
            return relatedVisitsInfo.getDepartureVisitFilename();
        } else {
            return null;
        }
    }

    @Override
    public boolean saveCurrentFileName(String fileName) {
        if (!mSaved) {
            mVisitEventsInfoKeeper.saveVisitInfo(mVisitParentCorrelationId, mVisitId, mVisitType, fileName);
            mSaved = true;
        }
        return false;
    }

    @Override
    public File getCurrentFile() {
        String filename = getCurrentFileName();
        if (filename == null) {
            return null;
        } else {
            File file = new File(filename);
            // A name whose file no longer exists on disk is reported as null, the same as having
            // no name.
            return file.exists() ? file : null;
        }
    }

    @Override
    public boolean resetFileName() {
        return false;
    }
}
