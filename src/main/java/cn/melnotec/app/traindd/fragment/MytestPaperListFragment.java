/*
 * Lists exam papers in a pull-to-refresh list, loaded 20 per page from one of two server endpoints
 * chosen by the frompage argument. setData reads ucode, frompage, capcode and caccode from the
 * arguments, builds the adapter over myTestPapers and requests page 1. addListeners opens
 * StartAnswerActivity for a tapped paper and drives refresh and paging. Each response returns
 * through the handler to testPaperResultHandle, which rebuilds myTestPapers, updates isMore and
 * refreshes the adapter, while the pull listeners share pageNo and isMore with it.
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
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.StartAnswerActivity;
import cn.melnotec.app.traindd.adapter.TestPaperListViewAdapter;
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

public class MytestPaperListFragment extends BaseFragment {

	private static final String TAG = "MytestPaperListFragment";
	/**
	 * 请求结果返回 待处理
	 */
	public static final int REQUEST_TESTPAPER_RESULT_HANDLE = 11;

	@ViewInject(R.id.lv_testpaper_list)
	private PullToRefreshListView pullList;

	private ListView lvTestPaper;

	/** 结果对象 */
	private List<CommonSelect> myTestPapers;

	/**
	 * True while myTestPapers holds fewer items than the last reported Total. A pull-up only
	 * requests the next page when this is set.
	 */
	private boolean isMore = false;

	/**
	 * The 1-based page index sent as pageNo. Page 1 replaces the list, and later pages are
	 * appended to it.
	 */
	protected int pageNo;

	private Map<String, Object> testPaperResult;

	private TestPaperListViewAdapter testPaper;

	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * Stays 0 when the argument is absent. A value of 1 selects the REQUEST_IK_TEST_PAPER
	 * endpoint, and any other value selects REQUEST_TESTPAPER_LIST.
	 */
	private int frompage;

	private String ispublic;

	private String ucode;

	private String capcode;

	private String caccode;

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
				case REQUEST_TESTPAPER_RESULT_HANDLE:
					testPaperResult = (Map<String, Object>) msg.obj;
					if (testPaperResult != null) {
						LogUtil.i(TAG, testPaperResult.toString());
					}

					testPaperResultHandle();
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
			thisView = inflater.inflate(R.layout.fragment_testpaper_list,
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
			// 找到内部控件
			lvTestPaper = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			Bundle bundle = getArguments();
			// Each key is read only if present, so a missing one keeps its default: null for the
			// strings and 0 for frompage.
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
				if (bundle.containsKey("capcode")) {
					capcode = bundle.getString("capcode");
				}
				if (bundle.containsKey("caccode")) {
					caccode = bundle.getString("caccode");
				}
			}

			myTestPapers = new ArrayList<CommonSelect>();
			testPaper = new TestPaperListViewAdapter(context, myTestPapers);
			lvTestPaper.setAdapter(testPaper);
			// Puts the list into its refreshing state without scrolling, and the 104 message sent
			// after the first response ends that state.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData();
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
			lvTestPaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// Each row is read back from the adapter at the clicked position. The paper's
					// value, filled from name, is passed as testname, and page is always 1.
					bundle.putString("testid", testPaper.getItem(position)
							.getId());
					bundle.putString("testname", testPaper.getItem(position)
							.getValue());
					bundle.putInt("page", 1);
					enterPage(StartAnswerActivity.class, bundle);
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
						// Without more pages nothing is requested, so 104 is sent here to end the
						// pull animation directly.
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
		// 创建httpUtils对象
		HttpUtils http = new HttpUtils();
		// Sets the response cache expiry of this HttpUtils instance to 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows",
				String.valueOf(20));

		// When frompage is 1, the request goes to REQUEST_IK_TEST_PAPER, filtered by capcode and
		// caccode (each only if non-empty) and without ucode. Otherwise it goes to
		// REQUEST_TESTPAPER_LIST with ucode. Both branches send pageNo and pageRows 20 and use the
		// same handler code, so one result method handles either list.
		if (frompage == 1) {
			if (!StringUtils.isEmpty(capcode)) {
				params.addQueryStringParameter("capcode", capcode);
			}
			if (!StringUtils.isEmpty(caccode)) {
				params.addQueryStringParameter("caccode", caccode);
			}

			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_IK_TEST_PAPER,
					params, new MyHttpRequestCallBack(handler,
							REQUEST_TESTPAPER_RESULT_HANDLE));
		} else {
			params.addQueryStringParameter("ucode", ucode);

			if (!StringUtils.isEmpty(ispublic)) {
				params.addQueryStringParameter("ispublic", ispublic);
			}

			// 我的考试请求接口
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TESTPAPER_LIST,
					params, new MyHttpRequestCallBack(handler,
							REQUEST_TESTPAPER_RESULT_HANDLE));
		}

	}

	/**
	 * 正确得到结果的处理方法
	 */
	@SuppressWarnings("unchecked")
	private void testPaperResultHandle() {
		try {
			// 104 is sent before any checks, so the pull animation ends whatever the result holds.
			handler.sendEmptyMessage(104);

			if (testPaperResult != null && !"".equals(testPaperResult)) {
				if ("1".equals(testPaperResult.get("code"))) {

					// Because only page 1 clears the list, a pull-down replaces it while pull-up
					// pages are appended.
					if (pageNo == 1
							&& myTestPapers != null) {
						myTestPapers.clear();
					}

					Map<String, Object> innerResult = (Map<String, Object>) testPaperResult
							.get("data");
					int total = StringUtils.toInt(innerResult.get("Total"));
					// With a Total of zero, a frompage of 0 shows the my_testpaper_no_data text
					// with the image, and every other value shows only the image.
					if (total == 0) {
						if (frompage == 0) {// 我的考试
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.my_testpaper_no_data,
									R.drawable.no_data);
						} else {
							listViewEmptyUtils
									.setEmptyImage(R.drawable.no_data);
						}
					}

					// 获取结果data Rows
					List<Map<String, Object>> rows = (List<Map<String, Object>>) innerResult
							.get("Rows");

					for (int i = 0; i < rows.size(); ++i) {
						Map<String, Object> map = rows.get(i);
						CommonSelect myTestPaper = new CommonSelect();
						// In each CommonSelect, the key holds the row's isdel value, the id holds
						// its id, and the value holds its name, which the click handler later
						// passes on as testname.
						myTestPaper.setKey(StringUtils.toString(map
								.get("isdel")));
						myTestPaper.setId(StringUtils.toString(map.get("id")));
						myTestPaper.setValue(StringUtils.toString(map
								.get("name")));
						myTestPapers.add(myTestPaper);
					}
					LogUtil.i(TAG, "当前页数据条数：" + myTestPapers.size());
					// 是否存在更多结果
					if (myTestPapers.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					testPaper.updateData(myTestPapers);

				}
			} else {
				// A null result shows the no_network image, while a code other than "1" leaves the
				// list and the empty view unchanged.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
