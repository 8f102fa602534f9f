/*
 * Lists the hotspots of one course, given by a courseid extra, with paging and sharing. setData
 * reads the courseid, title, share text and icon from the "initValues" extras, builds the list and
 * adapter, and loads page 1 with an xUtils GET whose callback sends code 23 to the handler.
 * hotListResultHandle turns the JSON rows into Hotspot objects, appends them, and sets isMore from
 * the server Total. Pull-down reloads from page 1, and pull-up asks for the next page while isMore
 * is true.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Hotspot;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.HotListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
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
 * 查看所有热点Activity
 */
public class HotListActivity extends BaseBackActivity {

	private static final String TAG = "HotListActivity";
	/**
	 * Handler message code for the hotspot list response; the same value is passed to the request
	 * callback.
	 */
	public static final int REQUEST_HOTSPOTLIST_URL = 23;
	// 加载信息
	private Map<String, Object> hotListResult;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.lv_hot_list)
	private PullToRefreshListView pullList;
	// 热点集合
	private List<Hotspot> hotspotlist;
	// 热点适配
	private HotListViewAdapter hotlistAdapter;
	private ListView lvhotList;
	// 空数据
	private ListViewEmptyUtils listViewEmptyUtils;
	// 当前页
	private int pageNo = 1;
	// 是否更多
	private boolean isMore = false;
	// 总数
	private int total;
	/**
	 * All four come from the launch extras; courseid is used by both the list request and the
	 * share URL.
	 */
	private String courseid, title, shareText, icon;
	/**
	 * Created on the activity's thread, so list updates in hotListResultHandle run where the views
	 * can be changed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_HOTSPOTLIST_URL:
					hotListResult = (Map<String, Object>) msg.obj;
					if (hotListResult != null) {
						LogUtil.i(TAG, hotListResult.toString());
					}
					hotListResultHandle();
					break;
				case 103:
					Platform platform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1: {// 成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: // 错误
						Tools.showInfo(context, "分享出错");
						break;
					case 3: // 取消
						Tools.showInfo(context, "分享取消");
						break;
					default:
						break;
					}
					break;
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
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.detail_all_hot);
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
			tvTitle.setText(R.string.all_hot_title);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			lvhotList = pullList.getRefreshableView();
			// 空数据实例
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle initBundle = getIntent().getBundleExtra("initValues");
			// courseid is required; without it, only a toast is shown, and hotspotlist, the
			// adapter and the first load are all skipped.
			if (initBundle != null && initBundle.containsKey("courseid")) {
				courseid = initBundle.getString("courseid");

				if (initBundle.containsKey("title")) {
					title = initBundle.getString("title");
				}
				if (initBundle.containsKey("shareText")) {
					shareText = initBundle.getString("shareText");
				}
				if (initBundle.containsKey("icon")) {
					icon = initBundle.getString("icon");
				}
				// 初始化数据
				hotspotlist = new ArrayList<Hotspot>();
				hotlistAdapter = new HotListViewAdapter(context, hotspotlist);
				lvhotList.setAdapter(hotlistAdapter);
				pullList.setRefreshing(false);
				pageNo = 1;
				// 更新数据
				loadData();
			} else {
				Tools.showInfo(context, "出错了");
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 分享
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The share link is the hot URL with this courseid and fromapp=1 appended as
					// query parameters.
					String shareurl = RequestConstant.hotUrl + "&courseid="
							+ courseid + "&fromapp=1";

					ShareUtils.showShare(false, null, getApplicationContext(), handler,
							title, shareText, icon, shareurl, false);

				}
			});
			// 返回
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// HOT列表事件
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// 更新活动数据
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						if (isMore) {
							pageNo++;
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

	// 加载数据
	private void loadData() {
		// Has no try block of its own; every caller wraps it in one. Cached responses expire after
		// 5000 ms.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("courseid", courseid);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageRows", "20");
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "acts/findActHotspotList.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_HOTSPOTLIST_URL));
	}

	@SuppressWarnings("unchecked")
	protected void hotListResultHandle() {
		Map<String, Object> data;
		try {
			// Ends the refresh directly instead of through message 104, since this already runs on
			// the handler's thread.
			pullList.onRefreshComplete();
			if (hotListResult != null && !"".equals(hotListResult)) {
				if ("1".equals(hotListResult.get("code"))) {
					data = (Map<String, Object>) hotListResult.get("data");
					// 如果是第一页并且有数据
					if (pageNo == 1 && hotspotlist != null
							&& hotspotlist.size() > 0) {
						hotspotlist.clear();
					}
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> listData2 = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < listData2.size(); i++) {
						Map<String, Object> hot2 = listData2.get(i);
						Hotspot hot = new Hotspot();
						hot.setSicon(StringUtils.toString(hot2.get("sicon")));
						hot.setContent(StringUtils.toString(hot2.get("content")));
						hot.setCreatetime(StringUtils.toString(hot2.get("createtime")));
						hot.setIcon(StringUtils.toString(hot2.get("icon")));
						hotspotlist.add(hot);
					}
					LogUtil.i(TAG, "当前页数据条数：" + hotspotlist.size());
					// 当前已加载集训总数
					if (hotspotlist.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					hotlistAdapter.updateData(hotspotlist);
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// A null result rolls back the page and shows the no_network image in the list's
				// empty view.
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
