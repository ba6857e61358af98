/*
 * Second registration step: gathers truck type, length, capacity, description and a truck photo,
 * adds the step-one values from the starting intent, and posts everything as "addTruckpadroneInfo"
 * to Constant.POST_URL. The truck type comes back from ChooseCarTypeActivity through
 * onActivityResult. The photo goes through the same PictureDialog and UpLoadPicture flow as step
 * one, and its server path is kept in truckImage. On success, every activity in MyApplication's
 * activityList is finished, which includes step one and this screen. "isLogin" is then saved as
 * "true" and MainActivity is started.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.entity.UploadImage;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.PictureDialog;
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInformationActivity2 extends Activity implements View.OnClickListener
{
	private TextView tv_truckType;
	private EditText et_truckLength, et_weight, et_content;
	private RelativeLayout rlyt_truckType_choose;
	private ImageView iv_truck;
	private SAutoBgButton btn_finish;

	private ProgressDialog mProgressDialog;
	private UpLoadPicture upLoadPicture;
	private PictureDialog mPictureDialog;
	/**
	 * The step-one fields are filled again from the intent on every submit attempt, so their
	 * initial values are never sent.
	 */
	private String name = "";
	private String refCode = "";
	private String cardNum = "";
	private String truckNum = "";
	private String drivingImage = "";
	private String travelImage = "";
	private String operationImage = "";
	/**
	 * Holds the id returned by the type chooser; while it is empty, SubmitMessage refuses to send.
	 */
	private String trucktype = "";
	private String truckLength = "";
	private String capacity = "";
	private String truckImage = "";
	private String desc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information_activity2);
		setTitle();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mPictureDialog.deletePicture();
		MyApplication.getInstance().activityList.remove(this);
	}

	private void setTitle()
	{
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("完善信息");
		imgBackUP.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initView()
	{
		mProgressDialog = new ProgressDialog(this);
		// This screen is registered so the success handler's finish loop also closes it.
		MyApplication.getInstance().activityList.add(this);
		rlyt_truckType_choose = (RelativeLayout) findViewById(R.id.rlyt_truckType_choose);
		rlyt_truckType_choose.setOnClickListener(this);
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);
		et_truckLength = (EditText) findViewById(R.id.et_truckLength);//car length
		et_weight = (EditText) findViewById(R.id.et_weight);//capacity
		et_content = (EditText) findViewById(R.id.et_content);
		iv_truck = (ImageView) findViewById(R.id.iv_truck);
		iv_truck.setOnClickListener(this);
		btn_finish = (SAutoBgButton) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);

		upLoadPicture = new UpLoadPicture(this);
		mPictureDialog = new PictureDialog(this);
		mPictureDialog.setActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mPictureDialog.setActivityResult(requestCode, resultCode, data);

		// The chooser's reply is recognised by resultCode 2 alone, not by requestCode, and data
		// must carry "truck_id" and "truck_name" extras.
		if (resultCode == 2)
		{
			Bundle bundle = data.getExtras();
			trucktype = bundle.getString("truck_id");
			tv_truckType.setText(bundle.getString("truck_name"));
		}

	}

	private void showPictureDialog(final ImageView iv)
	{
		mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath()
		{

			@Override
			public void returnBitmapPath(String path, Bitmap bitmap)
			{
				mProgressDialog = ProgressDialog.show(PerfectInformationActivity2.this, "", "");
				mProgressDialog.setCanceledOnTouchOutside(true);
				iv.setImageBitmap(bitmap);
				upLoadPicture.upLoadImage(new RequestListener()
				{
					@Override
					public void onComplete(JSONObject result)
					{
						try
						{
							JSONObject json = result.getJSONObject("uploadImage");
							UploadImage image = JSON.parseObject(json.toString(), UploadImage.class);
							// Picking another photo overwrites truckImage with the path from the
							// newest upload.
							truckImage = image.getImagePath();
							mProgressDialog.dismiss();
						}
						catch (JSONException e)
						{
							mProgressDialog.dismiss();
							Helper.showDialog(PerfectInformationActivity2.this, e.getMessage().toString(), false);
						}
					}

					@Override
					public void onFail(String code)
					{
						// On failure truckImage keeps its previous value, which may still be
						// empty, and submit will then ask for a photo.
						mProgressDialog.dismiss();
					}
				});
			}
		});
		mPictureDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rlyt_truckType_choose:
			Intent intent = new Intent(PerfectInformationActivity2.this, ChooseCarTypeActivity.class);
			// Request code 1 is never checked when the result returns.
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_truck:
			showPictureDialog(iv_truck);
			break;
		case R.id.btn_finish:
			SubmitMessage();
			break;
		}
	}

	private void SubmitMessage()
	{
		try
		{
			// Keys match the bundle built in PerfectInformationActivity1.gotoNext.
			Bundle b = getIntent().getExtras();
			name = b.getString("name");
			refCode = b.getString("refCode");
			cardNum = b.getString("cardNum");
			truckNum = b.getString("truckNum");
			drivingImage = b.getString("drivingImage");
			travelImage = b.getString("travelImage");
			operationImage = b.getString("operationImage");

			// The checks run in order: type, length, capacity, description, photo. The first
			// missing value shows a toast and stops submission.
			if (null == trucktype || "".equals(trucktype))
			{
				Helper.showToast(PerfectInformationActivity2.this, "请选择车型");
				return;
			}
			truckLength = et_truckLength.getText().toString().trim();
			if (null == truckLength || "".equals(truckLength))
			{
				Helper.showToast(PerfectInformationActivity2.this, "请输入车长");
				et_truckLength.requestFocus();
				return;
			}

			capacity = et_weight.getText().toString().trim();
			if (null == capacity || "".equals(capacity))
			{
				Helper.showToast(PerfectInformationActivity2.this, "请输入载重");
				et_weight.requestFocus();
				return;
			}

			desc = et_content.getText().toString().trim();
			if (null == desc || "".equals(desc))
			{
				Helper.showToast(PerfectInformationActivity2.this, "请填写车辆补充信息");
				et_content.requestFocus();
				return;
			}

			if (null == truckImage || "".equals(truckImage))
			{
				Helper.showToast(PerfectInformationActivity2.this, "请上传车的照片");
				return;
			}
			// Token and user id come from the "HappyFreightCar" preferences and default to an
			// empty string when unset.
			JSONObject object = new JSONObject();
			object.put("token", SPFUtil.getValue(PerfectInformationActivity2.this, "HappyFreightCar", "token",""));
			object.put("truckpadroneId", SPFUtil.getValue(PerfectInformationActivity2.this, "HappyFreightCar", "userId", ""));
			object.put("name", name);
			object.put("refCode", refCode);
			object.put("cardNum", cardNum);
			object.put("truckNum", truckNum);
			object.put("drivingImage", drivingImage);
			object.put("travelImage", travelImage);
			object.put("operationImage", operationImage);
			object.put("trucktype", trucktype);
			object.put("truckLength", truckLength);
			object.put("capacity", capacity);
			object.put("truckImage", truckImage);
			object.put("desc", desc);

			// The payload is wrapped as {"addTruckpadroneInfo": {...fields}} before being sent.
			JSONObject object2 = new JSONObject();
			object2.put("addTruckpadroneInfo", object);
			String parameter = object2.toString().trim();
			Helper.postJsonRequest(PerfectInformationActivity2.this, Constant.POST_URL, parameter, true, "addTruckpadroneInfo",
					new RequestListener()
					{
						@Override
						public void onComplete(JSONObject result)
						{
							Helper.showToast(PerfectInformationActivity2.this, "信息提交成功");
							// finish() only schedules each activity to close, so the preference
							// write and startActivity below still run.
							for (Activity ac : MyApplication.getInstance().activityList)
							{
								ac.finish();
							}
							// The login flag is stored as the string "true", not as a boolean.
							SPFUtil.putValue(PerfectInformationActivity2.this, "HappyFreightCar", "isLogin", "true");
							startActivity(new Intent(PerfectInformationActivity2.this, MainActivity.class));
						}

						@Override
						public void onFail(String code)
						{
						}
					});

		}
		catch (Exception e)
		{
			// JSONException from the put calls lands here and is only logged, with no message to
			// the user.
			e.printStackTrace();
		}
	}
}
