/*
 * Maps each int to whether it is at least -61500 and passes that boolean downstream; for example,
 * -60000 gives true.
 */
package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.FlowCollector

class LowerThresholdCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        val is_above_threshold = -61500 <= value
        downstream.emit(is_above_threshold)
    }

}
