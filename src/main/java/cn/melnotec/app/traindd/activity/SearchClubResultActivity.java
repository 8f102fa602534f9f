/*
 * Shows club search results for a keyword from the launching intent, by hosting a ClubListFragment
 * in the fl_course_list container of a shared search-list layout. onCreate sets the layout, then
 * setData fills the title bar and attaches the fragment, then addListeners wires the back button.
 * The keyword goes from the intent's "initValues" bundle into both the title and the fragment's
 * arguments.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.ClubListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @ClassName: SearchClubResultActivity
 * @Description: 玩伴搜索
 */
public class SearchClubResultActivity extends BaseBackActivity {

	private static final String TAG = "SearchClubResultActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	private ClubListFragment clubListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate and every setup step share one try block, so an exception in any step
		// goes to ExceptionUtil.handle and the steps after it are skipped.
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
			// The resource title is only a fallback; a non-empty keyword overwrites it below, so
			// the bar shows the searched word instead.
			tvTitle.setText(R.string.search_club_list_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// After a configuration change the fragment manager restores the fragment already in
			// this container, so returning early keeps a second list from being added on top of
			// it.
			clubListFragment = (ClubListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fl_course_list);
			if (clubListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			clubListFragment = new ClubListFragment();
			fragmentTransaction.add(R.id.fl_course_list, clubListFragment);
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(keyword)) {
				bundle.putString("keyword", keyword);
			}
			// Arguments are attached before the commit makes the fragment active; with no keyword
			// the bundle is empty.
			clubListFragment.setArguments(bundle);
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
					// The back button only calls finish(); no result is sent to the caller.
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
