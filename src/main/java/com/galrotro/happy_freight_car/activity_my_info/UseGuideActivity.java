/*
 * Shows the in-app usage guide as one scrollable page with a table of contents. onCreate inflates
 * the layout, sets the title bar, and then looks up every catalog entry and content view once. The
 * activity is the click listener for every catalog entry. onClick maps the tapped entry to a
 * content view, and setScroll scrolls the page so that view sits just below the title bar.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

/**
 * 使用指南
 */

public class UseGuideActivity extends Activity implements View.OnClickListener {

	// 滚动布局
	private ScrollView mScrollView;

	/**
	 * Each catalog entry scrolls to one content view. The two extra entries reuse content1 and
	 * content7 as their targets.
	 */
	private TextView catLog1; // 目录1
	private TextView catLog2; // 目录2
	private TextView catLog3; // 目录3
	private TextView catLog4; // 目录4
	private TextView catLog5; // 目录5
	private TextView catLog6; // 目录6
	private TextView catLog7; // 目录7
	private TextView catLog8; // 目录8
	private TextView tv_catlog_1; // 其他主题
	private TextView tv_catlog_2; // 其他主题

	/**
	 * These are the scroll targets. Their on-screen position is measured when a catalog entry is
	 * tapped, not cached here.
	 */
	private TextView content1; // 内容1
	private TextView content2; // 内容2
	private TextView content3; // 内容3
	private TextView content4; // 内容4
	private TextView content5; // 内容5
	private TextView content6; // 内容6
	private TextView content7; // 内容7
	private TextView content8; // 内容8

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_guide);
		setTitle();
		initView();
	}

	/**
	 * 设置TitleBar
	 */
	private void setTitle() {
		ImageView img_back_UP = (ImageView) findViewById(R.id.img_back_up);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("使用指南");
		img_back_UP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化方法
	 */
	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scroll);

		// 目录
		catLog1 = (TextView) findViewById(R.id.tv_catlog1);
		catLog2 = (TextView) findViewById(R.id.tv_catlog2);
		catLog3 = (TextView) findViewById(R.id.tv_catlog3);
		catLog4 = (TextView) findViewById(R.id.tv_catlog4);
		catLog5 = (TextView) findViewById(R.id.tv_catlog5);
		catLog6 = (TextView) findViewById(R.id.tv_catlog6);
		catLog7 = (TextView) findViewById(R.id.tv_catlog7);
		catLog8 = (TextView) findViewById(R.id.tv_catlog8);
		tv_catlog_1 = (TextView) findViewById(R.id.tv_catlog_1);
		tv_catlog_2 = (TextView) findViewById(R.id.tv_catlog_2);

		// 内容
		content1 = (TextView) findViewById(R.id.tv_content1);
		content2 = (TextView) findViewById(R.id.tv_content2);
		content3 = (TextView) findViewById(R.id.tv_content3);
		content4 = (TextView) findViewById(R.id.tv_content4);
		content5 = (TextView) findViewById(R.id.tv_content5);
		content6 = (TextView) findViewById(R.id.tv_content6);
		content7 = (TextView) findViewById(R.id.tv_content7);
		content8 = (TextView) findViewById(R.id.tv_content8);

		// onClick tells the entries apart by comparing references with these fields, so all of
		// them must be assigned before any tap can be handled.
		catLog1.setOnClickListener(this);
		catLog2.setOnClickListener(this);
		catLog3.setOnClickListener(this);
		catLog4.setOnClickListener(this);
		catLog5.setOnClickListener(this);
		catLog6.setOnClickListener(this);
		catLog7.setOnClickListener(this);
		catLog8.setOnClickListener(this);
		tv_catlog_1.setOnClickListener(this);
		tv_catlog_2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reference equality is enough because each field holds the exact view instance that was
		// registered. A view that matches no field does nothing.
		if (v == catLog1) {
			setScroll(content1);
		} else if (v == catLog2) {
			setScroll(content2);
		} else if (v == catLog3) {
			setScroll(content3);
		} else if (v == catLog4) {
			setScroll(content4);
		} else if (v == catLog5) {
			setScroll(content5);
		} else if (v == catLog6) {
			setScroll(content6);
		} else if (v == catLog7) {
			setScroll(content7);
		} else if (v == catLog8) {
			setScroll(content8);
		} else if (v == tv_catlog_1) {
			setScroll(content1);
		} else if (v == tv_catlog_2) {
			setScroll(content7);
		}
	}

	/**
	 * 设置滚动位置
	 */
	private void setScroll(final TextView textView) {
		// Posting the work to the scroll view's message queue runs the measurement after pending
		// layout. That way getLocationOnScreen and getScrollY read current values.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				int titleHeight = 70, titleDipHeight = dip2px(titleHeight);
				textView.getLocationOnScreen(location);

				int mY = mScrollView.getScrollY();
				int toY = location[1] - mScrollView.getMeasuredHeight();

				// The target is the view's screen Y minus 70dp of header, plus the current scroll
				// offset. For example, at density 2, with the view at screen y 900 and scrollY
				// 300: 900 - 140 + 300 = 1060.
				mScrollView.smoothScrollTo(0, location[1] - titleDipHeight + mY);
			}
		});
	}

	/**
	 * 用于像素转换
	 */
	public int dip2px(float dpValue) {
		// Converts dp to px by multiplying by the display density and adding 0.5 before
		// truncating, which rounds positive values to nearest. At density 1.5, 70dp gives 105.5,
		// so the result is 105.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
