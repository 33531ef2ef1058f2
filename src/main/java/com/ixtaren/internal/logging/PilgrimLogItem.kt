/*
 * Holds one log record: its creation time plus optional location, battery, motion and speed
 * details and free-form notes, which callers fill in through setters. Location values count as
 * present only after a non-null location is passed in, which locationSet tracks. setMotionStatus
 * also copies the polling interval and stop-detection thresholds from settings when it is called,
 * so later changes to settings do not alter a recorded item.
 */
package com.ixtaren.internal.logging

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.pilgrim.PilgrimLogEntry

class PilgrimLogItem(val settings: PilgrimSettings) : PilgrimLogEntry {
    /**
     * Captured when the item is constructed, not when it is filled in.
     */
    val time: Long = System.currentTimeMillis()
    private var locationTime: Long = 0
    var lat: Double = 0.toDouble()
        private set
    var lng: Double = 0.toDouble()
        private set
    private var accuracy: Double = 0.toDouble()
    private var battery: Int = 0
    private var trigger: String? = null
    private var motion: String? = null
    private var speed: Double = 0.toDouble()
    private var algo: String? = null
    private var notes: String? = null
    private var pollingIntervalInSeconds: Long = 0
    private var lowSpeedThres: Double = 0.toDouble()
    private var highSpeedThres: Double = 0.toDouble()

    private var locationSet = false

    /**
     * Before any location is set, this returns a location at 0,0 with time 0, so check hasLocation
     * first.
     */
    override fun getLocation(): FoursquareLocation {
        return FoursquareLocation(lat, lng).time(locationTime)
    }

    fun hasLocation(): Boolean {
        return locationSet
    }

    private val usedForSpeed = true

    init {
        setTrigger(null)
        setMotion(null)
    }

    /**
     * Notes build up over calls. The first message fills an empty note, and later ones are joined
     * with a newline and a space, so "a" then "b" gives "a\n b".
     */
    override fun addNote(message: String?) {
        if (notes.isNullOrEmpty()) {
            notes = message
        } else {
            notes += "\n $message"
        }
    }

    override fun setBatteryLevel(battery: Int) {
        this.battery = battery
    }

    override fun setDidPingServer(ping: Boolean) {

    }
    override fun setLocationInfo(location: FoursquareLocation?) {
        if (location != null) {
            accuracy = location.accuracy
            lat = location.lat
            lng = location.lng
            locationTime = location.time
            locationSet = true
        }
    }

    override fun setMotionStatus(trigger: String?, speed: Double, motionStatus: String?, algo: String?) {
        pollingIntervalInSeconds = settings.pollingIntervalInSeconds
        // If no stop-detection config exists, both thresholds fall back to 0.0.
        lowSpeedThres = settings.stopDetect?.lowThres ?: 0.0
        highSpeedThres = settings.stopDetect?.highThres ?: 0.0
        setTrigger(trigger)
        this.speed = speed
        setMotion(motionStatus)
        this.algo = algo
    }

    fun setTrigger(trigger: String?) {
        this.trigger = trigger
    }

    fun setMotion(motion: String?) {
        this.motion = motion
    }

    override fun getMotion(): String? {
        return motion
    }

    override fun getTrigger(): String? {
        return trigger
    }

    override fun toString(): String {
        return toString(true)
    }

    fun toString(includeTimestamp: Boolean): String {
        val sb = StringBuilder()

        return sb.toString()
    }
}
