/*
 * Chooses between timestamp-thinning and classifier-backed frame processing.
 */
package com.welrevik.video.capture.processor

enum class ProcessorType {
    Default, Advanced
}
