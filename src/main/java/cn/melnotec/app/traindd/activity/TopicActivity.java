/*
 * Shows topic categories as a row of text tabs over a ViewPager, with one TopicListFragment for
 * each entry of userChannelList. onCreate runs init, setData and addListeners in that order;
 * setData wires the pager and first-visit overlay, then initDate chooses where the tab list comes
 * from: storage, or a server request (the member list when a ucode is stored, the public list
 * otherwise). Server replies reach handler, which rebuilds userChannelList, saves it through
 * CommonBiz and rebuilds fragments and tabs. Tab clicks move the pager and page changes select and
 * centre the matching tab, so both stay at the same index.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicFragmentPagerAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.fragment.TopicListFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ColumnHorizontalScrollView;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 经验列表页
 */
public class TopicActivity extends BaseBackActivity {
	private static final String TAG = "TopicActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 左侧按钮
	@ViewInject(R.id.btn_right)
	private Button btnRight;// 右侧按钮
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 中间标题
	@ViewInject(R.id.ll_search_comment)
	private LinearLayout llSearch;// 搜索
	@ViewInject(R.id.tv_custom_share)
	private TextView tvShare;// 自定义的一个按钮（左侧）
	@ViewInject(R.id.ll_publish_comment)
	private LinearLayout llPublish;// 发布
	@ViewInject(R.id.tv_custom_publish)
	private TextView tvPublish;// 自定义的一个按钮（右侧）
	@ViewInject(R.id.topic_tabs)
	private ColumnHorizontalScrollView tabs;
	@ViewInject(R.id.iv_topic_more)
	private ImageView ivMore;
	@ViewInject(R.id.rl_column)
	public RelativeLayout rl_column;
	@ViewInject(R.id.mRadioGroup_content)
	private LinearLayout mRadioGroup_content;
	@ViewInject(R.id.ll_more_columns)
	public LinearLayout ll_more_columns;
	@ViewInject(R.id.shade_left)
	public ImageView shade_left;
	@ViewInject(R.id.shade_right)
	public ImageView shade_right;
	@ViewInject(R.id.topic_pager)
	private ViewPager pager;
	@ViewInject(R.id.iv_first)
	private ImageView ivFirst;
	private TopicFragmentPagerAdapter mAdapetr;
	/**
	 * Tabs in display order; index i matches fragment i and the tab view whose id is i. Every list
	 * this class builds starts with the fixed "推荐" and "关注" entries, which the publish click
	 * relies on by skipping indices 0 and 1.
	 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/**
	 * Filled only by setCategoryData from first- and second-level categories; nothing here clears
	 * it, so entries accumulate across calls.
	 */
	private ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	/**
	 * Rebuilt by initFragment and handed to the adapter as its page list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the selected tab; initTabColumn marks the tab at this index selected when it
	 * rebuilds the row, so a rebuild keeps the highlight.
	 */
	private int columnSelectIndex = 0;
	/**
	 * Set in setData before initDate, because initTabColumn and selectTab both need it to lay out
	 * and centre tabs.
	 */
	private int mScreenWidth = 0;

	/**
	 * Used both as the request flag in loadData and as the message code handler switches on, so a
	 * reply is routed back to its own result handler.
	 */
	public static final int REQUEST_USER_TOPIC_SORT_RESULT_HANDLE = 11;
	private Map<String, Object> userTopicResult;
	public static final int REQUEST_NOUSER_TOPIC_SORT_RESULT_HANDLE = 12;
	private Map<String, Object> noUserTopicResult;
	/**
	 * Created in initDate; the click listeners, initColumnData and both result handlers use it, so
	 * they assume initDate has already run.
	 */
	private CommonBiz commonTools;// 公用工具类
	private List<CommonSelect> oneCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The layout must be set before init and setData reach the views declared in
			// activity_topic.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic);
			init();// 初始化方法
			setData();// 赋值方法
			addListeners();// 监听方法
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Must precede initDate, which can call initFragment and so mAdapetr.setFragments; the
			// adapter has to exist by then.
			initViewPager();
			mScreenWidth = DensityUtil.getWindowsWidth(this);
			tvTitle.setText(R.string.experience_title);
			//获取首页版本号的当前版本号和最新版本号比较
			int currentVersion = biz.getVersionCode();
			int newVersion = Tools.getVersionCode(context);
			boolean isVersionChange = false;
			if (currentVersion != newVersion) {
				isVersionChange = true;
			}
			
