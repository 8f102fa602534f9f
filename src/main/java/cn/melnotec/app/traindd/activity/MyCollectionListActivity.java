/*
 * Lists a user's collected courses, titled as the signed-in user's or another user's by comparing
 * the intent's "userid" with the session user. initData starts MyCollectionListLoader on the
 * thread pool, then creates the list and adapter and sets pageNumber to 1. handleListResult turns
 * response.data.Rows into CourseItem objects with label lists, clearing on page 1 and appending
 * otherwise. It keeps data.Total in totalCount and sets hasMore from it.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseListAdapter2;
import cn.melnotec.app.traindd.constant.RequestConstant;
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
 * 我的收藏列表页
 */
public class MyCollectionListActivity extends BaseActivity {
	private Button backButton;
	private TextView titleText;
	PullToRefreshListView pullToRefreshView;
	private ListView listView;
	String currentUserId;
	String targetUserId;
	Map<String, Object> response;

	CourseListAdapter2 adapter;
	List<CourseItem> collectionList;

	/**
	 * Request address for the collection list, built on RequestConstant.baseUrl.
	 */
	String collectionListUrl = RequestConstant.baseUrl + "members/findMemberCollectionList.do";
	boolean hasMore = false;

	protected int pageNumber;
	/**
	 * Kept across responses, so a failed response reuses the previous Total in the hasMore check.
	 */
	int totalCount;
	Handler handler = new MyCollectionListHandler(this);

	/**
	 * The hasMore check and the adapter update sit outside the success branch, so they also run
	 * when response is null or its code isn't "1". With 10 items held and totalCount 25, hasMore
	 * becomes true; after a failed first load, 0 of 0 gives false.
	 */
	static void handleListResult(MyCollectionListActivity activity) {
		// Called outside the try block, so the spinner stops before any parsing can fail.
		activity.pullToRefreshView.onRefreshComplete();
		try {
			if (activity.response != null && !"".equals(activity.response) && "1".equals(activity.response.get("code"))) {
				if (activity.pageNumber == 1 && activity.collectionList != null) {
					activity.collectionList.clear();
				}
				Map data = (Map) activity.response.get("data");
				activity.totalCount = StringUtils.toInt(data.get("Total"));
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
					item.setPrice(StringUtils.toStr(row.get("price")));
					item.setAvgscore(StringUtils.toStr(row.get("avgscore")));
					item.setStartdate(StringUtils.toStr(row.get("startdate")));
					item.setActdate(StringUtils.toStr(row.get("actdate")));
					item.setIssignup(StringUtils.toStr(row.get("issignup")));
					item.setType(StringUtils.toStr(row.get("type")));
					// Only labels are read for collection rows; no comp list is built here.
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
					activity.collectionList.add(item);
				}
				new StringBuilder("当前页数据条数：").append(activity.collectionList.size());
			}
			if (activity.collectionList.size() < activity.totalCount) {
				activity.hasMore = true;
			} else {
				activity.hasMore = false;
			}
			activity.adapter.updateData(activity.collectionList);
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	final void loadCollectionList() {
		ThreadPoolUtils
				.getThreadPool()
				.execute(
						new MyCollectionListLoader(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected final void initViews() {
		try {
			backButton = (Button) findViewById(R.id.btn_collection_back);
			titleText = (TextView) findViewById(R.id.title_text);
			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.collection_listview);
			listView = pullToRefreshView.getRefreshableView();
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initData() {
		// There is no login redirect on this page. The title test compares currentUserId with
		// targetUserId, which stays null without a userid extra and so selects the other-user
		// title.
		currentUserId = sessionManager.getUserId();
		Bundle initedValue = getIntent().getBundleExtra("initValues");
		if (initedValue != null
				&& initedValue.containsKey("userid")) {
			targetUserId = initedValue.getString("userid");
		}
		if (currentUserId.equals(targetUserId)) {
			titleText.setText("我的收藏");
		} else {
			titleText.setText("TA的收藏");
		}
		// The loader is started before collectionList and the adapter are created just below.
		loadCollectionList();
		collectionList = new ArrayList<CourseItem>();
		adapter = new CourseListAdapter2(context, collectionList, false, null);
		listView.setAdapter(adapter);
		pullToRefreshView.setRefreshing();
		pageNumber = 1;
	}

	@Override
	protected final void initListeners() {
		backButton.setOnClickListener(new MyCollectionBackListener(this));
		// Item clicks go to MyCollectionItemClickListener, which is given this activity.
		listView.setOnItemClickListener(new MyCollectionItemClickListener(
				this));
		pullToRefreshView
				.setOnRefreshListener(new MyCollectionRefreshListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计页面结束
		StatService.onPageEnd(this, "我的收藏列表页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计页面开始
		StatService.onPageStart(this, "我的收藏列表页");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_backward_enter,
				R.anim.activity_backward_exit);
	}
}
