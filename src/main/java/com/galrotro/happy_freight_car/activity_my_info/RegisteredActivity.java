/*
 * Drives the sign-up screen for account kind "11". The user first requests an SMS code, then fills
 * in phone, code and the password twice, accepts the agreement, and the form is posted as a
 * "register" request. A code request that succeeds starts a 60-second countdown on the code
 * button, driven by a Handler that re-posts one Runnable every second. A successful registration
 * starts a background login, which stores the returned user id, token and authentication flag in
 * the "HappyFreightCar" preferences. The screen then opens the profile-completion screen with the
 * phone number and closes itself. Judge must run before RequestRegistered, because it copies the
 * fields that the register and login requests read.
 */
package com.galrotro.happy_freight_car.activity_my_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galrotro.happy_freight_car.R;
import com.galrotro.happy_freight_car.entity.UserInfo;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.SPFUtil;
import com.galrotro.happy_freight_car.view.SAutoBgButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends Activity implements View.OnClickListener {

    private SAutoBgButton btn_registered, btn_get_verification_code;
    private EditText ed_phone, ed_verification_code,ed_pass_word,ed_sure_pass_word;
    private TextView tv_permit;
    private CheckBox cb_box;

    /**
     * Copied from the form by Judge; the register request and the later login request read these
     * fields rather than the EditTexts.
     */
    private String mobile, password, passwordAgain,validateCode;
    /**
     * The countdown step and the Handler it runs on are kept as fields so a new countdown, or
     * onDestroy, can remove pending posts.
     */
    private Runnable mRunnable;
    private Handler handler;
    /**
     * Seconds left on the code button; counts down from 60 to 0 and is set back to 60 when it
     * reaches 0.
     */
    private int time = 60;//设置重新获取验证码的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTitle and initView both call findViewById, so the layout must be set before them.
        setContentView(R.layout.activity_registered);
        setTitle();
        initView();
    }

    private void setTitle() {
        ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
        TextView Title = (TextView) findViewById(R.id.tv_title);

        Title.setText("注册");
        imgBackUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {

        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
        ed_pass_word = (EditText) findViewById(R.id.ed_pass_word);
        ed_sure_pass_word = (EditText) findViewById(R.id.ed_sure_pass_word);
        tv_permit = (TextView) findViewById(R.id.tv_permit);
        btn_get_verification_code = (SAutoBgButton) findViewById(R.id.btn_get_verification_code);

        btn_registered = (SAutoBgButton) findViewById(R.id.btn_registered);
        btn_get_verification_code.setOnClickListener(this);
        btn_registered.setOnClickListener(this);
        tv_permit.setOnClickListener(this);
        cb_box = (CheckBox) findViewById(R.id.cb_box);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields set in initView; registration is sent
        // only when every check in Judge passes.
        if (v == btn_get_verification_code) {
            RequestVerification();
        } else if (v == btn_registered) {
            if (Judge()) {
                RequestRegistered();
            }
        } else if (v == tv_permit) {//用户协议
            Intent intent = new Intent(this, UserProtocolActivity.class);
            startActivity(intent);
        }
    }

    private void RequestRegistered() {

        String Parameter;
        try {
            JSONObject register = new JSONObject();
            register.put("mobile", mobile);
            register.put("password", password);
            register.put("passwordAgin", passwordAgain);
            register.put("validateCode", validateCode);
            // Sign-up is for user kind "11", the same value sent as accountType by the code and
            // login requests.
            register.put("userKind", "11");
            // The payload is wrapped under an outer key equal to the action name, e.g.
            // {"register":{...}}, the shape every request in these screens uses.
            Parameter = new JSONObject().put("register", register).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON build error prints the trace and sends nothing.
            return;
        }

        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "register", new RequestListener() {

            @Override
            public void onComplete(JSONObject result) {
                // login only posts its request and returns, so the toast, navigation and finish
                // run at once, without waiting for the login reply.
                login();
                Helper.showToast(RegisteredActivity.this, "注册成功");
                Intent intent = new Intent(RegisteredActivity.this, PerfectInformationActivity1.class);
                Bundle bundle = new Bundle();
                // The profile screen receives the registered phone under the key "user_phone".
                bundle.putString("user_phone", mobile);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    private void RequestVerification() {

        // Only the phone field is checked here; an empty string gets a different message from one
        // that fails Helper.isMobileNO.
        String phone = ed_phone.getText().toString();
        if (phone.equals("")) {
            Helper.showToast(RegisteredActivity.this, "请输入手机号码");
            ed_phone.requestFocus();
        } else if (!Helper.isMobileNO(phone)) {
            Helper.showToast(RegisteredActivity.this, "请输入有效的手机号码");
            ed_phone.requestFocus();
        } else {

            String Parameter;
            try {
                JSONObject send = new JSONObject();
                send.put("mobile", phone);
                send.put("accountType", "11");
                Parameter = new JSONObject().put("sendValidateCode", send).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Helper.postJsonRequest(this, Constant.POST_URL, Parameter, true, "sendValidateCode", new RequestListener() {
                @Override
                public void onComplete(JSONObject result) {
                    Helper.showToast(RegisteredActivity.this, "发送成功");
                    // The countdown starts only after the server confirms the code was sent, so a
                    // failed request leaves the button clickable.
                    countdownTime();
                }

                @Override
                public void onFail(String code) {

                }
            });
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets a toast and, for text
     * fields, focus. For example, a 5-character password fails the length test before the
     * letter/digit test or the confirmation is looked at. Returns true only when every check
     * passes and the agreement box is ticked.
     */
    private boolean Judge() {
        boolean is = false;
        mobile = ed_phone.getText().toString();
        password = ed_pass_word.getText().toString();
        passwordAgain = ed_sure_pass_word.getText().toString();
        validateCode = ed_verification_code.getText().toString();
        //验证有无输入
        if (mobile.equals("") || mobile == null) {
            Helper.showToast(this, "请输入手机号");
            ed_phone.requestFocus();
        } else if (validateCode.equals("") || validateCode == null) {
            Helper.showToast(this, "请输入验证码");
            ed_verification_code.requestFocus();
        } else if (password.equals("") || password == null) {
            Helper.showToast(this, "请输人密码");
            ed_pass_word.requestFocus();
        } else if (password.length() < 6 || password.length() > 20) {
            Helper.showToast(this, "密码为6-20位字母与数字组合");
            ed_pass_word.requestFocus();
        } else if (!Helper.isLetterOrNO(password)) {
            Helper.showToast(this, "密码不能含有特殊字符");
            ed_pass_word.requestFocus();
        } else if (passwordAgain.equals("") || passwordAgain == null) {
            Helper.showToast(this, "请输入确认密码");
            ed_sure_pass_word.requestFocus();
        } else if (!Helper.isMobileNO(mobile)) {//验证电话的有效性
            Helper.showToast(this, "请输入有效的手机号码");
            ed_phone.requestFocus();
        } else if (!password.equals(passwordAgain)) {
            Helper.showToast(this, "两次输入的密码不一致");
            ed_sure_pass_word.requestFocus();
        } else if (!cb_box.isChecked()) {
            Helper.showToast(this, "请选择《软件许可及服务协议》");
        } else {
            is = true;
        }
        return is;
    }

    private void login(){

        // The push token stored under "pushToken" is sent with the login; it defaults to an empty
        // string when none is stored.
        String mobile_token = SPFUtil.getValue(this,"HappyFreightCar","pushToken","");
        String Parameter;
        try {
            JSONObject loginJson = new JSONObject();
            loginJson.put("mobile_token", mobile_token);
            loginJson.put("mobile", mobile);
            loginJson.put("password", password);
            loginJson.put("accountType", "11");
            Parameter = new JSONObject().put("login", loginJson).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Helper.postJsonRequest(this, Constant.POST_URL, Parameter, false, "login", new RequestListener() {
            @Override
            public void onComplete(JSONObject result) {
                try {
                    JSONObject json = result.getJSONObject("login");
                    // fastjson maps the "login" object onto UserInfo. Its id, token and
                    // authentication flag are saved under keys that other screens read, such as
                    // "token" and "userId".
                    UserInfo user = JSON.parseObject(json.toString(),UserInfo.class);
                    SPFUtil.putValue(RegisteredActivity.this, "HappyFreightCar", "userId", user.getUserId());
                    SPFUtil.putValue(RegisteredActivity.this,"HappyFreightCar" ,"token", user.getToken());
                    SPFUtil.putValue(RegisteredActivity.this,"HappyFreightCar" ,"authentication", user.getAuthentication());
                    SPFUtil.putValue(RegisteredActivity.this, "HappyFreightCar", "userPhone", mobile);
                    // The account password is also kept, under "huanxin_password".
                    SPFUtil.putValue(RegisteredActivity.this, "HappyFreightCar", "huanxin_password", password);

                } catch (JSONException e) {

                    Helper.showToast(RegisteredActivity.this,e.getMessage().toString());
                }

            }

            @Override
            public void onFail(String code) {
            }
        });

    }

    private void countdownTime(){

        // Removing the old Runnable first stops two countdowns from driving the same button when a
        // code is requested again.
        if (handler != null) {
            handler.removeCallbacks(mRunnable);//再次发送时停掉前一轮倒计时
        }
        handler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Trace: the first run shows 60 and sets time to 59, and so on until the run that
                // shows 1 sets time to 0. The next run, about 60 seconds after the start, restores
                // the button and stops re-posting.
                if(time==0){
                    time = 60;
                    btn_get_verification_code.setClickable(true);
                    btn_get_verification_code.setBackgroundResource(R.drawable.btn_greenblue_to_gray);//蓝色背景
                    btn_get_verification_code.setText("  获取验证码  ");
                    handler.removeCallbacks(this);
                }else {
                    btn_get_verification_code.setClickable(false);
                    btn_get_verification_code.setBackgroundResource(R.drawable.btn_gray_corners);//灰色背景
                    btn_get_verification_code.setText("  重新获取"+time+"秒  ");
                    time--;
                    handler.postDelayed(mRunnable, 1000); //1秒后执行Runnable中的run方法
                }
            }
        };
        handler.post(mRunnable); //执行
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown steps are dropped so the Runnable does not touch the button of a
        // destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
    }
}
