/*
 * Stores member u1 as logged in, starts the feedback screen, types a text and presses the right
 * header button. It then waits for the success toast and checks that the screen finished and that
 * the backend holds exactly one suggestion row for that ucode and content.
 */
package cn.melnotec.app.traindd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.FeedbackActivity;

/** 意见反馈：内容送到服务器后关闭 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		// The member row gives the backend a member for the ucode that loggedIn stores.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\"}]}");
	}

	@Test
	public void feedbackIsStoredWithTheMember() throws Exception {
		TestHelper.loggedIn("1", "u1");
		FeedbackActivity activity = TestHelper.start(FeedbackActivity.class, null);
		Account.type(activity, R.id.et_feekback_idea, "希望多些亲子活动");
		Account.click(activity, R.id.btn_right);
		assertTrue(TestHelper.toast(RuntimeEnvironment.getApplication().getString(R.string.feedback_submit_success)));
		assertTrue(activity.isFinishing());
		// Db.count takes column and value pairs after the table. A count of 1 shows the content
		// was stored once.
		assertEquals(1, Db.count(AccountScreensEndpoints.SUGGESTS, "ucode", "u1", "content", "希望多些亲子活动"));
	}
}
