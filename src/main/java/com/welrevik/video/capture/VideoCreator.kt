/*
 * Turns a list of captured frames into an MJPEG AVI video at 5 frames per second. Each frame's raw
 * image becomes a bitmap, is rotated back by its rotation, converted to an OpenCV Mat and resized
 * to 480x640, with these conversions running in parallel on the Default dispatcher. The Mats are
 * then written in list order to one file in the app's files directory, and the writer is released.
 * The Result carries whether the writer opened and the output path, which is the same for every
 * call.
 */
package com.welrevik.video.capture

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import com.quanovia.quanovia.vision.util.BitmapUtil
import com.welrevik.video.entities.Frame
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.videoio.VideoWriter

class VideoCreator(context: Context) {

    /**
     * created reflects only whether the writer opened, not whether any frame was written.
     */
    data class Result(var created: Boolean, var path: String) {
        fun getVideoFile(): File {
            return File(path)
        }
    }

    object Config {

        object VIDEO {
            const val FPS = 5.0
            const val EXTENSION = ".avi"
            /**
             * Packs the four characters into the integer codec code that VideoWriter expects for
             * MJPEG.
             */
            val FOURCC = VideoWriter.fourcc('M', 'J', 'P', 'G')
        }

        object IMAGE {
            private const val IMAGE_WIDTH = 480
            private const val IMAGE_HEIGHT = 640
            /**
             * Size takes width first, so output frames are 480 wide and 640 tall, a portrait
             * shape.
             */
            val SIZE = Size(IMAGE_WIDTH.toDouble(), IMAGE_HEIGHT.toDouble())
        }
    }

    /**
     * SupervisorJob keeps one failed conversion from cancelling the scope, so later calls can
     * still launch work; the failure still rethrows from awaitAll.
     */
    private val creatorScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Fixed path, <filesDir>/video.avi, shared by every createVideo call on this instance.
     */
    private val VIDEO_PATH: String = context.filesDir.path + File.separator + "video" + Config.VIDEO.EXTENSION


    suspend fun createVideo(framesList: List<Frame>): Result {
        Log.d("VideoCreator", "createVideo")
        val videoWriter = VideoWriter(
            VIDEO_PATH,
            Config.VIDEO.FOURCC,
            Config.VIDEO.FPS,
            Config.IMAGE.SIZE
        )

        // Writing below still runs when the writer did not open; only the Result reports it.
        val opened = videoWriter.isOpened
        if (opened)
            Log.d("VideoCreator", "YES")
        else
            Log.d("VideoCreator", "NO")

        val totalTime = SystemClock.elapsedRealtime()
        // Frames are converted in parallel; awaitAll keeps the original order
        val frames = framesList.map { creatorScope.async { frameToMat(it) } }.awaitAll()
        // Writing starts only after every conversion finishes, so all converted Mats are held at
        // once; at 5 FPS, 10 frames give 2 seconds of video.
        frames.forEach { videoWriter.write(it) }
        // Release closes the writer so the file is finished before the path is returned.
        videoWriter.release()
        val totalCreatingTime = SystemClock.elapsedRealtime() - totalTime

        Log.d("VideoCreator", "create success!!!")
        Log.d("VideoCreator", "total time: $totalCreatingTime")

        // Created is false when the writer failed to open.
        return Result(opened, VIDEO_PATH)
    }

    private fun frameToMat(frame: Frame): Mat {
        Log.d("VideoCreator", "${frame.size.width},${frame.size.height}")
        val creatingBitmapTime = SystemClock.elapsedRealtime()
        val bitmap = getBitmap(frame)
        val totalCreatingBitmapTime = SystemClock.elapsedRealtime() - creatingBitmapTime

        val creatingMatTime = SystemClock.elapsedRealtime()
        val mat = getOptimizedImage(bitmap)
        val totalCreatingMatTime = SystemClock.elapsedRealtime() - creatingMatTime

        Log.d("VideoCreator", "creating bitmap total time: $totalCreatingBitmapTime")
        Log.d("VideoCreator", "creating mat total time: $totalCreatingMatTime")

        return mat
    }

    private fun getOptimizedImage(bitmap: Bitmap): Mat {
        val mat = Mat()
        val mat2 = Mat()
        Utils.bitmapToMat(bitmap, mat)
        // Resizes to the fixed 480x640 regardless of the source aspect ratio, since the writer was
        // opened with that frame size.
        Imgproc.resize(mat, mat2, Config.IMAGE.SIZE)
        return mat2
    }

    private fun getBitmap(frame: Frame): Bitmap {
        val bitmap = BitmapUtil.getBitmap(frame.image, frame.size.width, frame.size.height)
        // The rotation is negated to undo it, e.g. a rotation of 90 rotates the bitmap by -90
        // degrees.
        return BitmapUtil.rotateBitmap(bitmap, (-frame.rotation).toFloat())
    }
}
