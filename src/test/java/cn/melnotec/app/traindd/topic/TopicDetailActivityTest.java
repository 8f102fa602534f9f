/*
 * Checks TopicDetailActivity against a seeded topic (raiders id 1 by u2, with zans 2 and browses
 * 5) and one comment on it. A member sees the topic, its author and its comments; each view adds
 * one browse; and the agree button toggles a zan both on screen and in the zans table. A guest who
 * clicks agree is sent to login, and the author deletes the topic through a confirm dialog. The
 * last test seeds questions to check which ones the related list picks by category and data_type.
 */
package cn.melnotec.app.traindd.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Db;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.TopicCommentListActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;

/** 话题详情：话题与评论从服务器读取，赞与取消赞、浏览数、删除自己的话题 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	@Before
	public void setUp() {
		TestHelper.seed("{\"members\":[{\"id\":\"1\",\"ucode\":\"u1\",\"nickname\":\"小明\"},"
				+ "{\"id\":\"2\",\"ucode\":\"u2\",\"nickname\":\"作者甲\"}],"
				+ "\"raiders\":[{\"id\":\"1\",\"title\":\"孩子怎样爱上阅读\",\"content\":\"每天睡前读二十分钟\",\"ucode\":\"u2\","
				+ "\"pubtype\":\"0\",\"zans\":\"2\",\"cais\":\"0\",\"browses\":\"5\"}],"
				+ "\"reviews\":[{\"id\":\"1\",\"objid\":\"1\",\"objtype\":\"1\",\"ucode\":\"u2\",\"content\":\"写得好\",\"zannum\":\"0\"}]}");
	}

	@Test
	public void theTopicAndItsCommentsShowAndAMemberZansIt() throws Exception {
		TestHelper.loggedIn("1", "u1");
		final TopicDetailActivity activity = TestHelper.start(TopicDetailActivity.class, topic("1"));
		assertTrue(TestHelper.shows(activity.getWindow().getDecorView(), "孩子怎样爱上阅读"));
		assertTrue(TestHelper.shows(activity.getWindow().getDecorView(), "每天睡前读二十分钟"));
		assertTrue(TestHelper.shows(activity.getWindow().getDecorView(), "作者甲"));
		ListView comments = (ListView) activity.findViewById(R.id.lv_topic_new_comment);
		assertTrue(TestHelper.listShows(comments, "写得好"));
		// Opening the topic takes browses from 5 to 6; the write is not immediate, hence the
		// polling.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return "6".equals(Db.find("raiders", "1").get("browses"));
			}
		}));

		final TextView agree = (TextView) activity.findViewById(R.id.tv_topic_detail_agree);
		// The first click adds a zan: the count goes from 2 to 3 on screen and in the row, and one
		// zans row with objtype 0 records it, where answer zans use objtype 1.
		activity.findViewById(R.id.ll_topic_detail_agree).performClick();
		assertTrue(TestHelper.shows(agree, "3"));
		assertEquals(1, Db.count("zans", "ucode", "u1", "objtype", "0", "objid", "1"));
		assertEquals("3", Db.find("raiders", "1").get("zans"));

		// 再点一次取消赞
		activity.findViewById(R.id.ll_topic_detail_agree).performClick();
		// A second click by the same member removes that zans row and shows 2 again.
		assertTrue(TestHelper.shows(agree, "2"));
		assertEquals(0, Db.count("zans", "ucode", "u1", "objtype", "0", "objid", "1"));

		// The comment bar opens the full comment list.
		activity.findViewById(R.id.ll_topic_detail_comment).performClick();
		assertEquals(TopicCommentListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGuestIsAskedToLogInToZan() throws Exception {
		TopicDetailActivity activity = TestHelper.start(TopicDetailActivity.class, topic("1"));
		assertTrue(TestHelper.shows(activity.getWindow().getDecorView(), "孩子怎样爱上阅读"));
		// Without a login, the click starts LoginActivity and no zans row is written.
		activity.findViewById(R.id.ll_topic_detail_agree).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Db.count("zans"));
	}

	@Test
	public void theAuthorDeletesTheTopic() throws Exception {
		TestHelper.loggedIn("2", "u2");
		final TopicDetailActivity activity = TestHelper.start(TopicDetailActivity.class, topic("1"));
		assertTrue(TestHelper.shows(activity.getWindow().getDecorView(), "孩子怎样爱上阅读"));
		// The author sees the delete action. Confirming in the dialog removes the row and finishes
		// the activity, but not at once, so the test waits for finishing before checking Db.
		activity.findViewById(R.id.tv_detail_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_exit_confirm).performClick();
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}));
		assertNull(Db.find("raiders", "1"));
	}

	@Test
	public void aQuestionsRelatedListHoldsTheQuestionsOfItsCategory() throws Exception {
		// Id 2 is data_type 1 and its categories c1,c3 include c1, so it is shown. Id 3 is in c1
		// but has data_type 0, and id 4 is data_type 1 but in c2, so both are left out.
		TestHelper.seed("{\"raiders\":[" + raider(1, "宝宝夜里总醒", "1", "c1") + "," + raider(2, "怎样哄睡", "1", "c1,c3") + ","
				+ raider(3, "睡前故事推荐", "0", "c1") + "," + raider(4, "挑食怎么办", "1", "c2") + "]}");
		Bundle bundle = topic("1");
		// frompage 1 with a categoryccode array of c1 opens the question view, whose related list
		// filters by that category.
		bundle.putInt("frompage", 1);
		bundle.putStringArray("categoryccode", new String[] { "c1" });
		TopicDetailActivity activity = TestHelper.start(TopicDetailActivity.class, bundle);
		View related = activity.findViewById(R.id.ll_question_container);
		assertTrue(TestHelper.shows(related, "怎样哄睡"));
		assertFalse(TestHelper.text(related).contains("睡前故事推荐"));
		assertFalse(TestHelper.text(related).contains("挑食怎么办"));
	}

	private static String raider(int id, String title, String dataType, String categories) {
		// Builds one raiders JSON row by concatenation, inserting title and categories as they
		// are, so neither may contain a double quote.
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"ucode\":\"u2\",\"pubtype\":\"0\",\"data_type\":\""
				+ dataType + "\",\"categoryccode\":\"" + categories + "\"}";
	}

	/** 列表点话题时给的 initValues */
	private static Bundle topic(String raidersid) {
		Bundle bundle = new Bundle();
		bundle.putString("raidersid", raidersid);
		// position 0 is passed as well, as a list row click does.
		bundle.putInt("position", 0);
		return bundle;
	}
}
