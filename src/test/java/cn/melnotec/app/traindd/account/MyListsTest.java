/*
 * Covers the member list screens with the login fixed to u1: personal messages, collections (u1's
 * own and another member's), collected versus held VIPs, collected topics and comments. Each test
 * starts an activity and reads its pull-to-refresh list, either directly or through Account.tab
 * for fragment pages. It then checks that only the chosen member's rows appear. Row clicks are
 * judged by the intent they record, which the started helper reduces to the target's class name
 * plus one initValues extra. The seed mixes rows for u1 and u2, so every list has something that
 * must be left out.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.CourseDetailActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCollectionListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCommentListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeVipListActivity;
import cn.melnotec.app.traindd.activity.MyCollectionListActivity;
import cn.melnotec.app.traindd.activity.MyCommentListActivity;
import cn.melnotec.app.traindd.activity.MymessageListActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.fragment.CollectionMixListFragment;
import cn.melnotec.app.traindd.fragment.CommendListFragment;
import cn.melnotec.app.traindd.fragment.CommentListFragment;
import cn.melnotec.app.traindd.fragment.TopicListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 个人中心的列表：消息、收藏、点评、VIP，各自只列这位会员的 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Before
	public void setUp() {
		// Collections point at objects by objid and objtype. For u1 these are course 7 (type 2),
		// privilege 3 (type 5) and topic 9 (type 4). For u2 they are course 8 and topic 10. u1
		// holds privilege 4 only through memberprivileges, and that is what separates held VIPs
		// from collected ones.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\"},{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐爸\"}],"
				+ "\"courses\":[{\"id\":\"7\",\"type\":\"1\",\"name\":\"周末亲子绘画\"},{\"id\":\"8\",\"type\":\"0\",\"name\":\"少儿游泳课\"}],"
				+ "\"privileges\":[{\"id\":\"3\",\"name\":\"绘画团VIP\",\"clubsid\":\"5\",\"price\":\"88\"},{\"id\":\"4\",\"name\":\"游泳团VIP\",\"clubsid\":\"6\"}],"
				+ "\"collections\":[{\"ucode\":\"u1\",\"objid\":\"7\",\"objtype\":\"2\"},{\"ucode\":\"u2\",\"objid\":\"8\",\"objtype\":\"1\"},"
				+ "{\"ucode\":\"u1\",\"objid\":\"3\",\"objtype\":\"5\"},{\"ucode\":\"u1\",\"objid\":\"9\",\"objtype\":\"4\"},"
				+ "{\"ucode\":\"u2\",\"objid\":\"10\",\"objtype\":\"4\"}],"
				+ "\"memberprivileges\":[{\"ucode\":\"u1\",\"privilegeid\":\"4\",\"endtime\":\"2030-01-01\"}],"
				+ "\"reviewlevels\":[{\"ucode\":\"u1\",\"courseid\":\"8\",\"content\":\"老师很耐心\"},{\"ucode\":\"u2\",\"courseid\":\"8\",\"content\":\"别人的点评\"}],"
				+ "\"raiders\":[{\"id\":\"9\",\"title\":\"怎样陪孩子读书\",\"ucode\":\"u2\"},{\"id\":\"10\",\"title\":\"游泳要趁早\",\"ucode\":\"u2\"}],"
				+ "\"reviews\":[{\"ucode\":\"u1\",\"objid\":\"9\",\"objtype\":\"1\",\"content\":\"说得对\"}],"
				+ "\"messages\":[{\"rucode\":\"u1\",\"sucode\":\"u2\",\"opttype\":\"2\",\"content\":\"周末见\",\"status\":\"0\"},"
				+ "{\"rucode\":\"u1\",\"opttype\":\"3\",\"content\":\"系统通知\",\"status\":\"0\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Use this only for screens whose list sits directly in the activity layout. Fragment pages go
	 * through Account.tab instead.
	 */
	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * The MyAndHe screens take the member whose lists to show from ucode, so passing u2 shows u2's
	 * rows while u1 is logged in.
	 */
	private static Bundle ucode(String ucode) {
		Bundle values = new Bundle();
		values.putString("ucode", ucode);
		return values;
	}

	/**
	 * Takes the next recorded intent and uses the regex to strip everything up to the last dot of
	 * its short class name. It then appends one string from the intent's initValues bundle, for
	 * example CourseDetailActivity:7. Each call consumes one intent, so it must follow exactly one
	 * click.
	 */
	private static String started(Activity activity, String key) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + intent.getBundleExtra("initValues").getString(key);
	}

	@Test
	public void personalMessagesShowAndAClickMarksTheMessageRead() throws Exception {
		Bundle values = new Bundle();
		values.putString("type", "myinformation");
		MymessageListActivity activity = TestHelper.start(MymessageListActivity.class, values);
		ListView messages = list(activity, R.id.mymessagelist_listview);
		assertTrue(Account.listShows(messages, "周末见"));
		assertTrue(Account.listText(messages).contains("乐乐爸"));
		assertTrue(!Account.listText(messages).contains("系统通知"));

		// The click triggers an asynchronous mark-as-read, so the store is polled until the status
		// is 1.
		messages.performItemClick(null, 0, 0);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				Object status = Db.first(AccountScreensEndpoints.MESSAGES, "content", "周末见").get("status");
				return "1".equals(status);
			}
		}));
	}

	@Test
	public void collectionsOfTheMemberShowAndOpenTheirCourse() throws Exception {
		Bundle values = new Bundle();
		values.putString("userid", "1");
		// This screen is keyed by userid rather than ucode. Here course 7, which has type 1, opens
		// CourseDetailActivity with courseid 7. In the mixed tab below, u2's course 8, which has
		// type 0, opens ActivityDetailActivity.
		MyCollectionListActivity activity = TestHelper.start(MyCollectionListActivity.class, values);
		assertEquals("我的收藏", Account.text(activity, R.id.title_text));
		ListView collections = list(activity, R.id.collection_listview);
		assertTrue(Account.listShows(collections, "周末亲子绘画"));
		assertTrue(!Account.listText(collections).contains("少儿游泳课"));
		collections.performItemClick(null, 0, 0);
		assertEquals(CourseDetailActivity.class.getSimpleName() + ":7", started(activity, "courseid"));

		MyAndHeCollectionListActivity tabs = TestHelper.start(MyAndHeCollectionListActivity.class, ucode("u2"));
		assertEquals("TA的收藏", Account.text(tabs, R.id.tv_title));
		ListView mix = Account.tab(tabs, CollectionMixListFragment.class, 0, R.id.lv_mix_collection_list);
		assertTrue(Account.listShows(mix, "少儿游泳课"));
		mix.performItemClick(null, 0, 0);
		assertEquals(ActivityDetailActivity.class.getSimpleName() + ":8", started(tabs, "courseid"));
	}

	@Test
	public void collectedAndHeldVipsAreListedApart() throws Exception {
		// The VIP collection is pager item 2, and the pager is moved there before the fragment is
		// looked up.
		MyAndHeCollectionListActivity tabs = TestHelper.start(MyAndHeCollectionListActivity.class, ucode("u1"));
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(2);
		ListView collected = Account.tab(tabs, CommendListFragment.class, 0, R.id.lv_commend_list);
		assertTrue(Account.listShows(collected, "绘画团VIP"));
		assertTrue(!Account.listText(collected).contains("游泳团VIP"));

		// Held VIPs come from memberprivileges, so this screen shows 游泳团VIP and not the merely
		// collected 绘画团VIP, the reverse of the tab above.
		MyAndHeVipListActivity vips = TestHelper.start(MyAndHeVipListActivity.class, ucode("u1"));
		assertEquals("我的VIP", Account.text(vips, R.id.tv_title));
		ListView held = Account.tab(vips, CommendListFragment.class, 0, R.id.lv_commend_list);
		assertTrue(Account.listShows(held, "游泳团VIP"));
		assertTrue(!Account.listText(held).contains("绘画团VIP"));
	}

	@Test
	public void topicTabListsTheTopicsTheMemberCollected() throws Exception {
		// Pager item 1 is the topic tab. It shows topic 9, which u1 collected, but not topic 10,
		// which only u2 collected, even though u2 wrote both topics.
		MyAndHeCollectionListActivity tabs = TestHelper.start(MyAndHeCollectionListActivity.class, ucode("u1"));
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
		ListView topics = Account.tab(tabs, TopicListFragment.class, 0, R.id.lv_topic_list);
		assertTrue(Account.listShows(topics, "怎样陪孩子读书"));
		assertTrue(!Account.listText(topics).contains("游泳要趁早"));
	}

	@Test
	public void commentsOfTheMemberOnCoursesAndTopics() throws Exception {
		Bundle values = new Bundle();
		values.putString("userid", "1");
		// The plain comment list shows only u1's course comment from reviewlevels, and clicking it
		// opens course 8 by courseid.
		MyCommentListActivity activity = TestHelper.start(MyCommentListActivity.class, values);
		ListView comments = list(activity, R.id.comment_listview);
		assertTrue(Account.listShows(comments, "老师很耐心"));
		assertTrue(!Account.listText(comments).contains("别人的点评"));
		comments.performItemClick(null, 0, 0);
		assertEquals(CourseDetailActivity.class.getSimpleName() + ":8", started(activity, "courseid"));

		// Both tabs are CommentListFragment, so index 0 (course comments) and index 1 (topic
		// comments) tell them apart. The topic row shows the title of topic 9 together with the
		// comment text taken from reviews.
		MyAndHeCommentListActivity tabs = TestHelper.start(MyAndHeCommentListActivity.class, ucode("u1"));
		ListView courses = Account.tab(tabs, CommentListFragment.class, 0, R.id.lv_comment_list);
		ListView topics = Account.tab(tabs, CommentListFragment.class, 1, R.id.lv_comment_list);
		assertTrue(Account.listShows(courses, "少儿游泳课"));
		assertTrue(Account.listShows(topics, "怎样陪孩子读书"));
		assertTrue(Account.listText(topics).contains("说得对"));
		// A topic comment opens TopicDetailActivity with raidersid rather than courseid.
		topics.performItemClick(null, 0, 0);
		assertEquals(TopicDetailActivity.class.getSimpleName() + ":9", started(tabs, "raidersid"));
	}
}
