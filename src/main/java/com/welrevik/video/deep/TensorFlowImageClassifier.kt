/*
 * Runs a TensorFlow detection graph on camera frames and returns TV boxes. Each frame goes from
 * YUV420sp bytes to an RGB Mat, is resized to 300 × 300 and rotated, then fed as bytes to the
 * graph. The four fetched outputs are read side by side by detection index. Hits of class 1
 * scoring above 0.3 become Recognition objects and pass through Processor calls before blur is
 * judged. Instances come only from create, which sets the session and buffers every other method
 * dereferences.
 */
package com.welrevik.video.deep

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log
import androidx.core.os.TraceCompat
import com.welrevik.video.entities.Frame
import io.fotoapparat.parameter.Resolution
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.PriorityQueue
import java.util.Vector
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.tensorflow.contrib.android.TensorFlowInferenceInterface

/**
 * A classifier specialized to label images using TensorFlow.
 */
class TensorFlowImageClassifier private constructor() : Classifier {

    /**
     * Replaced on each recognizeImage call by the array mat2ByteArray returns;
     * processBitmapIntoByteValues writes into whichever array is current.
     */
    private lateinit var byteValues: ByteArray

    // Pre-allocated output buffers.
    private var outputLocations: FloatArray? = null
    /**
     * Sized in create for up to 300 detections; index i of scores matches index i of classes and
     * entries 4i..4i+3 of locations.
     */
    private var outputScores: FloatArray? = null
    private var outputType: FloatArray? = null
    private var outputNumDetections: FloatArray? = null
    private var inferenceInterface: TensorFlowInferenceInterface? = null
    private var labels: Vector<String>? = null

    /**
     * Passed to each run call so the session collects the stats getStatString reports.
     */
    private var runStats: Boolean = false

    override fun recognizeImage(frame: Frame, size: Resolution): List<Recognition> {
        var st = 0L
            st = System.currentTimeMillis()
            val mat = frame2Mat(frame)
            TraceCompat.beginSection("recognizeImage")
            TraceCompat.beginSection("preprocessFrame")
            // Copy the input data into TensorFlow.
            byteValues = mat2ByteArray(mat)
            Log.d("VideoCreator", "[I] resize+rotate: ${System.currentTimeMillis() - st} ms" )
            TraceCompat.endSection()
            TraceCompat.beginSection("feed")
            // The shape [1, 300, 300, 3] must match the 270,000 bytes from mat2ByteArray: one
            // image, two sides of 300, three RGB channels.
            inferenceInterface!!.feed(INPUT_NAME,
                    byteValues,
                    *longArrayOf(1, INPUT_SIZE.toLong(), INPUT_SIZE.toLong(), 3))
            TraceCompat.endSection()
            // Run the inference call.
            TraceCompat.beginSection("run")
            inferenceInterface!!.run(OUTPUT_NAME, runStats)
            TraceCompat.endSection()
            // Copy the output Tensor back into the output array.
            TraceCompat.beginSection("fetch")
            // Outputs are fetched by index, so the order of OUTPUT_NAME decides which buffer
            // receives boxes, scores, classes and the count.
            inferenceInterface!!.fetch(OUTPUT_NAME[0], outputLocations!!)
            inferenceInterface!!.fetch(OUTPUT_NAME[1], outputScores!!)
            inferenceInterface!!.fetch(OUTPUT_NAME[2], outputType!!)
            inferenceInterface!!.fetch(OUTPUT_NAME[3], outputNumDetections!!)
            TraceCompat.endSection()

            PriorityQueue<Recognition>(
                    MAX_RESULTS,
                    Comparator { recognition, recognition1 -> recognition1.score!!.compareTo(recognition.score!!) })
            val recognitions = ArrayList<Recognition>()
            val processor = Processor(INPUT_SIZE, INPUT_SIZE)

            // Stops at the first score of 0.3 or less, skipping any later entry whatever its
            // score; non-TV classes are dropped without ending the loop.
            for (i in outputScores!!.indices)
            {
                val score = outputScores!![i]
                val type = outputType!![i]

                if(isValidDetection(score)){
                    when (getObjectType(type)) {
                        ObjectType.TV -> {
                            val location = getTvLocation(outputLocations!!, i)
                            recognitions.add(Recognition(location,
                                    outputScores!![i],
                                    processor.getExposureValue(mat, location),
                                    processor.checkBoxSize(location),
                                    processor.getCropBlurValue(mat, location)))
                        }
                        else -> {}
                    }
                }
                else
                    break
            }

            // Each call takes the previous call's result, so the three must run in this order.
            val relevantBoxes = processor.getRelevantBoxes(recognitions)
            val bestBoxes = processor.getBestBoxes(relevantBoxes)
            processor.weightBoxesScores(bestBoxes)

            var values = arrayListOf<Double>()
            val decision = processor.detectBlur(mat, bestBoxes, INPUT_SIZE, values)
            // With no boxes there is nothing to mark, so the blur decision is dropped.
            if (bestBoxes.size > 0)
                bestBoxes[0].isBlur = decision
            // Released only here, after every Processor call above has finished reading it.
            mat.release()

        return bestBoxes
    }

