/*
 * Tests for the activity list, its teardown, and signing up for a course. The list test searches
 * by keyword and opens a detail screen. The teardown test checks that the list's city receiver is
 * unregistered. The enroll tests cover the agreement check, a stored signup and the closed-signup
 * case. Every test runs against the seed and login from setUp. Screens.await and awaitList wait
 * for asynchronous loads before anything is asserted.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.ActivityListActivity;
import cn.melnotec.app.traindd.activity.CourseDetailActivity;
import cn.melnotec.app.traindd.activity.EnrollMessageActivity;

/** 活动列表按关键字搜索、进活动详情；从课程详情报名，须同意报名须知。 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEnrollTest {

	@Before
	public void setUp() {
		// Courses 1 and 2 are both type 1, so the activity list starts with two rows. Course 3 has
		// signups open and signupnum 0, which the enroll test expects to become "1".
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"nickname\":\"乐乐妈\"}],\"courses\":["
				+ "{\"id\":\"1\",\"type\":\"1\",\"name\":\"亲子运动会\",\"audit\":\"2\",\"status\":\"1\",\"issignup\":\"1\"},"
				+ "{\"id\":\"2\",\"type\":\"1\",\"name\":\"周末郊游\",\"audit\":\"2\",\"status\":\"1\"},"
				+ "{\"id\":\"3\",\"type\":\"0\",\"name\":\"少儿钢琴\",\"audit\":\"2\",\"isdel\":\"1\",\"isshow\":\"1\",\"issignup\":\"1\",\"signupnum\":\"0\"}]}");
		Screens.login("7", "u7", null);
	}

	@Test
	public void activitiesAreSearchedByKeywordAndOpenTheirDetail() throws Exception {
		ActivityListActivity a = TestHelper.start(ActivityListActivity.class, null);
		// Waiting for both rows first makes the later drop to one row show the effect of the
		// search.
		Screens.awaitList(a.findViewById(R.id.activities_list), 2);
		((EditText) a.findViewById(R.id.edit_search)).setText("郊游");
		a.findViewById(R.id.btn_search).performClick();
		// Only course 2 matches "郊游", so one row remains and its click must carry courseid "2".
		ListView lv = Screens.awaitList(a.findViewById(R.id.activities_list), 1);
		// Using getHeaderViewsCount() as the position makes the click land on the first data row
		// rather than a header.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getBundleExtra("initValues").getString("courseid"));
	}

	@Test
	public void leavingTheActivityListReleasesItsCityReceiver() {
		// setup() brings the list to resumed, and settle lets its pending work finish before the
		// pause, stop and destroy sequence.
		ActivityController<ActivityListActivity> list = Robolectric.buildActivity(ActivityListActivity.class).setup();
		TestHelper.settle();
		list.pause().stop().destroy();
		// After destroy, no receiver still registered with the application may listen for the city
		// action.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction("cn.melnotec.traindd.city"));
		}
	}

	@Test
	public void enrollFromTheCourseDetailIsStoredOnceTheNoticeIsAgreed() throws Exception {
		final CourseDetailActivity detail = TestHelper.start(CourseDetailActivity.class, Screens.bundle("courseid", "3"));
		// The signup button is polled until it is enabled, since clicking it before then would not
		// reach the enroll screen.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.m_btnSignup).isEnabled();
			}
		});
		detail.findViewById(R.id.m_btnSignup).performClick();
		final Activity enroll = Screens.startNext(detail);
		assertEquals(EnrollMessageActivity.class, enroll.getClass());
		((EditText) enroll.findViewById(R.id.inputName)).setText("王乐乐");
		((EditText) enroll.findViewById(R.id.inputUserName)).setText("13800000007");
		// Saving before the notice switch is toggled must only toast; the data is entered first so
		// that the missing agreement is what blocks the save.
		enroll.findViewById(R.id.saveButton).performClick();
		assertEquals("请先同意报名须知", ShadowToast.getTextOfLatestToast());

		enroll.findViewById(R.id.agreeSwitch).performClick();
		enroll.findViewById(R.id.saveButton).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return enroll.isFinishing();
			}
		});
		assertEquals(4097, shadowOf(enroll).getResultCode());
		// Exactly one signup row must hold the entered name and phone, and course 3's signupnum
		// goes from "0" to "1".
		assertEquals(1, Db.count("signuprecords", "actid", "3", "ucode", "u7", "surname", "王乐乐", "mobile", "13800000007"));
		assertEquals("1", Db.find("courses", "3").get("signupnum"));
	}

	@Test
	public void enrollInAnActivityThatStoppedTakingSignupsSaysSo() throws Exception {
		// 课程详情页的报名按钮打开报名信息页之后，报名关闭了
		Db.find("courses", "3").put("issignup", "0");
		Activity enroll = TestHelper.start(EnrollMessageActivity.class, Screens.bundle("courseid", "3"));
		((EditText) enroll.findViewById(R.id.inputName)).setText("王乐乐");
		((EditText) enroll.findViewById(R.id.inputUserName)).setText("13800000007");
		enroll.findViewById(R.id.agreeSwitch).performClick();
		enroll.findViewById(R.id.saveButton).performClick();
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "此活动不可报名".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refusal must store no signup row for course 3.
		assertEquals(0, Db.count("signuprecords", "actid", "3"));
	}
}
