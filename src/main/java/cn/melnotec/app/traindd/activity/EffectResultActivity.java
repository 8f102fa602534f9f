/*
 * Lists the courses for one effect label. initData reads a CourseLabel stored under "effect" in
 * the "initValues" extra, puts its name in the title, and adds a CourseListFragment with the label
 * id, order 3 and opttype 1. Two tabs share one indicator that is half the screen wide:
 * updateTabIndicator recolours the tab labels and slides the indicator according to tabType.
 * refreshCourseList sends the label id and the current order to the fragment. onCreate runs
 * initViews, initData and initListeners in that order.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.CourseListFragment;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

public class EffectResultActivity extends BaseFragmentActivity {
	private Button backButton;
	private TextView titleText;
	TextView tabATextView;
	TextView tabBTextView;

	private LinearLayout tabAContainer;
	private LinearLayout tabBContainer;
	ImageView indicatorImage;

	CourseLabel effectItem;

	/**
	 * order starts at -1 and is set to 3 in initData; tabType 1 selects tab A, and any other value
	 * selects tab B.
	 */
	int order = -1;
	int tabType = 1;
	boolean loaded;
	CourseListFragment courseFragment;

	/**
	 * For tab A the indicator slides from x = width to 0, and for tab B from 0 to width. fillAfter
	 * keeps it at the end position. For example, on a display 1080 pixels wide the indicator is
	 * 540 pixels wide, so selecting B moves it 540 pixels right.
	 */
	static void updateTabIndicator(EffectResultActivity activity) {
		if (activity.tabType == 1) {
			activity.tabATextView.setTextColor(0xFF3DC7A6);
			activity.tabBTextView.setTextColor(0xFF6D6D6D);
			int width = activity.indicatorImage.getWidth();
			TranslateAnimation animation = new TranslateAnimation(width, 0.0f, 0.0f, 0.0f);
			animation.setDuration(200L);
			animation.setFillAfter(true);
			activity.indicatorImage.startAnimation(animation);
		} else {
			activity.tabBTextView.setTextColor(0xFF3DC7A6);
			activity.tabATextView.setTextColor(0xFF6D6D6D);
			int width = activity.indicatorImage.getWidth();
			TranslateAnimation animation = new TranslateAnimation(0.0f, width, 0.0f, 0.0f);
			animation.setDuration(200L);
			animation.setFillAfter(true);
			activity.indicatorImage.startAnimation(animation);
		}
	}

	/**
	 * Sends only "lableid" and "order", so effectItem and courseFragment must already be set by
	 * initData.
	 */
	static void refreshCourseList(EffectResultActivity activity) {
		Bundle data = new Bundle();
		data.putString("lableid", activity.effectItem.getId());
		data.putInt("order", activity.order);
		activity.courseFragment.refresh(data);
	}

	@Override
	protected final void initViews() {
		try {
			backButton = (Button) findViewById(R.id.backButton);
			titleText = (TextView) findViewById(R.id.title);
			tabATextView = (TextView) findViewById(R.id.navigator_labelA);
			tabBTextView = (TextView) findViewById(R.id.navigator_labelB);
			tabAContainer = (LinearLayout) findViewById(R.id.navigator_containerA);
			tabBContainer = (LinearLayout) findViewById(R.id.navigator_containerB);
			indicatorImage = (ImageView) findViewById(R.id.navigator_indicator);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected final void initData() {

		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Sizes the indicator to half the display width, which gives updateTabIndicator the
			// distance it slides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			indicatorImage.setLayoutParams(params);

			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				// A bundle without the "effect" key returns before any fragment is added.
				if (!bundle.containsKey("effect")) {
					return;
				}
				effectItem = (CourseLabel) bundle.getSerializable("effect");
				titleText.setText(effectItem.getName());
			}

			// The starting colours match the default tabType of 1, so tab A appears selected.
			order = 3;
			tabATextView.setTextColor(0xFF3DC7A6);
			tabBTextView.setTextColor(0xFF6D6D6D);

			// 转换、替换、修改、提交
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// A new fragment is always added here; no existing one is looked up.
			courseFragment = new CourseListFragment();
			transaction.add(R.id.resultList, courseFragment);
			Bundle data = new Bundle();
			data.putString("lableid", effectItem.getId());
			data.putInt("order", order);
			data.putInt("opttype", 1);
			courseFragment.setArguments(data);
			transaction.commit();
		} catch (Exception e) {
			LogUtils.error(e);
		}

	}

	@Override
	protected final void initListeners() {
		try {
			backButton.setOnClickListener(new EffectBackClickListener(this));
			tabAContainer.setOnClickListener(new EffectTabAClickListener(this));
			tabBContainer.setOnClickListener(new EffectTabBClickListener(this));
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.noramlquit, R.anim.noramlout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_effect_result);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "功效搜索结果页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "功效搜索结果页");
	}
}
