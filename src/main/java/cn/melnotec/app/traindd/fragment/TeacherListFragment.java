/*
 * Shows a paged, pull-to-refresh list of teachers loaded from the server and opens a teacher's
 * detail page on tap. setData reads the caller's arguments, binds an adapter to the shared
 * teacherList and requests page 1. loadData sends the GET request, and its callback posts the
 * decoded response to handler. The handler stores it in guestResult and calls guestResultHandle,
 * which merges the rows into teacherList and updates pageNo and isMore. Pull-down restarts at page
 * 1, and pull-up asks for the next page only while isMore is true.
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
import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.TeacherDetailActivity;
import cn.melnotec.app.traindd.adapter.TeacherGrowListViewAdapter;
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
 * 导师列表页面.
 */
public class TeacherListFragment extends BaseFragment {

    /**
     * Message code the HTTP callback uses to hand a response to handler, which then runs
     * guestResultHandle.
     */
    public static final int REQUEST_GUEST_RESULT_HANDLE = 11;
    private static final String TAG = "TeacherListFragment";

    @ViewInject(R.id.lv_guest_list)
    private PullToRefreshListView pullList;
    /**
     * Latest decoded response, written by handler just before guestResultHandle reads it; null is
     * handled there as a network failure.
     */
    private Map<String, Object> guestResult;

    private ListView lvGuest;

    private List<Teacher> teacherList;
    private TeacherGrowListViewAdapter teacherGrowListViewAdapter;
    /**
     * One-based page number: pull-down resets it to 1, pull-up raises it, and a failed load lowers
     * it back.
     */
    private int pageNo = 1;
    /**
     * True while fewer teachers are loaded than the server's Total; pull-up sends a request only
     * when this is set.
     */
    private boolean isMore = false;
    private ListViewEmptyUtils listViewEmptyUtils;
    private int total;
    /**
     * 标识页面来源，2表示按子阶段查询导师
     */
    private int frompage;
    /**
     * 子阶段id
     */
    private String child_stage_id;
    /**
     * HTTP callbacks post their results as messages here, so the list and views are changed by
     * this handler rather than inside the request callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_GUEST_RESULT_HANDLE:
                        guestResult = (Map<String, Object>) msg.obj;
                        if (guestResult != null) {
                            LogUtil.i(TAG, guestResult.toString());
                        }
                        guestResultHandle();
                        break;
                    // Sent after every result and when pull-up finds nothing more to load, so the
                    // refresh indicator always stops.
                    case 104:
                        pullList.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ExceptionUtil.handle(ex);
            }
        }
    };

    /**
     * This method will be invoked when loading a fragment.
     * It is fragment's lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Order matters: addListeners registers on lvGuest, which is assigned in setData, so
            // it must run after setData.
            thisView = inflater.inflate(R.layout.activity_answer_more, container, false);
            init();
            setData();
            addListeners();
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
        return thisView;
    }

    /**
     * This method is used to request data from service.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void setData() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {

                // Missing keys keep the defaults: frompage 0, which selects the general endpoint
                // in loadData, and a null child_stage_id.
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }
                if (bundle.containsKey("child_stage_id")) {
                    child_stage_id = bundle.getString("child_stage_id");
                }
            }

            lvGuest = pullList.getRefreshableView();
            listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
            // The adapter is built over this same list instance, which guestResultHandle clears
            // and appends to before calling updateData.
            teacherList = new ArrayList<Teacher>();
            teacherGrowListViewAdapter = new TeacherGrowListViewAdapter(context, teacherList);
            lvGuest.setAdapter(teacherGrowListViewAdapter);

            pageNo = 1;
            loadData();
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }

    }

    /**
     * This method is used to make every buttons setListener to listen
     * it.
     */
    @Override
    protected void addListeners() {
        try {
            lvGuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                    Bundle bundle = new Bundle();
                    // The tapped teacher's id is passed under the key "raidersid" to the detail
                    // activity.
                    bundle.putString("raidersid", teacherList.get(position).getTeacherid());
                    enterPage(TeacherDetailActivity.class, bundle);
                }
            });
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Reloads page 1; guestResultHandle clears the old entries when that page
                        // arrives, so the list is replaced rather than appended to.
                        pageNo = 1;
                        loadData();
                    } catch (Exception ex) {
                        ExceptionUtil.handle(ex);
                    }

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        // When nothing more is available no request is sent, so the 104 message is
                        // posted directly to end the pull-up animation.
                        if (isMore) {
                            pageNo++;
                            loadData();
                        } else {
                            Tools.showInfo(context, R.string.no_more);
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception ex) {
                        ExceptionUtil.handle(ex);
                    }
                }
            });
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }

    }

    /**
     * Builds a GET request for page pageNo with 20 rows per page, using a cache expiry of 1000 for
     * this request.
     */
    private void loadData() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);

        RequestParams params = RequestUtils.getRequestParams();
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        params.addQueryStringParameter("pageRows", String.valueOf(20));

        // frompage 2 queries the stage-filtered endpoint with child_stage_id; any other value uses
        // the other endpoint without that parameter.
        if (frompage == 2) {
            params.addQueryStringParameter("child_stage_id", child_stage_id);
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findAdvisorListByStageId.do", params, new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
        } else {
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findQuestionListByStageId.do?", params, new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
        }
    }


    /**
     * 执行完请求数据后的处理
     */
    @SuppressWarnings("unchecked")
    private void guestResultHandle() {
        try {
            // The refresh indicator is stopped first, whatever the outcome of the response.
            handler.sendEmptyMessage(104);
            if (null != guestResult && !"".equals(guestResult)) {

                Object code = guestResult.get("code");
                // code is compared as the string "1"; any other value, including a non-string 1,
                // takes the failure branch.
                if ("1".equals(code)) {

                    Map<String, Object> data = (Map<String, Object>) guestResult.get("data");
                    // The list is cleared only on page 1, so a refresh replaces the content and
                    // later pages append to it.
                    if (pageNo == 1 && null != teacherList && teacherList.size() > 0) {
                        teacherList.clear();
                    }
                    // A Total of 0 switches the empty view to the no-data text and image; the rows
                    // loop still runs.
                    total = StringUtils.toInt(data.get("Total"));
                    LogUtil.i(TAG, total + "<--->");
                    if (total == 0) {
                        listViewEmptyUtils.setEmptyTextAndImage(R.string.guest_no_data, R.drawable.no_data);
                    }

                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> teachers = rows.get(i);
                        Teacher teacher = new Teacher();
                        teacher.setTeacherid(StringUtils.toString(teachers.get("userid")));
                        teacher.setNickname(StringUtils.toString(teachers.get("nickname")));
                        teacher.setIcon(StringUtils.toString(teachers.get("icon")));
                        teacher.setSignature(StringUtils.toString(teachers.get("jbrz")));
                        teacher.setIsGuest(StringUtils.toString(teachers.get("isjb")));
                        teacherList.add(teacher);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + teacherList.size());
                    // Example: Total 45 gives 20 rows after page 1 (20 < 45, more is possible) and
                    // 40 after page 2; page 3 brings the list to 45, so isMore becomes false.
                    if (teacherList.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    teacherGrowListViewAdapter.updateData(teacherList);

                } else {
                    // Rolls the page back so the next pull-up asks for the same page again.
                    // Example: page 3 fails, pageNo goes back to 2, and the next pull-up requests
                    // 3 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Tools.showInfo(context, "加载列表失败");
                }
            } else {
                // A null response is treated as a network failure: the page is rolled back the
                // same way and the empty view shows the no-network image.
                if (pageNo > 1) {
                    pageNo--;
                }
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

}
