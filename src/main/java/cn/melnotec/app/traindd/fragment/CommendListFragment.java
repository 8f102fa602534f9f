/*
 * Shows a paged, pull-to-refresh list of Vip entries, fetched from one of two endpoints chosen by
 * the "collect" argument. setData reads ucode and collect, sets up the adapter and loads page 1.
 * The pull gestures set pageNo and reload the data. Each reply reaches the handler as message 11,
 * and collectionResultHandle appends the parsed Vip items, updates isMore and refreshes the
 * adapter. Message 104 ends the refresh animation, and tapping an item opens VipDetailActivity
 * with the item's id and club id.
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

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.VipDetailActivity;
import cn.melnotec.app.traindd.adapter.CommendListViewAdapter;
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

@SuppressLint("HandlerLeak")
public class CommendListFragment extends BaseFragment {

	private static final String TAG = "CommendListFragment";

	@ViewInject(R.id.lv_commend_list)
	private PullToRefreshListView pullList;

	private ListView commendlistView;
	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * Message code for the HTTP reply. It must differ from 104, which means "refresh finished".
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;

	/**
	 * Current page, counted from 1. It is raised before a pull-up request and lowered again on
	 * failure.
	 */
	protected int pageNo;
	/**
	 * True while fewer items are held than the server's Total; pulling up loads more only while
	 * this is true.
	 */
	private boolean isMore = false;

	private Map<String, Object> result;

	private List<Vip> commendLists;
	private CommendListViewAdapter commendAdapter;

	/**
	 * User code sent with every request and compared with the current user's code when a
	 * collection list is empty.
	 */
	private String ucode;
	/**
	 * When this is exactly "collect", requests use the member's VIP list URL and the empty text is
	 * collection-specific.
	 */
	private String collect;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			this.thisView = inflater.inflate(R.layout.fragment_commend_list, container, false);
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
			this.commendlistView = this.pullList.getRefreshableView();
			this.listViewEmptyUtils = new ListViewEmptyUtils(context, this.pullList);
			Bundle bundle = this.getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					this.ucode = bundle.getString("ucode");
				}
				if (bundle.containsKey("collect")) {
					this.collect = bundle.getString("collect");
				}
			}

			this.commendLists = new ArrayList<Vip>();
			this.commendAdapter = new CommendListViewAdapter(context, this.commendLists);
			this.commendlistView.setAdapter(commendAdapter);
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

			this.commendlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Bundle bundle = new Bundle();
					// Reads the clicked item from the adapter and passes its id and club id as
					// vipId and clubId.
					bundle.putString("vipId", CommendListFragment.this.commendAdapter.getItem(position).getId());
					bundle.putString("clubId", CommendListFragment.this.commendAdapter.getItem(position).getClubid());
					// Example: opened with only a ucode, or with any non-empty collect value, the
					// detail screen gets form=1; with neither argument no form key is set.
					if (!StringUtils.isEmpty(ucode) || !StringUtils.isEmpty(collect)) {
						bundle.putString("form", "1");
					}
					enterPage(VipDetailActivity.class, bundle);
				}
			});

			this.pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				/*********** 下拉刷新 ***********/
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Restarting at page 1 makes parsing clear the list, so the reply replaces
						// the items.
						CommendListFragment.this.pageNo = 1;
						CommendListFragment.this.loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				/*********** 上拉加载 ***********/
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// With no more pages no request is sent, so 104 is sent directly to stop
						// the spinner.
						if (isMore) {
							pageNo += 1;
							CommendListFragment.this.loadData();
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
		// GET replies are cached for one second, so later refreshes reach the server again.
		http.configCurrentHttpCacheExpiry(1 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", this.ucode);
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", String.valueOf("20"));
		// Only the exact value "collect" selects the member VIP list; any other value, including
		// null, uses the club recommendation list.
		if ("collect".equals(collect)) {
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_MY_VIP_LIST_URL, params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
		} else {
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_COMMEND_LIST_URL, params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
		}
	}

	/********************
	 * 解析列表数据
	 ********************/
	@SuppressWarnings("unchecked")
	private void collectionResultHandle() {
		try {
			// The spinner is stopped before any return, so every outcome ends the refresh.
			handler.sendEmptyMessage(104);
			if (result == null || "".equals(result)) {
				this.listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// Example: if page 3 fails, pageNo returns to 2 and the next pull-up retries page
				// 3.
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}
			Object code = result.get("code");
			if ("1".equals(code)) {
				if (pageNo == 1) {
					if (commendLists != null) {
						commendLists.clear();
					}
				}
				Map<String, Object> data = (Map<String, Object>) result.get("data");

				int total = StringUtils.toInt(data.get("Total"));

				// An empty collection list shows "my" or "his" text depending on ucode; the
				// recommendation list shows only the no_data image.
				if (total == 0) {
					if ("collect".equals(collect)) {
						if (biz.getUcode().equals(this.ucode)) {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_collect_no, R.drawable.no_data);
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.his_collect_no, R.drawable.no_data);
						}
					} else {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
				}

				List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> row = rows.get(i);
					Vip vip = new Vip();
					vip.setId(StringUtils.toString(row.get("id")));
					vip.setName(StringUtils.toString(row.get("name")));

					vip.setEndtime(StringUtils.toString(row.get("endtime")));

					vip.setPrice(StringUtils.toString(row.get("price")));

					vip.setIcon(StringUtils.toString(row.get("icon")));
					vip.setSicon(StringUtils.toString(row.get("sicon")));
					// The club id is read from the key "clubsid" and later sent as clubId on
					// click.
					vip.setClubid(StringUtils.toString(row.get("clubsid")));

					commendLists.add(vip);
				}
				LogUtil.i(TAG, "当前页数据条数：" + commendLists.size());
				// Example: with Total 45, three pages hold 20, 40 and then 45 items, and isMore
				// turns false only after the third.
				if (commendLists.size() < total) {
					this.isMore = true;
				} else {
					this.isMore = false;
				}
				commendAdapter.updateData(commendLists);
			} else if (pageNo > 1) {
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
					// A null obj is treated by collectionResultHandle as a network failure.
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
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
