/*
 * Gives support-library FragmentActivity screens the same setup as BaseActivity. onCreate sets
 * context to this, creates the progress dialog and AppHelper from it and registers with
 * MyApplication, and onDestroy unregisters it. Subclasses are left to call the three init methods
 * themselves after super.onCreate.
 */
package cn.melnotec.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.view.ProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * @TableName: BaseFragmentActivity
 * @Description: fragmentactivity父类，所有人继承fragmentactivity的界面都要集成
 */
public abstract class BaseFragmentActivity extends FragmentActivity{
	public Context context;
	public ProgressDialog progressDialog;
	protected abstract void initViews();
	protected abstract void initData();
	protected abstract void initListeners();
	protected ImageLoader imageLoader = ImageLoader.getInstance();  // 加载图片
	public AppHelper sessionManager;  //缓存管理类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because the dialog and helper below are built from it.
		context = this;
		progressDialog = new ProgressDialog(this.context);
		sessionManager = new AppHelper(context);
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
