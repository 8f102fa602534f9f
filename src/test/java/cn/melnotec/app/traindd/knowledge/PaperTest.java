/*
 * Covers the paper screens. One test opens the public papers of a category and starts answering
 * one. Another lists the member's own papers, and a third opens the paper behind a prize-answer
 * entry. The seed has three questions, three papers and one award, and each test reaches its list
 * through the same polling helper.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.AnswerActivity;
import cn.melnotec.app.traindd.activity.IKTestPaperActivity;
import cn.melnotec.app.traindd.activity.MyTestListActivity;
import cn.melnotec.app.traindd.activity.PrizeAnswerListActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.fragment.MytestPaperListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 试卷：分类下的公开试卷、我的试卷、有奖答题，选中后开始答卷 */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

	@Before
	public void setUp() {
		// Paper 5 is public in c1 with three questions, paper 6 is public but in c2, and paper 7
		// is private and owned by u1. The award points to paper 5.
		Ik.seed(Ik.questions(3), "\"ik_papers\":[{\"id\":\"5\",\"name\":\"期中卷\",\"ispublic\":\"1\",\"capcode\":\"p1\",\"caccode\":\"c1\",\"pids\":\"1,2,3\",\"createucode\":\"u2\"},"
				+ "{\"id\":\"6\",\"name\":\"英语卷\",\"ispublic\":\"1\",\"capcode\":\"p1\",\"caccode\":\"c2\",\"pids\":\"1\",\"createucode\":\"u2\"},"
				+ "{\"id\":\"7\",\"name\":\"我的私卷\",\"ispublic\":\"0\",\"capcode\":\"p1\",\"caccode\":\"c1\",\"pids\":\"2\",\"createucode\":\"u1\"}]",
				"\"ik_awards\":[{\"name\":\"暑期有奖\",\"categorynames\":\"学科,数学\",\"categoryccode\":\"c1\",\"exampaperid\":\"5\",\"desccript\":\"答题赢奖\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	/** 等到这个下拉列表有 n 行 */
	private static ListAdapter rows(final PullToRefreshListView list, final int n) throws Exception {
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter rows = Ik.rows(list);
				return rows != null && rows.getCount() == n;
			}
		}));
		return Ik.rows(list);
	}

	@Test
	public void categoryPaperStartsPaperGameWithFewQuestions() throws Exception {
		// IKCategoryFragment 给的 initValues
		Bundle bundle = new Bundle();
		// The category filter p1/c1 plus frompage 1 must leave only paper 5: paper 6 is in another
		// category.
		bundle.putInt("frompage", 1);
		bundle.putString("capcode", "p1");
		bundle.putString("caccode", "c1");
		bundle.putString("cname", "数学");
		IKTestPaperActivity papers = TestHelper.start(IKTestPaperActivity.class, bundle);
		PullToRefreshListView list = (PullToRefreshListView) papers.findViewById(R.id.lv_testpaper_list);
		assertEquals("期中卷", ((CommonSelect) rows(list, 1).getItem(0)).getValue());
		list.getRefreshableView().performItemClick(null, 0, 0);

		final StartAnswerActivity start = TestHelper.follow(Ik.next(papers));
		// The start button is enabled only after the screen has loaded, so the test waits for it
		// before clicking.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return start.findViewById(R.id.iv_start_answer).isEnabled();
			}
		}));
		// 答卷不要求 10 题
		start.findViewById(R.id.iv_start_answer).performClick();
		Intent answer = Ik.next(start);
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		Bundle values = answer.getBundleExtra("initValues");
		assertEquals("5", values.getString("testid"));
		// The answer list holds paper 5's three questions, fewer than the ten the comment above
		// mentions.
		assertEquals(3, ((List<?>) values.getSerializable("answerList")).size());
	}

	@Test
	public void myPapersListOwnPapers() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("ucode", "u1");
		final MyTestListActivity activity = TestHelper.start(MyTestListActivity.class, bundle);
		// A one-element array lets the anonymous Callable hand out the fragment it finds.
		// Requiring a non-null view ensures the list inside it already exists.
		final Fragment[] tab = new Fragment[1];
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
					if (f instanceof MytestPaperListFragment && f.getView() != null) {
						tab[0] = f;
					}
				}
				return tab[0] != null;
			}
		}));
		// Only paper 7 was created by u1, so the own-papers tab must show exactly that one row.
		ListAdapter mine = rows((PullToRefreshListView) tab[0].getView().findViewById(R.id.lv_testpaper_list), 1);
		assertEquals("我的私卷", ((CommonSelect) mine.getItem(0)).getValue());
	}

	@Test
	public void prizeAnswerOpensItsPaper() throws Exception {
		Activity prizes = TestHelper.start(PrizeAnswerListActivity.class, null);
		PullToRefreshListView list = (PullToRefreshListView) prizes.findViewById(R.id.lv_prize_answer_list);
		// 适配器在末尾加一个空行（不显示）
		rows(list, 2);
		list.getRefreshableView().performItemClick(null, 0, 0);
		Intent start = Ik.next(prizes);
		assertEquals(StartAnswerActivity.class.getName(), start.getComponent().getClassName());
		Bundle values = start.getBundleExtra("initValues");
		// The start intent carries the award's category name and code and its paper id as testid.
		assertEquals("数学", values.getString("cname"));
		assertEquals("c1", values.getString("ccode"));
		assertEquals("5", values.getString("testid"));
	}
}
