/*
 * Lets the user pick up to three second-level categories and returns them to the caller as
 * comma-joined strings. Any entry whose value is "综合" is left out at both levels. Loading follows
 * the same path as the plain category screen: groups come from CommonBiz, children are fetched per
 * group, and DownloadService plus a broadcast receiver are used when nothing is stored. Each tap
 * toggles a child's select flag and updates two parallel lists, oneSelected for keys and
 * textSelected for names. "完成" joins these with parent codes and names, sets RESULT_OK and
 * finishes.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectCategoryTopicListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择添加话题
 */
public class SelectCategoryTopicActivity extends BaseBackActivity {
	private static final String TAG = "SelectCategoryActivity";
	private SelectCategoryTopicListViewAdapter adapter;
	private Bundle bundle;
	private int frompage;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	// 列表
	@ViewInject(R.id.lv_select_category)
	private ListView lvCategory;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private CommonBiz commonTools;
	private InnerReceiver receiver;
	/**
	 * Created once and refilled in place; the receiver clears and repopulates this same list.
	 */
	private List<CommonSelect> oneCategory = new ArrayList<CommonSelect>();
	List<List<CommonSelect>> childData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_category_topic);
			init();
			setData();
			addListeners();
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.category");// 增加的事件类型
			registerReceiver(receiver, filter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {

				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
			}
			tvTitle.setText("添加分类");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText("完成");
			commonTools = new CommonBiz(context);
			List<CommonSelect> one = new ArrayList<CommonSelect>();
			one = commonTools.getOneCategory();
			// Copies the groups in order, skipping the one whose value is "综合".
			for (int i = 0; i < one.size(); i++) {
				CommonSelect commonSelect = one.get(i);
				if (!"综合".equals(one.get(i).getValue())) {
					oneCategory.add(commonSelect);
				}
			}
			childData = new ArrayList<List<CommonSelect>>();
			adapter = new SelectCategoryTopicListViewAdapter(context,
					oneCategory, childData);
			// 绑定适配器
			lvCategory.setAdapter(adapter);
			if (oneCategory != null && oneCategory.size() > 0) {
				setCategoryData(oneCategory);
			} else {
				Intent intent = new Intent(context, DownloadService.class);
				Bundle initValues = new Bundle();
				initValues.putBoolean("category", true);
				initValues.putInt("categoryVersion", biz.getCategoryVersion());
				intent.putExtra("initValues", initValues);
				startService(intent);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Keys of the selected children, in tap order. Index k here and in textSelected refer to the
	 * same pick, as long as adds and removes stay paired.
	 */
	private List<String> oneSelected = new ArrayList<String>();

	/**
	 * 为一级分类设置二级分类
	 * 
	 * @param groupData 一级分类列表
	 */

	private void setCategoryData(List<CommonSelect> groupData) {
		// As on the plain screen, but each group's children are also filtered to drop "综合".
		for (int i = 0; i < groupData.size(); i++) {
			List<CommonSelect> secondIkCategoty = commonTools
					.getSecondCategory(groupData.get(i).getKey());
			List<CommonSelect> second = new ArrayList<CommonSelect>();
			for (int j = 0; j < secondIkCategoty.size(); j++) {
				CommonSelect commonSelect = secondIkCategoty.get(j);
				if (!"综合".equals(secondIkCategoty.get(j).getValue())) {
					second.add(commonSelect);
				}
			}
			childData.add(second);
		}
		adapter.updateData(groupData, childData);
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringBuffer categoryPcodes = new StringBuffer();
					StringBuffer categoryChildNames = new StringBuffer();
					StringBuffer categoryChildCode = new StringBuffer();
					StringBuffer categoryPname = new StringBuffer();
					// With nothing selected, a hint is shown and the screen stays open.
					if (oneSelected.size() > 0) {
						int index = 0;
						for (index = 0; index < oneSelected.size(); index++) {
							// A comma goes before every item after the first, so all four strings
							// hold the same number of items. For example, keys "a" and "b" give
							// categoryccode "a,b" and categorypcode "pa,pb", where pa is
							// getPcode("a"). Parent codes repeat when two picks share a parent.
							if (categoryPcodes.length() > 0) {
								categoryPcodes.append(",");
								categoryChildCode.append(",");
								categoryChildNames.append(",");
								categoryPname.append(",");
							}
							categoryChildCode.append(oneSelected.get(index));
							categoryChildNames
									.append(textSelected.get(index));
							categoryPcodes.append(commonTools
									.getPcode(oneSelected.get(index)));
							// The parent name is resolved from the parent code, not from the child
							// key.
							categoryPname.append(commonTools
									.getPname(commonTools.getPcode(oneSelected
											.get(index))));
						}
						LogUtil.i(TAG, "categoryPname"
								+ categoryPname.toString());
						LogUtil.i(TAG, "categorypcodes"
								+ categoryPcodes.toString());
						LogUtil.i(TAG, "categoryChildCode"
								+ categoryChildCode.toString());
						LogUtil.i(TAG, "categorynames"
								+ categoryChildNames.toString());
						// Returned keys: categorypcode holds parent codes, categorynames parent
						// names, categorycname child names, and categoryccode child keys.
						Bundle initValues = new Bundle();
						initValues.putString("categorypcode",
								categoryPcodes.toString());
						initValues.putString("categorynames",
								categoryPname.toString());
						initValues.putString("categorycname",
								categoryChildNames.toString());
						initValues.putString("categoryccode",
								categoryChildCode.toString());
						Intent intent = new Intent();
						intent.putExtra("initValues", initValues);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Tools.showInfo(context, "请选择一个分类");
					}

				}
			});

			// 二级类监听
			adapter.setItemClickListener(new SelectCategoryTopicListViewAdapter.ItemClickListener() {

				@Override
				public void ItemClick(CommonSelect child, int position) {
					LogUtil.i(TAG, "child" + child.getValue());
					// A selected child is removed from both lists and unflagged. An unselected one
					// is refused once three are already chosen; otherwise its name, then its key,
					// are appended.
					if (child.isSelect()) {
						removeSeletected(child.getKey(), child.getValue());
						child.setSelect(false);
					} else {
						// This check is what holds the selection at three or fewer.
						if(oneSelected.size() >= 3){
							Tools.showInfo(context, "最多选择3个");
							return;
						}else{
							textSelected.add(child.getValue());
							addSeletected(child.getKey());
							child.setSelect(true);
							LogUtil.i(TAG, "oneselect" + oneSelected.size());
						}
						
					}	
					// Refreshes the list so the changed select flags show.
					adapter.updateData(oneCategory, childData);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private List<String> textSelected = new ArrayList<String>();

	/*
	 * 
	 * 广播动态更新分类信息
	 */
	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) {
				// Both lists are emptied so that setCategoryData rebuilds the children from index
				// 0, aligned with the refiltered groups.
				oneCategory.clear();
				childData.clear();
				List<CommonSelect> one = new ArrayList<CommonSelect>();
				one = commonTools.getOneCategory();
				for (int i = 0; i < one.size(); i++) {
					CommonSelect commonSelect = one.get(i);
					if (!"综合".equals(one.get(i).getValue())) {
						oneCategory.add(commonSelect);
					}
				}
				setCategoryData(oneCategory);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Adds the key only when StringUtils.isEmpty reports it non-empty and it is not already in the
	 * list.
	 */
	private void addSeletected(String categorypcode) {
		if (!StringUtils.isEmpty(categorypcode) && oneSelected.size() <= 3) {
			if (!containSelected(categorypcode)) {
				oneSelected.add(categorypcode);
			}
		}
	}

	/**
	 * Linear scan for an equal key; returns false for a key StringUtils.isEmpty treats as empty.
	 */
	public boolean containSelected(String categorypcode) {
		boolean result = false;
		if (!StringUtils.isEmpty(categorypcode)) {
			if (!StringUtils.isEmpty(categorypcode)) {
				for (int index = 0; index < oneSelected.size(); index++) {
					if (categorypcode.equals(oneSelected.get(index))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes the first matching key and the first matching name, each at most once. Nothing
	 * happens for an empty key.
	 */
	private void removeSeletected(String categorypcode, String categoryPname) {
		if (!StringUtils.isEmpty(categorypcode)) {
			int index = 0;
			for (index = 0; index < oneSelected.size(); index++) {
				if (categorypcode.equals(oneSelected.get(index))) {
					oneSelected.remove(index);
					break;
				}
			}
			for (index = 0; index < textSelected.size(); index++) {
				if (categoryPname.equals(textSelected.get(index))) {
					textSelected.remove(index);
					break;
				}
			}

		}
	}
}
