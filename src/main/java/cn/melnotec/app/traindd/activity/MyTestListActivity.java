/*
 * Shows a two-tab pager for a user's tests. onCreate inflates the layout and then runs init,
 * setData and addListeners, and any exception along the way goes to ExceptionUtil.handle. setData
 * reads the optional ucode from the "initValues" bundle before createFragments runs, so both
 * fragments receive that value in their arguments. A missing key leaves ucode null, and the null
 * is passed on. The right header button opens PublishQuestionActivity with frompage 3, and the
 * left one finishes the activity.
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
import cn.melnotec.app.traindd.fragment.MytestPaperListFragment;
import cn.melnotec.app.traindd.fragment.QuestionLibraryListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MyTestListActivity extends BaseBackActivity {
	private static final String TAG = "MyTestListActivity";
	/**
	 * Set only in setData from the launching intent. It must be assigned before createFragments
	 * runs, because the fragments copy it into their argument bundles when they are built.
	 */
	private String ucode;
	
	@ViewInject(R.id.tabs_mytest)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager_mytest)
	private ViewPager pager;
	private TabViewPagerAdapter viewPagerAdapter;
	private MytestPaperListFragment  myTestPaperListFragment;
	private QuestionLibraryListFragment myTestQuestionListFragment;
	/**
	 * Tab labels, matched by index to the list from createFragments: index 0 labels the question
	 * library fragment and index 1 labels the paper list fragment.
	 */
	private final String[] TITLES = {"\u6d4b\u8bd5", "\u8bd5\u5377"};
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_test);
			init();
			setData();
			addListeners();
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
		
	}
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.test_list_title);
			btnRight.setVisibility(View.VISIBLE);
			// A background resource of 0 removes the button's drawable, so the button shows as
			// plain text.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.set_question);
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")){
					ucode = bundle.getString("ucode");
				}
			}
			List<Fragment> fragments =createFragments();
			SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
			viewPagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
			pager.setAdapter(viewPagerAdapter);
			tabs.setViewPager(pager,mSwipeBackLayout);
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
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 3);
					enterPage(PublishQuestionActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<Fragment> createFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		myTestQuestionListFragment = new QuestionLibraryListFragment();
		Bundle questionBundle = new Bundle();
		questionBundle.putString("ucode", ucode);
		// The two fragments get different frompage values, 3 here and 0 for the paper list below.
		// Each fragment has its own Bundle, so the values don't overwrite one another.
		questionBundle.putInt("frompage", 3);
		myTestQuestionListFragment.setArguments(questionBundle);
		fragments.add(myTestQuestionListFragment);
		
		myTestPaperListFragment = new MytestPaperListFragment();
		Bundle paperBundle = new Bundle();
		paperBundle.putInt("frompage", 0);
		paperBundle.putString("ucode", ucode);
		myTestPaperListFragment.setArguments(paperBundle);
		fragments.add(myTestPaperListFragment);
		return fragments;
	}
}
