/*
 * Tests the Q&A list fragment inside two hosts: the member's own questions and keyword search.
 * Tapping a question opens its detail. A result with code 4098 carrying the changed question must
 * update that row. An answer sent on the detail screen must be counted in the answer count the
 * list shows. Because the fragment's list appears only after loading, it is found by walking the
 * view tree while polling.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyAndHeQaActivity;
import cn.melnotec.app.traindd.activity.QuestionDetailActivity;
import cn.melnotec.app.traindd.activity.SearchQuestionResultActivity;
import cn.melnotec.app.traindd.adapter.QuestionListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 问答列表（QuestionListFragment）：“我的问答”里我的提问，点一条看详情、回来后这一条更新；按关键字搜的结果 */
@RunWith(RobolectricTestRunner.class)
public class QuestionListFragmentTest {

	@Before
	public void setUp() {
		// Questions 1 and 3 belong to u1 and question 2 to u2. Question 3 has two icons and one
		// small icon. Only 2 and 3 contain the keyword 辅食.
		Ik.seed("\"raiders\":["
				+ "{\"id\":\"1\",\"title\":\"宝宝夜里哭怎么办\",\"content\":\"一岁半\",\"ucode\":\"u1\",\"data_type\":\"1\",\"answers\":\"2\",\"browses\":\"9\",\"createtime\":\"2026-01-01 08:00:00\"},"
				+ "{\"id\":\"2\",\"title\":\"辅食吃什么\",\"content\":\"八个月\",\"ucode\":\"u2\",\"data_type\":\"1\",\"answers\":\"0\",\"createtime\":\"2026-01-02 08:00:00\"},"
				+ "{\"id\":\"3\",\"title\":\"辅食怎么加\",\"content\":\"六个月\",\"ucode\":\"u1\",\"data_type\":\"1\",\"answers\":\"0\",\"icons\":\"a.jpg,b.jpg\",\"sicons\":\"sa.jpg\",\"createtime\":\"2026-01-03 08:00:00\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	/** 界面里的问答列表（等它载入 n 行） */
	private static PullToRefreshListView questions(Activity activity, final int n) throws Exception {
		// The decor view is searched again on each poll until the Q&A list exists and its
		// unwrapped adapter holds n rows.
		final PullToRefreshListView[] found = new PullToRefreshListView[1];
		final View root = activity.getWindow().getDecorView();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = find(root);
				return found[0] != null && Ik.rows(found[0]).getCount() == n;
			}
		}));
		return found[0];
	}

	/**
	 * Depth-first search that returns the first pull-to-refresh list whose unwrapped adapter is a
	 * QuestionListAdapter, so other lists on the screen are skipped; a list with no adapter yet
	 * fails the instanceof check.
	 */
	private static PullToRefreshListView find(View view) {
		if (view instanceof PullToRefreshListView && Ik.rows((PullToRefreshListView) view) instanceof QuestionListAdapter) {
			return (PullToRefreshListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PullToRefreshListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void myQuestionsOpenTheirDetailAndTakeBackItsChanges() throws Exception {
		// MyFragment 的“我的问答”
		Bundle bundle = new Bundle();
		bundle.putString("ucode", "u1");
		MyAndHeQaActivity activity = TestHelper.start(MyAndHeQaActivity.class, bundle);
		final PullToRefreshListView list = questions(activity, 2);
		ListAdapter rows = Ik.rows(list);
		// Newest first puts question 3 at the top. Its two icons give two picture entries, the
		// first using small icon sa.jpg, and its nickname comes from member u1.
		Question newest = (Question) rows.getItem(0);
		assertEquals("辅食怎么加", newest.getTitle());
		assertEquals(2, newest.getLists().size());
		assertEquals("sa.jpg", newest.getLists().get(0).getSicon());
		assertEquals("小明妈妈", newest.getNickname());
		assertEquals("宝宝夜里哭怎么办", ((TextView) rows.getView(1, null, list.getRefreshableView()).findViewById(R.id.tv_question_item_title))
				.getText().toString());

		// Position 1 is question 1. The detail intent must carry its id and the position so the
		// result can update that row.
		list.getRefreshableView().performItemClick(null, 1, 1);
		Intent detail = Ik.next(activity);
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		Bundle initValues = detail.getBundleExtra("initValues");
		assertEquals("1", initValues.getString("questionid"));
		assertEquals(1, initValues.getInt("position"));

		// 详情页返回时（4098）带回看过、答过后的这一条
		Question seen = (Question) rows.getItem(1);
		// The answer count is changed to 3 and the question is put back under "question" in the
		// returned extras. After the result arrives, row 1 must report 3.
		seen.setAnswerNum("3");
		initValues.putSerializable("question", seen);
		shadowOf(activity).receiveResult(detail, 4098, new Intent().putExtra("initValues", initValues));
		assertEquals("3", ((Question) Ik.rows(list).getItem(1)).getAnswerNum());
	}

	@Test
	public void searchListsEveryonesQuestionsWithTheKeyword() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "辅食");
		SearchQuestionResultActivity activity = TestHelper.start(SearchQuestionResultActivity.class, bundle);
		// The title bar shows the keyword. The results are questions 3 then 2, and question 2 must
		// still get a nickname although another member wrote it.
		assertEquals("辅食", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		ListAdapter rows = Ik.rows(questions(activity, 2));
		assertEquals("3", ((Question) rows.getItem(0)).getId());
		assertEquals("2", ((Question) rows.getItem(1)).getId());
		assertNotNull(((Question) rows.getItem(1)).getNickname());
	}

	@Test
	public void aQuestionsPicturesShowOnItsDetailAndAnAnswerGivenThereCountsInTheList() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", "辅食");
		SearchQuestionResultActivity search = TestHelper.start(SearchQuestionResultActivity.class, bundle);
		PullToRefreshListView list = questions(search, 2);
		assertEquals("0", ((Question) Ik.rows(list).getItem(0)).getAnswerNum());
		// Row 0 is question 3, whose second picture must become visible on the detail screen.
		list.getRefreshableView().performItemClick(null, 0, 0);
		final QuestionDetailActivity detail = TestHelper.follow(Ik.next(search));
		// 列表读的 icon、sicon 也是详情显示的图片
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.iv_question_item_icon2).getVisibility() == View.VISIBLE;
			}
		}));
		((EditText) detail.findViewById(R.id.et_detail_input)).setText("先加米粉");
		// Sending an answer must create one answer row for question 3 in qa_answers.
		detail.findViewById(R.id.btn_send).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Db.count("qa_answers", "questionid", "3") == 1;
			}
		}));
		// 回答数从回答表数出：我的提问里这一条有 1 个回答
		Bundle mine = new Bundle();
		mine.putString("ucode", "u1");
		// A fresh my-questions list for u1 must show question 3 first, and its answer count must
		// now be 1.
		Question asked = (Question) Ik.rows(questions(TestHelper.start(MyAndHeQaActivity.class, mine), 2)).getItem(0);
		assertEquals("3", asked.getId());
		assertEquals("1", asked.getAnswerNum());
	}
}
