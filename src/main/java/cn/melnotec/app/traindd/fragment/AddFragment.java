/*
 * Shows the publish pop-up panel that opens from the home plus button, slides it up from below the
 * screen, and sends each button to its page. When the view is built, setData starts the slide-in
 * and registers a receiver, which replays the slide-in whenever ACTION_PUBLISH is broadcast;
 * onDestroy unregisters that receiver. The activity, custom and club buttons first check
 * biz.getUcode() and call toLogin() if it is empty. After navigating, each handler calls
 * setTabhost(true) on the host, so the host must be a MainActivity.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.EnterAddClub;
import cn.melnotec.app.traindd.activity.MainActivity;
import cn.melnotec.app.traindd.activity.PublishCustomActivity;
import cn.melnotec.app.traindd.activity.PublishQaAndExperienceActivity;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.animation.ViewUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 功能：首页加号点击弹出框fragment
 */
public class AddFragment extends BaseFragment{
	private static final String TAG = "AddFragment";

	//布局
	@ViewInject(R.id.ll_publish_root) private LinearLayout llPublish;
	@ViewInject(R.id.rl_publish_root) private RelativeLayout rlPublish;
	@ViewInject(R.id.iv_publish_activity) private ImageView ivPublishActivity;
	@ViewInject(R.id.iv_publish_custom) private ImageView ivPublishCustom;
	@ViewInject(R.id.iv_publish_topic) private ImageView ivPublishTopic;
	@ViewInject(R.id.iv_create_club) private ImageView ivCreateClub;
	
	/**
	 * The receiver is created and registered in setData and unregistered in onDestroy, so the same
	 * instance is used for both calls.
	 */
	private MyReceiver mReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// The view is inflated with attachToRoot set to false, because the fragment manager
			// adds the returned view to the container itself.
			thisView = inflater.inflate(R.layout.popuwindow_publish,container,false);
			init();
			//数据
			setData();
			//监听事件
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registerReceiver call in setData; otherwise the
		// context would keep a reference to this fragment after it is destroyed.
		context.unregisterReceiver(mReceiver);
	}
	
	/**
	 * 功能：显示数据
	 */
	protected void setData() {
		try {
			// The animation runs only on API level 11 and above; on older devices the panel just
			// appears in place. It moves translationY from the full screen height to 0, and
			// OvershootInterpolator(2) carries the panel slightly past 0 before it settles.
			if (Build.VERSION.SDK_INT >= 11)
			{
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llPublish,"translationY", ViewUtils.getScreenHeight(), 0);
				objectAnimator.setInterpolator(new OvershootInterpolator(2));
				objectAnimator.start();
			}
			
			// Only ACTION_PUBLISH is added to the filter, so onReceive sees no other action.
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Constant.ACTION_PUBLISH);
			mReceiver = new MyReceiver();
			context.registerReceiver(mReceiver, iFilter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 功能：添加监听事件
	 */
	protected void addListeners() {
		try {
			rlPublish.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//通知MainActivity隐藏
					((MainActivity)context).setTabhost(true);
				}
			});
			//我要活动
			ivPublishActivity.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// An empty ucode sends the user to login. The pop-up is hidden on both
					// branches.
					if(StringUtils.isEmpty(biz.getUcode())){
						//进入登陆页面
						toLogin();
						((MainActivity)context).setTabhost(true);
					}else{
						// When the user is not a merchant (ismerchant "0"), only a hint is shown.
						// setTabhost is not called, so the panel stays open.
						if("0".equals(biz.getIsmerchant())){
							Tools.showInfo(context, "请到个人中心注册商家");
						}else{
							enterBrowserPage(RequestConstant.publishBusinessActivityUrl);
							((MainActivity)context).setTabhost(true);
						}
						
					}
				}
				
			});
			
			//我要定制
			ivPublishCustom.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if(StringUtils.isEmpty(biz.getUcode())){
						//进入登陆页面
						toLogin();
						((MainActivity)context).setTabhost(true);
					}else{
						// frompage 1 marks the custom page as opened from this pop-up.
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", 1);
						enterPage(PublishCustomActivity.class, bundle);
						((MainActivity)context).setTabhost(true);
					}
				}
				
			});
			
			//我要提问
			ivPublishTopic.setOnClickListener(new View.OnClickListener(){
				// Asking a question skips the login check that the other three buttons make. The
				// bundle sends type 2 and frompage 0, and the page is opened for a result with
				// code 0x1001.
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					bundle.putInt("frompage", 0);
					enterPageForResult(PublishQaAndExperienceActivity.class, bundle, 0x1001);
					((MainActivity)context).setTabhost(true);
				}
				
			});
			
			//建智库
			ivCreateClub.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Club creation is guarded in the same way as the activity button, but with no
					// merchant check.
					if(StringUtils.isEmpty(biz.getUcode())){
						//进入登陆页面
						toLogin();
						((MainActivity)context).setTabhost(true);
					}else{
						enterPage(EnterAddClub.class);
						((MainActivity)context).setTabhost(true);
					}
					
				}
				
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}	
	

	//接收广播Receiver
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared on the receiver's side as well as in the filter. A match
			// replays the same slide-in used in setData, so the panel animates in again each time
			// ACTION_PUBLISH is broadcast.
			if(action.equals(Constant.ACTION_PUBLISH))
			{
				if (Build.VERSION.SDK_INT >= 11)
				{
					ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(llPublish,"translationY", ViewUtils.getScreenHeight(), 0);
					objectAnimator.setInterpolator(new OvershootInterpolator(2));
					objectAnimator.start();
				}
			}

		}

	}
	
	
}
