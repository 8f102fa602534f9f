/*
 * Checks the knowledge home screen against seeded data: two questions, one public and one private
 * paper, one club, and three score rows dated today. Once loading ends, the hot grids must show
 * only the category and the public paper. The personal ranking shows two entries, so its third
 * slot is hidden, and the club ranking shows one, so its second slot is hidden. Tapping a hot
 * category or a hot paper must open StartAnswerActivity, with page 0 for a category and page 1 for
 * a paper.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.IncreaseKnowledgeActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;

/** 涨知识首页：热门分类与试卷、今日个人排行、战队排行，点热门进入开始答题 */
@RunWith(RobolectricTestRunner.class)
public class IncreaseKnowledgeActivityTest {

	@Before
	public void setUp() {
		// Paper 6 has ispublic 0, so the hot paper grid is expected to hold only paper 5.
		Ik.seed(Ik.questions(2), "\"ik_papers\":[{\"id\":\"5\",\"name\":\"期中卷\",\"ispublic\":\"1\",\"pids\":\"1,2\",\"caccode\":\"c1\"},"
				+ "{\"id\":\"6\",\"name\":\"私卷\",\"ispublic\":\"0\",\"pids\":\"1\"}]",
				"\"clubs\":[{\"id\":\"9\",\"name\":\"学霸队\",\"categoryccode\":\"c1\"}]");
		// Scores are stamped with the date today() returns so they count for today's ranking. The
		// two objtype 0 rows, for u1 and u2, make two personal entries. The objtype 2 row, keyed
		// by club id 9, makes the single club entry.
		String today = KnowledgeScreensEndpoints.today();
		Db.insert(KnowledgeScreensEndpoints.SCORES, Db.row("ucode", "u1", "objtype", "0", "objid", "c1", "score", "80", "adddate", today));
		Db.insert(KnowledgeScreensEndpoints.SCORES, Db.row("ucode", "u2", "objtype", "0", "objid", "c1", "score", "50", "adddate", today));
		Db.insert(KnowledgeScreensEndpoints.SCORES, Db.row("ucode", "u2", "objtype", "2", "objid", "9", "score", "30", "adddate", today));
	}

	@Test
	public void showsHotListsAndRanksAndOpensStartAnswer() throws Exception {
		IncreaseKnowledgeActivity activity = TestHelper.start(IncreaseKnowledgeActivity.class, null);
		final GridView categories = (GridView) activity.findViewById(R.id.gv_hot_category);
		final GridView papers = (GridView) activity.findViewById(R.id.gv_hot_testpaper);
		final View today = activity.findViewById(R.id.todayRank);
		final View clubs = activity.findViewById(R.id.totalRank);
		// The screen loads asynchronously, so the test polls until every expected count and hidden
		// slot is in place; the exact asserts below then run on loaded state.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getAdapter().getCount() == 1 && papers.getAdapter().getCount() == 1
						&& today.findViewById(R.id.ll_rank3).getVisibility() == View.INVISIBLE
						&& clubs.findViewById(R.id.ll_rank2).getVisibility() == View.INVISIBLE;
			}
		}));
		assertEquals("数学", ((CommonSelect) categories.getAdapter().getItem(0)).getValue());
		assertEquals("期中卷", ((CommonSelect) papers.getAdapter().getItem(0)).getValue());
		assertEquals(View.VISIBLE, today.findViewById(R.id.ll_rank2).getVisibility());
		assertEquals(View.VISIBLE, clubs.findViewById(R.id.ll_rank1).getVisibility());

		// Row 0 of the hot category grid is c1, so the start intent must carry ccode c1 and page
		// 0.
		categories.performItemClick(null, 0, 0);
		Intent intent = Ik.next(activity);
		assertEquals(StartAnswerActivity.class.getName(), intent.getComponent().getClassName());
		Bundle values = intent.getBundleExtra("initValues");
		assertEquals("c1", values.getString("ccode"));
		assertEquals(0, values.getInt("page"));

		// The hot paper click must instead carry the paper id 5 as testid and page 1.
		papers.performItemClick(null, 0, 0);
		values = Ik.next(activity).getBundleExtra("initValues");
		assertEquals("5", values.getString("testid"));
		assertEquals(1, values.getInt("page"));
	}
}
