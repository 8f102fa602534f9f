/*
 * Shows a pull-to-refresh grid of labels loaded from a server reply held in the response field,
 * with a filter bar whose title comes from appHelper. onCreateView runs initViews, initData and
 * initListeners in order; initData binds a LabelGridAdapter to the shared items list, sets
 * pageIndex to 1 and submits an EffectLoadTask to the thread pool. handleResponse clears items
 * whenever they are non-empty, so each successful reply replaces the whole grid, then fills it
 * from data.Rows and updates hasMore and the adapter. onResume rewrites the title text each time
 * the fragment resumes.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.LabelGridAdapter;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ConvertUtils;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 效果Fragment
 */
public class EffectFragment extends BaseFragment {

    PullToRefreshGridView refreshGridView;

    private GridView gridView;

    /**
     * Backing list of labels shared with the adapter, created in initData.
     */
    List<CourseLabel> items;

    LabelGridAdapter adapter;

    /**
     * Set to 1 in initData; handleResponse does not consult it, since every reply replaces the
     * list.
     */
    protected int pageIndex;

    int total;

    /**
     * Parsed reply expected to hold "code" and a "data" map with "Total" and "Rows".
     */
    Map<String, Object> response;

    boolean hasMore = false;

    /**
     * Inflated once in initViews and reused for both the no-data and load-failed images.
     */
    View emptyView;

    ImageView emptyImage;

    /**
     * Clickable filter area that gets an EffectFilterClickListener in initListeners.
     */
    private RelativeLayout filterLayout;

    /**
     * Filled in onResume from appHelper's filter text.
     */
    private TextView titleText;

    Handler handler = new EffectHandler(this);

    /**
     * 处理列表接口返回的数据
     */
    static void handleResponse(EffectFragment fragment) {
        // Exceptions from missing keys or wrong types are caught and logged, which can leave the
        // grid partly rebuilt and the adapter not updated.
        try {
            fragment.refreshGridView.o();
            if (fragment.response != null && !"".equals(fragment.response)) {
                // Only a "code" equal to the String "1" is treated as success.
                if ("1".equals(fragment.response.get("code"))) {
                    Map data = (Map) fragment.response.get("data");
                    // Clears on every successful reply, independent of pageIndex.
                    if (fragment.items != null && fragment.items.size() > 0) {
                        fragment.items.clear();
                    }
                    fragment.total = ConvertUtils.toInt(data.get("Total"));
                    if (fragment.total == 0) {
                        fragment.emptyImage.setImageResource(R.drawable.empty_no_data);
                        fragment.refreshGridView.a(fragment.emptyView);
                    }
                    List rows = (List) data.get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map row = (Map) rows.get(i);
                        CourseLabel label = new CourseLabel();
                        label.setId(ConvertUtils.toStr(row.get("id")));
                        // Name and icon go through String.valueOf, so a missing value becomes the
                        // text "null", while the id goes through ConvertUtils.
                        label.setName(String.valueOf(row.get("name")));
                        label.setIcon(String.valueOf(row.get("icon")));
                        fragment.items.add(label);
                    }
                    new StringBuilder("当前页数据条数：").append(fragment.items.size());
                    // Example: total 30 with 12 labels held sets hasMore true.
                    if (fragment.items.size() < fragment.total) {
                        fragment.hasMore = true;
                    } else {
                        fragment.hasMore = false;
                    }
                    fragment.adapter.updateData(fragment.items);
                    return;
                }
                // Reached when "code" is not "1"; the grid keeps its previous labels.
                ToastUtils.show(fragment.activity, R.string.load_effect_failed);
            } else {
                // A null reply shows the load-failed image.
                fragment.emptyImage.setImageResource(R.drawable.empty_load_failed);
                fragment.refreshGridView.a(fragment.emptyView);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Submits an EffectLoadTask for this fragment to the shared thread pool and returns at once.
     */
    final void loadData() {
        EffectLoadTask loadTask = new EffectLoadTask(EffectFragment.this);
        ThreadPoolUtils.getInstance().execute(loadTask);
    }

    @Override
    protected final void initViews() {
        try {
            // Views are looked up in rootView, which onCreateView inflates before calling this.
            filterLayout = (RelativeLayout) rootView.findViewById(R.id.id_filterLayout);
            titleText = (TextView) rootView.findViewById(R.id.id_titleText);
            refreshGridView = (PullToRefreshGridView) rootView
                    .findViewById(R.id.id_refreshGridView);

            gridView = refreshGridView.i();

            emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, null);
            emptyImage = (ImageView) emptyView.findViewById(R.id.id_emptydata_image);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected final void initData() {
        try {
            // The list exists before the adapter so both share the same object.
            items = new ArrayList<CourseLabel>();
            adapter = new LabelGridAdapter(activity, items);
            gridView.setAdapter(adapter);
            refreshGridView.q();
            pageIndex = 1;
            loadData();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            filterLayout.setOnClickListener(new EffectFilterClickListener(this));

            gridView.setOnItemClickListener(new EffectItemClickListener(this));

            refreshGridView.a(new EffectRefreshListener(this));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData and initListeners use views found by initViews, so this order must hold.
        rootView = inflater.inflate(R.layout.fragment_effects, null);
        activity = getActivity();
        appHelper = new AppHelper(activity);
        initViews();
        initData();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a filter changed elsewhere shows when the fragment returns;
        // titleText and appHelper are set in onCreateView.
        titleText.setText(appHelper.getFilterText());
    }
}
