/*
 * Shows one level of categories and acts on the one tapped. With no "pcode" it lists top-level
 * categories from CommonBiz (type 1) and starts DownloadService to sync them when none are stored
 * locally. InnerReceiver then reloads that list when the "cn.melnotec.traindd.category" broadcast
 * arrives. With pcode it lists that parent's subcategories (type 2). "frompage" decides what a tap
 * does: 1 opens the answer or test-paper screen depending on "page", 2 returns the pick through
 * setResult, and 0 only closes.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类
 */
public class SelectIKCategoryActivity extends BaseBackActivity {
	private static final String TAG = "SelectIKCategoryActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft; // 返回按钮
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle; // 标题
	@ViewInject(R.id.lv_select_ik_category_list)
	private ListView lvIKCategory; // 分类列表
	private SelectSortListViewAdapter adapter;
	private List<CommonSelect> categoryList; // 分类数据
	private String pcode; // 父分类编号
	/**
	 * 1 for top-level categories, 2 for subcategories of pcode; with frompage 2 it decides whether
	 * a tap returns pcode/pname or ccode/cname.
	 */
	private int type;
	private int frompage;
	@ViewInject(R.id.tv_add_ik_category)
	private TextView tvAdd;
	@ViewInject(R.id.ll_add_ik_category)
	private LinearLayout llAdd;
	private int page;
	private InnerReceiver receiver;
	private CommonBiz commonTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_select_ik_category_list);
			init();
			setData();
			addListeners();

			// Registered after setData and kept for the whole activity life; onDestroy unregisters
			// it.
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.category");
			this.registerReceiver(receiver, filter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("pcode")) {
					pcode = bundle.getString("pcode");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				if (frompage == 2) {
					tvTitle.setText("选择分类");
				} else {
					tvTitle.setText("更多分类");

				}
				// The adapter is attached with an empty list first, so the view has one even when
				// the sync must fill it later.
				categoryList = new ArrayList<CommonSelect>();
				adapter = new SelectSortListViewAdapter(context, categoryList);
				lvIKCategory.setAdapter(adapter);
				commonTools = new CommonBiz(context);
				if (StringUtils.isEmpty(pcode)) {
					type = 1;
					// categoryList is replaced with the returned list because the click listener
					// reads rows from it by position, so it must stay the list the adapter shows.
					categoryList = commonTools.getOneCategory();
					if (categoryList != null && categoryList.size() > 0) {
						adapter.updateData(categoryList);
					} else {
						// 启动服务同步分类
						Intent intent = new Intent(context, DownloadService.class);
						Bundle initValues = new Bundle();
						initValues.putBoolean("category", true);
						// Passes the stored category version and a "category" flag to the sync
						// service in the same "initValues" form the activities use.
						initValues.putInt("categoryVersion", biz.getCategoryVersion());
						intent.putExtra("initValues", initValues);
						startService(intent);
					}
				} else {
					// The add link is shown only when picking a subcategory for a result (frompage
					// 2).
					if (frompage == 2) {
						llAdd.setVisibility(View.VISIBLE);
					}
					type = 2;
					categoryList = commonTools.getSecondCategory(pcode);
					adapter.updateData(categoryList);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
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

			lvIKCategory.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CommonSelect key = categoryList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					if (frompage == 0) {
						bundle.putString("ccode", key.getKey());
						bundle.putString("cname", key.getValue());
					} else if (frompage == 1) {
						// page 0 starts answering in the picked category; any other page opens the
						// test papers, passing the parent code and frompage as well.
						if (page == 0) {
							bundle.putString("ccode", key.getKey());
							bundle.putString("cname", key.getValue());
							enterPage(StartAnswerActivity.class, bundle);
						} else {
							bundle.putInt("frompage", frompage);
							bundle.putString("capcode", pcode);
							bundle.putString("caccode", key.getKey());
							bundle.putString("cname", key.getValue());
							enterPage(IKTestPaperActivity.class, bundle);
						}
					} else if (frompage == 2) {
						if (type == 1) {
							bundle.putString("pcode", key.getKey());
							bundle.putString("pname", key.getValue());
						} else {
							bundle.putString("ccode", key.getKey());
							bundle.putString("cname", key.getValue());
						}
						intent.putExtra("initValues", bundle);
						setResult(RESULT_OK, intent);
					}
					// Every branch ends here, so this selection screen leaves the back stack after
					// a tap.
					finish();
				}
			});

			tvAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The new category is created under the current parent; the link is only
					// visible at the subcategory level.
					bundle.putString("pcode", pcode);
					enterPage(CreateIkCategoryActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);

	}

	/**
	 * 内部用接收器
	 */
	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads only the top-level list, which is the one the sync fills.
			if ("cn.melnotec.traindd.category".equals(action)) {
				categoryList = commonTools.getOneCategory();
				adapter.updateData(categoryList);
			}
		}
	}
}
