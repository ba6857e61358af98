/*
 * Lists the user's trucks and lets them add, edit or delete one, keeping the truck count in shared
 * preferences. onStart calls RequestQueryCar on every visit, and its response replaces
 * mCarArrayList and builds a fresh adapter through setAdapter. The add button and each row's edit
 * area open AddCarActivity with a "car" extra naming the mode, the edit case also carrying the
 * row's MyCar. Each row's delete area asks for confirmation and then calls RequestDeleteCar, which
 * removes the row locally only after the server answers with rsp_code "1".
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.MyCar;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFleetActivity extends Activity implements View.OnClickListener
{
    private ImageView img_fleet_back_up;
    private TextView tv_fleet_add;
    private ListView mListView;
    private LazyAdapter mLazyAdapter;
    /**
     * Replaced wholesale by each query response; the row views read this field directly, so the
     * removal in RequestDeleteCar is what the list shows after notifyDataSetChanged.
     */
    private ArrayList<MyCar> mCarArrayList;
    private String truckpadroneId;
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fleet);
        initView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloads on every return to the screen, so trucks added or edited in AddCarActivity
        // appear without any result callback.
        RequestQueryCar();
    }

    private void initView()
    {
        img_fleet_back_up = (ImageView) findViewById(R.id.img_fleet_back_up);
        tv_fleet_add = (TextView) findViewById(R.id.tv_fleet_add);
        mListView = (ListView) findViewById(R.id.listView);
        img_fleet_back_up.setOnClickListener(this);
        tv_fleet_add.setOnClickListener(this);
        mCarArrayList = new ArrayList<MyCar>();
        // Read in initView, which runs before the first onStart, so both values are set before
        // RequestQueryCar builds its body; a missing key gives an empty string.
        truckpadroneId = SPFUtil.getValue(MyFleetActivity.this,"HappyFreightCar","userId","");
        token = SPFUtil.getValue(MyFleetActivity.this,"HappyFreightCar","token","");


    }

    @Override
    public void onClick(View v)
    {
        // Compares view references, so only the two views registered in initView are handled.
        if(v == img_fleet_back_up)
        {
            finish();
        } else if(v == tv_fleet_add)
        {
            Intent intent = new Intent();
            intent.putExtra("car", "addCar");
            intent.setClass(MyFleetActivity.this, AddCarActivity.class);
            startActivity(intent);
        }
    }




    /**
     * Builds a new adapter over the current mCarArrayList each time a query response arrives;
     * until the first response the ListView has no adapter and mLazyAdapter is null.
     */
    private void setAdapter()
    {

        mLazyAdapter = new LazyAdapter(this, mCarArrayList)
        {
            @Override
            public View layoutView(ArrayList<?> list, final int position, View view)
            {
                // Recycled views are reused, but their child views are looked up again on every
                // bind.
                if (view == null)
                {
                    view = LayoutInflater.from(MyFleetActivity.this).inflate(R.layout.item_fleet, null);
                }
                final TextView truckName = (TextView) view.findViewById(R.id.tv_truckNum);
                TextView status = (TextView) view.findViewById(R.id.tv_state);
                TextView trucktypeName = (TextView) view.findViewById(R.id.tv_trucktypeName);
                TextView capacity = (TextView) view.findViewById(R.id.tv_capacity);
                TextView truckLength = (TextView) view.findViewById(R.id.tv_truckLength);
                ImageView img_status = (ImageView) view.findViewById(R.id.img_status);
                LinearLayout ly_edit = (LinearLayout) view.findViewById(R.id.ly_edit);
                LinearLayout ly_delete = (LinearLayout) view.findViewById(R.id.ly_delete);
                truckName.setText(mCarArrayList.get(position).getTruckNum());

                //(0未验证 1已验证)
                if(mCarArrayList.get(position).getAuthentication().equals("1"))
                {
                    status.setText("已认证");
                    img_status.setVisibility(View.VISIBLE);
                }
                else if(mCarArrayList.get(position).getAuthentication().equals("0"))
                {
                    img_status.setVisibility(View.GONE);
                    status.setText("未认证");
                }
                trucktypeName.setText( mCarArrayList.get(position).getName());
                capacity.setText( mCarArrayList.get(position).getCapacity());
                truckLength.setText( mCarArrayList.get(position).getTruckLength());
                // The edit and delete listeners are set again on each bind so they capture this
                // row's position rather than the one a recycled view was first bound to.
                ly_edit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("car", "editCar");
                        intent.putExtra("MyCar", mCarArrayList.get(position));
                        intent.setClass(MyFleetActivity.this, AddCarActivity.class);
                        startActivity(intent);
                    }
                });
                ly_delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only the dialog's onComplete, the confirm path, triggers the delete; the
                        // position passed is the one captured when the row was bound.
                        Helper.showIsOkDialog(MyFleetActivity.this, "确认", "取消", "", "确定要删除吗?", new RequestListener()
                        {
                            @Override
                            public void onFail(String code)
                            {

                            }

                            @Override
                            public void onComplete(JSONObject result)
                            {   RequestDeleteCar(position,mCarArrayList.get(position).getTruckId());

                            }
                        });


                    }
                });
                return view;
            }
        };
        mListView.setAdapter(mLazyAdapter);
    }
    /**
     * 查询车辆
     */
    private void RequestQueryCar()
    {
        // Sends only the token and user id; the whole truck list comes back in one response, with
        // no paging.
        String Parameter ="{\"searchMyTrucks\":{" +
                "\"token\":" + "\"" + token + "\"" + "," +
                "\"truckpadroneId\":" + "\"" + truckpadroneId + "\"" +
                "}}";
        Helper.postJsonRequest(MyFleetActivity.this, Constant.POST_URL, Parameter, true, "searchMyTrucks", new RequestListener()
        {
            @Override
            public void onFail(String code)
            {

            }

            @Override
            public void onComplete(JSONObject result)
            {
                try
                {
                    JSONArray rows = result.getJSONObject("searchMyTrucks").getJSONArray("rows");
                    String json = rows.toString();
                    ArrayList<MyCar> list = (ArrayList<MyCar>) JSON.parseArray(json,MyCar.class);
                    mCarArrayList = list;
                    // The count is stored as a string and rewritten on each query and each
                    // successful delete, so other screens can read it without a request.
                    SPFUtil.putValue(MyFleetActivity.this,"HappyFreightCar","truckCount",""+list.size());
                    setAdapter();

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 删除车辆
     */
    private void RequestDeleteCar(final int position, String truckId)
    {
        // Deletes one truck by its truckId and, if the server's rsp_code is "1", removes the entry
        // at position from mCarArrayList.
        String Parameter = "{\"delTruck\":" +
                "{\"token\":" + "\"" + token + "\"" + "," +
                "\"truckId\":" + "\"" + truckId + "\"" +
                "}}";
        Helper.postJsonRequest(MyFleetActivity.this,Constant.POST_URL,Parameter,true,"delTruck", new RequestListener()
        {
            @Override
            public void onFail(String code)
            {

            }

            @Override
            public void onComplete(JSONObject result)
            {
                try
                {
                    if(result.getJSONObject("delTruck").getString("rsp_code").equals("1"))
                    {
                        Helper.showToast(MyFleetActivity.this,"删除成功");
                        // Removal is by the index captured at bind time, so the list must not have
                        // been replaced or reordered between the tap and the response for this to
                        // remove the same truck.
                        mCarArrayList.remove(position);
                        mLazyAdapter.notifyDataSetChanged();
                        SPFUtil.putValue(MyFleetActivity.this,"HappyFreightCar","truckCount",""+mCarArrayList.size());
                    }
                    else Helper.showToast(MyFleetActivity.this,"删除失败");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

}
