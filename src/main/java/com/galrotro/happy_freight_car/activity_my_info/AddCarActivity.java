/*
 * Lets a driver add a new truck or edit an existing one, as chosen by the "car" extra, and saves
 * it with an addTruck JSON request. The form fields, a car type picked in ChooseCarTypeActivity
 * and three document photos are gathered. Each photo comes through PictureDialog, is shown at once
 * and is uploaded right away, and the server path that comes back is kept for the save request.
 * Judge copies the form into shared string fields and validates them before any request is built.
 * In edit mode isNoChange compares those fields with the values captured from the MyCar extra, so
 * an unchanged save is refused.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.MyCar;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.PictureDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarActivity extends Activity implements View.OnClickListener {
	private ImageView img1, img2, img3, img_camera1, img_camera2, img_camera3;
	private TextView tv_car_type_name, tv_car_type_number;
	private EditText ed_truckNum, ed_capacity, ed_truck_length;
	private LinearLayout ly_car_type;

	private MyCar mCar;
	private PictureDialog mPictureDialog;
	private UpLoadPicture mUpLoadPicture;
	private ProgressDialog mProgressDialog;
	private ImageLoader mImageLoader;
	/**
	 * Each photo has two paths: the fields ending in 1 hold the local name returned by
	 * PictureDialog, and the plain ones hold the server path from the upload, which is what the
	 * save request sends. The server paths start empty in add mode and are seeded from MyCar in
	 * edit mode.
	 */
	private String drivingImage1 = "", travelImage1 = "", operationImage1 = "",// 手机图片路径
			drivingImage = "", travelImage = "", operationImage = "",// 服务器图片路径
			token, truckpadroneId,// 司机Id
			carAction, // 活动动作
			truckNum, capacity, truckLength, trucktype;
	/**
	 * These are set only in edit mode, so isNoChange, which calls equals on them, may only run
	 * when carAction is not "addCar".
	 */
	private String oldTruckNum, oldCapacity, oldTruckLength, oldTruckType;// 编辑前的原始资料，用于判断是否修改
	/**
	 * Set by any successful upload, so that isNoChange reports a change even when every text field
	 * matches.
	 */
	private boolean isImgChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		// The extras bundle and its "car" key are required. Every branch here tests only for
		// "addCar", so any other value is handled as an edit.
		carAction = getIntent().getExtras().getString("car");// 判断跳转过来的动作
		setTitle();
		initView();
	}

	// 选择车型或裁切完照片的回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code, not request code: a result of 2 is read as a
		// car-type pick carrying truck_id and truck_name, and every other result is handed to
		// PictureDialog.
		if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String id = bundle.getString("truck_id");// 车辆类型ID
				String name = bundle.getString("truck_name");// 车辆名称
				// The id goes into tv_car_type_number, which Judge and isNoChange read back as
				// trucktype; the name is only shown.
				tv_car_type_number.setText(id);
				tv_car_type_name.setText(name);
			}
		} else {
			mPictureDialog.setActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		mPictureDialog.deletePicture();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		final TextView Title = (TextView) findViewById(R.id.tv_title);
		TextView content = (TextView) findViewById(R.id.tv_content);

		if (carAction.equals("addCar")) {
			Title.setText("添加车辆");
		} else {
			Title.setText("编辑车辆");
		}

		content.setText("保存");
		content.setVisibility(View.VISIBLE);

		imgBackUP.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		content.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Add mode saves directly, while edit mode first refuses a save in which nothing
				// differs from the original car.
				if (carAction.equals("addCar")) {
					RequestAddCar();
				} else {
					if (isNoChange()) {
						Helper.showToast(AddCarActivity.this, "车辆资料未做更改，请修改后再保存");
					} else {
						RequestEditCar();
					}
				}
			}
		});

	}

	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		mPictureDialog = new PictureDialog(this);
		mUpLoadPicture = new UpLoadPicture(this);
		mImageLoader = new ImageLoader(this, false);
		mPictureDialog.setActivity(AddCarActivity.this);

		ed_truckNum = (EditText) findViewById(R.id.ed_truckNum);
		// Only the plate number field gets the upper-casing watcher.
		ed_truckNum.addTextChangedListener(new MyTextWatcher(ed_truckNum));
		ed_capacity = (EditText) findViewById(R.id.ed_capacity);
		ed_truck_length = (EditText) findViewById(R.id.ed_truck_length);
		ly_car_type = (LinearLayout) findViewById(R.id.ly_car_type);
		tv_car_type_number = (TextView) findViewById(R.id.tv_car_type_number);
		tv_car_type_name = (TextView) findViewById(R.id.tv_car_type_name);

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);

		img_camera1 = (ImageView) findViewById(R.id.img_camera1);
		img_camera2 = (ImageView) findViewById(R.id.img_camera2);
		img_camera3 = (ImageView) findViewById(R.id.img_camera3);

		img_camera1.setOnClickListener(this);
		img_camera2.setOnClickListener(this);
		img_camera3.setOnClickListener(this);
		ly_car_type.setOnClickListener(this);

		// 如果是编辑则获取数据
		if (carAction.equals("editCar")) {
			// The MyCar extra must be present in edit mode, because the old values, the truckId
			// and the image fallbacks all read from mCar.
			mCar = (MyCar) getIntent().getSerializableExtra("MyCar");
			
			//记录初始资料
			oldTruckNum = mCar.getTruckNum();
			oldCapacity = mCar.getCapacity();
			oldTruckLength = mCar.getTruckLength();
			oldTruckType = mCar.getTrucktype();

			ed_truckNum.setText(mCar.getTruckNum());
			ed_capacity.setText(mCar.getCapacity());
			ed_truck_length.setText(mCar.getTruckLength());
			tv_car_type_number.setText(mCar.getTrucktype());
			tv_car_type_name.setText(mCar.getName());

			// Seeding the server paths here means an edit that replaces no photo still sends the
			// existing ones.
			drivingImage = mCar.getDrivingImage();
			travelImage = mCar.getTravelImage();
			operationImage = mCar.getOperationImage();

			// The stored image values are appended to Constant.IMAGE_URL to build the address that
			// is loaded.
			mImageLoader.DisplayImage(Constant.IMAGE_URL + drivingImage, img1);
			mImageLoader.DisplayImage(Constant.IMAGE_URL + travelImage, img2);
			mImageLoader.DisplayImage(Constant.IMAGE_URL + operationImage, img3);
		}

		// Every request sends the token and the driver id; both default to empty strings when the
		// "HappyFreightCar" preferences lack them.
		token = SPFUtil.getValue(AddCarActivity.this, "HappyFreightCar",
				"token", "");
		truckpadroneId = SPFUtil.getValue(AddCarActivity.this,
				"HappyFreightCar", "userId", "");
	}

	@Override
	public void onClick(View v) {
		if (v == img_camera1) {
			if (carAction.equals("addCar")) {
				showPictureDialog(1);
			} else {
				// In edit mode a warning dialog comes first, because changing documents means a
				// new review. The picker opens only from the listener's onComplete, and onFail
				// does nothing.
				Helper.showIsOkDialog(this, "确定", "取消", "", "修改证件需要重新审核，请谨慎修改",
						new RequestListener() {

							@Override
							public void onComplete(JSONObject result) {
								showPictureDialog(1);
							}

							@Override
							public void onFail(String code) {

							}
						});
			}
		} else if (v == img_camera2) {
			if (carAction.equals("addCar")) {
				showPictureDialog(2);
			} else {
				Helper.showIsOkDialog(this, "确定", "取消", "", "修改证件需要重新审核，请谨慎修改",
						new RequestListener() {

							@Override
							public void onComplete(JSONObject result) {
								showPictureDialog(2);
							}

							@Override
							public void onFail(String code) {
							}
						});
			}
		} else if (v == img_camera3) {
			if (carAction.equals("addCar")) {
				showPictureDialog(3);
			} else {
				Helper.showIsOkDialog(this, "确定", "取消", "", "修改证件需要重新审核，请谨慎修改",
						new RequestListener() {

							@Override
							public void onComplete(JSONObject result) {
								showPictureDialog(3);
							}

							@Override
							public void onFail(String code) {
							}
						});
			}

		} else if (v == ly_car_type) {
			// The reply for this launch is matched in onActivityResult by result code 2, not by
			// this request code 3.
			startActivityForResult(new Intent(AddCarActivity.this,
					ChooseCarTypeActivity.class), 3);
		}
	}

	private void RequestAddCar() {
		if (Judge()) {
			// The JSON is built by concatenation. capacity and truckLength go through
			// JSONObject.quote, which escapes them and adds the quotes, while the other values are
			// placed inside literal quotes as they are. status is always "0".
			String Parameter = "{\"addTruck\":{" + "\"token\":\"" + token
					+ "\",\"truckpadroneId\":\"" + truckpadroneId
					+ "\",\"status\":\"0\",\"truckNum\":\"" + truckNum
					+ "\",\"trucktype\":\"" + trucktype
					+ "\",\"capacity\":" + JSONObject.quote(capacity)
					+ ",\"truckLength\":" + JSONObject.quote(truckLength)
					+ ",\"drivingImage\":\"" + drivingImage
					+ "\",\"travelImage\":\"" + travelImage
					+ "\",\"operationImage\":\"" + operationImage + "\"}}";

			Helper.postJsonRequest(AddCarActivity.this, Constant.POST_URL,
					Parameter, true, "addTruck", new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							try {
								// An rsp_code of "1" shows success and closes the screen, any
								// other code shows a failure toast, and a missing key is only
								// logged.
								if (result.getJSONObject("addTruck")
										.getString("rsp_code").equals("1")) {
									Helper.showToast(AddCarActivity.this,
											"添加成功");
									finish();
								} else {
									Helper.showToast(AddCarActivity.this,
											"添加失败");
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
	}

	private void RequestEditCar() {
		if (!carAction.equals("addCar")) {
			// If no new local photo was picked for a slot, its server path is reset to the one
			// stored on mCar.
			if (drivingImage1.equals("") || drivingImage1 == null) {
				drivingImage = mCar.getDrivingImage();
			}
			if (travelImage1.equals("") || travelImage1 == null) {
				travelImage = mCar.getTravelImage();
			}
			if (operationImage1.equals("") || operationImage1 == null) {
				operationImage = mCar.getOperationImage();
			}
		}

		// The edit payload is the add payload plus this truckId, sent under the same addTruck key.
		String truckId = mCar.getTruckId();

		if (Judge()) {
			String Parameter = "{\"addTruck\":{" + "\"token\":\"" + token
					+ "\",\"truckId\":\"" + truckId
					+ "\",\"truckpadroneId\":\"" + truckpadroneId
					+ "\",\"status\":\"0\",\"truckNum\":\"" + truckNum
					+ "\",\"trucktype\":\"" + trucktype
					+ "\",\"capacity\":" + JSONObject.quote(capacity)
					+ ",\"truckLength\":" + JSONObject.quote(truckLength)
					+ ",\"drivingImage\":\"" + drivingImage
					+ "\",\"travelImage\":\"" + travelImage
					+ "\",\"operationImage\":\"" + operationImage + "\"}}";

			Helper.postJsonRequest(AddCarActivity.this, Constant.POST_URL,
					Parameter, true, "addTruck", new RequestListener() {

						@Override
						public void onComplete(JSONObject result) {
							try {
								if (result.getJSONObject("addTruck")
										.getString("rsp_code").equals("1")) {
									Helper.showToast(AddCarActivity.this,
											"编辑成功");
									finish();
								} else {
									Helper.showToast(AddCarActivity.this,
											"编辑失败");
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
	}

	/**
	 * 显示选择照片对话框
	 */
	private void showPictureDialog(final int flag) {
		// The listener captures flag, so the picture that comes back fills slot 1, 2 or 3 as
		// chosen when the dialog was opened.
		mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath() {

			@Override
			public void returnBitmapPath(String bitmapName, Bitmap bitmap) {
				// A new progress dialog covers the upload. UPLoadPic dismisses it on success, on a
				// parse error and on failure, and a touch outside it also cancels it.
				mProgressDialog = ProgressDialog.show(AddCarActivity.this, "",
						"");
				mProgressDialog.setCanceledOnTouchOutside(true);

				if (flag == 1) {
					drivingImage1 = bitmapName;
					img1.setImageBitmap(bitmap);
					UPLoadPic(1, drivingImage1);
				} else if (flag == 2) {
					travelImage1 = bitmapName;
					img2.setImageBitmap(bitmap);
					UPLoadPic(2, travelImage1);
				} else if (flag == 3) {
					operationImage1 = bitmapName;
					img3.setImageBitmap(bitmap);
					UPLoadPic(3, operationImage1);
				}
			}
		});
		mPictureDialog.show();
	}

	/**
	 * 上传车辆证件图片，flag 1:驾驶证，2：行驶证，3：运营证
	 */
	private void UPLoadPic(final int flag, String bitmapPath) {
		mUpLoadPicture.upLoadImage(new RequestListener() {

			@Override
			public void onComplete(JSONObject result) {
				String imagePath = null;

				try {
					// The response's uploadImage.imagePath becomes the slot's server path. On a
					// parse error the exception message is shown and the method returns before
					// isImgChange or any path changes.
					imagePath = result.getJSONObject("uploadImage")
							.getString("imagePath");
					Log.d("请求返回的图片名", imagePath);
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
					Helper.showDialog(AddCarActivity.this, e.getMessage(), false);
					return;
				}
				// Marks the form as changed for isNoChange, even if the same document was uploaded
				// again.
				isImgChange = true;

				if (flag == 1) {
					drivingImage = imagePath;
					Log.d("请求返回的服务器驾驶证图片名", drivingImage);
				} else if (flag == 2) {
					travelImage = imagePath;
					Log.d("请求返回的服务器行驶证图片名", travelImage);
				} else if (flag == 3) {
					operationImage = imagePath;
					Log.d("请求返回的服务器运营证图片名", operationImage);
				}
				mProgressDialog.dismiss();
			}

			@Override
			public void onFail(String code) {
				// On failure only the progress dialog closes, and the slot's server path stays as
				// it was.
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * 信息验证
	 */
	private boolean Judge() {
		// Copies the form into the shared fields that the request builders use, then runs the
		// checks in order. Only the first failing check shows a toast, and true is returned only
		// if every check passes.
		boolean isOk = false;

		truckNum = ed_truckNum.getText().toString();
		capacity = ed_capacity.getText().toString();
		truckLength = ed_truck_length.getText().toString();
		trucktype = tv_car_type_number.getText().toString();

		if (truckNum.equals("") || truckNum == null) {
			Helper.showToast(AddCarActivity.this, "车牌号不能为空");
		} else if (!Helper.isTruckNum(truckNum)) {
			Helper.showToast(AddCarActivity.this, "请输入正确车牌号");
		} else if (capacity.equals("") || capacity == null) {
			Helper.showToast(AddCarActivity.this, "载重不能为空");
		} else if (truckLength.equals("") || truckLength == null) {
			Helper.showToast(AddCarActivity.this, "车长不能为空");
		} else if ((truckLength.trim().contains(".") && (truckLength
				.substring(truckLength.indexOf(".") + 1,
						truckLength.length()).length()) > 2)) {// 检查小数点的位数
			Helper.showToast(AddCarActivity.this, "车长小数只能保留两位小数");
		} else if (trucktype.equals("") || trucktype == null) {
			Helper.showToast(AddCarActivity.this, "车型不能为空");
		} else {
			isOk = true;
		}
		return isOk;
	}

	// 检查是否做了更改资料
	private boolean isNoChange() {
		truckNum = ed_truckNum.getText().toString();
		capacity = ed_capacity.getText().toString();
		truckLength = ed_truck_length.getText().toString();
		trucktype = tv_car_type_number.getText().toString();

		// Text is compared exactly, so a trailing space counts as a change, and so does any
		// successful photo upload.
		if (oldTruckNum.equals(truckNum) && oldCapacity.equals(capacity)
				&& oldTruckLength.equals(truckLength)
				&& oldTruckType.equals(trucktype) && !isImgChange) {
			return true;
		} else {
			return false;
		}

	}

	// 车牌号中小写转大写
	class MyTextWatcher implements TextWatcher {
		EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				for (int i = 0; i < s.length(); i++) {
					char ch = s.charAt(i);
					// Each lower-case letter triggers setText with every copy of that letter
					// upper-cased, and setText runs this watcher again on the new text.
					if (ch >= 'a' && ch <= 'z') {
						editText.setText(s.toString().replace("" + ch,
								("" + ch).toUpperCase()));
						// Upper-casing keeps the length, so s.length() is a valid end position for
						// the cursor.
						editText.setSelection(s.length());
					}
				}

			}
		}

	}
}
