/*
 * Wraps timestamped Wi-Fi scans; toTrailPoint keeps only the scan list, dropping the timestamp.
 */
package com.ixtaren.internal.models

import com.ixtaren.internal.api.types.TrailPoint

class WifiTrailPoint constructor(val timestamp: Long, val wifi: List<WifiScanResult>) {
    fun toTrailPoint(): TrailPoint {
        return TrailPoint(null, null, wifi)
    }
}
