/*
 * Base class for the app's Robolectric tests. Each test class starts a fresh backend before its
 * tests and stops it afterwards, and each test waits at its end for request threads and AsyncTasks
 * to finish. Helpers poll conditions while running the main looper, start activities and tabs,
 * start whatever screen the app last launched, and sign in by posting straight to the backend and
 * storing the login values in the app's preferences.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import freightserver.FreightServer;

/** 测试基类：每个测试类用种子数据起一个新的后台，帮着等待请求、登录、取下一个界面 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * One server per test class, shared by all its tests through this static field.
	 */
	protected static FreightServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = FreightServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** 等测试留下的请求线程和 AsyncTask 回来，免得它们的回调落进下一个测试 */
	@After
	public void waitForRequests() {
		// Threads created without a name get names starting with Thread-, so this waits until none
		// remain and no AsyncTask pool thread is busy.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-"))
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		// A final idle delivers results those threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 一边跑主线程消息，一边等后台线程，直到条件成立 */
	protected static void waitFor(BooleanSupplier done) {
		// Gives up with a failure after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets main-thread callbacks from background work run, so the condition
			// sees their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The short sleep gives background threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so one already shown with the same text passes at
		// once; tests reset toasts where that matters.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 标签页：像 MainActivity 的 TabHost 那样把它挂在主界面下（宿主的 TabHost 不启动标签页） */
	protected static <T extends Activity> T startTab(MainActivity main, Class<T> c) {
		// The parent is set before setup so code that asks for it during create sees the main
		// activity.
		ActivityController<T> controller = Robolectric.buildActivity(c, new Intent(main, c));
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/** 等到有界面被打开，返回它的 Intent */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent; getNextStartedActivity
		// removes it from the queue, so each call returns a newer launch.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 把下一个被打开的界面真的开起来 */
	protected static <T extends Activity> T startNext(Class<T> c) {
		Intent intent = nextStarted();
		// Fails with the actual class name if a different screen was launched.
		if (!intent.getComponent().getClassName().equals(c.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return start(c, intent);
	}

	/** 直接向后台登录种子司机，存下 App 登录后存的值 */
	protected static void signIn() throws Exception {
		signIn("13800000000");
	}

	/** 在后台注册一个新司机（密码 123456，还没通过认证），不经过界面 */
	protected static void register(String mobile) throws Exception {
		// Asks for a verification code, reads it back from the server, then registers with it.
		post("{\"sendValidateCode\":{\"mobile\":\"" + mobile + "\",\"accountType\":\"11\"}}");
		post("{\"register\":{\"mobile\":\"" + mobile + "\",\"password\":\"123456\",\"passwordAgin\":\"123456\",\"validateCode\":\""
				+ server.lastCode(mobile) + "\"}}");
	}

	protected static void signIn(String mobile) throws Exception {
		JSONObject r = post("{\"login\":{\"mobile\":\"" + mobile + "\",\"password\":\"123456\",\"accountType\":\"11\"}}")
				.getJSONObject("login");
		// Stores the same keys the app stores after login, so screens treat the driver as signed
		// in.
		put("userId", r.getString("userId"));
		put("token", r.getString("token"));
		put("authentication", r.getString("authentication"));
		put("isLogin", "true");
	}

	protected static void put(String key, String value) {
		SPFUtil.putValue(RuntimeEnvironment.getApplication(), SPFUtil.HappyFreightCar, key, value);
	}

	protected static String get(String key) {
		return SPFUtil.getValue(RuntimeEnvironment.getApplication(), SPFUtil.HappyFreightCar, key, null);
	}

	/** 测试自己向后台发一个命令，看它存了什么 */
	protected static JSONObject post(String body) throws Exception {
		// Sends the JSON command to the backend on the local port 8080.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/freightAPI/server/services").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// Reads the whole reply and parses it as one UTF-8 JSON object.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONObject(out.toString("UTF-8"));
	}

	protected static String token() {
		return get("token");
	}
}
