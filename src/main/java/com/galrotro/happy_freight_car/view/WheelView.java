/*
 * A vertical picker that draws the adapter's current item in the middle row with neighbours above
 * and below, and lets a drag change the current item one whole row at a time. Touch moves build a
 * pixel offset that shifts the text; each half row of offset steps currentItem through
 * setCurrentItem, which calls the onItemChanged hook for subclasses. Scroll listeners hear once
 * when a drag starts and once when it ends, and the offset snaps back to zero on release.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮选择器：显示当前项和上下各两项，拖动时按整项切换
 */
public class WheelView extends View {
	/**
	 * Rows the view asks for in height; drawing covers one more row on each side so partly
	 * scrolled rows show.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private Drawable center, background;// 中间选中条, 背景
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row height is twice the text size: 18 sp at scaled density 2 gives 36 px text and 72 px
	 * rows.
	 */
	private int itemHeight;
	/**
	 * offset is the drag shift in pixels, kept within half a row; lastY is the previous touch Y.
	 */
	private float offset, lastY;
	/**
	 * Set from a drag's first move until up or cancel, so each start and finish goes out once.
	 */
	private boolean scrolling;
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		itemHeight = (int) (paint.getTextSize() * 2);
	}

	public void setResource(Drawable center, Drawable background) {
		this.center = center;
		this.background = background;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes, and any call before an adapter is set, are ignored.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		// The hook runs only on a real change, but the view redraws either way.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			onItemChanged(old, index);
		}
		invalidate();
	}

	/** 当前项改变后调用 */
	protected void onItemChanged(int oldValue, int newValue) {
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to five rows unless the parent's spec limits it; with 72 px rows that is
		// 360 px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (background != null) {
			background.setBounds(0, 0, w, h);
			background.draw(canvas);
		}
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
		// the glyph middle sits at the view middle plus the drag offset.
		float baseline = h / 2f + offset - (paint.ascent() + paint.descent()) / 2;
		// With five visible items i runs from -3 to 3, up to seven rows.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			// Rows past either end of the list are skipped, leaving blank space above the first
			// item and below the last.
			if (index >= 0 && index < count) {
				paint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
				canvas.drawText(adapter.getItem(index), w / 2f, baseline + i * itemHeight, paint);
			}
		}
		// Top of the middle row, where the selection drawable or the two divider lines go.
		int top = (h - itemHeight) / 2;
		if (center != null) {
			center.setBounds(0, top, w, top + itemHeight);
			center.draw(canvas);
		} else {
			paint.setColor(Color.parseColor("#cccccc"));
			canvas.drawLine(0, top, w, top, paint);
			canvas.drawLine(0, top + itemHeight, w, top + itemHeight, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			// lastY is the previous event's Y, set at the end of every call including DOWN.
			offset += event.getY() - lastY;
			// 拖过半项就换到相邻项
			int count = adapter == null ? 0 : adapter.getItemsCount();
			// Dragging down past half a row moves to the previous item and removes one row from
			// the offset; 100 px with 72 px rows gives one step and leaves 28.
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// The same for dragging up toward the next item; with no adapter count is zero and
			// nothing moves.
			while (offset < -itemHeight / 2f && currentItem < count - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the list ends the loops stop, so this clamp keeps the text from sliding more than
			// half a row past the first or last item.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops the leftover part-row shift so the current item sits centred.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		lastY = event.getY();
		return true;
	}

	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		int getMaximumLength();
	}

	public interface OnWheelScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}
}
