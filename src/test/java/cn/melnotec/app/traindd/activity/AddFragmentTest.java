/*
 * Tests the publish panel, which MainActivity shows when opened with flag 2, for a guest, a member
 * and a merchant. Each test opens the main screen through Tabs, clicks a panel button and reads
 * the next started Intent. Tabs.started() removes the intent it returns, so each click must be
 * followed by exactly one call before the next click. The seed set up in setUp holds no data, and
 * a test that needs a member seeds its own.
 */
package cn.melnotec.app.traindd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.constant.RequestConstant;

/** 发布面板（AddFragment）：各按钮打开它所说的发布界面，未登录的去登录；每次点过面板都收起、标签栏回来 */
@RunWith(RobolectricTestRunner.class)
public class AddFragmentTest {

	@Before
	public void setUp() {
		// Every test starts from an empty seed. aQuestionAskedFromThePanelShowsInMyQuestions
		// reseeds with a member because it reads stored data back.
		TestHelper.seed("{}");
	}

	@Test
	public void aGuestIsSentToLoginExceptForAskingAQuestion() {
		// These three buttons need a login. The topic button is checked apart below because it
		// does not.
		int[] needLogin = { R.id.iv_publish_activity, R.id.iv_publish_custom, R.id.iv_create_club };
		for (int button : needLogin) {
			MainActivity main = Tabs.open(2);
			Tabs.click(main.findViewById(button));
			// A guest gets the not_login toast, and LoginActivity is the started screen, not the
			// screen the button names.
			assertEquals(main.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
			// The intent is taken here, so the next pass sees only the screen that its own click
			// started.
			assertEquals(LoginActivity.class.getName(), Tabs.started().getComponent().getClassName());
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_tabhost).getVisibility());
		}

		MainActivity main = Tabs.open(2);
		// A guest can still ask a question: the click goes straight to the publish form without a
		// login.
		Tabs.click(main.findViewById(R.id.iv_publish_topic));
		Intent ask = Tabs.started();
		assertEquals(PublishQaAndExperienceActivity.class.getName(), ask.getComponent().getClassName());
		Bundle values = ask.getBundleExtra("initValues");
		assertEquals(2, values.getInt("type"));
		// The default of -1 fails this check if frompage is missing, so it proves the key is
		// really set to 0.
		assertEquals(0, values.getInt("frompage", -1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_tabhost).getVisibility());
	}

	@Test
	public void aQuestionAskedFromThePanelShowsInMyQuestions() throws Exception {
		// The question is stored under member u1, so "my questions" can find it later.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}]}");
		// The member is logged in as u1 with ismerchant "0", an ordinary member.
		Tabs.loggedIn("u1", "0");
		MainActivity main = Tabs.open(2);
		Tabs.click(main.findViewById(R.id.iv_publish_topic));
		// The form is built from the intent the panel started, so it receives the same initValues
		// type 2.
		PublishQaAndExperienceActivity form = TestHelper.follow(Tabs.started());
		assertEquals("发布问答|", TestHelper.text(form.findViewById(R.id.tv_title)));
		((EditText) form.findViewById(R.id.et_publish_title)).setText("两岁还不会说话");
		((EditText) form.findViewById(R.id.et_publish_content)).setText("只会叫妈妈");
		// btn_right is the submit button on the form.
		form.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提交成功"));

		// The "my" tab (flag 3) lists the member's own questions. Finding the new title there
		// shows that the submit stored it for u1.
		main = Tabs.open(3);
		Tabs.click(main.findViewById(R.id.rl_my_questions));
		MyAndHeQaActivity mine = TestHelper.follow(Tabs.started());
		assertEquals("我的提问|", TestHelper.text(mine.findViewById(R.id.tv_title)));
		assertTrue(TestHelper.shows(mine.findViewById(R.id.pager_qa), "两岁还不会说话"));
	}

	@Test
	public void aMemberOpensTheCustomAndCreateClubScreens() {
		// The member is not a merchant, which is enough for the custom and create-club buttons.
		Tabs.loggedIn("u1", "0");
		MainActivity main = Tabs.open(2);
		Tabs.click(main.findViewById(R.id.iv_publish_custom));
		Intent custom = Tabs.started();
		assertEquals(PublishCustomActivity.class.getName(), custom.getComponent().getClassName());
		// The custom screen is told frompage 1, while the question form gets 0.
		assertEquals(1, custom.getBundleExtra("initValues").getInt("frompage"));

		// The same main screen is reused, and the click reaches the create-club button directly.
		Tabs.click(main.findViewById(R.id.iv_create_club));
		assertEquals(EnterAddClub.class.getName(), Tabs.started().getComponent().getClassName());
	}

	@Test
	public void onlyAMerchantPublishesAnActivity() {
		Tabs.loggedIn("u1", "0");
		MainActivity main = Tabs.open(2);
		// A non-merchant gets a toast and no screen starts. The tab bar stays GONE because the
		// panel was not closed.
		Tabs.click(main.findViewById(R.id.iv_publish_activity));
		assertEquals("请到个人中心注册商家", ShadowToast.getTextOfLatestToast());
		assertNull(Tabs.started());
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_tabhost).getVisibility());

		// ismerchant is switched to "1" in place, and the same button now works. This shows the
		// merchant check runs at click time.
		Tabs.loggedIn("u1", "1");
		Tabs.click(main.findViewById(R.id.iv_publish_activity));
		Intent page = Tabs.started();
		assertEquals("traindd://" + RequestConstant.publishBusinessActivityUrl, page.getDataString());
		assertEquals(HelpActivity.class.getName(), main.getPackageManager().resolveActivity(page, 0).activityInfo.name);
	}
}
