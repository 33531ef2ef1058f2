/*
 * Draws a camera-focus overlay: a dark frame around a centred window 80% of the bounds wide with a
 * 1.77 width-to-height shape, a broken outline around that window, and a tinted logo bitmap
 * revealed left to right as completion goes from 0 to 1. onBoundsChange derives the window's
 * vertical fractions and rescales the logo to the window height, and draw reads both, so bounds
 * must be set before the first draw. setRectangleColor and setCompletion store a value and request
 * a redraw.
 */
package com.quanovia.quanovia.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quanovia.quanovia.R;
import com.quanovia.quanovia.utils.Welrevik;

class CameraFocusOverlayDrawable extends Drawable
{
    private static final int CAMERA_OVERLAY_ORANGE_RECT_WIDTH = 3;
    private static final int CAMERA_BLACK_BACKGROUND_ALPHA = 150;

    private final Paint mPaddingPaint = new Paint();
    private final Paint mOrangeRectPaint = new Paint();
    private final Paint mOrangeFillPaint = new Paint();

    private final Paint mBlackToOrangePaint;


    private float widthRatio;
    private final float ratio;
    private float left;
    private float right;

    private float heightRatio;

    private float top;
    private float bottom;
    private float rectWidth = 0;
    private int rectangleColor;
    private Canvas canvas;

    private Bitmap scaledLogo;
    private final Context ctx;

    private float completion;


    public CameraFocusOverlayDrawable(Context ctx)
    {
        int welrevikOrange = ctx.getResources().getColor(R.color.welrevik_blue_new);
        rectangleColor = ctx.getResources().getColor(android.R.color.white);
        mPaddingPaint.setColor(Color.BLACK);

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

        // Stroke width is 3 dp in pixels, e.g. 9 px at density 3; rectWidth keeps the same value
        // so the outline can be inset by half a stroke.
        mOrangeRectPaint.setStrokeWidth(CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density);

        mOrangeRectPaint.setStyle(Paint.Style.STROKE);
        mOrangeRectPaint.setColor(rectangleColor);
        rectWidth = CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density;

        mOrangeFillPaint.setColor(welrevikOrange);
        mOrangeFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOrangeFillPaint.setStrokeWidth(CAMERA_OVERLAY_ORANGE_RECT_WIDTH * metrics.density);
        this.ctx = ctx;

        mBlackToOrangePaint = new Paint();
        mBlackToOrangePaint.setColorFilter(Welrevik.colorFilterFromColor(welrevikOrange));

        widthRatio = .8f;
        left = (1f - widthRatio)/2f;
        right = 1f - left;
        ratio = 1.77f;

    }

    public void setRectangleColor(int rectangleColor){

        // The colour reaches the outline paint only inside draw, so it takes effect on the redraw
        // requested here.
        this.rectangleColor = rectangleColor;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        // Window height is its width divided by 1.77, as a fraction of bounds height; for
        // 1080x1920 bounds, 0.8*1080/1.77/1920 is about 0.254, so top is about 0.373 and bottom
        // about 0.627.
        heightRatio = widthRatio * bounds.width() / ratio / bounds.height();

        top = (1f - heightRatio) / 2f;
        bottom = 1f - top;

        UpdateScaledLogo(bounds);
    }

