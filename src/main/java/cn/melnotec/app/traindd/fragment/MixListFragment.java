/*
 * Shows a pull-to-refresh list of courses and offline activities, fetched page by page from a
 * search request and filtered by values read from fragment arguments. onCreateView inflates the
 * layout, then setData parses the arguments, binds an adapter over courseLists and requests page
 * 1. loadData sends a GET whose callback posts REQUEST_MIX_RESULT_HANDLE to handler, and handler
 * runs courselistResultHandle. The refresh listeners and the result handler share pageNo, isMore
 * and isUpdate: pulls set pageNo before loading, and a failed or rejected page rolls it back.
 * updateData lets the host change filters and starts a refresh that reloads page 1.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <dl>
 * <dd>描述：课程和线下活动混合列表 </dd>
 * </dl>
 */
public class MixListFragment extends BaseFragment {
	private static final String TAG = "MixListFragment";
	/**
	 * 排序方式，-1 时不传
	 */
	private int order = -1;
	/** 地域编码 **/
	private String areacode;
	/** 商圈编码 **/
	private String businesscode;
	/** 父级分类 **/
	private String categorypcode;
	/** 分类编码 **/
	private String categoryccode;
	/** 搜索名称 **/
	private String keyword;
	/**
	 * 获取列表结果
	 */
	private Map<String, Object> courselistResult;
	/**
	 * 返回结果
	 */
	public final static int REQUEST_MIX_RESULT_HANDLE = 11;

	private String actdate;

	@ViewInject(R.id.lv_course_and_activitys_list)
	private PullToRefreshListView pullList;
	/**
	 * Inner ListView of pullList; it is assigned in setData and must exist before addListeners
	 * attaches the item click listener.
	 */
	private ListView listView;
	/**
	 * Backing list handed to the adapter: cleared when page 1 arrives, appended to for later
	 * pages, and indexed directly by item clicks.
	 */
	private List<Course> courseLists;
	private CourseAndActivityListViewAdapter courseAdapter;

	/**
	 * One-based page to request next; pull-up increments it before loading, and a failed or
	 * rejected response decrements it so the next pull-up asks for the same page again.
	 */
	protected int pageNo;
	/**
	 * Server-reported row count, compared with courseLists.size() to decide isMore.
	 */
	private int total;
	/**
	 * True while fewer rows are loaded than total; pull-up only fetches another page when it is
	 * set.
	 */
	private boolean isMore = false;
	/**
	 * Set by updateData so that the next pull-up reloads page 1 with the new filters instead of
	 * appending.
	 */
	private boolean isUpdate = false;

	/**
	 * Loading overlay, shown once the first request is sent and hidden when any result arrives.
	 */
	@ViewInject(R.id.fl_loading_data)
	private View flLoading;

	/**
	 * 在列表中没有数据时显示的布局
	 */
	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * Receives the HTTP result and the no-more-pages signal; exceptions are caught so a malformed
	 * response cannot escape handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_MIX_RESULT_HANDLE:// 请求返回结果
					// A null result is still passed on, and courselistResultHandle treats it as a
					// network failure.
					courselistResult = (Map<String, Object>) msg.obj;
					if (courselistResult != null) {
						LogUtil.i(TAG, courselistResult.toString());
					}
					courselistResultHandle();
					break;
				// Posted only by the pull-up listener when no request is made, so the refresh
				// indicator still gets closed.
				case 104:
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

	/**
	 * Order matters: setData assigns listView, which addListeners then uses, and both depend on
	 * the inflated thisView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_course_and_activity_list, container,
					false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(this.context,
					pullList);
			Bundle bundle = getArguments();
			parseBundle(bundle);

			courseLists = new ArrayList<Course>();
			courseAdapter = new CourseAndActivityListViewAdapter(this.context, courseLists,false);
			listView.setAdapter(courseAdapter);
			// Starting at page 1 makes the first result clear the list rather than append to it.
			pageNo = 1;
			loadData();

			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Filters missing from the bundle keep their earlier values, so a filter cannot be cleared by
	 * leaving its key out.
	 */
	public void updateData(Bundle bundle) {
		parseBundle(bundle);
		isUpdate = true;
		// Starts a refresh through the listeners; whichever one runs, a page-1 load follows,
		// because pull-down always resets pageNo and pull-up checks isUpdate first.
		pullList.setRefreshing(false);
	}

	/**
	 * Only keys present in the bundle overwrite fields; a null bundle changes nothing.
	 */
	private void parseBundle(Bundle bundle) {
		if (bundle !=null){
			if (bundle.containsKey("order")) {
				order = bundle.getInt("order");
			}
			if (bundle.containsKey("keyword")) {
				keyword = (String) bundle.get("keyword");
			}
			if (bundle.containsKey("areacode")) {
				areacode = (String) bundle.get("areacode");
			}
			if (bundle.containsKey("businesscode")) {
				businesscode = (String) bundle.get("businesscode");
			}
			if (bundle.containsKey("categorypcode")) {
				categorypcode = (String) bundle.get("categorypcode");
			}
			if (bundle.containsKey("categoryccode")) {
				categoryccode = (String) bundle.get("categoryccode");
			}
			LogUtil.i(TAG,bundle.toString());
		}
	}

