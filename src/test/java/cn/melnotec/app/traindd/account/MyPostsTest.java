/*
 * Checks clubs, customs, questions, answers and topics for the member named by ucode in
 * initValues. Rows for u1 and u2 are seeded so that each list must filter by that ucode.
 * Publishing goes through PublishQaAndExperienceActivity, which is reached with TestHelper.follow.
 * The form's result code is handed back with receiveResult, and the list screen must then show the
 * new row. One test seeds 21 topics to check that returning from a topic after paging reloads from
 * the first page instead of adding rows.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyAndHeClubListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeCustomListActivity;
import cn.melnotec.app.traindd.activity.MyAndHeQaActivity;
import cn.melnotec.app.traindd.activity.MyAndHeTopicListActivity;
import cn.melnotec.app.traindd.activity.PublishQaAndExperienceActivity;
import cn.melnotec.app.traindd.activity.QuestionDetailActivity;
import cn.melnotec.app.traindd.course.HolidayActivityTest;
import cn.melnotec.app.traindd.fragment.AnswerListFragment;
import cn.melnotec.app.traindd.fragment.ClubListFragment;
import cn.melnotec.app.traindd.fragment.CustomListFragment;
import cn.melnotec.app.traindd.fragment.QuestionListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的（TA 的）提升团、定制、提问与回答、话题：只列这位会员的；从这里发布的回来就列出 */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	@Before
	public void setUp() {
		// u1 created clubs 6 and 7 and joined club 5 through clubmembers, and u2 created club 5.
		// The customcons row links u1 to customid 2, which the test expects to be u2's custom.
		// Question 3 belongs to u1 and question 4 to u2, and each member answered the other's
		// question.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明妈妈\"},{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"乐乐爸\"}],"
				+ "\"clubs\":[{\"id\":\"5\",\"name\":\"周末绘画团\",\"cucode\":\"u2\"},{\"id\":\"6\",\"name\":\"游泳团\",\"cucode\":\"u1\"},"
				+ "{\"id\":\"7\",\"name\":\"围棋团\",\"cucode\":\"u1\"}],"
				+ "\"clubmembers\":[{\"clubsid\":\"5\",\"ucode\":\"u1\"}],"
				+ "\"customs\":[{\"ucode\":\"u1\",\"content\":\"想找钢琴老师\",\"isshow\":\"1\"},{\"ucode\":\"u2\",\"content\":\"找英语外教\",\"isshow\":\"1\"}],"
				+ "\"customcons\":[{\"customid\":\"2\",\"ucode\":\"u1\",\"content\":\"我也要\"}],"
				+ "\"raiders\":[{\"id\":\"3\",\"title\":\"孩子挑食怎么办\",\"ucode\":\"u1\",\"data_type\":\"1\"},"
				+ "{\"id\":\"4\",\"title\":\"几岁学游泳合适\",\"ucode\":\"u2\",\"data_type\":\"1\"}],"
				+ "\"qa_answers\":[{\"questionid\":\"4\",\"ucode\":\"u1\",\"content\":\"四岁就可以\"},"
				+ "{\"questionid\":\"3\",\"ucode\":\"u2\",\"content\":\"多换花样\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	private static Bundle ucode(String ucode) {
		Bundle values = new Bundle();
		values.putString("ucode", ucode);
		return values;
	}

	@Test
	public void clubsTheMemberJoinedOrCreated() throws Exception {
		MyAndHeClubListActivity mine = TestHelper.start(MyAndHeClubListActivity.class, ucode("u1"));
		assertEquals("我的提升团", Account.text(mine, R.id.tv_title));
		// u1's list holds both the clubs u1 created and the club u1 joined. u2's list shows club 5
		// but not u1's club 7.
		ListView clubs = Account.tab(mine, ClubListFragment.class, 0, R.id.lv_culb_list);
		assertTrue(Account.listShows(clubs, "围棋团"));
		assertTrue(Account.listText(clubs).contains("周末绘画团"));

		MyAndHeClubListActivity his = TestHelper.start(MyAndHeClubListActivity.class, ucode("u2"));
		ListView hisClubs = Account.tab(his, ClubListFragment.class, 0, R.id.lv_culb_list);
		assertTrue(Account.listShows(hisClubs, "周末绘画团"));
		assertTrue(!Account.listText(hisClubs).contains("围棋团"));
	}

	@Test
	public void customsPublishedAndJoined() throws Exception {
		MyAndHeCustomListActivity activity = TestHelper.start(MyAndHeCustomListActivity.class, ucode("u1"));
		// Both pages are CustomListFragment: index 0 holds published customs and index 1 holds
		// joined customs.
		ListView published = Account.tab(activity, CustomListFragment.class, 0, R.id.lv_custom_list);
		ListView joined = Account.tab(activity, CustomListFragment.class, 1, R.id.lv_custom_list);
		assertTrue(Account.listShows(published, "想找钢琴老师"));
		assertTrue(!Account.listText(published).contains("找英语外教"));
		assertTrue(Account.listShows(joined, "找英语外教"));
	}

	@Test
	public void questionsAskedAndAnswersGivenOpenTheQuestion() throws Exception {
		MyAndHeQaActivity activity = TestHelper.start(MyAndHeQaActivity.class, ucode("u1"));
		ListView asked = Account.tab(activity, QuestionListFragment.class, 0, R.id.lv_course_and_activitys_list);
		// Asked questions and given answers live in different fragment classes, each at index 0 of
		// its class. The answered row shows question 4's title with u1's answer, and clicking it
		// opens QuestionDetailActivity with questionid 4.
		ListView answered = Account.tab(activity, AnswerListFragment.class, 0, R.id.lv_answer_list);
		assertTrue(Account.listShows(asked, "孩子挑食怎么办"));
		assertTrue(!Account.listText(asked).contains("几岁学游泳合适"));
		assertTrue(Account.listShows(answered, "几岁学游泳合适"));
		assertTrue(Account.listText(answered).contains("四岁就可以"));
		answered.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getBundleExtra("initValues").getString("questionid"));

		// btn_right opens the publish form, and only a title is typed. The form's own result code
		// is fed back as the activity result, and the asked list must then show the new question.
		Account.click(activity, R.id.btn_right);
		Intent ask = shadowOf(activity).getNextStartedActivity();
		PublishQaAndExperienceActivity form = TestHelper.follow(ask);
		Account.type(form, R.id.et_publish_title, "孩子几点睡合适");
		Account.click(form, R.id.btn_right);
		assertTrue(TestHelper.toast("提交成功"));
		shadowOf(activity).receiveResult(ask, shadowOf(form).getResultCode(), null);
		assertTrue(Account.listShows(asked, "孩子几点睡合适"));
	}

	@Test
	public void comingBackFromATopicAfterPagingListsEachTopicOnce() throws Exception {
		// 会员的 21 条话题：第一页 20 条，上拉得第 21 条
		StringBuilder rows = new StringBuilder();
		// Builds a comma-separated JSON array of 21 topic rows for u1, titled 话题0 to 话题20. The
		// comma is skipped before the first row.
		for (int i = 0; i < 21; i++) {
			rows.append(i == 0 ? "" : ",").append("{\"title\":\"话题").append(i).append("\",\"ucode\":\"u1\"}");
		}
		Db.seed("{\"raiders\":[" + rows + "]}");
		MyAndHeTopicListActivity topics = TestHelper.start(MyAndHeTopicListActivity.class, ucode("u1"));
		PullToRefreshListView pull = (PullToRefreshListView) topics.findViewById(R.id.lv_experience_list);
		HolidayActivityTest.pullUp(pull);
		ListView list = pull.getRefreshableView();
		assertEquals(21, list.getAdapter().getCount());
		// 打开一条话题，没带结果就返回：重新从第一页载入
		TestHelper.clickRow(list, 0);
		// Even a RESULT_CANCELED return triggers a reload, and settle lets it finish. The count of
		// 20, rather than 41, shows that the old 21 rows were replaced rather than appended to.
		shadowOf(topics).receiveResult(shadowOf(topics).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		TestHelper.settle();
		assertEquals(20, list.getAdapter().getCount());
	}

	@Test
	public void aTopicPostedFromMyTopicsShowsThereAndNotInMyQuestions() throws Exception {
		MyAndHeTopicListActivity topics = TestHelper.start(MyAndHeTopicListActivity.class, ucode("u1"));
		Account.click(topics, R.id.btn_right);
		Intent post = shadowOf(topics).getNextStartedActivity();
		PublishQaAndExperienceActivity form = TestHelper.follow(post);
		assertEquals("发布话题", Account.text(form, R.id.tv_title));
		// The category chooser is simulated: its intent is captured and answered with RESULT_OK
		// and an initValues bundle holding the parent code, the child code and the child name.
		Account.click(form, R.id.tv_add_Category);
		Intent pick = shadowOf(form).getNextStartedActivity();
		Bundle picked = new Bundle();
		picked.putString("categorypcode", "p1");
		picked.putString("categoryccode", "c1");
		picked.putString("categorycname", "早教");
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("initValues", picked));
		Account.type(form, R.id.et_publish_title, "周末带娃去哪儿");
		Account.type(form, R.id.et_publish_content, "城里的几个公园都走遍了");
		Account.click(form, R.id.btn_right);
		assertTrue(TestHelper.toast("提交成功"));
		shadowOf(topics).receiveResult(post, shadowOf(form).getResultCode(), null);
		ListView list = ((PullToRefreshListView) topics.findViewById(R.id.lv_experience_list)).getRefreshableView();
		assertTrue(Account.listShows(list, "周末带娃去哪儿"));

		// Topics and questions are both seeded as raiders rows. The new topic must stay off u1's
		// asked list while question 3 stays on it.
		MyAndHeQaActivity qa = TestHelper.start(MyAndHeQaActivity.class, ucode("u1"));
		ListView asked = Account.tab(qa, QuestionListFragment.class, 0, R.id.lv_course_and_activitys_list);
		assertTrue(Account.listShows(asked, "孩子挑食怎么办"));
		assertFalse(Account.listText(asked).contains("周末带娃去哪儿"));
	}
}
