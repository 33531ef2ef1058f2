package com.talvato.android.quinoa.lib.visitannotator;

import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

/**
 * Interface used for adding annotation events to visit event collections
 */
public interface VisitAnnotator {


    /**
     * A file that already holds an event of this type is skipped for this annotator.
     */
    SensorEventType getAnnotationEventType();

    /**
     * Return null to signal failure. The file then counts as not annotated.
     */
    BaseEventItem buildAnnotationEventItem(ParsedEventFileData parsedEventFileData);
}
