/*
 * Publishes a question through the real screens, then reopens the member's test list and checks
 * every row for the deletion notice. The question stored at seed time must be listed with the
 * notice. The newly published question must be listed without it.
 */
package cn.melnotec.app.traindd.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.TestHelper;
import cn.melnotec.app.traindd.activity.MyTestListActivity;
import cn.melnotec.app.traindd.activity.PublishQuestionActivity;
import cn.melnotec.app.traindd.fragment.QuestionLibraryListFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** 我的测试：会员从这里出的题列在“测试”页，不带违规删除的提示；被删除的题也列出，带着提示 */
@RunWith(RobolectricTestRunner.class)
public class MyTestListActivityTest {

	@Before
	public void setUp() {
		// The stored question belongs to the logged-in member u1, and the test expects its row to
		// carry the deletion notice.
		Ik.seed("\"ik_questions\":[{\"id\":\"1\",\"title\":\"违规的旧题\",\"caccode\":\"c1\",\"createucode\":\"u1\",\"isdel\":\"0\",\"isshow\":\"1\"}]");
		TestHelper.loggedIn("1", "u1");
	}

	@Test
	public void aNewQuestionShowsInTheTestTabNotRemovedAndARemovedOneWithItsMarker() throws Exception {
		// MyFragment 给的 initValues
		Bundle mine = new Bundle();
		mine.putString("ucode", "u1");
		MyTestListActivity tests = TestHelper.start(MyTestListActivity.class, mine);
		// The right-hand button on the list opens PublishQuestionActivity. Its category row opens
		// a picker, whose result is faked below.
		tests.findViewById(R.id.btn_right).performClick();
		PublishQuestionActivity publish = TestHelper.follow(Ik.next(tests));
		publish.findViewById(R.id.ll_publish_pcode).performClick();
		Intent pick = Ik.next(publish);
		Bundle picked = new Bundle();
		picked.putString("pcode", "p1");
		picked.putString("pname", "学科");
		picked.putString("ccode", "c1");
		picked.putString("cname", "数学");
		// -1 is Activity.RESULT_OK. The bundle carries the same codes and names that the category
		// picker returns.
		shadowOf(publish).receiveResult(pick, -1, new Intent().putExtra("initValues", picked));
		((EditText) publish.findViewById(R.id.et_publish_title)).setText("一加一等于几");
		((EditText) publish.findViewById(R.id.et_publish_correct_answer)).setText("2");
		((EditText) publish.findViewById(R.id.et_publish_error_answer1)).setText("3");
		// Only the title, the right answer and one wrong answer are filled in, and a success toast
		// is required.
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(TestHelper.toast("发布成功"));

		// A fresh activity is started so the list is loaded again and includes the new question.
		tests = TestHelper.start(MyTestListActivity.class, mine);
		ListView list = null;
		// The list is found through the fragment that owns it; if several fragments match, the
		// last one wins.
		for (Fragment f : tests.getSupportFragmentManager().getFragments()) {
			if (f instanceof QuestionLibraryListFragment) {
				list = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_testquestion_list)).getRefreshableView();
			}
		}
		assertTrue(TestHelper.listShows(list, "一加一等于几"));
		// A row must show the notice exactly when it is the old question. The row text is used as
		// the failure message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = TestHelper.text(list.getAdapter().getView(i, null, list));
			assertEquals(row, row.contains("违规的旧题"), row.contains("您出的题目违规，已经删除！！"));
		}
		assertTrue(TestHelper.listText(list).contains("违规的旧题"));
	}
}
