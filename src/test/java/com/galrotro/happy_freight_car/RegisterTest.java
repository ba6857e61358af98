/*
 * A single Robolectric test walks a new driver through sign-up, the two profile-completion screens
 * and into MainActivity, then checks what the backend stored. It clicks real views and fills
 * fields. Each photo goes through pickPhoto, which stubs the content resolver so a gallery Uri
 * maps to a freshly written PNG, hands the crop result back by hand, and waits for the upload
 * dialog to close. The verification code comes from server.lastCode after the send-code click. The
 * final queries read the profile and the first truck by the new userId.
 */
package com.galrotro.happy_freight_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrotro.happy_freight_car.activity_main.MainActivity;
import com.galrotro.happy_freight_car.activity_my_info.ChooseCarTypeActivity;
import com.galrotro.happy_freight_car.activity_my_info.LoginActivity;
import com.galrotro.happy_freight_car.activity_my_info.PerfectInformationActivity1;
import com.galrotro.happy_freight_car.activity_my_info.PerfectInformationActivity2;
import com.galrotro.happy_freight_car.activity_my_info.RegisteredActivity;
import com.galrotro.happy_freight_car.view.ZoomActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** 任务3：注册 -> 完善信息1（证件照）-> 完善信息2（车型、车辆照片）-> 主界面 */
public class RegisterTest extends AppTest {

	@Test
	public void registerAndCompleteTheProfile() throws Exception {
		String mobile = "13900000003";
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_registered).performClick();
		RegisteredActivity reg = startNext(RegisteredActivity.class);
		type(reg, R.id.ed_phone, mobile);
		reg.findViewById(R.id.btn_get_verification_code).performClick();
		waitForToast("发送成功");
		type(reg, R.id.ed_verification_code, server.lastCode(mobile));
		type(reg, R.id.ed_pass_word, "abc123");
		type(reg, R.id.ed_sure_pass_word, "abc123");
		// Ticks the agreement box before registering.
		reg.findViewById(R.id.cb_box).performClick();
		reg.findViewById(R.id.btn_registered).performClick();
		PerfectInformationActivity1 p1 = startNext(PerfectInformationActivity1.class);
		waitFor(() -> get("token") != null);// 注册后自动登录

		type(p1, R.id.et_name, "王师傅");
		type(p1, R.id.et_cardNum, "11010519491231002X");
		type(p1, R.id.et_truckNum, "粤b88888");// 小写自动转大写
		// Three ID photos are picked in turn, each through the full gallery, crop and upload round
		// trip.
		pickPhoto(p1, p1.findViewById(R.id.img_camera1));
		pickPhoto(p1, p1.findViewById(R.id.img_camera2));
		pickPhoto(p1, p1.findViewById(R.id.img_camera3));
		p1.findViewById(R.id.btn_next).performClick();
		PerfectInformationActivity2 p2 = startNext(PerfectInformationActivity2.class);

		p2.findViewById(R.id.rlyt_truckType_choose).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(p2).getNextStartedActivityForResult();
		ChooseCarTypeActivity types = start(ChooseCarTypeActivity.class, choose.intent);
		// List item 3 is stored as trucktype "4", as the final truck check shows.
		shadowOf((ListView) types.findViewById(R.id.lv_car_type)).performItemClick(3);
		shadowOf(p2).receiveResult(choose.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		type(p2, R.id.et_truckLength, "9.6");
		type(p2, R.id.et_weight, "20");
		type(p2, R.id.et_content, "带尾板");
		pickPhoto(p2, p2.findViewById(R.id.iv_truck));
		p2.findViewById(R.id.btn_finish).performClick();
		waitForToast("信息提交成功");
		// Finishing must open MainActivity and also finish the original login screen, not just the
		// profile screens.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("true", get("isLogin"));

		// 后台存下了新司机的资料与车辆
		String id = "{\"truckpadroneId\":\"" + get("userId") + "\"}";
		JSONObject d = post("{\"searchTruckpadroneInfo\":" + id + "}").getJSONObject("searchTruckpadroneInfo");
		// The fields are joined into one string so a single assert shows every mismatch at once.
		// status must be "0" for the new driver.
		assertEquals(mobile + " 王师傅 11010519491231002X 0", d.getString("mobile") + " " + d.getString("name") + " "
				+ d.getString("cardNum") + " " + d.getString("status"));
		JSONObject t = post("{\"searchMyTrucks\":" + id + "}").getJSONObject("searchMyTrucks").getJSONArray("rows").getJSONObject(0);
		// The plate typed as 粤b88888 must come back upper-cased as 粤B88888.
		assertEquals("粤B88888 4 9.6 20", t.getString("truckNum") + " " + t.getString("trucktype") + " "
				+ t.getString("truckLength") + " " + t.getString("capacity"));
		// Each of the four image fields must be non-empty, showing that every picked photo was
		// uploaded and saved on the truck.
		for (String k : new String[] { "drivingImage", "travelImage", "operationImage", "truckImage" }) {
			assertFalse(k, t.getString(k).isEmpty());
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 相册的一行：DATA 列是给的文件路径 */
	static BaseCursor galleryRow(String path) {
		// Only three methods are overridden. Any column name maps to index 0, moveToFirst always
		// reports a row, and getString returns the given path.
		return new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}
		};
	}

	/** 拍照按钮 -> PictureDialog 选相册 -> 相册返回图片 Uri -> ZoomActivity 裁剪确定 -> 等上传完 */
	private static void pickPhoto(Activity a, View camera) throws Exception {
		Uri uri = Uri.parse("content://gallery/photo/1");
		// ImageIO writes a real 400x400 PNG so there is a readable image file at the path the
		// cursor reports.
		File f = File.createTempFile("photo", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", f);
		// The cursor is bound to this exact Uri, which is the one returned below as the gallery
		// result.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, galleryRow(f.getPath()));
		camera.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_picture).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The gallery result has to be delivered first. Only after that does the activity issue
		// the crop request that the next line reads.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		ZoomActivity zoom = start(ZoomActivity.class, crop);
		zoom.findViewById(R.id.btn_ok).performClick();
		// ZoomActivity's own result code and intent are passed back unchanged.
		shadowOf(a).receiveResult(crop, shadowOf(zoom).getResultCode(), shadowOf(zoom).getResultIntent());
		// The poll waits until the latest dialog is no longer showing, so the next photo or button
		// click does not start while an upload is still in progress.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());// 上传时的进度框关了
	}
}
