/*
 * Robolectric tests for the goods detail screen and what follows from it: opening a detail from
 * the home list and zooming its picture, grabbing a priced order and bidding on an unpriced one,
 * closed and missing orders, following and unfollowing a shipper, calling and chatting with one,
 * and overlapping reloads of the followed list. Each test signs in the seeded driver, then checks
 * both the screens and what the backend stored, read back through post or by reflection on the
 * server. Helpers open a detail and wait for it, and fetch the followed shippers, an order's
 * waybill and the recorded calls.
 */
package com.galrotro.happy_freight_car;

import static com.galrotro.happy_freight_car.HomeTest.home;
import static com.galrotro.happy_freight_car.HomeTest.row;
import static com.galrotro.happy_freight_car.HomeTest.rows;
import static com.galrotro.happy_freight_car.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.galrotro.happy_freight_car.activity_home.GoodsDetailActivity;
import com.galrotro.happy_freight_car.activity_home.GrabSingleActivity;
import com.galrotro.happy_freight_car.activity_main.AttentionActivity;
import com.galrotro.happy_freight_car.activity_main.HomeActivity;
import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.activity_waybill.ZoomImageActivity;
import com.galrotro.happy_freight_car.huanxin.Chat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 货源详情（任务6）、抢单与竞价（任务7）、关注（任务8）、打电话（任务9）、聊天（任务10） */
public class GoodsTest extends AppTest {

	@Test
	public void aHomeRowOpensItsDetailAndThePictureZooms() throws Exception {
		signIn();
		HomeActivity home = home();
		// The first page of the home list holds ten rows.
		waitFor(() -> rows(home) == 10);
		HomeTest.tapRow(home, 0);
		GoodsDetailActivity detail = startNext(GoodsDetailActivity.class);
		// The tapped row passes its order id to the detail screen as the manifestId extra.
		assertEquals("5012", detail.getIntent().getStringExtra("manifestId"));
		waitFor(() -> text(detail, R.id.good_order_num_text).equals("5012"));
		assertEquals("广州顺达物流", text(detail, R.id.name_text));
		assertEquals("6500元/车", text(detail, R.id.price_det_text));
		detail.findViewById(R.id.people_image).performClick();
		ZoomImageActivity zoom = startNext(ZoomImageActivity.class);
		// The zoom screen gets its picture from a bitmap held on the application object, so that
		// must be set.
		assertNotNull(MyApplication.getInstance().getPubBit());
		assertNotNull(((ImageView) zoom.findViewById(R.id.zoom_image_view)).getDrawable());
	}

	@Test
	public void grabbingMakesAWaybillAndHomeOpensTheWaybillTab() throws Exception {
		signIn();
		MainActivity main = start(MainActivity.class);
		// Hosting home under a real MainActivity lets the test check which tab the main screen
		// switches to.
		HomeActivity home = startTab(main, HomeActivity.class);
		waitFor(() -> rows(home) == 10);
		HomeTest.tapRow(home, 0);
		GoodsDetailActivity detail = startNext(GoodsDetailActivity.class);
		waitFor(() -> text(detail, R.id.good_order_num_text).equals("5012"));
		detail.findViewById(R.id.btn_ok).performClick();
		GrabSingleActivity grab = startNext(GrabSingleActivity.class);
		assertEquals("我要接单", text(grab, R.id.btn_ok));
		grab.findViewById(R.id.btn_ok).performClick();
		// Success finishes both the detail and grab screens.
		waitForToast("抢单提交成功");
		assertTrue(detail.isFinishing() && grab.isFinishing());
		// A successful grab sets the application flag to 1; resuming home switches the main screen
		// to tab 3 and clears the flag to 0.
		assertEquals(1, MyApplication.getInstance().getTagIsGoWaybillActivity());
		HomeTest.resume(home);
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertEquals(0, MyApplication.getInstance().getTagIsGoWaybillActivity());
		JSONObject w = waybill("5012");
		// The backend stores the new waybill with status 10 and the order's fixed price.
		assertEquals("10", w.getString("waybillStatus"));
		assertEquals("6500", w.getString("price"));
	}

