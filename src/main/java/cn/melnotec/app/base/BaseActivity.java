/*
 * Abstract base for the app's plain activities. onCreate sets context to the activity itself,
 * builds the progress dialog and the AppHelper from it, and registers the activity with
 * MyApplication; onDestroy unregisters it. Subclasses supply initViews, initData and
 * initListeners, which this class never calls, so each subclass chooses when to run them after
 * super.onCreate. The login navigation and keyboard helpers all rely on the activity being created
 * first.
 */
package cn.melnotec.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.ToastUtils;
import cn.melnotec.app.view.ProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * @TableName: BaseActivity
 * @Description: 界面父类，所有的界面都应该继承
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Holds this activity once onCreate runs and is null before that, so the helpers here must not
	 * be used earlier.
	 */
	public Context context;
	public ProgressDialog progressDialog;
	protected abstract void initViews();
	protected abstract void initData();
	protected abstract void initListeners();
	
	/** 创建 进度实体 */
	public final ProgressDialog createProgressDialog() {
		// Reads the context field, so a call made before onCreate assigns it would hand null to
		// the dialog.
		return new ProgressDialog(context);
	}

	/**
	 * 
	 * @return void
	 * @Description: 导航到登陆页面
	 */
	public final void navigateToLogin() {
		// Shows the check-user toast, opens LoginActivity with a slide-from-right transition and
		// leaves this activity on the stack. Any exception is only logged, so a failed navigation
		// keeps the user on the current screen.
		try {
			ToastUtils.showToast(context, R.string.check_user);
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/** 图片加载类 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/** app缓存管理类 */
	public AppHelper sessionManager;
	
	 /**
	 * 
	 * @return void
	 * @Description:  强制打开或关闭软键盘
	 */
	public final void toggleSoftInput2(){
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 // Flips the keyboard's current state rather than forcing one, so two calls in a row
		 // restore the state it started in.
		 imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	 }
	
	/**
	 * 
	 * @return void
	 * @Description: 动态隐藏软键盘
	 */
	public final void hideSoftInput() {
		// Nothing is hidden when no view has focus, because there is then no window token to pass.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 得到InputMethodManager的实例
		if (getCurrentFocus() != null) {
			// 如果不为空,调用hideSoftInputFromWindow方法隐藏属于当前活动的软键盘
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the next two lines, which both read it.
		context = this;
		progressDialog = createProgressDialog();
		sessionManager = new AppHelper(context);
		//添加到Activity栈
		MyApplication.getInstance().addActivity(this);
		
	}
	
	@Override
	protected void onDestroy(){
		// Undoes the registration made in onCreate.
		super.onDestroy();
		//移除Activity栈
		MyApplication.getInstance().removeActivity(this);
	}
}
