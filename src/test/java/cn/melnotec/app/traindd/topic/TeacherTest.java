/*
 * Follows one path through the teacher screens: the advisor list for a growth stage, the chosen
 * teacher's detail with the questions asked of them, and asking a new question from there. The
 * seed links stage 3 to member id 5 and stage 4 to member id 6 through stageadvisors. It also
 * holds one question from u1 aimed at id 5 (targetid 5, form_type 2). Each screen is started by
 * the test from the intent the previous screen recorded. The last step feeds result 4099 back so
 * that the detail lists the new question.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.PublishQaAndExperienceActivity;
import cn.melnotec.app.traindd.activity.TeacherDetailActivity;
import cn.melnotec.app.traindd.activity.TeacherListActivity;

/** 导师：成长阶段的导师列表，导师详情和向他提的问题，向导师提问 */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"5\",\"ucode\":\"u5\",\"nickname\":\"王老师\",\"isjb\":\"1\",\"jbrz\":\"儿童心理专家\"},"
				+ "{\"id\":\"6\",\"ucode\":\"u6\",\"nickname\":\"李老师\",\"isjb\":\"1\"}],"
				+ "\"stageadvisors\":[{\"child_stage_id\":\"3\",\"userid\":\"5\"},{\"child_stage_id\":\"4\",\"userid\":\"6\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"宝宝夜里哭怎么办\",\"ucode\":\"u1\",\"data_type\":\"1\",\"form_type\":\"2\","
				+ "\"targetid\":\"5\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aStagesAdvisorsOpenToTheirQuestionsAndTakeANewOne() throws Exception {
		// 成长页给出阶段
		Bundle stage = new Bundle();
		// frompage 2 together with child_stage_id 3 picks stage 3, so only the advisor linked to
		// that stage is listed.
		stage.putInt("frompage", 2);
		stage.putString("child_stage_id", "3");
		TeacherListActivity list = TestHelper.start(TeacherListActivity.class, stage);
		ListView advisors = TestHelper.lists(list.getWindow().getDecorView()).get(0);
		assertTrue(TestHelper.listShows(advisors, "王老师"));
		assertTrue(TestHelper.listText(advisors).contains("儿童心理专家"));
		// The stage 4 advisor must not be listed.
		assertTrue(!TestHelper.listText(advisors).contains("李老师"));
		TestHelper.clickRow(advisors, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), open.getComponent().getClassName());

		TeacherDetailActivity detail = TestHelper.start(TeacherDetailActivity.class, open.getBundleExtra("initValues"));
		assertTrue(TestHelper.shows(detail.findViewById(R.id.tv_desc), "儿童心理专家"));
		assertTrue(TestHelper.shows(detail.findViewById(R.id.tv_title), "王老师"));
		// tv_anwser switches the pager to the teacher's questions, where the seeded question aimed
		// at id 5 shows.
		detail.findViewById(R.id.tv_anwser).performClick();
		assertTrue(TestHelper.shows(detail.findViewById(R.id.pager), "宝宝夜里哭怎么办"));

		// 向导师提问
		detail.findViewById(R.id.ll_search_comment).performClick();
		// The recorded intent's initValues make the form a question to this teacher.
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(PublishQaAndExperienceActivity.class.getName(), ask.getComponent().getClassName());
		PublishQaAndExperienceActivity form = TestHelper.start(PublishQaAndExperienceActivity.class, ask.getBundleExtra("initValues"));
		((EditText) form.findViewById(R.id.et_publish_title)).setText("两岁还不会说话");
		// Only a title is filled in and the submit still succeeds, so this path does not apply the
		// content-length check that PublishTopicTest hits.
		form.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		Map<String, Object> question = Db.first("raiders", "title", "两岁还不会说话");
		// The new question targets member id 5, which came through the detail's initValues, and is
		// stored with data_type 1 like the seeded question.
		assertEquals("5", question.get("targetid"));
		assertEquals("1", question.get("data_type"));

		// 4099 is the code the form sets on a successful submit; receiving it makes the detail
		// show the new question.
		shadowOf(detail).receiveResult(ask, 4099, null);
		assertTrue(TestHelper.shows(detail.findViewById(R.id.pager), "两岁还不会说话"));
	}
}
