/*
 * Drives the daily-ranking screens from their list. seed passes two rounds, a paper whose pids
 * name two questions, one score dated today and three themes. openNewest opens the list, checks
 * its rows and the type-4 banners, clicks the newest round and waits until that round's page is
 * ready. The tests then follow the intents that the page starts. These lead to the answer screen
 * and rank list for a logged-in user, or to the login screen for a guest.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.DayPlayPaper;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AnswerActivity;
import cn.melnotec.app.traindd.activity.DayDayPlayActivity;
import cn.melnotec.app.traindd.activity.DayDayPlayContentActivity;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.traindd.activity.RankListActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 天天打榜（无页面启动它，按它自己的方式无参数启动）：列表，点一期进入打榜页，看今日排行、开始答题、看排行 */
@RunWith(RobolectricTestRunner.class)
public class DayDayPlayTest {

	private static void seed() {
		// Round 2 points at paper 5, whose pids lists question 3 before question 1. Round 1 points
		// at paper 9, which is not among these rows. Only the two type 4 themes should reach the
		// banner, and the single score dated today is what fills today's rank.
		Ik.seed(Ik.questions(3),
				"\"ik_papers\":[{\"id\":\"5\",\"name\":\"口算卷\",\"ispublic\":\"1\",\"pids\":\"3,1\"}],"
						+ "\"ik_daydayplays\":[{\"id\":\"1\",\"paperid\":\"9\",\"title\":\"第一期\",\"dbnum\":\"3\",\"descript\":\"旧的\",\"createtime\":\"2026-01-01 08:00:00\"},"
						+ "{\"id\":\"2\",\"paperid\":\"5\",\"title\":\"第二期\",\"dbnum\":\"8\",\"descript\":\"口算比快\",\"createtime\":\"2026-02-01 08:00:00\"}],"
						+ "\"" + KnowledgeScreensEndpoints.SCORES + "\":[{\"ucode\":\"u2\",\"objtype\":\"2\",\"objid\":\"7\",\"score\":\"30\",\"adddate\":\""
						+ KnowledgeScreensEndpoints.today() + "\"}],"
						+ "\"pubthemes\":[{\"id\":\"1\",\"type\":\"4\",\"name\":\"打榜须知\",\"icon\":\"n.jpg\",\"url\":\"views/n.html\"},"
						+ "{\"id\":\"2\",\"type\":\"4\",\"name\":\"本周奖品\",\"icon\":\"p.jpg\"},{\"id\":\"3\",\"type\":\"1\",\"name\":\"首页的\"}]");
	}

	/** 列表最新的一期（第二期）的打榜页 */
	private static DayDayPlayContentActivity openNewest() throws Exception {
		DayDayPlayActivity list = TestHelper.start(DayDayPlayActivity.class, null);
		final PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lv_dayday_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(pull);
				return rows != null && rows.getCount() == 2;
			}
		}));
		// Item 1 is the older round, so the rows are ordered by createtime, newest first.
		assertEquals("第一期", ((DayPlayPaper) Ik.rows(pull).getItem(1)).getTitle());
		// 推荐栏：天天打榜的两张（type 4）
		final ViewPager banners = (ViewPager) list.findViewById(R.id.vp_main_recommend);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return banners.getAdapter().getCount() == 2;
			}
		}));
		// Position 0 is the newest round, round 2, and its page is the one both tests inspect.
		pull.getRefreshableView().performItemClick(null, 0, 0);
		final DayDayPlayContentActivity content = TestHelper.follow(Ik.next(list));
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold before the page is returned, because the tests read
				// the start button and the rank area straight away.
				return content.findViewById(R.id.iv_start_answer).isEnabled()
						&& content.findViewById(R.id.todayRank).getVisibility() == View.VISIBLE;
			}
		}));
		return content;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRoundShowsTodaysRankAndStartsItsPaper() throws Exception {
		seed();
		TestHelper.loggedIn("1", "u1");
		DayDayPlayContentActivity content = openNewest();
		assertEquals("第二期", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("口算比快", ((TextView) content.findViewById(R.id.tv_descript)).getText().toString());
		assertEquals(View.VISIBLE, content.findViewById(R.id.ll_rank1).getVisibility());
		// The one score for today fills the first rank slot and leaves the second one invisible.
		assertEquals(View.INVISIBLE, content.findViewById(R.id.ll_rank2).getVisibility());

		content.findViewById(R.id.iv_start_answer).performClick();
		Intent answer = Ik.next(content);
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		Bundle values = answer.getBundleExtra("initValues");
		// testid is round 2's paper id, 5. page 2 and the two questions match the two ids in that
		// paper's pids.
		assertEquals("5", values.getString("testid"));
		assertEquals(2, values.getInt("page"));
		List<IkQuestion> questions = (List<IkQuestion>) values.getSerializable("answerList");
		assertEquals(2, questions.size());
		// The first question is 题3 because pids lists 3 before 1, so the questions follow the
		// paper's order, not id order.
		assertEquals("题3", questions.get(0).getTitle());
		assertEquals(2, questions.get(0).getAnswerList().size());

		content.findViewById(R.id.tv_look_rank).performClick();
		Intent rank = Ik.next(content);
		assertEquals(RankListActivity.class.getName(), rank.getComponent().getClassName());
		// The rank screen is keyed by the same paper id as the answer screen.
		assertEquals("5", rank.getBundleExtra("initValues").getString("paperid"));
	}

	@Test
	public void aGuestWithoutRanksIsSentToLogin() throws Exception {
		seed();
		// With the score rows removed and no login, the page is expected to show its no-data text.
		// Starting to answer then leads to LoginActivity instead of the paper.
		backend.Db.delete(KnowledgeScreensEndpoints.SCORES);
		DayDayPlayContentActivity content = openNewest();
		assertEquals(View.VISIBLE, content.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals("还没有今日排行", ((TextView) content.findViewById(R.id.tv_no_data)).getText().toString());
		content.findViewById(R.id.iv_start_answer).performClick();
		assertEquals(LoginActivity.class.getName(), Ik.next(content).getComponent().getClassName());
	}
}
