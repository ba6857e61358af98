/*
 * Shows an About screen: the title-bar back button closes it, the app's installed version name is
 * read from PackageManager and shown after a fixed prefix, and two rows open the user protocol
 * screen or the phone dialer. onCreate sets the layout before setTitle and initView look up views,
 * and onClick compares the clicked view against the row fields that initView fills.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;

public class AboutActivity extends Activity implements View.OnClickListener{
		/**
		 * Whatever text tv_phone holds when the hotline row is tapped is the number that gets
		 * dialed.
		 */
		private TextView tv_phone,tv_nameAndVersion;
		private RelativeLayout rlyt_user_protocol,rlyt_customer_hotline;
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// The layout must be set first, since setTitle and initView both look up views in it
    		// with findViewById.
    		setContentView(R.layout.activity_about);
    		setTitle();
    		initView();
    	}
    	
    	private void setTitle() {
    		ImageView imgBackUP=(ImageView)findViewById(R.id.img_back_up);
    		TextView Title=(TextView)findViewById(R.id.tv_title);
    		
    		Title.setText("关于");
    		
    		imgBackUP.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
    		
    	}

    	private void initView() {
    		tv_phone=(TextView)findViewById(R.id.tv_phone);
    		tv_nameAndVersion=(TextView)findViewById(R.id.tv_nameAndVersion);
    		rlyt_user_protocol=(RelativeLayout)findViewById(R.id.rlyt_user_protocol);
    		rlyt_customer_hotline=(RelativeLayout)findViewById(R.id.rlyt_customer_hotline);
    		
    		rlyt_user_protocol.setOnClickListener(this);
    		rlyt_customer_hotline.setOnClickListener(this);
    		
    		/**  程序版本号和名称  **/
    		try {
    			// Flags 0 asks for no extra package data, because only versionName is read; if the
    			// lookup throws, the label keeps its layout text.
    			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    			tv_nameAndVersion.setText("快乐货运V"+packageInfo.versionName);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    	}

		@Override
		public void onClick(View v) {
			// Reference comparison works because this activity is registered as the listener on
			// both rows in initView.
			if(v==rlyt_user_protocol){
				startActivity(new Intent(AboutActivity.this, UserProtocolActivity.class));
			}else if(v==rlyt_customer_hotline){
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setData(Uri.parse("tel://"+tv_phone.getText().toString()));
	            startActivity(intent);
			}
		}
    }
