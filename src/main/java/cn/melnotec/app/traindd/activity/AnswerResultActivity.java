/*
 * Shows the outcome of a finished quiz. It reads the answer counts and identifiers from the
 * "initValues" bundle, turns right/all into a 0–100 score, and picks a library name and a remark.
 * When the score is above zero, it reports the score and the answer log to the server with a GET
 * request. The reply comes back through MyHttpRequestCallBack to the handler under
 * REQUEST_ANSWER_RESULT, which stores it in result and calls answerResultHandle. The click
 * listeners close the screen, broadcast a retry action, build a share link, or open the rank and
 * prize screens; each choice takes the first non-empty of ccode, testId and clubId.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class AnswerResultActivity extends BaseBackActivity {
	private static final String TAG = "AnswerResultActivity";
	/**
	 * The callback posts the server reply with this msg.what value, and the handler's switch
	 * matches on it.
	 */
	public static final int REQUEST_ANSWER_RESULT = 11;
	/** 顶部标题 */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/** 顶部左按钮 */
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	/** 顶部右按钮 */
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	/** 题库名称 */
	@ViewInject(R.id.tv_qlibrary_name)
	private TextView tvQlibraryName;
	/** 分数 */
	@ViewInject(R.id.tv_score)
	private TextView tvScore;
	/** 评语 */
	@ViewInject(R.id.tv_comment)
	private TextView tvComment;
	/** 重新答题 */
	@ViewInject(R.id.tv_again)
	private TextView tvAgain;
	/** 分享 */
	@ViewInject(R.id.tv_share)
	private TextView tvShare;
	/** 排行榜 */
	@ViewInject(R.id.tv_ranklist)
	private TextView tvRanklist;
	/** 奖品问答 */
	@ViewInject(R.id.tv_question)
	private TextView tvQuestion;
	/**
	 * Holds the last server reply, set by the handler before answerResultHandle reads it.
	 */
	private Map<String, Object> result;
	private String cname;
	/**
	 * A value of 2 selects the daily-ranking title and share text. Any other value, including the
	 * default 0 when the bundle has no "page", selects the knowledge ones.
	 */
	private int page;
	private String libraryName;
	/**
	 * Stays 0 when the bundle has no "ok" key, and in that case loadData is skipped.
	 */
	private int score;
	private String clubName;
	private String testName;
	private String ccode;
	private String testId;
	private String clubId;
	/**
	 * Answer log sent with the score, with one trailing semicolon stripped in setData.
	 */
	private String answerlogs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setData and addListeners both use the view fields, so they run only after the layout is
		// set and init has run.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_answer_result);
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
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (null != bundle) {
				if (bundle.containsKey("ok")) {
					// Example: ok=7 and all=9 give a rate of 0.777…, which times 100 is 77.7, and
					// the int cast truncates it to 77.
					int allAnswersCount = bundle.getInt("all");
					int rightAnswersCount = bundle.getInt("ok");
					bundle.getInt("error");
					double rate = (double) (rightAnswersCount)
							/ (double) allAnswersCount;
					score = (int)(rate * 100);
					tvScore.setText(String.valueOf(score));
				}

				if (bundle.containsKey("cname")) {
					cname = bundle.getString("cname");
				}

				if (bundle.containsKey("page")) {
					page = bundle.getInt("page");
				}

				if (bundle.containsKey("clubname")) {
					clubName = bundle.getString("clubname");
				}

				if (bundle.containsKey("testname")) {
					testName = bundle.getString("testname");
				}

				if (bundle.containsKey("answerlogs")) {
					answerlogs = bundle.getString("answerlogs");
					// Drops only one trailing semicolon, so "a;b;" becomes "a;b" and "a;b;;"
					// becomes "a;b;".
					if (answerlogs.endsWith(";")) {
						answerlogs = answerlogs.substring(0,
								answerlogs.length() - 1);
					}
				}

				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}

				if (bundle.containsKey("clubid")) {
					clubId = bundle.getString("clubid");
				}

				if (bundle.containsKey("testid")) {
					testId = bundle.getString("testid");
				}

				// 题库名称
				if (!StringUtils.isEmpty(cname)) {
					libraryName = cname;
				} else if (!StringUtils.isEmpty(testName)) {
					libraryName = testName;
				} else if (!StringUtils.isEmpty(clubName)) {
					libraryName = clubName;
				}
				tvQlibraryName.setText(libraryName);

				// The bands are 100 and above, 81 to 99, 60 to 80, and below 60; for example, 80
				// falls in the third band and 81 in the second.
				if (score >= 100) {
					tvComment.setText("恭喜你!没有人比你更牛啦!");
				} else if (score < 100 && score > 80) {
					tvComment.setText("再来一次!胜利在向你招手!");
				} else if(score <= 80 && score >= 60){
					tvComment.setText("我相信你只是手抖了选错了答案,对么？");
				} else if( score < 60){
					tvComment.setText("胜败乃兵家常事，点击右上角分享考考小伙伴吧!");
				}
			}
			
			// Runs even when the bundle is missing, in which case page is 0 and the knowledge
			// title is shown.
			if(page == 2){
				tvTitle.setText("天天打榜");
			}else{
				tvTitle.setText("涨知识");
			}
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			
			// A zero score, whether from no right answers or from a missing "ok" key, sends no
			// request.
			if(score > 0){
				loadData();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void loadData(){
		/* 创建HttpUtils对象设置当前请求的缓存时间为:1秒钟 */
		HttpUtils httpUtils = new HttpUtils();
		// Cached GET replies expire after 1000 ms, so repeating a submission soon after still
		// reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		/* 请求参数 */
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		// Sets objtype 0, 1 or 2 for a category code, test id or club id, whichever is first
		// non-empty; if none is set, neither objtype nor objid is sent.
		if (!StringUtils.isEmpty(ccode)) {
			params.addQueryStringParameter("objtype", "0");
			params.addQueryStringParameter("objid", ccode);
		} else if (!StringUtils.isEmpty(testId)) {
			params.addQueryStringParameter("objtype", "1");
			params.addQueryStringParameter("objid", testId);
		} else if (!StringUtils.isEmpty(clubId)) {
			params.addQueryStringParameter("objtype", "2");
			params.addQueryStringParameter("objid", clubId);
		}
		params.addQueryStringParameter("score", String.valueOf(score));
		params.addQueryStringParameter("answerlogs", answerlogs);
		/* 发送请求 */
		httpUtils.send(HttpRequest.HttpMethod.GET,
				RequestConstant.REQUEST_ANSWER_RESULT, params,
				new MyHttpRequestCallBack(handler, REQUEST_ANSWER_RESULT));
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnswerResultActivity.this.finish();
				}
			});

			tvAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();  
					// Only broadcasts the retry action and closes this screen; nothing here starts
					// a new quiz.
					intent.setAction("cn.melnotec.traindd.ik.again");
					sendBroadcast(intent);  
					AnswerResultActivity.this.finish();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				// Field of the anonymous listener, reassigned on every click before it is used.
				private String data;

				@Override
				public void onClick(View v) {
					String url = RequestConstant.answerShareUrl;
					// Uses the same precedence as loadData, but the link parameter names are code,
					// eid and clubsid.
					if (!StringUtils.isEmpty(ccode)) {
						url += "&code=" + ccode;
					} else if (!StringUtils.isEmpty(testId)) {
						url += "&eid=" + testId;
					} else if (!StringUtils.isEmpty(clubId)) {
						url += "&clubsid=" + clubId;
					}
					if (page == 2) {
						data = getResources().getString(
								R.string.daydayplay_answer_result_share_text);
					} else {
						data = getResources().getString(
								R.string.knowledge_answer_result_share_text);
					}
					String title = libraryName;
					// String.format puts score into the resource text, so that text needs a
					// placeholder that fits an int, such as %d.
					String text = String.format(data, score);
					ShareUtils.showShare(false, null, context, handler, title,
							text, RequestConstant.baseUrl
									+ "views/default/images/share/rise_knowledge.jpg",
							url, false);
				}
			});

			tvShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the top-right button, this one always uses the knowledge share text,
					// whatever page is.
					String url = RequestConstant.answerShareUrl;
					if (!StringUtils.isEmpty(ccode)) {
						url += "&code=" + ccode;
					} else if (!StringUtils.isEmpty(testId)) {
						url += "&eid=" + testId;
					} else if (!StringUtils.isEmpty(clubId)) {
						url += "&clubsid=" + clubId;
					}
					String data = getResources().getString(
							R.string.knowledge_answer_result_share_text);
					String text = String.format(data, score);
					ShareUtils.showShare(false, null, context, handler,
							libraryName, text, RequestConstant.baseUrl
									+ "views/default/images/share/rise_knowledge.jpg",
							url, false);
				}
			});

			tvRanklist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Uses the same precedence as loadData to choose the rank type and its key; if
					// all three are empty, RankListActivity gets an empty bundle.
					if (!StringUtils.isEmpty(ccode)) {
						bundle.putString("cname", cname);
						bundle.putString("rank", "categoryRank");
						bundle.putString("catecode", ccode);
					} else if (!StringUtils.isEmpty(testId)) {
						bundle.putString("testName", testName);
						bundle.putString("rank", "testPaperRank");
						bundle.putString("paperid", testId);
					} else if (!StringUtils.isEmpty(clubId)) {
						bundle.putString("clubName", clubName);
						bundle.putString("rank", "clubRank");
						bundle.putString("clubsid", clubId);
					}
					enterPage(RankListActivity.class, bundle);
				}
			});

			tvQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterPage(PrizeAnswerListActivity.class);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 处理消息队列 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ANSWER_RESULT:// 提交答案
					// The cast trusts that the callback put a map in obj for this message code.
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					answerResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	private void answerResultHandle() {
		try {
			// 关闭进度框
			handler.sendEmptyMessage(104);
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
