/*
 * Tests AddVipActivity both for a new VIP (no vipId) and for editing VIP 3, checking the stored
 * rows through Db. The helpers repeat what a user does. pickPhoto answers the gallery request and
 * then the crop request, and pickEndDate sets a date relative to today. confirm accepts the
 * confirmation dialog that each save shows. fillVip gives a form that passes every check, and each
 * test then changes one field at a time. Saves appear in Db only after confirm, and the tests rely
 * on that order.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import backend.ClubScreensEndpoints;
import backend.CourseScreensEndpoints;
import backend.Db;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AddVipActivity;
import cn.melnotec.app.traindd.activity.VipDetailActivity;

/** 团长新建 VIP（资料、图片、现场体验）和修改已有 VIP（体验次数、再加现场体验） */
@RunWith(RobolectricTestRunner.class)
public class AddVipTest {

	@Before
	public void setUp() {
		// VIP 3 starts with tynum "4" and one experience, so an edit can be seen both in tynum and
		// in the experience count.
		TestHelper.seed("{\"members\":[{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\"},{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isprivilege\":\"1\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"clubsid\":\"1\",\"name\":\"阅读VIP\",\"price\":\"199\",\"descript\":\"全年绘本课\","
				+ "\"content\":\"周末上课\",\"endtime\":\"2030-12-31\",\"tynum\":\"4\"}],"
				+ "\"privilegeexplains\":[{\"privilegeid\":\"3\",\"name\":\"绘本共读\",\"descript\":\"每周一次共读\",\"icons\":\"http://127.0.0.1/a.png\",\"sicons\":\"http://127.0.0.1/a.png\"}]}");
		TestHelper.loggedIn("2", "u2");
	}

	/** VIP 列表页"新增VIP"或点一项时的 initValues */
	private static AddVipActivity start(String vipId) {
		// The Club in clubInfo has id 1, which matches the seeded club, so a saved VIP gets
		// clubsid "1".
		Club club = new Club();
		club.setClubId("1");
		club.setIdentitys("1");
		club.setCitynames("北京 朝阳区");
		Bundle bundle = new Bundle();
		bundle.putSerializable("clubInfo", club);
		if (vipId != null) {
			bundle.putString("vipId", vipId);
		}
		return TestHelper.start(AddVipActivity.class, bundle);
	}

