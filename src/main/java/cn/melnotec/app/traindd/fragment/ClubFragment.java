/*
 * Pairs a two-tab title bar, "全部" and "我的", with a ViewPager holding two child fragments:
 * ClubAllFragment at page 0 and a ClubListFragment at page 1 built with frompage 3 and the current
 * user code. Tapping a title moves the pager, and each page selection updates currentPosition and
 * restyles the titles through changeBg, which keeps the tabs and the pager in step. The right
 * button opens the club-creation screen, or the login flow when no user code is present.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.EnterAddClub;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组Fragment
 */
public class ClubFragment extends BaseFragment {
	private static final String TAG = "ClubFragment";
	private ClubAllFragment clubAllFragment;
	private ClubListFragment clubListFragment;
	@ViewInject(R.id.vp_club_list)
	private ViewPager mViewPager;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_club_title)
	private TextView tvAllClibTitle;
	@ViewInject(R.id.tv_mix_title)
	private TextView tvMyClubTitle;
	/**
	 * Index of the page being shown: 0 for all clubs and 1 for the user's own clubs.
	 */
	private int currentPosition;

	/**
	 * 创建界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_welfare,
					container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	/**
	 * 初始化基本数据
	 */
	@Override
	protected void setData() {
		try {
			// The left button is hidden, and the right button becomes the small "创建" button
			// handled in addListeners.
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("创建");
			btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btnRight.setBackgroundResource(R.drawable.club_create_bg_shape);
			
			currentPosition = 0;
			tvAllClibTitle.setText("全部");
			tvMyClubTitle.setText("我的");
			
			// The titles are styled for page 0 before the adapter is set, which matches the page
			// the pager shows first.
			changeBg(currentPosition);
			
			List<Fragment> list = createFragments();
			// Child pages are managed by this fragment's child fragment manager; the third
			// argument is passed as null.
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), list,
					null);
			mViewPager.setAdapter(viewPagerAdapter);
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	protected void addListeners() {
		try {
			//设置点击监听
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//判断是否登录
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						//跳转到创建小组界面
						enterPage(EnterAddClub.class);
					}
				}
			});

			//设置页面改变监听
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					//动态修改普通组件（标题栏Button）
					currentPosition = position;
					changeBg(currentPosition);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			//标题栏点击监听
			tvAllClibTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Index 0 here and 1 below must match the order in which createFragments adds
					// the pages.
					mViewPager.setCurrentItem(0);
				}
			});
			//标题栏点击监听
			tvMyClubTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * 创建Fragment
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		//创建全部页面的Fragment
		clubAllFragment = new ClubAllFragment();
		fragments.add(clubAllFragment);
		//创建我的小组页面的Fragment
		clubListFragment = new ClubListFragment();
		// The user code is captured when the fragments are created, so a later login does not
		// change this bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("frompage", 3);//我的
		bundle.putString("mucode",biz.getUcode());//设置我的小组
		clubListFragment.setArguments(bundle);
		fragments.add(clubListFragment);
		return fragments;
	}
	/**
	 * 改变标题栏背景
	 * @param position
	 */
	public void changeBg(int position) {
		// Position 0 highlights the left title, and any other value highlights the right one;
		// setBackgroundResource(0) removes the other title's background.
		if (position == 0) {
			tvAllClibTitle.setBackgroundResource(R.drawable.secondary_header_title_left_bg_shape);
			tvAllClibTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			
			tvMyClubTitle.setBackgroundResource(0);
			tvMyClubTitle.setTextColor(getResources().getColor(R.color.color_white));
		}else{
			tvMyClubTitle.setBackgroundResource(R.drawable.secondary_header_title_right_bg_shape);
			tvMyClubTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			
			tvAllClibTitle.setBackgroundResource(0);
			tvAllClibTitle.setTextColor(getResources().getColor(R.color.color_white));
		}
	}
}
