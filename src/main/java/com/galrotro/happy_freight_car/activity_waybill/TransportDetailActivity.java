/*
 * Shows an in-transit waybill to the driver and lets them contact the cargo owner, upload a signed
 * receipt photo and confirm delivery. onCreate reads the Waybill from the launching Intent and
 * then sends two independent requests: one fills the waybill fields and any receipt path already
 * on the server, the other stores the owner's name, phone, account, avatar and user ID in fields
 * for the call and chat actions. receiveImage is shared by the detail load, the upload callback
 * and confirmation, and confirmation refuses to submit while it is empty. A successful
 * confirmation closes the screen and sends the location-service intent with "gps_end".
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.OwnerInfo;
import com.galrotro.happy_freight_car.entity.UploadImage;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.huanxin.Chat;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.PictureDialog;
import com.galrotro.happy_freight_car.view.SAutoBgButton;
import com.easemob.chat.EMChat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运输中详情页面
 */
public class TransportDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the price text, built from price and unit, plus the per-truck load when a load is
     * present.
     */
    private TextView tv_gold;
    private TextView tv_waybillId;
    private TextView tv_dateAndTime;
    private TextView tv_startAddress;
    private TextView tv_endAddress;
    private TextView tv_truckType;
    private TextView tv_goodsTypeAndWeight;
    private TextView tv_truckNum;
    private TextView tv_mileage;
    private TextView tv_cost;
    private TextView tv_truckLength;

    /**
     * tv_name shows the owner's name from searchOwnerDetail, while tv_phone and tv_consignee show
     * the consignee from the waybill details, not the owner's contact.
     */
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_consignee;

    private LinearLayout llyt_callPhone;// 拨打电话
    private LinearLayout llyt_sendMessage;// 发消息

    private ImageView iv_receipt;
    private SAutoBgButton btn_finish;

    /**
     * Read from the "Waybill" extra; only its ID is used, as the key for all three requests. It
     * stays null when the Intent has no extras.
     */
    private Waybill waybill = null;// 对象
    private String phone = "";// 业主电话
    /**
     * Relative server path of the receipt photo. It is set by the detail load or a successful
     * upload and cleared by a failed upload; a non-empty value is the precondition for
     * confirmWaybill.
     */
    private String receiveImage = "";// 收货单照片
    private UpLoadPicture upLoadPicture;// 上传图片实体类
    /**
     * Replaced by a newly shown dialog each time a photo is picked, so dismiss calls act on the
     * latest one.
     */
    private ProgressDialog mProgressDialog;// 进度条

    private PictureDialog mPictureDialog;// 提示对话框

    /**
     * These four owner fields stay empty strings until searchOwnerDetail returns; the call and
     * chat handlers read them at click time.
     */
    private String name = "";// 货主姓名
    private String account = "";// 货主账号
    private String imgPath = "";// 头像
    private String toUserId = "";// 货主ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_detail);
        // initView must run before the requests, because searchWaybillInfo reads waybill and the
        // callbacks write into the views it looks up.
        setTitle();
        initView();
        // The two requests are not chained, and nothing here depends on which callback arrives
        // first.
        searchWaybillInfo();
        searchOwnerDetail();
    }

    @Override
    protected void onDestroy() {
        // After the framework teardown, the picture dialog is asked to delete its picture.
        super.onDestroy();
        // 删除图片
        mPictureDialog.deletePicture();
    }

    /**
     * 标题栏
     */
    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.tv_content);

        Title.setText("运输中");
        content.setText("取消");

        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "取消" label gets a click handler with an empty body, so tapping it does nothing.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 初始化
     */
    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        // getExtras returns null when the Intent carries no extras; waybill then stays null and
        // each request method's catch block only prints the resulting exception.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            waybill = (Waybill) bundle.getSerializable("Waybill");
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
        btn_finish = (SAutoBgButton) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(this);

        // 创建上传类对象
        upLoadPicture = new UpLoadPicture(this);

        // 创建提示对话框
        mPictureDialog = new PictureDialog(this);
        // The dialog keeps this activity so it can start activities for a result; those results
        // come back through onActivityResult below.
        mPictureDialog.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on without filtering by request code.
        mPictureDialog.setActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示图片选择对话框
     */
    private void showPictureDialog(final ImageView iv) {
        // The listener is replaced on each tap and captures the ImageView that should show the
        // picked photo.
        mPictureDialog.setListener(new PictureDialog.ReturnBitmapPath() {

            @Override
            public void returnBitmapPath(String photoPath, Bitmap photoBitmap) {
                // Title and message are empty, and a touch outside dismisses the dialog while the
                // upload keeps running.
                mProgressDialog = ProgressDialog.show(TransportDetailActivity.this, "", "");
                mProgressDialog.setCanceledOnTouchOutside(true);

                // The preview is shown before the upload finishes. If the upload fails,
                // receiveImage is cleared, so confirmation stays blocked until an upload succeeds.
                iv.setImageBitmap(photoBitmap);

                // The callback stores only the returned server path; the bitmap is never sent back
                // from here.
                upLoadPicture.upLoadImage(new RequestListener() {
                    @Override
                    public void onComplete(JSONObject result) {
                        try {
                            // The response is expected to look like {"uploadImage":{...}}. If the
                            // key is missing, a JSONException shows its message and receiveImage
                            // keeps its previous value.
                            JSONObject json = result.getJSONObject("uploadImage");
                            UploadImage image = JSON.parseObject(json.toString(),
                                    UploadImage.class);
                            receiveImage = image.getImagePath();

                            mProgressDialog.dismiss();
                        } catch (JSONException e) {
                            mProgressDialog.dismiss();
                            Helper.showDialog(TransportDetailActivity.this, e.getMessage()
                                    .toString(), false);
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        // Clearing the path here blocks confirmation even if an earlier receipt
                        // path had been loaded, until a later upload succeeds.
                        receiveImage = "";
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
        mPictureDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_callPhone:
                // The dial happens in the onComplete callback of queryAuthentication, which is
                // given the message to show when the driver is not certified.
                PublicMethod.queryAuthentication(TransportDetailActivity.this, "您未通过认证，不能拨打货主电话", true, new RequestListener() {

                    @Override
                    public void onComplete(JSONObject result) {

                        // phone comes from searchOwnerDetail. If that has not returned yet, the
                        // dialer opens with an empty "tel:" number.
                        Uri uri = Uri.parse("tel:" + phone);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so the CALL_PHONE permission is not needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);

                        // Runs after the dialer is started; toUserId is empty if the owner details
                        // have not arrived.
                        PublicMethod.callPhonePush(TransportDetailActivity.this, toUserId);
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                break;
            case R.id.llyt_sendMessage:// 发消息

                // Chat needs a logged-in EMChat session; otherwise the user is told to log out and
                // log in again.
                if (EMChat.getInstance().isLoggedIn()) {
                    // account is empty until searchOwnerDetail has filled it.
                    if (account != null && !("").equals(account)) {
                        Intent intent = new Intent(this, Chat.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        // The chat ID is "10" placed before the owner's account, so account "5678"
                        // becomes "105678".
                        bundle.putString("account", "10" + account);
                        bundle.putString("imgPath", imgPath);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Helper.showToast(this, "未获取到货主信息");
                    }
                } else {
                    Helper.showToast(this, "不能发送信息，请先退出再登录");
                }
                break;
            case R.id.iv_receipt:// 上传收货单照片
                showPictureDialog(iv_receipt);
                break;
            case R.id.btn_finish:// 确认收货
                confirmWaybill();
                break;

            default:
                break;
        }
    }

    /**
     * 请求运单信息详情
     */
    private void searchWaybillInfo() {
        // The body is {"searchWaybillInfo":{"token":..,"waybillId":..}}. The token comes from the
        // "HappyFreightCar" preferences and defaults to "".
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token",
                    SPFUtil.getValue(this, "HappyFreightCar", "token", ""));
            jsonObject.put("waybillId", waybill.getWaybillId());

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("searchWaybillInfo", jsonObject);

            String parameter = jsonObject2.toString();
            // The same name, "searchWaybillInfo", labels the request and is the key read back from
            // the result.
            Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "searchWaybillInfo",
                    new RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                String json = result.getJSONObject("searchWaybillInfo").toString();
                                Waybill wyb = JSON.parseObject(json, Waybill.class);
                                tv_waybillId.setText(wyb.getWaybillId());
                                tv_dateAndTime.setText(wyb.getStartDate());
                                tv_startAddress.setText(wyb.getStartAddress());
                                tv_endAddress.setText(wyb.getEndAddress());
                                tv_truckType.setText(wyb.getTrucktypeName());
                                tv_goodsTypeAndWeight.setText(wyb.getCargotypeName() + "  "
                                        + wyb.getCapacity());
                                tv_truckNum.setText(wyb.getTruckCount() + "辆");
                                String unit = wyb.getUnit();
                                // Only the unit and load pick the format. Price 500 with "元/车", or
                                // with no load, gives "500元/车". Price 500 with "元/吨" and load 30
                                // gives "500元/吨\t30吨/车". Any other unit with a load leaves tv_gold
                                // unchanged.
                                if (("元/车").equals(unit) || wyb.getLoad() == null || ("").equals(wyb.getLoad())) {
                                    tv_gold.setText(wyb.getPrice() + unit);
                                } else if (("元/吨").equals(unit)) {
                                    tv_gold.setText(wyb.getPrice() + unit + "\t" + wyb.getLoad()
                                            + "吨/车");
                                } else if (("元/立方").equals(unit)) {
                                    tv_gold.setText(wyb.getPrice() + unit + "\t" + wyb.getLoad()
                                            + "立方/车");
                                }
                                String truckLength = wyb.getTruckLength();
                                // An empty or null length shows "不限"; length 9.6 shows "9.6米".
                                if (truckLength == null || ("").equals(truckLength)) {
                                    tv_truckLength.setText("不限");
                                } else {
                                    tv_truckLength.setText(wyb.getTruckLength() + "米");
                                }

                                // The raw path length is formatted by PublicMethod.formatMileage.
                                tv_mileage.setText(PublicMethod.formatMileage(wyb.getPathLength()));
                                tv_cost.setText(wyb.getAmount() + "元");

                                ImageLoader imageLoader = new ImageLoader(
                                        TransportDetailActivity.this, false);
                                // Taking the server path here lets a receipt uploaded earlier
                                // satisfy confirmWaybill with no new upload. A null value is
                                // treated as empty there too.
                                receiveImage = wyb.getReceiveImage();
                                // The relative image path is added after IMAGE_URL; with no
                                // receipt yet there is no image to load.
                                if (receiveImage != null && !("").equals(receiveImage)) {
                                    imageLoader.DisplayImage(Constant.IMAGE_URL
                                            + wyb.getReceiveImage(), iv_receipt);
                                }
                                // Consignee name and contact each fall back to "-" when missing or
                                // empty.
                                if (wyb.getReceive() != null && !("").equals(wyb.getReceive())) {
                                    tv_consignee.setText(wyb.getReceive());
                                } else {
                                    tv_consignee.setText("-");
                                }
                                if (wyb.getReceiveContact() != null
                                        && !("").equals(wyb.getReceiveContact())) {
                                    tv_phone.setText(wyb.getReceiveContact());
                                } else {
                                    tv_phone.setText("-");
                                }
                            } catch (JSONException e) {
                                Helper.showDialog(TransportDetailActivity.this,
                                        e.getMessage().toString(), false);
                            }
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (Exception e) {
            // Any exception while building the request, such as a null waybill, is only printed,
            // and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 请求业主详情
     */
    private void searchOwnerDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike the other two requests, this body carries no token, only the waybill ID.
            jsonObject.put("waybillId", waybill.getWaybillId());

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("searchUserDesc", jsonObject);

            String parameter = jsonObject2.toString();
            Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "searchUserDesc",
                    new RequestListener() {

                        @Override
                        public void onComplete(JSONObject result) {
                            try {
                                String json = result.getJSONObject("searchUserDesc").toString();
                                OwnerInfo ownerInfo = JSON
                                        .parseObject(json, OwnerInfo.class);
                                // The name is shown right away; the other values are kept only for
                                // the call and chat handlers.
                                name = ownerInfo.getName();
                                tv_name.setText(name);
                                phone = ownerInfo.getMobile();
                                account = ownerInfo.getAccount();
                                imgPath = ownerInfo.getImage();
                                toUserId = ownerInfo.getUserId();
                            } catch (JSONException e) {
                                Helper.showDialog(TransportDetailActivity.this,
                                        e.getMessage().toString(), false);
                            }
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认收货
     */
    private void confirmWaybill() {
        try {
            // Blocks submission until a receipt path exists, either loaded from the server or set
            // by a successful upload.
            if (receiveImage == null || ("").equals(receiveImage)) {
                Helper.showToast(this, "请上传签收单照片");
            } else {
                JSONObject json = new JSONObject();
                json.put("token",
                        SPFUtil.getValue(this, "HappyFreightCar", "token", ""));
                json.put("waybillId", waybill.getWaybillId());
                // Only the server path from the upload is sent, not the image data.
                json.put("receiveImage", receiveImage);

                JSONObject json2 = new JSONObject();
                json2.put("confirmWaybill", json);

                String parameter = json2.toString();
                Helper.postJsonRequest(this, Constant.POST_URL, parameter, true, "confirmWaybill",
                        new RequestListener() {
                            @Override
                            public void onComplete(JSONObject result) {
                                Helper.showToast(TransportDetailActivity.this, "交易成功");
                                // finish is called first, but the rest of the callback still uses
                                // this activity as the Context to start the service.
                                finish();
                                //关闭上传GPS服务
                                Intent ii = new Intent("com.galrotro.happy_freight_car.service.LocationService");
                                ii.putExtra("tagGPS","gps_end");
                                // setPackage limits the action-based intent to this app; Android
                                // 5.0 and later reject implicit intents passed to startService.
                                startService(ii.setPackage(getPackageName()));
                            }

                            @Override
                            public void onFail(String code) {

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
