/*
 * Shows a paged list of questions fetched over HTTP in pages of 20. With fromPage 1 the list is
 * filtered by category, order and keyword; with any other fromPage it is limited to one user's
 * ucode. Arguments or updateData feed parseBundle, which sets the filter fields; loadData then
 * builds the GET request from those fields and pageNo, and the response comes back through handler
 * as message REQUEST_QUESTION_RESULT_HANDLE. questionlistResultHandle turns the rows into Question
 * objects, clearing the list first when pageNo is 1, and sets isMore for pull-up paging. Tapping a
 * row opens the detail screen, whose result can replace that row.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.QuestionDetailActivity;
import cn.melnotec.app.traindd.adapter.QuestionListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 问答列表fragment
 */
public class QuestionListFragment extends BaseFragment {

	private static final String TAG = "QuestionListFragment";
	@ViewInject(R.id.lv_course_and_activitys_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.fl_loading_data)
	private View flLoading;

	/**
	 * 1-based page to request; failed responses step it back so that a later pull-up asks for the
	 * same page again.
	 */
	protected int pageNo;

	/**
	 * Total row count reported by the server for the current filters, compared with the loaded
	 * list size to set isMore.
	 */
	private int total;
	/**
	 * Set by updateData so that the next pull-up reloads page 1 with the new filters instead of
	 * appending a page; pull-down clears it.
	 */
	private boolean isUpdate = false;
	/**
	 * True while fewer questions are loaded than total; pull-up fetches another page only when
	 * this is set.
	 */
	private boolean isMore = false;

	private ListViewEmptyUtils listViewEmptyUtils;

	private String ucode;
	private String keyword;
	private String categorypcode;
	/**
	 * -1 means no order parameter is sent with the request.
	 */
	private int order = -1;

