/*
 * Shows a filtered list screen. Three bars open popups for area and business district, a two-level
 * category and sort order, and picking an area, a subcategory or a sort row sends the combined
 * filter to a child NewMixListFragment hosted in fl_third_list. onCreateView runs init, then
 * setData, then addListeners. The filter lives in shared fields (areacode, businesscode,
 * categorypcode, categoryccode, keyword, order), and updateData packs them into a Bundle. When
 * local area, category or business data is empty, DownloadService is started; a receiver
 * registered only between onResume and onPause rebuilds the affected lists when its broadcast
 * arrives.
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
 * 新体验营混合列表
 * 
 * @ClassName: NewExperienceMixListFragment
 */
public class NewExperienceMixListFragment extends BaseFragment {
	private static final String TAG = "NewExperienceMixListFragment";
	private CommonBiz commonBiz;
	private DisplayMetrics metric;
	/**
	 * Annotated for xUtils injection from R.id.ll_date; it holds the area bar, whose label is
	 * tvBusiness (tv_date).
	 */
	@ViewInject(R.id.ll_date)
	private RelativeLayout llBusiness;// 商圈
	@ViewInject(R.id.ll_category)
	private RelativeLayout llCategory;// 分类
	@ViewInject(R.id.ll_order)
	private RelativeLayout llOrder;

	@ViewInject(R.id.tv_date)
	private TextView tvBusiness;
	@ViewInject(R.id.tv_category)
	private TextView tvCategory;
	@ViewInject(R.id.tv_order)
	private TextView tvOrder;

	/**
	 * Lists inside the popups: the p lists hold the first level and the c lists the second level
	 * chosen under it.
	 */
	private ListView lvPBusiness;// 商圈
	private ListView lvCBusiness;
	private ListView lvPCategory;// 分类
	private ListView lvCCategory;
	private ListView lvOrder;

	private PopupWindow categoryPop;
	private PopupWindow businessPop;
	private PopupWindow orderPop;

	/**
	 * Backing data for those lists; index 0 of each of the four parent and child lists is an "all"
	 * entry with key "".
	 */
	private List<CommonSelect> pBusinessList;
	private List<CommonSelect> cBusinessList;
	private List<CommonSelect> pCategoryList;
	private List<CommonSelect> cCategoryList;
	private List<CommonSelect> orderList;

	private SelectSortListViewAdapter pBusinessAdapter;
	private SelectSortListViewAdapter cBusinessAdapter;
	private SelectSortListViewAdapter pCategoryAdapter;
	private SelectSortListViewAdapter cCategpryAdapter;
	private SelectSortListViewAdapter orderAdapter;

	/**
	 * Index of the chosen row in pCategoryList and pBusinessList; 0 is the "all" entry, and
	 * getSeondCategory and getSeondBusiness read these to label and fill the child column.
	 */
	private int pCategoryPosition = 0;
	private int pBusinessPosition = 0;

	private int orderPosition = 0;
	/**
	 * Sort code sent to the child list: -1 for the first order row, otherwise row index minus one
	 * (rows 1 to 3 give 0 to 2).
	 */
	private int order = -1;

	private NewMixListFragment mixListFragment;

