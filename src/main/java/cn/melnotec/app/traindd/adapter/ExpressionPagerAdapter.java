/*
 * Pages through a fixed list of prebuilt Views. It adds the view for a position to the container
 * when the pager asks for that page and removes it when the page is destroyed. The view itself
 * serves as the page key, which isViewFromObject checks by identity.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情（分类）分页适配器：每页是一个已建好的View
 */
public class ExpressionPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ExpressionPagerAdapter(List<View> views) {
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
		// The same View instance is added again every time its page is created. It must have been
		// removed in destroyItem first, because addView rejects a child that already has a parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
