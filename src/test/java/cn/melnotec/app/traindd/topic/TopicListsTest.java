/*
 * Robolectric tests for the topic lists other than the main one: topics in a category, question
 * search, expert opinions, a course's hot items, course pictures and star-course honours. Each
 * test seeds backend tables through TestHelper.seed and starts an activity with a Bundle through
 * TestHelper.start. It then reads the ListView or GridView inside the pull-to-refresh widget,
 * asserts on the text it shows, clicks a row, and checks the Intent that shadowOf reports as
 * started next. The ids that screen needs travel in the "initValues" bundle extra.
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
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CategoryTopicListActivity;
import cn.melnotec.app.traindd.activity.ExpertDetailActivity;
import cn.melnotec.app.traindd.activity.HotListActivity;
import cn.melnotec.app.traindd.activity.PictureListActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.activity.searchAnwsersResultListActivity;
import cn.melnotec.app.picturemanager.PictureManagerActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 话题区域的其余列表：分类的话题、搜索问答、专家观点、课程热点、课程图片 */
@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

	@Before
	public void setUp() {
		// Raiders 1 and 2 are in categories c1 and c2, so the category test can see that filtering
		// works. Only raider 3's title contains the search word. The single raiderexperts row
		// points at raider 1 through raidersid. The hot rows for courses 7 and 8, and the two
		// courseicons rows for course 7, let the course tests check both filtering and the count
		// of 2.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"早教的经验\",\"content\":\"内容\",\"ucode\":\"u1\",\"pubtype\":\"1\","
				+ "\"categoryccode\":\"c1\",\"data_type\":\"0\"},"
				+ "{\"id\":\"2\",\"title\":\"升学的经验\",\"content\":\"内容\",\"ucode\":\"u1\",\"pubtype\":\"0\",\"categoryccode\":\"c2\","
				+ "\"data_type\":\"0\"},"
				+ "{\"id\":\"3\",\"title\":\"宝宝夜里哭怎么办\",\"content\":\"内容\",\"ucode\":\"u1\",\"data_type\":\"1\"},"
				+ "{\"id\":\"4\",\"title\":\"宝宝不爱吃饭\",\"content\":\"内容\",\"ucode\":\"u1\",\"data_type\":\"1\"}],"
				+ "\"raiderexperts\":[{\"id\":\"1\",\"raidersid\":\"1\",\"nickname\":\"张专家\",\"descript\":\"早教要从游戏开始\","
				+ "\"introduce\":\"二十年幼教经验\"}],"
				+ "\"hots\":[{\"courseid\":\"7\",\"content\":\"报名人数过百\"},{\"courseid\":\"8\",\"content\":\"别的课程\"}],"
				+ "\"courseicons\":[{\"courseid\":\"7\",\"icon\":\"http://127.0.0.1/a.png\",\"sicon\":\"http://127.0.0.1/a.png\"},"
				+ "{\"courseid\":\"7\",\"icon\":\"http://127.0.0.1/b.png\",\"sicon\":\"http://127.0.0.1/b.png\"}]}");
	}

	@Test
	public void aCategorysTopicsOpenTheirDetail() throws Exception {
		Bundle category = new Bundle();
		category.putString("ccode", "c2");
		category.putString("categoryOneName", "升学");
		// With ccode "c2", only raider 2 should be listed, and raider 1 in c1 must be absent.
		CategoryTopicListActivity activity = TestHelper.start(CategoryTopicListActivity.class, category);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_guest_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "升学的经验"));
		assertFalse(TestHelper.listText(list).contains("早教的经验"));
		// Row 0 is raider 2, so the started TopicDetailActivity must receive raidersid "2" inside
		// the "initValues" bundle.
		TestHelper.clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getBundleExtra("initValues").getString("raidersid"));
	}

	@Test
	public void searchingQuestionsFindsThoseWithTheWord() throws Exception {
		Bundle search = new Bundle();
		search.putString("keyword", "哭");
		searchAnwsersResultListActivity activity = TestHelper.start(searchAnwsersResultListActivity.class, search);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_common_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "宝宝夜里哭怎么办"));
		assertFalse(TestHelper.listText(list).contains("宝宝不爱吃饭"));
		TestHelper.clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("3", detail.getBundleExtra("initValues").getString("raidersid"));
		// The search list also puts frompage into the same bundle, as the int 1 rather than a
		// string.
		assertEquals(1, detail.getBundleExtra("initValues").getInt("frompage"));
	}

	@Test
	public void anExpertsOpinionOpensHisDetail() throws Exception {
		Bundle topic = new Bundle();
		topic.putString("raidersid", "1");
		TopicDetailActivity detail = TestHelper.start(TopicDetailActivity.class, topic);
		ListView opinions = (ListView) detail.findViewById(R.id.lv_topic_expert_opinion);
		assertTrue(TestHelper.listShows(opinions, "早教要从游戏开始"));
		TestHelper.clickRow(opinions, 0);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExpertDetailActivity.class.getName(), open.getComponent().getClassName());
		// The expert screen is started with exactly the bundle the click produced. The test
		// therefore checks that this hand-off carries enough to load the nickname and introduce
		// text of the raiderexperts row.
		ExpertDetailActivity expert = TestHelper.start(ExpertDetailActivity.class, open.getBundleExtra("initValues"));
		assertTrue(TestHelper.shows(expert.findViewById(R.id.tv_guest_name), "张专家"));
		assertTrue(TestHelper.shows(expert.findViewById(R.id.tv_guest_content), "二十年幼教经验"));
	}

	@Test
	public void aCoursesHotNewsAndPicturesShow() throws Exception {
		Bundle course = new Bundle();
		course.putString("courseid", "7");
		course.putString("title", "亲子课");
		HotListActivity hots = TestHelper.start(HotListActivity.class, course);
		ListView list = ((PullToRefreshListView) hots.findViewById(R.id.lv_hot_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "报名人数过百"));
		// The course-8 hot row must be filtered out by courseid "7".
		assertFalse(TestHelper.listText(list).contains("别的课程"));

		// The same bundle is reused with flag "course" added, and the grid is expected to show the
		// two courseicons rows of course 7.
		course.putString("flag", "course");
		PictureListActivity pictures = TestHelper.start(PictureListActivity.class, course);
		final GridView grid = ((PullToRefreshGridView) pictures.findViewById(R.id.gv_picture_list)).getRefreshableView();
		// The adapter may still be null right after start. The test therefore polls until it
		// exists and holds both pictures, rather than checking once.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
			}
		}));
		// This clicks position 1 (id 1), the second picture, so PictureManagerActivity must
		// receive position 1 to open at that picture.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(pictures).getNextStartedActivity();
		assertEquals(PictureManagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getBundleExtra("initValues").getInt("position"));
	}

	@Test
	public void aStarCoursesHonoursAreThatCoursesOnly() throws Exception {
		// Of the three honour rows, only the first has courseid 7. The second belongs to course 8,
		// and the third has a teacherid but no courseid.
		Db.insert("teacheridentities", Db.row("courseid", "7", "icon", "http://127.0.0.1/h.png", "sicon", "http://127.0.0.1/h.png"));
		Db.insert("teacheridentities", Db.row("courseid", "8", "icon", "http://127.0.0.1/o.png", "sicon", "http://127.0.0.1/o.png"));
		Db.insert("teacheridentities", Db.row("teacherid", "3", "icon", "http://127.0.0.1/t.png", "sicon", "http://127.0.0.1/t.png"));
		// StarIconClickListener：明星课程的 courseid 与 flag "starhonour"
		Bundle course = new Bundle();
		course.putString("courseid", "7");
		course.putString("flag", "starhonour");
		PictureListActivity pictures = TestHelper.start(PictureListActivity.class, course);
		final GridView grid = ((PullToRefreshGridView) pictures.findViewById(R.id.gv_picture_list)).getRefreshableView();
		// Polling only for a non-empty adapter means a wrong count fails the assertEquals below
		// with the actual number, instead of timing out.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		}));
		assertEquals(1, grid.getAdapter().getCount());
	}
}
