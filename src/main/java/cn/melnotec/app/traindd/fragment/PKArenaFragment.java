/*
 * Shows a paged, sortable list of the entries in one PK activity and lets the user vote for or
 * share an entry. The arguments bundle supplies pkId, endtime and identitys, and updateData either
 * shows an empty message or starts loading page 1. loadData sends an xUtils GET with a
 * MyHttpRequestCallBack that is given the handler and a flag, and the handler's switch on the same
 * flags stores the reply map in a field and calls the matching result method. That method fills or
 * patches pkArenaList and pushes it to the adapter. pageNo, isMore, sort and mPosition are shared
 * by the listeners, the requests and the result handling.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.PkArena;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.PKArenaDetailActivity;
import cn.melnotec.app.traindd.adapter.PkArenaListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PKArenaFragment extends BaseFragment {

	/** 请求 pk擂台列表数据返回结果Handle标志 */
	public final static int REQUEST_PK_ARENA_LIST_RESULT_HANDLE = 11;

	/** 请求pk投票数据返回结果Handle标志 */
	public final static int REQUEST_PK_VOTE_RESULT_HANDLE = 12;

	private static final String TAG = "PKArenaFragment";

	@ViewInject(R.id.ll_sort)
	private LinearLayout llSort;

	@ViewInject(R.id.tv_sort_time)
	private TextView tvTime;

	@ViewInject(R.id.tv_sort_ticket_num)
	private TextView tvTicketNum;

	@ViewInject(R.id.lv_pk_arena_list)
	private PullToRefreshListView pullList;

	private ListViewEmptyUtils listViewEmptyUtils;

	private ListView lvPkArenaList;

	private PkArenaListViewAdapter pkArenaAdapter;

	private List<PkArena> pkArenaList;

	/**
	 * Filled from the arguments by updateData; pkId empty means no list is requested at all, and
	 * endtime is checked before any vote or share.
	 */
	private String pkId, endtime, identitys;

	/**
	 * pageNo is the 1-based page last requested, total is the server's Total for the whole list,
	 * and mPosition is the row last tapped, read later by the vote reply and by onActivityResult.
	 */
	private int pageNo = 1, total, mPosition;

	/**
	 * True while fewer rows are loaded than total, so pull-up may ask for the next page.
	 */
	private boolean isMore = false;

	/**
	 * 0 orders by time, 1 by ticket count; changeBg and loadData both read it.
	 */
	private int sort = 0;

	private Map<String, Object> pkArenaListResult, pkVoteResult;

	/**
	 * Set before a vote request and cleared when its reply is handled, so a second tap on vote is
	 * ignored while one request is pending.
	 */
	private boolean operateLimitFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_arena_list, container, false);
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
			// The inner ListView must be fetched before the adapter is set and before addListeners
			// registers its item click listener.
			lvPkArenaList = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			sort = 0;
			changeBg(sort);

			// The adapter keeps working on this list; later pages are appended to it and page 1
			// clears it.
			pkArenaList = new ArrayList<PkArena>();

			pkArenaAdapter = new PkArenaListViewAdapter(context, pkArenaList);
			lvPkArenaList.setAdapter(pkArenaAdapter);

			// Runs last because updateData may start a request whose reply needs the adapter and
			// the list built above.
			updateData(getArguments());
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Can be called again with a new bundle; keys that are absent keep their previous values, so
	 * passing only endtime leaves pkId and the list as they were.
	 */
	public void updateData(Bundle bundle) {

		if (bundle != null) {

			if (bundle.containsKey("pkId")) {
				pkId = bundle.getString("pkId");
			}

			if (bundle.containsKey("endtime")) {
				endtime = bundle.getString("endtime");
			}

			if (bundle.containsKey("identitys")) {
				identitys = (String) bundle.get("identitys");
			}

			// With no pkId the sort bar is hidden and only an empty message is set; identitys "1"
			// gets the invite-to-share text, any other value the join-the-PK text.
			if (StringUtils.isEmpty(pkId)) {
				llSort.setVisibility(View.GONE);
				if ("1".equals(identitys)) {
					listViewEmptyUtils
							.setEmptyTextAndImage(
									"暂时还没有人打擂,分享你的PK活动,让大家来参与吧!",
									R.drawable.no_data);
				} else {
					listViewEmptyUtils
							.setEmptyTextAndImage(
									"目前还没有人打擂，点击我要pk按钮，开始打擂吧!",
									R.drawable.no_data);
				}
			} else {
				llSort.setVisibility(View.VISIBLE);
				// A new activity always starts from the first page, which makes the result handler
				// clear the old rows.
				pageNo = 1;
				this.loadData(REQUEST_PK_ARENA_LIST_RESULT_HANDLE);
			}

		}
	}

	@Override
	protected void addListeners() {
		try {

			tvTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each sort change restarts at page 1, so rows ordered one way are never mixed
					// with rows ordered the other way.
					sort = 0;
					changeBg(sort);
					pageNo = 1;
					loadData(REQUEST_PK_ARENA_LIST_RESULT_HANDLE);
				}
			});

			tvTicketNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sort = 1;
					changeBg(sort);
					pageNo = 1;
					loadData(REQUEST_PK_ARENA_LIST_RESULT_HANDLE);
				}
			});

			pkArenaAdapter.setItemClickListener(new PkArenaListViewAdapter.ItemClickListener() {

				@Override
				public void voteClick(int position) {
					mPosition = position;

					// When DateCompress returns true for endtime, the vote is refused with an
					// expired notice before the login check.
					if (StringUtils.DateCompress(endtime)) {
						Tools.showInfo(context, "当前PK已经过期！");
						return;
					}

					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
						return;
					}

					// Only rows not already voted ("1") can be voted for, and only if no vote
					// request is in flight.
					if (!"1".equals(pkArenaList.get(mPosition).getIsVote())
							&& !operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_PK_VOTE_RESULT_HANDLE);
					}
				}

				@Override
				public void shareClick(int position) {

					if (StringUtils.DateCompress(endtime)) {
						Tools.showInfo(context, "当前PK已经过期！");
						return;
					}

					PkArena pkArena = pkArenaAdapter.getItem(position);

					// Each share uses the same image and title; only the link varies, carrying the
					// entry id.
					String img = RequestConstant.baseUrl + "views/default/images/share/51ts.jpg";
					String title = "德智体美劳尽在天天提升";
					String url = RequestConstant.pKArenaDetailShareUrl
							+ "&id="
							+ pkArena.getId();

					// The handler is passed so that share outcomes can reach its 103 branch, which
					// reports them by arg1.
					ShareUtils.showShare(false, null, context, handler, title,
							"这是我正在参加的pk，快来帮我投票~", img, url, false);

				}
			});

			lvPkArenaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Stored so the edited entry returned by the detail screen can replace this
					// row.
					mPosition = position;
					Bundle bundle = new Bundle();
					bundle.putString("endtime", endtime);
					bundle.putSerializable("pkArena", (Serializable) pkArenaList.get(position));
					// 4097 is the request code that onActivityResult matches to accept the
					// returned entry.
					enterPageForResult(PKArenaDetailActivity.class, bundle,
							4097);
				}
			});

			pullList.setOnRefreshListener(
					new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								// Pull-down always reloads page 1, replacing the list.
								pageNo = 1;
								loadData(REQUEST_PK_ARENA_LIST_RESULT_HANDLE);
							} catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							try {
								// Example: with total 45 and 20 rows per page, pages 1 to 3 give
								// 20, 40 and 45 rows, and after the third isMore is false.
								if (isMore) {
									pageNo++;
									loadData(REQUEST_PK_ARENA_LIST_RESULT_HANDLE);
								} else {
									// Nothing is requested here, so the refresh indicator is
									// stopped by posting 104 to the handler instead of waiting for
									// a reply.
									Tools.showInfo(context, R.string.no_more);
									// 结束刷新状态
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
	 * Highlights the selected sort tab (0 time, otherwise ticket count) and greys the other.
	 */
	private void changeBg(int position) {

		if (position == 0) {
			tvTime.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
			tvTime.setTextColor(getResources().getColor(R.color.color_white));

			tvTicketNum
					.setBackgroundResource(R.drawable.pk_sort_normal_bg_shape);
			tvTicketNum.setTextColor(getResources().getColor(
					R.color.color_666666));
		} else {
			tvTime.setBackgroundResource(R.drawable.pk_sort_normal_bg_shape);
			tvTime.setTextColor(getResources().getColor(R.color.color_666666));

			tvTicketNum.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
			tvTicketNum
					.setTextColor(getResources().getColor(R.color.color_white));
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(final int flag) {

		// Builds and sends one GET for the given flag; the reply reaches the handler under that
		// same flag, and an unknown flag sends nothing.
		HttpUtils http = new HttpUtils();

		// Cached replies expire after 1000 ms, so a refresh soon after a vote still fetches new
		// counts.
		http.configCurrentHttpCacheExpiry(1000 * 1);

		RequestParams params = RequestUtils.getRequestParams();

		switch (flag) {
		// 请求pk擂台列表数据
			case REQUEST_PK_ARENA_LIST_RESULT_HANDLE:
				params.addQueryStringParameter("pkactid", pkId);

				// A user who is not logged in is sent as ucode "0".
				if (StringUtils.isEmpty(biz.getUcode())) {
					params.addQueryStringParameter("ucode", "0");
				} else {
					params.addQueryStringParameter("ucode", biz.getUcode());
				}

				// The time order sends no order parameter at all; only the ticket order adds
				// order=1.
				if(sort == 1){
					params.addQueryStringParameter("order", "1");
				}

				params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				params.addQueryStringParameter("pageRows", String
						.valueOf(20));

				http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_PK_ARENA_LIST,
						params, new MyHttpRequestCallBack(
								handler,
								REQUEST_PK_ARENA_LIST_RESULT_HANDLE));
				break;

			// 请求pk 投票数据
			case REQUEST_PK_VOTE_RESULT_HANDLE:
				// Vote target is the row at mPosition, which must still be in range when the
				// request is built.
				params.addQueryStringParameter("currucode", biz.getUcode());
				params.addQueryStringParameter("pkucode", pkArenaList
						.get(mPosition).getUcode());
				params.addQueryStringParameter("pkactmemberid", pkArenaList
						.get(mPosition).getId());

				http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_PK_VOTE,
						params, new MyHttpRequestCallBack(handler,
								REQUEST_PK_VOTE_RESULT_HANDLE));
				break;
		}

	}

	/**
	 * 处理请求返回的pk擂台列表数据
	 */
	private void pkArenaListResultHandle() {
		// Always ends the refresh state first, whether the reply is good, empty or an error.
		try {

			pullList.onRefreshComplete();

			// On no reply the page counter is stepped back, e.g. a failed page 3 leaves pageNo at
			// 2 so the next pull-up asks for page 3 again.
			if (pkArenaListResult == null || "".equals(pkArenaListResult)) {
				listViewEmptyUtils
						.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}

			// Only code "1" is a success; any other code just rolls pageNo back like a network
			// failure.
			if ("1".equals(pkArenaListResult.get("code"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) pkArenaListResult
						.get("data");
				// Page 1 replaces the list; later pages are appended to it.
				if (pageNo == 1 && pkArenaList != null && pkArenaList.size() > 0) {
					pkArenaList.clear();
				}

				// /总数
				total = StringUtils.toInt(data.get("Total"));
				LogUtil.i(TAG, total + "<--->");

				// A total of 0 hides the sort bar and shows the same empty texts as updateData.
				if(total == 0){
					llSort.setVisibility(View.GONE);
					if ("1".equals(identitys)) {
						listViewEmptyUtils
								.setEmptyTextAndImage(
										"暂时还没有人打擂,分享你的PK活动,让大家来参与吧!",
										R.drawable.no_data);
					}else{
						listViewEmptyUtils
								.setEmptyTextAndImage(
										"目前还没有人打擂，点击我要pk按钮，开始打擂吧!",
										R.drawable.no_data);
					}
				}else{
					llSort.setVisibility(View.VISIBLE);
				}


				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.get("Rows");

				for (int i = 0; i < list.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> item = list
							.get(i);

					PkArena pkArena = new PkArena();
					pkArena.setId(StringUtils.toString(item.get("id")));
					pkArena.setTicketNum(StringUtils.toString(item.get("pknum")));
					pkArena.setFirstIcon(StringUtils.toString(item.get("pkicon")));
					pkArena.setFirstSicon(StringUtils.toString(item.get("pksicon")));
					pkArena.setIsVote(StringUtils.toString(item.get("istp")));
					pkArena.setName(StringUtils.toString(item.get("pkname")));
					pkArena.setDes(StringUtils.toString(item.get("viewpoint")));
					pkArena.setUcode(StringUtils.toString(item.get("pkucode")));
					pkArena.setNickName(StringUtils.toString(item.get("nickname")));
					pkArena.setUserIcon(StringUtils.toString(item.get("uicon")));
					pkArena.setUserSicon(StringUtils.toString(item.get("usicon")));
					pkArena.setUserIcon(StringUtils.toString(item.get("uicon")));
					pkArena.setPkid(StringUtils.toString(item.get("pkactid")));

					// icons and sicons are parallel comma lists; if sicons is shorter, e.g. three
					// icons and two sicons, the third picture has no sicon.
					List<String> icons = StringUtils.splitByComma(StringUtils.toString(item.get("icons")));
					List<String> sicons = StringUtils.splitByComma(StringUtils.toString(item.get("sicons")));

					// When icons is null the entry gets no picture list.
					if (icons != null) {

						List<Picture> pictures = new ArrayList<Picture>();

						for (int j = 0; j < icons.size(); j++) {

							Picture picture = new Picture();
							picture.setIcon(icons.get(j));

							if (sicons != null && sicons.size()>j) {
								picture.setSicon(sicons.get(j));
							}

							pictures.add(picture);
						}

						pkArena.setList(pictures);
					}
					pkArenaList.add(pkArena);
				}

				LogUtil.i(TAG, "当前页数据条数："+pkArenaList.size());
				// /判断是否可以刷新
				if (pkArenaList.size() < total) {
					isMore = true;
				} else {
					isMore = false;
				}

				pkArenaAdapter.updateData(pkArenaList);
			} else if (pageNo > 1) {
				pageNo--;
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理pk投票请求返回的数据
	 */
	private void pkVoteResultHandle() {
		try {
			// Cleared before any other check, so even an empty or failing reply allows the next
			// vote.
			operateLimitFlag = false;
			if (pkVoteResult == null || "".equals(pkVoteResult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				return;
			}

			PkArena pkArena = pkArenaList.get(mPosition);

			// Success marks the row voted and adds one ticket locally, e.g. "12" becomes "13",
			// without reloading the list.
			if ("1".equals(pkVoteResult.get("code"))) {
				pkArena.setIsVote("1");
				int count = StringUtils.toInt(pkArena.getTicketNum());
				count = count + 1;
				pkArena.setTicketNum(String.valueOf(count));
				pkArenaList.set(mPosition, pkArena);
				pkArenaAdapter.updateData(pkArenaList);
			} else if("107".equals(pkVoteResult.get("data"))) {
				pkArena.setIsVote("1");
				pkArenaList.set(mPosition, pkArena);
				pkArenaAdapter.updateData(pkArenaList);
			} else {
				Tools.showInfo(context, "投票失败");
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// /定义消息处理
	private Handler handler = new Handler() {

		// Runs on the thread that created the handler; each branch stores the reply in its field
		// before calling its result method, which reads that field.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {

					case REQUEST_PK_ARENA_LIST_RESULT_HANDLE:// 请求pk擂台列表
						pkArenaListResult = (Map<String, Object>) msg.obj;
						if (pkArenaListResult != null) {
							LogUtil.i(TAG, pkArenaListResult.toString());
						}
						pkArenaListResultHandle();
						break;

					case REQUEST_PK_VOTE_RESULT_HANDLE:// 请求pk投票
						pkVoteResult = (Map<String, Object>) msg.obj;
						if (pkVoteResult != null) {
							LogUtil.i(TAG, pkVoteResult.toString());
						}
						pkVoteResultHandle();
						break;

					// Posted by pull-up when there is no further page.
					case 104:// 刷新完成
						pullList.onRefreshComplete();
						break;


					case 103:// 分享结果处理
						Platform platform = (Platform)msg.obj;
						switch(msg.arg1){
							case 1:
								Tools.showInfo(context, "分享成功");
								break;
							case 2:
								Tools.showInfo(context, "分享出错");
								break;
							case 3:
								Tools.showInfo(context, "分享取消");
								break;
						}

						break;

					default:
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

		;
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Replaces only the row at mPosition, with the entry the detail screen put under "pkArena"
		// in its "initValues" bundle; any other result leaves the list untouched.
		if (requestCode == 4097) {

			if (data != null) {

				// 获取初始化的 values 值信息
				Bundle param = data.getBundleExtra("initValues");
				if (param != null) {
					if (param.containsKey("pkArena")) {
						PkArena pkArena = (PkArena) param
								.get("pkArena");
						pkArenaList.set(mPosition, pkArena);
						pkArenaAdapter.updateData(pkArenaList);
					}
				}
			}
		}
	}

}
