/*
 * Shows the first-run guide. Each page of a scroll layout is paired with a dot image; on a page
 * change the disabled dot moves to the new page, and the skip button is visible only on the last
 * page. When the guide finishes, it opens MainActivity with flag 0, finishes itself, then resets
 * AppHelper and saves the current app version.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ToastUtils;
import cn.melnotec.app.view.GuideFinishListener;
import cn.melnotec.app.view.MyScrollLayout;
import cn.melnotec.app.view.PageChangeListener;

import com.baidu.mobstat.StatService;

/**
 * 引导页
 */
public class FirstInViewImg extends Activity implements GuideFinishListener, PageChangeListener {

	private MyScrollLayout scrollLayout;
	private LinearLayout dotContainer;
	private TextView skipButton;
	private ImageView[] dotViews;
	private int currentPage, pageCount;

	private AppHelper guideStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpageimg);
		scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		dotContainer = (LinearLayout) findViewById(R.id.dotLayout);
		scrollLayout.setGuideFinishListener(this);

		skipButton = (TextView) findViewById(R.id.skipButton);
		skipButton.setOnClickListener(new FirstInSkipClickListener(this));

		// The dot container needs at least as many ImageView children as there are pages, and at
		// least one page, or the loop or the dotViews[0] access below fails.
		pageCount = scrollLayout.getChildCount();
		dotViews = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			dotViews[i] = (ImageView) dotContainer.getChildAt(i);
			dotViews[i].setEnabled(true);
			dotViews[i].setTag(i);
		}

		currentPage = 0;
		// The disabled dot marks the current page.
		dotViews[currentPage].setEnabled(false);

		scrollLayout.setPageChangeListener(this);

		guideStore = new AppHelper(this);
	}

	@Override
	public final void onGuideFinished() {
		Intent main = new Intent();
		main.setClass(FirstInViewImg.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 0);
		main.putExtra("initValues", bundle);
		startActivity(main);
		finish();
		overridePendingTransition(R.anim.push_in_up, R.anim.hold);
		// The reset and version save run after MainActivity is started and finish is called, still
		// within this callback.
		guideStore.reset();
		guideStore.saveVersion(ToastUtils.getAppVersion(this));
	}

	@Override
	public final void onPageSelected(int curpage) {
		// With four pages, pages 0 to 2 hide the skip button and page 3 shows it.
		if (curpage >= (pageCount - 1)) {
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
		}
		// An index out of range only updates the skip button; the dots change only when the page
		// really changes.
		if (curpage >= 0 && curpage <= pageCount - 1) {
			if (currentPage != curpage) {
				dotViews[currentPage].setEnabled(true);
				dotViews[curpage].setEnabled(false);
				currentPage = curpage;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "引导页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "引导页");
	}
}
