/*
 * Collects a driver's name, an optional referral code, an ID number, a plate number and three
 * document photos, then passes them all on to PerfectInformationActivity2. Each camera button
 * opens the one shared PictureDialog with a flag from 1 to 3. The picked bitmap is shown and
 * uploaded through UpLoadPicture, and the path the server returns goes into drivingImage,
 * travelImage or operationImage. gotoNext checks the fields in order and stops at the first
 * failure with a toast. When all checks pass, it adds this activity to the application's
 * activityList so step two can finish it after a successful submit.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.entity.UploadImage;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.PictureDialog;
import com.galrotro.happy_freight_car.view.RoundAngleImageView;
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInformationActivity1 extends Activity implements View.OnClickListener
{
	private EditText et_name, et_recommended_code, et_cardNum, et_truckNum;
	private RoundAngleImageView iv_drivingLicense, iv_drivingLicense2, iv_taxiLicense;
	private ImageView img_camera1, img_camera2, img_camera3;
	private SAutoBgButton btn_next;

	private ProgressDialog mProgressDialog;
	private UpLoadPicture upLoadPicture;
	private PictureDialog mPictureDialog;
	/**
	 * The three image fields hold server paths from finished uploads; an empty string means that
	 * photo has not been uploaded yet, and gotoNext rejects that.
	 */
	private String drivingImage = "", travelImage = "", operationImage = "", user_phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information_activity1);
		setTitle();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing this activity from activityList stops the later success handler from calling
		// finish on an activity that is already destroyed.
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
		// The starting intent must carry extras with "user_phone"; without extras, getExtras()
		// returns null and this line throws.
		user_phone = getIntent().getExtras().getString("user_phone");

		// This instance is only a placeholder, because each upload replaces it with a fresh one
		// from ProgressDialog.show.
		mProgressDialog = new ProgressDialog(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_recommended_code = (EditText) findViewById(R.id.et_recommended_code);
		et_cardNum = (EditText) findViewById(R.id.et_cardNum);
		et_truckNum = (EditText) findViewById(R.id.et_truckNum);
		et_truckNum.addTextChangedListener(new MyTextWatcher(et_truckNum));

		iv_drivingLicense = (RoundAngleImageView) findViewById(R.id.iv_drivingLicense);
		img_camera1 = (ImageView) findViewById(R.id.img_camera1);
		img_camera1.setOnClickListener(this);

		iv_drivingLicense2 = (RoundAngleImageView) findViewById(R.id.iv_drivingLicense2);
		img_camera2 = (ImageView) findViewById(R.id.img_camera2);
		img_camera2.setOnClickListener(this);

		iv_taxiLicense = (RoundAngleImageView) findViewById(R.id.iv_taxiLicense);
		img_camera3 = (ImageView) findViewById(R.id.img_camera3);
		img_camera3.setOnClickListener(this);

		btn_next = (SAutoBgButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		upLoadPicture = new UpLoadPicture(this);
		mPictureDialog = new PictureDialog(this);
		// One dialog serves all three camera buttons, so showPictureDialog replaces its listener
		// each time and only the most recently chosen flag and target receive the picture.
		mPictureDialog.setActivity(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded so the dialog can handle camera or gallery returns
		// and call the listener.
		mPictureDialog.setActivityResult(requestCode, resultCode, data);
	}

	private void showPictureDialog(final int flag, final ImageView iv)
	{
		mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath()
		{

			@Override
			public void returnBitmapPath(String path, Bitmap bitmap)
			{
				// The dialog can be cancelled by touching outside it, but the upload keeps running
				// and still sets the path field when it completes.
				mProgressDialog = ProgressDialog.show(PerfectInformationActivity1.this, "", "");
				mProgressDialog.setCanceledOnTouchOutside(true);
				// The preview is shown before the upload finishes, so a failed upload leaves a
				// visible image while the path field keeps its old value.
				iv.setImageBitmap(bitmap);
				upLoadPicture.upLoadImage(new RequestListener()
				{

					@Override
					public void onComplete(JSONObject result)
					{
						try
						{
							// The response is expected to look like {"uploadImage": {...}}, and
							// fastjson maps the inner object onto UploadImage.
							JSONObject json = result.getJSONObject("uploadImage");
							UploadImage image = JSON.parseObject(json.toString(), UploadImage.class);
							// Flag 1 maps to the driving licence path, 2 to the travel licence and
							// 3 to the operation licence; any other flag stores nothing.
							if (flag == 1)
								drivingImage = image.getImagePath();
							else if (flag == 2)
								travelImage = image.getImagePath();
							else if (flag == 3)
								operationImage = image.getImagePath();
							mProgressDialog.dismiss();
						}
						catch (JSONException e)
						{
							mProgressDialog.dismiss();
							Helper.showDialog(PerfectInformationActivity1.this, e.getMessage().toString(), false);
						}

					}

					@Override
					public void onFail(String code)
					{
						// A failure only closes the progress dialog, so no message appears and the
						// path field is left unchanged.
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
		case R.id.img_camera1:
			showPictureDialog(1, iv_drivingLicense);
			break;
		case R.id.img_camera2:
			showPictureDialog(2, iv_drivingLicense2);
			break;
		case R.id.img_camera3:
			showPictureDialog(3, iv_taxiLicense);
			break;
		case R.id.btn_next:
			gotoNext();
			break;
		}

	}

	private void gotoNext()
	{
		String name = et_name.getText().toString().trim();
		if (null == name || "".equals(name))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请输入姓名");
			et_name.requestFocus();
			return;
		}
		String refCode = et_recommended_code.getText().toString().trim();
		// The referral code is optional and is rejected only when it exactly equals the phone
		// number this screen was started with.
		if (null != refCode && !"".equals(refCode) && user_phone.equals(refCode))
		{
			Helper.showToast(PerfectInformationActivity1.this, "不能推荐自己");
			et_recommended_code.requestFocus();
			return;
		}
		String cardNum = et_cardNum.getText().toString().trim();
		if (null == cardNum || "".equals(cardNum))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请输入身份证号");
			et_cardNum.requestFocus();
			return;
		}
		if (!Helper.personIdValidation(cardNum))
		{
			Helper.showToast(PerfectInformationActivity1.this, "身份证号不正确");
			et_cardNum.requestFocus();
			return;
		}
		String truckNum = et_truckNum.getText().toString().trim();
		if (null == truckNum || "".equals(truckNum))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请输入车牌号");
			et_truckNum.requestFocus();
			return;
		}
		if (!Helper.isTruckNum(truckNum))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请输入正确车牌号");
			et_truckNum.requestFocus();
			return;
		}
		// Photos are checked after every text field, in the order driving, travel, operation; no
		// focus is requested because there is no field to focus.
		if (null == drivingImage || "".equals(drivingImage))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请上传您的驾驶证照片");
			return;
		}
		if (null == travelImage || "".equals(travelImage))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请上传您的行驶证照片");
			return;
		}
		if (null == operationImage || "".equals(operationImage))
		{
			Helper.showToast(PerfectInformationActivity1.this, "请上传您的营运证照片");
			return;
		}
		// These bundle keys must match the ones PerfectInformationActivity2 reads in
		// SubmitMessage.
		Intent intent = new Intent(PerfectInformationActivity1.this, PerfectInformationActivity2.class);
		Bundle bundle2 = new Bundle();
		bundle2.putString("name", name);
		bundle2.putString("refCode", refCode);
		bundle2.putString("cardNum", cardNum);
		bundle2.putString("truckNum", truckNum);
		bundle2.putString("drivingImage", drivingImage);
		bundle2.putString("travelImage", travelImage);
		bundle2.putString("operationImage", operationImage);
		intent.putExtras(bundle2);
		// The contains check keeps the activity from being listed twice when the user returns and
		// presses next again.
		if (!MyApplication.getInstance().activityList.contains(PerfectInformationActivity1.this))
			MyApplication.getInstance().activityList.add(PerfectInformationActivity1.this);
		startActivity(intent);
	}

	/**
	 * Forces plate letters to upper case as the user types.
	 */
	class MyTextWatcher implements TextWatcher
	{
		EditText v;

		public MyTextWatcher(EditText v)
		{
			this.v = v;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// A lowercase letter from a to z is replaced everywhere in the text by its uppercase
			// form, and the cursor is moved to the end; because setText fires this watcher again
			// on the new text, the conversion repeats until no lowercase letter is left. For
			// example, "ab" becomes "Ab" and then "AB".
			if (s.length() > 0)
			{
				for (int i = 0; i < s.length(); i++)
				{
					char num = s.charAt(i);
					if (num >= 'a' && num <= 'z')
					{
						v.setText(s.toString().replace(num + "", (num + "").toUpperCase()));
						v.setSelection(s.length());
					}
				}
			}
		}
	}
}
