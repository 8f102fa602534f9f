/*
 * Lists first-level categories with their second-level children and opens the mixed list for a
 * tapped child. Categories come from CommonBiz. When none are stored, setData starts
 * DownloadService. The receiver registered in onCreate for "cn.melnotec.traindd.category" then
 * reloads the groups once that broadcast arrives. childData entry i holds the children of group i
 * and is shared by setData, setCategoryData and the receiver.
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
import cn.melnotec.app.traindd.adapter.SelectCategoryListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类选择
 */
public class SelectCategoryActivity extends BaseBackActivity {
	private static final String TAG = "SelectCategoryActivity";
	private SelectCategoryListViewAdapter adapter;
	private Bundle bundle;
	private int frompage;
	// 列表
	@ViewInject(R.id.lv_select_category)
	private ListView lvCategory;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private CommonBiz commonTools;
	private List<CommonSelect> oneCategory;
	List<List<CommonSelect>> childData;
	private InnerReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_select_category_grid);
			init();
			setData();
			addListeners();
			// Registered after setData, which may already have started the download; onDestroy
			// unregisters it.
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
			tvTitle.setText("全部分类");
			commonTools = new CommonBiz(context);
			oneCategory = commonTools.getOneCategory();
			childData = new ArrayList<List<CommonSelect>>();
			// The adapter is bound even when the lists are empty, so the list view exists while a
			// download runs.
			adapter = new SelectCategoryListViewAdapter(context,
					oneCategory, childData);
			// 绑定适配器
			lvCategory.setAdapter(adapter);
			// A null or empty group list triggers a download that passes the current category
			// version from biz.
			if(oneCategory != null && oneCategory.size()>0){
				setCategoryData(oneCategory);
			}else{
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
	 * 为一级分类设置二级分类
	 * 
	 * @param groupData 一级分类列表
	 */

	private void setCategoryData(List<CommonSelect> groupData) {
		// Looks up each group's children by the group's key and appends them to childData in group
		// order. Existing entries are not cleared first.
		for (int i = 0; i < groupData.size(); i++) {
			List<CommonSelect> secondIkCategoty = commonTools
					.getSecondCategory(groupData.get(i).getKey());
			childData.add(secondIkCategoty);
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
			// 二级类监听
			adapter.setItemClickListener(new SelectCategoryListViewAdapter.ItemClickListener() {

				@Override
				public void ItemClick(CommonSelect child, int position) {
					// Closes this screen, then opens the mixed list. It passes the parent code,
					// looked up from the child key, and the child key itself.
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("categorypcode",commonTools.getPcode(child.getKey()));
					bundle.putString("categoryccode",child.getKey());
					enterPage(SecondaryMixListActiviy.class, bundle);

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/*
	 * 
	 * 广播动态更新分类信息
	 */
	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignores any other action; it re-reads the groups from CommonBiz and refills the
			// children.
			if ("cn.melnotec.traindd.category".equals(action)) {
				oneCategory = commonTools.getOneCategory();
				setCategoryData(oneCategory);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
