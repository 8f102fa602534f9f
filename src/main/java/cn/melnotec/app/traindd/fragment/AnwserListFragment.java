/*
 * Shows a paged list of questions loaded from the server, picking the endpoint and query from the
 * "frompage" argument. onCreateView runs init, setData and addListeners in that order; setData
 * reads the arguments, binds the adapter to questionList and asks for page 1. Each request reports
 * back through the handler under REQUEST_GUEST_RESULT_HANDLE. guestResultHandle then turns the
 * rows into Question objects, clears the list when page 1 arrives, and sets isMore by comparing
 * the loaded count with the server total. Pull gestures and updateData change pageNo and call
 * loadData again, and message 104 ends the pull-to-refresh state.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.AnwserGrowListViewAdapter;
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
 * 武林圈-问题列表-回答列表
 *
 */
public class AnwserListFragment extends BaseFragment {
	private static final String TAG = "AnwserListFragment";
	private String userid;
	private String sex;
	private String child_stage_id;
	private Map<String, Object> guestResult;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Selects both the request branch in loadData and the click behaviour: 2, 1 and 4 each have
	 * their own branch, and the default 0 or any other value takes the last branch.
	 */
	private int frompage = 0;
	private String name;
	private int total;
	private Teacher teacher;
	private List<Question> questionList;
	private AnwserGrowListViewAdapter adapter;
	/**
	 * One-based page number sent as "pageNo". Pull-up raises it, pull-down and updateData reset it
	 * to 1, and a failed page above 1 steps it back.
	 */
	private int pageNo = 1;
	/**
	 * True while fewer questions are loaded than the server's total; only then does pull-up
	 * request the next page.
	 */
	private boolean isMore = false;
	@ViewInject(R.id.lv_guest_list)
	private PullToRefreshListView pullList;
	private ListView lvGuest;
	/**
	 * Set by updateData so that the next pull-up reloads page 1 instead of paging on; a pull-down
	 * clears it.
	 */
	protected boolean isUpdate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// addListeners uses lvGuest, which is assigned in setData, so these three calls must stay
		// in this order.
		try {
			thisView = inflater.inflate(R.layout.activity_answer_more,
					container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			// Each key is read only when it is present, so missing arguments leave the field
			// defaults: frompage 0 and null strings.
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("userid")) {
					userid = bundle.getString("userid");
				}
				if (bundle.containsKey("frompage"))
					frompage = bundle.getInt("frompage");
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				if (bundle.containsKey("child_stage_id"))
					child_stage_id = bundle.getString("child_stage_id");
				if (bundle.containsKey("sex"))
					sex = bundle.getString("sex");
			}
			lvGuest = pullList.getRefreshableView();
			// The same questionList instance is handed to the adapter here and filled later by
			// guestResultHandle.
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			questionList = new ArrayList<Question>();
			adapter = new AnwserGrowListViewAdapter(context, questionList);
			lvGuest.setAdapter(adapter);
			pageNo = 1;// 初始化页码
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			lvGuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicks from frompage 2 pass the question id plus its category codes, and
					// every other frompage passes the id with frompage 1.
					if (frompage == 2) {
						Bundle bundle = new Bundle();
						bundle.putString("raidersid", questionList.get(position)
								.getId());
						List<String> categoryccode = questionList
								.get(position).getCategoryccode();
						if(categoryccode!=null){
							// toArray into a length-3 array: two codes give an array of length 3
							// whose last slot is null, and four codes give a new array of length
							// 4.
							bundle.putStringArray(
									"categoryccode",
									categoryccode.toArray(new String[3]));
						}
 
						enterPage(TopicDetailActivity.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("raidersid", questionList.get(position)
								.getId());
						bundle.putInt("frompage", 1);
						enterPage(TopicDetailActivity.class, bundle);
					}
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						isUpdate = false;
						// 调用接口
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// 下拉更多
						if (isUpdate) {
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else {
							if (isMore) {
								pageNo++;
								loadData();
							} else {
								// No request is sent here, so 104 is posted directly to stop the
								// refresh indicator.
								Tools.showInfo(context, R.string.no_more);
								handler.sendEmptyMessage(104);
							}
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 接口请求参数
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// A new HttpUtils is built for every call, with a cache expiry of 1000 set before sending.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params1 = RequestUtils.getRequestParams();
		params1.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Pages are fixed at 20 rows. isMore compares the accumulated count with "Total", not with
		// this size.
		params1.addQueryStringParameter("pageRows", String.valueOf(20));
		params1.addQueryStringParameter("sex", sex);
		// Only the frompage 2 branch uses POST, with label_name as a body parameter; every branch
		// reports to the same handler code, so one parsing path serves all of them.
		if (frompage == 2) {
			params1.addQueryStringParameter("data_type", "0");
			params1.addQueryStringParameter("child_stage_id", child_stage_id);
			params1.addBodyParameter("label_name", name);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
		} else if(frompage ==1 ){
			params1.addQueryStringParameter("userid", userid);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findTargetQuestionList.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
		} else if(frompage == 4){
			params1.addQueryStringParameter("data_type", "1");
			params1.addQueryStringParameter("order", "4");
			params1.addQueryStringParameter("pubtype", "0");
			params1.addQueryStringParameter("raidersid", "0");
			params1.addQueryStringParameter("sortName", "t1.browses");
			params1.addQueryStringParameter("sortOrder", "DESC");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
			
		} else {
			params1.addQueryStringParameter("data_type", "1");
			params1.addQueryStringParameter("child_stage_id", child_stage_id);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
		}
	}

	/**
	 * 接口回调函数
	 */
	public static final int REQUEST_GUEST_RESULT_HANDLE = 11;
	/**
	 * Receives both the server results and message 104. For a result, msg.obj is cast to a map and
	 * stored in guestResult before it is parsed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_GUEST_RESULT_HANDLE:
					guestResult = (Map<String, Object>) msg.obj;
					if (guestResult != null) {
						LogUtil.i(TAG, guestResult.toString());
					}
					guestResultHandle();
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

	private void guestResultHandle() {
		try {
			// Sent first, so the refresh indicator stops whether the response succeeds, fails or
			// throws below.
			handler.sendEmptyMessage(104);
			if (guestResult != null && !"".equals(guestResult)) {
				// Only code "1" counts as success, and its "data" map must hold "Total" and a
				// "Rows" list.
				if ("1".equals(guestResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) guestResult
							.get("data");
					// Page 1 replaces the list contents, while later pages append.
					if (pageNo == 1 && questionList != null
							&& questionList.size() > 0) {
						questionList.clear();
					}
					total = StringUtils.toInt(data.get("Total"));
					LogUtil.i(TAG, total + "<--->");
					// A total of 0 only changes the empty-view text and image; any rows still go
					// through the loop.
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("他还没有问答",
								R.drawable.no_data);
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						Question question = new Question();
						question.setId(StringUtils.toString(map.get("id")));
						question.setIcon(StringUtils.toString(map.get("uicon")));
						question.setTitle(StringUtils.toString(map.get("title")));
						question.setContent(StringUtils.toString(map.get("content")));
						question.setAnswerNum(StringUtils.toString(map.get("reviews")));
						question.setZanNum(StringUtils.toString(map.get("zans")));
						question.setBrowseNum(StringUtils.toString(map.get("browses")));
						question.setCategoryccode(StringUtils.splitByComma(StringUtils.toString(map.get("categoryccode"))));
						questionList.add(question);
					}
					LogUtil.i(TAG, "当前页数据条数：" + questionList.size());
					// With Total 45, page 1 leaves 20 < 45 so isMore is true, and after page 3 the
					// size is 45 so it turns false.
					if (questionList.size() < total)
						isMore = true;
					else
						isMore = false;
					adapter.updateData(questionList);
				} else {
					Tools.showInfo(context, "加载列表失败");
					// Stepping back means the next pull-up asks for the same page again: a failed
					// page 3 drops pageNo to 2, and pull-up raises it back to 3.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} else {
				// A null result shows the no-network image and rolls the page back just like a
				// server failure does.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Sets the flag and then puts the list into its refreshing state; the flag makes the pull-up
	 * path reload from page 1.
	 */
	public void updateData() {
		isUpdate = true;
		pullList.setRefreshing(false);
	}
}
