/*
 * Shows the signed-in user's messages in a pull-to-refresh list and lets a tapped message be
 * marked read. Loading and marking run as runnables on a shared thread pool, and their responses
 * are left in loadResult and actionResult. showMessages then reads loadResult and appends each
 * returned row to the shared messages list that the adapter displays. handleReadResult reads
 * actionResult, changes one entry's status and lowers the app-wide unread count. onCreate must run
 * initViews before initData, because initData binds the adapter to the list views found there.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.MessageAdapter;
import cn.melnotec.app.traindd.model.Message;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MymessageListActivity extends BaseActivity {

	PullToRefreshListView pullListView;

	private ListView listView;

	MessageAdapter messageAdapter;

	/**
	 * <P>
	 * 加载消息列表
	 * </p>
	 */
	final void loadMessages() {
		// The request runs off the UI thread, and its response is read later from loadResult by
		// showMessages.
		LoadMessagesRunnable loadMessagesRunnable = new LoadMessagesRunnable(this);
		ThreadPoolUtils.getExecutor().execute(loadMessagesRunnable);
	}

	/**
	 * 处理标记已读请求的结果
	 *
	 * @param activity 消息列表活动
	 */
	static void handleReadResult(MymessageListActivity activity) {
		try {
			// Message 102 goes to the handler before the response is examined, so it is sent
			// whatever the outcome, even when an exception follows.
			activity.handler.sendEmptyMessage(102);
			if(activity.actionResult != null && !"".equals(activity.actionResult)) {
				// Only a code of "1" together with data "true" counts as success; any other
				// non-null response changes nothing and shows no notice.
				if("1".equals(activity.actionResult.get("code")) && "true".equals(StringUtils.valueOf(activity.actionResult.get("data")))) {
					int count = MyApplication.getInstance().unreadMessageCount;
					// The row is found through the position field, not an argument, so that field
					// must still point at the message the request was about; status "1" marks it
					// read.
					activity.messages.get(activity.position).setStatus("1");
					activity.messageAdapter.setData(activity.messages);
					// The global unread count drops by one only while it is positive, so it never
					// goes below zero: 3 becomes 2, while 0 stays 0.
					if(count > 0) {
						MyApplication application = MyApplication.getInstance();
						count--;
						application.unreadMessageCount = count;
					}
				}
			} else {
				// A null response is treated as a network failure.
				ToastUtils.showToast(activity.context, R.string.net_workerror);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 提交标记已读请求
	 *
	 * @param activity 消息列表活动
	 * @param position 消息位置
	 */
	static void markMessageRead(MymessageListActivity activity, int position) {
		// Runs the mark-read request on the shared thread pool, away from the UI thread.
		MarkMessageReadRunnable markMessageReadRunnable = new MarkMessageReadRunnable(activity, position);
		ThreadPoolUtils.getExecutor().execute(markMessageReadRunnable);
	}

	private int total;

	List<Message> messages;

	boolean hasMore;

	/**
	 * Current page number, reset to 1 by initData.
	 */
	int page = 1;

	private Button backButton;

	Handler handler = new MessageHandler(this);

	/**
	 * Response of the last list request, read by showMessages, where null means the request
	 * failed.
	 */
	Map<String, Object> loadResult;

	/**
	 * Response of the last mark-read request, read by handleReadResult.
	 */
	Map<String, Object> actionResult;

	/**
	 * Optional "type" from the starting intent, which picks the page name sent to the statistics
	 * calls.
	 */
	String type;

	String userId;

	/**
	 * Index in messages of the entry being marked read.
	 */
	int position;

	int unusedCount;

	/**
	 * 初始化组件
	 */
	@Override
	protected final void initViews() {

		backButton = (Button) findViewById(R.id.back_button);
		pullListView = (PullToRefreshListView) findViewById(R.id.mymessagelist_listview);
		listView = pullListView.getRefreshableView();

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected final void initData() {

		userId = sessionManager.getUserId();
		// With no stored user id the login screen is opened and nothing is loaded, so messages and
		// the adapter stay unset.
		if(StringUtils.isEmpty(userId)) {
			navigateToLogin();

		} else {
			Bundle values = getIntent().getBundleExtra("initValues");
			if(values != null) {
				if(values.containsKey("type")) {
					type = values.getString("type");
				}
			}

			loadMessages();
			messages = new ArrayList<Message>();
			messageAdapter = new MessageAdapter(context, messages);
			listView.setAdapter(messageAdapter);
			pullListView.setRefreshing();
			page = 1;
		}

	}

	/**
	 * 初始化组件监听
	 */
	@Override
	protected final void initListeners() {

		backButton.setOnClickListener(new BackClickListener4(this));

		pullListView.setOnRefreshListener(new MessageRefreshListener(this));
		listView.setOnItemClickListener(new MessageItemClickListener(this));

	}

	/**
	 * 显示消息列表
	 */
	protected final void showMessages() {

		try {
			// The refresh indicator is stopped first, so the spinner ends in every branch,
			// including failures.
			pullListView.onRefreshComplete();
			if(loadResult == null || "".equals(loadResult)) {
				ToastUtils.showToast(context, R.string.net_workerror);
			} else {
				if("1".equals(loadResult.get("code"))) {
					Map<String, Object> dataMap = (Map<String, Object>) loadResult.get("data");
					total = StringUtils.toInt(dataMap.get("Total"));
					// A zero total only shows a notice; parsing still goes on over whatever Rows
					// holds.
					if(total == 0) {
						ToastUtils.showToast(context, "没有消息");
					}

					List<Map<String, Object>> rows = (List<Map<String, Object>>) dataMap.get("Rows");

					for(int i = 0; i < rows.size(); i++) {
						Map<String, Object> map = rows.get(i);

						Message message = new Message();
						message.setIcon(StringUtils.valueOf(map.get("icon")));
						message.setCreateId(StringUtils.valueOf(map.get("createid")));
						message.setNickname(StringUtils.valueOf(map.get("nickname")));
						message.setId(StringUtils.valueOf(map.get("id")));
						message.setContent(StringUtils.valueOf(map.get("content")));
						message.setCreateTime(StringUtils.valueOf(map.get("createtime")));
						message.setStatus(StringUtils.valueOf(map.get("status")));
						// Rows are appended rather than replacing earlier ones, so messages grows
						// across successive loads.
						messages.add(message);
					}

					new StringBuilder("当前页数据条数：").append(messages.size());
					// hasMore compares the number of messages held with the server total: with
					// Total 25, holding 10 gives true and holding 25 gives false.
					if(messages.size() < total) {
						hasMore = true;

					} else {
						hasMore = false;
					}

					messageAdapter.setData(messages);
				} else {
					ToastUtils.showToast(context, "加载消息失败");
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

	}

	/**
	 * 创建活动
	 *
	 * @param savedInstanceState 保存的实例状态
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mymessage_list);

		initViews();
		initData();

		initListeners();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.dynamic_fade_in, R.anim.dynamic_fade_out);
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Any type other than "myinformation", including none, reports the merchant-message page
		// name; onResume makes the same test, so the start and end names match.
		if("myinformation".equals(type)) {
			StatService.onPageEnd(this, "我的消息列表页");
		} else {
			StatService.onPageEnd(this, "我的商家消息列表页");
		}

	}

	/**
	 * 恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if("myinformation".equals(type)) {
			StatService.onPageStart(this, "我的消息列表页");
		} else {
			StatService.onPageStart(this, "我的商家消息列表页");
		}
	}

}
