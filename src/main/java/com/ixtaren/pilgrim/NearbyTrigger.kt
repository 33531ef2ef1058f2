/*
 * Builds a nearby-place trigger from a place type, a 24-character id and an optional radius, and
 * renders it as one comma-separated line. The constructor checks the id and replaces an
 * out-of-range radius once, and toString only reads the stored fields.
 */
package com.ixtaren.pilgrim

import java.util.Locale

class NearbyTrigger @JvmOverloads constructor(type: TriggerPlaceType, id: String?, radius: Int = DEFAULT_ENTER_NEAR_RADIUS_METERS) : Trigger(type, id) {

    private val motionType: NearbyTriggerMotionType
    private val constraintType: NearbyTriggerConstraintType
    private val radius: Int

    init {

        // A null id, or one of any length other than 24 characters, throws, so no instance exists
        // with a malformed id.
        if (id == null || id.length != 24) {
            throw RuntimeException("Invalid id")
        }

        this.motionType = NearbyTriggerMotionType.STOPPED
        this.constraintType = NearbyTriggerConstraintType.RADIUS
        // Both bounds are exclusive: a radius of 100 or 1609 becomes -1, while 101 is kept.
        if (radius > MIN_ENTER_NEAR_RADIUS_METERS && radius < MAX_ENTER_NEAR_RADIUS_METERS) {
            this.radius = radius
        } else {
            this.radius = DEFAULT_ENTER_NEAR_RADIUS_METERS
        }
    }

    override fun toString(): String {
        // Output order is motion,type,id,constraint,radius, e.g. stopped,<type>,<id>,radius,500
        // for radius 500.
        return StringBuilder(48)
                .append(this.motionType.toString().lowercase(Locale.US)).append(",")
                .append(this.type.toString().lowercase(Locale.US)).append(",")
                .append(this.id).append(",")
                .append(this.constraintType.toString().lowercase(Locale.US))
                .append(",")
                .append(this.radius).toString()
    }

    private enum class NearbyTriggerMotionType {
        STOPPED
    }

    private enum class NearbyTriggerConstraintType {
        RADIUS
    }

    companion object {

        private val MAX_ENTER_NEAR_RADIUS_METERS = 1609
        private val MIN_ENTER_NEAR_RADIUS_METERS = 100
        private val DEFAULT_ENTER_NEAR_RADIUS_METERS = -1
    }
}
