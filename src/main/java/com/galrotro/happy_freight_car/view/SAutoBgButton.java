/*
 * Dims the whole button to 60% opacity while pressed and returns it to full opacity on release, by
 * hooking the framework's pressed-state setter.
 */
package com.galrotro.happy_freight_car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时自动变暗的按钮
 */
public class SAutoBgButton extends Button {

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.6f : 1f);
	}
}
