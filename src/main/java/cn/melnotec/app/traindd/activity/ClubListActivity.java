/*
 * Hosts two club lists in a ViewPager, ClubAllFragment at position 0 and ClubListFragment at
 * position 1, under two title tabs that switch pages and are restyled by changeBg. setData sets up
 * the "创建" right button, shows a one-time intro dialog controlled by biz's first-visit flag, and
 * attaches the fragments. addListeners wires the tab clicks, page changes and the create button.
 * currentPosition tracks the selected page, and swipe-back is enabled only on page 0.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.ClubAllFragment;
import cn.melnotec.app.traindd.fragment.ClubListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 提升团列表(侧滑)
 */
public class ClubListActivity extends BaseBackActivity {
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_club_title)
	private TextView tvAllClibTitle;
	@ViewInject(R.id.vp_club_list)
	private ViewPager mViewPager;
	@ViewInject(R.id.tv_mix_title)
	private TextView tvMyClubTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	/**
	 * Selected page index, 0 for the all tab and 1 for the mine tab, updated in onPageSelected.
	 */
	private int currentPosition;
	private ClubAllFragment clubAllFragment;
	private ClubListFragment clubListFragment;
	private static final String TAG = "ClubListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_club_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	protected void setData() {
		try {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("创建");
			btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btnRight.setBackgroundResource(R.drawable.club_create_bg_shape);
			// 弹出对话框，首次进入显示
			boolean isFirst = biz.getFirstClubList();
			if (isFirst) {
				createAlertDialog();
			}
			currentPosition = 0;
			tvAllClibTitle.setText("全部");
			tvMyClubTitle.setText("我的");
			changeBg(currentPosition);
			List<Fragment> list = createFragments();
			// The order of the fragment list fixes the page indices that changeBg and the tab
			// clicks rely on.
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), list, null);
			mViewPager.setAdapter(viewPagerAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 第一次进入提示对话框
	 */
	private void createAlertDialog() {
		biz.setFirstClubList(false);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content on first show and would otherwise cover the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.firstenter_dialog);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
		tvTitle.setText("什么是提升团");
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_exit_message);
		tvMessage.setText(R.string.club_dialog);
		Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// This button opens the help page and then closes the dialog.
		Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterBrowserPage(RequestConstant.clubHelpUrl);
				dlg.dismiss();
			}
		});
		
	}

	protected void addListeners() {
		try {
			// 返回按钮
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Creating a club requires a non-empty ucode, meaning a logged-in user.
					if(StringUtils.isEmpty(biz.getUcode())){
						toLogin();
					}else{
						enterPage(EnterAddClub.class);
					}
				}
			});
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					changeBg(currentPosition);
					// Swipe-back is on only at page 0; on page 1 it is off, which leaves the
					// horizontal swipe to the ViewPager.
					if (currentPosition == 0) {
						setSwipeBackEnable(true);
					} else {
						setSwipeBackEnable(false);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			tvAllClibTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tab clicks go through setCurrentItem, whose page-change callback restyles
					// the tabs.
					mViewPager.setCurrentItem(0);
				}
			});
			tvMyClubTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		clubAllFragment = new ClubAllFragment();
		fragments.add(clubAllFragment);
		clubListFragment = new ClubListFragment();
		Bundle bundle = new Bundle();
		// The mine page gets frompage 3 and the signed-in user's ucode as mucode in its arguments.
		bundle.putInt("frompage", 3);
		bundle.putString("mucode", biz.getUcode());
		clubListFragment.setArguments(bundle);
		fragments.add(clubListFragment);
		return fragments;
	}

	/**
	 * 改变标题背景
	 */
	public void changeBg(int position) {
		// 0 highlights the left tab and any other value highlights the right one; resource 0
		// clears the other tab's background.
		if (position == 0) {
			tvAllClibTitle.setBackgroundResource(R.drawable.secondary_header_title_left_bg_shape);
			tvAllClibTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			tvMyClubTitle.setBackgroundResource(0);
			tvMyClubTitle.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			tvMyClubTitle.setBackgroundResource(R.drawable.secondary_header_title_right_bg_shape);
			tvMyClubTitle.setTextColor(getResources().getColor(R.color.color_header_bg));
			
			tvAllClibTitle.setBackgroundResource(0);
			tvAllClibTitle.setTextColor(getResources().getColor(R.color.color_white));
		}
	}
}