	/** 点图片位，从相册选一张再裁剪 */
	private static void pickPhoto(AddVipActivity activity, View slot) throws Exception {
		// The slot click opens a chooser, and "相册" picks the gallery. Two requests follow in
		// order: the gallery gets the file URI, then the crop gets the file path under "path".
		slot.performClick();
		TestHelper.clickText(activity, "相册");
		File photo = File.createTempFile("vip", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", photo.getPath()));
	}

	/** 在日期对话框里选今天之后 days 天（可为负） */
	private static void pickEndDate(AddVipActivity activity, int days) {
		activity.findViewById(R.id.tv_add_vip_enddate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add handles month and year changes, so -3 days on the first of a month lands in
		// the month before.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		// Accepting the dialog sets the date or, for a past day, shows a toast. Idling lets that
		// happen before the caller checks.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** "请确认以上内容……"对话框点确定 */
	private static void confirm() {
		// Idling first makes sure the confirmation dialog exists, so it is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fillVip(AddVipActivity activity) throws Exception {
		set(activity, R.id.et_add_vip_name, "绘本VIP");
		set(activity, R.id.et_add_vip_price, "299");
		set(activity, R.id.et_add_vip_time, "3");
		set(activity, R.id.et_add_vip_des, "一年的绘本课");
		set(activity, R.id.et_add_vip_remark, "周末上课为主");
		// The end date is 30 days ahead, so it passes the not-before-today check.
		pickEndDate(activity, 30);
		pickPhoto(activity, activity.findViewById(R.id.iv_add_vip_photo));
	}

	@Test
	public void theLeaderCreatesAVipAndAddsItsFirstExperience() throws Exception {
		final AddVipActivity activity = start(null);
		fillVip(activity);
		// On a new VIP, "添加现场体验" first saves the VIP after confirmation and then opens the first
		// experience block.
		TestHelper.clickText(activity, "添加现场体验");
		confirm();
		assertTrue(Clubs.shows(activity, "现场体验1"));
		Map<String, Object> vip = Db.first(CourseScreensEndpoints.PRIVILEGES, "name", "绘本VIP");
		assertEquals("1", vip.get("clubsid"));
		assertEquals("u2", vip.get("ucode"));
		assertEquals("299", vip.get("price"));
		assertEquals("3", vip.get("tynum"));
		assertEquals("周末上课为主", vip.get("content"));
		assertNotNull(vip.get("icon"));
		assertTrue(String.valueOf(vip.get("endtime")).matches("\\d{4}-\\d{2}-\\d{2}"));
		// Once saved, the VIP's name can no longer be edited.
		assertTrue(!activity.findViewById(R.id.et_add_vip_name).isEnabled());

		// 现场体验：缺图片时不提交，再选一张后"下一步"提交并结束
		set(activity, R.id.et_add_vip_offline_name, "亲子共读");
		set(activity, R.id.et_add_vip_offline_des, "每周六上午共读");
		// Without an experience image nothing is sent, and only the toast appears.
		TestHelper.clickText(activity, "下一步");
		assertTrue(TestHelper.toast("请至少上传一张现场体验图片"));
		pickPhoto(activity, activity.findViewById(R.id.iv_add_icon1));
		TestHelper.clickText(activity, "下一步");
		confirm();
		assertTrue(TestHelper.toast("添加现场体验成功！！"));
		// After a successful save the screen finishes.
		assertTrue(activity.isFinishing());
		// The experience is stored under the new VIP's id.
		Map<String, Object> explain = Db.first(ClubScreensEndpoints.PRIVILEGE_EXPLAINS, "privilegeid", String.valueOf(vip.get("id")));
		assertEquals("亲子共读", explain.get("name"));
		assertEquals("每周六上午共读", explain.get("descript"));
		assertTrue(String.valueOf(explain.get("icons")).startsWith("http"));

		// 详情页显示新的 VIP 和它的现场体验
		Bundle detail = new Bundle();
		detail.putString("vipId", String.valueOf(vip.get("id")));
		detail.putString("clubId", "1");
		VipDetailActivity shown = TestHelper.start(VipDetailActivity.class, detail);
		assertTrue(Clubs.shows(shown, "绘本VIP"));
		assertTrue(Clubs.shows(shown, "亲子共读"));
	}

	@Test
	public void theVipFormIsCheckedBeforeItIsSent() throws Exception {
		AddVipActivity activity = start(null);
		fillVip(activity);
		set(activity, R.id.et_add_vip_name, "绘本");
		TestHelper.clickText(activity, "下一步");
		assertTrue(TestHelper.toast("VIP名称最少3个字"));
		set(activity, R.id.et_add_vip_name, "绘本VIP");
		set(activity, R.id.et_add_vip_time, "0");
		TestHelper.clickText(activity, "下一步");
		assertTrue(TestHelper.toast("现场体验次数至少1次"));
		set(activity, R.id.et_add_vip_time, "3");
		// 选了今天之前的日期：提示，且它不会被提交
		AddVipActivity fresh = start(null);
		set(fresh, R.id.et_add_vip_name, "绘本VIP");
		set(fresh, R.id.et_add_vip_price, "299");
		set(fresh, R.id.et_add_vip_time, "3");
		// A date 3 days in the past is refused at pick time and never set, so "下一步" then reports
		// that the date is missing and nothing is saved.
		pickEndDate(fresh, -3);
		assertTrue(TestHelper.toast(fresh.getString(R.string.add_vip_endtate_small)));
		TestHelper.clickText(fresh, "下一步");
		assertTrue(TestHelper.toast("请输入VIP有效期"));
		assertNull(Db.first(CourseScreensEndpoints.PRIVILEGES, "name", "绘本VIP"));

		// 不是团长的人建不了
		TestHelper.loggedIn("1", "u1");
		TestHelper.clickText(activity, "下一步");
		confirm();
		assertTrue(TestHelper.toast("添加vip失败！！"));
		assertNull(Db.first(CourseScreensEndpoints.PRIVILEGES, "name", "绘本VIP"));
	}

	@Test
	public void theLeaderChangesAVipsExperienceCount() throws Exception {
		// With vipId "3" the form loads the existing VIP and its experience, and the price is
		// locked.
		AddVipActivity activity = start("3");
		assertTrue(Clubs.shows(activity, "绘本共读"));
		assertEquals("阅读VIP", ((EditText) activity.findViewById(R.id.et_add_vip_name)).getText().toString());
		assertTrue(!activity.findViewById(R.id.et_add_vip_price).isEnabled());
		set(activity, R.id.et_add_vip_time, "6");
		TestHelper.clickText(activity, "保存修改");
		confirm();
		assertTrue(TestHelper.toast("修改VIP成功！"));
		assertTrue(activity.isFinishing());
		// tynum changes from the seeded 4 to 6.
		assertEquals("6", Db.find(CourseScreensEndpoints.PRIVILEGES, "3").get("tynum"));
	}

	@Test
	public void anExperienceIsAddedToAnExistingVip() throws Exception {
		AddVipActivity activity = start("3");
		assertTrue(Clubs.shows(activity, "绘本共读"));
		// 标题也是"添加现场体验"，点下面的按钮
		activity.findViewById(R.id.btn_add_vip_offline_view).performClick();
		assertTrue(Clubs.shows(activity, "现场体验2"));
		// 新的一条在最后
		ViewGroup items = (ViewGroup) activity.findViewById(R.id.ll_add_vip_offline_view);
		// Index 1 is the block just added after the seeded one.
		View added = items.getChildAt(1);
		((EditText) added.findViewById(R.id.et_add_vip_offline_name)).setText("户外观鸟");
		((EditText) added.findViewById(R.id.et_add_vip_offline_des)).setText("春天去湿地观鸟");
		set(activity, R.id.et_add_vip_time, "5");
		pickPhoto(activity, added.findViewById(R.id.iv_add_icon1));
		TestHelper.clickText(activity, "保存修改");
		confirm();
		assertTrue(TestHelper.toast("添加现场体验成功！！"));
		// The seeded experience and the new one both belong to VIP 3, which makes 2. The changed
		// tynum is saved by the same request.
		assertEquals(2, Db.count(ClubScreensEndpoints.PRIVILEGE_EXPLAINS, "privilegeid", "3"));
		assertNotNull(Db.first(ClubScreensEndpoints.PRIVILEGE_EXPLAINS, "name", "户外观鸟"));
		assertEquals("5", Db.find(CourseScreensEndpoints.PRIVILEGES, "3").get("tynum"));
	}
}
