/*
 * Shows a club's chat room: it loads the club's messages into a pull-to-refresh list, sends text
 * messages, lets the user join the club, and attaches photos taken with the camera or picked from
 * the gallery. Every HTTP request from loadData reports back through the shared handler, keyed by
 * the same flag that chose the request. The handler stores the result map and passes it to the
 * matching *ResultHandle method, which updates the list or the views. setData reads the club
 * passed in the "initValues" bundle, and the broadcast receiver can later replace it or close the
 * screen. The emoji panel is a two-page ViewPager built by initViewPager; it types into or deletes
 * from the message box.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Session;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ExpressionAdapter;
import cn.melnotec.app.traindd.adapter.ExpressionPagerAdapter;
import cn.melnotec.app.traindd.adapter.SessionListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.SmileUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 圈聊天
 */
public class ClubChattingActivity extends BaseBackActivity {

	private static final String TAG = "ClubChattingActivity";
	/**
	 * These flags do two jobs: each selects a request in loadData and is also the Message.what
	 * that its MyHttpRequestCallBack reports to the handler. FLAG_COMPRESS_IMAGE is a handler
	 * message only. FLAG_REQ_CAMERA and FLAG_REQ_CHOOSE_IMAGE are activity request codes for
	 * onActivityResult.
	 */
	private static final int FLAG_REQUEST_LEAVE_SESSION = 0x01;// 查询消息
	private static final int FLAG_REQUEST_LEAVE_SESSION_SEND = 0x02;// 发送消息
	private static final int REQUEST_JOIN_CLUB_HANDLER = 0x04;// 加入圈
	private static final int FLAG_COMPRESS_IMAGE = 0x0C;
	private static final int FLAG_REQ_CAMERA = 0x03;
	private static final int FLAG_REQ_CHOOSE_IMAGE = 0x0b;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.ll_leave_message)
	private LinearLayout llChatting;// 聊天布局
	@ViewInject(R.id.lv_session)
	private PullToRefreshListView pullList;
	private ListView lvSession;
	private SessionListViewAdapter sessionAdapter;// 聊天列表数据适配器
	@ViewInject(R.id.et_session_content)
	private EditText etContent;// 聊天文字
	@ViewInject(R.id.btn_send_text)
	private Button btnSendText;// 发送文字
	@ViewInject(R.id.vp_viewpager)
	private ViewPager viewpager;// 表情view
	@ViewInject(R.id.rl_bottom_expression)
	private RelativeLayout rlExpression;// 表情布局
	@ViewInject(R.id.iv_expression)
	private ImageView ivExpression;// 显示表情图片
	@ViewInject(R.id.iv_sendImage)
	private ImageView ivSendImage;// 发送图片
	@ViewInject(R.id.iv_join_club)
	private ImageView ivJoinClub;// 加入圈活动
	@ViewInject(R.id.page0_select)
	private ImageView page0;
	@ViewInject(R.id.page1_select)
	private ImageView page1;
	@ViewInject(R.id.iv_dynamic_club)
	private ImageView ivDynamic;// 动态
	/**
	 * Names of all expressions in SmileUtils.expressionIndex order; getGridChildView splits it at
	 * index 27 across the two emoji pages.
	 */
	private List<String> reslist;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.ll_root)
	private LinearLayout llRoot;
	private String sendMessage;// 发送消息
	private Club info;// 接收参数
	/**
	 * index and page come from the caller's bundle and are handed back unchanged in the detail
	 * bundle and the join result; page 0 shows the detail button and page 1 makes a successful
	 * join set a result.
	 */
	private int index, page;// 坐标,页码
	@ViewInject(R.id.rotate)
	private ImageView referash;
	private Animation anxuanzhuan;
	/**
	 * Number of 20-row blocks wanted; each request fetches rows 1 to pageNo*20 as a single page.
	 */
	private int pageNo;
	/**
	 * Last response map for each request type, written by the handler just before the matching
	 * *ResultHandle method reads it.
	 */
	private Map<String, Object> sessionResult, sendSessionResult, pkResult,
			joinClubResult;
	private List<Session> sessions;
	/**
	 * identitys holds the user's club identity as a string: "0" means not a member, so the join
	 * button is shown and the chat bar hidden.
	 */
	private String cameraPath, imagePath, clubId,identitys;// 圈id,当前登录人在圈中身份
	/**
	 * operateLimitFlag blocks a second text send until the result of the first arrives. flag
	 * mirrors whether the emoji panel is open, and isShow whether the photo ActionSheet is
	 * showing.
	 */
	private boolean isMore = false, // 是否多页数据
			operateLimitFlag = false, // 操作限制
			flag = false, // 表情展示标识
			isShow = false; // 选择图片弹框展示标识
	private ActionSheet sheet;
	/**
	 * Guards onResume so the receiver is registered only once, although onResume runs again each
	 * time the screen returns to the foreground.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Handles two broadcasts. A club change carrying "index" replaces info and identitys and
	 * switches between join mode and chat mode, reloading messages when the user is a member. A
	 * "finish" value of "yes" closes the screen. A photo-posted broadcast reveals the dynamics
	 * entry.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			// 圈事件监听
			if ("cn.melnotec.traindd.add_and_exit.club".equals(action)) {
				Bundle bundle = intent.getBundleExtra("initValues");
				if (bundle != null) {
					if (bundle.containsKey("index")) {
						index = bundle.getInt("index");
						info = (Club) bundle.getSerializable("clubInfo");
						identitys = StringUtils.toString(info.getIdentitys());
						tvTitle.setText(info.getClubName());
						if ("0".equals(identitys)) {
							ivJoinClub.setVisibility(View.VISIBLE);// 加入
							llChatting.setVisibility(View.GONE);
						} else {
							ivJoinClub.setVisibility(View.GONE);
							loadData(FLAG_REQUEST_LEAVE_SESSION);
							llChatting.setVisibility(View.VISIBLE);
						}
					}
					if (bundle.containsKey("finish")) {
						String result = bundle.getString("finish");
						if ("yes".equals(result)) {
							finish();
						}
					}
				}
			}
			// 圈动态发布
			if ("cn.melnotec.traindd.club.photo.sucess".equals(action)) {
				ivDynamic.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Registers the receiver on the first resume only; it stays registered while the screen is
	 * paused and is removed in onDestroy.
	 */
	public void onResume() {
		super.onResume();
		// 注册消息广播
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.melnotec.traindd.add_and_exit.club");
			filter.addAction("cn.melnotec.traindd.club.photo.sucess");
			context.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_club_chatting);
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
			// Loaded once here and replayed on the refresh icon with a linear interpolator, so the
			// rotation runs at an even speed.
			anxuanzhuan = AnimationUtils.loadAnimation(this, R.anim.refreshan);
			LinearInterpolator lin = new LinearInterpolator();
			anxuanzhuan.setInterpolator(lin);
			btnRight.setText("详情");
			btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			btnRight.setBackgroundResource(R.drawable.club_create_bg_shape);
			// 表情布局
			reslist = getExpressionRes(SmileUtils.expressionIndex.length);
			initViewPager();
			// 接收参数
			Bundle initValues = getIntent().getBundleExtra("initValues");
			// With no bundle, info and clubId stay null, and the message request goes out without
			// a club id.
			if (initValues != null) {
				if (initValues.containsKey("clubInfo")) {
					info = (Club) initValues.getSerializable("clubInfo");
					clubId = StringUtils.toString(info.getClubId());

					// "0" in isnewlogs hides the dynamics entry; any other value shows it.
					if ("0".equals(info.getIsnewlogs())) {
						ivDynamic.setVisibility(View.GONE);
					} else {
						ivDynamic.setVisibility(View.VISIBLE);
					}
					identitys = StringUtils.toString(info.getIdentitys());
					// Only "0" (not a member) hides the chat bar and offers joining; "1" and every
					// other identity get the same chat view.
					if ("0".equals(identitys)) {
						llChatting.setVisibility(View.GONE);
						ivJoinClub.setVisibility(View.VISIBLE);
					} else if ("1".equals(identitys)) {
						ivJoinClub.setVisibility(View.GONE);
						llChatting.setVisibility(View.VISIBLE);
					} else {
						ivJoinClub.setVisibility(View.GONE);
						llChatting.setVisibility(View.VISIBLE);
					}
				}
				// An empty club name falls back to a fixed title.
				if (StringUtils.isEmpty(info.getClubName())) {
					tvTitle.setText("提升团详情");
				} else {
					tvTitle.setText(StringUtils.toString(info.getClubName()));
				}
				if (initValues.containsKey("index")) {
					index = initValues.getInt("index");
				}
				if (initValues.containsKey("page")) {
					page = initValues.getInt("page");
					// Only callers that pass page 0 get the detail button; it stays INVISIBLE
					// rather than GONE, so the title bar keeps its layout.
					if (page == 0) {
						btnRight.setVisibility(View.VISIBLE);
					} else {
						btnRight.setVisibility(View.INVISIBLE);
					}
				}
			}
			// The PullToRefreshListView wraps a plain ListView; the adapter, selection and
			// transcript mode are all set on that inner list.
			lvSession = pullList.getRefreshableView();
			sessions = new ArrayList<Session>();
			sessionAdapter = new SessionListViewAdapter(context, sessions,
					lvSession);
			lvSession.setAdapter(sessionAdapter);
			pullList.setRefreshing(false);
			// Starts at one block of 20 rows; pulling down raises it and sending a message resets
			// it to 1.
			pageNo = 1;
			sessions.clear();
			loadData(FLAG_REQUEST_LEAVE_SESSION);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// 手动刷新
			referash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Spins the icon, then sends 104, which only ends any pull-refresh in
					// progress; no request is made here.
					referash.startAnimation(anxuanzhuan);
					handler.sendEmptyMessage(104);
				}
			});
			// 表情
			ivExpression.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closing the panel also resets the page dots to the first page, to match the
					// pager that initViewPager rebuilds below.
					if (flag) {
						rlExpression.setVisibility(View.GONE);
						page0.setImageDrawable(getResources().getDrawable(
								R.drawable.page_focused));
						page1.setImageDrawable(getResources().getDrawable(
								R.drawable.page_unfocused));
					} else {
						rlExpression.setVisibility(View.VISIBLE);
						hiddenKeyBoard();
					}
					// Inverts flag, so it keeps following the panel's visibility.
					flag = !flag ? true : false;
					// Rebuilds both emoji pages with a fresh adapter on every toggle, which
					// returns the pager to its first page.
					initViewPager();
				}
			});
			// 在聊天页面点击其它区域都隐藏键盘和表情
			lvSession.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the message list closes the emoji panel and the keyboard.
					if (rlExpression.getVisibility() == View.VISIBLE) {
						flag = false;
						rlExpression.setVisibility(View.GONE);
					}
					hiddenKeyBoard();
					// Returning false leaves the touch to the list, so scrolling and
					// pull-to-refresh still work.
					return false;
				}
			});
			// 加入
			ivJoinClub.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An empty ucode means nobody is logged in, so the login screen opens before
					// any join request is made.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						loadData(REQUEST_JOIN_CLUB_HANDLER);// 加入
					}
				}
			});
			// 点击输入框，隐藏表情
			etContent.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on finger-up only; ALWAYS_SCROLL keeps the newest row in view while the
					// keyboard shrinks the list.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						flag = false;
						rlExpression.setVisibility(View.GONE);
						// 滚动到最新一行
						lvSession
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					// Returning false lets the EditText still take focus and place the cursor.
					return false;
				}
			});
			// 详情
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					// Page 2 tells the detail screen it was opened from the chat room.
					bundle.putInt("page", 2);
					bundle.putSerializable("clubInfo", info);
					enterPage(ClubDetailActivity.class, bundle);
				}
			});
			// 发送留言
			btnSendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// operateLimitFlag drops repeated taps until sendSessionResultHandle clears
					// it; an empty message clears it at once.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						sendMessage = etContent.getText().toString();
						if (StringUtils.isEmpty(sendMessage)) {
							operateLimitFlag = false;
							Tools.showInfo(context, "请输入要发送的内容...");
						} else {
							loadData(FLAG_REQUEST_LEAVE_SESSION_SEND);
							// The box is cleared as soon as the request is queued, before the
							// server answers; sendMessage keeps the text that is being posted.
							etContent.getText().clear();
							// 滚动到最新一行
							lvSession.setSelection(sessions.size() - 1);
						}
					}
				}
			});
			// 发送图片
			ivSendImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lvSession.setSelection(lvSession.getCount());
					// The ActionSheet style must be applied as the theme before the sheet is
					// built.
					setTheme(R.style.ActionSheetStyleIOS7);
					showActionSheet();
				}
			});
			// 动态
			ivDynamic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", info);
					enterPage(DynamicListActivity.class, bundle);
				}
			});
			// 下拉加载更多
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore is set by sessionResultHandle when fewer rows are held than the
						// server's Total; if so, the window grows by 20 and is fetched again,
						// otherwise the spinner is just stopped.
						if (isMore) {
							++pageNo;
							loadData(FLAG_REQUEST_LEAVE_SESSION);
						} else {
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back closes the emoji panel first, then the open photo sheet, and only then leaves
			// the screen.
			if (rlExpression.getVisibility() == View.VISIBLE) {
				flag = false;
				rlExpression.setVisibility(View.GONE);
			} else if (isShow) {
				sheet.dismiss();
				isShow = false;
			} else {
				finish();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(int flag) {
		try {
			// A new HttpUtils per call, so the cache expiry set on it affects this request only.
			HttpUtils http = new HttpUtils();
			switch (flag) {
			// 圈留言
			case FLAG_REQUEST_LEAVE_SESSION:
				http.configCurrentHttpCacheExpiry(2L);
				RequestParams params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("clubsid", clubId);
				// pageNo stays "1" while pageRows grows, so each refresh returns the whole window
				// from the start: with pageNo 3 the request is for 60 rows.
				params.addQueryStringParameter("pageNo", "1");
				params.addQueryStringParameter("pageRows", "" + (pageNo * 20));
				http.send(
						HttpRequest.HttpMethod.GET,
						RequestConstant.baseUrl + "clubs/findClubschatroomList.do", params,
						new MyHttpRequestCallBack(handler,
								FLAG_REQUEST_LEAVE_SESSION));
				break;
			// 圈留言发送
			case FLAG_REQUEST_LEAVE_SESSION_SEND:
				http.configCurrentHttpCacheExpiry(2L);
				RequestParams params_1 = RequestUtils.getRequestParams();
				params_1.addBodyParameter("ucode", biz.getUcode());
				params_1.addBodyParameter("clubsid", clubId);
				params_1.addBodyParameter("content", sendMessage);
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.baseUrl + "clubs/addClubschatroom.do",
						params_1, new MyHttpRequestCallBack(handler,
								FLAG_REQUEST_LEAVE_SESSION_SEND));
				break;
			case REQUEST_JOIN_CLUB_HANDLER:// 加入圈
				// The join request uses a 1000 ms cache expiry, the message requests 2 ms.
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params_3 = RequestUtils.getRequestParams();
				params_3.addQueryStringParameter("ucode", biz.getUcode());
				params_3.addQueryStringParameter("clubsid", clubId);
				http.send(
						HttpRequest.HttpMethod.GET,
						RequestConstant.baseUrl + "clubs/addClubsMembers.do", params_3,
						new MyHttpRequestCallBack(handler,
								REQUEST_JOIN_CLUB_HANDLER));
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void joinClubresultHandle() {
		try {
			// 102 goes to the handler, but the handler has no branch for it.
			handler.sendEmptyMessage(102);
			if (joinClubResult != null && !"".equals(joinClubResult)) {
				// Code "1" means the join worked; any other code is read from "data", and only
				// "561" gets a message.
				if ("1".equals(joinClubResult.get("code"))) {
					Tools.showInfo(context, "加入成功");
					// Identity "2" is stored on info and in identitys, so a later detail or
					// dynamics screen, or the returned result, sees the user as a member.
					info.setIdentitys("2");
					identitys = "2";
					ivJoinClub.setVisibility(View.GONE);
					llChatting.setVisibility(View.VISIBLE);
					// 通知改变状态
					if (1 == page) {
						// For callers that passed page 1, result code 4097 returns the index and
						// the updated club so the caller can refresh that row.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("index", index);
						bundle.putSerializable("clubInfo", info);
						intent.putExtra("initValues", bundle);
						setResult(4097, intent);
					}
				} else {
					String errorCode = String
							.valueOf(joinClubResult.get("data"));
					if ("561".equals(errorCode)) {
						Tools.showInfo(context, "已经加入提升团了");
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void sessionResultHandle() {// 获取留言数据
		try {
			// Stops the pull-to-refresh spinner before the response is parsed, whatever the
			// response holds.
			handler.sendEmptyMessage(104);
			if (sessionResult != null && !"".equals(sessionResult)) {
				// A response with another code changes nothing; only a null map shows the
				// no-network message.
				if ("1".equals(sessionResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) sessionResult
							.get("data");
					int total = StringUtils.toInt(data.get("Total"));
					// The list is rebuilt from scratch because each request returns the whole
					// window from row 1, not only the new rows.
					sessions.clear();
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); ++i) {
						Map<String, Object> item = rows.get(i);
						Session session = new Session();
						session.setSendUcode(StringUtils.toString(item.get("ucode")));
						session.setClubImage(StringUtils.toString(item.get("sicon")));
						session.setShareTitle(StringUtils.toString(item.get("titile")));
						session.setShareUrl(StringUtils.toString(item.get("shareurl")));
						session.setShareIconUrl(StringUtils.toString(item.get("iconurl")));
						// ismsg becomes the message type that the adapter uses to choose the row
						// layout; sendPicture uses 3 for image messages.
						session.setMsgType(StringUtils.toInt(item.get("ismsg")));
						session.setSendId(String.valueOf(item.get("userid")));
						session.setSendIcon(String.valueOf(item.get("uicon")));
						session.setSendNickname(String.valueOf(item.get("nickname")));
						session.setChildSex(String.valueOf(item.get("childsex")));
						session.setChildAge(String.valueOf(item.get("childage")));
						session.setContent(String.valueOf(item.get("content")));
						session.setSendTime(String.valueOf(item.get("createtime")));
						sessions.add(session);
					}
					LogUtil.i(TAG, "当前页数据条数：" + sessions.size());
					// More rows exist while fewer are held than Total: 40 held of 55 sets isMore,
					// so the next pull-down asks for 60.
					if (sessions.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					sessionAdapter.updateData(sessions);
					// Switches back from the ALWAYS_SCROLL set by the input box, so the selection
					// below is not overridden by auto-scrolling.
					lvSession
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					if (pageNo == 1) {
						// On the first block, the jump to the last row is posted so it runs after
						// the list has laid out the new data.
						lvSession.post(new Runnable() {
							@Override
							public void run() {
								// 滚动到最后一行
								lvSession.setSelection(sessionAdapter
										.getCount() - 1);
							}
						});
					} else {
						// After loading more, the selection is placed by arithmetic: 60 rows at
						// pageNo 3 give 60 - 40 - 1 = 19, the 20th row from the top.
						lvSession.setSelection(sessions.size() - (pageNo - 1)
								* 20 - 1);
					}
				}
			} else {
				Tools.showInfo(context, "没有网络");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void sendSessionResultHandle() {
		try {
			// Cleared first, so another message can be sent whether the request worked or not.
			operateLimitFlag = false;
			if (sendSessionResult != null && !"".equals(sendSessionResult)) {
				if ("1".equals(sendSessionResult.get("code"))) {
					// On success the window drops back to the first 20 rows and is fetched again
					// so the new message appears.
					pageNo = 1;
					loadData(FLAG_REQUEST_LEAVE_SESSION);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 请求结果处理
	private Handler handler = new Handler() {
		// Runs on the main thread, so every result handler may touch views directly.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_LEAVE_SESSION:
					sessionResult = (Map<String, Object>) msg.obj;
					if (sessionResult != null) {
						LogUtil.i(TAG, "sessionResult" + sessionResult.toString());
					}
					sessionResultHandle();
					break;
				case FLAG_REQUEST_LEAVE_SESSION_SEND:
					sendSessionResult = (Map<String, Object>) msg.obj;
					if (sendSessionResult != null) {
						LogUtil.i(TAG, sendSessionResult.toString());
					}
					sendSessionResultHandle();
					break;
				case REQUEST_JOIN_CLUB_HANDLER:
					joinClubResult = (Map<String, Object>) msg.obj;
					if (joinClubResult != null) {
						LogUtil.i(TAG, "joinClubResult" + joinClubResult.toString());
					}
					joinClubresultHandle();
					break;
				// Share results: arg1 1, 2 and 3 mean success, error and cancel; other values show
				// nothing.
				case 103:// 分享结果
					Platform plat = (Platform) msg.obj;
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
				// Only ends the pull-to-refresh; sent by the refresh icon, by pull-down when there
				// is nothing more, and after each message load.
				case 104:
					pullList.onRefreshComplete();
					break;
				// Receives the path of the compressed image saved in onActivityResult and shows it
				// as an image message.
				case FLAG_COMPRESS_IMAGE:
					imagePath = (String) msg.obj;
					sendPicture(imagePath);
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	// 获取表情
	public List<String> getExpressionRes(int getSum) {
		// Takes the first getSum names in order; getSum must not exceed
		// SmileUtils.expressionIndex.length.
		List<String> reslist = new ArrayList<String>();
		for (int x = 0; x < getSum; x++) {
			String filename = SmileUtils.expressionIndex[x];
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * Builds one emoji page: index 1 holds expressions 0 to 26, index 2 holds 27 to the end, and
	 * each page ends with a delete key.
	 */
	private View getGridChildView(final int index) {
		View view = View.inflate(this, R.layout.grid, null);
		NoScrollGridView gv = (NoScrollGridView) view
				.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (index == 1) {
			List<String> list1 = reslist.subList(0, 27);
			list.addAll(list1);
		} else if (index == 2) {
			list.addAll(reslist.subList(27, reslist.size()));
		}
		// The delete key always comes last, after the expression cells.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				try {
					String filename = expressionAdapter.getItem(position);
					// The delete key is detected by comparing the item with the
					// "delete_expression" literal added above.
					if (filename != "delete_expression") {
						// position is page-relative, so the second page adds 27 to reach the same
						// entry in SmileUtils.expressionImgNames.
						if (index == 1) {
							etContent.append(SmileUtils.getSmiledText(context,
									SmileUtils.expressionImgNames[position]));
						} else {
							etContent.append(SmileUtils.getSmiledText(
									context,
									SmileUtils.expressionImgNames[position + 27]));
						}
					} else {
						// Deletes backwards from the cursor; nothing happens when the box is empty
						// or the cursor is at the start.
						if (!TextUtils.isEmpty(etContent.getText())) {
							int selectionStart = etContent
									.getSelectionStart();
							if (selectionStart > 0) {
								String tempStr = etContent
										.getText()
										.toString()
										.substring(0,
												selectionStart);
								// When the text before the cursor has a "[" and the text from it
								// to the cursor is a key SmileUtils knows, the whole token is
								// removed; otherwise only one character goes.
								int i = tempStr.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										etContent
												.getEditableText()
												.delete(i,
														selectionStart);
									else
										etContent
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									etContent
											.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		});
		return view;
	}

	private void initViewPager() {
		// Always two pages, matching the two page-dot indicators.
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		viewpager.setAdapter(new ExpressionPagerAdapter(views));
		// A new listener comes with every rebuild, so the dots follow the current adapter.
		viewpager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// setSwipeBackEnable is on only while the first page is selected, and off on the
			// second.
			if (arg0 == 0) {
				setSwipeBackEnable(true);
			} else {
				setSwipeBackEnable(false);
			}
			// Moves the focused dot to the selected page.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote its photo to cameraPath, set when the sheet's camera item was picked.
		if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
			// Posted to the main-thread handler, so compressing and saving run there; the result
			// is sent back as FLAG_COMPRESS_IMAGE with the saved path.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapUtils
							.compressImageFromFile(cameraPath);
					String imagePath = BitmapUtils.save(bitmap,
							FileManager.getImagePath(context));
					Message message = new Message();
					message.obj = imagePath;
					message.what = FLAG_COMPRESS_IMAGE;
					handler.sendMessage(message);
				}
			});
		} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				String pathString = null;
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column; a URI without one gives its path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = context.getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor == null) {
						Tools.showInfo(context, R.string.no_find_image);
						return;
					}
					try {
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// No row or no DATA column means no usable file, so the user is told and
						// nothing is sent.
						if (!cursor.moveToFirst() || column < 0) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						pathString = cursor.getString(column);
					} finally {
						// The cursor is closed on every path, including the early returns above.
						cursor.close();
					}
				} else {
					pathString = uri.getPath();
				}
				final String sdpath = pathString;
				// Same compress-and-save sequence as the camera branch, but reading the picked
				// file.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapUtils
								.compressImageFromFile(sdpath);
						String imagePath = BitmapUtils.save(bitmap,
								FileManager.getImagePath(context));
						Message message = new Message();
						message.obj = imagePath;
						message.what = FLAG_COMPRESS_IMAGE;
						handler.sendMessage(message);
					}
				});
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void sendPicture(String sdpath) {
		// Formats the local send time shown on the new row.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = formatter.format(new Date(System.currentTimeMillis() + 3600));
		// Builds an image message (type 3) for the current user from the saved image path and
		// local profile fields, marked with setFirstLoad(true).
		Session message = new Session();
		message.setClubId(clubId);// 圈ID
		message.setSendUcode(biz.getUcode());// 用户唯一ID
		message.setClubImage(sdpath);// 消息图片链接
		message.setMsgType(3);// 图片消息
		message.setSendUcode(biz.getUcode());
		message.setSendId(biz.getUserid());
		message.setSendTime(time);
		message.setSendIcon("file:///" + biz.getUsericon());
		message.setFirstLoad(true);
		message.setSendNickname(biz.getNickName());
		// Appended to the local list and shown at once; this method makes no request.
		sessions.add(message);
		sessionAdapter.updateData(sessions);
	}

	private void showActionSheet() {
		// Gallery is button 0 and camera is button 1, matching the cases below; a touch outside
		// cancels the sheet.
		sheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// Both choices return through onActivityResult with their own request
						// codes.
						switch (index) {
						case 0:// 相册
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");// 设置文件类型图片格式
							startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1:// 拍照
							// A fresh file path is stored in cameraPath before the camera starts,
							// because onActivityResult reads the photo back from it.
							cameraPath = FileManager.getImagePath(context);
							Intent intent_1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent_1.putExtra("orientation", 0);
							// EXTRA_OUTPUT makes the camera save the full picture at cameraPath,
							// not only a thumbnail in the result.
							Uri u = Uri.fromFile(new File(cameraPath));
							intent_1.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent_1, FLAG_REQ_CAMERA);
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
						// Clears isShow however the sheet closes, so back-press stops trying to
						// dismiss it.
						isShow = false;
					}
				}).show();
		// Set after show(), so onBackPressed dismisses the sheet before closing the screen.
		isShow = true;
	}
}
