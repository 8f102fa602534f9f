/*
 * Shows the top-level categories, each with up to five subcategories plus a "更多" entry, and sends
 * taps to the answer, club, test-paper or full-subcategory screens. setData loads categories from
 * the local CommonBiz store. When none are stored, it starts DownloadService and waits for the
 * "cn.melnotec.traindd.category" broadcast, which InnerReceiver turns into a reload.
 * setCategoryData rebuilds childData so that each entry matches the top-level category at the same
 * index, which the click handler relies on.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.IKTestPaperActivity;
import cn.melnotec.app.traindd.activity.SelectIKCategoryActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.activity.WarriorClubActivity;
import cn.melnotec.app.traindd.adapter.IKCategoryListAdapter;
import cn.melnotec.app.traindd.constant.enums.CategoryGOEnum;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class IKCategoryFragment extends BaseFragment {

	private static final String TAG = "IKCategoryFragment";

	private CommonBiz commonBiz;

	private IKCategoryListAdapter ikCategoryAdapter;

	/**
	 * Only value 1 lets a plain subcategory tap open a screen; the value is also passed on when
	 * "更多" is tapped.
	 */
	private int frompage;
	private int page;// 点击更多跳转页面
	/**
	 * Chooses the target screen by comparing it with CategoryGOEnum values; Bundle.getInt yields 0
	 * when the "categorygoenum" argument is missing.
	 */
	private int categoryGoEnum;
	private List<CommonSelect> oneIkCategory;

	/**
	 * Subcategory lists, one per top-level category; the adapter is given this same list object.
	 */
	List<List<CommonSelect>> childData = new ArrayList<List<CommonSelect>>();

	private InnerReceiver receiver;

	@ViewInject(R.id.lv_libraty_category)
	private ListView lvCategory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_ik_category,
					container, false);
			init();
			setData();
			addListeners();

			// The receiver is created and registered at most once per fragment, on the host
			// context, and onDestroy unregisters it.
			if (receiver == null) {
				receiver = new InnerReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("cn.melnotec.traindd.category");
				context.registerReceiver(receiver, filter);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			Bundle bundle = this.getArguments();
			if (null != bundle) {
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				categoryGoEnum = bundle.getInt("categorygoenum");
			}
			commonBiz = new CommonBiz(context);
			oneIkCategory = commonBiz.getOneCategory();

			ikCategoryAdapter = new IKCategoryListAdapter(context,
					oneIkCategory, childData);
			lvCategory.setAdapter(ikCategoryAdapter);

			// With no local categories, DownloadService is asked to fetch them using the stored
			// category version. The list stays empty until the receiver handles
			// "cn.melnotec.traindd.category".
			if (null != oneIkCategory && oneIkCategory.size() > 0) {
				setCategoryData(oneIkCategory);
			} else {
				Intent intent = new Intent(context, DownloadService.class);
				Bundle initData = new Bundle();
				initData.putBoolean("category", true);
				initData.putInt("categoryVersion", biz.getCategoryVersion());
				intent.putExtra("initValues", initData);
				context.startService(intent);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void setCategoryData(List<CommonSelect> oneCategoty) {
		// Cleared first so that a rebuild after a broadcast does not keep lists from the previous
		// run.
		childData.clear();
		for (int i = 0; i < oneCategoty.size(); i++) {
			List<CommonSelect> secondIkCategoty = commonBiz
					.getSecondCategory(oneCategoty.get(i).getKey(), 5);
			// A lookup that returns exactly five entries gets a sixth "更多" entry with an empty
			// key, which the click handler tells apart by its value.
			if (secondIkCategoty.size() == 5) { // 大于5个显示更多
				CommonSelect select = new CommonSelect();
				select.setKey("");
				select.setValue("更多");
				secondIkCategoty.add(select);
			}
			childData.add(secondIkCategoty);
		}
		ikCategoryAdapter.updateData(oneCategoty, childData);
	}

	@Override
	protected void addListeners() {
		try {
			ikCategoryAdapter
					.setItemClickListener(new IKCategoryListAdapter.ItemClickListener() {

						@Override
						public void ItemClick(CommonSelect select, int position) {
							Bundle bundle = new Bundle();
							// position here is a top-level category index, used to get that
							// group's code from oneIkCategory.
							if ("更多".equals(select.getValue())) {
								bundle.putInt("frompage", frompage);
								bundle.putString("pcode", oneIkCategory.get(
										position).getKey());
								bundle.putInt("page", page);
								enterPage(SelectIKCategoryActivity.class,
										bundle);
							} else {
								// If frompage is not 1, tapping a regular subcategory does
								// nothing.
								if (frompage == 1) {
									if (categoryGoEnum == CategoryGOEnum.ANSWER_QUESTION.getVal()) {
										bundle.putString("ccode",
												select.getKey());
										bundle.putString("cname",
												select.getValue());
										enterPage(StartAnswerActivity.class,
												bundle);
									} else if (categoryGoEnum == CategoryGOEnum.WATTIOR_CLUB.getVal()) {
										// The club screen needs a logged-in user, so an empty
										// ucode sends the user to login.
										if (StringUtils
												.isEmpty(biz.getUcode())) {
											toLogin();
										} else {
											bundle.putString("ccode",
													select.getKey());
											bundle.putString("cname",
													select.getValue());
											enterPage(WarriorClubActivity.class,bundle);
										}

									} else {
										// The test-paper screen gets both the parent code
										// (capcode) and the subcategory code (caccode).
										bundle.putInt("frompage", frompage);
										bundle.putString("capcode",
												oneIkCategory.get(position)
														.getKey());
										bundle.putString("caccode",
												select.getKey());
										bundle.putString("cname",
												select.getValue());
										enterPage(IKTestPaperActivity.class,
												bundle);
									}
								}
							}
						}

					});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) { // 更新分类数据
				// Categories are read again from the local store, which by now holds what
				// DownloadService fetched.
				oneIkCategory = commonBiz.getOneCategory();
				setCategoryData(oneIkCategory);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}
}
