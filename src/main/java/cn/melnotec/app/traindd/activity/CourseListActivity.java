/*
 * Runs the course list screen: onCreate inflates the layout and then calls initViews, initData and
 * initListeners in that order, because initData fills views that initViews looked up and
 * initListeners attaches to those views and to the popup that initViews built. initData reads
 * category codes and names from the "initValues" extra, sets the title, and reuses or adds a
 * CourseListFragment whose arguments carry the filter fields. Later, refreshCourseList sends the
 * current fields to the fragment's refresh. Search history from SearchHistoryDao fills a list
 * shown in filterPanel, and a popup half the screen tall holds the area and category lists. A
 * receiver for the city and category broadcasts is registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.dao.SearchHistoryDao;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CategoryAdapter;
import cn.melnotec.app.traindd.adapter.SearchHistoryAdapter;
import cn.melnotec.app.traindd.fragment.CourseListFragment;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseFragmentActivity {
	/**
	 * Parent and child category codes from the launch bundle; both go to the fragment on the first
	 * load and on every refresh.
	 */
	String categoryPCode;
	String categoryCCode;
	private String categoryPName;
	private String categoryCName;

	/**
	 * Reloaded from historyStore after each save and handed to historyAdapter.
	 */
	List<String> historyList;
	List<CourseLabel> areaItems;
	List<CourseLabel> categoryItems;

	CategoryDao businessStore;
	SearchHistoryDao historyStore;

	private ListView historyListView;
	private Button clearHistoryButton;
	private Button searchButton;
	CourseListFragment courseFragment;

	public LinearLayout filterPanel;
	private CityCategoryReceiver2 cityCategoryReceiver;

	private LinearLayout areaTab;
	private LinearLayout categoryTab;
	private ListView areaListView;
	private ListView categoryListView;
	LinearLayout areaAnchor;
	LinearLayout areaPanel;
	LinearLayout categoryPanel;
	TextView areaText;
	TextView titleText;
	TextView nearScopeText;

	CategoryAdapter areaAdapter;
	CategoryAdapter categoryAdapter;

	Drawable searchIcon;
	AutoCompleteTextView searchInput;

	/**
	 * Filter values copied into the fragment bundle under "keyword", "areacode", "businesscode",
	 * "nearscope" and "lableid"; they start null, and initData sets only nearScope.
	 */
	String keyword;
	String areaCode;
	String businessCode;
	String nearScope;
	String labelId;

	int pageIndex = 1;
	int sortIndex = 0;
	int distanceIndex = 0;
	boolean autoSearch = true;
	Button cancelButton;

	/**
	 * Copied from the bundle's "flag" key; only the value 100 is passed on to the fragment.
	 */
	private int flag = 0;

	Handler handler = new CourseListHandler(this);

	/*
	 * 初始化视图对象==============================================================
	 */
	@Override
	protected final void initViews() {
		// All lookups share one try block, so the first exception skips every later lookup and is
		// only logged.
		try {
			filterPanel = (LinearLayout) findViewById(R.id.filterPanel);
			searchInput = (AutoCompleteTextView) findViewById(R.id.searchText);
			searchIcon = getResources().getDrawable(R.drawable.search);

			historyListView = (ListView) findViewById(R.id.historyList);
			clearHistoryButton = (Button) findViewById(R.id.clearHistoryButton);
			searchButton = (Button) findViewById(R.id.backButton);
			cancelButton = (Button) findViewById(R.id.cancelButton);

			areaAnchor = (LinearLayout) findViewById(R.id.areaAnchor);
			areaTab = (LinearLayout) findViewById(R.id.areaTab);
			categoryTab = (LinearLayout) findViewById(R.id.categoryTab);
			areaText = (TextView) findViewById(R.id.areaText);
			titleText = (TextView) findViewById(R.id.courseListTitle);
			nearScopeText = (TextView) findViewById(R.id.nearScopeText);

			// The popup height is half the display height. For example, a display 1920 pixels tall
			// gives a popup 960 pixels tall, while the width wraps its content.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			View popupView = mLayoutInflater.inflate(R.layout.popup_window_city, null);
			dropdownPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, dm.heightPixels / 2);
			// The popup is focusable and has a background drawable, so it takes key and touch
			// events and a touch outside it dismisses it.
			dropdownPopup.setFocusable(true);
			dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
			dropdownPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// popup中的控件初始化
			areaListView = (ListView) popupView.findViewById(R.id.areaGroup);
			categoryListView = (ListView) popupView.findViewById(R.id.categoryGroup);
			areaPanel = (LinearLayout) popupView.findViewById(R.id.areaPanel);
			categoryPanel = (LinearLayout) popupView.findViewById(R.id.categoryPanel);

		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Clears the field, sets the keyword and puts the cursor after its last character. A null
	 * keyword ends in the catch block after the field has been cleared.
	 */
	public final void setSearchKeyword(String keyword) {
		try {
			searchInput.getText().clear();
			searchInput.setText(keyword);
			searchInput.setSelection(keyword.length());
		} catch (Exception e) {
			LogUtils.error(e);
		}

	}

	/**
	 * Built in initViews, shown by showPopup and closed by dismissPopup.
	 */
	PopupWindow dropdownPopup;

	SearchHistoryAdapter historyAdapter;

	@Override
	protected final void initData() {
		try {
			// The history list and its adapter must exist before saveSearchHistory is called,
			// since that method updates both.
			historyStore = new SearchHistoryDao(context);
			historyList = historyStore.queryHistory();
			historyAdapter = new SearchHistoryAdapter(context, historyList);
			historyListView.setAdapter(historyAdapter);

			businessStore = new CategoryDao(context);
			// When no business categories are stored locally, DownloadService is started with
			// "business" set to true and the stored business version, both inside an "initValues"
			// bundle. This happens on every creation while the table is still empty.
			if (businessStore.queryBusinesses().size() <= 0) {
				Intent serviceIntent = new Intent(context, DownloadService.class);
				Bundle bundleService = new Bundle();
				bundleService.putBoolean("business", true);
				bundleService.putInt("businessVersion", new StatusRecordBiz(context).getBusinessVersion());
				serviceIntent.putExtra("initValues", bundleService);
				startService(serviceIntent);
			}

			// 获取初始化的值
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// Keys are read one by one; a missing key leaves its field null, or 0 for flag.
			if (bundle != null) {
				if (bundle.containsKey("categorypcode")) {
					categoryPCode = bundle.getString("categorypcode");
				}
				if (bundle.containsKey("categorypname")) {
					categoryPName = bundle.getString("categorypname");
				}
				if (bundle.containsKey("categoryccode")) {
					categoryCCode = bundle.getString("categoryccode");
				}
				if (bundle.containsKey("categorycname")) {
					categoryCName = bundle.getString("categorycname");
				}
				if (bundle.containsKey("flag")) {
					flag = bundle.getInt("flag");
				}
			}
			// The title uses the child category name first, then the parent name; with neither,
			// the layout's own text stays.
			if (categoryCName != null) {
				titleText.setText(categoryCName);
			} else if (categoryPName != null) {
				titleText.setText(categoryPName);
			}
			// 转换、替换、修改、提交
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			// A fragment already attached to resultList, for example after the activity is
			// recreated, is reused so that a second one is not added; a new one is added only when
			// none is found.
			courseFragment = (CourseListFragment) manager.findFragmentById(R.id.resultList);
			if (courseFragment == null) {
				courseFragment = new CourseListFragment();
				transaction.add(R.id.resultList, courseFragment);
			}

			Bundle data = new Bundle();
			// If StatusRecordBiz reports the near-by setting, the scope "50" is sent to the
			// fragment and the area label shows the my-area string. Otherwise the label reads
			// "全部城区" and nearScope stays null.
			String homeArea = new StatusRecordBiz(context).getIsNearBy() ? "50" : "";
			if (homeArea == "50") {
				nearScope = "50";
				areaText.setText(R.string.myarea_choice);
			} else {
				areaText.setText("全部城区");
			}
			data.putString("keyword", keyword);
			data.putString("areacode", areaCode);
			data.putString("businesscode", businessCode);

			data.putString("nearscope", nearScope);
			data.putString("lableid", labelId);
			data.putString("categorypcode", categoryPCode);
			data.putString("categoryccode", categoryCCode);

			// order keeps its default of -1 here. opttype is 2 on this screen, while
			// EffectResultActivity passes 1.
			data.putInt("order", order);
			data.putInt("opttype", 2);
			if (flag == 100) {
				data.putInt("flag", 100);
			}
			data.toString();
			// Arguments are set before commit, so the fragment has them when it is created.
			courseFragment.setArguments(data);

			transaction.commit();

			// Both lists start empty and are held by their adapters. The adapter is given mode 1
			// for area and 2 for category.
			areaItems = new ArrayList<CourseLabel>();
			areaAdapter = new CategoryAdapter(this, areaItems, 1);
			areaListView.setAdapter(areaAdapter);

			categoryItems = new ArrayList<CourseLabel>();
			categoryAdapter = new CategoryAdapter(this, categoryItems, 2);
			categoryListView.setAdapter(categoryAdapter);
		} catch (Exception e) {
			LogUtils.error(e);
		}

	}

	/**
	 * Saves q, reloads the full history and pushes it to the adapter. filterPanel is hidden only
	 * when the reloaded list is null or empty; this method never shows it.
	 */
	public final void saveSearchHistory(String q) {
		try {
			historyStore.save(q);
			historyList = historyStore.queryHistory();
			historyAdapter.updateData(historyList);
			if (historyList == null || historyList.isEmpty()) {
				filterPanel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Does nothing when the window is null or not showing.
	 */
	static void dismissPopup(PopupWindow window) {
		try {
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Shows the popup under areaAnchor and dims the activity window to alpha 0.5; this method does
	 * not restore the alpha.
	 */
	static void showPopup(CourseListActivity activity, PopupWindow window) {
		try {
			if (window != null && !window.isShowing()) {
				window.showAsDropDown(activity.areaAnchor, 0, 0);
				// 弹出窗口时让背景变暗
				WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
				attributes.alpha = 0.5f;
				activity.getWindow().setAttributes(attributes);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Builds the same keys as initData except "opttype" and "flag", using the activity's current
	 * values. It has no try block, so an exception from courseFragment.refresh reaches the caller.
	 */
	static void refreshCourseList(CourseListActivity activity) {
		Bundle data = new Bundle();
		data.putString("keyword", activity.keyword);
		data.putString("areacode", activity.areaCode);
		data.putString("businesscode", activity.businessCode);
		data.putString("nearscope", activity.nearScope);
		data.putString("lableid", activity.labelId);
		data.putString("categorypcode", activity.categoryPCode);
		data.putString("categoryccode", activity.categoryCCode);
		data.putInt("order", activity.order);
		data.toString();
		activity.courseFragment.refresh(data);
	}

	/*
	 * 初始化事件监听==============================================================
	 */
	@Override
	protected final void initListeners() {
		// Each listener gets this activity and works through its package-visible fields.
		try {
			searchButton.setOnClickListener(new SearchButtonClickListener(this));

			searchInput.addTextChangedListener(new SearchTextWatcher2(this));
			searchInput.setOnTouchListener(new SearchTouchListener2(this));
			searchInput.setOnClickListener(new SearchInputClickListener(this));

			clearHistoryButton.setOnClickListener(new ClearHistoryClickListener(this));
			historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
			searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

			cancelButton.setOnClickListener(new CancelClickListener(this));

			areaAnchor.setOnClickListener(new AreaTabClickListener(this));
			areaTab.setOnClickListener(new CategoryTabClickListener(this));
			categoryTab.setOnClickListener(new FilterContainerClickListener(this));

			// Runs when the popup closes, whether it was dismissed by code or by a touch outside
			// it.
			dropdownPopup.setOnDismissListener(new PopupDismissListener(this));

			areaListView.setOnItemClickListener(new AreaItemClickListener2(this));
			categoryListView.setOnItemClickListener(new CategoryItemClickListener2(this));
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the exit animation after the base class has handled the back press.
		overridePendingTransition(R.anim.noramlquit, R.anim.noramlout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_course_list);
			initViews();
			initData();
			initListeners();

			// Paired with unregisterReceiver in onDestroy; it listens for the "city" and
			// "category" actions.
			cityCategoryReceiver = new CityCategoryReceiver2(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.city");
			filter.addAction("cn.melnotec.traindd.category");
			registerReceiver(cityCategoryReceiver, filter);

		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cityCategoryReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// A first back press, not an auto-repeat, closes a visible filterPanel and is
			// consumed; otherwise the base class handles the key.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && filterPanel.getVisibility() == View.VISIBLE) {
				filterPanel.setVisibility(View.GONE);
				return true;
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the statistics page timing that onResume starts under the same page name.
		StatService.onPageEnd(this, "课程列表页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "课程列表页");
	}

	/**
	 * Sort order sent as "order" to the fragment; -1 until changed.
	 */
	int order = -1;
}