	private ListView listView;
	private List<Question> questions;
	private QuestionListAdapter questionAdapter;
	private Map<String, Object> questionlistResult;
	/**
	 * 1 selects the filtered list request; any other value sends ucode instead.
	 */
	private int fromPage;
	/**
	 * Message code under which the HTTP callback posts the parsed response to handler.
	 */
	public static final int REQUEST_QUESTION_RESULT_HANDLE = 11;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_course_and_activity_list,
					container, false);
			init();
			setData();
			// Listeners are attached after setData because they use listView, which setData takes
			// from pullList.
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle receiveBundle = getArguments();
			// Without arguments the fragment falls back to the filtered list mode.
			if (receiveBundle == null) {
				fromPage = 1;
			}
			parseBundle(receiveBundle);
			questions = new ArrayList<Question>();
			// The flag passed to the adapter is true when no ucode was given.
			questionAdapter = new QuestionListAdapter(context, questions,
					StringUtils.isEmpty(ucode));
			listView.setAdapter(questionAdapter);
			// The first load always requests page 1; the loading overlay stays visible until
			// questionlistResultHandle hides it.
			pageNo = 1;
			loadData();
			flLoading.setVisibility(View.VISIBLE);// 显示加载动画
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Applies new filters and starts the refresh indicator; isUpdate makes the pull-up path reload
	 * page 1 rather than append.
	 */
	public void updateData(Bundle initValues) {
		parseBundle(initValues);
		isUpdate = true;
		pullList.setRefreshing(false);
	}

	/**
	 * Only keys present in the bundle overwrite fields, so an update bundle without fromPage or
	 * ucode keeps the earlier mode and user.
	 */
	private void parseBundle(Bundle receiveBundle) {
		if (receiveBundle != null) {
			if (receiveBundle.containsKey("fromPage")) {
				fromPage = receiveBundle.getInt("fromPage");
			}
			if (receiveBundle.containsKey("order")) {
				order = receiveBundle.getInt("order");
			}
			if (receiveBundle.containsKey("keyword")) {
				keyword = (String) receiveBundle.get("keyword");
			}
			if (receiveBundle.containsKey("categorypcode")) {
				categorypcode = (String) receiveBundle.get("categorypcode");
			}
			if (receiveBundle.containsKey("ucode")) {
				ucode = (String) receiveBundle.get("ucode");
			}
			LogUtil.i(TAG, receiveBundle.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4099 (what the publish screen returns) reloads page 1 with the current filters.
		if (resultCode == 4099) {
			pageNo = 1;
			loadData();
		} else if (resultCode == 4098) {// 刷新当条数据
			// The returned bundle carries the row position and the edited Question, and that row
			// is replaced in place with no network reload.
			if (data != null) {
				Bundle initValues = data.getBundleExtra("initValues");
				if (initValues.containsKey("position")
						&& initValues.containsKey("question")) {
					int position = initValues.getInt("position");
					Question question = (Question) initValues
							.getSerializable("question");
					if (question != null) {
						questions.set(position, question);
						questionAdapter.updateData(questions);
					}
				}
			}
		}
	}

	@Override
	protected void addListeners() {
		try {
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// A pull-down always starts over at page 1 and drops any pending filter
						// update.
						isUpdate = false;
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				// 上拉加载更多
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// A pending filter update takes priority over paging, so the first pull-up
						// after updateData reloads page 1.
						if (isUpdate) {
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else {
							if (isMore) {
								pageNo++;
								loadData();
							} else {
								Tools.showInfo(context, R.string.no_more);
								// Message 104 only completes the refresh, so the pull-up indicator
								// does not stay on screen when nothing is left to load.
								handler.sendEmptyMessage(104);
							}
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}

			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Bundle initValues = new Bundle();
					initValues.putInt("position", position);
					// The position travels with the request so that the detail screen's result can
					// be written back to the same index in onActivityResult.
					initValues.putString("questionid", questions.get(position).getId());
					enterPageForResult(QuestionDetailActivity.class, initValues,4098);
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	private void loadData() {
		try {
			HttpUtils utils = new HttpUtils();
			// Responses are cached for 5 seconds (5 * 1000 ms).
			utils.configCurrentHttpCacheExpiry(5 * 1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pageNo", pageNo + "");
			// Page size is fixed at 20 and is sent together with the 1-based pageNo.
			params.addQueryStringParameter("PageRows", "20");
			if (fromPage == 1) {// 为1时是列表界面
				if (!StringUtils.isEmpty(categorypcode)) {
					params.addQueryStringParameter("categorypcode",
							categorypcode);
				}
				if (order != -1) {
					params.addQueryStringParameter("order", order + "");
				}
				if (!StringUtils.isEmpty(keyword)) {
					params.addQueryStringParameter("keyword", keyword);
				}
				// 调用接口获取数据
				utils.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_QUESTION_LIST_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_QUESTION_RESULT_HANDLE));
			} else {// 否则是个人问答列表界面
				params.addQueryStringParameter("ucode", ucode);
				utils.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_QUESTION_LIST_URL, params,
						new MyHttpRequestCallBack(handler,
								REQUEST_QUESTION_RESULT_HANDLE));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created with the looper of the thread that constructs the fragment; all list and view
	 * updates from responses run here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_QUESTION_RESULT_HANDLE:
					questionlistResult = (Map<String, Object>) msg.obj;
					if (questionlistResult != null) {
						LogUtil.i(TAG, questionlistResult.toString());
					}
					questionlistResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};

	/***
	 * 列表的结果处理器
	 */
	private void questionlistResultHandle() {
		try {
			// Both indicators stop before any branch, so the failure paths leave no spinner
			// running.
			pullList.onRefreshComplete();
			flLoading.setVisibility(View.GONE);// 停止加载动画

			if (questionlistResult == null
					|| "".equals(questionlistResult)) {

				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// A failed request for page 3 drops pageNo back to 2, so the next pull-up asks for
				// page 3 again.
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}
			// Only code "1" updates the list; any other code hides the indicators and steps pageNo
			// back.
			if ("1".equals(questionlistResult.get("code"))) {
				// A page-1 response replaces the list, while later pages are appended to it.
				if (pageNo == 1 && questions != null) {
					questions.clear();
				}
				@SuppressWarnings({ "unchecked" })
				Map<String, Object> data = (Map<String, Object>) questionlistResult
						.get("data");
				total = StringUtils.toInt(data.get("Total"));
				// An empty result chooses the empty-view text; in user mode it compares ucode with
				// the signed-in user's code to choose between the own-list and other-user
				// messages.
				if (total == 0) {
					if (fromPage != 1) {
						if (biz.getUcode().equals(ucode)) {
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.my_question_no, R.drawable.no_data);
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.his_question_no, R.drawable.no_data);
						}
					} else {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
				}
				// 分页数据
				@SuppressWarnings("unchecked")
				List<Object> rows = (List<Object>) data.get("Rows");
				for (int i = 0; i < rows.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> rowsMap = (Map<String, Object>) rows
							.get(i);
					Question question = new Question();
					question.setId(StringUtils.toString(rowsMap.get("id")));
					question.setTitle(StringUtils.toString(rowsMap
							.get("title")));
					question.setContent(StringUtils.toString(rowsMap
							.get("content")));
					question.setStartTime(StringUtils.toString(rowsMap
							.get("createtime")));
					question.setAnswerNum(StringUtils.toInt(rowsMap
							.get("answers")) + "");
					question.setBrowseNum(StringUtils.toInt(rowsMap
							.get("browses")) + "");
					question.setNickname(StringUtils.toString(rowsMap
							.get("nickname")));
					question.setIsResolve(StringUtils.toString(rowsMap
							.get("iscaina")));
					question.setCreateid(StringUtils.toString(rowsMap
							.get("createid")));
					question.setCreateUcode(StringUtils.toString(rowsMap
							.get("createucode")));
					// icon and sicon are comma-separated lists paired by index. For example, icon
					// "a,b" with sicon "a1" gives two pictures, and only the first gets a sicon.
					List<String> iconLists = StringUtils.splitByComma(StringUtils.toString(rowsMap
							.get("icon")));
					List<String> siconLists = StringUtils.splitByComma(StringUtils.toString(rowsMap
							.get("sicon")));
					if(iconLists != null) {
						List<Picture> pictures = new ArrayList<Picture>();
						for(int j = 0; j < iconLists.size(); j++) {
							Picture picture = new Picture();
							picture.setIcon(iconLists.get(j));
							if(siconLists != null && siconLists.size() > j) {
								picture.setSicon(siconLists.get(j));
							}
							pictures.add(picture);
						}
						question.setLists(pictures);
					}
					questions.add(question);
				}
				LogUtil.i(TAG, "当前页数据条数：" + questions.size());
				// Compares the loaded count with total: 20 loaded of 45 sets isMore, and 45 of 45
				// clears it.
				if (questions.size() < total) {
					isMore = true;
				} else {
					isMore = false;
				}
				questionAdapter.updateData(questions);
			} else if (pageNo > 1) {
				pageNo--;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

}
