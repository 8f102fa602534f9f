/*
 * Start screen with two image choices and a "look" link; setData decides firstapp. firstapp is
 * true when biz still reports a first launch or when the stored version code differs from the
 * installed one, and the first-launch flag is then cleared. The image clicks open ChildResActivity
 * with type 1 or 2 and pass firstapp on, the link opens MainActivity, and each of them closes this
 * screen.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能说明：首次登陆启动界面<br>
 */
public class FirstApp extends BaseBackActivity {
	
	@ViewInject(R.id.iv_parent) private ImageView ivParent;
	@ViewInject(R.id.iv_child) private ImageView ivChild;
	@ViewInject(R.id.tvLook) private TextView tvLook;
	// 是否首次进入或版本已更新
	private boolean firstapp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.first_enter_activity_mygrowup);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	
	@Override
	protected void setData() {
		boolean isFirstLoad = biz.getFirstApp();
		boolean isVersionChange = false;
		int currentVersion = biz.getVersionCode();
		int newVersion = Tools.getVersionCode(context);
		//版本是否变化
		if(currentVersion!=newVersion){
			isVersionChange = true; 
		}
		if(isFirstLoad || isVersionChange){
			firstapp=true;
			// Cleared here, so a later launch sets firstapp only if the version codes differ.
			biz.setFirstApp(false);
		}
		// The link to MainActivity is shown only when firstapp is true.
		if(!firstapp){
			tvLook.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListeners() {
		tvLook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 首页
				enterPage(MainActivity.class, null);
				finish();
			}
		});

		ivParent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putBoolean("firstapp", firstapp);
				enterPage(ChildResActivity.class, bundle);
				finish();
			}
		});

		ivChild.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				bundle.putBoolean("firstapp", firstapp);
				enterPage(ChildResActivity.class,bundle);
				finish();
			}
		});
	}
}
