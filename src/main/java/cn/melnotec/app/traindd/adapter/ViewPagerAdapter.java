/*
 * Serves a fixed list of Fragments as pages in list order. The caller's list is kept by reference,
 * and a null list gives no pages.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment页面适配器：每页一个Fragment，顺序与传入的列表一致
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	/**
	 * viewPager是使用本适配器的ViewPager（如图片浏览的JazzyViewPager），可以为null；
	 * 页面切换效果由ViewPager自己完成，适配器不需要它
	 */
	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, ViewPager viewPager) {
		// The viewPager argument is never stored, so passing null changes nothing.
		super(fm);
		if (fragments != null) {
			this.fragments = fragments;
		} else {
			this.fragments = new ArrayList<Fragment>();
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
