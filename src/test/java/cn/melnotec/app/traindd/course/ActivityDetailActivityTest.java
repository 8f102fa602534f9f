/*
 * Tests the course/activity detail screen against SEED. Course 1 is an activity with one class,
 * one teacher and two icons; course 2 is a visible course in the same category; and course 3 is
 * hidden. open() starts the screen for course 1 and waits for the title, and every test goes
 * through it before reading fields. The tests cover the detail fields and lists and the screens
 * their items open, collecting, uncollecting and reporting for the logged-in member, and that
 * sign-up without login goes to LoginActivity. They also check that a hidden course shows the
 * removed mark and disables sharing and sign-up.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.BusinessDetailActivity;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.SignListActivity;

/** 课程/活动详情：载入详情和轮播图，收藏、举报、报名名单、商家、报名须先登录。 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

	/**
	 * Course 3 differs from course 2 only in isshow "0" and its name, which is what separates the
	 * hidden case from the liked course.
	 */
	static final String SEED = "{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\",\"mobile\":\"13800000007\",\"status\":\"1\"}],"
			+ "\"courses\":[{\"id\":\"1\",\"type\":\"1\",\"name\":\"亲子运动会\",\"descript\":\"一起跑\",\"address\":\"人民公园\",\"actdate\":\"2030-05-01\","
			+ "\"issignup\":\"1\",\"status\":\"1\",\"signupnum\":\"3\",\"reviews\":\"2\",\"isdel\":\"1\",\"isshow\":\"1\",\"audit\":\"2\",\"categorypcode\":\"10\",\"userid\":\"9\"},"
			+ "{\"id\":\"2\",\"type\":\"0\",\"name\":\"感统课\",\"isdel\":\"1\",\"isshow\":\"1\",\"audit\":\"2\",\"categorypcode\":\"10\"},"
			+ "{\"id\":\"3\",\"type\":\"0\",\"name\":\"下架的课\",\"isdel\":\"1\",\"isshow\":\"0\",\"audit\":\"2\",\"categorypcode\":\"10\"}],"
			+ "\"courseclasses\":[{\"courseid\":\"1\",\"name\":\"亲子组\",\"price\":\"80\"}],"
			+ "\"teachers\":[{\"id\":\"5\",\"name\":\"王老师\"}],\"courseteachers\":[{\"courseid\":\"1\",\"teacherid\":\"5\"}],"
			+ "\"courseicons\":[{\"courseid\":\"1\",\"sicon\":\"a.png\"},{\"courseid\":\"1\",\"sicon\":\"b.png\"}]}";

	@Before
	public void setUp() {
		TestHelper.seed(SEED);
	}

	private ActivityDetailActivity open() throws Exception {
		// Waits on the title text, since the detail fills in after start. The other fields are
		// read once the title is present.
		final ActivityDetailActivity a = TestHelper.start(ActivityDetailActivity.class, Screens.bundle("courseid", "1"));
		Screens.awaitText((TextView) a.findViewById(R.id.tv_detail_title), "亲子运动会");
		return a;
	}

	@Test
	public void detailShowsCourseClassesTeachersAndLikesAndItsItemsOpenTheirScreens() throws Exception {
		final ActivityDetailActivity a = open();
		assertEquals("人民公园", ((TextView) a.findViewById(R.id.tv_detail_address)).getText().toString());
		assertEquals("2030-05-01", ((TextView) a.findViewById(R.id.tv_detail_date)).getText().toString());
		// The comment count shows course 1's reviews value "2".
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_detail_comment_num)).getText().toString());
		ListView classes = (ListView) a.findViewById(R.id.lv_detail_classify_introduce);
		assertEquals(1, classes.getAdapter().getCount());
		// 猜你喜欢：同类里可见的其他课程（下架的不算）
		ListView likes = (ListView) a.findViewById(R.id.lv_detail_like);
		// Course 2 is the only other shown course with categorypcode "10"; course 3 has isshow
		// "0", so the count is 1.
		assertEquals(1, likes.getAdapter().getCount());
		// 轮播图两张：两个点
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) a.findViewById(R.id.ll_detail_icons)).getChildCount() == 2;
			}
		});

		ListView merchants = (ListView) a.findViewById(R.id.lv_detail_merchant);
		// The merchant list holds teacher 5 from courseteachers, so position 0 opens
		// BusinessDetailActivity with teacherid "5".
		merchants.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getBundleExtra("initValues").getString("teacherid"));

		a.findViewById(R.id.tv_detail_sign_num).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getBundleExtra("initValues").getString("courseid"));
	}

	@Test
	public void collectThenUncollectAndReportAreStoredForTheLoggedInMember() throws Exception {
		// Logs member 7 in before opening, so the menu actions are stored under u7.
		Screens.login("7", "u7", "13800000007");
		final ActivityDetailActivity a = open();
		a.findViewById(R.id.iv_setting).performClick();
		Screens.click(a, "添加收藏");
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A course collection uses objtype "2" with the course id as objid.
		assertNotNull(Db.first("collections", "ucode", "u7", "objid", "1", "objtype", "2"));

		a.findViewById(R.id.iv_setting).performClick();
		Screens.click(a, "取消收藏");
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "取消收藏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Uncollecting leaves no row at all in collections, not a flagged one.
		assertEquals(0, Db.count("collections"));

		a.findViewById(R.id.iv_setting).performClick();
		Screens.click(a, "举报");
		Screens.click(a, "广告骚扰");
		// The picked reason text is stored as the report content; the test polls until exactly one
		// such row exists.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return Db.count("reports", "ucode", "u7", "objid", "1", "content", "广告骚扰") == 1;
			}
		});
	}

	@Test
	public void signUpWithoutLoginGoesToLoginAndHiddenCourseShowsRemovedMark() throws Exception {
		ActivityDetailActivity a = open();
		// setUp logs nobody in here, so sign-up must redirect to LoginActivity.
		a.findViewById(R.id.tv_detail_sign).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		final ActivityDetailActivity hidden = TestHelper.start(ActivityDetailActivity.class, Screens.bundle("courseid", "3"));
		Screens.awaitText((TextView) hidden.findViewById(R.id.tv_detail_title), "下架的课");
		// For the hidden course the removed mark shows, sharing is disabled and the sign-up button
		// is gone.
		assertEquals(View.VISIBLE, hidden.findViewById(R.id.iv_remove).getVisibility());
		assertFalse(hidden.findViewById(R.id.ll_detail_share).isEnabled());
		assertEquals(View.GONE, hidden.findViewById(R.id.tv_detail_sign).getVisibility());
	}
}
