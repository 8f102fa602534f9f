/*
 * Shows a paged, pull-to-refresh list of quiz questions, fetched from an endpoint and with filters
 * chosen by the "frompage" argument, and lets the user view a question's picture, open its
 * creator's page, like or unlike, report, share and save it. onCreateView runs init, setData and
 * addListeners in that order; setData reads the arguments, binds the adapter to iKQuestions and
 * requests page 1. Every request goes through loadData or addAndCancelZan with a
 * MyHttpRequestCallBack that posts the reply to the handler under a request code; the handler
 * stores the reply map in a field and calls the matching result method, which updates iKQuestions
 * and refreshes the adapter. Item actions store the tapped row in mPosition and ikQuestion, which
 * the result methods later write back to. operateLimitFlag blocks a new like, report, share-count
 * or save request until the pending one's result arrives.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.IkAnswer;
import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.adapter.QuestionLibraryListAdapter;
import cn.melnotec.app.traindd.adapter.QuestionLibraryListAdapter.ItemClickListener;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.ActionSheet.ActionSheetListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 测题题库列表
 */
public class QuestionLibraryListFragment extends BaseFragment {
	/** Log tag */
	private static final String TAG = QuestionLibraryListFragment.class.getSimpleName();

	/**
	 * Filled from the inflated layout by the ViewInject annotation; setData dereferences it at
	 * once, so injection must already have run by then.
	 */
	@ViewInject(R.id.lv_testquestion_list) private PullToRefreshListView pullList;
	private ListView lvIkQuestion;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Built in setData, so addListeners, which sets its item listener, must run after setData.
	 */
	private QuestionLibraryListAdapter questionLibraryListAdapter;

	/**
	 * One-based page to request next: pull-down resets it to 1, pull-up adds 1, and a failed load
	 * of a page above 1 steps it back so the same page is retried.
	 */
	protected int pageNo;
	/**
	 * The adapter holds this same list instance; page 1 replaces its contents and later pages
	 * append to it.
	 */
	private List<IkQuestion> iKQuestions;

	/** 请求测题列表信息标识 **/
	private static final int FLAG_REQUEST_QUESTION_LIST = 11;
	/** 请求添加和取消赞返回结果编号 **/
	public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 12;
	/** 请求测题举报返回结果编号 **/
	public static final int REQUEST_REPORT_RESULT_HANDLE = 13;
	/** 请求测题收录返回结果编号 **/
	public static final int REQUEST_RECORD_RESULT_HANDLE = 14;
	/** 请求测题添加分享次数返回结果编号 **/
	public static final int REQUEST_ADD_SHARENUM_RESULT_HANDLE = 15;

	/** 是否还有更多 **/
	private boolean isMore = false;
	/** 是否操作限制 **/
	private boolean operateLimitFlag = false;

