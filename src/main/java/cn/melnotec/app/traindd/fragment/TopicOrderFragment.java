/*
 * Hosts a TopicListFragment beneath two drop-down filters, a category list and a sort list, each
 * shown in its own full-width PopupWindow. setData builds both popups, then adds the child
 * fragment with the starting category, the sort order and a from value of 1. After that, picking a
 * row in either popup stores the new categorypcode or order and calls updateData to push both
 * values to the child. Categories are read from CommonBiz. If none are stored, DownloadService is
 * started, and InnerReceiver fills the list when the category broadcast arrives. InnerReceiver is
 * registered only between onResume and onPause. Activity results are forwarded to the child
 * fragment.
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

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TopicOrderFragment extends BaseFragment {

    private static final String TAG = "TopicOrderFragment";

    @ViewInject(R.id.ll_select_filtrate)
    private RelativeLayout llFiltrate;

    @ViewInject(R.id.tv_select_filtrate)
    private TextView tvFiltrate;

    @ViewInject(R.id.ll_select_sort)
    private RelativeLayout llSort;

    @ViewInject(R.id.tv_select_sort)
    private TextView tvSort;

    /**
     * Child list that shows the topics. Every filter change reaches it through updateData.
     */
    private TopicListFragment topicListFragment;

    /**
     * Screen size read in initFiltratePopuwindow and reused as the width of both popups, so that
     * method must run before ininSortPopuWindow.
     */
    private DisplayMetrics metric;

    /**
     * Selected row in the category popup. Row 0 is the fixed all-categories entry.
     */
    private int pposition = 0;

    /**
     * Selected row in the sort popup.
     */
    private int orderPosition = 0;

    // 类别code
    private String categorypcode;

    // 排序code
    private int order = -1;

    private ListView lvPsort;// 父类型列表

    private ListView lvOrder;// 排序列表

    private PopupWindow filtratePopuWindow; // 弹窗

    private PopupWindow sortPopuWindow;

    /**
     * Category rows. Index 0 is the fixed all-categories entry added in initFiltratePopuwindow,
     * and InnerReceiver keeps it in place.
     */
    private List<CommonSelect> pSortList;

    private SelectSortListViewAdapter orderAdapter;

    private List<CommonSelect> orderList;

    private SelectSortListViewAdapter pSortAdapter;

    private CommonBiz commonBiz;

    private InnerReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_topic, container, false);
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
            // 分类
            initFiltratePopuwindow();
            // 排序
            ininSortPopuWindow();
            // Both popup initialisers run first because ininSortPopuWindow sets order to 0, and
            // that is the value the child receives. categorypcode is still null here, since it is
            // only set when a category row is picked.
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            topicListFragment = new TopicListFragment();
            fragmentTransaction.add(R.id.fl_partcipation_list, topicListFragment);
            Bundle initValues = new Bundle();
            initValues.putString("categorypcode", categorypcode);
            initValues.putInt("order", order);
            // from is sent only in these first arguments. updateData does not send it again.
            initValues.putInt("from", 1);
            topicListFragment.setArguments(initValues);
            fragmentTransaction.commit();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            llFiltrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(filtratePopuWindow);
                }
            });
            llSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(sortPopuWindow);
                }
            });
            lvPsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Tapping the row that is already selected does nothing: the popup stays open
                    // and no reload happens.
                    if (pposition != position) {
                        pposition = position;
                        pSortAdapter.setSelectedPosition(pposition);
                        pSortAdapter.notifyDataSetInvalidated();
                        categorypcode = pSortAdapter.getItem(position).getKey();
                        tvFiltrate.setText(pSortAdapter.getItem(position).getValue());
                        closePopupWindow(filtratePopuWindow);
                        updateData();
                    }
                }
            });

            lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    orderPosition = position;
                    // Rows map to sort codes as 0→0, 1→3, 2→2. Any other row keeps the previous
                    // order value but still updates the label and reloads.
                    if (position == 0) {
                        order = 0;
                    } else if (1 == position) {
                        order = 3;
                    } else if (2 == position) {
                        order = 2;
                    }
                    orderAdapter.setSelectedPosition(orderPosition);
                    tvSort.setText(orderAdapter.getItem(position).getValue());
                    closePopupWindow(sortPopuWindow);
                    updateData();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 更新数据
     */
    public void updateData() {
        // Sends the current category code and sort order together, so changing one filter keeps
        // the other.
        Bundle initValues = new Bundle();
        initValues.putString("categorypcode", categorypcode);
        initValues.putInt("order", order);
        topicListFragment.updateData(initValues);
    }

    /**
     * 内部广播接收器
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rows replace any earlier ones after the fixed first entry, which stays at position 0.
            if ("cn.melnotec.traindd.category".equals(action)) {
                // Runs on every category broadcast and rebuilds the adapter. This also covers the
                // case where initFiltratePopuwindow found no rows and never created one.
                List<CommonSelect> rows = commonBiz.getOneCategory();
                pSortList.subList(1, pSortList.size()).clear();
                pSortList.addAll(rows);
                pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
                lvPsort.setAdapter(pSortAdapter);
                // Selection is reset to row 0 whenever the list is reloaded.
                pposition = 0;
                pSortAdapter.setSelectedPosition(pposition);
                pSortAdapter.updateData(pSortList);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so it only
        // hears broadcasts while the fragment is resumed.
        receiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.melnotec.traindd.category");
        context.registerReceiver(receiver, filter);
    }

    // 释放注册广播
    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(receiver);
    }

    /**
     * 初始化分类
     */
    private void initFiltratePopuwindow() {
        metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        View seleteView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete_sort, null);
        // The popup uses the full screen width taken from metric.
        filtratePopuWindow = new PopupWindow(seleteView, metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lvPsort = (ListView) seleteView.findViewById(R.id.lv_select_sort);
        filtratePopuWindow.setOutsideTouchable(true);
        filtratePopuWindow.setFocusable(true);
        filtratePopuWindow.setBackgroundDrawable(new BitmapDrawable());

        commonBiz = new CommonBiz(context);
        pSortList = new ArrayList<CommonSelect>();
        CommonSelect category = new CommonSelect();
        category.setKey("");
        category.setValue("全部分类");
        pSortList.add(category);
        pposition = 0;
        tvFiltrate.setText("分类");
        List<CommonSelect> rows = commonBiz.getOneCategory();
        // With stored rows, the adapter is built now. Otherwise DownloadService is asked for
        // categories, and the list holds only the all-categories entry, with no adapter, until
        // InnerReceiver handles the category broadcast.
        if (rows != null && rows.size() > 0) {
            pSortList.addAll(rows);
            pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
            lvPsort.setAdapter(pSortAdapter);
            pposition = 0;
            pSortAdapter.setSelectedPosition(pposition);
            pSortAdapter.updateData(pSortList);
        } else {
            Intent intentcity = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("category", true);
            // The stored category version is sent with the download request.
            bundle.putInt("categoryVersion", biz.getCategoryVersion());
            intentcity.putExtra("initValues", bundle);
            context.startService(intentcity);
        }
        // Any touch delivered to the popup's root view closes the popup.
        seleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当点击空白地方的时候
                closePopupWindow(filtratePopuWindow);// 关闭弹窗
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    /**
     * 初始化排序
     */
    private void ininSortPopuWindow() {
        View sortView = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete_sort, null);
        sortPopuWindow = new PopupWindow(sortView, metric.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        lvOrder = (ListView) sortView.findViewById(R.id.lv_select_sort);
        sortPopuWindow.setOutsideTouchable(true);
        sortPopuWindow.setFocusable(true);
        sortPopuWindow.setBackgroundDrawable(new BitmapDrawable());
        // 排序
        String[] sarr = getResources().getStringArray(R.array.experience_sort);
        // order starts at 0 to match the first sort row, replacing the field's initial -1 before
        // setData passes it to the child.
        order = 0;
        tvSort.setText("最新");
        orderList = new ArrayList<CommonSelect>();
        CommonSelect orderselect = null;
        for (int i = 0; i < sarr.length; i++) {
            orderselect = new CommonSelect();
            // Keys are only row indexes as text. The click listener maps positions to order codes
            // itself.
            orderselect.setKey(i + "");
            orderselect.setValue(sarr[i]);
            orderList.add(orderselect);
        }
        orderPosition = 0;
        orderAdapter = new SelectSortListViewAdapter(context, orderList);
        orderAdapter.setSelectedPosition(orderPosition);
        lvOrder.setAdapter(orderAdapter);
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当点击空白地方的时候
                closePopupWindow(sortPopuWindow);// 关闭弹窗
                return false;
            }
        });
    }

    /**
     * 显示弹窗
     * 
     * @param popupWindow
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        try {
            // A popup that is already showing is left as it is.
            if (popupWindow != null && !popupWindow.isShowing()) {
                // Both popups are anchored under llFiltrate, so the sort popup opens in the same
                // place as the category popup.
                popupWindow.showAsDropDown(llFiltrate, 0, 0); // 显示在llFiltrate下边
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 关闭弹窗
     */
    private void closePopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * Fragment通过startActivityForResult()启动另外一个Activity后，子Activity将结果返回给父Activity，并不能直接传给父Activity下的子Fragment。父Activity若想处理返回的状态码，
         * 必须在Activity的onActivityResult()方法执行此操作。父Fragment若想直接对返回状态码进行处理，就必须在Fragment的onActivityResult()中进行处理。
         * 子Fragment启动Activity后，返回的结果将首先传递给父Activity的onActivityResult()，
         * 父Activity需要把对应的requestCode值传递给子Fragment，来进行后续操作。
         **/
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded unchanged so the child list can act on results from screens it
        // opened.
        topicListFragment.onActivityResult(requestCode, resultCode, data);

    }

}
