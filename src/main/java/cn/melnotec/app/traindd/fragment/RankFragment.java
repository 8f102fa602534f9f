/*
 * Shows one leaderboard in a pull-to-refresh list, choosing the server endpoint from the "rank"
 * fragment argument and loading 20 rows per page. loadData sends the request, and the callback
 * posts the parsed reply to handler with code 11 (personal) or 12 (club). rankResultHandle then
 * turns the reply's rows into Rank items in the shared rankList, shown by rankAdapter. pageNo and
 * isMore are shared between the refresh listeners and the result handler, which together decide
 * which page to request next and when paging stops.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.adapter.RankFragmentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.WarriorClubRankTypeEnum;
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
 * @ClassName: RankFragment
 * @Description: 排行榜Fragment
 */
public class RankFragment extends BaseFragment {

    /**
     * Log tag used for every LogUtil call in this fragment.
     */
    private static final String TAG = "RankFragment";

    // 个人排行显示处理标识 11
    public static final int REQUEST_PERSONAL_RANK_RESULT_HANDLE = 11;

    // 战队排行显示处理标识 12
    public static final int REQUEST_WARRIOR_RANK_RESULT_HANDLE = 12;

    /**
     * Pull-to-refresh wrapper, bound to lv_rank_list by annotation; setData reads its inner
     * ListView, so it must be bound before setData runs.
     */
    @ViewInject(R.id.lv_rank_list)
    private PullToRefreshListView pullList;

    /**
     * Inner ListView taken from pullList in setData; item clicks are attached to it, not to the
     * wrapper.
     */
    private ListView lvRank;

    /**
     * Adapter that shares rankList with this fragment, so updateData is handed the same list the
     * handler fills.
     */
    private RankFragmentAdapter rankAdapter;
    // 排行数据
    private Map<String, Object> rankResult;

    // 排行列表
    private List<Rank> rankList;
    /**
     * 1-based page sent as pageNo; pull-down resets it to 1, pull-up raises it, and a failed later
     * page lowers it again.
     */
    protected int pageNo;
    /**
     * True while fewer rows are loaded than the server's Total, which allows pull-up to request
     * the next page.
     */
    private boolean isMore = false;

    /**
     * Switches the list's empty image between the no-data and no-network pictures.
     */
    private ListViewEmptyUtils listViewEmptyUtils;

    // 当前用户ID
    private String ucode;
    // 参数
    private String rank;
    /**
     * Category code sent as categoryccode on every request and also as catecode on the category
     * board.
     */
    private String catecode;
    private String clubsid;
    private String paperid;
    /**
     * Only value 2 matters: it adds type=1 to the personal today and total requests; 0 when the
     * argument is absent.
     */
    private int page;
    /**
     * 1 sends the today and total boards to the club endpoint; any other value, including the
     * default 0, uses the personal endpoints.
     */
    private int type;

    // 战队相关
    private Club clubInfo;

