package com.quanovia.quanovia.vision.util

import android.graphics.RectF

import kotlin.math.max
import kotlin.math.min

object ClassificationUtil {
    val classifications: Map<Int, String> = mapOf(
        0 to "ABC",
        1 to "TNT",
        2 to "FOX NEWS",
        3 to "CBS",
        4 to "ESPN",
        5 to "MSNBC",
        6 to "CNN",
        7 to "TV"
    )

    data class BoundingBox(
        val centerX: Float,
        val centerY: Float,
        val width: Float,
        val height: Float,
        val classId: Int,
        val score: Float
    ) {

        // Convert center and size to left, top, right, bottom coordinates
        fun toRectF() = RectF(
            centerX - width / 2, centerY - height / 2,
            centerX + width / 2, centerY + height / 2
        )
    }

    fun isTv(box: BoundingBox): Boolean {
        return (box.classId == 7)
    }

    fun calculateSelectedBoxes(rawResults: FloatArray): List<BoundingBox> {
        val selectedBoxes = mutableListOf<BoundingBox>()

        // Define thresholds for each class
        val thresholds =
            listOf(0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.7f)

        // Each detection row holds 13 floats: centre x, centre y, width, height, objectness, then
        // 8 class scores; a trailing partial row would read past the array end.
        val boxIterationFieldCount = 13

        // Iterate over each bounding box
        for (i in rawResults.indices step boxIterationFieldCount) {
            val centerX = rawResults[i]
            val centerY = rawResults[i + 1]
            val width = rawResults[i + 2]
            val height = rawResults[i + 3]
            val objectness = rawResults[i + 4]

            // Extract class scores
            val classScores = FloatArray(8)
            for (j in 0..7) {
                // Final class score is objectness times class probability, e.g. 0.8 * 0.5 gives
                // 0.4.
                classScores[j] = objectness * rawResults[i + 5 + j]
            }

            // Add a box for every class whose score reaches its threshold
            for (classId in 0..7) {
                // One row can yield several boxes, one per class passing its threshold;
                // suppression runs per class, so they never suppress each other.
                val score = classScores[classId]

                // Check if the score exceeds the threshold for this class
                if (score >= thresholds[classId]) {
                    selectedBoxes.add(
                        BoundingBox(
                            centerX = centerX,
                            centerY = centerY,
                            width = width,
                            height = height,
                            classId = classId,
                            score = score
                        )
                    )
                }
            }
        }

        return calculateSelectedBoxesWithNonMaxSuppression(selectedBoxes)
    }

    private fun calculateSelectedBoxesWithNonMaxSuppression(boxes: List<BoundingBox>, iouThreshold: Float = 0.5f): List<BoundingBox> {

        if (boxes.isEmpty()) {
            return emptyList()
        }

        val selectedBoxes = mutableListOf<BoundingBox>()
        // Grouping by class keeps overlapping boxes of different classes; only same-class overlaps
        // are suppressed.
        val groupedBoxes = boxes.groupBy { it.classId }

        // Process non-max suppression for each class group
        groupedBoxes.forEach { (_, classBoxes) ->

            // Sort by score in descending order (highest score first)
            val sortedBoxes = classBoxes.sortedByDescending { it.score }.toMutableList()

            // Iterate through sorted boxes and perform NMS
            while (sortedBoxes.isNotEmpty()) {

                // Take the first box with the highest score and add it to the result
                val bestBox = sortedBoxes.removeAt(0)
                selectedBoxes.add(bestBox)

                // Filter out boxes that have IoU > threshold with the current best box
                val iterator = sortedBoxes.iterator()
                while (iterator.hasNext()) {
                    val box = iterator.next()
                    val iou = calculateIntersectionOverUnion(bestBox, box)
                    // Strictly greater, so a box at exactly 0.5 IoU survives.
                    if (iou > iouThreshold) {
                        iterator.remove()
                    }
                }
            }
        }

        return selectedBoxes
    }

    private fun calculateIntersectionOverUnion(box1: BoundingBox, box2: BoundingBox): Float {
        val x1 = max(box1.centerX - box1.width / 2, box2.centerX - box2.width / 2)
        val y1 = max(box1.centerY - box1.height / 2, box2.centerY - box2.height / 2)
        val x2 = min(box1.centerX + box1.width / 2, box2.centerX + box2.width / 2)
        val y2 = min(box1.centerY + box1.height / 2, box2.centerY + box2.height / 2)

        // Disjoint boxes give a negative span, clamped to zero so they score 0 overlap.
        val intersectionArea = max(0f, x2 - x1) * max(0f, y2 - y1)
        val box1Area = box1.width * box1.height
        val box2Area = box2.width * box2.height
        val unionArea = box1Area + box2Area - intersectionArea

        // Zero-area boxes would divide by zero; they count as no overlap instead.
        return if (unionArea > 0) intersectionArea / unionArea else 0f
    }
}
