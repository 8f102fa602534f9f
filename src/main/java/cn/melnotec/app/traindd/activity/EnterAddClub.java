/*
 * Shows a swipeable three-page image guide and then opens CreateAndEditerClubActivity. setData
 * builds the list of drawable ids, turns each id into a full-screen page with createView, and
 * binds those pages to the pager. addListeners then shows the start button only on the last page.
 * Both the start and cancel buttons call enterActivity. setData must run before addListeners,
 * because the listeners use the pager and buttons that setData looks up.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerFirstEnterAdapter;
import cn.melnotec.app.utils.ExceptionUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增团队引导
 */
public class EnterAddClub extends BaseBackActivity {

	private ViewPager viewPager;
	private Button btnStart;
	private Button btnCancel;
	List<Integer> drawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.enter_add_club_img);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		setSwipeBackEnable(false);
		// The order of the ids sets the page order. The list size is the page count, which
		// onPageSelected uses to find the last page (index 2 of 3 here).
		drawables = new ArrayList<Integer>();
		drawables.add(R.drawable.c1);
		drawables.add(R.drawable.c2);
		drawables.add(R.drawable.c3);
		viewPager = (ViewPager) findViewById(R.id.vp_enter_add_club);
		ViewPagerFirstEnterAdapter adapter = new ViewPagerFirstEnterAdapter(
				viewPager, createView());
		viewPager.setAdapter(adapter);
		btnStart = (Button) findViewById(R.id.btn_startBtn);
		// The button starts hidden because page 0 is shown first and is not the last page.
		// onPageSelected only runs when the page changes, so it cannot hide the button on first
		// display.
		btnStart.setVisibility(View.GONE);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	private List<View> createView() {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < drawables.size(); i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			// The resource id is wrapped in the loader's DRAWABLE scheme, so local images go
			// through the same imageLoader call as remote URIs.
			imageLoader.displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap(String
							.valueOf(drawables.get(i))), imageView);

			linearLayout.addView(imageView);
			views.add(linearLayout);
		}
		return views;
	}

	@Override
	protected void addListeners() {
		try {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// The start button only shows on the last page
					if (arg0 == drawables.size() - 1) {
						btnStart.setVisibility(View.VISIBLE);
					} else {
						btnStart.setVisibility(View.GONE);
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			btnStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterActivity();
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterActivity();
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	public void enterActivity() {
		Bundle bundle = new Bundle();
		bundle.putInt("state", 1);
		// finish comes first, so the guide leaves the back stack. Pressing back in the club editor
		// does not return here.
		finish();
		enterPage(CreateAndEditerClubActivity.class, bundle);
	}
}
