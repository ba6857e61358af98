/*
 * Checks rules that several screens rely on: how Helper.postJsonRequest reports a refusal from the
 * backend and a failed connection, the string validators in Helper, the order in which the
 * registration form reports its first problem, the authentication gate in
 * PublicMethod.queryAuthentication, and mileage formatting. The tests use inherited helpers such
 * as start, signIn, register, put and waitFor. Results are read back through Robolectric's toast
 * and dialog shadows. Most checks look only at the latest toast, so every test sets up the exact
 * state that leads to one message.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrotro.happy_freight_car.activity_my_info.RegisteredActivity;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Helper;
import com.galrotro.happy_freight_car.utils.PublicMethod;
import com.galrotro.happy_freight_car.utils.RequestListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 各任务依赖的规则：请求的失败路径、校验、注册表单的检查顺序、认证关、里程格式 */
public class RulesTest extends AppTest {

	/** 记下回调：complete 或 fail:<code> */
	static class Result implements RequestListener {
		/**
		 * Stays null while no callback has fired, which lets waitFor poll it and lets
		 * authenticationGate assert that neither callback ran.
		 */
		String got;

		@Override
		public void onComplete(JSONObject result) {
			got = "complete";
		}

		@Override
		public void onFail(String code) {
			got = "fail:" + code;
		}
	}

