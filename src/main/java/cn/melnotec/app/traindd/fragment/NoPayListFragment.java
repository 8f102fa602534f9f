/*
 * Shows a paged list of member orders fetched with status 2, using pull-to-refresh to reload or
 * append pages. onCreateView wires the views, then setData issues the first GET for page 1. The
 * HTTP callback posts the response to the handler, which stores it in result and calls
 * noPayResultHandle to parse the rows into indentLists and refresh the adapter. pageNo and isMore
 * are shared between the refresh listeners and the result handling. Returning from the detail
 * screen with request code 4097 reloads page 1.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Indent;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.IndentDetailActivity;
import cn.melnotec.app.traindd.adapter.IndentActivityAdapter;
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

/**
 * 未付款订单列表
 */
public class NoPayListFragment extends BaseFragment {
    /** 请求结果消息 */
    public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;

    private static final String TAG = "NoPayListFragment";

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;

    @ViewInject(R.id.lv_no_pay_list)
    private PullToRefreshListView pullList;
    /**
     * Inner ListView of pullList, assigned in setData; addListeners depends on it, so setData must
     * run first.
     */
    private ListView indentlistView;

    private IndentActivityAdapter indentAdapter;



    /**
     * The same list instance is handed to the adapter and grows across pages; it is only cleared
     * when a page-1 response arrives.
     */
    private List<Indent> indentLists;
    /** 请求结果 */
    private Map<String, Object> result;
    private ListViewEmptyUtils listViewEmptyUtils;

    /** 当前页数 */
    protected int pageNo;
    /** 是否有更多数据处理 */
    private boolean isMore = false;

    /**
     * Created with no Looper argument, so messages are handled on the looper of the thread that
     * builds the fragment. Message 11 carries a response and message 104 stops the refresh
     * indicator.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_ACTIVITY_RESULT_HANDLE:
                        // Unchecked cast; a null obj is still passed on, and noPayResultHandle
                        // then shows the no-network image.
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        noPayResultHandle();
                        break;
                    // 结束刷新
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The order matters: init first, then setData (which creates indentlistView), then
            // addListeners (which uses it).
            thisView = inflater.inflate(R.layout.fragment_nopay_list, container, false);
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
            indentlistView = pullList.getRefreshableView();
            listViewEmptyUtils = new ListViewEmptyUtils(context,pullList);
            indentLists = new ArrayList<Indent>();
            indentAdapter = new IndentActivityAdapter(context, indentLists);
            indentlistView.setAdapter(indentAdapter);
            // The refreshing indicator shown here stays until the first response makes
            // noPayResultHandle send message 104.
            pullList.setRefreshing(false);
            pageNo = 1;
            loadData();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            indentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("indent",indentAdapter.getItem(position));
                    // Request code 4097 is the value onActivityResult checks before reloading.
                    enterPageForResult(IndentDetailActivity.class, bundle,4097);
                }
            });
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Resetting to page 1 makes noPayResultHandle clear the list instead of
                        // appending to it.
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
                        // isMore reflects the last successful response, so it is false until one
                        // arrives.
                        if(isMore){
                            pageNo++;
                            loadData();
                        }else{
                            Tools.showInfo(context, R.string.no_more);
                            // Message 104 is still needed here, because no request is made and
                            // otherwise the pull-up indicator would never stop.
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
     * 请求待付款数据
     */
    private void loadData() {
        HttpUtils http = new HttpUtils();
        // A 1000 ms cache expiry means that an identical GET repeated within a second may be
        // answered from the xUtils cache.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("status", 2+"");
        params.addQueryStringParameter("ucode", biz.getUcode());
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        // Pages are 20 rows, and pageNo picks which page the server returns.
        params.addQueryStringParameter("pageRows", String.valueOf(20));


        // The callback delivers the result to handler with what set to
        // REQUEST_ACTIVITY_RESULT_HANDLE.
        http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberOrderList.do", params, new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
    }

    /**
     * 绑定数据
     */
    private void noPayResultHandle() {
        try {
            // The refresh indicator is stopped first, whatever the response turns out to be.
            handler.sendEmptyMessage(104);
            if (result != null && !"".equals(result)) {
                // Only the string "1" counts as success; any other code leaves the list unchanged
                // apart from ending the refresh.
                if ("1".equals(result.get("code"))) {
                    // Page 1 replaces the contents and later pages append to them.
                    if(pageNo == 1){
                        if(indentLists != null){
                            indentLists.clear();
                        }
                    }
                    Map<String, Object> dataMap = (Map<String, Object>) result.get("data");

                    //订单总记录数
                    int Total = StringUtils.toInt(dataMap.get("Total"));
                    //当总记录为0时显示无待付款订单数据
                    if(Total == 0){
                        // When Total is 0, the empty view shows the no-unpaid-orders text and
                        // image; the loop below then adds nothing.
                        listViewEmptyUtils.setEmptyTextAndImage(R.string.indent_no_pay_date, R.drawable.no_data);
                    }

                    // Each row is a map, and its fields are copied as strings into a new Indent.
                    List<Object> rowsList = (List<Object>) dataMap.get("Rows");
                    for(int i = 0; i < rowsList.size(); i++){
                        Map<String ,Object> rows = (Map<String, Object>) rowsList.get(i);
                        Indent indent = new Indent();
                        indent.setName(StringUtils.toString(rows.get("name")));
                        indent.setDate(StringUtils.toString(rows.get("createtime")));
                        indent.setMoney(StringUtils.toString(rows.get("amount")));
                        indent.setNumber(StringUtils.toString(rows.get("code")));
                        indent.setType(StringUtils.toString(rows.get("objtype")));
                        indent.setId(StringUtils.toString(rows.get("objid")));
                        indent.setPaystyle(StringUtils.toString(rows.get("status")));
                        indentLists.add(indent);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + indentLists.size());

                    // isMore compares the rows accumulated so far with the server total. For
                    // example, with Total 45, page 1 gives 20 < 45 so isMore is true; page 3
                    // brings the count to 45, so isMore becomes false.
                    if(indentLists.size() < Total){
                        isMore = true;
                    }else{
                        isMore = false;
                    }

                    // The adapter already holds indentLists, so this call mainly triggers a redraw
                    // with the updated contents.
                    indentAdapter.updateData(indentLists);

                }
            } else {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any return from the detail screen with this code reloads page 1, whatever the
        // resultCode.
        if(requestCode == 4097){
            /** 从详情返回后重新请求数据 */
            pageNo = 1;
            loadData();
        }
    }
}
