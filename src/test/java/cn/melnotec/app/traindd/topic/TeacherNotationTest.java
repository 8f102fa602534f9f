/*
 * Checks that following a teacher in TeacherNotationActivity changes what the topic page's second
 * tab lists. The seed has two teachers (u5 and u6, both isjb 1 with a jbrz title) and the
 * logged-in ordinary member u1, each with one topic. The tab's list is captured before the follow
 * and asserted after it, so the test depends on that list refreshing once the follow is stored.
 * page() waits first for the pager's adapter and then for the fragment's view, because the tabs
 * are only built after loading.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.TeacherNotationActivity;
import cn.melnotec.app.traindd.activity.TopicActivity;

/** 导师批注：话题页“关注”栏目列出所关注导师的话题；在“关注导师”页关注导师后，栏目里出现他的话题 */
@RunWith(RobolectricTestRunner.class)
public class TeacherNotationTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"5\",\"ucode\":\"u5\",\"nickname\":\"王老师\",\"isjb\":\"1\",\"jbrz\":\"儿童心理专家\"},"
				+ "{\"id\":\"6\",\"ucode\":\"u6\",\"nickname\":\"李老师\",\"isjb\":\"1\",\"jbrz\":\"营养师\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"王老师的批注\",\"content\":\"内容\",\"ucode\":\"u5\"},"
				+ "{\"id\":\"2\",\"title\":\"李老师的批注\",\"content\":\"内容\",\"ucode\":\"u6\"},"
				+ "{\"id\":\"3\",\"title\":\"家长的话题\",\"content\":\"内容\",\"ucode\":\"u1\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void followingATeacherBringsHisTopicsIntoTheChannel() throws Exception {
		TopicActivity topics = TestHelper.start(TopicActivity.class, null);
		// Position 1 is the second tab, and its first ListView holds the topics of followed
		// teachers.
		View page = page(topics, 1);
		ListView notations = TestHelper.lists(page).get(0);
		// The section title opens the teacher list, recorded as the next started activity.
		page.findViewById(R.id.tv_topic_notation_title).performClick();
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(TeacherNotationActivity.class.getName(), open.getComponent().getClassName());

		TeacherNotationActivity teachers = TestHelper.start(TeacherNotationActivity.class, open.getBundleExtra("initValues"));
		final ListView list = TestHelper.lists(teachers.getWindow().getDecorView()).get(0);
		assertTrue(TestHelper.listShows(list, "王老师|儿童心理专家|关注|"));
		// Row 0 is the first teacher. Clicking tv_notation follows them, the row's button text
		// turns to 取消, and one attentions row with objtype 2 points at member id 5 rather than at
		// the ucode.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_notation).performClick();
		assertTrue(TestHelper.listShows(list, "王老师|儿童心理专家|取消|"));
		assertEquals(1, Db.count("attentions", "ucode", "u1", "objtype", "2", "objid", "5"));

		// Only the followed teacher's topic appears; neither the other teacher's topic nor the
		// plain member's does.
		assertTrue(TestHelper.listShows(notations, "王老师的批注"));
		assertFalse(TestHelper.listText(notations).contains("李老师的批注"));
		assertFalse(TestHelper.listText(notations).contains("家长的话题"));
	}

	/** 栏目的列表页（ViewPager 中第 position 页的视图，等到它建好） */
	private static View page(TopicActivity activity, final int position) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.topic_pager);
		// 栏目是载入后才建的
		TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() > position;
			}
		});
		pager.setCurrentItem(position);
		// Waits until the fragment that getItem returns for this position has built its view.
		final Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.getView() != null;
			}
		});
		return fragment.getView();
	}
}
