/*
 * Shows the welcome layout for 2000 ms, then opens AdvertActivity and finishes. onDestroy drops
 * the pending callback so it cannot start AdvertActivity after the screen is gone. If the stored
 * GPS flag is "1", it sends LocationService a "gps_end" intent and then a "gps_start" intent
 * carrying stored ids and time, restarting tracking.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.utils.SPFUtil;

public class WelcomeActivity extends Activity {
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
		isOpenGPS();
	}
	
	private void initView() {
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent=new Intent(WelcomeActivity.this, AdvertActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every callback and message on this handler, including the delayed
		// launch.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void isOpenGPS(){
		
		// Tracking restarts only when the flag is "1"; a missing flag defaults to "0".
		if ("1".equals(SPFUtil.getValue(WelcomeActivity.this, "HappyFreightCar","tagGPSIsOpen", "0"))) {
			System.out.println("请求 进来");
			// End is sent before start so the service stops any earlier run before starting again
			// with the stored values, each defaulting to "0".
			Intent i=new Intent("com.galrotro.happy_freight_car.service.LocationService");
			i.putExtra("tagGPS","gps_end"); 
			startService(i.setPackage(getPackageName()));
			Intent ii=new Intent("com.galrotro.happy_freight_car.service.LocationService");
			ii.putExtra("tagGPS","gps_start");
			ii.putExtra("truckpadroneId",  SPFUtil.getValue(WelcomeActivity.this, "HappyFreightCar","truckpadroneId", "0") );
			ii.putExtra("waibillId",  SPFUtil.getValue(WelcomeActivity.this, "HappyFreightCar","waibillId", "0")  );
			ii.putExtra("time",  SPFUtil.getValue(WelcomeActivity.this, "HappyFreightCar","time", "0") );
			startService(ii.setPackage(getPackageName()));
		}else {
			System.out.println("请求 不进来");
		}
	}
}
