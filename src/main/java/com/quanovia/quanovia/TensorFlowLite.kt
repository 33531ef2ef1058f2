/*
 * Memory-maps a quantised detection model from the app assets and builds a GPU-backed TensorFlow
 * Lite interpreter on the Play services runtime. It reports the result through InitCallback. init
 * runs as a chain of Play services Tasks: check whether the GPU delegate is available, initialise
 * the runtime, then create the interpreter. An AtomicBoolean shared between the stages tells the
 * last stage whether a failure has already been reported.
 */
package com.quanovia.quanovia

import android.content.Context
import com.google.android.gms.tflite.client.TfLiteInitializationOptions
import com.google.android.gms.tflite.gpu.support.TfLiteGpu
import com.google.android.gms.tflite.java.TfLite
import com.quanovia.quanovia.logging.Log
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.atomic.AtomicBoolean
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.InterpreterApi
import org.tensorflow.lite.gpu.GpuDelegateFactory

object TensorFlowLite {
    private val modelConfig320 = TensorFlowLiteModelConfig(
        assetName = "model_1x320x320x3_to_1x6300x13_quant_int8.tflite",
        inputImageWidth = 320,
        inputImageHeight = 320,
        numberOfOutputRows = 6300,
        numberOfOutputColumns = 13
    )

    private val modelConfig640 = TensorFlowLiteModelConfig(
        assetName = "model_1x640x640x3_to_1x25200x13_quant_int8.tflite",
        inputImageWidth = 640,
        inputImageHeight = 640,
        numberOfOutputRows = 25200,
        numberOfOutputColumns = 13
    )

    /**
     * The four public dimensions below are read from this one choice, so swapping in
     * modelConfig320 changes them all together: for example, 320x320 input and 6300 output rows
     * instead of 640x640 and 25200.
     */
    private val modelConfig = modelConfig640

    val inputImageWidth = modelConfig.inputImageWidth

    val inputImageHeight = modelConfig.inputImageHeight

    val numberOfOutputRows = modelConfig.numberOfOutputRows

    val numberOfOutputColumns = modelConfig.numberOfOutputColumns

    data class TensorFlowLiteModelConfig(
        val assetName: String,
        val inputImageWidth: Int,
        val inputImageHeight: Int,
        val numberOfOutputRows: Int,
        val numberOfOutputColumns: Int
    )

    var interpreterApi: InterpreterApi? = null
        private set

    var interpreter: Interpreter? = null
        private set

    interface InitCallback {
        fun onTensorFlowLiteInitComplete()
        fun onTensorFlowLiteInitFailed()
    }

    @Throws(IOException::class)
    private fun loadModel(context: Context): ByteBuffer {
        // openFd works only on assets stored uncompressed in the package; otherwise it throws
        // IOException. That exception reaches the outer catch in init, which only prints it.
        val fileDescriptor = context.assets.openFd(modelConfig.assetName)
        val byteBuffer = FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
            val fileChannel = inputStream.channel
            fileChannel.use {
                // The offset and declared length locate the model inside the package file. The
                // mapped buffer stays usable after the channel and descriptor are closed.
                it.map(
                    FileChannel.MapMode.READ_ONLY,
                    fileDescriptor.startOffset,
                    fileDescriptor.declaredLength
                )
            }.also { fileDescriptor.close() }
        }
        return byteBuffer
    }

    fun init(context: Context, callback: InitCallback) {
        try {
            val model = loadModel(context)

            val useGpuTask = TfLiteGpu.isGpuDelegateAvailable(context)
            // Set only after the GPU check passes. If it stays false, the last stage does nothing,
            // because the failure callback has already run.
            val usingGPU = AtomicBoolean(false)
            useGpuTask.continueWithTask { task ->
                Log.i("welrevik-dependency-tflite      ", "GPU delegate: ${if (task.isSuccessful) task.result else task.exception}")
                // This path covers a failed check and a false result. It reports the failure, then
                // throws so the chained task fails rather than continuing.
                if (!task.isSuccessful || !task.result) {
                    callback.onTensorFlowLiteInitFailed()

                    val ex = task.exception
                    if (ex != null) {
                        throw ex
                    }

                    throw RuntimeException("Failed to check GPU delegate availability")
                }

                usingGPU.set(true)
                // The continuation returns this initialisation task, so the next stage runs only
                // after the runtime is ready or has failed.
                TfLite.initialize(
                    context,
                    TfLiteInitializationOptions.builder()
                        .setEnableAutomaticDownload(true).setEnableGpuDelegateSupport(task.result)
                        .build()
                )
            }.continueWith {
                if (usingGPU.get()) {
                    try {
                        // Rethrows an initialisation failure so it goes through the same catch and
                        // reports failure.
                        it.exception?.let { ex -> throw ex }
                        Log.i("welrevik-dependency-tflite      ", "Using the GPU")
                        // FROM_SYSTEM_ONLY uses the runtime that TfLite.initialize set up, not one
                        // bundled with the app.
                        interpreterApi = InterpreterApi.create(
                            model,
                            InterpreterApi.Options()
                                .setRuntime(InterpreterApi.Options.TfLiteRuntime.FROM_SYSTEM_ONLY)
                                .addDelegateFactory(GpuDelegateFactory())
                        )
                    } catch (ex: Exception) {
                        Log.i("welrevik-dependency-tflite      ", "Runtime init failed: $ex")
                        callback.onTensorFlowLiteInitFailed()
                        return@continueWith
                    }
                    callback.onTensorFlowLiteInitComplete()
                }
            }
        } catch (ex: Exception) {
            // Catches only errors thrown synchronously, such as model loading. Failures inside the
            // task chain never reach here.
            ex.printStackTrace()
        }
    }
}
