/*
 * Lets the user pick one or more clubs from a paged server list and hands the picks back to the
 * calling screen. setData takes the earlier picks from the "initValues" bundle, builds the adapter
 * and asks for page 1. loadData sends a GET request whose callback reaches handler, which stores
 * the reply in clubResult and calls selectClubResultHandle to parse the rows, mark the picked ones
 * and set the select-all box. The selected list is shared by item clicks, the select-all box and
 * the parser, and ischeck mutes the box's listener while code sets it. Confirm returns selected as
 * "clubs" inside an "initValues" bundle with RESULT_OK.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectClubListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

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

public class SelectClubActivity extends BaseBackActivity {
	private static final String TAG = "SelectClubActivity";
	/**
	 * Used by loadData to choose the request and given to MyHttpRequestCallBack with handler;
	 * handler treats a message with this what as the club list reply.
	 */
	private static final int FLAG_REQUEST_MY_CLUB_LIST = 10;
	@ViewInject(R.id.btn_left)
	private Button btnLeft; // 返回按钮
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle; // 标题
	@ViewInject(R.id.lv_invite_list)
	private PullToRefreshListView pullListView;
	// 自定义数据
	private int pageNo; // 页数
	/**
	 * Set by comparing the number of loaded clubs with the server's Total; when false, pull-up
	 * shows the no-more notice and only ends the refresh.
	 */
	private boolean isMore = true; // 是否加载更多
	private ListView listView;
	private List<Club> clubs;
	@ViewInject(R.id.cb_club_checkbox)
	private CheckBox cbClub;
	@ViewInject(R.id.tv_club_choice)
	private TextView tvClubChoice;
	// 适配器
	private SelectClubListAdapter adapter;
	/**
	 * Set on the first confirm tap so repeat taps return at once; reset only when nothing is
	 * picked, so the user can try again.
	 */
	private boolean operateLimitFlag = false;
	// 返回数据
	private Map<String, Object> clubResult;
	// 进度条
	private DialogLoad progressDialog;
	/**
	 * The picks, matched to rows by clubId rather than by object; they can start from the caller's
	 * list and so hold clubs that are not on any loaded page.
	 */
	private List<Club> selected = new ArrayList<Club>();
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * True means a change to cbClub came from the user; code sets it false around setChecked so
	 * the listener does not select or clear every club.
	 */
	private boolean ischeck = true;

	// 消息处理
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_MY_CLUB_LIST:
					// A null reply is kept here as well, and selectClubResultHandle treats it as a
					// network failure.
					clubResult = (Map<String, Object>) msg.obj;
					if (clubResult != null) {
						LogUtil.i(TAG, clubResult.toString());
					}
					selectClubResultHandle();
					break;
				// 101 and 102 show and hide the loading dialog; 104 only ends the pull-to-refresh
				// indicator, for example when pull-up finds no more pages.
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case 104:
					pullListView.onRefreshComplete();
					break;

				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.activity_select_club_list);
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
			this.tvTitle.setText("选择提升团");

			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_confirm);

			progressDialog = new DialogLoad(context);
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullListView);

			Bundle bundle = getIntent().getBundleExtra("initValues");
			// The list view, clubs, adapter and first load are set up only when the intent carries
			// the "initValues" bundle.
			if (bundle != null) {

				if (bundle.containsKey("clubs"))
					selected = (ArrayList<Club>) bundle.getSerializable("clubs");

				// 创建团数据
				listView = pullListView.getRefreshableView();
				clubs = new ArrayList<Club>();
				adapter = new SelectClubListAdapter(context, clubs, true);
				listView.setAdapter(adapter);

				// 加载数据
				pullListView.setRefreshing(false);
				// Page 1 makes selectClubResultHandle clear clubs before it adds rows.
				pageNo = 1;
				loadData(FLAG_REQUEST_MY_CLUB_LIST);

			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 控制事件只响应一次
					 */
					if (!operateLimitFlag) {
						operateLimitFlag = true;
					} else {
						return;
					}

					// Reset here so a later tap, after the user picks something, is not blocked.
					if (selected.isEmpty()) {
						Tools.showInfo(context, "选择不能为空");
						operateLimitFlag = false;
					} else {
						Intent intent = new Intent();
						// 把返回数据存入Intent
						Bundle bundle = new Bundle();
						// selected is an ArrayList at run time, from the field initializer or the
						// cast in setData, so the cast to Serializable holds.
						bundle.putSerializable("clubs", (Serializable) selected);
						intent.putExtra("initValues", bundle);
						// 设置返回数据
						SelectClubActivity.this.setResult(RESULT_OK, intent);
						// 关闭Activity
						finish();
					}
				}
			});

			// 选择设置
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Club item = clubs.get(position);
					// isSelect "1" marks a picked row; tapping flips it and updates selected to
					// match.
					if ("1".equals(item.getIsSelect())) {
						item.setIsSelect("0");
						removeSeletected(item);
					} else {
						item.setIsSelect("1");
						addSeletected(item);
					}
					adapter.updateData(clubs);
					tvClubChoice.setText("已选择" + selected.size() + "位");
					// Muted so the setChecked below only shows the state. For example, after
					// tapping all 3 loaded clubs the box becomes checked without running
					// addAllSeletected again.
					ischeck = false;
					if (selected.size() == clubs.size()) {
						cbClub.setChecked(true);
					} else {
						cbClub.setChecked(false);
					}
					ischeck = true;

				}
			});
			cbClub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Runs only for user changes; code that sets the box turns ischeck off first.
					if (ischeck) {
						if (isChecked) {
							addAllSeletected();
							adapter.updateData(clubs);
						} else {
							removeAllSeletected();
							adapter.updateData(clubs);
						}
						tvClubChoice.setText("已选择" + selected.size() + "位");
					}
				}
			});

			// 下拉刷新
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData(FLAG_REQUEST_MY_CLUB_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							// Next page; selectClubResultHandle steps pageNo back if this request
							// fails.
							pageNo += 1;
							loadData(FLAG_REQUEST_MY_CLUB_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent, so the refresh indicator must be ended here.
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
	 * 加载数据
	 */
	private void loadData(int flag) {
		try {
			HttpUtils http = new HttpUtils();
			// 设置缓存过期时间为1秒
			http.configCurrentHttpCacheExpiry(1000 * 1);

			RequestParams params = RequestUtils.getRequestParams();
			switch (flag) {
			case FLAG_REQUEST_MY_CLUB_LIST:
				// The user code comes from biz in the base class; opttype "1" and 20 rows per page
				// are fixed for this list.
				params.addQueryStringParameter("ucode", this.biz.getUcode());
				params.addQueryStringParameter("opttype", "1");
				params.addQueryStringParameter("pageNo", pageNo + "");
				params.addQueryStringParameter("pageRows", "20");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/findClubsList.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_MY_CLUB_LIST));

				break;

			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 请求团数据处理
	 */
	private void selectClubResultHandle() {
		try {
			// Ends the refresh indicator first, whatever the outcome.
			pullListView.onRefreshComplete();
			if (clubResult != null && !"".equals(clubResult)) {
				// Code "1" means success; on any other reply a failed load-more steps pageNo back,
				// so pageNo 3 failing returns to 2 and the next pull-up asks for 3 again.
				if ("1".equals(clubResult.get("code"))) {
					Map<String, Object> map = (Map<String, Object>) clubResult.get("data");
					// A first page replaces the list and resets the count text and the select-all
					// box.
					if (pageNo == 1) {
						clubs.clear();
						tvClubChoice.setText("已选择" + selected.size() + "位");
						ischeck = false;
						cbClub.setChecked(false);
						ischeck = true;
					}
					// Total counts all clubs on the server, not just this page; it drives the
					// empty text and isMore.
					int total = StringUtils.toInt(map.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyText("您还没有创建提升团，快去建立自己的群吧，让“题”有个家！");
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> clubMap = rows.get(i);
						Club clubItem = new Club();
						clubItem.setClubId(StringUtils.toString(clubMap.get("id")));
						clubItem.setClubName(StringUtils.toString(clubMap.get("name")));
						clubItem.setClubIcon(StringUtils.toString(clubMap.get("icon")));
						clubItem.setIstop(StringUtils.toString(clubMap.get("istop")));
						clubItem.setDescript(StringUtils.toString(clubMap.get("descript")));
						clubItem.setIsShow(StringUtils.toString(clubMap.get("isshow")));
						clubItem.setIdentitys(StringUtils.toString(clubMap.get("identitys")));
						clubItem.setStatus(StringUtils.toString(clubMap.get("status")));
						clubItem.setMemberNum(StringUtils.toString(clubMap.get("membernum")));
						clubItem.setCnickName(StringUtils.toString(clubMap.get("nickname")));
						clubItem.setMsgNum(StringUtils.toString(clubMap.get("msgnum")));
						clubItem.setIsDisable(StringUtils.toString(clubMap.get("isdel")));
						clubItem.setCategory(StringUtils.toString(clubMap.get("categorynames")));
						clubItem.setIsprivilege(StringUtils.toString(clubMap.get("isprivilege")));
						clubItem.setUcode(StringUtils.toString(clubMap.get("memberisprivilege")));
						clubItem.setUcode(StringUtils.toString(clubMap.get("cucode")));
						clubs.add(clubItem);
					}
					// Marks each loaded club whose id matches a pick, so picks survive refreshes
					// and new pages.
					for (int i = 0; i < clubs.size(); i++) {
						for (int j = 0; j < selected.size(); j++) {
							if (clubs.get(i).getClubId().equals(selected.get(j).getClubId())) {
								clubs.get(i).setIsSelect("1");
							}
						}
					}
					adapter.updateData(clubs);
					ischeck = false;
					if (selected.size() == clubs.size()) {
						cbClub.setChecked(true);
					} else {
						cbClub.setChecked(false);
					}
					// With no clubs both sizes can be 0, which would tick the box above; this
					// keeps it unticked.
					if (total == 0) {
						cbClub.setChecked(false);
					}
					ischeck = true;
					// With Total 45 and 20 rows per page, pages 1 and 2 leave 20 and 40 loaded
					// (more), and page 3 brings 45 (no more).
					if (clubs.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// Reached when clubResult is null; a failed load-more steps pageNo back and the
				// empty view shows the no-network image.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Removes only the first pick with the same clubId; matching by id finds picks that came from
	 * the caller as other objects.
	 */
	private void removeSeletected(Club club) {
		for (int i = 0; i < selected.size(); i++) {
			if (club.getClubId().equals(selected.get(i).getClubId())) {
				selected.remove(i);
				break;
			}
		}
	}

	/**
	 * Does not check for duplicates; item clicks call it only for rows not marked "1", and
	 * addAllSeletected clears selected first.
	 */
	private void addSeletected(Club club) {
		if (club != null) {
			selected.add(club);
		}
	}

	/**
	 * Afterwards selected holds exactly the loaded clubs, each marked "1".
	 */
	private void addAllSeletected() {
		removeAllSeletected();
		for (int i = 0; i < clubs.size(); i++) {
			Club club = clubs.get(i);
			club.setIsSelect("1");
			addSeletected(club);
		}

	}

	/**
	 * Unmarks every loaded club, and the final clear also drops picks that are not on the loaded
	 * pages.
	 */
	private void removeAllSeletected() {
		for (int i = 0; i < clubs.size(); i++) {
			Club club = clubs.get(i);
			if ("1".equals(club.getIsSelect())) {
				club.setIsSelect("0");
				removeSeletected(club);
			}
		}
		selected.clear();

	}

}