	/** 竞价（价格 "-1"）模式下的检查，然后提交竞价 */
	@Test
	public void bidOnAnUnpricedOrderAfterTheGrabChecks() throws Exception {
		signIn();
		// Order 5003 has no fixed price, so the screen asks for the driver's quote.
		GoodsDetailActivity detail = detail("5003");
		assertEquals("要求司机报价", text(detail, R.id.price_det_text));
		detail.findViewById(R.id.btn_ok).performClick();
		GrabSingleActivity grab = startNext(GrabSingleActivity.class);
		assertEquals("我要竞价", text(grab, R.id.btn_ok));
		View ok = grab.findViewById(R.id.btn_ok);
		EditText price = (EditText) grab.findViewById(R.id.price_ed);
		// Bid mode must show the price field with a real width.
		assertTrue(price.isShown() && price.getWidth() > 0);// 有地方输入报价
		// Starting from one truck, three taps make four.
		for (int i = 0; i < 3; i++) {
			grab.findViewById(R.id.btn_number_add).performClick();
		}
		ok.performClick();// 4 辆，货单只要 3 辆
		assertEquals("车辆数不能大于产品所需车辆数", ShadowToast.getTextOfLatestToast());
		// Back to three so the count check passes and the next check fails on the price.
		grab.findViewById(R.id.btn_number_sub).performClick();
		ok.performClick();
		assertEquals("请输入价钱", ShadowToast.getTextOfLatestToast());
		// Three decimals breaks the two-decimal rule; 88.5 then passes.
		price.setText("88.125");
		ok.performClick();
		assertEquals("价格只能保留两位小数", ShadowToast.getTextOfLatestToast());
		price.setText("88.5");
		ok.performClick();
		assertEquals("请输入车的装货量", ShadowToast.getTextOfLatestToast());
		((EditText) grab.findViewById(R.id.et_weight)).setText("20");
		ok.performClick();
		waitForToast("竞价提交成功");
		JSONObject w = waybill("5003");
		// The bid keeps the entered price, truck count and load, with the price unit per ton.
		assertEquals("88.5", w.getString("price"));
		assertEquals("3", w.getString("truckCount"));
		assertEquals("元/吨", w.getString("unit"));
		assertEquals("20", w.getString("load"));
	}

	@Test
	public void aClosedOrderCannotBeGrabbed() throws Exception {
		signIn();
		GoodsDetailActivity detail = detail("5013");
		// Order 5013 is closed; once its details load the button says so and stops taking clicks.
		waitFor(() -> text(detail, R.id.btn_ok).equals("抢单结束"));
		assertFalse(detail.findViewById(R.id.btn_ok).isClickable());
	}

	/** 详情页关注、取消关注；关注列表里取消 */
	@Test
	public void followAndUnfollowAShipper() throws Exception {
		signIn();
		GoodsDetailActivity detail = detail("5002");// 货主 2002
		assertEquals("加入关注", text(detail, R.id.btn_add_friend));
		detail.findViewById(R.id.btn_add_friend).performClick();
		waitForToast("关注成功");
		// The seeded driver already follows 2001, so the list grows to two.
		assertEquals(List.of("2001", "2002"), followed());
		// The same button toggles, so a second tap unfollows.
		detail.findViewById(R.id.btn_add_friend).performClick();
		waitForToast("取消成功");
		assertEquals(List.of("2001"), followed());
		// Followed again so the attention list has a row to cancel.
		detail.findViewById(R.id.btn_add_friend).performClick();
		waitForToast("关注成功");
		AttentionActivity attention = startTab(start(MainActivity.class), AttentionActivity.class);
		waitFor(() -> rows(attention) == 2);
		// Row 1 is the shipper just followed, since the list follows the backend order.
		View shipper = row(attention, 1);
		assertEquals("深圳鹏城货运", ((TextView) shipper.findViewById(R.id.tv_attention_name)).getText().toString());
		shipper.findViewById(R.id.btn_cancel_attention).performClick();
		waitForToast("取消关注");
		// The row leaves the list at once.
		assertEquals(1, rows(attention));
		assertEquals(List.of("2001"), followed());
	}

	/** 打电话：拨号界面，后台记下这次通话（其他界面共用 PublicMethod.callPhonePush） */
	@Test
	public void callingAShipperDialsAndTellsTheBackend() throws Exception {
		signIn();
		List<?> calls = calls();
		// calls returns the server's own list, so later entries show up in it without fetching
		// again.
		int before = calls.size();
		GoodsDetailActivity detail = detail("5002");
		detail.findViewById(R.id.btn_phone).performClick();
		Intent dial = nextStarted();
		// The button opens the dialer with the shipper's number rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
		// The call is reported to the backend in the background, hence the wait.
		waitFor(() -> calls.size() > before);
		Map<?, ?> call = (Map<?, ?>) calls.get(calls.size() - 1);
		// The backend records caller and callee by user id.
		assertEquals("1001", call.get("user"));
		assertEquals("2002", call.get("touser"));
	}

