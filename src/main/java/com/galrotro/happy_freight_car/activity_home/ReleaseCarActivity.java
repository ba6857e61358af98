/*
 * Lets a user publish their truck's current city or, once published, change that city and a status
 * flag, and sends either form to the server. initView reads the stored "isPublish" value and picks
 * the path. "0" hides the car-number row and leaves btn_is_null_car null. Any other value wires
 * the status button and calls getCarStatusData to prefill areaCode, the city label and the button
 * tag. areaCode is shared by the city dialog, the prefetch and the save, and saving is refused
 * while it is still empty.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.CityDialog;
import com.galrotro.happy_freight_car.view.CityDialog.CityResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseCarActivity extends Activity implements OnClickListener {

	private TextView tv_date, tv_content, city_name;
	private ImageView img_back_up;

	private LinearLayout ly_calendar, ly_city;

	private Button btn_is_null_car;
	/**
	 * Empty until a city is picked or fetched; onClick treats "" as "no city selected".
	 */
	private String areaCode = "";
	private LinearLayout ly_car_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_car);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("发布车源");
		ly_city = (LinearLayout) findViewById(R.id.ly_release_car_city);
		ly_car_number = (LinearLayout) findViewById(R.id.ly_release_car_number);
		// Only the exact string "0" selects the publish path, so a missing value (default "")
		// opens the edit path and triggers the status fetch.
		if ("0".equals(SPFUtil.getValue(this,
				"HappyFreightCar",
				"isPublish", ""))) {
			ly_car_number.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_title)).setText("发布车源");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("修改车辆状态");
			btn_is_null_car = (Button) findViewById(R.id.btn_is_null_car);
			// The tag carries the status string that onClick toggles and isPublish sends; "0" is
			// the default until the fetch replaces it.
			btn_is_null_car.setTag("0");
			btn_is_null_car.setOnClickListener(this);
			getCarStatusData();
		}

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		city_name = (TextView) findViewById(R.id.city_name);

		img_back_up = (ImageView) findViewById(R.id.img_back_up);

		tv_content.setText("保存");
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setOnClickListener(this);
		ly_city.setOnClickListener(this);
		ly_car_number.setOnClickListener(this);
		img_back_up.setOnClickListener(this);
	}

	/**
	 * 获取车辆状态
	 */
	private void getCarStatusData() {
		try {
			JSONObject param = new JSONObject();
			param.put("token", SPFUtil.getValue(this,
					"HappyFreightCar", "token", ""));
			param.put("truckpadroneId", SPFUtil.getValue(this,
					"HappyFreightCar", "userId", ""));
			JSONObject json = new JSONObject();
			json.put("searchTruckSource", param);
			String parameter = json.toString();
			Helper.postJsonRequest(ReleaseCarActivity.this, Constant.POST_URL,
					parameter, true, "searchTruckSource",
					new RequestListener() {
						@Override
						public void onComplete(JSONObject response) {
							try {
								// Fields are read one after another, so a missing key throws
								// part-way and leaves the earlier ones set: without "areaName",
								// areaCode is updated but the city label and button are not.
								areaCode = response.getJSONObject(
										"searchTruckSource")
										.getString("area");
								city_name
										.setText(response
												.getJSONObject(
														"searchTruckSource")
												.getString("areaName"));
								// A status of "1" selects my_car_state1 and any other value
								// selects my_car_state2, while the tag keeps the raw string for
								// the toggle.
								btn_is_null_car
										.setBackgroundResource(response
												.getJSONObject(
														"searchTruckSource")
												.getString("status")
												.equals("1") ? R.drawable.my_car_state1
												: R.drawable.my_car_state2);
								btn_is_null_car
										.setTag((response
												.getJSONObject(
														"searchTruckSource")
												.getString("status")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String msgCode) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布车源
	 */
	private void isPublish() {
		try {
			JSONObject json = new JSONObject();
			JSONObject object = new JSONObject();
			// The empty object is attached first; the puts below still reach it because json holds
			// the same instance, so all fields appear in json.toString().
			json.put("publishTruck", object);
			object.put(
					"truckpadroneId",
					SPFUtil.getValue(this, "HappyFreightCar",
							"userId", ""));
			object.put("areaCode", areaCode);
			// Status is sent only on the edit path. btn_is_null_car stays null on the publish path,
			// even after a save there has stored isPublish "1".
			if (btn_is_null_car != null) {
				object.put("status", btn_is_null_car.getTag().toString());
			}
			object.put("token",
					SPFUtil.getValue(this, "HappyFreightCar",
							"token", ""));
			Helper.postJsonRequest(this, Constant.POST_URL, json.toString(),
					true, "publishTruck", new RequestListener() {

						@Override
						public void onComplete(JSONObject response) {
							// 1已发布
							if (btn_is_null_car != null) {
								// carState is stored only on the edit path, where the status
								// button exists.
								SPFUtil.putValue(
										ReleaseCarActivity.this,
										"HappyFreightCar",
										"carState", btn_is_null_car
												.getTag().toString());
							}
							// Storing "1" makes the next opening of this screen take the edit
							// path.
							SPFUtil.putValue(ReleaseCarActivity.this,
									"HappyFreightCar",
									"isPublish", "1");
							Helper.showToast(ReleaseCarActivity.this, "成功");
						}

						@Override
						public void onFail(String msgCode) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ly_city) {
			showAddressDialog();
		} else if (v == img_back_up) {
			finish();
		} else if (v == tv_content) {
			if ("".equals(areaCode)) {
				Helper.showToast(ReleaseCarActivity.this, "请先选择所在城市");
			} else
				isPublish();
		} else if (v == btn_is_null_car) {
			// Toggle rule: tag "0" becomes "1" with my_car_state1; any other tag, including an
			// unexpected server value, becomes "0" with my_car_state2.
			if (btn_is_null_car.getTag().equals("0")) {
				btn_is_null_car.setBackgroundResource(R.drawable.my_car_state1);
				btn_is_null_car.setTag("1");
			} else {
				btn_is_null_car.setBackgroundResource(R.drawable.my_car_state2);
				btn_is_null_car.setTag("0");
			}
		}
	}

	/**
	 * 选择所在城市
	 */
	private void showAddressDialog() {
		CityDialog dialog = new CityDialog(this, R.style.Dialog_Fullscreen);
		dialog.setCityResult(new CityResult() {

			@Override
			public void cityResult(String address, int code) {
				city_name.setText(address);
				// The int code is stored as its decimal string, so any pick makes areaCode
				// non-empty and unlocks saving.
				areaCode = String.valueOf(code);
			}
		});
		dialog.show();
	}

}
