/*
 * Shows the onboarding pager the first time the app opens: four full-screen drawable pages with a
 * start button that appears only on the last page. onCreate runs setContentView, then setData to
 * fill the image list, build the pages and hide the button, then addListeners, which relies on the
 * views found in setData. Pressing start closes this screen, opens MainActivity with flag 0, and
 * records that the first run is done along with the current version code.
 */
package cn.melnotec.app.traindd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.adapter.ViewPagerFirstEnterAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次进入程序的引导界面
 *
 */
public class FirstInViewImg extends BaseBackActivity {
	/**
	 * Page images in display order. Their count fixes both the number of pages and which page
	 * index reveals the start button.
	 */
	List<Integer > drawables;				// 首次切换图片id
	private Button btnStart;
	private ViewPager viewPager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.first_in_view_img);
			
			// Order matters: setData fills viewPager and btnStart, which addListeners uses; if
			// setData fails, addListeners throws and only the exception handler runs.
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
			// Swipe-back is turned off so a swipe moves between pages instead of leaving the
			// guide.
			setSwipeBackEnable(false);
			
			// drawables must be filled before createView runs below, since it makes one page per
			// entry.
			drawables = new ArrayList<Integer>();
			
			drawables.add(R.drawable.b1);
			drawables.add(R.drawable.b2);
			drawables.add(R.drawable.b3);
			drawables.add(R.drawable.b4);
			
			viewPager = (ViewPager) findViewById(R.id.vp_enter_first);
			ViewPagerFirstEnterAdapter adapter = new ViewPagerFirstEnterAdapter(
					viewPager, createView());//设置ViewPager的适配器
			viewPager.setAdapter(adapter);

			btnStart = (Button) findViewById(R.id.startBtn);
			// Hidden at the start; the page listener shows it only on the last page.
			btnStart.setVisibility(View.GONE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 卡片创建
	 */
	private List<View> createView() { 
		List<View> list = new ArrayList<View>();
		for (int i = 0; i < drawables.size(); i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 

            ImageView img=new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 

            // The resource id is wrapped in the image loader's drawable scheme so the loader
            // scales and caches it like any other image.
            imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawables.get(i))), img);
            layout.addView(img);
			list.add(layout);

		}
		
		return list;
	}
	
	@Override
	protected void addListeners() {
		try {
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// With four images, only index 3 shows the button. Moving back to any earlier
					// page hides it again.
					if (arg0 == drawables.size() - 1) {
						btnStart.setVisibility(View.VISIBLE);
					} else {
						btnStart.setVisibility(View.GONE);
					}
				}

				// arg0 :当前页面，及你点击滑动的页面
				// arg1:当前页面偏移的百分比
				// arg2:当前页面偏移的像素位置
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
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	public void enterActivity() {
		try {
			Intent intent = new Intent();
			// Finishing first takes the guide off the back stack, so Back from MainActivity does
			// not return here.
			finish();
			intent.setClass(this, MainActivity.class);
			Bundle initValues = new Bundle();
			initValues.putInt("flag", 0);
			intent.putExtra("initValues", initValues);
			startActivity(intent);
			// These flags are written after the launch; if startActivity throws, they stay unset
			// and the guide can show again next time.
			biz.setFirstLoadTag(false);
			biz.setVersionCode(Tools.getVersionCode(context));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
