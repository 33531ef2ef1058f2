package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits whether each upstream value is at or below -7000
class Threshold7000Flow(
    private val upstream: Flow<Int>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect re-collects upstream, so any upstream side effects repeat per collector.
        upstream.collect(Threshold7000Collector(collector))
    }
}
