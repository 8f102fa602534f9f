/*
 * The about screen. onCreate sets the layout and then runs initViews and initListeners, which
 * attach a click listener to the logo; initData is empty and never called. onResume and onPause
 * bracket the page with Baidu Mobile Stats page-start and page-end events, and back navigation
 * plays the slide-out animations.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

/**
 * 
 * @TableName: AboutActivity
 * @Description: 关于界面
 */
public class AboutActivity extends BaseActivity {
	private ImageView logoView;
	
	@Override
	protected final void initViews() {
		try {
			logoView = (ImageView) findViewById(R.id.logo_about);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	protected final void initData() {
		
	}
	
	@Override
	protected final void initListeners() {
		try {
			logoView.setOnClickListener(new LogoClickListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup sits in one try, so an exception during it is only logged and the screen
		// stays open.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about_layout);
			initViews();
			initListeners();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPageEnd(this, "关于");
	}

	@Override
	protected void onResume() {
		// Uses the same page name as onPause so that both events refer to one page.
		super.onResume();
		//百度统计
		StatService.onPageStart(this, "关于");
	}
	
}
