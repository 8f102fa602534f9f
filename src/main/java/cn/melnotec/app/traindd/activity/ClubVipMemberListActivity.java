/*
 * Shows a club's VIP plans, each with the members who joined it, in a pull-to-refresh list loaded
 * 20 rows per page. setData reads the Club from the "initValues" bundle, and only when one is
 * present does it bind the adapter and request page 1. Replies arrive at the handler as message 10
 * and are parsed by courseListResultHandle, while message 104 only ends the refresh animation. The
 * listeners and the result handler share pageNo, isMore and total: pull-down resets to page 1,
 * pull-up moves to the next page only while isMore holds, and a failed reply steps pageNo back.
 * Tapping a plan opens ClubMemberListActivity with frompage 1 and the plan's id.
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
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClubVipMembersListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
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
 * 获取俱乐部VIP成员列表实现类
 */
public class ClubVipMemberListActivity extends BaseBackActivity {

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	// 日志标记
	private static final String TAG = "ClubVipMemberListActivity";
	// 请求俱乐部VIP成员列表
	public static final int REQUEST_CLUB_VIP_MEMBER_LIST_URL = 10;
	// 当前页码
	private int pageNo = 1;
	/**
	 * Its inner ListView, taken in setData, holds the adapter and the item click listener.
	 */
	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;
	// 列表类型
	private ListView lvVipMemberList;
	// 列表数据结果
	private Map<String, Object> vipMemberListResult;
	// vipMemberList对象
	private List<Vip> vipMemberlists;
	// 是否还有更多数据
	private boolean isMore = false;

	// 数据总数
	private int total;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	// vip体验营公共信息
	private Club info;
	// 列表空白工具类
	private ListViewEmptyUtils listViewEmptyUtils;

	// 俱乐部VIP列表适配器
	private ClubVipMembersListViewAdapter vipMemberlistAdapter;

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

