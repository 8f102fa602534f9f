/*
 * Covers the tab strip of TopicActivity and the list under each tab. The seed holds parent
 * category p1 with children c1 (sort 1) and c2 (sort 2), a topic in c1 with ispub 1, a topic in c2
 * with ispub 0, and a membercategories row saying u1 chose only c2. A guest gets the fixed tabs
 * 推荐, 关注 and 最新, followed by the channels in sort order. A logged-in member gets their chosen
 * channels instead. The channel editor returns 4099, after which the topic page appends the added
 * channel. Each list is reached through page(), which selects a tab and waits for its fragment's
 * view.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ChannelActivity;
import cn.melnotec.app.traindd.activity.TopicActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;

/** 话题页：固定栏目加上服务器给的频道（可在频道管理里增减），各栏目的列表按频道从服务器读取，点话题进详情 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"categories\":[{\"code\":\"p1\",\"name\":\"教育\",\"type\":\"1\"},"
				+ "{\"code\":\"c1\",\"name\":\"早教\",\"pcode\":\"p1\",\"type\":\"2\",\"sort\":\"1\"},"
				+ "{\"code\":\"c2\",\"name\":\"升学\",\"pcode\":\"p1\",\"type\":\"2\",\"sort\":\"2\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"推荐的早教经验\",\"content\":\"内容\",\"ucode\":\"u1\",\"pubtype\":\"0\","
				+ "\"ispub\":\"1\",\"categoryccode\":\"c1\",\"categorycname\":\"早教\"},"
				+ "{\"id\":\"2\",\"title\":\"升学的经验\",\"content\":\"内容\",\"ucode\":\"u1\",\"pubtype\":\"0\","
				+ "\"ispub\":\"0\",\"categoryccode\":\"c2\",\"categorycname\":\"升学\"}],"
				+ "\"membercategories\":[{\"ucode\":\"u1\",\"categoryccode\":\"c2\",\"categoryname\":\"升学\"}]}");
	}

	@Test
	public void aGuestSeesThePublicChannelsAndTheirTopics() throws Exception {
		// No initValues are passed and nobody is logged in, so the guest tabs are built.
		TopicActivity activity = TestHelper.start(TopicActivity.class, null);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mRadioGroup_content);
		// Five tabs: the three fixed ones, then c1 and c2 ordered by their sort values 1 and 2.
		assertTrue(TestHelper.shows(tabs, "推荐|关注|最新|早教|升学|"));

		// 推荐栏目只列推荐的话题
		ListView recommended = TestHelper.lists(page(activity, 0)).get(0);
		// Topic 1 has ispub 1 and is listed here; topic 2 has ispub 0 and is not.
		assertTrue(TestHelper.listShows(recommended, "推荐的早教经验"));
		assertFalse(TestHelper.listText(recommended).contains("升学的经验"));

		// 点“升学”栏目：列出这个频道的话题
		tabs.getChildAt(4).performClick();
		// Index 4 is the fifth tab, 升学 (c2), and the pager page at the same index lists only c2's
		// topic.
		ListView category = TestHelper.lists(page(activity, 4)).get(0);
		assertTrue(TestHelper.listShows(category, "升学的经验"));
		assertFalse(TestHelper.listText(category).contains("推荐的早教经验"));

		TestHelper.clickRow(category, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A row click passes the topic's id as raidersid, here 2 for the c2 topic.
		assertEquals("2", detail.getBundleExtra("initValues").getString("raidersid"));
	}

	@Test
	public void aGuestWhoseFirstVisitGotNoChannelsGetsThemOnTheNextVisit() throws Exception {
		// 第一次来时没取到公共频道，只存下了三个固定栏目
		List<ChannelItem> fixed = new ArrayList<ChannelItem>();
		// Rebuilds only the three fixed tabs. For i = 0 this gives id 1, order 0, oneCode pcode1
		// and childCode 10; for i = 2 it gives id 3, order 2, pcode3 and 12.
		String[] names = { "推荐", "关注", "最新" };
		for (int i = 0; i < names.length; i++) {
			ChannelItem item = new ChannelItem();
			item.setId(i + 1);
			item.setName(names[i]);
			item.setOrderId(i);
			item.setSelected(i);
			item.setOneCode("pcode" + (i + 1));
			item.setChildCode(String.valueOf(10 + i));
			fixed.add(item);
		}
		// Saves these as the stored tab list before the activity starts; the assertion shows the
		// channels are still appended when only the fixed tabs were saved.
		new CommonBiz(RuntimeEnvironment.getApplication()).addUserTopicSortDate(fixed);
		TopicActivity activity = TestHelper.start(TopicActivity.class, null);
		assertTrue(TestHelper.shows((ViewGroup) activity.findViewById(R.id.mRadioGroup_content), "推荐|关注|最新|早教|升学|"));
	}

	@Test
	public void aMemberSeesTheChannelsChosenBefore() throws Exception {
		TestHelper.loggedIn("1", "u1");
		TopicActivity activity = TestHelper.start(TopicActivity.class, null);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mRadioGroup_content);
		// u1's membercategories row holds only c2, so after the two fixed tabs comes 升学, and 早教 is
		// not shown.
		assertTrue(TestHelper.shows(tabs, "推荐|关注|升学|"));
		assertFalse(TestHelper.text(tabs).contains("早教"));
	}

	@Test
	public void aMemberAddsAChannelInTheChannelEditor() throws Exception {
		TestHelper.loggedIn("1", "u1");
		// 本地已有分类（像下载服务取回后那样）
		Bundle download = new Bundle();
		// category set to true makes the service fetch categories, so c1 and c2 are stored locally
		// and the editor can offer the one not chosen.
		download.putBoolean("category", true);
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("initValues", download)).create().startCommand(0, 1);
		// Polls until both children of p1 are stored, before the topic page starts.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return new CommonBiz(RuntimeEnvironment.getApplication()).getSecondCategory("p1").size() == 2;
			}
		}));
		TopicActivity activity = TestHelper.start(TopicActivity.class, null);
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mRadioGroup_content);
		assertTrue(TestHelper.shows(tabs, "推荐|关注|升学|"));

		activity.findViewById(R.id.iv_topic_more).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChannelActivity.class.getName(), edit.getComponent().getClassName());
		ChannelActivity channels = TestHelper.start(ChannelActivity.class, edit.getBundleExtra("initValues"));
		GridView others = (GridView) channels.findViewById(R.id.otherGridView);
		// The other-channels grid starts with c1, since c2 is already among the member's tabs.
		assertEquals("早教|", TestHelper.text(others.getAdapter().getView(0, null, others)));
		// Clicking c1 adds it and sets result 4099 on the editor.
		others.performItemClick(null, 0, 0);
		assertEquals(4099, shadowOf(channels).getResultCode());

		// Passing the editor's code back makes the topic page append 早教 after 升学; its page at
		// index 3 then lists c1's topic.
		shadowOf(activity).receiveResult(edit, shadowOf(channels).getResultCode(), null);
		assertTrue(TestHelper.shows(tabs, "推荐|关注|升学|早教|"));
		ListView added = TestHelper.lists(page(activity, 3)).get(0);
		assertTrue(TestHelper.listShows(added, "推荐的早教经验"));
	}

	/** 栏目的列表页（ViewPager 中第 position 页的视图，等到它建好） */
	private static View page(TopicActivity activity, int position) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.topic_pager);
		// Unlike the helper in TeacherNotationTest, this one does not wait for the adapter, so the
		// tabs must already be built when it is called.
		pager.setCurrentItem(position);
		final Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.getView() != null;
			}
		});
		return fragment.getView();
	}
}
