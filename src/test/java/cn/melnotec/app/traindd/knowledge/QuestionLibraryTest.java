/*
 * Tests the question library and paper building. The library must list questions newest first and
 * record one for the member. Search must match by title keyword. A paper can be built from
 * recorded questions, stored and previewed, and fewer than five recorded questions must be
 * refused. Each test seeds its own questions and, where needed, records, then waits on a list
 * through the rows helper.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import backend.Db;
import backend.KnowledgeScreensEndpoints;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.IKQuestionLibraryActivity;
import cn.melnotec.app.traindd.activity.QuestionPaperActivity;
import cn.melnotec.app.traindd.activity.SearchIkQuestionResultActivity;
import cn.melnotec.app.traindd.activity.TestPaperPreviewActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 题库：列出题目、收录题目；出试卷：用收录的题生成试卷并预览 */
@RunWith(RobolectricTestRunner.class)
public class QuestionLibraryTest {

	/** 等到界面上这个下拉列表有 n 行 */
	private static ListAdapter rows(final android.app.Activity activity, final int id, final int n) throws Exception {
		// The list is looked up again on every poll, and the last adapter seen is returned through
		// the array.
		final ListAdapter[] rows = new ListAdapter[1];
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				rows[0] = Ik.rows((PullToRefreshListView) activity.findViewById(id));
				return rows[0] != null && rows[0].getCount() == n;
			}
		}));
		return rows[0];
	}

	/** u1 在服务器上收录了前 n 道题 */
	private static String records(int n) {
		// Each record links u1 to question id i with objtype 0, so records(5) covers questions 1
		// to 5; n = 0 gives an empty array.
		StringBuilder sb = new StringBuilder("\"ik_records\":[");
		for (int i = 1; i <= n; i++) {
			sb.append(i > 1 ? "," : "").append("{\"ucode\":\"u1\",\"objtype\":\"0\",\"objid\":\"").append(i).append("\"}");
		}
		return sb.append("]").toString();
	}

	@Test
	public void libraryListsNewestFirstAndRecordsQuestion() throws Exception {
		Ik.seed(Ik.questions(6));
		TestHelper.loggedIn("1", "u1");
		Bundle bundle = new Bundle();
		bundle.putInt("frompage", 5);
		IKQuestionLibraryActivity activity = TestHelper.start(IKQuestionLibraryActivity.class, bundle);
		// Six questions must load with question 6 first. Its author nickname is taken from member
		// u2, who created every seeded question.
		ListAdapter rows = rows(activity, R.id.lv_testquestion_list, 6);
		assertEquals("题6", ((IkQuestion) rows.getItem(0)).getTitle());
		assertEquals("豆豆爸爸", ((IkQuestion) rows.getItem(0)).getUserNickname());

		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_testquestion_list)).getRefreshableView();
		// Recording row 0 records question 6. The test expects a toast, a stored record for u1 and
		// objid 6, and the question's includenum set to 1.
		rows.getView(0, null, list).findViewById(R.id.ll_record).performClick();
		assertTrue(TestHelper.toast("收录成功！"));
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				return Db.first(KnowledgeScreensEndpoints.RECORDS, "ucode", "u1", "objid", "6") != null;
			}
		}));
		assertEquals("1", Db.find(KnowledgeScreensEndpoints.QUESTIONS, "6").get("includenum"));
	}

	@Test
	public void searchFindsQuestionsByKeyword() throws Exception {
		Ik.seed(Ik.questions(3));
		// SearchActivity 给的 initValues
		Bundle bundle = new Bundle();
		// Among the titles 题1 to 题3, the keyword matches only one.
		bundle.putString("keyword", "题2");
		SearchIkQuestionResultActivity activity = TestHelper.start(SearchIkQuestionResultActivity.class, bundle);
		assertEquals("题2", ((IkQuestion) rows(activity, R.id.lv_testquestion_list, 1).getItem(0)).getTitle());
	}

	@Test
	public void paperFromRecordedQuestionsIsStoredAndPreviewed() throws Exception {
		Ik.seed(Ik.questions(6), records(5));
		TestHelper.loggedIn("1", "u1");
		QuestionPaperActivity activity = TestHelper.start(QuestionPaperActivity.class, null);
		// Five recorded questions are waited for, which reaches the minimum of five.
		rows(activity, R.id.lv_record_list, 5);
		((EditText) activity.findViewById(R.id.et_publish_testpaper_name)).setText("周末小测");
		activity.findViewById(R.id.btn_right).performClick();
		// A dialog appearing is taken as the sign that the paper has been saved; the stored row is
		// checked right after.
		assertTrue(TestHelper.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		}));
		Map<String, Object> paper = Db.first(KnowledgeScreensEndpoints.PAPERS, "name", "周末小测");
		assertNotNull(paper);
		assertEquals("u1", paper.get("createucode"));
		// pids is a comma-separated id list, so splitting it must give the five recorded
		// questions.
		assertEquals(5, String.valueOf(paper.get("pids")).split(",").length);

		// Confirming the dialog must open TestPaperPreviewActivity, which is expected to list the
		// same five questions.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirml).performClick();
		Intent preview = Ik.next(activity);
		assertEquals(TestPaperPreviewActivity.class.getName(), preview.getComponent().getClassName());
		TestPaperPreviewActivity previewed = TestHelper.follow(preview);
		rows(previewed, R.id.lv_common_list, 5);
	}

	@Test
	public void paperNeedsFiveQuestions() throws Exception {
		// Only four records are seeded, so generating must be refused with a toast and no paper
		// stored.
		Ik.seed(Ik.questions(6), records(4));
		TestHelper.loggedIn("1", "u1");
		QuestionPaperActivity activity = TestHelper.start(QuestionPaperActivity.class, null);
		rows(activity, R.id.lv_record_list, 4);
		((EditText) activity.findViewById(R.id.et_publish_testpaper_name)).setText("周末小测");
		activity.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("五题以上才可生成试卷，请继续出题或收录"));
		assertEquals(0, Db.count(KnowledgeScreensEndpoints.PAPERS));
	}
}
