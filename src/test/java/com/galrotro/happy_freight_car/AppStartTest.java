/*
 * A Robolectric test of the start flow: the welcome screen finishes after two seconds, the advert
 * screen loads its picture, a tap on it launches an intent carrying the advert URL, and three
 * seconds later the advert screen opens the login screen and finishes. The main looper is advanced
 * by fixed durations to run the screens' delayed steps.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.galrotro.happy_freight_car.activity_main.AdvertActivity;
import com.galrotro.happy_freight_car.activity_main.WelcomeActivity;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;

import org.junit.Test;

import java.time.Duration;

/** 任务1：欢迎页 -> 广告页（点广告开浏览器）-> 登录页 */
public class AppStartTest extends AppTest {

	@Test
	public void welcomeShowsTheAdvertThenTheLoginScreen() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// Runs main-thread messages due within two seconds, covering the welcome screen's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(welcome.isFinishing());
		AdvertActivity advert = startNext(AdvertActivity.class);
		ImageView img = advert.findViewById(R.id.img_advert);
		// The advert picture arrives off the main thread, so the test waits until a bitmap is set.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		img.performClick();
		assertEquals("http://www.example.com/", nextStarted().getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(startNext(LoginActivity.class));
		assertTrue(advert.isFinishing());
	}
}
