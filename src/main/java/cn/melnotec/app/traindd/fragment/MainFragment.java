/*
 * Builds the app's home screen: a rotating banner of recommended items, a flipping strip of hot
 * topics, paged category grids, four module tiles, a list of offline courses and a growth-stage
 * summary. setData starts several GET requests through loadData, and their replies come back to
 * the one handler. The handler's switch stores each reply in its result map and calls the matching
 * ...ResultHandle method, which fills a list and redraws its view. Two repeating cycles share the
 * handler: MSG_CHANGE_PHOTO posts itself again to advance the banner, and a Timer posts
 * FLAG_REQUEST_START_TIMER to flip topics. onResume starts both cycles and onPause stops them. A
 * broadcast receiver rebuilds the category pager when new categories arrive.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.entiy.ModuleIntroduce;
import cn.melnotec.app.entiy.Recommend;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.DownloadService;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CategoryTopicListActivity;
import cn.melnotec.app.traindd.activity.ClubListActivity;
import cn.melnotec.app.traindd.activity.CustomActivity;
import cn.melnotec.app.traindd.activity.FirstEnterClub;
import cn.melnotec.app.traindd.activity.FirstEnterIK;
import cn.melnotec.app.traindd.activity.IncreaseKnowledgeActivity;
import cn.melnotec.app.traindd.activity.MyGrowUpActivity;
import cn.melnotec.app.traindd.activity.NewOfflineExperienceActivity;
import cn.melnotec.app.traindd.activity.PrizeAnswerListActivity;
import cn.melnotec.app.traindd.activity.SearchActivity;
import cn.melnotec.app.traindd.activity.SecondaryMixListActiviy;
import cn.melnotec.app.traindd.activity.SelectCategoryActivity;
import cn.melnotec.app.traindd.activity.SelectCityActivity;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.activity.TopicActivity;
import cn.melnotec.app.traindd.activity.VipDetailActivity;
import cn.melnotec.app.traindd.activity.VipsListActivity;
import cn.melnotec.app.traindd.adapter.CategoryGridViewAdapter;
import cn.melnotec.app.traindd.adapter.ExpressionPagerAdapter;
import cn.melnotec.app.traindd.adapter.MainVipListViewAdapter;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.AnswerEnum;
import cn.melnotec.app.traindd.constant.enums.HomePageRemmendGoEnum;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.animation.SwitchAnimationUtil;
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.NoScrollListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class MainFragment extends BaseFragment {
	private static final String TAG = "MainFragment";
	/**
	 * Request flags double as Message.what codes, so every value here, MSG_CHANGE_PHOTO and
	 * REQUEST_MY_RESULT_HANDLE must stay distinct or two cases in the handler switch would
	 * collide.
	 */
	private static final int FLAG_REQUEST_TOPIC_LIST = 13;// 热门话题
	private static final int FLAG_REQUEST_START_TIMER = 3;// 热门话题
	private static final int FLAG_REQUEST_OFFLINE_LIST = 14;// 线下体验
	private static final int FLAG_REQUEST_MYGROWUP = 15;// 我的成长线
	private static final int FLAG_REQUEST_MODULEINTRODUCE_LIST = 12;// 模块说明
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 10;// 推荐活动列表
	public static final int REQUEST_MY_RESULT_HANDLE = 16;

	@ViewInject(R.id.ll_main_serach)
	private LinearLayout llSearch; // 搜索
	@ViewInject(R.id.vp_main_recommend)
	private ViewPager vpRecommend; // 推荐内容viewpager
	@ViewInject(R.id.ll_main_recommend)
	private LinearLayout llRecommend; // 推荐内容point
	@ViewInject(R.id.ll_main_topic)
	private LinearLayout llTopic; // 热门话题和地区标签
	@ViewInject(R.id.vf_topic)
	private ViewFlipper vfTopic; // 热门话题
	@ViewInject(R.id.tv_main_city)
	private TextView tvCity; // 城市名称
	@ViewInject(R.id.fl_main_hot)
	private LinearLayout llMainHot; // 话题和宝贝成长线标题
	@ViewInject(R.id.ll_main_child)
	private LinearLayout llMainChild; // 宝贝成长
	@ViewInject(R.id.ll_my_growup)
	private LinearLayout llGrowUp; // 成长线

	@ViewInject(R.id.lv_main_vip_offline)
	private NoScrollListView lvVipOffline; // 推荐的vip线下体验课
	@ViewInject(R.id.tv_my_growup)
	private TextView tvGrowUp; // 成长条件信息
	@ViewInject(R.id.tv_newanwser)
	private TextView tvNewAnwser; // 推荐的最新问答
	@ViewInject(R.id.iv_main_category)
	private ImageView ivCategory; // 分类
	@ViewInject(R.id.vp_categoty_viewpager)
	private ViewPager vpCategory; // 全部分类
	@ViewInject(R.id.ll_main_categoty_point)
	private LinearLayout llCategory; // 全部分类 标识
	@ViewInject(R.id.ic_main_category)
	private RelativeLayout rlView; // 分类父控件
	@ViewInject(R.id.fl_gridview)
	private LinearLayout flView; // 分类显示内容

	@ViewInject(R.id.iv_main_club)
	private ImageView ivMainClub;
	@ViewInject(R.id.iv_main_ik)
	private ImageView ivMainIk;
	@ViewInject(R.id.iv_main_offline)
	private ImageView ivMainOffline;
	@ViewInject(R.id.iv_main_custom)
	private ImageView ivMainCustom;
	@ViewInject(R.id.ic_main_recommend)
	private View recommendView;
	@ViewInject(R.id.rl_header)
	private RelativeLayout rlTitleView;

	private List<Recommend> recommends;// 推荐内容
	private List<ModuleIntroduce> moduleIntroduceList;// 底部模块介绍集合
	private List<Vip> vipLists; // vip线下体验课
	private List<Topic> topicList; // 热门话题

	private Map<String, Object> recommentResult;// 获取推荐信息
	private Map<String, Object> moduleintroduceResult;// 获取首页模块介绍信息

	private Map<String, Object> offlineListResult;// 获取线下体验课
	private Map<String, Object> topicListResult;// 获取热门话题
	private Map<String, Object> mygrowupResult;// 获取我的成长线
	private Map<String, Object> myMessageResult;// 获取个人信息
	private List<ImageView> views;// 推荐内容图片集合
	private List<ImageView> dots;// 推荐内容点集合
	/**
	 * Index of the banner dot now marked as current; setCurrentDot compares against it to move the
	 * mark.
	 */
	private int currentIndex = 0; // 当前页索引

	/**
	 * Delay and interval, in milliseconds, of the topic flipper timer.
	 */
	private static final int period = 3000;
	/**
	 * Next banner page the MSG_CHANGE_PHOTO tick will show; the banner's page listener also
	 * overwrites it, so a manual swipe changes where the rotation continues.
	 */
	private int current = 0; // 广告轮播第几张
	/**
	 * Number of category grid pages, set by initCategoryViewPaper and bounding the loop in
	 * CategoryPageChangeListener.
	 */
	private int page = 0; // 得到当前页数
	private static final int MSG_CHANGE_PHOTO = 11;
	private static final int PHOTO_CHANGE_TIME = 3000;
	private MainVipListViewAdapter vipAdapter;
	/**
	 * Built by showCategory as the stored first-level categories plus one appended entry; the grid
	 * click handler recognises that last entry and opens SelectCategoryActivity.
	 */
	private List<CommonSelect> pSortList; // 分类父栏目集合【末尾为全部分类】
	/**
	 * Category page indicators, one per page, added only when there is more than one page.
	 */
	private List<ImageView> points;
	private String newAnwserId;
	// 获取分类
	private CommonBiz commonBiz;
	private List<CommonSelect> oneCategory;
	/**
	 * First profile row from the member-detail reply, kept after myMessageResultHandle copies its
	 * fields into biz.
	 */
	private Map<String, Object> item;

	// 接受分类更新通知
	private InnerReceiver receiver;
	private Timer timer;

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the fragment,
	 * and every reply and tick is handled there; this is why the Timer thread posts to it instead
	 * of touching vfTopic itself. Each case catches its own exceptions so one bad reply cannot
	 * stop later messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_RECOMMENT_LIST:
					recommentResult = (Map<String, Object>) msg.obj;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
				case FLAG_REQUEST_MODULEINTRODUCE_LIST:
					moduleintroduceResult = (Map<String, Object>) msg.obj;
					if (moduleintroduceResult != null) {
						LogUtil.i(TAG, "11" + moduleintroduceResult.toString());
					}
					moduleintroduceResultHandle();
					break;
				case FLAG_REQUEST_TOPIC_LIST:
					topicListResult = (Map<String, Object>) msg.obj;
					if (topicListResult != null) {
						LogUtil.i(TAG, "11" + topicListResult.toString());
					}
					topicListResultHandle();
					break;
				case FLAG_REQUEST_OFFLINE_LIST:
					offlineListResult = (Map<String, Object>) msg.obj;
					if (offlineListResult != null) {
						LogUtil.i(TAG, "11" + offlineListResult.toString());
					}
					offlineListResultHandle();
					break;
				case FLAG_REQUEST_MYGROWUP:
					mygrowupResult = (Map<String, Object>) msg.obj;
					if (mygrowupResult != null) {
						LogUtil.i(TAG, "11" + mygrowupResult.toString());
					}
					myGrowUpResultHandle();
					break;

				case MSG_CHANGE_PHOTO:
					// Shows page current, then advances it; once current reaches views.size() it
					// wraps to page 0. With three pages the ticks show 0, 1, 2 and then 0 again.
					if (current < views.size()) {
						vpRecommend.setCurrentItem(current++);
					} else {
						current = 0;
						vpRecommend.setCurrentItem(0);
					}
					// Re-posting on every tick keeps one self-sustaining chain running; onPause's
					// removeMessages is what ends it.
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);

					break;

				case REQUEST_MY_RESULT_HANDLE:
					myMessageResult = (Map<String, Object>) msg.obj;
					if (myMessageResult != null) {
						LogUtil.i(TAG, "myResult" + myMessageResult.toString());
					}
					myMessageResultHandle();
					break;
				case FLAG_REQUEST_START_TIMER:
					// Runs every period ms from the Timer and moves the flipper to the next topic
					// TextView with the up/down animations.
					vfTopic.setInAnimation(context,
							R.anim.main_topic_transition_up);
					vfTopic.setOutAnimation(context,
							R.anim.main_topic_transition_down);
					vfTopic.showNext();
					break;

				default:
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	class CategoryPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Enables only the indicator of the selected page and disables the rest; here an enabled
		 * point marks the current page, the reverse of the banner dots.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < page; i++) {
				if (i == arg0) {// 当前页
					points.get(i).setEnabled(true);
				} else {
					points.get(i).setEnabled(false);
				}

			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// setData and addListeners use the @ViewInject fields and thisView, so they run after
			// the layout is inflated and init is called.
			thisView = inflater.inflate(R.layout.fragment_main, container,
					false);
			init();
			setData();
			addListeners();
			// Registered after setData so that a category broadcast always finds commonBiz and the
			// pager already set up; onDestroy unregisters it.
			receiver = new InnerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.category");
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so a city chosen in SelectCityActivity shows on return.
		tvCity.setText(biz.getCityname());
		// Restarts the banner rotation that onPause stopped, but only when the pager has more than
		// one child page.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, 3000);
		}
		startTimer();
		// The profile and growth-line requests are repeated on each resume; showGrow paints the
		// stored values at once and again once the profile reply arrives.
		loadData(REQUEST_MY_RESULT_HANDLE);
		loadData(FLAG_REQUEST_MYGROWUP);
		showGrow();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes every pending banner tick, so no ticks run while the fragment is paused.
		handler.removeMessages(MSG_CHANGE_PHOTO);
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so it is dropped to null so that
			// startTimer builds a fresh one on the next resume.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void setData() {
		try {

			// Seeds the banner with one Recommend that has no icon set, so updateRecomment draws a
			// single page showing recommend_default until real data replaces it.
			recommends = new ArrayList<Recommend>();
			moduleIntroduceList = new ArrayList<ModuleIntroduce>();
			// 添加一个空对象用于默认显示
			Recommend recommend = new Recommend();
			recommends.add(recommend);
			updateRecomment();

			// 动态改变父控件高度
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The display width goes through px2dip, is halved with integer division, and goes
			// back through dip2px as llMainHot's height, so that block's height follows the screen
			// width rather than a fixed layout value.
			int height = DensityUtil.px2dip(context, wm.getDefaultDisplay()
					.getWidth()) / 2;
			LogUtil.i(TAG, "屏幕宽度的一半：" + height);
			LogUtil.i(TAG, "屏幕宽度：" + wm.getDefaultDisplay().getWidth());
			LogUtil.i(TAG,
					"屏幕宽度：" + DensityUtil.px2dip(context, wm.getDefaultDisplay()
							.getWidth()));
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, DensityUtil.dip2px(context,
							height));
			llMainHot.setLayoutParams(params);
			// Kept hidden until topicListResultHandle has topics to show.
			vfTopic.setVisibility(View.GONE);
			// The four requests are sent before the lists below are created; this works because
			// replies are handled through handler on this same thread, only after setData has
			// returned.
			loadData(FLAG_REQUEST_RECOMMENT_LIST);
			loadData(FLAG_REQUEST_MODULEINTRODUCE_LIST);
			loadData(FLAG_REQUEST_OFFLINE_LIST);
			loadData(FLAG_REQUEST_TOPIC_LIST);

			// 线下体验课
			vipLists = new ArrayList<Vip>();
			topicList = new ArrayList<Topic>();
			vipAdapter = new MainVipListViewAdapter(context, vipLists);
			lvVipOffline.setAdapter(vipAdapter);

			// 得到分类
			commonBiz = new CommonBiz(context);
			oneCategory = commonBiz.getOneCategory();
			// Builds the category pager from stored data, or starts a download when none is
			// stored.
			showCategory();
			// The alpha switch animation is only started on API 11 and above.
			if (Build.VERSION.SDK_INT >= 11) {
				SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
				switchAnimationUtil.startAnimation(flView,
						SwitchAnimationUtil.AnimationType.ALPHA);
			}
			showGrow();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		// The null check makes repeated calls harmless: only one timer runs between onResume and
		// onPause. It is a daemon timer, and its first tick comes after period ms.
		if (timer == null) {
			timer = new Timer(true);
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
				}
			};
			timer.schedule(task, period, period);
		}
	}

	/**
	 * 初始化全部分类
	 * 
	 * @param pList
	 */
	private void initCategoryViewPaper(List<CommonSelect> pList) {
		List<View> views = new ArrayList<View>();
		// Pages hold eight categories each, rounded up: 9 entries give 9 / 8 + 1 = 2 pages, and 16
		// give exactly 2.
		if (pList.size() % 8 > 0) {
			page = pList.size() / 8 + 1;
		} else if (pList.size() % 8 == 0) {
			page = pList.size() / 8;
		}
		if (points == null) {
			points = new ArrayList<ImageView>();
		}
		for (int i = 0; i < page; i++) {
			// Indicators are only added for multi-page grids; each starts disabled and the first
			// is enabled after the loop.
			if (page > 1) {
				// 添加子类
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.category_point);
				LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
						DensityUtil.dip2px(context, 8),
						DensityUtil.dip2px(context, 8));
				lpIv.setMargins(DensityUtil.dip2px(context, 3),
						DensityUtil.dip2px(context, 3),
						DensityUtil.dip2px(context, 3),
						DensityUtil.dip2px(context, 3));
				imageView.setLayoutParams(lpIv);
				points.add(imageView);
				llCategory.addView(imageView);
				points.get(i).setEnabled(false);
			}

			View gv = getGridChildView(i);
			views.add(gv);

		}
		if (page > 1) {
			points.get(0).setEnabled(true);
		}

		// Each call builds a new adapter and listener over the views list made here.
		vpCategory.setAdapter(new ExpressionPagerAdapter(views));
		vpCategory.setOnPageChangeListener(new CategoryPageChangeListener());
	}

	private View getGridChildView(int i) {
		// position is the end index, exclusive, of page i in pSortList, so the page covers
		// position - 8 up to position.
		final int position = (i + 1) * 8;
		View view = View.inflate(context, R.layout.category_gridview, null);
		NoScrollGridView gv = (NoScrollGridView) view
				.findViewById(R.id.category_gridview);
		final List<CommonSelect> categorylists = new ArrayList<CommonSelect>();
		// 满一页
		if (position <= pSortList.size()) {
			categorylists.addAll(pSortList.subList((position - 8), position));
		} else {
			categorylists.addAll(pSortList.subList((position - 8),
					pSortList.size()));
		}
		final CategoryGridViewAdapter categoryGridViewAdapter = new CategoryGridViewAdapter(
				context, categorylists);
		gv.setAdapter(categoryGridViewAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 最后一项 表示【全部分类】
					if (pSortList.get(pSortList.size() - 1).getKey()
							.equals(categoryGridViewAdapter.getItem(position)
									.getKey())
							&& pSortList.get(pSortList.size() - 1).getValue()
									.equals(categoryGridViewAdapter
											.getItem(position).getValue())) {
						enterPage(SelectCategoryActivity.class);
					} else {
						// 进入分类列表
						Bundle bundle = new Bundle();
						bundle.putString("categorypcode",
								categoryGridViewAdapter.getItem(position)
										.getKey());
						enterPage(SecondaryMixListActiviy.class, bundle);
					}
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		});
		return view;
	}

	/**
	 * 显示分类信息
	 */
	private void showCategory() {
		// The appended entry makes pSortList at least two long here, so at least one page is
		// always built.
		if (oneCategory != null && oneCategory.size() > 0) {
			pSortList = new ArrayList<CommonSelect>();
			CommonSelect category = new CommonSelect();
			// 表示【全部分类】
			category.setKey("");
			category.setValue("全部分类");
			pSortList.addAll(oneCategory);
			pSortList.add(category);
			initCategoryViewPaper(pSortList);
		} else {
			// 重新下载更新分类
			Intent intent = new Intent(context, DownloadService.class);
			Bundle initValues = new Bundle();
			initValues.putBoolean("category", true);
			initValues.putInt("categoryVersion", biz.getCategoryVersion());
			intent.putExtra("initValues", initValues);
			context.startService(intent);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 分类
			ivCategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(SelectCategoryActivity.class);
				}
			});

			tvCity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(SelectCityActivity.class);
				}
			});
			vpRecommend.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					setCurrentDot(arg0);
					// Keeps the rotation position in step with swipes, so the next tick continues
					// from the page the user chose.
					current = vpRecommend.getCurrentItem();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			llSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					enterPage(SearchActivity.class, bundle);
				}
			});
			llTopic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(TopicActivity.class);
				}
			});
			llMainChild.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(MyGrowUpActivity.class, null);
				}
			});
			llGrowUp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(MyGrowUpActivity.class);
				}
			});

			lvVipOffline.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					Vip v = vipAdapter.getItem(position);

					// The item's opttype chooses the target screen; each branch fills the bundle
					// keys that screen reads, and any unmatched opttype falls through to the VIP
					// detail page.
					if (HomePageRemmendGoEnum.START_KONWLEDGE.getVal() == v
							.getOpttype()) {
						bundle.putString("cname", v.getCategorynames());
						bundle.putInt("page", AnswerEnum.SUBJECT.getVal());
						bundle.putString("ccode", v.getCategoryccode());
						bundle.putString("sharecontent", v.getContentDesc());
						enterPage(StartAnswerActivity.class, bundle);
					} else if (HomePageRemmendGoEnum.PRIZE_LIST.getVal() == v
							.getOpttype()) {
						bundle.putString("ids", v.getIds());
						bundle.putString("title", v.getContent());
						enterPage(PrizeAnswerListActivity.class, bundle);
					} else if (HomePageRemmendGoEnum.SUBJECT_LIST.getVal() == v
							.getOpttype()) {
						Bundle bundle1 = new Bundle();
						bundle1.putString("ids", v.getIds());
						bundle1.putString("title", v.getContent());
						enterPage(CategoryTopicListActivity.class, bundle1);
					} else if (HomePageRemmendGoEnum.VIP_LIST.getVal() == v
							.getOpttype()) {
						bundle = new Bundle();
						bundle.putString("frompage", "2");
						bundle.putString("ids", v.getIds());
						bundle.putString("title", v.getContent());
						enterPage(VipsListActivity.class, bundle);
					} else {
						bundle.putString("vipId", v.getId());
						bundle.putString("clubId", v.getClubid());
						bundle.putString("form", "1");
						enterPage(VipDetailActivity.class, bundle);
					}
				}
			});
			ivMainClub.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					boolean isFirstLoad = false;
					boolean isVersionChange = false;
					// The intro screen is shown on first use or when the stored version code
					// differs from the installed one; this listener only reads those values and
					// never updates them.
					isFirstLoad = biz.getFirstClub();
					int currentVersion = biz.getVersionCode();
					int newVersion = Tools.getVersionCode(context);
					if (currentVersion != newVersion) {// 版本变化
						isVersionChange = true;
					}
					if (isFirstLoad || isVersionChange) {
						enterPage(FirstEnterClub.class);
					} else {
						enterPage(ClubListActivity.class);
					}
				}
			});
			ivMainIk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isFirstLoad = false;
					boolean isVersionChange = false;
					isFirstLoad = biz.getFirstIK();
					int currentVersion = biz.getVersionCode();
					int newVersion = Tools.getVersionCode(context);
					if (currentVersion != newVersion) {// 版本变化
						isVersionChange = true;
					}
					if (isFirstLoad || isVersionChange) {
						enterPage(FirstEnterIK.class);
					} else {
						enterPage(IncreaseKnowledgeActivity.class);
					}
				}
			});
			ivMainOffline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(NewOfflineExperienceActivity.class);
				}
			});
			ivMainCustom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(CustomActivity.class);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 根据网络请求加载对应数据
	 * 
	 * @param flag
	 *            网络请求标志
	 */
	private void loadData(final int flag) {
		try {
			// Each request gets its own HttpUtils and its own cache expiry; the callback carries
			// flag, which the handler switch reads back as msg.what with the reply map in msg.obj.
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(5 * 1000);
			switch (flag) {
			case FLAG_REQUEST_RECOMMENT_LIST:
				RequestParams paramsRecomment = RequestUtils
						.getRequestParams();
				paramsRecomment.addQueryStringParameter("type", "2");
				http.send(HttpMethod.GET,
						RequestConstant.baseUrl + "common/findPubthemeList.do",
						paramsRecomment, new MyHttpRequestCallBack(handler,
								flag));
				break;
			case FLAG_REQUEST_MODULEINTRODUCE_LIST:
				RequestParams paramsModuleintroduceLalist = RequestUtils
						.getRequestParams();
				paramsModuleintroduceLalist.addQueryStringParameter(
						"versionnum", "1");
				http.send(
						HttpMethod.GET,
						RequestConstant.baseUrl + "common/findModuleintroduceList.do",
						paramsModuleintroduceLalist, new MyHttpRequestCallBack(
								handler, flag));
				break;
			case FLAG_REQUEST_TOPIC_LIST:
				RequestParams paramsTopicList = RequestUtils.getRequestParams();
				paramsTopicList.addQueryStringParameter("order", "4");
				// 分页数据
				paramsTopicList.addQueryStringParameter("pageNo", "1");
				paramsTopicList.addQueryStringParameter("PageRows", "5");
				paramsTopicList.addQueryStringParameter("ispub", "1");
				paramsTopicList.addQueryStringParameter("pubtype", "0");
				http.send(
						HttpMethod.GET,
						RequestConstant.baseUrl + "raiders/findSearchRaidersList.do",
						paramsTopicList, new MyHttpRequestCallBack(handler,
								flag));
				break;
			case FLAG_REQUEST_OFFLINE_LIST:
				RequestParams paramsOffline = RequestUtils.getRequestParams();
				paramsOffline.addQueryStringParameter("opttype", "17");
				http.send(HttpMethod.GET,
						RequestConstant.REQUEST_HOLIDAY_DESCRIPTION,
						paramsOffline, new MyHttpRequestCallBack(handler, flag));
				break;
			case FLAG_REQUEST_MYGROWUP:
				RequestParams paramsGrowUp = RequestUtils.getRequestParams();
				// The growth-line and profile requests use a shorter cache expiry than the others.
				http.configCurrentHttpCacheExpiry(2 * 1000);
				// Birthday and sex are read from biz when the request is sent, so values saved by
				// a later profile reply only affect the next request.
				String birthday = StringUtils.toString(biz.getGrowBirthday());
				String sex = StringUtils.toString(biz.getGrowSex());
				paramsGrowUp.addQueryStringParameter("birthday", birthday);
				paramsGrowUp.addQueryStringParameter("sex", sex);
				paramsGrowUp.addQueryStringParameter("pageRows", "1");
				paramsGrowUp.addQueryStringParameter("data_type", "1");
				http.send(HttpMethod.GET,
						RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",
						paramsGrowUp, new MyHttpRequestCallBack(handler, flag));
				break;

			case REQUEST_MY_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(2 * 1000);
				RequestParams myResultParams = RequestUtils.getRequestParams();
				myResultParams.addQueryStringParameter("ucode", biz.getUcode());
				http.send(HttpMethod.GET,
						RequestConstant.baseUrl + "members/findMemberDetail.do",
						myResultParams, new MyHttpRequestCallBack(handler,
								flag));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 个人信息
	 */
	protected void myMessageResultHandle() {
		try {
			// Replies are used only when code is "1"; the rows are read from data.Rows.
			if (myMessageResult == null || "".equals(myMessageResult)
					|| !"1".equals(myMessageResult.get("code"))) {
				return;
			}
			List rows = (List) ((Map) myMessageResult.get("data")).get("Rows");
			if (rows != null && rows.size() > 0) {
				// Only the first row is used; its fields are saved to biz and showGrow redraws the
				// summary from them.
				item = (Map<String, Object>) rows.get(0);
				String myBirthday = StringUtils.toString(item.get("birthday"));
				String mySex = StringUtils.toString(item.get("sex"));
				String childBirthday = StringUtils.toString(item
						.get("childbirthday"));
				String childSex = StringUtils.toString(item.get("childsex"));
				String grow_flag = StringUtils.toString(item.get("grow_flag"));
				biz.setMySex(mySex + "");
				biz.setMyBirthday(myBirthday);
				biz.setChildBirthday(childBirthday);
				biz.setChildSex(childSex + "");
				biz.setGrowFlag(grow_flag);
				showGrow();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 返回推荐内容列表
	 */
	private void recommentResultHandle() {
		try {
			// Any missing reply or a code other than "1" leaves the current banner, placeholder
			// included, untouched.
			if (recommentResult == null || "".equals(recommentResult)
					|| !"1".equals(recommentResult.get("code"))) {
				return;
			}
			if (recommentResult != null) {
				List rows = (List) ((Map) recommentResult.get("data"))
						.get("Rows");
				// The list is cleared only when rows came back, so an empty reply keeps the
				// existing banner.
				if (rows.size() > 0) {
					recommends.clear();
				}
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> item = (Map<String, Object>) rows
							.get(i);
					Recommend recommend = new Recommend();
					recommend.setId(StringUtils.toString(item.get("id")));
					recommend.setName(StringUtils.toString(item.get("name")));
					String a = StringUtils.toString(item.get("name"));
					LogUtil.i(TAG, "name---" + a);
					recommend.setIcon(StringUtils.toString(item.get("icon")));
					recommend.setDescribe(StringUtils.toString(item
							.get("descript")));
					recommend.setUrl(StringUtils.toString(item.get("url")));
					recommends.add(recommend);
				}
				LogUtil.i(TAG, "推荐广告数量：" + recommends.size());
				// Rebuilding the pages and dots also posts a banner tick when the pager has more
				// than one child page.
				if (recommends.size() > 0) {
					updateRecomment();
				}

			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 首页模块介绍信息
	 */
	private void moduleintroduceResultHandle() {
		try {
			// With no reply, showIntroduce still runs over whatever moduleIntroduceList already
			// holds; an empty list leaves the tiles' layout images in place.
			if (moduleintroduceResult == null || "".equals(moduleintroduceResult)) {
				showIntroduce();
				return;
			}
			if ("1".equals(moduleintroduceResult.get("code"))) {
				List rows = (List) ((Map) moduleintroduceResult.get("data"))
						.get("Rows");
				if (rows.size() > 0) {
					moduleIntroduceList.clear();
				}
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> item = (Map<String, Object>) rows
							.get(i);
					ModuleIntroduce moduleIntroduce = new ModuleIntroduce();
					moduleIntroduce.setObjtype(StringUtils.toString(item
							.get("objtype")));
					moduleIntroduce.setContent(StringUtils.toString(item
							.get("content")));
					moduleIntroduce.setIcon(StringUtils.toString(item
							.get("icon")));
					moduleIntroduceList.add(moduleIntroduce);
				}
				showIntroduce();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示热门话题
	 */
	private void topicListResultHandle() {

		try {

			// No reply hides the flipper; a non-"1" code hides it in the else branch below.
			if (topicListResult == null || "".equals(topicListResult)) {
				vfTopic.setVisibility(View.GONE);
				return;
			}
			if ("1".equals(topicListResult.get("code"))) {
				List rows = (List) ((Map) topicListResult.get("data"))
						.get("Rows");
				if (rows.size() > 0) {
					topicListResult.clear();
				}
				// Titles are appended to topicList, and one single-line, centred TextView per
				// topic is added to the flipper, which the timer then cycles through.
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> item = (Map<String, Object>) rows
							.get(i);
					Topic topic = new Topic();
					topic.setTitle(StringUtils.toString(item.get("title")));
					topicList.add(topic);
				}
				if (topicList != null) {
					vfTopic.setVisibility(View.VISIBLE);
					for (int i = 0; i < topicList.size(); i++) {
						TextView textView = new TextView(context);
						LayoutParams params  = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						textView.setLayoutParams(params);
						textView.setEllipsize(TextUtils.TruncateAt.END);
						textView.setSingleLine(true);
						textView.setGravity(Gravity.CENTER);
						textView.setPadding(0, DensityUtil.dip2px(context, 10), 0,
								DensityUtil.dip2px(context, 10));
						textView.setTextColor(getResources().getColor(
								R.color.color_333333));
						textView.setTextSize(16);
						textView.setText(topicList.get(i).getTitle());
						vfTopic.addView(textView);
					}
					return;
				}
				vfTopic.setVisibility(View.GONE);
				return;
			} else {
				vfTopic.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 返回vip列表
	 */
	private void offlineListResultHandle() {
		try {
			// No reply hides the course list; a reply with a code other than "1" leaves its
			// visibility unchanged.
			if (offlineListResult == null || "".equals(offlineListResult)) {
				lvVipOffline.setVisibility(View.GONE);
				return;
			}
			if ("1".equals(offlineListResult.get("code"))) {
				lvVipOffline.setVisibility(View.VISIBLE);
				List rows = (List) ((Map) offlineListResult.get("data"))
						.get("Rows");
				if (rows.size() > 0) {
					offlineListResult.clear();
				}
				// Each row becomes a Vip; objid fills both id and ids because the click handler
				// reads id for the detail page and ids for list pages.
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> item = (Map<String, Object>) rows
							.get(i);
					Vip vip = new Vip();
					vip.setId(StringUtils.toString(item.get("objid")));
					vip.setIcon(StringUtils.toString(item.get("icon")));
					vip.setClubid(StringUtils.toString(item.get("clubsid")));
					vip.setOpttype(StringUtils.toInt(item.get("opttype")));
					vip.setCategorynames(StringUtils.toString(item
							.get("categorynames")));
					vip.setCategoryccode(StringUtils.toString(item
							.get("categoryccode")));
					vip.setContentDesc(StringUtils.toString(item
							.get("content_desc")));
					vip.setContent(StringUtils.toString(item.get("content")));
					vip.setIds(StringUtils.toString(item.get("objid")));
					vipLists.add(vip);
				}
				// The adapter was built over vipLists in setData and is handed the grown list
				// here.
				vipAdapter.updateData(vipLists);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 成长线
	 */
	protected void myGrowUpResultHandle() {
		try {
			// Only the first row of a successful reply is shown, as the recommended question
			// title.
			if (mygrowupResult == null || "".equals(mygrowupResult)
					|| !"1".equals(mygrowupResult.get("code"))) {
				return;
			}
			List rows = (List) ((Map) mygrowupResult.get("data")).get("Rows");
			if (rows != null && rows.size() > 0) {
				Map<String, Object> dateMap = (Map<String, Object>) rows.get(0);
				showRemmendQuestion(dateMap);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示推荐的最新问答
	 */
	private void showRemmendQuestion(Map<String, Object> item) {
		final String title = StringUtils.toString(item.get("title"));
		// Kept for later use; nothing in this class reads it yet.
		newAnwserId = StringUtils.toString(item.get("id"));
		tvNewAnwser.setText(title);
	}

	// 成长
	private void showGrow() {
		final String childbirthday = StringUtils.toString(biz
				.getGrowBirthday());
		final int childsex = StringUtils.toInt(biz.getGrowSex());
		String showStr = "";
		// A prefix is added only when grow flag is "1": mySex "1" gives "宝爸 " and "2" gives "宝妈 ".
		// Then the child's sex string and age are appended, for example "宝妈 " + getSexStr + "  " +
		// getAge. Flag "0" replaces the whole text with the prompt.
		if ("1".equals(biz.getGrowFlag())) {
			if ("1".equals(biz.getMySex())) {
				showStr = "宝爸 ";
			} else if ("2".equals(biz.getMySex())) {
				showStr = "宝妈 ";
			}
		}
		// 性别
		showStr += (StringUtils.getSexStr(childsex))
		// 日期
				+ "  " + (StringUtils.getAge(childbirthday));
		tvGrowUp.setText(showStr);
		if ("0".equals(biz.getGrowFlag())) {
			tvGrowUp.setText("请完善成长信息");
		}
	}

	/**
	 * 显示首页模块介绍信息
	 */
	private void showIntroduce() {
		// Each tile gets its own options, so a missing, empty or failed icon falls back to that
		// tile's own bundled drawable.
		DisplayImageOptions options = null;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_main_club)
				.showImageForEmptyUri(R.drawable.iv_main_club)
				.showImageOnFail(R.drawable.iv_main_club).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		DisplayImageOptions optionsIk = null;
		optionsIk = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_main_ik)
				.showImageForEmptyUri(R.drawable.iv_main_ik)
				.showImageOnFail(R.drawable.iv_main_ik).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		DisplayImageOptions optionsOffline = null;
		optionsOffline = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_main_offline)
				.showImageForEmptyUri(R.drawable.iv_main_offline)
				.showImageOnFail(R.drawable.iv_main_offline).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		DisplayImageOptions optionsCustom = null;
		optionsCustom = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_main_custom)
				.showImageForEmptyUri(R.drawable.iv_main_custom)
				.showImageOnFail(R.drawable.iv_main_custom).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		if (moduleIntroduceList != null && moduleIntroduceList.size() > 0) {
			// Each entry loads its icon into the tile chosen by objtype; a later entry with the
			// same objtype replaces an earlier one, and other objtypes are ignored.
			for (int i = 0; i < moduleIntroduceList.size(); i++) {
				// 2:学习圈，3：求知录，4：线下体验，5：私人订制
				if ("2".equals(moduleIntroduceList.get(i).getObjtype())) {
					imageLoader.displayImage(moduleIntroduceList.get(i)
							.getIcon(), ivMainClub, options);
				} else if ("3".equals(moduleIntroduceList.get(i).getObjtype())) {
					imageLoader.displayImage(moduleIntroduceList.get(i)
							.getIcon(), ivMainIk, optionsIk);
				} else if ("4".equals(moduleIntroduceList.get(i).getObjtype())) {
					imageLoader.displayImage(moduleIntroduceList.get(i)
							.getIcon(), ivMainOffline, optionsOffline);
				} else if ("5".equals(moduleIntroduceList.get(i).getObjtype())) {
					imageLoader.displayImage(moduleIntroduceList.get(i)
							.getIcon(), ivMainCustom, optionsCustom);

				}
			}
		}
	}

	/**
	 * 更新推荐内容
	 */
	private void updateRecomment() {
		recommendView.setVisibility(View.VISIBLE);
		// The page and dot lists are reused and emptied, and old dots are removed from llRecommend
		// first, so that each rebuild leaves one dot per recommend.
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}
		if (dots == null) {
			dots = new ArrayList<ImageView>();
		} else {
			for (int i = 0; i < dots.size(); i++) {
				llRecommend.removeView(dots.get(i));
			}
			dots.clear();
		}

		DisplayImageOptions options = null;
		// 使用异步加载图片
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default)
				.showImageForEmptyUri(R.drawable.recommend_default)
				.showImageOnFail(R.drawable.recommend_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		for (int i = 0; i < recommends.size(); i++) {
			// j is copied into a final local so each click listener keeps its own index into
			// recommends.
			final int j = i;
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			imageView.setLayoutParams(lpIv);
			imageLoader.displayImage(recommends.get(i).getIcon(), imageView,
					options);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pages without a URL, such as the placeholder, do nothing when tapped; others
					// open the browser with the icon, description and name as share data.
					if (!StringUtils.isEmpty(recommends.get(j).getUrl())) {
						Bundle initValues = new Bundle();
						initValues.putString("icon", recommends.get(j)
								.getIcon());
						initValues.putString("shareText", recommends.get(j)
								.getDescribe());
						initValues.putString("shareTitle", recommends.get(j)
								.getName());
						enterBrowserPage(initValues, recommends.get(j).getUrl());
					}
				}
			});
			views.add(imageView);
			ImageView imageView2 = new ImageView(context);
			imageView2.setScaleType(ScaleType.CENTER_INSIDE);
			imageView2.setImageResource(R.drawable.dot);
			LinearLayout.LayoutParams lpIv2 = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(context, 8),
					DensityUtil.dip2px(context, 8));
			lpIv2.setMargins(DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 3));

			imageView2.setLayoutParams(lpIv2);
			dots.add(imageView2);
			llRecommend.addView(imageView2);
			// All dots start enabled; on the banner, a disabled dot marks the current page.
			dots.get(i).setEnabled(true);

		}
		currentIndex = 0;
		// recommends is never empty here (setData seeds one entry and the reply handler only
		// rebuilds when it has rows), so dot 0 always exists.
		dots.get(currentIndex).setEnabled(false);// 将第一个小点设置为不可用状态
		ViewPagerRecommentAdapter viewPagerAdapter = new ViewPagerRecommentAdapter(
				vpRecommend, views);
		vpRecommend.setAdapter(viewPagerAdapter);// 绑定适配器
		// Starts rotation only when the pager reports more than one child page; a single
		// placeholder page stays still.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, 3000);
		}
	}

	/**
	 * 设置选中状态 position 序号
	 */
	private void setCurrentDot(int position) {
		// Ignores positions outside the page list and re-selection of the current page; otherwise
		// it disables the new dot, re-enables the old one and records the new index.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}

	/**
	 * 广播接受者，用于接受分类更新
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, although the filter registered in onCreateView already
			// admits only this one.
			String action = intent.getAction();
			if ("cn.melnotec.traindd.category".equals(action)) {
				// Re-reads the stored first-level categories and rebuilds the pager, or starts
				// another download if none are stored yet.
				oneCategory = commonBiz.getOneCategory();
				showCategory();
			}
		}
	}
}
