/*
 * An Android screen for choosing course categories in a pull-to-refresh grid, with the chosen ones
 * kept in selectedCategories as maps keyed by "categorypcode" and "categoryname". onCreate must
 * run initViews, then initData, then initListeners, because data loading and listeners both use
 * gridView. initData seeds the selection from intent extras and flags each stored category whose
 * code is already chosen. If the database has no categories, it starts DownloadService and
 * messages the handler instead. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.GridView;

import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CategoryAdapter2;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子女爱好
 */
public class ChildrenLoveActivity extends BaseActivity {

	/** 控件 **/
	private Button btnBack;
	private Button btnFinish;
	private PullToRefreshGridView pullGridView;
	GridView gridView;

	private CategoryDao categoryDao;
	List<CourseLabel> categories;
	CategoryAdapter2 categoryAdapter;

	private CategoryReceiver categoryReceiver;

	/**
	 * Entries are never deduplicated; the item helpers below match on the "categorypcode" key
	 * only.
	 */
	List<Map<String, String>> selectedCategories = new ArrayList<Map<String, String>>();

	/**
	 * Becomes true once at least one code from the starting extras has been parsed.
	 */
	boolean hasInitialSelection = false;

	/** 将课程类别加入已选课程类别 **/
	void addSelectedCategory(CourseLabel label) {
		// A null label is ignored, and no duplicate check is made.
		if (label != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("categorypcode", label.getCategoryPcode());
			map.put("categoryname", label.getCategoryName());
			selectedCategories.add(map);
		}
	}

	/** 判断该课程类别是否为已选课程类别 **/
	final boolean isCategorySelected(String item) {
		boolean result = false;
		// A null or empty code is never treated as selected.
		if (!StringUtils.isEmpty(item)) {
			for (int j = 0; j < selectedCategories.size(); j++) {
				if (item.equals(selectedCategories.get(j).get("categorypcode"))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** 从已选课程类别中移除第一个匹配的课程类别 **/
	void removeSelectedCategory(String item) {
		if (!StringUtils.isEmpty(item)) {
			// Only the first matching entry is removed, so a code added twice stays selected after
			// one removal.
			for (int j = 0; j < selectedCategories.size(); j++) {
				if (item.equals(selectedCategories.get(j).get("categorypcode"))) {
					selectedCategories.remove(j);
					return;
				}
			}
		}
	}

	/** 控件初始化 **/
	@Override
	protected final void initViews() {
		try {
			// 返回按钮
			btnBack = (Button) findViewById(R.id.back_btn);

			// 完成按钮
			btnFinish = (Button) findViewById(R.id.finish_btn);

			// 下拉刷新
			pullGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

			// The inner GridView is what receives the adapter and item clicks.
			gridView = pullGridView.getRefreshableView();

		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/** 数据初始化 **/
	@Override
	protected final void initData() {
		try {

			categoryDao = new CategoryDao(context);

			// Callers pass the pre-selection as a "initValues" bundle holding "categorypcodes" and
			// "categorynames".
			Bundle initValues = getIntent().getBundleExtra("initValues");

			if (initValues != null && initValues.containsKey("categorypcodes")) {

				String categorypcodes = initValues.getString("categorypcodes");
				String categoriynames = initValues.getString("categorynames");

				if (!StringUtils.isEmpty(categorypcodes)) {
					// Codes are comma-separated but names are space-separated, paired by position;
					// "a1,b2" with "Art Ball" gives two entries, a1/Art and b2/Ball.
					String[] categorypcodes2 = categorypcodes.split(",");
					String[] categorynames2 = categoriynames.split(" ");
					for (int i = 0; i < categorypcodes2.length; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("categorypcode", categorypcodes2[i]);
						map.put("categoryname", categorynames2[i]);
						selectedCategories.add(map);

						hasInitialSelection = true;
					}
				}

			}

			categories = categoryDao.getCategories();
			if (categories != null && categories.size() > 0) {

				// Each stored category's selected flag is set from the current selection, so the
				// adapter shows the pre-selection.
				for (int j = 0; j < categories.size(); j++) {
					boolean judge = isCategorySelected(categories.get(j).getCategoryPcode());
					categories.get(j).setSelected(judge);
				}

				categoryAdapter = new CategoryAdapter2(context, categories);
				gridView.setAdapter(categoryAdapter);

			} else {
				// With no stored categories, DownloadService is asked to fetch them, passing the
				// last recorded category version.
				Intent intent = new Intent(context, DownloadService.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("category", true);
				bundle.putInt("categoryVersion", new StatusRecordBiz(context).getCategoryVersion());
				intent.putExtra("initValues", bundle);
				startService(intent);
				// The handler exists here because it is assigned as a field before onCreate runs.
				handler.sendEmptyMessage(101);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/** 监听事件 **/
	@Override
	protected final void initListeners() {
		try {

			// 返回按钮监听事件
			btnBack.setOnClickListener(new BackClickListener2(this));

			// 类别选中监听
			gridView.setOnItemClickListener(new ItemClickListener(this));

			// 完成按钮监听事件
			btnFinish.setOnClickListener(new FinishClickListener(this));

		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after the default back handling so the left-slide animation replaces the default
		// transition.
		overridePendingTransition(R.anim.form_left_in, R.anim.form_left_out);
	}

	/*
	 * Handler更新课程类别界面
	 */
	Handler handler = new CategoryHandler(ChildrenLoveActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children_love_activity);
		initViews();
		initData();
		initListeners();

		categoryReceiver = new CategoryReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.melnotec.traindd.category");
		// The receiver listens only for the "cn.melnotec.traindd.category" action.
		registerReceiver(categoryReceiver, filter);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; registration and removal must stay
		// paired.
		unregisterReceiver(categoryReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same page name as onResume so the statistics service can pair each page start
		// with its end.
		StatService.onPageEnd(this, "\u5b50\u5973\u7231\u597d\u9875");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "\u5b50\u5973\u7231\u597d\u9875");
	}
	
	

}
