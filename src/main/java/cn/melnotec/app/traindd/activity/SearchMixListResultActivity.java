/*
 * Shows mixed-list search results for a keyword from the launching intent, by hosting a
 * MixListFragment in the fl_course_list container of the shared search-list layout. onCreate runs
 * setData, which sets the title and attaches the fragment, then addListeners, which wires the back
 * button. The keyword read from the intent's "initValues" bundle becomes the title and is also the
 * only argument the fragment receives.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.MixListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchMixListResultActivity extends BaseBackActivity {

	private static final String TAG = "SearchMixListResultActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	private MixListFragment mixListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup is in one try block, so a failure in any step reaches
		// ExceptionUtil.handle and skips the rest.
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
			// This default title stays only when no non-empty keyword arrives.
			tvTitle.setText(R.string.second_activity_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// A fragment restored by the manager after recreation is reused, so only one list is
			// ever added to the container.
			mixListFragment = (MixListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fl_course_list);
			if (mixListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			mixListFragment = new MixListFragment();
			fragmentTransaction.add(R.id.fl_course_list, mixListFragment);
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(keyword)) {
				bundle.putString("keyword", keyword);
			}
			// No "frompage" is added here, so without a keyword the fragment gets an empty
			// arguments bundle.
			mixListFragment.setArguments(bundle);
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
					// finish() closes the screen and returns no result.
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
