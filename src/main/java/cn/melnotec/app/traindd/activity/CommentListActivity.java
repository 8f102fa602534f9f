/*
 * Shows a paged list of comments for one course and lets the user post a new comment. setData
 * reads objid, frompage and commentNum from the initValues bundle and loads page 1. loadData sends
 * either a GET for a page of 20 rows or a POST with the input text. MyHttpRequestCallBack hands
 * the parsed map back to handler under the same code, and handler routes it to commentResultHandle
 * or resultHandle. pageNo, isMore, comments and commentNum are shared by the listeners and both
 * result handlers, and both back paths return commentNum to the caller as a result extra.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CommentListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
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

public class CommentListActivity extends BaseBackActivity {
	private static final String TAG = "CommentListActivity";

	/**
	 * These two codes serve both as the flag argument of loadData and as the msg.what values that
	 * handler dispatches on.
	 */
	public static final int REQUEST_COMMENT_RESULT_HANDLE = 11;
	public static final int REQUEST_COMMENT_URL = 12;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.lv_comment_list)
	private PullToRefreshListView pullList;
	/**
	 * Not injected; setData takes it from pullList.getRefreshableView().
	 */
	private ListView lvComments;
	@ViewInject(R.id.et_comment_content)
	private EditText etInput;
	@ViewInject(R.id.tv_comment_num)
	private TextView tvCommentNum;
	@ViewInject(R.id.btn_comment_send)
	private Button btnPublishComment;

	private String objid;
	/**
	 * One-based page index: pull-down resets it to 1, pull-up increments it, and a failed page
	 * load steps it back.
	 */
	private int pageNo = 1;
	/**
	 * Server-reported row count, compared with comments.size() to decide isMore.
	 */
	private int total;
	private Map<String, Object> commentResult;
	private CommentListViewAdapter commentAdapter;
	private List<Comment> comments;
	/**
	 * Gates pull-up paging; true only while fewer rows are loaded than total.
	 */
	private boolean isMore = false;
	/**
	 * Shown in the header and on the send button, incremented after each successful post, and
	 * returned to the caller on back.
	 */
	private int commentNum;
	/**
	 * The value experience selects opttype 3 or type 2 in requests and lets a user post without a
	 * ucode.
	 */
	private String frompage;
	/**
	 * Set when a post is sent and cleared in resultHandle, so extra taps while a post is pending
	 * send nothing.
	 */
	private boolean operateLimitFlag = false;
	private ListViewEmptyUtils listViewEmptyUtils;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_COMMENT_RESULT_HANDLE:
					// The result is stored in the field because the result handlers read
					// commentResult, not the message.
					commentResult = (Map<String, Object>) msg.obj;
					if (commentResult != null) {
						LogUtil.i(TAG, commentResult.toString());
					}
					commentResultHandle();
					break;
				case REQUEST_COMMENT_URL:
					commentResult = (Map<String, Object>) msg.obj;
					if (commentResult != null) {
						LogUtil.i(TAG, commentResult.toString());
					}
					resultHandle();
					break;
				// Message 104 only stops the refresh indicator; pull-up sends it when there is no
				// page to fetch.
				case 104:
					pullList.onRefreshComplete();
					break;
				default:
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
			setContentView(R.layout.activity_comment_list);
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
			tvTitle.setText(R.string.detail_speak);
			lvComments = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			btnPublishComment.setEnabled(false);
			// Without the bundle or its keys, objid and frompage stay null and commentNum stays 0.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("objid")) {
					objid = (String) bundle.get("objid");
				}

				if (bundle.containsKey("frompage")) {
					frompage = (String) bundle.get("frompage");
				}

				if (bundle.containsKey("commentNum")) {
					commentNum = bundle.getInt("commentNum");
				}
			}

			tvCommentNum.setText("最新评论 (" + commentNum + ")");
			// Until text is typed, the send button shows the comment count; the text watcher swaps
			// in the send label.
			btnPublishComment.setText(String.valueOf(commentNum));
			comments = new ArrayList<Comment>();
			commentAdapter = new CommentListViewAdapter(context, comments);
			lvComments.setAdapter(commentAdapter);
			pullList.setRefreshing(false);
			// First load always starts at page 1, so commentResultHandle clears the empty list
			// before filling it.
			pageNo = 1;
			loadData(REQUEST_COMMENT_RESULT_HANDLE);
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
					// Passes back the possibly increased count so the caller can refresh its own
					// display.
					Intent intent = new Intent();
					intent.putExtra("commentNum", commentNum);
					setResult(RESULT_OK, intent);
					CommentListActivity.this.finish();
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// With pageNo back at 1, commentResultHandle clears the list instead of
						// appending.
						pageNo = 1;
						loadData(REQUEST_COMMENT_RESULT_HANDLE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// Example: with total 45 and 20 rows loaded, isMore is true and pageNo
						// moves from 1 to 2 before the request.
						if (isMore) {
							pageNo = pageNo + 1;
							loadData(REQUEST_COMMENT_RESULT_HANDLE);
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent here, so this message is what ends the pull-up
							// indicator.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			
			etInput.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Empty input disables sending; non-empty input enables it and replaces the
					// count label with the send text.
					if (StringUtils.isEmpty(etInput.getText().toString())) {
						btnPublishComment.setEnabled(false);
					} else {
						btnPublishComment.setText(R.string.btn_send);
						btnPublishComment.setEnabled(true);
					}
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			btnPublishComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 判断是否已登录
					if (!"experience".equals(frompage) 
							&& StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						if (!operateLimitFlag) {
							operateLimitFlag = true;
							loadData(REQUEST_COMMENT_URL);
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(int flag) {
		try {
			HttpUtils http = new HttpUtils();
			// Each call builds a new HttpUtils with a 1000 ms cache expiry, so a reload after a
			// post asks the server again.
			http.configCurrentHttpCacheExpiry(1000L);
			RequestParams params;
			switch (flag) {
			case REQUEST_COMMENT_RESULT_HANDLE:
				params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("courseid", objid);
				params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				// Page size is fixed at 20 and must match how isMore compares loaded rows against
				// total.
				params.addQueryStringParameter("pageRows", String.valueOf(20));
				if ("experience".equals(frompage)) {
					params.addQueryStringParameter("opttype", "3");
				} else {
					params.addQueryStringParameter("opttype", "1");
				}
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "courses/findReviewlevelList.do",
								params,new MyHttpRequestCallBack(
										handler, REQUEST_COMMENT_RESULT_HANDLE));
				break;
			case REQUEST_COMMENT_URL:
				params = RequestUtils.getRequestParams();
				// On the experience page this ucode may be empty.
				params.addBodyParameter("ucode", biz.getUcode());
				params.addBodyParameter("courseid", objid);
				if ("experience".equals(frompage)) {
					params.addBodyParameter("type", "2");
				} else {
					params.addBodyParameter("type", "0");
				}
				params.addBodyParameter("fromapp", "1");
				params.addBodyParameter("content", etInput
						.getText().toString());
				http.send(HttpRequest.HttpMethod.POST,
						RequestConstant.baseUrl + "courses/addReviewlevel.do", params,
						new MyHttpRequestCallBack(handler,
								REQUEST_COMMENT_URL));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void commentResultHandle() {
		try {
			// The indicator is stopped first, so it ends whether the load succeeds, fails or
			// throws.
			pullList.onRefreshComplete();
			if (commentResult != null
					&& !"".equals(commentResult)) {
				if ("1".equals(commentResult.get("code"))) {
					Map<String, Object> result = (Map<String, Object>) commentResult
							.get("data");

					total = StringUtils.toInt(result.get("Total"));
					// Page 1 replaces the list; later pages are appended to it.
					if (pageNo == 1) {
						comments.clear();
					}

					int Total = StringUtils.toInt(result.get("Total"));
					// A Total of 0 switches the list to its empty-state text and image.
					if (Total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(
								R.string.comment_no_message, R.drawable.no_data);
					}
					List<Map<String, Object>> commentList = (List<Map<String, Object>>) result
							.get("Rows");
					// Each row map becomes a Comment; the server's userid key is stored as the
					// comment's objid.
					for (int i = 0; i < commentList.size(); i++) {
						Map<String, Object> itemMap = commentList.get(i);
						Comment comment = new Comment();
						comment.setName(StringUtils.toString(itemMap
								.get("name")));
						comment.setContent(StringUtils.toString(itemMap
								.get("content")));
						comment.setCreateTime(StringUtils.toString(itemMap
								.get("createtime")));
						comment.setIcon(StringUtils.toString(itemMap
								.get("icon")));
						comment.setObjid(StringUtils.toString(itemMap
								.get("userid")));
						comment.setUcode(StringUtils.toString(itemMap
								.get("ucode")));
						comments.add(comment);
					}
					LogUtil.i(TAG, "当前页数据条数："+ comments.size());
					// Example: total 45 after page 3 gives 45 rows, not less than 45, so isMore
					// turns false and pull-up only shows the no-more notice.
					if (comments.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					commentAdapter.updateData(comments);
				} else if (pageNo > 1) {
					// A non-success code on a later page rolls pageNo back so the next pull-up
					// asks for the same page again.
					pageNo--;
				}
			} else {
				// A null result also rolls back the page and shows the network message.
				if (pageNo > 1) {
					pageNo--;
				}
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void resultHandle() {
		// Cleared before any check so that failures and exceptions also allow another send.
		operateLimitFlag = false;
		try {
			if (commentResult != null
					&& !"".equals(commentResult)) {
				if ("1".equals(commentResult.get("code"))) {
					etInput.setText("");
					// On success the input is cleared, the count goes up in both views, and page 1
					// is reloaded so the new comment shows.
					commentNum++;
					tvCommentNum.setText("最新评论 (" + commentNum + ")");
					btnPublishComment.setText(String.valueOf(commentNum));
					pageNo = 1;
					loadData(REQUEST_COMMENT_RESULT_HANDLE);
				} else {
					Tools.showInfo(context, "发送失败");
				}

			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Only the first key event of a back press sets the result and finishes; repeats fall
			// through to super.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.putExtra("commentNum", commentNum);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return super.onKeyDown(keyCode, event);
	}

}
