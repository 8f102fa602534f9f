/*
 * Shows one member's signed-up activities in a pull-to-refresh list, loaded page by page from the
 * server for the ucode passed in the arguments. onCreateView inflates the layout and then calls
 * setData, which builds the adapter and requests page 1, and addListeners, which wires item clicks
 * and the pull gestures. Each request from loadData comes back through the handler, which stores
 * it in result and calls goodResultHandle to rebuild signUpLists and set isMore. The pull
 * listeners and the result handler share pageNo, isMore and signUpLists, so a pull-down resets
 * pageNo to 1 and the next result replaces the list instead of adding to it.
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
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.OffLineExperienceDetailActivity;
import cn.melnotec.app.traindd.adapter.NewExperienceTeamAdapter;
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

public class MyAndHeExperienceBattalionFragment extends BaseFragment {

	private static final String TAG = "MyAndHeExperienceBattalionFragment";

	/**
	 * 请求结果返回 待处理
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 10;

	@ViewInject(R.id.lv_commend_list)
	private PullToRefreshListView pullList;

	@ViewInject(R.id.fl_loading)
	private View flLoading;

	/**
	 * Set after each successful response to whether the list holds fewer items than the server's
	 * Total. It decides whether a pull-up requests another page.
	 */
	private boolean isMore = false;

	/**
	 * The 1-based page index sent to the server. Results for page 1 replace the list, and later
	 * pages are appended.
	 */
	protected int pageNo;

	private String ucode;

	// 请求结果
	private Map<String, Object> result;

	/** 结果对象 */
	private List<Vip> signUpLists;

	private NewExperienceTeamAdapter signUpAdapter;

	private ListView signUplistView;

	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * Case 104 only ends the pull-to-refresh animation. It is sent after every handled response
	 * and when a pull-up finds no further page.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					goodResultHandle();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_commend_list,
					container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void setData() {
		try {
			// The adapter and the item listener go on the inner ListView, while the refresh
			// callbacks go on the PullToRefreshListView that wraps it.
			signUplistView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			Bundle bundle = getArguments();
			// If the argument is absent, ucode stays null.
			if (bundle != null && bundle.containsKey("ucode")) {
				ucode = bundle.getString("ucode");
			}

			signUpLists = new ArrayList<Vip>();
			// The adapter is built over signUpLists, and goodResultHandle passes that same list
			// back through updateData after each change.
			signUpAdapter = new NewExperienceTeamAdapter(context, signUpLists,
					true);
			signUplistView.setAdapter(signUpAdapter);

			pageNo = 1;
			loadData();
			// The loading overlay stays visible until goodResultHandle hides it when the first
			// response arrives.
			flLoading.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 事件监听
	 */
	@Override
	protected void addListeners() {
		try {
			signUplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// The position indexes signUpLists directly, and the activity's id is passed
					// under the courseid key.
					bundle.putString("courseid", signUpLists.get(position)
							.getId());
					enterPage(OffLineExperienceDetailActivity.class, bundle);
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉更新

					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载更多
					try {
						LogUtil.i(TAG, "下拉更多");
						// When isMore is false no request is made, so 104 is sent here to end the
						// pull animation that a response would otherwise have ended.
						if (isMore) {
							++pageNo;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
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
		// Sets the response cache expiry of this HttpUtils instance to 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", ucode);
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Each page holds up to 20 rows. With a Total of 45, pages 1, 2 and 3 leave 20, 40 and
		// then 45 items, so isMore becomes true, true and then false.
		params.addQueryStringParameter("pageRows",
				String.valueOf(20));
		params.addQueryStringParameter("istc", "1");
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "acts/findMemberSignupActList.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));
	}

	/**
	 * 正确得到结果的处理方法
	 */
	@SuppressWarnings("unchecked")
	private void goodResultHandle() {
		try {
			// 关闭加载效果
			flLoading.setVisibility(View.GONE);
			// 104 is sent before any checks, so the pull animation ends even when the result is
			// null or the code is not "1".
			handler.sendEmptyMessage(104);

			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {

					// Only page 1 clears the list, so a pull-down replaces the earlier pages while
					// pull-up pages are appended.
					if (pageNo == 1
							&& signUpLists != null) {
						signUpLists.clear();
					}

					Map<String, Object> innerResult = (Map<String, Object>) result
							.get("data");
					int total = StringUtils.toInt(innerResult.get("Total"));
					// A Total of zero only changes the empty view, and the rows loop still runs
					// over whatever Rows holds.
					if (total == 0) {
						// When ucode equals biz.getUcode(), the my_signup_no text is shown,
						// otherwise the his_signup_no text.
						if (biz.getUcode().equals(ucode)) {
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.my_signup_no, R.drawable.no_data);
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.his_signup_no, R.drawable.no_data);
						}
					}

					// 获取结果data Rows
					List<Map<String, Object>> rows = (List<Map<String, Object>>) innerResult
							.get("Rows");

					for (int i = 0; i < rows.size(); ++i) {
						Map<String, Object> map = rows.get(i);
						Vip vip = new Vip();
						// Every field goes through StringUtils.toString, and the server's descript
						// key fills the describe field.
						vip.setId(StringUtils.toString(map.get("id")));
						vip.setIcon(StringUtils.toString(map.get("icon")));
						vip.setSicon(StringUtils.toString(map.get("sicon")));// 小图标
						vip.setName(StringUtils.toString(map.get("name")));
						vip.setDescribe(StringUtils.toString(map.get("descript")));
						signUpLists.add(vip);
					}
					
					LogUtil.i(TAG, "当前页数据条数：" + signUpLists.size()
							+ "  total:" + total);
					// 是否存在更多结果
					if (signUpLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					signUpAdapter.updateData(signUpLists);

				}
			} else {
				// A null result shows the no_network image. A code other than "1" leaves both the
				// list and the empty view unchanged.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
