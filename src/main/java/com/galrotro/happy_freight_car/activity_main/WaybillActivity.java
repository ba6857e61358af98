/*
 * Lists the driver's waybills page by page from the server and opens a detail screen for the
 * waybill tapped. Each onResume resets to page 1 and calls getWaybillData, which posts the filter
 * and page and hands a matching reply to showWaybillData. That method appends the rows to
 * waybillList, advances pageNum, and on the first page builds the adapter and the pull and tap
 * listeners. The filter fields date and status come back from ScreenActivity through
 * onActivityResult and are sent on the next reload. pageNum and isNoData are shared by the
 * request, the reply handler and the pull listeners.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_home.GoodsDetailActivity;
import com.galrotro.happy_freight_car.activity_my_info.EvaluationActivity;
import com.galrotro.happy_freight_car.activity_waybill.DeliveryDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.GrabSingleDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.ScreenActivity;
import com.galrotro.happy_freight_car.activity_waybill.TransportDetailActivity;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.utils.ClosePullRefresh;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WaybillActivity extends Activity{
	private PullToRefreshListView waybillListView;
	private TextView tv_prompt;
	
	private LazyAdapter waybillAdapter;
	private ArrayList<Waybill> waybillList = new ArrayList<Waybill>();
	/**
	 * Set after each page: 0 when the page came back full (10 rows), so more may exist; 1 when it
	 * was short, which makes pull-up show a toast instead of requesting.
	 */
	private int isNoData = 0;
	/**
	 * Next page to request; it starts at 1 and goes up by one after each reply is shown.
	 */
	private int pageNum = 1; //当前页数
	/**
	 * Filter values sent as they are with every request; they stay empty until ScreenActivity
	 * returns a result.
	 */
	private String date="";  
	private String status="";
	private LinearLayout llyt_screen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restart from the first page whenever the screen comes to the front, so a filter chosen
		// in ScreenActivity or a change made on a detail screen shows up; onActivityResult runs
		// before this.
		pageNum = 1;
		waybillList.clear();
		if (waybillAdapter != null) {
			waybillAdapter.notifyDataSetChanged();
		}
		getWaybillData();
	}

	private void initView() {
		
		llyt_screen=(LinearLayout)findViewById(R.id.llyt_screen);
		llyt_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 执行筛选
				Intent intent=new Intent(WaybillActivity.this,ScreenActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		waybillListView = (PullToRefreshListView) findViewById(R.id.waybillListView);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 12 is read and the request code is not checked; the new filter is not
		// fetched here but on the onResume reload that follows.
		switch (resultCode) {
		case 12:
			Bundle bundle= data.getExtras();
			if (bundle!=null) {
				status=bundle.getString("stateCode");
				date= bundle.getString("date");
			}
			break;

		default:
			break;
		}
	}

	// 获取 运单
	private void getWaybillData() {
		try {
			JSONObject jsonObject = new JSONObject();
			// Token and user id come from the "HappyFreightCar" preferences, with empty strings
			// when they are not stored.
			jsonObject.put("token", SPFUtil.getValue(this, "HappyFreightCar","token", ""));
			jsonObject.put("truckpadroneId", SPFUtil.getValue(this, "HappyFreightCar","userId","")); 
			jsonObject.put("date", date);
			jsonObject.put("status", status);//状态：10-抢单中；20-运输中；30-已送达；
																								// 40-已签收；50-已关闭
			jsonObject.put("pageSize", "10");
			jsonObject.put("currentPage", pageNum); 
			// The page this request asks for is captured so the reply can be matched against
			// pageNum.
			final int page = pageNum;
			
			JSONObject jsonObject2 = new JSONObject();
			// The request is wrapped under "searchWaybills", and showWaybillData reads the reply
			// from the same key.
			jsonObject2.put("searchWaybills", jsonObject);
			String parameter = jsonObject2.toString(); 
			Helper.postJsonRequest(WaybillActivity.this, Constant.POST_URL, parameter, true, "searchWaybills", new RequestListener() {
				@Override
				public void onComplete(JSONObject result) {
					// The refresh indicator is closed on both success and failure, so a pull
					// gesture never stays spinning.
					new ClosePullRefresh(waybillListView).execute();
					// A reply to a page no longer asked for (a reload started meanwhile) is dropped.
					if (page == pageNum) {
						showWaybillData(result);
					}
				}
				@Override
				public void onFail(String e) {
					new ClosePullRefresh(waybillListView).execute();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWaybillData(JSONObject result) {
		try {
			// A reply without searchWaybills.rows throws JSONException, which is caught at the end
			// and shown in a dialog.
			int countRows=result.getJSONObject("searchWaybills").getJSONArray("rows").length();
				for (int i = 0; i < countRows; i++) {
					// Each row is turned back into a string and parsed with fastjson into a
					// Waybill, then appended to the rows already loaded.
					Waybill waybill = JSON.parseObject(result.getJSONObject("searchWaybills").getJSONArray("rows").getJSONObject(i).toString(),Waybill.class);
					waybillList.add(waybill);
				}
			// The prompt replaces the list only when nothing has been loaded at all, not when a
			// later page is empty.
			if (waybillList.size() == 0) {
				tv_prompt.setVisibility(View.VISIBLE);
				waybillListView.setVisibility(View.GONE);
			} else {
				tv_prompt.setVisibility(View.GONE);
				waybillListView.setVisibility(View.VISIBLE);

			}
			
			// Advanced before the pageNum == 2 test below, so that test is true right after page 1
			// is shown.
			pageNum+=1; //页数加一

			try {
				// While page 1 is being shown for the first time the adapter is still null; the
				// exception is caught and the adapter is built below.
				waybillAdapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				System.out.println("空值");
			}
			// Example: 7 rows sets isNoData to 1, so the next pull-up only shows the toast;
			// exactly 10 rows leaves it 0.
			if (countRows<10) {
				isNoData = 1; //没有更多数据
			} else {
				isNoData = 0; //还有数据
			}
			
			

			// Runs after every page-1 load, so each reload builds a new adapter over the same
			// waybillList and sets the listeners again.
			if (pageNum==2) {
			
					waybillAdapter = new LazyAdapter(this, waybillList) {
						@Override
						public View layoutView(ArrayList<?> list,int position, View contentView) {
							WaybillViewHolder waybillViewHolder;
							// Rows are recycled: a new view is inflated and its holder stored as
							// the tag only the first time, and reused views get their holder back
							// from the tag.
							if (contentView == null) {
								waybillViewHolder = new WaybillViewHolder();
								contentView = getLayoutInflater().inflate(R.layout.item_waybill_or_history, null);
								waybillViewHolder.tv_waybillNum = (TextView) contentView.findViewById(R.id.tv_waybillNum);
								waybillViewHolder.tv_state_evaluation = (TextView) contentView.findViewById(R.id.tv_state_evaluation);
								waybillViewHolder.tv_date = (TextView) contentView.findViewById(R.id.tv_date);
								waybillViewHolder.tv_startAddress = (TextView) contentView.findViewById(R.id.tv_startAddress);
								waybillViewHolder.tv_endAddress = (TextView) contentView.findViewById(R.id.tv_endAddress);
								waybillViewHolder.tv_truckType = (TextView) contentView.findViewById(R.id.tv_truckType);
								waybillViewHolder.tv_goodsTypeAndWeight = (TextView) contentView.findViewById(R.id.tv_goodsTypeAndWeight);
								waybillViewHolder.tv_truckNum = (TextView) contentView.findViewById(R.id.tv_truckNum);
								waybillViewHolder.tv_truckLength = (TextView) contentView.findViewById(R.id.tv_truckLength);

								waybillViewHolder.iv_state_waybill = (ImageView) contentView.findViewById(R.id.iv_state_waybill);
								contentView.setTag(waybillViewHolder);
							} else {
								waybillViewHolder = (WaybillViewHolder) contentView.getTag();
							}
							
							final Waybill waybill=waybillList.get(position);
							waybillViewHolder.tv_waybillNum.setText(waybillList.get(position).getWaybillId());
							
							String eState = waybillList.get(position).getEvaluation();  //是否评价
							String waybillState=waybillList.get(position).getWaybillStatus();
							// The red evaluation label appears only when the waybill is signed
							// (40) and its evaluation is "-1"; otherwise it is hidden, so a
							// recycled row never keeps a stale label.
							if("-1".equals(eState) && "40".equals(waybillState)){
								waybillViewHolder.tv_state_evaluation.setVisibility(View.VISIBLE);
								waybillViewHolder.tv_state_evaluation.setText("待评价");
								waybillViewHolder.tv_state_evaluation.setTextColor(Color.parseColor("#ff0000"));
								waybillViewHolder.tv_state_evaluation.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(WaybillActivity.this, EvaluationActivity.class);
										Bundle bundle=new Bundle();
										bundle.putString("waybillId",waybill.getWaybillId());
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
								
							}else{
								waybillViewHolder.tv_state_evaluation.setVisibility(View.GONE);

							}
								
							// Status codes 10 to 50 each choose one icon.
							if ("10".equals(waybillState)) {
								waybillViewHolder.iv_state_waybill.setBackgroundResource(R.drawable.icon_grabing);
							} else if ("20".equals(waybillState)) {
								waybillViewHolder.iv_state_waybill.setBackgroundResource(R.drawable.icon_transporting);
							}
							if ("30".equals(waybillState)) {
								waybillViewHolder.iv_state_waybill.setBackgroundResource(R.drawable.icon_arrived);
							}
							if ("40".equals(waybillState)) {
								waybillViewHolder.iv_state_waybill.setBackgroundResource(R.drawable.icon_finished);
							}
							if ("50".equals(waybillState)) {
								waybillViewHolder.iv_state_waybill.setBackgroundResource(R.drawable.icon_colsed);
							}
							
							waybillViewHolder.tv_date.setText(waybillList.get(position).getStartDate());
							waybillViewHolder.tv_startAddress.setText(waybillList.get(position).getStartAddress());
							waybillViewHolder.tv_endAddress.setText(waybillList.get(position).getEndAddress());
							waybillViewHolder.tv_truckType.setText(waybillList.get(position).getTrucktypeName());
							waybillViewHolder.tv_goodsTypeAndWeight.setText(waybillList.get(position).getCargotypeName()+" "+waybillList.get(position).getCapacity());
							waybillViewHolder.tv_truckNum.setText(waybillList.get(position).getTruckCount()+"辆");
							String truckLength = waybillList.get(position).getTruckLength();
							// A null or empty length shows a fixed text; any other value gets a
							// "米" suffix.
							if (truckLength==null || "".equals(truckLength)) {
								waybillViewHolder.tv_truckLength.setText("不限");
							} else {
								waybillViewHolder.tv_truckLength.setText(waybillList.get(position).getTruckLength()+"米");
							}

							return contentView;
						}
					};
					waybillListView.getRefreshableView();
					waybillListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Pull-down clears the list and loads page 1 again; because pageNum is
							// reset first, a reply still pending for an older page is dropped.
							new ClosePullRefresh(waybillListView).execute();
							pageNum = 1;
							waybillList.clear();
							waybillAdapter.notifyDataSetChanged();
							getWaybillData();
						}
						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							// Pull-up requests pageNum, which already points at the next page.
							if (isNoData==0) {
								getWaybillData();
							} else {
								Helper.showToast(WaybillActivity.this, "没有更多数据");
								new ClosePullRefresh(waybillListView).execute();
							}
						}
					});
					waybillListView.setAdapter(waybillAdapter);
					waybillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
							// The list position counts the pull-to-refresh header at index 0, so
							// position 1 maps to waybillList[0].
							Waybill waybill = waybillList.get(position - 1);
							
							// Grabbing and transporting screens get the whole Waybill object;
							// delivered and signed get only its id, with "flag" = "1" added for
							// signed; closed opens the goods screen by manifest id.
							if ("10".equals(waybill.getWaybillStatus())) { // 抢单中
								Intent intent = new Intent(WaybillActivity.this,GrabSingleDetailActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("Waybill", waybill);
								intent.putExtras(b);
								startActivity(intent);
							} else if ("20".equals(waybill.getWaybillStatus())) { // 运输中
								Intent intent = new Intent(WaybillActivity.this,TransportDetailActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("Waybill", waybill);
								intent.putExtras(b);
								startActivity(intent);
							} else if ("30".equals(waybill.getWaybillStatus())) { // 已送达
								Intent intent = new Intent(WaybillActivity.this,DeliveryDetailActivity.class);
								Bundle b = new Bundle();
								b.putString("waybillId", waybill.getWaybillId());
								intent.putExtras(b);
								startActivity(intent);
							}
							else if("50".equals(waybill.getWaybillStatus())){  // 已关闭
								Intent intent = new Intent(WaybillActivity.this,GoodsDetailActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("manifestId", waybill.getManifestId());
								intent.putExtras(bundle);
								startActivity(intent);
							}else if("40".equals(waybill.getWaybillStatus())){ // 已签收
								Intent intent = new Intent(WaybillActivity.this,DeliveryDetailActivity.class);
								Bundle b = new Bundle();
								b.putString("waybillId", waybill.getWaybillId());
								b.putString("flag", "1");
								intent.putExtras(b);
								startActivity(intent);
							}
						}
					});
				}
			
		} catch (JSONException e) {
			Helper.showDialog(WaybillActivity.this, e.getMessage().toString(), false);
		}
	}

}
