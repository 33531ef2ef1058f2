/*
 * Wraps a timestamped activity-transition event and converts it into a motion-only trail point
 * with no location part.
 */
package com.ixtaren.internal.models

import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.TrailPoint

data class TransitionActivityTrailPoint(val timestamp: Long, val activityEvent: String) {
    fun toTrailPoint(): TrailPoint {
        // valueOf throws when activityEvent names no MotionType constant.
        return TrailPoint(null,
                GoogleMotionReading.from(
                        timestamp,
                        GoogleMotionReading.MotionType.valueOf(activityEvent).detectedActivityType
                ))
    }
}
