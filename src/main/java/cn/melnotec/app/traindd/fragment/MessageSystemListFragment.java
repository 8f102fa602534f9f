/*
 * Shows a paged, pull-to-refresh list of the member's messages: either the "myinformation" kind or
 * the default kind, chosen by the "type" argument. setData reads that argument, sends the first
 * page request and binds the adapter. Every network reply comes back through the handler, which
 * uses the message code to pick the matching result method. Those methods share the message list,
 * pageNo, isMore and the tapped index with the click listeners. Tapping an unread row asks the
 * server to mark it read, and the delete button asks for confirmation before sending a delete
 * request to the same update endpoint.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.MyMessage;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.activity.ClubDetailActivity;
import cn.melnotec.app.traindd.activity.OffLineExperienceDetailActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.MessageListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 消息/我的信息
 * 
 */
public class MessageSystemListFragment extends BaseFragment {
	private static final String TAG = "MessageSystemListFragment";
	/** 加载消息记录 */
	public static final int REQUEST_MESSAGE_RESULT_HANDLE = 11;
	/**
	 * Handler code for the delete reply. The list reply uses 11, the mark-read reply uses 12, and
	 * 104 is posted locally to stop the refresh animation.
	 */
	public static final int REQUEST_MESSAGE_DELETE_RESULT_HANDLE = 10;
	public static final int REQUEST_UNREADMESSAGE_RESULT_HANDLE = 12;
	@ViewInject(R.id.lv_message_list)
	private PullToRefreshListView pullList;
	private MessageListViewAdapter myMessage;
	private ListView lvMessage;
	// 要显示的消息
	private List<MyMessage> message;
	/**
	 * Sent as pageNo. It is reset to 1 on pull-down and raised on pull-up. When a later page fails
	 * it is stepped back by one, so the next pull-up asks for the same page again.
	 */
	private int pageNo = 1;
	// 消息
	private Map<String, Object> messageResult;
	// 是否还有更多数据
	private boolean isMore = false;
	// 总数据条数
	private int total;
	/** 获取到的数据是否为空的文本显示 */
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Copied from the fragment arguments. "myinformation" loads with opttype 3 and lets a tap open
	 * the linked detail page. Any other value, including null, loads with opttype 5.
	 */
	private String type;
	/**
	 * Set in deleteClick together with messageMyMessage. It is sent as sid by the delete request.
	 */
	private String messageId;
	private Map<String, Object> deleteMessageResult;
	// 点击当前消息的位置
	private int index;
	/**
	 * The exact row instance returned by the adapter in deleteClick. It is removed by reference
	 * once the server confirms the delete.
	 */
	private MyMessage messageMyMessage;
	/**
	 * Either 0 or 1, and sent as opttype by both the mark-read and the delete requests. It is set
	 * only when an unread row is tapped, so a delete reuses whatever value the last such tap left.
	 */
	private int opttype;
	private Map<String, Object> unReadMessageResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_message_list, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	/**
	 * 删除记录的结果处理
	 */
	protected void deleteResultHandle() {

		// Stops the spinner first. The row is removed only when the reply code is "1". An emptied
		// list then shows the no-data text and image.
		pullList.onRefreshComplete();
		if (deleteMessageResult != null && !"".equals(deleteMessageResult)) {
			if ("1".equals(deleteMessageResult.get("code"))) {
				// 删除后刷新列表
				message.remove(messageMyMessage);
				myMessage.updateData(message);
				if (message.size() <= 0) {
					listViewEmptyUtils.setEmptyTextAndImage("没有数据", R.drawable.no_data);
				}
			}
		}

	}

