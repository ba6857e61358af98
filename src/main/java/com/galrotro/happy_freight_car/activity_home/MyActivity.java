/*
 * Driver's "me" page: it shows the profile and routes taps to account screens or to the phone
 * dialer. onStart sends two POST requests each time the page becomes visible. One fills the name,
 * authentication status, deal count, avatar and star rating, and caches the status under
 * "authentication" in preferences. The other shows how many orders await evaluation. accountScore
 * from the first response is handed to the wallet screen. The page adds itself to
 * MyApplication.activityList when settings are opened and removes itself in onDestroy.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.activity_my_info.HistoryActivity;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyFleetActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyInfoActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyWalletActivity;
import com.galrotro.happy_freight_car.activity_my_info.RunCityActivity;
import com.galrotro.happy_freight_car.activity_my_info.SettingActivity;
import com.galrotro.happy_freight_car.entity.DriverInfo;
import com.galrotro.happy_freight_car.entity.EvaluateNumber;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我
 */
public class MyActivity extends Activity implements View.OnClickListener {
    private LinearLayout ly_history; // 历史接单
    private LinearLayout ly_fleet; // 我的车队
    private LinearLayout ly_wallet; // 我的钱包
    private LinearLayout ly_city; // 运营城市
    private LinearLayout ly_setting; // 设置
    private LinearLayout ly_oil; // 加油卡
    private LinearLayout ly_insurance; // 保险
    private LinearLayout ly_truck; // 货源卡车卡
    /**
     * Avatar view. Tapping it opens the profile screen; RequestInfo sets its border and image.
     */
    private CircleImageView img_my_avatar;
    /**
     * Loads the avatar from Constant.IMAGE_URL plus the image path returned by RequestInfo.
     */
    private ImageLoader mImageLoader;
    /**
     * Profile labels, filled only by the two request callbacks, so they keep their layout defaults
     * until a response arrives.
     */
    private TextView tv_name, tv_status, tv_bargainNums, tv_evaluate_number;
    /**
     * Set by RequestInfo and passed unchanged as the "accountScore" extra to the wallet screen. It
     * stays null if the wallet is opened before the first response.
     */
    private String accountScore;

    /**
     * Shown only when the status is "1"; hidden (INVISIBLE, keeping its space) for every other
     * status.
     */
    private ImageView img_grade; // 认证图片

