/*
 * Tests the offline experience screens against ActivityDetailActivityTest.SEED plus one privilege.
 * Each test starts a screen with a bundle and waits for a list with the expected number of data
 * rows via Screens.awaitList. It then clicks and checks either the next started Intent or rows in
 * the backend Db. getNextStartedActivity consumes each recorded Intent, so every later call sees
 * only launches made after the previous call.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.NewOfflineExperienceActivity;
import cn.melnotec.app.traindd.activity.OffLineExperienceDetailActivity;
import cn.melnotec.app.traindd.activity.SearchActivity;
import cn.melnotec.app.traindd.activity.SecondaryMixListActiviy;
import cn.melnotec.app.traindd.activity.SignListActivity;
import cn.melnotec.app.traindd.activity.VipDetailActivity;
import cn.melnotec.app.traindd.activity.VipListActivity;

/** 线下体验营：VIP 特权与线下课程两页、按分类的课程列表、现场体验详情的举报与报名名单。 */
@RunWith(RobolectricTestRunner.class)
public class OfflineExperienceTest {

	@Before
	public void setUp() {
		// Dropping SEED's last character removes its closing brace, and the appended text adds a
		// "privileges" key and closes the object again. This only works while SEED is a single
		// JSON object ending in "}".
		TestHelper.seed(ActivityDetailActivityTest.SEED.substring(0, ActivityDetailActivityTest.SEED.length() - 1)
				+ ",\"privileges\":[{\"id\":\"4\",\"clubsid\":\"8\",\"name\":\"感统VIP\",\"price\":\"999\"}]}");
	}

	@Test
	public void experienceCampShowsPrivilegesAndCoursesAndOpensTheirDetails() throws Exception {
		Activity a = TestHelper.start(NewOfflineExperienceActivity.class, null);
		// The privilege page is found as the list with exactly one data row, which is the single
		// seeded privilege.
		ListView vips = Screens.awaitList(a.getWindow().getDecorView(), 1);
		vips.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VipDetailActivity.class.getName(), next.getComponent().getClassName());
		// The VIP detail screen receives its ids inside the "initValues" bundle; "4" and "8" are
		// the seeded privilege's id and clubsid.
		assertEquals("4", next.getBundleExtra("initValues").getString("vipId"));
		assertEquals("8", next.getBundleExtra("initValues").getString("clubId"));

		// 第二页：可见的课程（下架的不在其中）
		ListView courses = Screens.awaitList(a.getWindow().getDecorView(), 2);
		courses.performItemClick(null, 0, 0);
		assertEquals(ActivityDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.btn_right).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		// The right header button opens search with int type 0.
		assertEquals(0, next.getBundleExtra("initValues").getInt("type"));
	}

	@Test
	public void categoryListShowsOnlyTheCategoryTheCallerChose() throws Exception {
		// This visible course is in category 20 while the caller asks for 10. Only SEED's two
		// courses may appear, in this order.
		Db.insert("courses", Db.row("type", "0", "name", "绘画课", "audit", "2", "categorypcode", "20"));
		Activity a = TestHelper.start(SecondaryMixListActiviy.class, Screens.bundle("categorypcode", "10"));
		ListView lv = Screens.awaitList(a.getWindow().getDecorView(), 2);
		assertEquals("亲子运动会", ((Course) lv.getAdapter().getItem(0)).getTitle());
		assertEquals("感统课", ((Course) lv.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void experienceDetailShowsNumberedTitleReportsAndOpensSignList() throws Exception {
		Screens.login("7", "u7", "13800000007");
		Bundle b = Screens.bundle("courseid", "1");
		// Screens.bundle puts only strings, so the int position is added separately; the title
		// shows it as "现场体验2".
		b.putInt("position", 2);
		Activity a = TestHelper.start(OffLineExperienceDetailActivity.class, b);
		Screens.awaitText((TextView) a.findViewById(R.id.tv_offline_detail_title), "现场体验2 亲子运动会");
		// The count of 3 comes from SEED's course 1.
		assertEquals("已报名3", ((TextView) a.findViewById(R.id.tv_offline_detail_sign_num)).getText().toString());
		a.findViewById(R.id.tv_offline_detail_sign_num).performClick();
		assertEquals(SignListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.ll_offline_detail_report).performClick();
		// The reason is chosen from a sheet added to the window, found by its exact text.
		Screens.click(a, "虚假课程");
		// The report is sent asynchronously, so poll until exactly one matching reports row exists
		// for object 1.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return Db.count("reports", "objid", "1", "content", "虚假课程") == 1;
			}
		});
	}

	@Test
	public void aCoursesVipListHasOnlyThePrivilegesItsClassesJoined() throws Exception {
		// Privilege 5 is linked to course 1 only through one of its classes. Setup's privilege 4
		// shares club 8 but is joined by no class, so the list must hold only "游泳VIP".
		Db.insert("privileges", Db.row("id", "5", "clubsid", "8", "name", "游泳VIP"));
		Db.insert("courseclasses", Db.row("courseid", "1", "name", "VIP组", "privilegeid", "5"));
		Activity a = TestHelper.start(VipListActivity.class, Screens.bundle("frompage", "0", "courseid", "1"));
		final ListView lv = (ListView) a.findViewById(R.id.lv_vip_list);
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.rows(lv) > 0;
			}
		});
		// Waiting for any row and then asserting exactly one also catches extra rows that load at
		// the same time.
		assertEquals(1, Screens.rows(lv));
		assertEquals("游泳VIP", ((Vip) lv.getAdapter().getItem(0)).getName());
	}
}
