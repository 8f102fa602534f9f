/*
 * Shows topic search results for a keyword from the launching intent, by placing a
 * TopicListFragment in the fl_course_list container of the shared search-list layout. onCreate
 * calls setData to set the title and attach the fragment, then addListeners to make the back
 * button close the screen. The keyword is read from the intent's "initValues" bundle and is used
 * both as the title and as a fragment argument next to a fixed "frompage" of 4.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.TopicListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchExperienceResultActivity extends BaseBackActivity{

	private static final String TAG = "SearchExperienceResultActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;
	
	private TopicListFragment topicListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// One try block covers every step, so an exception stops the rest of the setup and is
		// passed to ExceptionUtil.handle.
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
			// The string resource is shown only until a non-empty keyword replaces it.
			tvTitle.setText(R.string.experience_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// When the activity is recreated the manager already holds the restored fragment, and
			// returning here avoids stacking a second one in the container.
			topicListFragment = (TopicListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
			if (topicListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			topicListFragment = new TopicListFragment();
			fragmentTransaction.add(R.id.fl_course_list, topicListFragment);
			Bundle bundle = new Bundle();
			if(!StringUtils.isEmpty(keyword)){
				bundle.putString("keyword", keyword);
			}
			// "frompage" is set to 4 whether or not a keyword was stored.
			bundle.putInt("frompage", 4);
			topicListFragment.setArguments(bundle);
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
					// finish() closes the screen without a result.
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
