/*
 * Shows a paged coupon list in a pull-to-refresh scroll view, loading 20 rows per request. setData
 * reads the "ucode" and "frompage" arguments, attaches the adapter to couponList and sends the
 * first request. loadData uses the general coupon endpoint when ucode is empty and the member
 * coupon endpoint otherwise. Replies return through handler as REQUEST_ACTIVITY_RESULT_HANDLE, are
 * stored in result and parsed by couponHandlerResult, which replaces or extends couponList and
 * sets isMore. Message 104 ends the refresh animation, and updateData sets isUpdate so the next
 * pull-up reloads page one.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Coupon;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CouponInstructionsActivity;
import cn.melnotec.app.traindd.activity.VipListActivity;
import cn.melnotec.app.traindd.adapter.CouponListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/******************************************************************
 * 描述：优惠券领取Fragment
 ****/
public class CouponListFragment extends BaseFragment {
    private final static String TAG = "CouponListFragment";
    /**
     * Last response map from the handler, read by couponHandlerResult; null means no usable
     * response arrived.
     */
    private Map<String, Object> result;
    /**
     * One-based page number that loadData sends; it is stepped back after a failed page so the
     * same page is requested again.
     */
    protected int pageNo;
    /**
     * Server "Total" count; it is compared with couponList's size to decide isMore.
     */
    private int total;
    /**
     * Taken from each row's "tallamount", so the last row parsed decides the shown value.
     */
    private String totalPrice;
    private CouponListAdapter couponListAdapter;
    private List<Coupon> couponList;
    /**
     * "0" hides the totals and filters rows while parsing; when empty, the item click passes "2"
     * on instead.
     */
    private String frompage;
    private String ucode;
    /**
     * Set by updateData so the next pull-up reloads page one instead of appending; a pull-down
     * clears it.
     */
    private boolean isUpdate = false;
    /**
     * True while couponList holds fewer rows than total; gates pull-up paging.
     */
    private boolean isMore = false;
    /**
     * Message code for HTTP replies; it must differ from 104, which only stops the refresh
     * animation.
     */
    public final static int REQUEST_ACTIVITY_RESULT_HANDLE = 11;

    @ViewInject(R.id.tv_introduce)
    private TextView tvCouponIntroduce;// 说明

    @ViewInject(R.id.lv_coupon)
    private NoScrollListView couponListView;// 优惠券列表

    @ViewInject(R.id.scrollview_coupon)
    private PullToRefreshScrollView pullList;

    @ViewInject(R.id.fl_loading)
    private View flLoading;// 加载

    @ViewInject(R.id.tv_total_num)
    private TextView tvCouponNumber;//总共优惠券张数

    @ViewInject(R.id.tv_total_price)
    private TextView tvCouponPrice;//总优惠券价格

