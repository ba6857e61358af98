/*
 * A WheelView that passes each current-item change, with old and new index, to every change
 * listener in the order they were added. Since it uses the parent's hook, both drags and
 * setCurrentItem calls with a different valid index notify.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * 日期滚轮：当前项改变时通知OnWheelChangedListener
 */
public class WheelView2 extends WheelView {
	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onItemChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, oldValue, newValue);
		}
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView2 wheel, int oldValue, int newValue);
	}
}
