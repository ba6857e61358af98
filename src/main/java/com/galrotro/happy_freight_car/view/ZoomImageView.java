/*
 * Shows an image through one matrix that starts fitted and centred, then is scaled by pinch
 * gestures around their focus point and moved by dragging. Setting a bitmap or a size change
 * resets the matrix to the fitted view, dropping any zoom or pan. Each touch event goes to the
 * scale detector first, then the average of all pointers drives the pan.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片
 */
public class ZoomImageView extends ImageView {
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mLastCount;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix takes effect only in MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// postScale multiplies onto the current matrix, so zoom builds up: factor 1.1
				// twice gives 1.21 around the focus point.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	// 图片按比例居中显示
	private void fitCenter() {
		Drawable d = getDrawable();
		// With no drawable or before layout there is nothing to fit.
		if (d == null || getWidth() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio and centres: a 1000x500 image in a 400x400 view scales by
		// 0.4 and shifts down 100.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// 以所有手指的中点拖动
		int n = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < n; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= n;
		y /= n;
		// Pans only when the finger count equals the previous event's; when a finger goes down or
		// up the average jumps, and that event only stores the new point.
		if (n == mLastCount && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastX = x;
		mLastY = y;
		mLastCount = n;
		return true;
	}
}
