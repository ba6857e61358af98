/*
 * Shows a paged list of freight manifests fetched from the server, with two list tabs, a detail
 * screen per manifest, an authentication-gated status button and a share menu. onCreate builds the
 * views and requests page one. getGood posts the search for the current pageNum and clickTag, and
 * showGood appends the returned rows to goodArr, advances pageNum and attaches a fresh LazyAdapter
 * whenever a first page arrives. Pull-down, the tab buttons and cancelList reset paging to page
 * one, while pull-up asks for the next page until a short page sets isNoData. The type icon opens
 * a search/share popup whose share sheet passes the chosen platform to share, which drives
 * OnekeyShare.
 */
package com.galrotro.happy_freight_car.activity_main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_home.GoodsDetailActivity;
import com.galrotro.happy_freight_car.activity_home.MyActivity;
import com.galrotro.happy_freight_car.activity_home.ReleaseCarActivity;
import com.galrotro.happy_freight_car.activity_home.SearchActivity;
import com.galrotro.happy_freight_car.activity_my_info.ChooseCarTypeActivity;
import com.galrotro.happy_freight_car.adapter.LazyAdapter;
import com.galrotro.happy_freight_car.entity.Goods;
import com.galrotro.happy_freight_car.utils.ClosePullRefresh;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.SAutoBgButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run as a child activity of MainActivity, since initView casts getParent() to it to reach
 * the shared TabHost.
 */
public class HomeActivity extends Activity implements OnClickListener {

    private TabHost tabHost = null;
    private LinearLayout ly_left;
    private LinearLayout ly_right;
    private TextView txt1;

    private TextView txt2;

    private TextView btn_update_car_status;

    private TextView car_status_text;

    private View line1;
    private View line2;
    private ImageView img_home_avatar;
    private ImageView img_home_type;

    /**
     * Selected list tab: 0 for the left tab and 1 for the right tab, which adds frequentCity "1"
     * to the search. getGood drops replies that were requested for the other tab.
     */
    int clickTag = 0;

    private PullToRefreshListView listView;

    /**
     * Set to 1 when the last accepted page held fewer than 10 rows. While it is 1, pull-up shows a
     * no-more-data toast instead of sending a request.
     */
    private int isNoData = 0;

    /**
     * Next page to request, counted from 1. showGood increments it after each accepted reply, so
     * it is 2 once the first page is shown. cancelList and the tab buttons set it back to 1.
     */
    private int pageNum = 1;

    /**
     * Both popups are rebuilt each time they are shown, and their click listeners dismiss
     * whichever instance the field holds at that moment.
     */
    private PopupWindow popupWindow;

    private PopupWindow sharePopupWindow;

    /**
     * Null until the first page arrives, then replaced by a new adapter each time a first page is
     * shown.
     */
    private LazyAdapter goodAdapter = null;

    /**
     * Rows of every page loaded so far, in page order. cancelList swaps in a new list, and the
     * adapter's layoutView reads this field rather than a captured copy.
     */
    ArrayList<Goods> goodArr = new ArrayList<Goods>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        // Loads page one of the left tab, because clickTag and pageNum still hold their initial
        // values 0 and 1.
        getGood(clickTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MyApplication flag is used once: it is cleared before switching to tab 3, so the
        // switch happens only on this resume.
        if (MyApplication.getInstance().getTagIsGoWaybillActivity() == 1) {
            MyApplication.getInstance().setTagIsGoWaybillActivity(0);
            tabHost.setCurrentTab(3);
        }

        // Status text follows two stored flags. isPublish "0" shows the not-published text.
        // isPublish "1" then picks by carState: "1" shows the empty-car status and "0" the
        // not-published text. Any other stored value leaves both views as they were.
        if (SPFUtil.getValue(this, "HappyFreightCar", "isPublish", "").equals("0")) {
            car_status_text.setText("您还没有发布过车源");
            btn_update_car_status.setText("发布车源点击这");
        } else if (SPFUtil.getValue(this, "HappyFreightCar", "isPublish", "").equals("1")) {
            if ("1".equals(SPFUtil.getValue(this, "HappyFreightCar", "carState", ""))) {
                car_status_text.setText("您已发布空车状态");
                btn_update_car_status.setText("修改车源状态点击这");
            } else if ("0".equals(SPFUtil.getValue(this, "HappyFreightCar", "carState", ""))) {
                car_status_text.setText("您未发布车源");
                btn_update_car_status.setText("发布车源点击这");
            }
        }

        // Both listener methods are empty, so nothing in this class reacts to the result of this
        // check.
        PublicMethod.queryAuthentication(
                this, "", false, new RequestListener() {
                    @Override
                    public void onComplete(JSONObject result) {

                    }

                    @Override
                    public void onFail(String code) {

                    }
                });

    }

