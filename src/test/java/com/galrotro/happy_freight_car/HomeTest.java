/*
 * Robolectric tests for the home tab: paging and reloading the goods list and switching to
 * frequent cities, sharing the app, publishing the truck and the banner that follows, an
 * unauthenticated driver being refused, saving the publish screen twice, and switching list tabs
 * before a load returns. Static helpers, also used by other test classes, open home under
 * MainActivity, read a text view, get the latest popup, pause and resume an activity, count, build
 * and tap list rows, and fire the pull-to-refresh listener.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galrotro.happy_freight_car.activity_home.ReleaseCarActivity;
import com.galrotro.happy_freight_car.activity_main.HomeActivity;
import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

/** 首页：货源列表（任务5）、分享（任务12）、发布车源与横幅（任务13）、认证门槛 */
public class HomeTest extends AppTest {

	@Test
	public void goodsListPagesSwitchesToFrequentCitiesAndReloads() throws Exception {
		signIn();
		HomeActivity home = home();
		waitFor(() -> rows(home) == 10);
		// Pulling up loads page two, adding six rows.
		pull(home, true);
		waitFor(() -> rows(home) == 16);
		// 第2页只有6行：分页到此为止，不再请求
		pull(home, true);
		// A further pull up only shows a toast and leaves the sixteen rows.
		waitForToast("没有更多数据");
		assertEquals(16, rows(home));
		// Pulling down reloads the first page, dropping page two.
		pull(home, false);
		waitFor(() -> rows(home) == 10);
		// The right tab loads the frequent-cities list of eight rows.
		home.findViewById(R.id.ly_right).performClick();
		waitFor(() -> rows(home) == 8);
	}

	@Test
	public void sharesTheAppToOnePlatform() throws Exception {
		signIn();
		HomeActivity home = home();
		// Cleared so the count covers only this test's share.
		OnekeyShare.shared.clear();
		home.findViewById(R.id.img_home_type).performClick();
		// Opens the share chooser, then picks one platform.
		popup().findViewById(R.id.llyt_share_choose).performClick();
		popup().findViewById(R.id.llyt_qq).performClick();
		waitForToast("分享成功!");
		assertEquals(1, OnekeyShare.shared.size());
		// Each recorded share holds the platform name first.
		assertEquals(QQ.NAME, OnekeyShare.shared.get(0)[0]);
	}

	@Test
	public void publishingTheTruckChangesTheBanner() throws Exception {
		signIn();
		HomeActivity home = home();
		TextView banner = home.findViewById(R.id.car_status_text);
		assertEquals("您还没有发布过车源", banner.getText().toString());
		home.findViewById(R.id.btn_update_car_status).performClick();
		ReleaseCarActivity release = startNext(ReleaseCarActivity.class);
		release.findViewById(R.id.ly_release_car_city).performClick();
		SearchTest.pickCity(2, 1);// 广东 深圳
		assertEquals("深圳", text(release, R.id.city_name));
		release.findViewById(R.id.tv_content).performClick();
		waitForToast("成功");
		// Publishing stores isPublish 1, which the banner reads on resume.
		assertEquals("1", get("isPublish"));
		resume(home);
		assertEquals("您已发布空车状态", banner.getText().toString());
		JSONObject src = post("{\"searchTruckSource\":{\"token\":\"" + token() + "\",\"truckpadroneId\":\"1001\"}}");
		// The backend stores the area code of the picked city.
		assertEquals("440300", src.getJSONObject("searchTruckSource").getString("area"));
		// 再点：改成有货
		home.findViewById(R.id.btn_update_car_status).performClick();
		ReleaseCarActivity edit = startNext(ReleaseCarActivity.class);
		View state = edit.findViewById(R.id.btn_is_null_car);
		// Waits for the state button's tag to read 1 before toggling it and saving.
		waitFor(() -> "1".equals(state.getTag()));
		state.performClick();
		edit.findViewById(R.id.tv_content).performClick();
		// Saving the toggled state stores carState 0.
		waitFor(() -> "0".equals(get("carState")));
		resume(home);
		assertEquals("您未发布车源", banner.getText().toString());
	}

	@Test
	public void anUnauthenticatedDriverCannotOpenAGoodsRow() throws Exception {
		// 新注册的司机还没通过认证
		register("13700000001");
		// Signs in as the driver just registered.
		signIn("13700000001");
		HomeActivity home = home();
		waitFor(() -> rows(home) == 10);
		tapRow(home, 0);
		// The tap is refused with a toast and no screen opens.
		waitForToast("您未通过认证，不能抢单");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static HomeActivity home() {
		// Hosts home under a freshly started main activity.
		return startTab(start(MainActivity.class), HomeActivity.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View popup() {
		// Content view of the latest popup window the app showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 从别的界面回到这一页：暂停再恢复 */
	static void resume(Activity a) {
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Pause then resume runs the activity's resume logic as on coming back.
		i.callActivityOnPause(a);
		i.callActivityOnResume(a);
	}

	static PullToRefreshListView list(Activity a) {
		return a.findViewById(R.id.listView);
	}

	/** 列表的数据行数（不算下拉、上拉的头尾） */
	static int rows(Activity a) {
		ListView lv = list(a).getRefreshableView();
		// No adapter yet means no rows; the header and footer views the refresh list adds are
		// taken off the count.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 第 i 个数据行的视图（由列表的适配器生成，带着它的点击监听） */
	static View row(Activity a, int i) {
		ListView lv = list(a).getRefreshableView();
		// Builds a fresh row view with no recycled view; adapter positions include headers, so the
		// data index is shifted.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static void tapRow(Activity a, int i) {
		ListView lv = list(a).getRefreshableView();
		int p = i + lv.getHeaderViewsCount();
		// Runs the list's item click listener as a real tap would, with the adapter position and
		// id.
		lv.performItemClick(row(a, i), p, lv.getAdapter().getItemId(p));
	}

	/** 拉列表到头：up 为上拉（下一页），否则下拉（刷新） */
	@SuppressWarnings("unchecked")
	static void pull(Activity a, boolean up) throws Exception {
		PullToRefreshListView list = list(a);
		// The listener is private in the library's base class, so it is read by reflection and
		// called directly instead of simulating a pull gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		OnRefreshListener2<ListView> l = (OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** 发布车源成功后在同一页再点保存：再发布一次 */
	@Test
	public void savingTwiceOnThePublishScreen() throws Exception {
		signIn();
		// Sets isPublish to 0 before the screen opens.
		put("isPublish", "0");
		ReleaseCarActivity release = start(ReleaseCarActivity.class);
		release.findViewById(R.id.ly_release_car_city).performClick();
		SearchTest.pickCity(2, 1);// 广东 深圳
		release.findViewById(R.id.tv_content).performClick();
		waitForToast("成功");
		// Reset so the second wait needs a new success toast, not the first.
		ShadowToast.reset();
		release.findViewById(R.id.tv_content).performClick();
		waitForToast("成功");
	}

	@Test
	public void switchingBackBeforeTheOtherTabLoadsShowsOnlyThisTab() throws Exception {
		signIn();
		HomeActivity home = home();
		waitFor(() -> rows(home) == 10);
		// Starts the right tab's load, then switches back before it returns.
		home.findViewById(R.id.ly_right).performClick();
		Dialog right = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.ly_left).performClick();
		Dialog left = ShadowDialog.getLatestDialog();
		// Waits until both loads' dialogs have closed.
		waitFor(() -> !right.isShowing() && !left.isShowing());
		// The late right-tab reply must not replace the left list, so ten rows stay.
		assertEquals(10, rows(home));
	}
}
