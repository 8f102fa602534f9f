/*
 * Shows a paged, pull-to-refresh list of coupon packages that can be shared. setData reads ucode
 * and frompage, sets up the adapter and asks for page 1. loadData sends pageNo with 20 rows per
 * page, and the callback returns the reply to handler as message 11, which stores it in result and
 * runs welfareHandlerResult. That method turns the rows into Coupon objects, replaces the list on
 * page 1 and appends on later pages, and sets isMore by comparing the list size with Total.
 * Pull-down reloads page 1, pull-up loads the next page while isMore holds, and tapping a row
 * opens the share dialog.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Coupon;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CouponInstructionsActivity;
import cn.melnotec.app.traindd.adapter.CouponListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WelfareListFragment extends BaseFragment {

	private static final String TAG = "WelfareListFragment";

	/**
	 * Reply code for loadData's callback; 103 and 104 are the other codes handler reads.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;
	@ViewInject(R.id.fl_loading)
	private View flLoading;
	@ViewInject(R.id.lv_coupon)
	private NoScrollListView couponListView;
	private CouponListAdapter couponListAdapter;
	@ViewInject(R.id.scrollview_coupon)
	private PullToRefreshScrollView pullList;
	private ScrollView scrollView;
	private ListViewEmptyUtils listViewEmptyUtils;
	@ViewInject(R.id.tv_introduce)
	private TextView tvCouponIntroduce;
	@ViewInject(R.id.tv_total_num)
	private TextView tvCouponNumber;
	@ViewInject(R.id.tv_total_price)
	private TextView tvCouponPrice;

	/**
	 * Page last asked for, starting at 1; welfareHandlerResult steps it back when a request
	 * returns nothing.
	 */
	protected int pageNo;
	/**
	 * Set by updateData so the next pull-up reloads page 1 instead of the next page; pull-down
	 * clears it.
	 */
	private boolean isUpdate = false;
	/**
	 * True while the list holds fewer coupons than the server's Total.
	 */
	private boolean isMore = false;

	private List<Coupon> couponList;
	private Map<String, Object> result;

	private String ucode;
	private int total;
	/**
	 * Holds tallamount from the last row read and is shown as the total value.
	 */
	private String totalPrice;
	/**
	 * When "0", the count and value labels are hidden.
	 */
	private String frompage;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Share outcome: arg1 is 1 for success, 2 for error and 3 for cancel; any other
				// value shows nothing.
				case 103:
					Platform platform = (Platform) msg.obj;
					int shareCode = msg.arg1;
					switch (shareCode) {
					case 1:// 分享成功
						Tools.showInfo(context, "分享成功");
						break;
					case 2:// 分享错误
						Tools.showInfo(context, "分享出错");
						break;
					case 3:// 分享取消
						Tools.showInfo(context, "分享取消");
						break;
					}
					break;
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					welfareHandlerResult();
					break;
				// Ends the pull-to-refresh spinner.
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_coupon, container, false);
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
			scrollView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, couponListView);
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getString("frompage");
				}
			}
			// WelfareFragment passes "0", so its tab never shows the totals.
			if ("0".equals(frompage)) {
				tvCouponNumber.setVisibility(View.INVISIBLE);
				tvCouponPrice.setVisibility(View.INVISIBLE);
			} else {
				tvCouponNumber.setVisibility(View.VISIBLE);
				tvCouponPrice.setVisibility(View.VISIBLE);
			}
			couponList = new ArrayList<Coupon>();
			couponListAdapter = new CouponListAdapter(context, couponList, false);
			couponListView.setAdapter(couponListAdapter);
			pullList.setRefreshing(false);
			this.pageNo = 1; // 页面从第一页开始
			loadData();
			// The loading view is hidden again in welfareHandlerResult.
			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			tvCouponIntroduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterPage(CouponInstructionsActivity.class);
				}
			});
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Coupon coupon = couponList.get(position);
					// Tapping does nothing when tallnum equals lqnum or when the row is marked
					// overdue with "1".
					if (coupon.getTallnum().equals(coupon.getLqnum())) {
						return;
					}
					if ("1".equals(coupon.getOverdue())) {//过期了
						return;
					}
					String couponisd = coupon.getId();
					String shareTitle = "我在天天提升获得了" + coupon.getNumber() + "张“" + coupon.getTitle() + "”，小伙伴们赶快来抢吧！更多活动，更多优惠，尽在天天提升！";
					// The share link carries ucode (an empty string when null) and the package id;
					// handler is passed along, and it reads share outcomes under code 103.
					ShareUtils.showShare(false, null, context, handler, "", shareTitle, RequestConstant.baseUrl + "views/default/images/share/share_coupons.jpg", RequestConstant.couponDetailUrl + "&ucode=" + (ucode == null ? "" : ucode) + "&packageid=" + couponisd, false);
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull-down always restarts from page 1 and drops any pending updateData
						// request.
						isUpdate = false;
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// A pending updateData request takes priority, so page 1 is reloaded
						// instead of being appended to.
						if (isUpdate) {
							//刷新在操作就不能加载更多了
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else {
							if (isMore) {
								pageNo++;
								loadData();
							} else {
								Tools.showInfo(context, R.string.no_more);
								// There is nothing to load, so message 104 is sent to stop the
								// spinner the pull started.
								handler.sendEmptyMessage(104);
							}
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
	private void loadData() {
		//ucode不为空则查询我的优惠券,为空则查询优惠券列表
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// 页面大小
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		// With no ucode the public package list is requested; with one, the member's own packages
		// are requested, with ucode added.
		if (StringUtils.isEmpty(ucode)) {
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "coupons/findCouponspackageList.do", params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
		} else {
			params.addQueryStringParameter("ucode", ucode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberCouponspackageList.do", params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
		}
	}

	/**
	 * 处理数据
	 */
	private void welfareHandlerResult() {
		try {
			// Stops the spinner first, so every reply ends the refresh, failed ones included.
			handler.sendEmptyMessage(104);
			flLoading.setVisibility(View.GONE);
			if (result == null || "".equals(result)) {
				// Steps the page back so the next pull-up asks for the same page again. Example:
				// page 3 fails, pageNo becomes 2, and the next pull-up asks for 3.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				return;
			}
			if ("1".equals(result.get("code"))) {
				// Page 1 replaces the list; later pages append to it.
				if (pageNo == 1 && couponList != null) {
					couponList.clear();
				}
				Map<String, Object> data = (Map<String, Object>) result.get("data");
				total = StringUtils.toInt(data.get("Total"));
				// A Total of 0 sets the empty image, but the rows are still read.
				if (total == 0) {
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
				List<Map<String, Object>> rowsList = (List<Map<String, Object>>) data.get("Rows");
				for (int i = 0; i < rowsList.size(); i++) {
					Map<String, Object> item = rowsList.get(i);
					Coupon coupon = new Coupon();
					coupon.setId(StringUtils.toString(item.get("id")));//记录id
					coupon.setCouponsid(StringUtils.toString(item.get("couponsid")));
					coupon.setTitle(StringUtils.toString(item.get("name")));
					coupon.setPrice(StringUtils.toString(item.get("amount")));
					coupon.setStarttime(StringUtils.toString(item.get("rtarttime")));
					coupon.setEndtime(StringUtils.toString(item.get("shareendtime")));
					coupon.setNumber(StringUtils.toString(item.get("packagenum")));
					coupon.setOverdue(StringUtils.toString(item.get("isend")));//是否过期
					coupon.setTallnum(StringUtils.toString(item.get("tallnum")));
					coupon.setLqnum(StringUtils.toString(item.get("lqnum")));
					coupon.setCategoryname(StringUtils.toString(item.get("categoryname")));
					coupon.setUse(StringUtils.toString(item.get("isuse")));
					// Overwritten for each row, so the last row's tallamount is the one shown.
					totalPrice = StringUtils.toString(item.get("tallamount"));
					couponList.add(coupon);
				}
				LogUtil.i(TAG, "当前页数据条数：" + couponList.size());
				// Example with 20 rows per page and a Total of 45: after page 1, 20 < 45, so
				// isMore is true; after page 3, 45 is not less than 45, so isMore becomes false.
				if (couponList.size() < total) {
					//当前列表小于总的
					isMore = true;
				} else {
					isMore = false;
				}
				// The adapter receives the same list object that was filled here.
				couponListAdapter.updateData(couponList);
				tvCouponNumber.setText(Html.fromHtml("<font color='#999999'>总共</font><font color='red'>" + total + "</font><font color='#999999'>个</font>"));
				// An empty tallamount is shown as 0.
				if (StringUtils.isEmpty(totalPrice)) {
					tvCouponPrice.setText(Html.fromHtml("<font color='#999999'>价值</font><font color='red'>0</font><font color='#999999'>元</font>"));
				} else {
					tvCouponPrice.setText(Html.fromHtml("<font color='#999999'>价值</font><font color='red'>" + totalPrice + "</font><font color='#999999'>元</font>"));
				}
			} else {
				// Any code other than "1" shows the no-data image; the list is left as it is.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Called from outside to ask for a fresh page 1: it sets isUpdate, which the pull-up handler
	 * acts on, and puts the pull view into its refreshing state.
	 */
	public void updateData() {
		isUpdate = true;
		pullList.setRefreshing(false);
	}

}
