/*
 * Shows a screen titled "更多话题" that hosts a TopicListFragment in the fl_topic_hot_more_list
 * container. onCreate runs init, setData and addListeners in that order. setData reuses a fragment
 * already in that container, as happens when the system recreates the activity, or else adds a new
 * one with the argument frompage=2. The back button only finishes the activity.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.TopicListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 话题更多列表
 * 
 */
public class TopicMoreListActivity extends BaseBackActivity {

	private static final String TAG = "TopicMoreListActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	/**
	 * Holds the fragment in the container, whether it was found there after recreation or created
	 * in setData.
	 */
	private TopicListFragment topicListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic_more_list);
			// setData and addListeners use the injected view fields, so they run only after the
			// layout is set and init has returned.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			// A setup failure is passed to ExceptionUtil.handle instead of propagating, so the
			// activity stays open with whatever part was already set up.
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		tvTitle.setText("更多话题");
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager restores the fragment by itself; returning here
		// keeps a second copy from being stacked on top of it.
		if (fragmentManager.findFragmentById(R.id.fl_topic_hot_more_list) instanceof TopicListFragment) {
			topicListFragment = (TopicListFragment) fragmentManager.findFragmentById(R.id.fl_topic_hot_more_list);
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		topicListFragment = new TopicListFragment();
		fragmentTransaction.add(R.id.fl_topic_hot_more_list, topicListFragment);

		// The arguments are set before commit, while the fragment is not yet active, which is when
		// setArguments is allowed.
		Bundle initValues = new Bundle();
		initValues.putInt("frompage", 2);
		topicListFragment.setArguments(initValues);

		fragmentTransaction.commit();
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TopicMoreListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
}
