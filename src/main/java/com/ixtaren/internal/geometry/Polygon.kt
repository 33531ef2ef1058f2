package com.ixtaren.internal.geometry

/**
 * A closed polygon (the last corner joins the first).
 */
class Polygon(private val points: List<Point>) {

    /** Even-odd rule: a point is inside when a ray from it crosses the edges an odd number of times. */
    fun contains(point: Point): Boolean {
        if (points.size < 3) return false
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val a = points[i]
            val b = points[j]
            if ((a.y > point.y) != (b.y > point.y) &&
                point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
