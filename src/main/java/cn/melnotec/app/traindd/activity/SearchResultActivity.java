/*
 * Shows search results by hosting an ActivityListFragment beneath a header that displays the
 * search keyword. initData takes the starting intent's "initValues" bundle, or a new one if there
 * is none, and adds "opttype" 2 and the type. It then hands that bundle to a new fragment as its
 * arguments. initViews must run first, because initData writes the keyword into the text view it
 * finds.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.ActivityListFragment;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

public class SearchResultActivity extends BaseFragmentActivity {

	private ActivityListFragment listFragment;

	private Button backButton;

	private TextView keywordView;

	private String keyword;

	/**
	 * Stays 0 when the intent carries no "type", so 0 is passed on to the fragment in that case.
	 */
	private int type;

	/**
	 * 初始化组件
	 */
	@Override
	protected final void initViews() {

		try {
			backButton = (Button) findViewById(R.id.back_button);
			keywordView = (TextView) findViewById(R.id.keyword_textview);
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected final void initData() {

		try {
			Bundle values = getIntent().getBundleExtra("initValues");
			if(values != null) {
				if(values.containsKey("keyword")) {
					keyword = values.getString("keyword");
					keywordView.setText(keyword);
				}
				if(values.containsKey("type")) {
					type = values.getInt("type");
				}
			}

			if(values == null) {
				values = new Bundle();
			}
			values.putInt("opttype", 2);
			// A type is left out of the arguments only when the intent supplies a negative one.
			if(type >= 0) {
				values.putInt("type", type);
			}
			FragmentManager fm = getSupportFragmentManager();
			listFragment = (ActivityListFragment) fm.findFragmentById(R.id.search_result_listfragment);
			// A fragment already in the container, as when the activity is recreated, is kept as
			// it is and receives none of these arguments.
			if(listFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			listFragment = new ActivityListFragment();
			fragmentTransaction.add(R.id.search_result_listfragment, listFragment);
			// The arguments are set before the commit, so the fragment holds them by the time it
			// is attached.
			listFragment.setArguments(values);
			fragmentTransaction.commit();

		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * 初始化组件监听
	 */
	@Override
	protected final void initListeners() {

		try {
			backButton.setOnClickListener(new SearchBackClickListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * 创建活动
	 *
	 * @param savedInstanceState 保存的实例状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any failure during setup is logged rather than raised, so the screen can open only
		// partly set up.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.search_result);

			initViews();
			initData();

			initListeners();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.dynamic_fade_in, R.anim.dynamic_fade_out);
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "搜索结果页");
	}

	/**
	 * 恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "搜索结果页");
	}

}
