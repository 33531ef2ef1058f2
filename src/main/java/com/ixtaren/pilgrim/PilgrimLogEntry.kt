package com.ixtaren.pilgrim

import com.ixtaren.api.FoursquareLocation

/**
 * One entry of the SDK's activity log: what triggered the processing, the motion found, the
 * location used and free notes.
 */
interface PilgrimLogEntry {
    fun getLocation(): FoursquareLocation
    fun addNote(message: String?)
    fun setBatteryLevel(battery: Int)
    fun setDidPingServer(ping: Boolean)
    fun setLocationInfo(location: FoursquareLocation?)
    fun setMotionStatus(trigger: String?, speed: Double, motionStatus: String?, algo: String?)
    fun getMotion(): String?
    fun getTrigger(): String?
}
