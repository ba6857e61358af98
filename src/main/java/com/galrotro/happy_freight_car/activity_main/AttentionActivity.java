/*
 * Lists the users the current account follows, page by page, using the token and userId saved in
 * the HappyFreightCar preferences. onResume restarts at page 1 each time the screen comes to the
 * front. Pulling down clears the list and reloads it, and pulling up fetches the next page while
 * isNoData is 0. Each reply passes RequestList's stale-page check before reaching showList, which
 * builds the adapter when the first page arrives. Each row can cancel the follow, dial the user
 * after an authentication check, or open a chat when the chat SDK is logged in; a cancel removes
 * the row locally once the server confirms.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.Attention;
import com.galrotro.happy_freight_car.huanxin.Chat;
import com.galrotro.happy_freight_car.utils.ClosePullRefresh;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.ImageLoader;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.RoundAngleImageView;
import com.galrotro.happy_freight_car.view.SAutoBgButton;
import com.easemob.chat.EMChat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**我的关注*/
public class AttentionActivity extends Activity{

    /**
     * Created in showList when page 1 has rows; it is null before that, so each notify call
     * outside the adapter's own callbacks checks for null first.
     */
    private LazyAdapter mLazyAdapter;
    private ImageLoader mImageLoader;
    private PullToRefreshListView mListView;
    /**
     * Empty-state layout shown instead of the list when no followed users remain.
     */
    private LinearLayout ly_on_data;
    /**
     * token and truckpadroneId are read once in initView and sent with every list and cancel
     * request; truckpadroneId is this account's own userId, or an empty string if none was saved.
     */
    private String token;
    private String truckpadroneId;
    /**
     * Backing list shared with the adapter. It is only cleared, appended to or shrunk in place,
     * never replaced, so the adapter always sees the current rows.
     */
    private ArrayList<Attention> mArrayList = new ArrayList<Attention>();
    /**
     * Set to 1 when the last page held fewer than 10 rows, which blocks pull-up loads.
     */
    private int isNoData = 0;
    /**
     * Page to request next; showList increments it, and onResume and pull-down reset it to 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        RequestList();
    }

    private void initView() {
        mImageLoader = new ImageLoader(this,false);

        ly_on_data = (LinearLayout) findViewById(R.id.ly_on_data);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        token = SPFUtil.getValue(AttentionActivity.this, "HappyFreightCar", "token", "");
        truckpadroneId = SPFUtil.getValue(AttentionActivity.this, "HappyFreightCar", "userId", "");
        mListView.getRefreshableView();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                new ClosePullRefresh(mListView).execute();
                // The list is emptied and the adapter is notified at once, so old rows disappear
                // while page 1 is loading.
                currentPage = 1;
                mArrayList.clear();
                if (mLazyAdapter != null) {
                    mLazyAdapter.notifyDataSetChanged();
                }
                RequestList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The indicator is closed after either branch, not only when a reply arrives.
                if (isNoData == 0) {
                    RequestList();
                }else{
                    Helper.showToast(AttentionActivity.this, "没有更多数据");
                }
                new ClosePullRefresh(mListView).execute();
            }
        });


    }





    private void RequestList() {
        // The body is built by string concatenation, so every value, including pageSize 10 and the
        // page number, is sent as a quoted string.
        String Parameter = "{\"searchTruckpadroneFocus\":{\"token\":\""+token+"\",\"truckpadroneId\":\""+truckpadroneId+"\",\"pageSize\":\""+10+"\",\"currentPage\":\""+currentPage+"\"}}";
        // Records which page this request asked for. For example, if page 2 is pending and a
        // pull-down resets currentPage to 1, the page-2 reply sees 2 != 1 and is ignored.
        final int page = currentPage;
        Helper.postJsonRequest(AttentionActivity.this, Constant.POST_URL, Parameter, true, "searchTruckpadroneFocus", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                // A reply to a page no longer asked for (a reload started meanwhile) is dropped.
                if (page == currentPage) {
                    showList(result);
                }
                new ClosePullRefresh(mListView).execute();
            }

            // Failures leave the list as it is.
            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Appends one page of searchTruckpadroneFocus rows. Example: with 10 followed users, page 1
     * returns 10 rows, currentPage becomes 2 and isNoData stays 0. A pull-up then asks for page 2,
     * which returns 0 rows and sets isNoData to 1.
     */
    private void showList(JSONObject result) {
        try {
            int countRows = result.getJSONObject("searchTruckpadroneFocus").getJSONArray("rows").length();
            // Clearing here covers the onResume path, which resets currentPage without clearing
            // the list.
            if (currentPage == 1){
                mArrayList.clear();
            }
            mArrayList.addAll(JSON.parseArray(result.getJSONObject("searchTruckpadroneFocus").getJSONArray("rows").toString(), Attention.class));
            currentPage++;
            // This is skipped before the first adapter exists; from page 2 on it refreshes the
            // rows appended above.
            if (mLazyAdapter != null) {
                mLazyAdapter.notifyDataSetChanged();
            }
            if (countRows < 10) {
                isNoData = 1;
            } else {
                isNoData = 0;
            }

            // currentPage is 2 only just after a page-1 reply, so a fresh adapter is built on
            // every reload. An empty first page hides the list and shows ly_on_data instead.
            if (currentPage == 2){
                if (mArrayList.size()>0){
                    mListView.setVisibility(View.VISIBLE);
                    ly_on_data.setVisibility(View.GONE);
                    mLazyAdapter = new LazyAdapter(AttentionActivity.this, mArrayList) {
                        @Override
                        public View layoutView(ArrayList<?> list, final int position, View view) {
                            ViewHolder holder;
                            if (view == null){
                                holder = new ViewHolder();
                                view = LayoutInflater.from(AttentionActivity.this).inflate(R.layout.item_attention,null);
                                holder.name       = (TextView) view.findViewById(R.id.tv_attention_name);
                                holder.number     = (TextView) view.findViewById(R.id.tv_attention_num);
                                holder.avatar     = (RoundAngleImageView) view.findViewById(R.id.img_attention_avatar);
                                holder.btnCancel  = (SAutoBgButton) view.findViewById(R.id.btn_cancel_attention);
                                holder.ly_phone   = (LinearLayout) view.findViewById(R.id.ly_attention_phone);
                                holder.ly_message = (LinearLayout) view.findViewById(R.id.ly_attention_message);
                                holder.llyt_stars = (LinearLayout) view.findViewById(R.id.llyt_stars);
                                view.setTag(holder);
                            }else{
                                holder = (ViewHolder) view.getTag();
                            }

                            holder.name.setText(mArrayList.get(position).getName());
                            holder.number.setText(mArrayList.get(position).getBargainNums());
                            mImageLoader.DisplayImage(Constant.IMAGE_URL+ mArrayList.get(position).getImage(),holder.avatar);

                            Utils.setStars(AttentionActivity.this,holder.llyt_stars,mArrayList.get(position).getScore());

                            // The position captured at bind time selects the user to unfollow.
                            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    RequestCancel(position);
                                }
                            });

                            holder.ly_phone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //货主认证查询
                                    PublicMethod.queryAuthentication(AttentionActivity.this, "您未通过认证，不能拨打货主电话", true,
                                            new RequestListener() {
                                                @Override
                                                public void onComplete(JSONObject result) {
                                                    //电话通知
                                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri url = Uri.parse("tel:" + mArrayList.get(position).getMobile());
                                                    intent.setData(url);
                                                    startActivity(intent);
                                                    PublicMethod.callPhonePush(AttentionActivity.this, mArrayList.get(position).getUserId());
                                                }

                                                @Override
                                                public void onFail(String code) {

                                                }
                                            });
                                }
                            });

