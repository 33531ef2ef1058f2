/*
 * Selects and rates detection boxes around a point of interest (POI) in a camera frame, and
 * measures blur and exposure with OpenCV. The POI comes from the image size, set at construction
 * or by setPoi. getRelevantBoxes, getBestBoxes and weightBoxesScores all measure the Euclidean
 * distance from box centres to the POI through getDistances. getRelevantBoxes filters by distance
 * and vertical position, getBestBoxes keeps the two nearest boxes and orders them by score, and
 * weightBoxesScores raises each score to a distance-based power and re-sorts in place. Blur is the
 * variance of a Laplacian on a grayscale image, and exposure is the mean gray level as a
 * percentage.
 */
package com.welrevik.video.deep

import android.graphics.RectF
import android.util.Log
import java.util.Arrays
import kotlin.math.pow
import kotlin.math.sqrt
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfDouble
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class Processor(w: Int, h: Int) {

    /**
     * Size of the fallback crop built by getDefaultBox, in image pixels.
     */
    private val defaultCropWidth: Float = 200.0F
    private val defaultCropHeight: Float = 150.0F

    /**
     * getDefaultBox reuses this one list, so every caller receives the same object, and an earlier
     * result changes when the method is called again.
     */
    private var defaultBox = ArrayList<Recognition>()
    var imageWidth: Int = w
        private set
    var imageHeight: Int = h
        private set

    /**
     * Changes the frame size and recomputes the POI with the same formulas as the initialisers: x
     * is half the width and y is 240/640 of the height, so 480x640 gives (240, 240) and 720x1280
     * gives (360, 480).
     */
    fun setPoi(w: Int, h: Int) {
        imageWidth = w
        imageHeight = h
        poiX = w * 240 / 480.0
        poiY = h * 240 / 640.0
    }

    var poiX: Double = (w * 240 / 480.0)
        get() {
            if (field == 0.0) {
                Log.e("getPoiX","POI X was not set: $field" )
            }
            return field
        }
        private set

    var poiY: Double = (h * 240 / 640.0)
        get() {
            if (field == 0.0) {
                Log.e("getPoiY","POI Y was not set: $field" )
            }
            return field
        }
        private set


    fun getDefaultBox(): ArrayList<Recognition> {
        val xDistance = defaultCropWidth/ 2f
        val yDistance = defaultCropHeight/ 2f
        // The 200x150 box is centred on the POI; with the POI at (240, 240) it spans (140, 165) to
        // (340, 315). It replaces any earlier box in defaultBox on every call.
        defaultBox.clear()
        defaultBox.add(Recognition(
            RectF(
                poiX.toFloat() - xDistance,
                poiY.toFloat() - yDistance,
                poiX.toFloat() + xDistance,
                poiY.toFloat() + yDistance
                ),
            -1f, 50,false,-1.0))


        return defaultBox
    }

    /**
     * Keeps boxes whose centre is closer to the POI than distValue and whose top edge lies above
     * heightValue; the input list is not changed. Every box must have a non-null box, since
     * getDistances dereferences it.
     */
    fun getRelevantBoxes(boxes: ArrayList<Recognition>): ArrayList<Recognition> {
        if (boxes.size == 0) return ArrayList<Recognition>()

        var dist = getDistances(boxes, poiX, poiY)

        if (dist.size == 0) {
            Log.e("removeIrrelevants", "distances vector is empty")
            return ArrayList<Recognition>()
        }

        val filteredBoxes = ArrayList<Recognition>()

        Log.d("removeIrrelevants", "distance vector length: ${dist.size}")
        // getDistances adds one entry per box, but on a length mismatch every box would be
        // returned unfiltered.
        if (dist.size != boxes.size) {
            Log.e(
                "removeIrrelevants",
                "distances length: ${dist.size} not equals to boxes length: ${boxes.size}"
            )
            filteredBoxes.addAll(boxes)
            return filteredBoxes
        }


        // distValue scales with the frame area and heightValue with the height: for 480x640 they
        // are 180 and 380, and for 720x1280 they are 540 and 760.
        val distValue = imageWidth * imageHeight * 180.0f / (640 * 480)
        val heightValue = imageHeight * 380 / 640.0
        boxes.indices.forEach { index ->
            if (dist[index] == null) {
                Log.e("getRelevantBoxes", "dist item $index is null")
                filteredBoxes.add(boxes[index])
            } else if (dist[index]!! < distValue && boxes[index].box!!.top < heightValue.toInt()) {
                filteredBoxes.add(boxes[index])
            }
        }
        Log.d("removeIrrelevants", "filtered boxes list: ${filteredBoxes.size}")
        return filteredBoxes

    }

    /**
     * Returns the two boxes nearest the POI, ordered by descending score. A list with fewer than
     * two boxes is returned as the same instance.
     */
    fun getBestBoxes(boxes: ArrayList<Recognition>?): ArrayList<Recognition> {

        if (boxes == null) return ArrayList<Recognition>(0)

        if (boxes.size < 2) return boxes

        var dist = getDistances(boxes, poiX, poiY)

        val idx = argsort(dist, true)

        val bestBoxes = ArrayList<Recognition>(boxes.size)
        idx.indices.forEach {
            // If any distance is null, argsort returns only nulls and the elvis fallback keeps the
            // input order, so the first two input boxes are taken.
            bestBoxes.add(boxes[idx[it] ?: it])
            Log.d("getBestBoxes", "$it) dist: ${dist[it]} | idx: ${idx[it]}")
        }

        return limitBoxes(bestBoxes, 2)

    }

    /**
     * Works in place: each score is raised to a power that grows with distance from the POI, then
     * the list is sorted by descending score. With the POI at (240, 240), a box at distance 0 gets
     * exponent 0.3 and one at distance 240 gets 3, so a score of 0.8 becomes about 0.94 or 0.51
     * respectively. A list with one box is left as it is.
     */
    fun weightBoxesScores(boxes: ArrayList<Recognition>) {

        if (boxes.size == 0 || boxes[0] == null) {
            boxes.clear()
            return
        } else if (boxes.size < 2) return

        val dist = getDistances(boxes, poiX, poiY)

        for (i in dist.indices) {
            if (dist[i] == null) {
                Log.d("weightBoxesScores", "dist: is null | total: ${dist.size}")
            }else{
                Log.d("weightBoxesScores", "dist: ${dist[i]} | total: ${dist.size}")
            }
        }
        // Every box had an empty rectangle, so nothing can be weighted and the list is emptied.
        if (checkAllNull(dist)) {
            Log.e("weightBoxesScores", "all values in dist are null")
            boxes.clear()
            return
        }

        val weightsArray = weightFactor(dist, poiX, poiY)

        if (dist.isEmpty() || weightsArray.isEmpty() || dist.size != weightsArray.size) {
            Log.e(
                "weightBoxesScores",
                "distances length: ${dist.size} | factors length: ${weightsArray.size}"
            )
            boxes.clear()
            return
        }

        weightsArray.indices.forEach {
            if (weightsArray[it] == null) Log.d(
                "weightBoxesScores",
                "before: detectionScore $it: ${boxes[it]} | factor: ${weightsArray[it]}"
            )
            else Log.d(
                "weightBoxesScores",
                "before: detectionScore $it: ${boxes[it]} | factor: ${weightsArray[it]}"
            )
        }

        // A null weight leaves the matching score untouched.
        powerScores(boxes, weightsArray)

        weightsArray.indices.forEach {
            Log.d("weightBoxesScores", "after: detectionScore $it: ${boxes[it]}")
        }

        // sortArray also drops boxes whose rectangle is empty, so the list can shrink here.
        sortArray(boxes, false)

        boxes.forEach {
            Log.d("weightBoxesScores", "after sortArray: $it")
        }
    }

    /**
     * Returns true when the frame counts as blurred: the whole-frame blur is below 50 when the
     * frame width equals input_width, or below 100 otherwise, and no per-box blur value exceeds
     * 20. Per-box values come from each box's boxBlurValue, which must be non-null; the frame blur
     * is also stored on the first detection.
     */
    fun detectBlur(
        image: Mat?,
        tvBoxes: ArrayList<Recognition>?,
        input_width: Int,
        blurArray: ArrayList<Double>
    ): Boolean {

        if (image == null || tvBoxes == null) {
            Log.w("detectBlur", "image or tvBoxes not implemented")
            return false
        }
        // Copied so that substituting the default box never alters tvBoxes.
        var tvBoxesCrops = ArrayList<Recognition>(tvBoxes)
        // without detections fall back to a default box around the POI
        if (tvBoxesCrops.size == 0) {
            tvBoxesCrops = getDefaultBox()
        }
        getBlurArray(tvBoxesCrops, blurArray)

        val imageBlurValue = calculateBlur(image)
        if (tvBoxes.size > 0) {
            tvBoxes[0].frameBlurValue = imageBlurValue
        }
        // setImageTh is true when the frame width equals the input width
        val setImageTh = image.cols() == input_width
        val blurValue = validateBlur(imageBlurValue, blurArray, setImageTh)

        // clean working array
        if (tvBoxes.size == 0) blurArray.clear()

        // blurArray is emptied only when there were no detections; otherwise the appended values
        // remain for the caller, and values left from earlier calls are not removed here.
        return blurValue
    }



    /**
     * Measures blur for one box region. The RectF is truncated to an integer Rect, so (10.7, 20.2,
     * 110.9, 70.5) gives x 10, y 20, width 100 and height 50, and the region must lie inside the
     * image or the OpenCV Mat constructor fails. The crop shares the frame's pixels and is resized
     * to 200x150 before measuring.
     */
    fun getCropBlurValue(image: Mat?, box: RectF): Double? {
        if (image == null) {
            Log.e("getExposureValue", "image is null")
            return null
        }
        val x = box.left.toInt()
        val y = box.top.toInt()
        val w = (box.right - box.left).toInt()
        val h = (box.bottom - box.top).toInt()

        val rect = Rect(x, y, w, h)

        val cropImage = Mat(image, rect)

        return calculateBlur(cropImage, true)
    }

    /**
     * Mean of the first channel as a percentage of 255, truncated, so a uniform gray of 128 gives
     * 50. Only channel 0 is summed, so a single-channel input is expected.
     */
    fun calculateExposure(image: Mat): Int? {

        val total = image.cols() * image.rows() * 255.0
        val sumTotal = Core.sumElems(image)
        val exposureValue = (sumTotal.`val`[0] * 100.0 / total).toInt()
        Log.d("calculateExposure", "exposureValue: $exposureValue")
        return exposureValue
    }

    /**
     * Converts the RGB frame to gray, then measures the whole frame when the box is null or empty.
     * Otherwise it measures the submat spanning rows top to bottom and columns left to right, with
     * the end row and column excluded.
     */
    fun getExposureValue(image: Mat?, box: RectF?): Int? {
        if (image == null) {
            Log.e("getExposureValue", "image is null")
            return null
        }

        var gray_cv = Mat()
        Imgproc.cvtColor(image, gray_cv, Imgproc.COLOR_RGB2GRAY)
        Log.d("getExposureValue", "image converted to gray cv: ${gray_cv.size()}")

        if (box == null || box.isEmpty) {
            Log.w(
                "getExposureValue",
                "box is null | image size: ${image.cols()}x${image.rows()}"
            )
            return calculateExposure(gray_cv)
        } else {
            verifyBox(box)
            val gray_cv_crop =
                gray_cv.submat(
                    box.top.toInt(), box.bottom.toInt(), box.left.toInt(), box.right.toInt()
                )
            return calculateExposure(gray_cv_crop)
        }
    }

    /**
     * The threshold scales with the frame width: 50 at 480 and 75 at 720. sizeValue must not be
     * null, and a value equal to the threshold counts as small.
     */
    fun boxIsSmall(sizeValue: Int?): Boolean {
        val areaThreshold = (imageWidth * 50.0 / 480).toInt()
        return sizeValue!! <= areaThreshold
    }
    /**
     * calculateBoxSize returns the box width, so this compares width, not area, against the
     * threshold.
     */
    fun checkBoxSize(box: RectF?): Boolean? {
        val sizeValue = calculateBoxSize(box)
        Log.d("boxSize","box: $box | box size: $sizeValue")
        return boxIsSmall(sizeValue)
    }

    /**
     * One flag per box, in the same order as the input.
     */
    fun checkBoxesSize(boxes: ArrayList<Recognition>): ArrayList<Boolean?> {
        val result = ArrayList<Boolean?>()
        boxes.forEach {
            result.add(checkBoxSize(it.box))
        }
        return result
    }

    companion object {

        /**
         * Euclidean distance from each box centre to (centerX, centerY), one entry per box; an
         * empty rectangle yields null. With centre (240, 240), a box spanning (300, 320) to (400,
         * 400) has its centre at (350, 360) and lies about 162.8 away.
         */
        fun getDistances(
            boxes: ArrayList<Recognition>,
            centerX: Double,
            centerY: Double
        ): ArrayList<Float?> {

            val container = ArrayList<Float?>()
            if (boxes.size == 0) return container

            boxes.indices.forEach {
                if (boxes[it].box!!.isEmpty) {
                    Log.e("getDistances", "boxes value is empty|index: $it")
                    container.add(null)
                } else {
                    Log.d("getDistances", "box: ${boxes[it]}")
                    val x = boxes[it].box!!.centerX().toDouble()
                    val y = boxes[it].box!!.centerY().toDouble()

                    Log.d("getDistances", "x_mean: $x")
                    Log.d("getDistances", "y_mean: $y")

                    container.add(
                        sqrt((centerX - x).pow(2.0) + (centerY - y).pow(2.0)).toFloat()
                    )
                }


            }

            return container

        }


        /**
         * Returns the indices of a sorted by value, ascending or descending depending on the
         * comparator sign. Arrays.sort on objects is stable, so equal values keep their input
         * order. If any value is null, the result is an array of nulls only.
         */
        fun argsort(
            a: ArrayList<Float?>, ascending: Boolean = true
        ): Array<Int?> {
            val picked = arrayOfNulls<Int>(a.size)

            if(a.contains(null)) {
                Log.e("argsort", "impossible to sort, array contains null value")
                return picked
            }

            for (i in 0 until a.size) {
                picked[i] = i
            }
            Arrays.sort(
                picked
            ) { i1, i2 ->
                (if (ascending) 1 else -1) * a[i1!!]!!.compareTo(
                    a[i2!!]!!
                )
            }
            return picked
        }

        /**
         * Same as argsort, but sorts on each box's score, which must be non-null.
         */
        fun argsortp(
            a: ArrayList<Recognition>, ascending: Boolean = true
        ): Array<Int?> {
            val picked = arrayOfNulls<Int>(a.size)
            for (i in 0 until a.size) {
                picked[i] = i
            }
            Arrays.sort(
                picked
            ) { i1, i2 ->
                (if (ascending) 1 else -1) * a[i1!!].score!!.compareTo(
                    a[i2!!].score!!
                )
            }
            return picked
        }

        /**
         * Takes the first limit entries, two by default, and returns them ordered by descending
         * score. The list must hold at least limit entries; an empty list is returned unchanged.
         */
        fun limitBoxes(b: ArrayList<Recognition>, limit: Int? = null): ArrayList<Recognition> {
            Log.d("orderBoxes", "in limitBoxes ${b.size}")
            if (b.size == 0) {
                Log.d("limitBoxes", "no boxes to work with")
                return b
            }
            val limitValue: Int = limit ?: 2
            val prov = ArrayList<Recognition>(limitValue)

            for (i in 0 until limitValue) {

                Log.d("orderBoxes", ">>> $i | ${b[i]}")
                prov.add(b[i])
            }


            val idx = argsortp(prov, false)
            val provOrdered = ArrayList<Recognition>(limitValue)
            for (i in 0 until limitValue) {
                Log.d("orderBoxes", "--> $i | ${idx[i]} | ${prov[idx[i]!!]}")
                provOrdered.add(prov[idx[i]!!])
            }

            return provOrdered
        }

        /**
         * Linear in distance, with s = sqrt(centerX * centerY): the weight is 0.3 at distance 0
         * and 3 at distance s, and it rises by 2.7 for each further s. x must not be null.
         */
        fun weightVariable(x: Float?, centerX: Double, centerY: Double): Double {
            val distValue = sqrt(centerX * centerY)
            return 2.7 / distValue * (x!! - distValue) + 3
        }

        fun weightFactor(
            dist: ArrayList<Float?>,
            centerX: Double,
            centerY: Double
        ): ArrayList<Double?> {

            // one weight per distance; null distances keep a null weight
            val container = ArrayList<Double?>()
            if (dist.size == 0) return container


            dist.indices.forEach {
                if (dist[it] == null) container.add(null)
                else {
                    container.add(weightVariable(dist[it], centerX, centerY))
                }
            }

            return container

        }

        /**
         * Raises each score to its matching factor in place. Scores must be non-null wherever the
         * factor is non-null, and lists of differing lengths change nothing.
         */
        fun powerScores(boxes: ArrayList<Recognition>, f: ArrayList<Double?>) {
            if(boxes.size == 0 || f.size == 0) return
            if(boxes.size != f.size) {
                Log.e("powerArray","boxes length: ${boxes.size} not equals to factors length: ${f.size}")
                return
            }
            f.indices.forEach {
                f[it]?.let { value ->
                    boxes[it].score =
                        boxes[it].score!!.toDouble().pow(value)
                            .toFloat()
                }
            }
        }

        /**
         * Reorders boxes in place by score and leaves out any whose rectangle is empty, so the
         * list can get shorter.
         */
        fun sortArray(boxes: ArrayList<Recognition>, ascending: Boolean) {
            val idx = argsortp(boxes, ascending)

            val provOrdered = ArrayList<Recognition>(boxes.size)

            idx.indices.forEach {
                Log.d("orderBoxes", "--> $it | ${idx[it]} | ${boxes[idx[it]!!]}")
                if (!boxes[idx[it]!!].box!!.isEmpty) provOrdered.add(boxes[idx[it]!!])
            }

            boxes.clear()
            provOrdered.indices.forEach {
                boxes.add(it, provOrdered[it])
            }

        }

        /**
         * Also true for an empty list, since zero nulls equals zero entries.
         */
        fun checkAllNull(array: ArrayList<Float?>): Boolean {
            var count = 0
            (0 until array.size).forEach {
                if (array[it] == null) count++
            }
            return count == array.size
        }


        /**
         * Scales to a fixed 200x150 without keeping the aspect ratio, so blur values from crops of
         * different sizes are measured on the same pixel count.
         */
        fun resizeImage(image: Mat): Mat {

            val sz = Size(200.0, 150.0)
            val imResize = Mat()
            Imgproc.resize(image, imResize, sz)
            return imResize
        }

        /**
         * Variance of the Laplacian of the grayscale image; a higher value means more edge
         * response, so a sharper picture. The 16-bit signed depth keeps negative responses, and
         * the first vararg flag, false if absent, selects resizing first. The colour conversion
         * expects a three-channel RGB input.
         */
        fun calculateBlur(image: Mat, vararg r: Boolean): Double {


            val resize = if (r.isNotEmpty()) r[0] else false

            var cv_gray = Mat()
            Imgproc.cvtColor(image, cv_gray, Imgproc.COLOR_RGB2GRAY)

            if (resize) cv_gray = resizeImage(cv_gray)

            val ddepth = CvType.CV_16S
            val laplacianImg = Mat()

            Imgproc.Laplacian(cv_gray, laplacianImg, ddepth, 1, 1.0, 0.0, Core.BORDER_DEFAULT)
            Log.d(
                "detectBlur" + "calculateBlur",
                "cv_gray: ${cv_gray.size()} | laplacian_img: ${laplacianImg.size()}"
            )

            val mu = MatOfDouble()
            val sigma = MatOfDouble()
            Core.meanStdDev(laplacianImg, mu, sigma)

            val blurValue = sigma.get(0, 0)[0].pow(2)

            return blurValue
        }


        fun verifyBox(box: RectF) {

            // the coordinates are only inspected; an inverted box is not reported
            if (!(box.left < box.right && box.top < box.bottom)) {

            }
        }

        /**
         * Appends rather than replaces: each box's boxBlurValue is added to blurArray, and every
         * one must be non-null.
         */
        fun getBlurArray(boxes: ArrayList<Recognition>?, blurArray: ArrayList<Double>) {
            if (boxes == null || boxes.size == 0) return
            boxes.forEach {
                Log.d(
                    "calculateBlur",
                    "item box: ${it.box!!} | item detectionScore: ${it.score} | blur value:${it.boxBlurValue}"
                )
                blurArray.add(it.boxBlurValue!!)
            }
        }


        /**
         * Returns false as soon as the frame blur reaches its threshold or any crop value exceeds
         * 20. With setImageTh true, a frame blur of 40 and crops of 12 and 18 give true, while a
         * crop of 25 gives false.
         */
        fun validateBlur(imageBlur: Double?, cropBlurArr: ArrayList<Double>, setImageTh: Boolean): Boolean {
            val imgThreshold = if (setImageTh) 50 else 100
            if (imageBlur!! >= imgThreshold) return false
            for (value in cropBlurArr) {
                if (value > 20) return false
            }
            return true
        }

        /**
         * The box must be non-null. The value returned is the truncated width, for example 200 for
         * a box running from x 140.5 to 340.9.
         */
        fun calculateBoxSize(box: RectF?): Int? {
            verifyBox(box!!)
            val w = (box.right - box.left).toInt()
            val h = (box.bottom - box.top).toInt()
            val imageAreaValue = w * h
            return w
        }
    }
}
