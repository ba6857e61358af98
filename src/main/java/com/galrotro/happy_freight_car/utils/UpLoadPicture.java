/*
 * Uploads the cropped picture held by MyApplication as Base64. A worker thread scales the bitmap,
 * compresses it to JPEG near 100 KB, encodes it and builds the uploadImage JSON by hand. It then
 * passes the JSON and the caller's listener in a Message to uploadHandler. The handler runs on the
 * Looper of the thread that built this object and sends the request through Helper. The reply
 * reaches the caller only through that listener.
 */
package com.galrotro.happy_freight_car.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galrotro.happy_freight_car.activity_main.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * 包含：
 * 对裁剪后的图片进行上传
 */
public class UpLoadPicture {
	public ImageLoader mImageLoader;
	private Context context;
	
	public UpLoadPicture(Context context){
		this.context = context;
		mImageLoader = new ImageLoader(context, false);
	}
	

	// /////////////////上传图片//////////////////////////////////////////////////////////////////////////////////////////////
	public void upLoadImage(final RequestListener requestListener) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					byte[] bt = null;
					String imgString = "";// 定义一个为图片BASE64的字符串
					BASE64Encoder encoder = new BASE64Encoder();
					// 输出流，存放压缩后的图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The crop result is scaled by BitmapUtil to fit 600 by 600 before
					// compression.
					Bitmap bitmap = BitmapUtil.getBitmap(
							MyApplication.getInstance().getCropResultBitmap(),
							600, 600);
					
					System.out.println("请求前大小="+bitmap.getByteCount());
					
					baos = CompressionIMG(bitmap);

					ByteArrayInputStream fis = new ByteArrayInputStream(baos.toByteArray());

					System.out.println("请求后大小="+baos.size()+"  ,  "+fis.available()+"  ,  "+bitmap.getByteCount());
					
					// available() on a ByteArrayInputStream equals the remaining byte count, so
					// one read fills the whole array.
					bt = new byte[fis.available()];// byte[]数组

					fis.read(bt);

					fis.close();

					imgString = encoder.encode(bt);// 将图片生成BASE64编码

					System.out.println("请求 Base64="+imgString.length());// 打印出长度

					// The token and Base64 text are inserted without JSON escaping, so they must
					// not contain quotes or backslashes.
					String token = SPFUtil.getValue(context, SPFUtil.HappyFreightCar, "token", "");// 获取token
					// 手工拼接请求的json字符串
					String parameter = "{"
							+ "\"uploadImage\":{" + "\"token\":\"" + token
							+ "\"," + "\"base64\":\"" + imgString
							+ "\"," + "\"imageType\":\"JPG"
							+ "\"" + "}"
							+ "}";
					
					
					// The handler reads index 0 as the JSON text and index 1 as the listener, so
					// this order must stay as it is.
					ArrayList<Object> arr = new ArrayList<Object>();
					arr.add(parameter);
					arr.add(requestListener);
					
					Message m = new Message();
					m.obj = arr;
					
					uploadHandler.sendMessage(m);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that created this object. That thread must have a Looper.
	 */
	Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			@SuppressWarnings("unchecked")
			ArrayList<Object> arr = (ArrayList<Object>)msg.obj;
			// 在主线程中把图片上传到后台
			Helper.postJsonRequest(context,
					Constant.POST_URL,
					arr.get(0).toString(), false, "uploadImage", (RequestListener)arr.get(1));
		}
	};

	
	/**
	 * Instance field reset to 100 at the start of each compression, so earlier calls do not affect
	 * the next one.
	 */
	private int QUALITY = 100;
	// 图片质量，当options的值为100时表示不压缩。

	/**
	 * 图片压缩方法
	 * @param bitmap 裁剪时生成的图片
	 * @return 压缩后的图片
	 */
	private ByteArrayOutputStream CompressionIMG(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		QUALITY = 100;

		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);

		int first = out.toByteArray().length;

		System.out.println("请求first="+first);

		// Integer division means only outputs of 101 KB or more, at least 103424 bytes, are
		// compressed again.
		if ((first / 1024) > 100) {// 压缩后的图片大于100K
			out.reset();
			// 第一次压缩之后大小
			bitmap.compress(Bitmap.CompressFormat.JPEG, 99, out);
			int last = out.toByteArray().length;

			// 判断与第一次的差距，并用来确定压缩的数值
			int difference = first - last;

			System.out.println("请求difference="+difference);

			out.reset();

			// 100K= 100*1024=102400
			int result = ((first - 102400) / difference) + 5;

			System.out.println("请求result大小="+result);// 打印result

			QUALITY = QUALITY - result;

			// A large overshoot can push quality to zero or below, and it is raised to 1, the
			// lowest value used.
			if ((QUALITY) <= 0) {
				QUALITY = 1;
			}

			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY,out);

			System.out.println("请求out大小="+out.toByteArray().length);
		}


		return out;
	
	}
}
