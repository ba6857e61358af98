/*
 * Splash screen that requests one advert from the server and shows its image; tapping the image
 * opens the advert's URL in a browser. Three seconds after a successful reply it opens
 * LoginActivity and finishes. A failed request or a reply without an adverts object goes to
 * LoginActivity at once. onDestroy clears the handler so a pending delayed launch does not fire
 * after the screen is gone.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;
import com.galrotro.happy_freight_car.entity.Adverts;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告页面
 */

public class AdvertActivity extends Activity{
    /**
     * Posts the delayed switch to LoginActivity; its queue is cleared in onDestroy.
     */
    private Handler mHandler;
    private ImageView img_advert;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        initView();
    }

    private void initView() {
        mImageLoader = new ImageLoader(this,false);
        mHandler = new Handler();
        img_advert = (ImageView) findViewById(R.id.img_advert);
        RequestAdverts();
    }

    private void RequestAdverts() {
        // Fixed request body asking for the adverts entry with param "1".
        String parameter = "{\"adverts\":{\"param\":\"1\"}}";
        Helper.postJsonRequest(this, Constant.POST_URL, parameter, false, "adverts",
                new RequestListener() {
                    @Override
                    public void onComplete(JSONObject result) {
                        try {
                            String json = result.getJSONObject("adverts").toString();
                            final Adverts adverts = JSON.parseObject(json,
                                    Adverts.class);
                            mImageLoader.DisplayImage(Constant.IMAGE_URL
                                    + adverts.getImg(), img_advert);

                            img_advert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.browseWeb(AdvertActivity.this,adverts.getUrl());
                                }
                            });

                            // The 3000 ms delay keeps the advert on screen before login. If the
                            // activity is destroyed first, onDestroy removes this runnable.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(AdvertActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },3000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without an adverts object falls through to onFail, so the
                            // user still reaches the login screen.
                            onFail("");
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        Intent intent = new Intent(AdvertActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message of this handler, including the
        // delayed login launch.
        mHandler.removeCallbacksAndMessages(null);
    }

}