	@Test
	public void requestRefusalAndConnectionFailure() {
		RegisteredActivity a = start(RegisteredActivity.class);// 进度框要挂在界面上
		Result r = new Result();
		// 后台拒绝（未知 token）：提示 rsp_desc，onFail，进度框关掉
		Helper.postJsonRequest(a, Constant.POST_URL, "{\"getRule\":{\"userId\":\"1001\",\"token\":\"nope\"}}", true, "getRule", r);
		// The callback arrives asynchronously, so the test polls got instead of asserting right
		// after the call.
		waitFor(() -> r.got != null);
		// An unknown token comes back through onFail with code 0.
		assertEquals("fail:0", r.got);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The progress dialog opened for the request must be closed again even when the request
		// fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 连不上：提示并 onFail
		Result r2 = new Result();
		// Nothing listens on port 1 of the local machine, so the connection fails before any
		// reply; only the fail prefix is checked because this test does not pin the code for that
		// path.
		Helper.postJsonRequest(a, "http://127.0.0.1:1/", "{\"getRule\":{}}", false, "getRule", r2);
		waitFor(() -> r2.got != null);
		assertTrue(r2.got.startsWith("fail:"));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validators() {
		// The rejects cover a second digit of 2, ten digits, twelve digits and a trailing letter,
		// so a valid number is eleven digits starting with 1 and an accepted second digit.
		assertTrue(Helper.isMobileNO("13800000000") && Helper.isMobileNO("19912345678"));
		for (String m : new String[] { "12800000000", "1380000000", "138000000001", "1380000000a" })
			assertFalse(m, Helper.isMobileNO(m));
		assertTrue(Helper.isLetterOrNO("abc123") && Helper.isLetterOrNO("ABC"));
		// In these cases a space, an underscore and Chinese characters each cause a rejection,
		// while plain letters and digits pass.
		assertFalse(Helper.isLetterOrNO("abc 123") || Helper.isLetterOrNO("abc_12") || Helper.isLetterOrNO("密码123"));
		// The accepted plates are a province character, an uppercase letter, then five or six
		// characters, optionally ending in 挂; the rejects cover a lowercase letter, no province,
		// too few, too many, and a digit where the letter goes.
		assertTrue(Helper.isTruckNum("粤A12345") && Helper.isTruckNum("京AD12345") && Helper.isTruckNum("苏E1234挂"));
		for (String t : new String[] { "粤a12345", "A123456", "粤A1234", "粤A1234567", "粤112345" })
			assertFalse(t, Helper.isTruckNum(t));
		// 18位要核对校验位；15位老证号
		assertTrue(Helper.personIdValidation("11010519491231002X") && Helper.personIdValidation("11010519491231002x")
				&& Helper.personIdValidation("110105491231002"));
		// The first id differs from the valid one only in its last character, so it fails on the
		// check digit alone; the others fail on length (17) and on an X that is not the final
		// character.
		for (String id : new String[] { "110105194912310021", "11010519491231002", "1101051949123100X2" })
			assertFalse(id, Helper.personIdValidation(id));
		// Brackets, spaces and Chinese text are allowed; angle brackets, @ and a semicolon are
		// each refused.
		assertTrue(Helper.hasNoIllegalCharacter("广州快运(集团)有限公司") && Helper.hasNoIllegalCharacter("ABC物流 2"));
		assertFalse(Helper.hasNoIllegalCharacter("公司<b>") || Helper.hasNoIllegalCharacter("a@b") || Helper.hasNoIllegalCharacter("公司;"));
	}

	@Test
	public void registerChecksInOrder() {
		RegisteredActivity a = start(RegisteredActivity.class);
		// 手机号、验证码、密码、确认密码、勾选协议 -> 第一条提示
		String[][] cases = {
				{ "", "", "", "", "1", "请输入手机号" },
				{ "138", "", "abc123", "abc123", "1", "请输入验证码" },
				{ "138", "1", "", "", "1", "请输人密码" },
				{ "138", "1", "abc12", "", "1", "密码为6-20位字母与数字组合" },
				{ "138", "1", "abc12345678901234567x", "", "1", "密码为6-20位字母与数字组合" },
				{ "138", "1", "abc@123", "", "1", "密码不能含有特殊字符" },
				{ "138", "1", "abc123", "", "1", "请输入确认密码" },
				{ "138", "1", "abc123", "abc123", "1", "请输入有效的手机号码" },
				{ "13900000009", "1", "abc123", "abc124", "1", "两次输入的密码不一致" },
				{ "13900000009", "1", "abc123", "abc123", "0", "请选择《软件许可及服务协议》" } };
		// Each row holds phone, code, password, confirm, the box flag ("1" means checked) and the
		// expected toast. Every field is rewritten on each pass so text left from the previous
		// case cannot change which message comes first. Phone 138 passes the empty check but is
		// only judged invalid after both passwords are present, and the mismatch and agreement
		// checks come last.
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.ed_phone)).setText(c[0]);
			((EditText) a.findViewById(R.id.ed_verification_code)).setText(c[1]);
			((EditText) a.findViewById(R.id.ed_pass_word)).setText(c[2]);
			((EditText) a.findViewById(R.id.ed_sure_pass_word)).setText(c[3]);
			((CheckBox) a.findViewById(R.id.cb_box)).setChecked(c[4].equals("1"));
			// The click stops at the first failed check, so only that check's message is shown.
			a.findViewById(R.id.btn_registered).performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// Starting a registration request would open a progress dialog, so no dialog at all means
		// every case stopped at a check.
		assertNull(ShadowDialog.getLatestDialog());// 没有发出注册请求
	}

	@Test
	public void authenticationGate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 已认证：不问后台，马上通过
		put("authentication", "1");
		Result r = new Result();
		PublicMethod.queryAuthentication(app, "未认证", true, r);
		// No waitFor here: with authentication stored as "1" the listener has already been called
		// when queryAuthentication returns.
		assertEquals("complete", r.got);
		// 本地记为未认证，后台说已认证（getRule 为 1）：通过
		signIn();
		put("authentication", "0");
		Result r2 = new Result();
		PublicMethod.queryAuthentication(app, "未认证", true, r2);
		waitFor(() -> r2.got != null);
		assertEquals("complete", r2.got);
		// 新注册、未认证的司机：提示消息，不通过
		register("13900000005");
		signIn("13900000005");
		Result r3 = new Result();
		PublicMethod.queryAuthentication(app, "您未通过认证，不能抢单", true, r3);
		// Waits on the toast instead of got because a refusal calls neither onComplete nor onFail.
		waitForToast("您未通过认证，不能抢单");
		assertNull(r3.got);
	}

	@Test
	public void formatMileage() {
		// Null and empty both give 0公里. Below 1000 the value is cut to whole metres (999.9 gives
		// 999米). From 1000 up it is divided by 1000 and rounded to two places (123456 gives
		// 123.46公里).
		assertEquals("0公里", PublicMethod.formatMileage(null));
		assertEquals("0公里", PublicMethod.formatMileage(""));
		assertEquals("999米", PublicMethod.formatMileage("999.9"));
		assertEquals("1.00公里", PublicMethod.formatMileage("1000"));
		assertEquals("123.46公里", PublicMethod.formatMileage("123456"));
	}
}
