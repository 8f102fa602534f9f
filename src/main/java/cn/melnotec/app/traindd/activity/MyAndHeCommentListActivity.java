/*
 * Shows a user's comments in two tabs, both CommentListFragment instances. They differ only in the
 * type value in their arguments: "2" for the first tab and "7" for the second. TITLES labels them
 * by the same position. The user code comes from the intent's "initValues" bundle and decides
 * whether the title reads as the viewer's own or another user's. The back button finishes the
 * activity.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.CommentListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 我和TA的点评列表
 */
public class MyAndHeCommentListActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeCommentListActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 标题

	@ViewInject(R.id.pager_comment)
	private ViewPager pager;
	@ViewInject(R.id.tabs_comment)
	private PagerSlidingTabStrip tabs;
	private String ucode;
	private TabViewPagerAdapter viewPagerAdapter;
	private final String[] TITLES = { "现场体验", "话题" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception in init, setData or addListeners skips the remaining steps and is passed to
		// ExceptionUtil.handle.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_comment);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* 初始化数据 */
	@Override
	protected void setData() {
		try {
			// With no bundle or no ucode key, ucode stays null: the title shows the other-user
			// form, and both fragments receive a null ucode.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			if (biz.getUcode().equals(ucode)) {
				tvTitle.setText("我的点评");
			} else {
				tvTitle.setText("TA的点评");
			}

			// The fragments are built only after ucode is read, since their arguments carry it.
			List<Fragment> fragments = createFragments();
			SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
			viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
			pager.setAdapter(viewPagerAdapter);
			tabs.setViewPager(pager, swipeBackLayout);
			tabs.setTextSize(16);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* 侦听事件 */
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAndHeCommentListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/* Fragment列表 */
	private List<Fragment> createFragments() {
		// Each tab gets its own Bundle, so the two fragments' ucode and type values are set
		// independently.
		Bundle values1 = new Bundle();
		values1.putString("ucode", ucode);
		values1.putString("type", "2");

		List<Fragment> fragments = new ArrayList<Fragment>();
		CommentListFragment mixCommentListFragment = new CommentListFragment();
		mixCommentListFragment.setArguments(values1);
		fragments.add(mixCommentListFragment);

		Bundle values2 = new Bundle();
		values2.putString("ucode", ucode);
		values2.putString("type", "7");

		CommentListFragment commentListFragment2 = new CommentListFragment();
		commentListFragment2.setArguments(values2);
		fragments.add(commentListFragment2);

		return fragments;
	}
}
