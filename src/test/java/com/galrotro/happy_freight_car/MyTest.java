/*
 * Robolectric tests cover the driver's My page and the screens it leads to: profile editing with
 * avatar upload, fleet add, edit and delete, frequent cities, wallet and Alipay, hotline dialing,
 * and settings with version check and feedback. Rule tests cover the counter view, star drawing
 * and form validation. Most tests act through the UI and then confirm the result on the backend
 * with ask, which wraps a command in the signed-in driver's token and id. Some tests read or
 * change FreightServer's private fields by reflection. Tests that change the served version or the
 * check URL put them back in finally blocks.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.activity_home.MyActivity;
import com.galrotro.happy_freight_car.activity_my_info.AboutActivity;
import com.galrotro.happy_freight_car.activity_my_info.AddCarActivity;
import com.galrotro.happy_freight_car.activity_my_info.AlipayActivity;
import com.galrotro.happy_freight_car.activity_my_info.ChooseCarTypeActivity;
import com.galrotro.happy_freight_car.activity_my_info.CouponsActivity;
import com.galrotro.happy_freight_car.activity_my_info.FeedbackActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyFleetActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyInfoActivity;
import com.galrotro.happy_freight_car.activity_my_info.MyWalletActivity;
import com.galrotro.happy_freight_car.activity_my_info.RunCityActivity;
import com.galrotro.happy_freight_car.activity_my_info.SettingActivity;
import com.galrotro.happy_freight_car.activity_my_info.UseGuideActivity;
import com.galrotro.happy_freight_car.activity_my_info.UserProtocolActivity;
import com.galrotro.happy_freight_car.utils.Constant;
import com.galrotro.happy_freight_car.utils.Utils;
import com.galrotro.happy_freight_car.view.TxtAddSub;
import com.galrotro.happy_freight_car.view.ZoomActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import freightserver.FreightServer;

/** 任务20-26：我的页面、个人资料、车队、常跑城市、钱包、热线、设置；及其依赖的规则 */
public class MyTest extends AppTest {

	@Test
	public void myPageShowsTheDriver() throws Exception {
		signIn();
		// authentication is forced to "0" before the page opens, so the final check proves the
		// page overwrote it with the server's "1".
		put("authentication", "0");
		MyActivity my = start(MyActivity.class);
		// The page fills these fields from a backend reply, so the test polls until both the
		// pending-review count and the name have arrived.
		waitFor(() -> text(my, R.id.tv_evaluate_number).equals("1单待评价") && text(my, R.id.tv_name).equals("张建国"));
		assertEquals("已认证", text(my, R.id.tv_status));
		assertEquals("成交: 4单", text(my, R.id.tv_bargainNums));
		assertEquals(5, ((LinearLayout) my.findViewById(R.id.ly_stars)).getChildCount());// 4.5分：4颗整星加一颗半星
		assertEquals("1", get("authentication"));
		assertEquals("avatar.png", get("userAvatar"));
	}

	@Test
	public void myInfoSavesNameAndNewAvatar() throws Exception {
		// 新司机，种子司机的资料与认证不变
		String mobile = "13700000021";
		register(mobile);
		signIn(mobile);
		// ask splices these fields in right after truckpadroneId, so they start with a comma. The
		// profile gives the screen the name "李四" to wait for.
		ask("modifyTruckpadroneInfo", ",\"mobile\":\"" + mobile + "\",\"name\":\"李四\",\"cardNum\":\"440101198001011239\","
				+ "\"corpName\":\"个体\",\"image\":\"avatar.png\",\"cardImage\":\"photo.png\"");
		// authentication starts at "1" so the last assert can show that saving a changed profile
		// resets it to "0".
		put("authentication", "1");
		MyInfoActivity info = start(MyInfoActivity.class);
		waitFor(() -> text(info, R.id.ed_name).equals("李四"));
		type(info, R.id.ed_name, "王五");
		// 换头像：相册选图 -> 裁剪 -> 上传
		info.findViewById(R.id.img_myinfo_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_picture).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// A real 600x600 JPEG is written because the gallery cursor below hands the activity this
		// file's path as the picked image.
		File photo = new File(info.getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		RoboCursor gallery = new RoboCursor();// 相册查到的文件路径
		gallery.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		gallery.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(info.getContentResolver()).setCursor(gallery);
		// Returning RESULT_OK with a content Uri makes the activity start the crop screen for a
		// result, which the next line picks up.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		ZoomActivity zoom = start(ZoomActivity.class, crop);
		zoom.findViewById(R.id.btn_ok).performClick();
		// ZoomActivity finishes with result code 88 rather than RESULT_OK, and that same code is
		// fed back to MyInfoActivity.
		assertEquals(88, shadowOf(zoom).getResultCode());
		shadowOf(info).receiveResult(crop, 88, shadowOf(zoom).getResultIntent());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());// 上传完
		info.findViewById(R.id.tv_content).performClick();
		waitForToast("保存成功");
		JSONObject d = ask("searchTruckpadroneInfo", "");
		assertEquals("王五", d.getString("name"));
		// The stored image must now start with img, unlike the seeded avatar.png, which shows that
		// the uploaded avatar was saved.
		assertTrue(d.getString("image").startsWith("img"));
		assertEquals("0", get("authentication"));
	}

