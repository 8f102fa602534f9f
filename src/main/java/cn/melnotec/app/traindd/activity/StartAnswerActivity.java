/*
 * Shows the start screen of a quiz over one question bank, picked by a category code, club id or
 * test id read from the "initValues" bundle. During creation it sends four GET requests: the
 * question list, the bank description, and the top three of today's and the overall ranking. Each
 * reply reaches the shared handler as a message whose what equals the request constant; the
 * handler stores the map in a field and calls the matching parse method. Parsed questions fill
 * answerList, which the start button passes to AnswerActivity, and the two rank lists fill
 * three-slot rank panels. A broadcast receiver, registered in onResume, reloads the question list
 * when a new round is asked for.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
import cn.melnotec.app.traindd.constant.enums.WarriorClubRankTypeEnum;
import cn.melnotec.app.traindd.fragment.IKHotFragment;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开始知识问答游戏
 */
public class StartAnswerActivity extends BaseBackActivity {

	private final static String TAG = "StartAnswerActivity";

	/** 题目描述 */
	public final static int REQUEST_DESCRIBLE = 9;

	/** 答案列表 */
	public final static int REQUEST_ANSWER_LIST = 11;

	/** 今天排行榜 */
	public final static int REQUEST_TODAY_RANK_RESULT_HANDLE = 10;

