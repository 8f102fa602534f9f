/*
 * Drives a filter bar with three drop-down popups, one each for category (first level, then second
 * level), sort order and an area of the current city, and hands the combined choice to the parent
 * ClubAllFragment. onCreateView inflates the layout and then runs setData, which builds the popups
 * and their lists, before addListeners wires the bar and the list clicks. The chosen codes live in
 * fields shared by the click listeners and updateData, which bundles them for the parent. While
 * the fragment is resumed, a broadcast receiver rebuilds the first-level category list when a
 * category broadcast arrives.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 描 述：微点列表排序Fargment</br>
 */
public class ClubOrderFragment extends BaseFragment {
    /**
     * 日志标记
     */
    private static final String TAG = "ClubOrderFragment";
    /**
     * 控件
     */
    @ViewInject(R.id.rl_clublist_select_filtrate)
    private RelativeLayout rlFiltrate;// 分类
    @ViewInject(R.id.rl_clublist_select_sort)
    private RelativeLayout rlSort;// 排序
    @ViewInject(R.id.rl_clublist_select_city)
    private RelativeLayout rlCity;// 地区
    @ViewInject(R.id.tv_clublist_select_filtrate)
    private TextView tvFiltrate;// 分类
    @ViewInject(R.id.tv_clublist_select_sort)
    private TextView tvSort;// 排序
    @ViewInject(R.id.tv_clublist_select_city)
    private TextView tvCity;// 地区
    /**
     * List of first-level categories shown in the left column of the category popup.
     */
    private ListView lvPsort;
    /**
     * List of second-level categories for the highlighted first-level entry.
     */
    private ListView lvCsort;
    private ListView lvAreas;
    private ListView lvSort;
    private SelectSortListViewAdapter pSortAdapter;
    private SelectSortListViewAdapter areasAdapter;
    private SelectSortListViewAdapter sortAdapter;
    private SelectSortListViewAdapter cSortAdapter;
    /**
     * The category popup; its content view owns lvPsort and lvCsort.
     */
    private PopupWindow filtratePopuWindow;
    private PopupWindow sortPopuWindow;
    private PopupWindow cityPopupWindow;
    /**
     * Index 0 always holds the "全部分类" entry with an empty key; loaded categories follow it.
     */
    private List<CommonSelect> pSortList;// 一级类别
    private List<CommonSelect> cSortList;// 二级类别
    private List<CommonSelect> areasList;
    private List<CommonSelect> sortList;
    private InnerReceiver receiver;
    /**
     * Key of the first-level entry currently highlighted, which changes while the user browses the
     * left column.
     */
    private String categorypcode;
    /**
     * Key of the chosen second-level entry; stays null until one is picked.
     */
    private String categoryccode;
    private String cSort;
    private String areas;
    private String areasCode;
    private String sort;
    private CommonBiz commonBiz;
    private DisplayMetrics metric;
    /**
     * Index into pSortList of the highlighted first-level entry; getSeondCategory reads it to
     * build the second-level list.
     */
    private int pposition = 0;
    private int sposition = 0;
    /**
     * Sort code sent to the parent, derived from the sort list position in the lvSort listener.
     */
    private int order = 0;
    /**
     * First-level key actually sent to the parent; copied from categorypcode only when a
     * second-level entry is picked.
     */
    private String categorypcode1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_club_order,
                    container, false);
            init();
            // setData must run before addListeners, because the listeners are attached to the
            // ListViews that setData creates.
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
            // commonBiz has to exist before the popups are built, since initFiltratePopuwindow
            // loads categories through it.
            commonBiz = new CommonBiz(context);
            Bundle initVaules = getArguments();
            if (initVaules != null) {
                if (initVaules.containsKey("categorypcode")) {
                    categorypcode = initVaules.getString("categorypcode");
                    categorypcode1 = categorypcode;
                }
            }
            // The order matters: initFiltratePopuwindow fills metric, and the sort and city popups
            // read metric.widthPixels for their width.
            initFiltratePopuwindow();
            ininSortPopuWindow();
            initCityPopuwindow();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            rlFiltrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(filtratePopuWindow);
                }
            });
            rlSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(sortPopuWindow);
                }
            });
            rlCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The area list is rebuilt on every tap, so it always reflects the city code
                    // current at that moment.
                    if (areasList != null && areasList.size() > 0) {
                        areasList.clear();
                    }
                    // An entry with an empty key heads the list, so choosing it sends an empty
                    // area code.
                    CommonSelect sort = new CommonSelect();
                    sort.setKey("");
                    sort.setValue("全部地区");
                    areasList.add(sort);
                    /** 加载当前城市的地区信息 **/
                    List<CommonSelect> areas = commonBiz.getAreas(biz
                            .getCitycode());
                    areasList.addAll(areas);
                    areasAdapter.updateData(areasList);
                    showPopupWindow(cityPopupWindow);
                }
            });
            lvPsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Tapping the already highlighted first-level entry does nothing; any other
                    // entry rebuilds the second-level list without yet notifying the parent.
                    if (pposition != position) {
                        pposition = position;
                        pSortAdapter.setSelectedPosition(pposition);
                        pSortAdapter.notifyDataSetInvalidated();
                        categorypcode = pSortAdapter.getItem(position).getKey();
                        getSeondCategory();
                    }
                }
            });
            lvCsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Picking a second-level entry is what commits the category filter: the
                    // first-level key is copied to categorypcode1, the label is updated and the
                    // parent is told.
                    cSortAdapter.setSelectedPosition(arg2);
                    cSortAdapter.notifyDataSetInvalidated();
                    cSort = cSortAdapter.getItem(arg2).getValue();
                    categoryccode = cSortAdapter.getItem(arg2).getKey();
                    closePopupWindow(filtratePopuWindow);
                    tvFiltrate.setText(cSort);
                    categorypcode1 = categorypcode;
                    updateData();
                }
            });
            lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // The area name becomes the bar label, and its key is sent as the area code.
                    areasAdapter.setSelectedPosition(arg2);
                    areasAdapter.notifyDataSetInvalidated();
                    areas = areasAdapter.getItem(arg2).getValue();
                    areasCode = areasAdapter.getItem(arg2).getKey();
                    closePopupWindow(cityPopupWindow);
                    tvCity.setText(areas);
                    updateData();
                }
            });
            lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    // Maps list position to a sort code that differs from the position: for
                    // example, position 2 sends order 4 and position 3 sends order 2. Any position
                    // above 4 leaves order at its previous value.
                    sposition = position;
                    if (position == 0) {
                        order = 0;
                    } else if (position == 1) {
                        order = 1;
                    } else if (position == 2) {
                        order = 4;
                    } else if (position == 3) {
                        order = 2;
                    } else if (position == 4) {
                        order = -1;
                    }
                    sortAdapter.setSelectedPosition(sposition);
                    sort = sortAdapter.getItem(position).getValue();
                    closePopupWindow(sortPopuWindow);
                    tvSort.setText(sort);
                    updateData();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void updateData() {
        // The parent gets the committed first-level key, the second-level key, the current city
        // code, the area code and the sort code. Keys that were never chosen are put as null.
        Bundle initValues = new Bundle();
        initValues.putString("categorypcode", categorypcode1);
        initValues.putString("categoryccode", categoryccode);
        initValues.putString("citycode", biz.getCitycode());
        initValues.putString("areacode", areasCode);
        initValues.putInt("order", order);
        ((ClubAllFragment) getParentFragment()).updateData(initValues);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so a broadcast sent while the
        // fragment is paused is not received.
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melnotec.traindd.category");
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(receiver);
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.melnotec.traindd.category".equals(action)) {
                // Rebuilds the category popup in the same way initFiltratePopuwindow does on
                // success, which makes it usable after categories arrive later.
                List<CommonSelect> oneCategory = commonBiz.getOneCategory();
                // Replaces any earlier entries after the "全部分类" entry at index 0, then resets the
                // selection to that entry.
                pSortList.subList(1, pSortList.size()).clear();
                pSortList.addAll(oneCategory);
                // New adapters are created here because the first load may have found no
                // categories and left these adapters unset.
                pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
                lvPsort.setAdapter(pSortAdapter);
                pposition = 0;
                pSortAdapter.setSelectedPosition(pposition);
                pSortAdapter.updateData(pSortList);
                // A fresh second-level list and adapter are needed before getSeondCategory, which
                // clears the list and fills it for pposition 0.
                cSortList = new ArrayList<CommonSelect>();
                cSortAdapter = new SelectSortListViewAdapter(context, cSortList);
                lvCsort.setAdapter(cSortAdapter);

                getSeondCategory();
            }
        }
    }

    /**
     * 功能描述：初始加分类选择框
     */
    private void initFiltratePopuwindow() {
        // The screen width measured here is also used by the other two popups.
        metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
        View seleteView = LayoutInflater.from(context).inflate(
                R.layout.popuwindow_selete, null);
        filtratePopuWindow = new PopupWindow(seleteView, metric.widthPixels,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lvPsort = (ListView) seleteView.findViewById(R.id.lv_select_psort);
        lvCsort = (ListView) seleteView.findViewById(R.id.lv_select_csort);
        // Outside-touchable and focusable, together with a background drawable, let a tap outside
        // the popup dismiss it.
        filtratePopuWindow.setOutsideTouchable(true);
        filtratePopuWindow.setFocusable(true);
        filtratePopuWindow.setBackgroundDrawable(new BitmapDrawable());
        /** 父类 **/
        pSortList = new ArrayList<CommonSelect>();
        CommonSelect category = new CommonSelect();
        category.setKey("");
        category.setValue("全部分类");
        pSortList.add(category);
        // If no categories are stored locally, the else branch starts DownloadService to fetch
        // them, and the lists are filled later by InnerReceiver when the category broadcast
        // arrives.
        List<CommonSelect> oneCategory = commonBiz.getOneCategory();
        if (oneCategory != null && oneCategory.size() > 0) {
            pSortList.addAll(oneCategory);
            pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
            lvPsort.setAdapter(pSortAdapter);
            // A category key passed in the arguments preselects its entry and label. If no entry
            // matches, pposition keeps its earlier value and the label is left unchanged.
            if (!StringUtils.isEmpty(categorypcode)) {
                for (int i = 0; i < pSortList.size(); i++) {
                    if (categorypcode.equals(pSortList.get(i).getKey())) {
                        pposition = i;
                        tvFiltrate.setText(pSortList.get(i).getValue());
                        break;
                    }
                }
            } else {
                pposition = 0;
                // With no preset key, the first-level key becomes the "全部分类" entry's empty key.
                categorypcode = category.getKey();
                tvFiltrate.setText(category.getValue());
            }
            pSortAdapter.setSelectedPosition(pposition);
            pSortAdapter.updateData(pSortList);
            cSortList = new ArrayList<CommonSelect>();
            cSortAdapter = new SelectSortListViewAdapter(context, cSortList);
            lvCsort.setAdapter(cSortAdapter);
            getSeondCategory();
        } else {
            Intent intentcity = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("category", true);
            bundle.putInt("categoryVersion", biz.getCategoryVersion());
            intentcity.putExtra("initValues", bundle);
            context.startService(intentcity);
        }
        // Any touch on the popup content closes it; returning false lets the event still reach the
        // list so the item click is handled.
        seleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow(filtratePopuWindow);
                return false;
            }
        });
    }

    /**
     * 功能描述：初始化排序PopuWindow
     */
    private void ininSortPopuWindow() {
        View sortView = LayoutInflater.from(context).inflate(
                R.layout.popuwindow_selete_sort, null);
        sortPopuWindow = new PopupWindow(sortView, metric.widthPixels,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lvSort = (ListView) sortView.findViewById(R.id.lv_select_sort);
        sortPopuWindow.setOutsideTouchable(true);
        sortPopuWindow.setFocusable(true);
        sortPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        // Each entry's key is its index as a string, for example "2" for the third item, while
        // lvSort maps the position to order separately.
        String[] stringArray = getResources().getStringArray(
                R.array.club_sort);
        sortList = new ArrayList<CommonSelect>();
        for (int i = 0; i < stringArray.length; i++) {
            CommonSelect orderselect = new CommonSelect();
            orderselect.setKey(i + "");
            orderselect.setValue(stringArray[i]);
            sortList.add(orderselect);
        }
        // The first sort entry starts highlighted, matching the initial order of 0.
        sposition = 0;
        sortAdapter = new SelectSortListViewAdapter(context, sortList);
        sortAdapter.setSelectedPosition(sposition);
        lvSort.setAdapter(sortAdapter);
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closePopupWindow(sortPopuWindow);
                return false;
            }
        });
    }

    /**
     * 功能描述：初始化地区PopuWindow
     */
    private void initCityPopuwindow() {
        View seleteView = LayoutInflater.from(context).inflate(
                R.layout.popuwindow_selete_sort, null);
        // Unlike the other two popups, this one wraps its height to the area list.
        cityPopupWindow = new PopupWindow(seleteView,
                metric.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lvAreas = (ListView) seleteView.findViewById(R.id.lv_select_sort);
        cityPopupWindow.setOutsideTouchable(true);
        cityPopupWindow.setFocusable(true);
        cityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        tvCity.setText("全部地区");
        // The list starts empty and is filled each time rlCity is tapped.
        areasList = new ArrayList<CommonSelect>();
        areasAdapter = new SelectSortListViewAdapter(context, areasList);
        areasAdapter.setSelectedPosition(0);
        areasAdapter.notifyDataSetInvalidated();
        lvAreas.setAdapter(areasAdapter);
    }

    /**
     * 功能描述：获取了二级类别
     */
    private void getSeondCategory() {
        // Reuses the same list object so the adapter keeps pointing at it; the selection is reset
        // to -1 so no second-level entry stays highlighted after the parent changes.
        if (cSortList != null && cSortList.size() > 0) {
            cSortList.clear();
        }
        /** 子类 **/
        cSortAdapter.setSelectedPosition(-1);
        cSortAdapter.notifyDataSetInvalidated();
        CommonSelect sort = new CommonSelect();
        sort.setKey("");
        // Builds the leading "all" entry with an empty key: at pposition 0 it reuses "全部分类" as is,
        // and otherwise it prefixes "全部" to the parent name, so a parent named X yields "全部X".
        if (pposition == 0) {
            sort.setValue(pSortList.get(pposition).getValue());
        } else {
            sort.setValue("全部" + pSortList.get(pposition).getValue());
        }
        cSortList.add(sort);
        /** 加载所选一级类别下的二级类别 **/
        List<CommonSelect> SecondCategory = commonBiz
                .getSecondCategory(pSortList.get(pposition).getKey());
        cSortList.addAll(SecondCategory);
        cSortAdapter.updateData(cSortList);
    }

    /**
     * 功能描述：显示PopupWindow
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing() == false) {
                // Every popup is anchored below rlFiltrate, whichever bar item opened it; a popup
                // that is already showing is not shown again.
                popupWindow.showAsDropDown(rlFiltrate, 0, 0);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 功能描述：关闭PopupWindow
     */
    private void closePopupWindow(PopupWindow popupWindow) {
        try {
            // Dismisses only a popup that is showing, so repeated close calls, such as one from
            // the touch listener and one from an item click, do no harm.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}
