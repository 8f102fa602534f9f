/*
 * Lists teachers from the server, filtered by a label chosen from the teacher_select string array,
 * with pull-down reload and pull-up paging of 20 rows. A row button follows or unfollows that
 * teacher. Every network call goes through loadData, and its request flag comes back as msg.what
 * on the shared handler, which passes the result to fansResultHandle for the list or
 * commentZanResultHandle for a follow toggle. Paging state is kept in pageNo, total and isMore.
 * Any change of filter or follow state resets pageNo to 1, so the next list response replaces the
 * rows instead of appending to them.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicTeacherNotationListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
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
 * 关注导师展示页面(我关注页面)
 * 
 */
public class TeacherNotationActivity extends BaseBackActivity {

	protected static final String TAG = "TeacherNotationActivity";

	@ViewInject(R.id.fl_loading)
	private View flLoading;

	@ViewInject(R.id.lv_common_list)
	private PullToRefreshListView pullList;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	/**
	 * Last raw list response; fansResultHandle reads its code and data entries.
	 */
	private Map<String, Object> fansResult;
	private List<Topic> topicLists;
	private TopicTeacherNotationListViewAdapter fansAdapter;
	private ListViewEmptyUtils listViewEmptyUtils;
	/**
	 * Row whose follow state is being toggled; it is set together with mPosition before the
	 * request, so the response can patch that same list entry.
	 */
	private Topic topic;
	private int frompage;
	private String sendUcode;
	/**
	 * One-based page sent as pageNo; when it is 1, the next list response clears topicLists before
	 * adding rows.
	 */
	private int pageNo = 1;
	private int total;
	private Map<String, Object> commentZanResult;
	private int mPosition;
	private String[] array;
	private Map<String, Object> selectResult;
	/**
	 * Label sent as the labels body field; an empty value or "全部" asks for all teachers.
	 */
	private String keyword;
	public static final int REQUEST_TEACHER_RESULT_HANDLE = 11;
	private static final int REQUEST_NOTATION_RESULT_HANDLE = 10;
	private static final int REQUEST_SELECT_RESULT_HANDLE = 12;
	private ListView lvfans;
	/**
	 * True while fewer rows are loaded than the server's Total, so a pull-up may fetch another
	 * page.
	 */
	private boolean isMore = false;
	private boolean isNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		init();
		setData();
		addListeners();
	}

	@Override
	protected void setData() {
		try {
			array = context.getResources().getStringArray(R.array.teacher_select);
			// The first label starts as the active filter; when it is "全部" the filter is emptied
			// so no label is sent.
			keyword = array[0];
			if ("全部".equals(array[0])) {
				keyword = "";
			}
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_setting);
			lvfans = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

			Bundle bdl = this.getIntent().getBundleExtra("initValues");
			if (bdl != null) {
				if (bdl.containsKey("ucode")) {
					this.sendUcode = bdl.getString("ucode");
				}
				if (bdl.containsKey("frompage")) {
					this.frompage = bdl.getInt("frompage");
				}
			}
			tvTitle.setText("关注导师");
			topicLists = new ArrayList<Topic>();
			fansAdapter = new TopicTeacherNotationListViewAdapter(context, topicLists);
			lvfans.setAdapter(fansAdapter);
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData(REQUEST_TEACHER_RESULT_HANDLE);
			// The loading overlay stays up until fansResultHandle hides it when the first list
			// response arrives.
			flLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			/**
			 * 标题右Button的监听
			 */
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showActionSetting();

				}
			});
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			lvfans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Topic topic = fansAdapter.getItem(position);
					String ucode = topic.getUcode();
					Bundle bundle = new Bundle();
					bundle.putString("ucode", ucode);
					// Opens the teacher's profile with request code 4097; onActivityResult reloads
					// page 1 when that page returns result code 4097.
					enterPageForResult(HisCenterActivity.class, bundle, 4097);
				}
			});
			fansAdapter.setCustomItemClickListener(new TopicTeacherNotationListViewAdapter.ItemClickListener() {

				public void notation(int position) {
					Topic topic = topicLists.get(position);

					// Position and row are stored in fields because the toggle response arrives
					// later on the handler and needs them to update the right entry.
					mPosition = position;
					TeacherNotationActivity.this.topic = fansAdapter.getItem(position);
					loadData(REQUEST_NOTATION_RESULT_HANDLE);
				}
			});
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Pull-down always restarts at page 1, so the response replaces the list.
						pageNo = 1;
						loadData(REQUEST_TEACHER_RESULT_HANDLE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Pull-up fetches the next page only while isMore holds; otherwise message
						// 104 is sent so the refresh indicator is closed, since no response will
						// arrive to close it.
						if (isMore) {
							pageNo++;
							loadData(REQUEST_TEACHER_RESULT_HANDLE);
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
	 * 
	 * @description 显示设置标签选项
	 */
	protected void showActionSetting() {
		context.setTheme(R.style.ActionSheetStyleIOS7);
		// Buttons 0 to 4 map to array[0] to array[4], so the teacher_select array must hold at
		// least five entries or building the sheet throws.
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2], array[3], array[4]).setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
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
						case 3:
							report(array[3]);
							break;
						case 4:
							report(array[4]);
							break;
						}

					}

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}
				}).show();
	}

	private void report(String content) {
		keyword = content;
		// a new filter starts again from the first page
		pageNo = 1;
		loadData(REQUEST_TEACHER_RESULT_HANDLE);
	}

	/**
	 * 请求加载数据
	 */
	private void loadData(int requestFlag) {
		// A new HttpUtils is made per call, with a 2000 ms cache expiry set on it.
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(2000);
		RequestParams params;
		switch (requestFlag) {
		/**
		 * 关注老师或 取消关注老师
		 */
		case REQUEST_NOTATION_RESULT_HANDLE:
			// The toggle request sends the logged-in user's ucode and the selected teacher's id as
			// objid, with fixed objtype "2" and fromapp "1"; topic must already be set by the
			// notation callback.
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("ucode", biz.getUcode());
			params.addQueryStringParameter("objtype", "2");
			params.addQueryStringParameter("fromapp", "1");
			params.addQueryStringParameter("objid", topic.getId());
			utils.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_TEACHENOTATION, params,
					new MyHttpRequestCallBack(handler, REQUEST_NOTATION_RESULT_HANDLE));
			break;

		/**
		 * 老师列表
		 */
		case REQUEST_TEACHER_RESULT_HANDLE:
			// Requests a page of 20 teachers; ucode is added only when the current user has one,
			// and labels goes in the POST body.
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("pageRows", String.valueOf(20));
			if (!StringUtils.isEmpty(biz.getUcode())) {
				params.addQueryStringParameter("ucode", biz.getUcode());
			}
			// "全部" is sent as an empty label, so choosing it from the sheet lists all teachers.
			if("全部".equals(keyword)){
				params.addBodyParameter("labels","");
			}else{
				params.addBodyParameter("labels",keyword);
			}
			utils.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_TEACHERLIST, params,
					new MyHttpRequestCallBack(handler, REQUEST_TEACHER_RESULT_HANDLE));
			break;
		default:
			break;
		}

	}

	/**
	 * The flag each loadData call gives to MyHttpRequestCallBack is matched here as msg.what;
	 * msg.obj is cast to the response map and may be null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				/**
				 * 关注或取消关注
				 */
				case REQUEST_NOTATION_RESULT_HANDLE:
					commentZanResult = (Map<String, Object>) msg.obj;
					if (commentZanResult != null)
						LogUtil.i(TAG, commentZanResult.toString());
					commentZanResultHandle();
					break;
				/**
				 * 教师列表
				 */
				case REQUEST_TEACHER_RESULT_HANDLE:
					fansResult = (Map<String, Object>) msg.obj;
					if (fansResult != null)
						LogUtil.i(TAG, fansResult.toString());
					fansResultHandle();
					break;

				// Only closes the pull-to-refresh indicator.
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

	private void commentZanResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (commentZanResult != null && !"".equals(commentZanResult)) {
				// On code "1" the list is reloaded from page 1 and a broadcast with action
				// "cn.melnotec.traindd.experience.eidter" is sent. Otherwise the data value
				// decides: "108" sets the stored row's isCai to "1", "109" sets it to "0", and the
				// row is written back at mPosition without a reload. Any other value shows
				// operate_failed.
				if ("1".equals(commentZanResult.get("code"))) {// 通信正常
					pageNo = 1;
					loadData(REQUEST_TEACHER_RESULT_HANDLE);
					Intent intent = new Intent();
					intent.setAction("cn.melnotec.traindd.experience.eidter");
					sendBroadcast(intent);
				} else {
					String des = String.valueOf(commentZanResult.get("data"));
					if ("108".equals(des)) {
						topic.setIsCai("1");
						topicLists.set(mPosition, topic);
						fansAdapter.updateData(topicLists);
					} else if ("109".equals(des)) {
						topic.setIsCai("0");
						topicLists.set(mPosition, topic);
						fansAdapter.updateData(topicLists);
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
	 * 
	 * @description 处理老师列表相关
	 */
	private void fansResultHandle() {
		try {
			// The overlay and refresh indicator are closed first, so they end even when the
			// response is a failure or null.
			flLoading.setVisibility(View.GONE);
			pullList.onRefreshComplete();
			if (fansResult != null && !"".equals(fansResult)) {
				if ("1".equals(fansResult.get("code"))) {// 通信正常
					Map<String, Object> data = (Map<String, Object>) fansResult.get("data");
					// Page 1 replaces the list; later pages append to it.
					if (pageNo == 1) {
						if (topicLists != null && topicLists.size() > 0) {
							topicLists.clear();
						}
					}
					// Total is the server's full count, not the page size; zero shows the
					// no-search-users empty view.
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage(R.string.no_search_users, R.drawable.no_data);
					}
					List<Object> lists = (List<Object>) data.get("Rows");
					for (int i = 0; i < lists.size(); i++) {
						Map<String, Object> homework = (Map<String, Object>) lists.get(i);
						Topic topic = new Topic();
						topic.setNickName(StringUtils.toString(homework.get("nickname")));
						topic.setTeacherdes(StringUtils.toString(homework.get("jbrz")));
						topic.setId(StringUtils.toString(homework.get("userid")));
						topic.setIcon(StringUtils.toString(homework.get("icon")));
						topic.setIsGuest(StringUtils.toString(homework.get("isjb")));
						topic.setUcode(StringUtils.toString(homework.get("ucode")));
						// isattention goes into isCai, the same flag the toggle response later
						// sets to "1" or "0".
						topic.setIsCai(StringUtils.toString(homework.get("isattention")));
						LogUtil.i(TAG, "hhhaha---" + topic.getIsCai());
						topicLists.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicLists.size());
					// Example: with Total 45 and 20 rows per page, 20 and then 40 loaded rows keep
					// isMore true, and page 3 brings 45 rows, which turns isMore false.
					if (topicLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					fansAdapter.updateData(topicLists);

				} else {
					Tools.showInfo(context, "加载列表失败");
				}
			} else {
				// A null response is shown as the no-network image.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code, so any child page that returns 4097
		// reloads page 1.
		switch (resultCode) {
		case 4097:
			pageNo = 1;
			loadData(REQUEST_TEACHER_RESULT_HANDLE);
			break;
		default:
			break;
		}
	}

}
