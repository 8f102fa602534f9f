/*
 * Tests how a merchant club leader binds a course class to a VIP. The course list starts the class
 * list for a result, and the class list saves the binding and finishes with RESULT_OK. The course
 * list then reloads when it receives that result. The seed is built around the checks: course 7
 * belongs to another user, class 8 is already bound to VIP 3, and class 10 is bound to VIP 4.
 * Class 9 (price 200) is free, and it is the one bound here.
 */
package cn.melnotec.app.traindd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import backend.CourseScreensEndpoints;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.constant.RequestConstant;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AddVipClassifyListActivity;
import cn.melnotec.app.traindd.activity.AddVipCourseListActivity;

/** 团长（商家）把自己发布的课程的班级关联到 VIP：课程列表、班级列表、VIP 价格 */
@RunWith(RobolectricTestRunner.class)
public class AddVipCourseTest {

	@Before
	public void setUp() {
		// Leader u2 is a merchant with userid 2, so only courses 5 and 6 are theirs.
		TestHelper.seed("{\"members\":[{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"团长甲\",\"ismerchant\":\"1\"}],"
				+ "\"clubs\":[{\"id\":\"1\",\"name\":\"亲子阅读团\",\"cucode\":\"u2\",\"isprivilege\":\"1\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"clubsid\":\"1\",\"name\":\"阅读VIP\",\"endtime\":\"2030-12-31\"},{\"id\":\"4\",\"clubsid\":\"1\",\"name\":\"户外VIP\"}],"
				+ "\"courses\":[{\"id\":\"5\",\"name\":\"周末绘本课\",\"type\":\"0\",\"userid\":\"2\",\"price\":\"300\"},"
				+ "{\"id\":\"6\",\"name\":\"自然探索课\",\"type\":\"0\",\"userid\":\"2\",\"price\":\"200\"},"
				+ "{\"id\":\"7\",\"name\":\"别家的课\",\"type\":\"0\",\"userid\":\"9\"}],"
				+ "\"courseclasses\":[{\"id\":\"8\",\"courseid\":\"5\",\"name\":\"小班\",\"price\":\"300\",\"privilegeid\":\"3\"},"
				+ "{\"id\":\"9\",\"courseid\":\"6\",\"name\":\"大班\",\"price\":\"200\"},"
				+ "{\"id\":\"10\",\"courseid\":\"6\",\"name\":\"周日班\",\"price\":\"180\",\"privilegeid\":\"4\"}]}");
		TestHelper.loggedIn("2", "u2");
	}

	/** 在班级行里选"VIP专属"、填 VIP 价格、点确定（行上的控件由适配器画出） */
	private static void offer(ListView list, int row, String vipPrice) {
		// The row is drawn anew by the adapter, and its controls are driven in order: VIP option,
		// price, then confirm.
		View view = list.getAdapter().getView(row, null, list);
		view.findViewById(R.id.tv_classify_vip).performClick();
		((EditText) view.findViewById(R.id.et_classify_vip_price)).setText(vipPrice);
		view.findViewById(R.id.tv_classify_confirm).performClick();
	}

	@Test
	public void theLeaderBindsAClassOfACourseToTheVip() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("vipId", "3");
		bundle.putString("clubId", "1");
		bundle.putString("endData", "2030-12-31");
		// vipId, clubId and endData tell the course list which VIP to bind. endData is later saved
		// as the class's endtime.
		AddVipCourseListActivity courses = TestHelper.start(AddVipCourseListActivity.class, bundle);
		ListView list = Clubs.lists(courses).get(0);
		assertTrue(TestHelper.listShows(list, "自然探索课"));
		// A row index of -1 means the course is not listed, because it belongs to userid 9.
		assertEquals(-1, Clubs.rowOf(list, "别家的课"));
		// 已关联的课程显示它的班级，不能再编辑
		assertTrue(TestHelper.listText(list).contains("小班"));
		// Course 5 already has a class bound to a VIP, so it cannot be edited again.
		TestHelper.clickRow(list, Clubs.rowOf(list, "周末绘本课"));
		assertTrue(TestHelper.toast("已经是VIP商品,不允许再次编辑,请去发布新的商品"));

		TestHelper.clickRow(list, Clubs.rowOf(list, "自然探索课"));
		ShadowActivity.IntentForResult started = shadowOf(courses).getNextStartedActivityForResult();
		assertEquals(AddVipClassifyListActivity.class.getName(), started.intent.getComponent().getClassName());
		// The class screen is built from the intent the course list sent.
		AddVipClassifyListActivity classes = Robolectric.buildActivity(AddVipClassifyListActivity.class, started.intent).setup().get();
		ListView classList = Clubs.lists(classes).get(0);
		assertTrue(TestHelper.listShows(classList, "大班"));
		// 已关联别的 VIP 的班级
		TestHelper.clickRow(classList, Clubs.rowOf(classList, "周日班"));
		assertTrue(TestHelper.toast("该规格已绑定VIP，如需再绑定其他VIP，请去发布页面添加规格！"));
		int big = Clubs.rowOf(classList, "大班");
		// A VIP price of 250 is above the class price of 200, so it is refused and the class stays
		// unbound.
		offer(classList, big, "250");
		assertTrue(TestHelper.toast("VIP价格不能大于普通价格"));
		assertNull(Db.find(CourseScreensEndpoints.COURSE_CLASSES, "9").get("privilegeid"));
		// 150 is below 200, so it is accepted. The screen then finishes on its own, so the test
		// waits for isFinishing.
		offer(classList, big, "150");
		final AddVipClassifyListActivity picked = classes;
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return picked.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(classes).getResultCode());
		Map<String, Object> cls = Db.find(CourseScreensEndpoints.COURSE_CLASSES, "9");
		// Class 9 now points at VIP 3, with the VIP price, isvip "1", and the end date passed in
		// endData.
		assertEquals("3", cls.get("privilegeid"));
		assertEquals("150", cls.get("vipprice"));
		assertEquals("1", cls.get("isvip"));
		assertEquals("2030-12-31", cls.get("endtime"));

		// 回到课程列表：重新载入，自然探索课显示关联的大班
		shadowOf(courses).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(TestHelper.listShows(list, "大班"));
	}

	@Test
	public void onlyAMerchantIsSentToPublishACourse() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("vipId", "3");
		AddVipCourseListActivity courses = TestHelper.start(AddVipCourseListActivity.class, bundle);
		// ismerchant is changed after the screen started, which shows that the publish button
		// checks it at click time.
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setIsmerchant("0");
		courses.findViewById(R.id.iv_publish).performClick();
		assertTrue(TestHelper.toast("请到个人中心注册商家"));
		assertNull(shadowOf(courses).getNextStartedActivity());
		biz.setIsmerchant("1");
		courses.findViewById(R.id.iv_publish).performClick();
		assertEquals("traindd://" + RequestConstant.publishBusinessActivityUrl, shadowOf(courses).getNextStartedActivity().getDataString());
	}
}