	@Override
	protected void setData() {
		try {
			lvMessage = pullList.getRefreshableView();
			// 设置无数据时的文本
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
			}
			// loadData only sends the request. The list and adapter below are created right after
			// it, and commentResultHandle appends into this list, so the list must exist before
			// the reply is handled.
			loadData();
			message = new ArrayList<MyMessage>();
			myMessage = new MessageListViewAdapter(context, message, false);
			lvMessage.setAdapter(myMessage);
			pullList.setRefreshing(false);
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void addListeners() {
		try {
			// 执行接口
			myMessage.setItemClickListener(new MessageListViewAdapter.ItemClickListener() {

				@Override
				public void deleteClick(int position) {
					// The adapter's item at this position is kept so the confirmed delete can
					// remove that same object later.
					messageMyMessage = myMessage.getItem(position);
					messageId = messageMyMessage.getMessageid();
					createAlertDialog();
				}

				@Override
				public void replyClick(int position) {

				}
			});
			lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Overwritten on every tap, so the mark-read reply updates whichever position
					// was tapped last.
					index = position;
					// Only rows with status "0" are sent to be marked. A successful reply sets the
					// status to "1", so later taps on that row skip this request. Row opttype "3"
					// or "5" maps to 0, and anything else maps to 1.
					if ("0".equals(message.get(position).getStatus())) {
						MyMessage ms = message.get(index);
						if ("3".equals(ms.getOpttype()) || "5".equals(ms.getOpttype())) {
							opttype = 0;
						} else {
							opttype = 1;
						}
						lodeData(position);
					}

					// Navigation happens only for "myinformation" and runs whether or not a read
					// request was sent. The objtype decides the target: 1 opens club detail, 2 to
					// 4 open activity detail, 5 opens offline experience, and 6 opens a topic.
					// Other values open nothing.
					if ("myinformation".equals(type)) {
						String objtype = myMessage.getItem(position).getObjtype();
						String objid = myMessage.getItem(position).getObjid();
						if ("1".equals(objtype)) {// 进入团详情
							Club club = new Club();
							club.setClubId(objid);
							Bundle bundle = new Bundle();
							bundle.putInt("page", 0);
							bundle.putSerializable("clubInfo", club);
							enterPage(ClubDetailActivity.class, bundle);
						} else if ("2".equals(objtype) || "3".equals(objtype) || "4".equals(objtype)) {// 进到活动详情
							Bundle bundle = new Bundle();
							bundle.putString("courseid", objid);
							enterPage(ActivityDetailActivity.class, bundle);
						} else if ("5".equals(objtype)) {// 进入线下体验详情
							Bundle bundle = new Bundle();
							bundle.putString("courseid", objid);
							bundle.putInt("position", 1);
							enterPage(OffLineExperienceDetailActivity.class, bundle);
						} else if ("6".equals(objtype)) {// 进入话题详情
							Bundle bundle = new Bundle();
							bundle.putString("raidersid", objid);
							bundle.putInt("frompage", 1);
							enterPage(TopicDetailActivity.class, bundle);
						}
					}

				}
			});
			// 下拉
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// 刷新
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore comes from the last successful load. When it is false, no request
						// is made and 104 is posted so the pull-up spinner stops.
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// 取消刷新状态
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
	 * 弹出dialog
	 */
	protected void createAlertDialog() {
		// The dialog is shown first and its window content is then replaced with the custom
		// layout. That is why the title, text and buttons are looked up from the window.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exitdialog);
		TextView title = (TextView) window.findViewById(R.id.tv_exit_title);
		title.setText("删除");
		TextView message = (TextView) window.findViewById(R.id.tv_exit_message);
		message.setText("确定要删除吗？");
		Button btn_exit_confirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btn_exit_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only this confirm button sends the delete request. Cancel just closes the
				// dialog.
				dlg.dismiss();
				// 删除请求数据
				deleteData();
			}
		});
		Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 删除请求数据
	 */
	protected void deleteData() {
		// 删除记录接口
		HttpUtils http = new HttpUtils();
		// Sets the response cache expiry, in milliseconds, for this HttpUtils instance.
		http.configCurrentHttpCacheExpiry(500);
		RequestParams params = RequestUtils.getRequestParams();
		if (opttype == 0) {
			// 除了约跑和加入俱乐部消息，消息/我的寻伴
			params.addQueryStringParameter("opttype", "0");
		} else {
			// 约跑和加入俱乐部消息,不是"消息/我的寻伴"
			params.addQueryStringParameter("opttype", "1");
		}
		// Uses the same endpoint and sid as the mark-read request in lodeData. The extra type=1
		// parameter is what this request adds.
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("sid", messageId);
		LogUtil.i(TAG, "params---" + params);
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/updateSystemMessage.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_MESSAGE_DELETE_RESULT_HANDLE));
	}

	private void loadData() {
		try {
			// 加载消息列表
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			if ("myinformation".equals(type)) {
				// 我的寻伴
				params.addQueryStringParameter("opttype", "3");
			} else {
				params.addQueryStringParameter("opttype", "5");
				// 消息
			}
			// The ucode comes from biz, which is inherited from the base class. Each page asks for
			// a fixed 20 rows.
			params.addQueryStringParameter("ucode", biz.getUcode());
			params.addQueryStringParameter(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			params.addQueryStringParameter(new BasicNameValuePair("pageRows", String.valueOf(20)));
			LogUtil.i(TAG, "pa-------" + params);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberMessageList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_MESSAGE_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	private void lodeData(int position) {
		try {
			// 标记消息已读
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(500);
			RequestParams params = RequestUtils.getRequestParams();

			if (opttype == 0) {
				// 除了约跑和加入俱乐部消息，消息/我的寻伴
				params.addQueryStringParameter("opttype", "0");
			} else {
				// 约跑和加入俱乐部消息,不是"消息/我的寻伴"
				params.addQueryStringParameter("opttype", "1");
			}
			// The sid is taken from the tapped row, and the reply returns through the handler with
			// code 12.
			params.addQueryStringParameter("sid", message.get(position).getMessageid());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/updateSystemMessage.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_UNREADMESSAGE_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 评论、消息结果处理
	 */
	protected void commentResultHandle() {
		try {
			// 消除刷新样式
			handler.sendEmptyMessage(104);
			// A null reply is treated as no network. The list keeps its rows, and a failed later
			// page steps pageNo back.
			if (messageResult == null || "".equals(messageResult)) {
				// 没有网络
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}
			if ("1".equals(messageResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) messageResult.get("data");
				// Page 1 replaces the list contents, while later pages append to it.
				if (pageNo == 1) {
					if (message != null && message.size() > 0) {
						message.clear();
					}
				}
				// Total is the server's full count across all pages, not the size of this page.
				total = StringUtils.toInt(data.get("Total"));
				// 设置无数据时的文本
				if (total == 0) {
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
				for (int i = 0; i < list.size(); i++) {
					// 取出json中的单条数据
					Map<String, Object> item = list.get(i);
					MyMessage mymessage = new MyMessage();
					mymessage.setIcon(StringUtils.toString(item.get("icon")));
					mymessage.setCreateid(StringUtils.toString(item.get("createid")));// 评论人id
					mymessage.setNickname(StringUtils.toString(item.get("nickname")));
					mymessage.setMessageid(StringUtils.toString(item.get("id")));
					mymessage.setContent(StringUtils.toString(item.get("content")));
					// 消息日期
					mymessage.setCreateTime(StringUtils.toString(item.get("createtime")));
					mymessage.setStatus(StringUtils.toString(item.get("status")));
					mymessage.setUcode(StringUtils.toString(item.get("ucode")));
					mymessage.setObjid(StringUtils.toString(item.get("objid")));
					mymessage.setObjtype(StringUtils.toString(item.get("objtype")));
					// Each row's opttype is fixed by the fragment type, not read from the reply.
					String optType;
					if ("myinformation".equals(type)) {
						optType = "3";
					} else {
						optType = "5";
					}
					mymessage.setOpttype(optType);
					// 添加到集合中
					message.add(mymessage);
				}
				LogUtil.i(TAG, "当前页数据条数：" + message.size());
				// For example, with total 45, pages 1 and 2 give 40 rows, so isMore is true. Page
				// 3 adds 5 rows, and 45 is not below 45, so isMore becomes false.
				if (message.size() < total) {
					isMore = true;
				} else {
					isMore = false;
				}
				myMessage.updateData(message);
			} else {
				Tools.showInfo(context, "加载消息失败");
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds the
	 * fragment. Each reply case stores msg.obj in its field and then calls the matching result
	 * method, which reads that field.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_MESSAGE_RESULT_HANDLE:
					messageResult = (Map<String, Object>) msg.obj;
					if (messageResult != null) {
						LogUtil.i(TAG, messageResult.toString());
					}
					commentResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				case REQUEST_MESSAGE_DELETE_RESULT_HANDLE:
					deleteMessageResult = (Map<String, Object>) msg.obj;
					if (deleteMessageResult != null) {
						LogUtil.i(TAG, deleteMessageResult.toString());
					}
					deleteResultHandle();
					break;
				case REQUEST_UNREADMESSAGE_RESULT_HANDLE:
					unReadMessageResult = (Map<String, Object>) msg.obj;
					if (unReadMessageResult != null) {
						LogUtil.i(TAG, unReadMessageResult.toString());
					}
					unReadMessageResultHandle();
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
	 * 标记已读结果处理
	 */
	private void unReadMessageResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (unReadMessageResult == null || "".equals(unReadMessageResult)) {
				// 没有网络
				Tools.showInfo(context, R.string.network_not_work);
				return;
			}
			// Success needs both code "1" and data "true". Only then is the tapped row set to
			// status "1" and the app-wide unread counter lowered by one. The counter is never
			// taken below zero.
			if ("1".equals(unReadMessageResult.get("code"))) {
				String data = StringUtils.toString(unReadMessageResult.get("data"));
				if ("true".equals(data)) {
					// 总的未读消息
					int messageNum = MyApplication.getInstance().getUnreadMessage();
					message.get(index).setStatus("1");
					myMessage.updateData(message);
					if (messageNum > 0) {
						MyApplication.getInstance().setUnreadMessage(messageNum - 1);
					}
				} else {
					LogUtil.i(TAG, "faild");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
