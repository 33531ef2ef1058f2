/*
 * Maps a boolean flag to a ProcessorType and builds the matching processor: the timestamp-based
 * one, or a classifier-backed one. The Context is read only on the classifier path, where a new
 * classifier is created from the app's assets on every call.
 */
package com.welrevik.video.capture.processor

import android.content.Context
import com.welrevik.video.deep.TensorFlowImageClassifier

object FrameProcessorFactory {

    fun createFrameProcessor(context: Context, useDeepTv: Boolean): FrameProcessor {
        return if (useDeepTv) {
            createFrameProcessor(
                ProcessorType.Advanced,
                context
            )
        } else
            createFrameProcessor(
                ProcessorType.Default,
                context
            )

    }

    private fun createFrameProcessor(processorType: ProcessorType, context: Context): FrameProcessor {
        return when (processorType) {
            ProcessorType.Default -> {
                DefaultFrameProcessor()
            }

            ProcessorType.Advanced -> {
                val assets = context.assets
                // Each call creates a fresh classifier; nothing is cached between calls.
                val classifier = TensorFlowImageClassifier.create(assets)
                AdvanceFrameProcessor(classifier)
            }
        }
    }
}
