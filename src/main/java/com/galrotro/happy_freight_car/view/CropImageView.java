/*
 * Shows a drawable scaled to fit and centred in the view, with a fixed-size outlined box the user
 * drags, and cuts out the bitmap pixels under that box. setDrawable and onSizeChanged both run
 * layoutImage, which fills the shared image and box rectangles that onDraw and getCropImage read.
 * If setDrawable runs before the view has a size, layout waits for onSizeChanged.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪图片：图片按比例缩放到控件内，方框可拖动
 */
public class CropImageView extends View {
	private Drawable mDrawable;
	private Rect mImage = new Rect();// 图片位置
	private RectF mBox = new RectF();// 方框位置
	/**
	 * Crop box size in view pixels, not bitmap pixels.
	 */
	private int mCropW, mCropH;
	/**
	 * Last touch position, saved on every event so each move shifts the box by the step since the
	 * previous event.
	 */
	private float mLastX, mLastY;
	private Paint mPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(Color.WHITE);
	}

	public void setDrawable(Drawable d, int cropW, int cropH) {
		mDrawable = d;
		mCropW = cropW;
		mCropH = cropH;
		layoutImage(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage(w, h);
	}

	// 图片居中铺满控件，方框放在中间
	private void layoutImage(int w, int h) {
		// With no drawable or before layout there is nothing to place; the width check also avoids
		// a zero scale.
		if (mDrawable == null || w == 0) {
			return;
		}
		int dw = mDrawable.getIntrinsicWidth(), dh = mDrawable.getIntrinsicHeight();
		// The smaller ratio fits the whole image: a 1000x500 drawable in a 400x400 view gives
		// scale 0.4, an image 400x200 with its top at 100.
		float scale = Math.min((float) w / dw, (float) h / dh);
		int iw = Math.round(dw * scale), ih = Math.round(dh * scale);
		mImage.set((w - iw) / 2, (h - ih) / 2, (w - iw) / 2 + iw, (h - ih) / 2 + ih);
		// The box is centred at its fixed size whatever the image size, so it can start partly
		// outside the image.
		mBox.set((w - mCropW) / 2, (h - mCropH) / 2, (w - mCropW) / 2 + mCropW, (h - mCropH) / 2 + mCropH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		mDrawable.setBounds(mImage);
		mDrawable.draw(canvas);
		canvas.drawRect(mBox, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging has no limits; getCropImage checks that the box lies within the image.
			mBox.offset(event.getX() - mLastX, event.getY() - mLastY);
			invalidate();
		}
		// Saved for DOWN too, so the first MOVE measures from where the finger landed.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	/**
	 * 方框下的图片；方框超出图片时抛出IllegalArgumentException
	 */
	public Bitmap getCropImage() {
		if (!new RectF(mImage).contains(mBox)) {
			throw new IllegalArgumentException("crop box outside the image");
		}
		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap src = ((BitmapDrawable) mDrawable).getBitmap();
		// One factor serves both axes because layoutImage scales uniformly; a 1000 pixel bitmap
		// shown 400 wide gives 2.5.
		float f = (float) src.getWidth() / mImage.width();
		int x = (int) ((mBox.left - mImage.left) * f), y = (int) ((mBox.top - mImage.top) * f);
		// Rounding can reach one pixel past the bitmap, so size is capped at what remains after x
		// and y; with f 2.5, a box 100 from the image's left and 200 wide gives x 250 and width
		// 500.
		int w = Math.min(Math.round(mBox.width() * f), src.getWidth() - x);
		int h = Math.min(Math.round(mBox.height() * f), src.getHeight() - y);
		return Bitmap.createBitmap(src, x, y, w, h);
	}
}
