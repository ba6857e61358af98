/*
 * Shows one waybill that has been completed or delivered. It combines a server request for the
 * waybill's transport details with a separate request for the cargo owner's contact data. Both
 * requests post JSON to Constant.POST_URL through Helper.postJsonRequest. Each reply is read from
 * the same key that the request was wrapped in and parsed with fastjson into an entity. The owner
 * request runs once in onCreate and fills the string fields used by the call, chat and push
 * actions. The waybill request runs in every onStart, so the view refreshes each time the screen
 * becomes visible. When the waybill's payStatus is "20", a refund panel appears, and its confirm
 * button posts a refund confirmation and closes the page.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.entity.OwnerInfo;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.huanxin.Chat;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.SAutoBgButton;
import com.easemob.chat.EMChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成、已运达详情页
 */
public class DeliveryDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * These are filled from the Waybill parsed in searchWaybillInfo's callback.
	 */
	private TextView tv_gold, tv_waybillId, tv_dateAndTime, tv_startAddress,
			tv_endAddress, tv_truckType, tv_goodsTypeAndWeight, tv_truckNum,
			tv_mileage, tv_cost;
	private LinearLayout llyt_callPhone, llyt_sendMessage;
	private ImageView iv_receipt,iv_refund;
	private TextView tv_consignee, tv_phone, tv_name, tv_truckLength;
	/**
	 * This panel, iv_refund and the confirm button are shown or hidden according to payStatus in
	 * the waybill reply.
	 */
	private LinearLayout llyt_refund; // 退款布局
	private TextView tv_reason; // 原因
	private TextView tv_reason_description; // 描述
	private SAutoBgButton btn_confirmation_refund;

	/**
	 * These start empty and are assigned only when searchOwnerDetail's reply arrives. waybillId
	 * comes from the launching intent in initView.
	 */
	private String waybillId = "", phone = "", name = "", account = "",imgPath="",toUserId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_detail);

		setTitle();
		initView();
		// The owner lookup runs once per creation, while the waybill details load in onStart.
		searchOwnerDetail();
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    	
    	// This runs on every start, including a return from the dialer, chat or zoom screens, so
    	// the displayed waybill is fetched again each time.
    	searchWaybillInfo(); // 获取运单详情信息
    }

	/**
	 * 设置TitleBar
	 */
	private void setTitle() {
		ImageView img_back_UP = (ImageView) findViewById(R.id.img_back_up);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// A "flag" extra of "1" titles the page 已完成. Any other value, including a missing one,
		// gives 已运达.
		String flag = getIntent().getExtras().getString("flag");
		if ("1".equals(flag)) {
			tv_title.setText("已完成");
		} else {
			tv_title.setText("已运达");
		}
		img_back_UP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化方法
	 */
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			waybillId = bundle.getString("waybillId");
		}

		tv_gold = (TextView) findViewById(R.id.tv_gold);
		tv_waybillId = (TextView) findViewById(R.id.tv_waybillId);
		tv_dateAndTime = (TextView) findViewById(R.id.tv_dateAndTime);
		tv_startAddress = (TextView) findViewById(R.id.tv_startAddress);
		tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);
		tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight);
		tv_truckNum = (TextView) findViewById(R.id.tv_truckNum);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_truckLength = (TextView) findViewById(R.id.tv_truckLength);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);

		llyt_callPhone = (LinearLayout) findViewById(R.id.llyt_callPhone);
		llyt_callPhone.setOnClickListener(this);
		llyt_sendMessage = (LinearLayout) findViewById(R.id.llyt_sendMessage);
		llyt_sendMessage.setOnClickListener(this);
		iv_receipt = (ImageView) findViewById(R.id.iv_receipt);
		iv_receipt.setOnClickListener(this);
		iv_refund = (ImageView) findViewById(R.id.iv_refund);

		llyt_refund = (LinearLayout) findViewById(R.id.llyt_refund);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_reason_description = (TextView) findViewById(R.id.tv_reason_description);
		btn_confirmation_refund = (SAutoBgButton) findViewById(R.id.btn_confirmation_refund);
		btn_confirmation_refund.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llyt_callPhone: // 拨打电话
			// Dialing happens only in the success callback of the authentication check. The
			// failure callback does nothing.
			PublicMethod.queryAuthentication(this,
					"您未通过认证，不能拨打货主电话", true, new RequestListener() {

						@Override
						public void onComplete(JSONObject jsonResult) {
							// The dialer is opened with whatever number searchOwnerDetail stored,
							// and the owner's userId is then passed to callPhonePush.
							Uri uri = Uri.parse("tel:" + phone);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
							PublicMethod.callPhonePush(
									DeliveryDetailActivity.this, toUserId);
						}

						@Override
						public void onFail(String status) {

						}
					});

			break;
		case R.id.llyt_sendMessage: // 给货主发送消息
			// The chat screen needs both a logged-in EMChat session and an owner account from
			// searchOwnerDetail. Otherwise a toast is shown and nothing starts.
			if (!EMChat.getInstance().isLoggedIn()) {
				Helper.showToast(this, "不能发送信息，请先退出再登录");
				return;
			}
			if (account == null || "".equals(account)) {
				Helper.showToast(this, "未获取到货主信息");
				return;
			}
			Intent intent = new Intent(this, Chat.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			// The chat account is the owner account with "10" prepended.
			bundle.putString("account", "10" + account);
			bundle.putString("imgPath", imgPath);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.iv_receipt: // 签收回执详情
			// The receipt bitmap is taken from the view's drawing cache and handed over through
			// the MyApplication instance rather than intent extras. ZoomImageActivity then reads
			// it from there.
			iv_receipt.setDrawingCacheEnabled(true);
			MyApplication.getInstance().setPubBit(iv_receipt.getDrawingCache());
			Intent i = new Intent(this, ZoomImageActivity.class);
			startActivity(i);
			break;
		case R.id.btn_confirmation_refund: // 确认退款
			comfirmRefund();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取运单运输信息
	 */
	private void searchWaybillInfo() {
		try {
			// The request body has the shape {"searchWaybillInfo": {"token", "waybillId"}}, with
			// the token read from the "HappyFreightCar" preferences.
			JSONObject json = new JSONObject();
			json.put("token", SPFUtil.getValue(this,
					"HappyFreightCar",
					"token", ""));
			json.put("waybillId", waybillId);
			JSONObject params = new JSONObject();
			params.put("searchWaybillInfo", json);
			String postBody = params.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, postBody, true,
					"searchWaybillInfo", new RequestListener() {
						@Override
						public void onFail(String status) {
						}
						@Override
						public void onComplete(JSONObject jsonResult) {
							try {
								// The reply payload sits under the same key as the request. A
								// missing key throws JSONException, which is shown in a dialog.
								String result = jsonResult.getJSONObject(
										"searchWaybillInfo").toString();
								Waybill wyb = JSON.parseObject(result,
										Waybill.class);

								tv_waybillId.setText(wyb.getWaybillId());
								tv_dateAndTime.setText(wyb.getStartDate());
								tv_startAddress.setText(wyb.getStartAddress());
								tv_endAddress.setText(wyb.getEndAddress());
								tv_truckType.setText(wyb.getTrucktypeName());
								tv_goodsTypeAndWeight.setText(wyb
										.getCargotypeName()
										+ "  "
										+ wyb.getCapacity());
								tv_truckNum.setText(wyb.getTruckCount() + "辆");
								String unit = wyb.getUnit();
								// A per-vehicle unit or an empty load shows only price plus unit.
								// Per-ton and per-cubic units also append the load. For example,
								// price 500, unit 元/吨 and load 30 give "500元/吨\t30吨/车". Any other
								// unit leaves tv_gold unchanged.
								if ("元/车".equals(unit) || wyb.getLoad()==null || "".equals(wyb.getLoad())) {
									tv_gold.setText(wyb.getPrice() + unit);
								} else if ("元/吨".equals(unit)) {
									tv_gold.setText(wyb.getPrice() + unit + "\t"
											+ wyb.getLoad() + "吨/车");
								} else if ("元/立方".equals(unit)) {
									tv_gold.setText(wyb.getPrice() + unit + "\t"
											+ wyb.getLoad() + "立方/车");
								}
								String truckLength = wyb.getTruckLength();
								// An empty or null length is shown as 不限; otherwise 米 is appended.
								if (truckLength == null || "".equals(truckLength)) {
									tv_truckLength.setText("不限");
								} else {
									tv_truckLength.setText(wyb.getTruckLength()
											+ "米");
								}
								tv_mileage.setText(PublicMethod.formatMileage(wyb.getPathLength()));
								tv_cost.setText(wyb.getAmount() + "元");
								ImageLoader imageloader = new ImageLoader(
										DeliveryDetailActivity.this, false);
								// The receipt image URL is the configured image base URL followed
								// by the waybill's receiveImage path.
								imageloader.DisplayImage(Constant.IMAGE_URL
										+ wyb.getReceiveImage(), iv_receipt);
								// An empty or null receiver or receiver contact is displayed as
								// "-".
								if (wyb.getReceive() == null	|| "".equals(wyb.getReceive())) {
									tv_consignee.setText("-");
								}else {
									tv_consignee.setText(wyb.getReceive());
								}
								if (wyb.getReceiveContact() == null	|| "".equals(wyb.getReceiveContact())) {
									tv_phone.setText("-");
								}else {
									tv_phone.setText(wyb.getReceiveContact());
								}
								String payStatus = wyb.getPayStatus();
								if ("20".equals(payStatus)) { // 显示退款信息
									iv_refund.setVisibility(View.VISIBLE);
									llyt_refund.setVisibility(View.VISIBLE);
									String type = wyb.getType();
									// Only type "1" or "2" sets the reason label. Other values
									// keep whatever the layout provides.
									if ("1".equals(type)) {
										tv_reason.setText("货损原因");
									} else if ("2".equals(type)) {
										tv_reason.setText("其它");
									}
									tv_reason_description.setText(wyb.getCause());
									// A processStatus of "2" hides the confirm-refund button. This
									// branch never makes the button visible.
									if ("2".equals(wyb.getProcessStatus()))	{
										btn_confirmation_refund.setVisibility(View.GONE);
									}
								} else {
									// For any payStatus other than "20", the refund badge and
									// panel are both hidden.
									iv_refund.setVisibility(View.GONE);
									llyt_refund.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								Helper.showDialog(DeliveryDetailActivity.this,
										e.getMessage().toString(), false);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取货主名字、联系方式
	 */
	private void searchOwnerDetail() {
		try {
			JSONObject json = new JSONObject();
			// This body carries only the waybillId under "searchUserDesc", without a token.
			json.put("waybillId", waybillId);
			JSONObject params = new JSONObject();
			params.put("searchUserDesc", json);
			String postBody = params.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, postBody, true,
					"searchUserDesc", new RequestListener() {
						@Override
						public void onFail(String status) {
						}
						@Override
						public void onComplete(JSONObject jsonResult) {
							try {
								String result = jsonResult.getJSONObject(
										"searchUserDesc").toString();
								OwnerInfo ownerInfo = JSON.parseObject(result,
										OwnerInfo.class);
								
								// These assignments supply the name, number, account, image and
								// userId that the call and chat handlers in onClick read later.
								name =ownerInfo.getName();
								tv_name.setText(name);
								phone = ownerInfo.getMobile();
								account = ownerInfo.getAccount();
								imgPath = ownerInfo.getImage();
								toUserId = ownerInfo.getUserId();
							} catch (JSONException e) {
								Helper.showDialog(DeliveryDetailActivity.this,
										e.getMessage().toString(), false);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认退款
	 */
	private void comfirmRefund() {
		try {
			JSONObject json = new JSONObject();
			// The confirmation is wrapped under "comfirmRefund", with the stored token and this
			// page's waybillId.
			json.put("token", SPFUtil.getValue(this, "HappyFreightCar", "token", ""));
			json.put("waybillId", waybillId);
			JSONObject params = new JSONObject();
			params.put("comfirmRefund", json);
			String postBody = params.toString();
			Helper.postJsonRequest(this, Constant.POST_URL, postBody, true,"comfirmRefund", new RequestListener() {
						@Override
						public void onFail(String status) {
						}
						@Override
						public void onComplete(JSONObject jsonResult) {
							// On success a toast is shown and the page closes. A failure leaves
							// the page open with no message.
							Helper.showToast(DeliveryDetailActivity.this, "确认退款成功");
							finish();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
