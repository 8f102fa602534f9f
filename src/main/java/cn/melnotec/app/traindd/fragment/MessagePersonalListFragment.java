/*
 * Shows a paged, pull-to-refresh list of the user's messages and lets the user mark one read,
 * delete it or reply to its sender with a private letter. Each of the four requests is sent with
 * xUtils HttpUtils and a MyHttpRequestCallBack that carries the handler and a what code. The
 * handler stores the reply map in a field and calls the matching result method, which updates the
 * shared message list and its adapter. Fields such as pageNo, isMore, index, myMessages and
 * messageId carry state from the user action that starts a request to the handler that finishes
 * it. The "type" argument decides which list is fetched, the adapter mode and the empty-view text.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.MyMessage;
import cn.melnotec.app.traindd.MyApplication;
import cn.melnotec.app.traindd.R;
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

/** 无限下拉
 * 
 *
 */
public class MessagePersonalListFragment extends BaseFragment {

	private static final String TAG = "MessagePersonalListFragment";
	/**
	 * What codes the handler switches on; each request passes one to MyHttpRequestCallBack so that
	 * its reply reaches the matching result method.
	 */
	public static final int REQUEST_MESSAGE_RESULT_HANDLE = 11;
	private static final int REQUEST_MESSAGE_DELETE_RESULT_HANDLE = 10;
	public static final int REQUEST_UNREADMESSAGE_RESULT_HANDLE = 12;
	private static final int REQUEST_SEND_PRIVATE_LETTER = 6;
	/**
	 * 1-based page sent by loadData(); reset to 1 on pull-down, raised by one on pull-up when
	 * isMore is set, and lowered again when a later page gets no reply.
	 */
	private int pageNo = 1;
	/**
	 * Set after each successful list load to whether the list still holds fewer items than the
	 * server's Total; pull-up only fetches another page while it is true.
	 */
	private boolean isMore = false;
	@ViewInject(R.id.lv_message_list)
	private PullToRefreshListView pullList;
	private ListView lvMessage;
	private MessageListViewAdapter myMessage;
	/**
	 * Backing list for the adapter: cleared when a page-1 reply arrives, appended on every page,
	 * and edited in place by the read and delete results.
	 */
	private List<MyMessage> message;
	private EditText etContent;
	private String type;
	private Map<String, Object> messageResult;
	private Map<String, Object> messageMyDeleteResult;
	private int total;
	private Map<String, Object> unReadMessageResult;
	private Map<String, Object> privateLetterResult;
	/**
	 * Chosen on item click from the message's createid and read by loadData(int) to pick the
	 * update operation.
	 */
	private int opttype;
	/**
	 * Position of the clicked row, kept so unReadMessageResultHandle can mark that row read when
	 * the reply arrives.
	 */
	private int index;
	/**
	 * Stops the reply dialog's confirm button from sending twice; cleared on cancel, on empty
	 * input and when the send reply is handled.
	 */
	private boolean operationLimit = false;
	private MyMessage myMessages; //我的消息列表对应的一条消息
	private String messageId; //删除数据传递的id
	private ListViewEmptyUtils listViewEmptyUtils;

	/**
	 * Created with no looper, so it runs on the looper of the thread that builds the fragment.
	 * Each case stores msg.obj (a map, or null when there was no result) in a field, then calls a
	 * method that reads that field.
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
				// Sent after list replies and when there is nothing more to load; it only ends the
				// pull-to-refresh animation.
				case 104:
					pullList.onRefreshComplete();
					break;
				case REQUEST_UNREADMESSAGE_RESULT_HANDLE:
					unReadMessageResult = (Map<String, Object>) msg.obj;
					if (unReadMessageResult != null) {
						LogUtil.i(TAG, unReadMessageResult.toString());
					}
					unReadMessageResultHandle();
					break;
				case REQUEST_SEND_PRIVATE_LETTER:
					privateLetterResult = (Map<String, Object>) msg.obj;
					if (privateLetterResult != null) {
						LogUtil.i(TAG, "privateLetterResult:"
								+ privateLetterResult.toString());
					}
					privateLetterResultHandle();
					break;
				case REQUEST_MESSAGE_DELETE_RESULT_HANDLE: //删除消息
					messageMyDeleteResult = (Map<String, Object>) msg.obj;
					if (messageMyDeleteResult != null) {
						LogUtil.i(TAG, messageMyDeleteResult.toString());
					}
					deleteResultHandle();
					break;
					
				}
			} catch (Exception e) {
				// A bad cast or missing key in any reply ends up here instead of being thrown out
				// of the message loop.
				ExceptionUtil.handle(e);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_message_list,
					container, false);
			// setData reads pullList and builds the adapter that addListeners then attaches to, so
			// these three calls must stay in this order.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			lvMessage = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context,pullList);
			Bundle bundle = getArguments();
			if (bundle != null && bundle.containsKey("type")) {
				type = bundle.getString("type");
			}

			// 加载数据
			loadData();

			message = new ArrayList<MyMessage>();
			// "myinformation" selects the adapter's true mode; the same test chooses opttype 2 or
			// 4 in loadData() and the empty-view text.
			if ("myinformation".equals(type)) {
				myMessage = new MessageListViewAdapter(context, message, true);
			} else {
				myMessage = new MessageListViewAdapter(context, message, false);
			}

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
			myMessage
					.setItemClickListener(new MessageListViewAdapter.ItemClickListener() {

						@Override
						public void replyClick(int position) {
							createAlertDialog(myMessage.getItem(position));
							openkeybord();
						}

						@Override
						public void deleteClick(int position) {
							myMessages = myMessage.getItem(position);
							messageId = myMessages.getMessageid();
							createAlterDialog();
							
						}
					});

			lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					index = position;
					// Only unread rows (status "0") send a request; createid "0" gives opttype 0
					// (mark read) and any other createid gives 1.
					if ("0".equals(message.get(position).getStatus())) {
						if ("0".equals(message.get(index).getCreateid())) {
							opttype = 0;
						} else {
							opttype = 1;
						}
						loadData(position);
					}

				}
			});

			// Pull-down starts again from page 1; pull-up asks for the next page only while isMore
			// holds, otherwise it shows no_more and sends 104 so the spinner stops.
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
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
	 * 提示删除对话框
	 */
	protected void createAlterDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced with the custom exitdialog
		// layout, whose views are then looked up from the window.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exitdialog);
		
