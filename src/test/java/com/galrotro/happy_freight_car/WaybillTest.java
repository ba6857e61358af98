/*
 * Tests the waybill tab and the screens it opens: filtering by state and date, cancelling a grab,
 * uploading a receipt and confirming delivery, confirming a refund, rating a shipper, and the
 * history list. The static helpers are shared with other tests. waybillTab signs in and waits for
 * six rows, and rows, position, tap and label read and click list rows through the adapter. back
 * hands a finished activity's result to its caller, and waybill reads a stored waybill by posting
 * searchWaybillInfo. pickPhoto walks the picker, Gallery and the crop screen, with Gallery
 * answering every media query with one file. Later tests cover leaving and returning while
 * requests run, unreadable images, and repeated uploads.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_main.MyApplication;
import com.galrotro.happy_freight_car.activity_main.WaybillActivity;
import com.galrotro.happy_freight_car.activity_my_info.EvaluationActivity;
import com.galrotro.happy_freight_car.activity_my_info.HistoryActivity;
import com.galrotro.happy_freight_car.activity_waybill.DeliveryDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.GrabSingleDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.ScreenActivity;
import com.galrotro.happy_freight_car.activity_waybill.StateWayBillActivity;
import com.galrotro.happy_freight_car.activity_waybill.TransportDetailActivity;
import com.galrotro.happy_freight_car.activity_waybill.ZoomImageActivity;
import com.galrotro.happy_freight_car.entity.Waybill;
import com.galrotro.happy_freight_car.utils.RequestListener;
import com.galrotro.happy_freight_car.utils.UpLoadPicture;
import com.galrotro.happy_freight_car.view.WheelView2;
import com.galrotro.happy_freight_car.view.ZoomActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Year;
import java.util.Random;

/** 任务14-19：运单标签页、筛选、取消、签收单上传、退款、评价、历史运单 */
public class WaybillTest extends AppTest {

