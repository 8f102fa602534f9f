/*
 * Hosts a ClubListFragment in fl_course_list, passing the caller's initValues bundle with frompage
 * set to 2. A login broadcast makes it push the same bundle to the fragment again through
 * updateData once a ucode exists. The receiver is registered on the first onResume and
 * unregistered in onDestroy, so setData must have set initValues and clubListFragment before any
 * broadcast arrives.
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

public class CourseVipClubListActivity extends BaseBackActivity {
	private static final String TAG = "CourseVipClubListActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.fl_course_list)
	private FrameLayout flCourseList;

	private Bundle initValues;
	private ClubListFragment clubListFragment;
	/**
	 * Keeps onResume from registering the same receiver again on later resumes.
	 */
	private boolean receiverRegistered = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.login".equals(action)) {
				// 判断用户是否已登录
				if (!StringUtils.isEmpty(biz.getUcode())) {
					// The same bundle object given as arguments is changed and passed again, so
					// the fragment keeps frompage 2.
					initValues.putInt("frompage", 2);
					clubListFragment.updateData(initValues);
				}
			}
		}
	};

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
	
	/**
	 * The receiver is registered on the first resume and removed only in onDestroy.
	 */
	public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.melnotec.traindd.login");
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }
	
	public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.detail_more_club_list_title);
			initValues = this.getIntent().getBundleExtra("initValues");
			FragmentManager fragmentManager = getSupportFragmentManager();
			clubListFragment = (ClubListFragment) fragmentManager
					.findFragmentById(R.id.fl_course_list);
			// After recreation the manager already holds the fragment, so returning keeps that
			// instance and avoids adding a second one.
			if (clubListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			clubListFragment = new ClubListFragment();
			fragmentTransaction
					.add(R.id.fl_course_list, clubListFragment);
			// frompage is set before setArguments so the new fragment sees it from the start.
			initValues.putInt("frompage", 2);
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
					CourseVipClubListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
