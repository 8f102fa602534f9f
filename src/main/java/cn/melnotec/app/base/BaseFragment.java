/*
 * Gives page fragments one setup step and shared page-navigation helpers. A subclass calls init
 * once thisView exists, and init fills context and biz and runs view injection. The helpers below
 * read context, so they depend on that call. Every page start ends in enterPageForResult or
 * enterBrowserPage. These attach an optional Bundle under the "initValues" extra, use
 * startActivityForResult only for a positive request code, and then apply the slide transition on
 * the host activity.
 */
package cn.melnotec.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.LoginActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 基础的Fragment，所有的Fragment都应该继承
 */
public abstract class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";

	public Context context;// 上下文
	protected View thisView;// 本页面的视图
	protected StatusRecordBiz biz;

	/**
	 * Shared ImageLoader singleton, fetched when the fragment object is built, before any
	 * lifecycle call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 初始化：onCreateView 中得到 thisView 之后调用
	 */
	protected void init() {
		// getActivity() is null while the fragment is detached, so calling init then leaves
		// context null for every helper below.
		this.context = getActivity();
		biz = new StatusRecordBiz(context);
		ViewUtils.inject(this, thisView);
	}

	/**
	 * 对页面数据进行处理
	 */
	protected void setData() {
	}

	/**
	 * 给UI添加监听器
	 */
	protected void addListeners() {
	}

	// ###################另一种写法：initViews、initData、initListeners BEGIN##########################
	protected Activity activity;
	/**
	 * rootView, appHelper and helper are not assigned in this class; a subclass using the second
	 * style fills them itself, for example from createHelper.
	 */
	protected View rootView;// 本页面的视图
	protected AppHelper appHelper;// app缓存管理类
	protected AppHelper helper;

	/** 创建 app缓存管理类 */
	protected AppHelper createHelper() {
		// Builds a fresh instance on every call from the context field, so it has to follow init.
		return new AppHelper(context);
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	protected void initListeners() {
	}
	// ###################另一种写法END##########################

	/**
	 * 跳转到登录
	 */
	public void toLogin() {
		// Any exception from the message or the page start is handed to ExceptionUtil instead of
		// reaching the caller.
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
		// The intent names no component, so the data URI alone decides which activity receives it.
		Intent intent = new Intent();
		if (bundle != null)
			intent.putExtra("initValues", bundle);
		if (!StringUtils.isEmpty(uri)) {
			intent.setData(Uri.parse("traindd" + "://" + uri));
			LogUtil.i(TAG, uri);
		}
		if (requestCode > 0)
			startActivityForResult(intent, requestCode);
		else
			startActivity(intent);
		overridePendingTransition();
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
	 * @param bundle
	 * @param requestCode
	 */
	public void enterPageForResult(Class<?> cla, Bundle bundle, int requestCode) {
		if (cla != null) {
			// Uses the context field rather than getActivity(), so this needs init to have run.
			Intent intent = new Intent(context, cla);
			if (bundle != null)
				intent.putExtra("initValues", bundle);
			if (requestCode > 0)
				startActivityForResult(intent, requestCode);
			else
				startActivity(intent);
			overridePendingTransition();
		}
	}

	/** 进入页面的动画 */
	private void overridePendingTransition() {
		Activity current = getActivity();
		if (current != null) {
			current.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	// ###################页面之间跳转END##########################

	/**
	 * 打开键盘
	 */
	public void openkeybord() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling this while the keyboard is showing
		// hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 关闭键盘
	 */
	public void hiddenKeyBoard() {
		Activity current = getActivity();
		// The window token comes from the focused view; with nothing focused the call does
		// nothing.
		if (current != null && current.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(current.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
		}
	}
}
