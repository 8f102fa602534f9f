/*
 * Shows search results for a keyword from the launching intent, by hosting a NewMixListFragment in
 * the fl_course_list container of the shared search-list layout. onCreate calls setData, which
 * sets the title and attaches the fragment, and then addListeners, which wires the back button.
 * The keyword read from the intent's "initValues" bundle sets the title and is passed to the
 * fragment together with "frompage" set to 1.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.NewMixListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchNewExperienceCampResultActivity extends BaseBackActivity{

	private static final String TAG = "SearchExperienceResultActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;
	
	private NewMixListFragment newMixListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All steps share one try block, so any exception is passed to ExceptionUtil.handle and
		// cuts the setup short.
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
			// Shown until a non-empty keyword overrides it below.
			tvTitle.setText(R.string.experience_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// If the fragment manager restored this fragment during recreation, it is reused and
			// nothing more is added to the container.
			newMixListFragment = (NewMixListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
			if (newMixListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			newMixListFragment = new NewMixListFragment();
			fragmentTransaction.add(R.id.fl_course_list, newMixListFragment);
			Bundle bundle = new Bundle();
			if(!StringUtils.isEmpty(keyword)){
				bundle.putString("keyword", keyword);
			}
			// "frompage" is always 1 here, whether or not a keyword was put in.
			bundle.putInt("frompage", 1);
			newMixListFragment.setArguments(bundle);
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
					// The back button only finishes the activity.
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
