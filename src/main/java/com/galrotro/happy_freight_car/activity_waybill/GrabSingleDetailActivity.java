/*
 * Shows one waybill the driver is grabbing, fills in its details and the driver's details from the
 * server, and lets the user cancel it. onCreate binds the title bar, reads the Waybill passed in
 * the launching Intent, then sends two separate POST requests to Constant.POST_URL, each wrapping
 * its fields in an object keyed by the action name. Both responses arrive through RequestListener
 * callbacks that write straight into the TextViews bound by initView, so initView must run before
 * either request is sent. The waybill field supplies the waybillId to all three requests,
 * including the cancel request sent after the user confirms the dialog.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.DriverInfo;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabSingleDetailActivity extends ActionBarActivity {

    /**
     * Labels bound once in initView and written only by the two response callbacks; tv_weight and
     * tv_unit2 are set only when llyt_weight is made visible.
     */
    private TextView tv_waybillId,  tv_dateAndTime, tv_startAddress, tv_endAddress,
            tv_truckType, tv_goodsTypeAndWeight, tv_truckNum, tv_truckLength,
            tv_money, tv_name, tv_phone, tv_unit, tv_unit2,tv_weight, tv_truckNum_driver;
    /**
     * Waybill from the launching Intent's "Waybill" extra; it stays null when the Intent has no
     * extras, and then each request below throws at getWaybillId, the exception is caught and
     * printed, and nothing is sent.
     */
    private Waybill waybill = null;
    private LinearLayout llyt_weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grab_single_detail);
		setTitle();
		initView();
		// Each callback writes only its own labels, so neither request depends on the other's
		// result.
		searchWaybillInfo();
		getDriverDetail();
	}
	
	/*设置标题*/
	private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.tv_content);
        content.setVisibility(View.VISIBLE);
        // The title reads "抢单中" and the right-hand text "取消" is turned into a cancel action below.
        Title.setText("抢单中");
        content.setText("取消");
        imgBackUP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GrabSingleDetailActivity.this.finish();
            }
        });
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancelWaybill runs only from the dialog listener's onComplete; onFail does
                // nothing here, so the waybill is left as it is.
                Helper.showIsOkDialog(GrabSingleDetailActivity.this, "确定", "取消",
                        "", "您是否要取消该运单？", new RequestListener() {

                            @Override
                            public void onFail(String error_message) {
                            }

                            @Override
                            public void onComplete(JSONObject json) {
                                cancelWaybill();
                            }
                        });
            }
        });
    }

    /*初始化*/
	private void initView() {
		// getExtras returns null when the Intent carries no extras, in which case waybill keeps
		// its null value.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			waybill = (Waybill) bundle.getSerializable("Waybill");
		
		tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_unit2 = (TextView) findViewById(R.id.tv_unit2);
        tv_truckNum_driver = (TextView) findViewById(R.id.tv_truckNum_driver);
        llyt_weight = (LinearLayout) findViewById(R.id.llyt_weight);
		tv_waybillId = (TextView) findViewById(R.id.tv_waybillId);
		tv_dateAndTime = (TextView) findViewById(R.id.tv_dateAndTime);
		tv_startAddress = (TextView) findViewById(R.id.tv_startAddress);
		tv_endAddress = (TextView) findViewById(R.id.tv_endAddress);
		tv_truckType = (TextView) findViewById(R.id.tv_truckType);
		tv_goodsTypeAndWeight = (TextView) findViewById(R.id.tv_goodsTypeAndWeight);
		tv_truckNum = (TextView) findViewById(R.id.tv_truckNum);
		tv_truckLength = (TextView) findViewById(R.id.tv_truckLength);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}
	
	/*调取取消运单的接口*/
	private void cancelWaybill() {
		try {
			JSONObject jsonObject = new JSONObject();
			
            // The token is read from the "HappyFreightCar" preferences, falling back to the given
            // default when none is stored.
            jsonObject.put("token", SPFUtil.getValue(GrabSingleDetailActivity.this, "HappyFreightCar", "token", ""));            
            jsonObject.put("waybillId", waybill.getWaybillId());
            
            JSONObject jsonObject2 = new JSONObject();
            // The body becomes {"cancelWaybill":{"token":...,"waybillId":...}}, and the same
            // action name is passed to postJsonRequest.
            jsonObject2.put("cancelWaybill", jsonObject);
            
            String parameter = jsonObject2.toString();
            
            Helper.postJsonRequest(GrabSingleDetailActivity.this, Constant.POST_URL, parameter, true, "cancelWaybill", new RequestListener(){

                @Override
                public void onFail(String error_message) {
                }

                @Override
                public void onComplete(JSONObject json) {
                	// The screen closes only on success; on failure it stays open and this code
                	// shows no message.
                	Helper.showToast(GrabSingleDetailActivity.this, "运单取消成功");
                	GrabSingleDetailActivity.this.finish();
                }
                
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*调取根据运单id获取运单详细信息的接口*/
	private void searchWaybillInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			
            jsonObject.put("token", SPFUtil.getValue(GrabSingleDetailActivity.this, "HappyFreightCar", "token", ""));            
            jsonObject.put("waybillId", waybill.getWaybillId());
            
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("searchWaybillInfo", jsonObject);
            
            String parameter = jsonObject2.toString();
            
            Helper.postJsonRequest(GrabSingleDetailActivity.this, Constant.POST_URL, parameter, true, "searchWaybillInfo", new RequestListener(){

                @Override
                public void onFail(String error_message) {
                }

                @Override
                public void onComplete(JSONObject json) {
                    try {
                    	// The response carries the waybill under the same "searchWaybillInfo" key
                    	// used in the request; fastjson maps it to a new Waybill, and the one from
                    	// the Intent is left unchanged.
                    	String jsonStr = json.getJSONObject("searchWaybillInfo").toString();
                        Waybill mWaybill = JSON.parseObject(jsonStr, Waybill.class);
                        
                        tv_waybillId.setText(mWaybill.getWaybillId());
                		tv_dateAndTime.setText(mWaybill.getStartDate());
                		tv_startAddress.setText(mWaybill.getStartAddress());
                		tv_endAddress.setText(mWaybill.getEndAddress());
                		tv_truckType.setText(mWaybill.getTrucktypeName());
                		// Cargo type and capacity share one label, separated by two spaces.
                		tv_goodsTypeAndWeight.setText(mWaybill.getCargotypeName() + "  " + mWaybill.getCapacity());
                		tv_truckNum.setText(mWaybill.getTruckCount() + "辆");
                        String truckLength = mWaybill.getTruckLength();
                        // An absent or empty truck length is shown as "不限", in place of a value
                        // such as "9.6米".
                        if(truckLength == null || "".equals(truckLength))
                            tv_truckLength.setText("不限");
                        else
                		    tv_truckLength.setText(mWaybill.getTruckLength() + "米");
                		tv_money.setText(mWaybill.getPrice());
                        
                        String unit = mWaybill.getUnit();
                        tv_unit.setText(unit);
                        // The load row is hidden for per-truck pricing ("元/车") or when load is
                        // null or blank. Otherwise it shows the load, and tv_unit2 follows the
                        // price unit: for example, unit "元/吨" with load "30" shows 30 "吨/车". For
                        // any other unit, tv_unit2 keeps whatever text it already had.
                        if("元/车".equals(unit) || mWaybill.getLoad() == null || "".equals(mWaybill.getLoad().trim()))
                            llyt_weight.setVisibility(View.GONE);
                        else {
                            llyt_weight.setVisibility(View.VISIBLE);
                            tv_weight.setText(mWaybill.getLoad());    
                            if("元/吨".equals(unit))
                                tv_unit2.setText("吨/车");
                            else if("元/立方".equals(unit))
                                tv_unit2.setText("立方/车");
                        }
                        
                        String truckNum_driver = mWaybill.getManifestTruckCount();
                        // For example, a manifestTruckCount of "2" is shown as "派2车".
                        tv_truckNum_driver.setText("派"+truckNum_driver+"车");
                    } catch (JSONException e) {
                        // A missing key in the response is shown as a dialog carrying the
                        // JSONException message.
                        Helper.showDialog(GrabSingleDetailActivity.this, e.getMessage().toString(), false);
                    }
                }
                
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*调取获取司机详细信息的接口*/
	private void getDriverDetail() {
		try {
			JSONObject jsonObject = new JSONObject();
			
            // This request identifies the driver by the stored "userId", sent under the key
            // "truckpadroneId", and sends no token.
            jsonObject.put("truckpadroneId", SPFUtil.getValue(GrabSingleDetailActivity.this, "HappyFreightCar", "userId", ""));            
            jsonObject.put("waybillId", waybill.getWaybillId());
            
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("truckpadroneDesc", jsonObject);
            
            String parameter = jsonObject2.toString();
            
            Helper.postJsonRequest(GrabSingleDetailActivity.this, Constant.POST_URL, parameter, true, "truckpadroneDesc", new RequestListener(){

                @Override
                public void onFail(String error_message) {
                }

                @Override
                public void onComplete(JSONObject json) {
                    try {
                    	String jsonStr = json.getJSONObject("truckpadroneDesc").toString();
                    	DriverInfo driverInfo = JSON.parseObject(jsonStr, DriverInfo.class);
                    	
                    	// Only the name and mobile number are taken from the parsed DriverInfo.
                    	tv_name.setText(driverInfo.getName());
                    	tv_phone.setText(driverInfo.getTruckpadroneMobile());
                    } catch (JSONException e) {
                        Helper.showDialog(GrabSingleDetailActivity.this, e.getMessage().toString(), false);
                    }
                }
                
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
