/*
 * Shows the comment list for one item identified by raidersid, switching between a hot ordering
 * and a latest ordering that share one adapter and one PullToRefreshListView. setData reads the
 * launch bundle, builds the reply popup and starts the first hot-list load. addListeners wires tab
 * switches, paging, likes, reports and replies, and each of these calls loadData with a request
 * flag. loadData sends the HTTP request with a MyHttpRequestCallBack carrying that same flag, so
 * the reply reaches handler under the flag and is routed to the matching result method.
 * operateLimitFlag lets only one like, report or reply run at a time, and commentNum goes back to
 * the caller in the result bundle when the screen closes.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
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

/**
 * Page numbers, the more-flags, the selected comment and its row all change only from listeners
 * and from handler, which runs on the main thread that created it, so they need no locking.
 */
public class TopicCommentListActivity extends BaseBackActivity {

	private static final String TAG = "TopicCommentListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.iv_topic_comment_line)
	private ImageView ivLine; // 下划线
	@ViewInject(R.id.tv_comment_new)
	private TextView tvNewComment;
	@ViewInject(R.id.tv_comment_hot)
	private TextView tvHotComment;
	@ViewInject(R.id.lv_comment_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.tv_topic_comment_line)
	private TextView tvLine;
	@ViewInject(R.id.ll_topic_detail_foot)
	private LinearLayout llFoot;
	@ViewInject(R.id.ll_topic_bottom)
	private LinearLayout llComment;
	@ViewInject(R.id.tv_topic_detail_comment)
	private TextView tvComment;
	@ViewInject(R.id.tv_comment)
	private TextView tvCommentComment;
	@ViewInject(R.id.tv_comment_left)
	private TextView tvCommentLeft;

	/**
	 * Inner ListView of pullList; the adapter, empty view and item click listener are attached to
	 * it, not to the pull wrapper.
	 */
	private ListView lvList;

	/** 热评 */
	private List<Comment> hotComment;
	/** 最新评论 */
	private List<Comment> newComment;

	/**
	 * Launch bundle from the "initValues" extra; it is reused as the result bundle, with
	 * commentNum overwritten, when leaving through the back key or btnLeft.
	 */
	private Bundle bundle;
	private String raidersid;
	/**
	 * Count passed in by the caller and raised by one for each 4097 result in onActivityResult, so
	 * the caller gets the updated total back.
	 */
	private int commentNum;
	/**
	 * Selects object types: 4 sends objtype 4 plus zandetype 7 for lists and objtype 7 for likes,
	 * while any other value sends objtype 1 for lists, 4 for likes, and 1 as frompage to the
	 * publish page.
	 */
	private int frompage = 0;

	/**
	 * True while the latest tab is selected; decides which list, page counter and request flag are
	 * used by refresh, paging, like updates and reloads after results.
	 */
	private boolean isNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setData creates lvList, the adapter and the popup that addListeners
		// dereferences, so listeners are attached after it; any exception during setup goes to
		// ExceptionUtil instead of ending the activity.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic_comment_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		tvTitle.setText("评论");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.btn_setting);
		// 底部
		tvComment.setText("评论");
		tvCommentLeft.setVisibility(View.INVISIBLE);
		tvCommentComment.setVisibility(View.INVISIBLE);
		/********************* 初始化变量 ***********************/
		progressDialog = new DialogLoad(context);
		// Taken once here because the adapter, the empty-view helper and the item listener all
		// need the inner list, not the pull wrapper.
		lvList = pullList.getRefreshableView();
		bundle = getIntent().getBundleExtra("initValues");
		// The popup, both lists, the adapter and the first load are only set up when the caller
		// supplied initValues.
		if (bundle != null) {
			if (bundle.containsKey("raidersid")) {
				raidersid = bundle.getString("raidersid");
			}
			if (bundle.containsKey("commentNum")) {
				commentNum = bundle.getInt("commentNum");
			}
			if (bundle.containsKey("frompage")) {
				frompage = bundle.getInt("frompage");
			}
			// Built before addListeners runs, since that method registers listeners on
			// popLeaveMessage and btnSend.
			initPopuwindow();

			hotComment = new ArrayList<Comment>();
			newComment = new ArrayList<Comment>();
			// One adapter serves both tabs; it starts on the hot list, and each list result
			// handler passes it the list of the tab that was loaded.
			newCommentAdapter = new TopicCommentListAdapter(context, hotComment);
			lvList.setAdapter(newCommentAdapter);
			// Wraps lvList so the result handlers can change the empty text, padding and image
			// when a reply has no rows or fails.
			listViewEmptyUtils = new ListViewEmptyUtils(context, lvList);
			// 加载数据
			loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
			// 下拉上拉刷新
			pageNoHot = 1;
			pageNoNew = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Same result as btnLeft: the count is written into the launch bundle and returned with
		// result code 4097; setResult has to come before super.onBackPressed finishes the
		// activity.
		bundle.putInt("commentNum", commentNum);
		intent.putExtra("initValues", bundle);
		setResult(4097, intent);
		super.onBackPressed();
	}