    private void initView() {

        // Throws if the activity has no parent or the parent is not a MainActivity.
        tabHost = ((MainActivity) this.getParent()).getTabHost();
        ly_left = (LinearLayout) findViewById(R.id.ly_left);
        ly_right = (LinearLayout) findViewById(R.id.ly_right);
        txt1 = (TextView) findViewById(R.id.tv_home_txt1);
        txt2 = (TextView) findViewById(R.id.tv_home_txt2);
        btn_update_car_status = (TextView) findViewById(R.id.btn_update_car_status);
        car_status_text = (TextView) findViewById(R.id.car_status_text);
        btn_update_car_status.setOnClickListener(this);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        img_home_avatar = (ImageView) findViewById(R.id.img_home_avatar);
        img_home_type = (ImageView) findViewById(R.id.img_home_type);


        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.getRefreshableView();
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The list is cleared and paging reset before the request is sent, so the reply is
                // handled as page one.
                new ClosePullRefresh(listView).execute();
                cancelList();
                getGood(clickTag);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: a first page of 10 rows leaves isNoData 0 and pageNum 2, so this
                // requests page 2. If that page returns 4 rows, isNoData becomes 1 and later pulls
                // only show the toast.
                if (isNoData == 0) {
                    getGood(clickTag);
                } else {
                    Helper.showToast(HomeActivity.this, "没有更多数据");
                    new ClosePullRefresh(listView).execute();
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag is the Goods that layoutView stored on this row view, so it matches the
                // row even after views are recycled.
                final Goods goods = (Goods) view.getTag();
                // The detail screen opens only when the check completes. A failure does nothing in
                // this listener.
                PublicMethod.queryAuthentication(
                        HomeActivity.this, "您未通过认证，不能抢单", true, new RequestListener() {
                            @Override
                            public void onComplete(JSONObject result) {
                                Intent intent = new Intent(HomeActivity.this, GoodsDetailActivity.class);
                                intent.putExtra("manifestId", goods.getManifestId());
                                startActivity(intent);
                            }

                            @Override
                            public void onFail(String code) {

                            }
                        });

            }
        });

        ly_left.setOnClickListener(this);
        ly_right.setOnClickListener(this);
        img_home_avatar.setOnClickListener(this);
        img_home_type.setOnClickListener(this);

    }

    /**
     * Posts one page request for tab tag. The body is {"searchManifest": {token, truckpadroneId,
     * optional frequentCity, pageSize, currentPage}}, built from stored login values and pageNum.
     */
    private void getGood(final int tag) {
        try {
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            // json2 is attached before it is filled. This works because the outer object holds a
            // reference, so the later toString includes every field added below.
            json1.put("searchManifest", json2);
            json2.put("token", SPFUtil.getValue(HomeActivity.this, "HappyFreightCar", "token", ""));
            json2.put("truckpadroneId", SPFUtil.getValue(HomeActivity.this, "HappyFreightCar", "userId", ""));
            if (tag == 1) {
                json2.put("frequentCity", "1");
            }
            // Page size 10 is the same number showGood uses to decide that the last page has been
            // reached.
            json2.put("pageSize", "10");
            json2.put("currentPage", pageNum);
            // Keeps pageNum as it was when the request was sent, for the stale-reply check below.
            final int page = pageNum;
            Helper.postJsonRequest(HomeActivity.this, Constant.POST_URL, json1.toString(), true, "searchManifest", new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {

                    // A reply to a page or tab no longer asked for (a reload or tab switch started
                    // meanwhile) is dropped, so it cannot be taken for the new first page.
                    if (page == pageNum && tag == clickTag) {
                        showGood(result);
                    }
                    // Runs on both success and failure, including for replies that are dropped.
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
     * Appends one page of rows and advances paging. Reads searchManifest.rows from the reply. A
     * missing key throws JSONException, which is shown in a dialog.
     */
    private void showGood(JSONObject result) {
        try {
            int countRows = result.getJSONObject("searchManifest").getJSONArray("rows").length();
            // On a first page the old rows and adapter are discarded here, just before the new
            // rows are added, so stale and new rows never show together. cancelList also sets
            // pageNum to 1 again.
            if (pageNum == 1) {
                cancelList();
            }
            goodArr.addAll(JSON.parseArray(result.getJSONObject("searchManifest").getJSONArray("rows").toString(), Goods.class));

            // After this step pageNum names the next page to fetch, so a first page leaves it at
            // 2.
            pageNum++;
            try {
                // the adapter does not exist yet while the first page is loading
                goodAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                System.out.println("空值");
            }
            // Example: 10 rows means more may follow, so isNoData is 0. Any count from 0 to 9
            // marks the end.
            if (countRows < 10) {
                isNoData = 1;
            } else {
                isNoData = 0;
            }


            // first page loaded: create and attach the adapter
            if (pageNum == 2) {
                // pageNum was just incremented, so 2 means page one was just shown. A new adapter
                // over the new goodArr is therefore built and set every time the list restarts.
                goodAdapter = new LazyAdapter(HomeActivity.this, goodArr) {
                    @Override
                    public View layoutView(ArrayList<?> list, int i, View view) {

                        // Reuses a recycled row view when one is given and inflates a new one only
                        // when the view is null.
                        if (view == null) {
                            view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_home, null);
                        }

                        TextView price_text = (TextView) view.findViewById(R.id.price_text);
                        TextView date_text = (TextView) view.findViewById(R.id.date_text);
                        TextView tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
                        TextView start_address_text = (TextView) view.findViewById(R.id.start_address_text);
                        TextView end_address_text = (TextView) view.findViewById(R.id.end_address_text);
                        TextView car_type_text = (TextView) view.findViewById(R.id.car_type_text);
                        TextView stock_count_text = (TextView) view.findViewById(R.id.stock_count_text);
                        TextView car_count_text = (TextView) view.findViewById(R.id.car_count_text);
                        TextView m_text = (TextView) view.findViewById(R.id.m_text);
                        ImageView good_order_status = (ImageView) view.findViewById(R.id.good_order_status);

                        // A price of "-1" shows a text asking the driver to quote. Any other price
                        // is shown with its unit appended directly after it.
                        price_text.setText(goodArr.get(i).getPrice().equals("-1") ? "要求司机报价" : (goodArr.get(i).getPrice() + goodArr.get(i).getUnit()));
                        // Shows the start date text up to its first space. An empty start date
                        // sets the text to null.
                        date_text.setText((goodArr.get(i).getStartDate().length() > 0) ? goodArr.get(i).getStartDate().split(" ")[0] : null);
                        // createTime is epoch milliseconds and is formatted by getDateToString.
                        tv_create_time.setText(getDateToString(goodArr.get(i).getCreateTime()));
                        start_address_text.setText(goodArr.get(i).getStartAddress());
                        end_address_text.setText(goodArr.get(i).getEndAddress());
                        car_type_text.setText(goodArr.get(i).getTrucktypeName());
                        stock_count_text.setText(goodArr.get(i).getCargotypeName() + " " + goodArr.get(i).getCapacity());
                        car_count_text.setText(goodArr.get(i).getTruckCount());
                        // A null or empty truck length shows an unrestricted label. Otherwise the
                        // length gets a metres suffix, so "9.6" shows as "9.6米".
                        if (goodArr.get(i).getTruckLength() == null || "".equals(goodArr.get(i).getTruckLength())) {
                            m_text.setText("不限");
                        } else {
                            m_text.setText(goodArr.get(i).getTruckLength() + "米");
                        }
                        // Status "10" uses the first status tag drawable, and every other status
                        // uses the second.
                        if (goodArr.get(i).getManifestStatus().equals("10")) {
                            good_order_status.setBackgroundResource(R.drawable.tag_good_status1);
                        } else {
                            good_order_status.setBackgroundResource(R.drawable.tag_good_status2);
                        }
                        // onItemClick reads this tag back to find the Goods for the clicked row.
                        view.setTag(goodArr.get(i));

                        return view;
                    }

                    class Holder {
                        ImageView ima;

                        TextView good_price;

                        TextView good_name;

                        Button btn_delete;

                        LinearLayout good_itme_layout;
                    }

                };

                listView.setAdapter(goodAdapter);
            }

        } catch (JSONException e) {
            // Parse errors are shown to the user in a dialog as well as printed.
            Helper.showDialog(this, e.getMessage(), false);
            e.printStackTrace();
        }
    }

    /**
     * Handles clicks for the two tab buttons, the avatar, the type icon and the status button, all
     * registered in initView.
     */
    @Override
    public void onClick(View v) {

        if (v == ly_left) {

            // Switching tabs resets pageNum so the reply is handled as page one. The old rows stay
            // visible until showGood clears them, and a pending reply for the other tab is dropped
            // because clickTag no longer matches.
            clickTag = 0;
            pageNum = 1;
            getGood(clickTag);

            txt1.setTextColor(Color.parseColor("#3bc0b6"));
            txt2.setTextColor(Color.parseColor("#000000"));

            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.INVISIBLE);

        } else if (v == ly_right) {
            clickTag = 1;
            pageNum = 1;
            getGood(clickTag);

            txt1.setTextColor(Color.parseColor("#000000"));
            txt2.setTextColor(Color.parseColor("#3bc0b6"));

            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else if (v == img_home_avatar) {
            startActivity(new Intent(HomeActivity.this, MyActivity.class));
        } else if (v == img_home_type) {
            showPopuWindow();
        } else if (v == btn_update_car_status) {

            // The release screen opens only after the authentication check completes. A failure
            // does nothing in this listener.
            PublicMethod.queryAuthentication(
                    HomeActivity.this, "您未通过认证，不能发布车源", true, new RequestListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            startActivity(new Intent(HomeActivity.this, ReleaseCarActivity.class));
                        }

                        @Override
                        public void onFail(String code) {

                        }
                    });
        }

    }

    /**
     * Builds a new dropdown under the type icon with search and share entries. Each entry
     * dismisses the popup before acting.
     */
    private void showPopuWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_search_share_choose, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

        LinearLayout llyt_search_choose = (LinearLayout) contentView.findViewById(R.id.llyt_search_choose);
        LinearLayout llyt_share_choose = (LinearLayout) contentView.findViewById(R.id.llyt_share_choose);
        llyt_search_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });

        llyt_share_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showSharePopuWindow();
            }
        });
        // A background is set along with outside-touchable so that a touch outside dismisses the
        // popup. On older Android versions a PopupWindow without a background does not do this.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_share));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Offset left by Utils.getWindowsWidth(this, 0.23) pixels and 8 pixels down from the
        // icon's bottom edge.
        popupWindow.showAsDropDown(img_home_type, -Utils.getWindowsWidth(this, 0.23), 8);
    }

    /**
     * Opens ChooseCarTypeActivity. Its public single-View signature is the form required of
     * handlers named by android:onClick in a layout.
     */
    public void txt(View v) {
        startActivity(new Intent(this, ChooseCarTypeActivity.class));
    }

    /**
     * Shows the share sheet, sized by Utils.getWindowsWidth(this, 1), at the bottom of the window.
     * It makes the iv_qr view visible only while the sheet is open.
     */
    private void showSharePopuWindow() {

        findViewById(R.id.iv_qr).setVisibility(View.VISIBLE);

        View contentView = getLayoutInflater().inflate(R.layout.dialog_share, null);
        sharePopupWindow = new PopupWindow(contentView, Utils.getWindowsWidth(this, 1), LayoutParams.WRAP_CONTENT, false);
        // GONE rather than INVISIBLE, so the view gives its space back to the layout when the
        // sheet is dismissed.
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                findViewById(R.id.iv_qr).setVisibility(View.GONE);
            }
        });
        // All six platform tiles share shareClick, which tells them apart by view id.
        LinearLayout llyt_qq = (LinearLayout) contentView.findViewById(R.id.llyt_qq);
        llyt_qq.setOnClickListener(shareClick);
        LinearLayout llyt_weixin = (LinearLayout) contentView.findViewById(R.id.llyt_weixin);
        llyt_weixin.setOnClickListener(shareClick);
        LinearLayout llyt_sina = (LinearLayout) contentView.findViewById(R.id.llyt_sina);
        llyt_sina.setOnClickListener(shareClick);
        LinearLayout llyt_qzone = (LinearLayout) contentView.findViewById(R.id.llyt_qzone);
        llyt_qzone.setOnClickListener(shareClick);
        LinearLayout llyt_friends = (LinearLayout) contentView.findViewById(R.id.llyt_friends);
        llyt_friends.setOnClickListener(shareClick);
        LinearLayout llyt_tencentWb = (LinearLayout) contentView.findViewById(R.id.llyt_tencentWb);
        llyt_tencentWb.setOnClickListener(shareClick);
        SAutoBgButton btn_cancel = (SAutoBgButton) contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });
        sharePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setOutsideTouchable(true);

        sharePopupWindow.showAtLocation(img_home_type, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Dismisses the share sheet first, then shares to the platform of the tapped tile. WeChat,
     * Moments and Sina Weibo first check that an app with the matching label is installed and show
     * a toast if not. QQ, QZone and Tencent Weibo go straight to share.
     */
    OnClickListener shareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            sharePopupWindow.dismiss();
            // A switch on R.id values needs them to be compile-time constants, which holds in an
            // application module.
            switch (v.getId()) {
                case R.id.llyt_qq:
                    share(QQ.NAME);
                    break;
                case R.id.llyt_weixin:
                    if (isInstalled(HomeActivity.this, "微信")) {
                        share(Wechat.NAME);
                    } else {
                        Helper.showToast(HomeActivity.this, "您还未安装微信客户端，请安装后再分享！");
                    }

                    break;
                case R.id.llyt_sina:
                    if (isInstalled(HomeActivity.this, "微博")) {
                        share(SinaWeibo.NAME);
                    } else {
                        Helper.showToast(HomeActivity.this, "您还未安装新浪客户端，请安装后再分享！");
                    }
                    break;
                case R.id.llyt_qzone:
                    share(QZone.NAME);
                    break;
                case R.id.llyt_friends:
                    if (isInstalled(HomeActivity.this, "微信")) {
                        share(WechatMoments.NAME);
                    } else {
                        Helper.showToast(HomeActivity.this, "您还未安装微信客户端，请安装后再分享！");
                    }
                    break;
                case R.id.llyt_tencentWb:
                    share(TencentWeibo.NAME);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empties the list view and resets paging. isNoData is left unchanged and is recomputed by the
     * next showGood. Because pageNum becomes 1, the next accepted reply makes showGood build a new
     * adapter.
     */
    private void cancelList() {
        // The adapter is detached before goodArr is replaced, so the list view holds no adapter
        // while the list is swapped.
        listView.setAdapter(null);
        goodArr = null;
        goodArr = new ArrayList<Goods>();
        pageNum = 1;

    }

    /**
     * Opens the OnekeyShare sheet for one platform name. The app name is used as title, site and
     * venue, and the share url as title link, text, link and site link. ShareSDK is initialised on
     * every call before the sheet is built.
     */
    private void share(String platforms) {
        String url = "http://share.example/index.php?g=Wap&m=Index&a=index&token=YOUR_SHARE_TOKEN";
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getResources().getString(R.string.app_name));
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setImageUrl("http://cdn.example/ic_launcher_120x120.png");
        oks.setUrl(url);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.setVenueName(getResources().getString(R.string.app_name));
        // Tencent Weibo gets no result callback and has SSO turned off. Every other platform gets
        // toasts for error and cancel, and a success toast except on Sina Weibo.
        if (!platforms.equals(TencentWeibo.NAME)) {
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    if (!platform.getName().equals(SinaWeibo.NAME)) {
                        Helper.showToast(HomeActivity.this, "分享成功!");
                    }

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                    Helper.showToast(HomeActivity.this, "分享失败!");
                }

                @Override
                public void onCancel(Platform platform, int i) {

                    Helper.showToast(HomeActivity.this, "分享已取消!");
                }
            });
        }
        if (platforms.equals(TencentWeibo.NAME)) {
            oks.disableSSOWhenAuthorize();
        }
        oks.setSilent(false);
        if (platforms != null) {
            oks.setPlatform(platforms);
        }
        oks.show(this);

    }

    /**
     * Scans every installed package and compares its display label exactly with appName, stopping
     * at the first match. Matching is by label, not package name, so the result depends on the
     * label text the device reports. A null appName returns false.
     */
    private boolean isInstalled(Context context, String appName) {
        boolean hasInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        for (PackageInfo p : list) {
            if (appName != null && appName.equals(pm.getApplicationLabel(p.applicationInfo).toString())) {
                hasInstalled = true;
                break;
            }
        }
        return hasInstalled;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone, using a
     * new formatter on each call.
     */
    public static String getDateToString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }
}
