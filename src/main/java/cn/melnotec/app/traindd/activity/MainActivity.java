package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.fragment.AddFragment;
import cn.melnotec.app.traindd.fragment.ClubFragment;
import cn.melnotec.app.traindd.fragment.MainFragment;
import cn.melnotec.app.traindd.fragment.MoreFragment;
import cn.melnotec.app.traindd.fragment.MyFragment;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 功能说明：主界面，底部标签栏切换首页、提升团、发布、我的、更多<br>
 * 打开时"initValues"里的flag指定标签：0首页，3我的。选中“发布”时隐藏标签栏，
 * 发布面板(AddFragment)关闭时调用setTabhost(true)回到原来的标签。
 */
public class MainActivity extends BaseFragmentActivity {

	/** 发布标签的序号 */
	private static final int TAB_ADD = 2;

	private LinearLayout llTabhost;
	private TextView[] tabs;
	private TextView tvMyUpdate;
	private Fragment[] fragments;
	/** 当前标签 */
	private int currentTab = -1;
	/** 打开发布面板前所在的标签 */
	private int lastTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void initViews() {
		llTabhost = (LinearLayout) findViewById(R.id.ll_main_tabhost);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_item_home), (TextView) findViewById(R.id.tv_tab_item_club),
				(TextView) findViewById(R.id.tv_tab_item_add), (TextView) findViewById(R.id.tv_tab_item_my),
				(TextView) findViewById(R.id.tv_tab_item_more) };
		tvMyUpdate = (TextView) findViewById(R.id.tv_tab_item_my_update);
	}

	@Override
	protected void initData() {
		fragments = new Fragment[] { new MainFragment(), new ClubFragment(), new AddFragment(), new MyFragment(), new MoreFragment() };
		showTab(getFlag(getIntent()));
	}

	@Override
	protected void initListeners() {
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
	}

	/**
	 * 已打开时再次进入(如从其他页面带flag返回)，切换到flag指定的标签
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(getFlag(intent));
	}

	/**
	 * 读取"initValues"里的flag，没有或超出范围时为首页
	 */
	private int getFlag(Intent intent) {
		Bundle bundle = intent == null ? null : intent.getBundleExtra("initValues");
		int flag = bundle == null ? 0 : bundle.getInt("flag", 0);
		return flag >= 0 && flag < fragments.length ? flag : 0;
	}

	/**
	 * 显示第index个标签的页面
	 */
	private void showTab(int index) {
		try {
			if (index == TAB_ADD) {
				setTabhost(false);
			} else {
				lastTab = index;
			}
			if (index == currentTab) {
				return;
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentTab >= 0) {
				transaction.hide(fragments[currentTab]);
			}
			boolean added = fragments[index].isAdded();
			if (added) {
				transaction.show(fragments[index]);
			} else {
				transaction.add(R.id.fl_main_content, fragments[index]);
			}
			transaction.commitAllowingStateLoss();
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_tab_selected : R.color.main_tab_normal));
			}
			currentTab = index;
			// 再次打开发布面板时让它重新滑入
			if (index == TAB_ADD && added) {
				Intent intent = new Intent(Constant.ACTION_PUBLISH);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示或隐藏标签栏：发布面板打开时隐藏(false)，关闭时显示(true)并回到原来的标签
	 */
	public void setTabhost(boolean show) {
		llTabhost.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show && currentTab == TAB_ADD) {
			showTab(lastTab);
		}
	}

	/**
	 * 更新“我的”标签上的未读消息标记
	 */
	public void update() {
		int count = MyApplication.getInstance().getUnreadMessage();
		if (count > 0) {
			tvMyUpdate.setText(count >= 100 ? "99+" : String.valueOf(count));
			tvMyUpdate.setVisibility(View.VISIBLE);
		} else {
			tvMyUpdate.setVisibility(View.GONE);
		}
	}
}
