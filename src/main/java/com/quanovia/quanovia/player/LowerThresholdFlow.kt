/*
 * A boolean flow that, when collected, collects its int upstream through LowerThresholdCollector
 * and emits one boolean per value.
 */
package com.quanovia.quanovia.player

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LowerThresholdFlow(
    private val upstream: Flow<Int>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            LowerThresholdCollector(
                downstream = collector,
            )
        )
    }

}
