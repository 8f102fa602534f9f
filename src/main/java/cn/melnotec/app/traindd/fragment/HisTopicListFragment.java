/*
 * Shows a pull-to-refresh list of one user's topics, fetched page by page from the server, and
 * opens a topic's detail page when a row is tapped. onCreateView builds the list and adapter in
 * setData, which also requests page 1. loadData sends a GET, and the reply returns through handler
 * to guestResultHandle, which fills the shared questionList. The pageNo, total and isMore fields
 * carry paging state between pull gestures and replies: pulling down resets to page 1, and pulling
 * up asks for the next page only while more rows remain.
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

public class HisTopicListFragment extends BaseFragment {

	private static final String TAG = "HisTopicListFragment";

	@ViewInject(R.id.lv_guest_list)
	private PullToRefreshListView pullList;

	private ListView lvGuest;

	/**
	 * Latest parsed server reply, stored by handler just before guestResultHandle reads it.
	 */
	private Map<String, Object> guestResult;
	private List<Question> questionList;
	public static final int REQUEST_GUEST_RESULT_HANDLE = 11;

	private ListViewEmptyUtils listViewEmptyUtils;
	private AnwserGrowListViewAdapter adapter;
	/**
	 * Page last requested; guestResultHandle steps it back by one when a later page fails, so the
	 * next pull-up asks for the same page again.
	 */
	private int pageNo = 1;
	private int total;
	/**
	 * True while fewer rows are loaded than the server's Total; onPullUpToRefresh checks it before
	 * requesting another page.
	 */
	private boolean isMore = false;
	private String userid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Order matters: setData uses the injected pullList and context, so init runs first,
			// and addListeners uses lvGuest, which setData assigns.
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
			Bundle bundle = this.getArguments();
			// Without a "userid" argument, userid stays null and is sent that way in loadData.
			if (null != bundle) {
				if (bundle.containsKey("userid")) {
					userid = bundle.getString("userid");
				}
			}

			lvGuest = pullList.getRefreshableView();

			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			questionList = new ArrayList<Question>();

			adapter = new AnwserGrowListViewAdapter(context, questionList);
			lvGuest.setAdapter(adapter);

			// Starting at page 1 makes guestResultHandle clear the list before adding rows.
			pageNo = 1;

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
					Bundle bundle = new Bundle();
					// position is used directly as an index into questionList, the same list the
					// adapter shows.
					bundle.putString("raidersid", questionList.get(position)
							.getId());
					enterPage(TopicDetailActivity.class, bundle);
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Resetting to page 1 makes the reply replace the list instead of adding
						// to it.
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
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// Message 104 ends the refresh animation even though nothing is
							// loaded.
							handler.sendEmptyMessage(104);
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

	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Cached GET replies expire after 1000 ms, so a repeat pull soon afterwards still reaches
		// the server.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("data_type", "0");
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Pages hold 20 rows, so page 3 asks for rows 41 to 60.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		// MyHttpRequestCallBack is given handler and REQUEST_GUEST_RESULT_HANDLE, the what value
		// that handleMessage sends to guestResultHandle.
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_GUEST_RESULT_HANDLE));
	}

	@SuppressWarnings("unchecked")
	private void guestResultHandle() {
		try {
			// The refresh indicator is stopped first, so it ends whether the reply succeeds, fails
			// or throws.
			handler.sendEmptyMessage(104);
			if (null != guestResult && !"".equals(guestResult)) {
				if ("1".equals(guestResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) guestResult
							.get("data");

					// Only a page-1 reply replaces the list; later pages are added to it.
					if (pageNo == 1) {
						if (null != questionList && questionList.size() > 0) {
							questionList.clear();
						}
					}

					total = StringUtils.toInt(data.get("Total"));
					LogUtil.i(TAG, total + "<--->");

					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("他还没有话题",
								R.drawable.no_data);
					}

					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);
						Question question = new Question();
						question.setId(StringUtils.toString(item.get("id")));
						question.setTitle(StringUtils.toString(item
								.get("title")));
						question.setContent(StringUtils.toString(item
								.get("content")));
						question.setAnswerNum(StringUtils.toString(item
								.get("reviews")));
						question.setZanNum(StringUtils.toString(item.get("zans")));
						question.setBrowseNum(StringUtils.toString(item
								.get("browses")));
						questionList.add(question);
					}

					LogUtil.i(TAG, "当前页数据条数：" + questionList.size());

					// Example: Total 45 gives 20 rows after page 1 and 40 after page 2, so isMore
					// stays true; page 3 brings the count to 45 and sets it false.
					if (questionList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					adapter.updateData(questionList);
				} else {
					// On a failed page, pageNo goes back one step so the failed page is requested
					// again; page 1 is never reduced.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, "加载列表失败");
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				// A null reply is treated as a network failure and shows the no-network image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_GUEST_RESULT_HANDLE:
					guestResult = (Map<String, Object>) msg.obj;
					if (null != guestResult) {
						LogUtil.i(TAG, guestResult.toString());
					}
					guestResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
}
