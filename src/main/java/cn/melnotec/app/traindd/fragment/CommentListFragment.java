/*
 * Shows a pageable, pull-to-refresh list of comments for the user given by the "ucode" argument,
 * with the "type" argument choosing both the request endpoint and the screen opened on tap.
 * setData builds an adapter over the shared commentLists and requests page 1. loadData sends a GET
 * whose callback posts message 11 to the handler, which stores the map in result and calls
 * collectionResultHandle to rebuild or extend the list. pageNo and isMore are shared between the
 * pull listeners and the result handler: a pull-down resets to page 1, a pull-up advances only
 * when isMore is set, and a failed response rolls pageNo back.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.MyAndHeCommentListViewAdapter;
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
 * 
   *我的/他的 课程 评论列表
   */
public class CommentListFragment extends BaseFragment {
	
	private static final String TAG = "CommentListFragment";

	@ViewInject(R.id.lv_comment_list)
	private PullToRefreshListView pullList;
	private ListView commentlistView; // 显示课程评论列表
	private ListViewEmptyUtils listViewEmptyUtils; // ListView无数据的时显示图片工具类
	private List<Comment> commentLists;
	private MyAndHeCommentListViewAdapter commentAdapter;

	/**
	 * Page currently requested, starting at 1; a pull-up raises it and a failed response for that
	 * page lowers it again.
	 */
	protected int pageNo;
	/**
	 * Set after each successful response, true while fewer items are loaded than the server's
	 * Total; it gates pull-up loading.
	 */
	private boolean isMore = false;
	private String ucode;
	/**
	 * A value of "7" selects the raiders review endpoint and the topic detail screen; any other
	 * value, including null, is sent as opttype to the course review endpoint.
	 */
	private String type; //类型

