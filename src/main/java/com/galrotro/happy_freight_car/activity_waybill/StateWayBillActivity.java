/*
 * Lists the waybill states fetched from the server as a single-choice list and returns the chosen
 * one to its caller. setTitle reads the preselected code from the Intent before getStateData runs,
 * so showStateData can mark the matching row when the response arrives. stateArrayList and
 * isChooseList are filled in step, index for index, and both the adapter and the click handler
 * read them. The confirm text returns stateName and stateCode with result code 11.
 */
package com.galrotro.happy_freight_car.activity_waybill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.WaybillState;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StateWayBillActivity extends Activity {

	private ListView stateListView;
	private LazyAdapter stateAdapter;
	private TextView tv_prompt;
	/**
	 * Parallel lists: isChooseList.get(i) says whether stateArrayList.get(i) is checked. Both are
	 * only appended to, by the single response requested from onCreate.
	 */
	private ArrayList<WaybillState> stateArrayList = new ArrayList<WaybillState>();
	private ArrayList<Boolean> isChooseList = new ArrayList<Boolean>();
	/**
	 * The selected code and its display name, seeded from the Intent and the matching row, then
	 * replaced on each row tap.
	 */
	private String stateCode= "";
	private String stateName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state_way_bill);
		setTitle();
		initView();
		getStateData();
	}

	private void setTitle() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			stateCode = bundle.getString("stateCode");
		}
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        Title.setText("运单状态");
        imgBackUP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	StateWayBillActivity.this.finish();
            }
        });
        
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText("确定");
        tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming is refused while no state is selected.
                if(stateCode != null && !"".equals(stateCode)) {
	                Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                // stateName is stored as a Serializable, but it is a String, so
	                // ScreenActivity's getString reads it back.
	                bundle.putSerializable("stateName", stateName);
	                bundle.putString("stateCode", stateCode);
	                intent.putExtras(bundle);
	                setResult(11, intent);
	                StateWayBillActivity.this.finish();
                } else {
                    Helper.showToast(StateWayBillActivity.this, "请选择运单状态");
                }
            }
        });
    }

	private void initView() {
		stateListView = (ListView) findViewById(R.id.stateListView);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}

	/*获取运单状态的接口*/
	private void getStateData() {
		try {
			JSONObject jsonObject = new JSONObject();
			
	        // Only the token is sent; the response lists the states under "searchWaybillStatus" →
	        // "rows".
	        jsonObject.put("token", SPFUtil.getValue(StateWayBillActivity.this, "HappyFreightCar", "token", ""));
	        
	        JSONObject jsonObject2 = new JSONObject();
	        jsonObject2.put("searchWaybillStatus", jsonObject);
	        
	        String parameter = jsonObject2.toString();
	        
	        Helper.postJsonRequest(StateWayBillActivity.this, Constant.POST_URL, parameter, true, "searchWaybillStatus", new RequestListener(){

				@Override
				public void onFail(String error_message) {
				}

				@Override
				public void onComplete(JSONObject json) {
					showStateData(json, stateCode);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*将获取的状态数据以列表方式展现*/
	private void showStateData(JSONObject json, String state) {
		try {
			WaybillState waybillState;
			// A missing "searchWaybillStatus" or "rows" key throws JSONException, which is caught
			// below and shown in a dialog.
			int countRows = json.getJSONObject("searchWaybillStatus").getJSONArray("rows").length();
			for(int i = 0; i < countRows; i++) {
				String jsonStr = json.getJSONObject("searchWaybillStatus").getJSONArray("rows").getJSONObject(i).toString();
				
				waybillState = JSON.parseObject(jsonStr, WaybillState.class);
				stateArrayList.add(waybillState);
				// Each row's code is compared with the incoming code. For example, a state of "2"
				// checks the row whose code is "2" and takes its name, so confirming without a tap
				// still returns a name.
				if(state.equals(waybillState.getCode())) {
					isChooseList.add(true);
					stateName = waybillState.getName();
				} else
					isChooseList.add(false);
			}
			
			// An empty rows array hides the list and shows the tv_prompt message in its place.
			if(stateArrayList.size() == 0) {
				tv_prompt.setVisibility(View.VISIBLE);
				stateListView.setVisibility(View.GONE);
			} else {
				tv_prompt.setVisibility(View.GONE);
				stateListView.setVisibility(View.VISIBLE);
			}
			
			// Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up
			// their views again.
			stateAdapter = new LazyAdapter(this, stateArrayList){
				@Override
				public View layoutView(ArrayList<?> list, int position, View convertView) {
					ViewHolder viewHolder;
					
					if(convertView == null){
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(R.layout.item_waybill_state, null);
						viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
						viewHolder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					
					viewHolder.tv_name.setText(stateArrayList.get(position).getName());
					// The check mark follows isChooseList, so every redraw reflects the current
					// selection.
					if(isChooseList.get(position)) {
						viewHolder.iv_choose.setVisibility(View.VISIBLE);
					} else
						viewHolder.iv_choose.setVisibility(View.GONE);
					
					return convertView;
				}
			};
			
			stateListView.setAdapter(stateAdapter);
			stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WaybillState state = stateArrayList.get(position);
					stateCode = state.getCode();
					stateName = state.getName();
					// Single choice: the tapped row becomes true and every other row false, then
					// notifyDataSetChanged redraws the check marks. Tapping a row does not return;
					// only the confirm text does.
					isChooseList.set(position, true);
					for(int i = 0; i < isChooseList.size(); i++) {
						if(i != position)
							isChooseList.set(i, false);
					}
					stateAdapter.notifyDataSetChanged();
				}
				
			});
		} catch(JSONException e) {
			// Parse errors are reported in a dialog, and the list is left unset.
			Helper.showDialog(this, e.getMessage().toString(), false);
		}
	}

}
