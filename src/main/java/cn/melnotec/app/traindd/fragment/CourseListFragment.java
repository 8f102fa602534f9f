/*
 * Shows a pull-to-refresh list of course entries built from a paged server reply held in the
 * response field. onCreateView runs initViews, initData and initListeners in that order. initData
 * reads filter arguments, including a "flag" value, binds a CourseListAdapter2 to the shared items
 * list, sets pageIndex to 1 and submits a CourseLoadTask to the thread pool. handleResponse turns
 * each row of data.Rows into a CourseItem, including a status value and its labels, appends it to
 * items, recomputes hasMore and passes the list to the adapter. refresh re-reads arguments, sets
 * loading and restarts the refresh indicator.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseListAdapter2;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ConvertUtils;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程列表Fragment
 */
public class CourseListFragment extends BaseFragment {

    /**
     * Pull-to-refresh wrapper whose inner ListView becomes contentListView in initViews.
     */
    PullToRefreshListView refreshListView;

    private ListView contentListView;

    /**
     * Backing list shared with the adapter; cleared by a response only while pageIndex is 1, so
     * later pages are appended.
     */
    List<CourseItem> items;

    CourseListAdapter2 adapter;

    /**
     * Filters taken from Bundle arguments; a field keeps its earlier value when a later Bundle
     * lacks its key.
     */
    String keyword, areaCode, businessCode, nearScope, labelId, categoryPCode,
            categoryCCode;

    /**
     * 1 marks the first page, the only case in which handleResponse clears items.
     */
    protected int pageIndex;

    /**
     * Server row count; hasMore is true while fewer items than this are held.
     */
    int total;

    /**
     * Parsed reply with a "code" entry and a "data" map holding "Total" and "Rows".
     */
    Map<String, Object> response;

    /**
     * Stays 0 unless the arguments carry a "flag" value.
     */
    int flag = 0;

    int order = -1;

    int optType = 2;

    boolean hasMore = false;

    /**
     * Set true by refresh and reset only by resetLoading.
     */
    boolean loading = false;

    /**
     * Inflated once and used as the list's empty view for both the no-data and load-failed images.
     */
    View emptyView;

    ImageView emptyImage;

    Handler handler = new CourseListHandler(this);

