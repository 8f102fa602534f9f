/*
 * Shows search results for a keyword from the launching intent, by hosting a CustomListFragment in
 * the fl_course_list container of the shared search-list layout. onCreate runs setData, which sets
 * the title and attaches the fragment, and then addListeners, which makes the back button close
 * the screen. The keyword is taken from the intent's "initValues" bundle and passed on to the
 * fragment together with a fixed "frompage" value.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.CustomListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class SearchCusomResultActivity extends BaseBackActivity {

	private static final String TAG = "SearchCusomResultActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	private CustomListFragment customListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All steps, including super.onCreate, are in one try block, so a failure in any of them
		// goes to ExceptionUtil.handle and the remaining steps do not run.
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
			// Default title; it stays only when the keyword is missing or reported empty.
			tvTitle.setText(R.string.question_title);
			String keyword = null;
			Bundle initValues = this.getIntent().getBundleExtra("initValues");
			if (initValues != null && initValues.containsKey("keyword")) {
				keyword = initValues.getString("keyword");
			}
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}
			// A fragment the manager restored into this container is reused rather than
			// duplicated.
			customListFragment = (CustomListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fl_course_list);
			if (customListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			customListFragment = new CustomListFragment();
			fragmentTransaction.add(R.id.fl_course_list, customListFragment);
			Bundle bundle = new Bundle();
			if (!StringUtils.isEmpty(keyword)) {
				bundle.putString("keyword", keyword);
			}
			// The integer 2 under "frompage" is added in every case, so the fragment receives it
			// even when the bundle holds no keyword.
			bundle.putInt("frompage", 2);
			customListFragment.setArguments(bundle);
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
					// Closing only calls finish(), with no result returned.
					finish();
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
