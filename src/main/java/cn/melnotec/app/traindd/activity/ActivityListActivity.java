/*
 * Activity list screen with a search box and two filter dropdowns above an ActivityListFragment.
 * onCreate runs initViews, initData and initListeners in that order, then registers
 * CityCategoryReceiver for the city and category broadcast actions; onDestroy unregisters it.
 * initData shows the saved search history in the result list, adds the list fragment with the
 * current filter fields as arguments, and gives the area and category lists empty adapters. The
 * filter fields (keyword, area, business, near scope, label, category codes and sort order) are
 * shared state that reloadFragment packs into a bundle for the fragment.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.dao.SearchHistoryDao;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CategoryAdapter;
import cn.melnotec.app.traindd.adapter.SearchHistoryAdapter;
import cn.melnotec.app.traindd.fragment.ActivityListFragment;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @TableName: ActivityListActivity
 * @Description: 活动列表
 */
public class ActivityListActivity extends BaseFragmentActivity{
	/**
	 * While this is visible the back key only hides it and stays on the screen (see onKeyDown).
	 */
	public LinearLayout historyContainer;
	AutoCompleteTextView searchView;
	SearchHistoryAdapter historyAdapter;
	private ListView resultListView;
	private Button backButton, searchButton;
	Button filterButton;
	LinearLayout areaFilterLayout;
	private LinearLayout categoryFilterLayout;
	TextView areaLabel, categoryLabel;
	PopupWindow filterPopup;
	private ListView areaListView, categoryListView;
	LinearLayout areaTabLayout, categoryTabLayout;
	CategoryAdapter areaAdapter, categoryAdapter;
	List<CourseLabel> areaItems, categoryItems;
	/**
	 * Clears the box, sets the text and puts the cursor at its end, so "java" leaves the cursor at
	 * index 4. With null text the length call throws inside the try and the exception is only
	 * logged.
	 */
	public final void setSearchText(String text){
		try {
			searchView.getText().clear();
			searchView.setText(text);
			searchView.setSelection(text.length());
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	SearchHistoryDao historyDao;
	List<String> historyList; //搜索历史记录
	Drawable dropdownIcon; 
	ActivityListFragment listFragment;
	String keyword;
	String areaCode;
	String businessCode;
	String nearScope;
	String labelId;
	String categoryParentCode;
	String categoryChildCode;
	CategoryDao areaDao;
	int page = 1;
	boolean firstLoad = true;
	int areaPosition = 0;
	int categoryPosition = 0;
	/**
	 * Sent to the fragment as "order" and starts at -1.
	 */
	int sortOrder = -1;
	
	/** 关闭弹窗 */
	static void dismissPopup(PopupWindow window) {
		// Does nothing for a null or already hidden window, and exceptions are logged rather than
		// thrown.
		try {
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/** 在筛选栏下方显示弹窗并使背景变暗 */
	static void showPopup(ActivityListActivity activity, PopupWindow window) {
		try {
			if (window != null && !window.isShowing()) {
				// Anchors the popup directly below the area filter bar with no offset, then dims
				// the window behind it to half opacity.
				window.showAsDropDown(activity.areaFilterLayout, 0, 0);
				WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
				attributes.alpha = 0.5F;
				activity.getWindow().setAttributes(attributes);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/** 按当前筛选条件刷新列表 */
	static void reloadFragment(ActivityListActivity activity) {
		// Uses the same filter keys as initData but leaves out "opttype" and "type". The keys are
		// spelled exactly as in initData, so changing one in only one place would make the two
		// calls disagree.
		Bundle bundle = new Bundle();
		bundle.putString("keyword", activity.keyword);
		bundle.putString("areacode", activity.areaCode);
		bundle.putString("businesscode", activity.businessCode);
		bundle.putString("nearscope", activity.nearScope);
		bundle.putString("lableid", activity.labelId);
		bundle.putString("categorypcode", activity.categoryParentCode);
		bundle.putString("categoryccode", activity.categoryChildCode);
		bundle.putInt("order", activity.sortOrder);
		bundle.toString();
		// Depends on listFragment, which initData creates, so this must not run before initData.
		activity.listFragment.refresh(bundle);
	}
	
	@Override
	protected final void initViews() {
		try {
			historyContainer = (LinearLayout) findViewById(R.id.container_search_history);
			searchView = (AutoCompleteTextView) findViewById(R.id.edit_search);
			dropdownIcon = getResources().getDrawable(R.drawable.ic_trending_down_black);
			resultListView = (ListView) findViewById(R.id.list_search_result);
			searchButton = (Button) findViewById(R.id.btn_search);
			backButton = (Button) findViewById(R.id.btn_back);
			filterButton = (Button) findViewById(R.id.btn_filter);
			areaFilterLayout = (LinearLayout) findViewById(R.id.container_city_filter);
			categoryFilterLayout = (LinearLayout) findViewById(R.id.container_category_filter);
			areaLabel = (TextView) findViewById(R.id.label_city_filter);
			categoryLabel = (TextView) findViewById(R.id.label_category_filter);
			
			//设置弹窗大小
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			View filterView = LayoutInflater.from(context).inflate(R.layout.popup_filter, null);
			// Height is half the screen height, for example 960 on a 1920-pixel-high display;
			// width wraps the content.
			filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.WRAP_CONTENT, dm.heightPixels / 2);
			// Focusable, together with the background drawable set next, lets a touch outside the
			// popup or the back key close it.
			filterPopup.setFocusable(true);
			filterPopup.setBackgroundDrawable(new BitmapDrawable()); 
			filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			areaListView = (ListView) filterView.findViewById(R.id.list_area_filter);
			categoryListView = (ListView) filterView.findViewById(R.id.list_category_filter);
			areaTabLayout = (LinearLayout) filterView.findViewById(R.id.container_area_filter);
			categoryTabLayout = (LinearLayout) filterView.findViewById(R.id.container_category_filter_right);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initData() {
		try {
			historyDao = new SearchHistoryDao(context);
			// At start the result list view shows the saved history through historyAdapter.
			historyList = historyDao.findAll();
			historyAdapter = new SearchHistoryAdapter(context, historyList);
			resultListView.setAdapter(historyAdapter);
			areaDao = new CategoryDao(context);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			listFragment = new ActivityListFragment();
			// The fragment goes into the R.id.activities_list container. Its arguments are set
			// before the commit below, because arguments cannot be set once the fragment is
			// attached.
			fragmentTransaction.add(R.id.activities_list, listFragment);
			Bundle bundle = new Bundle();
			// Every filter field is still null and the order is -1 here, so the fragment first
			// receives null filters.
			bundle.putString("keyword", keyword);
			bundle.putString("areacode", areaCode);
			bundle.putString("businesscode", businessCode);
			bundle.putString("nearscope", nearScope);
			bundle.putString("lableid", labelId);
			bundle.putString("categorypcode", categoryParentCode);
			bundle.putString("categoryccode", categoryChildCode);
			bundle.putInt("order", sortOrder);
			// "opttype" 2 and "type" 1 appear only in this first bundle, never in the one
			// reloadFragment builds.
			bundle.putInt("opttype", 2);
			bundle.putInt("type", 1);
			bundle.toString();
			listFragment.setArguments(bundle);
			fragmentTransaction.commit();
			areaItems = new ArrayList<CourseLabel>();
			// The third argument, 1 for area and 2 for category, goes to CategoryAdapter
			// unchanged. Both lists start empty.
			areaAdapter = new CategoryAdapter(this, areaItems, 1);
			areaListView.setAdapter(areaAdapter);
			categoryItems = new ArrayList<CourseLabel>();
			categoryAdapter = new CategoryAdapter(this, categoryItems, 2);
			categoryListView.setAdapter(categoryAdapter);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	public final void addSearchHistory(String string) {
		try {
			// Saves the string, then reloads the whole history from the DAO so the adapter shows
			// exactly what is stored. The container is hidden only when the reloaded list is null
			// or empty; this method never shows it.
			historyDao.save(string);
			historyList = historyDao.findAll();
			historyAdapter.setData(historyList);
			if (historyList == null || historyList.isEmpty()) {
				historyContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initListeners() {
		try {
			backButton.setOnClickListener(new BackClickListener(this));
			searchView.addTextChangedListener(new SearchTextWatcher(this));
			searchView.setOnTouchListener(new SearchTouchListener(this));
			searchView.setOnClickListener(new SearchClickListener(this));
			searchButton.setOnClickListener(new SearchButtonListener(this));
			resultListView.setOnItemClickListener(new ResultItemClickListener(this));
			searchView.setOnEditorActionListener(new SearchEditorListener(this));
			filterButton.setOnClickListener(new FilterClickListener(this));
			areaFilterLayout.setOnClickListener(new CityClickListener(this));
			categoryFilterLayout.setOnClickListener(new CategoryClickListener(this));
			filterPopup.setOnDismissListener(new FilterDismissListener(this));
			areaListView.setOnItemClickListener(new AreaItemClickListener(this));
			categoryListView.setOnItemClickListener(new CategoryItemClickListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	private CityCategoryReceiver cityReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.list_activities_layout);
			initViews();
			initData();
			initListeners();
			// Registered after setup so that broadcasts for the two actions arrive once the views
			// and lists exist.
			cityReceiver = new CityCategoryReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.city");
			filter.addAction("cn.melnotec.traindd.category");
			registerReceiver(cityReceiver, filter);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		try {
			// Only the first back event is handled here; repeats from a held key go straight to
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// The first back press closes the history panel and consumes the event, and a
				// second press then leaves the screen.
				if (historyContainer.getVisibility() == View.VISIBLE) {
					historyContainer.setVisibility(View.GONE);
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new ListHandler(this);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(cityReceiver);
	}

	/////////////////////////////////////百度统计   start/////////////////////////////////////
	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPageEnd(this, "活动列表页");
	}

	@Override
	protected void onResume() {
		// Pairs with the page-end event in onPause under the same page name.
		super.onResume();
		//百度统计
		StatService.onPageStart(this, "活动列表页");
	}
	/////////////////////////////////////百度统计    end /////////////////////////////////////
}
