/*
 * Shows the paged VIP list of a club passed in the "initValues" bundle under "clubInfo". Pages of
 * 20 rows are fetched by GET from REQUEST_VIP_LIST_URL, and the callback posts the reply to the
 * handler as message 11. vipResultHandle then replaces the list (page 1) or appends to it (later
 * pages) and sets isMore from the "Total" field. Pulling down reloads page 1, pulling up asks for
 * the next page only while isMore is true, and message 104 ends the refresh animation. A broadcast
 * with action cn.melnotec.traindd.add.vip, registered on the first onResume, also reloads page 1.
 * Members whose identitys is "1" get an add button and open rows in AddVipActivity; others open
 * VipDetailActivity.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CommendListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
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
 * VIP列表界面
 * 
 */
public class VipListManagerActivity extends BaseBackActivity {

	private static final String TAG = "VipListManagerActivity";

	/**
	 * The what value MyHttpRequestCallBack sends with the list reply, which routes it to
	 * vipResultHandle.
	 */
	public static final int REQUEST_VIP_RESULT_HANDLE = 11;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.fl_loading)
	private View flLoading;

	@ViewInject(R.id.lv_vip_list)
	private PullToRefreshListView pullList;
	private ListView lvVipList;

	private ListViewEmptyUtils listViewEmptyUtils;
	private Club info;
	/**
	 * The same list instance is given to vipAdapter, so it is filled in place and then passed to
	 * updateData.
	 */
	private List<Vip> vipLists;

	private Map<String, Object> result;

	private CommendListViewAdapter vipAdapter;
	/**
	 * 1-based page number. It is raised before a request for the next page and lowered again if
	 * that request fails.
	 */
	protected int pageNo;
	/**
	 * True while fewer rows are loaded than the server's Total, which allows pull-up paging.
	 */
	private boolean isMore = false;
	/**
	 * onResume runs each time the screen returns to the front; this flag keeps the receiver from
	 * being registered more than once.
	 */
	private boolean receiverRegistered = false;

	@Override
	public void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.add.vip");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_vip_managerlist);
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
			lvVipList = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// If the bundle or clubInfo is missing, info stays null, and no title, adapter or
			// request is set up.
			Bundle bundle = getIntent().getBundleExtra("initValues");

			if (bundle != null) {
				if (bundle.containsKey("clubInfo")) {
					// 获取传递过来的俱乐部信息
					info = (Club) bundle.getSerializable("clubInfo");
				}
				if (info != null) {
					tvTitle.setText(R.string.vip_list_title);
					if ("1".equals(info.getIdentitys())) {// 是管理员
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setBackgroundResource(0);
						btnRight.setText("新增VIP");
					} else {
						// INVISIBLE hides the button but keeps its layout space, so the title bar
						// does not shift.
						btnRight.setVisibility(View.INVISIBLE);
					}

					vipLists = new ArrayList<Vip>();
					// The adapter starts empty and is filled when the first page's reply is
					// handled.
					vipAdapter = new CommendListViewAdapter(context, vipLists);

					lvVipList.setAdapter(vipAdapter);
					pageNo = 1;
					loadData();
					// The loading overlay is shown after the request is sent; the reply always
					// arrives later on the main thread, and vipResultHandle hides it.
					flLoading.setVisibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("static-access")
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
					bundle.putSerializable("clubInfo", info);
					enterPage(AddVipActivity.class, bundle);
				}
			});

			lvVipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					Vip vip = vipAdapter.getItem(position);
					bundle.putString("vipId", vip.getId());
					// Rows open in AddVipActivity with vipId and clubInfo for the same members who
					// see the add button; everyone else gets VipDetailActivity with vipId and
					// clubId.
					if ("1".equals(info.getIdentitys())) {
						bundle.putSerializable("clubInfo", info);
						enterPage(AddVipActivity.class, bundle);
					} else {
						bundle.putSerializable("clubId", vip.getClubid());
						enterPage(VipDetailActivity.class, bundle);
					}
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Resetting to page 1 makes vipResultHandle clear the list before adding,
						// so a refresh replaces the rows instead of duplicating them.
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// Example: with Total 45, pages 1 and 2 give 40 rows and 40 < 45, so a
						// pull-up requests page 3. Once 45 rows are loaded, isMore is false and
						// message 104 only ends the pull animation.
						if (isMore) {
							pageNo += 1;
							loadData();
						} else {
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
	@SuppressWarnings("deprecation")
	private void loadData() {
		HttpUtils utils = new HttpUtils();
		// Cached responses expire after 1000 ms, so a refresh soon after an add still fetches
		// fresh data.
		utils.configCurrentHttpCacheExpiry(1 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("clubsid", info.getClubId());
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// The page size is fixed at 20, which is what the isMore arithmetic assumes per request.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		utils.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL, params, new MyHttpRequestCallBack(handler, REQUEST_VIP_RESULT_HANDLE));

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REQUEST_VIP_RESULT_HANDLE:
						result = (Map<String, Object>) msg.obj;
						if (result != null) {
							LogUtil.i(TAG, result.toString());
						}

						vipResultHandle();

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

	/**
	 * 结果处理
	 */
	private void vipResultHandle() {
		try {
			// The pull indicator and loading overlay are cleared on every reply, whether it
			// succeeds or fails.
			handler.sendEmptyMessage(104);
			flLoading.setVisibility(View.GONE);
			if (null != result && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					// Only a page-1 reply clears the list, so later pages append to what is
					// already loaded.
					if (pageNo == 1 && vipLists != null) {
						vipLists.clear();
					}
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					// Total counts rows across all pages, not this page; zero sets the empty-list
					// hint text.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyText("您还没有VIP，赶快去添加吧！");
					}
					Vip vip;
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> vipList = (List<Map<String, Object>>) data.get("Rows");

					// Each row map becomes a Vip; note that the server key explaindesc fills
					// describe and clubsid fills clubid.
					for (int i = 0; i < vipList.size(); i++) {
						Map<String, Object> vipMap = vipList.get(i);
						vip = new Vip();
						vip.setId(StringUtils.toString(vipMap.get("id")));
						vip.setName(StringUtils.toString(vipMap.get("name")));
						vip.setPrice(StringUtils.toString(vipMap.get("price")));
						vip.setDescribe(StringUtils.toString(vipMap.get("explaindesc")));
						vip.setEndtime(StringUtils.toString(vipMap.get("endtime")));
						vip.setCreatetime(StringUtils.toString(vipMap.get("createtime")));
						vip.setIcon(StringUtils.toString(vipMap.get("icon")));
						vip.setSicon(StringUtils.toString(vipMap.get("sicon")));
						vip.setClubid(StringUtils.toString(vipMap.get("clubsid")));
						vipLists.add(vip);
					}
					LogUtil.i(TAG, "当前页数据条数：" + vipLists.size());
					// The comparison uses the number of rows accumulated so far, not the size of
					// this page.
					if (vipLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					vipAdapter.updateData(vipLists);
				} else if (pageNo > 1) {
					// A failed later page is rolled back, so the next pull-up asks for the same
					// page again; page 1 stays at 1.
					pageNo--;
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				// A null reply is treated as no network, and the empty view shows the no_network
				// image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * onReceive runs on the main thread, like the handler, so changing pageNo here does not race
	 * with vipResultHandle.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The reload goes back to page 1, so the response replaces the list.
			if ("cn.melnotec.traindd.add.vip".equals(action)) {
				pageNo = 1;
				loadData();
			}
		}
	};
}
