/*
 * Exercises the question screens against a seeded question (raiders id 1, asked by u2, data_type
 * 1) and two answers to it: answer 1 by u3 and answer 2 by the asker u2. Each test logs in a
 * different member before starting the activity, and that choice decides what is allowed. As u1
 * the test answers and zans; as u2, the asker, it may adopt only u3's answer; as u3 it sees the
 * question in that member's answered list. The assertions check both what the screen shows and the
 * rows the server wrote.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyAndHeQaActivity;
import cn.melnotec.app.traindd.activity.QuestionDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 问题详情：问题和回答从服务器读取，回答问题、赞回答，提问人采纳别人的回答；会员回答过的问题列表 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"提问人\"},{\"id\":\"3\",\"ucode\":\"u3\",\"nickname\":\"热心人\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"怎样让孩子爱上阅读\",\"content\":\"孩子五岁了\",\"ucode\":\"u2\",\"data_type\":\"1\","
				+ "\"iscaina\":\"0\",\"browses\":\"0\"}],"
				+ "\"qa_answers\":[{\"id\":\"1\",\"questionid\":\"1\",\"ucode\":\"u3\",\"content\":\"多读绘本\",\"zans\":\"0\",\"iscaina\":\"0\"},"
				+ "{\"id\":\"2\",\"questionid\":\"1\",\"ucode\":\"u2\",\"content\":\"我自己试试\",\"zans\":\"0\",\"iscaina\":\"0\"}]}");
	}

	@Test
	public void aMemberAnswersAndZansAnAnswer() throws Exception {
		TestHelper.loggedIn("1", "u1");
		QuestionDetailActivity activity = TestHelper.start(QuestionDetailActivity.class, question("1"));
		assertTrue(TestHelper.shows(activity.findViewById(R.id.tv_question_item_title), "怎样让孩子爱上阅读"));
		ListView answers = (ListView) activity.findViewById(R.id.lv_question_detail_answer);
		assertTrue(TestHelper.listShows(answers, "多读绘本"));
		// Opening the detail counts one browse, taking browses from 0 to 1; the write is not
		// immediate, hence the polling.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Db.find("raiders", "1").get("browses"));
			}
		}));

		// Sending with an empty input is refused with a toast.
		activity.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHelper.toast("请输入要回答的内容"));
		((EditText) activity.findViewById(R.id.et_detail_input)).setText("睡前一起读");
		activity.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHelper.listShows(answers, "睡前一起读"));
		// The new answer is stored under question 1 for the logged-in u1, and the header then
		// reads 3: the two seeded answers plus this one.
		assertEquals(1, Db.count("qa_answers", "questionid", "1", "ucode", "u1", "content", "睡前一起读"));
		assertTrue(TestHelper.shows(activity.findViewById(R.id.tv_question_detail_answerNum), "全部回答(3)"));

		// Row 0 is answer 1, by u3. Its zans go from 0 to 1, and one zans row with objtype 1 and
		// objid 1 records who zanned it.
		row(answers, 0).findViewById(R.id.tv_question_item_zannum).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(Db.find("qa_answers", "1").get("zans"));
			}
		}));
		assertEquals(1, Db.count("zans", "ucode", "u1", "objtype", "1", "objid", "1"));
	}

	@Test
	public void theAskerAdoptsAnotherMembersAnswerOnly() throws Exception {
		TestHelper.loggedIn("2", "u2");
		QuestionDetailActivity activity = TestHelper.start(QuestionDetailActivity.class, question("1"));
		ListView answers = (ListView) activity.findViewById(R.id.lv_question_detail_answer);
		assertTrue(TestHelper.listShows(answers, "我自己试试"));
		// Row 1 is the asker's own answer; adopting it is refused and its iscaina stays 0.
		row(answers, 1).findViewById(R.id.iv_question_item_caina).performClick();
		assertTrue(TestHelper.toast("自己不能采纳自己的答案"));
		assertEquals("0", Db.find("qa_answers", "2").get("iscaina"));

		// Adopting u3's answer sets iscaina to 1 on both the answer and the question, and lists
		// the answer in the adopted list.
		row(answers, 0).findViewById(R.id.iv_question_item_caina).performClick();
		ListView adopted = (ListView) activity.findViewById(R.id.lv_question_detail_caina_answer);
		assertTrue(TestHelper.listShows(adopted, "多读绘本"));
		assertEquals("1", Db.find("qa_answers", "1").get("iscaina"));
		assertEquals("1", Db.find("raiders", "1").get("iscaina"));
	}

	@Test
	public void aMembersAnswersListTheQuestionsAnswered() throws Exception {
		TestHelper.loggedIn("3", "u3");
		Bundle member = new Bundle();
		member.putString("ucode", "u3");
		MyAndHeQaActivity activity = TestHelper.start(MyAndHeQaActivity.class, member);
		((ViewPager) activity.findViewById(R.id.pager_qa)).setCurrentItem(1);
		final View page = activity.findViewById(R.id.pager_qa);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.lv_answer_list) != null;
			}
		}));
		// The pull-to-refresh wrapper holds the ListView that the helpers read.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_answer_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(list, "怎样让孩子爱上阅读"));
		// A row shows the question's title together with this member's answer to it.
		assertTrue(TestHelper.listText(list).contains("多读绘本"));
		TestHelper.clickRow(list, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
		// A row click opens the answered question and passes its id as questionid, the same key
		// that question() builds.
		assertEquals("1", open.getBundleExtra("initValues").getString("questionid"));
	}

	/** 列表第 position 行画出的视图 */
	private static View row(ListView list, int position) {
		// Builds a fresh view from the adapter with no recycled view, so clicks on it run the
		// listeners the adapter sets for that position.
		return list.getAdapter().getView(position, null, list);
	}

	/** 问题列表点问题时给的 initValues */
	private static Bundle question(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("questionid", id);
		return bundle;
	}
}
