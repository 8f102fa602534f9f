package cn.melnotec.app.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.framework.ShareSDK;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 基础的Activity，可以实现滑动返回
 */
public abstract class BaseBackActivity extends SwipeBackActivity {

	private static final String TAG = "BaseBackActivity";

	/**统计**/
	@Override
	protected void onResume() {
		super.onResume();
		// onPause uses the same title string, so start and end pair up only if the title does not
		// change while the page is shown.
		StatService.onPageStart(this, this.getTitle().toString());
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, this.getTitle().toString());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().finishActivity(this);
	}
	
	/**
	 * Nothing here calls this, so a subclass must call it after setting its content view, so
	 * ViewUtils.inject can find the views. It must run before anything uses context, biz or
	 * enterPage.
	 */
	protected void init() {
		this.context = this;
		biz = new StatusRecordBiz(context);
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		ShareSDK.initSDK(context);
		
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
	}
	
	/**
	 * 设置状态栏透明
	 */
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    // OR sets and AND-NOT clears only this bit, leaving other window flags untouched; the flag
	    // exists from API 19, so callers must check the version.
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	/**
	 * 给UI添加监听器
	 */
	protected abstract void addListeners();
	/**
	 * 对页面数据进行处理
	 */
	protected abstract void setData();
	
	protected Context context;// 上下文
	protected StatusRecordBiz biz;
	
	/**
	 * Taken from the ImageLoader singleton when the activity object is built.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 跳转到登录
	 */
	public void toLogin() {
		try {
			Tools.showInfo(context, R.string.not_login);
			enterPage(LoginActivity.class);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	// ###################页面之间跳转BEGIN##########################
	/**
	 * 进入浏览器页面
	 * 
	 * @param uri
	 */
	public void enterBrowserPage(String uri) {
		enterBrowserPage(null, uri);
	}
	/**
	 * 进入浏览器页面
	 * 
	 * @param uri
	 * @param requestCode
	 */
	public void enterBrowserPage(String uri, int requestCode) {
		enterBrowserPage(null, uri, requestCode);
	}

	/**
	 * 进入浏览器页面
	 * 
	 * @param bundle
	 * @param uri
	 */
	public void enterBrowserPage(Bundle bundle, String uri) {
		enterBrowserPage(bundle, uri, 0);
	}

	/**
	 * 进入浏览器页面
	 * 
	 * @param bundle
	 * @param uri
	 * @param requestCode
	 */
	public void enterBrowserPage(Bundle bundle, String uri, int requestCode) {
		Intent intent = new Intent();
		if (bundle != null)
			intent.putExtra("initValues", bundle);
		if (!StringUtils.isEmpty(uri)) {
			intent.setData(Uri.parse("traindd" + "://" + uri));
			LogUtil.i(TAG, uri);
		}
		// Only a positive request code asks for a result; 0, passed by the shorter overloads, and
		// negatives start without one.
		if (requestCode > 0)
			startActivityForResult(intent, requestCode);
		else
			startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 进入下一个页面
	 * 
	 * @param cla
	 */
	public void enterPage(Class<?> cla) {
		if (cla != null) {
			enterPage(cla, null);
		}
	}

	/**
	 * 进入下一个页面,带参数
	 * 
	 * @param cla
	 * @param bundle
	 */
	public void enterPage(Class<?> cla, Bundle bundle) {
		if (cla != null) {
			enterPageForResult(cla, bundle, 0);
		}
	}

	/**
	 * 进入下一个页面,返回参数
	 * 
	 * @param cla
	 * @param requestCode
	 */
	public void enterPageForResult(Class<?> cla, int requestCode) {
		if (cla != null) {
			enterPageForResult(cla, null, requestCode);
		}
	}

	/**
	 * 进入下一个页面,返回参数
	 * 
	 * @param cla
	 * @param bundle
	 * @param requestCode
	 */
	public void enterPageForResult(Class<?> cla, Bundle bundle, int requestCode) {
		if (cla != null) {
			// Uses the context field, which stays null until init has run.
			Intent intent = new Intent(context, cla);
			if (bundle != null)
				intent.putExtra("initValues", bundle);
			if (requestCode > 0)
				startActivityForResult(intent, requestCode);
			else
				startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}


	/**
	 * 当前Activity消灭掉，返回数据给上一级
	 */
	@Override
	public void finish() {
		super.finish();
		// Reverse of the launch slide, so the closing page leaves to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 返回上一级
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	// ###################页面之间跳转END##########################
	
	/**
	 * 打开键盘
	 */
	public void openkeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when hidden and hides it when shown, so calling this
		// twice closes it again.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 关闭键盘
	 */
	public  void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a focused view's window token; with no focus nothing happens.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
		}
	}
}
