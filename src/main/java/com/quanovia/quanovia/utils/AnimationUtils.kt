package com.quanovia.quanovia.utils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

object AnimationUtils {

    @JvmStatic
    fun fadeIn(view: View, durationMillis: Long) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(durationMillis).setListener(null)
    }

    @JvmStatic
    fun fadeOut(view: View, durationMillis: Long) {
        view.animate().alpha(0f).setDuration(durationMillis).withEndAction { view.visibility = View.GONE }
    }

    /** Grows the view from nothing to its measured height. */
    @JvmStatic
    fun expand(view: View) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val targetHeight = view.measuredHeight
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        view.startAnimation(heightAnimation(view) { time ->
            if (time == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * time).toInt()
        })
    }

    /** Shrinks the view to nothing, then hides it. */
    @JvmStatic
    fun collapse(view: View) {
        val initialHeight = view.measuredHeight
        view.startAnimation(heightAnimation(view) { time ->
            if (time == 1f) {
                view.visibility = View.GONE
                initialHeight
            } else {
                initialHeight - (initialHeight * time).toInt()
            }
        })
    }

    private fun heightAnimation(view: View, heightAt: (Float) -> Int) = object : Animation() {
        init {
            duration = 250
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            view.layoutParams.height = heightAt(interpolatedTime)
            view.requestLayout()
        }

        override fun willChangeBounds() = true
    }
}
