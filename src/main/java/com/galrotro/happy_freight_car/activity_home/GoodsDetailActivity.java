/*
 * Shows the details of one freight listing, identified by the "manifestId" intent extra, and lets
 * the driver dial the shipper, follow or unfollow them, or go on to grab the order. onCreate only
 * binds views and listeners. onStart posts a "manifestInfo" request each time the screen becomes
 * visible and fills the views from the parsed GoodsDet. That load also sets shared state that the
 * click handlers read later: passive (the shipper's user id), focus, unit, and the tags on
 * btn_phone and price_det_text. Each of the three actions first goes through
 * PublicMethod.queryAuthentication and continues only in its onComplete callback.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;
import com.galrotro.happy_freight_car.activity_waybill.ZoomImageActivity;
import com.galrotro.happy_freight_car.entity.GoodsDet;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源详情
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Filled in getGoodDet's response callback; several are read back as plain text when building
     * the grab-order intent.
     */
    private TextView
            name_text, check_credit_text, trading_count_text,
            price_det_text, start_address_text, end_address_text,
            send_good_date_text, good_order_num_text, car_name_text,
            good_det_text, car_count_text, car_width_text,
            good_remarks_text;

    private LinearLayout credit_star_layout;
    /**
     * btn_phone gets its click listener only after the details load, so it cannot be tapped to
     * dial before a number is known.
     */
    private Button btn_add_friend, btn_ok, btn_phone;
    private RoundAngleImageView people_image, good_image;
    private ImageView check_icon;
    /**
     * Follow state as a string: "1" means already following. It comes from the server and is
     * flipped to "1" or "0" by the follow and unfollow requests.
     */
    private String focus;

    /**
     * Read from the launching intent and sent as the key of the detail request.
     */
    private String manifestId = null;

    /**
     * 价格单位
     */
    private String unit = "";
    /**
     * Shipper user id taken from the detail response; it stays null until the first load completes
     * and is sent with follow, unfollow and call notifications.
     */
    String passive;

    /**
     * Reloading here rather than in onCreate refreshes the listing whenever the user comes back to
     * this screen, for example after grabbing the order or logging in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getGoodDet();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        // onCreate runs before onStart, so manifestId and all views are bound before getGoodDet
        // first uses them.
        initView();
    }

    private void initView() {
        setTitle();
        // The launching intent must carry extras with "manifestId"; with no extras at all,
        // getExtras() returns null and this line throws.
        manifestId = getIntent().getExtras().getString("manifestId");
        people_image = (RoundAngleImageView) findViewById(R.id.people_image);
        name_text = (TextView) findViewById(R.id.name_text);
        check_credit_text = (TextView) findViewById(R.id.check_credit_text);
        credit_star_layout = (LinearLayout) findViewById(R.id.credit_star_layout);
        btn_phone = (Button) findViewById(R.id.btn_phone);
        // Placeholder tag so getTag().toString() has a value even when no mobile number arrives;
        // the load replaces it with "无" again if the number is null.
        btn_phone.setTag("无");
        trading_count_text = (TextView) findViewById(R.id.trading_count_text);
        price_det_text = (TextView) findViewById(R.id.price_det_text);
        start_address_text = (TextView) findViewById(R.id.start_address_text);
        end_address_text = (TextView) findViewById(R.id.end_address_text);
        send_good_date_text = (TextView) findViewById(R.id.send_good_date_text);
        good_order_num_text = (TextView) findViewById(R.id.good_order_num_text);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
        car_name_text = (TextView) findViewById(R.id.car_name_text);
        good_det_text = (TextView) findViewById(R.id.good_det_text);
        car_count_text = (TextView) findViewById(R.id.car_count_text);
        car_width_text = (TextView) findViewById(R.id.car_width_text);
        good_remarks_text = (TextView) findViewById(R.id.good_remarks_text);
        good_image = (RoundAngleImageView) findViewById(R.id.good_image);
        check_icon = (ImageView) findViewById(R.id.check_icon);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);


        // 点击头像查看大图
        people_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The zoom screen receives the bitmap through the application-wide field instead
                // of an intent extra, taken from the view's drawing cache.
                people_image.setDrawingCacheEnabled(true);
                MyApplication.getInstance().setPubBit(people_image.getDrawingCache());
                Intent i = new Intent(GoodsDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });
        // 点击货物图片查看大图
        good_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                good_image.setDrawingCacheEnabled(true);
                MyApplication.getInstance().setPubBit(good_image.getDrawingCache());
                Intent i = new Intent(GoodsDetailActivity.this, ZoomImageActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * 得到货物的详情
     */
    private void getGoodDet() {
        try {
            // Builds {"manifestInfo":{"manifestId":…,"truckpadroneId":userId,"token":…}}. json2
            // can be filled after it is put into json1 because the outer object keeps a reference
            // to it.
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            json1.put("manifestInfo", json2);
            json2.put("manifestId", manifestId);
            json2.put("truckpadroneId", SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "userId", ""));
            json2.put("token", SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "token", ""));
            Helper.postJsonRequest(GoodsDetailActivity.this, Constant.POST_URL, json1.toString(), true, "manifestInfo", new RequestListener() {

                @Override
                public void onFail(String code) {
                }

                @Override
                public void onComplete(JSONObject result) {
                    try {
                        // The server wraps the listing under the same "manifestInfo" key, and
                        // fastjson maps that object onto GoodsDet.
                        GoodsDet gDet = JSON.parseObject(result.getJSONObject("manifestInfo").toString(),
                                GoodsDet.class);
                        ImageLoader il = new ImageLoader(GoodsDetailActivity.this, false);
                        il.DisplayImage(Constant.IMAGE_URL + gDet.getImage(), people_image);
                        // Saved for later requests that name the shipper as the passive side.
                        passive = gDet.getUserId();

                        name_text.setText(gDet.getName());
                        // Status "1" shows "已认证" with the check icon, "0" shows "未认证", "-1" shows
                        // "认证失败". Any other value leaves the text from the layout unchanged.
                        if ("1".equals(gDet.getStatus())) {
                            check_credit_text.setText("已认证");
                            check_icon.setVisibility(View.VISIBLE);
                        } else if ("0".equals(gDet.getStatus())) {
                            check_credit_text.setText("未认证");
                            check_icon.setVisibility(View.GONE);
                        } else if ("-1".equals(gDet.getStatus())) {
                            check_credit_text.setText("认证失败");
                            check_icon.setVisibility(View.GONE);
                        }
                        // Gray for null or "0", red for everything else, including both "1" and
                        // "-1".
                        check_credit_text.setTextColor((gDet.getStatus() == null || gDet.getStatus().equals("0")) ? Color.parseColor("#c8c8c8") :
                                Color.parseColor("#ff0000"));
                        Utils.setStars(GoodsDetailActivity.this, credit_star_layout, gDet.getScore());

                        btn_phone.setOnClickListener(GoodsDetailActivity.this);
                        // The btn_ok path reads this tag again and sends it to the grab screen as
                        // "phone".
                        btn_phone.setTag(gDet.getMobile() == null ? "无" : gDet.getMobile());
                        trading_count_text.setText(gDet.getBargainNums());

                        // A null price or "-1" means the shipper asks drivers to quote. The tag
                        // then holds the same wording, and unit is left as it was.
                        if (gDet.getPrice() == null || gDet.getPrice().equals("-1")) {
                            price_det_text.setText("要求司机报价");
                            price_det_text.setTag("要求司机报价");

                        } else {
                            // Otherwise the text shows price plus unit while the tag keeps only
                            // the number. For example, price "120" gives a tag of "120", and the
                            // text is "120" followed by the unit string.
                            unit = gDet.getUnit();
                            price_det_text.setText(gDet.getPrice() + unit);
                            price_det_text.setTag(gDet.getPrice());
                        }
                        start_address_text.setText(gDet.getStartAddress());
                        end_address_text.setText(gDet.getEndAddress());
                        send_good_date_text.setText(gDet.getStartDate());
                        good_order_num_text.setText(gDet.getManifestId());
                        focus = gDet.getFocus();
                        // A null or "0" focus offers "加入关注" (follow); any other value offers
                        // "取消关注" (unfollow), matching the branch in onClick.
                        btn_add_friend.setText((gDet.getFocus() == null || gDet.getFocus().equals("0")) ? "加入关注" : "取消关注");
                        // 状态不是10（接单中）时抢单结束
                        if (gDet.getManifestStatus() != null && !gDet.getManifestStatus().equals("10")) {
                            // A null status leaves the button active. Once disabled, nothing in
                            // this class re-enables it on a later reload.
                            btn_ok.setText("抢单结束");
                            btn_ok.setSelected(true);
                            btn_ok.setClickable(false);
                        }
                        car_name_text.setText(gDet.getTrucktypeName());
                        good_det_text.setText(gDet.getCargotypeName() + " " + gDet.getCapacity());
                        // The "辆" suffix is stripped again before the count is passed to the grab
                        // screen.
                        car_count_text.setText(gDet.getTruckCount() + "辆");

                        String truckLength = gDet.getTruckLength();
                        // Null or empty length shows "不限"; otherwise metres are appended, e.g.
                        // "9.6" becomes "9.6米".
                        if (truckLength == null || "".equals(truckLength)) {
                            car_width_text.setText("不限");
                        } else {
                            car_width_text.setText(gDet.getTruckLength() + "米");
                        }
                        // Empty or missing remarks show "无".
                        if (gDet.getDesc() == null || "".equals(gDet.getDesc())) {
                            good_remarks_text.setText("无");
                        } else {
                            good_remarks_text.setText(gDet.getDesc());
                        }
                        // The cargo photo reuses the loader created for the avatar.
                        il.DisplayImage(Constant.IMAGE_URL + gDet.getCargoImage(), good_image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the title bar text and makes the back arrow close this screen.
     */
    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setText("货源详情");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(final View v) {

        // Dispatch is by view identity; the avatar and goods image use their own listeners.
        if (v == btn_phone) {
            // The number is read before the asynchronous authentication check so the callback
            // dials what was tagged at tap time.
            final String ph = v.getTag().toString();

            PublicMethod.queryAuthentication(this, "未通过认证，不能拨打货主电话", true, new RequestListener() {
                @Override
                public void onFail(String code) {

                }

                @Override
                public void onComplete(JSONObject result) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call. The shipper is then notified through callPhonePush using
                    // passive.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + ph));
                    startActivity(intent);
                    PublicMethod.callPhonePush(GoodsDetailActivity.this, passive);
                }
            });


        } else if (v == btn_ok) {
            // The login flag is stored as a string. A missing value defaults to "false", which
            // sends the user to login and closes this screen.
            if ("false".equals(SPFUtil.getValue(
                    GoodsDetailActivity.this,
                    "HappyFreightCar",
                    "isLogin",
                    "false"))) {

                Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            } else {


                PublicMethod.queryAuthentication(this, "您未通过认证，不能接单", true, new RequestListener() {
                    @Override
                    public void onFail(String code) {

                    }

                    @Override
                    public void onComplete(JSONObject result) {
                        // Before the details have loaded the price tag is still null and there is
                        // nothing to grab yet.
                        if (price_det_text.getTag() == null) {
                            return;
                        }

                        // Resets the application-wide activity list so it holds only this screen
                        // before the grab screen opens.
                        MyApplication.getInstance().activityList.clear();
                        MyApplication.getInstance().activityList.add(GoodsDetailActivity.this);

                        Intent i = new Intent(GoodsDetailActivity.this, GrabSingleActivity.class);
                        // Every value is taken from what the views currently display, so the grab
                        // screen sees the same formatting as shown here.
                        i.putExtra("good_order_num_text", good_order_num_text.getText().toString());
                        i.putExtra("send_good_date_text", send_good_date_text.getText().toString());
                        i.putExtra("start_address_text", start_address_text.getText().toString());
                        i.putExtra("end_address_text", end_address_text.getText().toString());
                        i.putExtra("car_name_text", car_name_text.getText().toString());
                        i.putExtra("good_det_text", good_det_text.getText().toString());
                        // 去掉后面的单位字符
                        i.putExtra("car_count_text", car_count_text.getText().toString().replace("辆", ""));
                        i.putExtra("car_width_text", car_width_text.getText().toString());
                        i.putExtra("name_text", name_text.getText().toString());
                        Log.e("错误错误错误错误", btn_phone.getTag().toString() + "  ,  " + btn_phone.getTag().toString().length());
                        // Either the shipper's mobile number or the "无" placeholder.
                        i.putExtra("phone", btn_phone.getTag().toString());
                        // Sends the tag rather than the text so the unit is left out.
                        i.putExtra("price_det_text", price_det_text.getTag().toString());
                        // Still "" when the listing asks for a driver quote, unless an earlier
                        // load in this same screen set a unit.
                        i.putExtra("unit", unit);
                        startActivity(i);

                    }
                });




            }
        } else if (v == btn_add_friend) {

            PublicMethod.queryAuthentication(this, "您未通过认证，不能关注货主", true, new RequestListener() {
                @Override
                public void onFail(String code) {

                }

                @Override
                public void onComplete(JSONObject result) {
                    // Anything other than "1", including null, counts as not following, so the tap
                    // sends a follow request.
                    if ("1".equals(focus)) {
                        RequestCancel();
                    } else {
                        RequestAddFriend();
                    }
                }
            });



        }
    }

    /**
     * Sends {"addFocus":{token, initiative: own user id, passive: shipper id}}. JSONObject.quote
     * escapes each value and wraps it in quotes so the hand-built JSON stays valid.
     */
    private void RequestAddFriend() {
        String token = SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "token", "");
        String initiative = SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "userId", "");
        String Parameter =
                "{\"addFocus\":{\"token\":" + JSONObject.quote(token) + ",\"initiative\":" + JSONObject.quote(initiative)
                        + ",\"passive\":" + JSONObject.quote(passive) + "}}";
        // The response is read under the same "addFocus" key.
        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, false, "addFocus", new RequestListener() {

            @Override
            public void onFail(String code) {

            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    String rsp_code = result.getJSONObject("addFocus").getString("rsp_code");
                    // Only rsp_code "1" counts as success. The button label and focus are updated
                    // together so the next tap sends an unfollow request.
                    if (rsp_code.equals("1")) {
                        Helper.showToast(GoodsDetailActivity.this, "关注成功");
                        btn_add_friend.setText("取消关注");
                        focus = "1";
                    } else {
                        Helper.showToast(GoodsDetailActivity.this, "关注失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Mirror of RequestAddFriend under the "cancelFocus" key. Here a non-"1" code shows no toast
     * and leaves the state as it was.
     */
    private void RequestCancel() {
        String token = SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "token", "");
        String initiative = SPFUtil.getValue(GoodsDetailActivity.this, "HappyFreightCar", "userId", "");
        String Parameter =
                "{\"cancelFocus\":{\"token\":" + JSONObject.quote(token) + ",\"initiative\":" + JSONObject.quote(initiative)
                        + ",\"passive\":" + JSONObject.quote(passive) + "}}";
        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "cancelFocus", new RequestListener() {

            @Override
            public void onFail(String code) {

            }

            @Override
            public void onComplete(JSONObject result) {
                try {
                    String rsp_code = result.getJSONObject("cancelFocus").getString("rsp_code");
                    // On success the label goes back to "加入关注" and focus becomes "0", so the next
                    // tap sends a follow request again.
                    if (rsp_code.equals("1")) {
                        Helper.showToast(GoodsDetailActivity.this, "取消成功");
                        btn_add_friend.setText("加入关注");
                        focus = "0";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
