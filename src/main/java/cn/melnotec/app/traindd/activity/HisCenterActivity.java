/*
 * Shows a member profile page for the ucode passed in the "initValues" bundle, and switches labels
 * and controls between the viewer's own profile and another member's by comparing that ucode with
 * biz's ucode. onCreate runs init, setData and addListeners in that order, and setData fires the
 * profile and topic-icon requests. Each request built in loadData reports back through
 * MyHttpRequestCallBack to the shared handler, which stores the reply map in a field and calls the
 * matching result method. showView fills userid and tid from the profile and only then starts the
 * follow and blacklist checks, whose requests need userid. The operationLimit flag blocks a second
 * follow, blacklist or send action until a result method, a dismiss listener or a cancel clears
 * it.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.ParallaxScrollView;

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
 * Members used here but not declared here, such as biz, context, imageLoader, init, enterPage,
 * enterBrowserPage, toLogin and openkeybord, come from BaseBackActivity.
 */
public class HisCenterActivity extends BaseBackActivity {
	private static final String TAG = "HisCenterActivity";
	// 用户基本信息回调函数
	private static final int REQUEST_USERINFO_HANDLE = 1;
	// 检查用户是否已关注回调函数
	private static final int REQUEST_CHECK_ATTENTION = 2;
	// 检查用户是否已是黑名单回调函数
	private static final int REQUEST_CHECK_DEFRIEND = 3;
	// 关注或取消关注
	private static final int REQUEST_ADD_OR_CANCEL_ATTENTION = 4;
	// 拉黑或取消拉黑
	private static final int REQUEST_ADD_OR_CANCEL_DEFRIEND = 5;
	// 发送私信
	private static final int REQUEST_SEND_PRIVATE_LETTER = 6;
	// 获取攻略图标回调函数
	private static final int REQUEST_RAIDERSICON_URL_HANDLE = 7;
	// 成就图标回调函数
	private static final int REQUEST_HONORICON_URL_HANDLE = 8;
	@ViewInject(R.id.btn_attention)
	private Button btnAttention;
	@ViewInject(R.id.tv_his_attention)
	private TextView tvAttention;
	@ViewInject(R.id.tv_his_fans)
	private TextView tvFans;
	@ViewInject(R.id.iv_his_sex)
	private ImageView ivSex;
	@ViewInject(R.id.rl_his_comment)
	private RelativeLayout rlComment;
	@ViewInject(R.id.rl_his_collect)
	private RelativeLayout rlCollect;
	@ViewInject(R.id.rl_his_qa)
	private RelativeLayout rlQa;
	@ViewInject(R.id.ll_my_topic)
	private LinearLayout rlExperience;
	@ViewInject(R.id.rl_his_vip)
	private RelativeLayout rlVip;
	@ViewInject(R.id.tv_his_collect)
	private TextView tvCollect;
	@ViewInject(R.id.tv_his_hobby)
	private TextView tvHobby;
	@ViewInject(R.id.iv_his_usericon)
	private ImageView ivIcon;
	@ViewInject(R.id.tv_his_comment)
	private TextView tvComment;
	@ViewInject(R.id.rl_his_club)
	private RelativeLayout rlClub;
	@ViewInject(R.id.tv_his_custom)
	private TextView tvCustom;
	@ViewInject(R.id.rl_his_custom)
	private RelativeLayout rlCustom;
	@ViewInject(R.id.iv_his_bg)
	private ImageView ivMyBg;
	@ViewInject(R.id.tv_his_activity)
	private TextView tvActivity;
	@ViewInject(R.id.rl_his_activity)
	private RelativeLayout rlActivity;
	@ViewInject(R.id.tv_his_club)
	private TextView tvClub;
	@ViewInject(R.id.tv_his_king)
	private TextView tvHisKing;
	@ViewInject(R.id.tv_low_integral)
	private TextView tvLowIntegral;
	@ViewInject(R.id.tv_high_integral)
	private TextView tvHighIntegral;
	@ViewInject(R.id.tv_child_old)
	private TextView tvChildOld;
	@ViewInject(R.id.tv_his_signature)
	private TextView tvSignature;
	@ViewInject(R.id.tv_his_qa)
	private TextView tvQa;
	@ViewInject(R.id.tv_my_honor)
	private TextView tvHonor;
	@ViewInject(R.id.rl_his_honor)
	private RelativeLayout rlHonor;
	@ViewInject(R.id.tv_high_rank)
	private TextView tvHighRank;
	@ViewInject(R.id.tv_low_rank)
	private TextView tvLowRank;
	@ViewInject(R.id.tv_his_nickname)
	private TextView tvNickname;
	@ViewInject(R.id.tv_his_vip)
	private TextView tvVip;
	@ViewInject(R.id.tv_his_activity_text)
	private TextView tvActivityNum;
	@ViewInject(R.id.tv_his_club_text)
	private TextView tvClubNum;
	@ViewInject(R.id.tv_his_honor_text)
	private TextView tvHonorNum;
	@ViewInject(R.id.tv_his_comment_text)
	private TextView tvCommentNum;
	@ViewInject(R.id.tv_his_collect_text)
	private TextView tvCollectNum;
	@ViewInject(R.id.btn_go_back)
	private Button btnGoBack;
	@ViewInject(R.id.ll_business)
	private LinearLayout llBusiness;
	@ViewInject(R.id.tv_business_name)
	private TextView tvMyBusinessTitle;
	@ViewInject(R.id.ll_his_rank)
	private LinearLayout llHisRank;
	@ViewInject(R.id.tv_rank_integral)
	private TextView tvRankIntegral;
	@ViewInject(R.id.tv_my_business_name)
	private TextView tvMyBusinessName;
	@ViewInject(R.id.tv_my_business_course_num)
	private TextView tvMyBusinessCourseNum;
	@ViewInject(R.id.tv_my_business_hall_num)
	private TextView tvMyBusinessHallNum;
	@ViewInject(R.id.tv_my_activity_activity_num)
	private TextView tvMyBusinessActivityNum;
	@ViewInject(R.id.scroll_view)
	private ParallaxScrollView mScrollView;
	@ViewInject(R.id.iv_honor_icon1)
	private ImageView ivHonorIcon1;
	@ViewInject(R.id.iv_honor_icon2)
	private ImageView ivHonorIcon2;
	@ViewInject(R.id.iv_honor_icon3)
	private ImageView ivHonorIcon3;
	@ViewInject(R.id.iv_honor_icon4)
	private ImageView ivHonorIcon4;
	@ViewInject(R.id.iv_honor_icon5)
	private ImageView ivHonorIcon5;
	@ViewInject(R.id.iv_topic_icon1)
	private ImageView ivTopicIcon1;
	@ViewInject(R.id.iv_topic_icon2)
	private ImageView ivTopicIcon2;
	@ViewInject(R.id.iv_topic_icon3)
	private ImageView ivTopicIcon3;
	@ViewInject(R.id.iv_privateLetter)
	private ImageView ivPrivateLetter;
	@ViewInject(R.id.iv_defriend)
	private ImageView ivDefriend;
	@ViewInject(R.id.ll_his_honor)
	private LinearLayout llHisHonor;
	@ViewInject(R.id.ll_footer)
	private LinearLayout llfoot;
	@ViewInject(R.id.tv_his_guest_certification)
	private TextView tvGuest;
	@ViewInject(R.id.iv_his_guest)
	private ImageView ivHisGuest;
	@ViewInject(R.id.iv_his_guest_line)
	private ImageView ivGuestLine;
	@ViewInject(R.id.ll_his_guest)
	private LinearLayout llGuest;