    /**
     * Runs inflate, init, setData and addListeners in that order, because setData and addListeners
     * use the list view from the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // 引入视图
            thisView = inflater.inflate(R.layout.fragment_rank, container,
                    false);
            // 初始化
            init();
            // 设置数据
            setData();
            // 添加监听器
            addListeners();
        } catch (Exception e) {
            // An exception in any step is only handed to ExceptionUtil, and whatever thisView
            // holds is still returned.
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    @Override
    protected void setData() {
        try {
            // Needed before the adapter and the click listener are attached, since both work on
            // the inner ListView.
            lvRank = pullList.getRefreshableView();
            listViewEmptyUtils = new ListViewEmptyUtils(context,
                    pullList);

            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("rank")) {
                    rank = bundle.getString("rank");
                }
                if (bundle.containsKey("catecode")) {
                    catecode = bundle.getString("catecode");
                } else {
                    // With no "catecode" key, the code falls back to the "ccode" key, so either
                    // argument name fills catecode.
                    catecode = bundle.getString("ccode");
                }

                if (bundle.containsKey("clubsid")) {
                    clubsid = bundle.getString("clubsid");
                }

                if (bundle.containsKey("paperid")) {
                    paperid = bundle.getString("paperid");
                }

                if (bundle.containsKey("page")) {
                    page = bundle.getInt("page");
                }

                if (bundle.containsKey("type")) {
                    type = bundle.getInt("type");
                }
            }
            // Current user's code, sent as ucode with every page request.
            ucode = biz.getUcode();

            // 数据准备
            rankList = new ArrayList<Rank>();
            // The adapter gets the same list object that rankResultHandle later clears and appends
            // to.
            rankAdapter = new RankFragmentAdapter(context, rankList);
            lvRank.setAdapter(rankAdapter);

            // Passing false starts the refresh state without firing the refresh listener, so the
            // one explicit loadData call below fetches page 1.
            pullList.setRefreshing(false);
            pageNo = 1;
            loadData();

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    // 从服务器抓取数据
    private void loadData() {
        // A new HttpUtils per call; the reply arrives through MyHttpRequestCallBack as a message
        // to handler, carrying the given result code.
        HttpUtils http = new HttpUtils();
        // 设置当前请求的缓存时间
        http.configCurrentHttpCacheExpiry(1000L);
        // 传递参数
        RequestParams params = RequestUtils.getRequestParams();
        // 用户id
        params.addQueryStringParameter("ucode", ucode);
        // 翻页
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        // 个数
        params.addQueryStringParameter("pageRows", String.valueOf(20));
        // 兵种分类编号
        params.addQueryStringParameter("categoryccode", catecode);

        // Routes by rank: today and total go to the club endpoint when type is 1, with opttype DAY
        // or WEEK; contribution always uses the club endpoint with TOTAL; category, paper and club
        // boards add their own id. Any other rank value sends nothing.
        if ("todayRank".equals(rank)) {// 【今日精英】榜单
            if (type == 1) {
                params.addQueryStringParameter("opttype",
                        WarriorClubRankTypeEnum.DAY.getVal() + "");
                // Club results are posted with code 12, so rankResultHandle reads icon and name
                // instead of usicon and nickname.
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_TODAY_RANK,
                        params, new MyHttpRequestCallBack(handler,
                                REQUEST_WARRIOR_RANK_RESULT_HANDLE));
            } else {
                if (page == 2) {
                    params.addQueryStringParameter("type", String.valueOf("1")); // 战队精英传1
                }
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TODAY_RANK,
                        params, new MyHttpRequestCallBack(handler,
                                REQUEST_PERSONAL_RANK_RESULT_HANDLE));
            }
        } else if ("totalRank".equals(rank)) {// 【总功勋】榜单
            if (type == 1) {
                params.addQueryStringParameter("opttype",
                        WarriorClubRankTypeEnum.WEEK.getVal() + "");
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_TODAY_RANK,
                        params, new MyHttpRequestCallBack(handler,
                                REQUEST_WARRIOR_RANK_RESULT_HANDLE));
            } else {
                // 战队精英传类型
                if (page == 2)
                    params.addQueryStringParameter("type", String.valueOf("1")); // 战队精英传1
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TOTAL_RANK,
                        params, new MyHttpRequestCallBack(handler,
                                REQUEST_PERSONAL_RANK_RESULT_HANDLE));
            }
        } else if ("contributionRank".equals(rank)) {// 【在线贡献榜】榜单
            params.addQueryStringParameter("opttype",
                    WarriorClubRankTypeEnum.TOTAL.getVal() + "");
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_TODAY_RANK,
                    params,
                    new MyHttpRequestCallBack(handler,
                            REQUEST_WARRIOR_RANK_RESULT_HANDLE));
        } else if ("categoryRank".equals(rank)) {// 【兵种榜】榜单
            params.addQueryStringParameter("catecode", catecode);
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CATEGORY_RANK,
                    params, new MyHttpRequestCallBack(handler,
                            REQUEST_PERSONAL_RANK_RESULT_HANDLE));
        } else if ("testPaperRank".equals(rank)) {// 【试测排行】榜单
            params.addQueryStringParameter("paperid", paperid);
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_PAPER_RANK,
                    params, new MyHttpRequestCallBack(handler,
                            REQUEST_PERSONAL_RANK_RESULT_HANDLE));
        } else if ("clubRank".equals(rank)) {// 【战队排行】榜单
            params.addQueryStringParameter("clubsid", clubsid);
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUBS_RANK,
                    params, new MyHttpRequestCallBack(handler,
                            REQUEST_PERSONAL_RANK_RESULT_HANDLE));
        }
    }

    /**
     * Runs on the thread that created the fragment, so the list and adapter are changed there.
     * Code 104 ends the refresh spinner, and 11 and 12 store the reply in rankResult before
     * handing it on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 结束刷新状态
                    case 104:
                        pullList.onRefreshComplete();
                        break;
                    case REQUEST_PERSONAL_RANK_RESULT_HANDLE:
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, rankResult.toString());
                        }
                        rankResultHandle(REQUEST_PERSONAL_RANK_RESULT_HANDLE);
                        break;
                    case REQUEST_WARRIOR_RANK_RESULT_HANDLE:
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, rankResult.toString());
                        }
                        rankResultHandle(REQUEST_WARRIOR_RANK_RESULT_HANDLE);
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }

    };

    // 排行处理
    @SuppressWarnings("unchecked")
    protected void rankResultHandle(int type) {
        try {
            // Ends the refresh state first, so the spinner stops on success and on failure alike.
            handler.sendEmptyMessage(104);
            // A failed load beyond page 1 steps pageNo back, so the next pull-up asks for the same
            // page again: a failure on page 3 leaves pageNo at 2, and the next pull-up raises it
            // back to 3.
            if ((rankResult == null || !"1".equals(rankResult.get("code"))) && pageNo > 1) {
                pageNo--;
            }
            if (rankResult != null && !"".equals(rankResult)) {
                // 获取数据
                if ("1".equals(rankResult.get("code"))) {
                    // 第一页时清空旧数据
                    if (pageNo == 1 && rankList != null) {
                        // Page 1 replaces the list, so a pull-down refresh does not append
                        // duplicates; later pages append.
                        rankList.clear();
                    }
                    Map<String, Object> map = (Map<String, Object>) rankResult
                            .get("data");
                    int total = StringUtils.toInt(map.get("Total"));
                    // Total 0 shows the no-data image; rows are still read below.
                    if (total == 0) {
                        listViewEmptyUtils
                                .setEmptyImage(R.drawable.no_data);
                    }
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) map
                            .get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> rowData = rows.get(i);

                        Rank rankInfo = new Rank();
                        String usLogo = StringUtils.toString(rowData
                                .get("usicon"));
                        String nick = StringUtils.toString(rowData
                                .get("nickname"));
                        // The type parameter is the handler code, not the type field; club rows
                        // use icon and name for the logo and nickname.
                        if (type == REQUEST_WARRIOR_RANK_RESULT_HANDLE) {
                            usLogo = StringUtils.toString(rowData.get("icon"));
                            nick = StringUtils.toString(rowData.get("name"));
                        }
                        rankInfo.setUserIcon(usLogo);
                        rankInfo.setUserId(StringUtils.toString(rowData
                                .get("cucode")));
                        rankInfo.setUserName(nick);
                        rankInfo.setUserRank(StringUtils.toString(rowData
                                .get("urank")));
                        if ("contributionRank".equals(rank)) {
                            rankInfo.setUserScore(StringUtils.toString(rowData
                                    .get("sunnum")) + "分");
                        } else {
                            rankInfo.setUserScore(StringUtils.toString(rowData
                                    .get("sunnum")) + "分");
                        }
                        rankList.add(rankInfo);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + rankList.size());
                    // Compares the accumulated row count with Total: with Total 45, page 1 brings
                    // 20 rows and isMore is true, and page 3 brings the count to 45, which sets it
                    // false.
                    if (rankList.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    rankAdapter.updateData(rankList);
                }
            } else {
                // A null reply shows the no-network image; a reply whose code is not "1" changes
                // only pageNo above.
                listViewEmptyUtils
                        .setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // Opens the user's center with the row's userId as ucode, and only when that id is
            // non-empty.
            lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    LogUtil.i(TAG, position);
                    Bundle bundle = new Bundle();
                    // 跳转到个人空间
                    if (!(StringUtils.isEmpty(rankAdapter.getItem(position)
                            .getUserId()))) {
                        bundle.putString("ucode", rankAdapter.getItem(position)
                                .getUserId());
                        enterPage(HisCenterActivity.class, bundle);
                    }

                }

            });
            // 读取服务器数据,分页
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Pull-down always restarts at page 1, and rankResultHandle then clears
                        // the old rows.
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
                        LogUtil.i(TAG, "下拉更多");
                        // Without more rows no request is made, so message 104 is sent here to end
                        // the refresh state the pull started.
                        if (isMore) {
                            pageNo++;
                            loadData();
                        } else {
                            Tools.showInfo(context,
                                    R.string.no_more);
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

}