	/**
	 * Each reply map is overwritten by the handler just before the matching result method reads
	 * it.
	 */
	private Map<String, Object> questionResult; // 测题列表
	private Map<String, Object> addAndCancelZanResult; // 添加和取消赞
	private Map<String, Object> reportResult; // 测题举报
	private Map<String, Object> recordResult; // 测题收录
	private Map<String, Object> addShareNumResult; // 测题添加分享次数
	/**
	 * ikQuestion and mPosition hold the row most recently tapped; result methods change that
	 * object and put it back at mPosition.
	 */
	private IkQuestion ikQuestion;
	private String clubId; // 社团id
	/**
	 * Chooses the request in loadData: 0 filters by ccode, 1 and 2 by clubId, 3 uses the own-list
	 * endpoint, 4 posts keyword, 5 sends no extra filter. It stays 0 when the argument is absent,
	 * and any other value sends no list request.
	 */
	private int frompage; // 来自哪一页面
	private String ccode; // 课程分类编号
	private String keyword; // 关键词
	private int mPosition;
	/**
	 * Report reason picked in the action sheet; report stores it before loadData reads it.
	 */
	private String content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init must come before setData, and setData before addListeners; an exception is passed
		// to ExceptionUtil and the view is still returned.
		try {
			thisView = inflater.inflate(R.layout.fragment_question_library_list, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	/**
	 * 设置实体类中的值
	 */
	@Override
	protected void setData() {
		try {
			lvIkQuestion = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			// Missing keys keep the defaults: frompage 0, and null for ccode, clubId and keyword.
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
				}
				if (bundle.containsKey("clubId")) {
					clubId = bundle.getString("clubId");
				}
				if (bundle.containsKey("keyword")) {
					keyword = bundle.getString("keyword");
				}
			}
			iKQuestions = new ArrayList<IkQuestion>();
			// Passing iKQuestions itself lets later updateData calls show the changes made to that
			// list.
			questionLibraryListAdapter = new QuestionLibraryListAdapter(context, iKQuestions, frompage);
			lvIkQuestion.setAdapter(questionLibraryListAdapter);

			// Shows the refreshing state and loads page 1; questionResultHandle ends the
			// refreshing state when the reply arrives.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData(FLAG_REQUEST_QUESTION_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加监听器
	 */
	@Override
	protected void addListeners() {
		try {
			// Pull-down reloads from page 1; pull-up asks for the next page only while isMore is
			// true.
			pullList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData(FLAG_REQUEST_QUESTION_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							pageNo++;
							loadData(FLAG_REQUEST_QUESTION_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent here, so this message alone ends the refresh
							// indicator that the pull started.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			questionLibraryListAdapter.setItemClickListener(new ItemClickListener() {

				@Override
				public void questionIconClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					// The viewer takes a list of pictures, so the question icon is wrapped in a
					// one-element list opened at position 0.
					List<Picture> lists = new ArrayList<Picture>();
					Picture picture = new Picture();
					picture.setIcon(ikQuestion.getIcon());
					lists.add(picture);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists", (Serializable) lists);
					bundle.putInt("position", 0);
					enterPage(PictureManagerActivity.class, bundle);
				}

				@Override
				public void errorClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					// An empty ucode from biz means no one is signed in, so reporting sends the
					// user to log in instead.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						showActionSheet();
					}
				}

				@Override
				public void zanClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						if (!operateLimitFlag) {
							operateLimitFlag = true;
							// opttype "1" is sent when the row is already liked and "0" otherwise;
							// the flag stops a second tap from sending another request before the
							// reply.
							if ("1".equals(ikQuestion.getIsZan())) {
								addAndCancelZan("1");
							} else {
								addAndCancelZan("0");
							}
						}
					}
				}

				@Override
				public void userIconClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					// An empty creator ucode gives a toast instead of opening the creator page;
					// the nickname tap below behaves the same way.
					if (StringUtils.isEmpty(ikQuestion.getUcode())) {
						Tools.showInfo(context, "你无法查看他的个人中心");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", ikQuestion.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}

				@Override
				public void userNicknameClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					if (StringUtils.isEmpty(ikQuestion.getUcode())) {
						Tools.showInfo(context, "你无法查看他的个人中心");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", ikQuestion.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}

				@Override
				public void shareClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					String shareImage = new StringBuilder().append(RequestConstant.baseUrl)
							.append("views/default/images/share/rise_knowledge.jpg").toString();
					// The question id is appended as "&pid=", so ikQuestionShareUrl is expected to
					// already carry a query string.
					String shareurl = new StringBuilder().append(RequestConstant.ikQuestionShareUrl)
							.append("&pid=").append(ikQuestion.getId()).toString();
					
					// The share dialog opens whatever the flag state; its outcome comes back to
					// the handler as message 103.
					ShareUtils.showShare(false, null, context, handler, "天天涨知识", "您知道这个题的答案吗?和小伙伴们比一比！海量题库尽在涨知识！", shareImage, shareurl, false);
					
					// The share-count request is sent only when nothing else is pending; either
					// the 103 message or addShareNumResultHandle clears the flag.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_ADD_SHARENUM_RESULT_HANDLE);
					}
				}

				@Override
				public void recordClick(int position) {
					mPosition = position;
					ikQuestion = iKQuestions.get(mPosition);
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						if ("1".equals(ikQuestion.getIsRecord())) {
							Tools.showInfo(context, "已经收录过了 ");
						} else {
							if (!operateLimitFlag) {
								operateLimitFlag = true;
								CommonBiz commonBiz = new CommonBiz(context);
								// Saved questions are also kept per user through CommonBiz, capped
								// at 20: with 20 already stored the request is skipped.
								List<IkQuestion> list = commonBiz.getRecord(biz.getUcode());
								if (list.size() >= 20) {
									// 不发请求，需立即解除操作限制
									operateLimitFlag = false;
									Tools.showInfo(context, "最多只能收录20条哦！");
								} else {
									// The local store, the row's flag and its count (for example 4
									// to 5) are updated right away without waiting for the reply;
									// recordResultHandle only clears the flag and reports a
									// missing reply.
									loadData(REQUEST_RECORD_RESULT_HANDLE);
									commonBiz.addRecord(ikQuestion, biz.getUcode());
									ikQuestion.setIsRecord("1");
									ikQuestion.setRecordNum((ikQuestion.getRecordNum() + 1));
									iKQuestions.set(mPosition, ikQuestion);
									questionLibraryListAdapter.updateData(iKQuestions);
									Tools.showInfo(context, "收录成功！");
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 访问服务器
	 * 
	 * @param flag
	 *            标识
	 */
	private void loadData(int flag) {
		try {
			// A new HttpUtils is made for each call, with its response cache expiry set to 5000
			// ms.
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(5000L);
			RequestParams params1 = RequestUtils.getRequestParams();
			switch (flag) {
			case FLAG_REQUEST_QUESTION_LIST:
				// Users who are not signed in send ucode "0".
				if (StringUtils.isEmpty(biz.getUcode())) {
					params1.addQueryStringParameter("ucode", "0");
				} else {
					params1.addQueryStringParameter("ucode", biz.getUcode());
				}
				params1.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				// Pages hold 20 rows; questionResultHandle compares the loaded count with the
				// server's Total to set isMore.
				params1.addQueryStringParameter("pageRows", String.valueOf(20));
				if (frompage == 3) { // 我的题库列表
					http.send(HttpMethod.GET, RequestConstant.REQUEST_MY_QUESTION_LIST, params1,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_QUESTION_LIST));
				} else if (frompage == 0) {  // 课程分类列表
					params1.addQueryStringParameter("caccode", ccode);
					http.send(HttpMethod.GET, RequestConstant.REQUEST_IK_CATEGORY_QUESTION, params1,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_QUESTION_LIST));
				} else if (frompage == 5) {
					http.send(HttpMethod.GET, RequestConstant.REQUEST_IK_CATEGORY_QUESTION, params1,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_QUESTION_LIST));
				} else if (frompage == 1 || frompage == 2) { // 社团题目列表
					params1.addQueryStringParameter("clubsid", clubId);
					http.send(HttpMethod.GET, RequestConstant.REQUEST_IK_CATEGORY_QUESTION, params1,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_QUESTION_LIST));
				} else if (frompage == 4) { // 搜索题目列表
					// Search is the only list request sent by POST, with keyword in the body while
					// paging stays in the query string.
					params1.addBodyParameter("keyword", keyword);
					http.send(HttpMethod.POST, RequestConstant.REQUEST_IK_CATEGORY_QUESTION, params1,
							new MyHttpRequestCallBack(handler, FLAG_REQUEST_QUESTION_LIST));
				}
				break;
			// Reads ikQuestion and content, which errorClick and report set before this runs.
			case REQUEST_REPORT_RESULT_HANDLE:
				params1.addBodyParameter("ucode", biz.getUcode());
				params1.addBodyParameter("pid", ikQuestion.getId());
				params1.addBodyParameter("content", content);
				http.send(HttpMethod.POST, RequestConstant.REQUEST_REPORT_QUESTION_LIST, params1,
						new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
				break;
			case REQUEST_RECORD_RESULT_HANDLE:
				params1.addQueryStringParameter("ucode", biz.getUcode());
				params1.addQueryStringParameter("objid", ikQuestion.getId());
				// Saving sends objtype "0", while likes in addAndCancelZan send "2".
				params1.addQueryStringParameter("objtype", "0");
				http.send(HttpMethod.POST, RequestConstant.REQUEST_RECORD_QUESTION_LIST, params1,
						new MyHttpRequestCallBack(handler, REQUEST_RECORD_RESULT_HANDLE));
				break;
			case REQUEST_ADD_SHARENUM_RESULT_HANDLE:
				params1.addQueryStringParameter("pid", ikQuestion.getId());
				http.send(HttpMethod.GET, RequestConstant.REQUEST_ADD_SHARENUM_QUESTION_LIST, params1,
						new MyHttpRequestCallBack(handler, REQUEST_ADD_SHARENUM_RESULT_HANDLE));
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Runs outside try, unlike loadData; it relies on ikQuestion having been set by zanClick.
	 */
	private void addAndCancelZan(String opttype) {
		HttpUtils http = new HttpUtils();
		handler.sendEmptyMessage(101);
		RequestParams params5 = RequestUtils.getRequestParams();
		params5.addQueryStringParameter("ucode", biz.getUcode());
		params5.addQueryStringParameter("objid", ikQuestion.getId());
		params5.addQueryStringParameter("objtype", "2");
		params5.addQueryStringParameter("opttype", opttype);
		http.send(HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, params5,new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
	}

	/**
	 * 测题列表信息处理
	 */
	@SuppressWarnings("unchecked")
	protected void questionResultHandle() {
		try {
			// The refresh indicator is ended first, whatever the reply holds.
			handler.sendEmptyMessage(104);
			if (questionResult != null && !"".equals(questionResult)) {
				// Only code "1" is treated as success; any other code steps pageNo back.
				if ("1".equals(questionResult.get("code"))) { // 数据返回结果
					Map<String, Object> data = (Map<String, Object>) questionResult.get("data");
					// Clearing only for page 1 makes a refresh replace the list while later pages
					// append.
					if (pageNo == 1) {
						if (iKQuestions.size() > 0) {
							iKQuestions.clear();
						}
					}
					// Total is the server-side count of all matching rows; when it is 0 the
					// empty-view text depends on frompage: 3 own list, 1 club, and any other
					// value, 2 included, the general text.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						if (frompage == 3) {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_testquestion_no_data, R.drawable.no_data);
						} else if(frompage == 1){
							listViewEmptyUtils.setEmptyTextAndImage(R.string.club_qlibrary_no_data, R.drawable.no_data);
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.knowledge_qlibrary_no_data, R.drawable.no_data);
						}
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						IkQuestion question = new IkQuestion();
						question.setUcode(StringUtils.toString(map.get("createucode"))); // 创建人id
						question.setUserIcon(StringUtils.toString(map.get("uicon"))); // 创建人头像
						question.setUserNickname(StringUtils.toString(map.get("nickname"))); // 创建人昵称
						question.setZanNum(StringUtils.toInt(map.get("zannum"))); // 赞赏次数
						question.setStartTime(StringUtils.toString(map.get("createtime"))); // 创建时间
						question.setIsZan(StringUtils.toString(map.get("iszan"))); // 是否赞赏
						question.setIsRecord(StringUtils.toString(map.get("isinclude"))); // 是否收录
						question.setShareNum(StringUtils.toInt(map.get("sharenum"))); // 分享次数
						question.setRecordNum(StringUtils.toInt(map.get("includenum"))); // 收录次数
						question.setCategoryName(StringUtils.toString(map.get("canames"))); // 分类名称
						question.setId(StringUtils.toString(map.get("id"))); // 题目id
						question.setIcon(StringUtils.toString(map.get("icon"))); // 题目配图
						question.setSicon(StringUtils.toString(map.get("sicon"))); // 题目配图缩小图
						question.setTitle(StringUtils.toString(map.get("title"))); // 题目标题
						question.setIsOperate(0); // 是否操作限制
						question.setIsshow(StringUtils.toString(map.get("isshow"))); // 是否显示
						question.setIsdel(StringUtils.toString(map.get("isdel"))); // 是否删除
						// Each answer's fields sit under its "properties" map; a missing
						// "answerlst" leaves the question's answer list unset.
						List<Map<String, Object>> answerlst = (List<Map<String, Object>>) map.get("answerlst");
						if (answerlst != null) {
							List<IkAnswer> answerlist = new ArrayList<IkAnswer>();
							for (int j = 0; j < answerlst.size(); j++) {
								Map<String, Object> answerMap = (Map<String, Object>) answerlst.get(j).get("properties");
								IkAnswer ikAnswer = new IkAnswer();
								ikAnswer.setId(StringUtils.toString(answerMap.get("id"))); // 答案id
								ikAnswer.setContent(StringUtils.toString(answerMap.get("content"))); // 内容
								ikAnswer.setIsTrue(StringUtils.toString(answerMap.get("istrue"))); // 是否正确
								answerlist.add(ikAnswer);
							}
							question.setAnswerList(answerlist);
						}
						iKQuestions.add(question);
					}
					LogUtil.i(TAG, "当前页数据条数：" + iKQuestions.size());
					// With Total 45, page 1 leaves 20 rows, so isMore is true; page 3 brings 45
					// rows, so isMore becomes false.
					if (iKQuestions.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					questionLibraryListAdapter.updateData(iKQuestions);
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// A null result is treated as a network failure and changes the empty view
				// image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// Stepping back only above page 1 keeps pageNo at 1 or more.
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加和取消赞处理信息
	 */
	private void addAndCancelZanResultHandle() {
		try {
			// The flag is cleared before the reply is checked, so a failed or empty reply still
			// allows new actions.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAndCancelZanResult != null && !"".equals(addAndCancelZanResult)) {
				if ("1".equals(addAndCancelZanResult.get("code"))) { // 数据返回结果
					String data = StringUtils.toString(addAndCancelZanResult.get("data"));
					// A "true" reply flips the row's state and moves the count by one: isZan "0"
					// with 5 likes becomes "1" with 6.
					if ("true".equals(data)) { // 返回赞状态
						if ("1".equals(ikQuestion.getIsZan())) {
							ikQuestion.setIsZan("0");
							ikQuestion.setZanNum((ikQuestion.getZanNum() - 1));
						} else {
							ikQuestion.setIsZan("1");
							ikQuestion.setZanNum((ikQuestion.getZanNum() + 1));
						}
						iKQuestions.set(mPosition, ikQuestion);
						questionLibraryListAdapter.updateData(iKQuestions);
					}
				} else { 
					// Codes 108 and 109 set isZan to "1" or "0" without changing the count; any
					// other code shows a failure toast.
					String errorCode = String.valueOf(addAndCancelZanResult.get("data"));
					if ("108".equals(errorCode)) {
						ikQuestion.setIsZan("1");
						iKQuestions.set(mPosition, ikQuestion);
						questionLibraryListAdapter.updateData(iKQuestions);
					} else if ("109".equals(errorCode)) {
						ikQuestion.setIsZan("0");
						iKQuestions.set(mPosition, ikQuestion);
						questionLibraryListAdapter.updateData(iKQuestions);
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 举报信息处理
	 */
	private void reportResultHandle() {
		try {
			// Cleared first so a failed report does not block later actions.
			operateLimitFlag = false;
			if (reportResult != null && !"".equals(reportResult)) {
				if ("1".equals(reportResult.get("code"))) { // 数据返回结果
					String data = StringUtils.toString(reportResult.get("data"));
					// A success code with data other than "true" shows no message.
					if ("true".equals(data)) {
						Tools.showInfo(context, "感谢您的纠错，我们会尽快处理！");
					}
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 收录信息处理
	 */
	private void recordResultHandle() {
		try {
			// Saving already updated the row and local store in recordClick, so only the flag and
			// a missing reply are handled here.
			operateLimitFlag = false;
			if (recordResult != null && !"".equals(recordResult)) {
				if ("1".equals(recordResult.get("code"))) { // 数据返回结果
					String data = StringUtils.toString(recordResult.get("data"));
					if ("true".equals(data)) {
						
					}
				} 
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 添加分享次数信息处理
	 */
	private void addShareNumResultHandle() {
		try {
			// On a "true" reply the row's share count goes up by one, for example 7 to 8.
			operateLimitFlag = false;
			if (addShareNumResult != null && !"".equals(addShareNumResult)) {
				if ("1".equals(addShareNumResult.get("code"))) { // 数据返回结果
					String data = StringUtils.toString(addShareNumResult.get("data"));
					if ("true".equals(data)) {
						ikQuestion.setShareNum(ikQuestion.getShareNum()+1);
						iKQuestions.set(mPosition, ikQuestion);
						questionLibraryListAdapter.updateData(iKQuestions);
					}
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 点击纠错弹出
	 */
	private void showActionSheet() {
		// Indices 0 to 4 are used below, so the array resource needs at least five entries.
		final String[] array = context.getResources().getStringArray(R.array.ik_question_report);
		// The theme is set on the context before the sheet is built, so the builder can use it.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2], array[3], array[4])
                .setCancelableOnTouchOutside(true)
				.setListener(new ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Each button passes its own array entry as the report reason; any other
						// index does nothing.
						switch (index) {
						case 0:
							report(array[0]);
							break;
						case 1:
							report(array[1]);
							break;
						case 2:
							report(array[2]);
							break;
						case 3:
							report(array[3]);
							break;
						case 4:
							report(array[4]);
							break;
						}
					}
				}).show();
	}

	private void report(String content) {
		// A report tapped while another request is pending is dropped.
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = content;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}
	}

	/**
	 * handler 处理信息
	 */
	private Handler handler = new Handler() {
		// Created when the fragment is constructed, so replies are handled on that thread's
		// looper; each case casts msg.obj to the reply map before calling its result method.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Sent by questionResultHandle and by a pull-up with no more pages to end the
				// refresh indicator.
				case 104:
					pullList.onRefreshComplete();
					break;
				case FLAG_REQUEST_QUESTION_LIST:
					questionResult = (Map<String, Object>) msg.obj;
					if (questionResult != null) {
						LogUtil.i(TAG, questionResult.toString());
					}
					questionResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
					addAndCancelZanResult = (Map<String, Object>) msg.obj;
					if (addAndCancelZanResult != null) {
						LogUtil.i(TAG, addAndCancelZanResult.toString());
					}
					addAndCancelZanResultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				case REQUEST_RECORD_RESULT_HANDLE:
					recordResult = (Map<String, Object>) msg.obj;
					if (recordResult != null) {
						LogUtil.i(TAG, recordResult.toString());
					}
					recordResultHandle();
					break;
				case REQUEST_ADD_SHARENUM_RESULT_HANDLE:
					addShareNumResult = (Map<String, Object>) msg.obj;
					if (addShareNumResult != null) {
						LogUtil.i(TAG, addShareNumResult.toString());
					}
					addShareNumResultHandle();
					break;
				// Share outcome: the flag is cleared, and arg1 1, 2 or 3 shows the matching toast.
				case 103:
					Platform shareplatform = (Platform) msg.obj;
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1:// 分享成功
						Tools.showInfo(context, "分享成功");
						break;
					case 2:// 分享出错
						Tools.showInfo(context, "分享出错");
						break;
					case 3:// 分享取消
						Tools.showInfo(context, "分享取消");
						break;
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
	/**
	 * Puts the list into the refreshing state without scrolling, the same call setData makes
	 * before loading page 1.
	 */
	public void updateData() {
		pullList.setRefreshing(false);
	}
}
