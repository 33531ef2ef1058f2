/*
 * Turns an activity recognition result into a map holding one confidence per fixed activity label,
 * the label with the highest confidence and its value, and the correlation ids and visit id, then
 * writes that map as JSON. The map is filled once in the constructor, which takes the item's time
 * from the result and the given eventDate as creation time. Equality and hashing combine the base
 * item's fields with the map and the most-probable values.
 */
package com.talvato.android.quinoa.lib.components.activity;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Object used to wrap an activity event
 */
public class ActivityEventItem extends BaseEventItem {

    /**
     * Holds eight activity labels, mp_name, mp_confidence, correlation_id, parent_correlation_id
     * and visit_id; as a HashMap its iteration order, and so the JSON key order, is not fixed.
     */
    private final Map<String, Object> mDetails = new HashMap<>();
    private String mMostProbableActivity = "";
    /**
     * Starting at -1 means any confidence of 0 or more replaces it on the first label checked, so
     * mp_name ends up as a label rather than the empty string.
     */
    private int mMostProbableConfidence = -1;

    /**
     * Constructor for an ActivityEventItem.  Parses the ActivityRecognitionResult to generate the details
     * @param eventDate the time this item was created
     * @param result the ActivityRecognitionResult to parse the details from
     * @param correlationId the current correlation id
     * @param parentCorrelationId the current parent correlation id
     * @param visitId the current visit id
     */
    public ActivityEventItem(Date eventDate, ActivityRecognitionResult result, String correlationId,
                             String parentCorrelationId, long visitId) {
        // super must run first because addActivitiesToDetailsMap reads the correlation ids and
        // visit id that the base constructor stores.
        super(new Date(result.getTime()), eventDate, SensorEventType.ACTIVITY, correlationId, parentCorrelationId, visitId);

        addActivitiesToDetailsMap(result);
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        // Serialised through the shared Gson instance as a plain Map, so numbers and strings
        // appear as JSON values under their keys.
        GlobalGson.INSTANCE.toJson(mDetails, Map.class, writer);
    }

    private void addActivitiesToDetailsMap(ActivityRecognitionResult sensorEvent) {
        // The call order decides ties, because only a strictly higher confidence replaces the
        // leader: with car 40 and walk 40 as the top scores, mp_name becomes "car".
        addActivityToDetailsMap("car", DetectedActivity.IN_VEHICLE, sensorEvent);
        addActivityToDetailsMap("bike", DetectedActivity.ON_BICYCLE, sensorEvent);
        addActivityToDetailsMap("foot", DetectedActivity.ON_FOOT, sensorEvent);
        addActivityToDetailsMap("run", DetectedActivity.RUNNING, sensorEvent);
        addActivityToDetailsMap("still", DetectedActivity.STILL, sensorEvent);
        addActivityToDetailsMap("tilt", DetectedActivity.TILTING, sensorEvent);
        addActivityToDetailsMap("unknown", DetectedActivity.UNKNOWN, sensorEvent);
        addActivityToDetailsMap("walk", DetectedActivity.WALKING, sensorEvent);

        // add the most probable activity details
        mDetails.put("mp_name", mMostProbableActivity);
        mDetails.put("mp_confidence", mMostProbableConfidence);
        // Copied from the base class fields, so the JSON repeats the same ids the base item holds.
        mDetails.put("correlation_id", mCorrelationId);
        mDetails.put("parent_correlation_id", mParentCorrelationId);
        mDetails.put("visit_id", mVisitId);
    }

    private void addActivityToDetailsMap(String activity, int detectedActivityCode,
                                         ActivityRecognitionResult activityRecognitionResult) {
        // Every label gets a map entry whatever confidence the result reports for it, so the map
        // always has the same eight activity keys.
        int confidence = activityRecognitionResult.getActivityConfidence(detectedActivityCode);
        mDetails.put(activity, confidence);
        if (confidence > mMostProbableConfidence) {
            mMostProbableConfidence = confidence;
            mMostProbableActivity = activity;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityEventItem)) return false;
        if (!super.equals(o)) return false;

        ActivityEventItem that = (ActivityEventItem) o;

        if (mMostProbableConfidence != that.mMostProbableConfidence) return false;
        // Compares the whole details map, including the id entries, so items from identical
        // results under different visit ids are unequal.
        if (mDetails != null ? !mDetails.equals(that.mDetails) : that.mDetails != null)
            return false;
        return !(mMostProbableActivity != null ? !mMostProbableActivity.equals(that.mMostProbableActivity) : that.mMostProbableActivity != null);

    }

    @Override
    public int hashCode() {
        // Starts from the base hash so the fields compared in super.equals also feed the hash.
        int result = super.hashCode();
        result = 31 * result + (mDetails != null ? mDetails.hashCode() : 0);
        result = 31 * result + (mMostProbableActivity != null ? mMostProbableActivity.hashCode() : 0);
        result = 31 * result + mMostProbableConfidence;
        return result;
    }

    @Override
    public String toString() {
        return "ActivityEventItem{" +
                "mDetails=" + mDetails +
                ", mMostProbableActivity='" + mMostProbableActivity + '\'' +
                ", mMostProbableConfidence=" + mMostProbableConfidence +
                "} " + super.toString();
    }
}
