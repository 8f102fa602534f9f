/*
 * Shows a paged, pull-to-refresh list of topics for one category and lets the user delete a topic
 * or jump to another category. setData reads the launch Bundle, builds the adapter and requests
 * page 1; loadData and deleteData send GET requests whose callbacks carry the handler and a
 * message code, and the handler then hands the stored reply to topicResultHandler or
 * deleteResultHandle on the thread that created it. The paging state pageNo, total and isMore is
 * shared by the refresh listener, loadData and topicResultHandler. Clicking a category name starts
 * a new instance of this activity with that category's ccode.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentNewListViewAdapter;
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

/**
 * 分类帖子列表
 * 
 */
public class CategoryTopicListActivity extends BaseBackActivity {

	private static final String TAG = "CategoryTopicListActivity";

	/**
	 * Topic chosen in deleteClick; deleteResultHandle later removes this same object from
	 * topicList, so it must not change while a delete request is pending.
	 */
	private Topic topic;
	/**
	 * Message codes tying each HTTP callback to its branch in the handler: list replies and delete
	 * replies.
	 */
	public static final int REQUEST_EXPERIENCE_RESULT_HANDLE = 0x0B;
	public static final int REQUEST_USERTOPIC_DELETE_HANDLE = 0x1E;
	/**
	 * Last reply maps, stored by the handler and then read by the handler methods rather than
	 * passed to them as arguments.
	 */
	private Map<String, Object> topicResult;
	private Map<String, Object> deleteTopicResult;

