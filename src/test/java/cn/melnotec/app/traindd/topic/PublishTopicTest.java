/*
 * Drives PublishQaAndExperienceActivity under Robolectric against a seeded backend: a logged-in
 * member fills in the title and content, clicks btn_right to submit, and the test then reads the
 * stored row back from the raiders table through Db. Each test builds the form's initValues with
 * channel(), which either carries a channel code and name or leaves both out, so that the form
 * requires categories to be picked. The category path chains three components in a fixed order.
 * The form starts SelectCategoryTopicActivity. That picker starts DownloadService because no
 * categories are stored locally yet. Only after the service has stored them does a restarted
 * picker show rows whose result is fed back into the form.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.activity.PublishQaAndExperienceActivity;
import cn.melnotec.app.traindd.activity.SelectCategoryTopicActivity;

/** 发布话题：从某个频道进入时带着频道，否则选分类；标题、内容和分类先在页面上检查，发布后服务器存下话题 */
@RunWith(RobolectricTestRunner.class)
public class PublishTopicTest {

	@Before
	public void setUp() {
		// Every test relies on this login as member 1 with ucode u1, because the stored topic's
		// ucode is checked against u1.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}]}");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aTopicPublishedFromAChannelIsStoredInIt() throws Exception {
		// Passing channel c2 means the form never asks for categories, and the topic takes that
		// code as its categoryccode, which is checked below.
		PublishQaAndExperienceActivity activity = TestHelper.start(PublishQaAndExperienceActivity.class, channel("c2", "升学"));
		((EditText) activity.findViewById(R.id.et_publish_title)).setText("小升初怎么准备");
		((EditText) activity.findViewById(R.id.et_publish_content)).setText("提前一年开始准备各科的复习");
		// A successful submit shows the 提交成功 toast, finishes the activity and sets result code
		// 4099, all checked before the row is read.
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		assertTrue(activity.isFinishing());
		assertEquals(4099, shadowOf(activity).getResultCode());
		// The row is found by its title, so the titles used across the tests in this file must
		// stay distinct.
		Map<String, Object> topic = Db.first("raiders", "title", "小升初怎么准备");
		assertEquals("u1", topic.get("ucode"));
		assertEquals("c2", topic.get("categoryccode"));
		assertEquals("提前一年开始准备各科的复习", topic.get("content"));
	}

	@Test
	public void theFormIsCheckedBeforeSending() throws Exception {
		// No channel is given, so the last check in this sequence is the one for a missing
		// category.
		PublishQaAndExperienceActivity activity = TestHelper.start(PublishQaAndExperienceActivity.class, channel(null, null));
		EditText title = (EditText) activity.findViewById(R.id.et_publish_title);
		EditText content = (EditText) activity.findViewById(R.id.et_publish_content);
		// Each click fixes one more field, and the toasts follow the order the form checks them:
		// empty title, title length 4-20, content length 10-500, then category. For example, 小升
		// has 2 characters (under 4), 太短 has 2 (under 10), and the final content has 13.
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("标题不能为空"));
		title.setText("小升");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("标题长度为4-20"));
		title.setText("小升初怎么准备");
		content.setText("太短");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("内容长度为10-500"));
		content.setText("提前一年开始准备各科的复习");
		activity.findViewById(R.id.btn_right).performClick();
		// The category message comes from the topic_no_add_category string resource, not a
		// literal, so it is read through the application.
		assertTrue(TestHelper.toast(RuntimeEnvironment.getApplication().getString(R.string.topic_no_add_category)));
		// Failing validation must leave the form open and write nothing, so the raiders table
		// stays empty.
		assertFalse(activity.isFinishing());
		assertEquals(0, Db.count("raiders"));
	}

	@Test
	public void aTopicWithoutAChannelTakesTheCategoriesPicked() throws Exception {
		// Seeds again with the same member, plus parent category p1 (type 1) and its children c1
		// and c2 (type 2), whose pcode points at p1.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"}],"
				+ "\"categories\":[{\"code\":\"p1\",\"name\":\"教育\",\"type\":\"1\"},"
				+ "{\"code\":\"c1\",\"name\":\"早教\",\"pcode\":\"p1\",\"type\":\"2\"},"
				+ "{\"code\":\"c2\",\"name\":\"升学\",\"pcode\":\"p1\",\"type\":\"2\"}]}");
		PublishQaAndExperienceActivity activity = TestHelper.start(PublishQaAndExperienceActivity.class, channel(null, null));
		// The click does not open the picker in place; it records an intent, so the test starts
		// the picker itself from that intent's initValues.
		activity.findViewById(R.id.tv_add_Category).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectCategoryTopicActivity.class.getName(), pick.getComponent().getClassName());

		// 本地还没有分类：选分类页请下载服务去取
		SelectCategoryTopicActivity categories = TestHelper.start(SelectCategoryTopicActivity.class, pick.getBundleExtra("initValues"));
		// Robolectric records started services instead of running them, so the test builds
		// DownloadService from the recorded intent and runs one start command by hand.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// Polls until the service has stored both children of p1; the first picker instance was
		// created before they existed.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return new CommonBiz(RuntimeEnvironment.getApplication()).getSecondCategory("p1").size() == 2;
			}
		}));
		// Restarted so that its creation sees the downloaded categories; the earlier instance is
		// not used again.
		categories = TestHelper.start(SelectCategoryTopicActivity.class, pick.getBundleExtra("initValues"));
		ListView groups = (ListView) categories.findViewById(R.id.lv_select_category);
		// Row 0 of the group list is p1's group, and its grid holds c1 at position 0 and c2 at
		// position 1; clicking both selects two categories.
		GridView children = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.gv_category_gridview);
		children.performItemClick(null, 0, 0);
		children.performItemClick(null, 1, 1);
		categories.findViewById(R.id.btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());

		// Feeds the picker's result intent back to the form as if returning from it; the form then
		// shows both chosen names in pick order.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		assertTrue(TestHelper.text(activity.getWindow().getDecorView()).contains("早教|升学|"));
		((EditText) activity.findViewById(R.id.et_publish_title)).setText("早教和升学");
		((EditText) activity.findViewById(R.id.et_publish_content)).setText("两件事情要一起考虑才好");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		Map<String, Object> topic = Db.first("raiders", "title", "早教和升学");
		// Several categories are stored comma-joined in pick order: the codes as c1,c2 and the
		// names as 早教,升学.
		assertEquals("c1,c2", topic.get("categoryccode"));
		assertEquals("早教,升学", topic.get("categorycname"));
	}

	/** 话题页的发布按钮给的 initValues：在频道栏目里时带着频道 */
	private static Bundle channel(String categoryccode, String categorycname) {
		// Without a code, neither channel key is put at all, not even as null, so the form sees no
		// channel.
		Bundle bundle = new Bundle();
		if (categoryccode != null) {
			bundle.putString("categoryccode", categoryccode);
			bundle.putString("categorycname", categorycname);
		}
		// frompage 0 is always set, whether or not a channel is given.
		bundle.putInt("frompage", 0);
		return bundle;
	}
}