	/** 总排行榜 */
	public final static int REQUEST_CLUB_RANK_RESULT_HANDLE = 12;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.iv_start_answer)
	private ImageView ivStartAnswer;

	@ViewInject(R.id.iv_team_pk)
	private ImageView ivStartTeam;

	@ViewInject(R.id.tv_qlibrary)
	private TextView tvQlibrary;

	/**
	 * Both rank panels contain children with the same ids (ll_rank1..3, iv_rank_usericon1..3,
	 * tv_no_data), so showTodayRank and showTotalRank must look them up through their own panel
	 * view and not through the activity.
	 */
	@ViewInject(R.id.totalRank)
	private View totalRankView;

	@ViewInject(R.id.todayRank)
	private View todayRankView;

	@ViewInject(R.id.tv_discrible)
	private TextView discrible;// 描述信息

	@ViewInject(R.id.tv_go_clubchating)
	private TextView tvGoClubchating;

	@ViewInject(R.id.ll_answer)
	private LinearLayout llAnswer;

	@ViewInject(R.id.view_aswer)
	private View viewAswer;

	// 接口返回数据
	private Map<String, Object> pubdesc;
	/**
	 * Each of these maps holds the last raw reply for one request. The handler sets the field and
	 * then calls the parse method, which reads the field instead of taking a parameter.
	 */
	private Map<String, Object> result;
	private Map<String, Object> totalRankResult;
	private Map<String, Object> todayRankResult;
	/**
	 * Created in setData before the first list request. It is cleared and refilled on each
	 * successful list reply, and the start button hands it on as it is at click time.
	 */
	private List<IkQuestion> answerList;
	private List<Rank> todayRankList;
	private List<Rank> totalRankList;

	// 传值
	private int page;
	@SuppressWarnings("unused")
	private int frompage;
	/**
	 * Category code of the bank. It is sent as "caccode" or "categoryccode" in queries, and it is
	 * also used for sharing, rank pages and club chat.
	 */
	private String ccode;
	/**
	 * Bank title shown in tvQlibrary and used as the share title. It is filled from cname,
	 * testName or clubName, in that order of preference.
	 */
	private String libraryName;
	private String clubName;
	private String clubId;
	private String cname;
	private String testId;
	private String testName;
	private CommonBiz commonBiz;
	private String shareContent;
	private String desrcrible;// 描述信息
	/**
	 * Guards registration so that repeated onResume calls register the receiver only once for this
	 * activity instance.
	 */
	private boolean receiverRegistered = false;

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// Runs on the main thread. The only action it reacts to is the one added to the filter in
		// onResume; that action triggers a fresh load of the question list.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 重新开始答题
			if ("cn.melnotec.traindd.ik.again".equals(action)) {
				loadData(REQUEST_ANSWER_LIST);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. setData creates commonBiz and starts the requests, and addListeners
		// installs click handlers that later read the fields set in setData. Any exception in
		// these steps is caught and passed to ExceptionUtil.handle.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_start_answer);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// The team, club chat and share listeners need this object to derive a parent code
			// from ccode.
			commonBiz = new CommonBiz(this);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			tvTitle.setText("涨知识");
			answerList = new ArrayList<IkQuestion>();
			// 接收传递过来的值
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}
				if (bundle.containsKey("sharecontent")) {
					shareContent = bundle.getString("sharecontent");
				}
				if (bundle.containsKey("cname")) {
					cname = bundle.getString("cname");
				}
				if (bundle.containsKey("clubid")) {
					clubId = bundle.getString("clubid");
				}
				if (bundle.containsKey("clubname")) {
					clubName = bundle.getString("clubname");
				}
				if (bundle.containsKey("testid")) {
					testId = bundle.getString("testid");
				}
				if (bundle.containsKey("testname")) {
					testName = bundle.getString("testname");
				}
				// 赋值题库名称
				if (!StringUtils.isEmpty(cname)) {
					libraryName = cname;
				} else if (!StringUtils.isEmpty(testName)) {
					libraryName = testName;
				} else if (!StringUtils.isEmpty(clubName)) {
					libraryName = clubName;
				}
				tvQlibrary.setText(libraryName);
				// Page 1 is the paper mode. It hides team PK, club chat and the answer area; every
				// other value shows them.
				if (page == 1) {
					tvTitle.setText("开始答卷");
					ivStartAnswer.setBackgroundResource(R.drawable.iv_start_answerpaper);
					ivStartTeam.setVisibility(View.GONE);
					tvGoClubchating.setVisibility(View.GONE);
					llAnswer.setVisibility(View.GONE);
					viewAswer.setVisibility(View.GONE);
				} else {
					tvTitle.setText("开始答题");
					ivStartAnswer.setBackgroundResource(R.drawable.iv_start_answer);
					ivStartTeam.setVisibility(View.VISIBLE);
					llAnswer.setVisibility(View.VISIBLE);
					viewAswer.setVisibility(View.VISIBLE);
				}
			}
			// The start button stays disabled until answerResultHandle has run, so a click cannot
			// act on the empty list before the first reply arrives.
			ivStartAnswer.setEnabled(false);
			// The requests are asynchronous, and their replies can reach the handler in any order.
			loadData(REQUEST_ANSWER_LIST);
			loadData(REQUEST_DESCRIBLE);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Embeds IKHotFragment in fl_qlibrary and passes it frompage 1 through its arguments.
			IKHotFragment f = new IKHotFragment();
			ft.add(R.id.fl_qlibrary, f);
			// 传递参数
			Bundle b = new Bundle();
			b.putInt("frompage", 1);
			f.setArguments(b);
			ft.commit();
			// The rank lists are created before their requests are sent because the result
			// handlers append into them.
			todayRankList = new ArrayList<Rank>();
			loadData(REQUEST_TODAY_RANK_RESULT_HANDLE);
			totalRankList = new ArrayList<Rank>();
			loadData(REQUEST_CLUB_RANK_RESULT_HANDLE);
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
			// Team PK requires a logged-in user, which is checked through an empty ucode.
			// Otherwise it opens WarriorClubActivity with the bank code, its name and the parent
			// code derived from ccode.
			ivStartTeam.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ccode", ccode);
						bundle.putString("cname", cname);
						bundle.putString("pcode", commonBiz.getPcode(ccode));
						enterPage(WarriorClubActivity.class, bundle);
					}
				}
			});
			// Both rank panels open IKRankActivity. Only "type" differs: 0 for today here, and 1
			// for the overall ranking below.
			todayRankView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("page", 1);
					bundle.putInt("type", 0);
					bundle.putString("ccode", ccode);
					enterPage(IKRankActivity.class, bundle);
				}
			});
			totalRankView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("page", 1);
					bundle.putInt("type", 1);
					bundle.putString("ccode", ccode);
					enterPage(IKRankActivity.class, bundle);
				}
			});
			// Builds a Club from the current bank so the chat screen can be opened without another
			// lookup.
			tvGoClubchating.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Club club = new Club();
					club.setCategoryccode(ccode);
					club.setClubName(clubName);
					club.setCategorypcode(commonBiz.getPcode(ccode));
					bundle.putSerializable("clubInfo", club);
					enterPage(ClubChattingActivity.class, bundle);
				}
			});
			// The share link carries exactly one identifier, chosen in the order ccode, then
			// testId, then clubId. For example, ccode "c1" gives answerShareUrl + "&code=c1". If
			// all three are empty, the base URL is shared unchanged.
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareUrl = RequestConstant.answerShareUrl;
					// 根据题库code分享
					if (!StringUtils.isEmpty(ccode)) {
						shareUrl = shareUrl + "&code=" + ccode;
					} else if (!StringUtils.isEmpty(testId)) {
						shareUrl = shareUrl + "&eid=" + testId;
					} else if (!StringUtils.isEmpty(clubId)) {
						shareUrl = shareUrl + "&clubsid=" + clubId;
					}
					// 分享文字如果没有取app预制文字
					String shareText = getResources().getString(R.string.knowledge_answer_share_text);
					// Text passed in as "sharecontent" takes the place of the built-in share
					// string.
					if (StringUtils.isNotEmpty(shareContent)) {
						shareText = shareContent;
					}
					ShareUtils.showShare(false, null, context, handler, libraryName, shareText,
							RequestConstant.baseUrl + "views/default/images/share/rise_knowledge.jpg", shareUrl, false,
							ShareFlagEnum.RISE_KNOWLEDGE);
				}
			});
			// The checks run in this order: login, then a non-empty list, then the size rule. A
			// test paper (testId set) starts with any number of questions, while a normal bank
			// needs at least 10. For example, 9 questions with no testId show the "not enough
			// questions" message, while 9 with a testId start the game.
			ivStartAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else if (answerList.size() <= 0) {
						Tools.showInfo(context, "赶紧去出题，考考小伙伴吧，同时可上贡献榜!");
					} else {
						Bundle bundle = new Bundle();
						// The cast holds because answerList is always created as an ArrayList in
						// setData.
						bundle.putSerializable("answerList", (Serializable) answerList);
						bundle.putString("cname", cname);
						bundle.putString("testname", testName);
						bundle.putString("clubname", clubName);
						bundle.putString("testid", testId);
						bundle.putString("ccode", ccode);
						bundle.putString("clubid", clubId);
						if (!StringUtils.isEmpty(testId)) {
							enterPage(AnswerActivity.class, bundle);
						} else {
							if (answerList.size() >= 10) {
								enterPage(AnswerActivity.class, bundle);
							} else {
								Tools.showInfo(context, "当前题库题目不足，无法开始游戏！快和你的小伙伴们一起填充题库吧！");
							}
						}

					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		// Registering here, with the flag, keeps the receiver active for the rest of the
		// activity's life, including while other screens are in front.
		super.onResume();
		// 注册广播
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.ik.again");
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
	}

	/**
	 * 请求服务器
	 */
	private void loadData(int queryId) {
		// A new HttpUtils is built for each call. The one-second cache expiry means that an
		// identical GET repeated within 1000 ms may be served from the cache.
		HttpUtils http = new HttpUtils();
		// 设置当前请求的缓存时间1秒
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		// Each case builds its own query and tags the callback with the same constant, and that
		// constant is what the handler switches on.
		switch (queryId) {
		// 答题列表
		case REQUEST_ANSWER_LIST:
			// Every identifier that is present is sent, so a bank code and a test id can be
			// combined in one query.
			if (!StringUtils.isEmpty(ccode)) {
				params.addQueryStringParameter("caccode", ccode);
			}
			if (!StringUtils.isEmpty(clubId)) {
				params.addQueryStringParameter("clubsid", clubId);
			}
			if (!StringUtils.isEmpty(testId)) {
				params.addQueryStringParameter("paperid", testId);
			}
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_ANSWER_LIST, params,
					new MyHttpRequestCallBack(handler, REQUEST_ANSWER_LIST));
			break;
		// 题目描述
		case REQUEST_DESCRIBLE:
			params.addQueryStringParameter("categoryccode", ccode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findCategoryInfo.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_DESCRIBLE));
			break;
		// 查询今日排行榜
		case REQUEST_TODAY_RANK_RESULT_HANDLE:
			// Only the first page of three rows is requested because each panel has exactly three
			// slots.
			params.addQueryStringParameter("pageNo", String.valueOf(1));
			params.addQueryStringParameter("pageRows", String.valueOf(3));
			params.addQueryStringParameter("categoryccode", ccode);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TODAY_RANK, params,
					new MyHttpRequestCallBack(handler, REQUEST_TODAY_RANK_RESULT_HANDLE));
			break;
		// 查询总排行榜
		case REQUEST_CLUB_RANK_RESULT_HANDLE:
			params.addQueryStringParameter("pageNo", String.valueOf(1));
			params.addQueryStringParameter("pageRows", String.valueOf(3));
			params.addQueryStringParameter("categoryccode", ccode);
			params.addQueryStringParameter("opttype",
					String.valueOf(WarriorClubRankTypeEnum.DAY.getVal()));
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_TODAY_RANK, params,
					new MyHttpRequestCallBack(handler, REQUEST_CLUB_RANK_RESULT_HANDLE));
			break;
		default:
			break;
		}
	}

	/**
	 * 处理请求结果(答题列表)
	 */
	@SuppressWarnings("unchecked")
	private void answerResultHandle() {
		try {
			// 关闭加载框
			handler.sendEmptyMessage(104);
			if (result != null && !"".equals(result)) {
				// A code of "1" marks success. data.Rows holds one map per question, and each
				// answer's fields are nested one level deeper, under "properties".
				if ("1".equals(result.get("code"))) {
					if (answerList != null) {
						// Clearing first makes a reload triggered by the broadcast replace the
						// questions instead of appending to them.
						answerList.clear();
					}
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					@SuppressWarnings("unused")
					int total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> objMap = rows.get(i);
						IkQuestion ikQuestion = new IkQuestion();
						ikQuestion.setId(StringUtils.toString(objMap.get("id")));
						ikQuestion.setIcon(StringUtils.toString(objMap.get("icon")));
						ikQuestion.setSicon(StringUtils.toString(objMap.get("sicon")));
						ikQuestion.setUserNickname(StringUtils.toString(objMap.get("nickname")));
						ikQuestion.setTitle(StringUtils.toString(objMap.get("title")));
						List<Map<String, Object>> answerlst = (List<Map<String, Object>>) objMap
								.get("answerlst");
						// When a row has no "answerlst", its question gets no answer list set.
						if (answerlst != null) {
							List<IkAnswer> clist = new ArrayList<IkAnswer>();
							for (int j = 0; j < answerlst.size(); j++) {
								Map<String, Object> appMap = (Map<String, Object>) answerlst.get(j)
										.get("properties");
								IkAnswer ikAnswer = new IkAnswer();
								ikAnswer.setId(StringUtils.toString(appMap.get("id")));
								ikAnswer.setContent(StringUtils.toString(appMap.get("content")));
								ikAnswer.setIsTrue(StringUtils.toString(appMap.get("istrue")));
								clist.add(ikAnswer);
							}
							ikQuestion.setAnswerList(clist);
						}
						answerList.add(ikQuestion);
					}
				}
			}
			// Reached after any reply that did not throw, including non-success codes. In that
			// case answerList keeps its previous contents, which are empty on the first load.
			ivStartAnswer.setEnabled(true);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理请求结果(题目描述)
	 */
	@SuppressWarnings("unchecked")
	protected void pubdesresultHandle() {
		try {
			// Each row sets the visibility and text of the same view, so the last row decides the
			// result. For example, a first row with text followed by a row with empty text leaves
			// the description hidden.
			if (pubdesc != null && !"".equals(pubdesc)) {
				if ("1".equals(pubdesc.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) pubdesc.get("data");
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> objMap = rows.get(i);
						// This local variable shadows the field of the same name inside the loop.
						String pubdesc = StringUtils.toString(objMap.get("pubdesc"));
						if (StringUtils.isNotEmpty(pubdesc)) {
							discrible.setVisibility(View.VISIBLE);
							discrible.setText(pubdesc);
						} else {
							discrible.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理请求结果(今日排行榜)
	 */
	@SuppressWarnings("unchecked")
	protected void todayRankResultHandle() {
		// Maps usicon, nickname, urank and sunnum into Rank objects, with "分" appended to the
		// score; a sunnum of 120 becomes "120分". The panel is refreshed only when the code is "1".
		try {
			if (todayRankResult != null && !"".equals(todayRankResult)) {
				if ("1".equals(todayRankResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) todayRankResult.get("data");
					@SuppressWarnings("unused")
					int total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> objMap = rows.get(i);
						Rank rank = new Rank();
						rank.setUserIcon(StringUtils.toString(objMap.get("usicon")));
						rank.setUserName(StringUtils.toString(objMap.get("nickname")));
						rank.setUserRank(StringUtils.toString(objMap.get("urank")));
						rank.setUserScore(StringUtils.toString(objMap.get("sunnum")) + "分");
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
	 * 显示今日排行榜
	 */
	private void showTodayRank() {
		// Only the avatars are filled in here; names, ranks and scores are not set by this method.
		// With two entries the third slot becomes INVISIBLE, so it keeps its space. With none, all
		// three slots are GONE and the no-data text is shown instead.
		todayRankView.setVisibility(View.VISIBLE);
		LinearLayout llRank1 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank1);
		LinearLayout llRank2 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank2);
		LinearLayout llRank3 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank3);
		ImageView ivUsericon1 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon1);
		ImageView ivUsericon2 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon2);
		ImageView ivUsericon3 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon3);
		TextView tvNodata = (TextView) todayRankView.findViewById(R.id.tv_no_data);
		// Every slot falls back to the same default avatar when the URI is empty, while loading,
		// and on failure. Images are cached in memory and on disk and drawn with 50 dp corners
		// converted to pixels.
		DisplayImageOptions optionsUsericon = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Example: with 5 entries, only the first three icons are loaded.
		if (todayRankList.size() >= 3) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(), ivUsericon2,
					optionsUsericon);
			imageLoader.displayImage(todayRankList.get(2).getUserIcon(), ivUsericon3,
					optionsUsericon);
		} else if (todayRankList.size() == 2) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(), ivUsericon2,
					optionsUsericon);
		} else if (todayRankList.size() == 1) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.INVISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
		} else {
			llRank1.setVisibility(View.GONE);
			llRank2.setVisibility(View.GONE);
			llRank3.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			tvNodata.setText("还没有今日排行");
			// Disabling the panel means a click on an empty ranking does not open IKRankActivity,
			// because a disabled view does not dispatch clicks.
			todayRankView.setEnabled(false);
		}
	}

	/**
	 * 处理请求结果(总排行榜)
	 */
	@SuppressWarnings("unchecked")
	protected void totalRankResultHandle() {
		// The same parsing as the today panel, except that this reply uses the keys "icon" and
		// "name" for the avatar and the user name.
		try {
			if (totalRankResult != null && !"".equals(totalRankResult)) {
				if ("1".equals(totalRankResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) totalRankResult.get("data");
					@SuppressWarnings("unused")
					int total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> objMap = rows.get(i);
						Rank rank = new Rank();
						rank.setUserIcon(StringUtils.toString(objMap.get("icon")));
						rank.setUserName(StringUtils.toString(objMap.get("name")));
						rank.setUserRank(StringUtils.toString(objMap.get("urank")));
						rank.setUserScore(StringUtils.toString(objMap.get("sunnum")) + "分");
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
	 * 显示总排行榜
	 */
	private void showTotalRank() {
		// Applies the same slot rules as showTodayRank to the overall panel, with its own no-data
		// text.
		totalRankView.setVisibility(View.VISIBLE);
		LinearLayout llRank1 = (LinearLayout) totalRankView.findViewById(R.id.ll_rank1);
		LinearLayout llRank2 = (LinearLayout) totalRankView.findViewById(R.id.ll_rank2);
		LinearLayout llRank3 = (LinearLayout) totalRankView.findViewById(R.id.ll_rank3);
		ImageView ivUsericon1 = (ImageView) totalRankView.findViewById(R.id.iv_rank_usericon1);
		ImageView ivUsericon2 = (ImageView) totalRankView.findViewById(R.id.iv_rank_usericon2);
		ImageView ivUsericon3 = (ImageView) totalRankView.findViewById(R.id.iv_rank_usericon3);
		TextView tvNodata = (TextView) totalRankView.findViewById(R.id.tv_no_data);
		DisplayImageOptions optionsUsericon = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (totalRankList.size() >= 3) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
			imageLoader.displayImage(totalRankList.get(1).getUserIcon(), ivUsericon2,
					optionsUsericon);
			imageLoader.displayImage(totalRankList.get(2).getUserIcon(), ivUsericon3,
					optionsUsericon);
		} else if (totalRankList.size() == 2) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
			imageLoader.displayImage(totalRankList.get(1).getUserIcon(), ivUsericon2,
					optionsUsericon);
		} else if (totalRankList.size() == 1) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.INVISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(totalRankList.get(0).getUserIcon(), ivUsericon1,
					optionsUsericon);
		} else {
			llRank1.setVisibility(View.GONE);
			llRank2.setVisibility(View.GONE);
			llRank3.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			tvNodata.setText("还没有总排行榜");
			totalRankView.setEnabled(false);
		}
	}

	/**
	 * A field initializer, so it already exists when setData sends the first requests. It is also
	 * passed to ShareUtils. msg.obj is taken to be the parsed reply map or null, and it is logged
	 * only when non-null.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 描述信息
				case REQUEST_DESCRIBLE:
					pubdesc = (Map<String, Object>) msg.obj;
					if (pubdesc != null) {
						LogUtil.i(TAG, pubdesc.toString());
					}
					pubdesresultHandle();
					break;
				// 获取服务器答案列表
				case REQUEST_ANSWER_LIST:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					answerResultHandle();
					break;
				// 今日排行榜
				case REQUEST_TODAY_RANK_RESULT_HANDLE:
					todayRankResult = (Map<String, Object>) msg.obj;
					if (todayRankResult != null) {
						LogUtil.i(TAG, todayRankResult.toString());
					}
					todayRankResultHandle();
					break;
				// 总排行榜
				case REQUEST_CLUB_RANK_RESULT_HANDLE:
					totalRankResult = (Map<String, Object>) msg.obj;
					if (totalRankResult != null) {
						LogUtil.i(TAG, totalRankResult.toString());
					}
					totalRankResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

}
