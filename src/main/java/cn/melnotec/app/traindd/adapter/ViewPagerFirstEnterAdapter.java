/*
 * Pages through a fixed list of ready-made Views. Each View is added to the ViewPager when its
 * page is created and removed when it is destroyed. Each View is its own page key, which
 * isViewFromObject compares by identity.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页适配器：每页是一张引导图的View
 */
public class ViewPagerFirstEnterAdapter extends PagerAdapter {

	private ViewPager viewPager;

	private List<View> views;

	public ViewPagerFirstEnterAdapter(ViewPager viewPager, List<View> views) {
		this.viewPager = viewPager;
		if (views != null) {
			this.views = views;
		} else {
			this.views = new ArrayList<View>();
		}
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// 页面只能有一个父布局
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Added to the stored viewPager, not the container argument, at child index 0.
		viewPager.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same View object that instantiateItem returned.
		viewPager.removeView((View) object);
	}
}