                            //发信息
                            holder.ly_message.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Chat opens only when the EMChat client is logged in;
                                    // otherwise the user is asked to log out and back in. Chat
                                    // receives the row's account with "10" prepended, plus its
                                    // image path and name.
                                    if (EMChat.getInstance().isLoggedIn()){
                                        Intent intent = new Intent();
                                        intent.putExtra("account", "10"+mArrayList.get(position).getAccount());
                                        intent.putExtra("imgPath",mArrayList.get(position).getImage());
                                        intent.putExtra("name",mArrayList.get(position).getName());
                                        intent.setClass(AttentionActivity.this, Chat.class);
                                        startActivity(intent);
                                    }else{
                                        Helper.showToast(AttentionActivity.this, "不能发送信息，请先退出再登录");
                                    }
                                }
                            });


                            return view;
                        }

                        // Holds the child views of one inflated item_attention row.
                        class ViewHolder{
                            TextView name;
                            TextView number;
                            RoundAngleImageView avatar;
                            SAutoBgButton btnCancel;
                            LinearLayout llyt_stars,ly_phone,ly_message;
                        }
                    };
                    mListView.setAdapter(mLazyAdapter);
                }else {
                    mListView.setVisibility(View.GONE);
                    ly_on_data.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to drop the follow from this account (initiative) to the row's user
     * (passive).
     */
    private void RequestCancel(final int position) {
        String Parameter = "{\"cancelFocus\":{\"token\":\""+token+"\",\"initiative\":\""+truckpadroneId+"\",\"passive\":\""+mArrayList.get(position).getUserId()+"\"}}";
        Helper.postJsonRequest(AttentionActivity.this, Constant.POST_URL, Parameter, true, "cancelFocus", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    String rsp_code = result.getJSONObject("cancelFocus").getString("rsp_code");
                    // Only rsp_code "1" removes the row; any other code leaves the list unchanged
                    // and shows no message.
                    if (rsp_code.equals("1")){
                        Helper.showToast(AttentionActivity.this, "取消关注");
                        mArrayList.remove(position);
                        mLazyAdapter.notifyDataSetChanged();
                        // When the last row is removed, the list is hidden and the empty-state
                        // layout is shown, as for an empty first page in showList.
                        if (mArrayList.size()<=0){
                            mListView.setVisibility(View.GONE);
                            ly_on_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without cancelFocus or rsp_code is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });
    }


}
