/*
 * Walks the question form, PublishQuestionActivity, through its validation order and then checks
 * the stored ik_questions row. The form is opened for club 3. The category is picked by feeding
 * SelectIKCategoryActivity's result back by hand. Each press of btn_right is expected to stop at
 * the first missing or conflicting input until the question publishes.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.PublishQuestionActivity;
import cn.melnotec.app.traindd.activity.SelectIKCategoryActivity;

/** 出题：在提升团题库里出题，选分类，答案先在页面上检查，发布后题目进入这个团的题库 */
@RunWith(RobolectricTestRunner.class)
public class PublishQuestionActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aQuestionGoesIntoTheClubsLibrary() throws Exception {
		Bundle club = new Bundle();
		club.putString("clubId", "3");
		PublishQuestionActivity activity = TestHelper.start(PublishQuestionActivity.class, club);
		// With nothing picked, the submit stops at the category check before any text is read.
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("请选择分类"));

		activity.findViewById(R.id.ll_publish_pcode).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectIKCategoryActivity.class.getName(), pick.getComponent().getClassName());
		Bundle picked = new Bundle();
		picked.putString("pcode", "p1");
		picked.putString("pname", "学科");
		picked.putString("ccode", "c1");
		picked.putString("cname", "数学");
		// The category comes back as an initValues bundle with result code -1, which is
		// Activity.RESULT_OK.
		shadowOf(activity).receiveResult(pick, -1, new Intent().putExtra("initValues", picked));

		((EditText) activity.findViewById(R.id.et_publish_title)).setText("一加一等于几");
		((EditText) activity.findViewById(R.id.et_publish_correct_answer)).setText("2");
		((EditText) activity.findViewById(R.id.et_publish_error_answer1)).setText("2");
		// A wrong answer equal to the correct answer is refused.
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("请输入不同的答案"));
		((EditText) activity.findViewById(R.id.et_publish_error_answer1)).setText("");
		((EditText) activity.findViewById(R.id.et_publish_error_answer2)).setText("3");
		// After clearing the first wrong answer and filling the second, the submit is accepted, so
		// an empty answer field is skipped rather than refused.
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("发布成功"));
		// On success the form ends with result code 4097.
		assertEquals(4097, shadowOf(activity).getResultCode());

		// The question is looked up by its title. clubsid must hold the clubId passed in.
		Map<String, Object> question = Db.first("ik_questions", "title", "一加一等于几");
		assertEquals("3", question.get("clubsid"));
		assertEquals("c1", question.get("caccode"));
		// canames joins pname and cname with a space, so 学科 and 数学 give 学科 数学, while caccode keeps
		// only the ccode.
		assertEquals("学科 数学", question.get("canames"));
		assertEquals("u1", question.get("createucode"));
		@SuppressWarnings("unchecked")
		List<Map<String, Map<String, Object>>> answers = (List<Map<String, Map<String, Object>>>) question.get("answerlst");
		// Two answers, not three: the emptied field adds none. Each answer is a map whose
		// properties map holds content and istrue.
		assertEquals(2, answers.size());
		assertEquals("2", answers.get(0).get("properties").get("content"));
		// The correct answer comes first, with istrue "1". The wrong answer only has to differ
		// from "1".
		assertEquals("1", answers.get(0).get("properties").get("istrue"));
		assertEquals("3", answers.get(1).get("properties").get("content"));
		assertFalse("1".equals(answers.get(1).get("properties").get("istrue")));
	}
}
