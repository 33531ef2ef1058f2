package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.FlowCollector

// Maps each upstream value to whether it is at or below -7000
internal class Threshold7000Collector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Int> {
    /**
     * Inclusive bound: -7000 emits true, while -6999 emits false; no values are dropped.
     */
    override suspend fun emit(value: Int) {
        // Emit true when threshold is reached
        collector.emit(value <= -7000)
    }
}