	@Test
	public void chatWithAFollowedShipperNeedsTheChatLogin() throws Exception {
		signIn();
		// 环信替身没有退出：直接清掉它的登录
		Field user = EMChat.class.getDeclaredField("user");
		// The field is private, so access has to be forced first.
		user.setAccessible(true);
		user.set(EMChat.getInstance(), null);
		AttentionActivity attention = startTab(start(MainActivity.class), AttentionActivity.class);
		waitFor(() -> rows(attention) > 0);
		View message = row(attention, 0).findViewById(R.id.ly_attention_message);
		message.performClick();
		// Without a chat login the tap only shows a toast and opens nothing.
		assertEquals("不能发送信息，请先退出再登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Logging in to the chat client lets the same tap open the chat screen.
		EMChat.getInstance().login("13800000000", "123456");
		message.performClick();
		Chat chat = startNext(Chat.class);
		// The chat screen gets the shipper's chat account in the account extra and shows the
		// shipper's name as its title.
		assertEquals("1013900000001", chat.getIntent().getStringExtra("account"));
		assertEquals("广州顺达物流", text(chat, R.id.tv_title));
		((EditText) chat.findViewById(R.id.ed_message)).setText("明天几点装货？");
		chat.findViewById(R.id.btn_send).performClick();
		ListView lv = chat.findViewById(R.id.lv_message);
		// Sending appends the message to the list and clears the input.
		assertEquals("明天几点装货？", lv.getAdapter().getItem(lv.getCount() - 1));
		assertEquals("", text(chat, R.id.ed_message));
	}

	/** 打开货单详情，等详情显示出来 */
	static GoodsDetailActivity detail(String manifestId) {
		// Opens the screen straight from an order id instead of through the home list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("manifestId", manifestId);
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, i);
		// Returns only once the order number shows, that is once the detail response has arrived.
		waitFor(() -> text(detail, R.id.good_order_num_text).equals(manifestId));
		return detail;
	}

	/** 后台里该司机关注的货主 */
	static List<String> followed() throws Exception {
		// Asks the backend for up to 50 shippers followed by driver 1001, the seeded driver.
		JSONArray a = post("{\"searchTruckpadroneFocus\":{\"token\":\"" + token() + "\",\"truckpadroneId\":\"1001\",\"pageSize\":\"50\"}}")
				.getJSONObject("searchTruckpadroneFocus").getJSONArray("rows");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			// Keeps backend order so tests can compare with List.of.
			ids.add(a.getJSONObject(i).getString("userId"));
		}
		return ids;
	}

	/** 后台里该货单最新的运单 */
	static JSONObject waybill(String manifestId) throws Exception {
		// Lists up to 50 of driver 1001's waybills, sending empty date and status fields.
		JSONArray a = post("{\"searchWaybills\":{\"token\":\"" + token() + "\",\"truckpadroneId\":\"1001\",\"date\":\"\",\"status\":\"\",\"pageSize\":\"50\"}}")
				.getJSONObject("searchWaybills").getJSONArray("rows");
		for (int i = 0; i < a.length(); i++) {
			// Returns the first row with this order id in backend order, or null if none has it.
			if (manifestId.equals(a.getJSONObject(i).getString("manifestId"))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	/** 后台记下的通话（sendPhoneInfo） */
	static List<?> calls() throws Exception {
		// Reads the server's private calls field; the list returned is the server's live one.
		Field f = server.getClass().getDeclaredField("calls");
		f.setAccessible(true);
		return (List<?>) f.get(server);
	}

	/** 详情没载入（货单已不在）时点抢单：不打开抢单页 */
	@Test
	public void grabbingBeforeTheDetailsLoadOpensNothing() throws Exception {
		signIn();
		GoodsDetailActivity detail = start(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("manifestId", "5999"));
		// 5999 is not a seeded order, so the detail request reports it missing.
		waitForToast("货单不存在");
		detail.findViewById(R.id.btn_ok).performClick();
		// With no details loaded the grab tap must launch nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pullingDownRightAfterComingBackShowsEachShipperOnce() throws Exception {
		signIn();
		AttentionActivity attention = startTab(start(MainActivity.class), AttentionActivity.class);
		waitFor(() -> rows(attention) > 0);
		// Pausing and resuming starts a reload while the first may still be running.
		HomeTest.resume(attention);
		// Each load shows a progress dialog; keeping both lets the test wait until both loads
		// finish.
		Dialog first = ShadowDialog.getLatestDialog();
		HomeTest.pull(attention, false);
		Dialog second = ShadowDialog.getLatestDialog();
		waitFor(() -> !first.isShowing() && !second.isShowing());
		// Overlapping loads must not list a shipper twice, so the row count equals the backend's.
		assertEquals(followed().size(), rows(attention));
	}
}
