/*
 * Lists the member's paid orders page by page in a pull-to-refresh list. setData binds an adapter
 * to the shared indentLists and requests page 1. loadData sends a GET for orders with status 1,
 * twenty rows per page, and the reply returns through the handler as message 11. paidResultHandle
 * clears the list on page 1, appends the rows and sets isMore from the server total, which the
 * pull-up listener checks before asking for the next page. Returning from an order's detail page
 * with request code 4097 reloads from page 1.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.Intent;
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
import cn.melnotec.app.entiy.Indent;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.IndentDetailActivity;
import cn.melnotec.app.traindd.adapter.IndentActivityAdapter;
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
 * 已付款
 */
public class PaidListFragment extends BaseFragment{
	private static final String TAG = "PaidListFragment";
	private ListView indentlistView;
	@ViewInject(R.id.lv_no_pay_list)
	private PullToRefreshListView pullList;
	/**
	 * Bound to indentLists in setData; after each reply, updateData is passed that same list.
	 */
	private IndentActivityAdapter indentAdapter;
	/**空列表帮助类*/
	private ListViewEmptyUtils listViewEmptyUtils;
	private List<Indent> indentLists ;	
	@ViewInject(R.id.tv_title)
	private TextView tvTitle ;	
	
	/**
	 * Set to 1 by setData, by pull-down and by onActivityResult, and raised only on pull-up when
	 * isMore is true.
	 */
	protected int pageNo ;
	/**
	 * True while fewer rows are held than the server's Total; for example, 20 held of 45 means
	 * another page exists.
	 */
	private boolean isMore=false;
	/**
	 * Message code for the order list reply, passed to MyHttpRequestCallBack in loadData.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	private Map<String, Object> result ;
	
	// handler事件机制处理信息  
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					 result = (Map<String, Object>) msg.obj;
					 if(result!=null){
						 LogUtil.i(TAG, result.toString());
					 }
					paidResultHandle();
					break;
				// Message 104 ends the pull-to-refresh animation. It is sent when a reply is
				// handled and when pull-up finds no more pages.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_paid_list, container, false);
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
			indentlistView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			indentLists = new ArrayList<Indent>();
			indentAdapter = new IndentActivityAdapter(context,indentLists);
			indentlistView.setAdapter(indentAdapter);
			pullList.setRefreshing(false);
			
			// pageNo must be 1 before the first loadData, so that paidResultHandle clears the list
			// rather than appending to it.
			pageNo=1;
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			indentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Bundle bundle = new Bundle();
					// The adapter's item at the tapped position is passed as a Serializable, and
					// request code 4097 brings the result back to onActivityResult.
					bundle.putSerializable("indent", indentAdapter.getItem(position));
					enterPageForResult(IndentDetailActivity.class,bundle,4097);
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo=1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// When there are no more pages, the refresh still has to be ended, hence
						// message 104.
						if(isMore){
							pageNo=pageNo+1;
							loadData();
						}else{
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
	 * 网络请求获取数据
	 */
	private void loadData(){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L);
	    RequestParams params = RequestUtils.getRequestParams();
	    params.addQueryStringParameter("ucode", biz.getUcode());
	    params.addQueryStringParameter("status", "1");//1支付完成。0 未支付 
	    params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
	    // Pages hold 20 rows, so a Total of 45 takes pages 1 to 3.
	    params.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET, 
				RequestConstant.baseUrl + "members/findMemberOrderList.do",
				params,
				new MyHttpRequestCallBack(handler,REQUEST_ACTIVITY_RESULT_HANDLE));
	}
	
	/**已付款信息*/
	@SuppressWarnings("unchecked")
	private void paidResultHandle() {
		try {
			// Sent first so the refresh indicator stops even if parsing below throws or the code
			// is not "1".
			handler.sendEmptyMessage(104);
			if(result != null && !"".equals(result)){
				if("1".equals(result.get("code"))){
					// Page 1 replaces the list; later pages append to it.
					if(pageNo==1){
						if(indentLists!=null){
							indentLists.clear();
						}
					}
					
					//total
					 Map<String, Object> data = (Map<String, Object>) result.get("data");
					int total = StringUtils.toInt(data.get("Total"));
					// A Total of 0 only sets the empty text and image; on page 1 the list has
					// already been cleared above.
					if(total==0){
						listViewEmptyUtils.setEmptyTextAndImage(R.string.indent_no_paid_date, R.drawable.no_data);
					}
					//data
					List<Map<String, Object>> pkList = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < pkList.size(); i++) {
						Map<String, Object> pkMap = pkList.get(i);
						Indent indent  = new Indent();
						indent.setName(StringUtils.toString(pkMap.get("name")));
						indent.setDate(StringUtils.toString(pkMap.get("createtime")));
						indent.setMoney(StringUtils.toString(pkMap.get("amount")));
						indent.setNumber(StringUtils.toString(pkMap.get("code")));
						indent.setType(StringUtils.toString(pkMap.get("objtype")));
						indent.setId(StringUtils.toString(pkMap.get("objid")));
						indent.setPaystyle(StringUtils.toString(pkMap.get("status")));
						indentLists.add(indent);
					}
					
					LogUtil.i(TAG, "当前页数据条数："+indentLists.size());
					// Compares the accumulated count, not this page's size, against Total. After
					// page 2 of 45 rows, 40 < 45 keeps isMore true; after page 3, 45 is not less,
					// so it becomes false.
					if(indentLists.size() < total){
						isMore = true;
					}else{
						isMore = false;
					}
					indentAdapter.updateData(indentLists);
				}
			}else{
				// A null reply shows the no-network image, while a reply whose code is not "1"
				// changes nothing.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4097, from the order detail page, triggers the reload.
		if(requestCode==4097 ){
			// reload from the first page so the list is replaced, not appended to
			pageNo=1;
			loadData();
		
		}
	}
}
