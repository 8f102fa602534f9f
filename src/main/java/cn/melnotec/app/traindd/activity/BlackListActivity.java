/*
 * Shows the logged-in user's blacklist in a pull-to-refresh list, loading 20 rows per page.
 * loadData requests the current pageNo, and its response reaches the handler, which passes it to
 * blackListResultHandle. That method appends the rows as User objects, clears the list first on
 * page 1, and sets isMore by comparing rows held with the server's Total. Pull-down reloads page
 * 1, pull-up advances only while isMore is set, and failed loads step pageNo back. Tapping a row
 * opens that user's center unless the user is disabled.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.AttentionListViewAdapter;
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
 * @Description: 黑名单设置
 */
public class BlackListActivity extends BaseBackActivity {

	private static final String TAG = "BlackListActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;

	/**
	 * Raw response of the last list request, stored by the handler.
	 */
	private Map<String, Object> blackListResult;

	private ListView lvblackList;

	private List<User> blackList;

	private AttentionListViewAdapter blackListAdapter;

	public static final int REQUEST_BLACKLIST_RESULT_HANDLE = 11;

	/**
	 * 1-based page being loaded; raised before a pull-up request and lowered again if that request
	 * fails.
	 */
	private int pageNo = 1;

	private int total;

	/**
	 * True while fewer rows are held than the server's total.
	 */
	private boolean isMore = false;

	private ListViewEmptyUtils listViewEmptyUtils;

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

	// init view data
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.my_blacklist_title);
			lvblackList = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			loadData();
			blackList = new ArrayList<User>();
			blackListAdapter = new AttentionListViewAdapter(context, blackList);
			lvblackList.setAdapter(blackListAdapter);
			pullList.setRefreshing(false);
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000L);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Page size of 20 rows.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		String fansUrl = RequestConstant.baseUrl + "members/findMemberBlackList.do";
		httpUtils.send(HttpRequest.HttpMethod.GET, fansUrl, params, new MyHttpRequestCallBack(handler,
				REQUEST_BLACKLIST_RESULT_HANDLE));
	}

	// add listener to view
	@Override
	protected void addListeners() {
		try {
			// click back btn then finish this activity.
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			lvblackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String ucode = blackListAdapter.getItem(position).getUcode();
					String status = blackListAdapter.getItem(position).getStatus();
					// An empty ucode or a status of "0" blocks opening the user's page.
					if (!StringUtils.isEmpty(ucode) && !"0".equals(status)) {
						Bundle params = new Bundle();
						params.putString("ucode", ucode);
						enterPage(HisCenterActivity.class, params);
					} else {
						Tools.showInfo(context, "该用户已被禁用");
					}
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent here, so message 104 is the only thing that ends
							// the pull-up spinner.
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_BLACKLIST_RESULT_HANDLE:
					blackListResult = (Map<String, Object>) msg.obj;
					if (blackListResult != null) {
						LogUtil.i(TAG, blackListResult.toString());
					}
					blackListResultHandle();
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

	/**
	 * 
	 * @Description: 处理黑名单列表加载结果
	 */
	private void blackListResultHandle() {
		try {
			// Ends the refresh spinner in every outcome, including failures.
			pullList.onRefreshComplete();
			if (blackListResult == null || "".equals(blackListResult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// Rolling back means the next pull-up retries the same page instead of skipping
				// it.
				if (pageNo > 1) {
					pageNo--;
				}
			} else {
				if ("1".equals(blackListResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) blackListResult.get("data");
					// Clearing on page 1 makes pull-down replace the list rather than append a
					// duplicate copy.
					if (pageNo == 1 && blackList != null && blackList.size() > 0) {
						blackList.clear();
					}

					total = StringUtils.toInt(data.get("Total"));
					LogUtil.i(TAG, total + "<--->");

					// A Total of 0 switches the empty view to the no-data text and image; the loop
					// below then adds nothing.
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(R.string.my_black_list_no, R.drawable.no_data);
					}

					List<Map<String, Object>> dataRows = (List<Map<String, Object>>) data.get("Rows");

					for (int i = 0; i < dataRows.size(); i++) {
						Map<String, Object> row = dataRows.get(i);
						User blackUser = new User();
						blackUser.setUserIcon(StringUtils.toString(row.get("icon")));
						blackUser.setNickname(StringUtils.toString(row.get("nickname")));
						blackUser.setUcode(StringUtils.toString(row.get("ucode")));
						blackUser.setStatus(StringUtils.toString(row.get("status")));
						blackList.add(blackUser);
					}
					LogUtil.i(TAG, "当前页数据条数：" + blackList.size());

					// Example: Total 45 gives isMore true after page 1 (20 rows) and page 2 (40
					// rows), and false after page 3 brings 45.
					if (blackList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					blackListAdapter.updateData(blackList);
				} else {
					if (pageNo > 1) {
						pageNo--;
					}
					// A non-"1" code also rolls the page back, so a later pull retries it.
					Tools.showInfo(context, "加载黑名单列表失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
}
