/*
 * Frame layout that sizes itself to the largest rectangle of a set width-to-height ratio fitting
 * inside the sizes its parent offers, then measures its children with those exact sizes. The ratio
 * comes from two layout attributes read at construction, defaulting to 4:3.
 */
package com.quanovia.quanovia.detection;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quanovia.quanovia.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {
	private int mAspectRatioWidth;
	private int mAspectRatioHeight;


	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	

	public FixedAspectRatioFrameLayout(Context context) {
		super(context);
		
		
	}

	

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Init(context, attrs);
	}
	
	private void Init(Context context, AttributeSet attrs) {
		// Values are copied into fields before the pooled TypedArray is recycled.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		mAspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 4);
		mAspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 3);
		a.recycle();
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;
		
		int finalWidth, finalHeight;
		// If the width-led height overflows, height leads instead: at 4:3, offered 1920x1080 gives
		// 1920*3/4 = 1440 > 1080, so 1440x1080; offered 1080x1920 gives 1080x810.
		if (calculatedHeight > originalHeight) {
			finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
			finalHeight = originalHeight;
		} else {
			finalWidth = originalWidth;
			finalHeight = calculatedHeight;
		}
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}
}
