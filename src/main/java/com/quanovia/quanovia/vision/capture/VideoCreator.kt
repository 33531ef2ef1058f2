/*
 * Writes frames to one MJPG-coded AVI at 5 frames per second, always at the same path in the app's
 * files directory. Each frame's bytes go into a three-channel 8-bit Mat and are rotated about the
 * center if needed, on a background scope. The Mats are awaited together and written in list
 * order. The writer is released before returning, and the result carries whether it opened plus
 * the path.
 */
package com.quanovia.quanovia.vision.capture

import android.content.Context
import android.os.SystemClock

import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.vision.entities.VisionFrame

import java.io.File

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.videoio.VideoWriter

class VideoCreator(context: Context) {

    private val videoPath = context.filesDir.path + File.separator + "video.avi"
    /**
     * With a SupervisorJob, a failed conversion does not cancel the scope, so later calls can
     * still start jobs; awaitAll still rethrows that failure to the caller.
     */
    private val creatorScope = CoroutineScope(SupervisorJob().plus(Dispatchers.Default))

    suspend fun createVideo(framesList: List<VisionFrame>, width: Int, height: Int): Result {
        Log.d("VideoCreator", "createVideo")

        val writer = VideoWriter(videoPath, Config.VIDEO.FOURCC, Config.VIDEO.FPS, Size(width.toDouble(), height.toDouble()))
        val opened = writer.isOpened
        val time = SystemClock.elapsedRealtime()

        // Frames are converted to Mats in parallel, then written in their original order
        val imagesDeferredList = arrayListOf<Deferred<Mat?>>()
        for (frame in framesList) {
            imagesDeferredList.add(creatorScope.async { frameToMat(frame) })
        }

        imagesDeferredList.awaitAll().forEach {
            writer.write(it)
        }
        writer.release()

        val totalTime = SystemClock.elapsedRealtime() - time
        Log.d("VideoCreator", "total time: $totalTime")
        // Reports failure when the writer could not open the file.
        return Result(opened, videoPath)
    }

    private fun frameToMat(frame: VisionFrame): Mat? {
        // Rows come from height and columns from width; the byte array is copied in from the
        // top-left cell.
        val mat = Mat(frame.size.height, frame.size.width, CvType.CV_8UC3)
        mat.put(0,0, frame.image)
        if (frame.rotation != 0) {
            // Rotate around the image center, keeping the original size
            val newMat = Mat()
            // Integer division sets the center, e.g. a 640×480 frame rotates about (320, 240).
            val point = Point((mat.width() / 2).toDouble(), (mat.height() / 2).toDouble())
            // In OpenCV a positive angle turns the image counter-clockwise; because the output
            // keeps the input size, corners that leave the frame are cut off.
            val rotationMatrix = Imgproc.getRotationMatrix2D(point, frame.rotation.toDouble(), 1.0)
            Imgproc.warpAffine(mat, newMat, rotationMatrix, mat.size())
            return newMat
        }
        return mat
    }

    data class Result(
        var created: Boolean,
        var path: String
    ) {
        fun getVideoFile(): File = File(path)
    }

    object Config {
        object VIDEO {
            val FOURCC: Int = VideoWriter.fourcc('M', 'J', 'P', 'G')
            const val EXTENSION = ".avi"
            const val FPS = 5.0
        }
    }
}
