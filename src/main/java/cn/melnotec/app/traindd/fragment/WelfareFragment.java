/*
 * Builds the welfare screen: a title bar with its side buttons hidden, and a ViewPager with a
 * coupons tab and a welfare tab, linked to a PagerSlidingTabStrip. setData takes the two pages
 * from createFragments, wraps them with TITLES in a TabViewPagerAdapter and hands the pager to the
 * strip.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class WelfareFragment extends BaseFragment {
	/**
	 * Tab titles in page order; createFragments must add its pages in this same order, coupons
	 * first.
	 */
	private final String[] TITLES = { "优惠券", "发福利" };
	private static final String TAG = "WelfareFragment";
	@ViewInject(R.id.vp_welfare_list)
	private ViewPager mViewPager;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	private WelfareListFragment welfareListFragment;
	private CouponListFragment couponListFragment;
	private TabViewPagerAdapter viewPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_welfare, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
			tvTitle.setText("福利");
			List<Fragment> list = createFragments();
			// The pages are hosted by getFragmentManager, not by the child fragment manager.
			viewPagerAdapter = new TabViewPagerAdapter(getFragmentManager(), list, TITLES);
			mViewPager.setAdapter(viewPagerAdapter);
			// The strip reads its tabs from the pager's adapter, so the adapter must be set before
			// this call.
			tabs.setViewPager(mViewPager, null);
			tabs.setTextSize(16);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Nothing to listen to, since both side buttons are hidden.
	 */
	@Override
	protected void addListeners() {


	}

	private List<Fragment> createFragments() {
		// Both pages get this one Bundle with frompage "0"; WelfareListFragment hides its total
		// count and value labels for that value.
		Bundle bundle = new Bundle();
		bundle.putString("frompage", "0");
		List<Fragment> list = new ArrayList<Fragment>();
		couponListFragment = new CouponListFragment();
		couponListFragment.setArguments(bundle);
		list.add(couponListFragment);
		welfareListFragment = new WelfareListFragment();
		welfareListFragment.setArguments(bundle);
		list.add(welfareListFragment);
		return list;
	}

}
