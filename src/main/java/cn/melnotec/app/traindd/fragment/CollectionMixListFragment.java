/*
 * Shows a paged, pull-to-refresh list of collected items for the user code passed in the fragment
 * arguments. setData builds an empty list and adapter and loads page 1. Pulling down reloads from
 * page 1, and pulling up asks for the next page only while isMore is set. Each HTTP reply reaches
 * the handler as message 11, which stores it in result and calls collectionResultHandle to parse
 * the rows into Course objects, update isMore and refresh the adapter. Message 104 ends the
 * refresh animation; it is sent when parsing starts and when pulling up finds nothing more.
 */
package cn.melnotec.app.traindd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The handler is an anonymous inner Handler that holds a reference to this fragment, and the lint
 * warning for that is suppressed.
 */
@SuppressLint("HandlerLeak")
public class CollectionMixListFragment extends BaseFragment {

	private static final String TAG = "CollectionMixListFragment";
	
	@ViewInject(R.id.lv_mix_collection_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	
	/**
	 * Message code for the HTTP reply. It must differ from 104, which the handler treats as
	 * "refresh finished".
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	
	private ListView collectionlistView;
	private ListViewEmptyUtils listViewEmptyUtils;
	private List<Course> collectionLists;
	private CourseAndActivityListViewAdapter collectionAdapter;
	
	/**
	 * Current page, counted from 1. It is raised before a pull-up request and lowered again if
	 * that request fails, so the same page is retried.
	 */
	protected int pageNo;
	/**
	 * True while fewer items are held than the server's Total; pulling up loads more only while
	 * this is true.
	 */
	private boolean isMore = false;
	
    /**
     * Last reply map delivered through the handler, which collectionResultHandle reads.
     */
    private Map<String,Object> result;
	
	/**
	 * Whose collection is listed. It is sent as a query parameter and compared with the current
	 * user's code to pick the empty-list text.
	 */
	private String ucode;
    
	/**
	 * setData uses pullList, and addListeners uses the list view that setData gets from it, so
	 * these calls must stay in this order.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			this.thisView = inflater.inflate(R.layout.fragment_mix_collection_list, container, false);
			this.init();
			this.setData();
			this.addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return this.thisView;
	}

	@Override
	protected void setData() {
		try {
			// The inner ListView gets the adapter and the item click listener, while the wrapper
			// handles the pull gestures.
			this.collectionlistView = this.pullList.getRefreshableView();
			this.listViewEmptyUtils = new ListViewEmptyUtils(context, this.pullList);

			Bundle bundle = this.getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					this.ucode = bundle.getString("ucode");
				}
			}
			
			// The adapter is given this same list instance, which parsing later clears and appends
			// to.
			this.collectionLists = new ArrayList<Course>();
			this.collectionAdapter = new CourseAndActivityListViewAdapter(context, this.collectionLists,false);
			this.collectionlistView.setAdapter(collectionAdapter);
			// Shows the refreshing state for the first load without scrolling; a 104 message ends
			// it.
			this.pullList.setRefreshing(false);

			this.pageNo = 1;
			this.loadData();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {

			this.collectionlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					Bundle bundle = new Bundle();
					// The click position indexes collectionLists directly, and the item's id goes
					// to the detail screen under the key "courseid".
					bundle.putSerializable("courseid", CollectionMixListFragment.this.collectionLists.get(position).getId());
					enterPage(ActivityDetailActivity.class, bundle);
				}
			});
			
			this.pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				/*********** 下拉刷新 ***********/
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Restarting at page 1 makes collectionResultHandle clear the list, so the
						// reply replaces the items instead of being appended.
						CollectionMixListFragment.this.pageNo = 1;
						CollectionMixListFragment.this.loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				/*********** 上拉加载 ***********/
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// When isMore is false no request is sent, so 104 has to be sent here or
						// the spinner would keep running.
						if(isMore){
							pageNo += 1;
							CollectionMixListFragment.this.loadData();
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
	
	/********************
	 * 加载网络数据
	 ********************/
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// GET replies are cached for only one second, so a later refresh reaches the server again.
		http.configCurrentHttpCacheExpiry(1* 1000);

		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", this.ucode);
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// The page size is fixed at 20 rows; pageNo and pageRows together select the slice the
		// server returns.
		params.addQueryStringParameter("pageRows", String.valueOf("20"));
		
		// The callback posts the reply to handler with what = 11, so parsing happens in
		// handleMessage and not in this method.
		http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "members/findMemberCollectionList.do",params,new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
	}

	/********************
	 * 解析收藏数据
	 ********************/
	@SuppressWarnings("unchecked")
	private void collectionResultHandle(){
		try {
			// The spinner is stopped first, before any return, so success, failure and exceptions
			// all end the refresh.
			handler.sendEmptyMessage(104);
			if(result == null || "".equals(result)){
				this.listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// Rolls back a failed load: if page 3 fails, pageNo returns to 2 and the next
				// pull-up asks for page 3 again.
				if(pageNo > 1){
					pageNo--;
				}
				return ;
			}
			Object code = result.get("code");
			// Only the string "1" counts as success.
			if("1".equals(code)){
				if(pageNo == 1){
					if(collectionLists != null){
						collectionLists.clear();
					}
				}
				Map<String,Object> data = (Map<String, Object>) result.get("data");
				
				int total =  StringUtils.toInt(data.get("Total")) ;
				
				// With nothing collected, the empty text depends on whether ucode is the current
				// user's own code.
				if(total == 0){
					if(biz.getUcode().equals(this.ucode)){
						listViewEmptyUtils.setEmptyTextAndImage(R.string.my_collect_no,R.drawable.no_data);
					}else{
						listViewEmptyUtils.setEmptyTextAndImage(R.string.his_collect_no,R.drawable.no_data);
					}
				}
				
				List<Map<String,Object>> rows = (List<Map<String, Object>>) data.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String,Object> row = rows.get(i);
					
					Course baseCourse = new Course();
					baseCourse.setId(StringUtils.toString(row.get("id")));
					baseCourse.setIcon(StringUtils.toString(row.get("icon")));
					baseCourse.setSicon(StringUtils.toString(row.get("sicon")));
					baseCourse.setTitle(StringUtils.toString(row.get("name")));
					String startdate = StringUtils.toString(row.get("startdate"));
					// An empty start date or activity date is replaced with a fixed placeholder
					// text instead of being shown blank.
					if(StringUtils.isEmpty(startdate)){
						startdate = "提前告知";
					}
					baseCourse.setStartTime(startdate);
					String actdate = StringUtils.toString(row.get("actdate"));
					if(StringUtils.isEmpty(actdate)){
						actdate = "提前告知";
					}
					baseCourse.setActdate(actdate);
					String address = StringUtils.toString(row.get("address"));
					// Falls back to the city names when the address is empty.
					if(StringUtils.isEmpty(address)){
						address = StringUtils.toString(row.get("citynames"));
					}
					baseCourse.setAddress(address);
					baseCourse.setPrice(StringUtils.toString(row.get("price")));
					baseCourse.setDistance(StringUtils.toString(row.get("scope")));
					
					baseCourse.setIssignup(StringUtils.toString(row.get("issignup")));
					baseCourse.setStatus(StringUtils.toString(row.get("status")));
					
					baseCourse.setType(StringUtils.toString(row.get("type")));
					
					baseCourse.setIsTop(StringUtils.toString(row.get("istop")));
					baseCourse.setIspay(StringUtils.toString(row.get("ispay")));
					baseCourse.setIsVip(StringUtils.toString(row.get("isprivilege")));
					
					collectionLists.add(baseCourse);
				}
				LogUtil.i(TAG, "当前页数据条数：" + collectionLists.size());
				// Example: with Total 45, pages 1 and 2 leave 20 and then 40 items, so isMore
				// stays true. Page 3 brings the count to 45, so isMore becomes false and pulling
				// up then only shows no_more.
				if(collectionLists.size() < total){
					this.isMore = true;
				}else{
					this.isMore = false;
				}
				collectionAdapter.updateData(collectionLists);
			}else if(pageNo > 1){
				pageNo--;
			}	
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/*********************
	 * 消息处理
	 *********************/
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					// msg.obj may be null, which collectionResultHandle treats as a network
					// failure.
					result = (Map<String,Object>)msg.obj;
					if(result != null){
						LogUtil.i(TAG, result.toString());
					}
					collectionResultHandle();
					break;
				case 104:
					// 加载完后通知刷新完成
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};

}
