/*
 * Shows a paged, pull-to-refresh list of Vip entries fetched over HTTP, filtered by values read
 * from the fragment arguments or passed later to updateData. onCreateView inflates the layout,
 * then runs init, setData and addListeners in that order; setData builds the list and adapter and
 * requests page 1. loadData sends a GET whose callback posts a message to the handler, which
 * stores the map in courselistResult and calls courselistResultHandle to fill vipLists, set isMore
 * and refresh the adapter. The fields pageNo, isMore and isUpdate are shared by the refresh
 * listeners, loadData and the result handler, and a login broadcast re-runs the query through
 * updateData.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.VipDetailActivity;
import cn.melnotec.app.traindd.adapter.NewExperienceTeamAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员列表
 */
public class NewMixListFragment extends BaseFragment{
	private static final String TAG = "NewMixListFragment";
	/**
	 * Message code the request callback posts the response under; the handler routes it to
	 * courselistResultHandle.
	 */
	public static final int REQUEST_MIX_RESULT_HANDLE = 11;
	@ViewInject(R.id.lv_course_and_activitys_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.fl_loading_data)
	private View flLoading;
	
	private ListView listView;
	
	private List<Vip> vipLists;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	private NewExperienceTeamAdapter teamAdapter;
	/**
	 * Latest response map; the handler assigns it just before calling courselistResultHandle,
	 * which reads it.
	 */
	private Map<String, Object> courselistResult;
	
	private String areacode;
	private String categorypcode;
	private String categoryccode;
	private String actdate;
	private String businesscode;
	private String keyword;
	/**
	 * -1 means no ordering: loadData sends the order parameter only when the value differs from
	 * -1.
	 */
	private int order = -1;
	private int frompage;
	
	private int total;
	/**
	 * True while fewer rows are loaded than the server's Total; decides whether a pull-up fetches
	 * the next page.
	 */
	private boolean isMore = false;
	/**
	 * Set by updateData so the next pull-up reloads page 1 with the new filters instead of paging
	 * on with the old ones.
	 */
	private boolean isUpdate = false;
	
	/**
	 * Page loadData asks for, starting at 1; raised before a next-page load and lowered again if
	 * that load fails, so it tracks the last page actually shown.
	 */
	protected int pageNo;
	private boolean receiverRegistered = false;
	/**
	 * 接收通知登录成功的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Passing null to updateData leaves every filter as it is, so a login re-runs the
			// current query.
			if("cn.melnotec.traindd.login".equals(action)){
				updateData(null);
			}
		}
	};
	/**
	 * Responses are handled here rather than in the HTTP callback; any exception goes to
	 * ExceptionUtil instead of propagating.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_MIX_RESULT_HANDLE:
					courselistResult = (Map<String, Object>) msg.obj;
					if (courselistResult != null) {
						LogUtil.i(TAG, courselistResult.toString());
					}
					courselistResultHandle();
					break;
				case 104:
					// Message 104 only ends the refresh animation; the pull-up listener posts it
					// when there is nothing more to load and no request is sent.
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	@Override
	public void onResume(){
		super.onResume();
		// The receiver is registered on the first resume and unregistered only in onDestroy.
		if (!receiverRegistered) {
			IntentFilter filter =new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_course_and_activity_list, container, false);
			init();
			// setData reads the view fields marked @ViewInject and creates listView and the
			// adapter that addListeners then uses, so this order must hold.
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
			this.listView = this.pullList.getRefreshableView();
			this.listViewEmptyUtils = new ListViewEmptyUtils(context, this.pullList);
			Bundle bundle = getArguments();
			// A null bundle keeps the defaults: order -1 and the string filters null.
			parseBundle(bundle);
			this.vipLists = new ArrayList<Vip>();
			this.teamAdapter = new NewExperienceTeamAdapter(context,vipLists,false);
			this.listView.setAdapter(teamAdapter);
			this.pageNo = 1;
			loadData();
			// The overlay stays visible until courselistResultHandle hides it when the response
			// arrives.
			this.flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Merges any filters in bundle into the current ones, then starts a refresh through the
	 * pull-to-refresh view; isUpdate makes a pull-up refresh restart at page 1.
	 */
	public void updateData(Bundle bundle){
		parseBundle(bundle);
		this.isUpdate = true;
		pullList.setRefreshing(false);
	}

