/*
 * Hosts the question list as a child fragment and puts two drop-down popups above it, a category
 * filter and a sort order. Picking an entry updates the header label, closes the popup and passes
 * the new categorypcode and order to the child through updateData, which reloads from page 1.
 * Categories come from local storage through CommonBiz; when none are stored, DownloadService is
 * started. In that case InnerReceiver, registered from onResume to onPause, fills the category
 * list when the category broadcast arrives. Activity results received here are forwarded to the
 * child list.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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

/**
 * 问答排序筛选
 */
public class QuestionOrderFragment extends BaseFragment {

	private static final String TAG = "QuestionOrderFragment";

	@ViewInject(R.id.ll_select_filtrate)
	private RelativeLayout llFiltrate;
	@ViewInject(R.id.ll_select_sort)
	private RelativeLayout llSort;
	@ViewInject(R.id.tv_select_filtrate)
	private TextView tvFiltrate;
	@ViewInject(R.id.tv_select_sort)
	private TextView tvSort;

	// 筛选分类
	private PopupWindow filtratePopuWindow;
	private ListView lvPsort;
	private List<CommonSelect> pSortList;
	private SelectSortListViewAdapter pSortAdapter;
	/**
	 * Index of the selected category; 0 is the "全部分类" entry that is always added first.
	 */
	private int pposition = 0;
	private String categorypcode;

	// 排序
	private PopupWindow sortPopuWindow;
	private ListView lvOrder;
	private List<CommonSelect> orderList;
	private SelectSortListViewAdapter orderAdapter;
	private int orderPosition = 0;
	/**
	 * Starts at -1, but ininSortPopuWindow sets it to 0 before the child is created, so the
	 * child's first arguments always carry order 0.
	 */
	private int order = -1;

	// 屏幕信息
	private DisplayMetrics metric;

	/**
	 * Child list that receives every filter change and forwarded activity result.
	 */
	private QuestionListFragment questionListFragment;

