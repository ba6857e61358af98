/*
 * Shows one waybill's details and the name and phone returned for it, then lets the user pick a
 * one-to-five star score, write text and post both as an evaluation. onCreate reads the waybill id
 * from the launching intent, then sends two independent POST requests whose callbacks fill the
 * text views; the second callback also stores ownerId. Star taps set score. Submit needs a
 * non-empty ownerId, a non-zero score and non-empty text before it sends anything, and a completed
 * submit closes the screen.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.OwnerInfo;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价货主
 */
public class EvaluationActivity extends Activity implements View.OnClickListener {

	private SAutoBgButton btn_submit;
	private EditText et_content;
	private TextView tv_waybillId, tv_dateAndTime, tv_startAddress, tv_endAddress, tv_truckType, tv_goodsTypeAndWeight,
			tv_truckNum, tv_truckLength, tv_name, tv_phone, tv_mileage, tv_cost;

	/**
	 * Star view ids in display order; position i holds the star worth score i+1, and setStarsBg
	 * relies on this order to colour every star up to the tapped one.
	 */
	private int[] starsIds = {R.id.iv_stars1, R.id.iv_stars2, R.id.iv_stars3, R.id.iv_stars4, R.id.iv_stars5};
	/**
	 * Id of the last star tapped; 0 until a star is tapped, so the first tap always goes through.
	 */
	private int currID = 0;

