/*
 * Loads images from URLs on worker threads and keeps every decoded bitmap in a map keyed by URL. A
 * second map records the last URL requested for each ImageView. When a reused list row gets a new
 * URL, an earlier download that finishes later is cached but not shown.
 */
package com.galrotro.happy_freight_car.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** 图片异步加载，加载过的图片保存在内存中 */
public class ImageLoader {
	private Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	// 每个 ImageView 最后要显示的地址（列表行复用时只显示最新的）
	private Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored, and the loader keeps no reference to the context.
	 */
	public ImageLoader(Context context, boolean b) {
	}

	/** 在后台线程加载 url 的图片后显示；加载失败时不改变 imageView */
	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					InputStream in = new URL(url).openStream();
					b = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download leaves the view unchanged and caches nothing, so the next call
				// tries again.
				if (b == null) {
					return;
				}
				final Bitmap bm = b;
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache.put(url, bm);
						if (url.equals(views.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		}.start();
	}
}
