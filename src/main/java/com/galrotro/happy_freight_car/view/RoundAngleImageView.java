/*
 * Clips the image view's normal drawing to a view-sized rectangle with corners rounded by 6
 * density-independent pixels, rebuilding the path on each draw so it follows size changes.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {
	private Path mPath = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Converts 6 dp to pixels, e.g. 18 pixels at density 3.
		float r = 6 * getResources().getDisplayMetrics().density;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
