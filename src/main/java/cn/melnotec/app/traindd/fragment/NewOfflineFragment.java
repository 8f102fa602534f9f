/*
 * Lists the sign-ups of the user whose ucode arrives in the fragment arguments, paged 20 at a time
 * with pull-to-refresh. onCreateView inflates the layout and runs init, setData and addListeners
 * in that order; setData picks the adapter variant by comparing the signed-in user's ucode with
 * the requested one, then requests page 1. The HTTP callback posts the response to the handler,
 * which stores it in result and calls goodResultHandle to turn each row into a Course with its
 * list of Enroll entries. pageNo and isMore are shared by the refresh listeners, loadData and
 * goodResultHandle.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Enroll;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.CreateQRcodeActivity;
import cn.melnotec.app.traindd.adapter.MyAndHeSignUpListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报名数据列表
 */
public class NewOfflineFragment extends BaseFragment{

	private static final String TAG = "NewOfflineFragment";
	/**
	 * Message code the request callback posts the response under; the handler passes it to
	 * goodResultHandle.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	@ViewInject(R.id.lv_commend_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.fl_loading)
	private View flLoading;
	private ListView signUplistView;
	private ListViewEmptyUtils listViewEmptyUtils;
	private MyAndHeSignUpListViewAdapter signUpAdapter;

	/**
	 * Latest response map; the handler sets it just before goodResultHandle reads it.
	 */
	private Map<String, Object> result;
	private List<Course> signUpLists;

