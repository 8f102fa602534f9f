/*
 * Shows the paged list of members followed by the ucode taken from the "initValues" bundle, with
 * pull-down refresh and pull-up paging. setData reads that ucode, sets the title and sends the
 * first GET request. loadData builds each request from the shared pageNo, and handler passes the
 * reply (message 11) to attentionResultHandle, which parses it into attentions, recomputes isMore
 * from Total and gives the list to the adapter. A failed reply steps pageNo back so the same page
 * is asked for again. Tapping a row opens HisCenterActivity for that member unless its ucode is
 * empty or its status is "0".
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.AttentionListViewAdapter;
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
 * 关注列表
 */
public class AttentionListActivity extends BaseBackActivity {
    private static final String TAG = "AttentionListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	private ListView lvAttention;
	
	/**
	 * Row count the server reports as Total; it is compared with the loaded list size to decide
	 * isMore.
	 */
	private int total;
	private List<User> attentions;
	private AttentionListViewAdapter attentionAdapter;
	
	/**
	 * Code that MyHttpRequestCallBack is given for this request, so handler routes the reply to
	 * attentionResultHandle.
	 */
	public static final int REQUEST_ATTENTION_RESULT_HANDLE = 11;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	private Map<String, Object> attentionResult;
	/**
	 * Member whose follow list is shown; when it equals biz's ucode, both the title and the
	 * empty-list text use the own-list wording.
	 */
	private String sendUcode;
	
	//判断上拉加载更多或者下拉刷新
	private int pageNo = 1;
	/**
	 * True while fewer rows are loaded than Total; pull-up only requests the next page while this
	 * is set.
	 */
	private boolean isMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	};
	
	@Override
	protected void setData() {
		try {
			lvAttention = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			
		    Bundle bundle = getIntent().getBundleExtra("initValues");
		    if (bundle != null) {
		        if (bundle.containsKey("ucode")) {
		            sendUcode = bundle.getString("ucode");
		        }
		    }
		    
		    // biz.getUcode() is the receiver of equals, so a missing "ucode" extra leaves
		    // sendUcode null and just selects the "TA的关注" title.
		    if(biz.getUcode().equals(sendUcode)){
		        tvTitle.setText("我的关注");
		    }else{
		        tvTitle.setText("TA的关注");
		    }
			
			//加载数据
			loadData();
			//初始化
			attentions = new ArrayList<User>();
			// The list and adapter can be created after the request is sent because handler runs
			// on the main thread and cannot process the reply until onCreate has returned.
			attentionAdapter = new AttentionListViewAdapter(context, attentions);
			lvAttention.setAdapter(attentionAdapter);
			
			//下拉刷新、上拉加载
			pullList.setRefreshing(false);
			//初始化不加载
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Short cache expiry, so a refresh made soon after a load still asks the server instead of
		// reusing a cached reply.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		// When the ucodes match, both branches send the same value, so the query always names
		// sendUcode's member.
		if(biz.getUcode().equals(sendUcode)){
		    params.addQueryStringParameter("ucode", biz.getUcode());
		}else{
		    params.addQueryStringParameter("ucode", sendUcode);
		}
		params.addQueryStringParameter("opttype","1");
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Page size is fixed at 20; paging stops by comparing the loaded rows with Total, not by
		// checking for a short page.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		// The reply is handled in handler under REQUEST_ATTENTION_RESULT_HANDLE, the code passed
		// to MyHttpRequestCallBack here.
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findAttentionMemberList.do", params, new MyHttpRequestCallBack(handler, REQUEST_ATTENTION_RESULT_HANDLE));
	}
	
	@Override
	protected void addListeners() {
		try {
			//返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//条目点击事件
			lvAttention.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				    String ucode = attentionAdapter.getItem(position).getUcode();
				    String status = attentionAdapter.getItem(position).getStatus();
				    // A row opens HisCenterActivity only when it has a non-empty ucode and a
				    // status other than "0"; otherwise the disabled-user notice is shown.
				    if(!StringUtils.isEmpty(ucode)&&!"0".equals(status)){
				        Bundle bundle = new  Bundle();
	                    bundle.putString("ucode", ucode);
	                    enterPage(HisCenterActivity.class, bundle);
				    }else{
				        Tools.showInfo(context, "该用户已被禁用");
				    }
				}
			});
			
			// 添加滑动到底自动加载监听
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						// Resetting pageNo to 1 makes attentionResultHandle clear the old rows
						// before it adds the new page.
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
						if (isMore) {
							// pageNo is advanced before the request; if the reply fails,
							// attentionResultHandle steps it back.
							pageNo = pageNo + 1;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// With nothing to load, message 104 is posted so the refresh indicator
							// is closed after this callback returns instead of staying open.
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
	 * 请求结果处理
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				//请求关注列表返回
				case REQUEST_ATTENTION_RESULT_HANDLE:
					// msg.obj may be null; attentionResultHandle treats null as a network failure
					// and shows the no-network image.
					attentionResult = (Map<String, Object>)msg.obj;
					if(attentionResult!=null){
						LogUtil.i(TAG, attentionResult.toString());
					}
					attentionResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
	private void attentionResultHandle() {
		try {
		    // The indicator is closed first, so it stops on every outcome, including the failure
		    // branches and any exception below.
		    pullList.onRefreshComplete();
            if(attentionResult!=null&&!"".equals(attentionResult)){
                //code为1表示成功
                if("1".equals(attentionResult.get("code"))){
                    //数据
                    Map<String, Object> datas = (Map<String, Object>)attentionResult.get("data");
                    // Only a first-page reply replaces the list; later pages are appended after
                    // the rows already shown.
                    if(pageNo==1){
                        if(attentions!=null&&attentions.size()>0){
                            attentions.clear();
                        }
                    }
                    // 总记录条数
                    total = StringUtils.toInt(datas.get("Total"));
                    LogUtil.i(TAG, total+"<--->");
                    // A Total of zero sets the empty view's text, with own-list or other-member
                    // wording chosen by comparing the ucodes.
                    if(total==0){
                    	if(biz.getUcode().equals(sendUcode)){
                    		listViewEmptyUtils.setEmptyTextAndImage(R.string.my_attention_no, R.drawable.no_data);
                    	}else{
                    		listViewEmptyUtils.setEmptyTextAndImage(R.string.his_attention_no, R.drawable.no_data);
                    	}
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) datas.get("Rows");
                    for(int i=0; i<list.size(); i++){
                        Map<String, Object> map = list.get(i);
                        User attention = new User();
                        attention.setUserIcon(StringUtils.toString(map.get("icon")));
                        attention.setNickname(StringUtils.toString(map.get("nickname")));
                        attention.setUcode(StringUtils.toString(map.get("ucode")));
                        attention.setUserid(StringUtils.toString(map.get("userid")));
                        // status is kept on each User because the row click above refuses members
                        // whose status is "0".
                        attention.setStatus(StringUtils.toString(map.get("status")));
                        attentions.add(attention);
                    }
                    
                    LogUtil.i(TAG, "当前页数据条数：" + attentions.size());
                    //判断是否有更多
                    if (attentions.size() < total) { 
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    //更新数据源
                    attentionAdapter.updateData(attentions);
                }else{
                    // Any code other than "1" keeps the current list, steps pageNo back and shows a
                    // message.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Tools.showInfo(context, "加载关注列表失败");
                }
            }else{
                // A null reply also steps pageNo back; for example, a failed page 3 leaves pageNo
                // at 2, so the next pull-up requests page 3 again.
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
