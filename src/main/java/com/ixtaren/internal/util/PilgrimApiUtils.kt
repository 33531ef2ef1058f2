package com.ixtaren.internal.util

import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.TrailPoint
import com.ixtaren.internal.data.db.tables.BeaconTrailsTable
import com.ixtaren.internal.data.db.tables.LocationHistoryTable
import com.ixtaren.internal.data.db.tables.TransitionActivityTable
import com.ixtaren.internal.data.db.tables.WifiTrailsTable
import com.ixtaren.internal.models.LocationHistoryPoint
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

object PilgrimApiUtils {
    private val TRAIL_TYPE = object : TypeToken<List<TrailPoint>>() {}

    /**
     * The stored trail of the last [minutes] minutes (locations, activities, wifi and beacon scans)
     * as JSON; null when there is none.
     */
    @JvmStatic
    fun getTrailsData(services: PilgrimServiceContainer.PilgrimServices, minutes: Int): String? {
        val since = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes.toLong())
        val db = services.databaseProvider()
        val points = db.getTable(LocationHistoryTable::class.java).getLocationsSince(since).map { it.toTrailPoint() } +
            db.getTable(TransitionActivityTable::class.java).getActivitiesSince(since).mapNotNull {
                try { it.toTrailPoint() } catch (e: IllegalArgumentException) { null }
            } +
            db.getTable(WifiTrailsTable::class.java).getWifiTrailPoints(since, Long.MAX_VALUE).map { it.toTrailPoint() } +
            db.getTable(BeaconTrailsTable::class.java).getBeaconTrailPoints(since).map { it.toTrailPoint() }
        return if (points.isEmpty()) null else Fson.toJson(points, TRAIL_TYPE)
    }

    /** The trail points as gzipped JSON in Base64; empty when they cannot be compressed. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getTrailForApi(settings: PilgrimSettings, points: List<LocationHistoryPoint>): String {
        val gzipped = StringUtils.gzip(Fson.toJson(points.map { it.toTrailPoint() }, TRAIL_TYPE)) ?: return ""
        return String(Base64Utils.encode(gzipped))
    }
}
