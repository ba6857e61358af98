/*
 * Checks rules that the waybill screens enforce. The date dialog fits the day wheel to the chosen
 * month, and the filter and state screens refuse to confirm without a state. Delivery needs an
 * uploaded receipt, a rating needs both stars and text, and each list row opens the screen that
 * matches its status. Helpers from WaybillTest sign in, open the waybill tab, click rows and read
 * stored waybills back from the backend, so each refusal is also checked against stored data.
 * refuses clears earlier toasts before clicking, so an old message cannot satisfy the check.
 */
package com.galrotro.happy_freight_car;

import static com.galrotro.happy_freight_car.WaybillTest.rowView;
import static com.galrotro.happy_freight_car.WaybillTest.tap;
import static com.galrotro.happy_freight_car.WaybillTest.waybill;
import static com.galrotro.happy_freight_car.WaybillTest.waybillTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.activity_home.GoodsDetailActivity;
import com.galrotro.happy_freight_car.activity_my_info.EvaluationActivity;
import com.galrotro.happy_freight_car.activity_waybill.DeliveryDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.ScreenActivity;
import com.galrotro.happy_freight_car.activity_waybill.StateWayBillActivity;
import com.galrotro.happy_freight_car.activity_waybill.TransportDetailActivity;
import com.galrotro.happy_freight_car.view.WheelView2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;

/** 运单各界面依靠的规则：日期天数、必选状态、签收单、评价检查、按状态打开的界面 */
public class RulesWaybillTest extends AppTest {

	@Test
	public void dateDialogGivesEachMonthItsDays() {
		ScreenActivity screen = start(ScreenActivity.class);
		screen.findViewById(R.id.llyt_date_choose).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The wheels belong to the dialog, not the activity, so they are looked up on the dialog.
		WheelView2 month = d.findViewById(R.id.wheel_month), day = d.findViewById(R.id.wheel_day);
		// Wheel indexes start at 0: month 0 is January, and day item 30 is the 31st.
		month.setCurrentItem(0);
		assertEquals(31, day.getAdapter().getItemsCount());
		day.setCurrentItem(30);
		// 换月后日回到 1 号，不会出现 4 月 31 日
		month.setCurrentItem(3);
		assertEquals(30, day.getAdapter().getItemsCount());
		assertEquals(0, day.getCurrentItem());
		month.setCurrentItem(1);
		// The February count follows the current year because the dialog only offers this year.
		assertEquals(Year.now().isLeap() ? 29 : 28, day.getAdapter().getItemsCount());
		d.findViewById(R.id.ly_calendar_sure).performClick();
		// The confirmed date is written as year-MM-DD with zero padding: month index 1 and day
		// index 0 give -02-01.
		assertEquals(Year.now() + "-02-01", ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
	}

	@Test
	public void aStateMustBeChosen() throws Exception {
		signIn();
		ScreenActivity screen = start(ScreenActivity.class);
		// Confirming with no state chosen only shows a toast and leaves the screen open.
		refuses(screen.findViewById(R.id.tv_content), "请选择运单状态");
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.llyt_state_choose).performClick();
		// The state screen is requested for a result, and the test builds it from the captured
		// intent.
		StateWayBillActivity s = start(StateWayBillActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
		ListView states = s.findViewById(R.id.stateListView);
		// Waits for the states to load, so the refusal happens with rows present but none picked.
		waitFor(() -> states.getAdapter() != null);
		refuses(s.findViewById(R.id.tv_content), "请选择运单状态");
		assertFalse(s.isFinishing());
		// “不限”：空状态、空日期
		screen.findViewById(R.id.llyt_unlimited).performClick();
		Intent r = shadowOf(screen).getResultIntent();
		// The unlimited choice finishes with result code 12. Joining the two extras gives "" only
		// when both are present and empty, because a missing extra would add "null".
		assertEquals(12, shadowOf(screen).getResultCode());
		assertEquals("", r.getStringExtra("stateCode") + r.getStringExtra("date"));
	}

	@Test
	public void deliveryNeedsAReceipt() throws Exception {
		// 8002 opens the transport detail screen; its stored status is 20 both before and after
		// the refused click.
		tap(waybillTab(), "8002");
		TransportDetailActivity t = startNext(TransportDetailActivity.class);
		// Waits until the detail request has filled in the waybill id, so the button acts on a
		// loaded waybill.
		waitFor(() -> "8002".equals(((TextView) t.findViewById(R.id.tv_waybillId)).getText().toString()));
		refuses(t.findViewById(R.id.btn_finish), "请上传签收单照片");
		// Reading the backend confirms that the refused click sent no status change.
		assertEquals("20", waybill("8002").getString("waybillStatus"));
	}

	@Test
	public void ratingNeedsScoreAndContent() throws Exception {
		signIn();
		EvaluationActivity e = start(EvaluationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class).putExtra("waybillId", "8005"));
		TextView content = e.findViewById(R.id.et_content);
		// A shipper name on screen shows the detail request has finished, so later clicks act on
		// loaded data.
		waitFor(() -> ((TextView) e.findViewById(R.id.tv_name)).length() > 0);
		content.setText("准时付款");
		// Text is filled in first so that the missing score is the only failure.
		refuses(e.findViewById(R.id.btn_submit), "请给货主评分");
		e.findViewById(R.id.iv_stars3).performClick();
		// Content made only of spaces counts as empty.
		content.setText("  ");
		refuses(e.findViewById(R.id.btn_submit), "请填写评价内容");
		// The stored evaluation is still -1, so neither refused submit reached the backend.
		assertEquals("-1", waybill("8005").getString("evaluation"));
	}