    @Override
    public void draw(Canvas canvas)
    {
        float width = getBounds().width();
        float height = getBounds().height();
        float top = getBounds().top;
        float left = getBounds().left;

        mOrangeRectPaint.setColor(rectangleColor);

        //draw non-camera area
        canvas.drawRect(top, left, top+this.left*width, left+height, mPaddingPaint);
        canvas.drawRect(top+right*width, left, top+width, left+height, mPaddingPaint);
        canvas.drawRect(top+this.left*width, left, top+right*width, left+this.top*height, mPaddingPaint);
        canvas.drawRect(top+this.left*width, left+bottom*height, top+right*width, left+height, mPaddingPaint);

        //draw orange corners
        float Left = top+this.left*width+rectWidth/2;
        // Outline coordinates move inward by half the stroke so the stroke stays within the
        // window.
        float Right = top+right*width-rectWidth/2;
        float Top = left+
                this.top*height+rectWidth/2;
        float Bottom = left+
                bottom*height-rectWidth/2;

        // Top and bottom edges leave a gap between 48% and 52% of the width; the side edges skip
        // 41–45% and 55–59% of the height, leaving a short middle segment.
        canvas.drawLine(Left+rectWidth/2, Top, top+0.48f*width, Top, mOrangeRectPaint);
        canvas.drawLine(top+0.52f*width, Top, Right-rectWidth/2, Top, mOrangeRectPaint);

        canvas.drawLine(Left+rectWidth/2, Bottom, top+0.48f*width, Bottom, mOrangeRectPaint);
        canvas.drawLine(top+0.52f*width, Bottom, Right-rectWidth/2, Bottom, mOrangeRectPaint);

        canvas.drawLine(Left, Top-rectWidth/2, Left, left+0.41f*height, mOrangeRectPaint);
        canvas.drawLine(Left, left+0.45f*height, Left, left+0.55f*height, mOrangeRectPaint);
        canvas.drawLine(Left, left+0.59f*height, Left, Bottom+rectWidth/2, mOrangeRectPaint);

        canvas.drawLine(Right, Top-rectWidth/2, Right, left+0.41f*height, mOrangeRectPaint);
        canvas.drawLine(Right, left+0.45f*height, Right, left+0.55f*height, mOrangeRectPaint);
        canvas.drawLine(Right, left+0.59f*height, Right, Bottom+rectWidth/2, mOrangeRectPaint);


        //draw sprite
        canvas.save();
        // The clip grows with completion: for 1080 px wide bounds, completion 0.5 exposes
        // 0.5*0.8*1080 = 432 px from the window's left edge, and 1 exposes the whole window.
        canvas.clipRect(top+this.left*width, left+ this.top*height, top+this.left*width + completion*widthRatio *width, left+ bottom*height);
        float x = top+(width-scaledLogo.getWidth())/2;
        float y = left+this.top*height;
        canvas.drawBitmap(scaledLogo, x, y, mBlackToOrangePaint);



        //Draw the side slots.
        if (x>this.left*width){
            // When the logo is narrower than the window, the strips beside it are filled with the
            // accent colour, mirrored on the right via width - x, both under the progress clip.
            canvas.drawRect(this.left * width, this.top * height, x, this.bottom * height, mOrangeFillPaint);
            canvas.drawRect(width-x, this.top * height, right*width, this.bottom * height, mOrangeFillPaint);
        }

        this.canvas = canvas;
        canvas.restore();

    }


    /**
     * Takes the size of the area and resizes the image to fit in a bounded box
     * @param rect The bounded area to draw the animation
     */
    private void UpdateScaledLogo(Rect rect) {

        if (scaledLogo != null)
            scaledLogo.recycle();

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Disabling scaling decodes the resource at its stored pixel size regardless of screen
        // density.
        options.inScaled = false;
        Bitmap img = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.bg_welrevik_scan, options);

        // The logo is scaled to the window height keeping its aspect; bounds height 1920 with
        // heightRatio 0.254 gives h = 488, and width follows as imgWidth*488/imgHeight in integer
        // math.
        int h = (int)(rect.height() * heightRatio);
        scaledLogo = Bitmap.createScaledBitmap(img, img.getWidth()* h/img.getHeight(), h, true);
        // createScaledBitmap can return the source itself when no resizing is needed, so the
        // decoded bitmap is recycled only when it is a separate object.
        if (scaledLogo != img) img.recycle();
    }


    public void setCompletion(float completion) {
        this.completion = completion;
        this.invalidateSelf ();
    }

    @Override
    public void setAlpha(int alpha)
    {
        mBlackToOrangePaint.setAlpha(alpha);
        mOrangeFillPaint.setAlpha(alpha);
        mOrangeRectPaint.setAlpha(alpha);
        // The dark frame ignores the requested alpha and always uses 150 of 255.
        mPaddingPaint.setAlpha(CAMERA_BLACK_BACKGROUND_ALPHA);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        return 0;
    }
}