    private ListViewEmptyUtils listViewEmptyUtils;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated before setData and addListeners because both work on its views;
        // any exception goes to ExceptionUtil and thisView is still returned.
        try {
            thisView = inflater.inflate(R.layout.fragment_coupon, container,
                    false);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    /**
     * 获取Activity传过来的数据
     *
     * @return void
     */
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
            //此处如果是领取页面访问，则隐藏总共多少张，和总共价值多少钱
            if ("0".equals(frompage)) {
                tvCouponNumber.setVisibility(View.INVISIBLE);
                tvCouponPrice.setVisibility(View.INVISIBLE);
            } else {
                tvCouponNumber.setVisibility(View.VISIBLE);
                tvCouponPrice.setVisibility(View.VISIBLE);
            }
            // A fresh list and adapter are built on every setData, so earlier rows are dropped.
            couponList = new ArrayList<Coupon>();
            couponListAdapter = new CouponListAdapter(context, couponList, true);
            couponListView.setAdapter(couponListAdapter);
            pullList.setRefreshing(false);
            // pageNo must be set before loadData, which reads it; the loading view is hidden again
            // in couponHandlerResult.
            pageNo = 1;
            loadData();
            flLoading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 添加监听器
     *
     * @return void
     */
    @Override
    protected void addListeners() {
        try {
            tvCouponIntroduce.setOnClickListener(new View.OnClickListener() {//优惠券说明
                @Override
                public void onClick(View v) {
                    enterPage(CouponInstructionsActivity.class);
                }
            });
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Expired ("1" overdue) or used ("1" use) coupons are not opened; the tapped
                    // row is disabled instead.
                    if ("1".equals(couponList.get(position).getOverdue()) || "1".equals(couponList.get(position).getUse())) {
                        view.setClickable(false);
                        view.setEnabled(false);
                    } else {
                        //判断用户有没有登录
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            Bundle bundle = new Bundle();
                            // An empty frompage is sent to VipListActivity as "2", along with the
                            // whole coupon under "coupons".
                            if (StringUtils.isEmpty(frompage)) {
                                bundle.putString("frompage", "2");
                            } else {
                                bundle.putString("frompage", frompage);
                            }
                            bundle.putSerializable("coupons", (Serializable) couponList.get(position));
                            enterPage(VipListActivity.class, bundle);
                        }
                    }
                }
            });
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // A pull-down always restarts from page one and drops any pending isUpdate
                    // request.
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        isUpdate = false;
                        pageNo = 1;
                        loadData();
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Pull-up order: a pending isUpdate reloads page one; otherwise isMore fetches
                    // the next page, e.g. total 45 with 20 rows loaded moves pageNo to 2.
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        if (isUpdate) {
                            pageNo = 1;
                            loadData();
                            isUpdate = false;
                        } else {
                            if (isMore) {
                                pageNo += 1;
                                loadData();
                            } else {
                                // No request is sent here, so 104 is posted to end the refresh
                                // animation that no reply would otherwise stop.
                                Tools.showInfo(context, R.string.no_more);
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

    private void loadData() {
        // A new HttpUtils per call; its 1000 ms cache expiry lets an identical GET within a second
        // be answered from the cache.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        params.addQueryStringParameter("pageRows", String.valueOf(20));
        // Only the member endpoint gets the ucode parameter; page size is fixed at 20 for both.
        if (StringUtils.isEmpty(ucode)) {
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "coupons/findCouponsList.do", params,
                    new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
        } else {
            params.addQueryStringParameter("ucode", ucode);
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberCouponsList.do", params,
                    new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
        }
    }

    /**
     * Handler处理结果
     *
     * @return void
     */
    private void couponHandlerResult() {
        try {
            // The refresh animation and loading view are ended first, whatever the reply holds.
            handler.sendEmptyMessage(104);
            flLoading.setVisibility(View.GONE);
            if (result != null && !"".equals(result)) {
                if ("1".equals(result.get("code"))) {
                    // Page one replaces the list, so a refresh never duplicates rows; later pages
                    // append.
                    if (pageNo == 1) {
                        if (couponList != null) {
                            couponList.clear();
                        }
                    }
                    // The reply is expected as data → {Total, Rows}; a different shape throws and
                    // is passed to ExceptionUtil.
                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                    total = StringUtils.toInt(map.get("Total"));
                    if (total == 0) {
                        listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                    }
                    List<Map<String, Object>> mapList = (List<Map<String, Object>>) map.get("Rows");
                    for (int i = 0; i < mapList.size(); i++) {
                        Map<String, Object> mymap = mapList.get(i);
                        Coupon coupon = new Coupon();
                        coupon.setId(StringUtils.toString(mymap.get("id")));
                        coupon.setTitle(StringUtils.toString(mymap.get("name")));
                        coupon.setPrice(StringUtils.toString(mymap.get("amount")));
                        coupon.setStarttime(StringUtils.toString(mymap.get("starttime")));//开始时间
                        coupon.setEndtime(StringUtils.toString(mymap.get("endtime")));//结束时间
                        coupon.setOverdue(StringUtils.toString(mymap.get("isend")));//是否到期
                        coupon.setUse(StringUtils.toString(mymap.get("isuse")));//是否使用
                        coupon.setCategoryname(StringUtils.toString(mymap.get("categoryname")));//定制师类型父类
                        coupon.setCategorypcode(StringUtils.toString(mymap.get("categorypcode")));//定制师类型id
                        // With frompage "0" a row is dropped only when both isend and isuse differ
                        // from "0"; it is also marked ismain "0".
                        if ("0".equals(frompage)) {
                            coupon.setIsmain("0");
                            if ("0".equals(StringUtils.toString(mymap.get("isend"))) || "0".equals(StringUtils.toString(mymap.get("isuse")))) {
                                couponList.add(coupon);
                            }
                        } else {
                            couponList.add(coupon);
                        }
                        totalPrice = StringUtils.toString(mymap.get("tallamount"));//总共优惠券价格
                        LogUtil.i(TAG, "coupon" + coupon.getEndtime());
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + couponList.size());
                    // Example: total 45 gives isMore true after page two (40 rows) and false after
                    // page three (45 rows).
                    if (couponList.size() >= total) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    couponListAdapter.updateData(couponList);
                    tvCouponNumber.setText(Html.fromHtml("<font color='#999999'>总共</font><font color='red'>" + total + "</font><font color='#999999'>张</font>"));
                    // An empty price shows 0; otherwise the server text is HTML-encoded before
                    // Html.fromHtml so it cannot add markup.
                    if (StringUtils.isEmpty(totalPrice)) {
                        tvCouponPrice.setText(Html.fromHtml("<font color='#999999'>价值</font><font color='red'>" + 0 + "</font><font color='#999999'>元</font>"));
                    } else {
                        tvCouponPrice.setText(Html.fromHtml("<font color='#999999'>价值</font><font color='red'>" + TextUtils.htmlEncode(totalPrice) + "</font><font color='#999999'>元</font>"));
                    }
                } else {
                    // A reply whose code is not "1" shows the no-data image and steps a later page
                    // back so the next pull-up retries it.
                    listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // No reply map shows the no-network image, with the same page rollback.
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 更新本页面数据
     */
    public void updateData() {
        // Marks the list stale so the next pull-up reloads from page one.
        isUpdate = true;
        pullList.setRefreshing(false);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_ACTIVITY_RESULT_HANDLE:
                        // The reply map is stored in result before parsing because
                        // couponHandlerResult reads only that field.
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        couponHandlerResult();
                        break;
                    case 104:
                        // Sent both before parsing a reply and when paging stops, to close the
                        // pull-to-refresh header.
                        pullList.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

}