	private CommonBiz commonBiz;
	private InnerReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_participation_order,
					container, false);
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
			// Both popups must be built before the child so its initial arguments carry their
			// defaults; ininSortPopuWindow also reads metric, which initFiltratePopuwindow fills.
			initFiltratePopuwindow();
			ininSortPopuWindow();

			FragmentManager manager = getChildFragmentManager();
			// 问答列表
			FragmentTransaction transaction = manager.beginTransaction();
			questionListFragment = new QuestionListFragment();
			transaction.add(R.id.fl_partcipation_list, questionListFragment);
			Bundle initValues = new Bundle();
			initValues.putString("categorypcode", categorypcode);
			initValues.putInt("order", order);
			// fromPage 1 puts the child in filtered-list mode.
			initValues.putInt("fromPage", 1);
			questionListFragment.setArguments(initValues);
			transaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {

		try {
			// 筛选
			llFiltrate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupWindow(filtratePopuWindow);

				}
			});
			// 排序
			llSort.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupWindow(sortPopuWindow);
				}
			});
			// 筛选分类
			lvPsort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Re-selecting the current category is ignored, so it triggers no reload.
					if (pposition != position) {
						pposition = position;
						pSortAdapter.setSelectedPosition(pposition);
						pSortAdapter.notifyDataSetInvalidated();
						categorypcode = pSortAdapter.getItem(position).getKey();
						tvFiltrate.setText(pSortAdapter.getItem(position)
								.getValue());
						closePopupWindow(filtratePopuWindow);
						updateData();
					}
				}
			});

			// 排序选择
			lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Sort selection reloads even when the same entry is picked again, and the row
					// index is used directly as the order value.
					orderPosition = position;
					order = position;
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
		// 问答列表
		Bundle initValues = new Bundle();
		// Only category and order are sent, so the child keeps its earlier fromPage and ucode
		// because parseBundle skips absent keys.
		initValues.putString("categorypcode", categorypcode);
		initValues.putInt("order", order);
		questionListFragment.updateData(initValues);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and unregistered on each pause, so category
		// broadcasts are handled only while the fragment is resumed.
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

	/**
	 * 初始化筛选PopupWindow
	 */
	private void initFiltratePopuwindow() {
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		View seleteView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete_sort, null);
		// Popups span the full screen width measured from the default display.
		filtratePopuWindow = new PopupWindow(seleteView, metric.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lvPsort = (ListView) seleteView.findViewById(R.id.lv_select_sort);
		filtratePopuWindow.setOutsideTouchable(true);
		filtratePopuWindow.setFocusable(true);
		// An empty background drawable is set so that outside touches can dismiss the popup.
		BitmapDrawable dw = new BitmapDrawable();
		filtratePopuWindow.setBackgroundDrawable(dw);
		commonBiz = new CommonBiz(context);
		pSortList = new ArrayList<CommonSelect>();
		CommonSelect comall = new CommonSelect();
		comall.setKey("");
		comall.setValue("全部分类");
		pSortList.add(comall);
		pposition = 0;
		// The label shows a generic caption until a category is picked, even though entry 0 is
		// selected.
		tvFiltrate.setText("分类");
		// When no local categories exist, DownloadService is started to fetch them. The adapter is
		// then created only when the "cn.melnotec.traindd.category" broadcast arrives.
		List<CommonSelect> oneList = commonBiz.getOneCategory();
		if (oneList != null && oneList.size() > 0) {
			pSortList.addAll(oneList);
			pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
			lvPsort.setAdapter(pSortAdapter);
			pposition = 0;
			pSortAdapter.setSelectedPosition(pposition);
			pSortAdapter.updateData(pSortList);
		} else {
			// The service receives the category flag and the stored category version inside an
			// "initValues" bundle.
			Intent intentcity = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("category", true);
			bundle.putInt("categoryVersion", biz.getCategoryVersion());
			intentcity.putExtra("initValues", bundle);
			context.startService(intentcity);
		}

		// Touches that reach the popup's root view close it, and returning false leaves the event
		// unconsumed.
		seleteView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow(filtratePopuWindow);
				return false;
			}
		});
	}

	/**
	 * 初始化排序PopuWindow
	 */
	private void ininSortPopuWindow() {
		View sortView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete_sort, null);
		sortPopuWindow = new PopupWindow(sortView, metric.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lvOrder = (ListView) sortView.findViewById(R.id.lv_select_sort);
		sortPopuWindow.setOutsideTouchable(true);
		sortPopuWindow.setFocusable(true);
		BitmapDrawable dw = new BitmapDrawable();
		sortPopuWindow.setBackgroundDrawable(dw);
		// Sort keys are the array indices as strings, so the first entry of question_sort is order
		// 0.
		String[] sorts = getResources().getStringArray(
				R.array.question_sort);
		order = 0;
		tvSort.setText("排序");
		orderList = new ArrayList<CommonSelect>();
		for (int i = 0; i < sorts.length; i++) {
			CommonSelect orderselect = new CommonSelect();
			orderselect.setKey(i + "");
			orderselect.setValue(sorts[i]);
			orderList.add(orderselect);
		}
		orderPosition = 0;
		orderAdapter = new SelectSortListViewAdapter(context, orderList);
		orderAdapter.setSelectedPosition(orderPosition);
		lvOrder.setAdapter(orderAdapter);
		sortView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow(sortPopuWindow);
				return false;
			}
		});
	}

	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Both popups drop down from llFiltrate, so they open at the same spot.
			if (popupWindow != null && !popupWindow.isShowing())
				popupWindow.showAsDropDown(llFiltrate, 0, 0);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go on to the child list, which handles the reload and single-row refresh codes.
		questionListFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 广播接收器
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, although the receiver is registered only for the
			// category action.
			final String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) {
				List<CommonSelect> oneList = commonBiz.getOneCategory();
				// The new categories replace any earlier ones after the "全部分类" entry, and the
				// selection resets to that first entry.
				pSortList.subList(1, pSortList.size()).clear();
				if (oneList != null)
					pSortList.addAll(oneList);
				pSortAdapter = new SelectSortListViewAdapter(context, pSortList);
				lvPsort.setAdapter(pSortAdapter);
				pposition = 0;
				pSortAdapter.setSelectedPosition(pposition);
				pSortAdapter.updateData(pSortList);
			}
		}

	}
}
