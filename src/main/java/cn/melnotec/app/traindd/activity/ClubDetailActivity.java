/*
 * Shows one club's detail screen and lets the user join or leave it, share it, report it and open
 * the club's related screens. setData reads the Club from the "initValues" extra and starts the
 * detail, member and photo requests, and onResume adds the PK request. loadData sends each HTTP
 * request with a callback built from the handler and a request flag; handleMessage switches on
 * that flag, stores the response map in a field and calls the matching result method. Those
 * methods update info, the member list or the picture list, then redraw through showView or
 * showPhotoView. Join, leave and returned-edit results send the "add_and_exit" broadcast carrying
 * the updated club, and the photo and PK success broadcasts make this screen reload its detail.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClubMembersGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 俱乐部详情页
 * 
 */
public class ClubDetailActivity extends BaseBackActivity {

	private static final String TAG = "ClubDetailActivity";

	@ViewInject(R.id.btn_left)
	private Button btnleft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_title)
	private TextView tvTitle;

	/**
	 * The club being shown. setData reads it from the "clubInfo" extra, clubDetailresultHandle
	 * overwrites it field by field, and onActivityResult can replace it. Almost every request
	 * reads its club id, so it must be set before loadData is called.
	 */
	private Club info;

	/**
	 * Read from the "page" extra and -1 when absent; showView shows the chat button only when this
	 * is 0.
	 */
	private int page = -1;

	/**
	 * Copied from the detail row's "isguanfang"; the value "1" puts the official icon beside the
	 * club name.
	 */
	private String isOfficial;

	@ViewInject(R.id.ll_club_rank)
	private LinearLayout llClubRank;

	/**
	 * Created in setData. It is shown and dismissed only through handler messages 101 and 102, so
	 * the dialog is always changed from the handler's thread.
	 */
	private DialogLoad progressDialog;

	@ViewInject(R.id.iv_club_usericon)
	private ImageView ivClubIcon;

	@ViewInject(R.id.tv_club_creater)
	private TextView tvClubCreater;

	@ViewInject(R.id.tv_club_descript)
	private TextView tvClubIntroduction;

	@ViewInject(R.id.tv_club_setting)
	private TextView tvClubSetting;

	@ViewInject(R.id.tv_rank_integral)
	private TextView tvRankIntegral;

	@ViewInject(R.id.tv_low_rank)
	private TextView tvClubLowRank;

	@ViewInject(R.id.tv_high_rank)
	private TextView tvClubHighRank;

	@ViewInject(R.id.tv_low_integral)
	private TextView tvClubLowIntegral;

	@ViewInject(R.id.tv_high_integral)
	private TextView tvClubHighIntegral;

	@ViewInject(R.id.tv_club_joinandexit)
	private TextView tvClubJoin;

	@ViewInject(R.id.btn_club_chat)
	private Button btnChat;

	@ViewInject(R.id.tv_club_detail_good)
	private TextView tvGood;

	@ViewInject(R.id.tv_club_detail_invite)
	private TextView tvInvite;

	@ViewInject(R.id.tv_club_detail_ik)
	private TextView tvIk;

	@ViewInject(R.id.tv_club_detail_pk)
	private TextView tvPk;

	@ViewInject(R.id.tv_club_detail_guest)
	private TextView tvGuest;

	@ViewInject(R.id.iv_photo_icon1)
	private ImageView ivphotoIcon1;

	@ViewInject(R.id.iv_photo_icon2)
	private ImageView ivphotoIcon2;

	@ViewInject(R.id.iv_photo_icon3)
	private ImageView ivphotoIcon3;

	@ViewInject(R.id.iv_photo_icon4)
	private ImageView ivphotoIcon4;

	@ViewInject(R.id.tv_club_detail_photo)
	private TextView tvPhoto;

	@ViewInject(R.id.tv_club_detail_broadcast)
	private TextView tvBroadcast;

	@ViewInject(R.id.tv_detail_member_more)
	private TextView tvMemberMore;

	@ViewInject(R.id.gv_detail_member)
	private GridView gvMembers;

	@ViewInject(R.id.tv_club_detail_open_vip)
	private TextView tvOpenVip;
	@ViewInject(R.id.tv_club_detail_vip_member)
	private TextView tvVipMember;
	@ViewInject(R.id.tv_club_detail_vip_mamager)
	private TextView tvVipManager;
	/**
	 * Holds the VIP management row; showView makes it visible only for identity 1.
	 */
	@ViewInject(R.id.ll_club_detail_manager)
	private LinearLayout llVipManagerRoot;

	/** 俱乐部 成员列表 */
	private List<User> clubsMembers;

	/**
	 * Backed by clubsMembers; memberResultHandle refills that list and then calls updateData.
	 */
	private ClubMembersGridViewAdapter gvAdapter;

	/**
	 * Parsed from info in showView. 0 means not a member, 1 is the head (per showView's comment),
	 * and 2 or 3 are joined members. A successful join sets it to 2, and it decides what the
	 * join/exit, invite and PK clicks do.
	 */
	private int identitys;

	/**
	 * Read from the "index" extra and never changed here. It is passed back in every
	 * "add_and_exit" broadcast and to the chat screen.
	 */
	private int index;

	/**
	 * The report reason picked in the action sheet; report() sets it right before loadData sends
	 * it as the "content" body parameter.
	 */
	private String content;

	/**
	 * Kept so that onBackPressed can dismiss the sheet while it is open.
	 */
	private ActionSheet sheet;

	@ViewInject(R.id.tv_club_name)
	private TextView tvClubName;

	@ViewInject(R.id.iv_club_pk_new)
	private ImageView ivPkNew;

	@ViewInject(R.id.iv_club_photo_new)
	private ImageView ivPhotoNew;

	@ViewInject(R.id.fl_rank_progressbar)
	private FrameLayout flClubRank;

	@ViewInject(R.id.btn_club_detail_join_vip)
	private Button btnAddVip;

	@ViewInject(R.id.iv_club_remove)
	private ImageView ivRemove;

	@ViewInject(R.id.btn_club_report)
	private Button btnReport;

	@ViewInject(R.id.btn_club_help)
	private Button btnHelp;

	/**
	 * Filled from the latest PK row by pkResultHandle. While these stay empty, users other than
	 * the head get a toast instead of the PK screen.
	 */
	private String pkId;
	private String endtime;

	/** 用户发布图片列表 */
	private List<Picture> pictureLists;

	/** 防止重复操作的开关标识 */
	private boolean operateLimitFlag = false;

	/**
	 * True from showActionSheet until the sheet's onDismiss fires; onBackPressed uses it to decide
	 * between closing the sheet and closing the screen.
	 */
	private boolean isShow = false;

	/**
	 * Makes sure the receiver is registered only once, even though onResume runs on every return
	 * to this screen.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Each request flag is also the msg.what of its response in handleMessage. They must stay
	 * distinct from 101, 102 and 103, which the handler uses for the dialog and share results.
	 */
	private static final int FLAG_REQUEST_CLUB_DETAIL_INFO = 1;

	private static final int REQUEST_JOIN_CLUB_HANDLER = 2;

	private static final int REQUEST_DEL_CLUBS_MEMBER_HANDLER = 4;

	private static final int FLAG_REQUEST_MEMBER_INFO = 5;

	public static final int REQUEST_REPORT_RESULT_HANDLE = 7;

	public static final int REQUEST_GUEST_RESULT_HANDLE = 8;

	public static final int REQUEST_CLUB_IMAGE_LIST_HANDLE = 9;

	private static final int REQUEST_PK_DES_HANDLER = 11;

	/**
	 * Each map holds the last response for its request; a null value is treated as a network
	 * failure by the result methods.
	 */
	private Map<String, Object> detailResult;

	private Map<String, Object> joinClubResult;

	private Map<String, Object> delMemberResult;

	private Map<String, Object> memberResult;

	private Map<String, Object> isShowResult;

	private Map<String, Object> reportResult;

	private Map<String, Object> pictureResult;

	private Map<String, Object> pkResult;

	/**
	 * Set in showView from the member count after an empty count has been replaced with "0".
	 */
	private int clubMemberNum;

	/**
	 * Set from "isprivilege" both in clubDetailresultHandle and in showView. A value of 1 shows
	 * the VIP buttons for the current identity.
	 */
	private int isVip;

	/**
	 * 照片或PK更新后刷新俱乐部详情
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either success action reloads the whole detail, so showView redraws the new-photo
			// and new-PK markers from fresh server values.
			if ("cn.melnotec.traindd.club.photo.sucess".equals(action)
					|| "cn.melnotec.traindd.club.pk.sucess".equals(action)) {
				loadData(FLAG_REQUEST_CLUB_DETAIL_INFO);
			}
		}
	};

	/**
	 * Created while the activity is being built, so it runs on the main thread's looper, and the
	 * result methods it calls can touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown while handling a message is passed to ExceptionUtil, so a
			// malformed response does not crash the screen.
			try {
				switch (msg.what) {
				case FLAG_REQUEST_CLUB_DETAIL_INFO:
					// The response is expected to be a Map; it may be null, and
					// clubDetailresultHandle checks for that.
					detailResult = (Map<String, Object>) msg.obj;
					if (detailResult != null) {
						LogUtil.i(TAG, "detailResult" + detailResult.toString());
					}
					clubDetailresultHandle();
					break;
				case REQUEST_JOIN_CLUB_HANDLER:
					joinClubResult = (Map<String, Object>) msg.obj;
					if (joinClubResult != null) {
						LogUtil.i(TAG,
								"joinClubResult" + joinClubResult.toString());
					}
					joinClubresultHandle();
					break;
				case REQUEST_DEL_CLUBS_MEMBER_HANDLER:
					delMemberResult = (Map<String, Object>) msg.obj;
					if (delMemberResult != null) {
						LogUtil.i(TAG,
								"delMemberResult" + delMemberResult.toString());
					}
					delMemberResultHandle();
					break;
				case FLAG_REQUEST_MEMBER_INFO:
					memberResult = (Map<String, Object>) msg.obj;
					if (memberResult != null) {
						LogUtil.i(TAG, "memberResult" + memberResult.toString());
					}
					memberResultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, "reportResult" + reportResult.toString());
					}
					reportResultHandle();
					break;
				case REQUEST_CLUB_IMAGE_LIST_HANDLE:
					pictureResult = (Map<String, Object>) msg.obj;
					if (pictureResult != null) {
						LogUtil.i(TAG, pictureResult.toString());
					}
					clubPictureResultHandle();
					break;
				case REQUEST_PK_DES_HANDLER:
					pkResult = (Map<String, Object>) msg.obj;
					if (pkResult != null) {
						LogUtil.i(TAG, "pkResult" + pkResult.toString());
					}
					pkResultHandle();
					break;
				// setData sends 101 three times in a row. Only the first one shows the dialog, and
				// the first 102 from any result method dismisses it, even if other requests are
				// still pending.
				case 101:
					// 显示加载框
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					// 关闭加载框
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// The handler is passed to ShareUtils.showShare. A message with what 103 carries a
				// Platform, and arg1 picks the success (1), error (2) or cancel (3) toast; any
				// other arg1 shows nothing.
				case 103:
					// 分享结果
					Platform platform = (Platform) msg.obj;
					// Clears the same flag that report() uses to block repeated operations.
					operateLimitFlag = false;
					switch (msg.arg1) {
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
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so info has already been set by setData when it is read
		// below.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.club.photo.sucess");
			filter.addAction("cn.melnotec.traindd.club.pk.sucess");
			ClubDetailActivity.this.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		// The PK request runs on every resume, so coming back from the PK screen refreshes pkId
		// and endtime.
		if (!StringUtils.isEmpty(info.getClubId())) {
			loadData(REQUEST_PK_DES_HANDLER);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must exist before init, and setData must create info and
		// progressDialog before addListeners wires clicks that read them.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_clubdetail);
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

			// 标题分享按钮
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);

			progressDialog = new DialogLoad(context);
			// Without the "initValues" bundle no request is sent and info stays unset.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (null != bundle) {
				if (bundle.containsKey("clubInfo")) {
					info = (Club) bundle.getSerializable("clubInfo");
				}
				if (bundle.containsKey("index")) {
					this.index = bundle.getInt("index");
				}
				if (bundle.containsKey("page")) {
					this.page = bundle.getInt("page");
				}
				// Responses are handled on the handler only after setData returns, so clubsMembers
				// and pictureLists, created below, exist before their result methods run.
				loadData(FLAG_REQUEST_CLUB_DETAIL_INFO);

				// 初始化成员列表
				clubsMembers = new ArrayList<User>();
				gvAdapter = new ClubMembersGridViewAdapter(context,
						clubsMembers, 0, false);
				gvMembers.setAdapter(gvAdapter);
				// A transparent selector removes the highlight that normally shows when a member
				// cell is pressed.
				gvMembers.setSelector(android.R.color.transparent);

				// 显示俱乐部成员
				loadData(FLAG_REQUEST_MEMBER_INFO);

				// 获取俱乐部照片列表
				pictureLists = new ArrayList<Picture>();
				loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 返回上个页面
			btnleft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClubDetailActivity.this.finish();
				}
			});
			// 分享按钮
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 分享
					String showText = "";
					// When the club has no description, the share text is built from its name; for
					// example, a club named "Run" gets "我邀请你加入Run，…".
					if (StringUtils.isEmpty(info.getDescript())) {
						showText = "我邀请你加入" + info.getClubName()
								+ "，有许多相同爱好的小伙伴，还有嘉宾坐镇答疑哦。";
					} else {
						showText = info.getDescript();
					}
					// The share image URL is built from baseUrl, and the link is clubChattinUrl
					// followed by "&clubsid=" and the club id.
					ShareUtils.showShare(
							false,
							null,
							getApplicationContext(),
							handler,
							info.getClubName(),
							showText,
							RequestConstant.baseUrl
									+ "views/default/images/share/association.jpg",
							RequestConstant.clubChattinUrl + "&clubsid="
									+ info.getClubId(), false);
				}
			});

			// 俱乐部聊天
			btnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An empty ucode on biz is treated as not logged in, and the user is sent to
					// login instead of the chat.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("index", index);
						// isnewlogs becomes "0" only when both the photo flag and the PK flag are
						// "0"; any other combination sets "1".
						if ("0".equals(info.getIcisnew())
								&& "0".equals(info.getPkisnew())) {
							info.setIsnewlogs("0");
						} else {
							info.setIsnewlogs("1");
						}
						bundle.putSerializable("clubInfo", info);
						bundle.putInt("page", 1);
						// Request code 4097 ties into onActivityResult, whose first branch checks
						// for a result code of 4097.
						enterPageForResult(ClubChattingActivity.class, bundle,
								4097);
					}
				}
			});

			// 设置按钮
			tvClubSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						bundle.putSerializable("clubInfo", info);
						enterPageForResult(CreateAndEditerClubActivity.class,
								bundle, 4097);
					}
				}
			});
			// 加入和退出俱乐部

			tvClubJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// Identity 0 joins directly, 2 or 3 first asks for confirmation, and the
						// head (1) does nothing here; showView hides this button for the head.
						if (identitys == 0) {
							// 加入俱乐部
							loadData(REQUEST_JOIN_CLUB_HANDLER);

						} else if (2 == identitys || 3 == identitys) {
							// 退出俱乐部
							createAlertDialog();

						}
					}
				}
			});
			// VIP 邀请会员

			tvInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {

						toLogin();
					} else {
						// Any nonzero identity may invite. It passes the current member list,
						// which holds at most the 10 members shown in the grid.
						if (identitys != 0) {
							Bundle bundle = new Bundle();
							bundle.putString("clubId", info.getClubId());
							bundle.putSerializable("clubsMembers",
									(Serializable) clubsMembers);
							enterPageForResult(InviteMemberActivity.class,
									bundle, 4098);
						} else {
							Tools.showInfo(ClubDetailActivity.this.context,
									"亲,你还不是该提升团会员,请先加入该提升团吧！");
						}
					}
				}
			});

			// Good 页面
			tvGood.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					enterPage(ClubCourseListActivity.class, bundle);
				}
			});

			// i库页面
			tvIk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					bundle.putInt("frompage", 1);
					enterPage(ClubQLibraryActivity.class, bundle);
				}
			});

			// Pk按钮
			tvPk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The head always opens the PK screen, even when pkId is empty; everyone else
					// needs an existing pkId first.
					if (1 == identitys) {
						// 跳转到发起PK页面
						Bundle bundle = new Bundle();
						bundle.putSerializable("clubId", info.getClubId());
						bundle.putSerializable("identitys",
								info.getIdentitys());
						bundle.putSerializable("pkId", pkId);
						bundle.putSerializable("endtime", endtime);
						enterPage(PKActivity.class, bundle);
					} else {
						if (StringUtils.isEmpty(pkId)) {
							Tools.showInfo(ClubDetailActivity.this.context,
									"该团长还没有发起pk活动");
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("clubId", info.getClubId());
							bundle.putSerializable("identitys",
									info.getIdentitys());
							bundle.putSerializable("pkId", pkId);
							bundle.putSerializable("endtime", endtime);
							enterPage(PKActivity.class, bundle);
						}
					}

				}
			});

			// Broadcast页面
			tvBroadcast.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(BroadcastListActivity.class, bundle);
				}
			});

			// Photo页面
			tvPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(ClubPictureListActivity.class, bundle);
				}
			});
			// Guest页面
			tvGuest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(GuestListActivity.class, bundle);

				}
			});

			// All four photo tiles open the same club picture list as the Photo entry.
			ivphotoIcon1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(ClubPictureListActivity.class, bundle);

				}
			});

			ivphotoIcon2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(ClubPictureListActivity.class, bundle);

				}
			});

			ivphotoIcon3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(ClubPictureListActivity.class, bundle);

				}
			});

			ivphotoIcon4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", info);
					enterPage(ClubPictureListActivity.class, bundle);

				}
			});

			// 成员页面
			tvMemberMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					enterPageForResult(ClubMemberListActivity.class, bundle,
							4098);
				}
			});

			// 成员点击
			gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes clubsMembers directly, which stays valid because the
					// adapter shows that same list.
					User user = clubsMembers.get(position);
					if (StringUtils.isEmpty(user.getUcode())) {
						Tools.showInfo(ClubDetailActivity.this.context,
								"无法查看Ta的个人中心");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", user.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});

			// VIP开通
			tvOpenVip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// Only a user whose biz ismerchant value is "1" can open VIP; everyone
						// else is asked to register as a merchant first.
						if (!"1".equals(biz.getIsmerchant())) {
							Tools.showInfo(ClubDetailActivity.this.context,
									"请到个人中心注册商家");
						} else {
							Bundle bundle = new Bundle();
							bundle.putSerializable("clubInfo", info);
							enterPage(OpenVipActivity.class, bundle);
						}
					}
				}
			});

			// VIP会员
			tvVipMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					enterPage(ClubVipMemberListActivity.class, bundle);

				}
			});

			// VIP管理
			tvVipManager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putSerializable("clubInfo", info);
						enterPage(VipListManagerActivity.class, bundle);
					}
				}
			});

			// VIP详情
			btnAddVip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A VIP id that is empty or "0" means there is no VIP recruitment to show.
					if (StringUtils.isEmpty(info.getVipId())
							|| "0".equals(info.getVipId())) {
						Tools.showInfo(ClubDetailActivity.this.context,
								"还没有VIP招募");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("vipId", info.getVipId());
						bundle.putString("clubId", info.getClubId());

						enterPage(VipDetailActivity.class, bundle);
					}
				}
			});

			// 举报页面
			btnReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						showActionSheet();
					}
				}
			});

			// 帮助
			btnHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.clubHelpUrl);
				}
			});

			// 点击头像跳转个人中心
			ivClubIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(info.getUcode())) {
						Tools.showInfo(ClubDetailActivity.this.context,
								"无法查看Ta的个人中心");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", info.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});

			ivRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 举报内容
	 */
	private void showActionSheet() {
		// The sheet uses the first three entries of R.array.club_report, so that array must hold
		// at least three strings.
		final String[] array = context.getResources().getStringArray(
				R.array.club_report);

		// 设置主题
		context.setTheme(R.style.ActionSheetStyleIOS7);
		sheet = ActionSheet
				.createBuilder(context, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2])
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {

						// Button index 0, 1 or 2 reports the string at the same position in the
						// array.
						switch (index) {
						case 0:
							report(array[0]);
							break;
						case 1:
							report(array[1]);
							break;
						case 2:
							report(array[2]);
							break;
						}

					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
						isShow = false;
					}
				}).show();
		// Set after show() returns; onDismiss resets it when the sheet closes by a button, by
		// cancel or by a touch outside.
		isShow = true;

	}

	/**
	 * The flag stays true until reportResultHandle clears it. For example, two quick taps send
	 * only one report request.
	 */
	private void report(String content) {
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = content;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}

	}

	/**
	 * 提示退团
	 */
	private void createAlertDialog() {

		// The dialog is shown before its window content is set. Setting the content after show()
		// keeps exitdialog from being replaced by the AlertDialog's own layout.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,exitdialog.xml文件中定义view内容
		window.setContentView(R.layout.exitdialog);
		TextView tvTittle = (TextView) window.findViewById(R.id.tv_exit_title);
		tvTittle.setText("提示");
		TextView tvmsg = (TextView) window.findViewById(R.id.tv_exit_message);
		tvmsg.setText("是否要退出提升团?");

		// 为确认按钮添加事件,执行退出提升团操作
		Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 退出提升团
				loadData(REQUEST_DEL_CLUBS_MEMBER_HANDLER);
				dlg.dismiss();
			}
		});

		// 关闭alert对话框架
		Button btn_exit_cancel = (Button) window
				.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 显示俱乐部详细信息
	 */
	private void showView() {
		try {
			// 判断俱乐部是否被平台屏蔽了

			if (StringUtils.toInt(info.getIsDisable()) == 0) {
				ivRemove.setVisibility(View.VISIBLE);
			} else {
				ivRemove.setVisibility(View.GONE);
			}

			if (page == 0) {
				btnChat.setVisibility(View.VISIBLE);
			} else {
				btnChat.setVisibility(View.GONE);
			}
			// An identity outside 0–3 matches none of the branches below, so those views keep the
			// visibility set by the layout or by an earlier call.
			identitys = StringUtils.toInt(info.getIdentitys());
			isVip = StringUtils.toInt(info.getIsprivilege());

			StringUtils.toInt(info.getMemberisprivilege());
			// 如果不为会员
			if (identitys == 0) {
				tvClubSetting.setVisibility(View.GONE);
				btnReport.setVisibility(View.VISIBLE);
				tvClubJoin.setVisibility(View.VISIBLE);
				tvClubJoin.setText("免费加入");
				if (isVip == 1) {
					btnAddVip.setVisibility(View.VISIBLE);
					btnAddVip.setText(R.string.club_detail_add_vip);
				} else {
					btnAddVip.setVisibility(View.GONE);
				}
				llVipManagerRoot.setVisibility(View.GONE);

				// 如果为团长
			} else if (1 == identitys) {
				tvClubSetting.setVisibility(View.VISIBLE);
				btnReport.setVisibility(View.GONE);
				tvClubJoin.setVisibility(View.GONE);
				if (isVip == 1) {
					llVipManagerRoot.setVisibility(View.VISIBLE);
					tvVipMember.setVisibility(View.VISIBLE);
					tvVipManager.setVisibility(View.VISIBLE);
					btnAddVip.setVisibility(View.VISIBLE);
					tvOpenVip.setText(R.string.club_detail_see_vip);
				} else {
					llVipManagerRoot.setVisibility(View.VISIBLE);
					tvVipMember.setVisibility(View.GONE);
					tvVipManager.setVisibility(View.GONE);
					tvOpenVip.setText(R.string.club_detail_open_vip);
					btnAddVip.setVisibility(View.GONE);
				}

			} else if (2 == identitys || 3 == identitys) {
				tvClubSetting.setVisibility(View.GONE);
				btnReport.setVisibility(View.VISIBLE);
				tvClubJoin.setVisibility(View.VISIBLE);
				tvClubJoin.setText(R.string.club_exit);
				if (isVip == 1) {
					btnAddVip.setVisibility(View.VISIBLE);
					btnAddVip.setText(R.string.club_detail_add_vip);
				} else {
					btnAddVip.setVisibility(View.GONE);
				}
				llVipManagerRoot.setVisibility(View.GONE);
			}

			// Empty counts are stored back as "0", so later readers of info, such as the member
			// count below, get a number string.
			if (StringUtils.isEmpty(info.getMemberNum())) {
				info.setMemberNum("0");
			}
			if (StringUtils.isEmpty(info.getGuestNum())) {
				info.setGuestNum("0");
			}
			if (StringUtils.isEmpty(info.getPhotoNum())) {
				info.setPhotoNum("0");
			}
			clubMemberNum = StringUtils.toInt(info.getMemberNum());

			// 设置是否显示官方
			if ("1".equals(isOfficial)) {
				tvClubName.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_official, 0, 0, 0);
			} else {
				tvClubName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			tvClubName.setText(info.getClubName());// 显示俱乐部名
			// The avatar uses a default image while loading, for an empty URI and on failure, with
			// corners rounded to 60 dp.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.usericon_default2)
					.showImageForEmptyUri(R.drawable.usericon_default2)
					.showImageOnFail(R.drawable.usericon_default2)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60)))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			imageLoader.displayImage(info.getUsicon(), ivClubIcon, options);
			tvClubCreater.setText(info.getCnickName());// 显示俱乐部创建名

			tvTitle.setText(info.getClubName());

			if (StringUtils.isEmpty(info.getDescript())) {
				tvClubIntroduction.setText("还没有任何介绍哦！");
			} else {
				tvClubIntroduction.setText(info.getDescript());
			}

			if ("0".equals(info.getIcisnew())) {
				ivPhotoNew.setVisibility(View.GONE);
			} else {
				ivPhotoNew.setVisibility(View.VISIBLE);
			}

			if ("0".equals(info.getPkisnew())) {
				ivPkNew.setVisibility(View.GONE);
			} else {
				ivPkNew.setVisibility(View.VISIBLE);
			}

			// clubDetailresultHandle always sets integral to "" before calling this, so on that
			// path the rank row is hidden. The row shows only when the info passed in by the extra
			// or returned by another screen carries an integral.
			if (StringUtils.isEmpty(info.getIntegral())) {
				llClubRank.setVisibility(View.GONE);
			} else {
				llClubRank.setVisibility(View.VISIBLE);
				tvClubLowRank.setText("LV."
						+ StringUtils.getClubRank(info.getIntegral()));// 显示俱乐部等级

				// Below level 10 the next level and a progress bar are shown; at level 10 and
				// above, the bar and the next-level label are hidden.
				if (StringUtils.getClubRank(info.getIntegral()) < 10) {
					tvClubHighRank.setText("LV."
							+ (StringUtils.getClubRank(info.getIntegral()) + 1));
					// 俱乐部积分进度条

					LinearLayout.LayoutParams parmas1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams parmas2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The two zero-width halves split the bar by weight. For example, with
					// integral 30 and a next threshold of 50, the weights are 30 and 20, so the
					// filled half takes 60% of the width.
					parmas1.weight = StringUtils.toInt(info.getIntegral());
					parmas2.weight = StringUtils.toInt(StringUtils
							.getNextClubIntegral(info.getIntegral()))
							- StringUtils.toInt(info.getIntegral());
					tvRankIntegral.setText(info.getIntegral() + "/"
							+ StringUtils.getNextClubIntegral(info.getIntegral()));
					tvClubHighIntegral.setLayoutParams(parmas2);
					tvClubLowIntegral.setLayoutParams(parmas1);
				} else {
					flClubRank.setVisibility(View.GONE);
					tvClubHighRank.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(int flag) {
		// Each call builds a new HttpUtils with a 1000 ms cache expiry and sends one asynchronous
		// request. An unknown flag matches no case and sends nothing.
		try {
			RequestParams params = null;
			HttpUtils http = new HttpUtils();
			switch (flag) {
				// The detail request sends the user's ucode with the club id; the reply populates
				// info and drives showView.
				case FLAG_REQUEST_CLUB_DETAIL_INFO :
					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("ucode", biz.getUcode());
					params.addQueryStringParameter("clubsid", info.getClubId());
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.baseUrl + "clubs/findClubsInfo.do",
							params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.FLAG_REQUEST_CLUB_DETAIL_INFO));
					break;
				// The join request sends no 101, so no loading dialog appears while joining.
				case REQUEST_JOIN_CLUB_HANDLER : // 提交加入提升团
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("ucode", biz.getUcode());
					params.addQueryStringParameter("clubsid", info.getClubId());
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.baseUrl + "clubs/addClubsMembers.do",
							params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_JOIN_CLUB_HANDLER));
					break;
				// The leave request sends the club name along with opttype "1" and fromapp "1", as
				// fixed values.
				case REQUEST_DEL_CLUBS_MEMBER_HANDLER : // 提交退出提升团

					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("ucode", biz.getUcode());
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("name", info.getClubName());
					params.addQueryStringParameter("opttype", "1");
					params.addQueryStringParameter("fromapp", "1");
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.baseUrl + "clubs/delClubsMember.do",
							params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_DEL_CLUBS_MEMBER_HANDLER));
					break;
				// The report is the only POST request; its fields go in the body, with objtype "6"
				// and the reason held in content.
				case REQUEST_REPORT_RESULT_HANDLE :

					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addBodyParameter("ucode", biz.getUcode());
					params.addBodyParameter("objid", info.getClubId());
					params.addBodyParameter("objtype", "6");
					params.addBodyParameter("fromapp", "1");
					params.addBodyParameter("content", this.content);

					http.send(HttpRequest.HttpMethod.POST,
							RequestConstant.baseUrl + "common/addReport.do",
							params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_REPORT_RESULT_HANDLE));
					break;

				// pageRows 100000 asks for the whole member list in one page. Total feeds the
				// count label, and memberResultHandle shows only the first 10 rows.
				case FLAG_REQUEST_MEMBER_INFO : // 提交加载成员

					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("pageNo", "1");
					params.addQueryStringParameter("pageRows", "100000");
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.baseUrl + "clubs/findClubsMemberList.do",
							params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.FLAG_REQUEST_MEMBER_INFO));
					break;
				// The guest request asks for the first 5 guests from the guest-list URL.
				case REQUEST_GUEST_RESULT_HANDLE : // 提交加载嘉宾

					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("pageNo", "1");
					params.addQueryStringParameter("pageRows", "5");
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.REQUEST_CLUB_GUEST_LIST_URL, params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_GUEST_RESULT_HANDLE));
					break;
				// The image request asks for the 3 newest photos; showPhotoView fills the fourth
				// tile with the club icon.
				case REQUEST_CLUB_IMAGE_LIST_HANDLE : // 得到照片列表

					this.handler.sendEmptyMessage(101);
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("clubsid", info.getClubId());
					params.addQueryStringParameter("pageNo", "1");
					params.addQueryStringParameter("pageRows", "3");
					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.REQUEST_CLUB_IMAGE_LIST_URL, params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_CLUB_IMAGE_LIST_HANDLE));
					break;

				// The PK request shows no loading dialog, because it runs on every resume.
				case REQUEST_PK_DES_HANDLER :
					http.configCurrentHttpCacheExpiry(1000);
					params = RequestUtils.getRequestParams();
					params.addQueryStringParameter("ucode", biz.getUcode());
					params.addQueryStringParameter("clubsid", info.getClubId());

					http.send(HttpRequest.HttpMethod.GET,
							RequestConstant.REQUEST_PK_DES_LIST, params,
							new MyHttpRequestCallBack(handler,
									ClubDetailActivity.REQUEST_PK_DES_HANDLER));
					break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示举报结果处理
	 */
	private void reportResultHandle() {
		// The dialog is dismissed and the report flag released before the response is checked, so
		// a failed or odd response still unblocks the next report.
		try {
			this.handler.sendEmptyMessage(102);
			operateLimitFlag = false;
			if (reportResult == null || "".equals(reportResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				// Only code "1" with data "true" shows the thank-you toast; any other non-null
				// response ends silently.
				if ("1".equals(reportResult.get("code"))) {
					String data = StringUtils.toString(reportResult.get("data"));
					if ("true".equals(data)) {
						Tools.showInfo(ClubDetailActivity.this.context,
								"感谢您的举报，我们会尽快处理！");
					}
				}

			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示 俱乐部 详情
	 */
	private void clubDetailresultHandle() {
		// Only code "1" is handled. Each row in data.Rows overwrites info and calls showView, so
		// if there are several rows, the last one stays on screen.
		try {
			this.handler.sendEmptyMessage(102);
			if (detailResult == null || "".equals(detailResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				if ("1".equals(detailResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) detailResult
							.get("data");

					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");

					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);

						info.setVipId(StringUtils.toString(item
								.get("privilegeid")));
						info.setClubId(StringUtils.toString(item.get("id")));
						info.setClubName(StringUtils.toString(item.get("name")));
						info.setClubIcon(StringUtils.toString(item.get("icon")));
						info.setVipDes(StringUtils.toString(item
								.get("explaindesc")));
						info.setDescript(StringUtils.toString(item
								.get("descript")));
						info.setIsShow(StringUtils.toString(item.get("isshow")));
						info.setIstop(StringUtils.toString(item.get("istop")));
						info.setCnickName(StringUtils.toString(item
								.get("nickname")));
						info.setMsgNum(StringUtils.toString(item.get("msgnum")));

						info.setIsDisable(StringUtils.toString(item.get("isdel")));
						info.setStatus(StringUtils.toString(item.get("status")));
						info.setCategory(StringUtils.toString(item
								.get("categorynames")));// 俱乐部分类
						info.setCategorypcode(StringUtils.toString(item
								.get("categorypcode")));
						info.setCategoryccode(StringUtils.toString(item
								.get("categoryccode")));
						info.setMemberisprivilege(StringUtils.toString(item.get("memberisprivilege")));
						info.setUcode(StringUtils.toString(item.get("cucode")));
						info.setCitynames(StringUtils.toString(item
								.get("citynames")));

						info.setCitycode(StringUtils.toString(item
								.get("citycode")));
						info.setAreacode(StringUtils.toString(item
								.get("areacode")));
						info.setIsmerchant(StringUtils.toString(item.get("ismerchant")));
						info.setUsicon(StringUtils.toString(item.get("usicon")));

						info.setIdentitys(StringUtils.toString(item.get("identitys")));
						info.setIsprivilege(StringUtils.toString(item.get("isprivilege")));// 是否开通VIP
						isVip = StringUtils.toInt(item.get("isprivilege"));
						info.setPhotoNum(StringUtils.toString(item.get("iconnum")));// 照片数量
						// The stored guest count is the server's guestnum plus one; for example, a
						// guestnum of 4 is stored as "5".
						int guestnum = StringUtils.toInt(item.get("guestnum"));
						info.setGuestNum((guestnum + 1) + "");// 嘉宾数量
						info.setMemberNum(StringUtils.toString(item
								.get("membernum")));
						isOfficial = StringUtils.toString(item.get("isguanfang")); // 是否为官方俱乐部
						info.setPkisnew(StringUtils.toString(item.get("pkisnew"))); // 是否有最新的团队活动
						info.setIcisnew(StringUtils
								.toString(item.get("icisnew"))); // 是否有最新的照片动态
						// Clearing the integral makes showView hide the rank row for data loaded
						// here.
						info.setIntegral("");

						showView();
					}
				}

			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 成员结果处理
	 */
	private void memberResultHandle() {
		// The list is cleared before it is refilled, so reloads after a join or a returned screen
		// replace the grid instead of adding to it.
		try {
			this.handler.sendEmptyMessage(102);
			if (memberResult == null || "".equals(memberResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {

				if ("1".equals(memberResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>) memberResult
							.get("data");

					if (clubsMembers.size() > 0) {
						clubsMembers.clear();
					}
					int total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");

					// 最多显示10个成员
					int num;
					// At most 10 rows become grid cells; for example, 25 rows give 10 cells.
					if (rows.size() <= 10) {
						num = rows.size();
					} else {
						num = 10;
					}
					for (int i = 0; i < num; i++) {
						Map<String, Object> item = rows.get(i);
						User user = new User();
						user.setUserIcon(StringUtils.toString(item.get("icon")));
						user.setNickname(StringUtils.toString(item
								.get("nickname")));
						user.setUcode(StringUtils.toString(item.get("ucode")));
						user.setIsVip(StringUtils.toString(item
								.get("isprivilege")));
						user.setRole(StringUtils.toInt(item.get("identitys")));
						user.setIsdel(false);
						user.setSettingMnager(false);
						user.setIsadd(0);
						clubsMembers.add(user);
					}
					gvAdapter.updateData(clubsMembers);

					// The label shows the server's Total rather than the cell count, so 25 members
					// read "25人" even though only 10 cells are shown.
					tvMemberMore.setText(total + "人");

				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 动态最新照片
	 */
	private void clubPictureResultHandle() {
		// This sends no 102, since the photo request's dialog is closed by whichever result method
		// sends 102 first. Rows are appended to pictureLists, which is created once in setData.
		try {
			if (pictureResult != null && !"".equals(pictureResult)) {
				if ("1".equals(pictureResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>) pictureResult
							.get("data");

					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");

					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);
						Picture picture = new Picture();

						picture.setId(StringUtils.toString(item.get("id")));
						picture.setCreatetime(StringUtils.toString(item
								.get("createtime")));
						picture.setIcon(StringUtils.toString(item.get("icon")));
						picture.setSicon(StringUtils.toString(item.get("sicon")));
						picture.setNickname(StringUtils.toString(item
								.get("mname")));
						pictureLists.add(picture);
					}

					showPhotoView();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds four square tiles with 2 dp rounded corners and fills them from pictureLists, using
	 * the club icon for any tile without a photo.
	 */
	private void showPhotoView() {
		// 显示4张图片
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 2)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// Each tile is a quarter of the screen width less 20 dp. For example, at 1080 px wide and
		// density 3 this is (1080 − 60) / 4 = 255 px; the margins are then added around each tile.
		int width = (metric.widthPixels - DensityUtil.dip2px(this.context, 20)) / 4;

		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(width,
				width);
		ivParams.topMargin = DensityUtil.dip2px(this.context, 5);
		ivParams.bottomMargin = DensityUtil.dip2px(this.context, 5);
		ivParams.leftMargin = DensityUtil.dip2px(this.context, 2);
		ivParams.rightMargin = DensityUtil.dip2px(this.context, 2);

		ivphotoIcon1.setLayoutParams(ivParams);
		ivphotoIcon2.setLayoutParams(ivParams);
		ivphotoIcon3.setLayoutParams(ivParams);
		ivphotoIcon4.setLayoutParams(ivParams);
		// 照片不足4张时用俱乐部图标补齐
		if (pictureLists.size() > 0) {
			if (pictureLists.size() >= 4) {
				imageLoader.displayImage(pictureLists.get(0).getIcon(),
						ivphotoIcon1, options2);
				imageLoader.displayImage(pictureLists.get(1).getIcon(),
						ivphotoIcon2, options2);
				imageLoader.displayImage(pictureLists.get(2).getIcon(),
						ivphotoIcon3, options2);
				imageLoader.displayImage(pictureLists.get(3).getIcon(),
						ivphotoIcon4, options2);
			} else if (pictureLists.size() >= 3) {
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1,
						options2);
				imageLoader.displayImage(pictureLists.get(0).getIcon(),
						ivphotoIcon2, options2);
				imageLoader.displayImage(pictureLists.get(1).getIcon(),
						ivphotoIcon3, options2);
				imageLoader.displayImage(pictureLists.get(2).getIcon(),
						ivphotoIcon4, options2);
			} else if (pictureLists.size() == 2) {
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1,
						options2);
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2,
						options2);
				imageLoader.displayImage(pictureLists.get(0).getIcon(),
						ivphotoIcon3, options2);
				imageLoader.displayImage(pictureLists.get(1).getIcon(),
						ivphotoIcon4, options2);
			} else if (pictureLists.size() == 1) {
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1,
						options2);
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2,
						options2);
				imageLoader.displayImage(info.getClubIcon(), ivphotoIcon3,
						options2);
				imageLoader.displayImage(pictureLists.get(0).getIcon(),
						ivphotoIcon4, options2);
			}
		} else {
			imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1,
					options2);
			imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2,
					options2);
			imageLoader.displayImage(info.getClubIcon(), ivphotoIcon3,
					options2);
			imageLoader.displayImage(info.getClubIcon(), ivphotoIcon4,
					options2);
		}
	}

	/**
	 * 加入提升团结果处理
	 */
	private void joinClubresultHandle() {
		// A null response is ignored here without a toast, and no 102 is sent.
		try {
			if (joinClubResult != null && !"".equals(joinClubResult)) {

				if ("1".equals(joinClubResult.get("code"))) {
					// 更新成员列表
					loadData(FLAG_REQUEST_MEMBER_INFO);
					Tools.showInfo(this.context, "加入成功");
					tvClubJoin.setVisibility(View.VISIBLE);
					tvClubJoin.setText(R.string.club_exit);
					// The identity is updated locally to a member without reloading the detail, so
					// later join-button clicks ask for confirmation to leave.
					identitys = 2;
					info.setIdentitys("2");

					// 发现和消息页面更新
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					bundle.putInt("index", index);
					intent.putExtra("initValues", bundle);
					intent.setAction("cn.melnotec.traindd.add_and_exit.club");
					// The broadcast carries the updated club and its list index, so other screens
					// can update their copy.
					sendBroadcast(intent);
				} else {
					// A failed join shows a toast only when data is "561"; other failures stay
					// silent.
					String str = String.valueOf(joinClubResult.get("data"));
					if ("561".equals(str)) {
						Tools.showInfo(this.context, "已经加入讨论室了");
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 退出提升团结果处理
	 */
	private void delMemberResultHandle() {

		// On success the club's identity is reset to "0" and sent with "finish"="yes" in the
		// broadcast before this screen closes.
		try {
			this.handler.sendEmptyMessage(102);
			if (delMemberResult == null || "".equals(delMemberResult)) {
				Tools.showInfo(this, R.string.network_not_work);
			} else {
				if ("1".equals(delMemberResult.get("code"))) {
					Tools.showInfo(this.context, "退出成功");

					// 发现和消息页面更新
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("finish", "yes");
					info.setIdentitys("0");
					bundle.putSerializable("clubInfo", info);
					bundle.putInt("index", index);
					intent.putExtra("initValues", bundle);
					intent.setAction("cn.melnotec.traindd.add_and_exit.club");
					sendBroadcast(intent);
					finish();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first branch checks the result code 4097, returned to the chat and settings
		// launches. The second checks the request code 4098, used by the invite and member-list
		// launches.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == 4097 && data != null) {
				Bundle bundle = data.getBundleExtra("initValues");
				if (null != bundle) {
					// 获取当前页俱乐部信息
					if (bundle.containsKey("clubInfo")) {
						info = (Club) bundle.getSerializable("clubInfo");
					}
					// 更新成员列表
					loadData(FLAG_REQUEST_MEMBER_INFO);
					// showView redraws from the returned info at once, before the member and
					// detail responses arrive.
					showView();

					// The detail is reloaded only when the returned club has a non-empty isEditer
					// value.
					if (!StringUtils.isEmpty(info.getIsEditer())) {
						// 展示页面
						loadData(FLAG_REQUEST_CLUB_DETAIL_INFO);
					}

					// 发现和消息页面更新
					Intent intent = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("clubInfo", info);
					bundle1.putInt("index", index);
					intent.putExtra("initValues", bundle1);
					intent.setAction("cn.melnotec.traindd.add_and_exit.club");
					sendBroadcast(intent);
				}
			} else if (requestCode == 4098 && data != null) {
				Bundle bundle = data.getBundleExtra("initValues");
				if (null != bundle) {
					// 获取当前页俱乐部信息
					if (bundle.containsKey("clubInfo")) {
						// Here the view is not redrawn; only the member list is reloaded and the
						// broadcast sent.
						info = (Club) bundle.getSerializable("clubInfo");
					}
					// 更新成员列表
					loadData(FLAG_REQUEST_MEMBER_INFO);
					// 发现和消息页面更新
					Intent intent = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("clubInfo", info);
					bundle1.putInt("index", index);
					intent.putExtra("initValues", bundle1);
					intent.setAction("cn.melnotec.traindd.add_and_exit.club");
					sendBroadcast(intent);
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理最新动态PK结果
	 */
	private void pkResultHandle() {
		// Only code "1" responses are read. When several rows arrive, the last row's id and
		// endtime win, and with no rows pkId and endtime keep their previous values.
		try {
			// The PK request never sends 101, but 102 dismisses the dialog only when it is
			// showing.
			this.handler.sendEmptyMessage(102);
			if (pkResult == null || "".equals(pkResult)) {
				Tools.showInfo(context, "没有网络");
			} else {
				if ("1".equals(pkResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) pkResult
							.get("data");

					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");

					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);

						pkId = StringUtils.toString(item.get("id"));
						endtime = StringUtils.toString(item.get("endtime"));

					}

				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onBackPressed() {
		// While the report sheet is open, back closes only the sheet; otherwise it closes the
		// screen.
		if (isShow) {
			sheet.dismiss();
			isShow = false;
		} else {
			finish();
		}
	}
}
