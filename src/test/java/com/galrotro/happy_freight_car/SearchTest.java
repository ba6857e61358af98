/*
 * Drives the goods search from start to finish: start and end cities are picked on a wheel dialog,
 * a cargo type on a grid dialog, and the search button passes codes to the result screen. The
 * result rows are compared with a direct searchUsers query to the backend, and the first row opens
 * its goods detail. turn moves a wheel with synthetic touch drags, and pickCity uses it for both
 * wheels and then confirms. A second test checks that a refused next page ends the pull-up
 * refresh.
 */
package com.galrotro.happy_freight_car;

import static com.galrotro.happy_freight_car.HomeTest.row;
import static com.galrotro.happy_freight_car.HomeTest.rows;
import static com.galrotro.happy_freight_car.HomeTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.galrotro.happy_freight_car.activity_home.GoodsDetailActivity;
import com.galrotro.happy_freight_car.activity_home.SearchActivity;
import com.galrotro.happy_freight_car.activity_home.SearchResultActivity;
import com.galrotro.happy_freight_car.entity.Goods;
import com.galrotro.happy_freight_car.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 任务11：按出发地、目的地（城市滚轮）和货物类型搜索货源 */
public class SearchTest extends AppTest {

	@Test
	public void searchByRouteAndCargoTypeListsTheMatchingOrders() throws Exception {
		signIn();
		SearchActivity search = start(SearchActivity.class);
		search.findViewById(R.id.btn_start_address).performClick();
		pickCity(2, 0);// 广东 广州
		search.findViewById(R.id.btn_end_address).performClick();
		pickCity(1, 2);// 直辖市 上海
		assertEquals("上海", text(search, R.id.end_address_text));
		search.findViewById(R.id.btn_good_type).performClick();
		GridView[] grid = new GridView[1];
		// The grid appears asynchronously; the one-element array lets the lambda keep the view it
		// found.
		waitFor(() -> (grid[0] = ShadowDialog.getLatestDialog().findViewById(R.id.goodsTypeGridView)) != null);
		// performItemClick needs a row view, so the first row is built from the adapter.
		grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.llyt_confirm).performClick();
		assertEquals("日用百货", text(search, R.id.goods_type_name));
		search.findViewById(R.id.btn_ok).performClick();
		Intent intent = nextStarted();
		// The extras hold codes, not the names on screen, even though their keys end in _text and
		// _name.
		assertEquals("440100", intent.getStringExtra("start_address_text"));
		assertEquals("310100", intent.getStringExtra("end_address_text"));
		assertEquals("1", intent.getStringExtra("goods_type_name"));
		SearchResultActivity result = start(SearchResultActivity.class, intent);
		waitFor(() -> rows(result) > 0);
		List<String> shown = new ArrayList<>(), held = new ArrayList<>();
		// Each row's tag is its Goods object, so manifest ids come from the data, not from
		// rendered text.
		for (int i = 0; i < rows(result); i++) {
			shown.add(((Goods) row(result, i).getTag()).getManifestId());
		}
		// The same search is sent straight to the backend with the codes above; the screen must
		// show exactly its rows, in order.
		JSONArray a = post("{\"searchUsers\":{\"token\":\"" + token() + "\",\"startArea\":\"440100\",\"endArea\":\"310100\",\"cargotype\":\"1\"}}")
				.getJSONObject("searchUsers").getJSONArray("rows");
		for (int i = 0; i < a.length(); i++) {
			held.add(a.getJSONObject(i).getString("manifestId"));
		}
		assertEquals(List.of("5001"), shown);
		assertEquals(held, shown);
		row(result, 0).performClick();
		Intent next = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", next.getStringExtra("manifestId"));
	}

	/** 在打开的城市对话框里把滚轮拨到第 province 个省、第 city 个市，再点确定 */
	static void pickCity(int province, int city) {
		// Uses the latest dialog, so the city dialog must be the one open when this is called.
		Dialog d = ShadowDialog.getLatestDialog();
		turn(d.findViewById(R.id.wheel_province), province);
		turn(d.findViewById(R.id.wheel_city), city);
		d.findViewById(R.id.tv_city_done).performClick();
	}

	/** 手指按住滚轮往上拖，直到第 item 项到中间 */
	private static void turn(WheelView w, int item) {
		// Drags upward 3 pixels per move until the current item reaches item. item must exist on
		// the wheel, otherwise getCurrentItem never reaches it.
		float y = 0;
		// Every event uses time 0 and x 0, and only y changes, so the wheel sees a purely vertical
		// drag.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
		do {
			y -= 3;
			w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		} while (w.getCurrentItem() < item);
		// Releasing at the last y lets the wheel settle on the item it reached.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
	}

	/** 上拉加载下一页失败：收起上拉 */
	@Test
	public void aFailedNextPageClosesThePullUp() throws Exception {
		signIn();
		// Empty route and type extras search all goods, so the first page fills up to 10 rows.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("start_address_text", "").putExtra("end_address_text", "").putExtra("goods_type_name", "");
		SearchResultActivity result = start(SearchResultActivity.class, i);
		// A full page of 10 is what lets the pull-up ask for another page.
		waitFor(() -> rows(result) == 10);
		put("token", "stale");// 登录已失效，下一页被拒
		PullToRefreshListView list = HomeTest.list(result);
		list.setRefreshing(false);// 上拉松手：进入刷新，再请求下一页
		HomeTest.pull(result, true);
		waitForToast("登录已失效，请重新登录");
		// The refresh indicator must stop even though no new rows arrived.
		waitFor(() -> !list.isRefreshing());
	}
}
