/*
 * Shows question-library search results for a keyword from the launching intent, by hosting a
 * QuestionLibraryListFragment in the fl_course_list container of the shared search-list layout.
 * onCreate runs setData, which sets the title and attaches or reuses the fragment, then
 * addListeners, which makes the back button close the screen. The keyword comes from the intent's
 * "initValues" bundle and goes to both the title and the fragment arguments, along with "frompage"
 * set to 4.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.QuestionLibraryListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchIkQuestionResultActivity extends BaseBackActivity {

	private static final String TAG = "SearchIkQuestionResultActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	private QuestionLibraryListFragment ikQuestionListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every step, super.onCreate included, sits in one try block; an exception goes to
		// ExceptionUtil.handle and the steps after it are skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Fallback title, replaced just below when the keyword is non-empty.
			tvTitle.setText(R.string.question_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// The test uses instanceof instead of a null check: a restored
			// QuestionLibraryListFragment is kept, while an empty container, or one holding a
			// fragment of any other type, falls through and gets a new fragment added.
			if (getSupportFragmentManager().findFragmentById(R.id.fl_course_list) instanceof QuestionLibraryListFragment) {
				ikQuestionListFragment = (QuestionLibraryListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fl_course_list);
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			ikQuestionListFragment = new QuestionLibraryListFragment();
			fragmentTransaction.add(R.id.fl_course_list, ikQuestionListFragment);
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(keyword)) {
				bundle.putString("keyword", keyword);
			}
			// The value 4 under "frompage" goes in every time, even when no keyword was stored.
			bundle.putInt("frompage", 4);
			ikQuestionListFragment.setArguments(bundle);
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The back button only calls finish().
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
