/*
 * Draws a scan frame over the camera preview. Translucent black bars mask everything outside a
 * centred window that is 80% of the bounds wide with a 1.77 width-to-height shape, and broken
 * white lines outline that window. A logo bitmap, drawn through a color filter, is revealed left
 * to right as completion rises. onBoundsChange recomputes the window's vertical ratios and
 * rebuilds the scaled logo, which draw then reuses. setCompletion stores the progress and
 * invalidates, so each call leads to a redraw, while hide and show only decide whether draw paints
 * anything.
 */
package com.quanovia.quanovia.ui.fragment.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.quanovia.quanovia.R
import com.quanovia.quanovia.utils.Welrevik
import kotlin.ReplaceWith

class CameraOverlayDrawable(private val ctx: Context) : Drawable() {

    companion object {
        /**
         * Stroke width in dp; init multiplies it by display density for the paints and for
         * rectWidth, which draw uses to keep the lines inside the window.
         */
        private const val CAMERA_OVERLAY_ORANGE_RECT_WIDTH = 3
        /**
         * Alpha out of 255 for the mask bars; setAlpha restores this value every time, so the mask
         * does not follow the drawable's alpha.
         */
        private const val CAMERA_BLACK_BACKGROUND_ALPHA = 150
    }

    /**
     * When false, draw returns at once. hide and show only flip it and do not invalidate, so the
     * change appears at the next redraw.
     */
    private var shouldUpdate = true

    private val mOrangeRectPaint: Paint
    private val mOrangeFillPaint: Paint
    private val mPaddingPaint: Paint = Paint()

    private var rectangleColor = 0
    private var rectWidth = 0f

    private val mBlackToOrangePaint: Paint

    init {
        val orangeColor = ctx.resources.getColor(R.color.welrevik_blue_new)
        mOrangeRectPaint = Paint()
        mOrangeFillPaint = Paint()
        // Despite the field names, the window outline paint is white; only the fill paint and the
        // logo filter use the color resource.
        rectangleColor = ctx.resources.getColor(android.R.color.white)

        mPaddingPaint.color = Color.BLACK
        mPaddingPaint.alpha = CAMERA_BLACK_BACKGROUND_ALPHA

        val metrics = ctx.resources.displayMetrics
        mOrangeRectPaint.strokeWidth = CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density
        mOrangeRectPaint.style = Paint.Style.STROKE
        mOrangeRectPaint.color = rectangleColor
        rectWidth = CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density

        mOrangeFillPaint.color = orangeColor
        mOrangeFillPaint.style = Paint.Style.FILL_AND_STROKE
        mOrangeFillPaint.strokeWidth = CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density

        // The logo is drawn through this paint, so its colors pass through the filter built from
        // the resource color.
        val paint = Paint()
        paint.colorFilter = Welrevik.colorFilterFromColor(orangeColor)
        mBlackToOrangePaint = paint
    }

    fun hide() {
        shouldUpdate = false
    }

    fun show() {
        shouldUpdate = true
    }

    /**
     * Window edges as fractions of the bounds: a width ratio of 0.8 gives left 0.1 and right 0.9.
     */
    private val logoWidthRatio = 0.8f
    private val left = (1 - logoWidthRatio) / 2
    private val right = 1 - left
    /**
     * Set in handleBoundsChange; top and bottom stay 0 until bounds are first given.
     */
    private var logoHeightRatio = 0f
    private val widthToHeightRation = 1.77f
    private var top = 0f
    private var bottom = 0f

    /**
     * Fraction of the logo revealed, set through setCompletion. The clip width is scaled by it, so
     * 0 hides the logo and 1 opens the full window width.
     */
    private var completion = 0f
    private var scaledLogo: Bitmap? = null

    /**
     * The window height follows from its width and the 1.77 ratio. For 1080x1920 bounds, the
     * height is 1080*0.8/1.77 ≈ 488 px, the ratio is 488/1920 ≈ 0.254, top ≈ 0.373 and bottom ≈
     * 0.627. The logo is then rescaled to that height.
     */
    private fun handleBoundsChange(bounds: Rect) {
        logoHeightRatio = bounds.width() * logoWidthRatio / widthToHeightRation / bounds.height()
        top = (1 - logoHeightRatio) / 2
        bottom = 1 - top
        updateScaledLogo(bounds)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        handleBoundsChange(bounds)
    }