    companion object {
        private val TAG = "TensorFlowImageClassifier"

        // Config values.
        private val INPUT_SIZE = 300

        private val INPUT_NAME = "image_tensor"
        private val OUTPUT_NAME = arrayOf("detection_boxes", "detection_scores", "detection_classes", "num_detections")

        private val MAX_RESULTS = 3

        private val MODEL_FILE = "file:///android_asset/graph.pb"
        private val LABEL_FILE = "file:///android_asset/block_label.txt"

        /** Initializes a native TensorFlow session for classifying images. */
        @Throws(IOException::class)
        fun create(assetManager: AssetManager): Classifier {
            val classifier = TensorFlowImageClassifier()

            classifier.labels = readLabels(LABEL_FILE, assetManager)

            classifier.inferenceInterface = TensorFlowInferenceInterface(assetManager, MODEL_FILE)

            // Four floats per detection, so 1,200 floats; the byte buffer below is 300 × 300 × 3 =
            // 270,000.
            classifier.outputLocations = FloatArray(INPUT_SIZE * 4)
            classifier.outputScores = FloatArray(INPUT_SIZE)
            classifier.outputType = FloatArray(INPUT_SIZE)
            classifier.outputNumDetections = FloatArray(1)
            classifier.byteValues = ByteArray(INPUT_SIZE * INPUT_SIZE * 3)

            return classifier
        }

        @Throws(IOException::class)
        private fun readLabels(labelFilename: String, assetManager: AssetManager): Vector<String> {
            val labels = Vector<String>()
            // Splitting the path on the prefix gives an empty string and "block_label.txt"; index
            // 1 is the asset name, and a path without the prefix throws here.
            val actualFilename = labelFilename.split("file:///android_asset/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            Log.i(TAG, "Reading labels from: $actualFilename")
            val br: BufferedReader?
            br = BufferedReader(InputStreamReader(assetManager.open(actualFilename)))
            // Each line, blank ones included, becomes one label; forEachLine closes the reader
            // when done.
            br.forEachLine {
                line ->
                labels.add(line)
            }
            Log.i(TAG, "labels: $labels")
            return labels
        }
    }

    override fun enableStatLogging(debug: Boolean) {
        this.runStats = debug
    }

    /**
     * Both rely on create having set the session and throw if it is null.
     */
    override fun getStatString(): String = inferenceInterface!!.statString

    override fun close() = inferenceInterface!!.close()

    /** Writes bitmap pixel data into the byte array as RGB bytes. */
    private fun processBitmapIntoByteValues(bitmap: Bitmap): ByteArray {
        val intValues = IntArray(INPUT_SIZE * INPUT_SIZE)

        bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        // Unpacks each ARGB int into R, G, B bytes and drops alpha: 0xFF112233 gives 0x11, 0x22,
        // 0x33.
        for (i in intValues.indices) {
            byteValues[i * 3 + 2] = (intValues[i] and 0xFF).toByte()
            byteValues[i * 3 + 1] = (intValues[i] shr 8 and 0xFF).toByte()
            byteValues[i * 3 + 0] = (intValues[i] shr 16 and 0xFF).toByte()
        }

        return byteValues
    }

    enum class ObjectType {
        TV,
        Unknown
    }

    /**
     * Reads entries 4i..4i+3 as top, left, bottom, right and scales by 300: 0.1, 0.2, 0.5, 0.6
     * gives RectF(60, 30, 180, 150).
     */
    private fun getTvLocation(outputLocations: FloatArray, i: Int): RectF =
            RectF(outputLocations[4 * i + 1] * INPUT_SIZE,
                    outputLocations[4 * i] * INPUT_SIZE,
                    outputLocations[4 * i + 3] * INPUT_SIZE,
                    outputLocations[4 * i + 2] * INPUT_SIZE)

    private fun getObjectType(outputClass: Float): ObjectType =
            when (outputClass) {
                // Exact float match, so only class 1.0 counts as a TV.
                1.0F -> ObjectType.TV
                else -> ObjectType.Unknown
            }

    /**
     * Strict comparison, so a score of exactly 0.3 is rejected and ends the loop in
     * recognizeImage.
     */
    private fun isValidDetection(outputScore: Float): Boolean = outputScore > 0.3F

    // OPENCV
    private fun frame2Mat(frame: Frame): Mat {
        // YUV420sp puts full-size luma then half-height chroma in one channel, so a 640 × 480
        // frame needs 720 rows of 640 bytes.
        var mat = Mat(frame.size.height + frame.size.height / 2, frame.size.width, CvType.CV_8UC1)
        mat.put(0, 0, frame.image)
        var rgbMat = Mat(frame.size.height, frame.size.width, CvType.CV_8UC3)
        Imgproc.cvtColor(mat, rgbMat, Imgproc.COLOR_YUV420sp2RGB)
        mat.release()
        var scaledMat = Mat(INPUT_SIZE, INPUT_SIZE, CvType.CV_8UC3)
        // Both sides become 300 regardless of aspect ratio, so wide frames are squeezed
        // horizontally.
        Imgproc.resize(rgbMat, scaledMat, Size(INPUT_SIZE.toDouble(), INPUT_SIZE.toDouble()))
        rgbMat.release()
        val rotatedMat = rotateImage(scaledMat, frame.rotation)
        // rotateImage returns the same Mat when rotation is 0, so releasing it then would free the
        // image being returned.
        if (rotatedMat !== scaledMat) scaledMat.release()
        return rotatedMat
    }

    private fun mat2ByteArray(cvImage: Mat): ByteArray{
        // total() × channels() is 300 × 300 × 3 = 270,000 for the converted frame; a new array is
        // allocated per call.
        val byteArray = ByteArray(((cvImage.total() * cvImage.channels()).toInt()))
        cvImage.get(0, 0, byteArray)
        return byteArray
    }

    private fun rotateImage(source: Mat, rotationDegrees: Int): Mat {
        if (rotationDegrees != 0)  {
            // Width and height are swapped because a quarter turn exchanges them.
            var destImage = Mat(source.width(), source.height(), CvType.CV_8UC3)
            // Maps degrees to OpenCV rotate codes: 90 gives 2 (counterclockwise), 180 gives 1
            // (half turn), 270 gives 0 (clockwise).
            var rotateCode = (-rotationDegrees / 90 + 3) % 3
            Core.rotate(source, destImage, rotateCode)
            return destImage
        }
        else return source
    }
}
