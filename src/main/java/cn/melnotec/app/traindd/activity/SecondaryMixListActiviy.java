/*
 * Presents two lists in a ViewPager, with a SecondaryMixListFragment on page 0 and a
 * ClubAllFragment on page 1, both given the launching intent's "initValues" bundle as arguments.
 * Two header labels act as tabs: tapping one selects its page, and the page-change listener keeps
 * currentPosition, the highlighted label and the swipe-back setting in step with the visible page.
 * currentPosition is the state these listeners share, and the right button reads it to open
 * SearchActivity with a type that matches the current page.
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
import cn.melnotec.app.traindd.fragment.ClubAllFragment;
import cn.melnotec.app.traindd.fragment.SecondaryMixListFragment;
import cn.melnotec.app.utils.ExceptionUtil;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SecondaryMixListActiviy extends BaseBackActivity {

	private static final String TAG = "SecondaryMixListActiviy";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	/**
	 * Despite its name, this label shows search_club_list_title, is highlighted for page 1 and
	 * selects page 1 when tapped.
	 */
	@ViewInject(R.id.tv_mix_title)
	private TextView tvMyClubTitle;

	/**
	 * This label shows second_mix_title and stands for page 0.
	 */
	@ViewInject(R.id.tv_club_title)
	private TextView tvAllClubTitle;

	@ViewInject(R.id.vp_secondary_list)
	private ViewPager mViewPager;

	private SecondaryMixListFragment secondaryMixListFragment;

	private ClubAllFragment clubAllFragment;

	/**
	 * Index of the page last selected, 0 or 1; changeBg, the search button and the swipe-back rule
	 * all read it.
	 */
	private int currentPosition;

	/**
	 * The intent's "initValues" bundle, which may be null; the same instance is handed to both
	 * fragments as their arguments.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// super.onCreate and all setup run in one try block, so an exception passes to
			// ExceptionUtil.handle and skips the steps after it.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_secondary_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			btnRight.setVisibility(View.VISIBLE);
			currentPosition = 0;
			bundle = this.getIntent().getBundleExtra("initValues");
			tvAllClubTitle.setText(R.string.second_mix_title);
			tvMyClubTitle.setText(R.string.search_club_list_title);
			// The highlight is applied before the adapter is set, so the header already matches
			// page 0 when the pager first appears.
			changeBg(currentPosition);
			List<Fragment> list = createFragments();
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
					getSupportFragmentManager(), list, null);
			mViewPager.setAdapter(viewPagerAdapter);
			mViewPager.setCurrentItem(currentPosition);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * List order fixes the page indexes: index 0 is the mix list and index 1 is the club list,
	 * which the tab labels, changeBg and the search type all depend on.
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		secondaryMixListFragment = new SecondaryMixListFragment();
		secondaryMixListFragment.setArguments(bundle);
		fragments.add(secondaryMixListFragment);
		clubAllFragment = new ClubAllFragment();
		clubAllFragment.setArguments(bundle);
		fragments.add(clubAllFragment);
		return fragments;
	}

	/**
	 * Any position other than 0 counts as page 1. The active label gets a rounded shape (left for
	 * page 0, right for page 1) and header-coloured text, while the other label loses its
	 * background and turns white.
	 */
	public void changeBg(int position) {
		if (position == 0) {
			tvAllClubTitle
					.setBackgroundResource(R.drawable.secondary_header_title_left_bg_shape);
			tvAllClubTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			tvMyClubTitle.setBackgroundResource(0);
			tvMyClubTitle.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			tvMyClubTitle
					.setBackgroundResource(R.drawable.secondary_header_title_right_bg_shape);
			tvMyClubTitle
					.setTextColor(getResources().getColor(R.color.color_header_bg));
			tvAllClubTitle.setBackgroundResource(0);
			tvAllClubTitle.setTextColor(getResources().getColor(R.color.color_white));
		}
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
					// Page 0 searches with type 1, and any other page with type 2; for example,
					// while the club list at index 1 is showing, SearchActivity receives type 2.
					if (currentPosition == 0) {
						bundle.putInt("type", 1);
					} else {
						bundle.putInt("type", 2);
					}
					enterPage(SearchActivity.class, bundle);
				}
			});

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					changeBg(currentPosition);
					// Swipe-back is allowed only on the first page, so on page 1 a rightward swipe
					// goes to the pager and returns to page 0 instead of closing the activity.
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					// Repeats the rule on every scroll frame using currentPosition, the last
					// selected page, and not the position argument, so the setting only changes
					// once onPageSelected has updated currentPosition.
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Tapping a label only moves the pager; when the page changes, onPageSelected updates
			// the highlight and currentPosition.
			tvAllClubTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(0);
				}
			});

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
}
