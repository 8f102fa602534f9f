/*
 * Shows a user's collections in three swipeable tabs: mixed live-experience items, topics and VIP
 * entries. The labels in TITLES line up by position with the fragments that createFragments
 * returns. setData reads the user code from the intent's "initValues" bundle and titles the screen
 * as the viewer's own or another user's. It then wires the fragments into the pager and the tab
 * strip. When a started activity returns result code 4099, the topic tab reloads.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.CollectionMixListFragment;
import cn.melnotec.app.traindd.fragment.CommendListFragment;
import cn.melnotec.app.traindd.fragment.TopicListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我和TA的收藏列表
 */
public class MyAndHeCollectionListActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeCollectionListActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回

	@ViewInject(R.id.tv_title)
	private TextView tvTitle;// 标题

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	private CommendListFragment commendListFragment;
	private CollectionMixListFragment mixListFragment;
	private TopicListFragment topicListFragment;
	private String ucode;

	private TabViewPagerAdapter viewPagerAdapter;
	private final String[] TITLES = { "现场体验", "话题", "VIP" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in the order init, setData, addListeners; an exception in any of them skips
		// the rest and goes to ExceptionUtil.handle.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_collection);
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
			// Without a bundle or a ucode key, ucode stays null, the equals check fails and the
			// title reads as another user's; the fragments then get a null ucode.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			if (biz.getUcode().equals(ucode)) {
				tvTitle.setText("我的收藏");
			} else {
				tvTitle.setText("TA的收藏");
			}

			List<Fragment> fragments = createFragments();
			SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
			viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
			pager.setAdapter(viewPagerAdapter);
			tabs.setViewPager(pager, swipeBackLayout);
			tabs.setTextSize(16);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* 侦听事件 */
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAndHeCollectionListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* Fragment列表 */
	private List<Fragment> createFragments() {
		// One Bundle instance is passed to all three fragments, with keys added in between: the
		// topic fragment is given it after frompage 3 is put, and the VIP fragment after collect
		// is also put.
		Bundle values = new Bundle();
		values.putString("ucode", ucode);

		List<Fragment> fragments = new ArrayList<Fragment>();
		mixListFragment = new CollectionMixListFragment();// 现场体验列表
		mixListFragment.setArguments(values);
		fragments.add(mixListFragment);

		topicListFragment = new TopicListFragment();// 话题列表
		values.putInt("frompage", 3);
		topicListFragment.setArguments(values);
		fragments.add(topicListFragment);

		commendListFragment = new CommendListFragment();// VIP列表
		values.putString("collect", "collect");
		commendListFragment.setArguments(values);
		fragments.add(commendListFragment);

		return fragments;
	}

	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		super.onActivityResult(arg0, resultCode, arg2);
		// The request code is ignored and only the result code decides the refresh; the topic
		// fragment is reloaded with null instead of arguments.
		if (resultCode == 4099) {
			topicListFragment.updateData(null);
		}
	}
}
