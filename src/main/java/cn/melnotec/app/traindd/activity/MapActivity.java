/*
 * Shows a map screen with a paged course list and a category and price filter popup. initViews
 * finds the views and builds a half-screen filter popup. initData resets paging to page 1, shows
 * the range label, runs LoadDataTask on the shared thread pool, and then attaches empty label
 * lists to two CourseListAdapter instances. bindCourseData is a static entry point: it turns the
 * raw response held in resultMap into CourseItem objects and updates the paging controls. Because
 * it touches views, it has to run on the main thread. The map view is forwarded resume and pause.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.dao.CategoryDao;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseListAdapter;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mapapi.map.MapView;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapActivity extends BaseActivity {
	private MyApplication app;
	private MapView mapView = null;
	
	TextView popMatchView, popPeriodsView, teacherView, popAddressView,
			previousView;
	TextView popScoreView, popLabelView1, popLabelView2, popLabelView3,
			popLabelView4, popDetailView;
	RatingBar ratingBar;
    private Button backButton, filterButton;
    private TextView filterView;
    private TextView cancelFilterView;
    private TextView countView;
	/**
	 * 1-based page number used in both the range label and the hasMore calculation.
	 */
	protected int pageNo = 1;
	List<CourseItem> courses;
	/**
	 * Raw response read by bindCourseData, expected to hold "code" and a "data" map with "Total"
	 * and "Rows".
	 */
	Map<String, Object> resultMap;
	private CategoryDao categoryDao;
	/**
	 * 1-based inclusive bounds of the current page shown in countView, for example 11 and 20 on
	 * page 2.
	 */
	private int firstIndex, lastIndex;
	int totalCount;
	int pageSize = 10;
    private PopupWindow filterPopup;
    private ListView subCategoryListView;
    private ListView priceListView;
    private CourseListAdapter subCategoryAdapter;
    private CourseListAdapter priceAdapter;
	private List<CourseLabel> subCategories;
	private List<CourseLabel> prices;
	private int selectedPosition = 0;
    private String fromPage; // 课程来自的页面
    TextView nextView;
    String category;
	String keyword;
    View popView = null;
    /**
     * True while rows remain beyond the current page; it decides whether the next-page view is
     * shown.
     */
    boolean hasMore = false;

    Handler handler = new MapHandler(MapActivity.this);

	// 解析课程列表结果，并刷新分页状态
	@SuppressWarnings("unchecked")
	static void bindCourseData(MapActivity activity) {
		try {
			if (activity.resultMap != null && !"".equals(activity.resultMap)) {
				if ("1".equals(activity.resultMap.get("code"))) {
					// Clears the previous page first, so courses holds only the rows of this
					// response.
					if (activity.courses != null && activity.courses.size() > 0) {
						activity.courses.clear();
					}
					Map<String, Object> data = (Map<String, Object>) activity.resultMap
							.get("data");
					activity.totalCount = StringUtils.toInt(data.get("Total"));
					// A zero total shows a toast but keeps going, so the paging views still get
					// updated.
					if (activity.totalCount == 0) {
						ToastUtils.show(activity.context, 2131362037);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					// Rows must be non-null and every row needs a "lablelist" list; a missing one
					// throws and ends parsing at that row.
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> row = rows.get(i);
						CourseItem course = new CourseItem();
						course.setId(StringUtils.valueOf(row.get("id")));
						course.setIcon(StringUtils.valueOf(row.get("icon")));
						course.setName(StringUtils.valueOf(row.get("name")));
						course.setCode(StringUtils.valueOf(row.get("code")));
						course.setIssj(StringUtils.valueOf(row.get("issj")));
						course.setIsStar(StringUtils.valueOf(row.get("isstar")));
						course.setPrice(StringUtils.valueOf(row.get("price")));
						course.setAvgScore(StringUtils.valueOf(row.get("avgscore")));
						course.setCode(StringUtils.valueOf(row.get("scope")));
						course.setStartDate(StringUtils.valueOf(row.get("startdate")));
						course.setLng(StringUtils.valueOf(row.get("lng")));
						course.setLat(StringUtils.valueOf(row.get("lat")));
						List<Map<String, Object>> labelRows = (List<Map<String, Object>>) row
								.get("lablelist");
						List<CourseLabel> labels = new ArrayList<CourseLabel>();
						for (int j = 0; j < labelRows.size(); j++) {
							// Each label's fields sit inside a nested "properties" map instead of
							// directly on the row.
							Map<String, Object> properties = (Map<String, Object>) labelRows
									.get(j).get("properties");
							CourseLabel label = new CourseLabel();
							label.setId(StringUtils.valueOf(properties.get("id")));
							label.setName(StringUtils.valueOf(properties.get("name")));
							label.setIcon(StringUtils.valueOf(properties.get("icon")));
							labels.add(label);
						}
						course.setLabels(labels);
						activity.courses.add(course);
					}
					new StringBuilder("当前页数据条数：").append(activity.courses.size());
					// For example, pageNo 2, pageSize 10, 10 rows and total 25 gives 10 + 10 = 20
					// < 25, so hasMore is true; with total 20 the sum equals the total and hasMore
					// is false.
					if ((activity.pageNo - 1) * activity.pageSize
							+ activity.courses.size() < activity.totalCount) {
						activity.hasMore = true;
					} else {
						activity.hasMore = false;
					}
					// The popup layout is inflated again on every bind, and all its view
					// references are replaced with the new ones.
					activity.popView = activity.getLayoutInflater().inflate(
							2130903111, null);
					activity.popMatchView = (TextView) activity.popView.findViewById(2131165663);
					activity.teacherView = (TextView) activity.popView.findViewById(2131165662);
					activity.ratingBar = (RatingBar) activity.popView.findViewById(2131165664);
					activity.popScoreView = (TextView) activity.popView.findViewById(2131165665);
					activity.popAddressView = (TextView) activity.popView.findViewById(2131165666);
					activity.popPeriodsView = (TextView) activity.popView.findViewById(2131165668);
					activity.popLabelView1 = (TextView) activity.popView.findViewById(2131165669);
					activity.popLabelView2 = (TextView) activity.popView.findViewById(2131165670);
					activity.popLabelView3 = (TextView) activity.popView.findViewById(2131165671);
					activity.popLabelView4 = (TextView) activity.popView.findViewById(2131165672);
					activity.popDetailView = (TextView) activity.popView.findViewById(2131165768);
					if (activity.hasMore) {
						activity.nextView.setVisibility(View.VISIBLE);
					} else {
						activity.nextView.setVisibility(View.INVISIBLE);
					}
					// The previous-page view is shown only after page 1; both branches return, so
					// the toasts below are reached only on failure.
					if (activity.pageNo > 1) {
						activity.previousView.setVisibility(View.VISIBLE);
						return;
					}
					activity.previousView.setVisibility(View.INVISIBLE);
					return;
				}
				ToastUtils.show(activity.context, 2131362036);
			} else {
				ToastUtils.show(activity.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			app = MyApplication.getInstance();
			setContentView(R.layout.activity_map);
			initViews();
			initData();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initViews() {
		try {
            backButton = (Button) findViewById(R.id.bt_back);
            filterButton = (Button) findViewById(R.id.bt_filter);
            // 筛选结果
            filterView = (TextView) findViewById(R.id.tv_filter);
            // 取消筛选
            cancelFilterView = (TextView) findViewById(R.id.tv_cancel_filter);
            // 课程数量
            countView = (TextView) findViewById(R.id.tv_count);
            // 上一页
            previousView = (TextView) findViewById(R.id.tv_previous);
            // 下一页
            nextView = (TextView) findViewById(R.id.tv_next);
            previousView.setVisibility(View.INVISIBLE);
            nextView.setVisibility(View.INVISIBLE);
			mapView = (MapView) findViewById(R.id.bmapView);
		
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			View popupView = LayoutInflater.from(context).inflate(
					R.layout.popup_filter, null);
            // The filter popup is half the screen in each direction; the soft-input mode makes it
            // resize when a keyboard appears.
            filterPopup = new PopupWindow(popupView, displayMetrics.widthPixels / 2,
                    displayMetrics.heightPixels / 2);
            filterPopup.setFocusable(true);
            filterPopup.setBackgroundDrawable(new BitmapDrawable());
            filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            subCategoryListView = (ListView) popupView
					.findViewById(R.id.lvSubCategory);
            priceListView = (ListView) popupView
					.findViewById(R.id.lvPrice);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initData() {
		try {
			Intent intent = this.getIntent();
			if (intent != null) {
				fromPage = intent.getStringExtra("frompage");
			}
            categoryDao = new CategoryDao(context);

			courses = new ArrayList<CourseItem>();
			pageNo = 1;
			// On page 1 these come out to 1 and 10, so the label reads from 1 to 10 before any
			// data arrives.
			firstIndex = (pageNo - 1) * pageSize + 1;
			lastIndex = pageNo * pageSize;
            countView.setText("第" + firstIndex + "-" + lastIndex + "个");
			LoadDataTask loadDataTask = new LoadDataTask(MapActivity.this);
			// The course request runs on a pool thread, keeping network work off the main thread.
			ThreadPoolUtils.getExecutor().execute(loadDataTask);
			
			
			subCategories = new ArrayList<CourseLabel>();
			// Both adapters start with empty lists; the last argument differs between them, 1 for
			// the sub-category list and 2 for the price list.
			subCategoryAdapter = new CourseListAdapter(this, subCategories, 1);
			subCategoryListView.setAdapter(subCategoryAdapter);
			
			prices = new ArrayList<CourseLabel>();
			priceAdapter = new CourseListAdapter(this, prices, 2);
			priceListView.setAdapter(priceAdapter);
			
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	protected final void initListeners() {

	}

	@Override
	protected void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
		StatService.onPageStart(MapActivity.this, "地图列表页");
	}

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
		StatService.onPageEnd(MapActivity.this, "地图列表页");
	}
}