	@Override
	protected void addListeners() {
		try {
			pullList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull-down already reloads page 1, so any pending isUpdate is cleared.
						isUpdate = false;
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
						LogUtil.i(TAG, "下拉更多");
						// A pending filter change takes priority over paging, so the list restarts
						// at page 1.
						if (isUpdate) {
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(MixListFragment.this.context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// The position indexes courseLists directly, and the course id goes to the
					// detail page under "courseid".
					bundle.putSerializable("courseid", courseLists.get(position)
							.getId());
					enterPage(ActivityDetailActivity.class,
							bundle);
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
		// Builds the query from fixed paging values (20 rows per page) plus only the filters that
		// are set: empty strings are skipped and order is skipped at -1; keyword is sent as
		// "cname".
		try {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(5000);
			RequestParams params1 = RequestUtils.getRequestParams();
			params1.addQueryStringParameter("citycode",biz.getCitycode());
			params1.addQueryStringParameter("ucode", "0");
			params1.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params1.addQueryStringParameter("PageRows", String.valueOf(20));
			if (!StringUtils.isEmpty(areacode)){
				params1.addQueryStringParameter("areacode", areacode);
			}
			if (!StringUtils.isEmpty(categorypcode)){
				params1.addQueryStringParameter("categorypcode", categorypcode);
			}
			if (!StringUtils.isEmpty(categoryccode)){
				params1.addQueryStringParameter("categoryccode", categoryccode);
			}
			if (order != -1) {
				params1.addQueryStringParameter("order", String.valueOf(order));
			}
			if (!StringUtils.isEmpty(keyword)) {
				params1.addQueryStringParameter("cname", keyword);
			}
			// MyHttpRequestCallBack reports the parsed result back to handler under
			// REQUEST_MIX_RESULT_HANDLE.
			http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "courses/findSearchNewCourseList.do",
					params1,new MyHttpRequestCallBack(handler,REQUEST_MIX_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 列表查询结果处理
	 */
	private void courselistResultHandle() {

		try {
			// The refresh indicator and loading overlay are closed on every outcome, before the
			// result is checked.
			pullList.onRefreshComplete();
			flLoading.setVisibility(View.GONE);
			if (courselistResult != null && !"".equals(courselistResult)) {
				// Only code "1" is accepted; any other code leaves the list unchanged.
				if ("1".equals(courselistResult.get("code"))) {
					if (pageNo == 1) {
						if (courseLists != null) {
							courseLists.clear();
						}
					}
					Map<String, Object> data = (Map<String, Object>) courselistResult.get("data");
					// A total of 0 switches the empty view to its no-data text and image.
					total = StringUtils.toInt(data.get("Total"));
					if (total==0){
						listViewEmptyUtils.setEmptyTextAndImage(R.string.lv_item_no_data,  R.drawable.no_data);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> courseMap = list.get(i);
						Course course = new Course();
						course.setId(StringUtils.toString(courseMap.get("id")));
						course.setIcon(StringUtils.toString(courseMap.get("icon")));
						course.setSicon(StringUtils.toString(courseMap.get("sicon")));
						course.setTitle(StringUtils.toString(courseMap.get("name")));
						// Missing start and activity dates are replaced with a fixed placeholder
						// text rather than left blank.
						String startdate = StringUtils.toString(courseMap.get("startdate"));
						if (StringUtils.isEmpty(startdate)){
							startdate="提前告知";
						}
						course.setStartTime(startdate);
						String actdate = StringUtils.toString(courseMap.get("actdate"));
						if (StringUtils.isEmpty(actdate)){
							actdate="提前告知";
						}
						course.setActdate(actdate);
						// When there is no street address, the city names field is shown instead.
						String address = StringUtils.toString(courseMap.get("address"));
						if (StringUtils.isEmpty(address)){
							address=StringUtils.toString(courseMap.get("citynames"));
						}
						course.setAddress(address);
						course.setPrice(StringUtils.toString(courseMap.get("price")));
						course.setDistance(StringUtils.toString(courseMap.get("scope")));
						course.setIssignup(StringUtils.toString(courseMap.get("issignup")));
						course.setStatus(StringUtils.toString(courseMap.get("status")));
						course.setType(StringUtils.toString(courseMap.get("type")));
						course.setIsTop(StringUtils.toString(courseMap.get("istop")));
						course.setIspay(StringUtils.toString(courseMap.get("ispay")));
						course.setIsVip(StringUtils.toString(courseMap.get("isprivilege")));
						courseLists.add(course);
					}
					LogUtil.i(TAG,"当前页数据条数："+courseLists.size());
					// With total 45 and 20 rows per page, size 40 after page 2 sets isMore; page 3
					// brings it to 45 and clears it.
					if (courseLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					courseAdapter.updateData(courseLists);
				} else if (pageNo > 1) {
					pageNo--;
				}

			} else {
				// A null result is treated as a network failure and changes the empty-view
				// image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
}
