/*
 * Shows the paged results of a freight search. The start area, end area and cargo type come from
 * the launching intent's extras. onCreate wires the title bar and the pull-to-refresh list, then
 * fetches page 1. Each reply goes through showGood, which appends rows to goodArr, advances
 * pageNum and sets isNoData to decide whether pulling up may load another page. Pulling down calls
 * cancelList to drop the list and restart at page 1, and the adapter is rebuilt only when a first
 * page arrives. Each row can dial the cargo owner after an authentication check, or open the goods
 * detail screen.
 */
package com.galrotro.happy_freight_car.activity_home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.activity_waybill.ZoomImageActivity;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.Goods;
import com.galrotro.happy_freight_car.utils.ClosePullRefresh;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.RoundAngleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends ActionBarActivity {

    /**
     * Pull-to-refresh wrapper whose inner ListView shows the results; both pull directions are
     * handled in initView.
     */
    private PullToRefreshListView listView;
    /**
     * Set to 1 by showGood when the last page held fewer than 10 rows, which stops further pull-up
     * loads; 0 allows them.
     */
    private int isNoData = 0;
    /**
     * Page number sent as currentPage in the next request; showGood increments it after each reply
     * and cancelList resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Empty-state text, looked up in setTitle and toggled by showGood.
     */
    private TextView tv_no_data = null;

    /**
     * initView must run before getSearchData, because the request callbacks use listView and
     * tv_no_data, which initView and setTitle assign.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        getSearchData();
    }

    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        // tv_no_data is bound here rather than in initView, so setTitle must run before any search
        // reply reaches showGood.
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        Title.setText("搜索结果");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        setTitle();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.getRefreshableView();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新,重新从第一页拉取
                cancelList();
                getSearchData();
                // The refresh indicator is closed right away as well as when the request ends.
                new ClosePullRefresh(listView).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多记载
                if (isNoData == 0) {
                    getSearchData();
                } else {
                    Helper.showToast(SearchResultActivity.this, "没有更多数据");
                    new ClosePullRefresh(listView).execute();
                }
            }
        });
    }

    /**
     * Builds the body {"searchUsers":{...}} and posts it. json2 is put into json1 before it is
     * filled; this works because json1 holds that same json2 object, which is filled afterwards.
     */
    private void getSearchData(){
        try {
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            json1.put("searchUsers",json2);
            /**{"searchUsers":{"token":"token","startArea":"开始地址",
             "endArea":"结束地址","cargotype":"1","pageSize":"10","currentPage":1}}*/
            json2.put("token",SPFUtil.getValue(SearchResultActivity.this, "HappyFreightCar", "token", ""));
            // The three search criteria are read from the starting intent's extras under
            // start_address_text, end_address_text and goods_type_name.
            json2.put("startArea", this.getIntent().getExtras().getString("start_address_text"));
            json2.put("endArea", this.getIntent().getExtras().getString("end_address_text"));
            json2.put("cargotype", this.getIntent().getExtras().getString("goods_type_name"));
            json2.put("pageSize", "10");
            // pageSize is sent as the string "10", matching the row count showGood uses to decide
            // whether more pages exist; currentPage is sent as a number.
            json2.put("currentPage", pageNum);
            // Both callbacks close the pull indicator so it does not keep spinning; on failure the
            // list is left as it was.
            Helper.postJsonRequest(this, Constant.POST_URL,json1.toString(), true, "searchUsers", new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    showGood(result);
                    // 完成刷新
                    new ClosePullRefresh(listView).execute();
                }

                @Override
                public void onFail(String code) {
                    new ClosePullRefresh(listView).execute();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one page of the searchUsers reply: it clears the list for page 1, appends the parsed
     * Goods rows, updates the empty-state text, advances pageNum and sets isNoData. Example: page
     * 1 returns 10 rows, so goodArr holds 10, pageNum becomes 2, isNoData stays 0 and the adapter
     * is created. A pull-up then gets 4 rows, so goodArr grows to 14, pageNum becomes 3 and
     * isNoData becomes 1.
     */
    private void showGood(JSONObject result) {
        try {
            int countRows = result.getJSONObject("searchUsers").getJSONArray(
                    "rows").length();
            // pageNum is 1 both on first load and after cancelList, so the list is cleared before
            // page-1 rows are added.
            if (pageNum == 1) {
                cancelList();
            }
            goodArr.addAll(JSON.parseArray(result.getJSONObject("searchUsers")
                    .getJSONArray("rows").toString(), Goods.class));

            // The empty-state text is shown for an empty list and hidden again once rows arrive.
            if (goodArr.size() == 0) {
                tv_no_data.setVisibility(View.VISIBLE);
            } else {
                tv_no_data.setVisibility(View.GONE);
            }
            pageNum++;
            try {
                // On the first reply goodAdapter is still null here, so the NullPointerException
                // is caught. After a pull-down, goodAdapter is the old adapter built over the
                // previous list, and it is replaced below.
                goodAdapter.notifyDataSetChanged();
            } catch (NullPointerException E) {
                System.out.println("空值");
            }

            // A page shorter than the 10-row page size is taken as the last one.
            if (countRows < 10) {
                isNoData = 1;
            } else {
                isNoData = 0;
            }
            // pageNum equals 2 only right after a first page has been handled, so a new adapter is
            // built over the current goodArr each time the list restarts. Later pages reuse it and
            // rely on notifyDataSetChanged above.
            if (pageNum == 2) {
                goodAdapter = new LazyAdapter(this, goodArr) {

                    @Override
                    public View layoutView(final ArrayList<?> list, final int position, View convertView) {
                        // Reuses a recycled row view when one is given and inflates
                        // item_search_result otherwise; the child views are looked up again on
                        // every call.
                        if (convertView == null) {
                            convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.item_search_result, null);
                        }
                        TextView name_text = (TextView) convertView.findViewById(R.id.name_text);
                        LinearLayout credit_star_layout = (LinearLayout) convertView.findViewById(R.id.credit_star_layout);
                        TextView good_det_text = (TextView) convertView.findViewById(R.id.good_det_text);
                        TextView start_and_end_address_text = (TextView) convertView.findViewById(R.id.start_and_end_address_text);
                        Button btn_phone = (Button) convertView.findViewById(R.id.btn_phone);
                        RoundAngleImageView ima = (RoundAngleImageView) convertView.findViewById(R.id.ima);


                        imageLoader.DisplayImage(Constant.IMAGE_URL
                                + goodArr.get(position).getImage(), ima);
                        name_text.setText(goodArr.get(position).getName());
                        // Summary line: cargo type name, capacity, required truck length in
                        // metres, truck type name and truck count.
                        good_det_text.setText(goodArr.get(position).getCargotypeName() + " " + goodArr.get(position).getCapacity() + " 需" + goodArr.get(position).getTruckLength() + "米" + goodArr.get(position).getTrucktypeName() + goodArr.get(position).getTruckCount() + "辆");
                        //信用
                        Utils.setStars(SearchResultActivity.this,credit_star_layout, goodArr.get(position).getScore());

                        start_and_end_address_text.setText(goodArr.get(position).getStartAddress()+"--"+goodArr.get(position).getEndAddress());

                        btn_phone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dial intent and the call push run only from the onComplete
                                // callback of PublicMethod.queryAuthentication; its onFail does
                                // nothing here.
                                PublicMethod.queryAuthentication(SearchResultActivity.this, "未通过认证，不能拨打货主电话", true,
                                        new RequestListener() {
                                            @Override
                                            public void onComplete(JSONObject result) {
                                                //电话通知
                                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                Uri url = Uri.parse("tel:"+ goodArr.get(position).getMobile());
                                                intent.setData(url);
                                                startActivity(intent);
                                                // After the dialer is opened, the cargo owner's
                                                // userId is passed to PublicMethod.callPhonePush.
                                                PublicMethod.callPhonePush(SearchResultActivity.this, goodArr.get(position).getUserId());
                                            }

                                            @Override
                                            public void onFail(String code) {

                                            }
                                        });
                            }
                        });

                        // The row's Goods object is stored as the view tag; the click handler
                        // below still reads goodArr by the captured position.
                        convertView.setTag(goodArr.get(position));
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(SearchResultActivity.this,GoodsDetailActivity.class);
                                // The detail screen receives only the manifestId of the clicked
                                // row.
                                intent.putExtra("manifestId",goodArr.get(position).getManifestId());
                                startActivity(intent);
                            }
                        });

                        return convertView;
                    }
                };
                // Attaching the new adapter replaces the null one set by cancelList.
                listView.setAdapter(goodAdapter);
            }

        } catch (JSONException e) {
            // A reply missing searchUsers or rows throws at the first lookup, before pageNum or
            // isNoData change, and the message is shown in a dialog.
            Helper.showDialog(SearchResultActivity.this, e.getMessage(), false);
            e.printStackTrace();
        }

    }
    /**
     * Rows shown in the list; cancelList replaces it with a new empty list and showGood appends to
     * it.
     */
    ArrayList<Goods> goodArr = new ArrayList<Goods>();
    /**
     * Stays null until the first page arrives in showGood.
     */
    LazyAdapter goodAdapter = null;

    /**
     * Detaches the adapter and swaps in a new empty goodArr, so the list shows nothing until
     * showGood builds a new adapter. pageNum goes back to 1 so the next reply is treated as the
     * first page.
     */
    private void cancelList(){
        listView.setAdapter(null);
        goodArr = null;
        goodArr = new ArrayList<Goods>();
        pageNum = 1;
    }


    /**
     * Clicking the given image stores its drawing-cache bitmap in MyApplication's shared bitmap,
     * then opens ZoomImageActivity.
     */
    private void setZoomImage(final ImageView iv) {
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iv.setDrawingCacheEnabled(true);
                MyApplication.getInstance().setPubBit(iv.getDrawingCache());
                Intent i = new Intent(SearchResultActivity.this,
                        ZoomImageActivity.class);
                startActivity(i);
            }
        });

    }
}
