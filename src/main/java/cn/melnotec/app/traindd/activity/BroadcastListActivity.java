/*
 * Shows a club's broadcasts in a pull-to-refresh list, fetched from the server twenty per page
 * with an HTTP GET. setData reads the Club from the "initValues" bundle of the launching intent,
 * shows a publish button unless the club's identitys is "0", and requests page 1. Pulling down
 * reloads page 1, and pulling up requests the next page while isMore is set. Each response comes
 * back through MyHttpRequestCallBack to the Handler as REQUEST_BROADCAST_RESULT_HANDLE, and
 * broadcastResultHandle turns its rows into Broadcast entries in the shared broadcastList.
 * Returning from the publish screen with request code 4097 reloads page 1.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Broadcast;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.BroadcastListViewAdapter;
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
 * 广播列表
 * BroadcastListActivity
 */
public class BroadcastListActivity extends BaseBackActivity {
	
	private static final String TAG = "BroadcastListActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.lv_broadcast_list)
    private PullToRefreshListView pullList;
    private ListView lvBroadcast;
    //初始化一个空数据listView
    private ListViewEmptyUtils listViewEmptyUtils;
    

    private BroadcastListViewAdapter broadcastAdapter;
    private List<Broadcast>          broadcastList;
    /**
     * Message code under which MyHttpRequestCallBack hands the parsed response map to this
     * activity's handler.
     */
    public  static final int         REQUEST_BROADCAST_RESULT_HANDLE  = 0x000b;  //获取广播结果
    private Map<String, Object>      broadcastResult;					 //广播结果
    private Club                     club;
    /**
     * Sent as the pageNo query value; broadcastResultHandle clears the list only when this is 1,
     * so any reset to 1 must happen before loadData is called.
     */
    private int						 pageNo = 1;						 //默认加载第一页
    private int						 total;
    /**
     * Set by broadcastResultHandle whenever fewer items are held than the server's Total; it
     * decides whether a pull-up fetches another page.
     */
    private boolean					 isMore = false;
    /**
     * Runs on the thread that created the activity, so HTTP results are applied to the list and
     * views there; message 104 ends the pull-to-refresh spinner.
     */
    private Handler				     handler = new Handler(){
        public void handleMessage(Message msg){
        	try {
        		
        		switch (msg.what) {
                case REQUEST_BROADCAST_RESULT_HANDLE:   //广播列表
                	// Kept in a field because broadcastResultHandle reads it from there; a null
                	// map still reaches that method and shows the no-network image.
                	broadcastResult = (Map<String, Object>) msg.obj;
                	if(broadcastResult != null){
                		LogUtil.i(TAG, broadcastResult.toString());
                	}
                	broadcastResultHandle();
                  break;
                case 104:  //下拉刷新结束
                	pullList.onRefreshComplete();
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
    		setContentView(R.layout.activity_broadcast_list);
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
			lvBroadcast = pullList.getRefreshableView();
			listViewEmptyUtils =  new ListViewEmptyUtils(context, pullList);
			tvTitle.setText(R.string.club_menu_broadcast);
			
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("club")) {
					club = (Club) bundle.getSerializable("club");
				}
			}
			
			// The publish button is shown for any identitys value other than "0".
			if(!"0".equals(club.getIdentitys())){
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setBackgroundResource(0);
				btnRight.setText(R.string.btn_publish);
			}
			loadData();
			broadcastList   = new ArrayList<Broadcast>();
			broadcastAdapter = new BroadcastListViewAdapter(context, broadcastList, false);
			
			lvBroadcast.setAdapter(broadcastAdapter);
			// Puts the list in its refreshing state; the 104 message sent after the response ends
			// it.
			pullList.setRefreshing(false);
			pageNo = 1;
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
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("clubId", club.getClubId());
					// Request code 4097 is matched in onActivityResult to reload the list after
					// publishing.
					enterPageForResult(PublishBroadcastActivity.class, bundle, 4097);
				}
			});
			lvBroadcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//下拉和上拉
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								// Reset before loadData so the response replaces the list instead
								// of being appended to it.
								pageNo = 1;
								loadData();
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								if(isMore){
									// Example with Total 45: pages 1 and 2 leave 40 items, so
									// isMore stays true; page 3 brings the count to 45 and clears
									// it.
									pageNo++;
									loadData();
								}else{
									Tools.showInfo(context, R.string.no_more);
									// No request is sent on this path, so the spinner has to be
									// stopped here or it would keep spinning.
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
	private void loadData(){
		HttpUtils http = new HttpUtils();
		// Responses are cached for 1000 ms, so a repeat of the same GET within a second may be
		// served from the xUtils cache.
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams requestParams = RequestUtils.getRequestParams();
		requestParams.addQueryStringParameter("clubsid", club.getClubId());
		requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		requestParams.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_BROADCAST_LIST_URL,
				requestParams, new MyHttpRequestCallBack(handler, REQUEST_BROADCAST_RESULT_HANDLE));
	};
    
	/**
	 * 处理广播列表
	 */
	private void broadcastResultHandle(){
    	try {
			// The spinner is stopped first, whatever the outcome of the response.
			handler.sendEmptyMessage(104);
			if(broadcastResult != null && !"".equals(broadcastResult)){
				// A code of "1" marks success; any other code only shows a failure message and
				// leaves the list and pageNo unchanged.
				if("1".equals(broadcastResult.get("code"))){
					Map<String, Object> data = (Map<String, Object>) broadcastResult.get("data");
			    	if(pageNo == 1){
			    		if(broadcastList != null && broadcastList.size() > 0){
			    			broadcastList.clear();
						}
			    		
			    	}
			    	// Total counts items over all pages; when it is 0 the empty view switches to
			    	// the no-data text and image.
			    	total = StringUtils.toInt( data.get("Total"));
			    	LogUtil.i(TAG, total+"<--->");
			    	if(total == 0){
			    		listViewEmptyUtils.setEmptyTextAndImage(R.string.club_broadcast_no_data, R.drawable.no_data);
			    	}
			    	List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
			    	for (int i = 0; i < list.size(); i++) {
			    		Map<String, Object> temp = list.get(i);
						Broadcast broadcast = new Broadcast();
						broadcast.setIcon(StringUtils.toString(temp.get("usicon")));
						broadcast.setNickName(StringUtils.toString(temp.get("nickname")));
						broadcast.setContent(StringUtils.toString(temp.get("content")));
						broadcast.setDate(StringUtils.toString(temp.get("createtime")));
						broadcastList.add(broadcast);
					}
			    	LogUtil.i(TAG, "当前页数据条数：" + broadcastList.size());
			    	// The accumulated count, not the size of the page just received, is compared
			    	// with Total.
			    	if(broadcastList.size() < total){
			    		isMore = true;
			    	}else{
			    		isMore = false;
			    	}
			    	broadcastAdapter.updateData(broadcastList);
				}else{
					Tools.showInfo(context, "加载广播列表失败");
				}
			
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// resultCode is not checked, so any return from the publish screen reloads page 1.
    	if (requestCode == 4097) {
    			pageNo = 1;
    			loadData();
		}
    	
    };
  
    
}