	/**
	 * Set from the intent extras in initView; stays "" when the activity is started without
	 * extras.
	 */
	private String waybillId = "";
	/**
	 * Filled only when the owner-detail reply arrives; while it is null or empty, submit shows a
	 * failure toast instead of sending.
	 */
	private String ownerId = "";
	/**
	 * 0 means no star chosen yet, which submitEvaluation rejects; otherwise 1 to 5.
	 */
	private int score = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		setTitle();
		initView();
		// Both lookups are sent at once and answered through callbacks, so their results may fill
		// the views in either order.
		searchWaybillInfo();
		searchOwnerDetail();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("评价");
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		// Runs before both lookups in onCreate, which put waybillId into their request bodies.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			waybillId = bundle.getString("waybillId");
		}

		tv_waybillId = (TextView) findViewById(R.id.tv_waybillId); // 运单号
		tv_dateAndTime = (TextView) findViewById(R.id.tv_dateAndTime); // 发车时间
		tv_startAddress = (TextView) findViewById(R.id.tv_startAddress); // 起始地
		tv_endAddress = (TextView) findViewById(R.id.tv_endAddress); // 目的地
		tv_truckType = (TextView) findViewById(R.id.tv_truckType); // 车型
		tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight); // 货物信息
		tv_truckNum = (TextView) findViewById(R.id.tv_truckNum); // 车辆数量
		tv_truckLength = (TextView) findViewById(R.id.tv_truckLength); // 车长
		tv_name = (TextView) findViewById(R.id.tv_name); // 姓名
		tv_phone = (TextView) findViewById(R.id.tv_phone); // 电话
		tv_mileage = (TextView) findViewById(R.id.tv_mileage); // 里程
		tv_cost = (TextView) findViewById(R.id.tv_cost); // 费用
		et_content = (EditText) findViewById(R.id.et_content); // 评价内容
		btn_submit = (SAutoBgButton) findViewById(R.id.btn_submit); // 提交
		btn_submit.setOnClickListener(this);
		// All five stars share one listener, which tells them apart by view id.
		for (int idd : starsIds) {
			findViewById(idd).setOnClickListener(starsClick);
		}
	}

	/**
	 * Paints the first starsNum stars red and the rest gray; e.g. starsNum 3 colours indices 0 to
	 * 2 red and 3 to 4 gray.
	 */
	private void setStarsBg(int starsNum) {
		for (int i = 0; i < starsIds.length; i++) {
			if (i < starsNum) {
				findViewById(starsIds[i]).setBackgroundResource(R.drawable.start_red);
			} else {
				findViewById(starsIds[i]).setBackgroundResource(R.drawable.start_gray);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit: // 提交
				try {
					// The owner id comes from the async owner lookup, so this check keeps an
					// evaluation with no target from being sent.
					if (ownerId != null && !ownerId.equals("")) {
						submitEvaluation();
					} else {
						Helper.showToast(EvaluationActivity.this, "提交失败");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	View.OnClickListener starsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the same star twice in a row does nothing; score keeps its earlier value.
			if (currID != v.getId()) {
				switch (v.getId()) {
					case R.id.iv_stars1:
						setStarsBg(1);
						score = 1;
						break;

					case R.id.iv_stars2:
						setStarsBg(2);
						score = 2;
						break;

					case R.id.iv_stars3:
						setStarsBg(3);
						score = 3;
						break;

					case R.id.iv_stars4:
						setStarsBg(4);
						score = 4;
						break;

					case R.id.iv_stars5:
						setStarsBg(5);
						score = 5;
						break;
				}

				// Recorded after the switch so the next tap can be compared against it.
				currID = v.getId();
			}
		}
	};

	// 查询运单
	private void searchWaybillInfo() {
		try {
			// The request body is {"searchWaybillInfo": {token, waybillId}}, and the reply is read
			// back under the same key.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("token", SPFUtil.getValue(this, "HappyFreightCar", "token", ""));
			jsonObject.put("waybillId", waybillId);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("searchWaybillInfo", jsonObject);
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(EvaluationActivity.this, Constant.POST_URL, parameter, true, "searchWaybillInfo", new RequestListener() {

				@Override
				public void onFail(String code) {

				}

				@Override
				public void onComplete(JSONObject result) {
					try {
						String json = result.getJSONObject("searchWaybillInfo").toString();

						// fastjson maps the inner object onto Waybill by property name.
						Waybill wyb = JSON.parseObject(json, Waybill.class);

						tv_waybillId.setText(wyb.getWaybillId()); // 运单号
						tv_dateAndTime.setText(wyb.getStartDate()); // 发车时间
						tv_startAddress.setText(wyb.getStartAddress()); // 起始地
						tv_endAddress.setText(wyb.getEndAddress()); // 目的地
						tv_truckType.setText(wyb.getTrucktypeName()); // 车型
						// Cargo type and capacity share one view, joined by two spaces.
						tv_goodsTypeAndWeight.setText(wyb.getCargotypeName() + "  " + wyb.getCapacity()); // 货物信息
						tv_truckNum.setText(wyb.getTruckCount() + "辆"); // 车辆数量
						// A null or empty truck length shows the no-limit label; otherwise the
						// value gets a metre suffix, e.g. "9.6" shows as "9.6米".
						if (wyb.getTruckLength() == null || "".equals(wyb.getTruckLength())) {
							tv_truckLength.setText("不限");
						} else {
							tv_truckLength.setText(wyb.getTruckLength() + "米");
						}

						tv_mileage.setText(PublicMethod.formatMileage(wyb.getPathLength())); // 里程
						tv_cost.setText(wyb.getAmount() + "元"); // 费用
					} catch (JSONException e) {
						// A missing key in the reply shows its message in a dialog instead of
						// filling the views.
						Helper.showDialog(EvaluationActivity.this, e.getMessage().toString(), false);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 货主详情
	private void searchOwnerDetail() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Only the waybill id is sent here, and the reply comes back under searchUserDesc.
			jsonObject.put("waybillId", waybillId);
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("searchUserDesc", jsonObject);
			String parameter = jsonObject2.toString();

			Helper.postJsonRequest(EvaluationActivity.this, Constant.POST_URL, parameter, true, "searchUserDesc", new RequestListener() {

				@Override
				public void onFail(String code) {

				}

				@Override
				public void onComplete(JSONObject result) {
					try {
						String json = result.getJSONObject("searchUserDesc").toString();
						OwnerInfo ownerInfo = JSON.parseObject(json, OwnerInfo.class);
						tv_name.setText(ownerInfo.getName());
						tv_phone.setText(ownerInfo.getMobile());
						// Saved for submitEvaluation, which sends it as the passive side of the
						// evaluation.
						ownerId = ownerInfo.getUserId();
					} catch (JSONException e) {
						Helper.showDialog(EvaluationActivity.this, e.getMessage().toString(), false);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitEvaluation() {
		try {
			// Checks run in order, score first and then text; each failure shows a toast and sends
			// nothing.
			if (score == 0) {
				Helper.showToast(EvaluationActivity.this, "请给货主评分");
			} else {
				String content = et_content.getText().toString().trim();
				if (content == null || "".equals(content)) {
					Helper.showToast(EvaluationActivity.this, "请填写评价内容");
				} else {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("token", SPFUtil.getValue(this, "HappyFreightCar", "token", ""));
					// initiative is the stored id of the current user, or "" if none is stored;
					// passive is the owner id found earlier.
					jsonObject.put("initiative", SPFUtil.getValue(this, "HappyFreightCar", "userId", "")); // 主动方Id
					jsonObject.put("passive", ownerId); // 被动方Id
					jsonObject.put("content", content);
					jsonObject.put("score", score);
					jsonObject.put("waybillId", waybillId);
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2.put("addEvaluation", jsonObject);
					String parameter = jsonObject2.toString();

					Helper.postJsonRequest(EvaluationActivity.this, Constant.POST_URL, parameter, true, "addEvaluation", new RequestListener() {

						@Override
						public void onFail(String code) {

						}

						@Override
						public void onComplete(JSONObject result) {
							// Any completed reply is treated as success, and the screen closes
							// right after the toast.
							Helper.showToast(EvaluationActivity.this, "评价提交成功");
							finish();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
