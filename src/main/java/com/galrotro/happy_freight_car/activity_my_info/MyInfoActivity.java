/*
 * Shows and edits the signed-in driver's profile: phone, name, company, ID number, avatar and ID
 * photo. On creation it reads the user ID and token from shared preferences and posts a query. The
 * response fills the fields and records old_* copies, plus the server image names in image1 and
 * cardImage1. Tapping a photo opens PictureDialog; the chosen picture is shown at once and
 * uploaded, and the returned server name replaces image1 or cardImage1. The save button runs
 * Judge, which validates the fields and compares them with the old_* copies, then posts the modify
 * request.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.TruckInfo;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.PictureDialog;
import com.galrotro.happy_freight_car.view.PictureDialog.ReturnBitmapPath;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements OnClickListener {

	private ImageView imgAvatar, imgID;/* 头像、身份证照 */
	private PictureDialog mPictureDialog;/* 图片选择框 */
	private ImageLoader mImageLoader;/* 图片加载 */
	private EditText ed_phone, ed_name, ed_company_name, ed_id_number; /* 手机号码、姓名、公司名称、身份证号码 */
	private TextView tv_status;
	/**
	 * Snapshot of the values loaded from the server; isChangeInfo compares the edited fields with
	 * these, so an unchanged form is refused on save.
	 */
	private String old_phone = "", old_name = "", old_company = "",old_id = "";// 是否更改用于判断
	private String old_head_url = "", old_id_url = "";
	private String truckpadroneId, token;/* 用户ID、AccessToken */
	private TruckInfo mTruckInfo;
	private ProgressDialog mProgressDialog;/* 加载等待提示框 */
	private UpLoadPicture mUpLoadPicture;
	private String image = "", cardImage = "";/* 选择图片后的本地图片路径 */
	/**
	 * Server image names sent on save; set first from the query response, then replaced by each
	 * successful upload, so they hold the latest loaded or uploaded name.
	 */
	private String image1, cardImage1;/* 请求返回的上传后的图片名称 */
	private String mobile, name, corpName, cardNum;
	/**
	 * Counts focus changes on the ID number field; only the first one shows the re-review warning.
	 */
	private int count;
	/**
	 * Verification status from the query; stays empty until the response arrives, so an ID photo
	 * tap before then skips the confirmation.
	 */
	private String status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		setTitle();/* 头部设置 */
		initView();/* 控件初始化 */
		RequestQueryInfo();/* 请求查询账号详细信息 */
	}

	/* 系统相机、相册相关回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards camera and album results to PictureDialog, which in turn calls the
		// ReturnBitmapPath listener set in showPictureDialog.
		mPictureDialog.setActivityResult(requestCode, resultCode, data);
	}

	/* 销毁时清除相机、相册产生的图片 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPictureDialog.deletePicture();
	}

	private void setTitle() {
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);// 返回
		TextView Title = (TextView) findViewById(R.id.tv_title);// 标题
		TextView save = (TextView) findViewById(R.id.tv_content);// 保存
		save.setVisibility(View.VISIBLE);
		save.setText("保存");
		Title.setText("个人中心");

		imgBackUP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestSaveInfo();
			}
		});
	}

	private void initView() {
		mProgressDialog = new ProgressDialog(this);/* 加载等待提示框 */
		mUpLoadPicture = new UpLoadPicture(this);/* 本地图片上传 */
		mImageLoader = new ImageLoader(this, false);/* 图片加载 */
		mPictureDialog = new PictureDialog(this);/* 相机相册组件 */
		mPictureDialog.setActivity(this);/* 与本Activity关联 */
		imgAvatar = (ImageView) findViewById(R.id.img_myinfo_avatar);// 头像
		imgID = (ImageView) findViewById(R.id.img_myinfo_id);// 身份证
		ed_phone = (EditText) findViewById(R.id.ed_phone);// 手机号
		ed_name = (EditText) findViewById(R.id.ed_name);// 名字
		ed_company_name = (EditText) findViewById(R.id.ed_company_name);// 公司
		ed_id_number = (EditText) findViewById(R.id.ed_id_number);// 身份证号码
		tv_status = (TextView) findViewById(R.id.tv_status);

		imgAvatar.setOnClickListener(this);
		imgID.setOnClickListener(this);
		truckpadroneId = SPFUtil.getValue(this, "HappyFreightCar", "userId", "");
		token = SPFUtil.getValue(this, "HappyFreightCar", "token", "");
		count = 0;
		// The warning appears on the first focus change only, whether the field gains or loses
		// focus, and the listener passed with it does nothing with either answer.
		ed_id_number.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (count == 0) {
					Helper.showIsOkDialog(MyInfoActivity.this, "确定", "取消", "", "修改身份证号码需要重新审核，请谨慎修改", new RequestListener() {
						@Override
						public void onFail(String message) {
						}

						@Override
						public void onComplete(JSONObject response) {
						}
					});
				}
				count++;
			}
		});
	}

	private void showPictureDialog(final int flag) {
		// The listener is replaced on every call, so flag decides which photo the next picked
		// picture belongs to: 1 for the avatar, anything else for the ID photo.
		mPictureDialog.setListener(new ReturnBitmapPath() {
			@Override
			public void returnBitmapPath(String path, Bitmap bitmap) {
				// This dialog is reassigned here and dismissed by UPImg's callbacks on failure, on
				// a parse error or on success.
				mProgressDialog = ProgressDialog.show(MyInfoActivity.this, "", "");
				mProgressDialog.setCanceledOnTouchOutside(true);

				// Empty local paths fall back to the last server names before the new path
				// overwrites one of them.
				if (image == null || image.equals(""))
					image = image1;
				if (cardImage == null || cardImage.equals(""))
					cardImage = cardImage1;
				Log.d("请求path", path);
				if (flag == 1) {
					image = path;
					imgAvatar.setImageBitmap(bitmap);
					UPImg(flag, image);
				} else {
					cardImage = path;
					imgID.setImageBitmap(bitmap);
					UPImg(flag, cardImage);
				}
			}
		});
		mPictureDialog.show();
	}

	/**
	 * Starts an upload through mUpLoadPicture and, on completion, reads uploadImage.imagePath;
	 * flag 1 stores it in image1, anything else in cardImage1, which is what RequestSaveInfo later
	 * sends.
	 */
	private void UPImg(final int flag, String path) {
		mUpLoadPicture.upLoadImage(new RequestListener() {
			@Override
			public void onFail(String message) {
				mProgressDialog.dismiss();
				Log.d("请求返回的提示", "上传失败");
			}

			@Override
			public void onComplete(JSONObject response) {
				String image = null;
				try {
					image = response.getJSONObject("uploadImage").getString("imagePath");
				} catch (JSONException e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
					Helper.showDialog(MyInfoActivity.this, e.getMessage(), false);
					return;
				}
				if (flag == 1) {
					Log.d("请求返回的服务器头像图片名", image);
					image1 = image;
				} else {
					Log.d("请求返回的服务器身份证图片名", image);
					cardImage1 = image;
				}
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == imgAvatar) {
			showPictureDialog(1);
		} else if (v == imgID) {
			// An already verified account (status "1") must confirm first, as the dialog warns
			// that a new ID photo needs review again; otherwise the picker opens directly.
			if(status.equals("1")){
				Helper.showIsOkDialog(this, "确定", "取消", "", "提交新图片需要重新审核，请谨慎提交", new RequestListener() {
					@Override
					public void onComplete(JSONObject response) {
						showPictureDialog(2);
					}
					@Override
					public void onFail(String message) {
						
					}
				});
			}else{
				showPictureDialog(2);
			}
		}
	}

	/* 请求查询账号详细信息 */
	private void RequestQueryInfo() {
		// The user ID and token are spliced into the JSON text exactly as read from shared
		// preferences.
		String Parameter = "{\"searchTruckpadroneInfo\":{" + "\"truckpadroneId\":" + "\"" + truckpadroneId + "\"" + "," + "\"token\":" + "\"" + token + "\"}}";
		Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "searchTruckpadroneInfo", new RequestListener() {
			@Override
			public void onFail(String message) {
			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					String json = response.getJSONObject("searchTruckpadroneInfo").toString();
					mTruckInfo = JSON.parseObject(json, TruckInfo.class);
					ed_phone.setText(mTruckInfo.getMobile());
					old_phone = mTruckInfo.getMobile();
					CharSequence text = ed_phone.getText();
					// Moves the cursor to the end of the loaded phone number.
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
					ed_name.setText(mTruckInfo.getName());
					old_name = mTruckInfo.getName();
					ed_company_name.setText(mTruckInfo.getCorpName());
					old_company = mTruckInfo.getCorpName();
					ed_id_number.setText(mTruckInfo.getCardNum());
					old_id = mTruckInfo.getCardNum();
					status=mTruckInfo.getStatus();
					// "1" shows verified on red, "0" unverified on grey, and any other value
					// verification failed on grey.
					if(mTruckInfo.getStatus().equals("1")){
						tv_status.setText("已认证");
						tv_status.setBackgroundColor(Color.parseColor("#ff0000"));
					}else if(mTruckInfo.getStatus().equals("0")){
						tv_status.setText("未认证");
						tv_status.setBackgroundColor(Color.parseColor("#c6c6c6"));
					}else {
						tv_status.setText("认证失败");
						tv_status.setBackgroundColor(Color.parseColor("#c6c6c6"));
					}

					mImageLoader.DisplayImage(Constant.IMAGE_URL + mTruckInfo.getImage(), imgAvatar);
					old_head_url = mTruckInfo.getImage();
					mImageLoader.DisplayImage(Constant.IMAGE_URL + mTruckInfo.getCardImage(), imgID);
					old_id_url = mTruckInfo.getCardImage();

					// Seeds the names sent on save, so saving without picking new photos resends
					// the current ones; the avatar name is also cached in preferences.
					image1 = mTruckInfo.getImage();
					cardImage1 = mTruckInfo.getCardImage();
					SPFUtil.putValue(MyInfoActivity.this, "HappyFreightCar", "userAvatar", mTruckInfo.getImage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 请求保存修改信息
	private void RequestSaveInfo() {
		if (Judge()) {
			// JSONObject.quote escapes each value and wraps it in quotes, so names containing
			// quotes or backslashes still form valid JSON.
			String Parameter = "{\"modifyTruckpadroneInfo\":{" + "\"token\":" + JSONObject.quote(token) + "," + "\"truckpadroneId\":" + JSONObject.quote(truckpadroneId) + "," + "\"mobile\":" + JSONObject.quote(mobile) + ","
					+ "\"name\":" + JSONObject.quote(name) + "," + "\"cardNum\":" + JSONObject.quote(cardNum) + "," + "\"corpName\":" + JSONObject.quote(corpName) + "," + "\"image\":" + JSONObject.quote(image1)
					+ "," + "\"cardImage\":" + JSONObject.quote(cardImage1) + "}}";
			Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "modifyTruckpadroneInfo", new RequestListener() {
				@Override
				public void onFail(String message) {
				}

				@Override
				public void onComplete(JSONObject response) {
					try {
						// Only rsp_code "1" counts as success; it caches the new avatar name and
						// resets the cached authentication flag to "0". Other codes and request
						// failures show nothing here.
						if (response.getJSONObject("modifyTruckpadroneInfo").getString("rsp_code").equals("1")) {
							Helper.showToast(MyInfoActivity.this, "保存成功");
							SPFUtil.putValue(MyInfoActivity.this, "HappyFreightCar", "userAvatar", image1);
							SPFUtil.putValue(MyInfoActivity.this, "HappyFreightCar", "authentication", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Reads the four fields into mobile, name, cardNum and corpName, then checks them in order and
	 * stops at the first failure with a toast; the values it sets are what RequestSaveInfo sends,
	 * so it must run first.
	 */
	private boolean Judge() {
		boolean success = true;
		mobile = ed_phone.getText().toString();
		name = ed_name.getText().toString();
		cardNum = ed_id_number.getText().toString();
		corpName = ed_company_name.getText().toString();

		if (mobile.equals("") || mobile == null) {
			Helper.showToast(this, "手机号不能为空");
			success = false;
		} else if (!Helper.isMobileNO(mobile)) {
			Helper.showToast(this, "请输入有效的手机号码");
			success = false;
		} else if (name.equals("") || name == null) {
			Helper.showToast(this, "姓名不能为空");
			success = false;
		} else if (cardNum == null || "".equals(cardNum)) {
			Helper.showToast(this, "请输入身份证号码");
			success = false;
		} else if (!Helper.personIdValidation(cardNum)) {
			Helper.showToast(this, "请输入有效的身份证号码");
			success = false;
		} else if (corpName.equals("") || corpName == null) {
			Helper.showToast(this, "公司名称不能为空");
			success = false;
		} else if (!Helper.hasNoIllegalCharacter(corpName)) {
			Helper.showToast(this, "公司名称不能含有非法字符");
			success = false;
		} else if (cardNum == null || "".equals(cardNum)) {
			Helper.showToast(this, "请输入身份证号码");
			success = false;
		} else if (!Helper.personIdValidation(cardNum)) {
			Helper.showToast(this, "请输入有效的身份证号码");
			success = false;
		} else if (image1 == null || image1.equals("")) {
			Helper.showToast(this, "请上传头像");
			success = false;
		} else if (cardImage1 == null || cardImage1.equals("")) {
			Helper.showToast(this, "请上传营业执照");
			success = false;
		} else if (!isChangeInfo(mobile, name, corpName, cardNum, image1, cardImage1)) {
			Helper.showToast(this, "个人信息未做更改，请求修改后再保存");
			success = false;
		} 

		return success;
	}

	/**
	 * Returns true when any of the six values differs from its old_* copy; e.g. old_head_url
	 * "a.jpg" and new "b.jpg" with all else equal gives true, so an avatar-only change can be
	 * saved.
	 */
	private boolean isChangeInfo(String new_phone, String new_name, String new_company, String new_id, String new_head_url, String new_id_url) {
		if (old_phone.equals(new_phone) && old_name.equals(new_name) && old_company.equals(new_company) && old_id.equals(new_id) && old_head_url.equals(new_head_url)
				&& old_id_url.equals(new_id_url)) {
			return false;
		} else {
			return true;
		}
	}
}
