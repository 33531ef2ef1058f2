/*
 * A view that outlines a detected TV rectangle with a box drawable and, while progress is above
 * zero, draws a scan drawable inside it whose height grows with progress. setLocation, setProgress
 * and clear only store state and call invalidate, so onDraw does all drawing from the latest
 * values; clear drops the location but keeps the progress, which shows again once a new location
 * is set.
 */
package com.quanovia.quanovia.vision.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.quanovia.quanovia.R

class RectView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var tvBoxDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.tv_box, null)
    private var scanProgressDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.scan_progress, null)

    private var tvLocation: RectF? = null
    private var scanProgress = 0f

    override fun onDraw(canvas: Canvas) {
        // Copied to a local so the null check smart-casts; the property is mutable and could not
        // be smart-cast directly.
        val tvLocation = this.tvLocation
        if (tvLocation != null) {
            tvBoxDrawable?.setBounds(
                tvLocation.left.toInt(),
                tvLocation.top.toInt(),
                tvLocation.right.toInt(),
                tvLocation.bottom.toInt()
            )
            tvBoxDrawable?.draw(canvas)
            // For a box from top 100 to bottom 300 at progress 0.5, the bottom edge is 108 + 0.5 ×
            // (200 − 16) = 200.
            if (scanProgress > 0f) {
                // Progress overlay is inset by PADDING inside the TV box; its bottom edge scales with the progress
                scanProgressDrawable?.setBounds(
                    tvLocation.left.toInt() + PADDING,
                    tvLocation.top.toInt() + PADDING,
                    tvLocation.right.toInt() - PADDING,
                    (tvLocation.top.toInt() + PADDING + scanProgress * (tvLocation.bottom.toInt() - tvLocation.top.toInt() - 2 * PADDING)).toInt()
                )
                scanProgressDrawable?.draw(canvas)
            }
        }
    }

    fun setLocation(tvLocation: RectF) {
        this.tvLocation = tvLocation
        invalidate()
    }

    /**
     * Not clamped here; the overlay's bottom edge moves from the inset box top to the inset box
     * bottom as the progress goes from zero to one.
     */
    fun setProgress(value: Float) {
        scanProgress = value
        invalidate()
    }

    /**
     * Progress is left as it was, so a later setLocation redraws the overlay at its old height.
     */
    fun clear() {
        tvLocation = null
        invalidate()
    }

    private companion object {
        const val PADDING = 8
    }
}
