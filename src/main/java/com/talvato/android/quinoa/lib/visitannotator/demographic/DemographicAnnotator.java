/*
 * Builds one demographic event item per parsed visit. Each item is stamped with the build time and
 * carries the visit's correlation id, parent correlation id and visit id, plus the DemographicData
 * given at construction. getAnnotationEventType reports DEMOGRAPHIC_EVENT, identifying the kind of
 * item this annotator yields.
 */
package com.talvato.android.quinoa.lib.visitannotator.demographic;

import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.demographic.DemographicEventItem;
import com.talvato.android.quinoa.lib.visitannotator.ParsedEventFileData;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotator;

import java.util.Date;

/**
 * Responsible for creating sensor event items that represent demographic data of a user.
 *
 */
public class DemographicAnnotator implements VisitAnnotator {

    /**
     * This one object is attached to every item the annotator builds.
     */
    private DemographicData mDemographicData;


    /**
     * Public constructor for the class
     *
     * @param demographicData demographic data attached to every built event item
     */
    public DemographicAnnotator(DemographicData demographicData) {
        mDemographicData = demographicData;
    }

    @Override
    public BaseEventItem buildAnnotationEventItem(ParsedEventFileData parsedEventData) {
        // new Date() records when the item is built, not when the visit's events happened.
        return new DemographicEventItem(new Date(), parsedEventData.getCorrelationId(),
                parsedEventData.getParentCorrelationId(), parsedEventData.getVisitId(),mDemographicData);
    }

    @Override
    public SensorEventType getAnnotationEventType() {
        return SensorEventType.DEMOGRAPHIC_EVENT;
    }
}
