/*
 * Holds clustering thresholds and distance limits as JVM static values, and fills the home and
 * work hour-of-week index lists once, in the object's init block.
 */
package com.ixtaren.internal.clustering

object KMeansConstants {
    @JvmStatic
    val MINUTES_PER_BUCKET = 15
    @JvmStatic
    val NUM_PINGS_THRESHOLD = 20
    @JvmStatic
    val MIN_DISTINCT_DAYS_PER_CLUSTER = 3
    @JvmStatic
    val PING_SPAN_DAYS_THRESHOLD = 3
    @JvmStatic
    val CLUSTER_DISTANCE_LIMIT_METERS = 200
    @JvmStatic
    val EARTH_RADIUS_METERS = 6367000.0
    @JvmStatic
    @get:JvmName("MIN_CONFIDENT_REGION_PROBABILITY")
    val MIN_CONFIDENT_REGION_PROBABILITY = 0.05
    @JvmStatic
    val MIN_CONFIDENT_VENUE_TYPE_PROBABILITY = 0.15
    @JvmStatic
    val MAX_CLUSTERS = 20
    @JvmStatic
    val VENUE_DISTANCE_LIMIT = CLUSTER_DISTANCE_LIMIT_METERS
    @JvmStatic
    val VENUE_DISTANCE_MIN = 50
    @JvmStatic
    val VENUE_DISTANCE_HACC_FACTOR = 3.0

    // Hour-of-week indices (day * 24 + hour)
    @JvmStatic
    val WORK_HOURS_BUCKET = mutableListOf<Int>()
    @JvmStatic
    val HOME_HOURS_BUCKET = mutableListOf<Int>()

    init {
        val workHoursBucket = intArrayOf(9, 10, 11, 14, 15, 16, 17, 18)
        val homeHoursBucket = intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 21, 22, 23)
        // Home hours are 0–8 and 21–23 on each of the 7 days, so 84 entries; day 1 at hour 21
        // gives 45.
        for (i in 0..6) {
            for (j in 0..11) {
                HOME_HOURS_BUCKET.add(i * 24 + homeHoursBucket[j])
            }
            // Work hours go only to days 1 through 5, giving 40 entries; day 1 at hour 9 gives 33.
            if (i > 0 && i < 6) {
                for (k in 0..7) {
                    WORK_HOURS_BUCKET.add(i * 24 + workHoursBucket[k])
                }
            }
        }
    }
}
