/*
 * Shows a paged, pull-to-refresh list of sign-up records for one course, whose id arrives as
 * "courseid" in the "initValues" bundle. onCreate runs init, setData and addListeners in that
 * order; setData builds the adapter over the shared signs list and requests page 1. loadData sends
 * a GET whose callback is bound to handler with REQUEST_SIGN_LIST_RESULT_HANDLE, so each response
 * returns through handleMessage, which stores it in signResult before activitysResultHandle merges
 * its rows into signs. pageNo, total and isMore carry the paging state between the pull listeners
 * and the result handler.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Sign;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SignListViewAdapter;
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
 * 报名列表
 */
public class SignListActivity extends BaseBackActivity {
	
	private static final String TAG = "SignListActivity";
	
	/**
	 * 请求报名列表result处理
	 */
	public static final int REQUEST_SIGN_LIST_RESULT_HANDLE = 0x0b;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.lv_enroll_list)
	private PullToRefreshListView pullList;
	//报名结果集合
	private Map<String, Object> signResult;
	//报名数据
	private List<Sign> signs;
	//报名数据适配器
	private SignListViewAdapter signAdapter;
	//报名集合视图
	private ListView lvSign;
	//配置Empty
	private ListViewEmptyUtils listViewEmptyUtils;
	
	/**
	 * 1-based page sent as pageNo; pulls reset it to 1 or advance it, and a failed load on a later
	 * page steps it back so the same page is requested again on the next pull.
	 */
	private int pageNo = 1;
	/**
	 * Row count the server reports for the whole list; compared with signs.size() to decide
	 * isMore.
	 */
	private int total;
	/**
	 * True while fewer rows are loaded than total; pull-up only requests another page when it is
	 * set.
	 */
	private boolean isMore = false;
	/**
	 * Stays null when the bundle has no "courseid", and is then sent as actid unchanged.
	 */
	private String activityid;
	@ViewInject(R.id.fl_loading_data)
	private View flLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sign_listview);
			init();//初始化
			setData();//设置数据
			addListeners();//添加监听
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.sign_list_title);
			
			// Built before the first request goes out because the result handler sets this
			// helper's empty image.
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			lvSign = pullList.getRefreshableView();
			
			//获取传入的参数
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("courseid")) {
					activityid = (String) bundle.get("courseid");
				}
			}
			
			signs = new ArrayList<Sign>();
			signAdapter = new SignListViewAdapter(context, signs);
			lvSign.setAdapter(signAdapter);
			pageNo = 1;
			loadData();
			// The loading overlay is hidden at the start of activitysResultHandle, so any
			// response, including a null one, removes it.
			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {//返回
				public void onClick(View v) {
					finish();
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Page 1 makes the result handler clear signs before adding rows, so a
						// pull-down replaces the list rather than appending to it.
						pageNo = 1; 
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if(isMore){
							pageNo++;
							loadData();
						}else{
							// No request is sent here, so message 104 is posted to stop the
							// refresh spinner that the pull started.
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
	 * Created during field initialisation, so it is bound to the thread that constructs the
	 * activity, and list and view updates run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_SIGN_LIST_RESULT_HANDLE:
					// The response arrives as a map in msg.obj; a null map reaches the result
					// handler and takes its no-network branch.
					signResult = (Map<String, Object>) msg.obj;
						if(signResult != null) {
							LogUtil.i(TAG, signResult.toString());
						}
					activitysResultHandle();
					break;
				case 104://结束刷新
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
	
	private void loadData() {
	    HttpUtils http = new HttpUtils();
	    // Expiry is in milliseconds: identical GETs within 5 seconds may be answered from the
	    // xUtils HTTP cache.
	    http.configCurrentHttpCacheExpiry(1000 * 5);
	    RequestParams params = RequestUtils.getRequestParams();
	    params.addQueryStringParameter("actid", activityid);
	    params.addQueryStringParameter("type", "1");
	    params.addQueryStringParameter("pageNo", pageNo+"");
	    // Pages hold 20 rows; with total 45, pages 1 to 3 are fetched and the third adds the last
	    // 5.
	    params.addQueryStringParameter("pageRows",20+"");
	    http.send(HttpRequest.HttpMethod.GET, 
	            RequestConstant.baseUrl + "acts/findSignuprecordList.do", 
	            params,
	            new MyHttpRequestCallBack(handler, REQUEST_SIGN_LIST_RESULT_HANDLE));
	}
	
	@SuppressWarnings("unchecked")
	private void activitysResultHandle(){
		try {
			pullList.onRefreshComplete();
			flLoading.setVisibility(View.GONE);
			if(signResult != null && !"".equals(signResult)){
				// Only code "1" is parsed; any other code leaves the loaded rows as they are and
				// only steps pageNo back.
				if ("1".equals(signResult.get("code"))) {
					Map<String, Object> tempMap = (Map<String, Object>) signResult.get("data");
					// Later pages append, so signs holds every page loaded so far and the adapter
					// always receives the full list.
					if(pageNo==1 && signs!=null && signs.size()>0 ){
						signs.clear();
					}
					total = StringUtils.toInt(tempMap.get("Total"));
					// A total of 0 switches the empty view to the no-data image.
					if(total == 0){
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> listRows = (List<Map<String, Object>>) tempMap.get("Rows");
					for (int i = 0; i < listRows.size(); i++) {
						Map<String, Object> tempRows = listRows.get(i);
						Sign sign = new Sign();
						sign.setUcode(StringUtils.toString(tempRows.get("ucode")));
						sign.setUserIcon(StringUtils.toString(tempRows.get("uicon")));
						sign.setNickName(StringUtils.toString(tempRows.get("nickname")));
						sign.setSix(StringUtils.toString(tempRows.get("sex")));
						sign.setSignDate(StringUtils.toString(tempRows.get("createtime")));
						sign.setSignNum(StringUtils.toString(tempRows.get("signnum")));
						sign.setClassifyName(StringUtils.toString(tempRows.get("classname")));
						sign.setClassifyPrice(StringUtils.toString(tempRows.get("price")));
						sign.setIsVip(StringUtils.toString(tempRows.get("isVip")));
						sign.setClassifyVipPrice(StringUtils.toString(tempRows.get("vipprice")));
						sign.setVipId(StringUtils.toString(tempRows.get("privilegeid")));
						signs.add(sign);
					}
					LogUtil.i(TAG, "当前页数据条数："+signs.size());
					// Example: total 45, after page 2 signs has 40 rows, 40 < 45 so isMore is
					// true; after page 3 it has 45 and isMore turns false.
					if(signs.size() < total){
						isMore = true;
					}else{
						isMore = false;
					}
					signAdapter.updateData(signs);
				}else if(pageNo > 1){
					// Example: a failed page 3 returns pageNo to 2, so the next pull-up asks for
					// page 3 again.
					pageNo--;
				}
			}else{
				// A null response shows the no-network image and keeps the rows already shown.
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
