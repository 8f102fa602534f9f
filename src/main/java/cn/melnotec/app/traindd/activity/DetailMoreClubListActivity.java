/*
 * Hosts a ClubListFragment in fl_course_list and refreshes it when a login broadcast arrives.
 * setData adds the fragment with the intent's initValues bundle as its arguments, unless the
 * fragment manager already holds one there. The receiver is registered on the first onResume, with
 * receiverRegistered preventing a second registration on later resumes, and it is removed in
 * onDestroy. On a "cn.melnotec.traindd.login" broadcast, the fragment's updateData receives the
 * same initValues once biz reports a non-empty ucode.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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

public class DetailMoreClubListActivity extends BaseBackActivity {

	private static final String TAG = "DetailMoreClubListActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	/**
	 * ClubListFragment:团列表的fragment
	 */
	private ClubListFragment clubListFragment;
	private Bundle initValues;
	private boolean receiverRegistered = false;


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
	public void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.melnotec.traindd.login");
			registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.detail_more_club_list_title);
			initValues = getIntent().getBundleExtra("initValues");
			if (null != initValues && initValues.containsKey("frompage")) {
				int frompage = initValues.getInt("frompage");
				// Only frompage 3 replaces the fixed title; any other value or a missing key keeps
				// it.
				if (frompage == 3) {
					tvTitle.setText("TA的提升团");
				}
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			// After a restore the fragment manager already holds the earlier fragment, so the
			// early return avoids adding a second one, and that fragment keeps its saved
			// arguments.
			clubListFragment = (ClubListFragment) fragmentManager.findFragmentById(R.id.fl_course_list);
			if (clubListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			clubListFragment = new ClubListFragment();
			fragmentTransaction.add(R.id.fl_course_list, clubListFragment);
			// Arguments are set before commit, while the fragment is not yet attached.
			clubListFragment.setArguments(initValues);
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
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status = intent.getAction();
			if ("cn.melnotec.traindd.login".equals(status)) {
				// A login broadcast with no ucode leaves the list as it was.
				if (!StringUtils.isEmpty(biz.getUcode())) {
					clubListFragment.updateData(initValues);
				}
			}
		}

	};
}
