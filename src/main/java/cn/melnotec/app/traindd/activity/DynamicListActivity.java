/*
 * Shows a club's activity feed as a pull-to-refresh list that is fetched from a server one page at
 * a time. setData reads the Club passed in the intent, requests the first page and binds an empty
 * list to the adapter. The asynchronous reply comes back through the handler as
 * REQUEST_DYNAMIC_RESULT_HANDLE, is stored in dynamicResult and is turned into Dynamic objects by
 * DynamicResultHandle. pageNo, isMore and total are shared state: the pull listeners use them to
 * choose the page to request, and the result handler resets, extends or rolls them back. Tapping a
 * row opens either a picture list or a PK page, depending on the row's type.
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
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Dynamic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.DynamicListAdapter;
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
 * 俱乐部动态列表
 * 
 */
public class DynamicListActivity extends BaseBackActivity{
	/** 动态列表请求返回句柄 */
	public static final int REQUEST_DYNAMIC_RESULT_HANDLE = 11;
	
	// 日志标识
	private static final String TAG = "DynamicListActivity";
	// 返回按钮
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	// 关于按钮
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	// 设置标题 
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	// 列表容器
	@ViewInject(R.id.lv_dynamic_list)
	private PullToRefreshListView pullList;
	/**
	 * The adapter is built over dynamicList itself and is refreshed with updateData after each
	 * page is added.
	 */
	private DynamicListAdapter dynamicAdapter;// listview的适配器
	private ListView lvDynamic; // listview	
	/**
	 * Collects rows across pages; it is cleared only when page 1 arrives, so pull-up pages are
	 * appended to what is already shown.
	 */
	private List<Dynamic> dynamicList;// 列表数据
	/**
	 * Holds the last parsed server reply; the handler writes it just before DynamicResultHandle
	 * reads it.
	 */
	private Map<String, Object> dynamicResult;	
	/**
	 * The 1-based page sent as pageNo; pull-up moves it forward, and a page that fails to load
	 * moves it back by one.
	 */
	private int pageNo = 1; // 当前第几页
	/**
	 * Stays true while fewer rows are held than the server's Total, which lets pull-up ask for the
	 * next page.
	 */
	private boolean isMore = false; // 是否有更多数据
	private int total;// 总记录数
	private ListViewEmptyUtils listViewEmptyUtils;	
	/**
	 * Comes from the intent's "clubInfo" extra. Requests and both detail pages read its club ID
	 * and identity, so if the extra is missing it stays null and those calls throw.
	 */
	private Club info; // 俱乐部数据信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// setData must run before addListeners, because the listeners are attached to lvDynamic,
		// which setData takes from pullList.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dynamic_list);
			// 初始化
			init();
			// 初始化数据
			setData();
			// 添加事件
			addListeners();
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 设置数据
	 */
	@Override
	protected void setData() {
		try{
			// 列表
			lvDynamic = pullList.getRefreshableView(); 
			// 列表数据为空显示页面工具类		
			 listViewEmptyUtils = new ListViewEmptyUtils(context, 
					pullList);
			// 标题
			tvTitle.setText("动态");
			
          // 获取页面传过来的数据
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// info must be set here before loadData, which puts the club's ID into the request.
			if (bundle != null) {
				// 俱乐部信息
				if(bundle.containsKey("clubInfo")){
					this.info = (Club)bundle.getSerializable("clubInfo");
				}
			}			
			// 加载列表数据
			loadData();
			// 初始化列表
			dynamicList = new ArrayList<Dynamic>();
			// 初始化列表适配器
			dynamicAdapter = new DynamicListAdapter(context, dynamicList);
			// 设置适配器
			lvDynamic.setAdapter(dynamicAdapter);
			// 手动刷新列表
			pullList.setRefreshing(false);
			// 设置当前页
			pageNo = 1;			
		}catch(Exception e){
			// Any failure here, including a missing club, goes to ExceptionUtil, and the screen
			// keeps whatever was set up before the failure.
			ExceptionUtil.handle(e);
		}
	}

	

