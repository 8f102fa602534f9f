/*
 * Tests for the merchant detail screen and the merchant's own course, activity and lecture-hall
 * lists. A shared seed sets up a plain member u7 and a merchant u9. The merchant has teacher 5,
 * who holds two identities. Courses 1 to 3 belong to user 9 with types 1, 0 and 2, and course 4
 * belongs to user 7. Teacher 5 is linked to courses 1 and 2. Each test logs in itself, as the
 * sender u7 or as the merchant u9.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.BusinessActivityListActivity;
import cn.melnotec.app.traindd.activity.BusinessCourseListActivity;
import cn.melnotec.app.traindd.activity.BusinessLectureHallListActivity;
import cn.melnotec.app.traindd.constant.RequestConstant;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 商家详情（资料、证书、其他课程、私信）和商家自己发布的课程、活动、大讲堂列表。 */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailActivityTest {

	@Before
	public void setUp() {
		// Teacher 5's tucode is u9, which makes u9 the receiver of the private letter. The two
		// teacheridentities rows are what the honour count is expected to show as "2".
		TestHelper.seed("{\"members\":[{\"id\":\"7\",\"ucode\":\"u7\",\"status\":\"1\"},{\"id\":\"9\",\"ucode\":\"u9\",\"ismerchant\":\"1\",\"status\":\"1\"}],"
				+ "\"teachers\":[{\"id\":\"5\",\"name\":\"王老师\",\"mobile\":\"02088888888\",\"tucode\":\"u9\",\"desc\":\"十年早教\"}],"
				+ "\"teacheridentities\":[{\"teacherid\":\"5\",\"icon\":\"c1.png\"},{\"teacherid\":\"5\",\"icon\":\"c2.png\"}],"
				+ "\"courses\":[{\"id\":\"1\",\"type\":\"1\",\"name\":\"亲子运动会\",\"userid\":\"9\",\"audit\":\"2\"},{\"id\":\"2\",\"type\":\"0\",\"name\":\"感统课\",\"userid\":\"9\",\"audit\":\"2\"},"
				+ "{\"id\":\"3\",\"type\":\"2\",\"name\":\"育儿讲堂\",\"userid\":\"9\",\"audit\":\"2\"},{\"id\":\"4\",\"type\":\"0\",\"name\":\"别家的课\",\"userid\":\"7\",\"audit\":\"2\"}],"
				+ "\"courseteachers\":[{\"courseid\":\"1\",\"teacherid\":\"5\"},{\"courseid\":\"2\",\"teacherid\":\"5\"}]}");
	}

	@Test
	public void detailShowsTeacherOtherCoursesAndSendsPrivateLetter() throws Exception {
		Screens.login("7", "u7", null);
		// The screen is entered from course 1 with teacher 5; course 1 is the one left out of the
		// other-courses list.
		final Activity a = TestHelper.start(cn.melnotec.app.traindd.activity.BusinessDetailActivity.class,
				Screens.bundle("courseid", "1", "teacherid", "5"));
		Screens.awaitText((TextView) a.findViewById(R.id.tv_organizers_detail_name), "王老师");
		assertEquals("02088888888", ((TextView) a.findViewById(R.id.tv_organizers_detail_phone)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_star_organizers_detail_honourNum)).getText().toString());
		// 其他课程：去掉从哪门课进来的那门
		final ListView other = (ListView) a.findViewById(R.id.lv_organizers_detail_course);
		// Of courses 1 and 2, which both link to teacher 5, only course 2 is left, so the list
		// settles at one row and its click must pass courseid "2".
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return other.getAdapter().getCount() == 1;
			}
		});
		// Position 0 is clicked directly, with no header offset, unlike the other list tests here.
		other.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getBundleExtra("initValues").getString("courseid"));

		View letter = a.findViewById(R.id.iv_organizers_detail_private_letter);
		assertEquals(View.VISIBLE, letter.getVisibility());
		letter.performClick();
		// The private-letter popup is found as the latest popup window shown in the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.et_popupwindow_content)).setText("请问周末有课吗");
		popup.getContentView().findViewById(R.id.btn_popupwindow_operate).performClick();
		// The toast is awaited before the Db check because the send completes asynchronously.
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				return "发送成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// 发给商家的私信进商家的消息（opttype 4）
		assertEquals(1, Db.count("messages", "sucode", "u7", "rucode", "u9", "content", "请问周末有课吗", "opttype", "4"));
	}

	@Test
	public void merchantListsShowOnlyTheirOwnItemsOfEachTypeAndPublishOpensThePage() throws Exception {
		Screens.login("9", "u9", null);
		// The three arrays are read in parallel by index i: the screen, the title of its single
		// expected row, and its publish URL. The titles are of types 0, 1 and 2 in turn.
		Class<?>[] screens = { BusinessCourseListActivity.class, BusinessActivityListActivity.class, BusinessLectureHallListActivity.class };
		String[] names = { "感统课", "亲子运动会", "育儿讲堂" };
		String[] publish = { RequestConstant.publishBusinessCourseUrl, RequestConstant.publishBusinessActivityUrl,
				RequestConstant.publishBusinessHallUrl };
		for (int i = 0; i < screens.length; i++) {
			@SuppressWarnings("unchecked")
			final Activity a = TestHelper.start((Class<Activity>) screens[i], null);
			final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_common_list)).getRefreshableView();
			// The test waits for any row and then asserts exactly one: each screen must show only
			// user 9's items of its own type, so course 4 of user 7 never appears.
			Screens.await(new Callable<Boolean>() {
				public Boolean call() {
					return Screens.rows(lv) > 0;
				}
			});
			assertEquals(1, Screens.rows(lv));
			// Reading the item at the header count gives the first data row's Course.
			assertEquals(names[i], ((cn.melnotec.app.entiy.Course) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getTitle());
			a.findViewById(R.id.btn_right).performClick();
			assertEquals("traindd://" + publish[i], shadowOf(a).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void merchantCoursesPullUpBringsTheNextPage() throws Exception {
		Screens.login("9", "u9", null);
		// This adds 24 type-0 courses for user 9 with ids 10 to 33, which with seeded course 2
		// makes 25.
		for (int i = 10; i < 34; i++) {
			Db.table("courses").add(Db.row("id", String.valueOf(i), "type", "0", "name", "课" + i, "userid", "9", "audit", "2"));
		}
		Activity a = TestHelper.start(BusinessCourseListActivity.class, null);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lv_common_list);
		// The first load is expected to show 20 rows, and the pull-up must bring the remaining 5
		// for 25 in total.
		Screens.awaitList(pull, 20);
		HolidayActivityTest.pullUp(pull);
		Screens.awaitList(pull, 25);
	}
}
