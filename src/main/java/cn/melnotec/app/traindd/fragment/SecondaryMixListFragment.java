/*
 * Builds a filter bar with three drop-down popups (area, course category and sort order) above a
 * child MixListFragment, and sends the chosen filter values to that child whenever a selection is
 * completed. onCreateView inflates the layout, then setData reads the incoming arguments, builds
 * the three popups and adds the child with the initial filter Bundle; addListeners runs afterwards
 * because it attaches to list views that setData creates. The filter state lives in areacode,
 * businesscode, categorypcode, categoryccode, keyword and order; item listeners change these
 * fields and updateData copies them into a fresh Bundle for the child. When cached lookup data is
 * empty, DownloadService is started, and a receiver registered between onResume and onPause
 * rebuilds the affected lists when the category, city or business broadcast arrives.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <strong>功能：</strong>带分类、区县和排序筛选条件的列表页面
 * </p>
 */
public class SecondaryMixListFragment extends BaseFragment {

    /**
     * The three tappable header cells of the filter bar; each click listener opens the matching
     * popup.
     */
    @ViewInject(R.id.ll_category)
    private RelativeLayout llCategory;
    @ViewInject(R.id.ll_date)
    private RelativeLayout llBusiness;
    @ViewInject(R.id.ll_order)
    private RelativeLayout llOrder;

    /**
     * Header labels, rewritten with the display value of the current selection in each popup.
     */
    @ViewInject(R.id.tv_category)
    private TextView tvCategory;
    @ViewInject(R.id.tv_date)
    private TextView tvBusiness;
    @ViewInject(R.id.tv_order)
    private TextView tvOrder;

    /**
     * Built once in setData; each popup is screen-wide and match-parent tall, focusable and
     * outside-touchable.
     */
    private PopupWindow categoryPop;
    private PopupWindow businessPop;
    private PopupWindow orderPop;

    /**
     * Lookup source for areas, business districts and categories; created in setData before the
     * area and category popups are built, since both query it.
     */
    private CommonBiz commonBiz;

    /**
     * P lists show the first level and C lists the level below it; lvOrder is a single list.
     */
    private ListView lvPCategory;
    private ListView lvCCategory;
    private ListView lvPBusiness;
    private ListView lvCBusiness;
    private ListView lvOrder;

    /**
     * Adapters for the lists above; the P and C ones are replaced with new instances when
     * InnerReceiver handles a category or city broadcast.
     */
    private SelectSortListViewAdapter pCategoryAdapter;
    private SelectSortListViewAdapter cCategpryAdapter;
    private SelectSortListViewAdapter pBusinessAdapter;
    private SelectSortListViewAdapter cBusinessAdapter;
    private SelectSortListViewAdapter orderAdapter;

    /**
     * Backing lists; index 0 of the four P and C lists always holds a synthetic "all" entry whose
     * key is an empty string.
     */
    private List<CommonSelect> pCategoryList;
    private List<CommonSelect> cCategoryList;
    private List<CommonSelect> pBusinessList;
    private List<CommonSelect> cBusinessList;
    private List<CommonSelect> orderList;

    private MixListFragment mixListFragment;

    /**
     * Selected row in each first-level list and in the sort list; 0 is the synthetic "all" row (or
     * the first sort entry).
     */
    private int pCategoryPosition = 0;
    private int pBusinessPosition = 0;
    private int orderPosition = 0;

    /**
     * Filled in setData; widthPixels sets every popup's width, so it must be read before the popup
     * init methods run.
     */
    private DisplayMetrics metric;

    /**
     * Filter values forwarded to the child; picking an "all" row sets the codes to an empty
     * string, and order stays -1 when none was passed in or the first sort row is chosen.
     */
    private String categorypcode;
    private String categoryccode;
    private String businesscode;
    private String areacode;
    private String keyword;
    private int order = -1;

    /**
     * Log tag used when updateData prints the outgoing Bundle.
     */
    private static final String TAG = "SecondCourseListFragment";

