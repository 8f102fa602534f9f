/*
 * Shows a club list for the user named in the launching intent's "initValues" bundle. The title
 * reads as the viewer's own list or another user's list, depending on whether that ucode matches
 * the current user's. setData builds a new argument bundle from the incoming one and hands it to a
 * ClubListFragment in the fl_course_list container, keeping any fragment already there. A
 * broadcast receiver, registered once in onResume, refreshes that fragment with the same bundle on
 * login or edit broadcasts. It closes the screen on a club-share broadcast.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.ClubListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我和TA的提升团列表
 */
public class MyAndHeClubListActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeClubListActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 标题

	private ClubListFragment clubListFragment;
	private String mucode;
	private Bundle initValues;
	/**
	 * Guards registration so that repeated onResume calls add the receiver only once; nothing in
	 * this class sets it back to false.
	 */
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

	/* 初始化数据 */
	@Override
	protected void setData() {
		try {
			// A missing bundle leaves mucode and initValues null; a null mucode makes the equals
			// check below false, so the title reads as another user's.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					mucode = bundle.getString("ucode");
				}
				initValues = new Bundle();
				// Keys absent from the incoming bundle come through as null strings and 0 for
				// state; the user code is read from "ucode" and stored for the fragment as
				// "mucode".
				initValues.putInt("frompage", 3);
				initValues.putInt("state", bundle.getInt("state"));
				initValues.putString("mucode", bundle.getString("ucode"));
				initValues.putString("title", bundle.getString("title"));
				initValues.putString("text", bundle.getString("text"));
				initValues.putString("imageUrl", bundle.getString("imageUrl"));
				initValues.putString("shareUrl", bundle.getString("shareUrl"));
			}

			if (biz.getUcode().equals(mucode)) {
				tvTitle.setText("我的提升团");
			} else {
				tvTitle.setText("TA的提升团");
			}

			// A fragment already in the container, such as one restored after recreation, is kept
			// as is, and no second one is added; the title has already been set by this point.
			clubListFragment = (ClubListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_list);
			if (clubListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			clubListFragment = new ClubListFragment();
			fragmentTransaction.add(R.id.fl_course_list, clubListFragment);
			clubListFragment.setArguments(initValues);
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			filter.addAction("cn.melnotec.traindd.share.club");
			filter.addAction("cn.melnotec.traindd.editer");
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/* 接收广播 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.login".equals(action)) {
				// A login broadcast while the current user code is empty leaves both the title and
				// the list untouched.
				if (StringUtils.isEmpty(biz.getUcode())) {
					return;
				}
				if (biz.getUcode().equals(mucode)) {
					tvTitle.setText("我的提升团");
				} else {
					tvTitle.setText("TA的提升团");
				}
				clubListFragment.updateData(initValues);
			} else if ("cn.melnotec.traindd.editer".equals(action)) {
				clubListFragment.updateData(initValues);
			} else if ("cn.melnotec.traindd.share.club".equals(action)) {
				MyAndHeClubListActivity.this.finish();
			}
		}
	};

	/* 按钮监听 */
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAndHeClubListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
