/*
 * Hosts a TopicListFragment in fl_course_list and asks it to refresh on every resume. setData adds
 * the fragment with the intent's initValues bundle as arguments, first forcing that bundle's
 * frompage to 1 or 5. It skips both steps when the fragment manager already holds a fragment
 * there. onResume then calls updateData(null), which also runs right after the first onCreate.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.TopicListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class DetailMoreExperienceListActivity extends BaseBackActivity{

	private static final String TAG = "DetailMoreExperienceListActivity";
	private TopicListFragment topicListFragment;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;
	private Bundle initValues;
	private int frompage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
			tvTitle.setText(R.string.detail_more_experience_list_title);

			initValues = getIntent().getBundleExtra("initValues");

			FragmentManager fragmentManager = getSupportFragmentManager();
			topicListFragment = (TopicListFragment) fragmentManager.findFragmentById(R.id.fl_course_list);
			// An existing fragment means a restore; returning here also skips the frompage rewrite
			// below.
			if (topicListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			topicListFragment = new TopicListFragment();
			fragmentTransaction.add(R.id.fl_course_list, topicListFragment);
			if (initValues.containsKey("frompage")) {
				frompage = initValues.getInt("frompage");
			}
			// Only 1 is kept. Any other value, or a missing key that leaves the field at 0, is
			// written back as 5; e.g. 3 becomes 5.
			if (frompage == 1) {
				initValues.putInt("frompage", 1);
			} else {
				initValues.putInt("frompage", 5);
			}
			topicListFragment.setArguments(initValues);
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		topicListFragment.updateData(null);
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
