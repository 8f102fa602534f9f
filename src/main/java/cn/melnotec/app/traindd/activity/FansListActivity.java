/*
 * Shows a paged list of users loaded over HTTP: a nickname search when frompage is 1, otherwise
 * the fans of the user named by sendUcode. setData reads the intent's "initValues" bundle, sets
 * the title, binds the adapter to the shared fans list and requests page 1. loadData sends the
 * request with a callback that posts REQUEST_FANS_RESULT_HANDLE to handler, which stores the
 * response in fansResult and calls fansResultHandle to fill fans and recompute isMore. Pull-down
 * restarts at page 1, and pull-up moves to the next page only while isMore is true, so pageNo,
 * fans, total and isMore are shared by all of these calls.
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
 * 功能说明：粉丝列表类<br>
 */
public class FansListActivity extends BaseBackActivity {

	private static final String TAG = FansListActivity.class.getSimpleName();
	
	/**标题*/
	@ViewInject(R.id.tv_title) private MarqueeView tvTitle;
	/**返回*/
	@ViewInject(R.id.btn_left) private Button btnLeft;
	//listview
	@ViewInject(R.id.lv_common_list)  private PullToRefreshListView pullList;
	@ViewInject(R.id.fl_loading)  private View flLoading;
	/** listview */
	private ListView lvfans;	
	/** listview适配器 */
	private AttentionListViewAdapter fansAdapter;	
	//数据分页
	/** 当前页 */
	private int pageNo = 1;
	/** 总条数 */
	private int total;
	/**是否有更多*/
	private boolean isMore = false;
	
	//数据
	/** 粉丝数据集合 */
	private List<User> fans;
	/**
	 * Last response map; handler assigns it just before fansResultHandle reads it, and a null
	 * value marks a failed request.
	 */
	private Map<String,Object> fansResult;
	/**
	 * ucode from the start bundle; it is compared with biz.getUcode() to choose the title, the
	 * request ucode and the empty-list text. When the bundle lacks it, it stays null, the
	 * comparison is false and the "TA" texts are used.
	 */
	private String sendUcode;
	/**从哪里进入*/
	private int frompage;
	/**关键字*/
	private String keyword;
	
