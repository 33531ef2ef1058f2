package com.ixtaren.api.types

import com.google.android.gms.location.Priority

/**
 * Accuracy and power of a location request, with the fused provider's priority value.
 */
enum class LocationPriority(val systemValue: Int) {
    HIGH_ACCURACY(Priority.PRIORITY_HIGH_ACCURACY),
    BALANCED(Priority.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW_POWER(Priority.PRIORITY_LOW_POWER),
    NO_POWER(Priority.PRIORITY_PASSIVE)
}
