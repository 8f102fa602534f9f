/*
 * Shows a paged, pull-to-refresh list of answers that match a keyword, and opens a topic detail
 * page on tap. setData reads frompage and keyword from the "initValues" bundle, binds an adapter
 * to the shared fans list and requests page 1. loadData posts the request, and the handler passes
 * the reply to fansResultHandle, which replaces or appends rows and decides whether more pages
 * exist. Pull-down reloads page 1, and pull-up asks for the next page while isMore holds. A
 * broadcast receiver registered in onResume sets isUpdate, so the next pull-up starts again from
 * page 1.
 */
package cn.melnotec.app.traindd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentNewListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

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
 * @Description: 回答列表
 */
public class searchAnwsersResultListActivity extends BaseBackActivity {

	private static final String TAG = "searchAnwsersResultListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.fl_loading)
	private View flLoading;

	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	private TopicCommentNewListViewAdapter fansAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared on a successful page-1 reply and
	 * appended to for later pages.
	 */
	private List<Topic> fans;
	private Map<String, Object> fansResult;
	/**
	 * Page number, starting at 1, used by the next request. It is rolled back on failure, so a
	 * retry asks for the same page again.
	 */
	private int pageNo = 1;
	/**
	 * True while fewer rows are held than the server's Total.
	 */
	private boolean isMore = false;
	private int total;
	private String keyword;
	private ListView lvfans;
	/**
	 * Picks the request form in loadData and the frompage value passed on item tap; 2 is the only
	 * value tested.
	 */
	private int frompage;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Set by the broadcast receiver; it makes the next pull-up reload page 1 instead of paging.
	 */
	private boolean isUpdate = false;
	/**
	 * Keeps onResume from registering the receiver again each time the activity resumes.
	 */
	private boolean receiverRegistered = false;
	public static final int REQUEST_FANS_RESULT_HANDLE = 11;
	/**
	 * Code 11 carries the reply map. Code 104 ends the refresh animation and is sent when a
	 * pull-up has nothing more to load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_FANS_RESULT_HANDLE:
					fansResult = (Map<String, Object>) msg.obj;
					if (fansResult != null) {
						LogUtil.i(TAG, fansResult.toString());
					}
					fansResultHandle();
					break;
				// finish the pull-to-refresh animation
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception exception) {
				ExceptionUtil.handle(exception);
			}
		}
	};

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
			// The inner ListView takes the adapter and item clicks, while the pull wrapper handles
			// the refresh gestures.
			lvfans = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("keyword")) {
					keyword = bundle.getString("keyword");
				}
			}
			// An empty or absent keyword leaves the title as set by the layout.
			if (!StringUtils.isEmpty(keyword)) {
				tvTitle.setText(keyword);
			}

			fans = new ArrayList<Topic>();
			fansAdapter = new TopicCommentNewListViewAdapter(context, fans, true);
			lvfans.setAdapter(fansAdapter);
			pullList.setRefreshing(false);
			// pageNo is reset before the first load so that fansResultHandle clears the list and
			// fills it from page 1. The loading overlay shown next is hidden when any reply is
			// handled.
			pageNo = 1;
			loadData();
			flLoading.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @return void 返回类型
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Sets a 2000 ms cache expiry on this instance; each page asks for 20 rows.
		http.configCurrentHttpCacheExpiry(2 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		// With frompage 2, keyword and data_type 2 go as query-string parameters. Any other value
		// sends them as body parameters with data_type 1, and adds the keyword only when it is
		// non-empty.
		if (frompage == 2) {
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("data_type", String.valueOf(2));
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_SEARCH_ANWSERLIST, params, new MyHttpRequestCallBack(
					handler, REQUEST_FANS_RESULT_HANDLE));
		} else {
			if (!StringUtils.isEmpty(keyword)) {
				params.addBodyParameter("keyword", keyword);
			}
			params.addBodyParameter("data_type", String.valueOf(1));

			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_SEARCH_ANWSERLIST, params, new MyHttpRequestCallBack(
					handler, REQUEST_FANS_RESULT_HANDLE));
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			lvfans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Search results (frompage 2) open the detail with frompage 3, and all others
					// with 1; raidersid is the tapped topic's id.
					if (frompage == 2) {
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", 3);
						bundle.putString("raidersid", fans.get(position).getId());
						enterPage(TopicDetailActivity.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", 1);
						bundle.putString("raidersid", fans.get(position).getId());
						enterPage(TopicDetailActivity.class, bundle);
					}
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// A manual pull-down clears isUpdate because it already reloads page 1.
						isUpdate = false;
						pageNo = 1;
						loadData();
					} catch (Exception exception) {
						ExceptionUtil.handle(exception);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// A pending broadcast update wins over paging. With no update and no more
						// rows, a toast is shown and message 104 ends the pull animation.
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
								handler.sendEmptyMessage(104);
							}
						}
					} catch (Exception exception) {
						ExceptionUtil.handle(exception);
					}
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 解析数据
	 * 
	 * @return void 返回类型
	 */
	private void fansResultHandle() {
		try {
			flLoading.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			// A reply whose code is not "1" counts as a failure with a toast, while a null reply
			// shows the no-network image instead.
			if (fansResult != null && !"".equals(fansResult)) {
				if ("1".equals(fansResult.get("code"))) {
					Map<String, Object> map = (Map<String, Object>) fansResult.get("data");
					// Clearing only on page 1 makes a refresh replace the list while later pages
					// append to it.
					if (pageNo == 1 && fans != null && fans.size() > 0) {
						fans.clear();
					}
					total = StringUtils.toInt(map.get("Total"));
					// A Total of 0 switches the empty view to the no-questions text and image.
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(R.string.my_question_no, R.drawable.no_data);
					}
					List<Map<String, Object>> datas = (List<Map<String, Object>>) map.get("Rows");
					for (int i = 0; i < datas.size(); i++) {
						Map<String, Object> dat = datas.get(i);
						Topic topic = new Topic();
						topic.setCommentNum(StringUtils.toString(dat.get("reviews")));
						topic.setBrowseNum(StringUtils.toString(dat.get("browses")));
						topic.setAgreeNum(StringUtils.toString(dat.get("zans")));
						topic.setCaiNum(StringUtils.toString(dat.get("cais")));
						topic.setId(StringUtils.toString(dat.get("id")));
						topic.setContent(StringUtils.toString(dat.get("content")));
						topic.setTitle(StringUtils.toString(dat.get("title")));
						fans.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + fans.size());
					// Example with Total 45 and 20 rows per page: the list holds 20, then 40, then
					// 45 rows, so isMore is true, true, then false.
					if (fans.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					fansAdapter.updateData(fans);
				} else {
					// Undoes the pull-up increment so the failed page is requested again next
					// time.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, "加载列表失败");
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception exception) {
			ExceptionUtil.handle(exception);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onDestroy is the only place where this receiver is unregistered.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.experience.eidter");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.experience.eidter".equals(action)) {
				// Marks the list as stale and puts the pull view into its refreshing state.
				isUpdate = true;
				pullList.setRefreshing(false);
			}
		}
	};

}
