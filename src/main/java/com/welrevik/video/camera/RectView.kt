/*
 * Draws one green outlined rectangle, 3 pixels wide, over whatever sits beneath the view.
 * showRectangle stores the rectangle it is given and asks for a redraw, and onDraw then strokes it
 * with the paint that init sets up once at construction.
 */
package com.welrevik.video.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RectView : View {

    private val paint = Paint()
    /**
     * This starts as an all-zero RectF, so any draw before showRectangle outlines an empty
     * rectangle.
     */
    private var tvLocation = RectF()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(tvLocation, paint)
    }

    /**
     * The caller's RectF is kept by reference rather than copied.
     */
    fun showRectangle(tvLocation: RectF) {
        this.tvLocation = tvLocation
        invalidate() // Triggers onDraw()
    }

    private fun init() {
        paint.apply {
            color = Color.GREEN
            strokeWidth = 3f
            style = Paint.Style.STROKE
        }
    }

}
