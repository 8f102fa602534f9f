/*
 * Shows two list fragments in a ViewPager, with two header title views acting as a segmented
 * switch. currentPosition is shared state: the page-change listener updates it and restyles the
 * headers through changeBg, and the right button reads it to pick the search type. Tapping either
 * header jumps the pager to page 0 or 1, which in turn reaches onPageSelected. Unlike
 * addListeners, onCreate and setData have no try block, so exceptions there are not passed to
 * ExceptionUtil.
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
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.NewExperienceMixListFragment;
import cn.melnotec.app.traindd.fragment.SecondaryMixListFragment;
import cn.melnotec.app.utils.ExceptionUtil;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/****
 * @Description 线下体验界面
 * @File NewOfflineExperienceActivity.java
 * @Package cn.melnotec.app.traindd.activity
 */
public class NewOfflineExperienceActivity extends BaseBackActivity {

	@ViewInject(R.id.tv_club_title)
	private TextView tvAllClibTitle;
	@ViewInject(R.id.tv_mix_title)
	private TextView tvMyClubTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.vp_club_list)
	private ViewPager viewPager;
	private NewExperienceMixListFragment newExperienceMixListFragment;
	private SecondaryMixListFragment secondaryMixListFragment;

	/**
	 * Index of the page being shown, 0 or 1. It starts at 0 in setData and is kept in step by
	 * onPageSelected.
	 */
	private int currentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_offline);

		init();
		setData();
		addListeners();
	}

	@Override
	protected void setData() {
		currentPosition = 0;
		tvAllClibTitle.setText("提升团VIP");
		// changeBg is called directly here because otherwise the header style only changes in
		// onPageSelected, which is not registered until addListeners.
		changeBg(currentPosition);

		List<Fragment> fragments = createFragments();
		ViewPagerAdapter viewPageradapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, null);
		viewPager.setAdapter(viewPageradapter);
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Maps the page to the search type: page 0 sends type 0, and any other page
					// sends type 1.
					if (currentPosition == 0) {
						bundle.putInt("type", 0);
					} else {
						bundle.putInt("type", 1);
					}
					enterPage(SearchActivity.class, bundle);
				}
			});

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageSelected(int position) {
					currentPosition = position;
					changeBg(currentPosition);
					// swipe-back only on the first page, so it doesn't clash with paging
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}
			});
			tvAllClibTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(0);
				}
			});
			tvMyClubTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(1);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 构建Fragments
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		newExperienceMixListFragment = new NewExperienceMixListFragment();
		fragments.add(newExperienceMixListFragment);

		secondaryMixListFragment = new SecondaryMixListFragment();
		fragments.add(secondaryMixListFragment);

		return fragments;
	}

	/**
	 * Highlights the header for the given position and resets the other. Position 0 gives the left
	 * header the left shape and the header color, while the right header loses its background and
	 * turns white. Any other value does the mirror image using the right shape.
	 */
	public void changeBg(int position) {
		if (position == 0) {
			tvAllClibTitle.setBackgroundResource(R.drawable.secondary_header_title_left_bg_shape);
			tvAllClibTitle.setTextColor(this.getResources().getColor(R.color.color_header_bg));
			tvMyClubTitle.setBackgroundResource(0);
			tvMyClubTitle.setTextColor(this.getResources().getColor(R.color.color_white));
		} else {
			tvMyClubTitle.setBackgroundResource(R.drawable.secondary_header_title_right_bg_shape);
			tvMyClubTitle.setTextColor(this.getResources().getColor(R.color.color_header_bg));
			tvAllClibTitle.setBackgroundResource(0);
			tvAllClibTitle.setTextColor(this.getResources().getColor(R.color.color_white));
		}
	}
}
