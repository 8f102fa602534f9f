/*
 * Shows the course list of one member privilege to a merchant and lets them attach a
 * classification to each course. onCreate runs init, setData and addListeners in that order.
 * setData reads the starting bundle, wires the adapter and starts loadData, which sends a GET
 * through xUtils. The callback posts the response to the handler, which stores it in
 * courseListResult and calls courseListResultHandle to rebuild courseLists and refresh the
 * adapter. Tapping a course with no class name opens AddVipClassifyListActivity for result 4097. A
 * RESULT_OK return reloads the list.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.VipCourseListViewAdapter;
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

public class AddVipCourseListActivity extends BaseBackActivity {
	private static final String TAG = "AddVipCourseListActivity";
	@ViewInject(R.id.btn_left) private Button btnLeft;
	/**
	 * Pulling is disabled in setData, so this view only hosts the list and the empty-state helper.
	 */
	@ViewInject(R.id.lv_add_vip_course_list) private PullToRefreshListView pullList;
	@ViewInject(R.id.btn_add_vip_course_list_save) private Button btnSave;
	@ViewInject(R.id.fl_loading_data) private View flLoading;
	@ViewInject(R.id.tv_title) private MarqueeView tvTitle;
	@ViewInject(R.id.iv_publish) private ImageView ivPublish;	

	private ListView lvCouseList;
	private VipCourseListViewAdapter vipCourseListAdapter;
	private String vipId;
	private String clubId;
	private String endData;
	/**
	 * This is the same list instance that is handed to the adapter, so the activity and the
	 * adapter share it; each load clears and refills it in place.
	 */
	private List<Course> courseLists;
	private Course course;
	private int total = 0;
	/**
	 * Serves both as the loadData flag and as the Message.what the callback posts, so the handler
	 * can route the response.
	 */
	public static final int REQUEST_COURSE_LIST_RESULT_HANDLE = 11;

	/**
	 * Written by the handler just before courseListResultHandle reads it.
	 */
	private Map<String, Object> courseListResult;
	
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so responses
	 * are handled on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_COURSE_LIST_RESULT_HANDLE:
					// A non-map obj would throw ClassCastException, which falls to the catch
					// below.
					courseListResult = (Map<String, Object>) msg.obj;
					if (courseListResult != null) {
						LogUtil.i(TAG, courseListResult.toString());
					}
					courseListResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	private ListViewEmptyUtils listViewEmptyUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_vip_course_list);
			// addListeners must come after setData because lvCouseList is assigned only inside
			// setData.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.add_vip_course_list_title);
			// The caller passes vipId, clubId and endData inside a nested bundle under
			// "initValues"; each key is optional.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("vipId")) {
					this.vipId = bundle.getString("vipId");
				}
				if (bundle.containsKey("clubId")) {
					this.clubId = bundle.getString("clubId");
				}
				if (bundle.containsKey("endData")) {
					this.endData = bundle.getString("endData");
				}
				// List setup and loading happen only when a privilege id arrived, since the
				// request needs it as privilegeid.
				if (vipId != null) {
					lvCouseList = pullList.getRefreshableView();
					pullList.setMode(PullToRefreshBase.Mode.DISABLED);
					listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
					courseLists = new ArrayList<Course>();
					vipCourseListAdapter = new VipCourseListViewAdapter(context, courseLists);
					lvCouseList.setAdapter(vipCourseListAdapter);
					loadData(REQUEST_COURSE_LIST_RESULT_HANDLE); // 下载会公课程列表
					// The loading overlay is shown here and hidden again at the start of
					// courseListResultHandle.
					flLoading.setVisibility(View.VISIBLE);
				}
			}		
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
			
			lvCouseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg2) {
					// The position indexes courseLists directly because the adapter was built from
					// that same list.
					course = courseLists.get(position);
					// A non-empty class name marks a course that is already a VIP item, so editing
					// is refused with a message; only unclassified courses reach the classify
					// page.
					if (!StringUtils.isEmpty(course.getClassifyName())) {
						Tools.showInfo(context, "已经是VIP商品,不允许再次编辑,请去发布新的商品");
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putSerializable("course", course);
						bundle.putString("vipId", vipId);
						bundle.putString("clubId", clubId);
						bundle.putString("endData", endData);
						// Request code 4097 is matched in onActivityResult to trigger a reload.
						enterPageForResult(AddVipClassifyListActivity.class, bundle,4097);//进入添加课程页面
					}
				}
			});
			
			// Save sends nothing; it only closes the page, so changes must already be stored by
			// the classify page.
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ivPublish.setOnClickListener(new View.OnClickListener() {
																					
				@Override
				public void onClick(View v) {
						// An empty ucode means no login, so the login page opens. An ismerchant of
						// "0" prompts merchant registration. Any other value opens the publish
						// page in the browser.
						if(StringUtils.isEmpty(biz.getUcode())){
						    toLogin();
						}else{
							if("0".equals(biz.getIsmerchant())){
								Tools.showInfo(context, "请到个人中心注册商家");
							}else{
								enterBrowserPage(RequestConstant.publishBusinessActivityUrl);
							}
						}
			     }
			});	
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 下载列表数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Responses may be served from the xUtils cache for 1000 ms, so a reload right after
		// another could reuse the earlier body.
		http.configCurrentHttpCacheExpiry(1000);
		switch (flag) {
		case REQUEST_COURSE_LIST_RESULT_HANDLE:
			RequestParams params1 = RequestUtils.getRequestParams();
			params1.addQueryStringParameter("ucode",biz.getUcode());
			params1.addQueryStringParameter("privilegeid", vipId);
			// Page 1 with 10000 rows fetches the whole list in one request; there is no paging.
			params1.addQueryStringParameter("pageNo", "1");
			params1.addQueryStringParameter("pageRows","10000");
			http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_VIP_COURSE_DETAIL_URL, params1,new MyHttpRequestCallBack(handler, REQUEST_COURSE_LIST_RESULT_HANDLE));
			break;
		default:
			break;
		}
	}
	
	// 商家获取会员课程列表
	private void courseListResultHandle() {
		try {
			// Called even though pulling is disabled, so the refresh state is reset on every
			// response.
			pullList.onRefreshComplete();
			flLoading.setVisibility(View.GONE);
			
			if (courseListResult != null && !"".equals(courseListResult)) {
				// The code is compared as the string "1". Any other code leaves the old rows and
				// the empty state as they are.
				if ("1".equals(courseListResult.get("code"))) {
					Map<String, Object> map = (Map<String, Object>) courseListResult.get("data");
					// Clearing before the refill makes a reload replace rows instead of appending
					// duplicates.
					if (courseLists != null && courseLists.size() > 0) {
						courseLists.clear();
					}
					// Total only chooses the empty-state text; the rows actually shown come from
					// Rows. For example, Total 0 with an empty Rows shows the "go publish" prompt.
					total = StringUtils.toInt(map.get("Total"));
					LogUtil.i(TAG,total+"<--->");
					if (total == 0) {  		
						listViewEmptyUtils.setEmptyTextAndImage("请快快去发布现场体验商品吧", R.drawable.no_data);
					}
					
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map1 = list.get(i);
						Course course = new Course();
						course.setId(StringUtils.toString(map1.get("id")));
						course.setIcon(StringUtils.toString(map1.get("icon")));
						course.setSicon(StringUtils.toString(map1.get("sicon")));
						course.setTitle(StringUtils.toString(map1.get("name")));
						
						String startdate = StringUtils.toString(map1.get("startdate")); // 开课日期
						// Empty dates are replaced with display text saying they will be announced
						// in advance, so the adapter never shows a blank.
						if (StringUtils.isEmpty(startdate)) {
							startdate = "提前告知";
						}
						course.setStartTime(startdate);
						
						String actdate = StringUtils.toString(map1.get("actdate"));
						if (StringUtils.isEmpty(actdate)) {
							actdate = "提前告知";
						}
						course.setActdate(actdate);
						
						String address = StringUtils.toString(map1.get("address"));
						// With no street address, the city names are shown instead.
						if (StringUtils.isEmpty(address)) {
							address = StringUtils.toString(map1.get("citynames"));
						}
						
						course.setAddress(address);
						course.setPrice(StringUtils.toString(map1.get("price")));
						course.setDistance(StringUtils.toString(map1.get("scope")));
						course.setIssignup(StringUtils.toString(map1.get("issignup")));
						course.setStatus(StringUtils.toString(map1.get("status")));
						course.setType(StringUtils.toString(map1.get("type")));
						course.setIsTop(StringUtils.toString(map1.get("istop")));
						course.setIspay(StringUtils.toString(map1.get("ispay")));
						course.setIsVip(StringUtils.toString(map1.get("isprivilege")));
						course.setClassifyName(StringUtils.toString(map1.get("classname")));
						course.setClassifyprice(StringUtils.toString(map1.get("classprice")));
						course.setClassifyIsVip(StringUtils.toString(map1.get("classisvip")));
						course.setClassifyVipPrice(StringUtils.toString(map1.get("classvipprice")));
						
						courseLists.add(course);
					}

					LogUtil.i(TAG, "当前页数据条数：" + courseLists.size());

					// The adapter already holds this list, so updateData mainly makes it redraw.
					vipCourseListAdapter.updateData(courseLists);
				}
			} else {
				// A null response, such as a failed request, shows the no-network image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the classify page reports RESULT_OK; a cancel keeps the
		// current rows.
		if (requestCode == 4097 && resultCode == RESULT_OK) {
			loadData(REQUEST_COURSE_LIST_RESULT_HANDLE); // 下载会公课程列表
		}
	}

}