			//判断如果不是第一次显示页面就隐藏
			boolean isFirst = biz.getFirstTopic();
			if (isFirst == false && isVersionChange == false) {
				ivFirst.setVisibility(View.GONE);
			} else {
				ivFirst.setVisibility(View.VISIBLE);
			}

			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("fromPage")) {
				}
			}
			initDate();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 数据处理
	 */
	private void initDate() {
		// Stored first-level categories build the "other" list at once; without them
		// DownloadService is started with the stored category version, and the "other" list is not
		// built in this call.
		commonTools = new CommonBiz(context);
		oneCategory = commonTools.getOneCategory();
		if (oneCategory != null && oneCategory.size() > 0) {
			setCategoryData(oneCategory);
		} else {
			//获取Ik信息
			Intent intent = new Intent(context, DownloadService.class);
			Bundle initValues = new Bundle();
			initValues.putBoolean("category", true);
			initValues.putInt("categoryVersion", biz.getCategoryVersion());
			intent.putExtra("initValues", initValues);
			startService(intent);
		}
		// An empty ucode means no member is signed in, so the tabs come from storage or the public
		// category list.
		if (StringUtils.isEmpty(biz.getUcode())) {
			List<ChannelItem> topicSortList = commonTools.getTopicSortList();
			if (topicSortList != null && topicSortList.size() > 0) {
				userChannelList = (ArrayList<ChannelItem>) commonTools.getTopicSortList();
				// A stored list of only the fixed tabs (two, or three with "最新" as saved when
				// signed out) makes the public list be fetched again; any other list is shown
				// from storage as it is.
				if (userChannelList != null && (userChannelList.size() == 2 || (userChannelList.size() == 3
						&& "pcode3".equals(userChannelList.get(2).getOneCode())))) {
				    loadData(REQUEST_NOUSER_TOPIC_SORT_RESULT_HANDLE);
				} else {
					initFragment();
					initTabColumn();
				}
			} else {
				// Nothing stored: the three fixed tabs are saved first and the public list is
				// requested; no tabs are drawn until the reply arrives.
				ChannelItem recommenditem = new ChannelItem();
				recommenditem.setId(1);
				recommenditem.setName("推荐");
				recommenditem.setOrderId(0);
				recommenditem.setOneCode("pcode1");
				recommenditem.setChildCode("10");
				recommenditem.setSelected(0);

				ChannelItem attentionitem = new ChannelItem();
				attentionitem.setId(2);
				attentionitem.setName("关注");
				attentionitem.setOrderId(1);
				attentionitem.setSelected(1);
				attentionitem.setOneCode("pcode2");
				attentionitem.setChildCode("11");
				
				ChannelItem attention = new ChannelItem();
				attention.setId(3);
				attention.setName("最新");
				attention.setOrderId(2);
				attention.setSelected(2);
				attention.setOneCode("pcode3");
				attention.setChildCode("12");
				
				userChannelList.add(recommenditem);
				userChannelList.add(attentionitem);
				userChannelList.add(attention);
				commonTools.addUserTopicSortDate(userChannelList);
				loadData(REQUEST_NOUSER_TOPIC_SORT_RESULT_HANDLE);
			}
		} else {
			// A signed-in member always fetches the member list, whatever storage holds.
			loadData(REQUEST_USER_TOPIC_SORT_RESULT_HANDLE);
		}
	}

	/**
	 * 赋值分类
	 */
	private void setCategoryData(List<CommonSelect> groupData) {
		// Flattens each first-level key's second-level categories into one list. Ids are i + j, so
		// they can repeat across groups: group 0 with two children gives ids 0 and 1, and group
		// 1's first child is id 1 again.
		for (int i = 0; i < groupData.size(); i++) {
			List<CommonSelect> secondIkCategoty = commonTools.getSecondCategory(groupData
					.get(i).getKey());
			for (int j = 0; j < secondIkCategoty.size(); j++) {
				ChannelItem item = new ChannelItem();
				item.setId(i + j);
				item.setOrderId(i + j);
				item.setSelected(0);
				item.setOneCode(groupData.get(i).getKey());
				item.setChildCode(secondIkCategoty.get(j).getKey());
				item.setName(secondIkCategoty.get(j).getValue());
				item.setSort(secondIkCategoty.get(j).getSort());
				otherChannelList.add(item);
			}
		}
		// The old stored copy is deleted before saving, so storage holds only this list.
		commonTools.deleteOtherTopicSortDate();
		commonTools.addOtherTopicSortDate(otherChannelList);
	}

	private void initViewPager() {
		mAdapetr = new TopicFragmentPagerAdapter(getSupportFragmentManager());
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(mAdapetr);
		pager.setOnPageChangeListener(pageListener);
	}

	private void initFragment() {

		// Clears the old pages before a new fragment set is built for the current userChannelList.
		pager.removeAllViews();
		fragments.clear();
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("name", userChannelList.get(i).getName());
			// Each fragment gets its tab's name and child code under the key "categoryccode".
			data.putString("categoryccode", userChannelList.get(i)
					.getChildCode());
			TopicListFragment newfragment = new TopicListFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		mAdapetr.setFragments(fragments);
	}
	
	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Limits how long xUtils serves a cached reply for the same GET.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = null;

		switch (flag) {
		case REQUEST_USER_TOPIC_SORT_RESULT_HANDLE:
			// Member list request: one page of up to 1000 rows for the stored ucode.
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("ucode", biz.getUcode());
			params.addQueryStringParameter("opttype", "1");
			params.addQueryStringParameter("pageNo", "1");
			params.addQueryStringParameter("PageRows", "1000");
			// The callback gets handler and flag; handler switches on these same flags to pick the
			// result method. An unknown flag sends nothing.
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "raiders/findRaindersMemberCategoryList.do", params,
					new MyHttpRequestCallBack(handler, flag));
			break;
		case REQUEST_NOUSER_TOPIC_SORT_RESULT_HANDLE:
			params = RequestUtils.getRequestParams();
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "raiders/findRaindersPubCategoryList.do", params,
					new MyHttpRequestCallBack(handler, flag));
			break;
		default:
			break;
		}
	}

	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that puts the tab's centre at the screen's centre. Example: left 400,
			// width 120, screen 720 gives 400 + 60 - 360 = 100.
			int i2 = l + k / 2 - mScreenWidth / 2;
			tabs.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * Built when the activity is constructed on the main thread, so replies are handled where
	 * views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				case REQUEST_USER_TOPIC_SORT_RESULT_HANDLE:
					// The reply is taken as a map; a null one skips logging and goes to the
					// fallback branch of the result method.
					userTopicResult = (Map<String, Object>) msg.obj;
					if (userTopicResult != null)
						LogUtil.i(TAG, userTopicResult.toString());
					userTopicResultHandle();
					break;
				case REQUEST_NOUSER_TOPIC_SORT_RESULT_HANDLE:
					noUserTopicResult = (Map<String, Object>) msg.obj;
					if (noUserTopicResult != null)
						LogUtil.i(TAG, noUserTopicResult.toString());
					noUserTopicResultHandle();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {

			currentItem = position;
			pager.setCurrentItem(currentItem);

			// Keeps the tab row in step when the user swipes pages.
			selectTab(position);

			// Swipe-back is enabled only on the first page; on later pages horizontal drags are
			// left to the pager.
			if (currentItem == 0) {
				setSwipeBackEnable(true);
			} else {
				setSwipeBackEnable(false);
			}
		}

	};

	/**
	 * Current page index, set only in onPageSelected; read by the publish click and by
	 * onActivityResult.
	 */
	private int currentItem = 0;

	@Override
	protected void addListeners() {
		try {
			// 返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			llSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 搜索页
					Bundle bundle = new Bundle();
					// Type 3 is what this screen passes to SearchActivity.
					bundle.putInt("type", 3);
					enterPage(SearchActivity.class, bundle);
				}
			});
			llPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Indices 0 and 1 are the fixed tabs, so only a later tab passes its category
					// to the publish page; on a public list index 2 is "最新" with child code "12".
					if (currentItem != 0 && currentItem != 1) {
						bundle.putString("categoryccode", userChannelList.get(
								currentItem).getChildCode());
						bundle.putString("categorycname",
								userChannelList.get(currentItem).getName());
					}
					bundle.putInt("frompage", 0);
					enterPageForResult(PublishQaAndExperienceActivity.class,
							bundle, 4097);
				}
			});
			ivMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					// Sends the current tabs plus the categories CommonBiz reports as not among
					// them, for the channel editor to rearrange.
					bundle.putSerializable("mySort", userChannelList);
					bundle.putSerializable("otherSort",
							(ArrayList<ChannelItem>) commonTools
									.getTopicOtherSortList(userChannelList));
					bundle.putString("editerSort", "editerSort");

					enterPageForResult(ChannelActivity.class, bundle,
							4099);
				}
			});
			ivFirst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the first-visit flag; a later version change still shows the overlay
					// again, because setData also checks the version codes.
					ivFirst.setVisibility(View.GONE);
					biz.setFirstTopic(false);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Reloads the stored list, then redraws tabs and pages from it, so the edited order appears.
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
		initFragment();
	}

	private void initColumnData() {
		// Replaces the in-memory list with whatever sort list storage now holds.
		userChannelList = (ArrayList<ChannelItem>) commonTools.getTopicSortList();
	}

	private void initTabColumn() {

		// Old tab views are removed so the row matches the list exactly.
		mRadioGroup_content.removeAllViews();

		int count = userChannelList.size();

		// Hands the scroll view the screen width, the tab container and the edge shades and column
		// views it works with.
		tabs.setParam(this, mScreenWidth, mRadioGroup_content, shade_left,
				shade_right, ll_more_columns, rl_column);

		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dip2px(context, 5);
			params.rightMargin = DensityUtil.dip2px(context, 5);
			TextView columnTextView = new TextView(this);
			columnTextView
					.setTextAppearance(this,
							R.style.top_category_scroll_view_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 5));
			// The view id equals the list index, which is also the pager index.
			columnTextView.setId(i);
			columnTextView.setText(userChannelList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Finds the clicked view's index; pager.setCurrentItem then fires
					// onPageSelected, which calls selectTab to centre the tab.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							pager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}
	
	private void userTopicResultHandle() {

		try {
			// Success is code "1"; any other code changes nothing, leaving the current tabs and
			// stored list as they were.
			if (userTopicResult != null && !"".equals(userTopicResult)) {
				if ("1".equals(userTopicResult.get("code"))) {

					userChannelList.clear();

					ChannelItem recommenditem = new ChannelItem();
					recommenditem.setId(1);
					recommenditem.setName("推荐");
					recommenditem.setOrderId(0);
					recommenditem.setOneCode("pcode1");
					recommenditem.setChildCode("10");
					recommenditem.setSelected(0);

					ChannelItem attentionitem = new ChannelItem();
					attentionitem.setId(2);
					attentionitem.setName("关注");
					attentionitem.setOrderId(1);
					attentionitem.setSelected(1);
					attentionitem.setOneCode("pcode2");
					attentionitem.setChildCode("11");
					
					userChannelList.add(recommenditem);
					userChannelList.add(attentionitem);

					// Member tabs are the two fixed entries followed by each row of data.Rows;
					// rows carry only name, child code and an id equal to their row index. There
					// is no "最新" tab on this path.
					Map<String, Object> dataMap = (Map<String, Object>) userTopicResult
							.get("data");
					List<Object> dataRows = (List<Object>) dataMap.get("Rows");
					for (int i = 0; i < dataRows.size(); i++) {

						Map<String, Object> objectMap = (Map<String, Object>) dataRows
								.get(i);
						ChannelItem navigation = new ChannelItem();
						navigation.setName(StringUtils.toString(objectMap
								.get("categoryname")));
						navigation
								.setChildCode(StringUtils.toString(objectMap
										.get("categoryccode")));
						navigation.setId(i);
						userChannelList.add(navigation);
					}
					// The stored list is replaced first, then pages are built before tabs from the
					// same list.
					commonTools.deleteUserTopicSortDate();
					commonTools.addUserTopicSortDate(userChannelList);
					initFragment();
					initTabColumn();

				}
			} else {
				// No reply: falls back to the three fixed tabs, saves them and tells the user the
				// network is unavailable.
				userChannelList.clear();

				ChannelItem recommenditem = new ChannelItem();
				recommenditem.setId(1);
				recommenditem.setName("推荐");
				recommenditem.setOrderId(0);
				recommenditem.setOneCode("pcode1");
				recommenditem.setChildCode("10");
				recommenditem.setSelected(0);

				ChannelItem attentionitem = new ChannelItem();
				attentionitem.setId(2);
				attentionitem.setName("关注");
				attentionitem.setOrderId(1);
				attentionitem.setSelected(1);
				attentionitem.setOneCode("pcode2");
				attentionitem.setChildCode("11");
				
				ChannelItem attention = new ChannelItem();
				attention.setId(3);
				attention.setName("最新");
				attention.setOrderId(2);
				attention.setSelected(2);
				attention.setOneCode("pcode3");
				attention.setChildCode("12");
				
				userChannelList.add(recommenditem);
				userChannelList.add(attentionitem);
				userChannelList.add(attention);
				
				commonTools.deleteUserTopicSortDate();
				commonTools.addUserTopicSortDate(userChannelList);
				
				initFragment();
				initTabColumn();
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void noUserTopicResultHandle() {

		try {
			if (noUserTopicResult != null && !"".equals(noUserTopicResult)) {
				// Same flow as the member result, except the public list keeps "最新" as a third
				// fixed tab, and each row also gets orderId 1 and selected 1.
				if ("1".equals(noUserTopicResult.get("code"))) {

					userChannelList.clear();

					ChannelItem recommenditem = new ChannelItem();
					recommenditem.setId(1);
					recommenditem.setName("推荐");
					recommenditem.setOrderId(0);
					recommenditem.setOneCode("pcode1");
					recommenditem.setChildCode("10");
					recommenditem.setSelected(0);

					ChannelItem attentionitem = new ChannelItem();
					attentionitem.setId(2);
					attentionitem.setName("关注");
					attentionitem.setOrderId(1);
					attentionitem.setSelected(1);
					attentionitem.setOneCode("pcode2");
					attentionitem.setChildCode("11");
					
					ChannelItem attention = new ChannelItem();
					attention.setId(3);
					attention.setName("最新");
					attention.setOrderId(2);
					attention.setSelected(2);
					attention.setOneCode("pcode3");
					attention.setChildCode("12");
					
					userChannelList.add(recommenditem);
					userChannelList.add(attentionitem);
					userChannelList.add(attention);

					Map<String, Object> dataMap = (Map<String, Object>) noUserTopicResult
							.get("data");
					List<Object> dataRows = (List<Object>) dataMap.get("Rows");
					for (int i = 0; i < dataRows.size(); i++) {

						Map<String, Object> objectMap = (Map<String, Object>) dataRows
								.get(i);
						ChannelItem navigation = new ChannelItem();
						navigation.setName(StringUtils.toString(objectMap
								.get("categoryname")));
						navigation
								.setChildCode(StringUtils.toString(objectMap
										.get("categoryccode")));
						navigation.setOrderId(1);
						navigation.setSelected(1);
						navigation.setId(i);
						userChannelList.add(navigation);
					}
					// Replacing the stored list means the next signed-out visit reads these tabs
					// from storage unless only fixed tabs remain.
					commonTools.deleteUserTopicSortDate();
					commonTools.addUserTopicSortDate(userChannelList);
					initFragment();
					initTabColumn();

				}
			} else {
				// Null reply: stores the three fixed tabs, so the next signed-out visit sees a
				// three-entry list ending in "pcode3" and fetches again.
				userChannelList.clear();

				ChannelItem recommenditem = new ChannelItem();
				recommenditem.setId(1);
				recommenditem.setName("推荐");
				recommenditem.setOrderId(0);
				recommenditem.setOneCode("pcode1");
				recommenditem.setChildCode("10");
				recommenditem.setSelected(0);

				ChannelItem attentionitem = new ChannelItem();
				attentionitem.setId(2);
				attentionitem.setName("关注");
				attentionitem.setOrderId(1);
				attentionitem.setSelected(1);
				attentionitem.setOneCode("pcode2");
				attentionitem.setChildCode("11");
				
				ChannelItem attention = new ChannelItem();
				attention.setId(3);
				attention.setName("最新");
				attention.setOrderId(2);
				attention.setSelected(2);
				attention.setOneCode("pcode3");
				attention.setChildCode("12");
				
				userChannelList.add(recommenditem);
				userChannelList.add(attentionitem);
				userChannelList.add(attention);
				
				commonTools.deleteUserTopicSortDate();
				commonTools.addUserTopicSortDate(userChannelList);
				
				initFragment();
				initTabColumn();
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4099 rebuilds the view; the request code is not checked, so either
		// launched page could trigger it.
		if (resultCode == 4099) {
			setChangelView();
			// Returns to the page shown before the rebuild, since initFragment replaces all pages.
			pager.setCurrentItem(currentItem);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Asks the VM for a collection after teardown; this is only a hint to the runtime.
		System.gc();
	}
}
