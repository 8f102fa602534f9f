/*
 * Lists age-group posts in pages of 20, newest first, filtered by the sex and child_stage_id read
 * from the "initValues" bundle. setData requests page 1; pull-down reloads page 1 and pull-up
 * loads the next page, and each response returns through handler, which stores guestResult and
 * calls guestResultHandle to merge rows into topicList. Tapping a row opens TopicDetailActivity
 * with that post's id, the bottom bar opens search or publishing, and publishing forwards birthday
 * and sex. When a started page returns result code 4099, isUpdate makes the next pull-up reload
 * page 1 instead of paging forward.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SunBabyListViewAdapter;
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

public class SunBabyListActivity extends BaseBackActivity {

	protected static final String TAG = "SunBabyListActivity";
	/**
	 * 请求同龄圈result处理
	 */
	public static final int REQUEST_GUEST_RESULT_HANDLE = 0x0b;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.ll_buttom)
	private LinearLayout ll_buttom;
	@ViewInject(R.id.ll_search_comment)
	private LinearLayout llSearch;
	@ViewInject(R.id.ll_publish_comment)
	private LinearLayout llPublish;
	@ViewInject(R.id.lv_guest_list)
	private PullToRefreshListView pullList;

	// 同龄圈结果集合
	private Map<String, Object> guestResult;
	// 同龄圈数据
	private List<Topic> topicList;
	// 同龄圈数据适配器
	private SunBabyListViewAdapter sunBabyListViewAdapter;
	// 同龄圈集合视图
	private ListView lvGuest;
	// 配置Empty
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * 1-based page; advanced before a load-more request and stepped back when that page fails, so
	 * it can be requested again.
	 */
	private int pageNo = 1;
	/**
	 * Server-reported count of all rows; compared with topicList.size() to set isMore.
	 */
	private int total;
	private boolean isMore = false;
	/**
	 * Not sent with the list request; only passed on to the publish page.
	 */
	private String birthday;
	private String sex;
	private String name;
	private String child_stage_id;
	/**
	 * Set in onActivityResult and consumed by the next pull-up; pull-down clears it because it
	 * already reloads page 1.
	 */
	protected boolean isUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No try here, unlike the calls below: setData and addListeners catch their own
		// exceptions.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sun_baby);
		init();
		setData();
		addListeners();
	}
	@Override
	protected void setData() {
		try {
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("sex")) {
					sex = bundle.getString("sex");
				}
				if (bundle.containsKey("name")) {
					name = bundle.getString("name");
				}
				if (bundle.containsKey("child_stage_id")) {
					child_stage_id = bundle.getString("child_stage_id");
				}
				if (bundle.containsKey("birthday")) {
					birthday = bundle.getString("birthday");
				}
			}
			tvTitle.setText("同龄圈");
			lvGuest = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			topicList = new ArrayList<Topic>();
			sunBabyListViewAdapter = new SunBabyListViewAdapter(context,
					topicList);
			lvGuest.setAdapter(sunBabyListViewAdapter);
			pageNo = 1;
			loadData();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Cache expiry is 1000 ms, so repeated identical requests within one second may be served
		// from the xUtils cache.
		http.configCurrentHttpCacheExpiry(1000 * 1);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		// sex and child_stage_id stay null when the bundle lacks them and are passed as they are.
		params.addQueryStringParameter("sex", sex);
		params.addQueryStringParameter("data_type", "2");
		params.addQueryStringParameter("child_stage_id", child_stage_id);
		params.addQueryStringParameter("sortOrder", "DESC");
		params.addQueryStringParameter("sortName", "t1.createtime");
		http.send(
				HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do", params, new MyHttpRequestCallBack(handler,
						REQUEST_GUEST_RESULT_HANDLE));
		
	}
	@SuppressWarnings("unchecked")
	private void guestResultHandle() {
		try {
			// Posting 104 to the same handler ends the refresh after this method returns, whatever
			// branch below is taken.
			handler.sendEmptyMessage(104);
			if (guestResult != null && !"".equals(guestResult)) {
				if ("1".equals(guestResult.get("code"))) {
					Map<String, Object> tempMap = (Map<String, Object>) guestResult
							.get("data");
					// Only page 1 clears; later pages append, so topicList holds all loaded pages
					// and the adapter gets the whole list.
					if (pageNo == 1 && topicList != null && topicList.size() > 0) {
						topicList.clear();
					}
					total = StringUtils.toInt(tempMap.get("Total"));
					LogUtil.i(TAG, total + "<--->");
					// A total of 0 shows the no-data image with empty text.
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("",
								R.drawable.no_data);
					}
					List<Map<String, Object>> listRows = (List<Map<String, Object>>) tempMap
							.get("Rows");
					for (int i = 0; i < listRows.size(); i++) {
						Map<String, Object> tempRows = listRows.get(i);
						Topic topic = new Topic();
						topic.setId(StringUtils.toString(tempRows.get("id")));
						topic.setCommentNum(StringUtils.toString(tempRows.get("reviews")));
						topic.setBrowseNum(StringUtils.toString(tempRows.get("browses")));
						topic.setAgreeNum(StringUtils.toString(tempRows.get("zans")));
						// icon and sicon are paired by index; when sicon has fewer entries, the
						// extra pictures get no sicon, e.g. three icons and two sicons give a
						// third picture without one.
						List <String> icon= StringUtils.splitByComma(StringUtils.toString(tempRows.get("icon")));
						List <String> sicon= StringUtils.splitByComma(StringUtils.toString(tempRows.get("sicon")));
						// A null icon list leaves the topic without any picture list.
						if(icon!=null){
							List<Picture> lists=new ArrayList<Picture>();
							for(int j=0;j<icon.size();j++){
								Picture pic=new Picture();
								pic.setIcon(icon.get(j));
								if(sicon!=null && sicon.size()>j){
								pic.setSicon(sicon.get(j));
								}
								lists.add(pic);
							}
							topic.setLists(lists);;
						}
						topicList.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					// Example: total 30, after page 1 topicList has 20 rows, so isMore is true;
					// after page 2 it has 30 and isMore becomes false.
					if (topicList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					sunBabyListViewAdapter.updateData(topicList);
				} else {
					// A non-"1" code steps pageNo back, shows a toast and keeps the rows already
					// loaded.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, "加载列表失败");
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				// A null response steps the page back and shows the no-network image, keeping rows
				// already listed.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			lvGuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle=new Bundle();
					// The row's id goes as "raidersid" with frompage 3, started with request code
					// 4099.
					bundle.putInt("frompage", 3);
					bundle.putString("raidersid", sunBabyListViewAdapter
							.getItem(position).getId());
					enterPageForResult(TopicDetailActivity.class, bundle, 4099);
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						isUpdate=false;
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
						// isUpdate takes precedence over isMore, so after a 4099 result a pull-up
						// reloads page 1 even when no more pages remain.
						if(isUpdate){
							pageNo = 1;
							loadData();
							isUpdate=false;
						}else if (isMore) {
								pageNo++;
								loadData();
						}else {
							// Nothing is requested, so message 104 stops the spinner the pull
							// started.
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			llSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Opens search with type 8.
					bundle.putInt("type", 8);
					enterPage(SearchActivity.class, bundle);
				}

			});
			llPublish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("frompage", 3);
					bundle.putString("birthday", birthday);
					bundle.putString("sex", sex);
					// Started with request code 4097; onActivityResult checks only the result
					// code, so this page affects the list only if it returns 4099.
					enterPageForResult(
							PublishQaAndExperienceActivity.class, bundle,4097);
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
				case REQUEST_GUEST_RESULT_HANDLE:
					// The response map may be null; guestResultHandle treats that as a network
					// failure.
					guestResult = (Map<String, Object>) msg.obj;
					if (guestResult != null) {
						LogUtil.i(TAG, guestResult.toString());
					}
					guestResultHandle();
					break;
				case 104:// 结束刷新
					pullList.onRefreshComplete();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On result code 4099 the next pull-up reloads page 1, and setRefreshing(false) puts the
		// list into its refreshing state without scrolling.
		if(resultCode==4099){
			isUpdate=true;
			pullList.setRefreshing(false);
		}
	}
}
