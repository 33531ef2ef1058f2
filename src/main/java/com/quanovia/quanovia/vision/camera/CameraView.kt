package com.quanovia.quanovia.vision.camera

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import io.fotoapparat.view.CameraRenderer

/**
 * The camera preview, root of R.layout.vision_camera: the camera renders what it sees into it,
 * filling the view and cropping what overflows.
 */
class CameraView : FrameLayout, CameraRenderer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val previewView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    init {
        addView(previewView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Called on the camera's thread, so the picture is shown from the UI thread.
     */
    override fun setPreview(preview: Bitmap) {
        post { previewView.setImageBitmap(preview) }
    }
}
