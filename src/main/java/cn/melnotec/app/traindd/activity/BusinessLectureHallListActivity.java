/*
 * Lists the merchant's published lecture-hall entries in a pull-to-refresh view, using the same
 * merchant list endpoint as courses but with type 2 and 20 rows per page. setData creates the
 * adapter and loads page 1, and addListeners then connects the publish and back buttons, three row
 * actions (live, hot topics, detail) and the pull gestures. loadData sends a GET whose result
 * MyHttpRequestCallBack returns to handler as message 11; the handler keeps it in hallResult, and
 * activityResultHandle maps each row into a Course and refreshes the adapter. pageNo, total and
 * isMore carry paging state between the pull callbacks and the result handler.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.BusinessLectureHallListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 讲堂商家已发布列表
 */
public class BusinessLectureHallListActivity extends BaseBackActivity {
	private static final String TAG = "BusinessLectureHallListActivity";
	// 大讲堂列表返回
	public final static int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	private ListView lvActivity;
	/**
	 * Response map from the latest list request, assigned by handler right before
	 * activityResultHandle uses it; null when nothing came back.
	 */
	private Map<String, Object> hallResult;
	private BusinessLectureHallListViewAdapter hallAdapter;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Rows shown by hallAdapter; new pages are appended, and it is emptied only when page 1 loads
	 * successfully.
	 */
	private List<Course> activitys;
	/**
	 * 1-based page number sent with each request: set to 1 on pull-down and incremented on
	 * pull-up.
	 */
	private int pageNo = 1;
	/**
	 * Row count reported by the server's Total field, compared with the loaded count to set
	 * isMore.
	 */
	private int total;
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);
			init();
			// Order matters: addListeners registers on hallAdapter, which exists only after
			// setData has run.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.mybusiness_hall);
			btnRight.setVisibility(Button.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_publish);
			lvActivity = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			activitys = new ArrayList<Course>();
			hallAdapter = new BusinessLectureHallListViewAdapter(context,activitys,lvActivity);
			lvActivity.setAdapter(hallAdapter);
			// Puts the list into its refreshing state without scrolling; activityResultHandle
			// calls onRefreshComplete when the response arrives.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// Every callback maps the clicked position to the entry id held by the adapter.
			hallAdapter.setOnLectrueHallClickListener(new BusinessLectureHallListViewAdapter.OnLectureHallClickListener() {
				
				@Override
				public void OnLectureHallLiveClick(int position) {
					//进入直播页面
					String url = RequestConstant.publishBusinessLiveUrl+"&courseid="+hallAdapter.getItem(position).getId(); 
					enterBrowserPage(url);
				}
				
				@Override
				public void OnLectureHallHotClick(int position) {
					//进入热点页面
					String url = RequestConstant.publishBusinessHotUrl+"&courseid="+hallAdapter.getItem(position).getId();
					enterBrowserPage(url);
				}
				
				@Override
				public void OnLectureHallDetailClick(int position) {
					Bundle bundle = new Bundle();
					// Passes the id under "courseid", the same key the course list uses for the
					// same detail screen.
					bundle.putSerializable("courseid", hallAdapter.getItem(position).getId());
					enterPage(ActivityDetailActivity.class,bundle);
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.publishBusinessHallUrl);
				}
			});
			
			/**
			 * 上拉加载和下拉刷新
			 */
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						// Resetting pageNo alone is enough; clearing happens in
						// activityResultHandle once page 1 returns, so old rows remain visible
						// meanwhile.
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// Without a request to finish the pull, message 104 is posted to stop
							// the indicator.
							handler.sendEmptyMessage(104);
						}

					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData() {
		HttpUtils http = new HttpUtils();
		// 正在载入数据
		handler.sendEmptyMessage(101);
		// Keeps cached GET responses for only one second, so a refresh normally reaches the
		// server.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		// Type 2 selects lecture-hall entries from the shared merchant endpoint; the course list
		// sends 0.
		params.addQueryStringParameter("type", "2");
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		//商家大讲堂列表
		String url = RequestConstant.baseUrl + "acts/findMerchantPubActOrCourseList.do";
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
	}

	private void activityResultHandle() {
		try {
			// Ending the refresh first means the indicator stops on every path through this
			// method.
			pullList.onRefreshComplete();
			if (null != hallResult && !"".equals(hallResult)) {
				Object code = hallResult.get("code");
				// Only the string "1" counts as success; everything else shows the load-failure
				// message and keeps the current rows.
				if ("1".equals(code)) {
					Map<String, Object> obj = (Map<String, Object>) hallResult
							.get("data");
					// On page 1 the previous rows are dropped so the response replaces them; later
					// pages append.
					if (pageNo == 1 && activitys != null
							&& activitys.size() > 0) {
						//清空原有数据
						activitys.clear();
					}
					total = StringUtils.toInt(obj.get("Total"));
					LogUtil.i(TAG, total+"<--->");
					// A zero Total switches the empty view to the no-lecture-hall text and image.
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(R.string.mybusiness_hall_no, R.drawable.no_data);
					}
					List<Map<String, Object>> idList = (List<Map<String, Object>>) obj
							.get("Rows");
					for (int i = 0; i < idList.size(); i++) {
						Map<String, Object> idobj = idList.get(i);
						Course activity = new Course();
						activity.setId(StringUtils.toString(idobj.get("id")));//编号
						// Unlike the course list, lecture-hall rows also carry a cover image in
						// icon.
						activity.setIcon(StringUtils.toString(idobj.get("icon")));//封面
						activity.setSicon(StringUtils.toString(idobj.get("sicon")));//标识
						activity.setTitle(StringUtils.toString(idobj.get("name")));//标题
						activity.setDistance(StringUtils.toString(idobj.get("code")));
						activity.setPrice(StringUtils.toString(idobj.get("price")));//价格
						// The scope value is stored through setDistance.
						activity.setDistance(StringUtils.toString(idobj.get("scope")));//课程范围
						String startTime = StringUtils.toString(idobj.get("startdate"));
						if(StringUtils.isEmpty(startTime)){
							// A missing date shows the fixed "notify in advance" text instead of
							// an empty field.
							startTime="提前告知";
						}
						activity.setStartTime(startTime);
						String endTime = StringUtils.toString(idobj.get("actdate"));
						if(StringUtils.isEmpty(endTime)){
							endTime="提前告知";
						}
						activity.setActdate(endTime);
						String address = StringUtils.toString(idobj.get("address"));
						if(StringUtils.isEmpty(address)){
							// Falls back to the city names when the address is empty.
							address=StringUtils.toString(idobj.get("citynames"));
						}
						activity.setAddress(address);//地址
						activity.setIssignup(StringUtils.toString(idobj.get("issignup")));
						activity.setType(StringUtils.toString(idobj.get("type")));
						activity.setIspay(StringUtils.toString(idobj.get("ispay")));
						activity.setIsVip(StringUtils.toString(idobj.get("isprivilege")));//是否是VIP
						activitys.add(activity);
					}
					LogUtil.i(TAG, "当前页数据条数：" + activitys.size());
					// Example: Total 25 gives isMore true after page 1 (20 rows) and false after
					// page 2 (25 rows), after which pull-up shows the no-more message.
					if (activitys.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					/**
					 * 更新adapter数据
					 */
					hallAdapter.updateData(activitys);
				} else {
					Tools.showInfo(context, "加载大讲堂列表失败");
				}
			} else {
				// A null response leaves the rows as they are and shows the no-network image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created with the default constructor on the UI thread, so list updates from the HTTP result
	 * run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:// 大讲堂列表
					hallResult = (Map<String, Object>) msg.obj;
					if (null != hallResult)
						LogUtil.i(TAG,hallResult.toString());
					activityResultHandle();
					break;
				// Posted by pull-up when no further page exists, only to close the pull animation.
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
}