	private TopicCommentNewListViewAdapter topicAdater;
	private List<Topic> topicList;
	/**
	 * 1-based page sent as pageNo; a reply handled while it is 1 replaces the list instead of
	 * appending to it.
	 */
	private int pageNo = 1;
	/**
	 * Total row count reported by the server; isMore is true while fewer topics are loaded than
	 * this.
	 */
	private int total;
	private boolean isMore = false;
	@ViewInject(R.id.lv_guest_list)
	private PullToRefreshListView pullList;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private ListView lvTopic;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Receives HTTP results; msg.obj is cast to a Map, and any exception, including a bad cast,
	 * goes to ExceptionUtil instead of ending the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_EXPERIENCE_RESULT_HANDLE:
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, topicResult.toString());
					}
					topicResultHandler();
					break;
				// Ends the pull-to-refresh animation; topicResultHandler sends it on every list
				// reply and the pull-up listener sends it when there are no more pages.
				case 104:
					pullList.onRefreshComplete();
					break;
				case REQUEST_USERTOPIC_DELETE_HANDLE:
					deleteTopicResult = (Map<String, Object>) msg.obj;
					if (deleteTopicResult != null) {
						LogUtil.i(TAG, deleteTopicResult.toString());
					}
					deleteResultHandle();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	private String categoryOneName;

	/**
	 * The order matters: setData creates lvTopic and topicAdater, which addListeners attaches
	 * listeners to, so calling addListeners first would throw and be swallowed by the catch.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_topic_category_list);
			init();
			setData();
			this.addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	};

	/**
	 * Reads the optional "initValues" Bundle: ids, ccode, and a display name that is taken from
	 * "title" when that is non-empty, otherwise from "categoryOneName".
	 */
	protected void setData() {
		try {
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				ids = StringUtils.toString(bundle.getString("ids"));
				if (bundle.containsKey("ccode")) {
					categoryccode = bundle.getString("ccode");
				}
				if (bundle.containsKey("categoryOneName")) {
					categoryOneName = bundle.getString("categoryOneName");
				}
				String title = StringUtils
						.toString(bundle.getString("title"));
				if (StringUtils.isNotEmpty(title)) {
					categoryOneName = title;
				}
			}
			this.lvTopic = pullList.getRefreshableView();
			this.listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			this.tvTitle.setText(categoryOneName);
			this.topicList = new ArrayList<Topic>();
			this.topicAdater = new TopicCommentNewListViewAdapter(context,
					topicList, true);
			this.lvTopic.setAdapter(topicAdater);
			// The request is asynchronous, so pageNo is still 1 when the reply is handled.
			// setRefreshing runs before addListeners, so no refresh listener exists yet to trigger
			// a second load.
			loadData();
			this.pullList.setRefreshing(false);
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private String ids;
	private String categoryccode;

	/**
	 * Requests one page of 20 rows for the current pageNo, categoryccode and optional ids; the
	 * reply comes back through the handler as REQUEST_EXPERIENCE_RESULT_HANDLE.
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// 设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		// ids is sent only when non-empty, while categoryccode is always added, even if it was
		// never set from the Bundle.
		if (StringUtils.isNotEmpty(ids)) {
			params.addQueryStringParameter("ids", ids);
		}
		params.addQueryStringParameter("pubtype", "0");
		params.addQueryStringParameter("order", "4");
		params.addQueryStringParameter("categoryccode", categoryccode);
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "raiders/findSearchRaidersList.do",
				params, new MyHttpRequestCallBack(handler,
						REQUEST_EXPERIENCE_RESULT_HANDLE));
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// position is used directly as an index into topicList, so it assumes the list view
			// adds no header rows before the topics.
			lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Topic topic = topicList.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("raidersid", topic.getId());
					bundle.putInt("position", position);
					CategoryTopicListActivity.this.enterPageForResult(
							TopicDetailActivity.class, bundle,
							4097);
				}
			});
			topicAdater
					.setCustomItemClickListener(new TopicCommentNewListViewAdapter.ItemClickListener() {

						@Override
						public void caiClick(int position) {
						}

						@Override
						public void zanClick(int position) {

						}

						@Override
						public void pingLunClick(int position) {
						}

						// Stores the topic and its id in fields and asks for confirmation; no
						// request is sent until the dialog's confirm button is pressed.
						@Override
						public void deleteClick(int position) {
							LogUtil.i(TAG, "delete----" + position);
							topic = topicAdater.getItem(position);
							rid = topic.getId();
							createAlertDialog();
						}

						// Opens the second-level category of this topic (index 1). Both the name
						// list and the code list must have at least two entries; otherwise the
						// click does nothing.
						@Override
						public void categoryTwoClick(String categoryTwoName,
								int position) {
							Topic topic = topicAdater.getItem(position);
							if (topic != null
									&& topic.getCatergoryNameList().size() >= 2
									&& topic.getCategoryccode().size() >= 2) {
								String categoryOneName = topic
										.getCatergoryNameList().get(1);
								String ccode = topic.getCategoryccode().get(1);
								Bundle bundle = new Bundle();
								bundle.putString("ccode", ccode);
								bundle.putString("categoryOneName",
										categoryOneName);
								CategoryTopicListActivity.this.enterPage(
										CategoryTopicListActivity.class,
										bundle);
							}
						}

						// Same as categoryTwoClick, but for index 2, so both lists need at least
						// three entries.
						@Override
						public void categoryThereClick(String categoryThreeName,
								int position) {
							Topic topic = topicAdater.getItem(position);
							if (topic != null
									&& topic.getCatergoryNameList().size() >= 3
									&& topic.getCategoryccode().size() >= 3) {
								String categoryOneName = topic
										.getCatergoryNameList().get(2);
								String ccode = topic.getCategoryccode().get(2);
								Bundle bundle = new Bundle();
								bundle.putString("ccode", ccode);
								bundle.putString("categoryOneName",
										categoryOneName);
								CategoryTopicListActivity.this.enterPage(
										CategoryTopicListActivity.class,
										bundle);
							}
						}

						// Same pattern for index 0; the ccode and categoryOneName keys match what
						// setData reads in the new activity.
						@Override
						public void categoryOneClick(String name,
								int position) {
							Topic topic = topicAdater.getItem(position);
							if (topic != null
									&& topic.getCatergoryNameList().size() >= 1
									&& topic.getCategoryccode().size() >= 1) {
								String categoryOneName = topic
										.getCatergoryNameList().get(0);
								String ccode = topic.getCategoryccode().get(0);
								Bundle bundle = new Bundle();
								bundle.putString("ccode", ccode);
								bundle.putString("categoryOneName",
										categoryOneName);
								CategoryTopicListActivity.this.enterPage(
										CategoryTopicListActivity.class,
										bundle);
							}
						}
					});
			// Pull-down goes back to page 1, so the next successful reply clears the list. Pull-up
			// loads the next page only while isMore is true.
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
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
						if (isMore) {
							// The page is advanced before the request. It is rolled back if the
							// request fails.
							pageNo = pageNo + 1;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is made on this path, so the refresh animation has to be
							// ended here by sending the message directly.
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
	 * The custom exitdialog layout is installed into the dialog window after show(), and its
	 * buttons are looked up in that window. Confirm dismisses the dialog and then sends the delete
	 * request.
	 */
	private void createAlertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.exitdialog);
		// 自定义标题内容
		((TextView) window.findViewById(R.id.tv_exit_title))
				.setText("删除");
		((TextView) window.findViewById(R.id.tv_exit_message))
				.setText("确定要删除吗？");
		Button btn_exit_confirm = (Button) window
				.findViewById(R.id.btn_exit_confirm);
		btn_exit_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				deleteData();

			}

		});
		Button btn_exit_cancel = (Button) window
				.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * Deletes the topic whose id deleteClick stored in rid; the reply is handled by
	 * deleteResultHandle through REQUEST_USERTOPIC_DELETE_HANDLE.
	 */
	protected void deleteData() {
		HttpUtils http = new HttpUtils();
		// 设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("rid", rid);
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "raiders/delRaiders.do",
				params, new MyHttpRequestCallBack(handler,
						REQUEST_USERTOPIC_DELETE_HANDLE));
	}

	private String rid;

	/**
	 * On code "1", removes the stored topic from the local list instead of reloading. A failed
	 * delete leaves the list unchanged without any message.
	 */
	protected void deleteResultHandle() {
		pullList.onRefreshComplete();
		if (deleteTopicResult != null && !"".equals(deleteTopicResult)) {
			if ("1".equals(deleteTopicResult.get("code"))) {
				topicList.remove(topic);
				topicAdater.updateData(topicList);
				// When the last topic is removed, the empty view shows the no_data image.
				if (topicList.size() <= 0) {
					this.listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
			}
		}
	}

	/**
	 * 解析帖子列表结果并刷新列表
	 */
	private void topicResultHandler() {
		// Parses a list reply into Topic objects. Code "1" with a "data" map holding "Total" and
		// "Rows" is success. Any other code, or a null reply, undoes the page increment made by
		// pull-up.
		try {
			// Sent first, so the refresh animation stops on every outcome, including the failure
			// branches.
			handler.sendEmptyMessage(104);
			if (topicResult != null && !"".equals(topicResult)) {
				if ("1".equals(topicResult.get("code"))) {
					if (pageNo == 1 && topicList != null) {
						topicList.clear();
					}
					Map<String, Object> map = (Map<String, Object>) topicResult
							.get("data");
					// A total of 0 only sets the no_data image; any rows are still processed and
					// the adapter is still updated.
					total = StringUtils.toInt(map.get("Total"));
					if (total == 0) {
						this.listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) map
							.get("Rows");
					// Each row becomes a new Topic appended to topicList, so later pages
					// accumulate after earlier ones.
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> mapTemp = rows.get(i);
						Topic topic = new Topic();
						topic.setIsTop(StringUtils.toString(mapTemp
								.get("istop")));
						topic.setIsComment(StringUtils.toString(mapTemp
								.get("isreview")));
						topic.setIsHot(StringUtils.toString(mapTemp
								.get("ishot")));
						topic.setCommentNum(StringUtils.toString(mapTemp
								.get("reviews")));
						topic.setBrowseNum(StringUtils.toString(mapTemp
								.get("browses")));

						topic.setIsAgree(StringUtils.toString(mapTemp
								.get("iszan")));
						topic.setAgreeNum(StringUtils.toString(mapTemp
								.get("zans")));

						topic.setIsCai(StringUtils.toString(mapTemp
								.get("iscai")));
						topic.setCaiNum(StringUtils.toString(mapTemp
								.get("cais")));

						topic.setId(StringUtils.toString(mapTemp.get("id")));
						topic.setContent(StringUtils.toString(mapTemp
								.get("content")));
						topic.setTitle(StringUtils.toString(mapTemp
								.get("title")));
						topic.setCatergoryNameList(StringUtils
								.splitByComma(StringUtils.toString(mapTemp
										.get("categorycname"))));
						topic.setCategoryccode(StringUtils
								.splitByComma(StringUtils.toString(mapTemp
										.get("categoryccode"))));
						topic.setUcode(StringUtils.toString(mapTemp
								.get("createucode")));
						// Topics in this list are marked not to show their category.
						topic.setShowCategoty(false);
						topic.setIsGuest(StringUtils.toString(mapTemp
								.get("isjb")));
						topicList.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					// Example: with a Total of 45, pages of 20 give 20 and then 40 topics, so
					// isMore stays true; after page 3 there are 45, so isMore becomes false.
					if (topicList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					topicAdater.updateData(topicList);
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// With no reply map, the page is rolled back the same way and the no_network image
				// is shown; loaded topics are left unchanged.
				if (pageNo > 1) {
					pageNo--;
				}
				this.listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
