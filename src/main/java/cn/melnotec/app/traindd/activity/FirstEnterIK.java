/*
 * Shows a one-time guide of four full-screen images that the user swipes through, then leaves for
 * IncreaseKnowledgeActivity. onCreate inflates the layout and calls setData, which builds the
 * image list, the pager pages and the button references. Only after that does it call
 * addListeners, because the listeners use those fields. Both buttons end in enterActivity, which
 * closes this screen and calls setFirstIK(false) on biz.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次进入界面引导功课提示页面
 */
public class FirstEnterIK extends BaseBackActivity {

	/**
	 * 引导页
	 */
	private ViewPager viewPager;
	/**
	 * 定义按钮
	 */
	private Button btnStart;
	private Button btnCancel;
	/**
	 * 图片集合
	 */
	List<Integer> drawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.enter_ik_img);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 初始化资源信息
	 */
	@Override
	protected void setData() {
		// Swipe-back is turned off, so the guide can only be left through the start or cancel
		// button.
		setSwipeBackEnable(false);
		// The list must be filled before createView runs, since createView builds one page per
		// entry.
		drawables = new ArrayList<Integer>();
		drawables.add(R.drawable.ik1);
		drawables.add(R.drawable.ik2);
		drawables.add(R.drawable.ik3);
		drawables.add(R.drawable.ik4);
		// 初始化界面
		viewPager = (ViewPager) findViewById(R.id.vp_enter_ik);
		ViewPagerFirstEnterAdapter myPagerAdapter = new ViewPagerFirstEnterAdapter(
				viewPager, this.createView());
		viewPager.setAdapter(myPagerAdapter);

		btnStart = (Button) findViewById(R.id.btn_startBtn);
		// The start button is hidden at first; the page listener shows it only on the last page.
		btnStart.setVisibility(View.GONE);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * 创建View页
	 */
	private List<View> createView() {
		// Each page is a full-size LinearLayout holding one ImageView. CENTER_CROP scales the
		// image to fill the page, keeps its aspect ratio and crops the overflow.
		List<View> tmpView = new ArrayList<View>();
		for (int i = 0; i < drawables.size(); i++) {
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams layoutParams_bottom = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(layoutParams_bottom);

			ImageView imgView = new ImageView(context);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imgView.setLayoutParams(lllp);
			imgView.setImageResource(drawables.get(i));
			layout.addView(imgView);
			tmpView.add(layout);
		}
		return tmpView;
	}

	/**
	 * 绑定事件
	 */
	@Override
	protected void addListeners() {
		try {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int arg0) {
					// With four images the last index is 3, so only page 3 shows the start button.
					// Swiping back to an earlier page hides it again.
					if (arg0 == (drawables.size() - 1)) {
						btnStart.setVisibility(View.VISIBLE);
					} else {
						btnStart.setVisibility(View.GONE);
					}

				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});
			/**
			 * 开始按钮
			 */
			btnStart.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					enterActivity();
				}
			});
			/**
			 * 取消按钮
			 */
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					enterActivity();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 跳入指定界面
	 */
	public void enterActivity() {
		/** 关闭该页 */
		finish();
		// finish does not stop this method, so the next screen still opens and the flag below is
		// still set.
		enterPage(IncreaseKnowledgeActivity.class);
		// The flag is cleared whichever button was pressed, start or cancel.
		biz.setFirstIK(false);
	}
}