	/**
	 * 获取数据
	 */
	@Override
	protected void setData() {
		try {
			tvTitle.setText(R.string.club_vip_member_list_title);
			// Divider height and side padding are set to 2dp, converted to pixels for this
			// screen's density.
			lvVipMemberList = pullList.getRefreshableView();
			lvVipMemberList.setDividerHeight(DensityUtil.dip2px(context, 2));
			lvVipMemberList.setPadding(DensityUtil.dip2px(context, 2), 0,
					DensityUtil.dip2px(context, 2), 0);

			// This helper manages the list's empty-state text and image, which
			// courseListResultHandle sets for an empty result or a failed request.
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("clubInfo")) {
					info = (Club) bundle.getSerializable("clubInfo");
				}
				// Without a Club there is no club id to query, so no adapter is bound and no
				// request is sent.
				if (info != null) {
					vipMemberlists = new ArrayList<Vip>();
					vipMemberlistAdapter = new ClubVipMembersListViewAdapter(
							context, vipMemberlists);
					lvVipMemberList.setAdapter(vipMemberlistAdapter);
					// Shows the refreshing state without scrolling, and courseListResultHandle
					// ends it when the reply arrives.
					pullList.setRefreshing(false);
					// 加载数据
					pageNo = 1;
					loadData();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加监听器
	 */
	@Override
	protected void addListeners() {
		try {
			// 向左按钮监听事件
			btnLeft.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
			// 下拉刷新
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						final PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// The list is cleared only when the page-1 reply arrives, so the old rows
						// stay visible while the refresh is running.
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
						// 加载更多
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent in this case, so message 104 is posted to stop
							// the pull-up animation.
							handler.sendEmptyMessage(104);
						}

					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 监听事件
			lvVipMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Looks up the clicked plan by the position the list reports and passes its id
					// to the member list.
					Vip vip = vipMemberlists.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					bundle.putInt("frompage", 1);
					bundle.putString("vipId", vip.getId());
					enterPage(ClubMemberListActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Handler处理
	 */
	private Handler handler = new Handler() {
		// Message 10 carries a list reply and goes to courseListResultHandle; message 104 only
		// stops the refresh indicator.
		public void handleMessage(Message msg) {
			try {
				int requestTag = msg.what;
				switch (requestTag) {
				case REQUEST_CLUB_VIP_MEMBER_LIST_URL:
					vipMemberListResult = (Map<String, Object>) msg.obj;
					if (vipMemberListResult != null) {
						LogUtil.i(TAG, vipMemberListResult.toString());
					}
					courseListResultHandle();
					break;
				case 104:
					// 停止下拉刷新
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("clubsid", info.getClubId());
		params.addQueryStringParameter("pageNo", pageNo + "");
		// The page size of 20 here, compared with the server's Total, decides isMore.
		params.addQueryStringParameter("pageRows", "20");
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.REQUEST_CLUB_VIP_MEMBER_LIST, params,
				new MyHttpRequestCallBack(this.handler,
						REQUEST_CLUB_VIP_MEMBER_LIST_URL));
	}

	/**
	 * 处理返回
	 */
	@SuppressWarnings("unchecked")
	protected void courseListResultHandle() {
		try {
			// The refresh indicator stops first, whatever the reply turns out to be.
			pullList.onRefreshComplete();
			if (vipMemberListResult != null && !"".equals(vipMemberListResult)) {
				if ("1".equals(vipMemberListResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) vipMemberListResult
							.get("data");
					// Clearing happens only for page 1, so a pull-down replaces the rows and later
					// pages append to them.
					if (pageNo == 1 && vipMemberlists != null
							&& vipMemberlists.size() > 0) {
						vipMemberlists.clear();
					}
					total = StringUtils.toInt(data.get("Total"));
					if(total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("您还没有VIP会员！",R.drawable.no_data);
					} 
					List<Object> list = (List<Object>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> tmp = (Map<String, Object>) list
								.get(i);
						Vip vip = new Vip();
						vip.setId(StringUtils.toString(tmp.get("id")));
						vip.setName(StringUtils.toString(tmp.get("name")));
						vip.setPrice(StringUtils.toString(tmp.get("price")));
						vip.setDescribe(StringUtils.toString(tmp.get("explaindesc")));
						vip.setEndtime(StringUtils.toString(tmp.get("endtime")));
						vip.setCreatetime(StringUtils.toString(tmp.get("createtime")));
						// Each pmlst entry's properties become one User on the plan; a missing or
						// empty pmlst leaves the plan without users.
						List<Object> explainlist = (List<Object>) tmp.get("pmlst");
						if (explainlist != null && explainlist.size() > 0) {
							List<User> users = new ArrayList<User>();
							for (int j = 0; j < explainlist.size(); j++) {
								Map<String, Object> goodsslst = (Map<String, Object>) explainlist.get(j);
								Map<String, Object> properties = (Map<String, Object>) goodsslst.get("properties");
								User user = new User();
								user.setUserIcon(StringUtils.toString(properties.get("uicon")));
								user.setNickname(StringUtils.toString(properties.get("nickname")));
								user.setUcode(StringUtils.toString(properties.get("rucode")));
								user.setIsVip(StringUtils.toString(properties.get("isprivilege")));
								users.add(user);
							}
							vip.setUsers(users);
						}
						vipMemberlists.add(vip);
					}
					LogUtil.i(TAG, "当前页数据条数：" + vipMemberlists.size());
					// Compares the rows loaded so far with Total. With Total 45, pages 1 and 2
					// bring 20 and 40 rows, so isMore stays true, and page 3 brings 45, which
					// turns it false.
					if (vipMemberlists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					vipMemberlistAdapter.updateData(vipMemberlists);
					return;
				} else if (pageNo > 1) {
					// A non-"1" code on a later page steps pageNo back, so the next pull-up asks
					// for the same page again; for example, a failed page 3 leaves pageNo at 2.
					pageNo--;
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				// A null reply is treated as a network failure and shows the no-network image in
				// the empty state.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}		
	}
}
