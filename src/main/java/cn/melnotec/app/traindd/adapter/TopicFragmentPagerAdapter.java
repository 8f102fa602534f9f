/*
 * Hosts a set of Fragment pages that can be replaced as a whole. setFragments removes the previous
 * Fragments from the FragmentManager, stores a copy of the new list and refreshes. getItemPosition
 * reports every old page as gone, so the ViewPager rebuilds them all.
 */
package cn.melnotec.app.traindd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题分类页面适配器：分类（频道）编辑后通过setFragments整体替换所有页面
 */
public class TopicFragmentPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public TopicFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	/**
	 * 替换全部页面。旧的Fragment先从FragmentManager中移除，否则按位置复用的标签会取回旧页面。
	 * 调用方可能清空后重填同一个列表，所以这里保存一份副本。
	 */
	public void setFragments(List<Fragment> fragments) {
		if (this.fragments.size() > 0) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			// Commits even after the host has saved its state, where a plain commit would throw.
			ft.commitAllowingStateLoss();
			// Runs the removal at once, so the old Fragments are gone before notifyDataSetChanged
			// asks for the new pages.
			fm.executePendingTransactions();
		}
		this.fragments = new ArrayList<Fragment>();
		if (fragments != null) {
			this.fragments.addAll(fragments);
		}
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 页面整体替换后，所有旧页面都要重建
		return POSITION_NONE;
	}
}
