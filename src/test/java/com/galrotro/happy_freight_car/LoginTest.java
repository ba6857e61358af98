/*
 * Robolectric tests drive the driver app's login, logout and password-recovery screens by clicking
 * real views. After each click they check which activity opened next, which stored values changed,
 * and what the backend answers. Activities are started through helpers inherited from AppTest.
 * Results are read back from the shared server and from stored string values. The password test
 * registers its own driver so that the seeded driver's password stays as the other tests expect.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.galrotro.happy_freight_car.activity_home.MyActivity;
import com.galrotro.happy_freight_car.activity_main.AttentionActivity;
import com.galrotro.happy_freight_car.activity_main.HomeActivity;
import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_main.WaybillActivity;
import com.galrotro.happy_freight_car.activity_my_info.FindPassWordActivity;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;
import com.galrotro.happy_freight_car.activity_my_info.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** 任务2 登录、任务27 退出、任务4 找回密码 */
public class LoginTest extends AppTest {

	@Test
	public void loginOpensTheTabHost() {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.ed_phone)).setText("13800000000");
		((EditText) login.findViewById(R.id.ed_pass_word)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login click must have launched MainActivity as the next activity, and the login
		// screen must already be finishing.
		MainActivity main = startNext(MainActivity.class);
		assertTrue(login.isFinishing());
		// Both stored values are strings: isLogin must read "true" and userId the seeded driver's
		// id "1001".
		assertEquals("true", get("isLogin"));
		assertEquals("1001", get("userId"));
		// 标签页：0 货源、1 关注、3 运单
		TabHost host = main.getTabHost();
		// Slot 2 is null because that tab carries no content intent. The loop maps a null class
		// and a null intent both to null, so this tab passes only when it has no intent.
		Class<?>[] tabs = { HomeActivity.class, AttentionActivity.class, null, WaybillActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			host.setCurrentTab(i);
			// The current tab spec's content is read as an Intent through its shadow, and its
			// component class is compared with the expected activity name.
			Intent in = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(tabs[i] == null ? null : tabs[i].getName(), in == null ? null : in.getComponent().getClassName());
		}
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		// Main, My and Setting are opened in that order. After the logout dialog's positive
		// button, all three must be finishing, the next start must be the login screen, and
		// isLogin must read "false".
		signIn();
		MainActivity main = start(MainActivity.class);
		MyActivity my = start(MyActivity.class);
		my.findViewById(R.id.ly_setting).performClick();
		SettingActivity setting = startNext(SettingActivity.class);
		setting.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("false", get("isLogin"));
		assertTrue(main.isFinishing() && my.isFinishing() && setting.isFinishing());
	}

	@Test
	public void findPasswordResetsIt() throws Exception {
		// 另注册一个司机，不动种子司机的密码
		String mobile = "13900000004";
		// The send-code click makes the server record a code for this mobile, which
		// server.lastCode then reads back into the form.
		register(mobile);
		FindPassWordActivity find = start(FindPassWordActivity.class);
		((EditText) find.findViewById(R.id.et_phone)).setText(mobile);
		find.findViewById(R.id.btn_getCode).performClick();
		waitForToast("发送成功");
		((EditText) find.findViewById(R.id.et_code)).setText(server.lastCode(mobile));
		((EditText) find.findViewById(R.id.et_password)).setText("new456");
		find.findViewById(R.id.btn_finish).performClick();
		waitForToast("找回密码成功");
		assertTrue(find.isFinishing());
		// The new password is proven by posting a raw login command with accountType 11 and
		// expecting rsp_code "1" in the login reply.
		assertEquals("1", post("{\"login\":{\"mobile\":\"" + mobile + "\",\"password\":\"new456\",\"accountType\":\"11\"}}")
				.getJSONObject("login").getString("rsp_code"));
	}
}
