/*
 * Shows, in a pull-to-refresh list, the users returned for the course id passed in the
 * "initValues" bundle. initData builds the adapter over userList, starts the refresh indicator,
 * sets pageIndex to 1 and queues a load on the shared thread pool. handleUserList then reads
 * responseData, stops the indicator, clears old rows only for page 1, appends the parsed rows and
 * sets hasMore by comparing the held count with the server Total.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.bean.ActivityComponent;
import cn.melnotec.app.traindd.adapter.UserListAdapter;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*=====================================================================

          文件名称: UserActivitysListActivity.java
          功能说明:  用户列表 
=======================================================================*/
public class UserActivitysListActivity extends BaseActivity
{
	
	/*---------------------------------Variable Declare Start---------------------------------------*/
	private Button backButton;
	private ListView innerListView;
	PullToRefreshListView refreshListView;
	
	/**
	 * The adapter and userList share one list instance, created in initData.
	 */
	UserListAdapter userAdapter;
	Map<String, Object> responseData;
	List<ActivityComponent> userList;
	
	String courseId;
	/**
	 * pageIndex starts at 1 and decides whether old rows are cleared; totalCount holds the server
	 * Total used to compute hasMore.
	 */
	int pageIndex = 1, totalCount;
	boolean hasMore = false;
	
	//Handler
	Handler uiHandler = new UserListHandler(this);
	/*---------------------------------Variable Declare End---------------------------------------*/
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 // Setup failures are only logged; initData needs the list view from initViews, so the
		 // order cannot change.
		 try {
			 super.onCreate(savedInstanceState);
			 setContentView(2130903043);
			 
			 initViews();
			 initData();
			 initListeners();
		 }catch (Exception ex) {
			LogUtils.logException(ex);
		 }
	 }

	 @Override
	 protected void onResume() {
		 super.onResume();
		 StatService.onPageStart(this, "\u6d3b\u52a8\u7684\u62a5\u540d\u4eba\u6570\u7684\u5217\u8868\u9875");
	 }
	 
	 @Override
	 protected void onPause() {
		 super.onPause();
		 StatService.onPageEnd(this, "\u6d3b\u52a8\u7684\u62a5\u540d\u4eba\u6570\u7684\u5217\u8868\u9875");
	 }


	 @Override
	 public void onBackPressed() {
		 super.onBackPressed();
		 overridePendingTransition(2130968584, 2130968587);
	 }

	 
	 @Override
	 protected void initViews() {
		 try {
			  backButton = (Button)this.findViewById(R.id.button_back);
			  refreshListView = (PullToRefreshListView)this.findViewById(R.id.customrefresh_listview);
			  // The adapter is attached to this inner ListView, not to the pull-to-refresh
			  // wrapper.
			  innerListView = refreshListView.getRefreshableView();
		 }catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	final void loadUsers() {
		// Each call queues a new task on the shared executor.
		LoadUsersTask loadTask = new LoadUsersTask(this);
		ThreadPoolUtils.getExecutor().execute(loadTask);
	}
	
	@Override
	protected void initData() {
		try {
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid")) {
					this.courseId = (String) bundle.get("courseid");
				}
			}
			// The same list instance goes to the adapter, and handleUserList later passes it back
			// through updateData after filling it.
			userList = new ArrayList<ActivityComponent>();
			userAdapter = new UserListAdapter(context, userList);
			innerListView.setAdapter(userAdapter);
			// 手动刷新
			this.refreshListView.setRefreshing();
			// Reset to 1 before loading, so the handler treats the response as a first page and
			// clears any old rows.
			this.pageIndex = 1;
			loadUsers();
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}
	
	 @Override
	 protected void initListeners() {
		 try {
			backButton.setOnClickListener(new UserListBackClickListener(this));
			refreshListView.setOnRefreshListener(new UserListRefreshListener(this));
		 }catch (Exception ex) {
			 LogUtils.logException(ex);
		 }
	 }

	// 显示加载到的用户列表
	static void handleUserList(UserActivitysListActivity activity) {
		try {
			// The refresh indicator is stopped first, so it ends even on a null or failed
			// response.
			activity.refreshListView.onRefreshComplete();
			if (activity.responseData != null && !"".equals(activity.responseData)) {
				if ("1".equals(activity.responseData.get("code"))) {
					Map data = (Map) activity.responseData.get("data");
					// 第一页时清空旧数据
					if (activity.pageIndex == 1 && activity.userList != null && activity.userList.size() > 0) {
						activity.userList.clear();
					}
					activity.totalCount = StringUtils.getInt(data.get("Total"));
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map row = (Map) rows.get(i);
						ActivityComponent user = new ActivityComponent();
						user.setUserId(StringUtils.getString(row.get("userid")));
						user.setIcon(StringUtils.getString(row.get("uicon")));
						user.setNickname(StringUtils.getString(row.get("nickname")));
						user.setSex(StringUtils.getString(row.get("sex")));
						user.setCreateTime(StringUtils.getString(row.get("createtime")));
						user.setSignNum(StringUtils.getString(row.get("signnum")));
						activity.userList.add(user);
					}
					new StringBuilder("\u5f53\u524d\u9875\u6570\u636e\u6761\u6570\uff1a").append(activity.userList.size());
					// hasMore is true while fewer rows are held than Total, e.g. 20 of 35; 35 of
					// 35 sets it false.
					if (activity.userList.size() < activity.totalCount) {
						activity.hasMore = true;
					} else {
						activity.hasMore = false;
					}
					activity.userAdapter.updateData(activity.userList);
					return;
				}
			} else {
				ToastUtils.showToastRes(activity.context, 2131361879);
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}
}
