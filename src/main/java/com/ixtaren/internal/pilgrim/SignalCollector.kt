package com.ixtaren.internal.pilgrim

import com.ixtaren.internal.api.types.GoogleMotionReading

/**
 * The latest signals the providers collected, shared with the ones that record locations.
 */
class SignalCollector {
    @Volatile
    var motionReading: GoogleMotionReading? = null
}
