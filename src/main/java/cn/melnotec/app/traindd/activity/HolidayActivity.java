/*
 * Shows one of two course lists: a holiday course list or a "mama must-pick" list, chosen by the
 * fromPager extra, with a description header, paging and sharing. setData picks the mode, then
 * sends two xUtils GET requests: one for the description and one for the first page of courses.
 * Each request's callback gets the handler and a message code, and its result arrives as msg.obj
 * in the matching case. descriptionResult fills the header. holidayResult appends Course rows to
 * courseLists and updates isMore from the server Total. Pull-down resets pageNo to 1, and pull-up
 * loads the next page.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 假期选课神器
 */
public class HolidayActivity extends BaseBackActivity {
	private static final String TAG = "HolidayActivity";
	/**
	 * Codes 11 and 12 route each HTTP result to its own handler branch; 103 and 104 are the
	 * share-outcome and stop-refresh messages.
	 */
	private static final int REQUESST_HOLIDAY_RESULT_HANDLE = 11;
	private static final int REQUESST_DESCRIPTION_RESULT_HANDLE = 12;
	// 返回结果
	private Map<String, Object> holidayResult;
	private Map<String, Object> descriptionResult;
	@ViewInject(R.id.lv_holiday)
	private PullToRefreshScrollView pullList;
	@ViewInject(R.id.lv_holiday_list)
	private NoScrollListView holidayList;
	/**
	 * Sent as "opttype" with the description request ("12" holiday, "13" mama), while opttype2
	 * goes with the course list request.
	 */
	private String opttype1;
	// 区分假期选课、妈妈必选
	private String opttype2;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/**
	 * Next page to request; together with isMore it drives pull-up paging, and it is rolled back
	 * when a page request fails.
	 */
	private int pageNo = 1;
	private boolean isMore = false;
	// 总数
	private int total;
	// 课程列表
	private List<Course> courseLists;
	// 活动推荐Adapter
	private CourseAndActivityListViewAdapter courseAdapter;
	/**
	 * 0 (the default when no extra is passed) selects the holiday mode in setData; any other value
	 * selects the mama mode.
	 */
	private int fromPager;
	private ListViewEmptyUtils listViewEmptyUtils;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	private ScrollView scrollView;
	@ViewInject(R.id.iv_description)
	private ImageView ivDescription;
	@ViewInject(R.id.tv_description)
	private TextView tvDescription;
	private String description;
	private String title;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so every
	 * result and refresh message is handled there and can touch the views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUESST_DESCRIPTION_RESULT_HANDLE:
					descriptionResult = (Map<String, Object>) msg.obj;
					if (descriptionResult != null) {
						LogUtil.i(TAG, descriptionResult.toString());
					}
					descriptionResult();
					break;
				case REQUESST_HOLIDAY_RESULT_HANDLE:
					holidayResult = (Map<String, Object>) msg.obj;
					if (holidayResult != null) {
						LogUtil.i(TAG, holidayResult.toString());
					}
					holidayResult();
					break;
				// The share outcome comes in arg1: 1 success, 2 error, 3 cancelled; each is shown
				// as a toast.
				case 103:
					Platform platform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1: {// 成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: // 错误
						Tools.showInfo(context, "分享出错");
						break;
					case 3: // 取消
						Tools.showInfo(context, "分享取消");
						break;
					default:
						break;
					}
					break;
				// Stops the pull-to-refresh animation; sent after each result is handled and when
				// pull-up finds no more pages.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout is set before setData and addListeners because both use the view fields.
			setContentView(R.layout.activity_holiday_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setData() {
		try {
			// The extras come as a Bundle under "initValues"; when it is missing, fromPager stays
			// 0.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// 获取从哪个页面过来
			if (bundle != null) {
				if (bundle.containsKey("fromPager")) {
					fromPager = bundle.getInt("fromPager");
				}
			}

			// This picks the title, the share title and both opttype values used by the two
			// requests.
			if (fromPager == 0) {
				// 假期选课
				tvTitle.setText("寒假季");
				title = StringUtils.toString("假期选课神器");
				// 根据标签类型查询集训信息
				opttype1 = "12";
				opttype2 = "1";
			} else {
				// 妈妈必选
				title = StringUtils.toString("妈妈必选");
				tvTitle.setText("妈妈必选");
				opttype1 = "13";
				opttype2 = "0";
			}
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			// 获取滚动控制
			scrollView = pullList.getRefreshableView();
			// Swaps the list's empty view to the no_data or no_network image in the result
			// handling.
			listViewEmptyUtils = new ListViewEmptyUtils(context, holidayList);
			courseLists = new ArrayList<Course>();
			courseAdapter = new CourseAndActivityListViewAdapter(context,
					courseLists, false);
			holidayList.setAdapter(courseAdapter);
			// Shows the refreshing state while the first requests run; the 104 message sent from
			// the result methods ends it.
			pullList.setRefreshing(false);
			// Set before loadDescription so that request is also sent with pageNo 1.
			pageNo = 1;
			// 加载假期选课神器简介信息
			loadDescription();
			// 加载数据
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
			// 分享
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 分享标题,分享内容,分享图标,分享路径
					// 简单处理内容
					String cString = StringUtils.getSubString(description, 70);
					String shareurl = "";
					String iconUrl = "";

					// Only a value of exactly 1 selects the mama share URL and icon; every other
					// value, including 0, gets the holiday ones.
					if (fromPager == 1) {
						// 妈妈必选
						shareurl = RequestConstant.mamaShareUrl;
						iconUrl = RequestConstant.baseUrl
								+ "views/default/images/share/mama_required.jpg";
					} else {
						// 假期选课神器
						shareurl = RequestConstant.hanjiajiShareUrl;
						iconUrl = RequestConstant.baseUrl
								+ "views/default/images/share/winter_holiday.jpg";
					}

					ShareUtils.showShare(false, null, context, handler, title,
							cString, iconUrl, shareurl, false);

				}
			});
			// 列表点击事件
			holidayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.i(TAG, position);
					Bundle bundle1 = new Bundle();
					// position indexes straight into courseLists, which the adapter shows in the
					// same order.
					bundle1.putSerializable("courseid", courseLists.get(position)
							.getId());
					enterPage(ActivityDetailActivity.class, bundle1);

				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// 更新活动数据
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore was set by the last successful page; without it, the refresh is
						// ended at once through message 104.
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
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
	protected void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// Cached GET responses expire after 1000 ms, so a quick repeat pull still reaches the
			// server.
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("opttype", opttype2);
			// 添加请求参数
			params.addQueryStringParameter(new BasicNameValuePair("pageNo", pageNo + ""));
			params.addQueryStringParameter(new BasicNameValuePair("pageRows", "20"));
			// The callback is given the handler and code 11, which sends the course response to
			// the REQUESST_HOLIDAY_RESULT_HANDLE branch.
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_ACTIVITY_RECOMMENED, params,
					new MyHttpRequestCallBack(handler, REQUESST_HOLIDAY_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	private void loadDescription() {
		try {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			// 设置请求参数
			params.addQueryStringParameter("opttype", opttype1);
			// 添加请求参数
			params.addQueryStringParameter(new BasicNameValuePair("pageNo", pageNo + ""));
			params.addQueryStringParameter(new BasicNameValuePair("pageRows", "20"));
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_HOLIDAY_DESCRIPTION, params,
					new MyHttpRequestCallBack(handler, REQUESST_DESCRIPTION_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@SuppressWarnings("unchecked")
	private void descriptionResult() {
		try {
			// The refresh indicator is stopped before parsing, so it ends even if parsing throws.
			handler.sendEmptyMessage(104);
			if (descriptionResult != null && !"".equals(descriptionResult)) {
				if ("1".equals(descriptionResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>) descriptionResult
							.get("data");
					List<Map<String, Object>> listData = (List<Map<String, Object>>) data
							.get("Rows");
					// Each row overwrites the image, text and description field, so the last row
					// is what stays on screen and in the share text.
					for (int i = 0; i < listData.size(); i++) {
						Map<String, Object> map = listData.get(i);
						String descriptionIv = StringUtils.toString(map
								.get("icon"));
						description = StringUtils.toString(map.get("content"));
						// 图片显示配置
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.course_default) // 加载中显示的图片
								.showImageForEmptyUri(R.drawable.course_default) // 当图片url为空时显示的图片
								.showImageOnFail(R.drawable.course_default) // 加载失败时显示的图片
								.cacheInMemory(true)
								.cacheOnDisk(true)
								// 设置可以解析文件头里面的图片信息，包括图片的角度、翻转角度
								.considerExifParams(true)
								.build();
						// 显示图片
						imageLoader.displayImage(descriptionIv, ivDescription,
								options);
						tvDescription.setText(description);
					}

					LogUtil.i(TAG, "当前页数据条数：" + listData.size());
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 活动推荐回调
	 */
	@SuppressWarnings("unchecked")
	private void holidayResult() {
		Map<String, Object> data;
		try {
			handler.sendEmptyMessage(104);
			if (holidayResult != null && !"".equals(holidayResult)) {
				if ("1".equals(holidayResult.get("code"))) {
					// 如果是第一页并且有数据
					if (pageNo == 1 && courseLists != null) {
						courseLists.clear();
					}
					data = (Map<String, Object>) holidayResult.get("data");
					// Total is the server-side count across all pages, not the size of this page.
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> listData = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < listData.size(); i++) {
						Map<String, Object> course = listData.get(i);
						Course lcCourse = new Course();
						lcCourse.setId(StringUtils.toString(course.get("id")));
						lcCourse.setIcon(StringUtils.toString(course
								.get("icon")));
						lcCourse.setSicon(StringUtils.toString(course
								.get("sicon")));
						lcCourse.setTitle(StringUtils.toString(course
								.get("name")));
						String startdate = StringUtils.toString(course.get("startdate"));
						// Missing dates are shown as "提前告知" (to be announced) instead of blank.
						if (StringUtils.isEmpty(startdate)) {
							startdate = "提前告知";
						}
						lcCourse.setStartTime(startdate);
						String actdate = StringUtils.toString(course.get("actdate"));
						if (StringUtils.isEmpty(actdate)) {
							actdate = "提前告知";
						}
						lcCourse.setActdate(actdate);
						String address = StringUtils.toString(course.get("address"));
						// Falls back to the city names when no exact address is given.
						if (StringUtils.isEmpty(address)) {
							address = StringUtils.toString(course.get("citynames"));
						}
						lcCourse.setAddress(address);

						lcCourse.setPrice(StringUtils.toString(course.get("price")));
						lcCourse.setDistance(StringUtils.toString(course.get("scope")));
						lcCourse.setIssignup(StringUtils.toString(course.get("issignup")));
						lcCourse.setStatus(StringUtils.toString(course.get("status")));
						lcCourse.setType(StringUtils.toString(course.get("type")));
						lcCourse.setIsTop(StringUtils.toString(course.get("istop")));
						lcCourse.setIspay(StringUtils.toString(course.get("ispay")));
						lcCourse.setIsVip(StringUtils.toString(course.get("isprivilege")));

						courseLists.add(lcCourse);
					}
					LogUtil.i(TAG, "当前页数据条数：" + courseLists.size());
					// 当前已加载集训总数
					if (courseLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					// The adapter gets the same list instance it was built with.
					courseAdapter.updateData(courseLists);
				} else {
					// A non-"1" code undoes the pageNo++ from pull-up, so the next pull-up asks
					// for the same page again.
					if (pageNo > 1) {
						pageNo--;
					}
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
			} else {
				// A null result is treated as a network failure: it rolls back the page and shows
				// the no_network image.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