	/**
	 * Holds the profile photo URL set in showView. The photo click opens the viewer only when this
	 * is non-empty, so taps before the profile loads do nothing.
	 */
	private String icon;
	// 用户ID
	private String userid;
	/**
	 * Holds the profile's "tid". The business panel click passes it to the business center page
	 * for the own profile, or as teacherid to the detail page for another member.
	 */
	private String tid;
	// 教育客
	private String guestContent;
	// 数字帐号
	private String ucode;
	// 图片显示配置
	private DisplayImageOptions options;
	/**
	 * Shown when the handler receives message 101 and dismissed on 102. It is created at the start
	 * of setData, before the first request sends 101.
	 */
	private DialogLoad progressDialog;
	// 是否已关注
	private boolean isAttentiion = false;
	/**
	 * mHasInit, mHasKeyboard and mHeight make up the keyboard detector in the global-layout
	 * listener. mHeight keeps the largest visible-frame bottom seen so far, and a smaller bottom
	 * means the soft keyboard is covering part of the window.
	 */
	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	private int mHeight;
	// 内容信息
	private Map<String, Object> item;
	/**
	 * Private-letter popup, built once in initPopuwindow. Its title, text box and buttons are kept
	 * in fields so the listeners and privateLetterResultHandle can reach them.
	 */
	private PopupWindow popPrivateLetter;
	/**
	 * Tracks whether the viewer has blacklisted this member. It picks opttype 1 (cancel) or 0
	 * (add) in loadData, and on the blacklist click it decides whether to skip the confirm dialog.
	 */
	private boolean isDefriend = false;
	/**
	 * Each of these fields holds the last reply map for one request kind. The handler writes the
	 * field just before calling the result method that reads it, so the order of those two steps
	 * matters.
	 */
	private Map<String, Object> userInfoResult;
	private Map<String, Object> checkAttentionResult;
	private Map<String, Object> checkDefriendResult;
	private Map<String, Object> attentionResult;
	private Map<String, Object> defriendResult;
	private Map<String, Object> topicIconResult;
	private Map<String, Object> honorIconResult;
	private Map<String, Object> privateLetterResult;
	private EditText etContent;
	private Button btnSend, btnCancel;
	private TextView tvTitle;
	private String content;
	// 操作限制
	private boolean operationLimit = false;
	/**
	 * Filled from the profile's "ismerchant" in showView. A value of 1 shows the business panel,
	 * and any other value hides it.
	 */
	private int ismerchant;
	/**
	 * Filled from the profile key "iscan". Only 1 lets the business panel open a page; any other
	 * value shows a toast.
	 */
	private int isDisable;
	// 累计积分
	private String integral = "5000";
	// 关注数
	private String attentionNum;
	// 粉丝数
	private String fansNum;
	// 收藏数
	private String collectionNum;
	// 评论数
	private String commentNum;
	// 报名数
	private String enrollNum;
	// 俱乐部数目
	private String clubNum;
	// 证书数目
	private String certificateNum;
	/**
	 * onResume runs on every return to the page, so this flag keeps the login receiver from being
	 * registered more than once.
	 */
	private boolean receiverRegistered = false;
	/**
	 * 登录成功广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// Acts only on the "cn.melnotec.traindd.login" action and does nothing while biz's ucode
		// is empty. If the new login matches the shown ucode, the page switches to own-profile
		// labels and hides the follow button and footer. Otherwise it shows them and reruns both
		// relationship checks.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.melnotec.traindd.login".equals(action)) {
				if (StringUtils.isEmpty(biz.getUcode())) {
					return;
				}
				if (biz.getUcode().equals(ucode)) {
					btnAttention.setVisibility(View.GONE);
					llfoot.setVisibility(View.GONE);
					tvComment.setText(R.string.my_comment);
					tvCollect.setText(R.string.my_collect);
					tvActivity.setText(R.string.my_activity);
					tvClub.setText(R.string.my_club);
					tvHonor.setText(R.string.my_honor);
					tvQa.setText(R.string.my_questions);
					tvMyBusinessTitle.setText(R.string.my_business);
					tvVip.setText(R.string.my_vip);
					tvCustom.setText(R.string.my_custom);
					// On the own profile, the guest panel text comes from biz rather than from the
					// loaded profile item.
					if (!StringUtils.isEmpty(biz.getTopicGuestContent())) {
						ivGuestLine.setVisibility(View.VISIBLE);
						llGuest.setVisibility(View.VISIBLE);
						ivHisGuest.setVisibility(View.VISIBLE);
						tvGuest.setText(biz.getTopicGuestContent());
					} else {
						ivGuestLine.setVisibility(View.GONE);
						llGuest.setVisibility(View.GONE);
						ivHisGuest.setVisibility(View.GONE);
					}
				} else {
					tvMyBusinessTitle.setText(R.string.his_business);
					btnAttention.setVisibility(View.VISIBLE);
					llfoot.setVisibility(View.VISIBLE);
					ivGuestLine.setVisibility(View.GONE);
					llGuest.setVisibility(View.GONE);
					ivHisGuest.setVisibility(View.GONE);
					// Both checks send userid, which holds a value only after showView has handled
					// the profile reply.
					loadData(REQUEST_CHECK_ATTENTION);
					loadData(REQUEST_CHECK_DEFRIEND);
				}
			}
		}
	};
	/**
	 * Created as a field during construction, so it is bound to the main looper and every view
	 * update from a reply runs on the UI thread. msg.what is the flag given to
	 * MyHttpRequestCallBack and msg.obj is the parsed reply, cast unchecked to a map. Any
	 * exception, including a bad cast, goes to ExceptionUtil.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_USERINFO_HANDLE:
					userInfoResult = (Map<String, Object>) msg.obj;
					if (userInfoResult != null) {
						LogUtil.i(TAG, "userInfoResult" + userInfoResult.toString());
					}
					userInfoResultHandle();
					break;
				case REQUEST_CHECK_ATTENTION:
					checkAttentionResult = (Map<String, Object>) msg.obj;
					if (checkAttentionResult != null) {
						LogUtil.i(TAG, "checkAttentionResult:" + checkAttentionResult.toString());
					}
					checkAttentionResultHandle();
					break;
				case REQUEST_CHECK_DEFRIEND:
					checkDefriendResult = (Map<String, Object>) msg.obj;
					if (checkDefriendResult != null) {
						LogUtil.i(TAG, "checkDefriendResult:" + checkDefriendResult.toString());
					}
					checkDefriendResultHandle();
					break;
				case REQUEST_ADD_OR_CANCEL_ATTENTION:
					attentionResult = (Map<String, Object>) msg.obj;
					if (attentionResult != null) {
						LogUtil.i(TAG, "attentionResult:" + attentionResult.toString());
					}
					attentionResultHandle();
					break;
				case REQUEST_ADD_OR_CANCEL_DEFRIEND:
					defriendResult = (Map<String, Object>) msg.obj;
					if (defriendResult != null) {
						LogUtil.i(TAG, "defriendResult:" + defriendResult.toString());
					}
					defriendResultHandle();
					break;
				case REQUEST_SEND_PRIVATE_LETTER:
					privateLetterResult = (Map<String, Object>) msg.obj;
					if (privateLetterResult != null) {
						LogUtil.i(TAG, "privateLetterResult:" + privateLetterResult.toString());
					}
					privateLetterResultHandle();
					break;
				case REQUEST_RAIDERSICON_URL_HANDLE:
					topicIconResult = (Map<String, Object>) msg.obj;
					if (topicIconResult != null) {
						LogUtil.i(TAG, "topicIconResult" + topicIconResult.toString());
					}
					topicIconResultHandler();
					break;
				case REQUEST_HONORICON_URL_HANDLE:
					honorIconResult = (Map<String, Object>) msg.obj;
					if (honorIconResult != null) {
						LogUtil.i(TAG, "honorIconResult" + honorIconResult.toString());
					}
					honorIconResultHandler();
					break;
				// Messages 101 and 102 show and hide the loading dialog. loadData sends 101 for
				// the profile, follow-check and blacklist-check requests, and their result methods
				// send 102.
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};

	/**
	 * Registers for the login broadcast on the first resume and stays registered until onDestroy.
	 * A login finished on another page therefore still updates this one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.login");
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver that onResume registered.
		unregisterReceiver(receiver);
	}

	/**
	 * The order matters. init must run before setData because setData uses injected views. setData
	 * must run before addListeners because the listeners attach to popPrivateLetter and its
	 * buttons, which initPopuwindow creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_his_center);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Reads the target ucode and picks the layout. The own-profile layout is used when the ucode
	 * equals biz's ucode; the other-member layout is used otherwise, including when nobody is
	 * logged in. Without a ucode in the bundle, no request is sent and the layout keeps its
	 * defaults.
	 */
	@Override
	protected void setData() {
		try {
			// The dialog has to exist before loadData below sends message 101, because the handler
			// calls show on it.
			progressDialog = new DialogLoad(context);
			initPopuwindow();
			mScrollView.setImageViewToParallax(ivMyBg);
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if (initValues != null) {
				if (initValues.containsKey("ucode")) {
					ucode = initValues.getString("ucode");
				}
			}
			if (!StringUtils.isEmpty(ucode)) {
				if (!StringUtils.isEmpty(biz.getUcode())) {
					if (ucode.equals(biz.getUcode())) {
						btnAttention.setVisibility(View.GONE);
						llfoot.setVisibility(View.GONE);
						tvComment.setText(R.string.my_comment);
						tvCollect.setText(R.string.my_collect);
						tvActivity.setText(R.string.my_activity);
						tvClub.setText(R.string.my_club);
						tvHonor.setText(R.string.my_honor);
						tvQa.setText(R.string.my_questions);
						tvMyBusinessTitle.setText(R.string.my_business);
						tvVip.setText(R.string.my_vip);
						tvCustom.setText(R.string.my_custom);
						if (!StringUtils.isEmpty(biz.getTopicGuestContent())) {
							ivGuestLine.setVisibility(View.VISIBLE);
							llGuest.setVisibility(View.VISIBLE);
							ivHisGuest.setVisibility(View.VISIBLE);
							tvGuest.setText(biz.getTopicGuestContent());
						} else {
							ivGuestLine.setVisibility(View.GONE);
							llGuest.setVisibility(View.GONE);
							ivHisGuest.setVisibility(View.GONE);
						}
					} else {
						btnAttention.setVisibility(View.VISIBLE);
						llfoot.setVisibility(View.VISIBLE);
						tvMyBusinessTitle.setText(R.string.his_business);
						ivGuestLine.setVisibility(View.GONE);
						llGuest.setVisibility(View.GONE);
						ivHisGuest.setVisibility(View.GONE);
					}
				} else {
					btnAttention.setVisibility(View.VISIBLE);
					llfoot.setVisibility(View.VISIBLE);
					tvMyBusinessTitle.setText(R.string.his_business);
					ivGuestLine.setVisibility(View.GONE);
					llGuest.setVisibility(View.GONE);
					ivHisGuest.setVisibility(View.GONE);
				}
				// Only the profile and the topic icons are fetched here. The follow and blacklist
				// checks wait for showView, because they need userid from the profile.
				loadData(REQUEST_USERINFO_HANDLE);
				loadData(REQUEST_RAIDERSICON_URL_HANDLE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {

			// The rank row opens RequestConstant.helpUrl through enterBrowserPage.
			llHisRank.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.helpUrl);
				}
			});
			llGuest.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This checks the shown member's ucode, not biz's. ExpertDetailActivity
					// receives frompage "1" and the guest text that showView saved in
					// guestContent.
					if (StringUtils.isEmpty(ucode)) {
						toLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("frompage", "1");
						bundle.putString("content", guestContent);
						enterPage(ExpertDetailActivity.class, bundle);
					}
				}
			});
			// 根据可见区域高度变化判断软键盘是否收起，收起时关闭私信弹窗
			mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Runs on every layout pass. The first pass records the visible frame's bottom,
				// and later passes raise mHeight whenever the bottom grows. A bottom below mHeight
				// marks the keyboard as shown; when the bottom returns to mHeight, the keyboard
				// counts as hidden and the popup is closed. Example: mHeight 1920 with the
				// keyboard up gives a bottom of 1100, so mHasKeyboard becomes true; back at 1920
				// the flag resets and the popup closes.
				public void onGlobalLayout() {
					Rect r = new Rect();
					mScrollView.getWindowVisibleDisplayFrame(r);
					int b = r.bottom;
					if (!mHasInit) {
						mHasInit = true;
						mHeight = r.bottom;
					} else {
						mHeight = mHeight < b ? b : mHeight;
					}
					if (mHasInit && mHeight > b) {
						mHasKeyboard = true;
					}

					if (mHasInit && mHasKeyboard && mHeight == b) {
						mHasKeyboard = false;
						closePopupWindow(popPrivateLetter);
					}
				}
			});
			btnGoBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// Opens the picture viewer with a one-item list at position 0. The ArrayList is put in
			// the bundle as a Serializable.
			ivIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(icon)) {
						List<Picture> lists = new ArrayList<Picture>();
						Picture picture = new Picture();
						picture.setIcon(icon);
						lists.add(picture);
						Bundle bundle = new Bundle();
						bundle.putSerializable("pictureLists", (Serializable) lists);
						bundle.putInt("position", 0);
						enterPage(PictureManagerActivity.class, bundle);
					}
				}
			});
			// Requires biz's ucode. loadData reads isAttentiion to decide whether the request
			// follows or unfollows.
			btnAttention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						if (!operationLimit) {
							operationLimit = true;
							loadData(REQUEST_ADD_OR_CANCEL_ATTENTION);
						}
					}
				}

			});
			// The count labels also act as links to the shown member's follow list and fan list.
			tvAttention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle initValues = new Bundle();
					// 数字帐号
					initValues.putString("ucode", ucode);
					enterPage(AttentionListActivity.class, initValues);
				}
			});
			tvFans.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle initValues = new Bundle();
					// 数字帐号
					initValues.putString("ucode", ucode);
					enterPage(FansListActivity.class, initValues);
				}
			});
			// For the own profile this opens MyBusinessCenterActivity with tid. For another member
			// it opens BusinessDetailActivity with courseid "0" and teacherid tid. Both paths need
			// isDisable to be 1; otherwise each shows its own disabled message.
			llBusiness.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ucode.equals(biz.getUcode())) {
						if (isDisable == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("tid", tid);
							enterPage(MyBusinessCenterActivity.class, bundle);
						} else {
							Tools.showInfo(context, getResources().getString(R.string.business_disable));
						}
					} else {
						if (isDisable == 1) {
							Bundle initValues = new Bundle();
							initValues.putString("courseid", "0");
							initValues.putString("teacherid", tid);
							enterPage(BusinessDetailActivity.class, initValues);
						} else {
							Tools.showInfo(context, getResources().getString(R.string.business_his_disable));
						}
					}
				}
			});
			// Each row from here to the VIP, topic and honor rows opens a list page for the shown
			// ucode. Only the custom row below asks for a login first.
			rlComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("ucode", ucode);
					enterPage(MyAndHeCommentListActivity.class, bundle);
				}
			});
			rlCollect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeCollectionListActivity.class, initValues);
				}
			});
			rlActivity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(NewMyAndHeSignUpActivity.class, initValues);
				}
			});
			rlClub.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeClubListActivity.class, initValues);
				}
			});
			rlQa.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeQaActivity.class, initValues);
				}
			});
			rlVip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeVipListActivity.class, initValues);
				}
			});
			rlExperience.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeTopicListActivity.class, initValues);
				}
			});
			rlHonor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 数字帐号
					Bundle initValues = new Bundle();
					initValues.putString("ucode", ucode);
					enterPage(MyAndHeHonorListActivity.class, initValues);
				}
			});
			rlCustom.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// 数字帐号
						Bundle initValues = new Bundle();
						initValues.putString("ucode", ucode);
						enterPage(MyAndHeCustomListActivity.class, initValues);
					}
				}
			});
			// Requires a login. It titles the popup "发给" plus the shown nickname and shows the
			// popup. It then posts openkeybord through the handler to run 350 ms later, after the
			// show call has returned.
			ivPrivateLetter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						tvTitle.setText("发给" + tvNickname.getText().toString());
						showPopupWindow(popPrivateLetter);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								openkeybord();
							}
						}, 350);
					}
				}
			});
			// Removing an existing blacklist entry sends the request at once. Adding one goes
			// through the confirm dialog, whose dismiss listener clears operationLimit if the user
			// backs out.
			ivDefriend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						if (!operationLimit) {
							operationLimit = true;
							if (isDefriend) {
								loadData(REQUEST_ADD_OR_CANCEL_DEFRIEND);
							} else {
								createAlertDialog();
							}
						}
					}
				}
			});
			// Closing the popup by any route releases operationLimit, including the keyboard
			// detector, an outside touch, cancel and a successful send.
			popPrivateLetter.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					operationLimit = false;
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					operationLimit = false;
					closePopupWindow(popPrivateLetter);
				}
			});
			// The text is copied into the content field because loadData reads that field when it
			// builds the request. Empty text releases the lock and only shows a toast.
			btnSend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!operationLimit) {
						operationLimit = true;
						content = etContent.getText().toString();
						if (StringUtils.isEmpty(content)) {
							operationLimit = false;
							Tools.showInfo(context, "请输入要发送的内容");
						} else {
							loadData(REQUEST_SEND_PRIVATE_LETTER);
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds the private-letter popup once. It is as wide as the screen in pixels and as tall as
	 * its content, and it is focusable so the EditText can take input.
	 */
	private void initPopuwindow() {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_privateletter, null);
			// 获取标题
			tvTitle = (TextView) view.findViewById(R.id.tv_popupwindow_title);
			etContent = (EditText) view.findViewById(R.id.et_popupwindow_content);
			btnSend = (Button) view.findViewById(R.id.btn_popupwindow_operate);
			btnCancel = (Button) view.findViewById(R.id.btn_popupwindow_cancel);
			popPrivateLetter = new PopupWindow(view, metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			popPrivateLetter.setOutsideTouchable(true);
			popPrivateLetter.setFocusable(true);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup. On older platform versions, PopupWindow ignores both without a
			// background.
			popPrivateLetter.setBackgroundDrawable(new BitmapDrawable());
			// INPUT_METHOD_NEEDED lets the keyboard appear together with the popup, and
			// ADJUST_RESIZE resizes the window around the keyboard.
			popPrivateLetter.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popPrivateLetter.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds and sends one GET request for the given flag through a new HttpUtils. The reply
	 * arrives later on the handler with the same flag as msg.what. A flag with no case sends
	 * nothing.
	 */
	private void loadData(int flag) {
		try {
			// configCurrentHttpCacheExpiry takes milliseconds. Here it is 1000 for most requests,
			// 100 for the follow toggle and 2000 for topic icons.
			HttpUtils http = new HttpUtils();
			switch (flag) {
			case REQUEST_USERINFO_HANDLE:
				// Only the three lookup requests raise the loading dialog, and each of their
				// result methods sends 102 to hide it.
				handler.sendEmptyMessage(101);
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(1000L);
				// Each case starts from RequestUtils.getRequestParams and adds its own query keys.
				RequestParams params = RequestUtils.getRequestParams();
				// 数字帐号
				params.addQueryStringParameter("ucode", ucode);
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberDetail.do", params,
						new MyHttpRequestCallBack(handler, REQUEST_USERINFO_HANDLE));
				break;
			case REQUEST_CHECK_ATTENTION:
				handler.sendEmptyMessage(101);
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params1 = RequestUtils.getRequestParams();
				// 数字帐号
				params1.addQueryStringParameter("ucode", biz.getUcode());
				// The follow calls identify the target by objid (userid from showView) with
				// objtype "1". The viewer is identified by biz's ucode.
				params1.addQueryStringParameter("objid", userid);
				params1.addQueryStringParameter("objtype", "1");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsAttentioned.do", params1,
						new MyHttpRequestCallBack(handler, REQUEST_CHECK_ATTENTION));
				break;
			case REQUEST_CHECK_DEFRIEND:
				handler.sendEmptyMessage(101);
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params2 = RequestUtils.getRequestParams();
				// 数字帐号
				params2.addQueryStringParameter("rucode", ucode);
				// The blacklist calls name the shown member as rucode and the viewer as cucode,
				// with no use of userid.
				params2.addQueryStringParameter("cucode", biz.getUcode());
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsBlacklisted.do", params2,
						new MyHttpRequestCallBack(handler, REQUEST_CHECK_DEFRIEND));
				break;
			case REQUEST_ADD_OR_CANCEL_ATTENTION:
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(100L);
				RequestParams params3 = RequestUtils.getRequestParams();
				// 数字帐号
				params3.addQueryStringParameter("ucode", biz.getUcode());
				params3.addQueryStringParameter("objid", userid);
				params3.addQueryStringParameter("objtype", "1");
				params3.addQueryStringParameter("fromapp", "1");
				// opttype follows the current state: 1 (cancel) when already followed, 0 (follow)
				// otherwise. isAttentiion itself changes only when the reply comes back.
				if (isAttentiion) {
					// 取消关注
					params3.addQueryStringParameter("opttype", "1");
				} else {
					// 关注
					params3.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addAttention.do", params3,
						new MyHttpRequestCallBack(handler, REQUEST_ADD_OR_CANCEL_ATTENTION));
				break;
			case REQUEST_ADD_OR_CANCEL_DEFRIEND:
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params4 = RequestUtils.getRequestParams();
				// 数字帐号
				params4.addQueryStringParameter("rucode", ucode);
				params4.addQueryStringParameter("cucode", biz.getUcode());
				params4.addQueryStringParameter("fromapp", "1");
				// Uses the same pattern as the follow toggle: 1 removes an existing blacklist
				// entry and 0 adds one.
				if (isDefriend) {
					// 取消拉黑
					params4.addQueryStringParameter("opttype", "1");
				} else {
					// 拉黑
					params4.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addBlacklist.do", params4,
						new MyHttpRequestCallBack(handler, REQUEST_ADD_OR_CANCEL_DEFRIEND));
				break;
			// Sends the letter from biz's ucode (sucode) to the shown member (rucode), with the
			// text the send button saved. opttype is fixed at "0".
			case REQUEST_SEND_PRIVATE_LETTER:
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params5 = RequestUtils.getRequestParams();
				// 数字帐号
				params5.addQueryStringParameter("sucode", biz.getUcode());
				params5.addQueryStringParameter("rucode", ucode);
				params5.addQueryStringParameter("content", content);
				params5.addQueryStringParameter("fromapp", "1");
				params5.addQueryStringParameter("opttype", "0");
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/sendMemberMessage.do", params5,
						new MyHttpRequestCallBack(handler, REQUEST_SEND_PRIVATE_LETTER));
				break;
			case REQUEST_RAIDERSICON_URL_HANDLE:
				// 设置缓存时间
				http.configCurrentHttpCacheExpiry(2000L);
				RequestParams params6 = RequestUtils.getRequestParams();
				// 数字帐号
				params6.addQueryStringParameter("ucode", ucode);
				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findRaidersIconList.do", params6,
						new MyHttpRequestCallBack(handler, REQUEST_RAIDERSICON_URL_HANDLE));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示拉黑确认对话框
	 * void
	 */
	@SuppressWarnings("deprecation")
	private void createAlertDialog() {
		// 创建对话框并显示
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() comes before the window's setContentView because an AlertDialog installs its own
		// layout when first shown, which would replace content set earlier.
		dlg.show();
		// Any dismissal clears operationLimit, including back, an outside touch, confirm and
		// cancel.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				operationLimit = false;
			}
		});
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exitdialog);
		TextView tv_exit_title = (TextView) window.findViewById(R.id.tv_exit_title);
		tv_exit_title.setText("提示");
		TextView tv_exit_message = (TextView) window.findViewById(R.id.tv_exit_message);
		tv_exit_message.setText("是否要拉黑？");
		Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss runs first, so the dismiss listener has already cleared operationLimit
				// by the time the blacklist request is sent.
				dlg.dismiss();
				loadData(REQUEST_ADD_OR_CANCEL_DEFRIEND);
			}
		});
		Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				operationLimit = false;
			}
		});
	}

	/**
	 * 成就图标回调函数
	 * void
	 */
	private void honorIconResultHandler() {
		// Reads the first row's "icons" and "sicons" strings, splits each by comma and pairs them
		// by index into Picture objects for showHonorIcon. If sicons is shorter, the later
		// pictures carry no sicon. For example, 3 icons and 2 sicons give a third Picture with
		// only an icon, which shows the course_default image. No rows makes all five slots
		// INVISIBLE, and a null reply shows the network toast.
		try {
			if (honorIconResult != null && !"".equals(honorIconResult)) {
				Object code = honorIconResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) honorIconResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					if (datas != null && datas.size() > 0) {
						Map<String, Object> result = datas.get(0);
						String iconString = StringUtils.toString(result.get("icons"));
						String siconString = StringUtils.toString(result.get("sicons"));
						List<String> icons = StringUtils.splitByComma(iconString);
						List<String> sicons = StringUtils.splitByComma(siconString);
						// A null icon list ends the method here and leaves the slots as they were.
						if (icons == null) {
							return;
						}
						List<Picture> pictures = new ArrayList<Picture>();
						for (int i = 0; i < icons.size(); i++) {
							Picture picture = new Picture();
							picture.setIcon(icons.get(i));
							if (sicons != null && sicons.size() > i) {
								picture.setSicon(sicons.get(i));
							}
							pictures.add(picture);
						}
						showHonorIcon(pictures);
					} else {
						ivHonorIcon1.setVisibility(View.INVISIBLE);
						ivHonorIcon2.setVisibility(View.INVISIBLE);
						ivHonorIcon3.setVisibility(View.INVISIBLE);
						ivHonorIcon4.setVisibility(View.INVISIBLE);
						ivHonorIcon5.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示成就图标
	 * 
	 * @param lists
	 *            void
	 */
	private void showHonorIcon(List<Picture> lists) {
		// Fills up to five honor slots, in order, with each Picture's sicon; slots beyond the list
		// size become GONE and items beyond the fifth are ignored. Example: 3 pictures show slots
		// 1 to 3 and set slots 4 and 5 to GONE. An empty list makes all five INVISIBLE instead,
		// and a null list leaves them untouched.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.course_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (lists != null) {
			if (lists.size() >= 5) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.VISIBLE);
				ivHonorIcon5.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
				imageLoader.displayImage(lists.get(3).getSicon(), ivHonorIcon4, options);
				imageLoader.displayImage(lists.get(4).getSicon(), ivHonorIcon5, options);
			} else if (lists.size() == 4) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.VISIBLE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
				imageLoader.displayImage(lists.get(3).getSicon(), ivHonorIcon4, options);
			} else if (lists.size() == 3) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.VISIBLE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivHonorIcon3, options);
			} else if (lists.size() == 2) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.VISIBLE);
				ivHonorIcon3.setVisibility(View.GONE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivHonorIcon2, options);
			} else if (lists.size() == 1) {
				ivHonorIcon1.setVisibility(View.VISIBLE);
				ivHonorIcon2.setVisibility(View.GONE);
				ivHonorIcon3.setVisibility(View.GONE);
				ivHonorIcon4.setVisibility(View.GONE);
				ivHonorIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivHonorIcon1, options);
			} else {
				ivHonorIcon1.setVisibility(View.INVISIBLE);
				ivHonorIcon2.setVisibility(View.INVISIBLE);
				ivHonorIcon3.setVisibility(View.INVISIBLE);
				ivHonorIcon4.setVisibility(View.INVISIBLE);
				ivHonorIcon5.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 获取用户基本信息
	 * void
	 */
	private void userInfoResultHandle() {
		// Hides the loading dialog, then takes the first row of data.Rows as item and renders it
		// through showView. A code other than "1" with data "200" shows an
		// account-missing-or-disabled toast and disables the follow, letter and blacklist
		// controls. Any other failure leaves the page as it is.
		try {
			handler.sendEmptyMessage(102);
			if (userInfoResult != null && !"".equals(userInfoResult)) {
				Object code = userInfoResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) userInfoResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					if (datas != null && datas.size() > 0) {
						item = datas.get(0);
						showView();
					}
				} else {
					String errorCode = String.valueOf(userInfoResult.get("data"));
					if ("200".equals(errorCode)) {
						Tools.showInfo(context, "该帐号不存在或者已经禁用");
						btnAttention.setEnabled(false);
						ivPrivateLetter.setEnabled(false);
						ivDefriend.setEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Renders item and saves tid, userid and icon for later clicks and requests. It ends by
	 * starting the blacklist and follow checks when biz's ucode is set and differs from the shown
	 * one. This is the first point at which userid has a value for those requests.
	 */
	private void showView() {
		try {
			tid = StringUtils.toString(item.get("tid"));
			userid = StringUtils.toString(item.get("userid"));
			icon = StringUtils.toString(item.get("icon"));
			// 图片加载器初始化
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.usericon_default2)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.usericon_default2)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)
					// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					// 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 74)))
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// The avatar is drawn rounded, with a radius of 74 dp converted to pixels.
			// usericon_default2 stands in for empty or failed URLs.
			imageLoader.displayImage(icon, ivIcon, options);
			String temp = StringUtils.toString(item.get("childsex"));
			String temp1 = StringUtils.toString(item.get("childage"));
			String temp2 = null;
			// childsex 1 maps to 男孩 and 2 to 女孩. For example, childsex 2 with childage 5 gives
			// "女孩5岁". Any other sex value, or an empty age, hides the label.
			if ("1".equals(temp)) {
				temp2 = "男孩";
			} else if ("2".equals(temp)) {
				temp2 = "女孩";
			} else {
				temp2 = "";
			}
			if (StringUtils.isEmpty(temp2) || StringUtils.isEmpty(temp1)) {
				tvChildOld.setVisibility(View.GONE);
			} else {
				tvChildOld.setVisibility(View.VISIBLE);
				tvChildOld.setText(temp2 + temp1 + "岁");
			}

			tvNickname.setText(StringUtils.toString(item.get("nickname")));
			temp = StringUtils.toString(item.get("sex"));
			if ("1".equals(temp)) {
				ivSex.setBackgroundResource(R.drawable.icon_sex_male1);
			} else if ("2".equals(temp)) {
				ivSex.setBackgroundResource(R.drawable.icon_sex_female1);
			} else {
				// A resource id of 0 clears the background when the sex value is neither 1 nor 2.
				ivSex.setBackgroundResource(0);
			}

			// isjb "1" shows the guest badge. The guest panel and its divider also need a
			// non-empty jbrz, which is saved in guestContent for the panel's click.
			if ("1".equals(StringUtils.toString(item.get("isjb")))) {
				ivHisGuest.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(StringUtils.toString(item.get("jbrz")))) {
					llGuest.setVisibility(View.VISIBLE);
					ivGuestLine.setVisibility(View.VISIBLE);
					tvGuest.setText(StringUtils.toString(item.get("jbrz")));
					guestContent = StringUtils.toString(item.get("jbrz"));
				} else {
					llGuest.setVisibility(View.GONE);
					ivGuestLine.setVisibility(View.GONE);
				}
			} else {
				llGuest.setVisibility(View.GONE);
				ivHisGuest.setVisibility(View.GONE);
				ivGuestLine.setVisibility(View.GONE);
			}
			// An empty signature falls back to fixed placeholder text, and so does an empty hobby
			// list below.
			temp = StringUtils.toString(item.get("signature"));
			if (StringUtils.isEmpty(temp)) {
				tvSignature.setText("个性签名正在酝酿中...");
			} else {
				tvSignature.setText(temp);
			}
			temp = StringUtils.toString(item.get("categorynames"));
			if (StringUtils.isEmpty(temp)) {
				tvHobby.setText("未填写");
			} else {
				tvHobby.setText(temp);
			}
			// 关注
			attentionNum = StringUtils.toString(item.get("pattentions"));
			// Only the follow and fan counts are drawn. The other counts are stored in fields but
			// not shown by this method.
			tvAttention.setText("关注:" + attentionNum);
			// 粉丝
			fansNum = StringUtils.toString(item.get("fans"));
			tvFans.setText("粉丝:" + fansNum);
			// 收藏数
			collectionNum = StringUtils.toString(item.get("coursenums"));
			// 评论数
			commentNum = StringUtils.toString(item.get("coursereviews"));
			// 报名数
			enrollNum = StringUtils.toString(item.get("applyactnum"));
			// 俱乐部数目
			clubNum = StringUtils.toString(item.get("clubsnum"));
			// 证书数目
			certificateNum = StringUtils.toString(item.get("identitynum"));
			// toInt turns these values into numbers. ismerchant decides whether the business panel
			// is visible, and isDisable decides whether the panel's click opens a page.
			ismerchant = StringUtils.toInt(item.get("ismerchant"));
			isDisable = StringUtils.toInt(item.get("iscan"));
			if (1 == ismerchant) {
				llBusiness.setVisibility(View.VISIBLE);

				temp = StringUtils.toString(item.get("merchantname"));
				tvMyBusinessName.setText(temp);
				temp = StringUtils.toString(item.get("pubcoursenum"));
				tvMyBusinessCourseNum.setText(temp);
				temp = StringUtils.toString(item.get("pubactnum"));
				tvMyBusinessActivityNum.setText(temp);
				temp = StringUtils.toString(item.get("pubdjtnum"));
				tvMyBusinessHallNum.setText(temp);
			} else {
				llBusiness.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(biz.getUcode())) {
				if (!ucode.equals(biz.getUcode())) {
					loadData(REQUEST_CHECK_DEFRIEND);
					loadData(REQUEST_CHECK_ATTENTION);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 检查是否已经关注这位用户
	 * void
	 */
	private void checkAttentionResultHandle() {
		// Hides the loading dialog and clears operationLimit, then reads isattentioned from the
		// first row. A value of 1 sets isAttentiion and the followed drawable; anything else sets
		// the disabled drawable. A failing code also resets to not followed, while an empty row
		// list changes nothing.
		try {
			handler.sendEmptyMessage(102);
			operationLimit = false;
			if (checkAttentionResult != null && !"".equals(checkAttentionResult)) {
				Object code = checkAttentionResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) checkAttentionResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					if (datas != null && datas.size() > 0) {
						int isattention = StringUtils.toInt(datas.get(0).get("isattentioned"));
						if (isattention == 1) {
							isAttentiion = true;
							btnAttention.setBackgroundResource(R.drawable.icon_attention);
						} else {
							isAttentiion = false;
							btnAttention.setBackgroundResource(R.drawable.icon_attention_disable);
						}
					}
				} else {
					isAttentiion = false;
					btnAttention.setBackgroundResource(R.drawable.icon_attention_disable);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Hides the loading dialog and clears operationLimit. isblacklisted 1 sets isDefriend and the
	 * icon_is_black image, and any other value sets icon_no_black. A failing code resets the flag
	 * but keeps the current image.
	 */
	private void checkDefriendResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			operationLimit = false;
			if (checkDefriendResult != null && !"".equals(checkDefriendResult)) {
				Object code = checkDefriendResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) checkDefriendResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					if (datas != null && datas.size() > 0) {
						int isblack = StringUtils.toInt(datas.get(0).get("isblacklisted"));
						if (isblack == 1) {
							isDefriend = true;
							ivDefriend.setImageResource(R.drawable.icon_is_black);
						} else {
							isDefriend = false;
							ivDefriend.setImageResource(R.drawable.icon_no_black);
						}
					}
				} else {
					isDefriend = false;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * On success the flag flips, because the request asked for the opposite of the current state.
	 * The button is then redrawn and result code 4097 is set for the calling page. With data "109"
	 * the flag also flips, but the drawables are paired the other way round: true gets the
	 * disabled image.
	 */
	private void attentionResultHandle() {
		try {
			operationLimit = false;
			if (attentionResult != null && !"".equals(attentionResult)) {
				Object code = attentionResult.get("code");
				if ("1".equals(code)) {
					isAttentiion = !isAttentiion;
					if (isAttentiion) {
						btnAttention.setBackgroundResource(R.drawable.icon_attention);
					} else {
						btnAttention.setBackgroundResource(R.drawable.icon_attention_disable);
					}
					setResult(4097);
				} else {
					String errorCode = String.valueOf(attentionResult.get("data"));
					if ("109".equals(errorCode)) {
						isAttentiion = !isAttentiion;
						if (isAttentiion) {
							btnAttention.setBackgroundResource(R.drawable.icon_attention_disable);
						} else {
							btnAttention.setBackgroundResource(R.drawable.icon_attention);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Follows the same pattern as attentionResultHandle, with data "108" as the special failure;
	 * no activity result is set here. On success, true shows icon_is_black and false shows
	 * icon_no_black.
	 */
	private void defriendResultHandle() {
		try {
			operationLimit = false;
			if (defriendResult != null && !"".equals(defriendResult)) {
				Object code = defriendResult.get("code");
				if ("1".equals(code)) {
					isDefriend = !isDefriend;
					if (isDefriend) {
						ivDefriend.setImageResource(R.drawable.icon_is_black);
					} else {
						ivDefriend.setImageResource(R.drawable.icon_no_black);
					}
				} else {
					String errorCode = String.valueOf(defriendResult.get("data"));
					if ("108".equals(errorCode)) {
						isDefriend = !isDefriend;
						if (isDefriend) {
							ivDefriend.setImageResource(R.drawable.icon_no_black);
						} else {
							ivDefriend.setImageResource(R.drawable.icon_is_black);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Success closes the popup, shows a toast, and clears both content and the text box. Data
	 * "109" clears and closes without a toast. Any other failure keeps the popup and its text so
	 * the user can send again.
	 */
	private void privateLetterResultHandle() {
		try {
			operationLimit = false;
			if (privateLetterResult != null && !"".equals(privateLetterResult)) {
				Object code = privateLetterResult.get("code");
				if ("1".equals(code)) {
					closePopupWindow(popPrivateLetter);
					Tools.showInfo(context, "发送成功");
					content = null;
					etContent.setText("");
				} else {
					String errorCode = String.valueOf(privateLetterResult.get("data"));
					if ("109".equals(errorCode)) {
						content = null;
						etContent.setText("");
						closePopupWindow(popPrivateLetter);
					} else {
						Tools.showInfo(context, "发送失败");
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 获取攻略图标回调函数
	 * void
	 */
	private void topicIconResultHandler() {
		// Parses the reply the same way as honorIconResultHandler and passes the list to
		// showTopicIcon. An empty row list leaves the topic slots unchanged, and a null reply
		// shows the network toast.
		try {
			if (topicIconResult != null && !"".equals(topicIconResult)) {
				Object code = topicIconResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) topicIconResult.get("data");
					List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
					if (datas != null && datas.size() > 0) {
						Map<String, Object> result = datas.get(0);
						String iconString = StringUtils.toString(result.get("icons"));
						String siconString = StringUtils.toString(result.get("sicons"));
						List<String> icons = StringUtils.splitByComma(iconString);
						List<String> sicons = StringUtils.splitByComma(siconString);
						if (icons == null) {
							return;
						}
						List<Picture> pictures = new ArrayList<Picture>();
						for (int i = 0; i < icons.size(); i++) {
							Picture picture = new Picture();
							picture.setIcon(icons.get(i));
							if (sicons != null && sicons.size() > i) {
								picture.setSicon(sicons.get(i));
							}
							pictures.add(picture);
						}
						showTopicIcon(pictures);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Fills up to three topic slots, in order, with each Picture's sicon. Unused slots become
	 * INVISIBLE, so the row keeps its width. Example: 2 pictures fill slots 1 and 2 and blank slot
	 * 3; an empty list blanks all three.
	 */
	private void showTopicIcon(List<Picture> lists) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.course_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		if (lists != null) {
			if (lists.size() >= 3) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.VISIBLE);
				ivTopicIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivTopicIcon2, options);
				imageLoader.displayImage(lists.get(2).getSicon(), ivTopicIcon3, options);
			} else if (lists.size() == 2) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.VISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
				imageLoader.displayImage(lists.get(1).getSicon(), ivTopicIcon2, options);
			} else if (lists.size() == 1) {
				ivTopicIcon1.setVisibility(View.VISIBLE);
				ivTopicIcon2.setVisibility(View.INVISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getSicon(), ivTopicIcon1, options);
			} else {
				ivTopicIcon1.setVisibility(View.INVISIBLE);
				ivTopicIcon2.setVisibility(View.INVISIBLE);
				ivTopicIcon3.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns on null and shows the popup only if it is not already showing. It is placed at the
	 * bottom of the window with zero offsets; btnGoBack only supplies the window token that
	 * showAtLocation needs.
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			if (popupWindow == null) {
				return;
			}
			if (!popupWindow.isShowing()) {
				// 需要指定Anchor的位置和偏移量，否则不知道放哪比较合适
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.showAtLocation(btnGoBack, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Returns on null and dismisses only a popup that is showing. Repeated calls from the keyboard
	 * detector and the result handler therefore have no extra effect, and each real dismissal runs
	 * the listener that clears operationLimit.
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			if (popupWindow == null) {
				return;
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
