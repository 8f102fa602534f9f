/*
 * Shows question search results for a keyword from the launching intent, by hosting a
 * QuestionListFragment in the fl_course_list container of the shared search-list layout. onCreate
 * runs setData, which sets the title and attaches the fragment, then addListeners, which makes the
 * back button close the screen. The keyword from the intent's "initValues" bundle becomes both the
 * title and a fragment argument, sent with an extra integer under "fromPage".
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.QuestionListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchQuestionResultActivity extends BaseBackActivity {

	private static final String TAG = "SearchQuestionResultActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;
	
	private QuestionListFragment questionListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every step, super.onCreate included, is inside one try block; an exception goes to
		// ExceptionUtil.handle and the later steps do not run.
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
			// Fallback title, overwritten when the keyword is non-empty.
			tvTitle.setText(R.string.question_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// A restored fragment found in the container ends the method, so recreation does not
			// add a second list.
			questionListFragment = (QuestionListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
			if (questionListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			questionListFragment = new QuestionListFragment();
			fragmentTransaction.add(R.id.fl_course_list, questionListFragment);
			Bundle bundle = new Bundle();
			if(!StringUtils.isEmpty(keyword)){
				bundle.putString("keyword", keyword);
			}
			// The key is spelled "fromPage" with a capital P, unlike the lowercase "frompage" key
			// put by the other search screens, and it is set to 1 in every case.
			bundle.putInt("fromPage", 1);
			questionListFragment.setArguments(bundle);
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
					// finish() closes the screen with no result.
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	
}
