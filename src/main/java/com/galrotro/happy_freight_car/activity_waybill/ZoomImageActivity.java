/*
 * Shows the bitmap held by the application singleton in a zoomable view. Any exception while
 * finding the view or setting the image is swallowed, so the view simply stays blank.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.app.Activity;
import android.os.Bundle;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.view.ZoomImageView;

/**
 * 放大图片
 */
public class ZoomImageActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_zoom_image);
        try{
            ZoomImageView zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
            zoomImageView.setImageBitmap(MyApplication.getInstance().getPubBit());
        }
        catch (Exception e)
        {
        }
	}
}
