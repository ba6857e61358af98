/*
 * Crop screen that loads the drawable PictureDialog stored in MyApplication into a CropImageView,
 * passing 300 and 300 as given. OK stores the cropped bitmap back in MyApplication and finishes
 * with result code 88, which PictureDialog.setActivityResult takes as a confirmed crop. Close
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.galrotro.happy_freight_car.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.utils.Helper;

public class ZoomActivity extends Activity {
    TextView btn_close,btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        final CropImageView mView = (CropImageView) findViewById(R.id.cropimage);
        mView.setDrawable(((MyApplication) getApplication()).getCropDrawable(), 300, 300);

        btn_close = (TextView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If getCropImage throws IllegalArgumentException, nothing is stored and the
                    // screen stays open, showing a toast that says the frame cannot move off
                    // screen.
                    Bitmap bit = mView.getCropImage();
                    System.out.println(bit.getWidth()+"  ,  "+bit.getHeight()+"   = "+bit.getByteCount());
                    ((MyApplication) getApplication()).setCropResultBitmap(bit);
                    Intent ii = new Intent();
                    setResult(88, ii);
                    finish();
                }catch (IllegalArgumentException e){
                    Helper.showToast(ZoomActivity.this, "方框不能移动到屏幕外！");
                }

            }
        });
    }
}
