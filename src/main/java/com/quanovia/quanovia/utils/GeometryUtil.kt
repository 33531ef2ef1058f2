/*
 * Kotlin extensions for PointF and RectF that compute distance, center, area and scaled copies,
 * and that choose rectangles from a list. The lookup helpers measure each rectangle by the
 * distance from its center to a point, or by whether it lies inside another rectangle.
 */
package com.quanovia.quanovia.utils

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.sqrt

object GeometryUtil {

    fun PointF.distanceTo(other: PointF): Float {
        // Euclidean distance; from (0,0) to (3,4) it gives 5.
        return sqrt(
            (this.x - other.x) * (this.x - other.x) +
                (this.y - other.y) * (this.y - other.y)
        )
    }

    fun RectF.centerPoint(): PointF {
        return PointF(this.centerX(), this.centerY())
    }

    fun RectF.area(): Float {
        return this.width() * this.height()
    }

    fun RectF.scaled(scale: Float): RectF {
        // Copies the rectangle and multiplies each edge, which scales about the origin rather than
        // the center: (10,10,20,20) at scale 2 becomes (20,20,40,40).
        return RectF(this).apply {
            left *= scale
            top *= scale
            right *= scale
            bottom *= scale
        }
    }

    fun List<RectF>.findIndexOfClosestToOrNull(point: PointF): Int? {
        if (this.isEmpty()) {
            return null
        }
        var closestRectIndex = -1
        var closestDistance = Float.MAX_VALUE
        this.forEachIndexed { index, rectF ->
            rectF.centerPoint().distanceTo(point).also { distance ->
                if (distance < closestDistance) {
                    closestDistance = distance
                    closestRectIndex = index
                }
            }
        }
        if (closestRectIndex == -1) {
            return null
        }
        return closestRectIndex
    }

    fun List<RectF>.findClosestToOrNull(point: PointF): RectF? {
        // A single rectangle is returned without measuring it; an empty list yields null from
        // minByOrNull.
        if (this.size == 1) {
            return this.first()
        }
        return this.minByOrNull { it.centerPoint().distanceTo(point) }
    }

    fun List<RectF>.findIndexOfFirstContainedIn(rect: RectF): Int {
        // Returns -1 when no rectangle in the list lies inside rect.
        return this.indexOfFirst { rect.contains(it) }
    }
}