	@Override
	protected void addListeners() {
		try {
			/** 返回上级页面 */
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					bundle.putInt("commentNum", commentNum);
					intent.putExtra("initValues", bundle);
					setResult(4097, intent);
					finish();
				}
			});
			// 举报
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 举报评论
					showActionSheet();
				}
			});
			/** 发表评论 */
			llComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh bundle rather than the launch one, holding only the target id and
					// frompage reduced to 4 or 1.
					Bundle bundle = new Bundle();
					bundle.putString("raidersid", raidersid);
					if (frompage == 4) {
						bundle.putInt("frompage", 4);
					} else {
						bundle.putInt("frompage", 1);
					}
					// Started with request code 4097; a 4097 result in onActivityResult counts one
					// more comment and reloads the active tab.
					enterPageForResult(PublishCommentActivity.class, bundle, 4097);
				}
			});

			/** 最新评论 */
			tvNewComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching tabs always restarts at page 1, so newCommentResultHandle clears
					// newComment before adding the fresh rows instead of appending to an old page
					// set.
					isNew = true;
					tvNewComment.setTextColor(getResources().getColor(R.color.color_header_bg));
					tvHotComment.setTextColor(getResources().getColor(R.color.color_333333));
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.RIGHT;
					lp.rightMargin = DensityUtil.dip2px(context, 18);
					ivLine.setLayoutParams(lp);
					pageNoNew = 1;
					loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
				}
			});
			/** 最热评论 */
			tvHotComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isNew = false;
					tvHotComment.setTextColor(getResources().getColor(R.color.color_header_bg));
					tvNewComment.setTextColor(getResources().getColor(R.color.color_333333));
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.RIGHT;
					// 80dp from the right edge puts the underline under the hot tab, against 18dp
					// for the latest tab.
					lp.rightMargin = DensityUtil.dip2px(context, 80);
					ivLine.setLayoutParams(lp);
					pageNoHot = 1;
					loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
				}
			});
			// 查看评论详情
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Opens the detail page with request code 4098; a 4098 result reloads the
					// active tab from page 1.
					bundle.putSerializable("comment", newCommentAdapter.getItem(position));
					bundle.putInt("frompage", frompage);
					enterPageForResult(TopicCommentDetailActivity.class, bundle, 4098);
				}
			});
			// 给点赞的listview添加点击监听
			newCommentAdapter.setItemClickListener(new TopicCommentListAdapter.ItemClickListener() {
				@Override
				public void zanClick(int position) {
					// 给评论点赞
					mPosition = position;
					comment = newCommentAdapter.getItem(position);
					// Without a ucode the user is sent to log in and no request is made.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						// Repeated taps are dropped while a like, report or reply is in flight;
						// the result handlers and the popup dismiss listener clear the flag.
						if (!operateLimitFlag) {
							operateLimitFlag = true;
							loadData(REQUEST_ZAN_COMMENT_RESULT_HANDLE);
						}
					}
				}

				@Override
				public void iv4Click(int position) {
					// Each of the four image slots opens the picture viewer on the comment's full
					// picture list, starting at that slot's index, 3 here down to 0 for iv1Click.
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 3);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv3Click(int position) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 2);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv2Click(int position) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 1);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void iv1Click(int position) {
					Bundle initValues = new Bundle();
					initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
					initValues.putInt("position", 0);
					enterPage(PictureManagerActivity.class, initValues);
				}

				@Override
				public void ivClick(int position) {
					// The poster's own page opens only when the comment carries a ucode; otherwise
					// the tap does nothing.
					if (!StringUtils.isEmpty(newCommentAdapter.getItem(position).getUcode())) {
						Bundle bundle = new Bundle();
						bundle.putString("ucode", newCommentAdapter.getItem(position).getUcode());
						Log.i(TAG, newCommentAdapter.getItem(position).getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}

				@Override
				public void commentClick(int position) {
					// Shows the reply popup and remembers the target comment, whose id is sent as
					// reviewid when Send is pressed; the keyboard is opened 350 ms later, once the
					// popup is on screen.
					showPopupWindow(popLeaveMessage);
					comment = newCommentAdapter.getItem(position);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							openkeybord();
						}
					}, 350);
				}

				@Override
				public void commentMoreClick(int position) {
					// Same as an item tap except that frompage is not put into the bundle.
					Bundle bundle = new Bundle();
					bundle.putSerializable("comment", newCommentAdapter.getItem(position));
					enterPageForResult(TopicCommentDetailActivity.class, bundle, 4098);
				}
			});

			// Infers the soft keyboard from the visible window frame so the reply popup can be
			// closed when the keyboard goes away.
			llFoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// 获取布局局域
					Rect r = new Rect();
					llFoot.getWindowVisibleDisplayFrame(r);

					// 获取窗口底部的位置
					int b = r.bottom;

					// 第一次获取界面高度，设置高度
					if (!mHasInit) {
						mHasInit = true;
						// mHeight keeps the largest bottom seen, taken as the frame with no
						// keyboard; a later larger value replaces it.
						mHeight = r.bottom;
					} else {
						// 数字一般是恒定的，如果发现有改变，认为窗口需要重新调整，那就认为键盘弹出或者收回
						mHeight = mHeight < b ? b : mHeight;
					}

					// 只要init,而且当前高度不等于初始高度，则认为键盘弹出
					if (mHasInit && mHeight > b) {
						// Example: first layout bottom 1920 sets mHeight to 1920; with the
						// keyboard up the bottom is 1100, 1920 > 1100 so mHasKeyboard becomes
						// true; when the bottom is back at 1920 the two are equal, the flag clears
						// and the popup closes.
						mHasKeyboard = true;
					}

					// 只要init，并且具有了键盘，而且当前高度和初始高度一致，则认为键盘隐藏
					if (mHasInit && mHasKeyboard && mHeight == b) {
						mHasKeyboard = false;
						closePopupWindow(popLeaveMessage);
					}
				}
			});
			popLeaveMessage.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Any dismissal, including an outside touch or the keyboard watcher closing
					// it, releases the flag so another action can start.
					operateLimitFlag = false;
				}
			});
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is taken before validation and given back at once for empty input,
					// so an empty tap shows a message without blocking later sends.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// Trimmed first, so text of only spaces counts as empty and is never sent.
						leaveMessage = etLeaveMessage.getText().toString().trim();
						if (StringUtils.isEmpty(leaveMessage)) {
							operateLimitFlag = false;
							Tools.showInfo(context, "回复不能为空");
						} else {
							loadData(REQUEST_ADD_COMMENT_RESULT_HANDLE);
						}
					}
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull down always reloads page 1 of the active tab; the handler clears
						// that tab's list because the page number is 1.
						if (isNew) {
							pageNoNew = 1;
							loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
						} else {
							pageNoHot = 1;
							loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isNew) {
							// The next page is requested only while the last reply showed fewer
							// loaded rows than its Total.
							if (isMoreNew) {
								pageNoNew++;
								loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
							} else {
								Tools.showInfo(context, R.string.no_more);
								// With nothing more to load, message 104 is still sent so the
								// pull-up indicator stops spinning.
								handler.sendEmptyMessage(104);
							}
						} else {
							if (isMoreHot) {
								pageNoHot++;
								loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
							} else {
								Tools.showInfo(context, R.string.no_more);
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

	private void initPopuwindow() {
		try {
			// The popup below is as wide as the screen in pixels and wraps its height.
			DisplayMetrics metric = new DisplayMetrics();// 屏幕尺寸
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// ****** 留言框
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_commen_comment, null);
			etLeaveMessage = (EditText) view.findViewById(R.id.et_comment_comment);
			btnSend = (Button) view.findViewById(R.id.btn_comment_comment_send);
			popLeaveMessage = new PopupWindow(view, metric.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
			popLeaveMessage.setOutsideTouchable(true);
			popLeaveMessage.setFocusable(true);
			// A background drawable is set together with outside-touchable and focusable, which
			// PopupWindow relies on for outside touches to dismiss it; INPUT_METHOD_NEEDED and
			// ADJUST_RESIZE let the keyboard appear and push the popup above it.
			popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());
			popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 打开PopupWindow
	 * 
	 * @param popupWindow
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Null or already showing popups are left alone, so repeated reply taps do not show it
			// twice.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				// btnLeft only supplies a window token; Gravity.BOTTOM with zero offsets places
				// the popup at the bottom of the window.
				popupWindow.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 关闭PopupWindow
	 * 
	 * @param popupWindow
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Only dismisses a popup that is showing, so the keyboard watcher and the reply
			// handler can both call it without checking.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		try {
			// Builds and sends one request per flag; the flag is handed to MyHttpRequestCallBack
			// so the reply comes back to handler under the same value, and an unknown flag sends
			// nothing.
			switch (flag) {
			// 获取最热评论列表
			case REQUEST_HOT_COMMENT_RESULT_HANDLE:
				HttpUtils httpHot = new HttpUtils();
				// configCurrentHttpCacheExpiry(5000L) lets xUtils reuse a cached reply for the
				// same GET within 5000 ms.
				httpHot.configCurrentHttpCacheExpiry(5000L);
				RequestParams paramsHot = RequestUtils.getRequestParams();
				// 当前第几页
				paramsHot.addQueryStringParameter("pageNo", String.valueOf(pageNoHot));
				// 每页条目数
				paramsHot.addQueryStringParameter("PageRows", "20");
				// ucode is sent only when the user is logged in; both list requests ask for 20
				// rows per page from the same endpoint, and only the hot request adds order 1.
				if (!StringUtils.isEmpty(biz.getUcode())) {
					paramsHot.addQueryStringParameter("ucode", biz.getUcode());
				}
				paramsHot.addQueryStringParameter("objid", raidersid);
				// 查询评论的排序
				paramsHot.addQueryStringParameter("order", "1");
				paramsHot.addQueryStringParameter("vision", "2.12");
				if (frompage == 4) {
					paramsHot.addQueryStringParameter("objtype", "4");
					paramsHot.addQueryStringParameter("zandetype", "7");
				} else {
					paramsHot.addQueryStringParameter("objtype", "1");
				}
				httpHot.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", paramsHot, new MyHttpRequestCallBack(handler, REQUEST_HOT_COMMENT_RESULT_HANDLE));
				break;
			// 获取最新评论列表
			case REQUEST_NEW_COMMENT_RESULT_HANDLE:
				HttpUtils httpNew = new HttpUtils();
				httpNew.configCurrentHttpCacheExpiry(5000L);
				RequestParams paramsNew = RequestUtils.getRequestParams();
				paramsNew.addQueryStringParameter("pageNo", String.valueOf(pageNoNew));
				paramsNew.addQueryStringParameter("pageRows", "20");
				if (!StringUtils.isEmpty(biz.getUcode())) {
					paramsNew.addQueryStringParameter("ucode", biz.getUcode());
				}
				paramsNew.addQueryStringParameter("objid", raidersid);
				if (frompage == 4) {
					paramsNew.addQueryStringParameter("objtype", "4");
					paramsNew.addQueryStringParameter("zandetype", "7");
				} else {
					paramsNew.addQueryStringParameter("objtype", "1");
				}
				paramsNew.addQueryStringParameter("vision", "2.12");
				httpNew.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", paramsNew, new MyHttpRequestCallBack(handler, REQUEST_NEW_COMMENT_RESULT_HANDLE));
				break;
			// 点赞
			case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
				HttpUtils zanUtils = new HttpUtils();
				zanUtils.configCurrentHttpCacheExpiry(5000L);
				// Message 101 shows the progress dialog; commentZanResultHandle sends 102 to hide
				// it again.
				handler.sendEmptyMessage(101);
				RequestParams zanParams = RequestUtils.getRequestParams();
				zanParams.addQueryStringParameter("ucode", biz.getUcode());
				zanParams.addQueryStringParameter("objid", comment.getCommentid());
				if (frompage == 4) {
					zanParams.addQueryStringParameter("objtype", "7");
				} else {
					zanParams.addQueryStringParameter("objtype", "4");
				}
				// Sends the row's current isZan as opttype; the result handler flips isZan and
				// zanNum only after a successful reply.
				zanParams.addQueryStringParameter("opttype", comment.getIsZan());
				zanUtils.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, zanParams, new MyHttpRequestCallBack(handler, REQUEST_ZAN_COMMENT_RESULT_HANDLE));
				break;
			// 举报评论
			case REQUEST_REPORT_RESULT_HANDLE:
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configCurrentHttpCacheExpiry(5000L);
				RequestParams params = RequestUtils.getRequestParams();
				// Tocken
				params.addBodyParameter("ucode", biz.getUcode());
				// 体验主键
				params.addBodyParameter("objid", raidersid);
				// 体验
				params.addBodyParameter("objtype", "7");
				params.addBodyParameter("fromapp", "1");
				// 举报内容
				params.addBodyParameter("content", content);
				httpUtils.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReport.do", params, new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
				break;
			// 发表留言
			case REQUEST_ADD_COMMENT_RESULT_HANDLE:
				HttpUtils httpLeaveM = new HttpUtils();
				// The dialog is shown for replies too; addCommentResultHandle hides it with 102.
				handler.sendEmptyMessage(101);
				RequestParams leaveParams = RequestUtils.getRequestParams();
				// 父评论id
				leaveParams.addBodyParameter("reviewid", comment.getCommentid());
				// objtype 4 goes into the query string and only when frompage is 4, while the
				// other reply fields are body parameters.
				if (frompage == 4) {
					leaveParams.addQueryStringParameter("objtype", "4");
				}
				// 手机端 固定值为1
				leaveParams.addBodyParameter("fromapp", "1");
				// 内容
				leaveParams.addBodyParameter("content", leaveMessage);
				// Ticket
				if (!StringUtils.isEmpty(biz.getUcode())) {
					leaveParams.addBodyParameter("ucode", biz.getUcode());
				}
				httpLeaveM.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "raiders/addReplayRaidersReview.do", leaveParams, new MyHttpRequestCallBack(handler, REQUEST_ADD_COMMENT_RESULT_HANDLE));
				break;

			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/********************* 举报 ***************************************/
	/**
	 * 举报
	 */
	private void showActionSheet() {
		// Only the first three entries of R.array.club_report are offered, and the chosen entry's
		// text itself becomes the report content.
		final String[] array = context.getResources().getStringArray(R.array.club_report);
		// The theme is set on context before the builder runs so the sheet is created with
		// ActionSheetStyleIOS7.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles(array[0], array[1], array[2]).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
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
				default:
					break;
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		}).show();
	}

	/**
	 * 调用举报评论接口
	 * 
	 * @param content
	 */
	private void report(String content) {
		// Ignored while another action holds operateLimitFlag; reportResultHandle releases it when
		// the reply arrives.
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = content;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}
	}

	/********************* 全局变量 ***********************/
	private Map<String, Object> hotCommentResult;// 获取最热评论列表
	private Map<String, Object> newCommentResult;// 获取最新评论列表
	private Map<String, Object> reportResult;// 举报评论
	private Map<String, Object> commentZanResult;// 给评论点赞或取消赞
	private Map<String, Object> addCommentResult;// 发表留言

	/**
	 * Shown by message 101 and hidden by 102 through handler, so like and reply requests display
	 * it until their result handler runs.
	 */
	private DialogLoad progressDialog;

	/** 是否有更多最热评论 */
	protected boolean isMoreHot;
	/** 是否有更多最新评论 */
	protected boolean isMoreNew;
	/** 最热评论当前页 */
	protected int pageNoHot;
	/** 最新评论当前页 */
	protected int pageNoNew;
	/** 给评论点赞或取消赞避免重复操作 */
	private boolean operateLimitFlag = false;

	/********************* 监听变量 ********************************/
	public final static int REQUEST_HOT_COMMENT_RESULT_HANDLE = 12;// 获取最热评论列表
	/**
	 * These flags double as Message.what for the replies, so they must stay distinct from 101, 102
	 * and 104, which handler uses for the dialog and the refresh indicator.
	 */
	public final static int REQUEST_NEW_COMMENT_RESULT_HANDLE = 13;// 获取最新评论列表
	public final static int REQUEST_ZAN_COMMENT_RESULT_HANDLE = 18;// 给评论点赞或取消赞
	public final static int REQUEST_REPORT_RESULT_HANDLE = 19;// 举报评论
	public final static int REQUEST_ADD_COMMENT_RESULT_HANDLE = 21;// 添加评论回复

	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Each reply flag stores msg.obj as the parsed map in its field and then calls the matching
	 * result method, which reads that field; 101 and 102 show and hide the dialog, and 104 ends
	 * the pull-to-refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_HOT_COMMENT_RESULT_HANDLE:
					hotCommentResult = (Map<String, Object>) msg.obj;
					if (hotCommentResult != null) {
						LogUtil.i(TAG, "最热评论" + hotCommentResult.toString());
					}
					hotCommentResultHandle();
					break;
				case REQUEST_NEW_COMMENT_RESULT_HANDLE:
					newCommentResult = (Map<String, Object>) msg.obj;
					if (newCommentResult != null) {
						LogUtil.i(TAG, "最新" + newCommentResult.toString());
					}
					newCommentResultHandle();
					break;
				case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
					commentZanResult = (Map<String, Object>) msg.obj;
					if (commentZanResult != null) {
						LogUtil.i(TAG, commentZanResult.toString());
					}
					commentZanResultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				case REQUEST_ADD_COMMENT_RESULT_HANDLE:
					addCommentResult = (Map<String, Object>) msg.obj;
					if (addCommentResult != null) {
						LogUtil.i(TAG, addCommentResult.toString());
					}
					addCommentResultHandle();
					break;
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
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	private TopicCommentListAdapter newCommentAdapter;
	private Comment comment;
	/**
	 * Total from the latest list reply of either tab, compared with the loaded list size to set
	 * isMoreHot or isMoreNew.
	 */
	private int total;
	private PopupWindow popLeaveMessage;
	private EditText etLeaveMessage;
	private Button btnSend;
	private String leaveMessage;
	private String content;
	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	/**
	 * Largest visible-frame bottom seen so far, taken as the window height without the keyboard.
	 */
	private int mHeight;
	/**
	 * Row index of the last like tap, used to replace that entry in the active list after the
	 * reply.
	 */
	private int mPosition;

	/**
	 * 获取最热评论响应处理
	 */
	private void hotCommentResultHandle() {
		try {
			// Message 104 is sent first so the refresh indicator stops whatever the reply holds;
			// only code "1" changes the list, and a null reply shows the no-network empty image.
			handler.sendEmptyMessage(104);
			if (hotCommentResult != null && !"".equals(hotCommentResult)) {
				if ("1".equals(hotCommentResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) hotCommentResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					// A Total of 0 only sets the empty text and padding; the rows are still parsed
					// below.
					if (total == 0) {
						listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
						listViewEmptyUtils.setEmptyText("赶紧去评论吧");
					}
					// Page 1 replaces the list and later pages append to it.
					if (pageNoHot == 1 && hotComment != null) {
						hotComment.clear();
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> vputs = list.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(vputs.get("nickname")));
						comment.setContent(StringUtils.toString(vputs.get("content")));
						comment.setCreateTime(StringUtils.toString(vputs.get("createtime")));
						comment.setIcon(StringUtils.toString(vputs.get("usicon")));
						comment.setObjid(StringUtils.toString(vputs.get("objid")));
						comment.setCommentid(StringUtils.toString(vputs.get("id")));
						comment.setUcode(StringUtils.toString(vputs.get("cucode")));
						comment.setZanNum(StringUtils.toInt(vputs.get("zannum")));
						comment.setCommentNum(StringUtils.toInt(vputs.get("replays")));
						comment.setIsZan(StringUtils.toString(vputs.get("iszaned")));
						comment.setIsGuest(StringUtils.toString(vputs.get("isjb")));
						comment.setChildAge(StringUtils.toString(vputs.get("childage")));
						comment.setChildSex(StringUtils.toString(vputs.get("childsex")));
						// icon and sicon are comma lists paired by index; for example "a,b,c" with
						// "x,y" gives three pictures, the third with no sicon.
						List<String> lists = StringUtils.splitByComma(StringUtils.toString(vputs.get("icon")));
						List<String> slists = StringUtils.splitByComma(StringUtils.toString(vputs.get("sicon")));
						if (lists != null) {
							List<Picture> pictures = new ArrayList<Picture>();
							for (int j = 0; j < lists.size(); j++) {
								Picture picture = new Picture();
								picture.setIcon(lists.get(j));
								if (slists != null && slists.size() > j) {
									picture.setSicon(slists.get(j));
								}
								pictures.add(picture);
							}
							comment.setLists(pictures);
						}
						List<Comment> comments = new ArrayList<Comment>();
						// Embedded replies carry their fields under "properties"; only nickname,
						// content and createtime are kept, and the list is set only when at least
						// one reply exists.
						List<Map<String, Object>> mapList = (List<Map<String, Object>>) vputs.get("replaylst");
						if (mapList != null && mapList.size() > 0) {
							for (int j = 0; j < mapList.size(); j++) {
								Map<String, Object> maps = mapList.get(j);
								Map<String, Object> mapvputs = (Map<String, Object>) maps.get("properties");
								Comment com = new Comment();
								com.setName(StringUtils.toString(mapvputs.get("nickname")));
								com.setContent(StringUtils.toString(mapvputs.get("content")));
								com.setCreateTime(StringUtils.toString(mapvputs.get("createtime")));
								comments.add(com);
							}
							comment.setCommentlists(comments);
						}
						hotComment.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数：" + hotComment.size());
					// Example: Total 45 with 20 rows per page gives 20 and then 40 loaded, both
					// below 45 so more is allowed; page 3 adds 5 to reach 45 and isMoreHot becomes
					// false.
					if (hotComment.size() < total) {
						isMoreHot = true;
					} else {
						isMoreHot = false;
					}
					newCommentAdapter.updateData(hotComment);
				}
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 获取最新评论响应处理
	 */
	private void newCommentResultHandle() {
		try {
			// Same parsing and paging as hotCommentResultHandle, but into newComment using
			// pageNoNew and isMoreNew.
			handler.sendEmptyMessage(104);
			if (newCommentResult != null && !"".equals(newCommentResult)) {
				if ("1".equals(newCommentResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) newCommentResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
						listViewEmptyUtils.setEmptyText("赶紧去评论吧");
					}
					// Page 1 replaces newComment and later pages append to it.
					if (pageNoNew == 1 && newComment != null) {
						newComment.clear();
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> vputs = list.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(vputs.get("nickname")));
						comment.setContent(StringUtils.toString(vputs.get("content")));
						comment.setCreateTime(StringUtils.toString(vputs.get("createtime")));
						comment.setIcon(StringUtils.toString(vputs.get("usicon")));
						comment.setObjid(StringUtils.toString(vputs.get("objid")));
						comment.setCommentid(StringUtils.toString(vputs.get("id")));
						comment.setUcode(StringUtils.toString(vputs.get("cucode")));
						comment.setZanNum(StringUtils.toInt(vputs.get("zannum")));
						comment.setCommentNum(StringUtils.toInt(vputs.get("replays")));
						comment.setIsZan(StringUtils.toString(vputs.get("iszaned")));
						comment.setIsGuest(StringUtils.toString(vputs.get("isjb")));
						comment.setChildAge(StringUtils.toString(vputs.get("childage")));
						comment.setChildSex(StringUtils.toString(vputs.get("childsex")));
						List<String> lists = StringUtils.splitByComma(StringUtils.toString(vputs.get("icon")));
						List<String> slists = StringUtils.splitByComma(StringUtils.toString(vputs.get("sicon")));
						if (lists != null) {
							List<Picture> pictures = new ArrayList<Picture>();
							for (int j = 0; j < lists.size(); j++) {
								Picture picture = new Picture();
								picture.setIcon(lists.get(j));
								if (slists != null && slists.size() > j) {
									picture.setSicon(slists.get(j));
								}
								pictures.add(picture);
							}
							comment.setLists(pictures);
						}
						List<Comment> comments = new ArrayList<Comment>();
						List<Map<String, Object>> mapList = (List<Map<String, Object>>) vputs.get("replaylst");
						if (mapList != null && mapList.size() > 0) {
							for (int j = 0; j < mapList.size(); j++) {
								Map<String, Object> maps = mapList.get(j);
								Map<String, Object> mapvputs = (Map<String, Object>) maps.get("properties");
								Comment com = new Comment();
								com.setName(StringUtils.toString(mapvputs.get("nickname")));
								com.setContent(StringUtils.toString(mapvputs.get("content")));
								com.setCreateTime(StringUtils.toString(mapvputs.get("createtime")));
								comments.add(com);
							}
							comment.setCommentlists(comments);
						}
						newComment.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数：" + newComment.size());
					// More pages are allowed while the loaded count stays below the reply's Total.
					if (newComment.size() < total) {
						isMoreNew = true;
					} else {
						isMoreNew = false;
					}
					newCommentAdapter.updateData(newComment);
				}
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 给评论点赞或取消赞响应处理
	 */
	private void commentZanResultHandle() {
		try {
			// The flag is released and the dialog hidden before the reply is checked, so failed
			// and null replies also free the buttons.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (commentZanResult != null && !"".equals(commentZanResult)) {
				if ("1".equals(commentZanResult.get("code"))) {
					String data = StringUtils.toString(commentZanResult.get("data"));
					if ("true".equals(data)) {
						// Example: isZan "0" with zanNum 5 becomes "1" with 6; any other isZan
						// becomes "0" and the count drops by one.
						if ("0".equals(comment.getIsZan())) {
							comment.setIsZan("1");
							comment.setZanNum(comment.getZanNum() + 1);
						} else {
							comment.setIsZan("0");
							comment.setZanNum(comment.getZanNum() - 1);
						}
						// The updated comment is written back into the active tab's list at
						// mPosition and the whole list is passed to the adapter again.
						if (isNew) {
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						} else {
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
					}
				} else {
					String errorCode = String.valueOf(commentZanResult.get("data"));
					// For data 108 or 109 only isZan is set, to "1" or "0", with zanNum unchanged;
					// any other value shows operate_failed.
					if ("108".equals(errorCode)) {
						comment.setIsZan("1");
						if (isNew) {
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						} else {
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
					} else if ("109".equals(errorCode)) {
						comment.setIsZan("0");
						if (isNew) {
							newComment.set(mPosition, comment);
							newCommentAdapter.updateData(newComment);
						} else {
							hotComment.set(mPosition, comment);
							newCommentAdapter.updateData(hotComment);
						}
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
	 * 举报评论响应处理
	 */
	private void reportResultHandle() {
		try {
			// A success message appears only for code "1" with data "true"; a null reply shows
			// network_not_work and other replies show nothing.
			operateLimitFlag = false;
			if (reportResult != null && !"".equals(reportResult)) {
				if ("1".equals(reportResult.get("code"))) {
					String data = StringUtils.toString(reportResult.get("data"));
					if ("true".equals(data)) {
						Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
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
	 * 发表留言的响应处理
	 */
	private void addCommentResultHandle() {
		try {
			// On success the popup closes, the input is cleared and the active tab reloads from
			// page 1 so the new reply appears.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addCommentResult != null && !"".equals(addCommentResult)) {
				if ("1".equals(addCommentResult.get("code"))) {
					Tools.showInfo(context, "提交成功");
					closePopupWindow(popLeaveMessage);
					etLeaveMessage.setText("");
					if (isNew) {
						pageNoNew = 1;
						loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
					} else {
						pageNoHot = 1;
						loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
					}
				} else {
					Tools.showInfo(this, R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: 4097 broadcasts the edit action, counts one more
		// comment and reloads, while 4098 only reloads the active tab from page 1.
		if (resultCode == 4097) {
			Intent intent = new Intent();
			intent.setAction("cn.melnotec.traindd.experience.eidter");
			sendBroadcast(intent);
			commentNum++;
			if (isNew) {
				pageNoNew = 1;
				loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
			} else {
				pageNoHot = 1;
				loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
			}
		}
		if (resultCode == 4098) {
			if (isNew) {
				pageNoNew = 1;
				loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
			} else {
				pageNoHot = 1;
				loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
			}
		}
	}
}
