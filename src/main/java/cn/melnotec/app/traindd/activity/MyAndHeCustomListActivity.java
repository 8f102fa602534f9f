/*
 * Lists a user's custom items in two tabs, published and exchanged. Each tab is a
 * CustomListFragment that differs only by opttype "1" or "2", and both use frompage 1. The user
 * code read from the intent's "initValues" bundle picks the screen title. It also picks which
 * tab-label array, MYTITLES or HETITLES, the pager adapter uses, so the same fragment list appears
 * under first-person or other-user labels.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.CustomListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我发布的和交换的定制
 */
public class MyAndHeCustomListActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeCustomListActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回

	@ViewInject(R.id.tv_title)
	private TextView tvTitle;// 标题

	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	private String ucode;
	private TabViewPagerAdapter viewPagerAdapter;
	/**
	 * Both label arrays hold two entries that match the two fragments by position, published first
	 * and exchanged second.
	 */
	private final String[] MYTITLES = { "我发布的", "我交换的" };
	private final String[] HETITLES = { "TA发布的", "TA交换的" };
	private CustomListFragment customListFragment1;
	private CustomListFragment customListFragment2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception in any setup step skips the rest and goes to ExceptionUtil.handle.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_custom);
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
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			// The fragment list is built once, before the branch, because both label sets use the
			// same fragments; only the titles differ.
			List<Fragment> fragments = createFragments();
			SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
			// A null ucode, from a missing bundle or key, fails this check and selects the
			// other-user title and HETITLES.
			if (biz.getUcode().equals(ucode)) {
				tvTitle.setText("我的去交换");
				viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, MYTITLES);
			}else{
				tvTitle.setText("TA的去交换");
				viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, HETITLES);
			}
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
					MyAndHeCustomListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* Fragment列表 */
	private List<Fragment> createFragments() {
		// Separate bundles keep each tab's opttype apart while both carry the same ucode and
		// frompage.
		Bundle values1 = new Bundle();
		values1.putString("ucode", ucode);
		values1.putString("opttype", "1");
		values1.putInt("frompage", 1);

		List<Fragment> fragments = new ArrayList<Fragment>();
		customListFragment1 = new CustomListFragment();
		customListFragment1.setArguments(values1);
		fragments.add(customListFragment1);

		Bundle values2 = new Bundle();
		values2.putString("ucode", ucode);
		values2.putString("opttype", "2");
		values2.putInt("frompage", 1);
		customListFragment2 = new CustomListFragment();
		customListFragment2.setArguments(values2);
		fragments.add(customListFragment2);

		return fragments;
	}
}