	/**
	 * User whose sign-ups are listed; sent as the ucode query parameter and compared with
	 * biz.getUcode() to choose the adapter flag and the empty-list text.
	 */
	private String ucode;
	/**
	 * True while fewer rows are loaded than Total; a pull-up fetches the next page only when set.
	 */
	private boolean isMore = false;
	/**
	 * Page loadData requests; raised before a next-page load and lowered when that load fails.
	 */
	protected int pageNo;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					goodResultHandle();
					break;
				case 104:
					// Message 104 only ends the refresh animation; goodResultHandle and the
					// no-more branch post it.
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_commend_list, container, false);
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
			this.signUplistView = this.pullList.getRefreshableView();
			this.listViewEmptyUtils = new ListViewEmptyUtils(context, this.pullList);
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
			}
			// 初始化课程报名列表及适配器
			signUpLists = new ArrayList<Course>();
			// The adapter gets true when the listed ucode is the signed-in user's own and false
			// otherwise; goodResultHandle repeats this comparison to pick the empty-list text.
			if(biz.getUcode().equals(ucode)){
				signUpAdapter = new MyAndHeSignUpListViewAdapter(context,signUpLists, signUplistView,true);
			}else{
				signUpAdapter = new MyAndHeSignUpListViewAdapter(context,signUpLists, signUplistView,false);
			}
			signUplistView.setAdapter(signUpAdapter);
			pageNo =1;
			loadData();
			// The overlay stays visible until goodResultHandle hides it when the response arrives.
			this.flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void addListeners() {
		try {
			signUpAdapter
					.setOnExpandClickListener(new MyAndHeSignUpListViewAdapter.OnExpandClickListener() {
						@Override
						public void OnScanClick(int position) {
							// Builds the extras for CreateQRcodeActivity from the tapped row; the
							// Enroll list built in goodResultHandle travels as a Serializable
							// extra.
							Course course = signUpLists.get(position); 
							Bundle initValues = new Bundle();
							initValues.putString("title", course.getTitle());
							initValues.putString("address",course.getAddress());
							initValues.putString("time", course.getActdate());
							initValues.putSerializable("enroll",(Serializable)course.getEnrolls());
							enterPage(CreateQRcodeActivity.class, initValues);
						}
						@Override
						public void OnPayClick(int position) {
							// Opens the sign-up page with the row's signid appended to
							// signedApplyUrl as the id parameter.
							enterBrowserPage(RequestConstant.signedApplyUrl+"&id="+ signUpLists.get(position).getSignid());
						}
						@Override
						public void OnDetailClick(int position) {
							Bundle bundle = new Bundle();
							// The course id is put under "courseid" as a Serializable extra.
							bundle.putSerializable("courseid",
									signUpLists.get(position).getId());
							enterPage(ActivityDetailActivity.class, bundle);
						}
					});
			// 上拉下拉刷新事件
			this.pullList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						// 下拉刷新
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								LogUtil.i(TAG, "上拉刷新");
								// Restarting at page 1 makes goodResultHandle replace the list
								// rather than append.
								pageNo = 1;
								loadData();
								
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						// 上拉加载更多
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								LogUtil.i(TAG, "下拉更多");
								// No request is sent in the else branch, so message 104 is posted
								// to end the refresh animation.
								if (isMore) {
									pageNo++;
									loadData();
								} else {
									Tools.showInfo(context,R.string.no_more);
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
	 * 获取活动列表
	 */
	private void loadData() {
			// Sends ucode as given, the page number and 20 rows per page; xUtils may answer an
			// identical request within 1000 ms from its cache, and the response returns through
			// the handler.
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 1);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("ucode", ucode);
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("pageRows", String.valueOf(20));
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "acts/findMemberSignupActList.do", params,
					new MyHttpRequestCallBack(handler,REQUEST_ACTIVITY_RESULT_HANDLE));
	}

	/**
	 * 活动结果处理
	 */
	private void goodResultHandle(){
		try {
			flLoading.setVisibility(View.GONE);
			// Ending the refresh is posted as message 104, so it runs after the current handler
			// message finishes.
			handler.sendEmptyMessage(104);
			if(result != null && !"".equals(result)){
				// Only code "1" counts as success; otherwise a page beyond 1 is stepped back so
				// the next pull-up asks for it again.
				if("1".equals(result.get("code"))){
					// Page 1 replaces the list; later pages append to it.
					if(pageNo == 1){
						if(signUpLists != null){
							signUpLists.clear();
						}
					}
					Map<String, Object> data = (Map<String, Object>)result.get("data");
					// Total counts rows across all pages; zero shows an empty-list text chosen by
					// whose sign-ups these are.
					int total = StringUtils.toInt(data.get("Total"));
					if(total == 0){
						if(biz.getUcode().equals(ucode)){
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_signup_no, R.drawable.no_data);
						}else{
							listViewEmptyUtils.setEmptyTextAndImage(R.string.his_signup_no, R.drawable.no_data);
						}
					}
					List<Object> rows = (List<Object>)data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> rowMap = (Map<String, Object>)rows.get(i);
						Course course=new Course();
						course.setId(StringUtils.toString(rowMap.get("id")));
						course.setIcon(StringUtils.toString(rowMap.get("icon")));
						course.setSicon(StringUtils.toString(rowMap.get("sicon")));
						course.setTitle(StringUtils.toString(rowMap.get("name")));
						// Missing start or activity dates are replaced by a fixed placeholder text
						// instead of being left empty.
						String startTime = StringUtils.toString(rowMap.get("startdate"));
						if (StringUtils.isEmpty(startTime)) {
							startTime = "提前告知";
						}
						course.setStartTime(startTime);
						String actdate =StringUtils.toString(rowMap.get("actdate"));
						if(StringUtils.isEmpty(actdate)){
							actdate = "提前告知";
						}
						course.setActdate(actdate);
						String address = StringUtils.toString(rowMap.get("address"));
						// An empty address falls back to the citynames field.
						if (StringUtils.isEmpty(address)) {
							address = StringUtils.toString(rowMap.get("citynames"));
						}
						course.setAddress(address);
						course.setPrice(StringUtils.toString(rowMap.get("price")));
						course.setDistance(StringUtils.toString(rowMap.get("scope")));
						course.setIssignup(StringUtils.toString(rowMap.get("issignup")));
						course.setStatus(StringUtils.toString(rowMap.get("status")));
						course.setIspay(StringUtils.toString(rowMap.get("ispay")));
						course.setIsVip(StringUtils.toString(rowMap.get("isprivilege")));
						course.setType(StringUtils.toString(rowMap.get("type")));
						course.setIsTop(StringUtils.toString(rowMap.get("istop")));
						course.setIsjf(StringUtils.toString(rowMap.get("isjf")));
						course.setOrdercode(StringUtils.toString(rowMap.get("ordercode")));
						course.setSignid(StringUtils.toString(rowMap.get("sigid")));
						// Each complist entry keeps its data under "properties"; its name and id
						// become the Enroll's nickname and number.
						List<Object> complist = (List<Object>)rowMap.get("complist");
						List<Enroll> enroll = new ArrayList<Enroll>();
						for(int j=0;j<complist.size();j++){
							Map<String, Object> comMap = (Map<String, Object>)complist.get(j);
							Map<String, Object> comInfo = (Map<String, Object>)comMap.get("properties");
							Enroll enrolls=new Enroll();
							enrolls.setNickName(StringUtils.toString(comInfo.get("name")));
							enrolls.setEnrollNum(StringUtils.toString(comInfo.get("id")));
							enroll.add(enrolls);
						}
						course.setEnrolls(enroll);
						signUpLists.add(course);
					}
					LogUtil.i(TAG, "当前页数据条数：" + signUpLists.size() + "  total:" + total);
					// Example: Total 25; after page 1 the list holds 20, so isMore is true; after
					// page 2 it holds 25 and isMore turns false.
					if(signUpLists.size() < total){
						isMore = true;
					}else {
						isMore = false;
					}
					signUpAdapter.updateData(signUpLists);
				}else if(pageNo > 1){
					pageNo--;
				}
			}else {
				// A null response shows the no-network image and steps pageNo back as in the
				// failure case.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if(pageNo > 1){
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
