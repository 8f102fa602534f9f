/*
 * Builds a knowledge home screen with a rotating recommendation banner, a hot-content fragment,
 * shortcut icons to answering, publishing and category pages, and two three-slot ranking previews.
 * setData seeds a single-page banner, then fires three asynchronous GET requests whose replies
 * come back through one Handler keyed by request flag. Each reply is parsed into the recommends,
 * todayRankList or totalRankList field and then rendered. The same Handler also drives banner
 * auto-rotation with a delayed self-posted message, which onPause cancels and onResume restarts.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.entiy.Recommend;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.CategoryGOEnum;
import cn.melnotec.app.traindd.fragment.IKHotFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 类名称：IncreaseKnowledgeActivity   <br/>
 * 类描述： 知道涨知识首页   <br/>
 */
public class IncreaseKnowledgeActivity extends BaseBackActivity {

	/**
	 * Log tag passed to LogUtil when the raw result maps and banner count are logged.
	 */
	private final static String TAG = "IncreaseKnowledgeActivity";
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.iv_answer_question)
	private ImageView ivAnswerQuestion;
	@ViewInject(R.id.iv_answer_testpaper)
	private ImageView ivAnswerTestPaper;
	@ViewInject(R.id.iv_see_qlibrary)
	private ImageView ivSeeQlibrary;
	@ViewInject(R.id.iv_publish_question)
	private ImageView ivPublishQuestion;
	@ViewInject(R.id.iv_publish_testpaper)
	private ImageView ivPublishTestpaper;
	@ViewInject(R.id.iv_rank)
	private ImageView ivRank;

	@ViewInject(R.id.vp_main_recommend)
	private ViewPager vpRecommend;
	@ViewInject(R.id.ll_main_recommend)
	private LinearLayout llRecommend;
	/**
	 * Banner pages, rebuilt by updateRecomment; index i shows the icon of recommends.get(i).
	 */
	private List<ImageView> views;
	/**
	 * Page indicator dots, one per banner page, also added as children of llRecommend so they must
	 * be removed from it before being cleared.
	 */
	private List<ImageView> dots;

	private int currentIndex = 0;// 当前轮播页

	private final static int ANSWER__QUERTION = 0;
	private final static int ANSWER__PAPER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before init, setData and addListeners because all three touch views
		// from it; any exception from the chain goes to ExceptionUtil instead of crashing the
		// activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_increase_knowledge);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void setData() {
		tvTitle.setText("涨知识");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_search);

		// The hot list is a separate fragment placed into the fl_ik_hot container, independent of
		// the three requests below.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		IKHotFragment hotFragment = new IKHotFragment();
		fragmentTransaction.add(R.id.fl_ik_hot, hotFragment);
		fragmentTransaction.commit();

		// Seeds one empty Recommend so updateRecomment can build a single placeholder page and dot
		// before the server replies; updateRecomment reads recommends and indexes dots at 0, so
		// this list must exist and be non-empty first.
		recommends = new ArrayList<Recommend>();
		Recommend recommend = new Recommend();
		recommends.add(recommend);

		updateRecomment();

		// Requests are asynchronous and their replies run on this Handler after setData returns,
		// so creating each rank list right after its request is issued still precedes the handler
		// that appends to it.
		loadData(FLAG_REQUEST_RECOMMENT_LIST);
		todayRankList = new ArrayList<Rank>();
		loadData(REQUEST_TODAY_RANK_RESULT_HANDLE);
		totalRankList = new ArrayList<Rank>();
		loadData(REQUEST_TOTAL_RANK_RESULT_HANDLE);

	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			btnRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Type 4 is the only value this screen passes to SearchActivity.
					bundle.putInt("type", 4);
					enterPage(SearchActivity.class, bundle);
				}
			});
			// 答题
			ivAnswerQuestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Direct answering passes page 0 and the ANSWER_QUESTION category mode;
					// frompage 1 marks this screen as the caller, as in the dialog paths below.
					bundle.putInt("page", 0);
					bundle.putInt("categorygoenum",
							CategoryGOEnum.ANSWER_QUESTION.getVal());
					bundle.putInt("frompage", 1);
					enterPage(IKCategoryActivity.class, bundle);
				}
			});

			// 答题团
			ivAnswerTestPaper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The group answering path goes through a confirmation dialog before reaching
					// the category page.
					createAnswerQuestionGOWarroirClubAlertDialog();
				}
			});

			ivSeeQlibrary.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 查看题库分类
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 5);
					enterPage(IKQuestionLibraryActivity.class, bundle);
				}
			});
			ivPublishQuestion.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty ucode from biz is treated as not logged in, so publishing is routed
					// to login instead of the editor.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						enterPage(PublishQuestionActivity.class);
					}
				}
			});

			ivPublishTestpaper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						enterPage(QuestionPaperActivity.class);
					}
				}
			});

			ivRank.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// This icon opens a web page rather than a native screen.
					enterBrowserPage(RequestConstant.wattingUrl);
				}
			});

			// Both ranking cards open IKRankActivity on page 1; only "type" differs, 0 for today
			// and 1 for the total list.
			todayRankView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入原来排行榜界面
					Bundle bundle = new Bundle();
					bundle.putInt("page", 1);
					bundle.putInt("type", 0);
					enterPage(IKRankActivity.class, bundle);
				}
			});

			totalRankView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入原来排行榜界面
					Bundle bundle = new Bundle();
					bundle.putInt("page", 1);
					bundle.putInt("type", 1);
					enterPage(IKRankActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Issues one GET for the given flag and hands the reply to MyHttpRequestCallBack bound to this
	 * flag, which the Handler below receives as msg.what; an unknown flag sends nothing.
	 */
	private void loadData(int flag) {
		HttpUtils httpUtils = new HttpUtils();
		// xUtils reads this expiry in milliseconds, so a repeated identical GET within one second
		// can be served from its cache.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(1));
		// Every request asks for page 1 with 3 rows, which matches the three slots in each ranking
		// card.
		params.addQueryStringParameter("pageRows", String.valueOf(3));
		switch (flag) {
		case FLAG_REQUEST_RECOMMENT_LIST:
			// Type 6 selects the recommendation theme list from findPubthemeList.do.
			params.addQueryStringParameter("type", "6");
			httpUtils.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "common/findPubthemeList.do", params,
					new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_RECOMMENT_LIST));
			break;
		case REQUEST_TODAY_RANK_RESULT_HANDLE:
			httpUtils.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_TODAY_RANK, params,
					new MyHttpRequestCallBack(handler,
							REQUEST_TODAY_RANK_RESULT_HANDLE));
			break;

		case REQUEST_TOTAL_RANK_RESULT_HANDLE:
			// The total ranking adds opttype 1 and is sent to the REQUEST_CLUB_TODAY_RANK address.
			params.addQueryStringParameter("opttype", "1");
			httpUtils.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_CLUB_TODAY_RANK, params,
					new MyHttpRequestCallBack(handler,
							REQUEST_TOTAL_RANK_RESULT_HANDLE));
			break;
		}

	}

	/**
	 * The three request flags and MSG_CHANGE_PHOTO share one Handler's msg.what space, so their
	 * values 10 to 13 must stay distinct.
	 */
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 10;
	public static final int REQUEST_TODAY_RANK_RESULT_HANDLE = 11;
	public static final int REQUEST_TOTAL_RANK_RESULT_HANDLE = 12;

	/**
	 * Created on the main thread, so every reply and every banner tick is handled on the UI thread
	 * and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
				switch (msg.what) {
				case FLAG_REQUEST_RECOMMENT_LIST:
					// Each reply is stored in its own field before the matching handler method
					// runs, because those methods read the field rather than a parameter.
					recommentResult = resultMap;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
				case REQUEST_TODAY_RANK_RESULT_HANDLE:
					todayRankResult = resultMap;
					if (todayRankResult != null) {
						LogUtil.i(TAG, todayRankResult.toString());
					}
					todayRankResultHandle();
					break;
				case REQUEST_TOTAL_RANK_RESULT_HANDLE:
					totalRankResult = resultMap;
					if (totalRankResult != null) {
						LogUtil.i(TAG, totalRankResult.toString());
					}
					totalRankResultHandle();
					break;
				// Auto-advance: with three views the items set are 0, 1, 2; current then reaches
				// 3, is reset to 0 and item 0 is shown again, and the message reposts itself every
				// PHOTO_CHANGE_TIME ms until removed.
				case MSG_CHANGE_PHOTO:

					if (current < views.size()) {
						vpRecommend.setCurrentItem(current++);
					} else {
						current = 0;
						vpRecommend.setCurrentItem(0);
					}
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	private Map<String, Object> recommentResult;

	private void recommentResultHandle() {
		try {
			if (recommentResult != null && !"".equals(recommentResult)) {
				// The server signals success with the string "1" in "code"; any other code leaves
				// the placeholder banner untouched.
				if ("1".equals(recommentResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataList = (Map<String, Object>) recommentResult
							.get("data");
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) dataList
							.get("Rows");
					// The placeholder is cleared only when rows arrived, so an empty Rows keeps
					// the existing banner instead of leaving nothing to show.
					if (list.size() > 0) {
						recommends.clear();
					}
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Recommend recommend = new Recommend();
						recommend.setId(StringUtils.toString(map.get("id")));
						recommend.setName(StringUtils
								.toString(map.get("name")));
						recommend.setIcon(StringUtils
								.toString(map.get("icon")));
						// The server key is "descript", stored as the Recommend's describe field.
						recommend.setDescribe(StringUtils.toString(map.get("descript")));
						recommend.setUrl(StringUtils.toString(map.get("url")));
						recommends.add(recommend);
					}
					LogUtil.i(TAG, "推荐广告数量：" + recommends.size());
					// Rebuilding only with at least one entry keeps updateRecomment's requirement
					// that dots has an index 0.
					if (recommends.size() > 0) {
						updateRecomment();
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	private List<Recommend> recommends;

	/**
	 * Rebuilds banner pages and dots from recommends, installs a fresh adapter and may start
	 * auto-rotation; callers keep recommends non-empty, as dots.get(0) is read unconditionally.
	 */
	private void updateRecomment() {
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}
		// Old dots are detached from llRecommend before the list is cleared; otherwise each
		// rebuild would stack another row of dots.
		if (dots != null) {
			for (int j = 0; j < dots.size(); j++) {
				llRecommend.removeView(dots.get(j));
			}
			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}

		// The default drawable stands in while loading, for an empty icon URI and on failure, so
		// the placeholder Recommend with no icon still renders an image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default)
				.showImageForEmptyUri(R.drawable.recommend_default)
				.showImageOnFail(R.drawable.recommend_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		for (int i = 0; i < recommends.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			imageLoader.displayImage(recommends.get(i).getIcon(), imageView,
					options);

			// Every banner page opens the same PrizeAnswerListActivity; the Recommend's url and id
			// are not used here.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(PrizeAnswerListActivity.class);
				}
			});
			views.add(imageView);

			ImageView dot = new ImageView(context);
			dot.setScaleType(ScaleType.CENTER_INSIDE);
			dot.setImageResource(R.drawable.dot);
			// Dot size and margins are raw pixels, since LayoutParams and setMargins take pixel
			// values, not dp.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(15,
					15);
			lpIv.setMargins(8, 8, 8, 8);
			dot.setLayoutParams(lpIv);

			// 加载dot图片
			dots.add(dot);
			llRecommend.addView(dot);

			dots.get(i).setEnabled(true);
		}
		// The current dot is the one set disabled; all others were enabled in the loop, so page 0
		// starts marked.
		currentIndex = 0;
		dots.get(currentIndex).setEnabled(false);
		ViewPagerRecommentAdapter mAdapter = new ViewPagerRecommentAdapter(
				vpRecommend, views);
		vpRecommend.setAdapter(mAdapter);
		// Rotation starts only when the pager already reports more than one child view, so a
		// single placeholder page does not rotate.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}

	}

	private static final int MSG_CHANGE_PHOTO = 13;
	/**
	 * Banner interval in milliseconds, used for every delayed MSG_CHANGE_PHOTO post.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	@ViewInject(R.id.todayRank)
	private View todayRankView;
	@ViewInject(R.id.totalRank)
	private View totalRankView;
	/**
	 * Next page index for the auto-advance tick, separate from currentIndex which tracks the
	 * marked dot.
	 */
	private int current = 0;

	/**
	 * Moves the dot marker: positions outside 0..views.size()-1 or equal to the current one are
	 * ignored, otherwise the new dot is disabled and the old one re-enabled. Example: from 0 to 2,
	 * dot 2 becomes disabled and dot 0 enabled.
	 */
	private void setCurrentDot(int position) {

		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);

		currentIndex = position;

	}

	private List<Rank> todayRankList;
	private Map<String, Object> todayRankResult;

	/**
	 * Parses today's ranking into Rank objects and renders them; rows are appended to
	 * todayRankList, which setData creates once.
	 */
	protected void todayRankResultHandle() {
		try {
			if (todayRankResult != null && !"".equals(todayRankResult)) {
				if ("1".equals(todayRankResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataList = (Map<String, Object>) todayRankResult
							.get("data");
					int total = StringUtils.toInt(dataList.get("Total"));
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) dataList
							.get("Rows");

					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Rank rank = new Rank();
						// Today's rows use the keys usicon and nickname, unlike the total
						// ranking's icon and name.
						rank.setUserIcon(StringUtils
								.toString(map.get("usicon")));
						rank.setUserName(StringUtils.toString(map
								.get("nickname")));
						rank.setUserRank(StringUtils.toString(map.get("urank")));
						// The score text gets the 分 suffix, e.g. sunnum 120 becomes "120分".
						rank.setUserScore(StringUtils.toString(map
								.get("sunnum")) + "分");
						todayRankList.add(rank);
					}
					showTodayRank();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Fills the today card from the first up to three ranks, showing only their icons; names,
	 * ranks and scores are not set here.
	 */
	private void showTodayRank() {
		todayRankView.setVisibility(View.VISIBLE);
		LinearLayout llRank1 = (LinearLayout) todayRankView
				.findViewById(R.id.ll_rank1);
		LinearLayout llRank2 = (LinearLayout) todayRankView
				.findViewById(R.id.ll_rank2);
		LinearLayout llRank3 = (LinearLayout) todayRankView
				.findViewById(R.id.ll_rank3);
		ImageView ivUsericon1 = (ImageView) todayRankView
				.findViewById(R.id.iv_rank_usericon1);
		ImageView ivUsericon2 = (ImageView) todayRankView
				.findViewById(R.id.iv_rank_usericon2);
		ImageView ivUsericon3 = (ImageView) todayRankView
				.findViewById(R.id.iv_rank_usericon3);
		TextView tvNodata = (TextView) todayRankView
				.findViewById(R.id.tv_no_data);

		// Icons are drawn with corners rounded by 50 dp converted to pixels for this device and
		// stretched to the view size.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								50))).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (todayRankList.size() >= 3) {

			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);

			imageLoader.displayImage(todayRankList.get(0).getUserIcon(),
					ivUsericon1, options);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(),
					ivUsericon2, options);
			imageLoader.displayImage(todayRankList.get(2).getUserIcon(),
					ivUsericon3, options);

		} else if (todayRankList.size() == 2) {

			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(),
					ivUsericon1, options);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(),
					ivUsericon2, options);

		} else if (todayRankList.size() == 1) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.INVISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(),
					ivUsericon1, options);
		} else {
			// No entries: all slots are removed from layout and the view is disabled, so its click
			// listener no longer opens IKRankActivity.
			llRank1.setVisibility(View.GONE);
			llRank2.setVisibility(View.GONE);
			llRank3.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			tvNodata.setText("还没有今日排行");
			todayRankView.setEnabled(false);
		}
	}

	private List<Rank> totalRankList;
	private Map<String, Object> totalRankResult;

	/**
	 * Same parsing as the today ranking but for totalRankResult, filling totalRankList and then
	 * showTotalRank.
	 */
	protected void totalRankResultHandle() {
		try {

			if (totalRankResult != null && !"".equals(totalRankResult)) {
				if ("1".equals(totalRankResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataList = (Map<String, Object>) totalRankResult
							.get("data");
					int total = StringUtils.toInt(dataList.get("Total"));
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) dataList
							.get("Rows");

					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Rank rank = new Rank();
						// Total rank rows read the keys icon and name; urank and sunnum are shared
						// with today's format.
						rank.setUserIcon(StringUtils.toString(map.get("icon")));
						rank.setUserName(StringUtils.toString(map.get("name")));
						rank.setUserRank(StringUtils.toString(map.get("urank")));
						rank.setUserScore(StringUtils.toString(map
								.get("sunnum")) + "分");
						totalRankList.add(rank);
					}
					showTotalRank();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Renders the total ranking card with the same slot rules as showTodayRank: three, two, one or
	 * no entries.
	 */
	private void showTotalRank() {
		totalRankView.setVisibility(View.VISIBLE);
		LinearLayout llRank1 = (LinearLayout) totalRankView
				.findViewById(R.id.ll_rank1);
		LinearLayout llRank2 = (LinearLayout) totalRankView
				.findViewById(R.id.ll_rank2);
		LinearLayout llRank3 = (LinearLayout) totalRankView
				.findViewById(R.id.ll_rank3);
		ImageView ivUsericon1 = (ImageView) totalRankView
				.findViewById(R.id.iv_rank_usericon1);
		ImageView ivUsericon2 = (ImageView) totalRankView
				.findViewById(R.id.iv_rank_usericon2);
		ImageView ivUsericon3 = (ImageView) totalRankView
				.findViewById(R.id.iv_rank_usericon3);
		TextView tvNodata = (TextView) totalRankView
				.findViewById(R.id.tv_no_data);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								50))).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (totalRankList.size() >= 3) {

			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(),
					ivUsericon1, options);
			imageLoader.displayImage(totalRankList.get(1).getUserIcon(),
					ivUsericon2, options);
			imageLoader.displayImage(totalRankList.get(2).getUserIcon(),
					ivUsericon3, options);

		} else if (totalRankList.size() == 2) {

			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(),
					ivUsericon1, options);
			imageLoader.displayImage(totalRankList.get(1).getUserIcon(),
					ivUsericon2, options);

		} else if (totalRankList.size() == 1) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.INVISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(),
					ivUsericon1, options);
		} else {
			llRank1.setVisibility(View.GONE);
			llRank2.setVisibility(View.GONE);
			llRank3.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			// With no entries the card shows a message and is disabled so tapping it does nothing.
			tvNodata.setText("还没有总排行榜");
			totalRankView.setEnabled(false);
		}
	}

	/**
	 * Shows a prompt that the category must be picked first, then opens the category page in
	 * WATTIOR_CLUB mode.
	 */
	private void createAnswerQuestionGOWarroirClubAlertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Outside taps do not close the prompt; only the confirm button handler dismisses it
		// explicitly.
		dlg.setCanceledOnTouchOutside(false);
		// show runs before setContentView because AlertDialog installs its own content when first
		// shown, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.customdialog);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
		// The shared customdialog layout has a title view; it is blanked so only the message
		// shows.
		tvTitle.setText("");
		TextView tvMessage = (TextView) window
				.findViewById(R.id.tv_exit_message);
		tvMessage.setText("先选择分类，再开始群PK");
		Button btnConfirm = (Button) window
				.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setText("下一步");
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before navigating so the dialog window is not left attached to this
				// activity.
				dlg.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("categorygoenum",
						CategoryGOEnum.WATTIOR_CLUB.getVal());
				bundle.putInt("frompage", 1);
				enterPage(IKCategoryActivity.class, bundle);
			}
		});
	}

	/**
	 * Same prompt as the group dialog, but confirming opens the category page on page 1 in
	 * ANSWER_PAPER mode.
	 */
	private void createAnswerPaperAlertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.customdialog);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
		tvTitle.setText("");
		TextView tvMessage = (TextView) window
				.findViewById(R.id.tv_exit_message);
		tvMessage.setText("先选择分类，再开始群PK");
		Button btnConfirm = (Button) window
				.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setText("下一步");
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// 进入分类
				Bundle bundle = new Bundle();
				bundle.putInt("page", 1);
				bundle.putInt("categorygoenum",
						CategoryGOEnum.ANSWER_PAPER.getVal());
				bundle.putInt("frompage", 1);
				enterPage(IKCategoryActivity.class, bundle);
			}
		});
	}

	/**
	 * Restarts rotation on return, mirroring onPause, under the same more-than-one-child check as
	 * updateRecomment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing pending ticks stops the self-reposting rotation while the activity is not in
		// the foreground.
		handler.removeMessages(MSG_CHANGE_PHOTO);
	}
}