    /**
     * Holds the star images; setStars empties and refills it on every profile response.
     */
    private LinearLayout ly_stars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        setTitle();
        initView();
    }

    /**
     * Runs on every return to this page, not only on first creation, so both requests repeat and
     * the labels and stars are rebuilt with fresh data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RequestInfo();
        RequestNumber();
    }

    /**
     * Pairs with the add in the settings branch of onClick; removing an activity that was never
     * added leaves the list unchanged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().activityList.remove(this);
    }

    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mImageLoader = new ImageLoader(this, true);
        ly_stars = (LinearLayout) findViewById(R.id.ly_stars);
        img_my_avatar = (CircleImageView) findViewById(R.id.img_my_avatar);
        img_grade = (ImageView) findViewById(R.id.img_grade);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_bargainNums = (TextView) findViewById(R.id.tv_bargainNums);
        tv_evaluate_number = (TextView) findViewById(R.id.tv_evaluate_number);
        ly_history = (LinearLayout) findViewById(R.id.ly_history);
        ly_city = (LinearLayout) findViewById(R.id.ly_city);
        ly_fleet = (LinearLayout) findViewById(R.id.ly_fleet);
        ly_wallet = (LinearLayout) findViewById(R.id.ly_wallet);
        ly_setting = (LinearLayout) findViewById(R.id.ly_setting);
        ly_oil = (LinearLayout) findViewById(R.id.ly_oil);
        ly_insurance = (LinearLayout) findViewById(R.id.ly_insurance);
        ly_truck = (LinearLayout) findViewById(R.id.ly_truck);

        img_my_avatar.setOnClickListener(this);
        ly_history.setOnClickListener(this);
        ly_city.setOnClickListener(this);
        ly_fleet.setOnClickListener(this);
        ly_wallet.setOnClickListener(this);
        ly_setting.setOnClickListener(this);
        ly_oil.setOnClickListener(this);
        ly_insurance.setOnClickListener(this);
        ly_truck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in initView; a view not listed
        // here does nothing.
        if (v == img_my_avatar) {
            startActivity(new Intent(this, MyInfoActivity.class));
        } else if (v == ly_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (v == ly_city) {
            startActivity(new Intent(this, RunCityActivity.class));
        } else if (v == ly_fleet) {
            // The fleet screen needs a logged-in driver: an empty stored userId sends the user to
            // the login screen instead.
            if (SPFUtil.getValue(this, "HappyFreightCar", "userId", "").equals("")) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, MyFleetActivity.class));
            }
        } else if (v == ly_wallet) {
            // accountScore may still be null here if RequestInfo has not answered yet.
            Intent intent = new Intent();
            intent.putExtra("accountScore", accountScore);
            intent.setClass(this, MyWalletActivity.class);
            startActivity(intent);
        } else if (v == ly_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            // This screen is registered in the shared activity list so that the settings flow can
            // finish it together with its own screens. It is added once and removed at destroy.
            if (!MyApplication.getInstance().activityList.contains(this)) {
                MyApplication.getInstance().activityList.add(this);
            }
        } else if (v == ly_oil) {
            // The oil-card, insurance and truck entries all open the dialer with the same number.
            // ACTION_DIAL only pre-fills the number and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + "400-000-0000"));
            startActivity(intent);
        } else if (v == ly_insurance) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + "400-000-0000"));
            startActivity(intent);
        } else if (v == ly_truck) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + "400-000-0000"));
            startActivity(intent);
        }
    }

    /**
     * The request body is built by string concatenation: the stored userId goes into
     * truckpadroneId and the userId field is sent empty.
     */
    private void RequestInfo() {
        String truckpadroneId = SPFUtil.getValue(this, "HappyFreightCar", "userId", "");
        String Parameter = "{\"truckpadroneDesc\":{\"truckpadroneId\":\"" + truckpadroneId + "\",\"userId\":\"\"}}";
        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, false, "truckpadroneDesc",
                new RequestListener() {

                    @Override
                    public void onComplete(JSONObject result) {
                        try {
                            // The driver record is read from the "truckpadroneDesc" key and mapped
                            // onto DriverInfo with fastjson. A missing key throws JSONException,
                            // and the labels are then left as they were.
                            String json = result.getJSONObject("truckpadroneDesc").toString();
                            DriverInfo driver = JSON.parseObject(json, DriverInfo.class);
                            accountScore = driver.getAccountScore();
                            // 赋值
                            tv_name.setText(driver.getName());
                            // Status "1" → authenticated, badge shown, "1" stored; "0" →
                            // unauthenticated, "0" stored. Any other value → failed, "-1" stored.
                            // Other screens can read the stored value without a request.
                            if (driver.getStatus().equals("1")) {
                                tv_status.setText("已认证");
                                img_grade.setVisibility(View.VISIBLE);
                                SPFUtil.putValue(MyActivity.this, "HappyFreightCar", "authentication", "1");
                            } else if (driver.getStatus().equals("0")) {
                                tv_status.setText("未认证");
                                img_grade.setVisibility(View.INVISIBLE);
                                SPFUtil.putValue(MyActivity.this, "HappyFreightCar", "authentication", "0");
                            } else {
                                tv_status.setText("认证失败");
                                img_grade.setVisibility(View.INVISIBLE);
                                SPFUtil.putValue(MyActivity.this, "HappyFreightCar", "authentication", "-1");
                            }
                            // A null deal count is shown as "成交: 0单"; otherwise the value is
                            // printed between the same prefix and suffix.
                            if (driver.getBargainNums() == null) {
                                tv_bargainNums.setText("成交: 0单");
                            } else {
                                tv_bargainNums.setText("成交: " + driver.getBargainNums() + "单");
                            }
                            // A non-empty image path gets a grey 4-pixel border, is loaded from
                            // the server and is cached as "userAvatar". A null or empty path shows
                            // the built-in avatar without a border.
                            if (driver.getImage() != null && !driver.getImage().equals("")) {
                                img_my_avatar.setWithBorder(true);
                                img_my_avatar.setBorderColor(Color.parseColor("#c6c6c6"));
                                img_my_avatar.setBorderWidth(4);
                                mImageLoader.DisplayImage(Constant.IMAGE_URL + driver.getImage(),
                                        img_my_avatar);
                                SPFUtil.putValue(MyActivity.this, "HappyFreightCar", "userAvatar",
                                        driver.getImage());
                            } else {
                                img_my_avatar.setWithBorder(false);
                                img_my_avatar.setImageDrawable(getResources().getDrawable(
                                        R.drawable.my_avatar_icon));
                            }

                            // The rating arrives as a string and is parsed inside setStars.
                            setStars(driver.getScore());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code) {
                    }
                });
    }

    /**
     * Asks for the count of orders awaiting evaluation, with type fixed to "1" and the stored
     * token and userId.
     */
    private void RequestNumber() {
        String token = SPFUtil.getValue(this, "HappyFreightCar", "token", "");
        String id = SPFUtil.getValue(this, "HappyFreightCar", "userId", "");
        String Parameter = "{\"searchEvaluateNumber\":{\"token\":\"" + token + "\",\"id\":\"" + id + "\",\"type\":\"1\"}}";
        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "searchEvaluateNumber",
                new RequestListener() {

                    @Override
                    public void onComplete(JSONObject result) {
                        try {
                            String json = result.getJSONObject("searchEvaluateNumber").toString();
                            EvaluateNumber evaluateNumber = JSON.parseObject(json,
                                    EvaluateNumber.class);
                            // Example: total 2 → "2单待评价" is shown. Total 0 or less hides the label
                            // but keeps its space.
                            if (evaluateNumber.getTotal() > 0) {
                                tv_evaluate_number.setVisibility(View.VISIBLE);
                                tv_evaluate_number.setText(evaluateNumber.getTotal() + "单待评价");
                            } else {
                                tv_evaluate_number.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String code) {
                    }
                });
    }

    // 判断星星评定
    private void setStars(String score) {
        // Clearing first stops stars from piling up, since this runs after every profile response.
        ly_stars.removeAllViews();
        // A missing or empty score, as for a driver not yet rated, draws no stars.
        double count = (score == null || "".equals(score)) ? 0 : Double.parseDouble(score);
        // m is the number of whole stars, capped at 5. n is the fractional part in hundredths, cut
        // off, not rounded. Example: "4.25" → m 4, n 25; "7" → m 5, n 200, so no partial star.
        int m = (int) count;
        if (m > 5)
            m = 5;
        int n = (int) ((count - m) * 100);
        for (int i = 0; i < m; i++) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(R.drawable.start_red);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only whole stars get a 5-pixel right margin; the partial star is added with default
            // layout parameters.
            params.setMargins(0, 0, 5, 0);
            img.setLayoutParams(params);
            ly_stars.addView(img);
        }
        // n picks one partial-star image: 1–29 red1, 30–49 red2, 50–69 red3, 70–99 red4. Example:
        // "3.6" → n 60 → three whole stars plus red3. n of 0 (a whole-number score) or 100 and
        // over adds none.
        if (0 < n && n < 30) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(R.drawable.icon_stars_red1);
            ly_stars.addView(img);
        } else if (30 <= n && n < 50) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(R.drawable.icon_stars_red2);
            ly_stars.addView(img);
        } else if (50 <= n && n < 70) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(R.drawable.icon_stars_red3);
            ly_stars.addView(img);
        } else if (70 <= n && n < 100) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(R.drawable.icon_stars_red4);
            ly_stars.addView(img);
        }
    }

}
