/*
 * Maps each int to whether it is at least -57000, a higher bar than LowerThresholdCollector uses;
 * for example, -60000 gives false.
 */
package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.FlowCollector

class ThresholdCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        val is_above_threshold = -57000 <= value
        downstream.emit(is_above_threshold)
    }

}
