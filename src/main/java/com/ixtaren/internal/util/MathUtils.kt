/*
 * Numeric helpers: an exponential moving average over millisecond timestamps, k-means clustering
 * of coordinate pairs, medians of pre-ordered data, inclusive random integers and clamping. The
 * k-means routine seeds its means from spread-out sample points and refines them by repeated
 * nearest-mean assignment and averaging. It then labels each sample with a one-hot membership
 * vector through nearestClusterIndex. All distances come from DistanceUtils.distance.
 */
package com.ixtaren.internal.util

import kotlin.jvm.JvmStatic
import kotlin.math.exp
import kotlin.random.Random

object MathUtils {
  /**
   * One sample point plus a membership list holding 1.0 at its cluster's index and 0.0 elsewhere.
   */
  class PointWithMemberships {
    var point: Pair<Double, Double>? = null
    var members: List<Double> = listOf()
  }

  val DEFAULT_RNG = Random.Default

  /**
   * Pairs the point with its nearest mean's index; equality also updates the index, so the later
   * of tied means wins, and an empty means list yields -1.
   */
  private fun nearestClusterIndex(point: Pair<Double, Double>, means: List<Pair<Double, Double>>): Pair<Pair<Double, Double>, Int> {
    var minDistance = Double.POSITIVE_INFINITY
    var clusterIndex = -1

    (0 until means.size).forEach { index ->
      val distance = DistanceUtils.distance(point.first, point.second, means[index].first, means[index].second)
      minDistance = minOf(minDistance, distance)
      if (minDistance == distance)
        clusterIndex = index
    }
    return Pair(point, clusterIndex)
  }

  private fun isNearAnyPoint(point: Pair<Double, Double>, points: List<Pair<Double, Double>>): Boolean {
    points.forEach {
      val distance = DistanceUtils.distance(point.first, point.second, it.first, it.second)
      // A candidate closer than 1.0 to an existing mean counts as a duplicate seed.
      if (distance < 1.0)
        return true
    }
    return false
  }

  @JvmStatic
  fun emaWithAverage(average: Double, averageTimestamp: Double, value: Double, valueTimestamp: Double, tau: Double): Double {
    // Timestamps are divided by 1000 before differencing, so tau is in those units: a 10000 ms gap
    // with tau 10 gives factor -1, weighting the old average by about 0.368 and the new value by
    // about 0.632.
    val factor: Double = -1.0 * (valueTimestamp / 1000.0 - averageTimestamp / 1000.0) / tau
    val ema: Double = exp(factor) * average + (1 - exp(factor)) * value
    return ema
  }

