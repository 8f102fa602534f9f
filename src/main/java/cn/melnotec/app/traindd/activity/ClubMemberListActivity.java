/*
 * Shows one club's members (or its VIP members) in a grid and lets the owner or a manager invite
 * people, kick members and choose managers. setData reads the "initValues" bundle, builds the
 * adapter and calls loadData with a flag. loadData sends a GET whose MyHttpRequestCallBack posts
 * the reply map to handler under that same flag. The handler stores the map in a field and calls
 * the matching *ResultHandle method, which hides the progress dialog, rebuilds or edits
 * clubsMembers and pushes it to gvAdapter. The list ends with placeholder User entries (isadd 1 or
 * 2) that act as action cells, and the selecting/selected id lists hold the manager choices
 * between loading and saving.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClubMembersGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubMemberListActivity extends BaseBackActivity {
	private static final String TAG = "ClubMemberListActivity";
	// =========================================================================
	// Constants
	// =========================================================================
	private static final int FLAG_REQUEST_MEMBER_INFO = 5;
	private static final int FLAG_REQUEST_KICKOUTMEMBER = 6;
	private static final int FLAG_REQUEST_VIP_MEMBER_INFO = 7;
	private static final int FLAG_REQUEST_ADD_MANAGER = 8;

	// =========================================================================
	// Widget
	// =========================================================================
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.gv_club_allper)
	private GridView gridView;
	@ViewInject(R.id.ll_setting_manager)
	private LinearLayout llSettingManager;
	@ViewInject(R.id.ll_add_manager)
	private LinearLayout llAddManager;
	@ViewInject(R.id.tv_setting_manager)
	private TextView tvSettingManager;
	@ViewInject(R.id.tv_cancel)
	private TextView tvCancel;
	@ViewInject(R.id.tv_confirm)
	private TextView tvConfirm;

	// =========================================================================
	// Fields
	// =========================================================================
	private List<User> clubsMembers;			// 圈成员
	private ClubMembersGridViewAdapter gvAdapter;
	private int identitys;			// identitys 1群主 2成员  3：管理员
	private int frompage;			// 1：vip成员
	/**
	 * Grid position of the member being kicked; kickoutResultHandle removes this index when the
	 * reply arrives.
	 */
	private int userpositionid;		// 用户列表中index
	private Map<String, Object> memberResult;			// 圈成员结果
	private Map<String, Object> vipMemberResult;			// VIP圈成员结果
	private Map<String, Object> kickoutResult;			// 踢出成员结果
	private Map<String, Object> addManagerResult;		// 添加管理员结果
	private Club info;
	private String vipId;
	private DialogLoad progressDialog;
	/**
	 * selecting is the working set of manager ids edited by taps, and selected is the last saved
	 * set. memberResultHandle fills both from role 3 members, and a successful save copies
	 * selecting into selected.
	 */
	private List<String> selecting = new ArrayList<String>();// 正在选择的
	private List<String> selected = new ArrayList<String>();// 已经保存的

	/**
	 * Handler：跟新UI
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that creates the activity, so
		// these UI updates run on the main thread.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case FLAG_REQUEST_MEMBER_INFO:// 圈成员返回
						// The reply map is stored before its handler method runs; a null obj
						// reaches memberResultHandle, which then shows the network message.
						memberResult = (Map<String, Object>) msg.obj;
						if (memberResult != null) {
							LogUtil.i(TAG, "memberResult"+ memberResult.toString());
						}
						memberResultHandle();
						break;
					case FLAG_REQUEST_KICKOUTMEMBER:// 踢出圈成员返回
						kickoutResult = (Map<String, Object>) msg.obj;
						if (kickoutResult != null) {
							LogUtil.i(TAG, "kickoutResult"+ kickoutResult.toString());
						}
						kickoutResultHandle();
						break;
					case FLAG_REQUEST_VIP_MEMBER_INFO:// VIP圈成员返回
						vipMemberResult = (Map<String, Object>) msg.obj;
						if (vipMemberResult != null) {
							LogUtil.i(TAG, "vipMemberResult"+ vipMemberResult.toString());
						}
						vipMemberResultHandle();
						break;
					case FLAG_REQUEST_ADD_MANAGER:// 设置管理员返回
						addManagerResult = (Map<String, Object>) msg.obj;
						if (addManagerResult != null) {
							LogUtil.i(TAG, "addManagerResult"+ addManagerResult.toString());
						}
						addManagerResultHandle();
						break;
					/********************* progress. begin ********************/
					case 101:
						// The isShowing checks let overlapping requests send 101 and 102
						// repeatedly without showing or dismissing the dialog twice.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						break;
					case 102:
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					/********************* progress. end ********************/
					default:
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	// =========================================================================
	// Methods lifecycle
	// =========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// setData fills the views, so it runs after the layout is set; addListeners runs last,
			// once the list and adapter exist.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_club_member_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// =========================================================================
	// Methods override super
	// =========================================================================
	@Override
	protected void setData() {
		// Created before any loadData call, because loadData sends 101 and the handler calls
		// methods on this dialog.
		progressDialog = new DialogLoad(context);
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (null != bundle) {
			if (bundle.containsKey("clubInfo")) {
				info = (Club) bundle.getSerializable("clubInfo");
			}
			if (bundle.containsKey("frompage")) {
				frompage = bundle.getInt("frompage");
			}
			if (bundle.containsKey("vipId")) {
				vipId = bundle.getString("vipId");
			}
			// All list setup depends on a Club being passed; without one, clubsMembers stays null
			// and no adapter is set.
			if (null != info) {
				info = (Club) bundle.getSerializable("clubInfo");
				// Identity comes from the club, e.g. "3" becomes 3 (manager). It decides which
				// placeholder cells and click branches apply.
				identitys = StringUtils.toInt(info.getIdentitys().toString());
				clubsMembers = new ArrayList<User>();
				gvAdapter = new ClubMembersGridViewAdapter(context,
						clubsMembers, identitys, true);
				gridView.setAdapter(gvAdapter);
				gridView.setSelector(android.R.color.transparent);
				
				// frompage 1 loads the VIP list and hides both manager bars, whatever the
				// identity.
				if (frompage == 1) {
					tvTitle.setText(R.string.club_vip_member_list_title);
					loadData(FLAG_REQUEST_VIP_MEMBER_INFO);
					llSettingManager.setVisibility(View.GONE);
					llAddManager.setVisibility(View.GONE);
				} else {
					tvTitle.setText(info.getClubName());
					loadData(FLAG_REQUEST_MEMBER_INFO);
					// Only the owner gets the bar that enters manager-toggle mode.
					if (identitys == 1) {// 群主
						llSettingManager.setVisibility(View.VISIBLE);
						llAddManager.setVisibility(View.GONE);
					} else {
						llSettingManager.setVisibility(View.GONE);
						llAddManager.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void addListeners() {
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Branches on identitys: 1 or 3 get the full set of actions, 2 can invite or view
		// profiles, and any other value can only view. Inside the first branch the order matters:
		// action cells first, then manager-toggle mode, then kick mode, then a profile view.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// ----------------- 群主 ------------------
				if (identitys == 1
						|| identitys == 3) {
					User user = clubsMembers.get(position);
					// The invite cell opens InviteMemberActivity under request code 4098, and
					// onActivityResult reloads the list when it returns.
					if (user.getIsadd() == 1) {// 添加成员
						Bundle bundle = new Bundle();
						bundle.putString("clubId", info.getClubId());
						bundle.putString("vipId", vipId);
						bundle.putInt("frompage", frompage);
						bundle.putSerializable("clubsMembers", (Serializable) clubsMembers);
						enterPageForResult(InviteMemberActivity.class, bundle,
								4098);
						
					} else if (user.getIsadd() == 2) {// 设置管理员
						// The isadd 2 cell switches to kick mode. The two removals assume the last
						// two entries are the isadd 1 and isadd 2 placeholders, which
						// memberResultHandle and addManagerResultHandle append in that order.
						llAddManager.setVisibility(View.GONE);
						llSettingManager.setVisibility(View.GONE);
						clubsMembers.remove(clubsMembers.size() - 1);
						clubsMembers.remove(clubsMembers.size() - 1);
						
						// A manager marks only plain members (role 2) as removable. The owner
						// marks everyone, and a tap on the owner's own entry is refused below.
						for (int i = 0; i < clubsMembers.size(); i++) {
							if (identitys == 3) {
								if (clubsMembers.get(i).getRole() == 2) {
									clubsMembers.get(i).setIsdel(true);
								}
							} else {
								clubsMembers.get(i).setIsdel(true);
							}
						}
						gvAdapter.updateData(clubsMembers);
					} else if (user.isSettingMnager()) {
						// Toggle mode is entered through tvSettingManager. Role changes here are
						// local until tvConfirm sends the request.
						if (user.getRole() == 1) {// 群主
							Tools.showInfo(context, // 团长自己已经是管理员了
									"\u56e2\u957f\u81ea\u5df1\u5df2\u7ecf\u662f\u7ba1\u7406\u5458\u4e86");
						} else {
							if (user.getRole() == 3) {// 管理员 --》 群员
								removeSeletected(user.getUserid());
								user.setRole(2);
							} else if (user.getRole() == 2 || user.getRole() == 0) {// 群员--》  管理员
								// The cap counts selecting, which already holds the managers
								// loaded from the server. With 5 existing managers, one must be
								// demoted before another can be added.
								if (selecting.size() >= 5) {
									Tools.showInfo(context, 	// 最多只能设置5个管理员
											"\u6700\u591a\u53ea\u80fd\u8bbe\u7f6e5\u4e2a\u7ba1\u7406\u5458");
									return;
								} else {
									addSeletected(user.getUserid());
									user.setRole(3);
								}
							}
							// 刷新界面
							gvAdapter.updateData(clubsMembers);
						}
					} else if (user.isIsdel()) {// 踢出成员
						// Stored before the request so that the reply handler knows which grid
						// entry to drop.
						userpositionid = position;
						if (identitys == 1) {
							if (user.getRole() == 1) {
								Tools.showInfo(context, 	// 群主 	不能踢出自己
										"\u7fa4\u4e3b\u4e0d\u80fd\u8e22\u51fa\u81ea\u5df1");
							} else {
								// The kick request identifies the member by ucode, so an entry
								// without one gets the failure message and no request is sent.
								if (StringUtils.isEmpty(user.getUcode())) { // 踢出失败
									Tools.showInfo(context,
											"\u8e22\u51fa\u5931\u8d25");
								} else {
									loadData(user);
								}
							}
						} else if (identitys == 3) {
							if (user.getRole() == 1
									|| user.getRole() == 3) {
								Tools.showInfo(context, 	// 管理员不能踢出团长和管理员
										"\u7ba1\u7406\u5458\u4e0d\u80fd\u8e22\u51fa\u56e2\u957f\u548c\u7ba1\u7406\u5458");
							} else {
								// isVip holds the "isprivilege" value from the member list; "1"
								// protects the member from a manager.
								if ("1".equals(user.getIsVip())) {
									Tools.showInfo(context, 	// 管理员不能踢出VIP
											"\u7ba1\u7406\u5458\u4e0d\u80fd\u8e22\u51faVIP");
								} else {
									if (StringUtils.isEmpty(user.getUcode())) { // 踢出失败
										Tools.showInfo(context,
												"\u8e22\u51fa\u5931\u8d25");
									} else {
										loadData(user);
									}
								}
							}
						} else {// 踢出失败
							Tools.showInfo(context,
									"\u8e22\u51fa\u5931\u8d25");
						}
					} else {
						// Profiles are opened by ucode, so an entry without one shows a message
						// instead.
						if (StringUtils.isEmpty(user.getUcode())) { // 无法查看Ta的个人中心
							Tools.showInfo(context,
									"\u65e0\u6cd5\u67e5\u770bTa\u7684\u4e2a\u4eba\u4e2d\u5fc3");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("ucode", user.getUcode());
							enterPage(HisCenterActivity.class, bundle);
						}
					}
				} else if (identitys == 2) {
					User user = clubsMembers.get(position);

					// For a plain member, the invite cell is the placeholder (isadd 1) appended
					// by memberResultHandle.
					if (user.getIsadd() == 1) {// 底部邀请好友
						Bundle bundle = new Bundle();
						bundle.putInt("frompage", frompage);
						bundle.putString("clubId", info.getClubId());
						bundle.putSerializable("clubsMembers",(Serializable) clubsMembers);
						enterPageForResult(InviteMemberActivity.class, bundle,
								4098);
					} else {
						if (StringUtils.isEmpty(user.getUcode())) { // 无法查看Ta的个人中心
							Tools.showInfo(context,
									"\u65e0\u6cd5\u67e5\u770bTa\u7684\u4e2a\u4eba\u4e2d\u5fc3");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("ucode", user.getUcode());
							enterPage(HisCenterActivity.class, bundle);
						}
					}

				} else {
				
					// Any identity other than 1, 2 or 3 can only open profiles.
					User user = clubsMembers.get(position);
					if (StringUtils.isEmpty(user.getUcode())) { // 无法查看Ta的个人中心
						Tools.showInfo(context,
								"\u65e0\u6cd5\u67e5\u770bTa\u7684\u4e2a\u4eba\u4e2d\u5fc3");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", user.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			}
		});

		tvSettingManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the settings bar and shows the confirm/cancel bar for manager-toggle mode.
				llAddManager.setVisibility(View.VISIBLE);
				llSettingManager.setVisibility(View.GONE);
				// Drops the trailing placeholder cells before switching every entry into
				// manager-toggle mode; addManagerResultHandle appends them again after a
				// successful save.
				for (int i = clubsMembers.size() - 1; i >= 0; i--) {
					if (clubsMembers.get(i).getIsadd() != 0) {
						clubsMembers.remove(i);
					}
				}
				// Every member left after the placeholders are dropped becomes toggleable,
				// including the owner, whose tap is refused.
				for (int i = 0; i < clubsMembers.size(); i++) {
					clubsMembers.get(i).setSettingMnager(true);
				}
				gvAdapter.updateData(clubsMembers);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes the whole screen; it does not only leave toggle mode.
				finish();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the case where both lists are empty is refused. If managers existed and
				// were all demoted, selecting is empty and the request goes out with an empty
				// userids value.
				if (selected.size() == 0 && selecting.size() == 0) {
					Tools.showInfo(context, 	// 你还没有添加管理员
							"\u4f60\u8fd8\u6ca1\u6709\u6dfb\u52a0\u7ba1\u7406\u5458");
				} else {
					loadData(FLAG_REQUEST_ADD_MANAGER);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the invite screen's result (request code 4098) is handled, and only when it
		// returned data.
		if (requestCode != 4098) {
			return;
		}
		if (data == null) {
			return;
		}
		try {
			Bundle bundle = data.getBundleExtra("initValues");
			// 回调并刷新界面
			if (null != bundle) {
				// Passes the invite screen's bundle back to this screen's caller, then reloads the
				// list that matches the returned frompage.
				Intent intent = new Intent();
				intent.putExtra("initValues", bundle);
				setResult(RESULT_OK, intent);
				// 重新获取列表
				if (bundle.containsKey("frompage")
						&& 1 == bundle.getInt("frompage")) {
					loadData(FLAG_REQUEST_VIP_MEMBER_INFO);
				} else {
					loadData(FLAG_REQUEST_MEMBER_INFO);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	// =========================================================================
	// Methods
	// =========================================================================
	/**
	 * loadData:加载数据
	 */
	private void loadData(int flag) {
		try {
			// Shows the progress dialog before the request; every *ResultHandle method sends 102
			// to hide it.
			handler.sendEmptyMessage(101);
			HttpUtils http = new HttpUtils();
			// Short cache expiry for the GET requests below, so reloads after an invite or kick
			// fetch fresh data.
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			switch (flag) {
				case FLAG_REQUEST_MEMBER_INFO:// 圈成员
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("pageNo", "1");
					// Page 1 with 1000 rows fetches the whole list in one call; members beyond the
					// first 1000 are not loaded.
					params.addQueryStringParameter("pageRows", "1000");
					http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/findClubsMemberList.do",
							params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_MEMBER_INFO));
					break;
				case FLAG_REQUEST_VIP_MEMBER_INFO:// VIP圈成员
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("privilegeid", vipId);
					params.addQueryStringParameter("pageNo", "1");
					params.addQueryStringParameter("pageRows", "1000");
					http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_VIP_MEMBER_detail_LIST,
							params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_VIP_MEMBER_INFO));
					break;
				case FLAG_REQUEST_ADD_MANAGER:// 设置管理员
					params.addQueryStringParameter("clubsid",info.getClubId());
					// Joins the working set into one comma-separated value, e.g. ["7","9"] gives
					// "7,9". That becomes the full manager list sent to the server.
					StringBuffer userids = new StringBuffer();
					for (int u = 0; u < selecting.size(); u++) {
						if (userids.length() > 0) {
							userids.append(",");
						}
						userids.append(selecting.get(u));
					}
					params.addQueryStringParameter("userids", userids.toString());
					http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/addClubsManagers.do",
							params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_ADD_MANAGER));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * loadData:踢出圈成员
	 */
	private void loadData(User user) {
		// Kick request for one member, sent with the club's id and name; the reply comes back as
		// FLAG_REQUEST_KICKOUTMEMBER.
		handler.sendEmptyMessage(101);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", user.getUcode());
		params.addQueryStringParameter("clubsid", info.getClubId());
		params.addQueryStringParameter("name", info.getClubName());
		params.addQueryStringParameter("opttype", "2");// 操作类型：2 踢出成员
		params.addQueryStringParameter("fromapp", "1");

		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "clubs/delClubsMember.do",
				params, new MyHttpRequestCallBack(this.handler, FLAG_REQUEST_KICKOUTMEMBER));
	}
	/**
	 * 处理圈成员请求结果
	 */
	private void memberResultHandle() {
		try {
			// Hides the dialog first, so every path below (including errors) leaves the screen
			// usable.
			handler.sendEmptyMessage(102);
			if (memberResult == null || "".equals(memberResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// The code is compared as the string "1". Any other code returns silently and leaves
			// the current list as it was.
			if ("1".equals(memberResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) memberResult.get("data");
				if (clubsMembers.size() > 0) {
					clubsMembers.clear();
				}
				// Both manager lists are rebuilt from the server roles, which discards any toggles
				// that were never saved.
				selected.clear();
				selecting.clear();
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");

				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> it = list.get(i);
					User user = new User();
					user.setUserid(StringUtils.toString(it.get("userid")));
					user.setUserIcon(StringUtils.toString(it.get("icon")));
					user.setNickname(StringUtils.toString(it.get("nickname")));
					user.setUcode(StringUtils.toString(it.get("ucode")));
					user.setIsVip(StringUtils.toString(it.get("isprivilege")));
					user.setRole(StringUtils.toInt(it.get("identitys")));
					// 默认选中的管理员
					if (user.getRole() == 3) {
						selected.add(user.getUserid());
						selecting.add(user.getUserid());
					}
					user.setIsdel(false);
					user.setSettingMnager(false);
					user.setIsadd(0);
					clubsMembers.add(user);
				}
				// Appends the action cells. With more than one member, owners and managers get an
				// invite cell (isadd 1) then a kick cell (isadd 2), and plain members get only the
				// invite cell. With one member or none, only the owner gets an invite cell. For
				// example, an owner with 3 members sees 5 cells.
				if (clubsMembers.size() > 1) {
					if (identitys == 1
							|| identitys == 3) {
						User user = new User();
						user.setIsdel(false);
						user.setSettingMnager(false);
						user.setIsadd(1);
						clubsMembers.add(user);
						User user1 = new User();
						user1.setIsdel(false);
						user1.setSettingMnager(false);
						user1.setIsadd(2);
						clubsMembers.add(user1);
					} else if (identitys == 2) {
						User user = new User();
						user.setIsdel(false);
						user.setSettingMnager(false);
						user.setIsadd(1);
						clubsMembers.add(user);
					}
				} else {
					if (identitys == 1) {
						User user = new User();
						user.setIsdel(false);
						user.setIsadd(1);
						clubsMembers.add(user);
					}
				}
				gvAdapter.updateData(clubsMembers);
				LogUtil.i(TAG, " total -->" + clubsMembers.size());
			} else {
				return;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理VIP圈成员请求结果
	 */
	private void vipMemberResultHandle() {
		try {
			// VIP rows have no userid, and every entry is marked VIP. Only the owner gets an
			// invite cell, and the manager id lists are left untouched.
			handler.sendEmptyMessage(102);
			if (vipMemberResult == null || "".equals(vipMemberResult)) {
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			if ("1".equals(vipMemberResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) vipMemberResult.get("data");
				if (clubsMembers.size() > 0) {
					clubsMembers.clear();
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> it = list.get(i);
					User user = new User();
					user.setUserIcon(StringUtils.toString(it.get("uicon")));
					user.setNickname(StringUtils.toString(it.get("nickname")));
					user.setUcode(StringUtils.toString(it.get("ucode")));
					user.setRole(StringUtils.toInt(it.get("identitys")));
					user.setIsVip("1");
					user.setIsdel(false);
					user.setSettingMnager(false);
					user.setIsadd(0);
					clubsMembers.add(user);
				}
				if (identitys == 1) {
					User user = new User();
					user.setIsdel(false);
					user.setIsadd(1);
					clubsMembers.add(user);
				}
				gvAdapter.updateData(clubsMembers);
				LogUtil.i(TAG, " total -->" + clubsMembers.size());
			} else {
				return;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 删除圈子成员请求结果
	 */
	private void kickoutResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (kickoutResult == null || "".equals(kickoutResult)) {
				Tools.showInfo(this, R.string.network_not_work);
				return;
			}
			// logic
			if ("1".equals(kickoutResult.get("code"))) {
				// Drops the remembered entry, then lowers the club's member count with a floor of
				// 1: "10" becomes 9, and "1" becomes 0, then 1. The updated club is returned to
				// the caller through setResult.
				clubsMembers.remove(userpositionid);
				gvAdapter.updateData(clubsMembers);
				int count = StringUtils.toInt(info.getMemberNum());
				count -= 1;
				if (count <= 1) {
					count = 1;
				}
				info.setMemberNum(count + "");

				Intent intent = new Intent();
				Bundle initValues = new Bundle();
				info.setMemberNum(String.valueOf(count));
				initValues.putSerializable("clubInfo", info);
				intent.putExtra("initValues", initValues);
				setResult(RESULT_OK, intent);
			} else {
				Tools.showInfo(context,
						"\u8e22\u51fa\u5931\u8d25");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 设置管理员请求结果
	 */
	private void addManagerResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (addManagerResult == null || "".equals(addManagerResult)) {
				Tools.showInfo(this, R.string.network_not_work);
				return;
			}
			// logic
			if ("1".equals(addManagerResult.get("code"))) {
				Tools.showInfo(context,
						"\u8bbe\u7f6e\u7ba1\u7406\u5458\u6210\u529f");
				// On success the saved set becomes the working set, the settings bar returns, and
				// toggle mode is cleared on each member.
				selected.clear();
				selected.addAll(selecting);
				llAddManager.setVisibility(View.GONE);
				llSettingManager.setVisibility(View.VISIBLE);
				for (int i = 0; i < clubsMembers.size(); i++) {
					clubsMembers.get(i).setSettingMnager(false);
				}
				// Re-appends the invite and kick cells in the same order as memberResultHandle, so
				// the kick cell's two trailing removals still find them. They are added whatever
				// the member count.
				User user = new User();
				user.setIsdel(false);
				user.setSettingMnager(false);
				user.setIsadd(1);
				clubsMembers.add(user);
				User user1 = new User();
				user1.setIsdel(false);
				user1.setSettingMnager(false);
				user1.setIsadd(2);
				clubsMembers.add(user1);

				gvAdapter.updateData(clubsMembers);
				// 刷新前一界面
				Intent intent = new Intent();
				Bundle initValues = new Bundle();
				// Returns the club to the caller so that the previous screen can refresh.
				initValues.putSerializable("clubInfo", info);
				intent.putExtra("initValues", initValues);
				setResult(RESULT_OK, intent);
			} else {
				Tools.showInfo(context, "\u8bbe\u7f6e\u7ba1\u7406\u5458\u5931\u8d25");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Linear search of the working set. An empty id always returns false.
	 */
	private boolean containSelected(String userid) {
		if (!StringUtils.isEmpty(userid)) {
			for (int i = 0; i < selecting.size(); i++) {
				if (userid.equals(selecting.get(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes only the first match. addSeletected keeps ids unique, so one removal is enough for
	 * ids added by taps.
	 */
	private void removeSeletected(String userid) {
		if (!StringUtils.isEmpty(userid)) {
			for (int i = 0; i < selecting.size(); i++) {
				if (userid.equals(selecting.get(i))) {
					selecting.remove(i);
					return;
				}
			}
		}
	}
	private void addSeletected(String userid){
		// Checks the cap of 5 and duplicates again, so taps alone can never push the working set
		// above 5 or add an id twice.
		if (!StringUtils.isEmpty(userid) && selecting.size() < 5) {
			if (!containSelected(userid)) {
				selecting.add(userid);
			}
		}
	}
}
