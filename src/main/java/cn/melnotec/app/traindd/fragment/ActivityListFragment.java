/*
 * Shows a pull-to-refresh list of activity entries built from a paged server reply held in the
 * response field. onCreateView runs initViews, initData and initListeners in that order. initData
 * copies filter values from the fragment arguments into fields, binds a CourseListAdapter2 to the
 * shared items list, sets pageIndex to 1 and submits an ActivityLoadTask to the thread pool.
 * handleResponse turns each row of data.Rows into a CourseItem with its labels, appends it to
 * items, recomputes hasMore from total and hands the list to the adapter. refresh re-reads
 * arguments, sets loading and restarts the refresh indicator.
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
 * 活动列表Fragment
 */
public class ActivityListFragment extends BaseFragment {

    /**
     * Pull-to-refresh wrapper; the ListView inside it is taken out as contentListView in
     * initViews, and both are needed before initData and initListeners run.
     */
    PullToRefreshListView refreshListView;

    private ListView contentListView;

    /**
     * Backing list shared with the adapter, created in initData; a response clears it only while
     * pageIndex is 1, so later pages accumulate.
     */
    List<CourseItem> items;

    CourseListAdapter2 adapter;

    /**
     * Filter values copied from a Bundle by readArguments; each stays null until its key appears,
     * and a later Bundle without that key keeps the earlier value.
     */
    String keyword, areaCode, businessCode, nearScope, labelId, categoryPCode,
            categoryCCode;

    /**
     * The value 1 marks the first page; handleResponse replaces the list only then and appends
     * otherwise.
     */
    protected int pageIndex;

    /**
     * Row count reported by the server, compared with items.size() to decide hasMore.
     */
    int total;

    /**
     * Parsed reply read by handleResponse, which expects a "code" entry and a "data" map holding
     * "Total" and "Rows".
     */
    Map<String, Object> response;

    protected int type;

    /**
     * Stays at -1 unless the arguments carry an "order" value.
     */
    int order = -1;

    int optType = 2;

    boolean hasMore = false;

    /**
     * Set true by refresh and set back to false only through resetLoading.
     */
    boolean loading = false;

    /**
     * Inflated once in initViews and given to the list as its empty view, with either the no-data
     * or the load-failed image.
     */
    View emptyView;

    ImageView emptyImage;

    Handler handler = new ActivityListHandler(this);

    /**
     * Only keys present in args are copied, and null args leaves every field unchanged; string
     * values are cast, so a non-String value under one of these keys throws ClassCastException.
     * Keys must match the spellings used here, such as "lableid".
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            if (args.containsKey("opttype")) {
                optType = args.getInt("opttype");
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
            if (args.containsKey("type")) {
                type = args.getInt("type");
            }
        }
    }

    /**
     * 处理列表接口返回的数据
     */
    static void handleResponse(ActivityListFragment fragment) {
        // Any exception from a missing key or an unexpected type, for example a row without
        // "lablelist", is caught and logged, leaving items filled up to that row and the adapter
        // not updated.
        try {
            // Stops the refresh indicator first, so it ends whether the reply succeeds, fails or
            // throws.
            fragment.refreshListView.onRefreshComplete();
            if (fragment.response != null && !"".equals(fragment.response)) {
                // Success requires a "code" equal to the String "1"; any other value, including a
                // numeric 1, leads to the failure toast below.
                if ("1".equals(fragment.response.get("code"))) {
                    // Page 1 replaces earlier content; other pages append to it.
                    if (fragment.pageIndex == 1 && fragment.items != null) {
                        fragment.items.clear();
                    }
                    Map data = (Map) fragment.response.get("data");
                    fragment.total = ConvertUtils.toInt(data.get("Total"));
                    // A zero total swaps in the no-data image; the Rows loop still runs.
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
                        item.setType(ConvertUtils.toStr(row.get("type")));
                        // Each label entry is a map whose "properties" map carries id, name and
                        // icon.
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
                    // Example: total 25 with 20 items held gives hasMore true; 25 of 25 gives
                    // false.
                    if (fragment.items.size() < fragment.total) {
                        fragment.hasMore = true;
                    } else {
                        fragment.hasMore = false;
                    }
                    // The adapter receives the same list object it was built with.
                    fragment.adapter.updateData(fragment.items);
                    return;
                }
                // Reached only when "code" is not "1"; items keep their previous content.
                ToastUtils.show(fragment.activity, R.string.load_list_failed);
            } else {
                // A null reply shows the load-failed image as the empty view.
                fragment.emptyImage.setImageResource(R.drawable.empty_load_failed);
                fragment.refreshListView.setEmptyView(fragment.emptyView);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Hands the fragment to an ActivityLoadTask run on the shared thread pool and returns at once.
     */
    final void loadData() {
        ActivityLoadTask loadTask = new ActivityLoadTask(ActivityListFragment.this);
        ThreadPoolUtils.getInstance().execute(loadTask);
    }

    /**
     * Clears the flag that refresh sets.
     */
    static void resetLoading(ActivityListFragment fragment) {
        fragment.loading = false;
    }

    @Override
    protected final void initViews() {
        try {
            // rootView must already be inflated, which onCreateView does before calling this.
            refreshListView = (PullToRefreshListView) rootView
                    .findViewById(R.id.id_refreshlistview);
            contentListView = refreshListView.getRefreshableView();
            // Inflated without a parent so the list can take it as its empty view later.
            emptyView = LayoutInflater.from(activity).inflate(
                    R.layout.empty_view, null);
            emptyImage = (ImageView) emptyView
                    .findViewById(R.id.id_emptydata_image);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Updates filters and shows the refresh indicator; it neither resets pageIndex nor calls
     * loadData itself.
     */
    public final void refresh(Bundle args) {
        readArguments(args);
        loading = true;
        refreshListView.setRefreshing();
    }

    @Override
    protected final void initData() {
        try {
            // Arguments are read before the adapter is built because labelId is passed to its
            // constructor.
            readArguments(getArguments());
            items = new ArrayList<CourseItem>();
            adapter = new CourseListAdapter2(activity, items, true, labelId);
            contentListView.setAdapter(adapter);

            refreshListView.setRefreshing();
            // pageIndex is 1 before loadData so the first reply replaces the list instead of
            // appending.
            pageIndex = 1;
            loadData();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            // Each listener gets the fragment so it can reach its fields.
            contentListView.setOnItemClickListener(new ActivityItemClickListener(ActivityListFragment.this));

            refreshListView.setOnRefreshListener(new ActivityRefreshListener(ActivityListFragment.this));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before initData and initListeners, both of which use the views it
        // looks up.
        rootView = inflater.inflate(R.layout.fragment_courselist, null);
        activity = getActivity();
        appHelper = new AppHelper(activity);
        initViews();
        initData();
        initListeners();
        return rootView;
    }

}