	@Test
	public void eachRowStatusOpensItsScreen() throws Exception {
		PullToRefreshListView list = waybillTab();
		tap(list, "8003");
		DeliveryDetailActivity d = startNext(DeliveryDetailActivity.class);
		// Opened from the waybill tab, the delivery detail gets no flag extra; from history it
		// gets flag "1".
		assertFalse(d.getIntent().hasExtra("flag"));
		assertEquals("已运达", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		// 8006 opens the goods detail for its manifest rather than a waybill screen.
		tap(list, "8006");
		Intent goods = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("5007", goods.getStringExtra("manifestId"));
		// “待评价”只在已完成且未评价的行
		assertEquals(View.GONE, rowView(list, "8004").findViewById(R.id.tv_state_evaluation).getVisibility());
		assertEquals(View.GONE, rowView(list, "8003").findViewById(R.id.tv_state_evaluation).getVisibility());
		// Clicking the label, not the row, opens the rating screen for that waybill.
		rowView(list, "8005").findViewById(R.id.tv_state_evaluation).performClick();
		Intent rate = nextStarted();
		assertEquals(EvaluationActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("8005", rate.getStringExtra("waybillId"));
	}

	/** 点 v 只得到提示 text */
	private static void refuses(View v, String text) {
		// Reset first so an earlier toast with the same text cannot pass the check.
		ShadowToast.reset();
		v.performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** 重拍签收单上传失败：不能拿上一张去确认收货 */
	@Test
	public void aFailedReceiptUploadDoesNotConfirmWithTheOldOne() throws Exception {
		tap(waybillTab(), "8002");
		TransportDetailActivity t = startNext(TransportDetailActivity.class);
		waitFor(() -> "8002".equals(((TextView) t.findViewById(R.id.tv_waybillId)).getText().toString()));
		t.findViewById(R.id.iv_receipt).performClick();
		WaybillTest.pickPhoto(t);
		// The upload shows a progress dialog, and waiting for it to close means the first receipt
		// was stored.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Keeps the working token so it can be restored after the refused upload.
		String token = token();
		put("token", "stale");// 第二张被后台拒绝
		t.findViewById(R.id.iv_receipt).performClick();
		WaybillTest.pickPhoto(t);
		waitForToast("登录已失效，请重新登录");
		// With the token restored, the refusal below can only come from the receipt, not from the
		// session.
		put("token", token);
		// After a failed replacement the earlier receipt no longer counts, so confirming is
		// refused.
		refuses(t.findViewById(R.id.btn_finish), "请上传签收单照片");
		assertEquals("20", waybill("8002").getString("waybillStatus"));
	}
}
