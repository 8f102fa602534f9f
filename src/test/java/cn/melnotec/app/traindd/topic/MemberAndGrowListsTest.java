/*
 * Checks the lists that filter the shared raiders table of topics: by author, by category code, by
 * child stage and data_type, by label, by sex, and by an advisor's posts. The setup seeds one
 * topic by u1 and six by u5, each with different stages, types, categories, browse counts and
 * labels. Every test's expected rows and row order can be worked out from that table. Most screens
 * start from a Bundle, and their ListView is taken out of a pull-to-refresh wrapper or a
 * container. TestHelper.listShows and listText then compare the row text.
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
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AnwserListActivity;
import cn.melnotec.app.traindd.activity.CategoryTopicListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeHonorActivity;
import cn.melnotec.app.traindd.activity.MyAndHeTopicListActivity;
import cn.melnotec.app.traindd.activity.PublishQaAndExperienceActivity;
import cn.melnotec.app.traindd.activity.SunBabyListActivity;
import cn.melnotec.app.traindd.activity.TeacherDetailActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 会员的话题和荣誉、分类的话题，成长线的问答、萌娃、标签和导师的话题（都是 raiders 里的话题） */
@RunWith(RobolectricTestRunner.class)
public class MemberAndGrowListsTest {

	@Before
	public void setUp() {
		// Topic 1 is u1's, sits in categories c1 and c2, and has 9 browses. Topics 4 and 5 are
		// data_type 1 in stages 4 and 3. Topics 6 and 7 are data_type 2 and differ only in sex.
		// Only topic 2 has labels.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"5\",\"ucode\":\"u5\",\"nickname\":\"王老师\",\"isjb\":\"1\"}],"
				+ "\"childstages\":[{\"id\":\"3\",\"name\":\"小学高年级\",\"startmonth\":\"132\",\"endmonth\":\"156\"},"
				+ "{\"id\":\"4\",\"name\":\"初中\",\"startmonth\":\"156\",\"endmonth\":\"192\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"我的早教经验\",\"ucode\":\"u1\",\"pubtype\":\"0\",\"data_type\":\"0\","
				+ "\"categoryccode\":\"c1,c2\",\"browses\":\"9\",\"icons\":\"http://127.0.0.1/a.png\",\"sicons\":\"http://127.0.0.1/a.png\"},"
				+ "{\"id\":\"2\",\"title\":\"老师的升学经验\",\"ucode\":\"u5\",\"pubtype\":\"0\",\"data_type\":\"0\",\"categoryccode\":\"c2\","
				+ "\"browses\":\"1\",\"child_stage_id\":\"3\",\"labels\":\"爱提问,爱跳绳\"},"
				+ "{\"id\":\"3\",\"title\":\"老师的阅读经验\",\"ucode\":\"u5\",\"pubtype\":\"1\",\"data_type\":\"0\",\"categoryccode\":\"c3\","
				+ "\"child_stage_id\":\"3\"},"
				+ "{\"id\":\"4\",\"title\":\"初中生叛逆怎么办\",\"ucode\":\"u5\",\"data_type\":\"1\",\"child_stage_id\":\"4\",\"browses\":\"8\"},"
				+ "{\"id\":\"5\",\"title\":\"五年级数学难吗\",\"ucode\":\"u5\",\"data_type\":\"1\",\"child_stage_id\":\"3\",\"browses\":\"2\"},"
				+ "{\"id\":\"6\",\"title\":\"跳绳比赛得奖了\",\"ucode\":\"u5\",\"data_type\":\"2\",\"child_stage_id\":\"3\",\"sex\":\"1\"},"
				+ "{\"id\":\"7\",\"title\":\"跳皮筋的小姑娘\",\"ucode\":\"u5\",\"data_type\":\"2\",\"child_stage_id\":\"3\",\"sex\":\"2\"}]}");
		// Every test runs logged in as u1. The honours check below passes this same ucode.
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aMembersTopicsAndHonoursAreOnlyHis() throws Exception {
		Bundle his = new Bundle();
		his.putString("ucode", "u5");
		// Only u5's topics 2 and 3 may show, even though their pubtype differs (0 and 1). u1's
		// topic 1 must be absent.
		MyAndHeTopicListActivity topics = TestHelper.start(MyAndHeTopicListActivity.class, his);
		ListView list = ((PullToRefreshListView) topics.findViewById(R.id.lv_experience_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "老师的阅读经验"));
		assertTrue(TestHelper.listText(list).contains("老师的升学经验"));
		assertFalse(TestHelper.listText(list).contains("我的早教经验"));

		Bundle mine = new Bundle();
		mine.putString("ucode", "u1");
		// u1 owns one seeded topic, and the honour count and the grid both expect 1. Since u1 is
		// also the logged-in member, the title is expected to read 我的荣誉.
		final MyAndHeHonorActivity honours = TestHelper.start(MyAndHeHonorActivity.class, mine);
		assertTrue(TestHelper.shows(honours.findViewById(R.id.tv_total_honor_num), "1"));
		assertEquals(1, ((GridView) honours.findViewById(R.id.gv_honor)).getAdapter().getCount());
		assertEquals("我的荣誉", ((TextView) honours.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aTopicInTwoChannelsShowsInBothMostReadFirst() throws Exception {
		Bundle channel = new Bundle();
		channel.putString("ccode", "c2");
		// c2 matches both topic 1 (categoryccode c1,c2) and topic 2. A comma list is therefore
		// matched code by code, not as one whole string.
		CategoryTopicListActivity activity = TestHelper.start(CategoryTopicListActivity.class, channel);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_guest_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "老师的升学经验"));
		String text = TestHelper.listText(list);
		// Most read comes first: topic 1 has 9 browses and topic 2 has 1, so 我的早教经验 must precede
		// 老师的升学经验.
		assertTrue(text.indexOf("我的早教经验") >= 0 && text.indexOf("我的早教经验") < text.indexOf("老师的升学经验"));

		// Reusing the bundle with c1 leaves only topic 1, because topic 2 is only in c2.
		channel.putString("ccode", "c1");
		list = ((PullToRefreshListView) TestHelper.start(CategoryTopicListActivity.class, channel).findViewById(R.id.lv_guest_list))
				.getRefreshableView();
		assertTrue(TestHelper.listShows(list, "我的早教经验"));
		assertFalse(TestHelper.listText(list).contains("老师的升学经验"));
	}

	@Test
	public void aNewQuestionShowsInItsStagesListAndOpensItsDetail() throws Exception {
		// 成长页（MyGrowUpActivity）打开问答列表的方式
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		Bundle stage = new Bundle();
		stage.putInt("frompage", 3);
		stage.putString("child_stage_id", "3");
		stage.putString("birthday", biz.getGrowBirthday());
		stage.putString("sex", biz.getGrowSex());
		AnwserListActivity activity = TestHelper.start(AnwserListActivity.class, stage);
		// The first list found inside fl_course_list is the question list.
		ListView list = TestHelper.lists(activity.findViewById(R.id.fl_course_list)).get(0);
		// With child_stage_id 3, only stage-3 questions of data_type 1 qualify. Topic 5 shows, and
		// topic 4, which is in stage 4, does not.
		assertTrue(TestHelper.listShows(list, "五年级数学难吗"));
		assertFalse(TestHelper.listText(list).contains("初中生叛逆怎么办"));

		// The publish button starts PublishQaAndExperienceActivity. The form is then started by
		// hand from that intent's initValues.
		activity.findViewById(R.id.ll_publish_comment).performClick();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		PublishQaAndExperienceActivity form = TestHelper.start(PublishQaAndExperienceActivity.class, ask.getBundleExtra("initValues"));
		((EditText) form.findViewById(R.id.et_publish_title)).setText("孩子不爱写作业");
		// Only the title is filled before btn_right, and the success toast shows that the title
		// alone is enough to submit.
		form.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		// Result code 4099 is fed back to the same activity. The list variable still refers to the
		// same view, so it must show the new question.
		shadowOf(activity).receiveResult(ask, 4099, null);
		assertTrue(TestHelper.listShows(list, "孩子不爱写作业"));

		// The new question is row 0, ahead of the seeded topic 5, so this click opens it.
		TestHelper.clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The expected raidersid is read from the new table row, not assumed.
		assertEquals(Db.first("raiders", "title", "孩子不爱写作业").get("id"), detail.getBundleExtra("initValues").getString("raidersid"));
	}

	@Test
	public void aLabelsTopicsAndTheMostReadQuestionsOfAllStages() throws Exception {
		Bundle label = new Bundle();
		// frompage 2 filters by label. 爱提问 is one entry of topic 2's labels list, while topic 3,
		// in the same stage, has no labels.
		label.putInt("frompage", 2);
		label.putString("name", "爱提问");
		label.putString("child_stage_id", "3");
		ListView list = TestHelper.lists(TestHelper.start(AnwserListActivity.class, label).findViewById(R.id.fl_course_list)).get(0);
		assertTrue(TestHelper.listShows(list, "老师的升学经验"));
		assertFalse(TestHelper.listText(list).contains("老师的阅读经验"));

		Bundle mostRead = new Bundle();
		// frompage 4 without a stage lists questions of all stages, most read first. Topic 4 (8
		// browses) must precede topic 5 (2 browses).
		mostRead.putInt("frompage", 4);
		list = TestHelper.lists(TestHelper.start(AnwserListActivity.class, mostRead).findViewById(R.id.fl_course_list)).get(0);
		assertTrue(TestHelper.listShows(list, "五年级数学难吗"));
		String text = TestHelper.listText(list);
		assertTrue(text.indexOf("初中生叛逆怎么办") >= 0 && text.indexOf("初中生叛逆怎么办") < text.indexOf("五年级数学难吗"));
	}

	@Test
	public void sunBabiesOfTheChildsSexOpenTheirDetail() throws Exception {
		Bundle stage = new Bundle();
		stage.putString("child_stage_id", "3");
		// Stage 3 with sex 1 matches only topic 6, since topic 7 differs in sex. Exactly one row
		// is therefore expected.
		stage.putString("sex", "1");
		SunBabyListActivity activity = TestHelper.start(SunBabyListActivity.class, stage);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_guest_list)).getRefreshableView();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// The list is looked up again on every poll through list(activity), and a null
				// adapter counts as not ready yet.
				return list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 1;
			}
		}));
		TestHelper.clickRow(list, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries topic 6's id as raidersid.
		assertEquals("6", detail.getBundleExtra("initValues").getString("raidersid"));
	}

	@Test
	public void anAdvisorsPageListsTheTopicsHePosted() throws Exception {
		Bundle teacher = new Bundle();
		// raidersid is 5 here. The pager is expected to show u5's data_type 0 topics 2 and 3, and
		// not u1's topic 1.
		teacher.putString("raidersid", "5");
		TeacherDetailActivity detail = TestHelper.start(TeacherDetailActivity.class, teacher);
		assertTrue(TestHelper.shows(detail.findViewById(R.id.pager), "老师的阅读经验"));
		assertTrue(TestHelper.text(detail.findViewById(R.id.pager)).contains("老师的升学经验"));
		assertFalse(TestHelper.text(detail.findViewById(R.id.pager)).contains("我的早教经验"));
	}

	/**
	 * Fetches the wrapper's ListView afresh on each call, so the polling check reads whatever the
	 * wrapper holds at that moment.
	 */
	private static ListView list(SunBabyListActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_guest_list)).getRefreshableView();
	}
}