  @JvmStatic
  fun kMeansClustering(random: Random, sample: List<Pair<Double, Double>>, numClusters: Int): List<PointWithMemberships> {
    // Must be positive whenever numClusters is, since Random.nextInt throws
    // IllegalArgumentException for a bound of zero.
    val sampleSize = sample.size
    var assignedMeans = mutableListOf<Pair<Double, Double>>()

    (0 until numClusters).forEach { ith ->
      var start = random.nextInt(sampleSize)
      var count = 0
      // Redraws the seed up to 2000 times while it lies near an already chosen mean, then accepts
      // whatever was drawn last.
      while (isNearAnyPoint(sample[start], assignedMeans) && count < 2000) {
        start = random.nextInt(sampleSize)
        count += 1
      }
      val samplePoint = sample[start]
      assignedMeans.add(samplePoint)
    }

    // Refine the means until they settle or 30 rounds have passed
    var deltaMean = 10000000000.0
    var counterMean = 0
    while (deltaMean > 0.00001 && counterMean < 30) {
      val nearestPointMean = (0 until sampleSize).map {
        val distances = assignedMeans.map { mean ->
          DistanceUtils.distance(sample[it].first, sample[it].second, mean.first, mean.second)
        }
        // minByOrNull keeps the first minimum, so ties here go to the lower cluster index.
        Pair(sample[it], distances.withIndex().minByOrNull { indexed -> indexed.value }?.index ?: -1)
      }

      val counts = mutableMapOf<Int, Int>()
      nearestPointMean.map { Pair(it.second, 1) }
        .groupBy { it.first }.forEach {
          counts[it.key] = it.value.map { value -> value.second }.sum()
        }

      var means = (0 until numClusters).map {
        Pair(0.0, 0.0)
      }.toMutableList()

      nearestPointMean.forEach {
        val current = means[it.second]
        means[it.second] = Pair(current.first + it.first.first, current.second + it.first.second)
      }

      // A cluster with no assigned points is reset to (0.0, 0.0) rather than keeping its previous
      // mean.
      means = means.mapIndexed { index, value ->
        if (counts.containsKey(index))
          Pair(value.first / counts[index]!!, value.second / counts[index]!!)
        else
          Pair(0.0, 0.0)
      }.toMutableList()

      val numerator = means.mapIndexed { index, value ->
        DistanceUtils.distance(value.first, value.second, assignedMeans[index].first, assignedMeans[index].second)
      }.sum()
      val denominator = numClusters
      // Average distance each mean moved this round; the loop stops once this is at most 0.00001.
      deltaMean = numerator / denominator

      assignedMeans = means.toMutableList()
      counterMean += 1
    }

    val numElements = sample.size
    val clusters = mutableListOf<PointWithMemberships>()
    (0 until numElements).forEach { ith ->
      clusters.add(PointWithMemberships())

      val point = sample[ith]
      clusters[ith].point = point

      val membership = mutableListOf<Double>()
      val nearest = nearestClusterIndex(point = point, means = assignedMeans)
      (0 until numClusters).forEach { clusterIndex ->
        if (clusterIndex == nearest.second)
          membership.add(1.0)
        else
          membership.add(0.0)
      }
      clusters[ith].members = membership
    }

    return clusters
  }

  @JvmStatic
  fun median(numbers: DoubleArray): Double {
    // Reads the middle of the array as given without sorting, so input must already be ordered:
    // [1, 3, 5, 7] gives (5 + 3) / 2 = 4, and an empty array throws.
    val median = if (numbers.size % 2 == 0) {
      ((numbers[numbers.size / 2]) + (numbers[numbers.size / 2 - 1])).toDouble() / 2.0
    } else {
      numbers[numbers.size / 2].toDouble()
    }
    return median
  }

  @JvmStatic
  fun randomNumberBetween(min: Int, max: Int): Int {
    return randomNumberBetween(DEFAULT_RNG, min, max)
  }

  @JvmStatic
  fun randomNumberBetween(rng: Random, min: Int, max: Int): Int {
    if (min > max) {
      throw IllegalArgumentException("min: $min larger than max: $max")
    }
    // nextInt's bound is exclusive, so adding 1 makes max reachable: min 3 and max 5 draw 0..2 and
    // return 3..5.
    var numberBetween = rng.nextInt(max - min + 1)
    return (min + numberBetween)
  }

  @JvmStatic
  fun median(numbers: List<Double>): Double {
    // Same rule as the array overload: the list must already be sorted.
    val median = if (numbers.size % 2 == 0) {
      (numbers[numbers.size / 2] + numbers[numbers.size / 2 - 1]) / 2.0
    } else {
      numbers[numbers.size / 2].toDouble()
    }
    return median
  }

  @JvmStatic
  fun clamp(value: Double, min: Double, max: Double): Double {
    // min is checked first, so if min exceeds max, a value below min returns min and one above max
    // returns max.
    if (value < min) {
      return min
    }
    if (value > max) {
      return max
    }
    return value
  }

  @JvmStatic
  fun clamp(value: Float, min: Float, max: Float): Float {
    if (value < min) {
      return min
    }
    if (value > max) {
      return max
    }
    return value
  }

  @JvmStatic
  fun clamp(value: Int, min: Int, max: Int): Int {
    if (value < min) {
      return min
    }
    if (value > max) {
      return max
    }
    return value
  }

  @JvmStatic
  fun clamp(value: Long, min: Long, max: Long): Long {
    if (value < min) {
      return min
    }
    if (value > max) {
      return max
    }
    return value
  }
}
