package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.CouponListFragment;
import cn.melnotec.app.traindd.fragment.WelfareListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我的钱包
 * 
 */
public class MyMoneyPackageActivity extends BaseBackActivity {
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	private TabViewPagerAdapter viewPagerAdapter;
	private final String[] TITLES = { "优惠券", "发福利" };
	private String ucode;
	private CouponListFragment couponListFragment;
	private WelfareListFragment welfareListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		init();
		setData();
		addListeners();
	}

	@Override
	protected void setData() {
		try {
			ucode = biz.getUcode();
			tvTitle.setText("我的钱包");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText("兑换");
			List<Fragment> fragments = createFragments();
			SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
			viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
			pager.setAdapter(viewPagerAdapter);
			tabs.setViewPager(pager, mSwipeBackLayout);
			tabs.setTextSize(16);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<Fragment> createFragments() {
		Bundle bundle = new Bundle();
		bundle.putString("ucode", ucode);
		List<Fragment> fragments = new ArrayList<Fragment>();
		couponListFragment = new CouponListFragment();
		couponListFragment.setArguments(bundle);
		fragments.add(couponListFragment);

		welfareListFragment = new WelfareListFragment();
		welfareListFragment.setArguments(bundle);
		fragments.add(welfareListFragment);
		return fragments;
	}

	@Override
	protected void addListeners() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterPageForResult(ExchangeCouponsActivity.class, 4097);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 4097){
			couponListFragment.updateData();
			welfareListFragment.updateData();
		}
	}

}
