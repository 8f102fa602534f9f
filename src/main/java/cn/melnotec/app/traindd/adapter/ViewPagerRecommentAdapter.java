/*
 * Pages through a fixed list of ImageViews, each serving as its own page key. instantiateItem
 * detaches the view from any old parent and adds it to the stored ViewPager. destroyItem removes
 * it again, and isViewFromObject matches by identity.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐轮播图适配器：每页一张图片
 */
public class ViewPagerRecommentAdapter extends PagerAdapter {

	private ViewPager viewPager;

	private List<ImageView> views;

	public ViewPagerRecommentAdapter(ViewPager viewPager, List<ImageView> views) {
		this.viewPager = viewPager;
		if (views != null) {
			this.views = views;
		} else {
			this.views = new ArrayList<ImageView>();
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
		ImageView view = views.get(position);
		// 轮播图重新加载时图片可能还挂在旧的父布局上
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Added to the stored viewPager, not the container argument, at the end of its child list.
		viewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same ImageView that instantiateItem added.
		viewPager.removeView((View) object);
	}
}
