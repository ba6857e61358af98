/*
 * Shared helpers for the screens: a JSON POST that runs on a worker thread and reports back on the
 * main thread, toasts and dialogs, and regex checks for phone numbers, plates, ID numbers and
 * names. Request outcomes and dialog answers both come back through RequestListener's onComplete
 * and onFail.
 */
package com.galrotro.happy_freight_car.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 公用方法：网络请求、提示、校验 */
public class Helper {

	/**
	 * POST 一个 JSON 字符串，在主线程回调。
	 * 返回 method 下的 rsp_code 为 "1" 时 onComplete，否则提示 rsp_desc 并 onFail
	 */
	public static void postJsonRequest(final Context context, final String url, final String json,
			boolean showProgress, final String method, final RequestListener listener) {
		// Shown before the thread starts and dismissed first in the main-thread callback on every
		// path, so it closes whatever the outcome.
		final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, null, "加载中...") : null;
		// Bound to the main looper so listeners can touch views, whichever thread called this
		// method.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String reply = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// Copies the reply in 4 KB chunks until read returns -1 at the end of the
					// stream.
					for (int n; (n = in.read(buf)) != -1;) {
						bos.write(buf, 0, n);
					}
					in.close();
					reply = bos.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (result == null) {
							showToast(context, "网络连接失败");
							listener.onFail("-1");
							return;
						}
						JSONObject response;
						String code, desc;
						try {
							response = new JSONObject(result);
							// The status sits under the key named by method, e.g.
							// {"login":{"rsp_code":"1"}} for method "login". A missing key or
							// rsp_code is handled as a parse failure.
							JSONObject rsp = response.getJSONObject(method);
							code = rsp.getString("rsp_code");
							desc = rsp.optString("rsp_desc");
						} catch (JSONException e) {
							showToast(context, "数据解析失败");
							listener.onFail("-1");
							return;
						}
						if ("1".equals(code)) {
							// The whole reply is passed on, so listeners read their data under the
							// same method key.
							listener.onComplete(response);
						} else {
							showToast(context, desc);
							listener.onFail(code);
						}
					}
				});
			}
		}.start();
	}

	/** 提示信息，可在任意线程调用 */
	public static void showToast(final Context context, final String msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// Runs at once on the main thread and is posted there from any other thread, since a Toast
		// cannot be shown directly from a worker thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** 消息对话框 */
	public static void showDialog(Context context, String msg, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("确定", null).show();
	}

	/** 确认对话框：确定 onComplete(null)，取消 onFail */
	public static void showIsOkDialog(Context context, String ok, String cancel, String title,
			String message, final RequestListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Listeners shared with requests get null here in place of a reply.
						listener.onComplete(null);
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onFail("");
					}
				}).show();
	}

	/** 手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// Eleven digits, a 1 followed by 3 to 9: "13800000000" passes and "12800000000" fails.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	/** 只含字母与数字 */
	public static boolean isLetterOrNO(String str) {
		return str.matches("[A-Za-z0-9]+");
	}

	/** 车牌号（大写） */
	public static boolean isTruckNum(String num) {
		return num.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{4,5}[A-Z0-9挂]");
	}

	/** 身份证号：15位，或18位且校验位正确 */
	public static boolean personIdValidation(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		// The first 17 digits, each times its weight, are summed mod 11 to index the check table;
		// e.g. a sum of 0 needs '1' as the last character, and a sum of 2 needs 'X' or 'x'.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** 不含非法字符时返回 true */
	public static boolean hasNoIllegalCharacter(String str) {
		return str.matches("[\\u4e00-\\u9fa5A-Za-z0-9()（）·\\- ]+");
	}
}
