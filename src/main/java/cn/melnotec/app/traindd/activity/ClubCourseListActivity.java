/*
 * Shows a paged list of the courses and activities published by a club, 20 rows per request, for
 * the Club passed in the launching intent. setData reads the Club from the "initValues" bundle,
 * builds an empty list and adapter, and makes the first loadData call. loadData sends an
 * asynchronous GET whose callback posts a message to handler; handler stores the map in
 * courseListResult and calls courseListResultHandle, which either rebuilds or extends courselists.
 * pageNo, total and isMore are shared between the pull-to-refresh listener and the result handler:
 * pull-down resets to page 1, pull-up advances only while isMore is true, and a failed load rolls
 * pageNo back. addListeners must run after setData, because lvCourseList is assigned there.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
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
 * 功能：接收俱乐部信息，显示俱乐部的课程列表。
 */
public class ClubCourseListActivity extends BaseBackActivity {
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/** 俱乐部信息 */
	private Club info;
	/** 身份 */
	private String identitys;
	@ViewInject(R.id.lv_club_course_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.iv_publish)
	private ImageView ivPublish;
	private ListView lvCourseList;
	private DisplayMetrics metric;
	/** 俱乐部课程列表 */
	private List<Course> courselists;
	/** 俱乐部课程列表适配器 */
	private CourseAndActivityListViewAdapter courselistAdapter;
	/**
	 * Message code handed to MyHttpRequestCallBack in loadData and matched in handler to route the
	 * list response.
	 */
	public static final int REQUEST_CLUB_COURSE_LIST_URL = 23;
	/**
	 * Last response map stored by handler; courseListResultHandle treats null as a failed request.
	 */
	private Map<String, Object> courseListResult;
	private ListViewEmptyUtils listViewEmptyUtils;
	private static final String TAG = "ClubCourseListActivity";
	/** 每页的页码，默认第一页 */
	private int pageNo = 1;
	/** 总数条数 */
	private int total;
	/** 是否有下一页 */
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_club_course_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	protected void setData() {
		try {
			metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			tvTitle.setText(R.string.club_course_list_title);
			lvCourseList = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (null != bundle) {
				if (bundle.containsKey("clubInfo")) {
					info = (Club) bundle.getSerializable("clubInfo");
				}
				if (null != info) {
					identitys = StringUtils.toString(info.getIdentitys());
					if ("1".equals(identitys)) {// 身份为1时显示发布活动按钮
						ivPublish.setVisibility(View.VISIBLE);
					} else {
						ivPublish.setVisibility(View.GONE);
					}
					courselists = new ArrayList<Course>();
					courselistAdapter = new CourseAndActivityListViewAdapter(
							context, courselists, false);
					lvCourseList.setAdapter(courselistAdapter);
					// Shows the refreshing indicator for the first load; onRefreshComplete in
					// courseListResultHandle ends it.
					pullList.setRefreshing(false);
					pageNo = 1;
					// Only reached when info is non-null, which loadData needs for the ucode
					// parameter.
					loadData();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// 课程列表item的点击跳转事件
			lvCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// The clicked course's id is passed to the detail page under the key
					// "courseid".
					bundle.putSerializable("courseid", courselistAdapter
							.getItem(position).getId());
					enterPage(ActivityDetailActivity.class, bundle);
				}
			});
			// 下拉刷新与上拉加载更多
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Restarting at page 1 makes courseListResultHandle clear the list before
						// adding rows, so a refresh does not duplicate entries.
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
						// isMore is recomputed by courseListResultHandle after every successful
						// page.
						if (isMore) {
							pageNo += 1;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// Ends the pull-up indicator through the handler's 0x0068 case, so it
							// runs after this callback returns rather than inside it.
							handler.sendEmptyMessage(0x0068);
							return;
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			ivPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A user with an empty ucode is sent to login, and a user whose ismerchant is
					// "0" is stopped with a hint; only other users reach the publishing page.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
						return;
					}
					if("0".equals(biz.getIsmerchant())){//如果不是商家，则让注册成为商家
						Tools.showInfo(context, "请到个人中心注册商家");
						return;
					}
					enterBrowserPage(RequestConstant.publishBusinessActivityUrl);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 请求课程列表数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// A repeat of the same GET within 5 seconds may be answered from the xUtils HTTP cache.
		http.configCurrentHttpCacheExpiry(5 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		// Queries by the club's ucode, not the signed-in user's, with a fixed page size of 20.
		params.addQueryStringParameter("ucode", info.getUcode());
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", "20");
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "acts/findMerchantPubActOrCourseList.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_CLUB_COURSE_LIST_URL));
	}

	/**
	 * Created on the thread that constructs the activity, the UI thread, so list and view updates
	 * in handleMessage run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CLUB_COURSE_LIST_URL:
					// A null obj counts as a failed request and is handled as such in
					// courseListResultHandle.
					courseListResult = (Map<String, Object>) msg.obj;
					if (null != courseListResult) {
						LogUtil.i(TAG, courseListResult.toString());
					}
					courseListResultHandle();
					break;
				case 0x0068:
					pullList.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	protected void courseListResultHandle() {
		try {
			// Called first, so every outcome, failures included, ends the refresh animation.
			pullList.onRefreshComplete();
			// On a null response, show the no-network image and undo a pull-up increment. For
			// example, a pull-up from page 2 sets pageNo to 3; if that request fails it drops back
			// to 2, so the next pull-up asks for page 3 again.
			if (null == courseListResult || "".equals(courseListResult)) {
				listViewEmptyUtils
						.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}
			// Success only when the code value equals the String "1".
			if ("1".equals(courseListResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) courseListResult
						.get("data");
				// Page 1 replaces the list and later pages append to it.
				if (pageNo == 1) {
					if (null != courselists && courselists.size() > 0) {
						courselists.clear();
					}
				}
				// Total counts rows across all pages, not just this page.
				total = StringUtils.toInt(data.get("Total"));
				if (total == 0) {
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
				List<Map<String, Object>> datas = (List<Map<String, Object>>) data
						.get("Rows");
				for (int i = 0; i < datas.size(); i++) {
					Map<String, Object> maps = datas.get(i);
					Course course = new Course();
					course.setId(StringUtils.toString(maps.get("id")));
					course.setIcon(StringUtils.toString(maps.get("icon")));
					course.setSicon(StringUtils.toString(maps.get("sicon")));
					course.setTitle(StringUtils.toString(maps.get("name")));
					// An empty start or activity date is shown as placeholder text, and an empty
					// address falls back to citynames.
					String startDateStr = StringUtils.toString(maps.get("startdate"));
					if(StringUtils.isEmpty(startDateStr)){
						startDateStr = "提前告知";
					}
					course.setStartTime(startDateStr);
					String actDateStr = StringUtils.toString(maps.get("actdate"));
					if(StringUtils.isEmpty(actDateStr)){
						actDateStr = "提前告知";
					}
					course.setActdate(actDateStr);
					String address = StringUtils.toString(maps.get("address"));
					if(StringUtils.isEmpty(address)){
						address = StringUtils.toString(maps.get("citynames"));
					}
					course.setAddress(address);
					course.setPrice(StringUtils.toString(maps.get("price")));
					course.setDistance(StringUtils.toString(maps.get("scope")));
					course.setIssignup((StringUtils.toString(maps.get("issignup"))));
					course.setStatus((StringUtils.toString(maps.get("status"))));
					course.setType((StringUtils.toString(maps.get("type"))));
					course.setIsTop(StringUtils.toString(maps.get("istop")));
					course.setIspay(StringUtils.toString(maps.get("ispay")));
					course.setIsVip(StringUtils.toString(maps.get("isprivilege")));
					courselists.add(course);
				}
				LogUtil.i(TAG, "当前页数据条数：" + courselists.size());
				// Compares accumulated rows with the overall total. For example, with total 45,
				// after page 2 the list holds 40 < 45, so isMore is true; after page 3 it holds 45
				// and isMore becomes false.
				if (courselists.size() < total) {
					// 还有下一页
					isMore = true;
				} else {
					isMore = false;
				}
				courselistAdapter.updateData(courselists);
			} else if (pageNo > 1) {
				pageNo--;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
