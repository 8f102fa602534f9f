/*
 * Shows one daily quiz paper passed in by the caller and lets the user share it, open the
 * rankings, or start answering its questions. setData reads the paper and starts two GET requests.
 * Their callbacks get the shared handler and the tag REQUEST_TODAYRANK_LIST or
 * REQUEST_ANSWER_LIST, and handleMessage dispatches on that same tag. Each response map is stored
 * in a field and the matching result method reads it from there. The ranking result fills
 * todayRankList and redraws the three-slot top list. The answer result rebuilds answerList and
 * only then enables the start button, while share outcomes come back to the same handler under
 * what 103 as a toast.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.DayPlayPaper;
import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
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
 * 天天开心页面
 *
 */
public class DayDayPlayContentActivity extends BaseBackActivity {

	private static final String TAG = "DayDayPlayContentActivity";
	/**
	 * Request tags used both as the loadData selector and as the Message.what values handleMessage
	 * switches on, so they must stay distinct from each other and from 103.
	 */
	public static final int REQUEST_TODAYRANK_LIST = 0x0b;
	public static final int REQUEST_ANSWER_LIST = 0x0c;

	@ViewInject(R.id.todayRank)
	private View todayRankView;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.tv_descript)
	private TextView tvDescript;

	@ViewInject(R.id.iv_start_answer)
	private ImageView ivStartAnswer;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_look_rank)
	private TextView tvLookRank;

	DisplayImageOptions options;

	private String title;
	private String descript;
	private String id;// 分享时拼接URL用
	/**
	 * Server key of the paper: sent as the "paperid" query parameter, forwarded to AnswerActivity
	 * as "testid" and to RankListActivity, and when empty it turns the share button into a no-op.
	 */
	private String paperid;
	private DayPlayPaper dayplaypaper;

	/**
	 * Questions parsed from the answer-list response; cleared and refilled on each successful
	 * response and handed whole to AnswerActivity as a Serializable.
	 */
	private List<IkQuestion> answerList;
	// 今日排行请求返回结果
	private Map<String, Object> todayRankResult;
	/**
	 * Raw answer-list response map, assigned by handleMessage just before answerResultHandle reads
	 * it.
	 */
	private Map<String, Object> result;

	/**
	 * 今日排行集合
	 */
	private List<Rank> todayRankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dayday_play_content);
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
			// The caller must put a DayPlayPaper under "dayplaypaper" inside the "initValues"
			// bundle extra; title, description, paperid and id below are all read from it.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null && bundle.containsKey("dayplaypaper")) {
				dayplaypaper = (DayPlayPaper) bundle.getSerializable("dayplaypaper");
			}

			title = dayplaypaper.getTitle();
			descript = dayplaypaper.getDescript();
			paperid = dayplaypaper.getPaperid();
			id = dayplaypaper.getId();

			tvTitle.setText(title);
			tvDescript.setText(descript);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);

			// Both lists exist before the requests go out, so the result methods always have a
			// list to fill.
			answerList = new ArrayList<IkQuestion>();
			todayRankList = new ArrayList<Rank>();

			// The answer request reads paperid, so these calls must stay after the assignments
			// above.
			loadData(REQUEST_TODAYRANK_LIST);
			loadData(REQUEST_ANSWER_LIST);

			// Disabling after the requests is still in time: handleMessage runs on the main looper
			// and cannot run before this method returns, and answerResultHandle is what enables
			// the button again.
			ivStartAnswer.setEnabled(false);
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
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With an empty paperid nothing is shared; otherwise the link is the share
					// base URL plus "&id=" and id, e.g. id "42" ends the link with "&id=42".
					if (!StringUtils.isEmpty(paperid)) {
						String paperUrl = new StringBuilder().append(RequestConstant.daydayplaycontentShareUrl).append("&id=").append(id).toString();
						String paperContent = "出题考考你，一起来打榜！" + descript;
						// The promo text followed by the description is passed through
						// getSubString with a limit of 70 before it is shared.
						paperContent = StringUtils.getSubString(paperContent, 70);
						String imageUrlPaper = RequestConstant.baseUrl + "views/default/images/share/hit_notice.jpg";
						// The handler goes along so the share outcome can come back as message
						// 103.
						ShareUtils.showShare(false, null, context, handler, title, paperContent, imageUrlPaper, paperUrl,
								false);
					}
				}
			});

			ivStartAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a ucode from biz the user is sent to login and no questions are
					// opened.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// An empty list covers both an answer response with no rows and one whose
						// code was not "1"; either way only a toast is shown.
						if (answerList.size() > 0) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("answerList", (Serializable) answerList);
							bundle.putString("testid", paperid);
							bundle.putString("testname", title);
							bundle.putInt("page", 2);
							enterPage(AnswerActivity.class, bundle);
						} else {
							Tools.showInfo(context, "没有题目");
						}
					}
				}
			});

			tvLookRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("testName", title);
					bundle.putString("rank", "testPaperRank");
					bundle.putString("paperid", paperid);
					enterPage(RankListActivity.class, bundle);
				}
			});

			// When the ranking comes back empty, showTodayRank disables this view, and a disabled
			// view does not run this click.
			todayRankView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("page", 2);
					enterPage(IKRankActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * loadData: 加载数据
	 */
	private void loadData(int falg) {
		// Each call builds a fresh HttpUtils with a cache expiry of 1000 and the common request
		// params. The flag picks the endpoint and the extra query parameters, and an unknown flag
		// sends nothing.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);// 设置缓存
		RequestParams params = RequestUtils.getRequestParams();
		switch (falg) {

		case REQUEST_TODAYRANK_LIST:// 今日排行
			// Page 1 with 3 rows and type 1, matching the three slots showTodayRank can fill.
			params.addQueryStringParameter("pageNo", String.valueOf(1));
			params.addQueryStringParameter("pageRows", String.valueOf(3));
			params.addQueryStringParameter("type", String.valueOf(1));
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TODAY_RANK, params,
					new MyHttpRequestCallBack(handler, REQUEST_TODAYRANK_LIST));
			break;

		case REQUEST_ANSWER_LIST:// 答题列表
			params.addQueryStringParameter("paperid", paperid);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_ANSWER_LIST, params,
					new MyHttpRequestCallBack(handler, REQUEST_ANSWER_LIST));
			break;
		default:
			break;
		}
	}

	/**
	 * 今日排行处理
	 *
	 */
	protected void todayRankResultHandle() {
		// Rows are read only when the response code is the string "1"; a null or failed response
		// leaves the list and the view untouched.
		try {
			if (todayRankResult == null || ("").equals(todayRankResult)
					|| !"1".equals(todayRankResult.get("code")))
				return;
			Map<String, Object> jbtrobj = (Map<String, Object>) todayRankResult.get("data");
			StringUtils.toInt(jbtrobj.get("Total"));
			// Each row of data.Rows becomes a Rank appended to todayRankList, and the view is
			// redrawn once after the loop.
			List<Object> Rows = (List<Object>) jbtrobj.get("Rows");
			for (int i = 0; i < Rows.size(); i++) {
				Map<String, Object> item = (Map<String, Object>) Rows.get(i);
				Rank rank = new Rank();
				rank.setUserIcon(StringUtils.toString(item.get("usicon")));
				rank.setUserName(StringUtils.toString(item.get("nickname")));
				rank.setUserRank(StringUtils.toString(item.get("urank")));
				// The score text gets the 分 suffix, e.g. sunnum 85 becomes "85分".
				rank.setUserScore(StringUtils.toString(item.get("sunnum")) + "分");
				todayRankList.add(rank);
			}
			showTodayRank();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 答题处理
	 *
	 */
	private void answerResultHandle() {
		try {
			handler.sendEmptyMessage(104);
			// The list is rebuilt only for a response whose code is "1"; any other response leaves
			// answerList as it was.
			if (result != null && !("").equals(result)) {
				if ("1".equals(result.get("code"))) {
					// 题目详细内容
					if (answerList != null) {
						// Clearing first makes a repeated response replace the questions instead
						// of adding to them.
						answerList.clear();
					}

					Map<String, Object> jbtrobj = (Map<String, Object>) result.get("data");
					List<Object> rows = (List<Object>) jbtrobj.get("Rows");
					List<Object> answerlst;
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) rows.get(i);
						IkQuestion ikQuestion = new IkQuestion();
						ikQuestion.setId(StringUtils.toString(item.get("id")));
						ikQuestion.setIcon(StringUtils.toString(item.get("icon")));
						ikQuestion.setSicon(StringUtils.toString(item.get("sicon")));
						ikQuestion.setUserNickname(StringUtils.toString(item.get("nickname")));
						ikQuestion.setTitle(StringUtils.toString(item.get("title")));

						// Every entry of answerlst wraps its fields in a "properties" map holding
						// id, content and istrue. When answerlst is absent, the question gets no
						// answer list set at all.
						answerlst = (List<Object>) item.get("answerlst");
						List<IkAnswer> answerlist;
						if (null != answerlst) {
							answerlist = new ArrayList<IkAnswer>();
							for (int k = 0; k < answerlst.size(); k++) {
								Map<String, Object> item1 = (Map<String, Object>) ((Map<String, Object>) answerlst
										.get(k)).get("properties");
								IkAnswer IkAnswer = new IkAnswer();
								IkAnswer.setId(StringUtils.toString(item1.get("id")));
								IkAnswer.setContent(StringUtils.toString(item1.get("content")));
								IkAnswer.setIsTrue(StringUtils.toString(item1.get("istrue")));
								answerlist.add(IkAnswer);
							}

							ikQuestion.setAnswerList(answerlist);
						}
						answerList.add(ikQuestion);
					}
				}
			}


			// Reached after a failed code check as well, so a tap can report an empty list instead
			// of doing nothing. An exception during parsing jumps past this line and leaves the
			// button disabled.
			ivStartAnswer.setEnabled(true);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}


	/**
	 * Fills up to three slots from the front of todayRankList, setting only the avatar images.
	 * Slots past the list size become INVISIBLE so the filled ones keep their positions; e.g. two
	 * ranks show slots 1 and 2 and hide slot 3. With no ranks every slot is GONE, the no-data text
	 * appears and todayRankView is disabled.
	 */
	private void showTodayRank() {
		todayRankView.setVisibility(View.VISIBLE);

		final LinearLayout llRank1 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank1);
		final LinearLayout llRank2 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank2);
		final LinearLayout llRank3 = (LinearLayout) todayRankView.findViewById(R.id.ll_rank3);
		ImageView ivUsericon1 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon1);
		ImageView ivUsericon2 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon2);
		ImageView ivUsericon3 = (ImageView) todayRankView.findViewById(R.id.iv_rank_usericon3);
		TextView tvNodata = (TextView) todayRankView.findViewById(R.id.tv_no_data);

		// Avatars fall back to usericon_default2 for an empty URI, while loading and on failure.
		// They are cached in memory and on disk and drawn with a 50 dp corner radius converted to
		// pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.usericon_default2)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.usericon_default2)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.usericon_default2)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 圆角显示
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();// 构建完成

		// Three or more entries show only the first three.
		if (todayRankList.size() >= 3) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.VISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1, options);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(), ivUsericon2, options);
			imageLoader.displayImage(todayRankList.get(2).getUserIcon(), ivUsericon3, options);
		} else if (todayRankList.size() == 2) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.VISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1, options);
			imageLoader.displayImage(todayRankList.get(1).getUserIcon(), ivUsericon2, options);
		} else if (todayRankList.size() == 1) {
			llRank1.setVisibility(View.VISIBLE);
			llRank2.setVisibility(View.INVISIBLE);
			llRank3.setVisibility(View.INVISIBLE);
			tvNodata.setVisibility(View.GONE);
			imageLoader.displayImage(todayRankList.get(0).getUserIcon(), ivUsericon1, options);
		} else {
			llRank1.setVisibility(View.GONE);
			llRank2.setVisibility(View.GONE);
			llRank3.setVisibility(View.GONE);
			tvNodata.setVisibility(View.VISIBLE);
			tvNodata.setText("还没有今日排行");
			todayRankView.setEnabled(false);
		}
	}

	/**
	 * Built by the no-argument constructor while the activity is created on the main thread, so it
	 * is bound to the main looper and its result methods may update views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_TODAYRANK_LIST:
					// A null map is still passed on; the result method's own null check then
					// returns without changes.
					todayRankResult = (Map<String, Object>) msg.obj;
					if (todayRankResult != null)
						LogUtil.i(TAG, todayRankResult.toString());
					todayRankResultHandle();
					break;

				case REQUEST_ANSWER_LIST:
					result = (Map<String, Object>) msg.obj;
					if (result != null)
						LogUtil.i(TAG, result.toString());
					answerResultHandle();
					break;

				// An arg1 other than 1, 2 or 3 shows nothing.
				case 103:// 分享结果
					Platform platform = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1: {
						// 分享成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: {
						// 分享失败
						Tools.showInfo(context, "分享出错");
					}
						break;
					case 3: {
						// 分享取消
						Tools.showInfo(context, "分享取消");
					}
						break;
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

}