	/**
	 * The current filter, kept across picks so each updateData call sends all values together;
	 * keyword is only set from the fragment arguments.
	 */
	private String areacode, businesscode, categorypcode, categoryccode, keyword;
	private InnerReceiver receiver;

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver on each resume, paired with the unregister in onPause, so DownloadService
		// broadcasts are handled only while the fragment is resumed.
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
		context.unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_secondary_list,
					container, false);
			// setData writes to the bar TextViews and creates the popup ListViews, so it runs
			// before addListeners, which attaches handlers to those lists.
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
			// The screen width from these metrics sizes every popup, so it must be measured before
			// the init popup calls below; the cast requires context to be an Activity.
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			commonBiz = new CommonBiz(context);
			// Arguments are read before the popups are built so a preset categorypcode or
			// categoryccode can preselect rows and set the category label.
			Bundle initVaules = getArguments();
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
			// These also set areacode and businesscode to "" and may default categorypcode, so the
			// Bundle below carries those values.
			initBusinessPopuwindow();
			initCategoryPopuwindow();
			initOrderPopuWindow();
			// The child list fragment gets the starting filter as arguments; later changes reach
			// it through updateData instead.
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			mixListFragment = new NewMixListFragment();
			fragmentTransaction.add(R.id.fl_third_list, mixListFragment);
			Bundle initValues = new Bundle();
			initValues.putString("areacode", areacode);
			initValues.putString("businesscode", businesscode);
			initValues.putString("categorypcode", categorypcode);
			initValues.putString("categoryccode", categoryccode);
			initValues.putString("keyword", keyword);
			initValues.putInt("order", order);
			mixListFragment.setArguments(initValues);
			fragmentTransaction.commit();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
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
			lvPBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					pBusinessPosition = position;
					// Row 0 is the all-areas entry, whose key is already "", so both branches
					// yield that row's key.
					if (pBusinessPosition > 0) {
						areacode = pBusinessList.get(pBusinessPosition)
								.getKey();

					} else {
						areacode = "";
					}
					pBusinessAdapter.setSelectedPosition(pBusinessPosition);
					pBusinessAdapter.notifyDataSetInvalidated();
					tvBusiness.setText(pBusinessList.get(pBusinessPosition)
							.getValue());
					closePopupWindow(businessPop);
					updateData();
				}
			});
			lvPCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a different parent only refills the child column; the popup stays
					// open and no refresh happens until a child row is picked. Picking the current
					// parent again does nothing. categoryccode is kept, so getSeondCategory
					// reselects it only if it exists under the new parent.
					if (pCategoryPosition != position) {
						pCategoryPosition = position;
						categorypcode = pCategoryList.get(pCategoryPosition)
								.getKey();
						pCategoryAdapter.setSelectedPosition(pCategoryPosition);
						pCategoryAdapter.notifyDataSetInvalidated();
						getSeondCategory();
					}
				}
			});
			lvCCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					cCategpryAdapter.setSelectedPosition(position);
					cCategpryAdapter.notifyDataSetInvalidated();
					// The child row's key becomes categoryccode; row 0 carries key "", meaning all
					// of the current parent.
					categoryccode = cCategpryAdapter.getItem(position).getKey();
					tvCategory.setText(cCategpryAdapter.getItem(position)
							.getValue());
					closePopupWindow(categoryPop);
					updateData();
				}
			});
			lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					orderPosition = position;
					// Row to sort code: 0 gives -1, 1 gives 0, 2 gives 1, 3 gives 2; for example,
					// tapping the third row (position 2) sends order 1. Rows past 3 leave order
					// unchanged.
					if (orderPosition <= 0) {
						order = -1;
					} else if (orderPosition == 1) {
						order = 0;
					} else if (orderPosition == 2) {
						order = 1;
					} else if (orderPosition == 3) {
						order = 2;
					}
					orderAdapter.setSelectedPosition(orderPosition);
					tvOrder.setText(orderAdapter.getItem(position).getValue());
					closePopupWindow(orderPop);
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
	private void updateData() {
		// Builds a fresh Bundle with every filter field each time, so the child always receives
		// the full filter; "type" 0 is added here but not in the initial arguments.
		Bundle initValues = new Bundle();
		initValues.putString("areacode", areacode);
		initValues.putString("businesscode", businesscode);
		initValues.putString("categorypcode", categorypcode);
		initValues.putString("categoryccode", categoryccode);
		initValues.putString("keyword", keyword);
		initValues.putInt("order", order);
		initValues.putInt("type", 0);
		LogUtil.i(TAG, initValues.toString());
		mixListFragment.updateData(initValues);
	}

	/**
	 * 商圈选择
	 */
	private void initBusinessPopuwindow() {
		View seleteView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete, null);
		// Full screen width and match-parent height. Being outside-touchable and focusable with a
		// non-null background lets a tap outside or Back dismiss it.
		businessPop = new PopupWindow(seleteView, metric.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lvPBusiness = (ListView) seleteView.findViewById(R.id.lv_select_psort);
		lvCBusiness = (ListView) seleteView.findViewById(R.id.lv_select_csort);
		// The business popup reuses the two-column selection layout but hides the view with id
		// ll_right_list.
		seleteView.findViewById(R.id.ll_right_list).setVisibility(View.GONE);
		businessPop.setOutsideTouchable(true);
		businessPop.setFocusable(true);
		businessPop.setBackgroundDrawable(new BitmapDrawable());
		pBusinessList = new ArrayList<CommonSelect>();

		// 全部地区
		CommonSelect areas1 = new CommonSelect();
		areas1.setKey("");
		areas1.setValue("全部地区");
		pBusinessList.add(areas1);

		// Starting state is all areas with no business filter; setData passes these values to the
		// child fragment.
		businesscode = "";
		areacode = areas1.getKey();
		tvBusiness.setText(areas1.getValue());
		List<CommonSelect> areas = commonBiz.getAreas(biz.getCitycode());
		// With no local area data, DownloadService is asked for it along with the stored version.
		// The "cn.melnotec.traindd.city" broadcast then rebuilds this list.
		if (areas != null && areas.size() > 0) {
			pBusinessList.addAll(areas);
			pBusinessAdapter = new SelectSortListViewAdapter(context,
					pBusinessList);
			lvPBusiness.setAdapter(pBusinessAdapter);
			pBusinessPosition = 0;
			pBusinessAdapter.setSelectedPosition(pBusinessPosition);
			pBusinessAdapter.updateData(pBusinessList);
			cBusinessList = new ArrayList<CommonSelect>();
			cBusinessAdapter = new SelectSortListViewAdapter(context,
					cBusinessList);
			lvCBusiness.setAdapter(cBusinessAdapter);
			// Fills the child column for position 0, which lists the whole city's business
			// districts.
			getSeondBusiness();
		} else {
			Intent intentcity = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("city", true);
			bundle.putInt("cityVersion", biz.getCityVersion());
			intentcity.putExtra("initValues", bundle);
			context.startService(intentcity);
		}
		// Any touch that reaches the popup root without being consumed by the lists closes it;
		// returning false lets the event continue.
		seleteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow(businessPop);
				return false;
			}
		});

	}

	/**
	 * 分类选择
	 */
	private void initCategoryPopuwindow() {
		View seleteView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete, null);
		categoryPop = new PopupWindow(seleteView, metric.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lvPCategory = (ListView) seleteView.findViewById(R.id.lv_select_psort);
		lvCCategory = (ListView) seleteView.findViewById(R.id.lv_select_csort);
		categoryPop.setOutsideTouchable(true);
		categoryPop.setFocusable(true);
		categoryPop.setBackgroundDrawable(new BitmapDrawable());
		pCategoryList = new ArrayList<CommonSelect>();
		CommonSelect category = new CommonSelect();
		category.setKey("");
		category.setValue("全部分类");
		pCategoryList.add(category);
		List<CommonSelect> oneCategory = commonBiz.getOneCategory();
		if (oneCategory != null && oneCategory.size() > 0) {
			pCategoryList.addAll(oneCategory);
			pCategoryAdapter = new SelectSortListViewAdapter(context,
					pCategoryList);
			lvPCategory.setAdapter(pCategoryAdapter);
			// A preset parent code from the arguments selects its row and sets the label; if no
			// row matches, the position stays at its current value, 0 at first.
			if (!StringUtils.isEmpty(categorypcode)) {
				for (int i = 0; i < pCategoryList.size(); i++) {
					if (categorypcode.equals(pCategoryList.get(i).getKey())) {
						pCategoryPosition = i;
						tvCategory.setText(pCategoryList.get(i).getValue());
						break;
					}
				}
			} else {
				// Without a preset, the all-categories row is chosen and categorypcode becomes "".
				pCategoryPosition = 0;
				categorypcode = category.getKey();
				tvCategory.setText(category.getValue());
			}
			pCategoryAdapter.setSelectedPosition(pCategoryPosition);
			pCategoryAdapter.updateData(pCategoryList);
			cCategoryList = new ArrayList<CommonSelect>();
			cCategpryAdapter = new SelectSortListViewAdapter(context,
					cCategoryList);
			lvCCategory.setAdapter(cCategpryAdapter);
			// Builds the child column for the chosen parent; this may overwrite the label with a
			// preset child's name.
			getSeondCategory();
		} else {
			Intent intentCategory = new Intent(context, DownloadService.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("category", true);
			bundle.putInt("categoryVersion", biz.getCategoryVersion());
			intentCategory.putExtra("initValues", bundle);
			context.startService(intentCategory);
		}
		seleteView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow(categoryPop);
				return false;
			}
		});
	}

	/**
	 * 排序选择
	 */
	private void initOrderPopuWindow() {
		View sortView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete_sort, null);
		orderPop = new PopupWindow(sortView, metric.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lvOrder = (ListView) sortView.findViewById(R.id.lv_select_sort);
		orderPop.setOutsideTouchable(true);
		orderPop.setFocusable(true);
		orderPop.setBackgroundDrawable(new BitmapDrawable());
		// Each row's key is its index as a string; the sort code actually sent is derived from the
		// position in the click handler.
		String[] stringArray = getResources().getStringArray(
				R.array.new_experience_camp);
		orderList = new ArrayList<CommonSelect>();
		for (int i = 0; i < stringArray.length; i++) {
			CommonSelect orderselect = new CommonSelect();
			orderselect.setKey(String.valueOf(i));
			orderselect.setValue(stringArray[i]);
			orderList.add(orderselect);
		}
		if (order != -1 && orderList.size() > 0) {
			for (int i = 0; i < orderList.size(); i++) {
			}
		} else {
			// With no preset order, the first array entry labels the bar and stays selected.
			tvOrder.setText(orderList.get(0).getValue());
			orderPosition = 0;
		}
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
	 * 根据父类ID更新二级子类列表
	 */
	private void getSeondCategory() {
		// Clearing in place keeps the same list object the child adapter was created with.
		if (cCategoryList != null && cCategoryList.size() > 0) {
			cCategoryList.clear();
		}
		// -1 removes the child highlight until a preset child code is matched below.
		cCategpryAdapter.setSelectedPosition(-1);
		cCategpryAdapter.notifyDataSetInvalidated();
		CommonSelect sort = new CommonSelect();
		sort.setKey("");
		// The first child row has key "". At parent 0 it repeats the "all" label; otherwise 全部 is
		// prefixed to the parent's name, so a parent labelled X gives 全部X.
		if (pCategoryPosition == 0) {
			sort.setValue(pCategoryList.get(pCategoryPosition).getValue());
		} else {
			sort.setValue("全部"
					+ pCategoryList.get(pCategoryPosition).getValue());
		}
		cCategoryList.add(sort);
		List<CommonSelect> secondCategory = commonBiz
				.getSecondCategory(pCategoryList.get(pCategoryPosition)
						.getKey());
		cCategoryList.addAll(secondCategory);
		// When a child code is set and found, its row is highlighted and its name replaces the bar
		// label.
		if (!StringUtils.isEmpty(categoryccode)) {
			for (int i = 0; i < cCategoryList.size(); i++) {
				if (categoryccode.equals(cCategoryList.get(i).getKey())) {
					tvCategory.setText(cCategoryList.get(i).getValue());
					cCategpryAdapter.setSelectedPosition(i);
					break;
				}
			}
		}
		cCategpryAdapter.updateData(cCategoryList);
	}

	/**
	 * 根据区域更新二级商圈列表
	 */
	private void getSeondBusiness() {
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
			sort.setValue("全部"
					+ pBusinessList.get(pBusinessPosition).getValue());
		}
		cBusinessList.add(sort);
		List<CommonSelect> secondBusiness = null;
		// At parent 0 the whole city's business districts are listed; otherwise only those under
		// the chosen area's key are listed.
		if (pBusinessPosition == 0) {
			secondBusiness = commonBiz.getCityBusiness(biz.getCitycode());
		} else {
			secondBusiness = commonBiz.getAreaBusiness(pBusinessList.get(
					pBusinessPosition).getKey());
		}
		// An empty result starts DownloadService with the stored business version; the business
		// broadcast then calls this method again to refill the column.
		if (secondBusiness != null && secondBusiness.size() > 0) {
			cBusinessList.addAll(secondBusiness);
		} else {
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
	 * 显示popuwindow
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Skips a popup that is already showing; the animation style is set and update()
			// called before it is shown.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindow.update();
				// Every popup drops down under llOrder, whichever bar was tapped, so all three
				// open at the same place.
				popupWindow.showAsDropDown(llOrder, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 关闭菜单
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Dismisses only a popup that is showing, so the touch and item handlers can call it
			// whatever the popup's state.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Rebuilds filter lists after DownloadService broadcasts; because it is registered without a
	 * handler, onReceive runs on the main thread and can update views directly.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Repeats initCategoryPopuwindow's build but always creates new adapters, since the
			// first pass skips them when no categories exist.
			if ("cn.melnotec.traindd.category".equals(action)) {
				if (pCategoryList == null) {
					pCategoryList = new ArrayList<CommonSelect>();
				} else {
					pCategoryList.clear();
				}
				CommonSelect category = new CommonSelect();
				category.setKey("");
				category.setValue("全部分类");
				pCategoryList.add(category);
				List<CommonSelect> oneCategory = commonBiz.getOneCategory();
				pCategoryList.addAll(oneCategory);
				if (!StringUtils.isEmpty(categorypcode)) {
					for (int i = 0; i < pCategoryList.size(); i++) {
						if (categorypcode.equals(pCategoryList.get(i).getKey())) {
							pCategoryPosition = i;
							tvCategory
									.setText(pCategoryList.get(i).getValue());
							break;
						}
					}
				} else {
					pCategoryPosition = 0;
					categorypcode = category.getKey();
					tvCategory.setText(category.getValue());
				}
				pCategoryAdapter = new SelectSortListViewAdapter(context,
						pCategoryList);
				lvPCategory.setAdapter(pCategoryAdapter);
				pCategoryAdapter.setSelectedPosition(pCategoryPosition);
				pCategoryAdapter.updateData(pCategoryList);
				cCategoryList = new ArrayList<CommonSelect>();
				cCategpryAdapter = new SelectSortListViewAdapter(context,
						cCategoryList);
				lvCCategory.setAdapter(cCategpryAdapter);
				getSeondCategory();
			} else if ("cn.melnotec.traindd.city".equals(action)) {
				// Same rebuild as initBusinessPopuwindow, except the first row reads 全部商圈 and
				// areacode and the bar label are left unchanged.
				pBusinessList = new ArrayList<CommonSelect>();
				CommonSelect areas1 = new CommonSelect();
				areas1.setKey("");
				areas1.setValue("全部商圈");
				pBusinessList.add(areas1);
				pBusinessList.addAll(commonBiz.getAreas(biz.getCitycode()));
				pBusinessAdapter = new SelectSortListViewAdapter(context,
						pBusinessList);
				lvPBusiness.setAdapter(pBusinessAdapter);
				pBusinessPosition = 0;
				pBusinessAdapter.setSelectedPosition(pBusinessPosition);
				pBusinessAdapter.updateData(pBusinessList);
				cBusinessList = new ArrayList<CommonSelect>();
				cBusinessAdapter = new SelectSortListViewAdapter(context,
						cBusinessList);
				lvCBusiness.setAdapter(cBusinessAdapter);
				getSeondBusiness();
			} else if ("cn.melnotec.traindd.business".equals(action)) {
				// Refills only the child business column, for the current area position.
				getSeondBusiness();
			}
		}

	}
}