	/**
	 * 初始化事件
	 */
	@Override
	protected void addListeners() {
		try {
			// 标题返回事件
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回
					DynamicListActivity.this.finish();
				}
			});	
			// 列表事件
			lvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// A type of "2" opens the club's picture list. Every other type is treated as a PK
				// and opens PKActivity with the row's PK ID and end date plus the club's ID and
				// identity.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 动态ID
					String objid = dynamicAdapter.getItem(position).getObjid();
					// 动态类型
					int objtype = StringUtils.toInt((dynamicAdapter.getItem(position).getObjtype()));
					// 图片
					if(2 == objtype){
						// 跳转到图片页
						Bundle bundle = new Bundle();
						bundle.putSerializable("club", info);
						enterPage(ClubPictureListActivity.class, bundle);
					}else{
						// 跳转到PK页
						Bundle bundle = new Bundle();
						//身份
						bundle.putString("identitys", info.getIdentitys());
						// PK ID
						bundle.putString("pkId", dynamicAdapter.getItem(position).getPkId());
						// 俱乐部ID
						bundle.putString("clubId", info.getClubId());
						bundle.putString("endtime", dynamicAdapter.getItem(position).getPkEnddate());
						enterPage(PKActivity.class, bundle);
					}
				}

				

			});
			
			// Opens the club detail screen; the "page" value of 2 asks it to start on its second
			// page.
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关于
					Bundle bundle = new Bundle();
					// 默认加载第二页
					bundle.putInt("page", 2);
					// 俱乐部信息
					bundle.putSerializable("clubInfo", info);
					enterPage(ClubDetailActivity.class, bundle);
				}
			});
			
			// 分页事件
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Pull-down restarts from page 1. The list is not cleared here but in
					// DynamicResultHandle once page 1's reply succeeds, so the old rows stay
					// visible until then.
					try {
						// 重置为第一页
						pageNo = 1;
						// 加载数据
						loadData();

					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				// 加载更多
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// When there are no more pages no request is made, so message 104 is sent
					// directly to end the pull-up indicator, which otherwise ends only when a
					// reply arrives.
					try {
						// 判断分页条件
						if (isMore) {
							// 当前页
							pageNo = pageNo + 1;
							// 加载数据
							loadData();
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
	 * 加载动态列表信息
	 */
	private void loadData() {
		// 创建HTTP
		HttpUtils http = new HttpUtils();
		// 设置缓存过期时间
		http.configCurrentHttpCacheExpiry(1000L);
		// 参数
		RequestParams params = RequestUtils.getRequestParams();
		// 俱乐部ID
		params.addQueryStringParameter("clubsid", info.getClubId());
		// 当前页
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// 当前记录数
		params.addQueryStringParameter("pageRows",
				String.valueOf(20));
		// 发送GET请求
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_DYNAMIC_LIST_URL,
				params, new MyHttpRequestCallBack(handler, REQUEST_DYNAMIC_RESULT_HANDLE));
	}

	/**
	 * 动态列表请求返回处理
	 */
	@SuppressWarnings("unchecked")
	private void DynamicResultHandle() {
		// Message 104 is queued first so the refresh indicator stops whatever the reply contains,
		// including a failed or empty one.
		try {
			// 刷新完毕
			handler.sendEmptyMessage(104);
			// 请求数据不为空
			if (dynamicResult != null && !"".equals(dynamicResult)) {
				// 请求成功
				if ("1".equals(dynamicResult
						.get("code"))) {
					// "data" holds "Total", the server's row count for the whole feed, and "Rows",
					// the rows of the requested page.
					Map<String, Object> map = (Map<String, Object>) dynamicResult
							.get("data");
					// 当加载第一页时，需要先清空数据
					if (pageNo == 1 && dynamicList != null
							&& dynamicList.size() > 0) {
						dynamicList.clear();
					}
					// 总记录数
					total = StringUtils.toInt(map
							.get("Total"));
					LogUtil.i(TAG, total+"<--->");
					// A total of 0 switches the empty view to the no-data text and image; Rows is
					// still read afterwards.
					if(total == 0){
						listViewEmptyUtils.setEmptyTextAndImage(
								R.string.club_menu_trends_nodata, 
								R.drawable.no_data);
					}
					List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						// 每条记录数据
						Map<String, Object> item = list.get(i);
						// 新建动态对象
						Dynamic dynamic = new Dynamic();
						// 用户头像
						dynamic.setIcon(StringUtils.toString(item
								.get("usicon")));
						// 动态对象名称
						dynamic.setObjename(StringUtils.toString(item
								.get("objename")));
						// 动态类型
						dynamic.setObjtype(StringUtils.toString(item
								.get("objtype")));
						// 动态ID
						dynamic.setObjid(StringUtils.toString(item
								.get("objid")));
						//昵称
						dynamic.setNickName(StringUtils.toString(item
								.get("nickname")));
						//描述
						dynamic.setContent(StringUtils.toString(item
								.get("content")));
						//时间
						dynamic.setDate(StringUtils.toString(item
								.get("createtime")));
						//课程类型
						dynamic.setCoursetype(StringUtils.toString(item
								.get("coursetype")));
						//PKID
						dynamic.setPkId(StringUtils.toString(item
								.get("pkid")));
						//PK名称
						dynamic.setPkName(StringUtils.toString(item
								.get("pkname")));	
						//PK日期
						dynamic.setPkEnddate(StringUtils.toString(item
								.get("enddate")));	
						//俱乐部头像
						dynamic.setClubIcon(StringUtils.toString(item
								.get("clubsicon")));	
						//俱乐部副头像
						dynamic.setClubSicon(StringUtils.toString(item
								.get("clubssicon")));	
						// 添加到动态列表
						dynamicList.add(dynamic);
					}
					// 显示日志
					LogUtil.i(TAG, "当前页数据条数：" + dynamicList.size());
					// 是否可分页
					if (dynamicList.size() < total) {
						// Example with the 20 rows per request set in loadData and a Total of 45:
						// after pages 1, 2 and 3 the list holds 20, 40 and 45 rows, so isMore is
						// true, true, then false.
						isMore = true;
					} else {
						isMore = false;
					}
					// 更新数据
					dynamicAdapter.updateData(dynamicList);
				} else {
					// 请求失败
					Tools.showInfo(context, "加载动态列表失败");
					// Stepping pageNo back means the next pull-up asks again for the page that
					// failed instead of skipping it.
					if (pageNo > 1) { pageNo = pageNo - 1; }
				}
			} else {
				// A null reply is shown as a network failure, with the same page rollback as a
				// failed code.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) { pageNo = pageNo - 1; }
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * 句柄
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// Routes two messages: the request callback delivers its result under
		// REQUEST_DYNAMIC_RESULT_HANDLE, and 104 is what both the result handler and the no-more
		// branch send to stop the pull indicator.
		@Override
		public void handleMessage(Message msg) {
			try {
				// 判断是什么请求
				switch (msg.what) {
				// 动态请求返回处理
				case REQUEST_DYNAMIC_RESULT_HANDLE:
					// 获得请求数据
					dynamicResult = (Map<String, Object>) msg.obj;
					// The reply is logged only when present; a null still goes on to
					// DynamicResultHandle, which treats it as a network failure.
					if (dynamicResult != null) {
						LogUtil.i(TAG, dynamicResult.toString());
					}
					// 请求返回处理
					DynamicResultHandle();
					break;
				// 104 has no named constant; in this class it is the only path that calls
				// onRefreshComplete.
				case 104:
					// 刷新完毕
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
}
