/*
 * Lists comments written by the signed-in user or by another user, chosen by the intent's
 * "userid". initData redirects to login when no user is stored. Otherwise it sets the title,
 * starts MyCommentListLoader on the thread pool, then creates the list and adapter.
 * handleListResult converts response.data.Rows into CommentInfo objects with paired image lists.
 * It clears the list on page 1 and appends otherwise, and sets hasMore from data.Total. Toasts
 * report an empty list, a failed load or a failed request.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CommentListAdapter;
import cn.melnotec.app.traindd.model.CommentInfo;
import cn.melnotec.app.traindd.model.ImageItem;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的点评/TA的点评
 */
public class MyCommentListActivity extends BaseActivity {

	private Button backButton;
	private TextView titleText;
	PullToRefreshListView pullToRefreshView;
	private ListView listView;

	List<CommentInfo> commentList;
	CommentListAdapter adapter;
	String currentUserId;
	String targetUserId;
	Map<String, Object> response;

	/**
	 * Starts at 1 and is set to 1 again in initData; page 1 makes handleListResult replace the
	 * list.
	 */
	int pageNumber = 1;
	boolean hasMore = false;
	int totalCount;
	Handler handler = new MyCommentListHandler(this);

	/**
	 * Code "1" rebuilds or extends commentList and returns before the load-failed toast. Another
	 * code shows load_failed, and a null response shows request_failed. A Total of 0 shows the
	 * empty-list toast but still processes Rows and updates the adapter. hasMore compares items
	 * held with Total: 30 of 31 gives true.
	 */
	static void handleListResult(MyCommentListActivity activity) {
		try {
			// The spinner stops first, so it ends on every outcome, failures included.
			activity.pullToRefreshView.onRefreshComplete();
			if (activity.response != null && !"".equals(activity.response)) {
				if ("1".equals(activity.response.get("code"))) {
					Map data = (Map) activity.response.get("data");
					activity.totalCount = StringUtils.toInt(data.get("Total"));
					if (activity.totalCount == 0) {
						ToastUtils.show(activity.context, R.string.comment_list_empty);
					}
					if (activity.pageNumber == 1) {
						activity.commentList.clear();
					}
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map row = (Map) rows.get(i);
						CommentInfo comment = new CommentInfo();
						comment.setCourseid(StringUtils.toStr(row.get("courseid")));
						comment.setIsstar(StringUtils.toStr(row.get("isstar")));
						comment.setName(StringUtils.toStr(row.get("name")));
						comment.setContent(StringUtils.toStr(row.get("content")));
						comment.setCreatetime(StringUtils.toStr(row.get("createtime")));
						comment.setSumscore(StringUtils.toStr(row.get("sumscore")));
						comment.setIssignup(StringUtils.toStr(row.get("issignup")));
						comment.setType(StringUtils.toStr(row.get("type")));
						// icons and sicons are split from their strings and paired by index: icon
						// j goes with sicon j. Images are set only when the icons list is not
						// null.
						List<String> icons = StringUtils.toList(StringUtils.toStr(row.get("icons")));
						List<String> sicons = StringUtils.toList(StringUtils.toStr(row.get("sicons")));
						if (icons != null) {
							List<ImageItem> images = new ArrayList<>();
							for (int j = 0; j < icons.size(); j++) {
								ImageItem image = new ImageItem();
								image.setIcon(icons.get(j));
								image.setSicon(sicons.get(j));
								images.add(image);
							}
							comment.setImages(images);
						}
						activity.commentList.add(comment);
					}
					new StringBuilder("当前页数据条数：").append(activity.commentList.size());
					if (activity.commentList.size() < activity.totalCount) {
						activity.hasMore = true;
					} else {
						activity.hasMore = false;
					}
					activity.adapter.updateData(activity.commentList);
					// Returning here skips the load_failed toast below, which is meant for non-"1"
					// codes.
					return;
				}
				ToastUtils.show(activity.context, R.string.load_failed);
			} else {
				ToastUtils.show(activity.context, R.string.request_failed);
			}
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	final void loadCommentList() {
		ThreadPoolUtils
				.getThreadPool()
				.execute(
						new MyCommentListLoader(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected final void initViews() {
		try {
			backButton = (Button) findViewById(R.id.btn_back);
			titleText = (TextView) findViewById(R.id.title_text);
			pullToRefreshView = (PullToRefreshListView) findViewById(R.id.comment_listview);
			listView = pullToRefreshView.getRefreshableView();
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initData() {
		try {
			currentUserId = sessionManager.getUserId();
			// With no stored user id the page goes to login and builds no list, adapter or
			// request.
			if (StringUtils.isEmpty(currentUserId)) {
				navigateToLogin();
			} else {
				Bundle initedValue = getIntent().getBundleExtra("initValues");
				if (initedValue != null
						&& initedValue.containsKey("userid")) {
					targetUserId = initedValue.getString("userid");
				}
				if (currentUserId.equals(targetUserId)) {
					titleText.setText("我的点评");
				} else {
					titleText.setText("TA点评");
				}
				// The loader is started before commentList and the adapter are created on the next
				// lines.
				loadCommentList();
				commentList = new ArrayList<CommentInfo>();
				adapter = new CommentListAdapter(context, commentList);
				listView.setAdapter(adapter);
				pullToRefreshView.setRefreshing();
				pageNumber = 1;
			}
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initListeners() {
		backButton.setOnClickListener(new MyCommentBackListener(this));
		pullToRefreshView
				.setOnRefreshListener(new MyCommentRefreshListener(this));
		// Item clicks are handled by MyCommentItemClickListener, which is given this activity.
		listView.setOnItemClickListener(new MyCommentItemClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计页面结束
		StatService.onPageEnd(this, "我的点评列表页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计页面开始
		StatService.onPageStart(this, "我的点评列表页");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_backward_enter,
				R.anim.activity_backward_exit);
	}
}
