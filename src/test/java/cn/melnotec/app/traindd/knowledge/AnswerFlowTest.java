/*
 * Tests the quiz flow from the start screen through the answer screen to the result screen.
 * Questions come from category c1, and a full score is saved to the backend. setUp seeds ten
 * questions. The category() bundle and the startAnswer() helper are shared by the tests, and
 * startAnswer() waits until the start button is enabled before returning. Each screen's next
 * intent is taken with Ik.next and started with TestHelper.follow, so the flow moves screen by
 * screen in order.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AnswerActivity;
import cn.melnotec.app.traindd.activity.AnswerResultActivity;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;

/** 开始答题 → 答题 → 成绩：题目来自所选分类，答对的分数存到服务器 */
@RunWith(RobolectricTestRunner.class)
public class AnswerFlowTest {

	/**
	 * The bundle carries category code c1, the category name and page 0; the saved score is later
	 * looked up by objid c1.
	 */
	private Bundle category() {
		Bundle bundle = new Bundle();
		bundle.putString("ccode", "c1");
		bundle.putString("cname", "数学");
		bundle.putInt("page", 0);
		return bundle;
	}

	/** 启动开始答题页并等到题目载入（开始按钮可用） */
	private StartAnswerActivity startAnswer() throws Exception {
		final StartAnswerActivity activity = TestHelper.start(StartAnswerActivity.class, category());
		// until is wrapped in assertTrue, so a start button that never becomes enabled fails the
		// test here instead of later.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.iv_start_answer).isEnabled();
			}
		}));
		return activity;
	}

	@Before
	public void setUp() {
		Ik.seed(Ik.questions(10));
	}

	@Test
	public void answeringAllRightStoresFullScore() throws Exception {
		TestHelper.loggedIn("1", "u1");
		StartAnswerActivity start = startAnswer();
		assertEquals("算一算", ((TextView) start.findViewById(R.id.tv_discrible)).getText().toString());
		start.findViewById(R.id.iv_start_answer).performClick();
		Intent toAnswer = Ik.next(start);
		assertEquals(AnswerActivity.class.getName(), toAnswer.getComponent().getClassName());

		AnswerActivity answer = TestHelper.follow(toAnswer);
		// An even i picks tv_answer1 and an odd i picks tv_answer2; for example i=1 gives index 1,
		// tv_answer2, and i=2 gives index 0, tv_answer1.
		int[] options = { R.id.tv_answer1, R.id.tv_answer2 };
		for (int i = 1; i <= 10; i++) {
			String title = ((TextView) answer.findViewById(R.id.tv_question_name)).getText().toString();
			assertEquals("题" + i, title);
			// 第 i 题的正确答案排在第 (i % 2) 个
			TextView right = (TextView) answer.findViewById(options[i % 2 == 0 ? 0 : 1]);
			assertEquals("对" + i, right.getText().toString());
			right.performClick();
		}
		Intent toResult = Ik.next(answer);
		assertEquals(AnswerResultActivity.class.getName(), toResult.getComponent().getClassName());

		AnswerResultActivity result = TestHelper.follow(toResult);
		assertEquals("100", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Db.count(KnowledgeScreensEndpoints.SCORES) == 1;
			}
		}));
		// The score row is keyed by ucode u1, objtype 0 and objid c1, and its answerlogs holds one
		// semicolon-separated entry for each of the ten questions.
		Map<String, Object> score = Db.first(KnowledgeScreensEndpoints.SCORES, "ucode", "u1", "objtype", "0", "objid", "c1");
		assertEquals("100", score.get("score"));
		assertEquals(10, String.valueOf(score.get("answerlogs")).split(";").length);
	}

	@Test
	public void anEmptyQuizGoesStraightToTheResult() throws Exception {
		TestHelper.loggedIn("1", "u1");
		Bundle bundle = category();
		// Passing an empty answerList skips the start screen, and the answer screen must go
		// straight on to the result.
		bundle.putSerializable("answerList", new ArrayList<IkQuestion>());
		AnswerActivity answer = TestHelper.start(AnswerActivity.class, bundle);
		assertEquals(AnswerResultActivity.class.getName(), Ik.next(answer).getComponent().getClassName());
	}

	@Test
	public void startNeedsLoginAndTenQuestions() throws Exception {
		// No member is logged in yet, so clicking start must lead to the login screen.
		StartAnswerActivity start = startAnswer();
		start.findViewById(R.id.iv_start_answer).performClick();
		assertEquals(LoginActivity.class.getName(), Ik.next(start).getComponent().getClassName());

		List<Map<String, Object>> questions = Db.table(KnowledgeScreensEndpoints.QUESTIONS);
		// Changing the last question's isdel to "0" is what the test expects to trigger the
		// not-enough-questions toast once the member is logged in.
		questions.get(questions.size() - 1).put("isdel", "0");
		TestHelper.loggedIn("1", "u1");
		start = startAnswer();
		start.findViewById(R.id.iv_start_answer).performClick();
		assertTrue(TestHelper.toast("当前题库题目不足，无法开始游戏！快和你的小伙伴们一起填充题库吧！"));
		// Ik.next returning null shows that the refused start launched no screen.
		assertEquals(null, Ik.next(start));
	}
}
