/*
 * Checks category rankings against scores seeded for category c1. setUp adds today's scores for u1
 * and u2, one older score for u2, and one paper score in another category. tab finds a fragment by
 * class. ranks waits until that fragment's list has n rows and its my-rank bar is visible. The
 * first test covers the today and total tabs of IKRankActivity, and the second covers the result
 * rank list.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.IKRankActivity;
import cn.melnotec.app.traindd.activity.RankListActivity;
import cn.melnotec.app.traindd.fragment.TodayRankListFragment;
import cn.melnotec.app.traindd.fragment.TotalRankListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 个人排行（从开始答题页的排行进入）：今日与总榜按分类汇总成绩，另显示我的名次 */
@RunWith(RobolectricTestRunner.class)
public class IKRankActivityTest {

	@Before
	public void setUp() {
		// Paper 5 is in category c2, so the score against it must not count toward c1.
		Ik.seed("\"ik_papers\":[{\"id\":\"5\",\"name\":\"英语卷\",\"caccode\":\"c2\",\"pids\":\"\"}]");
		String today = KnowledgeScreensEndpoints.today();
		score("u1", "0", "c1", "80", today);
		score("u2", "0", "c1", "50", today);
		// This older score counts only in the total. u2 has 50 today plus 100 earlier, 150 in all,
		// against u1's 80.
		score("u2", "0", "c1", "100", "2000-01-01");
		// 别的分类的试卷：不计入 c1 的排行
		score("u1", "1", "5", "90", today);
	}

	private static void score(String ucode, String objtype, String objid, String score, String date) {
		Db.insert(KnowledgeScreensEndpoints.SCORES, Db.row("ucode", ucode, "objtype", objtype, "objid", objid, "score", score, "adddate", date));
	}

	private static Fragment tab(IKRankActivity activity, Class<?> type) {
		// The fragment list may hold fragments of other types, so the tab is matched by class.
		// null means the tab has not been added yet.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** 等到这一页的列表有 n 行，我的名次显示出来 */
	private static ListAdapter ranks(final IKRankActivity activity, final Class<?> type, final int n) throws Exception {
		// A one-element array lets the anonymous Callable pass the adapter it found back out to
		// the caller.
		final ListAdapter[] list = new ListAdapter[1];
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = tab(activity, type);
				// Until the fragment exists and has a view, the check reports false instead of
				// failing on a null view.
				if (f == null || f.getView() == null) {
					return false;
				}
				list[0] = Ik.rows((PullToRefreshListView) f.getView().findViewById(R.id.lv_rank_list));
				return list[0] != null && list[0].getCount() == n
						&& f.getView().findViewById(R.id.ll_myrank).getVisibility() == View.VISIBLE;
			}
		}));
		return list[0];
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void todayAndTotalRanksOfCategoryWithMyRank() throws Exception {
		TestHelper.loggedIn("2", "u2");
		Bundle bundle = new Bundle();
		bundle.putInt("page", 1);
		bundle.putInt("type", 0);
		bundle.putString("ccode", "c1");
		IKRankActivity activity = TestHelper.start(IKRankActivity.class, bundle);

		ListAdapter today = ranks(activity, TodayRankListFragment.class, 2);
		// Today's order is u1 with 80, then u2 with 50. The logged-in u2 sees its own 50 in the
		// my-rank bar.
		assertEquals("小明妈妈", ((Rank) today.getItem(0)).getUserName());
		assertEquals("80分", ((Rank) today.getItem(0)).getUserScore());
		assertEquals("50分", ((Rank) today.getItem(1)).getUserScore());
		Fragment mine = tab(activity, TodayRankListFragment.class);
		assertEquals("豆豆爸爸", text(mine, R.id.tv_myrank_username));
		assertEquals("50分", text(mine, R.id.tv_myrank_userscore));

		ListAdapter total = ranks(activity, TotalRankListFragment.class, 2);
		// In the total, u2's 150 beats u1's 80, so u2 moves to the top.
		assertEquals("豆豆爸爸", ((Rank) total.getItem(0)).getUserName());
		assertEquals("150分", ((Rank) total.getItem(0)).getUserScore());
		assertEquals("150分", text(tab(activity, TotalRankListFragment.class), R.id.tv_myrank_userscore));
	}

	@Test
	public void resultRankListOfCategoryWithMyRank() throws Exception {
		TestHelper.loggedIn("1", "u1");
		// AnswerResultActivity 的"排行榜"给的 initValues
		Bundle bundle = new Bundle();
		// catecode c1 selects the category whose rows are listed.
		bundle.putString("cname", "数学");
		bundle.putString("rank", "categoryRank");
		bundle.putString("catecode", "c1");
		final RankListActivity activity = TestHelper.start(RankListActivity.class, bundle);
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.lv_rank_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(list);
				return rows != null && rows.getCount() == 2 && activity.findViewById(R.id.ll_myrank).getVisibility() == View.VISIBLE;
			}
		}));
		// The 150 at the top shows that this list uses totals, while the logged-in u1 sees its own
		// 80.
		assertEquals("150分", ((Rank) Ik.rows(list).getItem(0)).getUserScore());
		assertEquals("80分", ((TextView) activity.findViewById(R.id.tv_myrank_userscore)).getText().toString());
	}
}
