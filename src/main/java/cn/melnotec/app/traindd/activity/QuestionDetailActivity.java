/*
 * Shows one question's details together with its caina answer and its paged answer list, and lets
 * a logged-in user post an answer, toggle zan on an answer and caina an answer. setData reads the
 * question id from the "initValues" bundle and asks for the detail. Every request goes out through
 * loadData, tagged with a message code, and every reply comes back through handler, which stores
 * the reply map in a field and calls the matching result method. questionDetailResultHandle builds
 * the Question and calls showView, which sets up both adapters and starts the caina list, answer
 * list and browse-count requests. operateLimitFlag lets only one zan, caina or send request run at
 * a time, and answer, position and type record which row that request is about.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.QaAnswer;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.AnswerListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 问题详情
 *
 */
public class QuestionDetailActivity extends BaseBackActivity {
	private static final String TAG = "QuestionDetailActivity";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitleTitle;// 标题
	@ViewInject(R.id.et_detail_input)
	private EditText etContent;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_send)
	private Button btnSend;
	// 问题名称
	@ViewInject(R.id.tv_question_item_title)
	private TextView tvTitle;

	// 问题描述
	@ViewInject(R.id.tv_question_item_content)
	private TextView tvContent;

	// 问题回答数量
	@ViewInject(R.id.tv_question_item_answernum)
	private TextView tvAnswerNum;

	// 全部回答
	@ViewInject(R.id.tv_question_detail_answerNum)
	private TextView tvAllAnswerNum;

	// 浏览数量
	@ViewInject(R.id.tv_question_item_browsernum)
	private TextView tvBrowseNum;

	// 问题开始时间
	@ViewInject(R.id.tv_question_item_starttime)
	private TextView tvStartTime;

	// 发布者昵称
	@ViewInject(R.id.tv_question_item_nickname)
	private TextView tvNickname;

	// 问题是否解决
	@ViewInject(R.id.iv_question_item_resolve)
	private ImageView ivIsResolve;

	// 图片1
	@ViewInject(R.id.iv_question_item_icon1)
	private ImageView ivIcon1;

	// 图片2
	@ViewInject(R.id.iv_question_item_icon2)
	private ImageView ivIcon2;

	// 图片3
	@ViewInject(R.id.iv_question_item_icon3)
	private ImageView ivIcon3;

	@ViewInject(R.id.ll_question_detail_caina_list)
	private LinearLayout llCaina;

	@ViewInject(R.id.lv_question_detail_answer)
	private ListView answerList;

	@ViewInject(R.id.lv_question_detail_caina_answer)
	private ListView caianAnswerList;

	/**
	 * cainaAnswerAdapter shows the first row of each caina list reply, and answerAdapter shows the
	 * paged answer list; showView creates both over fresh lists.
	 */
	private AnswerListAdapter answerAdapter;
	private AnswerListAdapter cainaAnswerAdapter;

	private Bundle bundle; // 参数
	private Question question;
	/**
	 * The answer last tapped for zan or caina. loadData reads its id and isZan, and the result
	 * methods change it in place before writing it back to the lists.
	 */
	private QaAnswer answer;
	private DialogLoad progressDialog;
	private ListViewEmptyUtils listViewEmptyUtils;
	private List<QaAnswer> answers;
	private List<QaAnswer> cainaAnswers;

	/**
	 * Each code is both the flag given to loadData and the message.what of its reply, so one value
	 * chooses the request and its result method. They differ from 101, 102 and 104, which handler
	 * uses for the loading dialog and for ending the pull refresh.
	 */
	public static final int REQUEST_ALL_ANSWER_RESULT_HANDLE = 0x0b;
	public static final int REQUEST_CAINA_ANSWER_RESULT_HANDLE = 0x0c;
	public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 0x0d;
	public static final int REQUEST_CAINA_RESULT_HANDLE = 0x0e;
	public static final int REQUEST_ADD_BROWSENUM_RESULT_HANDLE = 0x0f;
	public static final int REQUEST_ADD_ANSWER_RESULT_HANDLE = 0x10;
	public static final int REQUEST_QUESTION_DETAIL_RESULT_HANDLE = 0x11;

	private String questionid;
	private String content;
	@ViewInject(R.id.pull_scrollview)
	private PullToRefreshScrollView pullScroll;
	/**
	 * 1-based page of the answer list. showView and a successful post reset it to 1, and a pull-up
	 * raises it only while isMore is true.
	 */
	protected int pageNo;
	/**
	 * Written by both list result methods from their reply's "Total".
	 */
	private int total;
	/**
	 * True while fewer answers are held than the server total. For example, with a total of 45 and
	 * 40 held, a pull-up asks for page 3.
	 */
	private boolean isMore = false;
	/**
	 * handler stores each reply map here before the matching result method reads it.
	 */
	private Map<String, Object> questionDetailResult;
	private Map<String, Object> addAnswerResult;
	private Map<String, Object> cainaResult;
	private Map<String, Object> answerlistResult;
	private Map<String, Object> cainaAnswerlistResult;
	private Map<String, Object> addAndCancelZanResult;
	private Map<String, Object> addBrowseNumResult;

	/**
	 * Set before a zan, caina or send request and cleared at the start of that request's result
	 * method, so taps made while one is pending are ignored.
	 */
	private boolean operateLimitFlag = false;// 操作限制标识（点赞，采纳，发表回答等）
	private int position;
	/**
	 * position is the row index in the list that type names: 1 means the caina list and 2 means
	 * the answer list.
	 */
	private int type = -1;// 标识点击的是已采纳回答的赞，还是回答列表的赞

	/**
	 * Every case runs inside one try, so a malformed reply or a cast failure is passed to
	 * ExceptionUtil.handle rather than thrown out of handleMessage.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 101:
					if (!progressDialog.isShowing())
						progressDialog.show();
					break;
				case 102:
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				case REQUEST_ALL_ANSWER_RESULT_HANDLE:
					answerlistResult = (Map<String, Object>) msg.obj;
					if (answerlistResult != null) {
						LogUtil.i(TAG, answerlistResult.toString());
					}
					answerlistResultHandle();
					break;
				case REQUEST_CAINA_ANSWER_RESULT_HANDLE:
					cainaAnswerlistResult = (Map<String, Object>) msg.obj;
					if (cainaAnswerlistResult != null) {
						LogUtil.i(TAG, cainaAnswerlistResult.toString());
					}
					cainaAnswerlistResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
					addAndCancelZanResult = (Map<String, Object>) msg.obj;
					if (addAndCancelZanResult != null) {
						LogUtil.i(TAG, addAndCancelZanResult.toString());
					}
					addAndCancelZanResultHandle();
					break;
				case REQUEST_CAINA_RESULT_HANDLE:
					cainaResult = (Map<String, Object>) msg.obj;
					if (cainaResult != null) {
						LogUtil.i(TAG, cainaResult.toString());
					}
					cainaResultHandle();
					break;
				// Adds one to the browse count on any reply, including a null one, without reading
				// the reply code. For example, "12" becomes "13".
				case REQUEST_ADD_BROWSENUM_RESULT_HANDLE:
					addBrowseNumResult = (Map<String, Object>) msg.obj;
					if (addBrowseNumResult != null) {
						LogUtil.i(TAG, addBrowseNumResult.toString());
					}
					// 浏览量自增1
					question.setBrowseNum(String.valueOf(StringUtils.toInt(question.getBrowseNum()) + 1));
					tvBrowseNum.setText(String.valueOf(question.getBrowseNum()));
					break;
				case REQUEST_ADD_ANSWER_RESULT_HANDLE:
					addAnswerResult = (Map<String, Object>) msg.obj;
					if (addAnswerResult != null) {
						LogUtil.i(TAG, addAnswerResult.toString());
					}
					addAnswerResultHandle();
					break;
				case REQUEST_QUESTION_DETAIL_RESULT_HANDLE:
					questionDetailResult = (Map<String, Object>) msg.obj;
					if (questionDetailResult != null) {
						LogUtil.i(TAG, questionDetailResult.toString());
					}
					questionDetailResultHandle();
					break;
				// Ends the pull-to-refresh animation. It is sent after every answer list reply and
				// when a pull-up finds no further page.
				case 104:
					pullScroll.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_question_detail);
			// setData runs before addListeners, so progressDialog and listViewEmptyUtils exist
			// before any tap can start a request.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 初始化
	@Override
	protected void setData() {
		tvTitleTitle.setText(R.string.question_detail_title);
		ivIsResolve.setVisibility(View.INVISIBLE); // 初始不显示已解决图标
		progressDialog = new DialogLoad(context);
		listViewEmptyUtils = new ListViewEmptyUtils(context, answerList);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Each picture box is a square a third of the screen width after 50dp is taken off. For
		// example, on a 1080px screen where 50dp is 150px, the side is (1080-150)/3 = 310px, with
		// 5dp margins on each side.
		int width = (metric.widthPixels - DensityUtil.dip2px(context, 50)) / 3; // 减去上级布局的属性
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.leftMargin = DensityUtil.dip2px(context, 5);
		params.rightMargin = DensityUtil.dip2px(context, 5);
		ivIcon1.setLayoutParams(params);
		ivIcon2.setLayoutParams(params);
		ivIcon3.setLayoutParams(params);
		// Without a "questionid" in the bundle, no request is made and question stays null, so the
		// back paths set no result.
		bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null && bundle.containsKey("questionid")) {
			questionid = bundle.getString("questionid");
			loadData(REQUEST_QUESTION_DETAIL_RESULT_HANDLE);
		}
	}

	// 显示初始化数据
	private void showView() {
		// 初始化创建一个回答列表适配器
		cainaAnswers = new ArrayList<QaAnswer>();
		boolean isCaina = false;
		// isCaina is true only when the current user created the question and isResolve is "0";
		// both adapters receive the same value.
		if ("0".equals(question.getIsResolve())
				&& question.getCreateid().equals(biz.getUserid()))
			isCaina = true;
		cainaAnswerAdapter = new AnswerListAdapter(context, cainaAnswers,
				isCaina);
		caianAnswerList.setAdapter(cainaAnswerAdapter);
		// On the caina list only zan is handled. type 1 tells addAndCancelZanResultHandle to
		// update this list first and then the copy in answers.
		cainaAnswerAdapter.setCainaAndZanListener(new AnswerListAdapter.CainaAndZanListener() {
			@Override
			public void zanClick(int position) {
				if (StringUtils.isEmpty(biz.getUcode())) {
					toLogin();
				} else {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						QuestionDetailActivity.this.position = position;
						answer = cainaAnswerAdapter.getItem(position);
						loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
						type = 1;
					}
				}
			}

			@Override
			public void cainaClick(int position) {

			}
		});

		// On the answer list, zan sets type 2. A caina tap is refused when the answer's creator id
		// equals the question's creator id; otherwise the caina request is sent with the flag
		// held.
		answers = new ArrayList<QaAnswer>();
		answerAdapter = new AnswerListAdapter(context, answers, isCaina);
		answerList.setAdapter(answerAdapter);
		answerAdapter.setCainaAndZanListener(new AnswerListAdapter.CainaAndZanListener() {
			@Override
			public void zanClick(int position) {
				if (StringUtils.isEmpty(biz.getUcode())) {
					toLogin();
				} else {
					if (!operateLimitFlag) {
						QuestionDetailActivity.this.position = position;
						answer = answerAdapter.getItem(position);
						operateLimitFlag = true;
						loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
						type = 2;
					}
				}

			}

			@Override
			public void cainaClick(int position) {
				if (StringUtils.isEmpty(biz.getUcode())) {
					toLogin();
				} else {
					if (!operateLimitFlag) {
						QuestionDetailActivity.this.position = position;
						answer = answerAdapter.getItem(position);
						// On refusal the flag is left false, so the user can tap another answer
						// straight away.
						if (question.getCreateid().equals(answer.getCreateId())) {
							Tools.showInfo(context, "自己不能采纳自己的答案");
						} else {
							operateLimitFlag = true;
							loadData(REQUEST_CAINA_RESULT_HANDLE);
						}
					}
				}
			}
		});
		// pageNo is reset before the answer list request so that the first reply replaces the list
		// instead of appending to it.
		pageNo = 1;
		loadData(REQUEST_CAINA_ANSWER_RESULT_HANDLE);
		loadData(REQUEST_ALL_ANSWER_RESULT_HANDLE);
		tvTitle.setText(question.getTitle());
		tvContent.setText(question.getContent());
		tvAnswerNum.setText(question.getAnswerNum() + "");
		tvAllAnswerNum.setText("全部回答(" + question.getAnswerNum() + ")");
		tvBrowseNum.setText(question.getBrowseNum() + "");
		tvStartTime.setText(StringUtils.showTime(question.getStartTime()));
		tvNickname.setText(question.getNickname());
		// The default drawable is shown while loading, for an empty URI and on failure, and loaded
		// images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		List<Picture> lists = question.getLists();
		// One box is shown per picture, up to three, using the small sicon URL. A fourth picture
		// or later is not shown here but still reaches the viewer. A null or empty list hides all
		// three boxes.
		if (lists != null) {
			if (lists.size() >= 3) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1,
						options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2,
						options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivIcon3,
						options);
			} else if (lists.size() == 2) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1,
						options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivIcon2,
						options);
			} else if (lists.size() == 1) {
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivIcon1,
						options);
			} else {
				ivIcon1.setVisibility(View.GONE);
				ivIcon2.setVisibility(View.GONE);
				ivIcon3.setVisibility(View.GONE);
			}
		} else {
			ivIcon1.setVisibility(View.GONE);
			ivIcon2.setVisibility(View.GONE);
			ivIcon3.setVisibility(View.GONE);
		}
		// 请求数据，刷新浏览量
		loadData(REQUEST_ADD_BROWSENUM_RESULT_HANDLE);
	}

	// 返回
	@Override
	public void onBackPressed() {
		// Hands the question back to the caller under "question" in the same bundle, with result
		// code 4098, so browse count, answer count and isResolve changes carry over. bundle is
		// non-null here because question is only built after the bundle gave a questionid.
		if (question != null) {
			Intent intent = new Intent();
			bundle.putSerializable("question", question);
			intent.putExtra("initValues", bundle);
			setResult(4098, intent);
		}
		super.onBackPressed();
	}

	// 给控件添加监听器
	@Override
	protected void addListeners() {
		try {
			// Returns the same result as onBackPressed, then finishes.
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (question != null) {
						Intent intent = new Intent();
						bundle.putSerializable("question", question);
						intent.putExtra("initValues", bundle);
						setResult(4098, intent);
					}
					finish();
				}
			});

			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// The flag is taken before the input is read and released at once if the
						// trimmed text is empty; otherwise addAnswerResultHandle releases it.
						if (!operateLimitFlag) {
							operateLimitFlag = true;
							content = etContent.getText().toString().trim();
							content = StringUtils.trimEnter(content);
							if (StringUtils.isEmpty(content)) {
								Tools.showInfo(context, "请输入要回答的内容");
								operateLimitFlag = false;
							} else {
								loadData(REQUEST_ADD_ANSWER_RESULT_HANDLE);
								// 隐藏软键盘
								hiddenKeyBoard();
							}
						}
					}
				}
			});

			// Each box opens the picture viewer with the whole picture list and its own index, 0,
			// 1 or 2.
			ivIcon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",
							(Serializable) question.getLists());
					initValues.putInt("position", 0); // 所在位置
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			ivIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",
							(Serializable) question.getLists());
					initValues.putInt("position", 1); // 所在位置
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			ivIcon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists",
							(Serializable) question.getLists());
					initValues.putInt("position", 2); // 所在位置
					enterPage(PictureManagerActivity.class, initValues);
				}
			});

			pullScroll
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {

						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							LogUtil.i(TAG, "下拉更多");
							// A new page is appended by answerlistResultHandle. With no more
							// pages, a notice is shown and 104 stops the refresh animation.
							if (isMore) {
								pageNo++;
								loadData(REQUEST_ALL_ANSWER_RESULT_HANDLE);
							} else {
								Tools.showInfo(context, R.string.no_more);
								handler.sendEmptyMessage(104);
							}
						}
					});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 按请求类型发起网络请求
	private void loadData(int flag) {
		// Each call uses its own HttpUtils and base params from RequestUtils. The callback is
		// given handler and the same flag, so the reply returns as that message. The zan, caina,
		// add-answer and detail requests show the dialog with 101, and their result methods hide
		// it with 102. An unknown flag sends nothing.
		try {
			HttpUtils http = new HttpUtils();
			// Every request gets a 5000ms cache, except the answer list and detail requests, which
			// lower it to 1000ms.
			http.configCurrentHttpCacheExpiry(5000L); // 设置请求缓存
			RequestParams params = RequestUtils.getRequestParams();
			switch (flag) {
			case REQUEST_ALL_ANSWER_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(1000L);
				params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				params.addQueryStringParameter("PageRows",
						String.valueOf(20));
				// A guest, with an empty ucode, sends "0" in both list requests.
				if (StringUtils.isEmpty(biz.getUcode())) {
					params.addQueryStringParameter("ucode", "0");
				} else {
					params.addQueryStringParameter("ucode", biz.getUcode());
				}
				params.addQueryStringParameter("questionid", questionid);
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_ANSWER_LIST_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_ALL_ANSWER_RESULT_HANDLE));
				break;
			case REQUEST_CAINA_ANSWER_RESULT_HANDLE:
				if (StringUtils.isEmpty(biz.getUcode())) {
					params.addQueryStringParameter("ucode", "0");
				} else {
					params.addQueryStringParameter("ucode", biz.getUcode());
				}
				params.addQueryStringParameter("questionid", questionid);
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_CAINA_ANSWER_LIST_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_CAINA_ANSWER_RESULT_HANDLE));
				break;
			case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				params.addQueryStringParameter("ucode", biz.getUcode());
				params.addQueryStringParameter("objid", answer.getId());
				params.addQueryStringParameter("objtype", "1");
				// opttype follows the answer's current isZan: "1" when it is "1", otherwise "0".
				if ("1".equals(answer.getIsZan())) {
					params.addQueryStringParameter("opttype", "1");
				} else {
					params.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
				break;
			case REQUEST_CAINA_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				params.addQueryStringParameter("ucode", biz.getUcode());
				params.addQueryStringParameter("questionid", questionid);
				params.addQueryStringParameter("answerid", answer.getId());
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.REQUEST_CAINA_ANSWER_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_CAINA_RESULT_HANDLE));
				break;
			case REQUEST_ADD_BROWSENUM_RESULT_HANDLE:
				params.addQueryStringParameter("objiid", questionid);
				params.addQueryStringParameter("opttype", "2");
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.REQUEST_ADD_BROWSENUM_ZAN_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_ADD_BROWSENUM_RESULT_HANDLE));
				break;
			case REQUEST_ADD_ANSWER_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				// The answer text travels as body parameters, while the other requests use
				// query-string parameters.
				params.addBodyParameter("ucode", biz.getUcode());
				params.addBodyParameter("questionid", questionid);
				params.addBodyParameter("content", content);
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.REQUEST_ADD_ANSWER_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_ADD_ANSWER_RESULT_HANDLE));
				break;
			case REQUEST_QUESTION_DETAIL_RESULT_HANDLE:
				handler.sendEmptyMessage(101);
				http.configCurrentHttpCacheExpiry(1000L); // 设置请求缓存
				params.addQueryStringParameter("questionid", questionid);
				http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_QUESTION_DETAIL_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_QUESTION_DETAIL_RESULT_HANDLE));
				break;

			default:
				break;
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 已采纳回答列表结果处理
	@SuppressWarnings("unchecked")
	private void cainaAnswerlistResultHandle() {
		try {
			// A null reply hides the caina block.
			if (cainaAnswerlistResult == null
					|| "".equals(cainaAnswerlistResult)) {
				llCaina.setVisibility(View.GONE);
				return;
			}
			// Code "1" means success. A Total of 0 hides the block, and any row shows it again.
			if ("1".equals(cainaAnswerlistResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) cainaAnswerlistResult
						.get("data");
				total = StringUtils.toInt(data.get("Total"));
				if (total == 0) {
					llCaina.setVisibility(View.GONE);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.get("Rows");
				if (list != null && list.size() > 0) {
					llCaina.setVisibility(View.VISIBLE);
					// 只显示第一条已采纳回答
					Map<String, Object> map = list.get(0);
					// Only the first row is kept. It is added to cainaAnswers, which is not
					// cleared here.
					QaAnswer answer = new QaAnswer();
					answer.setId(StringUtils.toString(map.get("id")));
					answer.setIcon(StringUtils.toString(map.get("uicon")));
					answer.setNickname(StringUtils.toString(map
							.get("nickname")));
					answer.setUcode(StringUtils.toString(map
							.get("createucode")));
					answer.setStartTime(StringUtils.toString(map.get("createtime")));
					answer.setContent(StringUtils.toString(map
							.get("content")));
					answer.setIsZan(StringUtils
							.toString(map.get("iszaned")));
					answer.setZanNum(StringUtils.toInt(map.get("zans")));
					answer.setIsCaina(StringUtils.toString(map
							.get("iscaina")));
					answer.setCreateId(StringUtils.toString(map
							.get("userid")));
					cainaAnswers.add(answer);
					cainaAnswerAdapter.updateData(cainaAnswers);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 获取答案列表结果处理
	@SuppressWarnings("unchecked")
	private void answerlistResultHandle() {
		try {
			// The refresh animation is stopped first, so it also stops when the reply is null.
			handler.sendEmptyMessage(104);
			// A null reply shows the no-network image in the empty list view.
			if (answerlistResult == null || "".equals(answerlistResult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				return;
			}
			if ("1".equals(answerlistResult.get("code"))) {
				// Page 1 replaces the held answers, and later pages are appended.
				if (pageNo == 1 && answers != null) {
					answers.clear();
				}
				Map<String, Object> data = (Map<String, Object>) answerlistResult
						.get("data");
				total = StringUtils.toInt(data.get("Total"));
				if (total == 0) {
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					QaAnswer answer = new QaAnswer();
					answer.setId(StringUtils.toString(map.get("id")));
					answer.setIcon(StringUtils.toString(map.get("uicon")));
					answer.setNickname(StringUtils.toString(map
							.get("nickname")));
					answer.setUcode(StringUtils.toString(map.get("createucode")));
					answer.setStartTime(StringUtils.toString(map.get("createtime")));
					answer.setContent(StringUtils.toString(map.get("content")));
					answer.setIsZan(StringUtils.toString(map.get("iszaned")));
					answer.setZanNum(StringUtils.toInt(map.get("zans")));
					answer.setIsCaina(StringUtils.toString(map.get("iscaina")));
					answer.setCreateId(StringUtils.toString(map.get("userid")));
					answers.add(answer);
				}
				LogUtil.i(TAG, "当前页数据条数：" + answers.size());
				// For example, with a total of 45, the list holds 20 after page 1 and 40 after
				// page 2, so isMore stays true; after page 3 it holds 45 and isMore turns false.
				if (answers.size() < total) { // 当前条数小于总条数则支持下拉更多
					isMore = true;
				} else {
					isMore = false;
				}
				answerAdapter.updateData(answers);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 添加和取消赞结果处理
	private void addAndCancelZanResultHandle() {
		try {
			// The flag is released and the dialog hidden before any check, so a null or failed
			// reply still frees the buttons.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAndCancelZanResult == null
					|| "".equals(addAndCancelZanResult)) {
				return;
			}
			// On code "1", the zan state flips and the count moves by one; for example, isZan "0"
			// with 7 becomes "1" with 8. Otherwise data "108" or "109" only sets isZan to "0" or
			// "1" and leaves the count unchanged, and any other data shows a failure notice.
			if ("1".equals(addAndCancelZanResult.get("code"))) {
				if ("0".equals(answer.getIsZan())) {
					answer.setIsZan("1");
					answer.setZanNum(answer.getZanNum() + 1);
				} else {
					answer.setIsZan("0");
					answer.setZanNum(answer.getZanNum() - 1);
				}
			} else {
				String data = String
						.valueOf(addAndCancelZanResult.get("data"));
				if ("108".equals(data)) {
					answer.setIsZan("0");
				} else if ("109".equals(data)) {
					answer.setIsZan("1");
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			}
			// type 1 writes the answer back at position in the caina list, then replaces the
			// answer with the same id in answers; type 2 does the same the other way round. Each
			// loop stops at the first id match.
			if (type == 1) {
				cainaAnswers.set(position, answer); // 更新点赞后的回答集合
				cainaAnswerAdapter.updateData(cainaAnswers);
				for (int i = 0; i < answers.size(); i++) {
					if (answers.get(i).getId().equals(answer.getId())) {
						answers.set(i, answer);
						answerAdapter.updateData(answers);
						return;
					}
				}
			} else if (type == 2) {
				answers.set(position, answer); // 更新点赞后的回答集合
				answerAdapter.updateData(answers);
				for (int i = 0; i < cainaAnswers.size(); i++) {
					if (cainaAnswers.get(i).getId().equals(answer.getId())) {
						cainaAnswers.set(i, answer);
						cainaAnswerAdapter.updateData(cainaAnswers);
						return;
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 采纳结果处理
	private void cainaResultHandle() {
		try {
			// As with zan, the flag and dialog are released before the reply is checked.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (cainaResult == null || "".equals(cainaResult)) {
				return;
			}
			// On success, the question is marked resolved, the caina list is requested again, and
			// both adapters are given false through updateIsResolve.
			if ("1".equals(cainaResult.get("code"))) {
				question.setIsResolve("1");
				// 重新请求已采纳回答列表数据
				loadData(REQUEST_CAINA_ANSWER_RESULT_HANDLE);
				cainaAnswerAdapter.updateIsResolve(false);
				answerAdapter.updateIsResolve(false);
			} else {
				Tools.showInfo(context, R.string.operate_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 添加问题回答结果处理
	private void addAnswerResultHandle() {
		// On success the input is cleared, the answer list reloads from page 1, and the
		// shown answer count rises by one, for example 5 to 6.
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAnswerResult == null || "".equals(addAnswerResult)) {
				return;
			}
			if ("1".equals(addAnswerResult.get("code"))) {
				// 清空输入框
				etContent.getText().clear();
				// 重新加载答案列表
				pageNo = 1;
				// Reloading from page 1 makes answerlistResultHandle clear the old rows, so the
				// new answer shows without duplicates.
				loadData(REQUEST_ALL_ANSWER_RESULT_HANDLE);
				// 回答量自增1
				question.setAnswerNum(String.valueOf(StringUtils.toInt(question.getAnswerNum()) + 1));
				tvAllAnswerNum.setText("全部回答(" + question.getAnswerNum() + ")");
				tvAnswerNum.setText(String.valueOf(question.getAnswerNum()));
			} else {
				Tools.showInfo(context, R.string.operate_failed);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 获取问题详情结果处理
	@SuppressWarnings("unchecked")
	private void questionDetailResultHandle() {
		try {
			// Hides the dialog that loadData showed for the detail request.
			handler.sendEmptyMessage(102);
			if (questionDetailResult == null || "".equals(questionDetailResult)) {
				return;
			}
			if ("1".equals(questionDetailResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) questionDetailResult
						.get("data");
				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.get("Rows");
				// Each row builds a new Question and calls showView, so with several rows the last
				// row's data is what remains and showView runs once per row.
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					question = new Question();
					question.setId(StringUtils.toString(map.get("id")));
					question.setTitle(StringUtils.toString(map.get("title")));
					question.setContent(StringUtils
							.toString(map.get("content")));
					question.setStartTime(StringUtils.toString(map.get("createtime")));
					question.setAnswerNum(StringUtils.toInt(map.get("answers"))
							+ "");
					question.setBrowseNum(StringUtils.toInt(map.get("browses"))
							+ "");
					question.setNickname(StringUtils.toString(map
							.get("nickname")));
					question.setIsResolve(StringUtils.toString(map
							.get("iscaina")));
					question.setCreateid(StringUtils
							.toString(map.get("createid")));
					question.setCreateUcode(StringUtils.toString(map
							.get("createucode")));
					// icon and sicon are comma lists paired by index. For example, "a,b,c" with
					// "x,y" gives three pictures, and the third has no sicon. When icons is null,
					// setLists is not called.
					List<String> icons = StringUtils.splitByComma(StringUtils
							.toString(map.get("icon")));
					List<String> sicons = StringUtils.splitByComma(StringUtils
							.toString(map.get("sicon")));
					if (icons != null) {
						List<Picture> pictures = new ArrayList<Picture>();
						for (int j = 0; j < icons.size(); j++) {
							Picture picture = new Picture();
							picture.setIcon(icons.get(j));
							if (sicons != null && sicons.size() > j) {
								picture.setSicon(sicons.get(j));
							}
							pictures.add(picture);
						}
						question.setLists(pictures);
					}
					showView();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
