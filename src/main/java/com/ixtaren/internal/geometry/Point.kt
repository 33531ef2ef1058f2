package com.ixtaren.internal.geometry

/** A point of the plane; the SDK uses x for latitude and y for longitude. */
data class Point(val x: Double, val y: Double)
