/*
 * Shows a preview of one test paper's questions and their answers, loaded by a single GET for page
 * 1 with up to 100 rows; pull-to-refresh is disabled. The paper id and name come from the
 * "initValues" bundle. They set the title and are reused by the share button. The response reaches
 * the shared handler under REQUEST_ANSWER_LIST, and testPaperResultHandle turns each row and its
 * answer entries into IkQuestion and IkAnswer objects for the adapter. Tapping a question's image
 * opens it in PictureManagerActivity.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TestPaperPreviewListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 试卷预览页面
 * 
 */
public class TestPaperPreviewActivity extends BaseBackActivity {

	private static final String TAG = "TestPaperPreviewActivity";

	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private ListView lvPaper;
	private TestPaperPreviewListAdapter ikQuestionAdapter;
	private Map<String, Object> questionResult;
	private List<IkQuestion> iKQuestions;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Flag given to MyHttpRequestCallBack and matched as msg.what in the handler.
	 */
	public static final int REQUEST_ANSWER_LIST = 11;
	/**
	 * Read from the "testId" key; it stays null if the bundle lacks that key.
	 */
	private String paperId;
	private String paperName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);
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
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			lvPaper = pullList.getRefreshableView();
			// Disabled because the whole paper is fetched in one request.
			pullList.setMode(PullToRefreshBase.Mode.DISABLED);
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bdl = this.getIntent().getBundleExtra("initValues");
			if (bdl != null) {
				if (bdl.containsKey("testId")) {
					paperId = bdl.getString("testId");
				}
				if (bdl.containsKey("testName")) {
					paperName = bdl.getString("testName");
				}
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			// Sets margins of 10 dp at the top and 5 dp at the bottom, converted to pixels for the
			// device density by DensityUtil.
			lp.setMargins(0, DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 5));
			pullList.setLayoutParams(lp);
			tvTitle.setText(paperName);
			loadData();
			iKQuestions = new ArrayList<IkQuestion>();
			ikQuestionAdapter = new TestPaperPreviewListAdapter(context, iKQuestions);
			lvPaper.setAdapter(ikQuestionAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 请求加载数据
	 */
	private void loadData() {
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(2000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("paperid", paperId);
		// Only the first page is requested, so at most the first 100 rows the server returns are
		// shown.
		params.addQueryStringParameter("pageNo", "1");
		params.addQueryStringParameter("pageRows", "100");
		utils.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_ANSWER_LIST, params,
				new MyHttpRequestCallBack(handler, REQUEST_ANSWER_LIST));
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String commentcont = getResources().getString(R.string.knowledge_paper_share);
					// The share image is a fixed path under baseUrl. The link appends "&eid=" plus
					// the paper id to answerShareUrl, so that URL must already carry a query
					// string.
					String url = new StringBuilder(String.valueOf(RequestConstant.baseUrl)).append("views/default/images/share/rise_knowledge.jpg").toString();
					String shareUrl = new StringBuilder(String.valueOf(RequestConstant.answerShareUrl)).append("&eid=").append(paperId).toString();
					ShareUtils.showShare(false, null, context, handler, paperName, commentcont, url, shareUrl, false);
				}
			});
			ikQuestionAdapter.setItemClickListener(new TestPaperPreviewListAdapter.ItemClickListener() {

				@Override
				public void questionIconClick(int position) {
					IkQuestion ikQuestion = ikQuestionAdapter.getItem(position);
					// Builds a one-item list holding just this question's icon, opened at position
					// 0; the Serializable cast on the bundle relies on ArrayList being
					// Serializable.
					List<Picture> retList = new ArrayList<Picture>();
					Picture picture = new Picture();
					picture.setIcon(ikQuestion.getIcon());
					retList.add(picture);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable) retList);
					bundle.putInt("position", 0);
					TestPaperPreviewActivity.this.enterPage(PictureManagerActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// msg.obj is the parsed response map, or null.
				case REQUEST_ANSWER_LIST:
					questionResult = (Map<String, Object>) msg.obj;
					if (questionResult != null)
						LogUtil.i(TAG, questionResult.toString());
					testPaperResultHandle();
					break;
				// Only closes the refresh indicator.
				case 104:
					pullList.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	private void testPaperResultHandle() {
		try {
			pullList.onRefreshComplete();
			// A null response shows the no-network image; a response whose code is not "1" leaves
			// the list as it is, with no message.
			if (questionResult != null && !"".equals(questionResult)) {
				if ("1".equals(questionResult.get("code"))) {// 通信正常
					Map<String, Object> data = (Map<String, Object>) questionResult.get("data");
					// A Total of 0 only sets the empty image; any rows present are still added.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Object> lists = (List<Object>) data.get("Rows");
					// Rows are appended to iKQuestions without clearing; loadData is called only
					// from setData.
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> retMap = (Map<String, Object>) lists.get(i);
						IkQuestion ikQuestion = new IkQuestion();
						ikQuestion.setUcode(StringUtils.toString(retMap.get("createucode")));
						ikQuestion.setUserIcon(StringUtils.toString(retMap.get("uicon")));
						ikQuestion.setUserNickname(StringUtils.toString(retMap.get("nickname")));
						ikQuestion.setZanNum(StringUtils.toInt(retMap.get("zannum")));
						ikQuestion.setStartTime(StringUtils.toString(retMap.get("createtime")));
						ikQuestion.setIsZan(StringUtils.toString(retMap.get("iszan")));
						ikQuestion.setIsRecord(StringUtils.toString(retMap.get("isinclude")));
						ikQuestion.setShareNum(StringUtils.toInt(retMap.get("sharenum")));
						ikQuestion.setRecordNum(StringUtils.toInt(retMap.get("includenum")));
						ikQuestion.setCategoryName(StringUtils.toString(retMap.get("canames")));
						ikQuestion.setId(StringUtils.toString(retMap.get("id")));
						ikQuestion.setIcon(StringUtils.toString(retMap.get("icon")));
						ikQuestion.setSicon(StringUtils.toString(retMap.get("sicon")));
						ikQuestion.setTitle(StringUtils.toString(retMap.get("title")));
						// Every question starts with isOperate set to 0.
						ikQuestion.setIsOperate(0);
						// Each answer entry holds its fields inside a "properties" map; when
						// answerlst is absent the question gets no answer list.
						List<Object> answerList = (List<Object>) retMap.get("answerlst");
						if (answerList != null) {
							List<IkAnswer> ikAnswers = new ArrayList<IkAnswer>();
							for (int j = 0; j < answerList.size(); j++) {
								Map<String, Object> map = (Map<String, Object>) (((Map<String, Object>) answerList.get(j)).get("properties"));
								IkAnswer ikAnswer = new IkAnswer();
								ikAnswer.setId(StringUtils.toString(map.get("id")));
								ikAnswer.setContent(StringUtils.toString(map.get("content")));
								ikAnswer.setIsTrue(StringUtils.toString(map.get("istrue")));
								ikAnswers.add(ikAnswer);
							}
							ikQuestion.setAnswerList(ikAnswers);
						}
						iKQuestions.add(ikQuestion);
					}
					// The adapter is refreshed once, after all rows are added.
					ikQuestionAdapter.updateData(iKQuestions);
				}
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
