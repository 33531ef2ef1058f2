/*
 * A boolean flow that, when collected, collects its int upstream through ThresholdCollector, so
 * each upstream value yields one boolean.
 */
package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThresholdFlow(
    private val upstream: Flow<Int>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            ThresholdCollector(
                downstream = collector,
            )
        )
    }

}
