package com.ixtaren.internal.clustering

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.data.db.tables.RegionHistoryTable.RegionHistoryItem
import com.ixtaren.internal.util.CachedFileUtil
import com.ixtaren.internal.util.DistanceUtils
import com.ixtaren.internal.util.MathUtils
import com.ixtaren.pilgrim.LocationType
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Finds the user's regular places (home, work) from the history of usable locations: the pings
 * (one per 15-minute bucket) are clustered with k-means; a cluster counts when it has enough pings
 * over enough distinct days, and its type comes from the hours of the week its pings fall in.
 */
internal object RegionAggregator {
    private const val FILE = "regions.json"
    private const val VERSION = 1
    private val TYPE = object : TypeToken<List<PassiveCluster>>() {}

    /** The computed regions that are sure enough, or an empty list with too little history. */
    @JvmStatic
    fun calculateRegions(history: List<RegionHistoryItem>): List<PassiveCluster> {
        val bucketMillis = TimeUnit.MINUTES.toMillis(KMeansConstants.MINUTES_PER_BUCKET.toLong())
        val pings = history.distinctBy { it.timestamp / bucketMillis }
        if (pings.size < KMeansConstants.NUM_PINGS_THRESHOLD) return emptyList()

        val sample = pings.map { Pair(it.lat, it.lng) }
        val numClusters = min(KMeansConstants.MAX_CLUSTERS, sample.distinct().size)
        val memberships = MathUtils.kMeansClustering(MathUtils.DEFAULT_RNG, sample, numClusters)

        return (0 until numClusters).mapNotNull { cluster ->
            val members = pings.filterIndexed { index, _ -> memberships[index].members[cluster] == 1.0 }
            if (members.isEmpty()) return@mapNotNull null
            val lat = members.map { it.lat }.average()
            val lng = members.map { it.lng }.average()
            // Pings far from the centre do not belong to the place.
            val near = members.filter {
                DistanceUtils.haversineMetres(lat, lng, it.lat, it.lng) <= KMeansConstants.CLUSTER_DISTANCE_LIMIT_METERS
            }
            val days = near.map { TimeUnit.MILLISECONDS.toDays(it.timestamp) }
            val spanDays = if (days.isEmpty()) 0L else days.max() - days.min()
            if (near.size < 2 ||
                days.distinct().size < KMeansConstants.MIN_DISTINCT_DAYS_PER_CLUSTER ||
                spanDays < KMeansConstants.PING_SPAN_DAYS_THRESHOLD
            ) return@mapNotNull null

            val probability = near.size.toDouble() / pings.size
            if (probability < KMeansConstants.MIN_CONFIDENT_REGION_PROBABILITY) return@mapNotNull null

            val hours = near.map { hourOfWeek(it.timestamp) }
            val home = hours.count { it in KMeansConstants.HOME_HOURS_BUCKET }.toDouble() / near.size
            val work = hours.count { it in KMeansConstants.WORK_HOURS_BUCKET }.toDouble() / near.size
            val (type, secondaryType) = when {
                home >= work && home >= KMeansConstants.MIN_CONFIDENT_VENUE_TYPE_PROBABILITY ->
                    LocationType.HOME to if (work >= KMeansConstants.MIN_CONFIDENT_VENUE_TYPE_PROBABILITY) LocationType.WORK else LocationType.NONE
                work >= KMeansConstants.MIN_CONFIDENT_VENUE_TYPE_PROBABILITY ->
                    LocationType.WORK to if (home >= KMeansConstants.MIN_CONFIDENT_VENUE_TYPE_PROBABILITY) LocationType.HOME else LocationType.NONE
                else -> LocationType.NONE to LocationType.NONE
            }
            PassiveCluster(near.map { it.lat }.average(), near.map { it.lng }.average(), probability, type, secondaryType)
        }.sortedByDescending { it.probability }
    }

    @JvmStatic
    fun saveRegions(context: Context, regions: List<PassiveCluster>) {
        CachedFileUtil.save(context, FILE, VERSION, regions, TYPE)
    }

    /**
     * The nearest stored region the location lies in: within 3 accuracy radii of its centre, at
     * least 50 m and at most 200 m. Null when there is none.
     */
    @JvmStatic
    fun findClusterForLocation(context: Context, location: FoursquareLocation): PassiveCluster? {
        val regions = CachedFileUtil.load(context, FILE, VERSION, TYPE, true) ?: return null
        val limit = min(
            KMeansConstants.VENUE_DISTANCE_LIMIT.toDouble(),
            max(KMeansConstants.VENUE_DISTANCE_MIN.toDouble(), location.accuracy * KMeansConstants.VENUE_DISTANCE_HACC_FACTOR)
        )
        return regions
            .map { it to DistanceUtils.haversineMetres(it.lat, it.lng, location.lat, location.lng) }
            .filter { it.second <= limit }
            .minByOrNull { it.second }
            ?.first
    }

    /** Day of the week (0 = Sunday) times 24 plus the hour, in the device's time zone. */
    private fun hourOfWeek(timestamp: Long): Int {
        val calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
        return (calendar.get(Calendar.DAY_OF_WEEK) - 1) * 24 + calendar.get(Calendar.HOUR_OF_DAY)
    }
}
