/*
 * Builds FrameProcessor instances: the public method chooses arguments from the deep-TV flag and
 * whether an interpreter exists. It then delegates to a private overload that logs the chosen
 * ProcessorType and constructs the matching class.
 */
package com.quanovia.quanovia.vision.capture.processor

import com.quanovia.quanovia.logging.Log
import org.tensorflow.lite.InterpreterApi

object FrameProcessorFactory {

    fun createFrameProcessor(
        modelAndVideoFrameWidth: Int,
        modelAndVideoFrameHeight: Int,
        useDeepTv: Boolean,
        numberOfOutputRows: Int?,
        numberOfOutputColumns: Int?,
        interpreterApi: InterpreterApi?
    ): FrameProcessor {
        // Deep TV is wired in only when the flag is set and an interpreter is present. Otherwise a
        // TensorFlowLite processor is still built, but with no interpreter or output shape, so its
        // isDeepTvEnabled is false and its process returns only a timestamped result.
        if (useDeepTv && interpreterApi != null) {
            return createFrameProcessor(
                ProcessorType.TensorFlowLite,
                modelAndVideoFrameWidth,
                modelAndVideoFrameHeight,
                numberOfOutputRows,
                numberOfOutputColumns,
                interpreterApi
            )
        } else {
            return createFrameProcessor(
                ProcessorType.TensorFlowLite,
                modelAndVideoFrameWidth,
                modelAndVideoFrameHeight
            )
        }
    }

    private fun createFrameProcessor(
        type: ProcessorType,
        modelAndVideoFrameWidth: Int,
        modelAndVideoFrameHeight: Int,
        numberOfOutputRows: Int? = null,
        numberOfOutputColumns: Int? = null,
        interpreterApi: InterpreterApi? = null
    ): FrameProcessor {
        Log.i("welrevik-vision                 ", "Creating frame processor: $type")
        // Exhaustive when over ProcessorType, so adding a new enum value forces a branch here.
        return when (type) {
            ProcessorType.Naive -> NaiveFrameProcessor(
                modelAndVideoFrameWidth,
                modelAndVideoFrameHeight
            )

            ProcessorType.TensorFlowLite -> TensorFlowLiteFrameProcessor(
                modelAndVideoFrameWidth,
                modelAndVideoFrameHeight,
                numberOfOutputRows,
                numberOfOutputColumns,
                interpreterApi
            )
        }
    }
}
