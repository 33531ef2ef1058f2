package com.ixtaren.internal.api.types

/**
 * The beacon formats the SDK reports.
 */
enum class BeaconType {
    IBEACON,
    ALTBEACON,
    EDDYSTONE_UID,
    EDDYSTONE_URL,
    RUUVITAG
}
