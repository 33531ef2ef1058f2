package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream value to whether it is at or below -2500
internal class Threshold2500Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Int> {
    /**
     * Values exactly at -2500 map to true, so the threshold is inclusive; every upstream value
     * yields one emission.
     */
    override suspend fun emit(value: Int) {
        // Emit true when threshold is reached
        collector.emit(value <= -2500)
    }
}
