/*
 * Tests HolidayActivity in two modes, the default holiday picks and the fromPager 1 "mothers'
 * choice" picks, plus paging. Seeded holidayacts rows carry introductions (listtype 12 and 13) and
 * course picks: listtype 1 picks 2, 1 and 4, and listtype 0 picks 3. The tests show the default
 * mode reads the 12 and 1 rows and fromPager 1 reads the 13 and 0 rows. Courses 10 to 34 exist
 * only for the paging test, which seeds picks for them.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.HolidayActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 假期选课神器与妈妈必选：简介、运营方列出的活动（分页）、点开一项进入详情。 */
@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

	@Before
	public void setUp() {
		StringBuilder courses = new StringBuilder();
		// Makes 25 courses, ids 10 to 34, named 营 plus the id, each with audit "2".
		for (int i = 10; i < 35; i++) {
			courses.append(",{\"id\":\"").append(i).append("\",\"type\":\"1\",\"name\":\"营").append(i).append("\",\"audit\":\"2\"}");
		}
		TestHelper.seed("{\"holidayacts\":[{\"listtype\":\"12\",\"content\":\"寒假去哪儿\"},{\"listtype\":\"13\",\"content\":\"妈妈们都选了\"},"
				+ "{\"listtype\":\"1\",\"objid\":\"2\"},{\"listtype\":\"1\",\"objid\":\"1\"},{\"listtype\":\"1\",\"objid\":\"4\"},"
				+ "{\"listtype\":\"0\",\"objid\":\"3\"}" + "],"
				+ "\"courses\":[{\"id\":\"1\",\"type\":\"1\",\"name\":\"冰雪冬令营\",\"audit\":\"2\",\"address\":\"延庆\"},"
				+ "{\"id\":\"2\",\"type\":\"0\",\"name\":\"寒假书法班\",\"audit\":\"2\",\"citynames\":\"北京市\"},"
				+ "{\"id\":\"3\",\"type\":\"0\",\"name\":\"亲子烘焙\",\"audit\":\"2\"},"
				+ "{\"id\":\"4\",\"type\":\"1\",\"name\":\"未审核的营\",\"audit\":\"1\"}" + courses + "]}");
	}

	@Test
	public void holidayListShowsItsIntroductionAndPicksAndOpensAPick() throws Exception {
		HolidayActivity activity = TestHelper.start(HolidayActivity.class, null);
		assertEquals("寒假季", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		Screens.awaitText((TextView) activity.findViewById(R.id.tv_description), "寒假去哪儿");
		// Two rows, courses 2 and 1. Course 4 is picked, but with audit "1" instead of "2" it is
		// not listed.
		ListView list = Screens.awaitList(activity.getWindow().getDecorView(), 2);
		Screens.await(has(activity, "寒假书法班"));
		// Address and citynames are shown in the rows, from courses 1 and 2.
		Screens.await(has(activity, "延庆"));
		Screens.await(has(activity, "北京市"));

		// Position 1 holds course 1, the second pick, so course 1's id must reach the detail as a
		// serializable courseid.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getBundleExtra("initValues").getSerializable("courseid"));
	}

	@Test
	public void mamaListComesFromItsOwnOpttypes() throws Exception {
		Bundle b = new Bundle();
		b.putInt("fromPager", 1);
		HolidayActivity activity = TestHelper.start(HolidayActivity.class, b);
		assertEquals("妈妈必选", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		Screens.awaitText((TextView) activity.findViewById(R.id.tv_description), "妈妈们都选了");
		// Only course 3 is picked under listtype 0, so one row is expected.
		Screens.awaitList(activity.getWindow().getDecorView(), 1);
		Screens.await(has(activity, "亲子烘焙"));
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		// 假期选课列出 25 项：第一页 20 行，上拉得其余 5 行，再上拉没有更多
		Db.seed("{\"holidayacts\":[" + picks(10, 35).substring(1) + "]}");
		HolidayActivity activity = TestHelper.start(HolidayActivity.class, null);
		ListView list = Screens.awaitList(activity.getWindow().getDecorView(), 20);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) activity.findViewById(R.id.lv_holiday);
		pullUp(pull);
		Screens.awaitList(activity.getWindow().getDecorView(), 25);
		Screens.await(has(activity, "营34"));
		pullUp(pull);
		// The third page is empty, so a no_more toast appears and the row count stays at 25.
		assertEquals(activity.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(25, Screens.rows(list));
	}

	/**
	 * Every element starts with a comma so it can follow existing array items; the caller strips
	 * the first comma when it starts a new array.
	 */
	private static String picks(int from, int to) {
		StringBuilder picks = new StringBuilder();
		for (int i = from; i < to; i++) {
			picks.append(",{\"listtype\":\"1\",\"objid\":\"").append(i).append("\"}");
		}
		return picks.toString();
	}

	/** 像用户从底部上拉那样开始刷新 */
	public static void pullUp(PullToRefreshBase<?> pull) throws Exception {
		// Settling before and after makes the refresh start from idle and lets its load finish
		// before the caller checks rows.
		TestHelper.settle();
		// Setting mCurrentMode by reflection to PULL_FROM_END makes setRefreshing load the next
		// page instead of reloading from the start; false asks for no scroll.
		ReflectionHelpers.setField(pull, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		TestHelper.settle();
	}

	/**
	 * Returns a polling condition for Screens.await that becomes true once any view showing the
	 * text exists in the activity.
	 */
	static java.util.concurrent.Callable<Boolean> has(final Activity activity, final String text) {
		return new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Screens.withText(activity, text) != null;
			}
		};
	}
}
