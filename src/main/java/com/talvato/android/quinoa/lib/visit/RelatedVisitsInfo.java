package com.talvato.android.quinoa.lib.visit;

import com.google.gson.annotations.SerializedName;

/**
 * The visit id and the event files of the arrival and the departure of one visit; stored as JSON
 * under the visit's parent correlation id.
 */
public class RelatedVisitsInfo {

    @SerializedName("visit_id")
    private long mVisitId;
    @SerializedName("arrival_filename")
    private String mArrivalVisitFilename;
    @SerializedName("departure_filename")
    private String mDepartureVisitFilename;

    public RelatedVisitsInfo(long visitId) {
        mVisitId = visitId;
    }

    public long getVisitId() {
        return mVisitId;
    }

    public String getArrivalVisitFilename() {
        return mArrivalVisitFilename;
    }

    public void setArrivalVisitFilename(String arrivalVisitFilename) {
        mArrivalVisitFilename = arrivalVisitFilename;
    }

    public String getDepartureVisitFilename() {
        return mDepartureVisitFilename;
    }

    public void setDepartureVisitFilename(String departureVisitFilename) {
        mDepartureVisitFilename = departureVisitFilename;
    }

    @Override
    public String toString() {
        return "RelatedVisitsInfo{" +
                "mVisitId=" + mVisitId +
                ", mArrivalVisitFilename='" + mArrivalVisitFilename + '\'' +
                ", mDepartureVisitFilename='" + mDepartureVisitFilename + '\'' +
                '}';
    }
}
