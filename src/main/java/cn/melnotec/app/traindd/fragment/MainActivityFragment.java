/*
 * Builds a banner of up to four image tiles in two rows from a server response. onCreateView
 * inflates the layout and calls initViews, initData and initListeners in that order. initViews
 * finds the views and submits a MainActivityLoadTask to the ThreadPoolUtils executor, initData
 * creates the items list, and initListeners wires the retry button. handleResult later reads the
 * result map held by the fragment, appends one BannerItem per returned row, chooses how many tiles
 * to show and adds them to firstRow and secondRow. The loading flag is set by markLoading and
 * cleared on entry to handleResult.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.BannerItem;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.a.a.b.d_2;
import com.a.a.b.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivityFragment extends BaseFragment {

    LinearLayout firstRow;
    LinearLayout secondRow;
    RelativeLayout emptyLayout;

    ImageView adImage;
    /**
     * Parsed banners in server order. Tile i shows items.get(i), so the index order decides which
     * banner lands in which slot.
     */
    List<BannerItem> items;
    /**
     * Response read by handleResult, which expects a code entry and a data map holding a Rows list
     * of maps.
     */
    Map<String, Object> result;
    /**
     * Number of tiles to build, always 0, 2 or 4 once handleResult has chosen it.
     */
    int displayCount;
    
    private Button retryButton;

    boolean loading = false;

    /**
     * Bound to this fragment at construction.
     */
    Handler handler = new MainActivityHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every step's exception is only logged, and rootView is returned even if setup stopped
        // part way.
        try {
            // Inflated with no parent, so the returned view is attached by the fragment framework
            // rather than here.
            rootView = inflater.inflate(R.layout.app_act, null);
            context = getActivity();
            // 初始化视图
            initViews();
            // 初始化数据
            initData();
            // 初始化事件
            initListeners();

        } catch (Exception e) {
            LogUtils.log(e);
        }
        return rootView;
    }

    @Override
    protected final void initViews() {
        // All views are looked up before the load starts, because handleResult writes to them.
        try {
            firstRow = (LinearLayout) rootView.findViewById(R.id.row_1);
            secondRow = (LinearLayout) rootView.findViewById(R.id.row_2);
            adImage = (ImageView) rootView.findViewById(R.id.ad_img);
            retryButton = (Button) rootView.findViewById(R.id.act_btn);
            emptyLayout = (RelativeLayout) rootView
                    .findViewById(R.id.release_empty_loading);
            // 加载数据
            loadData();

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    final void loadData() {
        // Each call creates a fresh task bound to this fragment and hands it to the shared
        // executor instead of running it inline.
        MainActivityLoadTask load = new MainActivityLoadTask(this);
        ThreadPoolUtils.getExecutor().execute(load);
    }

    /**
     * 解析结果并生成图片行（两行，每行两张）
     */
    static void handleResult(MainActivityFragment fragment) {
        try {
            // Cleared before any parsing, so the flag resets even when the steps below throw.
            fragment.loading = false;
            if (fragment.result != null && !"".equals(fragment.result)) {
                // Only code "1" counts as success. Any other code falls through to the toast after
                // this block.
                if ("1".equals(fragment.result.get("code"))) {
                    // A missing data or Rows key, or a value of the wrong type, throws here; the
                    // catch only logs it and no tiles are built.
                    List list = (List) ((Map) fragment.result.get("data")).get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = (Map) list.get(i);
                        BannerItem item = new BannerItem();
                        // icon goes through StringUtils.toStr, while the other fields use
                        // String.valueOf, which turns a missing value into the text "null".
                        item.setIcon(StringUtils.toStr(map.get("icon")));
                        item.setName(String.valueOf(map.get("name")));
                        item.setUrl(String.valueOf(map.get("url")));
                        item.setDescript(String.valueOf(map.get("descript")));
                        // Rows are appended to whatever items already holds; the list is not
                        // cleared here.
                        fragment.items.add(item);
                    }
                    // Tiles come in full rows of two. Zero or one item gives 0. Two or three items
                    // give 2, so only the first row is built and a third item is not shown. Four
                    // or more give 4, and items beyond index 3 are not shown.
                    if (fragment.items.size() > 1 && fragment.items.size() <= 3) {
                        fragment.displayCount = 2;
                    } else if (fragment.items.size() >= 4) {
                        fragment.displayCount = 4;
                    } else {
                        fragment.displayCount = 0;
                    }
                    // The ad image is visible only when at least one row of tiles is built.
                    if (fragment.displayCount > 1) {
                        fragment.adImage.setVisibility(View.VISIBLE);
                    } else {
                        fragment.adImage.setVisibility(View.GONE);
                    }
                    // Built once before both loops and reused for every tile.
                    d_2 options = new e_2().a(2130837633).b(2130837633).c(2130837633).a().b().c().d();
                    if (fragment.displayCount > 1) {
                        // The first row shows items 0 and 1.
                        for (int i = 0; i < 2; i++) {
                            ImageView view = new ImageView(fragment.context);
                            // A width of 0 with weight 1 splits the row evenly between its two
                            // tiles. The height is 70dp converted to pixels for the current screen
                            // density.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                    DensityUtil.dip2px(fragment.context, 70.0F));
                            params.topMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            params.bottomMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            // The even tile gets only a left margin and the odd tile gets both
                            // left and right, so a row has three 10dp gaps: outer left, middle and
                            // outer right.
                            if (i % 2 == 0) {
                                params.leftMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            } else {
                                params.leftMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                                params.rightMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            }
                            params.weight = 1.0F;
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            view.setLayoutParams(params);
                            fragment.imageLoader.a(fragment.items.get(i).getIcon(), view, options);
                            fragment.firstRow.addView(view);
                            // The item index i is passed to the listener along with the fragment.
                            view.setOnClickListener(new FirstRowClickListener(fragment, i));
                        }
                    }
                    // Built only when displayCount is 4. It shows items 2 and 3 and has no top
                    // margin, so the space between the rows is the first row's 10dp bottom margin.
                    if (fragment.displayCount > 2) {
                        for (int i = 2; i < 4; i++) {
                            ImageView view = new ImageView(fragment.context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                    DensityUtil.dip2px(fragment.context, 70.0F));
                            params.bottomMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            if (i % 2 == 0) {
                                params.leftMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            } else {
                                params.leftMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                                params.rightMargin = DensityUtil.dip2px(fragment.context, 10.0F);
                            }
                            params.weight = 1.0F;
                            view.setScaleType(ImageView.ScaleType.FIT_XY);
                            view.setLayoutParams(params);
                            fragment.imageLoader.a(fragment.items.get(i).getIcon(), view, options);
                            fragment.secondRow.addView(view);
                            // Indices 2 and 3 are passed here, so they continue from the first
                            // row's numbering.
                            view.setOnClickListener(new SecondRowClickListener(fragment, i));
                        }
                    }
                    new StringBuilder("\u5f53\u524d\u9875\u6570\u636e\u6761\u6570\uff1a").append(fragment.items.size());
                    // Returning here keeps the success path from reaching the toast below.
                    return;
                }
                // Reached only when the code is not "1". Nothing else on screen changes.
                ToastUtils.show(fragment.context, 2131361976);
            } else {
                // With no result at all, the empty layout is shown and both rows stay empty.
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    static void markLoading(MainActivityFragment fragment) {
        fragment.loading = true;
    }

    @Override
    protected final void initData() {
        try {
            // Created after initViews has already submitted the load task.
            items = new ArrayList<BannerItem>();

        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

    @Override
    protected final void initListeners() {
        try {
            // retryButton must already have been found by initViews, which is why listeners are
            // wired last.
            retryButton.setOnClickListener(new MainActivityButtonListener(this));

        } catch (Exception e) {
            LogUtils.log(e);
        }

    }

}
