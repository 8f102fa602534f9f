/*
 * Exercises a topic's comment screens against seeded data: one topic by u2, one comment on it by
 * u2, and one reply by u1. The first test goes from TopicCommentListActivity to
 * PublishCommentActivity and back. It hands the publish intent's initValues bundle to the form,
 * then feeds the form's result code to the list. The second test opens a comment's detail, posts a
 * reply through a popup and zans the comment. Each new row is checked both on screen and in the
 * backend.Db tables.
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
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.PublishCommentActivity;
import cn.melnotec.app.traindd.activity.TopicCommentDetailActivity;
import cn.melnotec.app.traindd.activity.TopicCommentListActivity;

/** 话题的评论：评论列表从服务器读取，发表评论或回复后列表里出现它，评论可以赞 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void setUp() {
		// The review is tied to the topic by objid 1 with objtype 1, and the reply to the review
		// by reviewid 1. The publish check below looks for the same objid/objtype pair.
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"作者甲\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"孩子怎样爱上阅读\",\"content\":\"每天睡前读二十分钟\",\"ucode\":\"u2\"}],"
				+ "\"reviews\":[{\"id\":\"1\",\"objid\":\"1\",\"objtype\":\"1\",\"ucode\":\"u2\",\"content\":\"写得好\",\"zannum\":\"0\"}],"
				+ "\"reviewreplies\":[{\"reviewid\":\"1\",\"ucode\":\"u1\",\"content\":\"同意\"}]}");
	}

	@Test
	public void aMemberCommentsOnATopicAndTheListShowsIt() throws Exception {
		TestHelper.loggedIn("1", "u1");
		android.os.Bundle initValues = new android.os.Bundle();
		initValues.putString("raidersid", "1");
		initValues.putInt("commentNum", 1);
		// raidersid selects the topic whose reviews are listed. commentNum is set only in this
		// test; the second test starts the same screen without it.
		TopicCommentListActivity list = TestHelper.start(TopicCommentListActivity.class, initValues);
		// The pull-to-refresh wrapper holds the real ListView, and that ListView is what the row
		// helpers read.
		ListView comments = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) list
				.findViewById(R.id.lv_comment_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(comments, "写得好"));
		// The reply text is expected inside this same list, next to its comment.
		assertTrue(TestHelper.listText(comments).contains("同意"));

		// The tap only starts the form. The test reads the intent back from the shadow and starts
		// the form itself with that intent's initValues bundle.
		list.findViewById(R.id.ll_topic_bottom).performClick();
		Intent publish = shadowOf(list).getNextStartedActivity();
		assertEquals(PublishCommentActivity.class.getName(), publish.getComponent().getClassName());

		final PublishCommentActivity form = TestHelper.start(PublishCommentActivity.class, publish.getBundleExtra("initValues"));
		// An empty submit must be refused with this toast, and the form must stay open.
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(TestHelper.toast("说两句吧!!"));
		((EditText) form.findViewById(R.id.et_publish_content)).setText("我家也这样做");
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		// After a successful submit the form finishes with result code 4097. The same code is
		// delivered to the list below.
		assertTrue(form.isFinishing());
		assertEquals(4097, shadowOf(form).getResultCode());
		// The stored review carries the topic's objid/objtype pair and the logged-in ucode.
		assertEquals(1, Db.count("reviews", "objid", "1", "objtype", "1", "ucode", "u1", "content", "我家也这样做"));

		// Delivering the form's result to the list is the only refresh the test performs before
		// checking for the new comment.
		shadowOf(list).receiveResult(publish, 4097, null);
		assertTrue(TestHelper.listShows(comments, "我家也这样做"));
	}

	@Test
	public void aMemberRepliesToACommentAndZansIt() throws Exception {
		TestHelper.loggedIn("1", "u1");
		android.os.Bundle initValues = new android.os.Bundle();
		initValues.putString("raidersid", "1");
		TopicCommentListActivity list = TestHelper.start(TopicCommentListActivity.class, initValues);
		ListView comments = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) list
				.findViewById(R.id.lv_comment_list)).getRefreshableView();
		assertTrue(TestHelper.listShows(comments, "写得好"));
		// The seeded comment is the only row, so clicking row 0 opens the detail for review 1.
		TestHelper.clickRow(comments, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(TopicCommentDetailActivity.class.getName(), open.getComponent().getClassName());

		TopicCommentDetailActivity detail = TestHelper.start(TopicCommentDetailActivity.class, open.getBundleExtra("initValues"));
		ListView replies = (ListView) detail.findViewById(R.id.lv_topic_comment_comment);
		assertTrue(TestHelper.listShows(replies, "同意"));

		// The reply box is a popup window. Its views are reached through the application shadow's
		// latest popup, not through the activity.
		detail.findViewById(R.id.ll_topic_comment_comment).performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) box.findViewById(R.id.et_comment_comment)).setText("谢谢分享");
		box.findViewById(R.id.btn_comment_comment_send).performClick();
		assertTrue(TestHelper.toast("提交成功"));
		assertEquals(1, Db.count("reviewreplies", "reviewid", "1", "ucode", "u1", "content", "谢谢分享"));
		// The new reply must join the detail's list without the activity being restarted.
		assertTrue(TestHelper.listShows(replies, "谢谢分享"));

		detail.findViewById(R.id.ll_topic_comment_agree).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// zannum is compared as the string "1", because the seed stores it as a string
				// starting at "0".
				return "1".equals(Db.find("reviews", "1").get("zannum"));
			}
		}));
		// The zan row records the review as objid 1 with objtype 4, which differs from the
		// review's own objtype of 1.
		assertEquals(1, Db.count("zans", "ucode", "u1", "objtype", "4", "objid", "1"));
	}
}