	/**
	 * what code the HTTP callback uses to hand a response to handler.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	/**
	 * Last response map, written by the handler just before collectionResultHandle reads it.
	 */
	private Map<String, Object> result;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle; // 标题
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			thisView = inflater.inflate(R.layout.fragment_comment_list, container,
					false);
			// Order matters: addListeners attaches to commentlistView, which only setData obtains,
			// so setData must run first.
			init();
			setData();
			addListeners();
		}catch(Exception e){
			ExceptionUtil.handle(e);	
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try{
			commentlistView = pullList.getRefreshableView();
			// 初始化ListView无数据的时显示图片工具类
	        listViewEmptyUtils = new ListViewEmptyUtils(context,pullList);
			
			// Missing keys leave ucode and type null, and a null type then takes every non-"7"
			// branch.
			Bundle bundle = getArguments(); // 获取上一页的数据
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
			}
			// The adapter is built on the same list object that collectionResultHandle clears and
			// appends to.
			commentLists = new ArrayList<Comment>();
			commentAdapter = new MyAndHeCommentListViewAdapter(context,
					commentLists);
			commentlistView.setAdapter(commentAdapter);
			
			pullList.setRefreshing(false);

			// Starting at page 1 makes the first successful response clear the list before
			// appending.
			pageNo = 1;
			loadData();
		}catch(Exception e){
			ExceptionUtil.handle(e);	
		}
	}
	

	@Override
	protected void addListeners() {
		try{
			// 列表项点击事件
			commentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Both branches pass the row's objid, which collectionResultHandle fills from
					// the response's courseid field; only the bundle key and target screen differ.
					if ("7".equals(type)) {
						Bundle bundle = new Bundle();
						bundle.putString("raidersid",
								commentAdapter.getItem(position).getObjid());
						enterPage(TopicDetailActivity.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("courseid",
								commentLists.get(position).getObjid());
						enterPage(ActivityDetailActivity.class, bundle);
					}
				}
			});

			// 上拉刷新和下拉刷新事件
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try{
						LogUtil.i(TAG, "上拉刷新");
						// 刷新数据
						pageNo = 1;
						loadData();
					}catch(Exception e){
						ExceptionUtil.handle(e);	
					}
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try{
						LogUtil.i(TAG, "下拉更多");
						// With nothing more to load the refresh indicator must still be stopped,
						// so message 104 ends it.
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					}catch(Exception e){
						ExceptionUtil.handle(e);	
					}
				}
			});
		}catch(Exception e){
			ExceptionUtil.handle(e);	
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				// Message 104 ends the pull-to-refresh animation; message 11 carries a response
				// map from the HTTP callback.
				switch (msg.what) {
				case 104:
					pullList.onRefreshComplete();
					break;
				case  REQUEST_ACTIVITY_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if(result != null) {
						LogUtil.i(TAG,result.toString());
					}
					collectionResultHandle();
					break;
				}
			}catch(Exception e){
				ExceptionUtil.handle(e);	
			}
		};
	};
	
	/***
	 * 
	 * 评论数据请求
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// The library takes milliseconds, so repeated requests reuse a cached response for at most
		// one second.
		http.configCurrentHttpCacheExpiry(1000 * 1);
		RequestParams params = RequestUtils.getRequestParams();
		if(biz.getUcode().equals(ucode)){
			params.addQueryStringParameter("ucode",
					biz.getUcode()); // 用户编号
		} else {
			params.addQueryStringParameter("ucode",
					ucode); // 用户编号
		}
		
		params.addQueryStringParameter("pageNo",
				String.valueOf(pageNo)); // 要显示的页码
		// Page size is fixed at 20; together with Total it decides isMore.
		params.addQueryStringParameter("pageRows",
				String.valueOf(20)); // 每页显示数量
		// Type "7" goes to the member raiders review list without opttype; other types go to the
		// course review list with type as opttype.
		if("7".equals(type)){
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberRaidersReviewList.do", params,
					new MyHttpRequestCallBack(handler,REQUEST_ACTIVITY_RESULT_HANDLE)); 
		} else {
			params.addQueryStringParameter("opttype", type); // 评论类型
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findReviewlevelList.do", params,
					new MyHttpRequestCallBack(handler,REQUEST_ACTIVITY_RESULT_HANDLE)); 
		}
		
	}
	
	/**
	   * 处理用户的评论列表
	   */
	private void collectionResultHandle() {
		try{
			 // The refresh indicator is stopped first so it ends on every outcome, including
			 // exceptions caught below.
			 handler.sendEmptyMessage(104);
			if (result == null || "".equals(result)) { //数据为空
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// Undoing the pull-up's page advance makes the next pull-up ask for the same page
				// again; page 1 is never lowered.
				if (pageNo > 1) {
					pageNo--;
				}
		  	} else{
		  		if("1".equals(result.get("code"))){
		  			  // Only page 1 replaces the list; later pages append to it.
		  			  if(pageNo == 1 && commentLists != null){
						  commentLists.clear();
					  }
					  Map<String, Object> datas = (Map<String, Object>)result.get("data");
					  int total = StringUtils.toInt(datas.get("Total"));
					 // Total 0 only changes the empty-view text and image; the Rows loop below
					 // still runs. Types "2" and "7" pick the "my" or "his" text by comparing
					 // ucode with the signed-in user.
					 if (total == 0) { //数据为空
						if("2".equals(type)){
							if(biz.getUcode().equals(ucode)){
								listViewEmptyUtils.setEmptyTextAndImage(R.string.my_comment_no, R.drawable.no_data);
							} else {
								listViewEmptyUtils.setEmptyTextAndImage(R.string.his_comment_no, R.drawable.no_data);
							}
						}  else if("7".equals(type)){
							if(biz.getUcode().equals(ucode)){
								listViewEmptyUtils.setEmptyTextAndImage(R.string.my_comment_no, R.drawable.no_data);
							} else {
								listViewEmptyUtils.setEmptyTextAndImage(R.string.his_comment_no, R.drawable.no_data);
							}
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.comment_no_message, R.drawable.no_data);	
						}
				  	}
					List<Map<String,Object>> activitys = (List<Map<String,Object>>)datas.get("Rows");
					for(int i = 0;i<activitys.size();i++) {
						Map<String,Object> item = activitys.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(item.get("name")));
						comment.setCreateTime(StringUtils.toString(item.get("createtime")));
						comment.setContent(StringUtils.toString(item.get("content")));
						comment.setObjid(StringUtils.toString(item.get("courseid")));
						
						commentLists.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数："+commentLists.size());
					// The accumulated count is compared with Total: with Total 45, pages 1 and 2
					// give 40, so isMore stays true; page 3 brings 45 and clears it.
					if (commentLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					commentAdapter.updateData(commentLists);
		  		} else if (pageNo > 1) {
		  			pageNo--;
		  		}
		  	}
		}catch(Exception e){
			ExceptionUtil.handle(e);	
		}
	}

}