	/**
	 * Copies only keys present in the bundle, so a later bundle can change one filter without
	 * clearing the others; a null bundle changes nothing.
	 */
	private void parseBundle(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey("order")) {
				this.order = bundle.getInt("order");
			}
			if (bundle.containsKey("keyword")) {
				this.keyword = (String) bundle.get("keyword");
			}
			if (bundle.containsKey("areacode")) {
				this.areacode = (String) bundle.get("areacode");
			}
			if (bundle.containsKey("businesscode")) {
				this.businesscode = (String) bundle.get("businesscode");
			}
			if (bundle.containsKey("categorypcode")) {
				this.categorypcode = (String) bundle.get("categorypcode");
			}
			if (bundle.containsKey("categoryccode")) {
				this.categoryccode = (String) bundle.get("categoryccode");
			}
			if (bundle.containsKey("frompage")) {
				this.frompage = bundle.getInt("frompage");
			}
		}
	}
	
	@Override
	protected void addListeners() {
		try {
			this.pullList
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						// 下拉刷新
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								LogUtil.i(TAG, "上拉刷新");
								// This reload already uses the latest filters, so any pending
								// isUpdate is cleared.
								isUpdate = false;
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
								// After updateData, a pull-up reloads page 1 for the new filters
								// rather than appending the next page of the old query.
								if(isUpdate){
									pageNo = 1;
									loadData();
									isUpdate = false;
								}else if (isMore) {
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
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// The tapped row's id and club id are passed to VipDetailActivity, with "form"
					// fixed at "1" for this list.
					bundle.putString("vipId", vipLists.get(position).getId());
					bundle.putString("clubId", vipLists.get(position).getClubid());
					bundle.putString("form", "1");
					enterPage(VipDetailActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 获取会员列表数据
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// Cache expiry is 1000 ms, so xUtils may answer an identical GET repeated within a
			// second from its cache.
			http.configCurrentHttpCacheExpiry(1000 * 1);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("citycode",biz.getCitycode());
			// An empty ucode is sent as "0", so the parameter is always present.
			if (StringUtils.isEmpty(biz.getUcode())) {
				params.addQueryStringParameter("ucode", "0");
			} else {
				params.addQueryStringParameter("ucode", biz.getUcode());
			}
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			// Pages hold 20 rows; with Total 45 there are pages 1 to 3, the last holding 5.
			params.addQueryStringParameter("PageRows", String.valueOf(20));
			// Empty filters are left out of the query entirely.
			if(!StringUtils.isEmpty(areacode)){
				params.addQueryStringParameter("areacode", areacode);
			}
			if(!StringUtils.isEmpty(categorypcode)){
				params.addQueryStringParameter("categorypcode", categorypcode);
			}
			if(!StringUtils.isEmpty(categoryccode)){
				params.addQueryStringParameter("categoryccode", categoryccode);
			}
			if(order != -1){
				params.addQueryStringParameter("order", String.valueOf(order));
			}
			if(!StringUtils.isEmpty(keyword)){
				params.addQueryStringParameter("keyword", keyword);
			}
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_VIP_LIST_URL2, params,
					new MyHttpRequestCallBack(handler,
							REQUEST_MIX_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 处理列表数据结果
	 */
	private void courselistResultHandle(){
		try {
			// The refresh indicator and loading overlay are cleared first, whatever the outcome.
			pullList.onRefreshComplete();
			flLoading.setVisibility(View.GONE);
			if(courselistResult !=null && !"".equals(courselistResult)){
				// Only code "1" counts as success; any other code leaves the list unchanged and,
				// for a page beyond 1, steps pageNo back so the next pull-up asks for the same
				// page again.
				if("1".equals(courselistResult.get("code"))){
					// Page 1 replaces the list; later pages append to it.
					if(pageNo == 1){
						if(vipLists != null){
							vipLists.clear();
						}
					}
					Map<String, Object> data = (Map<String, Object>)courselistResult.get("data");
					// Total counts rows across all pages, not just this page.
					this.total = StringUtils.toInt(data.get("Total"));
					if(total == 0){
						listViewEmptyUtils.setEmptyTextAndImage(R.string.lv__no_data, R.drawable.no_data);
					}
					List<Object> rows = (List<Object>)data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> rowMap = (Map<String, Object>)rows.get(i);
						Vip vip =new Vip();
						vip.setId(StringUtils.toString(rowMap.get("id")));
						vip.setClubid(StringUtils.toString(rowMap.get("clubsid")));
						vip.setName(StringUtils.toString(rowMap.get("name")));
						vip.setDescribe(StringUtils.toString(rowMap.get("descript")));
						vip.setPrice(StringUtils.toString(rowMap.get("price")));
						vip.setIcon(StringUtils.toString(rowMap.get("icon")));
						vip.setSicon(StringUtils.toString(rowMap.get("sicon")));
						vip.setIsShowCoupons(StringUtils.toString(rowMap.get("counum")));
						vipLists.add(vip);
					}
					LogUtil.i(TAG, "当前页数据条数：" + vipLists.size());
					// Example: Total 45; after page 2 the list holds 40, so isMore is true; after
					// page 3 it holds 45 and isMore turns false.
					if(vipLists.size() < total){
						isMore = true;
					}else{
						isMore = false;
					}
					teamAdapter.updateData(vipLists);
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
