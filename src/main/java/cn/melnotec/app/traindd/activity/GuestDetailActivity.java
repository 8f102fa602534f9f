/*
 * Shows one guest's detail screen: it reads a club and guest from the "initValues" intent bundle,
 * fetches the guest's details and then that guest's comments page by page, and lets the user like
 * the guest or a comment, share, open pictures and go to the comment or edit screens. Every
 * request goes through loadData, which passes the handler and a request flag to
 * MyHttpRequestCallBack; the reply comes back to the handler under that same flag, and the handler
 * routes it to one of four result methods that parse the reply maps and update fields and views.
 * Control runs in a chain: setData asks for details, guestDetailResultHandle rebuilds guest and
 * calls showView, and showView starts the comment load, so comments are fetched only after a
 * successful detail reply. The handler, the listeners and the result methods share guest, pageNo,
 * isMore, the guestComment list (which the adapter also holds) and the pending comment like in
 * comment and mPosition.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Guest;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.GuestCommentListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuestDetailActivity extends BaseBackActivity {
	private static final String TAG = "GuestDetailActivity";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_guest_detail_comment)
	private TextView tvCommentNum;
	@ViewInject(R.id.tv_guest_detail_agree)
	private TextView tvAgree;
	@ViewInject(R.id.tv_guest_name)
	private TextView tvGuestName;
	@ViewInject(R.id.tv_guest_detail_content)
	private TextView tvContent;
	@ViewInject(R.id.tv_guestdetail_comment)
	private TextView tvComment;
	@ViewInject(R.id.iv_guest_detail_icon1)
	private ImageView ivIcon1;
	@ViewInject(R.id.iv_guest_detail_icon2)
	private ImageView ivIcon2;
	@ViewInject(R.id.iv_guest_detail_icon3)
	private ImageView ivIcon3;
	@ViewInject(R.id.iv_guest_detail_icon4)
	private ImageView ivIcon4;
	@ViewInject(R.id.iv_guest_detail_icon5)
	private ImageView ivIcon5;
	@ViewInject(R.id.iv_guest_detail_icon6)
	private ImageView ivIcon6;
	@ViewInject(R.id.lv_guest_detail)
	private PullToRefreshScrollView pullList;
	@ViewInject(R.id.tv_guest_detail_share)
	private TextView tvShare;
	@ViewInject(R.id.lv_guest_detail_comment)
	private NoScrollListView lvComment;
	@ViewInject(R.id.ll_guest_iv1)
	private LinearLayout llIcon1;
	@ViewInject(R.id.ll_guest_iv2)
	private LinearLayout llIcon2;
	
	private Club     club;
	private Guest    guest;
	private Bundle   bundle;
	/**
	 * The one list handed to the adapter. A reply for page 1 clears it and later pages append to
	 * it, so its size is the number of comments loaded so far.
	 */
	private List<Comment> guestComment;
	/**
	 * The comment whose like request is pending. zanClick sets it, loadData reads its id, and
	 * commentZanResultHandle updates it.
	 */
	private Comment  comment;
	private GuestCommentListAdapter guestCommentAdapter;
	/**
	 * The 1-based page of comments to request. Pull-down and a returned publish reset it to 1, and
	 * pull-up raises it only while isMore is true.
	 */
	protected int pageNo;
	/**
	 * True while fewer comments are loaded than the server's Total, which commentResultHandle
	 * recomputes after each page.
	 */
	protected boolean isMore;
	private int total;
	private ScrollView scrollView;
	private int mPosition;// 当前点赞的评论
	/**
	 * These four maps hold the raw replies. The handler stores each one just before it calls the
	 * matching result method, which reads the field and not a parameter.
	 */
	private Map<String, Object> guestDetailResult;
	private Map<String, Object> commentResult;
	private Map<String, Object> addZanResult;
	private Map<String, Object> commentZanResult;
	/**
	 * Local like count for the guest. showView sets it from guest, and the like click raises it
	 * before the request goes out, so the result method only displays it.
	 */
	private int agreeNum;
	private boolean operateLimitFlag = false;
	/**
	 * URL of the guest's first picture, set by showView. The share click swaps in a default image
	 * path when it is empty.
	 */
	private String shareImage;
	private DialogLoad progressDialog;
	
	/**
	 * These flags are both the request selectors in loadData and the msg.what values that replies
	 * come back under, so each request's number must match its handler case.
	 */
	public static final int REQUEST_GUEST_DETAIL_RESULT_HANDLE = 11;
	public static final int REQUEST_COMMENT_RESULT_HANDLE = 12;
	public static final int REQUEST_ADDZAN_RESULT_HANDLE = 13;
	public static final int REQUEST_ZAN_COMMENT_RESULT_HANDLE = 14;
	/**
	 * Set on the first tap of the like button and never cleared in this class, so later taps on
	 * this screen only show the already-liked text.
	 */
	private boolean isZan = false;
	
	/**
	 * Created with no Looper, so it runs on the thread that builds the activity. Cases 11–14 carry
	 * replies, 101/102 show and hide the load dialog, 103 carries the share outcome in arg1, and
	 * 104 ends the pull-to-refresh animation. Any exception is passed to ExceptionUtil.handle and
	 * does not leave handleMessage.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_GUEST_DETAIL_RESULT_HANDLE:
					// A null obj is still passed on, because each result method checks its map for
					// null itself.
					guestDetailResult = (Map<String, Object>) msg.obj;
					if (guestDetailResult != null) {
						LogUtil.i(TAG,"经历"+guestDetailResult.toString());
					}
					guestDetailResultHandle();
					break;
				case REQUEST_COMMENT_RESULT_HANDLE:
					commentResult = (Map<String, Object>) msg.obj;
					if (commentResult != null) {
						LogUtil.i(TAG,"最新"+commentResult.toString());
					}
					commentResultHandle();
					break;
				case REQUEST_ADDZAN_RESULT_HANDLE:
					addZanResult = (Map<String, Object>) msg.obj;
					if (addZanResult != null) {
						LogUtil.i(TAG, addZanResult.toString());
					}
					addZanResultHandle();
					break;
				case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
					commentZanResult = (Map<String, Object>) msg.obj;
					if (commentZanResult != null) {
						LogUtil.i(TAG, commentZanResult.toString());
					}
					commentZanResultHandle();
					break;
				// The isShowing checks make 101 and 102 safe to send more than once, for example
				// when a detail load and a comment-like load overlap.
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
				// operateLimitFlag is cleared whatever arg1 is. Only arg1 values 1, 2 and 3 show a
				// message (success, error, cancel); any other value shows nothing.
				case 103:// 分享反馈
					Platform platform = (Platform) msg.obj;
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
				case 104:
					// Sent both when a comment page arrives and when pull-up finds no more pages,
					// so the spinner stops on both paths.
					pullList.onRefreshComplete();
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
			setContentView(R.layout.activity_guest_detail);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		progressDialog = new DialogLoad(context);
		scrollView = pullList.getRefreshableView();
		bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("club")) {
				club = (Club) bundle.getSerializable("club");
			}
			if (bundle.containsKey("guest")) {
				guest = (Guest) bundle.getSerializable("guest");
			}
			if ("1".equals(club.getIdentitys())) {
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText("嘉宾管理");
				btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				btnRight.setBackgroundResource(R.drawable.club_create_bg_shape);
			}
			// The detail request is sent before the list and adapter exist. This is fine because
			// the reply is delivered through the handler only after setData has returned on the
			// same thread.
			loadData( REQUEST_GUEST_DETAIL_RESULT_HANDLE);
			guestComment = new ArrayList<>();
			guestCommentAdapter = new GuestCommentListAdapter(context,guestComment);
			lvComment.setAdapter(guestCommentAdapter);
			pageNo = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		if (guest != null) {
			Intent data = new Intent();
			bundle.putSerializable("guest", guest);
			data.putExtra("initValues", bundle);
			setResult(4098, data);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void addListeners() {
		try {
			// Same result as onBackPressed, so closing with the on-screen back button and with the
			// system key both return the current guest.
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (guest != null) {
						Intent data = new Intent();
						bundle.putSerializable("guest", guest);
						data.putExtra("initValues", bundle);
						setResult(4098, data);
					}
					finish();
				}
			});
			// Opens the edit screen with state 2 and request code 4097. onActivityResult either
			// closes this screen or reloads the details, depending on the returned bundle.
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("guest",guest);
					bundle.putSerializable("club",club);
					bundle.putInt("state", 2);
					enterPageForResult(AddAndEditerGuestActivity.class, bundle, 4097);
				}
			});
			
			// Each of the six thumbnails opens the picture viewer with the whole list and its own
			// index, 0 to 5. If the guest has no pictures, showView puts the guest icon in
			// ivIcon1, and tapping it passes an empty list with position 0.
			ivIcon1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 0);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 1);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 2);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 3);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 4);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});
			
			ivIcon6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guest.getLists());
					bundle.putInt("position", 5);
					enterPage(PictureManagerActivity.class, bundle);
				}
			});

			// 点赞
			tvAgree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag and the count change before the request. Example: a shown count of
					// 7 becomes agreeNum 8, and addZanResultHandle displays 8 only if the server
					// answers "true" (or with code 109).
					if (isZan) {
						Tools.showInfo(context, "已经赞过了");
					} else {
						isZan = true;
						agreeNum = agreeNum + 1;
						loadData(REQUEST_ADDZAN_RESULT_HANDLE);
					}
				}
			});
			//分享
			tvShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title is the guest name, the link is guestDetailUrl plus the guest id,
					// and the text is what StringUtils.getSubString returns for the content with
					// 40. The handler is passed so the share outcome can come back, which case 103
					// handles.
					if (StringUtils.isEmpty(shareImage)) {
						shareImage = RequestConstant.baseUrl + "views/default/images/share/experience.jpg";
					}
					String shareTitle = StringUtils.toString("天天提升嘉宾:"+guest.getName());
					String shareurl = RequestConstant.guestDetailUrl+ "&guestid=" +guest.getId();
					String shareText = StringUtils.getSubString(guest.getContent(), 40);
					ShareUtils.showShare(false, null, getApplicationContext(),handler, shareTitle, shareText, shareImage,shareurl, false);

				}
			});
			//进入评论
			tvCommentNum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the publish screen for this guest with frompage 2 and request code
					// 4097. A publish that returns code 4097 with no data makes onActivityResult
					// add one to the count and reload page 1.
					Bundle bundle = new Bundle();
					bundle.putString("guestid", guest.getId());
					bundle.putInt("frompage", 2);
					enterPageForResult(PublishCommentActivity.class,bundle,4097);
				}
			});
			//刷新和加载更多评论
			pullList.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Going back to page 1 makes commentResultHandle clear the list before it
						// adds rows, so a refresh replaces the comments and does not duplicate
						// them.
						pageNo = 1;
						loadData(REQUEST_COMMENT_RESULT_HANDLE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							pageNo++;
							loadData(REQUEST_COMMENT_RESULT_HANDLE);
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			//评论的相关操作
			guestCommentAdapter.setItemClickListener(new GuestCommentListAdapter.ItemClickListener() {
				@Override
				public void zanClick(int position) {
					// Each tap overwrites mPosition and comment, so commentZanResultHandle applies
					// its reply to whichever comment was tapped last. The like state checked here
					// is the adapter item's, which commentResultHandle sets to "0" on each load.
					mPosition = position;
					if ("1".equals(guestCommentAdapter.getItem(position).getIsZan())) {
						Tools.showInfo(context, "已经赞过了");
					} else {
						comment = guestComment.get(position);
						loadData(REQUEST_ZAN_COMMENT_RESULT_HANDLE);
					}
				}

				@Override
				public void iv4Click(int position) {
					Bundle bundle = new Bundle();
					// Each image callback opens the viewer on that comment's own picture list, at
					// the index of the image that was tapped (iv1 to iv4 map to 0 to 3).
					bundle.putSerializable("pictureLists",(Serializable) guestCommentAdapter.getItem(position).getLists());
					bundle.putInt("position", 3);
					enterPage(PictureManagerActivity.class, bundle);
				}

				@Override
				public void iv3Click(int position) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guestCommentAdapter.getItem(position).getLists());
					bundle.putInt("position", 2);
					enterPage(PictureManagerActivity.class, bundle);
				}

				@Override
				public void iv2Click(int position) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guestCommentAdapter.getItem(position).getLists());
					bundle.putInt("position", 1);
					enterPage(PictureManagerActivity.class, bundle);
				}

				@Override
				public void iv1Click(int position) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("pictureLists",(Serializable) guestCommentAdapter.getItem(position).getLists());
					bundle.putInt("position", 0);
					enterPage(PictureManagerActivity.class, bundle);
				}

				@Override
				public void ivClick(int position) {
					// Comments with an empty ucode do nothing when tapped. Otherwise the ucode is
					// passed to HisCenterActivity.
					if (!StringUtils.isEmpty(guestCommentAdapter.getItem(position).getUcode())) {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", guestCommentAdapter.getItem(position).getUcode());
						Log.i(TAG, guestCommentAdapter.getItem(position).getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载数据
	 * @param flag
	 */
	private void loadData(final int flag) {
		try {
			HttpUtils http = new HttpUtils();
			switch (flag) {
			case REQUEST_GUEST_DETAIL_RESULT_HANDLE:
				// 加载嘉宾详情
				handler.sendEmptyMessage(101);
				// Sets the xUtils cache expiry in milliseconds for this client: 1000 for details
				// and 5000 for the comment list and the guest like. The comment-like request keeps
				// the default.
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams paramsInfo = RequestUtils.getRequestParams();
				paramsInfo.addQueryStringParameter("guestid", guest.getId());
				http.send(HttpMethod.GET, RequestConstant.REQUEST_GUEST_DETAIL_URL,paramsInfo, new MyHttpRequestCallBack(handler,flag));
				break;
			case REQUEST_COMMENT_RESULT_HANDLE:
				// 加载最新评论
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams paramsList = RequestUtils.getRequestParams();
				paramsList.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				// Pages hold up to 20 rows. Example: with Total 45, after page 1 the list holds 20
				// < 45 and isMore is true; after page 3 it holds 45 and isMore becomes false.
				paramsList.addQueryStringParameter("pageRows", "20");
				paramsList.addQueryStringParameter("objid", guest.getId());
				paramsList.addQueryStringParameter("objtype", "2");
				http.send(HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", paramsList, new MyHttpRequestCallBack(handler, flag));
				break;
			case REQUEST_ADDZAN_RESULT_HANDLE:
				// 点赞嘉宾
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams likeParams = RequestUtils.getRequestParams();
				// For the guest like, ucode is added only when it is not empty. The comment like
				// below always adds it. Each request sends its own objtype ("2", "5", "6").
				if (!StringUtils.isEmpty(biz.getUcode())) {
					likeParams.addQueryStringParameter("ucode", biz.getUcode());
				}
				likeParams.addQueryStringParameter("objid", guest.getId());
				likeParams.addQueryStringParameter("objtype", "5");
				likeParams.addQueryStringParameter("opttype", "0");
				http.send(HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, likeParams, new MyHttpRequestCallBack(handler, flag));
				break;
			case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
				// 点赞评论
				handler.sendEmptyMessage(101);
				RequestParams likeCommentParams = RequestUtils.getRequestParams();
				likeCommentParams.addQueryStringParameter("ucode", biz.getUcode());
				likeCommentParams.addQueryStringParameter("objid", comment.getCommentid());
				likeCommentParams.addQueryStringParameter("objtype", "6");
				likeCommentParams.addQueryStringParameter("opttype", "0");
				http.send(HttpMethod.POST,RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, likeCommentParams, new MyHttpRequestCallBack(handler, flag));
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 嘉宾详情
	 */
	private void guestDetailResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (guestDetailResult != null && !"".equals(guestDetailResult)) {
				if ("1".equals(guestDetailResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) guestDetailResult.get("data");
					List<Map<String,Object>> lists = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> lList = lists.get(i);
						guest = new Guest();
						guest.setId(StringUtils.toString(lList.get("id")));
						guest.setName(StringUtils.toString(lList.get("name")));
						guest.setContent(StringUtils.toString(lList.get("descript")));
						guest.setCommentNum(StringUtils.toString(lList.get("reviewnum")));
						guest.setAgreeNum(StringUtils.toString(lList.get("zannum")));
						guest.setMobile(StringUtils.toString(lList.get("moblie")));
						guest.setIcon(StringUtils.toString(lList.get("icon")));
						List<Picture> list = new ArrayList<Picture>();
						List<Map<String,Object>> pingList = (List<Map<String, Object>>) lList.get("giclst");
						if (pingList != null && pingList.size() > 0) {
							for (int j = 0; j < pingList.size(); j++) {
								// Each giclst entry keeps its picture URLs under a nested
								// "properties" map with icon and sicon. An absent or empty giclst
								// leaves the guest with an empty, non-null list.
								Map<String,Object> pingMap = (Map<String, Object>) pingList.get(j).get("properties");
								Picture picture = new Picture();
								picture.setIcon(StringUtils.toString(pingMap.get("icon")));
								picture.setSicon(StringUtils.toString(pingMap.get("sicon")));
								list.add(picture);
							}
						}
						guest.setLists(list);
						
						showView();
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 最新评论数据处理
	 */
	private void commentResultHandle() {
		try {
			handler.sendEmptyMessage(104);
			if (commentResult != null && !"".equals(commentResult)) {
				if ("1".equals(commentResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) commentResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					if (total > 0) {
						tvComment.setVisibility(View.VISIBLE);
					}else{
						tvComment.setVisibility(View.GONE);
					}
					if (pageNo == 1 && guestComment != null) {
						guestComment.clear();
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> map = rows.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(map.get("nickname")));
						comment.setContent(StringUtils.toString(map.get("content")));
						comment.setCreateTime(StringUtils.toString(map.get("createtime")));
						comment.setIcon(StringUtils.toString(map.get("usicon")));
						comment.setObjid(StringUtils.toString(map.get("objid")));
						comment.setCommentid(StringUtils.toString(map.get("id")));
						comment.setUcode(StringUtils.toString(map.get("cucode")));
						comment.setZanNum(StringUtils.toInt(map.get("zannum")));
						// The liked state of a comment is tracked only in memory: every load marks
						// each row as "0", and only a successful like in commentZanResultHandle
						// sets it to "1".
						comment.setIsZan("0");
						// icon and sicon are comma lists paired by index. Example: icon "a,b,c"
						// and sicon "x,y" give pictures (a,x), (b,y) and (c) with no sicon. When
						// splitting icon gives null, the comment gets no list.
						List<String> strings = StringUtils.splitByComma(StringUtils.toString(map.get("icon")));
						List<String> simgs = StringUtils.splitByComma(StringUtils.toString(map.get("sicon")));
						if (strings != null) {
							List<Picture> list = new ArrayList<Picture>();
							for (int j = 0; j < strings.size(); j++) {
								Picture picture = new Picture();
								picture.setIcon(strings.get(j));
								if (simgs != null && simgs.size() > j) {
									picture.setSicon(simgs.get(j));
								}
								list.add(picture);
							}
							comment.setLists(list);
						}
						guestComment.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数："+guestComment.size());
					if (guestComment.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					guestCommentAdapter.updateData(guestComment);
				}else{
					tvComment.setVisibility(View.GONE);
				}
			}else{
				tvComment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 点赞
	 */
	private void addZanResultHandle() {
		try {
			if (addZanResult != null && !"".equals(addZanResult)) {
				if ("1".equals(addZanResult.get("code"))) {
					 String data = StringUtils.toString(addZanResult.get("data"));
					if ("true".equals(data)) {
						tvAgree.setText(StringUtils.toString(agreeNum));
						tvAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_detail_yes_zan, 0, 0, 0);
						guest.setAgreeNum(StringUtils.toString(agreeNum));
					}
				} else {
					String errorDesc = String.valueOf(addZanResult.get("data"));
					// A data value of "108" does nothing, "109" shows the already raised agreeNum,
					// and any other value shows the failure text.
					if ("108".equals(errorDesc)) {
						
					} else if ("109".equals(errorDesc)) {
						tvAgree.setText(StringUtils.toString(agreeNum));
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 评论点赞
	 */
	private void commentZanResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (commentZanResult != null && !"".equals(commentZanResult)) {
				if ("1".equals(commentZanResult.get("code"))) {
					String data = StringUtils.toString(commentZanResult.get("data"));
					if ("true".equals(data)) {
						comment.setIsZan("1");
						comment.setZanNum(comment.getZanNum() + 1);
						// comment came from guestComment.get at the same index, so this stores the
						// same object back in that slot.
						guestComment.set(mPosition, comment);
						guestCommentAdapter.updateData(guestComment);
					} else {
						String errorDesc = String.valueOf(commentZanResult.get("data"));
						if ("108".equals(errorDesc)) {
						} else if ("109".equals(errorDesc)) {
						} else {
							Tools.showInfo(context, R.string.operate_failed);
						}
					}
				} else {
					Tools.showInfo(context, R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 显示数据
	 */
	private void showView() {
		tvTitle.setText(guest.getName());
		tvAgree.setText(guest.getAgreeNum());
		agreeNum = StringUtils.toInt(guest.getAgreeNum());
		tvCommentNum.setText(guest.getCommentNum());
		tvGuestName.setText(guest.getName());
		tvContent.setText(guest.getContent());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		List<Picture> lists = guest.getLists();
		if (lists != null && lists.size() > 0) {
			// shareImage is taken only from the first picture. When there are no pictures it keeps
			// its earlier value, and the share click replaces an empty one with the default.
			shareImage = lists.get(0).getIcon();
			llIcon1.setVisibility(View.VISIBLE);
			// The llIcon1 row holds slots 1–3 and the llIcon2 row holds slots 4–6. Six or more
			// pictures fill all six slots, so any beyond the sixth are not shown. For 1–3 pictures
			// the second row is GONE as a whole, so slots 4–6 are not touched.
			if (lists.size() >= 6) { // 显示6张
				llIcon2.setVisibility(View.VISIBLE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, options);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4, options);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5, options);
				imageLoader.displayImage(lists.get(5).getIcon(), ivIcon6, options);
			} else if (lists.size() == 5) { // 显示5张
				llIcon2.setVisibility(View.VISIBLE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.VISIBLE);
				ivIcon6.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, options);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4, options);
				imageLoader.displayImage(lists.get(4).getIcon(), ivIcon5, options);
			} else if (lists.size() == 4) { // 显示4张
				llIcon2.setVisibility(View.VISIBLE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				ivIcon4.setVisibility(View.VISIBLE);
				ivIcon5.setVisibility(View.INVISIBLE);
				ivIcon6.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, options);
				imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4, options);
			} else if (lists.size() == 3) { // 显示3张
				llIcon2.setVisibility(View.GONE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, options);
			} else if (lists.size() == 2) { // 显示2张
				llIcon2.setVisibility(View.GONE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.VISIBLE);
				ivIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, options);
			} else { // 显示1张
				llIcon2.setVisibility(View.GONE);
				ivIcon1.setVisibility(View.VISIBLE);
				ivIcon2.setVisibility(View.INVISIBLE);
				ivIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, options);
			}
		}else{
			// With no pictures, the guest's own icon goes into slot 1 and the other slots are
			// hidden.
			llIcon1.setVisibility(View.VISIBLE);
			llIcon2.setVisibility(View.GONE);
			ivIcon1.setVisibility(View.VISIBLE);
			ivIcon2.setVisibility(View.INVISIBLE);
			ivIcon3.setVisibility(View.INVISIBLE);
			imageLoader.displayImage(guest.getIcon(), ivIcon1, options);
		}
		// Starts the comment load with the current pageNo. This is why comments load only after a
		// detail reply has been parsed.
		loadData(REQUEST_COMMENT_RESULT_HANDLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens are started with request code 4097, but this branch tests resultCode,
		// so it depends on the child returning 4097. Null data means a comment was published: the
		// count rises by one locally and comments reload from the first page.
		if (resultCode == 4097) {
			if (data == null) {
				guest.setCommentNum(StringUtils.toString(StringUtils.toInt(guest.getCommentNum())+1));
				tvCommentNum.setText(guest.getCommentNum());
				pageNo = 1;
				loadData(REQUEST_COMMENT_RESULT_HANDLE);
			}else{
				Bundle bundle = data.getBundleExtra("initValues");
				if (bundle != null) {
					// A missing "isDel" key reads as 0. A value of 1 sends result 4098 with no
					// data and closes the screen; any other value reloads the details, which
					// through showView also reloads comments. A returned intent without the bundle
					// does nothing.
					int isDel = bundle.getInt("isDel");
					if (1 == isDel) {
						setResult(4098);
						finish();
					}else {
						loadData(REQUEST_GUEST_DETAIL_RESULT_HANDLE);
					}
				}
			}
		}
	}
	
}
