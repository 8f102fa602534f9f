/*
 * Hosts two child fragments, a sort bar and a club list, both built from this fragment's
 * arguments, and refreshes the list when login, logout or club-creation broadcasts arrive. setData
 * adds both children in one transaction, and updateData forwards to the list fragment. The
 * receiver is registered on the first onResume and removed in onDestroy.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 小组-全部
 *
 */
public class ClubAllFragment extends BaseFragment {

	private static final String TAG = "ClubAllFragment";
	//排序栏帮助类
	private ClubOrderFragment clubOrderFragment;
	//列表Fragment帮助类
	private ClubListFragment clubListFragment;
	private boolean receiverRegistered = false;
	/**
	 * A login broadcast refreshes only if biz then holds a non-empty user code, while logout and
	 * club creation always refresh; each refresh passes a null Bundle.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("cn.melnotec.traindd.login".equals(action)){//登录
				//如果登录成功就刷新数据
				if(!StringUtils.isEmpty(biz.getUcode())){//登录成功
					updateData(null);
				}
			}else if("cn.melnotec.traindd.logout".equals(action)){//退出
				updateData(null);
			}else if("cn.melnotec.traindd.club.create".equals(action)){//创建成功,刷新数据
				updateData(null);
			}
		}
	};
	/**
	 * 初始化界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_club_all, 
					container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}
	/**
	 * 初始化界面数据
	 */
	@Override
	protected void setData() {
		try {
			//初始化数据
			Bundle bundle = getArguments();
			//设置排序Fragment
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			clubOrderFragment = new ClubOrderFragment();
			// The order fragment may get a null bundle, but a null bundle is replaced with an
			// empty one before the list fragment gets it.
			clubOrderFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.fl_main_club_order, clubOrderFragment);
			//设置Fragment列表Fragment
			clubListFragment = new ClubListFragment();
			if(bundle == null){
				bundle = new Bundle();
			}
			clubListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.fl_main_club_list, clubListFragment);
			//提交事务
			fragmentTransaction.commit();;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	@Override
	protected void addListeners() {
		
	}
	/**
	 * 更新
	 */
	public void updateData(Bundle initValues){
		// Depends on setData having created clubListFragment, because the field is null until
		// then.
		clubListFragment.updateData(initValues);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on the first onResume and unregistered only in onDestroy.
		if (!receiverRegistered) {
			// The filter covers all three actions that onReceive checks.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.melnotec.traindd.login");
			intentFilter.addAction("cn.melnotec.traindd.logout");
			intentFilter.addAction("cn.melnotec.traindd.club.create");
			context.registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}
}
