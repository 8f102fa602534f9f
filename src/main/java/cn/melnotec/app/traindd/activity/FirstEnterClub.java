/*
 * Guide shown on entering the club area: setData builds one page for each of four drawables and
 * gives them to a ViewPager. The start button is hidden until the last page is selected. Start and
 * cancel both call enterActivity, which closes the guide, opens ClubListActivity and sets biz's
 * first-club flag to false.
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
 * 功能说明：首次加载带引导类<br>
 */
public class FirstEnterClub extends BaseBackActivity {
private ViewPager viewPager;
	
	/**
	 * Guide image resource ids; their order is the page order, and their count sets the last page
	 * index.
	 */
	List<Integer> drawables;
	
	private Button btnStart;
	
	private Button btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.enter_club_img);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		// Swipe-back is turned off, so the guide is left only through the start or cancel buttons.
		this.setSwipeBackEnable(false);
		//引导图片
		drawables = new ArrayList<Integer>();
		drawables.add(R.drawable.cl1);
		drawables.add(R.drawable.cl2);
		drawables.add(R.drawable.cl3);
		drawables.add(R.drawable.cl4);
		viewPager = (ViewPager) findViewById(R.id.vp_enter_club);
		ViewPagerFirstEnterAdapter mAdapter = new ViewPagerFirstEnterAdapter(viewPager, createView());
		viewPager.setAdapter(mAdapter);// 设置适配器
		btnStart = (Button) findViewById(R.id.btn_startBtn);
		// Hidden at first; onPageSelected shows it on the last page.
		btnStart.setVisibility(View.GONE);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}
	
	private List<View> createView() {
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < drawables.size(); i++) {
			// 引导页View
			LinearLayout ll = new LinearLayout(this.context);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// 创建ImageView
			ImageView image = new ImageView(this.context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// 图片资源
			imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawables.get(i))), image);
			ll.addView(image);
			list.add(ll);
		}
		return list;
	}

	@Override
	protected void addListeners() {
		try {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					// With four images the start button appears only on index 3 and is hidden
					// again when the user swipes back.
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

			// 进入俱乐部
			btnStart.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * 进入俱乐部
	 */
	public void enterActivity() {
		finish();
		enterPage(ClubListActivity.class);
		// Records through biz that the guide has been passed.
		biz.setFirstClub(false);
	}

}