    private InnerReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume so the instance passed to unregisterReceiver in
        // onPause is always the one registered last.
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melnotec.traindd.category");
        filter.addAction("cn.melnotec.traindd.city");
        filter.addAction("cn.melnotec.traindd.business");

        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setData creates the popups and list views that addListeners attaches to;
        // any exception goes to ExceptionUtil and the possibly half-built view is still returned.
        try {
            thisView = inflater.inflate(R.layout.fragment_secondary_list, container, false);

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
            // Casting context to Activity requires the fragment to be attached to an Activity; the
            // metrics must be read before the popups are sized.
            metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

            commonBiz = new CommonBiz(context);

            // 获取传递过来的参数
            Bundle initVaules = getArguments();
            // Only keys actually present overwrite the defaults, so a missing "order" leaves -1
            // and missing codes stay null until the popup init methods set them.
            if (initVaules != null) {
                if (initVaules.containsKey("keyword")) {
                    keyword = initVaules.getString("keyword");
                }

                if (initVaules.containsKey("categorypcode")) {
                    categorypcode = initVaules.getString("categorypcode");
                }

                if (initVaules.containsKey("categoryccode")) {
                    categoryccode = initVaules.getString("categoryccode");
                }

                if (initVaules.containsKey("order")) {
                    order = initVaules.getInt("order");
                }

            }

            // Area popup first: it sets areacode and businesscode to empty strings even when no
            // area data exists yet; the category popup must follow argument reading because it
            // looks up categorypcode to preselect a row.
            initBusinessPopuwindow();
            initCategoryPopuwindow();
            initOrderPopuWindow();

            // The child is added into R.id.fl_third_list and receives the same keys updateData
            // sends later, except "type", which only updateData includes.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            mixListFragment = new MixListFragment();
            fragmentTransaction.add(R.id.fl_third_list, mixListFragment);
            // 设置参数
            Bundle initValues = new Bundle();
            initValues.putString("areacode", areacode); // 区县编码
            initValues.putString("businesscode", businesscode); // 商圈编码
            initValues.putString("categorypcode", categorypcode); // 二级标签
            initValues.putString("categoryccode", categoryccode); // 三级标签
            initValues.putString("keyword", keyword); // 搜索关键字
            initValues.putInt("order", order);// 排序
            mixListFragment.setArguments(initValues);

            fragmentTransaction.commit();

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // Each header cell opens its own popup; showPopupWindow ignores the tap while that
            // popup is already showing.
            llCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(categoryPop);

                }
            });

            llBusiness.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(businessPop);

                }
            });

            llOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(orderPop);

                }
            });

            // 区县列表选择事件
            lvPBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The right column of this popup is hidden, so one tap applies the area filter
                    // at once. Row 0 clears areacode to an empty string; any other row takes its
                    // key, e.g. tapping row 2 sets areacode to pBusinessList.get(2).getKey() and
                    // the header to that row's value. businesscode is left as it was.
                    pBusinessPosition = position;
                    if (pBusinessPosition > 0) {
                        areacode = (pBusinessList.get(pBusinessPosition)).getKey();
                    } else {
                        areacode = "";
                    }

                    // 更改背景颜色
                    pBusinessAdapter.setSelectedPosition(pBusinessPosition);
                    // Invalidating redraws the rows so the highlight follows the new selected
                    // position.
                    pBusinessAdapter.notifyDataSetInvalidated();
                    tvBusiness.setText((pBusinessList.get(pBusinessPosition)).getValue());

                    closePopupWindow(businessPop);
                    updateData();

                }
            });

            // 二级分类列表选择事件
            lvPCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected first-level row does nothing; a new row updates
                    // categorypcode and refills the second column, and the popup stays open until
                    // a second-level row is picked. categoryccode keeps its old value, and
                    // getSeondCategory highlights it only if the new list contains that key.
                    if (pCategoryPosition != position) {
                        pCategoryPosition = position;
                        categorypcode = (pCategoryList.get(pCategoryPosition)).getKey();

                        pCategoryAdapter.setSelectedPosition(pCategoryPosition);
                        pCategoryAdapter.notifyDataSetInvalidated();

                        getSeondCategory();
                    }
                }
            });

            // 三级列表选择事件
            lvCCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    cCategpryAdapter.setSelectedPosition(position);
                    cCategpryAdapter.notifyDataSetInvalidated();

                    // A second-level pick completes the category choice; row 0 is the synthetic
                    // "all" entry with an empty key, so it clears categoryccode while
                    // categorypcode still narrows by the first level.
                    categoryccode = cCategpryAdapter.getItem(position).getKey();
                    tvCategory.setText(cCategpryAdapter.getItem(position).getValue());

                    closePopupWindow(categoryPop);
                    updateData();

                }
            });

            // 排序列表选择事件
            lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the tapped row to the order code sent to the child: row 0 gives -1, row
                    // 1 gives 3, row 2 gives 1, row 3 gives 5, row 4 gives 4; a row past 4 leaves
                    // order unchanged. For example tapping the third row (position 2) sends order
                    // 1.
                    orderPosition = position;
                    if (orderPosition > 0) {
                        if (orderPosition == 1)
                        {
                            order = 3;
                        } else if (orderPosition == 2)
                        {
                            order = 1;
                        } else if (orderPosition == 3)
                        {
                            order = 5;
                        } else if (orderPosition == 4)
                        {
                            order = 4;
                        }
                    } else {
                        order = -1;
                    }
                    orderAdapter.setSelectedPosition(orderPosition);

                    // The header text is the course_sort string at the tapped index, since each
                    // order row was built from that array.
                    tvOrder.setText(orderAdapter.getItem(position).getValue());

                    closePopupWindow(orderPop);
                    updateData();
                }
            });

        } catch (Exception e) {
            // An exception while wiring listeners stops at that point, so listeners after the
            // failing one are never attached.
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 更新子fragment的参数
     */
    private void updateData() {
        // A fresh Bundle is built from all current filter fields on every call, so the child
        // always gets the full filter set, not only the changed value; "type" is fixed at 0.
        Bundle initValues = new Bundle();
        initValues.putString("areacode", areacode); // 区县编码
        initValues.putString("businesscode", businesscode); // 商圈编码
        initValues.putString("categorypcode", categorypcode); // 二级标签
        initValues.putString("categoryccode", categoryccode); // 三级标签
        initValues.putString("keyword", keyword); // 搜索关键字
        initValues.putInt("order", order); // 排序
        initValues.putInt("type", 0);
        LogUtil.i(TAG, initValues.toString());
        // mixListFragment is created in setData, so this relies on setData having completed
        // without an exception before any listener fires.
        mixListFragment.updateData(initValues);
    }

    /**
     * 初始化区县、商圈条件项
     */
    private void initBusinessPopuwindow() {

        // Inflated with a null parent because the view becomes the popup's content rather than
        // part of the fragment's own hierarchy.
        View seleteView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete, null);
        businessPop = new PopupWindow(seleteView, metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lvPBusiness = (ListView) seleteView.findViewById(R.id.lv_select_psort);
        lvCBusiness = (ListView) seleteView.findViewById(R.id.lv_select_csort);
        // Only the area column is visible; lvCBusiness and its adapter are still filled by
        // getSeondBusiness.
        seleteView.findViewById(R.id.ll_right_list).setVisibility(View.GONE); // 隐藏掉右边部分

        // A PopupWindow only dismisses on outside touches when it has a background, hence the
        // empty BitmapDrawable alongside setOutsideTouchable.
        businessPop.setOutsideTouchable(true);
        businessPop.setFocusable(true);
        businessPop.setBackgroundDrawable(new BitmapDrawable());

        // 初始化数据
        pBusinessList = new ArrayList<CommonSelect>();
        CommonSelect areas = new CommonSelect();
        areas.setKey("");
        areas.setValue("全部地区");
        pBusinessList.add(areas);
        // 初始化默认选项
        businesscode = "";
        areacode = areas.getKey();
        tvBusiness.setText(areas.getValue());

        // 加载区县信息
        List<CommonSelect> pbs = commonBiz.getAreas(biz.getCitycode());
        // With cached areas the adapters are built and the business column filled; otherwise
        // DownloadService is started with the stored city version, and the area adapters are only
        // created once InnerReceiver handles the "city" broadcast.
        if (pbs != null && pbs.size() > 0) {
            pBusinessList.addAll(pbs);

            pBusinessAdapter = new SelectSortListViewAdapter(context, pBusinessList);
            lvPBusiness.setAdapter(pBusinessAdapter);
            pBusinessPosition = 0;
            pBusinessAdapter.setSelectedPosition(pBusinessPosition);
            pBusinessAdapter.updateData(pBusinessList);

            cBusinessList = new ArrayList<CommonSelect>();
            cBusinessAdapter = new SelectSortListViewAdapter(context, cBusinessList);
            lvCBusiness.setAdapter(cBusinessAdapter);

            getSeondBusiness();
        } else {
            // 开始下载
            Intent intentcity = new Intent(context, DownloadService.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("city", true);
            bundle.putInt("cityVersion", biz.getCityVersion());

            intentcity.putExtra("initValues", bundle);
            context.startService(intentcity);

        }

        // A touch handled by the popup's content view closes it; returning false leaves the event
        // unconsumed so normal handling continues.
        seleteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow(businessPop);
                return false;
            }
        });

    }

    /**
     * 初始化课程分类条件项
     */
    private void initCategoryPopuwindow() {

        // Same layout as the area popup, but both columns stay visible here.
        View seleteView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete, null);
        categoryPop = new PopupWindow(seleteView, metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lvPCategory = (ListView) seleteView.findViewById(R.id.lv_select_psort);
        lvCCategory = (ListView) seleteView.findViewById(R.id.lv_select_csort);

        categoryPop.setOutsideTouchable(true);
        categoryPop.setFocusable(true);
        categoryPop.setBackgroundDrawable(new BitmapDrawable());

        // 初始化数据
        pCategoryList = new ArrayList<CommonSelect>();
        CommonSelect category = new CommonSelect();
        category.setKey("");
        category.setValue("全部分类");
        pCategoryList.add(category);

        // 加载一级信息
        List<CommonSelect> pcs = commonBiz.getOneCategory();
        if (pcs != null && pcs.size() > 0) {
            pCategoryList.addAll(pcs);

            pCategoryAdapter = new SelectSortListViewAdapter(context, pCategoryList);
            lvPCategory.setAdapter(pCategoryAdapter);
            // A categorypcode from the arguments preselects the matching first-level row and
            // header; if no key matches, pCategoryPosition keeps its earlier value. Without one,
            // row 0 is chosen and categorypcode becomes an empty string. E.g. a key matching index
            // 3 sets pCategoryPosition to 3, so getSeondCategory loads that row's children.
            if (!StringUtils.isEmpty(categorypcode)) {
                for (int i = 0; i < pCategoryList.size(); i++) {
                    if (categorypcode.equals((pCategoryList.get(i)).getKey())) {
                        pCategoryPosition = i;
                        tvCategory.setText((pCategoryList.get(i)).getValue());
                        break;
                    }
                }

            } else {
                pCategoryPosition = 0;
                categorypcode = category.getKey();
                tvCategory.setText(category.getValue());
            }

            pCategoryAdapter.setSelectedPosition(pCategoryPosition);
            pCategoryAdapter.updateData(pCategoryList);

            // The second-level list and adapter must exist before getSeondCategory, which clears
            // and refills them.
            cCategoryList = new ArrayList<CommonSelect>();
            cCategpryAdapter = new SelectSortListViewAdapter(context, cCategoryList);
            lvCCategory.setAdapter(cCategpryAdapter);

            getSeondCategory();
        } else {
            // 开始下载
            Intent intentCategory = new Intent(context, DownloadService.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("category", true);
            bundle.putInt("categoryVersion", biz.getCategoryVersion());

            intentCategory.putExtra("initValues", bundle);
            context.startService(intentCategory);
        }

        // As in the area popup, a touch handled by the content view closes the popup without
        // consuming the event.
        seleteView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow(categoryPop);
                return false;
            }
        });
    }

    /**
     * 初始化排序条件项
     */
    private void initOrderPopuWindow() {

        View sortView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete_sort, null);

        orderPop = new PopupWindow(sortView, metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lvOrder = (ListView) sortView.findViewById(R.id.lv_select_sort);

        orderPop.setOutsideTouchable(true);
        orderPop.setFocusable(true);
        orderPop.setBackgroundDrawable(new BitmapDrawable());

        // 加载数据
        String[] distance = getResources().getStringArray(R.array.course_sort);
        // Each course_sort entry becomes a row keyed by its index as a string; the item listener
        // turns that index into an order code, so reordering the array changes which code each row
        // sends.
        orderList = new ArrayList<CommonSelect>();
        for (int i = 0; i < distance.length; i++) {
            CommonSelect orderselect = new CommonSelect();
            orderselect.setKey(i + "");
            orderselect.setValue(distance[i]);
            orderList.add(orderselect);
        }

        // 排序选项
        if (order != -1 && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {

            }
        } else {
            // 默认选中第一项
            tvOrder.setText(orderList.get(0).getValue());
            // With no order passed in, the first sort row is shown in the header and marked
            // selected.
            orderPosition = 0;
        }
        // The adapter is built after orderPosition is settled so its initial highlight matches.
        orderAdapter = new SelectSortListViewAdapter(context, orderList);
        orderAdapter.setSelectedPosition(orderPosition);
        lvOrder.setAdapter(orderAdapter);

        sortView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow(orderPop);
                return false;
            }
        });

    }

    /**
     * 获取二级分类下的三级分类
     */
    private void getSeondCategory() {
        // The list is cleared rather than replaced, keeping the same object the adapter was built
        // with; selection resets to -1 so nothing is highlighted until a stored key matches.
        if (cCategoryList != null && cCategoryList.size() > 0) {
            cCategoryList.clear();
        }

        cCategpryAdapter.setSelectedPosition(-1);
        cCategpryAdapter.notifyDataSetInvalidated();

        // Row 0 is a synthetic entry with an empty key: under the all-categories row it reuses
        // that label, otherwise it reads "全部" plus the first-level name, e.g. a first-level "X"
        // gives "全部X".
        CommonSelect sort = new CommonSelect();
        sort.setKey("");
        if (pCategoryPosition == 0) {
            sort.setValue((pCategoryList.get(pCategoryPosition)).getValue());
        } else {
            sort.setValue("全部" + (pCategoryList.get(pCategoryPosition)).getValue());
        }
        cCategoryList.add(sort);

        // Children are looked up by the selected first-level key, which is an empty string when
        // row 0 is selected.
        List<CommonSelect> secondCategory = commonBiz.getSecondCategory((pCategoryList.get(pCategoryPosition)).getKey());
        cCategoryList.addAll(secondCategory);

        // A stored categoryccode found in the new list updates the header and highlight; otherwise
        // the header keeps the text set by the first-level step.
        if (!StringUtils.isEmpty(categoryccode)) {
            for (int i = 0; i < cCategoryList.size(); i++) {
                if (categoryccode.equals((cCategoryList.get(i)).getKey())) {
                    tvCategory.setText((cCategoryList.get(i)).getValue());
                    cCategpryAdapter.setSelectedPosition(i);
                    break;
                }
            }
        }

        cCategpryAdapter.updateData(cCategoryList);
    }

    /**
     * 获取区县下的商圈
     */
    private void getSeondBusiness() {
        // Same refill pattern as getSeondCategory: clear in place, drop the highlight, then add
        // the synthetic row 0.
        if (cBusinessList != null && cBusinessList.size() > 0) {
            cBusinessList.clear();
        }

        cBusinessAdapter.setSelectedPosition(-1);
        cBusinessAdapter.notifyDataSetInvalidated();

        CommonSelect sort = new CommonSelect();
        sort.setKey("");
        if (pBusinessPosition == 0) {
            sort.setValue(pBusinessList.get(pBusinessPosition).getValue());
        } else {
            sort.setValue("全部" + (pBusinessList.get(pBusinessPosition)).getValue());
        }
        cBusinessList.add(sort);

        List<CommonSelect> secondBusiness = null;

        // 如果是全部地区就加载城市的商圈
        if (pBusinessPosition == 0) {
            secondBusiness = commonBiz.getCityBusiness(biz.getCitycode());
        } else {
            // 其他加载区县的商圈
            secondBusiness = commonBiz.getAreaBusiness((pBusinessList.get(pBusinessPosition)).getKey());
        }

        // An empty result starts a business download with the stored business version; the
        // "business" broadcast then calls this method again, and until then only the synthetic row
        // is shown.
        if (secondBusiness != null && secondBusiness.size() > 0) {
            cBusinessList.addAll(secondBusiness);
        } else {
            // 开始下载
            Intent intentBusiness = new Intent(context, DownloadService.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("business", true);
            bundle.putInt("businessVersion", biz.getBusinessVersion());

            intentBusiness.putExtra("initValues", bundle);
            context.startService(intentBusiness);
        }
        cBusinessAdapter.updateData(cBusinessList);
    }

    /**
     * 视图形式弹出PopupWindow
     * 
     * @param popupWindow
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        // Every popup drops down from llOrder at offset 0,0, so all three open at the same place
        // below the bar whichever header was tapped; update() applies the animation style to the
        // popup.
        try {
            if (popupWindow != null) {
                if (!popupWindow.isShowing()) {
                    popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                    popupWindow.update();
                    popupWindow.showAsDropDown(llOrder, 0, 0);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 关闭PopupWindow
     */
    private void closePopupWindow(PopupWindow popupWindow) {
        // A null or already hidden popup is ignored, so touch handlers and item clicks can call
        // this without checking state first.
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 接收分类、城市、商圈数据更新广播的内部类
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so onReceive runs on the main thread and may touch
            // views directly; each action rebuilds only its own data.
            String action = intent.getAction();
            if ("cn.melnotec.traindd.category".equals(action)) {
                // Rebuilds the first-level list the same way initCategoryPopuwindow does, but
                // always with new adapters, because the list views have none if the initial load
                // found no cached data.
                if (pCategoryList == null) {
                    pCategoryList = new ArrayList<CommonSelect>();
                } else {
                    pCategoryList.clear();
                }
                CommonSelect category = new CommonSelect();
                category.setKey("");
                category.setValue("全部分类");
                pCategoryList.add(category);

                // 加载一级信息
                List<CommonSelect> pcs = commonBiz.getOneCategory();
                pCategoryList.addAll(pcs);
                if (!StringUtils.isEmpty(categorypcode)) {
                    for (int i = 0; i < pCategoryList.size(); i++) {
                        if (categorypcode.equals((pCategoryList.get(i)).getKey())) {
                            pCategoryPosition = i;
                            tvCategory.setText((pCategoryList.get(i)).getValue());
                            break;
                        }
                    }

                } else {
                    pCategoryPosition = 0;
                    categorypcode = category.getKey();
                    tvCategory.setText(category.getValue());
                }

                pCategoryAdapter = new SelectSortListViewAdapter(context, pCategoryList);
                lvPCategory.setAdapter(pCategoryAdapter);
                pCategoryAdapter.setSelectedPosition(pCategoryPosition);
                pCategoryAdapter.updateData(pCategoryList);

                // A new second-level list and adapter replace the old ones before getSeondCategory
                // refills them for the restored first-level position.
                cCategoryList = new ArrayList<CommonSelect>();
                cCategpryAdapter = new SelectSortListViewAdapter(context, cCategoryList);
                lvCCategory.setAdapter(cCategpryAdapter);

                getSeondCategory();

            } else if ("cn.melnotec.traindd.city".equals(action)) {
                // The city broadcast replaces the area list and both adapters and resets the
                // selection to row 0; areacode itself is not changed here.
                pBusinessList = new ArrayList<CommonSelect>();
                CommonSelect areas = new CommonSelect();
                areas.setKey("");
                areas.setValue("全部商圈");
                pBusinessList.add(areas);

                List<CommonSelect> pbs = commonBiz.getAreas(biz.getCitycode());
                pBusinessList.addAll(pbs);

                pBusinessAdapter = new SelectSortListViewAdapter(context, pBusinessList);
                lvPBusiness.setAdapter(pBusinessAdapter);
                pBusinessPosition = 0;
                pBusinessAdapter.setSelectedPosition(pBusinessPosition);
                pBusinessAdapter.updateData(pBusinessList);

                cBusinessList = new ArrayList<CommonSelect>();
                cBusinessAdapter = new SelectSortListViewAdapter(context, cBusinessList);
                lvCBusiness.setAdapter(cBusinessAdapter);

                getSeondBusiness();

            } else if ("cn.melnotec.traindd.business".equals(action)) {
                // A business broadcast only refills the second column for the area currently
                // selected.
                getSeondBusiness();
            }
        }
    }
}