    /**
     * Copies only keys that are present, and null args changes nothing; string values are cast, so
     * a non-String value under these keys throws ClassCastException.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("opttype")) {
                optType = args.getInt("opttype");
            }

            if (args.containsKey("flag")) {
                flag = args.getInt("flag");
            }

            if (args.containsKey("order")) {
                order = args.getInt("order");
            }

            if (args.containsKey("keyword")) {
                keyword = (String) args.get("keyword");
            }
            if (args.containsKey("areacode")) {
                areaCode = (String) args.get("areacode");
            }

            if (args.containsKey("businesscode")) {
                businessCode = (String) args.get("businesscode");
            }

            if (args.containsKey("nearscope")) {
                nearScope = (String) args.get("nearscope");
            }

            if (args.containsKey("lableid")) {
                labelId = (String) args.get("lableid");
            }

            if (args.containsKey("categorypcode")) {
                categoryPCode = (String) args.get("categorypcode");
            }

            if (args.containsKey("categoryccode")) {
                categoryCCode = (String) args.get("categoryccode");
            }
        }
    }

    /**
     * 处理列表接口返回的数据
     */
    static void handleResponse(CourseListFragment fragment) {
        // Exceptions from missing keys or wrong types are logged, which can leave items filled
        // only up to the failing row and the adapter not updated.
        try {
            // Ends the refresh indicator before any parsing so it stops on every path.
            fragment.refreshListView.onRefreshComplete();
            if (fragment.response != null && !"".equals(fragment.response)) {
                // Only the String "1" counts as success; other codes fall through to the failure
                // toast.
                if ("1".equals(fragment.response.get("code"))) {
                    // The first page replaces the list; later pages add to it.
                    if (fragment.pageIndex == 1 && fragment.items != null) {
                        fragment.items.clear();
                    }
                    Map data = (Map) fragment.response.get("data");
                    fragment.total = ConvertUtils.toInt(data.get("Total"));
                    // Zero total switches to the no-data image, though the Rows loop still runs.
                    if (fragment.total == 0) {
                        fragment.emptyImage.setImageResource(R.drawable.empty_no_data);
                        fragment.refreshListView.setEmptyView(fragment.emptyView);
                    }
                    List rows = (List) data.get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map row = (Map) rows.get(i);
                        CourseItem item = new CourseItem();
                        item.setId(ConvertUtils.toStr(row.get("id")));
                        item.setIcon(ConvertUtils.toStr(row.get("icon")));
                        item.setSmallIcon(ConvertUtils.toStr(row.get("sicon")));
                        item.setName(ConvertUtils.toStr(row.get("name")));
                        item.setScope(ConvertUtils.toStr(row.get("code")));
                        item.setIsSj(ConvertUtils.toStr(row.get("issj")));
                        item.setIsStar(ConvertUtils.toStr(row.get("isstar")));
                        item.setPrice(ConvertUtils.toStr(row.get("price")));
                        item.setAvgScore(ConvertUtils.toStr(row.get("avgscore")));
                        item.setScope(ConvertUtils.toStr(row.get("scope")));
                        item.setStartDate(ConvertUtils.toStr(row.get("startdate")));
                        item.setActDate(ConvertUtils.toStr(row.get("actdate")));
                        item.setIsSignup(ConvertUtils.toStr(row.get("issignup")));
                        item.setStatus(ConvertUtils.toStr(row.get("status")));
                        item.setType(ConvertUtils.toStr(row.get("type")));
                        // Each label entry wraps its id, name and icon in a nested "properties"
                        // map.
                        List labelList = (List) row.get("lablelist");
                        List<CourseLabel> labels = new ArrayList<CourseLabel>();
                        for (int j = 0; j < labelList.size(); j++) {
                            Map properties = (Map) ((Map) labelList.get(j)).get("properties");
                            CourseLabel label = new CourseLabel();
                            label.setId(ConvertUtils.toStr(properties.get("id")));
                            label.setName(ConvertUtils.toStr(properties.get("name")));
                            label.setIcon(ConvertUtils.toStr(properties.get("icon")));
                            labels.add(label);
                        }
                        item.setLabels(labels);
                        fragment.items.add(item);
                    }
                    new StringBuilder("当前页数据条数：").append(fragment.items.size());
                    // Example: total 40 with 20 items held sets hasMore true; 40 items set it
                    // false.
                    if (fragment.items.size() < fragment.total) {
                        fragment.hasMore = true;
                    } else {
                        fragment.hasMore = false;
                    }
                    fragment.adapter.updateData(fragment.items);
                    return;
                }
                // Shown when "code" is not "1"; items are left as they were.
                ToastUtils.show(fragment.activity, R.string.load_list_failed);
            } else {
                // A null reply shows the load-failed image instead.
                fragment.emptyImage.setImageResource(R.drawable.empty_load_failed);
                fragment.refreshListView.setEmptyView(fragment.emptyView);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs a CourseLoadTask for this fragment on the shared pool and returns without waiting.
     */
    final void loadData() {
        CourseLoadTask loadTask = new CourseLoadTask(CourseListFragment.this);
        ThreadPoolUtils.getInstance().execute(loadTask);
    }

    /**
     * Clears the flag that refresh sets.
     */
    static void resetLoading(CourseListFragment fragment) {
        fragment.loading = false;
    }

    @Override
    protected final void initViews() {
        try {
            refreshListView = (PullToRefreshListView) rootView
                    .findViewById(R.id.id_refreshlistview);
            // The inner list is what receives the adapter and the item click listener.
            contentListView = refreshListView.getRefreshableView();
            emptyView = LayoutInflater.from(activity).inflate(
                    R.layout.empty_view, null);
            emptyImage = (ImageView) emptyView
                    .findViewById(R.id.id_emptydata_image);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Changes filters and shows the indicator; pageIndex is not reset here and loadData is not
     * called directly.
     */
    public final void refresh(Bundle args) {
        readArguments(args);
        loading = true;
        refreshListView.setRefreshing();
    }

    @Override
    protected final void initData() {
        try {
            // Arguments come first because labelId is passed to the adapter constructor.
            readArguments(getArguments());
            items = new ArrayList<CourseItem>();
            adapter = new CourseListAdapter2(activity, items, true, labelId);
            contentListView.setAdapter(adapter);

            refreshListView.setRefreshing();
            // Set to 1 before loading so the first reply replaces rather than appends.
            pageIndex = 1;
            loadData();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            contentListView.setOnItemClickListener(new CourseItemClickListener(CourseListFragment.this));

            refreshListView.setOnRefreshListener(new CourseRefreshListener(CourseListFragment.this));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The three init steps depend on this order: the later two use views found by initViews.
        rootView = inflater.inflate(R.layout.fragment_courselist, null);
        activity = getActivity();
        appHelper = new AppHelper(activity);
        initViews();
        initData();
        initListeners();
        return rootView;
    }

}