	@Test
	public void waybillTabFiltersByStateAndDate() throws Exception {
		signIn();
		WaybillActivity w = startTab(start(MainActivity.class), WaybillActivity.class);
		PullToRefreshListView list = w.findViewById(R.id.waybillListView);
		// rows lists waybill numbers in adapter order, so this fixes both the content and the
		// order of the first page.
		waitFor(() -> rows(list).equals("8006 8001 8002 8003 8004 8005"));
		// pullUp calls the listener directly; with six rows there is no next page.
		pullUp(list);
		waitForToast("没有更多数据");
		w.findViewById(R.id.llyt_screen).performClick();
		// The request is kept so back can later deliver the filter result to the tab.
		IntentForResult toScreen = shadowOf(w).getNextStartedActivityForResult();
		ScreenActivity screen = start(ScreenActivity.class, toScreen.intent);
		TextView state = screen.findViewById(R.id.tv_state);
		// Row index 3 picks 已完成, whose code comes back as 40 below.
		chooseState(screen, 3);
		assertEquals("已完成", state.getText().toString());
		// 再开状态页，不点行直接确定：名字也带回来（F5）
		chooseState(screen, -1);
		assertEquals("已完成", state.getText().toString());
		screen.findViewById(R.id.llyt_date_choose).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView2) d.findViewById(R.id.wheel_month)).setCurrentItem(11);
		((WheelView2) d.findViewById(R.id.wheel_day)).setCurrentItem(5);
		// Month index 11 and day index 5 give the 6th of December.
		d.findViewById(R.id.ly_calendar_sure).performClick();
		String date = Year.now() + "-12-06";
		assertEquals(date, ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
		// Confirming sets the result that carries the chosen state's code.
		screen.findViewById(R.id.tv_content).performClick();
		assertEquals("40", shadowOf(screen).getResultIntent().getStringExtra("stateCode"));
		// Delivers the filter result to the tab before the tab resumes.
		back(w, toScreen, screen);
		// 回到标签页：暂停后恢复，重新加载
		getInstrumentation().callActivityOnPause(w);
		getInstrumentation().callActivityOnResume(w);
		// 种子运单都在 2026 年，DateDialog 只给今年
		String want = date.equals("2026-12-06") ? "8004" : "";
		View prompt = w.findViewById(R.id.tv_prompt);
		// With no match the list is empty and the empty prompt shows; with a match the prompt is
		// hidden.
		waitFor(() -> rows(list).equals(want) && prompt.getVisibility() == (want.isEmpty() ? View.VISIBLE : View.GONE));
	}

	@Test
	public void cancelAWaybillBeingGrabbed() throws Exception {
		PullToRefreshListView list = waybillTab();
		// 8001 is still being grabbed, so it opens the grab detail screen.
		tap(list, "8001");
		GrabSingleDetailActivity detail = startNext(GrabSingleDetailActivity.class);
		detail.findViewById(R.id.tv_content).performClick();
		// The positive button confirms the cancel dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitForToast("运单取消成功");
		assertTrue(detail.isFinishing());
		// After the cancel the backend stores status 50.
		assertEquals("50", waybill("8001").getString("waybillStatus"));
	}

	@Test
	public void uploadTheReceiptAndConfirmDelivery() throws Exception {
		PullToRefreshListView list = waybillTab();
		tap(list, "8002");
		TransportDetailActivity t = startNext(TransportDetailActivity.class);
		waitFor(() -> "8002".equals(((TextView) t.findViewById(R.id.tv_waybillId)).getText().toString()));
		t.findViewById(R.id.iv_receipt).performClick();
		// Picking and cropping hand a bitmap back to the screen, which starts the upload.
		pickPhoto(t);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog closes when the upload ends; confirming before that would find no
		// receipt.
		waitFor(() -> !progress.isShowing());
		t.findViewById(R.id.btn_finish).performClick();
		waitForToast("交易成功");
		assertTrue(t.isFinishing());
		// Confirming delivery also starts a service in this app's package with tagGPS set to
		// gps_end.
		Intent gps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(t.getPackageName(), gps.getPackage());
		assertEquals("gps_end", gps.getStringExtra("tagGPS"));
		JSONObject b = waybill("8002");
		assertEquals("30", b.getString("waybillStatus"));
		// The stored receiveImage name must be served by the image server, which proves the file
		// was uploaded.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8082/images/" + b.getString("receiveImage")).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void finishedWaybillConfirmsTheRefundAndZoomsTheReceipt() throws Exception {
		PullToRefreshListView list = waybillTab();
		tap(list, "8004");
		DeliveryDetailActivity d = startNext(DeliveryDetailActivity.class);
		assertEquals("已完成", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		View refund = d.findViewById(R.id.llyt_refund);
		// Refund details load asynchronously, and their section is shown only once they arrive.
		waitFor(() -> refund.getVisibility() == View.VISIBLE);
		assertEquals("部分纸箱破损", ((TextView) d.findViewById(R.id.tv_reason_description)).getText().toString());
		ImageView receipt = d.findViewById(R.id.iv_receipt);
		// The receipt is fetched asynchronously; until it arrives the drawable is not a
		// BitmapDrawable.
		waitFor(() -> receipt.getDrawable() instanceof BitmapDrawable);
		receipt.performClick();
		ZoomImageActivity zoom = startNext(ZoomImageActivity.class);
		assertNotNull(((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.zoom_image_view)).getDrawable()).getBitmap());
		d.findViewById(R.id.btn_confirmation_refund).performClick();
		waitForToast("确认退款成功");
		// After the refund is confirmed the backend stores processStatus 2.
		assertEquals("2", waybill("8004").getString("processStatus"));
	}

	@Test
	public void rateTheShipperFromTheHistory() throws Exception {
		signIn();
		HistoryActivity h = start(HistoryActivity.class);
		PullToRefreshListView list = h.findViewById(R.id.listView);
		// History lists only 8004 and 8005 of the tab's six waybills.
		waitFor(() -> rows(list).equals("8004 8005"));
		TextView label = label(list, "8005");
		assertTrue(label.getVisibility() == View.VISIBLE && label.getText().toString().equals("待评价"));
		label.performClick();
		// The label click started EvaluationActivity, and startNext builds it from that intent.
		EvaluationActivity e = startNext(EvaluationActivity.class);
		waitFor(() -> ((TextView) e.findViewById(R.id.tv_name)).length() > 0);
		e.findViewById(R.id.iv_stars4).performClick();
		((TextView) e.findViewById(R.id.et_content)).setText("准时付款");
		e.findViewById(R.id.btn_submit).performClick();
		waitForToast("评价提交成功");
		assertEquals("4", waybill("8005").getString("evaluation"));
		// Checks the total that searchEvaluateNumber reports for id 1001 and type 1 after this
		// rating.
		assertEquals(0, post("{\"searchEvaluateNumber\":{\"token\":\"" + token() + "\",\"id\":\"1001\",\"type\":\"1\"}}")
				.getJSONObject("searchEvaluateNumber").getInt("total"));
	}

	@Test
	public void historyListsFinishedWaybills() throws Exception {
		signIn();
		HistoryActivity h = start(HistoryActivity.class);
		PullToRefreshListView list = h.findViewById(R.id.listView);
		waitFor(() -> rows(list).equals("8004 8005"));
		TextView label = label(list, "8004");
		assertTrue(label.getVisibility() == View.VISIBLE && label.getText().toString().equals("已评价"));
		tap(list, "8004");
		Intent i = nextStarted();
		assertEquals(DeliveryDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("8004", i.getStringExtra("waybillId"));
		// The history path sends flag "1", which the waybill tab path leaves out.
		assertEquals("1", i.getStringExtra("flag"));
	}

	/** 登录后的运单标签页，等第一页出来 */
	static PullToRefreshListView waybillTab() throws Exception {
		signIn();
		WaybillActivity w = startTab(start(MainActivity.class), WaybillActivity.class);
		PullToRefreshListView list = w.findViewById(R.id.waybillListView);
		// Waits for six rows, the full first page for the default user.
		waitFor(() -> rows(list).split(" ").length == 6);
		return list;
	}

	/** 状态页：点第 row 行（-1 不点）再确定，结果交回筛选页 */
	private static void chooseState(ScreenActivity screen, int row) {
		screen.findViewById(R.id.llyt_state_choose).performClick();
		IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		StateWayBillActivity s = start(StateWayBillActivity.class, req.intent);
		ListView states = s.findViewById(R.id.stateListView);
		waitFor(() -> states.getAdapter() != null);
		// -1 skips the row click, to test confirming with whatever the state screen already holds.
		if (row >= 0) {
			states.performItemClick(null, row, row);
		}
		s.findViewById(R.id.tv_content).performClick();
		// Hands the state result back to the filter screen, as a real return would.
		back(screen, req, s);
	}

	/** 把 callee 设的结果交回 caller */
	static void back(Activity caller, IntentForResult req, Activity callee) {
		// The callee must have called finish, otherwise its result would never reach the caller.
		assertTrue(callee.isFinishing());
		// Passing the original request intent lets the caller match the result to its request
		// code.
		shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** PictureDialog 已打开：从相册选一张方图，ZoomActivity 裁剪确定，结果交回 host */
	static void pickPhoto(Activity host) throws Exception {
		// Chooses the gallery option in the PictureDialog, which must already be open.
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_picture).performClick();
		IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
		// Gallery reads this static field, so it must be set before the provider is queried.
		Gallery.photo = new File(host.getCacheDir(), "photo.jpg");
		// A solid blue square of 600 by 600 pixels, written as a JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers Gallery under the media authority, so the content Uri below resolves to it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Receiving the picked image starts the crop screen for a result.
		IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		ZoomActivity zoom = start(ZoomActivity.class, crop.intent);
		zoom.findViewById(R.id.btn_ok).performClick();
		back(host, crop, zoom);
	}

	/** 相册的替身：每个图片 Uri 都是 photo 这个文件 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that each test can point every query at its own file before the activity reads
		 * it.
		 */
		static File photo;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with only the DATA column, holding the file path the activity reads.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets setupContentProvider finish creating the provider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 列表显示的运单号，空格分开 */
	static String rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		StringBuilder s = new StringBuilder();
		// A null adapter gives an empty string, so waitFor can poll before the list exists without
		// throwing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Null items, such as the list header, are skipped.
			if (a.getItem(i) != null) {
				// Builds a fresh view for each item and reads its waybill number.
				View v = a.getView(i, null, lv);
				s.append(s.length() > 0 ? " " : "").append(((TextView) v.findViewById(R.id.tv_waybillNum)).getText());
			}
		}
		return s.toString();
	}

	/** 运单号为 id 的行（列表头占第 0 行） */
	static int position(PullToRefreshListView list, String id) {
		// These are adapter positions, so they work directly with performItemClick and getView.
		ListAdapter a = list.getRefreshableView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// getWaybillId is called by reflection, so any item type that has that method matches.
			if (a.getItem(i) != null && id.equals(ReflectionHelpers.callInstanceMethod(a.getItem(i), "getWaybillId"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	static View rowView(PullToRefreshListView list, String id) {
		ListView lv = list.getRefreshableView();
		// Builds a new view for the row instead of taking the one on screen, so it reflects only
		// the adapter's data.
		return lv.getAdapter().getView(position(list, id), null, lv);
	}

	/** 行里的评价标签 */
	static TextView label(PullToRefreshListView list, String id) {
		return rowView(list, id).findViewById(R.id.tv_state_evaluation);
	}

	static void tap(PullToRefreshListView list, String id) {
		int p = position(list, id);
		// Clicking by adapter position runs the item click listener without the row being laid
		// out.
		list.getRefreshableView().performItemClick(null, p, p);
	}

	/**
	 * Calls the list's pull-up listener through its private field, skipping the touch gesture.
	 */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshListView list) {
		((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
	}

	/** 后台存的运单 */
	static JSONObject waybill(String id) throws Exception {
		// Uses the current token, so the caller must be signed in.
		return post("{\"searchWaybillInfo\":{\"token\":\"" + token() + "\",\"waybillId\":\"" + id + "\"}}").getJSONObject("searchWaybillInfo");
	}

	@Test
	public void historyReturnTellsTheListItsRowsWentAway() throws Exception {
		signIn();
		// A controller lets the test drive pause, stop and restart itself.
		ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
		PullToRefreshListView list = c.get().findViewById(R.id.listView);
		waitFor(() -> rows(list).equals("8004 8005"));
		c.pause().stop().restart();// 回到界面，重新加载还没回来
		ListView lv = list.getRefreshableView();
		// Checked right after restart, while the reload is still out.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());// 否则排版时 ListView 抛 IllegalStateException
	}

	@Test
	public void historyPullDownThenReturnListsEachRowOnce() throws Exception {
		signIn();
		ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
		PullToRefreshListView list = c.get().findViewById(R.id.listView);
		waitFor(() -> rows(list).equals("8004 8005"));
		// Starts a pull-down reload, then the screen is left and reopened before it answers.
		pullDown(list);
		c.pause().stop().restart().resume();// 下拉的请求还没回来就离开又回来
		// All progress dialogs closed means every reload in flight has finished.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The overlapping reloads must not add the rows twice.
		assertEquals("8004 8005", rows(list));
	}

	@SuppressWarnings("unchecked")
	static void pullDown(PullToRefreshListView list) {
		((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener2")).onPullDownToRefresh(list);
	}

	@Test
	public void aCameraThatWroteNoPhotoStartsNoCrop() throws Exception {
		// receiptPicker leaves the PictureDialog open.
		TransportDetailActivity t = receiptPicker();
		// Scanner answers the media scan call, so the camera path reaches its own image read.
		Robolectric.setupContentProvider(Scanner.class, "media");
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_camera).performClick();
		IntentForResult shot = shadowOf(t).getNextStartedActivityForResult();
		// RESULT_OK with no data, and the camera wrote no file.
		shadowOf(t).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitForToast("图片读取失败");
		// No crop screen starts after the failed read.
		assertNull(shadowOf(t).getNextStartedActivityForResult());
	}

	@Test
	public void aPickedFileThatIsNoImageStartsNoCrop() throws Exception {
		TransportDetailActivity t = receiptPicker();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_picture).performClick();
		IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
		Gallery.photo = new File(t.getCacheDir(), "note.txt");
		Files.writeString(Gallery.photo.toPath(), "不是图片");
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		waitForToast("图片读取失败");
		assertNull(shadowOf(t).getNextStartedActivityForResult());
	}

	@Test
	public void aGalleryRowWithoutAFilePathStartsNoCrop() throws Exception {
		TransportDetailActivity t = receiptPicker();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_picture).performClick();
		IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://gallery/photo/1");
		// galleryRow(null) gives a cursor row whose path is null.
		shadowOf(t.getContentResolver()).setCursor(uri, RegisterTest.galleryRow(null));// 有这一行，但没有文件路径
		shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("图片读取失败");
		assertNull(shadowOf(t).getNextStartedActivityForResult());
	}

	/** 运输中的 8002 详情页，点签收单打开 PictureDialog */
	private static TransportDetailActivity receiptPicker() throws Exception {
		signIn();
		Waybill w = new Waybill();
		w.setWaybillId("8002");
		// Only the id is set on the Waybill extra; the screen loads the rest itself.
		TransportDetailActivity t = start(TransportDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransportDetailActivity.class).putExtra("Waybill", w));
		t.findViewById(R.id.iv_receipt).performClick();
		// Turned off after the dialog opens and before any image is read.
		ShadowBitmapFactory.setAllowInvalidImageData(false);// 真机解不出不是图片的数据
		return t;
	}

	/** 媒体库的替身：相机的输出文件交给它扫描时，仍用原来的文件 Uri */
	public static class Scanner extends Gallery {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every provider call gets an empty Bundle back.
			return new Bundle();
		}
	}

	@Test
	public void scrollingRightAfterComingBackDoesNotCrash() throws Exception {
		PullToRefreshListView list = waybillTab();
		// Resuming starts a reload, and scrolling right away must not reach rows the reload has
		// replaced.
		HomeTest.resume((Activity) list.getContext());
		// 2000 pixels scrolls past all six rows.
		list.getRefreshableView().scrollListBy(2000);
		waitFor(() -> rows(list).split(" ").length == 6);
	}

	@Test
	public void scrollingRightAfterPullingDownDoesNotCrash() throws Exception {
		PullToRefreshListView list = waybillTab();
		pullDown(list);
		list.getRefreshableView().scrollListBy(2000);
		waitFor(() -> rows(list).split(" ").length == 6);
	}

	@Test
	public void comingBackTwiceBeforeTheListLoadsShowsEachWaybillOnce() throws Exception {
		PullToRefreshListView list = waybillTab();
		HomeTest.resume((Activity) list.getContext());
		Dialog first = ShadowDialog.getLatestDialog();
		// A second resume arrives before the first reload has answered.
		HomeTest.resume((Activity) list.getContext());
		Dialog second = ShadowDialog.getLatestDialog();
		// Both reloads must finish before the rows are counted.
		waitFor(() -> !first.isShowing() && !second.isShowing());
		// Six rows, not twelve: the two reloads must not both add their rows.
		assertEquals(6, rows(list).split(" ").length);
	}

	@Test
	public void aRefusedNextPageClosesTheRefresh() throws Exception {
		// 有10张运单的新司机：第一页满了，还能上拉
		register("13700000002");
		signIn("13700000002");
		// Ten grabs of manifest 5002 give this driver ten waybills, one full page.
		for (int i = 0; i < 10; i++) {
			post("{\"grabManifest\":{\"token\":\"" + token() + "\",\"truckpadroneId\":\"" + get("userId")
					+ "\",\"manifestId\":\"5002\",\"truckCount\":\"1\",\"price\":\"8500\"}}");
		}
		WaybillActivity w = startTab(start(MainActivity.class), WaybillActivity.class);
		PullToRefreshListView list = w.findViewById(R.id.waybillListView);
		waitFor(() -> rows(list).split(" ").length == 10);
		put("token", "expired");// 会话失效
		// Puts the list into its refreshing state, as after a pull.
		list.setRefreshing(false);
		pullUp(list);
		waitForToast("登录已失效，请重新登录");
		// Refreshing must end after the refused page.
		waitFor(() -> !list.isRefreshing());
	}

	@Test
	public void aSecondUploadIsCompressedLikeTheFirst() throws Exception {
		signIn();
		// 有噪点的照片：大于100K，要降质量
		int[] px = new int[600 * 600];
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			px[i] = 0xff000000 | r.nextInt(0xffffff);
		}
		// upload takes no bitmap, so the cropped bitmap is set on MyApplication first.
		MyApplication.getInstance().setCropResultBitmap(Bitmap.createBitmap(px, 600, 600, Bitmap.Config.ARGB_8888));
		UpLoadPicture up = new UpLoadPicture(RuntimeEnvironment.getApplication());
		// Two uploads of the same bitmap must store the same number of bytes, so the second is
		// compressed like the first.
		assertEquals(upload(up), upload(up));
	}

	/** 上传裁剪好的图片，返回后台存下的字节数 */
	static int upload(UpLoadPicture up) throws Exception {
		// The one-element array lets the anonymous listener hand the reply back.
		JSONObject[] reply = new JSONObject[1];
		up.upLoadImage(new RequestListener() {
			@Override
			public void onComplete(JSONObject result) {
				reply[0] = result;
			}

			// Failures are ignored, so a failed upload leaves reply null and waitFor keeps
			// waiting.
			@Override
			public void onFail(String code) {
			}
		});
		waitFor(() -> reply[0] != null);
		String path = reply[0].getJSONObject("uploadImage").getString("imagePath");
		// The byte length of the served file is the size the backend stored.
		return new URL("http://127.0.0.1:8082/images/" + path).openStream().readAllBytes().length;
	}
}
