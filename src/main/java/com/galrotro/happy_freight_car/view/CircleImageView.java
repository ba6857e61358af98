/*
 * Draws the image view's normal content clipped to the largest circle centred in the view, then
 * can stroke a ring on top. The border flag, color and width setters each change shared paint
 * state and call invalidate, so the next onDraw uses them. The clip path is rebuilt on every draw
 * from the current size.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片，可带边框
 */
public class CircleImageView extends ImageView {
	private boolean mWithBorder;
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// STROKE makes drawCircle paint only a ring, not a filled disc over the image.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setWithBorder(boolean withBorder) {
		mWithBorder = withBorder;
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so a 200x100 view gives a circle of radius 50
		// centred at (100, 50).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		mPath.reset();
		mPath.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// Restoring before the border lets the ring draw outside the clip.
		canvas.restore();
		if (mWithBorder) {
			// Pulling the radius in by half the stroke width puts the ring's outer edge on the
			// circle; width 6 on radius 50 draws at 47, covering 44 to 50.
			canvas.drawCircle(cx, cy, r - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
		}
	}
}
