/*
 * Checks that an activity detail shows two clubs and two experience posts from its category, and
 * that each "more" link opens the full list. The seed has course 1 in category 10 published by
 * member 9 (u9), and four clubs and four raiders. Three of each are in category 10 and one in 20,
 * so the detail shows 2 and the full lists show 3.
 */
package cn.melnotec.app.traindd.course;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.DetailMoreClubListActivity;
import cn.melnotec.app.traindd.activity.DetailMoreExperienceListActivity;

/** 活动详情里同类的提升团和心得（各两条），"更多"打开全部。 */
@RunWith(RobolectricTestRunner.class)
public class DetailMoreTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"9\",\"ucode\":\"u9\",\"nickname\":\"琴行\"}],"
				+ "\"courses\":[{\"id\":\"1\",\"type\":\"1\",\"name\":\"亲子运动会\",\"isdel\":\"1\",\"isshow\":\"1\",\"audit\":\"2\",\"categorypcode\":\"10\",\"userid\":\"9\"}],"
				+ "\"clubs\":[{\"name\":\"钢琴团\",\"categorypcode\":\"10\"},{\"name\":\"琴行的团\",\"categorypcode\":\"10\",\"cucode\":\"u9\"},"
				+ "{\"name\":\"小提琴团\",\"categorypcode\":\"10\"},{\"name\":\"足球团\",\"categorypcode\":\"20\"}],"
				+ "\"raiders\":[{\"title\":\"练琴心得\",\"categorypcode\":\"10\",\"pubtype\":\"0\"},{\"title\":\"比赛心得\",\"categorypcode\":\"10\",\"pubtype\":\"0\"},"
				+ "{\"title\":\"乐理\",\"categorypcode\":\"10\",\"pubtype\":\"0\"},{\"title\":\"足球\",\"categorypcode\":\"20\",\"pubtype\":\"0\"}]}");
	}

	/**
	 * The view is looked up again on every poll, and null views or adapters count as not ready, so
	 * the helper can wait on content that has not loaded yet.
	 */
	private static ListView await(final Activity a, final int id, final int n) throws Exception {
		Screens.await(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = (ListView) a.findViewById(id);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
		return (ListView) a.findViewById(id);
	}

	@Test
	public void detailShowsTwoOfTheCategoryAndMoreShowsThemAll() throws Exception {
		ActivityDetailActivity a = TestHelper.start(ActivityDetailActivity.class, Screens.bundle("courseid", "1"));
		// Two of the three category-10 clubs are shown; the category-20 club is never a candidate.
		ListView clubs = await(a, R.id.lv_detail_club, 2);
		// 发布活动的商家的团在前
		assertEquals("琴行的团", ((cn.melnotec.app.entiy.Club) clubs.getAdapter().getItem(0)).getClubName());
		await(a, R.id.lv_detail_experience, 2);

		a.findViewById(R.id.tv_detail_more_club).performClick();
		Activity moreClubs = Screens.startNext(a);
		assertEquals(DetailMoreClubListActivity.class, moreClubs.getClass());
		// The full club list has exactly the three category-10 clubs.
		Screens.awaitList(moreClubs.findViewById(R.id.fl_course_list), 3);

		a.findViewById(R.id.tv_detail_more_experience).performClick();
		Activity moreTopics = Screens.startNext(a);
		assertEquals(DetailMoreExperienceListActivity.class, moreTopics.getClass());
		Screens.awaitList(moreTopics.findViewById(R.id.fl_course_list), 3);
	}
}