	@Test
	public void fleetAddsATruck() throws Exception {
		signIn();
		MyFleetActivity fleet = start(MyFleetActivity.class);
		ListView list = fleet.findViewById(R.id.listView);
		// row() scans the adapter, so the test waits until the list has one.
		waitFor(() -> list.getAdapter() != null);
		assertNotNull(row(list, "粤A12345"));
		fleet.findViewById(R.id.tv_fleet_add).performClick();
		AddCarActivity add = startNext(AddCarActivity.class);
		type(add, R.id.ed_truckNum, "粤B22222");
		type(add, R.id.ed_capacity, "10");
		type(add, R.id.ed_truck_length, "7.6");
		add.findViewById(R.id.ly_car_type).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(add).getNextStartedActivityForResult();
		ChooseCarTypeActivity types = start(ChooseCarTypeActivity.class, choose.intent);
		ListView lv = types.findViewById(R.id.lv_car_type);
		// Position 1 is 高栏车, which the server stores as trucktype "2", as checked after saving.
		lv.performItemClick(null, 1, 1);
		// The chooser's result code and intent are handed back to AddCarActivity by hand through
		// receiveResult.
		shadowOf(add).receiveResult(choose.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("高栏车", text(add, R.id.tv_car_type_name));
		add.findViewById(R.id.tv_content).performClick();
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		assertEquals("2", truck("粤B22222").getString("trucktype"));
		// 回到车队时重新查询，记下车辆数
		start(MyFleetActivity.class);
		// The expected truckCount is whatever row count the server returns now, so the check holds
		// no matter how many trucks other tests added.
		String n = String.valueOf(ask("searchMyTrucks", "").getJSONArray("rows").length());
		waitFor(() -> n.equals(get("truckCount")));
	}

	@Test
	public void fleetEditsAndDeletesATruck() throws Exception {
		signIn();
		// The truck is added straight through the backend with length 4.2, so the edit screen's
		// prefilled value can be checked.
		ask("addTruck", ",\"truckNum\":\"粤C33333\",\"trucktype\":\"1\",\"capacity\":\"5\",\"truckLength\":\"4.2\"");
		MyFleetActivity fleet = start(MyFleetActivity.class);
		ListView list = fleet.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		View row = row(list, "粤C33333");
		row.findViewById(R.id.ly_edit).performClick();
		AddCarActivity edit = startNext(AddCarActivity.class);
		assertEquals("4.2", text(edit, R.id.ed_truck_length));
		type(edit, R.id.ed_truck_length, "6.8");
		edit.findViewById(R.id.tv_content).performClick();
		waitForToast("编辑成功");
		assertEquals("6.8", truck("粤C33333").getString("truckLength"));
		// The row view captured before editing is reused for the delete, and the delete asks for
		// confirmation first.
		row.findViewById(R.id.ly_delete).performClick();
		confirm();
		waitForToast("删除成功");
		assertNull(truck("粤C33333"));
	}

	@Test
	public void runCitiesAddDeleteAndAtMostSix() throws Exception {
		signIn();
		RunCityActivity run = start(RunCityActivity.class);
		LinearLayout row1 = run.findViewById(R.id.ly_run_city_layout1), row2 = run.findViewById(R.id.ly_run_city_layout2);
		// Each row holds up to three cities. The seeded three fill row1, a fourth lands in row2,
		// and six fill both rows.
		waitFor(() -> row1.getChildCount() == 3);
		run.findViewById(R.id.tv_city_add).performClick();
		SearchTest.pickCity(2, 2);// 广东 东莞
		waitFor(() -> row2.getChildCount() == 1);
		// After the add, the server's list must grow from 3 to 4 and contain the picked city's
		// code.
		assertEquals(4, cities().length());
		assertTrue(cities().toString().contains("441900"));
		run.findViewById(R.id.tv_city_add).performClick();
		SearchTest.pickCity(2, 2);// 再加东莞：被拒，不重复
		waitForToast("该城市已是常跑城市");
		// row2 must still hold just one city after the duplicate is refused.
		assertEquals(1, row2.getChildCount());
		row1.getChildAt(0).findViewById(R.id.img_view_run_city_delete).performClick();// 广州
		confirm();
		waitFor(() -> !cities().toString().contains("440100"));
		assertEquals(3, cities().length());
		// 加满6个，再加就被拦下
		for (String c : "110100 120100 500100".split(" "))
			ask("addFrequentCity", ",\"cityCode\":\"" + c + "\"");
		RunCityActivity full = start(RunCityActivity.class);
		waitFor(() -> ((LinearLayout) full.findViewById(R.id.ly_run_city_layout2)).getChildCount() == 3);
		full.findViewById(R.id.tv_city_add).performClick();
		// Which city is picked does not matter. The limit check must refuse it, so the server list
		// stays at 6.
		SearchTest.pickCity(0, 0);
		waitForToast("只能有6个常跑城市");
		assertEquals(6, cities().length());
	}

	@Test
	public void walletShowsScoreSavesAlipayAndOpensCoupons() throws Exception {
		signIn();
		MyActivity my = start(MyActivity.class);
		waitFor(() -> text(my, R.id.tv_name).equals("张建国"));
		my.findViewById(R.id.ly_wallet).performClick();
		MyWalletActivity wallet = startNext(MyWalletActivity.class);
		// The score shows with the 分 suffix. The Alipay screen first shows 13800000000 until
		// another account is saved.
		assertEquals("95分", text(wallet, R.id.tv_accountScore));
		wallet.findViewById(R.id.ly_wallet_alipay).performClick();
		AlipayActivity pay = startNext(AlipayActivity.class);
		waitFor(() -> text(pay, R.id.ed_account).equals("13800000000"));
		type(pay, R.id.ed_account, "driver@example.com");
		pay.findViewById(R.id.tv_content).performClick();
		waitForToast("修改成功");
		assertEquals("driver@example.com", ask("searchAlipay", "").getString("alipay"));
		// The wallet activity is still alive behind AlipayActivity, so its coupons entry can be
		// clicked directly.
		wallet.findViewById(R.id.ly_wallet_coupons).performClick();
		assertEquals("我的卡卷", text(startNext(CouponsActivity.class), R.id.tv_title));
	}

	@Test
	public void myPageHotlinesDial() throws Exception {
		signIn();
		MyActivity my = start(MyActivity.class);
		waitFor(() -> text(my, R.id.tv_name).equals("张建国"));
		// All three hotline entries must open the dialer with the same number in the tel: form,
		// without slashes.
		for (int id : new int[] { R.id.ly_oil, R.id.ly_insurance, R.id.ly_truck }) {
			my.findViewById(id).performClick();
			Intent dial = nextStarted();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:400-000-0000", dial.getDataString());
		}
	}

	@Test
	public void settingsOffersTheNewVersionAndTakesFeedback() throws Exception {
		signIn();
		SettingActivity set = start(SettingActivity.class);
		set.findViewById(R.id.rlyt_update).performClick();
		// The version check answers after a network round trip, so the test polls for an alert
		// whose message names the server's seeded 1.0.1.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "更新V1.0.1版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Confirming the update opens the download link with ACTION_VIEW.
		assertEquals("http://www.example.com/happy_freight_car.apk", web.getDataString());
		set.findViewById(R.id.rlyt_feedback).performClick();
		FeedbackActivity fb = startNext(FeedbackActivity.class);
		// An empty submit must be refused first. The later text has spaces at both ends, and the
		// stored content must come back trimmed.
		fb.findViewById(R.id.btn_up_feedback).performClick();
		waitForToast("请输入反馈意见");
		type(fb, R.id.et_content, " 希望增加夜间模式 ");
		fb.findViewById(R.id.btn_up_feedback).performClick();
		waitForToast("提交成功");
		// feedbacks is private in FreightServer, so it is read by reflection. The newest feedback
		// is the last element of the list.
		Field f = FreightServer.class.getDeclaredField("feedbacks");
		f.setAccessible(true);
		List<?> all = (List<?>) f.get(server);
		assertEquals("希望增加夜间模式", ((com.alibaba.fastjson.JSONObject) all.get(all.size() - 1)).getString("content"));
	}

	@Test
	public void settingsOpensGuideAboutProtocolAndHotline() {
		// No sign-in happens here, so these screens must open without a session.
		SettingActivity set = start(SettingActivity.class);
		set.findViewById(R.id.rlyt_use_guide).performClick();
		assertEquals("使用指南", text(startNext(UseGuideActivity.class), R.id.tv_title));
		set.findViewById(R.id.rlyt_about).performClick();
		AboutActivity about = startNext(AboutActivity.class);
		about.findViewById(R.id.rlyt_user_protocol).performClick();
		assertEquals("用户协议", text(startNext(UserProtocolActivity.class), R.id.tv_title));
		about.findViewById(R.id.rlyt_customer_hotline).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://400-000-0000", dial.getDataString());
	}

	// ---- 规则 ----

	@Test
	public void txtAddSubStaysBetween1And999() {
		// The count stays within 1 to 999. Sub at 1 stays 1, add gives 2, add at 999 stays 999,
		// and clearing the text reads back as 1.
		TxtAddSub n = new TxtAddSub(RuntimeEnvironment.getApplication());
		View add = n.findViewById(R.id.btn_number_add), sub = n.findViewById(R.id.btn_number_sub);
		sub.performClick();
		assertEquals(1, n.getCount());
		add.performClick();
		assertEquals(2, n.getCount());
		n.setCount(999);
		add.performClick();
		assertEquals(999, n.getCount());
		((TextView) n.findViewById(R.id.edit_number)).setText("");
		assertEquals(1, n.getCount());
	}

	@Test
	public void setStarsDrawsWholeAndPartStars() {
		Context c = RuntimeEnvironment.getApplication();
		LinearLayout l = new LinearLayout(c);
		// Each whole star adds one view and a fraction adds one more. "3" gives 3 views, "4.5"
		// gives 4 whole stars plus a fifth, and "7" is capped at 5.
		Utils.setStars(c, l, "3");
		assertEquals(3, l.getChildCount());
		Utils.setStars(c, l, "4.5");
		assertEquals(5, l.getChildCount());
		// Child 4 is the fractional star for the .5 and must be drawn from icon_stars_red3.
		assertEquals(R.drawable.icon_stars_red3, shadowOf(l.getChildAt(4).getBackground()).getCreatedFromResId());
		Utils.setStars(c, l, "7");
		assertEquals(5, l.getChildCount());// 最多5颗
	}

	@Test
	public void addCarChecksPlateAndLengthDecimals() throws Exception {
		signIn();
		// The car extra "addCar" opens the screen in add mode directly, without going through the
		// fleet list.
		AddCarActivity add = start(AddCarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("car", "addCar"));
		// Errors come one per click in a fixed order: plate, then length decimals, then car type.
		// Each field is fixed before the next message is expected.
		type(add, R.id.ed_truckNum, "A12345");
		type(add, R.id.ed_capacity, "10");
		type(add, R.id.ed_truck_length, "7.123");
		add.findViewById(R.id.tv_content).performClick();
		waitForToast("请输入正确车牌号");
		type(add, R.id.ed_truckNum, "粤b12345");// 小写自动转大写
		add.findViewById(R.id.tv_content).performClick();
		waitForToast("车长小数只能保留两位小数");
		type(add, R.id.ed_truck_length, "7.12");
		add.findViewById(R.id.tv_content).performClick();
		waitForToast("车型不能为空");
	}

	@Test
	public void myInfoRefusesNoChangeAndIllegalCompany() throws Exception {
		signIn();
		MyInfoActivity info = start(MyInfoActivity.class);
		waitFor(() -> text(info, R.id.ed_name).equals("张建国"));
		// A save with the loaded values unchanged must be refused. Angle brackets in the company
		// name must trip the illegal-character check.
		info.findViewById(R.id.tv_content).performClick();
		waitForToast("个人信息未做更改，请求修改后再保存");
		type(info, R.id.ed_company_name, "个体<运输>");
		info.findViewById(R.id.tv_content).performClick();
		waitForToast("公司名称不能含有非法字符");
	}

	// ---- 小工具 ----

	private static String text(Activity a, int id) {
		// Reads any TextView, including an EditText, as a String.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 点最近的确认框的确定 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 以登录司机的身份向后台发命令，返回该命令的结果 */
	private static JSONObject ask(String cmd, String fields) {
		try {
			// fields goes in raw after truckpadroneId, so callers pass either "" or text that
			// starts with a comma. Checked exceptions are rethrown unchecked, which lets cities()
			// be called inside waitFor lambdas.
			return post("{\"" + cmd + "\":{\"token\":\"" + token() + "\",\"truckpadroneId\":\"" + get("userId") + "\"" + fields + "}}")
					.getJSONObject(cmd);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONArray cities() {
		// optJSONArray returns null instead of throwing when the reply has no rows.
		return ask("searchFrequentCitys", "").optJSONArray("rows");
	}

	/** 后台里车牌为 num 的车，没有时为 null */
	private static JSONObject truck(String num) throws Exception {
		// Scans the server's truck rows in order and returns the first one whose truckNum matches
		// exactly.
		JSONArray rows = ask("searchMyTrucks", "").getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++)
			if (num.equals(rows.getJSONObject(i).getString("truckNum")))
				return rows.getJSONObject(i);
		return null;
	}

	/** 车队列表里车牌为 num 的一行 */
	private static View row(ListView list, String num) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so the returned view
			// is a new instance, not the one shown in the list.
			View v = list.getAdapter().getView(i, null, list);
			if (num.equals(((TextView) v.findViewById(R.id.tv_truckNum)).getText().toString()))
				return v;
		}
		return null;
	}

	@Test
	public void settingsComparesVersionsPartByPart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The app's version is set to 1.10 and the server's to 2.0. Comparing part by part, 1 is
		// less than 2, so the dialog must offer V2.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		serverVersion("2.0");
		try {
			start(SettingActivity.class).findViewById(R.id.rlyt_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "更新V2.0版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			// The seeded 1.0.1 is put back even when the test fails, so later tests see the
			// default server version.
			serverVersion("1.0.1");
		}
	}

	@Test
	public void settingsReadsAVersionWithASuffix() throws Exception {
		// A version with a -beta suffix must not break the check, and the dialog must show the raw
		// string.
		serverVersion("1.1-beta");
		try {
			start(SettingActivity.class).findViewById(R.id.rlyt_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "更新V1.1-beta版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			serverVersion("1.0.1");
		}
	}

	@Test
	public void settingsClosesTheProgressWhenTheVersionCheckFails() {
		// CHECK_VERSION is a mutable static, so the original is saved here and restored in
		// finally. Otherwise later tests would keep calling the dead address.
		String url = Constant.CHECK_VERSION;
		Constant.CHECK_VERSION = "http://127.0.0.1:1/";// 连不上
		try {
			start(SettingActivity.class).findViewById(R.id.rlyt_update).performClick();
			waitForToast("网络连接失败");
			// After the failure toast, the progress dialog opened for the check must no longer be
			// showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Constant.CHECK_VERSION = url;
		}
	}

	/** 改后台版本文件里的版本号 */
	private static void serverVersion(String v) throws Exception {
		// seed is private, so it is reached by reflection. Its version.android.version entry is
		// the value the update dialog names.
		Field f = FreightServer.class.getDeclaredField("seed");
		f.setAccessible(true);
		((com.alibaba.fastjson.JSONObject) f.get(server)).getJSONObject("version").getJSONObject("android").put("version", v);
	}

	@Test
	public void addCarWithoutPhotosSendsNoNullPath() throws Exception {
		signIn();
		AddCarActivity add = start(AddCarActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("car", "addCar"));
		type(add, R.id.ed_truckNum, "粤D44444");
		type(add, R.id.ed_capacity, "10");
		type(add, R.id.ed_truck_length, "7.6");
		((TextView) add.findViewById(R.id.tv_car_type_number)).setText("2");
		add.findViewById(R.id.tv_content).performClick();
		waitForToast("添加成功");
		assertEquals("", truck("粤D44444").getString("drivingImage"));
	}

	/** 还没被评分的司机（后台没有分数）：我的页面照常显示，不画星 */
	@Test
	public void myPageShowsADriverWithNoScore() throws Exception {
		String mobile = "13700000024";
		register(mobile);
		signIn(mobile);
		// drivers is private, so it is read by reflection. Removing score from this driver's
		// record means the page gets no score, must still load, and must draw zero stars.
		Field f = FreightServer.class.getDeclaredField("drivers");
		f.setAccessible(true);
		for (Object d : (List<?>) f.get(server))
			if (mobile.equals(((com.alibaba.fastjson.JSONObject) d).getString("mobile")))
				((com.alibaba.fastjson.JSONObject) d).remove("score");
		MyActivity my = start(MyActivity.class);
		waitFor(() -> text(my, R.id.tv_status).equals("未认证"));
		assertEquals(0, ((LinearLayout) my.findViewById(R.id.ly_stars)).getChildCount());
	}
}
