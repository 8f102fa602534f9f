/*
 * Shows a pull-to-refresh list of the classes of one course, whose courseid comes from the
 * starting bundle. loadData requests one page of 20 rows, MyHttpRequestCallBack returns the parsed
 * reply to the handler, and classifyListResultHandle turns the rows into Classify items in
 * classifylist, which the adapter shares. Pulling down reloads page 1, and pulling up asks for the
 * next page only while isMore holds. pageNo, isMore and classifylist are the state shared between
 * these steps.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Classify;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClassifyListViewAdapter;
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
 * 查看全部分类
 * 
 */
public class ClassifyListActivity extends BaseBackActivity {
	@ViewInject(R.id.lv_classify_list)
	private PullToRefreshListView pullList;// 刷新组件
	private ListViewEmptyUtils listViewEmptyUtils;// 列表空数据显示
	private ListView lvClassifyList;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;// 标题
	@ViewInject(R.id.btn_left)
	private Button btnLeft;// 返回
	/**
	 * 1-based page asked for next; rolled back by one when a later page fails, so the same page is
	 * asked for again.
	 */
	private int pageNo = 1;
	/**
	 * True while fewer items are loaded than the server's Total; it gates pull-up loading.
	 */
	private boolean isMore = false; // 是否有更多
	public final static int REQUEST_HOTSPOTLIST_URL = 23;
	private static final String TAG = "ClassifyListActivity";
	private List<Classify> classifylist;
	private int total;
	private String courseid;// 课程ID
	private ClassifyListViewAdapter classifylistAdapter;
	private Map<String, Object> classifyListResult;// JSON解析

	/**
	 * 请求结果处理
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				/**
				 * 返回数据
				 */
				case REQUEST_HOTSPOTLIST_URL:
					classifyListResult = (Map<String, Object>) msg.obj;
					if (classifyListResult != null) {
						LogUtil.i(TAG, classifyListResult.toString());
					}
					classifyListResultHandle();
					break;
				/**
				 * 刷新完成
				 */
				case 104:
					pullList.onRefreshComplete();// 刷新完成关闭等待图标
					break;
				default:
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.detail_all_classify);// 详细全部课程分类/课程阶段
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.more_category_title);
			lvClassifyList = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bundle = this.getIntent().getBundleExtra("initValues");// 取出传入参数
			// 判断参数中是否有课程ID，有则加载列表
			if (bundle != null && bundle.containsKey("courseid")) {
				courseid = bundle.getString("courseid");
				classifylist = new ArrayList<Classify>();
				classifylistAdapter = new ClassifyListViewAdapter(context, classifylist);
				lvClassifyList.setAdapter(classifylistAdapter);
				pullList.setRefreshing(false);
				pageNo = 1;
				loadData();
			} else {
				Tools.showInfo(context, "出错了");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 各控件点击重写方法
	 */
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// At the last page no request is made; the message and the 104 message end
						// the pull gesture.
						if (isMore) {
							pageNo++;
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

	/**
	 * 交互数据加载方法
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(5 * 1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("courseid", courseid);
		params.addQueryStringParameter("pageNo", pageNo + "");
		params.addQueryStringParameter("pageRows", "20");
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "courses/findCourseClassList.do", params, new MyHttpRequestCallBack(handler, REQUEST_HOTSPOTLIST_URL));

	}

	/**
	 * 解析查看全部分类处理
	 */
	@SuppressWarnings("unchecked")
	protected void classifyListResultHandle() {
		try {
			pullList.onRefreshComplete();
			// On a missing reply or a code other than "1", a page above 1 is undone: a failed page
			// 3 sets pageNo back to 2, so the next pull-up asks for 3 again.
			if (classifyListResult == null || "".equals(classifyListResult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			} else {
				if (!"1".equals(classifyListResult.get("code")) && pageNo > 1) {
					pageNo--;
				}
				if ("1".equals(classifyListResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) classifyListResult.get("data");
					// Page 1 replaces the list, so both a pull-down and the first load start from
					// empty, while later pages append.
					if (pageNo == 1) {
						// 清空list集合
						if (classifylist != null && classifylist.size() > 0) {
							classifylist.clear();
						}
					}
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> clalists = rows.get(i);
						Classify cfyList = new Classify();// 分类列表list
						cfyList.setId(StringUtils.toString(clalists.get("id")));
						cfyList.setName(StringUtils.toString(clalists.get("name")));
						cfyList.setPrice(StringUtils.toString(clalists.get("price")));
						cfyList.setDescript(StringUtils.toString(clalists.get("descript")));
						cfyList.setVipprice(StringUtils.toString(clalists.get("vipprice")));
						cfyList.setIsvip(StringUtils.toString(clalists.get("isvip")));
						cfyList.setVipId(StringUtils.toString(clalists.get("privilegeid")));
						cfyList.setEndtime(StringUtils.toString(clalists.get("endtime")));
						classifylist.add(cfyList);
					}
					LogUtil.i(TAG, "当前页数据条数：" + classifylist.size());
					// Compares the accumulated count, not the page size, with Total: with Total
					// 45, page 1 gives 20 and more, page 3 brings the count to 45 and stops
					// further loading.
					if (classifylist.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					// The adapter gets the same list object, now changed in place, so it redraws
					// with the new rows.
					classifylistAdapter.updateData(classifylist);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
