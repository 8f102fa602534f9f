/*
 * Tests the category page from both home-screen entries, and the form for applying for a new
 * category. pickFirstCategory expects the page to have started DownloadService. It runs that
 * service by hand with the same intent, waits for one row in the category list, clicks that row's
 * first child and returns the intent the click starts. The two entry tests differ only in where
 * that intent leads. Answering goes to StartAnswerActivity, while the team entry goes to
 * WarriorClubActivity and first needs a login and a confirm dialog.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.CreateIkCategoryActivity;
import cn.melnotec.app.traindd.activity.IKCategoryActivity;
import cn.melnotec.app.traindd.activity.IncreaseKnowledgeActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.activity.WarriorClubActivity;

/** 分类：首页"答题"、"答题团"进入分类页（分类由下载服务取回），选二级分类开始答题或进战队；申请新分类 */
@RunWith(RobolectricTestRunner.class)
public class IKCategoryTest {

	/** 分类页取回分类后点第一个一级分类的第一个二级分类，返回它启动的页面 */
	private static Intent pickFirstCategory(final IKCategoryActivity activity) throws Exception {
		// 本地还没有分类：页面请下载服务去取
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric records started services without running them, so the test builds
		// DownloadService from the recorded intent and runs it. In startCommand, 0 is the flags
		// and 1 the start id.
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		final ListView list = (ListView) activity.findViewById(R.id.lv_libraty_category);
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				// One row is expected once the download is in, and its first child is clicked
				// next.
				return list.getAdapter().getCount() == 1;
			}
		}));
		// getView builds the row's view directly, so the child view can be clicked without the
		// list being laid out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_ik_child_name1).performClick();
		return Ik.next(activity);
	}

	@Test
	public void answerQuestionPicksDownloadedCategory() throws Exception {
		Ik.seed();
		IncreaseKnowledgeActivity home = TestHelper.start(IncreaseKnowledgeActivity.class, null);
		home.findViewById(R.id.iv_answer_question).performClick();
		Intent start = pickFirstCategory((IKCategoryActivity) TestHelper.follow(Ik.next(home)));
		assertEquals(StartAnswerActivity.class.getName(), start.getComponent().getClassName());
		// c1 and 数学 are the code and name of the first child category, handed on to the answer
		// screen.
		assertEquals("c1", start.getBundleExtra("initValues").getString("ccode"));
		assertEquals("数学", start.getBundleExtra("initValues").getString("cname"));
	}

	@Test
	public void teamPkPicksCategoryForWarriorClub() throws Exception {
		Ik.seed();
		TestHelper.loggedIn("1", "u1");
		IncreaseKnowledgeActivity home = TestHelper.start(IncreaseKnowledgeActivity.class, null);
		home.findViewById(R.id.iv_answer_testpaper).performClick();
		// The team entry shows a confirm dialog first, and pressing its confirm button continues
		// to the category page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_confirm).performClick();
		Intent club = pickFirstCategory((IKCategoryActivity) TestHelper.follow(Ik.next(home)));
		assertEquals(WarriorClubActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("c1", club.getBundleExtra("initValues").getString("ccode"));
	}

	@Test
	public void categoryApplicationIsStored() throws Exception {
		Ik.seed();
		TestHelper.loggedIn("1", "u1");
		Bundle bundle = new Bundle();
		// The pcode given here must be stored with the application, together with the logged-in
		// user's code u1.
		bundle.putString("pcode", "p1");
		final CreateIkCategoryActivity activity = TestHelper.start(CreateIkCategoryActivity.class, bundle);
		((EditText) activity.findViewById(R.id.et_ik_category_name)).setText("物理");
		((EditText) activity.findViewById(R.id.et_ik_category_reason)).setText("孩子要学");
		activity.findViewById(R.id.ibtn_right).performClick();
		assertTrue(TestHelper.toast("已经申请成功,我们会尽快处理！"));
		assertTrue(activity.isFinishing());
		Map<String, Object> apply = Db.first(KnowledgeScreensEndpoints.CATEGORY_APPLIES, "name", "物理");
		assertNotNull(apply);
		assertEquals("p1", apply.get("pcode"));
		assertEquals("u1", apply.get("ucode"));
	}
}