    override fun draw(canvas: Canvas) {

        if (!shouldUpdate) {
            return
        }

        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()
        val startX = bounds.top.toFloat()
        val startY = bounds.left.toFloat()
        mOrangeRectPaint.color = rectangleColor
        // These four rects cover the left strip, the right strip, and the top and bottom strips
        // between them, which leaves the window clear.
        canvas.drawRect(
            startX,
            startY,
            startX + left * width,
            startY + height,
            mPaddingPaint
        )
        canvas.drawRect(
            startX + right * width,
            startY,
            startX + width,
            startY + height,
            mPaddingPaint
        )
        canvas.drawRect(
            startX + left * width,
            startY,
            startX + right * width,
            startY + top * height,
            mPaddingPaint
        )
        canvas.drawRect(
            startX + left * width,
            startY + bottom * height,
            startX + right * width,
            startY + height,
            mPaddingPaint
        )

        // Edge lines are inset by half the stroke width so each stroke lies inside the window
        // rather than straddling its border.
        val horizontalLeft = startX + left * width + rectWidth / 2
        val horizontalRight = startX + right * width - rectWidth / 2
        val verticalTop = startY + top * height + rectWidth / 2
        val verticalBottom = startY + bottom * height - rectWidth / 2

        // Top and bottom edges leave a gap from 0.48 to 0.52 of the width. They start and end half
        // a stroke further in, where the side lines already cover the corners.
        canvas.drawLine(
            horizontalLeft + rectWidth / 2,
            verticalTop,
            startX + 0.48f * width,
            verticalTop,
            mOrangeRectPaint
        )
        canvas.drawLine(
            startX + 0.52f * width,
            verticalTop,
            horizontalRight - rectWidth / 2,
            verticalTop,
            mOrangeRectPaint
        )

        canvas.drawLine(
            horizontalLeft + rectWidth / 2,
            verticalBottom,
            startX + 0.48f * width,
            verticalBottom,
            mOrangeRectPaint
        )
        canvas.drawLine(
            startX + 0.52f * width,
            verticalBottom,
            horizontalRight - rectWidth / 2,
            verticalBottom,
            mOrangeRectPaint
        )

        // Each side is split into three segments, with gaps from 0.41 to 0.45 and from 0.55 to
        // 0.59 of the height. The outer segments reach half a stroke past verticalTop and
        // verticalBottom so that they fill the corners.
        canvas.drawLine(
            horizontalLeft,
            verticalTop - rectWidth / 2,
            horizontalLeft,
            startY + 0.41f * height,
            mOrangeRectPaint
        )
        canvas.drawLine(
            horizontalLeft,
            startY + 0.45f * height,
            horizontalLeft,
            startY + 0.55f * height,
            mOrangeRectPaint
        )
        canvas.drawLine(
            horizontalLeft,
            startY + 0.59f * height,
            horizontalLeft,
            verticalBottom + rectWidth / 2,
            mOrangeRectPaint
        )

        canvas.drawLine(
            horizontalRight,
            verticalTop - rectWidth / 2,
            horizontalRight,
            startY + 0.41f * height,
            mOrangeRectPaint
        )
        canvas.drawLine(
            horizontalRight,
            startY + 0.45f * height,
            horizontalRight,
            startY + 0.55f * height,
            mOrangeRectPaint
        )
        canvas.drawLine(
            horizontalRight,
            startY + 0.59f * height,
            startX + horizontalRight,
            verticalBottom + rectWidth / 2,
            mOrangeRectPaint
        )

        val topLeft = startX + width * left * 1.08f
        val topRight = startX + width * left * 1.08f
        val topTop = startY + height * top * 1.05f
        val topBottom = startY + height * bottom * 0.99f

        // save and the matching restore limit the clip to the logo and its side bars, so nothing
        // drawn afterwards is clipped.
        canvas.save()
        // The visible part of the logo grows with the completion progress
        canvas.clipRect(
            topLeft,
            topTop,
            topRight + width * logoWidthRatio * completion,
            topBottom
        )
        // sX centres the logo horizontally, and sY puts its top on the window top, which matches a
        // logo height computed from the window height.
        val sX = startX + (width - scaledLogo!!.width) / 2
        val sY = startY + top * height
        // An absent or recycled logo is rebuilt from the current bounds before it is drawn.
        if (scaledLogo == null || scaledLogo!!.isRecycled) {
            handleBoundsChange(bounds)
        }
        if (scaledLogo != null) {
            canvas.drawBitmap(scaledLogo!!, sX, sY, mBlackToOrangePaint)
        }
        // When the logo is narrower than the window, fill bars close the gaps on both sides, and
        // the right bar starts at width - sX to mirror sX. Example: width 1080 with a 700 px logo
        // gives sX 190, so the bars run from 108 to 190 and from 890 to 972.
        if (sX > width * left) {

            val boxLeft = width * left
            val boxTop = top * height
            val boxRight = sX
            val boxBottom = height * bottom
            canvas.drawRect(
                boxLeft,
                boxTop,
                boxRight,
                boxBottom,
                mOrangeFillPaint
            )

            val rightBoxLeft = width - sX
            canvas.drawRect(
                rightBoxLeft,
                top * height,
                right * width,
                bottom * height,
                mOrangeFillPaint
            )
        }
        canvas.restore()
    }

    /**
     * Frees the previous bitmap first, since a new one is built on every bounds change.
     */
    private fun updateScaledLogo(bounds: Rect) {
        scaledLogo?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }

        val bop = BitmapFactory.Options()
        // With inScaled false, the resource decodes at its own pixel size without density scaling,
        // so only the explicit scaling below sets the final size.
        bop.inScaled = false
        val bitmap = BitmapFactory.decodeResource(ctx.resources, R.drawable.bg_welrevik_scan, bop)
        val targetHeight = (bounds.height() * logoHeightRatio).toInt()

        // Keeps the logo's aspect ratio; the multiply runs before the integer division. Example: a
        // 400x200 source with a target height of 488 gives 400*488/200 = 976.
        val targetWidth = bitmap.width * targetHeight / bitmap.height

        scaledLogo = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)

        // createScaledBitmap can return the source itself when no scaling is needed, so the source
        // is recycled only when it is a different object.
        if (scaledLogo !== bitmap) {
            bitmap.recycle()
        }
    }

    fun setCompletion(completion: Float) {
        this.completion = completion
        invalidateSelf()
    }

    /**
     * The mask keeps its fixed alpha, while the outline, fill and logo follow the given alpha.
     */
    override fun setAlpha(alpha: Int) {
        mBlackToOrangePaint.alpha = alpha
        mOrangeFillPaint.alpha = alpha
        mOrangeRectPaint.alpha = alpha
        mPaddingPaint.alpha = CAMERA_BLACK_BACKGROUND_ALPHA
    }

    /**
     * Color filters passed in from outside are ignored; the logo keeps its own filter.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Deprecated("Deprecated in Java", ReplaceWith("TRANSLUCENT", "android.graphics.PixelFormat.TRANSLUCENT"))
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
