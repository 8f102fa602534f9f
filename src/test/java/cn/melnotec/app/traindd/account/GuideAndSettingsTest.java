/*
 * Covers four screens, each started directly with TestHelper after seeding member u1 and storing
 * it as logged in. The guide test checks that the choice made on FirstApp reaches ChildResActivity
 * in its initValues bundle, and that a second start hides the look link. The browser test checks
 * the URL HelpActivity loads for two frompage values. The share test checks that a failed Weibo
 * authorisation turns its switch back off. The cooperation test checks the phone validation and
 * the stored backend row.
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
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import backend.AccountScreensEndpoints;
import backend.Db;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.ChildResActivity;
import cn.melnotec.app.traindd.activity.FirstApp;
import cn.melnotec.app.traindd.activity.HelpActivity;
import cn.melnotec.app.traindd.activity.MarchantActivity;
import cn.melnotec.app.traindd.activity.SettingsShareActivity;
import cn.melnotec.app.traindd.config.ApiUrls;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.Tools;

/** 首次使用的引导、内置浏览器、分享设置、商家合作申请 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndSettingsTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void guideOffersTheHomePageOnlyOnFirstUseAndPassesTheChoiceOn() throws Exception {
		StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
		biz.setVersionCode(Tools.getVersionCode(RuntimeEnvironment.getApplication()));
		FirstApp first = TestHelper.start(FirstApp.class, null);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvLook).getVisibility());
		Account.click(first, R.id.iv_child);
		// The shadow reads the intent FirstApp asked to start without launching it, so FirstApp's
		// own state can still be checked.
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(ChildResActivity.class.getName(), next.getComponent().getClassName());
		// iv_child leads to type 2; iv_parent, clicked below, leads to type 1.
		assertEquals(2, next.getBundleExtra("initValues").getInt("type"));
		assertTrue(next.getBundleExtra("initValues").getBoolean("firstapp"));
		assertTrue(first.isFinishing());

		// A second start in the same test: the first start's effects make tvLook hidden and
		// firstapp false.
		FirstApp again = TestHelper.start(FirstApp.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.tvLook).getVisibility());
		Account.click(again, R.id.iv_parent);
		Bundle values = shadowOf(again).getNextStartedActivity().getBundleExtra("initValues");
		assertEquals(1, values.getInt("type"));
		assertFalse(values.getBoolean("firstapp"));
	}

	@Test
	public void browserLoadsThePageItsCallerNames() throws Exception {
		// 课程详情的"更多介绍"（CourseDetailMoreInfoClickListener）
		Bundle values = new Bundle();
		values.putInt("frompage", 5);
		values.putString("courseid", "8");
		values.putString("title", "少儿游泳课");
		HelpActivity course = TestHelper.start(HelpActivity.class, values);
		// frompage 5 builds the course URL from ApiUrls.CourseRecommend plus fromapp, the courseid
		// and the logged-in ucode u1. The title comes from the bundle, and the right button is
		// shown.
		assertEquals(ApiUrls.CourseRecommend + "&fromapp=1&courseid=8&ucode=u1",
				shadowOf((WebView) course.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("少儿游泳课", Account.text(course, R.id.tv_title));
		assertEquals(View.VISIBLE, course.findViewById(R.id.bt_r).getVisibility());

		values = new Bundle();
		values.putInt("frompage", 2);
		HelpActivity agreement = TestHelper.start(HelpActivity.class, values);
		// frompage 2 loads the agreement page under RequestConstant.baseUrl with a fixed title and
		// hides the bottom bar.
		assertEquals(RequestConstant.baseUrl + "index.php?c=mobile_share&m=dd_agreement&fromapp=1",
				shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("用户协议", Account.text(agreement, R.id.tv_title));
		assertEquals(View.GONE, agreement.findViewById(R.id.rlBottomBar).getVisibility());
	}

	@Test
	public void weiboBindingThatFailsTurnsTheSwitchBackOff() throws Exception {
		SettingsShareActivity activity = TestHelper.start(SettingsShareActivity.class, null);
		CompoundButton sina = (CompoundButton) activity.findViewById(R.id.sb_settings_share_sina);
		assertFalse(sina.isChecked());
		// Turning the switch on starts the binding; the test expects an error toast and the switch
		// back off.
		sina.setChecked(true);
		assertTrue(TestHelper.toast("授权出错"));
		assertFalse(sina.isChecked());
	}

	@Test
	public void cooperationApplicationIsCheckedThenStored() throws Exception {
		MarchantActivity activity = TestHelper.start(MarchantActivity.class, null);
		Account.type(activity, R.id.name_input, "乐乐画室");
		// Five digits fail the phone check with a toast. The later count of 1 shows this attempt
		// stored nothing.
		Account.type(activity, R.id.phone_input, "12345");
		Account.click(activity, R.id.btn_back);
		assertTrue(TestHelper.toast("请填写正确的手机号码"));
		Account.type(activity, R.id.phone_input, "13912345678");
		// btn_back acts as submit on this screen, as the toasts show. Selecting right_tab first is
		// what makes the stored row's type "2".
		Account.click(activity, R.id.right_tab);
		Account.click(activity, R.id.btn_back);
		assertTrue(TestHelper.toast("申请已提交，请等待审核"));
		assertTrue(activity.isFinishing());
		assertEquals(1, Db.count(AccountScreensEndpoints.MERCHANT_COOPERATIONS, "ucode", "u1", "name", "乐乐画室", "mobile",
				"13912345678", "type", "2"));
	}
}
