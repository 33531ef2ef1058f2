/*
 * Runs a TensorFlow Lite detection model on each frame. process normalizes the RGB bytes to floats
 * with OpenCV, feeds them to the interpreter as a fixed-shape tensor, and splits the selected
 * output boxes into the TV and logo lists of the FrameResult. Without an output shape it returns a
 * result carrying only the timestamp.
 */
package com.quanovia.quanovia.vision.capture.processor

import com.quanovia.quanovia.vision.entities.FrameResult
import com.quanovia.quanovia.vision.entities.VisionFrame
import com.quanovia.quanovia.vision.util.ClassificationUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.tensorflow.lite.DataType
import org.tensorflow.lite.InterpreterApi
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer

open class TensorFlowLiteFrameProcessor(
    private val inputImageWidth: Int = 640,
    private val inputImageHeight: Int = 640,
    private val numberOfOutputRows: Int? = null,
    private val numberOfOutputColumns: Int? = null,
    private val interpreterApi: InterpreterApi? = null
) : FrameProcessor {
    override val isDeepTvEnabled: Boolean
        get() = interpreterApi != null

    // Converts an RGB888 frame into a buffer of floats scaled to 0..1
    private fun normalizeRgb888ByteBuffer(
        byteBuffer: ByteBuffer,
        imageWidth: Int,
        imageHeight: Int
    ): ByteBuffer {
        byteBuffer.rewind()
        // Rows are height and columns are width, with three 8-bit channels. array() needs an
        // array-backed buffer, which ByteBuffer.wrap in process supplies.
        val mat = Mat(imageHeight, imageWidth, CvType.CV_8UC3)
        mat.put(0, 0, byteBuffer.array())
        val matNormalizedFloat = Mat()
        mat.convertTo(
            matNormalizedFloat,
            CvType.CV_32FC3,
            1.0 / 255.0
        )
        // Each float takes four bytes, so a 640x640 frame gives 1,228,800 floats and a
        // 4,915,200-byte buffer.
        val inputBuffer =
            ByteBuffer.allocate(matNormalizedFloat.total().toInt() * matNormalizedFloat.channels() * 4)
                .order(ByteOrder.nativeOrder())
        val floatBuffer = inputBuffer.asFloatBuffer()
        val floatArray =
            FloatArray(matNormalizedFloat.total().toInt() * matNormalizedFloat.channels())
        matNormalizedFloat[0, 0, floatArray]
        // Mats hold native memory, so they are released once their floats have been copied out.
        mat.release()
        matNormalizedFloat.release()
        floatBuffer.put(floatArray)
        inputBuffer.rewind()
        return inputBuffer
    }

    override fun process(frame: VisionFrame): FrameResult {
        // Width and height are non-null Ints, so only a missing row or column count triggers this
        // early return.
        if (listOf(inputImageWidth, inputImageHeight, numberOfOutputRows, numberOfOutputColumns).any { it == null }) {
            return FrameResult(frame.timestamp)
        }
        val imageBuffer = ByteBuffer.wrap(frame.image)
        val bitmapNormalized = normalizeRgb888ByteBuffer(
            imageBuffer,
            frame.size.width,
            frame.size.height
        )

        // loadBuffer needs the normalized frame to hold exactly 3*width*height floats, so the
        // frame size must match the model input size.
        val inputFeature0 = TensorBuffer.createFixedSize(
            intArrayOf(1, 3, inputImageWidth, inputImageHeight),
            DataType.FLOAT32
        )
        inputFeature0.loadBuffer(bitmapNormalized)
        val outputFeature0 = TensorBuffer.createFixedSize(
            intArrayOf(1, numberOfOutputRows ?: 0, numberOfOutputColumns ?: 0),
            DataType.FLOAT32
        )
        interpreterApi?.run(
            inputFeature0.buffer,
            outputFeature0.buffer
        )
        // Rewinding after run leaves both buffers positioned at the start for later reads.
        inputFeature0.buffer.rewind()
        outputFeature0.buffer.rewind()

        val frameResult =
            FrameResult()

        val outputArray = outputFeature0.floatArray
        val selectedBoxes = ClassificationUtil.calculateSelectedBoxes(outputArray)

        // Scores become truncated percentages, so 0.876 becomes 87. Locations and scores stay
        // index-aligned.
        selectedBoxes.filter {
            ClassificationUtil.isTv(it)
        }.map {
            frameResult.tvLocations.add(it.toRectF())
            frameResult.tvScores.add((it.score * 100).toInt())
        }

        selectedBoxes.filter {
            !ClassificationUtil.isTv(it)
        }.map {
            frameResult.logoLocations.add(it.toRectF())
            frameResult.logoScores.add((it.score * 100).toInt())
            // Class names come from the classId lookup, with an empty string for unknown ids,
            // which keeps all three logo lists the same length.
            frameResult.logoClassifications.add(ClassificationUtil.classifications[it.classId] ?: "")
        }

        frameResult.time = frame.timestamp
        return frameResult
    }

    override val modelAndVideoFrameWidth: Int
        get() = inputImageWidth

    override val modelAndVideoFrameHeight: Int
        get() = inputImageHeight
}
