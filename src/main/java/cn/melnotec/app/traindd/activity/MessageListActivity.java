/*
 * Shows the user's messages in two swipeable tabs, system messages first and personal messages
 * second, each backed by its own fragment in a ViewPager. setData first checks for a logged-in
 * user code; without one it calls toLogin and builds no tabs. Otherwise it reads an optional
 * "type" from the intent's "initValues" bundle, passes it to both fragments only when it equals
 * "myinformation", and wires the pager, the tab strip and the swipe-back layout together.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TabViewPagerAdapter;
import cn.melnotec.app.traindd.fragment.MessagePersonalListFragment;
import cn.melnotec.app.traindd.fragment.MessageSystemListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.PagerSlidingTabStrip;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 描述：消息列表activity
 * 
 */
public class MessageListActivity extends BaseBackActivity {

	private final static String TAG = "MessageListActivity";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.pager_message)
	private ViewPager pager;
	@ViewInject(R.id.tabs_message)
	private PagerSlidingTabStrip tabs;
	private TabViewPagerAdapter viewPagerAdapter;
	/**
	 * The order must match the fragment order in createFragments, which adds the system tab first
	 * and the personal tab second.
	 */
	private final String[] TITLES = { "系统消息", "个人消息" };// 添加tags
	private MessagePersonalListFragment messagePersonalListFragment;
	private MessageSystemListFragment messageSystemListFragment;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_message);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		tvTitle.setText(R.string.message_list_title);
		// An empty user code sends the user to login, leaving the pager without an adapter.
		if (StringUtils.isEmpty(biz.getUcode())) {
			toLogin();
		} else {
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
			}
			List<Fragment> fragments = createFragments();
			SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
			viewPagerAdapter = new TabViewPagerAdapter(
					getSupportFragmentManager(), fragments, TITLES);
			pager.setAdapter(viewPagerAdapter);
			// The tab strip also receives the swipe-back layout along with the pager.
			tabs.setViewPager(pager, swipeBackLayout);
			tabs.setTextSize(16);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<Fragment> createFragments() {
		List<Fragment> fragments;
		// One Bundle instance is shared by both fragments. It stays empty unless type is
		// "myinformation".
		Bundle bundle = new Bundle();
		if ("myinformation".equals(type)) {
			bundle.putString("type", "myinformation");
		}

		fragments = new ArrayList<Fragment>();
		// 系统消息
		messageSystemListFragment = new MessageSystemListFragment();
		messageSystemListFragment.setArguments(bundle);
		fragments.add(messageSystemListFragment);
		// 个人消息
		messagePersonalListFragment = new MessagePersonalListFragment();
		messagePersonalListFragment.setArguments(bundle);
		fragments.add(messagePersonalListFragment);
		return fragments;
	}

}
