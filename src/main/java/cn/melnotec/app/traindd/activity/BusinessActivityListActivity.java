/*
 * Lists the activities a merchant has published, fetched twenty per page from
 * acts/findMerchantPubActOrCourseList.do using the ucode from biz and type "1". setData builds the
 * adapter and requests page 1. Pulling down reloads page 1, and pulling up advances a page while
 * isMore is set. Responses reach the handler as REQUEST_ACTIVITY_RESULT_HANDLE through
 * MyHttpRequestCallBack, and activityResultHandle maps each row to a Course appended to the shared
 * activitys list. Row callbacks from the adapter open browser pages with a courseid appended, or
 * ActivityDetailActivity, and the publish button opens the publish URL in the browser.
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
import cn.melnotec.app.traindd.adapter.BusinessActivityListViewAdapter;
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
 * 商家活动
 * BusinessActivityListActivity
 */
public class BusinessActivityListActivity extends BaseBackActivity {

	private static final String TAG = "BusinessActivityListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	private ListView lvActivity;
	// 初始化一个空数据listView
	private ListViewEmptyUtils listViewEmptyUtils;

	private BusinessActivityListViewAdapter activityAdapter;
	private List<Course> activitys;
	/**
	 * Message code under which MyHttpRequestCallBack delivers the response map to this activity's
	 * own handler.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 0x000b; // 获取活动结果
	private Map<String, Object> activityResult; // 活动结果
	/**
	 * Lowered again by activityResultHandle when a later page fails, so a retry asks for the same
	 * page.
	 */
	private int pageNo = 1; // 默认加载第一页
	private int total;
	/**
	 * True while the items held are fewer than the server's Total.
	 */
	private boolean isMore = false;
	/**
	 * Applies HTTP results on the thread that created the activity; message 104 ends the
	 * pull-to-refresh spinner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE: // 活动列表
					activityResult = (Map<String, Object>) msg.obj;
					if (activityResult != null) {
						LogUtil.i(TAG, activityResult.toString());
					}
					activityResultHandle();
					break;
				case 104: // 下拉刷新结束
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);
			init();
			// setData must run before addListeners, because addListeners registers the row
			// callbacks on the adapter that setData creates.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.mybusiness_activity);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_publish);
			lvActivity = pullList.getRefreshableView();
			// Wraps pullList so that activityResultHandle can swap in the no-data or no-network
			// picture.
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			activitys = new ArrayList<Course>();
			activityAdapter = new BusinessActivityListViewAdapter(context,
					activitys, lvActivity, false);

			lvActivity.setAdapter(activityAdapter);
			// Puts the list in its refreshing state until activityResultHandle calls
			// onRefreshComplete.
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
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			activityAdapter
					.setOnActivityClickListener(new BusinessActivityListViewAdapter.OnActivityClickListener() {

						@Override
						public void OnActivityRecordClick(int position) {
							// The id is appended with "&courseid=", so each base URL constant must
							// already carry a query string; the three browser callbacks below
							// build their URLs the same way.
							String url = RequestConstant.checkBusinessActivityRecordUrl+"&courseid="+activityAdapter.getItem(position).getId();
							enterBrowserPage(url);
						}

						@Override
						public void OnActivityLiveClick(int position) {
							String url = RequestConstant.publishBusinessLiveUrl+"&courseid="+activityAdapter.getItem(position).getId();
							enterBrowserPage(url);
						}

						@Override
						public void OnActivityHotClick(int position) {
							String url = RequestConstant.publishBusinessHotUrl+"&courseid="+activityAdapter.getItem(position).getId();
							enterBrowserPage(url);
						}

						@Override
						public void OnActivityDetailClick(int position) {
							Bundle bundle = new Bundle();
							// The detail screen receives the course id as a Serializable under the
							// key "courseid".
							bundle.putSerializable("courseid", activityAdapter.getItem(position).getId());
							enterPage(ActivityDetailActivity.class,bundle);
						}
					});
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					enterBrowserPage(RequestConstant.publishBusinessActivityUrl);

				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {// 下拉和上拉
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								// Reset before loadData so the response replaces the list rather
								// than extending it.
								pageNo = 1;
								loadData();
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								if (isMore) {
									// Example with Total 30: page 1 leaves 20 items, so isMore is
									// true; page 2 brings 30 and clears it.
									pageNo++;
									loadData();
								} else {
									Tools.showInfo(context, R.string.no_more);
									// No request is made here, so the spinner is stopped directly
									// through the handler.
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

	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		handler.sendEmptyMessage(101);
		// Responses are cached for one second (1000 ms), so an identical GET within that time may
		// be answered from the xUtils cache.
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams requestParams = RequestUtils.getRequestParams();
		// The merchant is identified by the ucode taken from biz.
		requestParams.addQueryStringParameter("ucode", biz.getUcode());
		requestParams.addQueryStringParameter("type", "1");
		requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		requestParams.addQueryStringParameter("pageRows",
				String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "acts/findMerchantPubActOrCourseList.do", requestParams,
				new MyHttpRequestCallBack(handler,
						REQUEST_ACTIVITY_RESULT_HANDLE));
	};

	/**
	 * 处理活动列表
	 */
	private void activityResultHandle() {
		try {
			// This already runs on the handler's thread, so the refresh is ended directly instead
			// of through message 104.
			pullList.onRefreshComplete();
			if (activityResult != null && !"".equals(activityResult)) {
				// A code of "1" marks success; other codes go to the failure branch below.
				if ("1".equals(activityResult
						.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) activityResult
							.get("data");
					if (pageNo == 1) {
						if (activitys != null && activitys.size() > 0) {
							activitys.clear();
						}

					}
					// Total is the count over all pages; a value of 0 switches the empty view to
					// the no-activity text.
					total = StringUtils.toInt(data.get("Total"));
					LogUtil.i(TAG, total + "<--->");
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(
								R.string.mybusiness_activity_no,
								R.drawable.no_data);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> temp = list.get(i);
						Course course = new Course();
						course.setId(StringUtils.toString(temp.get("id")));
						course.setIcon(StringUtils.toString(temp.get("icon")));
						course.setSicon(StringUtils.toString(temp.get("sicon")));
						course.setTitle(StringUtils.toString(temp.get("name")));
						course.setDistance(StringUtils.toString(temp.get("code")));
						course.setPrice(StringUtils
								.toString(temp.get("price")));
						course.setDistance(StringUtils.toString(temp
								.get("scope")));
						// An empty start date or activity date is shown as a fixed placeholder
						// text instead.
						String startdate = StringUtils.toString(temp
								.get("startdate"));
						if (StringUtils.isEmpty(startdate)) {
							startdate = "提前告知";
						}
						course.setStartTime(startdate);
						String activityDate = StringUtils.toString(temp
								.get("actdate"));
						if (StringUtils.isEmpty(activityDate)) {
							activityDate = "提前告知";
						}
						course.setActdate(activityDate);
						course.setIssignup(StringUtils.toString(temp
								.get("issignup")));
						// When the row has no address, the city names are shown in its place.
						String address = StringUtils.toString(temp
								.get("address"));
						if (StringUtils.isEmpty(address)) {
							address = StringUtils
									.toString(temp.get("citynames"));
						}
						course.setAddress(address);
						course.setType(StringUtils.toString(temp
								.get("type")));
						course.setIspay(StringUtils.toString(temp
								.get("ispay")));
						course.setIsVip(StringUtils.toString(temp
								.get("isprivilege")));
						activitys.add(course);
					}
					LogUtil.i(TAG, "当前页数据条数：" + activitys.size());
					// The accumulated count is compared with Total, so each page that succeeds
					// refreshes isMore.
					if (activitys.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					activityAdapter.updateData(activitys);
				} else {
					// Undoes the pull-up increment: a failed page 3 sets pageNo back to 2, so the
					// next pull-up asks for page 3 again. Page 1 is never lowered.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, "加载活动列表失败");
				}

			} else {
				// The same rollback applies to a null response, and the empty view then shows the
				// no-network image.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	};

}
