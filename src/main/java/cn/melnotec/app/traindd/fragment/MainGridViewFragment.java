/*
 * Loads course categories into a grid and shows a reusable empty panel when there are none or the
 * load fails. onCreateView runs initViews, which finds the grid, creates the helper and inflates a
 * detached empty panel. It then runs initData, which shares the items list with a
 * CategoryGridAdapter and submits a GridViewLoadTask, and finally initListeners. handleResult
 * reads the result map, appends one CourseLabel per row and passes the list to the adapter. When
 * the list is empty or the result is null, it attaches the empty panel beside the grid with a
 * matching message.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CategoryGridAdapter;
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
public class MainGridViewFragment extends BaseFragment {

    GridView gridView;
    /**
     * The same list object is given to the adapter, and handleResult appends to it without
     * clearing it.
     */
    List<CourseLabel> items;
    CategoryGridAdapter adapter;
    Map<String, Object> result;

    View emptyView;
    Button retryButton;
    TextView emptyTextView;

    /**
     * handleResult sends message 102 to this handler.
     */
    Handler handler = new MainGridViewHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Unlike the banner fragment, this setup has no try block here, so an exception from the
        // calls below propagates to the caller.
        rootView = inflater.inflate(R.layout.course_act, null);
        context = getActivity();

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
        // The empty panel is inflated without a parent, so attachEmptyView can later insert it
        // next to the grid.
        try {
            gridView = (GridView) rootView.findViewById(R.id.view_grid);
            helper = createHelper();

            // 空，加载失败，加载中
            emptyView = LayoutInflater.from(context).inflate(
                    R.layout.piece_empty, null);
            emptyTextView = (TextView) emptyView
                    .findViewById(R.id.empty_msg_text);
            retryButton = (Button) emptyView.findViewById(R.id.retry_btn);

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    @Override
    protected final void initData() {
        try {
            items = new ArrayList<CourseLabel>();
            // The adapter wraps the list before any data arrives, so the grid starts empty.
            adapter = new CategoryGridAdapter(context, items);
            gridView.setAdapter(adapter);

            // Loading starts only after the adapter is attached to the grid.
            loadData();

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    /**
     * 数据绑定
     */
    final void loadData() {
        // A new task is created on each call and run on the shared executor rather than inline.
        GridViewLoadTask gridViewLoadTask = new GridViewLoadTask(this);
        // 任务加入线程池
        ThreadPoolUtils.getExecutor().execute(gridViewLoadTask);
    }

    /**
     * 解析结果并刷新列表
     */
    static void handleResult(MainGridViewFragment fragment) {
        try {
            // Sent before any parsing, whatever the outcome.
            fragment.handler.sendEmptyMessage(102);
            if (fragment.result != null && !"".equals(fragment.result)) {
                if ("1".equals(fragment.result.get("code"))) {
                    // A missing data or Rows entry throws here, and the catch below only logs it.
                    List list = (List) ((Map) fragment.result.get("data")).get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        CourseLabel label = new CourseLabel();
                        // categorypcode becomes the id and categorynames the name. name and icon
                        // use String.valueOf, so a missing value becomes the text "null".
                        label.setId(StringUtils.toStr(map.get("categorypcode")));
                        label.setName(String.valueOf(map.get("categorynames")));
                        label.setIcon(String.valueOf(map.get("icon")));
                        fragment.items.add(label);
                    }
                    new StringBuilder("\u5f53\u524d\u9875\u6570\u636e\u6761\u6570\uff1a").append(fragment.items.size());
                    fragment.adapter.setData(fragment.items);
                    // An empty Rows list still counts as success but shows the no-data message.
                    // setEmptyView makes the grid display the panel only while the adapter has no
                    // items.
                    if (fragment.items.size() <= 0) {
                        new StringBuilder("--------------\uff1a").append(fragment.items.size());
                        fragment.attachEmptyView(fragment.emptyView);
                        fragment.emptyTextView.setText(2131361979);
                        fragment.retryButton.setText(2131361980);
                        fragment.gridView.setEmptyView(fragment.emptyView);
                    }
                    return;
                }
                // Any code other than "1" only shows a toast; the grid and the panel are left as
                // they were.
                ToastUtils.show(fragment.context, 2131361976);
            } else {
                // A null result shows the same panel with a different message, while the retry
                // label is the same in both cases.
                fragment.attachEmptyView(fragment.emptyView);
                fragment.emptyTextView.setText(2131361981);
                fragment.retryButton.setText(2131361980);
                fragment.gridView.setEmptyView(fragment.emptyView);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            // retryButton lives inside the empty panel, so its listener works whenever that panel
            // is attached.
            gridView.setOnItemClickListener(new GridItemClickListener(this));
            retryButton.setOnClickListener(new GridButtonClickListener(this));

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
            // A clickable panel consumes taps, so they do not reach the views beneath it.
            emptyView.setClickable(true);
            // A view can have only one parent, and addView throws if the child is still attached.
            // Detaching first lets the panel be shown again after a second failed load.
            ViewParent oldParent = emptyView.getParent();
            if (oldParent != null && oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(emptyView);
            }

            ((ViewGroup) gridView.getParent()).addView(emptyView);
        }
    }

}
