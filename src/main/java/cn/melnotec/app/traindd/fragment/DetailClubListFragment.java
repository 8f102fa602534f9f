/*
 * Shows a short list of clubs on a detail page, loads it from the server, and refreshes it when
 * certain broadcasts arrive. onCreateView inflates the layout. setData then reads the argument
 * bundle, binds an empty club list to the adapter and calls loadData. loadData sends a GET whose
 * callback posts a message to the handler. The handler routes it by msg.what to a result method
 * that refills the shared clubs list and updates the adapter, or hides the container. The receiver
 * is registered in onResume and reloads the list after login and join/exit broadcasts.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.DetailMoreClubListActivity;
import cn.melnotec.app.traindd.adapter.ClubListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 详情页附带的提升团列表
 */
public class DetailClubListFragment extends BaseFragment {
    private static final String TAG = "DetailClubListFragment";
    /**
     * Message codes that MyHttpRequestCallBack posts as msg.what; they must stay distinct so the
     * handler can tell a list response from a join response.
     */
    private static final int FLAG_REQUEST_CLUB_LIST = 10;
    private static final int FLAG_REQUEST_ADDCLUB_LIST = 11;
    @ViewInject(R.id.tv_detail_more_club)
    private TextView tvMoreClub;
    @ViewInject(R.id.lv_detail_club)
    private ListView lvClubList;
    @ViewInject(R.id.ll_detail_club)
    private LinearLayout llDetailclub;
    @ViewInject(R.id.tv_correlation_club)
    private TextView tvCorrelationClub;
    /**
     * One list instance is shared with clubAdapter for the fragment's lifetime; results clear and
     * refill it in place rather than replacing it.
     */
    private List<Club> clubs;
    private ClubListViewAdapter clubAdapter;
    private Map<String, Object> clubResult;
    private String categorypcode;
    private String mid;
    /** 判断从哪个页面进入 */
    private int frompage;
    /**
     * User code of the profile being viewed; when frompage is 3, loadData compares it with the
     * logged-in user code to choose between viewing one's own clubs and viewing another user's.
     */
    private String mucode;
    private Map<String, Object> addClubResult;
    /**
     * Index into clubs that addClubResultResultHandle marks with identity "2" after a successful
     * join.
     */
    private int mposition;
    /**
     * onResume runs on every return to the foreground, so this flag keeps the receiver from being
     * registered again on each resume.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.melnotec.traindd.login");
            filter.addAction("cn.melnotec.traindd.add_and_exit.club");

            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The login broadcast triggers a reload only once a user code exists, so the list is
            // refetched with the real ucode instead of "0".
            if ("cn.melnotec.traindd.login".equals(action)) { // 登录广播
                if (!StringUtils.isEmpty(biz.getUcode())) {
                    loadData();
                }
            } else if ("cn.melnotec.traindd.add_and_exit.club".equals(action)) {// 加入与退出提升团广播
                // A join or exit changes membership, so the list is fetched again to show each
                // club's current state for this user.
                loadData();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.detail_correlation_club, container, false);
            // setData must run before addListeners because the row click handler reads clubs
            // through clubAdapter, which setData creates.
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
            // 接收上个acitivity传递过来的数据
            Bundle bundle = getArguments(); // 从activity传过来的Bundle
            parseBundle(bundle);

            // The profile entry path (frompage 3) relabels the header and recolours it; other
            // values keep the layout's default header.
            if (frompage == 3) {
                tvCorrelationClub.setText("TA的提升团");
                tvCorrelationClub.setTextColor(this.getResources().getColor(R.color.color_lightbule));
            }

            // 初始化数据集合
            clubs = new ArrayList<Club>();
            // 初始化适配器
            clubAdapter = new ClubListViewAdapter(context, clubs, true);
            // 设置数据适配器
            lvClubList.setAdapter(clubAdapter);
            // The first fetch starts only after the adapter is bound, so the result handler always
            // has an adapter to update.
            loadData();

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 查看更多
            tvMoreClub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入更多提升团页面
                    Bundle initValues = new Bundle();
                    // Forwards the arguments this fragment received to the more-clubs page,
                    // including the frompage value that selects the request.
                    initValues.putString("categorypcode", categorypcode);
                    initValues.putString("mid", mid);
                    initValues.putString("mucode", mucode);
                    initValues.putInt("frompage", frompage);
                    enterPage(DetailMoreClubListActivity.class, initValues);

                }
            });
            lvClubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no user code the user is sent to login, so club detail opens only for a
                    // logged-in user.
                    if (StringUtils.isEmpty(biz.getUcode())) {
                        toLogin();
                    } else {
                        Club club = clubAdapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", position);
                        bundle.putSerializable("clubInfo", club);
                        bundle.putInt("page", 0);
                        enterPage(ClubDetailActivity.class, bundle);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Copies only the keys that are present; a missing frompage stays 0, and loadData then sends
     * no request and the list stays empty.
     */
    private void parseBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("categorypcode")) {
                categorypcode = bundle.getString("categorypcode");
            }
            if (bundle.containsKey("mid")) {
                mid = bundle.getString("mid");
            }
            if (bundle.containsKey("frompage")) {
                frompage = bundle.getInt("frompage");
            }
            if (bundle.containsKey("mucode")) {
                mucode = bundle.getString("mucode");
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void loadData() {
        HttpUtils http = new HttpUtils();
        // 设置500ms内读取缓存
        http.configCurrentHttpCacheExpiry(500);
        // 创建RequestParams请求
        RequestParams params = RequestUtils.getRequestParams();
        // Asks for the first page with two rows; the "more" link is the way to see the rest.
        params.addQueryStringParameter("pageNo", "1");

        params.addQueryStringParameter("pageRows", "2");
        // Anonymous users are sent ucode "0" so the request can still be made before login.
        if (StringUtils.isEmpty(biz.getUcode())) {
            params.addQueryStringParameter("ucode", "0");
        } else {
            params.addQueryStringParameter("ucode", biz.getUcode());
        }
        // frompage 1 queries the detail-club URL, adding categorypcode and mid only when they are
        // non-empty. frompage 3 queries the club list by user. Any other value sends nothing.
        if (frompage == 1) {
            if (!StringUtils.isEmpty(categorypcode)) {
                params.addQueryStringParameter("categorypcode", categorypcode);
            }
            if (!StringUtils.isEmpty(mid)) {
                params.addQueryStringParameter("mid", mid);
            }
            http.send(HttpMethod.GET, RequestConstant.REQUEST_DETAIL_CLUB_URL, params, new MyHttpRequestCallBack(
                    handler, FLAG_REQUEST_CLUB_LIST));
        } else if (frompage == 3) {
            // opttype "1" requests the logged-in user's own clubs. Otherwise opttype "3" is sent
            // along with hucode set to the viewed user's code.
            if (this.biz.getUcode().equals(mucode)) {
                params.addQueryStringParameter("ucode", biz.getUcode());// 查看自己
                params.addQueryStringParameter("opttype", "1");

            } else {// 查看他人
                params.addQueryStringParameter("ucode", biz.getUcode());
                params.addQueryStringParameter("hucode", mucode);
                params.addQueryStringParameter("opttype", "3");
            }
            http.send(HttpMethod.GET, RequestConstant.baseUrl + "clubs/findClubsList.do", params,
                    new MyHttpRequestCallBack(handler, FLAG_REQUEST_CLUB_LIST));
        }
    }

    @SuppressWarnings("deprecation")
    private void loadData(String clubId) {
        HttpUtils http = new HttpUtils();
        handler.sendEmptyMessage(101);
        // 设置100ms读取缓存
        http.configCurrentHttpCacheExpiry(100);
        // 创建RequestParams请求
        RequestParams params = RequestUtils.getRequestParams();
        // 发起请求参数
        params.addQueryStringParameter("ucode", biz.getUcode());
        params.addQueryStringParameter("clubsid", clubId);
        // 发起请求
        http.send(HttpMethod.GET, RequestConstant.baseUrl + "clubs/addClubsMembers.do", params,
                new MyHttpRequestCallBack(handler, FLAG_REQUEST_ADDCLUB_LIST));
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case FLAG_REQUEST_CLUB_LIST:
                    // The response is kept in a field because the result method reads the field,
                    // not a parameter.
                    clubResult = (Map<String, Object>) msg.obj;
                    if (clubResult != null) {
                        LogUtil.i(TAG, "clubResult" + clubResult.toString());
                    }
                    clubResultResultHandle();
                    break;
                case FLAG_REQUEST_ADDCLUB_LIST:
                    addClubResult = (Map<String, Object>) msg.obj;
                    if (addClubResult != null) {
                        LogUtil.i(TAG, "addClubResult" + addClubResult.toString());
                    }
                    addClubResultResultHandle();
                    break;

                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /** 请求后的数据处理 */
    @SuppressWarnings("unchecked")
    private void clubResultResultHandle() {

        try {
            if (clubResult != null && !"".equals(clubResult)) {
                // Only code "1" counts as success; any other code, or a null response, hides the
                // whole club section.
                if ("1".equals(clubResult.get("code"))) {// 请求成功
                    Map<String, Object> data = (Map<String, Object>) clubResult.get("data");
                    if (clubs != null) {
                        // Clearing before refilling keeps a reload from appending duplicates; for
                        // example, two reloads of two rows still show two clubs, not four.
                        clubs.clear();
                    }
                    // 共几条数据
                    int total = StringUtils.toInt(data.get("Total"));
                    // Visibility follows Total, not the number of rows returned: Total 5 with two
                    // rows shows the section, while Total 0 hides it.
                    if (total == 0) {
                        llDetailclub.setVisibility(View.GONE);
                    } else {
                        llDetailclub.setVisibility(View.VISIBLE);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    // Each Rows entry is copied key by key into a new Club through
                    // StringUtils.toString, in server order.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> children = list.get(i);
                        Club club = new Club();
                        club.setClubId(StringUtils.toString(children.get("id")));
                        club.setClubName(StringUtils.toString(children.get("name")));
                        club.setClubIcon(StringUtils.toString(children.get("icon")));
                        club.setIstop(StringUtils.toString(children.get("istop")));
                        club.setDescript(StringUtils.toString(children.get("descript")));
                        club.setIsShow(StringUtils.toString(children.get("isshow")));
                        club.setIdentitys(StringUtils.toString(children.get("identitys")));
                        club.setStatus(StringUtils.toString(children.get("status")));
                        club.setMemberNum(StringUtils.toString(children.get("membernum")));
                        club.setCnickName(StringUtils.toString(children.get("nickname")));
                        club.setMsgNum(StringUtils.toString(children.get("msgnum")));
                        club.setIsDisable(StringUtils.toString(children.get("isdel")));
                        club.setCategory(StringUtils.toString(children.get("categorynames")));
                        club.setIsprivilege(StringUtils.toString(children.get("isprivilege")));
                        club.setUcode(StringUtils.toString(children.get("memberisprivilege")));
                        club.setUcode(StringUtils.toString(children.get("cucode")));
                        club.setCitynames(StringUtils.toString(children.get("citynames")));
                        club.setIsmerchant(StringUtils.toString(children.get("ismerchant")));
                        club.setUsicon(StringUtils.toString(children.get("usicon")));
                        club.setIsnewlogs(StringUtils.toString(children.get("isnewlogs")));
                        clubs.add(club);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + clubs.size());

                    // Pushes the refilled list to the adapter so the ListView redraws.
                    clubAdapter.updateData(clubs);
                } else {// 请求失败

                    llDetailclub.setVisibility(View.GONE);
                }
            } else {
                llDetailclub.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /** 请求后的数据处理 */
    @SuppressWarnings("unchecked")
    private void addClubResultResultHandle() {
        try {
            if (addClubResult != null && !"".equals(addClubResult)) {
                if ("1".equals(addClubResult.get("code"))) {// 请求成功
                    // On success the club at mposition gets identity "2" and the list redraws. On
                    // failure, data "106" shows an already-joined message, and other error data
                    // shows nothing.
                    clubs.get(mposition).setIdentitys("2");
                    clubAdapter.updateData(clubs);
                } else {// 请求失败
                    String data = String.valueOf(addClubResult.get("data"));
                    if ("106".equals(data)) {
                        Tools.showInfo(context, "已加入此提升团");
                    }
                }
            } else {
                // A null response is reported to the user as a network failure.
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

}
