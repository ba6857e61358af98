/*
 * Shows the driver's finished waybills as a paged pull-to-refresh list, fetched ten at a time with
 * the token and user id read from shared preferences in onCreate. onStart and pull-down both reset
 * currentPage to 1, clear mArrayList and call RequestHistory. Pull-up calls RequestHistory again
 * for the next page unless the last response marked the end. RequestHistory posts a searchWaybills
 * JSON body and, on completion, appends the parsed rows to mArrayList, which the anonymous
 * LazyAdapter binds row by row. Tapping a row opens its delivery detail, and tapping a pending
 * evaluation label opens EvaluationActivity for that waybill.
 */
package com.galrotro.happy_freight_car.activity_my_info;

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
import com.galrotro.happy_freight_car.activity_waybill.DeliveryDetailActivity;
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

public class HistoryActivity extends Activity
{
    private PullToRefreshListView mListView;
    private LazyAdapter mLazyAdapter;
    /**
     * Shared by the adapter, the refresh listeners and RequestHistory; every reload clears it in
     * place rather than replacing it, so the adapter built in initView keeps reading the same
     * list.
     */
    private ArrayList<Waybill> mArrayList = new ArrayList<Waybill>();
    private LinearLayout ly_no_data;
    /**
     * Page number the next RequestHistory call asks for, starting at 1; it advances only when a
     * response for that same page arrives.
     */
    private int currentPage = 1;
    /**
     * Set to 1 when a response holds fewer than 10 rows, which turns pull-up into a "no more data"
     * toast; a full page sets it back to 0.
     */
    private int isNoData = 0;
    private String token;
    private String truckpadroneId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Both values are read once here and put into every request body; an absent key yields an
        // empty string.
        token = SPFUtil.getValue(HistoryActivity.this, "HappyFreightCar", "token", "");
        truckpadroneId = SPFUtil.getValue(HistoryActivity.this, "HappyFreightCar", "userId", "");
        setTitle();
        initView();
    }

    @Override
    protected void onStart()
    {
        // Runs each time the activity becomes visible again, including on return from
        // EvaluationActivity or the detail screen, so the list is rebuilt from page 1 and shows
        // current evaluation states.
        super.onStart();
        currentPage = 1;
        mArrayList.clear();
        // Notifies before the request so the cleared list is drawn empty instead of showing rows
        // that are no longer in mArrayList.
        mLazyAdapter.notifyDataSetChanged();
        RequestHistory();
    }

    private void setTitle()
    {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("历史运单");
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
        ly_no_data = (LinearLayout) findViewById(R.id.ly_no_data);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mLazyAdapter = new LazyAdapter(HistoryActivity.this, mArrayList)
        {

            // Binds one waybill row, reusing a recycled view's ViewHolder from its tag so
            // findViewById runs only when a row view is first inflated.
            @Override
            public View layoutView(ArrayList<?> list, final int position, View view)
            {
                ViewHolder holder;
                if (view == null)
                {
                    holder = new ViewHolder();
                    view = getLayoutInflater().inflate(R.layout.item_waybill_or_history, null);
                    holder.tv_waybillNum = (TextView) view.findViewById(R.id.tv_waybillNum);
                    holder.tv_state_evaluation = (TextView) view.findViewById(R.id.tv_state_evaluation);
                    holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                    holder.tv_startAddress = (TextView) view.findViewById(R.id.tv_startAddress);
                    holder.tv_endAddress = (TextView) view.findViewById(R.id.tv_endAddress);
                    holder.tv_truckType = (TextView) view.findViewById(R.id.tv_truckType);
                    holder.tv_goodsTypeAndWeight = (TextView) view.findViewById(R.id.tv_goodsTypeAndWeight);
                    holder.tv_truckNum = (TextView) view.findViewById(R.id.tv_truckNum);
                    holder.tv_truckLength = (TextView) view.findViewById(R.id.tv_truckLength);
                    holder.iv_state_waybill = (ImageView) view.findViewById(R.id.iv_state_waybill);
                    view.setTag(holder);
                } else
                {
                    holder = (ViewHolder) view.getTag();

                }
                final Waybill waybill = mArrayList.get(position);
                holder.tv_waybillNum.setText(mArrayList.get(position).getWaybillId());
                // An evaluation value of "-1" marks a waybill still awaiting evaluation, shown in
                // red; any other value, including null, counts as evaluated.
                if ("-1".equals(mArrayList.get(position).getEvaluation()))
                {
                    holder.tv_state_evaluation.setText("待评价");
                    holder.tv_state_evaluation.setTextColor(Color.parseColor("#ff0000"));
                } else
                {
                    holder.tv_state_evaluation.setText("已评价");
                    holder.tv_state_evaluation.setTextColor(Color.parseColor("#000000"));
                }
                // The listener is set on every bind, not only on inflate, because a recycled view
                // must act on the waybill now at this position; for already evaluated rows the
                // click does nothing.
                holder.tv_state_evaluation.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if ("-1".equals(mArrayList.get(position).getEvaluation())){
                            Intent intent = new Intent(HistoryActivity.this,EvaluationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("waybillId",waybill.getWaybillId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                holder.iv_state_waybill.setBackgroundResource(R.drawable.icon_finished);
                holder.tv_date.setText(mArrayList.get(position).getStartDate());
                holder.tv_startAddress.setText(mArrayList.get(position).getStartAddress());
                holder.tv_endAddress.setText(mArrayList.get(position).getEndAddress());
                holder.tv_truckType.setText(mArrayList.get(position).getTrucktypeName());
                holder.tv_goodsTypeAndWeight.setText(mArrayList.get(position).getCargotypeName() + " " + mArrayList.get(position).getCapacity());
                holder.tv_truckNum.setText(mArrayList.get(position).getTruckCount() + "辆");
                // A null or empty truck length is shown as the no-limit text instead of a number
                // with the metre suffix.
                if (mArrayList.get(position).getTruckLength() != null && !(mArrayList.get(position).getTruckLength().equals("")))
                {
                    holder.tv_truckLength.setText(mArrayList.get(position).getTruckLength() + "米");
                } else holder.tv_truckLength.setText("不限");


                return view;
            }
        };
        // The adapter goes on the inner ListView returned by getRefreshableView, while the refresh
        // and item click listeners go on the wrapper.
        mListView.getRefreshableView().setAdapter(mLazyAdapter);
        // 滑动的监听
        // 实现OnRefreshListener2<>接口，即滑动监听
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down repeats the onStart reset; ClosePullRefresh is started right away,
                // without waiting for the response.
                currentPage = 1;
                mArrayList.clear();
                mLazyAdapter.notifyDataSetChanged();
                RequestHistory();
                new ClosePullRefresh(mListView).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // isNoData changes only when a response arrives, so pulling up while a request is
                // pending asks for the same currentPage again; the page check in onComplete drops
                // the duplicate.
                if (isNoData == 0)
                {
                    RequestHistory();
                    new ClosePullRefresh(mListView).execute();
                } else
                {
                    Helper.showToast(HistoryActivity.this, "没有更多数据");
                    new ClosePullRefresh(mListView).execute();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(HistoryActivity.this, DeliveryDetailActivity.class);
                Bundle b = new Bundle();
                // The listener's position runs one ahead of mArrayList because the pull-to-refresh
                // list places its header row before the adapter's items.
                b.putString("waybillId", mArrayList.get(position - 1).getWaybillId());
                b.putString("flag", "1");
                intent.putExtras(b);
                startActivity(intent);
            }
        });

    }

    /**
     * Requests page currentPage of waybills with status "40", ten per page and an empty date
     * filter; currentPage is copied into page at call time so the response can be matched against
     * it.
     */
    private void RequestHistory()
    {
        final int page = currentPage;
        String Parameter = "{\"searchWaybills\":{" +
                "\"token\":" + "\"" + token + "\"" + "," +
                "\"truckpadroneId\":" + "\"" + truckpadroneId + "\"" + "," +
                "\"date\":\"\"," +
                "\"status\":\"40\"," +
                "\"pageSize\":" + "\"" + "10" + "\"" + "," +
                "\"currentPage\":" + "\"" + currentPage + "\"" + "" +
                "}}";
        // The callback runs later; onFail is empty, so a failed request leaves currentPage and the
        // list as they were and the next pull asks for the same page.
        Helper.postJsonRequest(HistoryActivity.this, Constant.POST_URL, Parameter, true, "searchWaybills", new RequestListener()
        {
            @Override
            public void onFail(String code)
            {
            }

            @Override
            public void onComplete(JSONObject result)
            {
                // A page asked for before a reload, or asked for twice, is not appended again.
                if (page != currentPage)
                {
                    return;
                }
                try
                {
                    // Advancing here means a second response for the same page fails the page
                    // check above. Example: with 25 waybills, pages 1 and 2 return 10 rows each
                    // and page 3 returns 5, so currentPage ends at 4 and isNoData at 1.
                    currentPage++;
                    int countRows = result.getJSONObject("searchWaybills").getJSONArray("rows").length();
                    String json = result.getJSONObject("searchWaybills").getJSONArray("rows").toString();
                    // The threshold must match the pageSize of 10 in the request body; a last page
                    // of exactly 10 rows leaves isNoData at 0, so one more pull-up returns an
                    // empty page before the end is detected.
                    if (countRows < 10)
                    {
                        isNoData = 1;
                    } else
                    {
                        isNoData = 0;
                    }
                    mArrayList.addAll(JSON.parseArray(json, Waybill.class));
                    mLazyAdapter.notifyDataSetChanged();
                    // Visibility follows the whole accumulated list, so the empty-state layout
                    // appears only when no page has returned any waybill.
                    if (mArrayList.size() > 0)
                    {
                        mListView.setVisibility(View.VISIBLE);
                        ly_no_data.setVisibility(View.GONE);
                    } else
                    {
                        mListView.setVisibility(View.GONE);
                        ly_no_data.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Caches a row's child views; one instance is stored as each inflated row view's tag.
     */
    class ViewHolder
    {
        TextView tv_waybillNum;
        TextView tv_state_evaluation;
        TextView tv_date;
        TextView tv_startAddress;
        TextView tv_endAddress;
        TextView tv_truckType;
        TextView tv_goodsTypeAndWeight;
        TextView tv_truckNum;
        TextView tv_truckLength;
        ImageView iv_state_waybill;


    }
}
