/*
 * Checks screens that only display what they are handed or what their layout holds: the lesson
 * plan reached from a course, the about page, and the coupon instructions. The course detail is
 * opened with TestHelper.start so it can load the seeded course and lesson. The other screens are
 * built with Robolectric.buildActivity(...).setup(). The text helper reads a TextView by id for
 * the assertions.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AboutActivity;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.CouponInstructionsActivity;
import cn.melnotec.app.traindd.activity.DetailMoreTeacherPlanActivity;

/** 只显示传入内容或布局文字的界面：课程教案、关于、优惠券使用说明 */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

	@Before
	public void setUp() {
		// Course 1 has one lesson. Its title, content and createtime are what the plan screen must
		// show.
		TestHelper.seed("{\"courses\":[{\"id\":\"1\",\"type\":\"1\",\"name\":\"亲子运动会\",\"isdel\":\"1\",\"isshow\":\"1\",\"audit\":\"2\"}],"
				+ "\"lessons\":[{\"courseid\":\"1\",\"title\":\"第一周：跑跳\",\"content\":\"热身后练习立定跳远\",\"createtime\":\"2030-05-01\"}]}");
	}

	/**
	 * Casts the looked-up view to TextView. An id missing from the layout throws at this lookup
	 * and fails the test.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theCoursesLessonPlanOpensInFull() throws Exception {
		Bundle course = new Bundle();
		course.putString("courseid", "1");
		final ActivityDetailActivity detail = TestHelper.start(ActivityDetailActivity.class, course);
		// Searching from the root view finds the lesson title anywhere in the window.
		assertTrue(TestHelper.shows(detail.findViewById(R.id.tv_detail_teacher_plan_more).getRootView(), "第一周：跑跳"));
		detail.findViewById(R.id.tv_detail_teacher_plan_more).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The plan screen is built straight from the started intent, so it sees exactly the extras
		// the detail put there.
		DetailMoreTeacherPlanActivity plan = Robolectric.buildActivity(DetailMoreTeacherPlanActivity.class, next).setup().get();
		assertEquals("课程教案", text(plan, R.id.tv_title));
		assertEquals("第一周：跑跳", text(plan, R.id.tv_teacher_plan_title));
		assertEquals("热身后练习立定跳远", text(plan, R.id.tv_teacher_plan_content));
		assertEquals("2030-05-01", text(plan, R.id.tv_teacher_plan_starttime));
		// btn_left must finish the plan screen. The about logo and the instructions' btn_left are
		// checked the same way below.
		plan.findViewById(R.id.btn_left).performClick();
		assertTrue(plan.isFinishing());
	}

	@Test
	public void aboutsLogoGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.logo_about).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void couponInstructionsShowTitleAndTextAndGoBack() {
		CouponInstructionsActivity help = Robolectric.buildActivity(CouponInstructionsActivity.class).setup().get();
		assertEquals("使用说明", text(help, R.id.tv_title));
		// The body text must contain the string resource coupon_instructions_content, looked for
		// anywhere in the window's text.
		assertTrue(TestHelper.text(help.getWindow().getDecorView()).contains(help.getString(R.string.coupon_instructions_content)));
		help.findViewById(R.id.btn_left).performClick();
		assertTrue(help.isFinishing());
	}
}
