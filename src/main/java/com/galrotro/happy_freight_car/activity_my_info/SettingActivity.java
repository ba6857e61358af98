/*
 * Runs the settings screen: shows the installed version name, opens the feedback, guide and about
 * screens, logs out, and checks for updates. The update check fetches a JSON document on a
 * background thread and hands the text to versionHandler. versionHandler compares the versions
 * segment by segment and either offers the download link or marks the installed version as
 * current. Logout, after confirmation, clears the login flag, finishes every activity tracked by
 * the application and opens the login screen.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

    private Button btn_logout;
    private ProgressDialog pDialog;
    private TextView tv_version;

    RelativeLayout rlyt_update,rlyt_feedback,rlyt_use_guide,rlyt_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setTitle();
        initView();
    }

    private void setTitle() {

        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        Title.setText("设置");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        // One progress dialog is shared by every update check; it is shown before the thread
        // starts and cancelled when the handler gets its message.
        pDialog = new ProgressDialog(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        rlyt_update = (RelativeLayout) findViewById(R.id.rlyt_update);
        rlyt_feedback = (RelativeLayout) findViewById(R.id.rlyt_feedback);
        rlyt_use_guide = (RelativeLayout) findViewById(R.id.rlyt_use_guide);
        rlyt_about = (RelativeLayout) findViewById(R.id.rlyt_about);

        rlyt_update.setOnClickListener(this);
        rlyt_feedback.setOnClickListener(this);
        rlyt_use_guide.setOnClickListener(this);
        rlyt_about.setOnClickListener(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            // Shows e.g. "V1.2.3"; the label stays as in the layout if the package lookup fails.
            tv_version.setText("V"+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        if (view == btn_logout) {
            loginOut();
        } else if (view == rlyt_update) {
            checkVersion();
        } else if(view==rlyt_feedback){
            startActivity(new Intent(this,FeedbackActivity.class));
        }else if(view==rlyt_use_guide){
            startActivity(new Intent(this,UseGuideActivity.class));
        }else if(view==rlyt_about){
            startActivity(new Intent(this,AboutActivity.class));
        }
    }

    private void loginOut(){

        Helper.showIsOkDialog(this, "确认", "取消", "", "确定要退出此账号吗?", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                // The flag is stored as the string "false", not as a boolean.
                SPFUtil.putValue(SettingActivity.this,"HappyFreightCar","isLogin","false");
                // This activity is added to the application's list so the loop below finishes it
                // along with the others.
                MyApplication.getInstance().activityList.add(SettingActivity.this);
                //销毁所有Activity
                for (Activity ac : MyApplication.getInstance().activityList) {
                    ac.finish();
                }

                // finish does not end this method, so the login screen is still started from this
                // context after the loop.
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    private void showDialogVersion(final Uri uri) {

        // ver is set by versionHandler before this dialog is shown, so the message names the
        // server's version.
        Helper.showIsOkDialog(this, "立即更新", "暂不更新", "", "更新V"+ver+"版本", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onFail(String code) {
            }
        });
    }

    // 版本更新
    String ver;
    /**
     * Created together with the activity, so it handles messages on the main thread. It receives
     * the one message sent by checkVersion's thread, whose obj is the response text, or null after
     * any failure.
     */
    Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = null;
            try {
                pDialog.cancel();
                // A null obj comes from the empty message sent when the request throws.
                if (msg.obj == null) {
                    Helper.showToast(SettingActivity.this, "网络连接失败");
                    return;
                }
                json = new JSONObject((String) msg.obj);
                PackageInfo packageInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);

                // 按点分段逐段比较数值（每段取开头的数字，缺少的段按0算）
                String[] thisV = packageInfo.versionName.split("\\.");
                String[] v = json.getJSONObject("android")
                        .getString("version").split("\\.");
                int compare = 0;
                // Example: installed "1.2.10" against server "1.10" compares 1 with 1, then 2 with
                // 10, giving compare < 0 and an update offer. "2.0" against "2" compares 2 with 2,
                // then 0 with the missing segment's 0, so they are equal. "3beta" counts as 3, and
                // a segment with no leading digits counts as 0 because of the "0" prefix.
                for (int i = 0; compare == 0 && i < Math.max(thisV.length, v.length); i++) {
                    compare = Long.compare(i < thisV.length ? Long.parseLong("0" + thisV[i].replaceAll("\\D.*", "")) : 0,
                            i < v.length ? Long.parseLong("0" + v[i].replaceAll("\\D.*", "")) : 0);
                }
                ver = json.getJSONObject("android").getString("version");
                Uri uri = Uri.parse(json.getJSONObject("android")
                        .getString("download_url"));
                // Only a strictly newer server version offers the update; an equal or older one
                // shows the current-version label.
                if (compare < 0) {
                        showDialogVersion(uri);
                } else {
                    tv_version.setText("V" + packageInfo.versionName+ "(已是最新版本)");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    public void checkVersion()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();

        // The dialog is shown on the main thread before the request, and only versionHandler
        // closes it.
        pDialog.show();
        // The HTTP GET runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String str = "";
                    System.out.println("链接:" + Constant.CHECK_VERSION);
                    URL url = new URL(Constant.CHECK_VERSION);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and reading may each take up to 30 seconds before an exception
                    // ends the attempt.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    InputStream in = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    // Lines are joined without separators, which leaves a JSON body parseable.
                    for (String mes = null; (mes = br.readLine()) != null;)
                    {
                        str += mes;
                    }
                    br.close();
                    conn.disconnect();
                    Message m = new Message();
                    m.obj = str;
                    // The text goes through versionHandler so the dialog and labels are updated on
                    // the main thread.
                    versionHandler.sendMessage(m);
                    System.out.println("数据：：：=" + str);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure sends a message whose obj is null, which the handler reports as
                    // a network error.
                    versionHandler.sendEmptyMessage(0);
                }
            }
        }
                .start();
    }
}