	//加载空数据提示
	private ListViewEmptyUtils listViewEmptyUtils;
	//消息处理
	public static final int REQUEST_FANS_RESULT_HANDLE = 11;//查询成功
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_FANS_RESULT_HANDLE:
					fansResult = (Map<String, Object>) msg.obj;
					if(fansResult!=null){
						LogUtil.i(TAG, fansResult.toString());
					}
					fansResultHandle();
					break;
				// Posted by onPullUpToRefresh when no more pages exist, so the pull indicator
				// closes without any request being sent.
				case 104:
					pullList.onRefreshComplete();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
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
	}
	
	@Override
	protected void setData() {
		try {
			// 粉丝列表
			lvfans = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(this.context, pullList);
			//初始化数据
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if(bundle!=null){
				if(bundle.containsKey("ucode")){
					//他人给人ucode
					sendUcode = bundle.getString("ucode");
				}
				if(bundle.containsKey("frompage")){
					frompage = bundle.getInt("frompage");
				}
				if(bundle.containsKey("keyword")){
					keyword = bundle.getString("keyword");
				}
			}
			if(frompage == 1){
				if(!StringUtils.isEmpty(keyword)){
					tvTitle.setText(keyword);
				}
			}else{
				// When the shown user is the signed-in one the title reads "my fans", otherwise
				// "TA's fans".
				if(biz.getUcode().equals(sendUcode)){
					tvTitle.setText("我的粉丝");
				}else{
					tvTitle.setText("TA的粉丝");
				}
			}
			// 初始化
			fans = new ArrayList<User>();
			fansAdapter = new AttentionListViewAdapter(this.context, fans);
			// 绑定适配器
			lvfans.setAdapter(fansAdapter);
			// Puts the list into its refreshing state; onRefreshComplete in fansResultHandle ends
			// it once the response arrives.
			pullList.setRefreshing(false);
			// 加载数据
			pageNo = 1;
			loadData();
			// The loading overlay stays visible until fansResultHandle hides it.
			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){ 
		HttpUtils http = new HttpUtils();
		// Cache expiry of 2000 ms, so a repeated identical request within two seconds may be
		// answered from the xUtils cache.
		http.configCurrentHttpCacheExpiry(2 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Fixed page size of 20, so pageNo 3 asks for the third block of 20 rows.
		params.addQueryStringParameter("pageRows",String.valueOf(20));
		if(frompage == 1){
			if(!StringUtils.isEmpty(keyword)){
				// The keyword goes in the body while paging stays in the query string; an empty
				// keyword sends the search without a nickname.
				params.addBodyParameter("nickname", keyword);
			}
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_SEARCHE_USER,params,new MyHttpRequestCallBack(handler, REQUEST_FANS_RESULT_HANDLE));
		}else{
			// Both branches send a ucode; for the signed-in user the value comes from biz rather
			// than the bundle.
			if(biz.getUcode().equals(sendUcode)){
				params.addQueryStringParameter("ucode", biz.getUcode());
			}else{
				params.addQueryStringParameter("ucode", sendUcode);
			}
			params.addQueryStringParameter("opttype", "2");
			// 发送请求，获取数据结果
			http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "members/findAttentionMemberList.do",params,new MyHttpRequestCallBack(handler, REQUEST_FANS_RESULT_HANDLE));
		}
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
			//listview添加点击事件
			lvfans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 进入他人中心
					String ucode = fansAdapter.getItem(position).getUcode();
					String status = fansAdapter.getItem(position).getStatus();//1正常，0屏蔽
					// An empty ucode or a status of "0" only shows a notice; otherwise the user's
					// ucode is passed to HisCenterActivity.
					if(StringUtils.isEmpty(ucode) || "0".equals(status)){
						Tools.showInfo(context, "该用户已被禁用");
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("ucode", ucode);
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});
	
			// listview添加下拉或上拉加载更多事件
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Restarting at page 1 makes fansResultHandle clear the old rows before
						// adding the new ones.
						pageNo = 1;
						loadData();// 加载数据
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// isMore comes from the previous result; without it no further page is
						// requested.
						if (isMore) {
							pageNo++;
							loadData();// 加载数据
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
	 * 查询粉丝结果处理
	 */
	@SuppressWarnings("unchecked")
	private void fansResultHandle(){
		try{
			// 结束Loading调用函数
			flLoading.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			// A null response, such as a failed request, skips to the branch at the end that shows
			// the no-network image.
			if (fansResult != null && !"".equals(fansResult)) {
				// 获取查询结果标识
				if ("1".equals(fansResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) fansResult.get("data");
					// The list is cleared only for page 1, so later pages append to the rows
					// already shown.
					if (pageNo == 1 && fans != null && fans.size() > 0) {
						fans.clear();
					}
					// "Total" is the count over all pages, not just this page; a value of 0
					// selects one of three empty-list texts by the same frompage and ucode rules
					// as the title.
					this.total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						if(frompage == 1){
							listViewEmptyUtils.setEmptyTextAndImage(R.string.no_search_users, R.drawable.no_data);
						}else{
							if(biz.getUcode().equals(sendUcode)){
								listViewEmptyUtils.setEmptyTextAndImage(R.string.my_fans_no, R.drawable.no_data);
							}else{
								listViewEmptyUtils.setEmptyTextAndImage(R.string.his_fans_no, R.drawable.no_data);
							}
						}
					}
					// Each row map is copied into a new User with icon, nickname, ucode and status
					// as strings and appended to fans.
					List<Map<String, Object>> listdata = (List<Map<String, Object>>) data.get("Rows");
					Map<String, Object> map;
					User dto;
					for (int i = 0; i < listdata.size(); i++) {
						map = listdata.get(i);
						dto  = new User();
						dto.setUserIcon(StringUtils.toString(map.get("icon")));
						dto.setNickname(StringUtils.toString(map.get("nickname")));
						dto.setUcode(StringUtils.toString(map.get("ucode")));
						dto.setStatus(StringUtils.toString(map.get("status")));
						fans.add(dto);
					}
					LogUtil.i(TAG, "当前页数据条数：" + fans.size());
					// 判断是否还有下一页
					if (fans.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					fansAdapter.updateData(fans);
				} else {
					Tools.showInfo(this.context, "加载列表失败");
				}
			} else {// 请求出现异常的处理
				// On failure a later page number is stepped back, so the next pull-up asks for the
				// same page again: pageNo 3 fails, drops to 2, and pull-up raises it back to 3.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
}
