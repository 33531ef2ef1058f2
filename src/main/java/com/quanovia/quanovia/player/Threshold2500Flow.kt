package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits whether each upstream value is at or below -2500
class Threshold2500Flow(
    private val upstream: Flow<Int>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Wrapping keeps the flow cold: each collect starts a fresh upstream collection.
        upstream.collect(Threshold2500Collector(collector))
    }
}
