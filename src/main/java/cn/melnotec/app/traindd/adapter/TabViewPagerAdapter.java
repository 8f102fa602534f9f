/*
 * Serves a fixed list of Fragments as ViewPager pages. An optional titles array gives each page
 * its tab label. The page count comes only from the fragment list, so a null fragment list gives
 * zero pages.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签的Fragment页面适配器：titles[i]是第i页的标签，供PagerSlidingTabStrip显示
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	private String[] titles;

	public TabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		if (fragments != null) {
			this.fragments = fragments;
		} else {
			this.fragments = new ArrayList<Fragment>();
		}
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// 标签比页面少时，多出的页面没有标签
		if (titles != null && position < titles.length) {
			return titles[position];
		}
		// With 3 fragments and a titles array of length 2, page 2 gets this empty label. A null
		// titles array gives every page an empty label.
		return "";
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
