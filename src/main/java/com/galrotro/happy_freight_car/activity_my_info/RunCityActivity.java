/*
 * Shows and edits the driver's frequent cities, at most six, as RunCityView cells laid out in two
 * rows of three. On start the list is fetched from the server using the stored token and user id.
 * Adding goes through a city picker dialog and deleting through a confirm dialog, and each change
 * is posted to the server. cityList is the local copy: the fetch replaces it, and it changes only
 * after the server accepts an add or a delete. After each change refreshCityView rebuilds both
 * rows from it.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.CityName;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.CityDialog;
import com.galrotro.happy_freight_car.view.RunCityView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RunCityActivity extends Activity implements View.OnClickListener {

    private ImageView img_city_back_up;
    private TextView tv_city_add;

    private RunCityView mRunCityView;

    private LinearLayout layout1, layout2;
    private LinearLayout.LayoutParams mParams;
    /**
     * Set by the picker callback and read by RequestAddCity as the code to send.
     */
    private int cityCode;

    /**
     * Local copy of the server's list; its order decides each cell's row and the index passed to
     * delete.
     */
    private ArrayList<CityName> cityList = new ArrayList<>();

    private String token, truckpadroneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_city);

        initView();
    }

    private void initView() {

        mRunCityView = new RunCityView(this);
        img_city_back_up = (ImageView) findViewById(R.id.img_city_back_up);
        tv_city_add = (TextView) findViewById(R.id.tv_city_add);

        layout1 = (LinearLayout) findViewById(R.id.ly_run_city_layout1);
        layout2 = (LinearLayout) findViewById(R.id.ly_run_city_layout2);

        img_city_back_up.setOnClickListener(this);
        tv_city_add.setOnClickListener(this);

        int width = Utils.getWindowsWidth(this, 1.0);
        // Each cell is a third of the window width wide, so three fit in a row, with small
        // margins.
        mParams = new LinearLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.setMargins(5, 10, 0, 10);

        // 获取 token
        token = SPFUtil.getValue(this, "HappyFreightCar", "token", "");
        //获取 司机ID
        truckpadroneId = SPFUtil.getValue(this, "HappyFreightCar", "userId", "");

        // Sent last, after the token and user id it needs have been loaded.
        RequestCityList();
    }

    @Override
    public void onClick(View v) {

        if (v == img_city_back_up) {
            finish();
        } else if (v == tv_city_add) {
            showAddressDialog();
        }
    }

    private void refreshCityView() {

        layout1.removeAllViews();
        layout2.removeAllViews();

        // i runs from 1 to size, so positions 1–3 go to the first row and 4–6 to the second; a
        // seventh or later entry gets a view that is added to neither row. With 5 cities, the rows
        // hold 3 and 2.
        for (int i = 1; i < cityList.size() + 1; i++) {

            RunCityView cityView = new RunCityView(this);
            cityView.setLayoutParams(mParams);
            cityView.setName(cityList.get(i - 1).getCityName());

            if (i < 4) {
                layout1.addView(cityView);
            } else if (i >= 4 && i <= 6) {
                layout2.addView(cityView);
            }

            // Each cell keeps its own 1-based position, and finalI - 1 is the list index to
            // delete; the cityID and cityName the view passes back are not used.
            final int finalI = i;
            cityView.setListener(new RunCityView.ReturnCity() {
                @Override
                public void returnCity(String cityID, String cityName) {

                    Helper.showIsOkDialog(RunCityActivity.this, "确认", "取消", "", "确定要删除吗?", new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            RequestDeleteCity(finalI - 1);
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
                }
            });
        }
    }

    private void showAddressDialog() {

        CityDialog cityDialog = new CityDialog(this, R.style.Dialog_Fullscreen);
        cityDialog.setCityResult(new CityDialog.CityResult() {
            @Override
            public void cityResult(String cityName, int cityID) { // 返回城市名称及ID

                cityCode = cityID;
                final CityName cityName1 = new CityName();

                cityName1.setCityName(cityName);
                // The picker's numeric ID is stored as a string in the city entry.
                cityName1.setCity(cityID + "");

                // The limit of six is checked on the local list before any request, matching the
                // two rows of three.
                if (cityList.size() < 6) {
                    RequestAddCity(cityName1);
                } else {
                    Helper.showToast(RunCityActivity.this, "只能有6个常跑城市");
                }

            }
        });
        cityDialog.show();
    }

    private void RequestCityList() {

        String Parameter;
        try {
            JSONObject search = new JSONObject();
            search.put("truckpadroneId", truckpadroneId);
            search.put("token", token);
            Parameter = new JSONObject().put("searchFrequentCitys", search).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "searchFrequentCitys", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {

                try {
                    JSONObject json1 = result.getJSONObject("searchFrequentCitys");
                    String json = json1.getJSONArray("rows").toString();
                    // fastjson parses the "rows" array, and the result replaces cityList rather
                    // than being merged into it.
                    cityList = (ArrayList<CityName>) JSON.parseArray(json, CityName.class);
                    refreshCityView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });

    }

    private void RequestAddCity(final CityName city) {

        String Parameter;
        try {
            JSONObject add = new JSONObject();
            add.put("token", token);
            add.put("truckpadroneId", truckpadroneId);
            add.put("cityCode", String.valueOf(cityCode));
            Parameter = new JSONObject().put("addFrequentCity", add).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "addFrequentCity", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                // The city is appended locally only after the server accepts it, so a failed add
                // leaves the list and rows unchanged.
                cityList.add(city);
                refreshCityView();
            }

            @Override
            public void onFail(String code) {

            }
        });

    }

    private void RequestDeleteCity(final int position) {

        String Parameter;
        try {
            JSONObject delete = new JSONObject();
            delete.put("token", token);
            delete.put("truckpadroneId", truckpadroneId);
            // The code is read from the local list by position, so the list must still match the
            // rows shown when the dialog was confirmed.
            delete.put("cityCode", String.valueOf(cityList.get(position).getCity()));
            Parameter = new JSONObject().put("deleteFrequentCity", delete).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "deleteFrequentCity", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                // Removing an entry shifts the later ones down by one, which is why all cells are
                // rebuilt instead of one being removed.
                cityList.remove(position);
                refreshCityView();
            }

            @Override
            public void onFail(String code) {

            }
        });

    }
}
