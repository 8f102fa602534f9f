/*
 * Shows a user's sign-up lists in two tabs, with the header titled either for the logged-in user
 * or for someone else. setData takes ucode from the "initValues" bundle and compares it with
 * biz.getUcode() to pick the header text. It then builds both fragments and binds them to the
 * pager and tab strip. onCreate runs init, setData and addListeners inside one try, so a failure
 * in any step goes to ExceptionUtil.handle and the remaining steps are skipped.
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
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.MyAndHeExperienceBattalionFragment;
import cn.melnotec.app.traindd.fragment.NewOfflineFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/***
 * 
 * @Description 报名
 * @File NewMyAndHeSignUpActivity.java
 * @Package cn.melnotec.app.traindd.activity
 */
public class NewMyAndHeSignUpActivity extends BaseBackActivity {
	private static final String TAG = "MyAndHeCollectionListActivity";
	private String ucode;

	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	private ViewPager pager;
	private TabViewPagerAdapter viewPagerAdapter;
	private NewOfflineFragment newOfflineFragment;
	/**
	 * Tab titles by index: the first labels the NewOfflineFragment and the second the battalion
	 * fragment, matching the order in createFragments.
	 */
	private final String[] TITLES = { "现场体验", "VIP" };
	private MyAndHeExperienceBattalionFragment battalionFragment;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_collection);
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
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			// The current user's ucode is the receiver of equals, so a null ucode from the intent
			// simply selects the other-user title.
			if (biz.getUcode().equals(ucode)) {
				tvTitle.setText("我的报名");
			} else {
				tvTitle.setText("TA的报名");
			}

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

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<Fragment> createFragments() {
		// One Bundle instance is passed to both fragments below, so both receive the same ucode.
		Bundle bundle = new Bundle();
		bundle.putString("ucode", ucode);

		List<Fragment> fragments = new ArrayList<Fragment>();
		newOfflineFragment = new NewOfflineFragment();
		newOfflineFragment.setArguments(bundle);
		fragments.add(newOfflineFragment);

		battalionFragment = new MyAndHeExperienceBattalionFragment();
		battalionFragment.setArguments(bundle);
		fragments.add(battalionFragment);

		return fragments;
	}
}
