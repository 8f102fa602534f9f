/*
 * Shows a paged, pull-to-refresh list of clubs fetched from the server and lets the user open a
 * club or share content into it. Bundle arguments pick which list endpoint loadData calls
 * (frompage) and which filters it sends. Each response comes back to the handler under its flag
 * code, and a result method turns the rows into Club objects and pushes them to the adapter.
 * Paging state (pageNo, total, isMore, isUpdate) is shared by the refresh listeners, the broadcast
 * receiver and the result parser. setData must run before addListeners, because it creates
 * lvClubList and clubAdapter, which the listeners use.
 */
package cn.melnotec.app.traindd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ClubChattingActivity;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.adapter.ClubListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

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
 * 功能:提升团列表数据
 */
public class ClubListFragment extends BaseFragment {
	private final static String TAG = "ClubListFragment";

	@ViewInject(R.id.lv_culb_list)
	private PullToRefreshListView pullList;

	@ViewInject(R.id.fl_club_main_loading)
	private View flLoading;

	// 常量
	private final static int FLAG_REQUEST_CLUB_LIST = 10;
	/**
	 * These flags go to MyHttpRequestCallBack and come back as the Message.what the handler
	 * switches on, so they must stay distinct from the handler's own codes 101, 102 and 104.
	 */
	private final static int FLAG_REQUEST_ADDCLUB_LIST = 11;
	private final static int FLAG_REQUEST_CLUB__ADD_SHARE_LIST = 12;
	/** 数据适配器 **/
	private ClubListViewAdapter clubAdapter;
	/** 数据 **/
	private List<Club> clubs;
	/** 列表视图 **/
	private ListView lvClubList;
	/** 请求服务器的参数 **/
	private String categorypcode;
	private String categoryccode;
	private String areascode;
	private String keyword;
	private String courseid;
	private int frompage;
	private String mid;
	private String shareTitle;
	private String shareText;
	private String shareImageUrl;
	private String shareUrl;
	private String mucode;
	/**
	 * Page number sent to the server, starting at 1, with 20 rows per page; pull-up increments it
	 * and a failed load steps it back, so if page 3 fails the next pull-up asks for page 3 again.
	 */
	private int pageNo = 1;
	/**
	 * Row count the server reports for the whole query; compared with the number of clubs
	 * collected so far to decide isMore.
	 */
	private int total;
	private boolean isMore = false;
	/**
	 * Set by updateData so the next pull-up reloads page 1 with the new filters instead of
	 * fetching the next page.
	 */
	private boolean isUpdate = false;
	private int order = 0;
	/**
	 * Stays 0 unless the bundle has "state"; any value other than 2 makes an item click open the
	 * club instead of sharing.
	 */
	private int state = 0;// 2：点击条目时分享到该提升团
	/**
	 * Index of the last clicked item; addClubResultResultHandle marks the club at this index when
	 * its reply arrives, so a later click before then moves the mark.
	 */
	private int mposition;
	private DialogLoad progressDialog;
	private boolean receiverRegistered = false;
	/** 数据结果 **/
	private Map<String, Object> clubResult;
	private Map<String, Object> addClubResult;
	private Map<String, Object> shareResult;
	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * 动态注册广播接收器
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Guarded so that a resume after a pause does not register the same receiver a second
		// time.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			filter.addAction("cn.melnotec.traindd.add_and_exit.club");
			filter.addAction("cn.melnotec.traindd.logout");
			filter.addAction("cn.melnotec.traindd.club.create");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	};

	/**
	 * 关闭页面的时候，将广播销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	/**
	 * 创建布局界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_club_list, container,
					false);
			// Runs before setData and addListeners; if setData fails before creating lvClubList,
			// the error in addListeners is caught by addListeners' own try.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

		return thisView;
	}

	/**
	 * 设置数据
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setData() {

		try {
			Bundle bundle = getArguments();
			// Parsed before the adapter is built because frompage decides both the adapter's flag
			// and which branch loadData takes.
			parseBundle(bundle);
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			progressDialog = new DialogLoad(context);
			lvClubList = pullList.getRefreshableView();
			clubs = new ArrayList<Club>();
			if (frompage == 3) {
				clubAdapter = new ClubListViewAdapter(context, clubs, false);
			} else {
				clubAdapter = new ClubListViewAdapter(context, clubs, true);
			}
			lvClubList.setAdapter(clubAdapter);
			pageNo = 1;
			// The loading overlay stays until the first list response, where
			// clubResultResultHandle hides it whatever the outcome.
			flLoading.setVisibility(View.VISIBLE);
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加事件监听器
	 */
	@Override
	protected void addListeners() {

		try {
			lvClubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Saved before any request so the join result handler can find the club this
					// click refers to.
					mposition = position;
					StringUtils.isEmpty(biz.getUcode());
					// isDisable holds the server's "isdel" field; the value "0" blocks the click
					// with a notice and opens nothing.
					if ("0".equals(clubAdapter.getItem(position).getIsDisable())) {
						Tools.showInfo(context, "该提升团已下架");
						return;
					} else {
						// In share mode the click posts the share content to the tapped club
						// instead of opening it.
						if (state == 2) {
							loadData(FLAG_REQUEST_CLUB__ADD_SHARE_LIST,
									clubAdapter.getItem(position).getClubId());
						} else {
							Club club = clubAdapter.getItem(position);
							Bundle bundle = new Bundle();
							bundle.putInt("index", position);
							bundle.putSerializable("clubInfo", club);
							bundle.putInt("page", 0);
							// Identity "0" or "1" opens the detail page; any other value,
							// including the "2" set after a successful join, opens the chat page.
							if ("0".equals(club.getIdentitys())
									|| "1".equals(club.getIdentitys())) {
								enterPage(ClubDetailActivity.class, bundle);
							} else {
								enterPage(ClubChattingActivity.class, bundle);
							}
						}

					}
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
					try {
						// Pull-down always restarts at page 1 and drops any pending update,
						// because a page-1 load already picks up the latest filters.
						pageNo = 1;
						isUpdate = false;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
					try {
						// A pending update takes priority over paging, so new filters reload from
						// page 1 rather than adding their results to the old list.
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
								// No request is sent here, so message 104 is what ends the refresh
								// animation the pull started.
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
	 * 定义一个方法，供调用者更新数据
	 */
	public void updateData(Bundle bundle) {
		// New filters are merged into the current fields, then a refresh is started; isUpdate
		// makes a pull-up restart at page 1.
		parseBundle(bundle);
		isUpdate = true;
		pullList.setRefreshing(false);
	}

	/**
	 * 解析Bundle数据
	 */
	private void parseBundle(Bundle bundle) {
		// Only keys present in the bundle overwrite fields, so a partial bundle passed to
		// updateData keeps earlier values, and a null bundle changes nothing.
		if (bundle != null) {
			if (bundle.containsKey("categorypcode")) {
				categorypcode = bundle.getString("categorypcode");
			}
			if (bundle.containsKey("categoryccode")) {
				categoryccode = bundle.getString("categoryccode");
			}
			if (bundle.containsKey("order")) {
				order = bundle.getInt("order");
			}
			if (bundle.containsKey("keyword")) {
				keyword = bundle.getString("keyword");
			}
			if (bundle.containsKey("mid")) {
				mid = bundle.getString("mid");
			}
			if (bundle.containsKey("courseid")) {
				courseid = bundle.getString("courseid");
			}
			if (bundle.containsKey("frompage")) {
				frompage = bundle.getInt("frompage");
			}
			if (bundle.containsKey("mucode")) {
				mucode = bundle.getString("mucode");
			}
			if (bundle.containsKey("areacode")) {
				areascode = bundle.getString("areacode");
			}
			if (bundle.containsKey("state")) {
				state = bundle.getInt("state");
			}
			if (bundle.containsKey("title")) {
				shareTitle = bundle.getString("title");
			}
			if (bundle.containsKey("text")) {
				shareText = bundle.getString("text");
			}
			if (bundle.containsKey("imageUrl")) {
				shareImageUrl = bundle.getString("imageUrl");
			}
			if (bundle.containsKey("shareUrl")) {
				shareUrl = bundle.getString("shareUrl");
			}
		}
	}

	/**
	 * 从服务器加载数据
	 */
	@SuppressWarnings("deprecation")
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Repeated identical GETs within 500 ms may be answered from xUtils' cache rather than the
		// server.
		http.configCurrentHttpCacheExpiry(500);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", "20");
		// Users who are not logged in are sent as ucode "0".
		if (StringUtils.isEmpty(biz.getUcode())) {
			params.addQueryStringParameter("ucode", "0");
		} else {
			params.addQueryStringParameter("ucode", biz.getUcode());
		}
		// frompage picks the endpoint: 2 lists a course's clubs by courseid, 1 uses the
		// detail-club URL, 3 lists one user's clubs, and anything else is the general filtered
		// search.
		if (frompage == 2) {
			params.addQueryStringParameter("courseid", courseid);
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_COURSE_VIP_CLUB_LIST, params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_CLUB_LIST));
		} else if (frompage == 1) {
			if (!StringUtils.isEmpty(categorypcode)) {
				params.addQueryStringParameter("categorypcode", categorypcode);
			}
			if (!StringUtils.isEmpty(mid)) {
				params.addQueryStringParameter("mid", mid);
			}
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_DETAIL_CLUB_URL,
					params, new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_CLUB_LIST));
		} else if (frompage == 3) {
			// When the viewed user (mucode) is the current user, opttype 1 is sent; otherwise
			// opttype 3 with hucode set to the viewed user's code.
			if (biz.getUcode().equals(mucode)) {
				params.addQueryStringParameter("ucode", biz.getUcode());
				params.addQueryStringParameter("opttype", "1");
			} else {
				params.addQueryStringParameter("ucode", biz.getUcode());
				params.addQueryStringParameter("hucode", mucode);
				params.addQueryStringParameter("opttype", "3");
			}

			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/findClubsList.do", params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_CLUB_LIST));
		} else {
			if (!StringUtils.isEmpty(categorypcode)) {
				params.addQueryStringParameter("categorypcode", categorypcode);
			}
			if (!StringUtils.isEmpty(categoryccode)) {
				params.addQueryStringParameter("categoryccode", categoryccode);
			}
			if (!StringUtils.isEmpty(biz.getCitycode())) {
				params.addQueryStringParameter("citycode", biz.getCitycode());
			}
			if (!StringUtils.isEmpty(areascode)) {
				params.addQueryStringParameter("areacode", areascode);
			}
			// order defaults to 0, so it is sent unless the bundle sets it to -1.
			if (order != -1) {
				params.addQueryStringParameter("order", String.valueOf(order));
			}
			if (!StringUtils.isEmpty(keyword)) {
				// The search keyword is sent under the parameter name "name".
				params.addQueryStringParameter("name", keyword);
			}
			params.addQueryStringParameter("opttype", "2");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/findClubsList.do", params,
					new MyHttpRequestCallBack(handler, FLAG_REQUEST_CLUB_LIST));
		}
	}

	/**
	 * Handles actions on a single club; the progress dialog is shown first (101), and each result
	 * handler dismisses it with 102.
	 */
	private void loadData(int flag, String clubId) {
		HttpUtils http = new HttpUtils();
		handler.sendEmptyMessage(101);
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params = RequestUtils.getRequestParams();
		switch (flag) {
		case FLAG_REQUEST_ADDCLUB_LIST:
			params.addQueryStringParameter("ucode", biz.getUcode());
			params.addQueryStringParameter("clubsid", clubId);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/addClubsMembers.do",
					params, new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_ADDCLUB_LIST));
			break;
		case FLAG_REQUEST_CLUB__ADD_SHARE_LIST:
			// Share content goes as POST body fields taken from the bundle's title, text, imageUrl
			// and shareUrl, unlike the query-string GETs elsewhere.
			params.addBodyParameter("ucode", biz.getUcode());
			params.addBodyParameter("clubsid", clubId);
			params.addBodyParameter("content", shareText);
			params.addBodyParameter("iconurl", shareImageUrl);
			params.addBodyParameter("titile", shareTitle);
			params.addBodyParameter("shareurl", shareUrl);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_CLUB_ADD_SHARE_URL,
					params, new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_CLUB__ADD_SHARE_LIST));
			break;
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the fragment; all list and dialog updates happen inside handleMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				case FLAG_REQUEST_CLUB_LIST:
					// A null obj is kept; clubResultResultHandle treats it as a network failure.
					clubResult = (Map<String, Object>) msg.obj;
					if (clubResult != null) {
						LogUtil.i(TAG, "clubResult" + clubResult.toString());
					}
					clubResultResultHandle();
					break;
				case FLAG_REQUEST_ADDCLUB_LIST:
					addClubResult = (Map<String, Object>) msg.obj;
					if (addClubResult != null) {
						LogUtil.i(TAG, "addClubResult"
								+ addClubResult.toString());
					}
					addClubResultResultHandle();
					break;
				case FLAG_REQUEST_CLUB__ADD_SHARE_LIST:
					shareResult = (Map<String, Object>) msg.obj;
					if (shareResult != null) {
						LogUtil.i(TAG, "shareResult" + shareResult.toString());
					}
					shareResultResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	private void clubResultResultHandle() {
		try {
			// Sent first so that every response, whether success or failure, ends the
			// pull-to-refresh animation.
			handler.sendEmptyMessage(104);
			flLoading.setVisibility(View.GONE);
			if (clubResult != null && !"".equals(clubResult)) {
				if ("1".equals(clubResult.get("code"))) {
					// 解析具体的对象
					Map<String, Object> data = (Map<String, Object>) clubResult
							.get("data");
					// Page 1 replaces the list and later pages append, so a pull-down after
					// reaching page 3 shows only the fresh 20 rows.
					if (pageNo == 1 && clubs != null && clubs.size() > 0) {
						clubs.clear();
					}
					// A total of 0 sets the empty-view message, chosen by whether the list is the
					// current user's clubs, another user's clubs, or a general search.
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						if (frompage == 3) {
							if (biz.getUcode().equals(mucode)) {
								listViewEmptyUtils.setEmptyTextAndImage(
										R.string.my_club_no, R.drawable.no_data);
							} else {
								listViewEmptyUtils
										.setEmptyTextAndImage(
												R.string.his_club_no,
												R.drawable.no_data);
							}

						} else {
							listViewEmptyUtils.setEmptyTextAndImage(
									R.string.club_list_no_data,
									R.drawable.no_data);
						}
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					// Each server row is copied field by field into a Club; some keys differ from
					// the setters, for example "isdel" goes to isDisable and "cucode" to ucode.
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);
						Club clubInfo = new Club();
						clubInfo.setClubId(StringUtils.toString(item
								.get("id")));
						clubInfo.setClubName(StringUtils.toString(item
								.get("name")));
						clubInfo.setClubIcon(StringUtils.toString(item
								.get("icon")));
						clubInfo.setIstop(StringUtils.toString(item
								.get("istop")));
						clubInfo.setDescript(StringUtils.toString(item
								.get("descript")));
						clubInfo.setIsShow(StringUtils.toString(item
								.get("isshow")));
						clubInfo.setIdentitys(StringUtils.toString(item
								.get("identitys")));
						clubInfo.setStatus(StringUtils.toString(item
								.get("status")));
						clubInfo.setMemberNum(StringUtils.toString(item
								.get("membernum")));
						clubInfo.setCnickName(StringUtils.toString(item
								.get("nickname")));
						clubInfo.setMsgNum(StringUtils.toString(item
								.get("msgnum")));
						clubInfo.setIsDisable(StringUtils.toString(item
								.get("isdel")));
						clubInfo.setCategory(StringUtils.toString(item
								.get("categorynames")));
						clubInfo.setIsprivilege(StringUtils.toString(item
								.get("isprivilege")));
						clubInfo.setMemberisprivilege(StringUtils.toString(item
								.get("memberisprivilege")));
						clubInfo.setUcode(StringUtils.toString(item
								.get("cucode")));
						clubInfo.setCitynames(StringUtils.toString(item
								.get("citynames")));
						clubInfo.setIsmerchant(StringUtils.toString(item
								.get("ismerchant")));
						clubInfo.setUsicon(StringUtils.toString(item
								.get("usicon")));
						clubInfo.setIsnewlogs(StringUtils.toString(item
								.get("isnewlogs")));
						clubs.add(clubInfo);
					}
					LogUtil.i(TAG, "当前页数据条数：" + clubs.size());
					// With total 45, page 1 leaves 20 < 45, so isMore is true; after page 3 the
					// list holds 45, so isMore turns false and the next pull-up shows the no-more
					// notice.
					if (clubs.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					clubAdapter.updateData(clubs);
				} else {
					// Undoes the increment from pull-up so the failed page is requested again next
					// time.
					if (pageNo > 1) {
						pageNo--;
					}
					String errorCode = String
							.valueOf(clubResult.get("data"));
					// On a failure the server's data field holds an error code: "101" shows a
					// toast, "200" sets the empty-view text, and any other code shows a generic
					// load failure.
					if ("101".equals(errorCode)) {
						Tools.showInfo(context, "您还没有登录...");
					} else if ("200".equals(errorCode)) {
						listViewEmptyUtils.setEmptyText("您还没有登录...");
					} else {
						Tools.showInfo(context, "加载提升团列表失败");
					}

				}
			} else {
				// A null response keeps the rows already loaded and only switches the empty view
				// to the no-network image.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void addClubResultResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (addClubResult != null && !"".equals(addClubResult)) {
				if ("1".equals(addClubResult.get("code"))) {
					// Identity "2" makes the next click on this item open the chat page.
					clubs.get(mposition).setIdentitys("2");
					clubAdapter.updateData(clubs);
				} else {
					String errorCode = String.valueOf(addClubResult
							.get("data"));
					// Only code 106 shows a notice; other failure codes leave no message.
					if ("106".equals(errorCode)) {
						Tools.showInfo(context, "已加入此提升团");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void shareResultResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (shareResult != null && !"".equals(shareResult)) {
				if ("1".equals(shareResult.get("code"))) {
					Tools.showInfo(context, "分享成功");
					Intent intent=new Intent();
					// The broadcast goes out only after a successful share; this fragment's
					// receiver does not listen for this action.
					intent.setAction("cn.melnotec.traindd.share.club");
					context.sendBroadcast(intent);
				} else {
					Tools.showInfo(context, "分享失败，请稍后重试！！");
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 定义处理广播接收者
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every handled broadcast restarts paging at page 1, so the reload replaces the list.
			pageNo = 1;
			if ("cn.melnotec.traindd.login".equals(action)) {
				// mucode is filled only when empty, so a list showing another user's clubs keeps
				// that user after login.
				if (StringUtils.isEmpty(mucode)) {
					mucode = biz.getUcode();
				}
				loadData();
			} else if ("cn.melnotec.traindd.add_and_exit.club".equals(action)) {
				loadData();
			} else if ("cn.melnotec.traindd.logout".equals(action)) {
				// mucode and the rows are cleared before the reload so data from the logged-out
				// user is not shown.
				mucode = "";
				clubs.clear();
				loadData();
			} else if ("cn.melnotec.traindd.club.create".equals(action)) {
				loadData();
			}
		}
	};
}
