/*
 * Lists the processor kinds the factory's private overload can construct.
 */
package com.quanovia.quanovia.vision.capture.processor

enum class ProcessorType {
    Naive,
    TensorFlowLite,
}
