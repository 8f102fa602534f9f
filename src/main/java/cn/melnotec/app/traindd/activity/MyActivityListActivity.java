/*
 * Lists the activities a user signed up for, with the signed-in user's title or another user's
 * title depending on the "userid" in the intent's initValues bundle. initData requires a logged-in
 * user, builds the adapter and list, shows the refresh spinner and starts loading page 1 through
 * MyActivityListLoader on the thread pool. handleListResult turns response.data.Rows into
 * CourseItem objects, each with its label and comp lists. It clears the list on page 1 and appends
 * on later pages, then recomputes hasMore against data.Total. pageNumber, hasMore, activityList
 * and response are package-visible state shared by these steps.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ActivityListAdapter;
import cn.melnotec.app.traindd.model.CompItem;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.model.LabelItem;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的报名列表页/TA的报名列表页
 */
public class MyActivityListActivity extends BaseActivity {

	private Button backButton;
	private TextView titleText;
	PullToRefreshListView pullToRefreshView;
	private ListView listView;

	List<CourseItem> activityList;
	ActivityListAdapter adapter;
	String currentUserId;
	String targetUserId;
	Map<String, Object> response;

	View emptyView;
	ImageView emptyImage;

	protected int pageNumber;
	boolean hasMore = false;
	Handler handler = new MyActivityListHandler(this);

	/**
	 * Builds the list from response and hands the whole accumulated list to the adapter. hasMore
	 * stays true while fewer items are held than data.Total: 20 held of Total 45 gives true, while
	 * 45 of 45 gives false. A null response switches the empty view to the error image. A code
	 * other than "1" leaves the list and hasMore as they were.
	 */
	static void handleListResult(MyActivityListActivity activity) {
		try {
			// Stops the pull-to-refresh spinner before any parsing, so it stops on every path.
			activity.pullToRefreshView.onRefreshComplete();
			if (activity.response != null && !"".equals(activity.response)) {
				if ("1".equals(activity.response.get("code"))) {
					if (activity.pageNumber == 1 && activity.activityList != null) {
						activity.activityList.clear();
					}
					Map data = (Map) activity.response.get("data");
					int totalCount = StringUtils.toInt(data.get("Total"));
					// A Total of 0 switches the empty view to the no-data image; the rows loop
					// still runs over whatever Rows holds.
					if (totalCount == 0) {
						activity.emptyImage.setImageResource(R.drawable.empty_data);
						activity.pullToRefreshView.setEmptyView(activity.emptyView);
					}
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map row = (Map) rows.get(i);
						CourseItem item = new CourseItem();
						item.setId(StringUtils.toStr(row.get("id")));
						item.setIcon(StringUtils.toStr(row.get("icon")));
						item.setSicon(StringUtils.toStr(row.get("sicon")));
						item.setName(StringUtils.toStr(row.get("name")));
						item.setCode(StringUtils.toStr(row.get("code")));
						item.setIssj(StringUtils.toStr(row.get("issj")));
						item.setIsstar(StringUtils.toStr(row.get("isstar")));
						item.setPrice(StringUtils.toStr(row.get("price")));
						item.setAvgscore(StringUtils.toStr(row.get("avgscore")));
						item.setCode(StringUtils.toStr(row.get("scope")));
						item.setStartdate(StringUtils.toStr(row.get("startdate")));
						item.setActdate(StringUtils.toStr(row.get("actdate")));
						item.setType(StringUtils.toStr(row.get("type")));
						item.setIssignup(StringUtils.toStr(row.get("issignup")));
						// Each entry in lablelist and complist keeps its fields under a nested
						// "properties" map.
						List labelRows = (List) row.get("lablelist");
						List<LabelItem> labels = new ArrayList<>();
						for (int j = 0; j < labelRows.size(); j++) {
							Map properties = (Map) ((Map) labelRows.get(j)).get("properties");
							LabelItem label = new LabelItem();
							label.setId(StringUtils.toStr(properties.get("id")));
							label.setName(StringUtils.toStr(properties.get("name")));
							label.setIcon(StringUtils.toStr(properties.get("icon")));
							labels.add(label);
						}
						item.setLabelList(labels);
						List compRows = (List) row.get("complist");
						List<CompItem> comps = new ArrayList<>();
						for (int j = 0; j < compRows.size(); j++) {
							Map properties = (Map) ((Map) compRows.get(j)).get("properties");
							CompItem comp = new CompItem();
							comp.setName(StringUtils.toStr(properties.get("name")));
							comp.setId(StringUtils.toStr(properties.get("id")));
							comps.add(comp);
						}
						item.setCompList(comps);
						activity.activityList.add(item);
					}
					new StringBuilder("当前页数据条数：").append(activity.activityList.size());
					if (activity.activityList.size() < totalCount) {
						activity.hasMore = true;
					} else {
						activity.hasMore = false;
					}
					// The adapter receives the full list across pages, not just the rows from this
					// response.
					activity.adapter.updateData(activity.activityList);
					return;
				}
			} else {
				activity.emptyImage.setImageResource(R.drawable.empty_error);
				activity.pullToRefreshView.setEmptyView(activity.emptyView);
			}
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	/**
	 * Only schedules the loader; the list changes later, in handleListResult.
	 */
	final void loadActivityList() {
		ThreadPoolUtils
				.getThreadPool()
				.execute(
						new MyActivityListLoader(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_myactivitylist);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initViews() {
		try {
			backButton = (Button) findViewById(R.id.btn_back);
			titleText = (TextView) findViewById(R.id.title_text);
			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pulltorefreshview);
			listView = pullToRefreshView.getRefreshableView();
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.myfired_empty, null);
			emptyImage = (ImageView) emptyView.findViewById(R.id.emptyImage);
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initData() {
		try {
			// Without a logged-in user the page redirects to login and creates no list or adapter.
			currentUserId = sessionManager.getUserId();
			if (StringUtils.isEmpty(currentUserId)) {
				navigateToLogin();
			} else {
				activityList = new ArrayList<CourseItem>();
				Bundle initedValue = getIntent().getBundleExtra("initValues");
				if (initedValue != null
						&& initedValue.containsKey("userid")) {
					targetUserId = initedValue.getString("userid");
				}
				// targetUserId stays null when the bundle has no userid, which gives the
				// other-user title and passes false to the adapter.
				if (currentUserId.equals(targetUserId)) {
					adapter = new ActivityListAdapter(context, activityList,
							listView, true);
					titleText.setText("我的报名");
				} else {
					titleText.setText("TA的报名");
					adapter = new ActivityListAdapter(context, activityList,
							listView, false);
				}
				listView.setAdapter(adapter);
				// The spinner is shown and pageNumber is set to 1 before loading, so the first
				// result clears the list rather than appending.
				pullToRefreshView.setRefreshing();
				pageNumber = 1;
				loadActivityList();
			}
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initListeners() {
		try {
			backButton.setOnClickListener(new MyActivityListBackListener(this));
			pullToRefreshView
					.setOnRefreshListener(new MyActivityListRefreshListener(this));
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected void onPause() {
		// The page name for stats depends on whether the list is the user's own, with the same
		// test as in onResume.
		super.onPause();
		// 百度统计页面结束
		if (currentUserId.equals(targetUserId))
			StatService.onPageEnd(this, "我报名的活动列表页");
		else
			StatService.onPageEnd(this, "TA报名的活动列表页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计页面开始
		if (currentUserId.equals(targetUserId))
			StatService.onPageStart(this, "我报名的活动列表页");
		else
			StatService.onPageStart(this, "TA报名的活动列表页");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_backward_enter,
				R.anim.activity_backward_exit);
	}
}
