/*
 * Shows one freight order passed in through intent extras and lets the driver either bid a price
 * or accept the listed price, then posts a "grabManifest" JSON request. initView copies the extras
 * into the text views and picks the mode. It stores the mode in tag and, for accepted orders, the
 * price unit in unit. onClick checks the truck count and the price, then getMyBiddingData checks
 * the decimals and the load and sends the request. On success it sets a flag on MyApplication,
 * adds this screen to the shared activity list and finishes every activity in that list.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.TxtAddSub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *抢单
 */
public class GrabSingleActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Price unit picker, visible only in bidding mode; its choice is copied into unit and decides
     * whether the load row is shown.
     */
    private Spinner unitSpinner;
    /**
     * Price unit sent as waybill_unit. The default equals the first spinner entry; in accept mode
     * it is replaced by the "unit" extra.
     */
    private String unit = "元/吨";
    /**
     * Truck count view (R.id.edit_number). Its text is parsed as an int in onClick and sent as
     * truckCount, so it must hold a plain integer.
     */
    private TextView carCount;

    /**
     * Load row. Its visibility, not the unit, decides in getMyBiddingData whether a load value is
     * required.
     */
    private LinearLayout llyt_weight;
    private TxtAddSub num_text;
    private EditText price_ed,et_weight;

    private TextView good_order_num_text,send_good_date_text,start_address_text,end_address_text,car_name_text,
            good_det_text,car_count_text,car_width_text,name_text,phone_text,tv_oneCar,tv_unit,tv_unit2;
    private Button btn_ok;



    /**
     * Set once in initView. Read again when submitting, to apply the decimal check only to bids
     * and to pick the success message.
     */
    private int tag = 0;//	tag==1 表示竞标   tag==2 表示接单       默认是0


    /**
     * setTitle and initView both need the inflated layout. initView reads getIntent().getExtras()
     * without a check, so this screen must be started with extras, including "price_det_text" and
     * "car_count_text".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_single);
        setTitle();
        initView();
    }

    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("抢单中");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_oneCar = (TextView) findViewById(R.id.tv_oneCar);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        et_weight = (EditText) findViewById(R.id.et_weight);
        tv_unit2 = (TextView) findViewById(R.id.tv_unit2);
        llyt_weight = (LinearLayout) findViewById(R.id.llyt_weight);

        num_text = (TxtAddSub) findViewById(R.id.num_text);
        carCount = (TextView) findViewById(R.id.edit_number);
        price_ed = (EditText) findViewById(R.id.price_ed);
        good_order_num_text = (TextView) findViewById(R.id.good_order_num_text);
        send_good_date_text = (TextView) findViewById(R.id.send_good_date_text);
        start_address_text = (TextView) findViewById(R.id.start_address_text);
        end_address_text = (TextView) findViewById(R.id.end_address_text);
        car_name_text = (TextView) findViewById(R.id.car_name_text);
        good_det_text = (TextView) findViewById(R.id.good_det_text);
        car_count_text = (TextView) findViewById(R.id.car_count_text);
        car_width_text = (TextView) findViewById(R.id.car_width_text);
        name_text = (TextView) findViewById(R.id.name_text);
        phone_text = (TextView) findViewById(R.id.phone_text);
        btn_ok = (Button) findViewById(R.id.btn_ok);


        good_order_num_text.setText(getIntent().getExtras().getString("good_order_num_text"));
        send_good_date_text.setText(getIntent().getExtras().getString("send_good_date_text"));
        start_address_text.setText(getIntent().getExtras().getString("start_address_text"));
        end_address_text.setText(getIntent().getExtras().getString("end_address_text"));
        car_name_text.setText(getIntent().getExtras().getString("car_name_text"));
        good_det_text.setText(getIntent().getExtras().getString("good_det_text"));
        // The "辆" suffix added here is stripped again before every Integer.parseInt of this text.
        // The extra must therefore be an integer string, or parsing throws.
        car_count_text.setText(getIntent().getExtras().getString("car_count_text") + "辆");
        car_width_text.setText(getIntent().getExtras().getString("car_width_text"));
        name_text.setText(getIntent().getExtras().getString("name_text"));
        phone_text.setText(getIntent().getExtras().getString("phone"));

        //单位选择
        unitSpinner = (Spinner) findViewById(R.id.yearTitle);

        // Entry order gives the spinner positions: 0 per ton, 1 per cubic metre, 2 per truck. The
        // list is final so the listener below can read it.
        final List<String>unitList = new ArrayList<String>();
        unitList.add("元/吨");
        unitList.add("元/立方");
        unitList.add("元/车");

        ArrayAdapter unitAdapter = new MySpinnerAdapter(this, unitList);
        unitSpinner.setAdapter(unitAdapter);


        // Choosing the per-truck unit hides the load row, which also drops the load requirement on
        // submit. The other two units show the row and label the load per truck in tons or cubic
        // metres.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                unit = unitList.get(position);
                if ("元/车".equals(unit)){
                    llyt_weight.setVisibility(View.GONE);
                }else {
                    llyt_weight.setVisibility(View.VISIBLE);
                    if("元/吨".equals(unit)){
                        tv_unit2.setText("吨/车");
                    }else if("元/立方".equals(unit)){
                        tv_unit2.setText("立方/车");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //车辆数
        if (Integer.parseInt(car_count_text.getText().toString().replaceAll("辆","")) > 1){
            num_text.setVisibility(View.VISIBLE);
            tv_oneCar.setVisibility(View.GONE);
        }else {
            num_text.setVisibility(View.GONE);
            tv_oneCar.setVisibility(View.VISIBLE);
        }
        //价钱
        if (getIntent().getExtras().getString("price_det_text").equals("要求司机报价")) {
            price_ed.setEnabled(true);
            btn_ok.setText("我要竞价");
            tv_unit.setVisibility(View.GONE);
            // tv_unit is hidden in bidding mode; it only receives the default unit text here.
            tv_unit.setText(unit);
            unitSpinner.setVisibility(View.VISIBLE);
            llyt_weight.setVisibility(View.VISIBLE);
            tag = 1;
        } else {
            price_ed.setEnabled(false);
            price_ed.setText(getIntent().getExtras().getString("price_det_text"));
            btn_ok.setText("我要接单");
            unit = getIntent().getExtras().getString("unit");
            tv_unit.setVisibility(View.VISIBLE);
            tv_unit.setText(unit);
            unitSpinner.setVisibility(View.GONE);
            //显示与隐藏装货量
            if("元/吨".equals(unit)){
                llyt_weight.setVisibility(View.VISIBLE);
                tv_unit2.setText("吨/车");
            }else if("元/立方".equals(unit)){
                llyt_weight.setVisibility(View.VISIBLE);
                tv_unit2.setText("立方/车");
            }else {
                llyt_weight.setVisibility(View.GONE);
            }
            tag = 2;
        }

        btn_ok.setOnClickListener(this);
    }


    /**
     * Both views inflate R.layout.item2 and reuse convertView when one is passed. The closed
     * spinner shows centred teal text; the dropdown shows centred white text on a teal background.
     */
    class MySpinnerAdapter extends ArrayAdapter<String> {
        private Context mContext;
        private List<String> lt;

        public MySpinnerAdapter(Context context, List<String> lt) {
            super(context, android.R.layout.simple_spinner_item, lt);
            this.mContext = context;
            this.lt = lt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item2, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(lt.get(position));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#ffffff"));

            View v = convertView.findViewById(R.id.view);
            // The separator inside the item is hidden for the last entry only; with the three
            // units that is position 2.
            if (position == lt.size() - 1) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
            convertView.setBackgroundColor(Color.parseColor("#3bc0b6"));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item2, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.text);
            tv.setText(lt.get(position));
            tv.setPadding(0, 0, 20, 0);//此处可以设置文字的绝对位置
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#3bc0b6"));
            return convertView;
        }
    }



    /**
     * Called only from onClick, after the truck count and a non-empty price have been checked
     * there.
     */
    private void getMyBiddingData() {
        try {
            String price = price_ed.getText().toString();
            // Applies only to bids. Example: "12.345" → the text after the first dot is "345",
            // length 3 > 2, so a toast is shown and nothing is sent; "12.34" passes.
            if (tag == 1 && price.length() > 0 && price.contains(".") && price.substring(price.indexOf(".") + 1, price.length()).length() > 2) {
                Helper.showToast(GrabSingleActivity.this, "价格只能保留两位小数");
            }else {
                String weight= et_weight.getText().toString().trim();
                // A load is required only while the load row is visible. With the row hidden, the
                // empty trimmed text is sent as load.
                if ((weight != null && !"".equals(weight)) || llyt_weight.getVisibility() != View.VISIBLE) {
                    // Body shape is {"grabManifest":{...}}. json2 is put into json1 before it is
                    // filled; json1 holds that same object, so the fields are present when
                    // json1.toString() runs.
                    JSONObject json1 = new JSONObject();
                    JSONObject json2 = new JSONObject();
                    json1.put("grabManifest", json2);
                    json2.put("manifestId", good_order_num_text.getText().toString());
                    // User id and token come from the "HappyFreightCar" preferences and fall back
                    // to empty strings when absent.
                    json2.put("truckpadroneId", SPFUtil.getValue(GrabSingleActivity.this, "HappyFreightCar", "userId", ""));
                    json2.put("token", SPFUtil.getValue(GrabSingleActivity.this, "HappyFreightCar", "token", ""));
                    json2.put("truckCount", carCount.getText().toString());
                    json2.put("price", price);
                    json2.put("waybill_unit", unit);
                    json2.put("load", weight);//吨/车、立方/车、车
                    Helper.postJsonRequest(GrabSingleActivity.this, Constant.POST_URL, json1.toString(), true, "grabManifest",
                            new RequestListener() {

                                @Override
                                public void onComplete(JSONObject result) {
                                    // Closes the whole registered flow. This screen is added to
                                    // MyApplication.activityList and then every activity in the
                                    // list is finished, including ones registered earlier by other
                                    // screens.
                                    if (tag == 1) {
                                        Helper.showToast(GrabSingleActivity.this, "竞价提交成功");
                                    } else if (tag == 2) {
                                        Helper.showToast(GrabSingleActivity.this, "抢单提交成功");
                                    }
                                    MyApplication.getInstance().setTagIsGoWaybillActivity(1);
                                    MyApplication.getInstance().activityList.add(GrabSingleActivity.this);
                                    for (Activity act : MyApplication.getInstance().activityList) {
                                        act.finish();
                                    }
                                }

                                @Override
                                public void onFail(String code) {

                                }
                            });
                } else {
                    Helper.showToast(this, "请输入车的装货量");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View view) {
        // Checks run in order: first the count against the order's truck count, then an empty
        // price. Example: the order needs 3 trucks and the stepper shows 4 → 3 < 4 → toast, no
        // request.
        if (view == btn_ok){
            if (Integer.parseInt(car_count_text.getText().toString().replaceAll("辆","")) < Integer.parseInt(carCount.getText().toString())){
                Helper.showToast(this,"车辆数不能大于产品所需车辆数");
            }else if(price_ed.getText().toString().length() == 0){
                Helper.showToast(this,"请输入价钱");
            }else{
                getMyBiddingData();
            }
        }
    }
}
