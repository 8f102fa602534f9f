/*
 * Tests SelectIKCategoryActivity in its two uses. When publishing (frompage 2) it picks a category
 * and then a subcategory and returns them as a result. From the category page (frompage 1) picking
 * a subcategory opens answering (page 0) or papers (page 1). Categories reach local storage only
 * through DownloadService, which the tests run themselves, because Robolectric only records
 * started services.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.widget.ListView;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CreateIkCategoryActivity;
import cn.melnotec.app.traindd.activity.IKTestPaperActivity;
import cn.melnotec.app.traindd.activity.SelectIKCategoryActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;

/** 选分类：出题/出试卷时选分类和子分类（结果交回），分类页“更多”里选子分类去答题或看试卷 */
@RunWith(RobolectricTestRunner.class)
public class SelectIKCategoryActivityTest {

	@Before
	public void setUp() {
		// Seeds only the base: parent category p1 with one child c1.
		Ik.seed();
		TestHelper.loggedIn("1", "u1");
	}

	/**
	 * Leaving pcode out asks for top-level categories. frompage 2 means the publishing flow and 1
	 * the category page; page 0 means answering and 1 means papers.
	 */
	private static Bundle bundle(String pcode, int frompage, int page) {
		Bundle bundle = new Bundle();
		if (pcode != null) {
			bundle.putString("pcode", pcode);
		}
		bundle.putInt("frompage", frompage);
		bundle.putInt("page", page);
		return bundle;
	}

	/** 本地已有分类（像下载服务取回后那样） */
	private static void downloadCategories() throws Exception {
		// Runs the download service with the category flag, then polls local storage until p1 has
		// its one child.
		Bundle initValues = new Bundle();
		initValues.putBoolean("category", true);
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("initValues", initValues)).create().startCommand(0, 1);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return new CommonBiz(RuntimeEnvironment.getApplication()).getSecondCategory("p1").size() == 1;
			}
		}));
	}

	@Test
	public void publishingPicksACategoryThenASubcategory() throws Exception {
		// PublishQuestionActivity 选分类：本地还没有分类时先请下载服务去取
		final SelectIKCategoryActivity categories = TestHelper.start(SelectIKCategoryActivity.class, bundle(null, 2, 0));
		// With no categories stored yet, the screen is expected to have started DownloadService,
		// which the test then runs itself.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final ListView list = (ListView) categories.findViewById(R.id.lv_select_ik_category_list);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		// At the top level, the row for applying for a new category stays hidden.
		assertEquals(View.GONE, categories.findViewById(R.id.ll_add_ik_category).getVisibility());
		// Choosing p1 must return RESULT_OK with pcode and pname and finish the picker.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
		Bundle picked = shadowOf(categories).getResultIntent().getBundleExtra("initValues");
		assertEquals("p1", picked.getString("pcode"));
		assertEquals("学科", picked.getString("pname"));
		assertTrue(categories.isFinishing());

		// 再选子分类：可以申请新的子分类
		SelectIKCategoryActivity children = TestHelper.start(SelectIKCategoryActivity.class, bundle("p1", 2, 0));
		// At the child level the apply row shows, and tapping it opens CreateIkCategoryActivity
		// with the parent code.
		assertEquals(View.VISIBLE, children.findViewById(R.id.ll_add_ik_category).getVisibility());
		children.findViewById(R.id.tv_add_ik_category).performClick();
		Intent apply = Ik.next(children);
		assertEquals(CreateIkCategoryActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals("p1", apply.getBundleExtra("initValues").getString("pcode"));
		((ListView) children.findViewById(R.id.lv_select_ik_category_list)).performItemClick(null, 0, 0);
		// Choosing the child must return its ccode and cname.
		picked = shadowOf(children).getResultIntent().getBundleExtra("initValues");
		assertEquals("c1", picked.getString("ccode"));
		assertEquals("数学", picked.getString("cname"));
	}

	@Test
	public void moreCategoriesStartAnsweringOrOpenPapers() throws Exception {
		// The categories are stored in advance here, because no download is run later in this
		// test.
		downloadCategories();
		// IKCategoryFragment 的“更多”：答题（page 0）
		SelectIKCategoryActivity answer = TestHelper.start(SelectIKCategoryActivity.class, bundle("p1", 1, 0));
		((ListView) answer.findViewById(R.id.lv_select_ik_category_list)).performItemClick(null, 0, 0);
		// With page 0, choosing c1 opens StartAnswerActivity with the child's code and name.
		Intent start = Ik.next(answer);
		assertEquals(StartAnswerActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("c1", start.getBundleExtra("initValues").getString("ccode"));
		assertEquals("数学", start.getBundleExtra("initValues").getString("cname"));

		// 试卷（page 1）
		SelectIKCategoryActivity papers = TestHelper.start(SelectIKCategoryActivity.class, bundle("p1", 1, 1));
		((ListView) papers.findViewById(R.id.lv_select_ik_category_list)).performItemClick(null, 0, 0);
		// With page 1, it opens IKTestPaperActivity with the parent and child codes, and the
		// picker finishes.
		Intent paper = Ik.next(papers);
		assertEquals(IKTestPaperActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("p1", paper.getBundleExtra("initValues").getString("capcode"));
		assertEquals("c1", paper.getBundleExtra("initValues").getString("caccode"));
		assertTrue(papers.isFinishing());
	}
}