		TextView tvExitTitle = (TextView) window.findViewById(R.id.tv_exit_title);
		tvExitTitle.setText("删除");
		
		TextView tvExitMessage = (TextView) window.findViewById(R.id.tv_exit_message);
		tvExitMessage.setText("确定要删除吗？");
		
		Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then sends the delete for the messageId that deleteClick
				// stored.
				dlg.dismiss();
				deleteData();
			}
		});
		
		Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	
	//行删除数据
	protected void deleteData() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(500);
		RequestParams params = RequestUtils.getRequestParams();
		// Deletes by sid = messageId; the reply returns as REQUEST_MESSAGE_DELETE_RESULT_HANDLE
		// and deleteResultHandle removes the row.
		params.addQueryStringParameter("opttype", "1"); // 用户请求操作类型：0标为已读，1删除
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("sid", messageId);
		LogUtil.i("MessagePersonalListFragment", "params---" + params);
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "members/updateSystemMessage.do",
				params,
				new MyHttpRequestCallBack(handler,REQUEST_MESSAGE_DELETE_RESULT_HANDLE));
	}
	
	/**
	 * @Description: 加载数据
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// xUtils caches GET replies for the given number of milliseconds, here 1000.
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			// opttype 2 asks for the "myinformation" list, 4 for the other list.
			if ("myinformation".equals(type)) {
				params.addQueryStringParameter("opttype", "2"); // 用户请求操作类型
			} else {
				params.addQueryStringParameter("opttype", "4");
			}
			params.addQueryStringParameter("ucode", biz.getUcode());// 用户code

			params.addQueryStringParameter(new BasicNameValuePair("pageNo",
					pageNo + "")); // 默认开第一页
			// Fixed page size of 20: with Total 45, pages 1, 2 and 3 hold 20, 20 and 5 rows.
			params.addQueryStringParameter(new BasicNameValuePair("pageRows",
					"20"));

			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "members/findMemberMessageList.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_MESSAGE_RESULT_HANDLE));

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * @Description: 加载数据
	 */
	private void loadData(int position) {
		try {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(500);
			RequestParams params = RequestUtils.getRequestParams();
			if (opttype == 0) {
				params.addQueryStringParameter("opttype", "0"); // 用户请求操作类型：0标为已读，1删除
			} else {
				params.addQueryStringParameter("opttype", "1");
			}
			// The message id is read from the row at the clicked position when the request is
			// built.
			params.addQueryStringParameter("sid", message.get(position)
					.getMessageid());

			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.baseUrl + "members/updateSystemMessage.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_UNREADMESSAGE_RESULT_HANDLE));

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * @Description:发送私信
	 */
	private void loadData(String ucode, String content) {
		try {
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(500);
			RequestParams params = RequestUtils.getRequestParams();
			http.configCurrentHttpCacheExpiry(1000);
			// POST body: sender ucode from biz, receiver ucode from the replied message, the typed
			// content, fromapp "1" and opttype "0".
			params.addBodyParameter("sucode", biz.getUcode());
			params.addBodyParameter("rucode", ucode);
			params.addBodyParameter("content", content);
			params.addBodyParameter("fromapp", "1");
			params.addBodyParameter("opttype", "0");

			http.send(HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "members/sendMemberMessage.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_SEND_PRIVATE_LETTER));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * @Description: 创建回复对话框
	 */
	private void createAlertDialog(final MyMessage message) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The dialog stays open on outside touches, so only the two buttons close it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();

		Window window = dlg.getWindow();
		// 允许窗口获取焦点并弹出输入法
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setContentView(R.layout.popupwindow_privateletter);

		TextView tvTitle = (TextView) window
				.findViewById(R.id.tv_popupwindow_title);
		// The title names the sender of the message being answered.
		tvTitle.setText("回复" + message.getNickname() + ":");
		etContent = (EditText) window
				.findViewById(R.id.et_popupwindow_content);
		etContent.setFocusable(true);

		Button btnCancel = (Button) window
				.findViewById(R.id.btn_popupwindow_cancel);
		Button btnConfirm = (Button) window
				.findViewById(R.id.btn_popupwindow_operate);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				operationLimit = false;
				dlg.dismiss();

			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the input check; empty input clears it again so the user
				// can retry, while a send leaves it set until privateLetterResultHandle runs.
				if (!operationLimit) {
					operationLimit = true;
					if (StringUtils.isEmpty(etContent.getText().toString())) {
						operationLimit = false;
						Tools.showInfo(context, "请输入要发送的内容");
					} else {
						dlg.dismiss();
						loadData(message.getUcode(), etContent.getText()
								.toString()); // 请求网络
					}
				}
			}
		});
	}

	/**
	 * @Description: 消息返回结果处理
	 */
	protected void commentResultHandle() {
		try {
			// Sent first so the refresh animation stops whatever the result.
			handler.sendEmptyMessage(104);
			if (messageResult != null && !"".equals(messageResult)) {
				// Code "1" means success; data then holds "Total" and "Rows".
				if ("1".equals(messageResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) messageResult
							.get("data");
					// A page-1 reply replaces the list and later pages append; example: Total 45
					// gives 20 rows and isMore true after page 1, and 45 rows and isMore false
					// after page 3.
					if (pageNo == 1 && message != null && message.size() > 0) {
						message.clear();
					}
					total = StringUtils.toInt(data.get("Total"));
					// A Total of 0 shows the empty view, with text chosen by type.
					if (total == 0) {

						if ("myinformation".equals(type)) {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_message_no,
									R.drawable.no_data);
						} else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.bussiness_no_message,
									R.drawable.no_data);
						}
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data
							.get("Rows");
					// Each row map becomes a MyMessage; the server's "id" key is stored as
					// messageid, which later identifies the row in read and delete requests.
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						MyMessage mymessage = new MyMessage();
						mymessage.setIcon(StringUtils.toString(map
								.get("icon")));
						mymessage.setCreateid(StringUtils.toString(map
								.get("createid")));
						mymessage.setNickname(StringUtils.toString(map
								.get("nickname")));
						mymessage.setMessageid(StringUtils.toString(map
								.get("id")));
						mymessage.setContent(StringUtils.toString(map
								.get("content")));
						mymessage.setCreateTime(StringUtils.toString(map
								.get("createtime")));
						mymessage.setStatus(StringUtils.toString(map
								.get("status")));
						mymessage.setUcode(StringUtils.toString(map
								.get("ucode")));

						message.add(mymessage);
					}
					LogUtil.i(TAG, "当前页数据条数：" + message.size());
					//加载更多控件
					if (message.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					myMessage.updateData(message);
				} else {
					Tools.showInfo(context, "加载消息失败");
				}
			} else {
				// A null reply is treated as a network failure and shows the no_network image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				// The failed page is not kept, so the next pull-up asks for it again.
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * @Description: 未读消息返回结果处理
	 */
	private void unReadMessageResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (unReadMessageResult != null && !"".equals(unReadMessageResult)) {
				// On code "1" with data "true", the row at index is set to status "1" locally and
				// the app-wide unread count is lowered by one, never below 0.
				if ("1".equals(unReadMessageResult.get("code"))) {
					String data = StringUtils.toString(unReadMessageResult
							.get("data"));
					if ("true".equals(data)) {
						int unreadMessage = MyApplication.getInstance()
								.getUnreadMessage();
						message.get(index).setStatus("1");
						myMessage.updateData(message);
						if (unreadMessage > 0) {
							MyApplication.getInstance().setUnreadMessage(
									unreadMessage - 1);
						}
					} else {
						LogUtil.i(TAG, "faild");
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
	 * @Description: 发送私信返回结果处理
	 */
	private void privateLetterResultHandle() {
		try {
			// Cleared first so the reply button works again whatever the result, including a null
			// reply.
			operationLimit = false;
			if (privateLetterResult != null && !"".equals(privateLetterResult)) {
				if ("1".equals(privateLetterResult.get("code"))) {
					Tools.showInfo(context, "发送成功");
					etContent.getText().clear();
				} else {
					String errorCode = String.valueOf(privateLetterResult
							.get("data"));
					// Error data "109" clears the input without a failure message; any other error
					// shows 发送失败.
					if ("109".equals(errorCode)) {
						etContent.getText().clear();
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
	 * 更新删除的数据
	 */
	protected void deleteResultHandle() {
		// Stops the refresh animation, then on code "1" removes the item saved by deleteClick and
		// shows "没有数据" once the list is empty.
		pullList.onRefreshComplete();
		if (messageMyDeleteResult != null && !"".equals(messageMyDeleteResult)) {
			if ("1".equals(messageMyDeleteResult.get("code"))) {
				message.remove(myMessages);
				myMessage.updateData(message);
				
				if (message.size()<=0) {
					listViewEmptyUtils.setEmptyTextAndImage("没有数据", R.drawable.no_data);
				}
			}
		}
		
	}
}
