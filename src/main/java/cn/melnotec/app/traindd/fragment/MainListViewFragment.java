/*
 * Lists courses, each with its labels, and reloads them whenever the signed-in user changes.
 * onCreateView sets up the AppHelper, the list with a CourseListAdapter2 over items, a detached
 * empty panel and the listeners, but starts no load. onResume compares appHelper.getUserId() with
 * lastUserId. On a change it clears items and, if the new id is not empty, submits a
 * ListViewLoadTask. handleResult parses the result map into CourseItem objects with nested
 * CourseLabel lists, then refreshes the adapter or shows the empty panel.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseListAdapter2;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 适配器数据加载
 * 
 * 
 */
public class MainListViewFragment extends BaseFragment {

    ListView listView;
    /**
     * The list is shared with the adapter. handleResult appends to it, and onResume clears it when
     * the user changes.
     */
    List<CourseItem> items;
    CourseListAdapter2 adapter;
    Map<String, Object> result;

    View emptyView;
    Button retryButton;
    TextView emptyTextView;

    /**
     * handleResult sends message 102 to this handler.
     */
    Handler handler = new MainListViewHandler(this);
    /**
     * Starts as null, so the first onResume compares against null, which never equals a user id,
     * and counts as a change.
     */
    private String lastUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_act2, null);
        context = getActivity();
        // Created before the init steps, because onResume reads the user id from it.
        appHelper = new AppHelper(context);
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
        // 初始化监听
        initListeners();
        return rootView;
    }

    @Override
    protected final void initViews() {
        try {
            // The empty panel is inflated without a parent so attachEmptyView can add it beside
            // the list later.
            helper = createHelper();
            listView = (ListView) rootView.findViewById(R.id.view_list);
            // 空，加载失败，加载中
            emptyView = LayoutInflater.from(context).inflate(
                    R.layout.piece_empty, null);
            retryButton = (Button) emptyView.findViewById(R.id.retry_btn);
            emptyTextView = (TextView) emptyView
                    .findViewById(R.id.empty_msg_text);

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    @Override
    protected final void initData() {
        try {
            items = new ArrayList<CourseItem>();

            // The adapter is bound to the same list that handleResult fills, so no new adapter is
            // needed on reload.
            adapter = new CourseListAdapter2(context, items, true, null);
            listView.setAdapter(adapter);

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    /**
     * 数据绑定
     */
    final void loadData() {
        // A new task is created on each call, either from onResume or from the listeners, and run
        // on the shared executor.
        ListViewLoadTask listViewLoadTask = new ListViewLoadTask(this);
        // 任务加入线程池
        ThreadPoolUtils.getExecutor().execute(listViewLoadTask);
    }

    /**
     * 解析结果并刷新列表
     */
    static void handleResult(MainListViewFragment fragment) {
        try {
            // Sent before parsing, whatever the outcome.
            fragment.handler.sendEmptyMessage(102);
            if (fragment.result != null && !"".equals(fragment.result)) {
                // Only code "1" is parsed. Other codes show a toast and leave the list unchanged.
                if ("1".equals(fragment.result.get("code"))) {
                    List list = (List) ((Map) fragment.result.get("data")).get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        CourseItem item = new CourseItem();
                        // Course fields are read from the row by key and converted with
                        // StringUtils.toStr.
                        item.setId(StringUtils.toStr(map.get("id")));
                        item.setIcon(StringUtils.toStr(map.get("icon")));
                        item.setSicon(StringUtils.toStr(map.get("sicon")));
                        item.setName(StringUtils.toStr(map.get("name")));
                        item.setScope(StringUtils.toStr(map.get("code")));
                        item.setIssj(StringUtils.toStr(map.get("issj")));
                        item.setScope(StringUtils.toStr(map.get("scope")));
                        item.setIsstar(StringUtils.toStr(map.get("isstar")));
                        item.setPrice(StringUtils.toStr(map.get("price")));
                        item.setAvgscore(StringUtils.toStr(map.get("avgscore")));
                        item.setStartdate(StringUtils.toStr(map.get("startdate")));
                        item.setType(StringUtils.toStr(map.get("type")));
                        item.setActdate(StringUtils.toStr(map.get("actdate")));
                        item.setActconuserid(StringUtils.toStr(map.get("actconuserid")));
                        item.setIssignup(StringUtils.toStr(map.get("issignup")));
                        // Each row must carry a lablelist. Every entry keeps its fields under
                        // properties, so an entry of the form {properties:{id,name,icon}} becomes
                        // one CourseLabel. A missing lablelist or properties map throws, and the
                        // catch below ends the whole parse.
                        List labelList = (List) map.get("lablelist");
                        List<CourseLabel> labels = new ArrayList<>();
                        for (int j = 0; j < labelList.size(); j++) {
                            Map properties = (Map) ((Map) labelList.get(j)).get("properties");
                            CourseLabel label = new CourseLabel();
                            label.setId(StringUtils.toStr(properties.get("id")));
                            label.setName(StringUtils.toStr(properties.get("name")));
                            label.setIcon(StringUtils.toStr(properties.get("icon")));
                            labels.add(label);
                        }
                        // Labels are attached to the course before the course is added, so each
                        // item is complete when the adapter sees it.
                        item.setLabels(labels);
                        fragment.items.add(item);
                    }
                    new StringBuilder("\u5f53\u524d\u9875\u6570\u636e\u6761\u6570\uff1a").append(fragment.items.size());
                    // The adapter is refreshed even when the list is empty, so stale rows from a
                    // previous user disappear.
                    fragment.adapter.setData(fragment.items);
                    // Zero courses shows the panel with the no-data message, and the list's empty
                    // view keeps it visible only while the adapter is empty.
                    if (fragment.items.size() <= 0) {
                        fragment.attachEmptyView(fragment.emptyView);
                        fragment.emptyTextView.setText(2131361979);
                        fragment.retryButton.setText(2131361980);
                        fragment.listView.setEmptyView(fragment.emptyView);
                    }
                    return;
                }
                ToastUtils.show(fragment.context, 2131362036);
            } else {
                // A null result shows the panel with the load-failure message instead.
                fragment.attachEmptyView(fragment.emptyView);
                fragment.emptyTextView.setText(2131361981);
                fragment.retryButton.setText(2131361980);
                fragment.listView.setEmptyView(fragment.emptyView);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            listView.setOnItemClickListener(new ListItemClickListener(this));
            retryButton.setOnClickListener(new ListButtonClickListener(this));
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    /**
     * 添加空面板
     */
    final void attachEmptyView(View emptyView) {
        // A null panel is ignored, so nothing is added.
        if (emptyView != null) {
            // Clickable, so taps on the panel are consumed rather than passed to the list beneath
            // it.
            emptyView.setClickable(true);
            ViewParent oldParent = emptyView.getParent();
            // A view may have only one parent, so the panel is removed from any earlier parent
            // before addView, which would otherwise throw.
            if (oldParent != null && oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(emptyView);
            }

            ((ViewGroup) listView.getParent()).addView(emptyView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if lastUserId is "a" and the current id is "b", items is cleared and a load
        // starts. If the id is still "a", returning to the screen does nothing.
        if (!appHelper.getUserId().equals(lastUserId)) {
            // The list is cleared before the new load, because handleResult only appends.
            if (items != null && items.size() > 0) {
                items.clear();
            }
            // The new id is recorded even when it is empty, so the next resume with the same id
            // does not clear the list again.
            lastUserId = appHelper.getUserId();
            // An empty id, for example with no user signed in, leaves the list cleared and starts
            // no load.
            if (!StringUtils.isEmpty(lastUserId)) {
                loadData();
            }
        }
    }
}
