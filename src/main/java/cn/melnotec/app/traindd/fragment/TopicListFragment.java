/*
 * Shows a paged, pull-to-refresh list of topics and picks its request URL and list adapter from
 * the arguments bundle, mainly frompage and categoryccode. onCreateView runs init, setData and
 * addListeners in that order; setData builds the adapters and asks for page 1. loadData sends an
 * HTTP GET whose MyHttpRequestCallBack posts the reply to handler, and handler passes it by
 * message code to a result method. The result method fills topicList or teacherTopicList, sets
 * total and isMore, and refreshes the adapter. The pull listeners, the broadcast receiver and the
 * result methods all share pageNo, isMore and isUpdate. A delete runs from the adapter's
 * deleteClick through a confirm dialog and deleteData, then back through handler to
 * deleteResultHandle.
 */
package cn.melnotec.app.traindd.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CategoryTopicListActivity;
import cn.melnotec.app.traindd.activity.TeacherNotationActivity;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.SearchCommentNewListViewAdapter;
import cn.melnotec.app.traindd.adapter.TopicCommentNewListViewAdapter;
import cn.melnotec.app.traindd.adapter.TopicTeacherNewListViewAdapter;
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

public class TopicListFragment extends BaseFragment {
	private static final String TAG = "TopicListFragment";
	/**
	 * These constants are the message codes given to MyHttpRequestCallBack, and handler switches
	 * on msg.what to route each reply; 104 is used directly as a plain end-of-refresh message.
	 */
	public static final int REQUEST_EXPERIENCE_RESULT_HANDLE = 11;// 肯用话题选项列表接口
	public static final int REQUEST_NOTATION_EXPERIENCE_RESULT_HANDLE = 10;// 导师批注话题选项列表接口
	public static final int REQUEST_USER_TOPIC_SORT_RESULT_HANDLE = 20;// 用户关注的话题频道
	public static final int REQUEST_USERTOPIC_DELETE_HANDLE = 30;// 删除
	
	/**
	 * frompage picks the endpoint in loadData: 3, 5 and 1 each have their own URL, and any other
	 * value uses the search URL. The value 4 also switches setData and topicResultHandle to the
	 * search adapter.
	 */
	private int order = -1, frompage,from;
	/**
	 * For categoryccode, "11" selects the teacher-notation list, adapter and URL. "10" sends
	 * ispub=1 and "12" sends no category filter; any other non-empty value is sent as the
	 * categoryccode parameter.
	 */
	private String categoryccode,categorypcode, keyword, pubtype,ispub,ucode;
	/**
	 * Page numbers start at 1. A pull-up raises pageNo, and a failed reply for a later page lowers
	 * it again so the same page is asked for next time.
	 */
	protected int pageNo;
	/**
	 * Row count reported by the server in data.Total; the result methods compare it with the size
	 * of the list built so far to set isMore.
	 */
	private  int total;
	private boolean isMore = false;
	/**
	 * Set by updateData and by the receiver, this makes the next pull-up reload page 1 instead of
	 * the next page; a pull-down clears it.
	 */
	private boolean isUpdate = false;

	@ViewInject(R.id.lv_topic_list)
	private PullToRefreshListView pullList;
	private ListView listView;
	private ListViewEmptyUtils listViewEmptyUtils;
	@ViewInject(R.id.tv_topic_notation_title)
	private TextView tvNotation;
	
	private SearchCommentNewListViewAdapter searchCommentNewListViewAdapter;
	private TopicCommentNewListViewAdapter topicCommentNewListViewAdapter;
	private TopicTeacherNewListViewAdapter teacherNewListViewAdapter;
	/**
	 * topicList is shared by reference with both the comment adapter and the search adapter.
	 * teacherTopicList backs only the teacher adapter.
	 */
	private List<Topic> topicList,teacherTopicList;
	/**
	 * The row picked for deletion; deleteResultHandle removes this same object from topicList once
	 * the server confirms.
	 */
	private Topic topic;

	/**
	 * Each map holds the last parsed reply for its request and is written by handler just before
	 * the matching result method reads it.
	 */
	private Map<String, Object> topicResult,deleteTopicResult,notaitionTopicResult;
	/**
	 * Rebuilt from scratch by userTopicResultHandle on each successful channel reply.
	 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	private Map<String, Object> userTopicAttentionResult;
	private CommonBiz commonTools;
	/**
	 * Id of the topic to delete; it is set in deleteClick and read by deleteData.
	 */
	private String rid;
	private int positionInt=0;
	/**
	 * onResume runs every time the fragment comes back to the foreground, so this flag keeps the
	 * receiver from being registered more than once.
	 */
	private boolean receiverRegistered = false;
	
	@Override
	public void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.melnotec.traindd.experience.eidter");
			context.registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onResume registered, so it stops getting broadcasts after
		// the fragment is gone.
		context.unregisterReceiver(receiver);
		System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during setup is passed to ExceptionUtil and the inflated view is still
		// returned, so a failure can leave the screen only partly wired.
		try {
			thisView = inflater.inflate(R.layout.fragment_topic_list, container, false);
			init();
			// setData must run before addListeners, because listView and
			// topicCommentNewListViewAdapter are created in setData and used by the listeners.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void setData() {
		try {
			commonTools = new CommonBiz(context);
			// Starts from the logged-in user's code; parseBundle then replaces it if the bundle
			// has a "ucode" key, so a passed-in code takes priority.
			ucode = biz.getUcode();
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, listView);
			Bundle args = getArguments();// 接收信息
			// The bundle has to be read before the adapters are chosen, since that choice depends
			// on frompage and categoryccode.
			parseBundle(args);
			topicList = new ArrayList<Topic>();
			teacherTopicList = new ArrayList<Topic>();
			// The comment adapter is built even when another adapter is shown, because
			// addListeners always registers its item callbacks.
			topicCommentNewListViewAdapter = new TopicCommentNewListViewAdapter(context, topicList,true);
			teacherNewListViewAdapter = new TopicTeacherNewListViewAdapter(context,teacherTopicList);
            // frompage 4 is checked first, so a search page uses the search adapter whatever
            // categoryccode is. Only when it is not 4 does "11" show the notation header with the
            // teacher adapter.
            if (frompage == 4) {
            	searchCommentNewListViewAdapter = new SearchCommentNewListViewAdapter(context, topicList);
            	listView.setAdapter(searchCommentNewListViewAdapter);
            }else if ("11".equals(categoryccode)) { // 导师批注
            	tvNotation.setVisibility(View.VISIBLE);
				listView.setAdapter(teacherNewListViewAdapter);
			}else{// 普通的
				tvNotation.setVisibility(View.GONE);
				listView.setAdapter(topicCommentNewListViewAdapter);
			}
			// The false argument puts the list into its refreshing state without scrolling to the
			// header; loadData is then called directly to fetch page 1.
			pullList.setRefreshing(false);
			pageNo = 1;
            loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 供外部调用更新数据
	 * @param args
	 */
	public void updateData(Bundle args) {
		// Re-reading the bundle resets categoryccode to "" when the key is missing, but the
		// adapter chosen in setData stays the same. The reload then happens through the refresh
		// that follows.
		parseBundle(args);
		isUpdate = true;
		pullList.setRefreshing(false);
	}

	/**
	 * 分析参数
	 * 
	 * @param args
	 */
	private void parseBundle(Bundle args) {
		// categoryccode is the only field reset on each call; all other fields keep their earlier
		// values when their key is absent from the bundle.
		categoryccode = "";
		if (args != null) {
			if (args.containsKey("order")) {
				order = args.getInt("order");
			}
			if (args.containsKey("pubtype")) {
				pubtype = args.getString("pubtype");
			}
			if (args.containsKey("keyword")) {
				keyword = args.getString("keyword");
			}
			if (args.containsKey("categorypcode")) {
				categorypcode = args.getString("categorypcode");
			}
			if (args.containsKey("categoryccode")) {
				categoryccode = args.getString("categoryccode");
			}
			if (args.containsKey("ucode")) {
				ucode = args.getString("ucode");
			}
			if (args.containsKey("frompage")) {
				frompage = args.getInt("frompage");
			}
			if (args.containsKey("from")) {
				from = args.getInt("from");
			}
		}
	}
	
	/**
	 * 注册监听
	 */
	@Override
	protected void addListeners() {
		try {
			// 导师批注按钮点击事件
			tvNotation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current login from biz on each click instead of the cached ucode
					// field, which a bundle may have overridden.
					if (StringUtils.isEmpty(biz.getUcode())) {
						Tools.showInfo(context, "没有登陆");
						toLogin();
					}else{
						Bundle args = new Bundle();
						enterPage(TeacherNotationActivity.class, args);
					}
				}
			});
			// 下拉加载
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// A pull-down always starts over at page 1 and cancels any pending
						// isUpdate reload.
						isUpdate = false;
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
						// Pull-up has three cases: a pending update reloads page 1, a known next
						// page loads pageNo + 1, and otherwise it shows "no more".
						if (isUpdate) {
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else if (isMore) {
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// Posting 104 means onRefreshComplete runs through handler after this
							// callback has returned, not inside it.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 跳转详情页面
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// 导师批注话题
							if ("11".equals(categoryccode)) {
								Bundle args = new Bundle();
								args.putString("raidersid",teacherTopicList.get(position).getId());
								List<String> categoryCodes = teacherTopicList.get(position).getCategoryccode();
								// When the row has no category codes, no categoryccode extra is
								// added to the bundle.
								if (categoryCodes == null || categoryCodes.size() == 0) {
								} else {
									// toArray into a length-3 array pads short lists with null;
									// for example ["a"] becomes ["a", null, null]. A list of more
									// than three codes gets a new array of its own size.
									args.putStringArray("categoryccode",categoryCodes.toArray(new String[3]));
								}
								args.putInt("position", position);
								// The row position is passed along with request code 4097 when the
								// detail screen is started for a result.
								enterPageForResult(TopicDetailActivity.class,
										args,
										4097);
							}else {// 普通肯用话题
								Bundle args = new Bundle();
								args.putString("raidersid",topicList.get(position).getId());
								List<String> categoryCodes = topicList.get(
										position).getCategoryccode();
								if (categoryCodes == null
										|| categoryCodes.size() == 0) {
								} else {
									args.putStringArray("categoryccode",
											categoryCodes.toArray(new String[3]));
								}
								args.putInt("position", position);
								enterPageForResult(TopicDetailActivity.class,
										args,
										4097);
							}
						}
					});
			//点击事件
			topicCommentNewListViewAdapter.setCustomItemClickListener(new TopicCommentNewListViewAdapter.ItemClickListener() {
				@Override
				public void pingLunClick(int position) {
				}

				@Override
				public void deleteClick(int position) {
					// The Topic and its id are stored before the dialog opens, because the confirm
					// button and the later delete reply both read these fields.
					topic = topicCommentNewListViewAdapter.getItem(position);
					rid = topic.getId();
					createAlertDialog();
				}

				@Override
				public void categoryTwoClick(String title, int position) {
					Topic topic = topicCommentNewListViewAdapter.getItem(position);
					// Index 1 is read from both lists, so both need at least two entries; names
					// and codes are paired by index, so the second name goes with the second code.
					if (topic != null 
							&& topic.getCatergoryNameList() != null 
							&& topic.getCategoryccode() != null
							&& topic.getCatergoryNameList().size() >= 2 
							&& topic.getCategoryccode().size() >= 2) {
						String ctitle = topic.getCatergoryNameList().get(1);
						String ccode = topic.getCategoryccode().get(1);
						Bundle args = new Bundle();
						args.putString("ccode",ccode);
						// All three category-level handlers use the key "categoryOneName" for the
						// title, whatever level was tapped.
						args.putString("categoryOneName",ctitle);
						enterPage(CategoryTopicListActivity.class, args);
					}
				}
				
				@Override
				public void categoryThereClick(String title, int position) {
					Topic topic = topicCommentNewListViewAdapter.getItem(position);
					// Same as the second-level handler, but index 2 needs at least three entries
					// in both lists.
					if (topic != null 
							&& topic.getCatergoryNameList() != null 
							&& topic.getCategoryccode() != null
							&& topic.getCatergoryNameList().size() >= 3 
							&& topic.getCategoryccode().size() >= 3) {
						String ctitle = topic.getCatergoryNameList().get(2);
						String ccode = topic.getCategoryccode().get(2);
						Bundle args = new Bundle();
						args.putString("ccode",ccode);
						args.putString("categoryOneName",ctitle);
						enterPage(CategoryTopicListActivity.class, args);
					}
				}
				
				@Override
				public void categoryOneClick(String title, int position) {
					Topic topic = topicCommentNewListViewAdapter.getItem(position);
					// The first-level tag needs only one entry and reads index 0 from each list.
					if (topic != null 
							&& topic.getCatergoryNameList() != null 
							&& topic.getCategoryccode() != null
							&& topic.getCatergoryNameList().size() >= 1 
							&& topic.getCategoryccode().size() >= 1) {
						String ctitle = topic.getCatergoryNameList().get(0);
						String ccode = topic.getCategoryccode().get(0);
						Bundle args = new Bundle();
						args.putString("ccode",ccode);
						args.putString("categoryOneName",ctitle);
						enterPage(CategoryTopicListActivity.class, args);
					}
				}
				
				@Override
				public void caiClick(int position) {
				}
				
				@Override
				public void zanClick(int position) {
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理请求结果
	 */
	private Handler handler = new Handler() {
		// Handler is created on the main thread with the fragment, so every result method and
		// adapter update below runs on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_NOTATION_EXPERIENCE_RESULT_HANDLE:
					// The reply is cast unchecked to a map. A null reply is still passed on, and
					// notationResult then shows the no-network image.
					notaitionTopicResult = (Map<String, Object>) msg.obj;
					if (notaitionTopicResult != null) {
						LogUtil.i(TAG, notaitionTopicResult.toString());
					}
					notationResult();
					break;
				case REQUEST_EXPERIENCE_RESULT_HANDLE:
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, topicResult.toString());
					}
					topicResultHandle();
					break;
				case REQUEST_USER_TOPIC_SORT_RESULT_HANDLE:
					userTopicAttentionResult = (Map<String, Object>) msg.obj;
					if (userTopicAttentionResult != null) {
						LogUtil.i(TAG, "attention"
								+ userTopicAttentionResult.toString());
					}
					// In this case the refresh is ended here, while the other result methods end
					// it themselves.
					userTopicResultHandle();
					pullList.onRefreshComplete();
					break;
				case REQUEST_USERTOPIC_DELETE_HANDLE:
					deleteTopicResult = (Map<String, Object>) msg.obj;
					if (deleteTopicResult != null) {
						LogUtil.i(TAG, deleteTopicResult.toString());
					}
					deleteResultHandle();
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
		}

	};

	/**
	 * 删除经历
	 */
	protected void deleteData() {
		HttpUtils http = new HttpUtils();
		// Sends rid as a GET query parameter; the callback routes the reply to handler under
		// REQUEST_USERTOPIC_DELETE_HANDLE.
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("rid", rid);
		http.send(HttpRequest.HttpMethod.GET,
				RequestConstant.baseUrl + "raiders/delRaiders.do", params,
				new MyHttpRequestCallBack(handler,REQUEST_USERTOPIC_DELETE_HANDLE));
	}
	
	/**
	 * 加载更多的话题频道
	 */
	private void loadAttentionData() {
		// The notation title stays disabled until userTopicResultHandle turns it back on when the
		// reply arrives.
		tvNotation.setEnabled(false);
		HttpUtils http=new  HttpUtils();
		http.configCurrentHttpCacheExpiry(100);
		RequestParams params=RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("opttype", "0");
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findRaindersMemberCategoryList.do", params,new MyHttpRequestCallBack(handler, REQUEST_USER_TOPIC_SORT_RESULT_HANDLE));
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// The list request allows xUtils to reuse a cached reply for 1000 ms, while the delete
			// and channel requests use 100 ms.
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pubtype", "0");
			// For example, categoryccode "10", keyword "k", pageNo 2 and frompage 0 send
			// pubtype=0, order=4, ispub=1, keyword=k, pageNo=2 and PageRows=20 to
			// findSearchRaidersList.do.
			if(!"11".equals(categoryccode)){
				params.addQueryStringParameter("order", "4");
			}
			if(!StringUtils.isEmpty(categoryccode)){
				if("10".equals(categoryccode)){
					params.addQueryStringParameter("ispub", "1");
				}else if("11".equals(categoryccode)){//导师批注
					if(!StringUtils.isEmpty(ucode)){
						params.addQueryStringParameter("ucode", ucode);
					}
				}else if(!"12".equals(categoryccode)){
					params.addQueryStringParameter("categoryccode", categoryccode);
				} 
			}
			if(!StringUtils.isEmpty(keyword)){
				params.addQueryStringParameter("keyword", keyword);
			}
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			// The page size is fixed at 20 rows, and pageNo is sent as a 1-based page index.
			params.addQueryStringParameter("PageRows", String.valueOf(20));
			// The teacher-notation check comes before frompage, so categoryccode "11" always uses
			// the notation URL. frompage 4 has no branch of its own and falls through to the
			// search URL.
			if ("11".equals(categoryccode)) {// 导师批注话题
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_TEACHERNOTION_TOPICLIST,params,new MyHttpRequestCallBack(handler,REQUEST_NOTATION_EXPERIENCE_RESULT_HANDLE));
			} else if (frompage == 3) {//我的经历列表url
				params.addQueryStringParameter("ucode", ucode);
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_MY_EXPERIENCE_LIST_URL,params,new MyHttpRequestCallBack(handler,REQUEST_EXPERIENCE_RESULT_HANDLE));
			} else if (frompage == 5) {
				params.addQueryStringParameter("raidersid", "0");
				if (!StringUtils.isEmpty(categorypcode)) {
					params.addQueryStringParameter("categorypcode", categorypcode);
				}
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_OTHER_EXPERIENCE_LIST_URL,params,new MyHttpRequestCallBack(handler,REQUEST_EXPERIENCE_RESULT_HANDLE));
			} else if (frompage == 1) {
			    params.addQueryStringParameter("raidersid", "0");
				params.addQueryStringParameter("pubtype", "0");
				params.addQueryStringParameter("order", "4");
				params.addQueryStringParameter("data_type", "0");
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "grow/findGrowChildStageSubjectList.do",params,new MyHttpRequestCallBack(handler,REQUEST_EXPERIENCE_RESULT_HANDLE));
			}else{
				http.send(HttpRequest.HttpMethod.GET,RequestConstant.baseUrl + "raiders/findSearchRaidersList.do",params,new MyHttpRequestCallBack(handler,REQUEST_EXPERIENCE_RESULT_HANDLE));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理删除结果
	 */
	protected void deleteResultHandle() {
		// The refresh indicator is stopped first, whatever the outcome.
		pullList.onRefreshComplete();
		if (deleteTopicResult != null && !"".equals(deleteTopicResult)) {
			// A code of "1" marks success; on any other reply the list is left as it is.
			if ("1".equals(deleteTopicResult.get("code"))) {
				topicList.remove(topic);
				topicCommentNewListViewAdapter.updateData(topicList);
				// Once the last row is deleted, the list shows the empty-data text and image.
				if (topicList.size() <= 0) {
					listViewEmptyUtils.setEmptyTextAndImage("没有数据",
							R.drawable.no_data);
				}
			}
		}
	}
	
	/**
	 * 处理导师批注列表数据
	 */
	@SuppressWarnings("unchecked")
	private void notationResult() {
		try {
			// The refresh is stopped before parsing, so it ends even when parsing throws and the
			// exception is handled below.
			pullList.onRefreshComplete();
			if (notaitionTopicResult != null && !""
					.equals(notaitionTopicResult)) {
				if ("1".equals(notaitionTopicResult.get("code"))) {
					// Page 1 replaces the list and later pages append to it, so the list always
					// holds every page loaded so far.
					if (pageNo == 1 && teacherTopicList != null) {
						teacherTopicList.clear();
					}
					Map<String, Object> data = (Map<String, Object>) notaitionTopicResult
							.get("data");
					// For example, with Total 45 the list grows to 20, then 40, then 45, and
					// isMore goes true, true, then false.
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("没有数据",
								R.drawable.no_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> dataMap = rows.get(i);
						Topic mode = new Topic();
						mode.setIcon(StringUtils.toString(dataMap.get("icon")));
						mode.setNickName(StringUtils.toString(dataMap.get("nickname")));
						mode.setIsGuest(StringUtils.toString(dataMap.get("isjb")));
						mode.setTeacherdes(StringUtils.toString(dataMap.get("jbrz")));
						mode.setCommentNum(StringUtils.toString(dataMap.get("reviews")));
						mode.setBrowseNum(StringUtils.toString(dataMap.get("browses")));
						mode.setAgreeNum(StringUtils.toString(dataMap.get("zans")));
						mode.setCaiNum(StringUtils.toString(dataMap.get("cais")));
						mode.setId(StringUtils.toString(dataMap.get("id")));
						mode.setContent(StringUtils.toString(dataMap.get("content")));
						mode.setTitle(StringUtils.toString(dataMap.get("title")));
						teacherTopicList.add(mode);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					if (teacherTopicList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					teacherNewListViewAdapter.updateData(teacherTopicList);
				} else if (pageNo > 1) {
					// A failed later page lowers pageNo, so if page 3 fails, pageNo returns to 2
					// and the next pull-up asks for page 3 again.
					pageNo--;
				}
			} else {
				// No usable reply at all shows the no-network image, and a later page is rolled
				// back in the same way.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 处理列表数据
	 */
	@SuppressWarnings("unchecked")
	private void topicResultHandle() {
		try {
			pullList.onRefreshComplete();
			if (topicResult != null && !"".equals(topicResult)) {
				if ("1".equals(topicResult.get("code"))) {
					// Page 1 clears the shared topicList, so the comment and search adapters both
					// see the reset.
					if (pageNo == 1 && topicList != null) {
						topicList.clear();
					}
					Map<String, Object> data = (Map<String, Object>) topicResult
							.get("data");
					total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						listViewEmptyUtils.setEmptyTextAndImage("当前没有找到相关话题",
								R.drawable.no_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> dataMap = rows.get(i);
						Topic mode = new Topic();
						mode.setIsTop(StringUtils.toString(dataMap.get("istop")));
						mode.setIsHot(StringUtils.toString(dataMap.get("ishot")));
						mode.setIsComment(StringUtils.toString(dataMap.get("isreview")));
						mode.setCommentNum(StringUtils.toString(dataMap.get("reviews")));
						mode.setBrowseNum(StringUtils.toString(dataMap.get("browses")));
						mode.setIsAgree(StringUtils.toString(dataMap.get("iszan")));
						mode.setAgreeNum(StringUtils.toString(dataMap.get("zans")));
						mode.setIsCai(StringUtils.toString(dataMap.get("iscai")));
						mode.setCaiNum(StringUtils.toString(dataMap.get("cais")));
						mode.setId(StringUtils.toString(dataMap.get("id")));
						mode.setContent(StringUtils.toString(dataMap.get("content")));
						mode.setTitle(StringUtils.toString(dataMap.get("title")));
						// The category names and codes are split from comma-separated strings into
						// parallel lists; the category tap handlers and the item click read them
						// by index.
						mode.setCatergoryNameList(StringUtils.splitByComma(
								StringUtils.toString(dataMap.get("categorycname"))));
						mode.setCategoryccode(StringUtils.splitByComma(
								StringUtils.toString(dataMap .get("categoryccode"))));
						mode.setUcode(StringUtils.toString(dataMap.get("createucode")));
						mode.setShowCategoty(false);
						mode.setIsGuest(StringUtils.toString(dataMap.get("isjb")));
						topicList.add(mode);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					if (topicList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					// The adapter updated here follows the same frompage 4 test as setData, so the
					// adapter on screen gets the new rows.
					if(frompage==4){
						searchCommentNewListViewAdapter.updateData(topicList);
					}else{
						topicCommentNewListViewAdapter.updateData(topicList);
					}
				} else if (pageNo > 1) {
					pageNo--;
				}
			} else {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 处理加载话题频道数据
	 */
	@SuppressWarnings("unchecked")
	private void userTopicResultHandle() {
		try {
			// Re-enables the notation title that loadAttentionData disabled, even when the reply
			// failed.
			tvNotation.setEnabled(true);
			if (userTopicAttentionResult != null && !"".equals(userTopicAttentionResult)) {
				if ("1".equals(userTopicAttentionResult.get("code"))) {
					// On success the old channels are dropped first, so the list mirrors only the
					// latest reply.
					userChannelList.clear();
					Map<String,Object> dataList=(Map<String, Object>) userTopicAttentionResult.get("data");
					List<Map<String, Object>> rows = (List<Map<String, Object>>) dataList.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> mapItemList = rows.get(i);
						ChannelItem channel = new ChannelItem();
						channel.setName(StringUtils.toString(mapItemList.get("categoryname")));// 频道名称
						channel.setChildCode(StringUtils.toString(mapItemList.get("categoryccode")));// 频道id
						channel.setOrderId(1);
						channel.setSelected(1);
						// Each channel gets its row index as id, and every channel gets order 1
						// and is marked selected.
						channel.setId(i);// 添加Id
						userChannelList.add(channel);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
			
	/**
	 * 广播接收
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When the edit broadcast arrives, isUpdate is set and refreshing is started, so the
			// next pull-up reload starts again from page 1.
			if ("cn.melnotec.traindd.experience.eidter".equals(action)) {
				isUpdate = true;
				pullList.setRefreshing(false);
			}
		}
	};
	
	/**
	 * 删除提示框
	 */
	private void createAlertDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// AlertDialog installs its own layout when it is first shown, so show() must come before
		// setContentView or the custom layout would be replaced.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exitdialog);

		TextView tv_exit_title = (TextView) window.findViewById(R.id.tv_exit_title);
		tv_exit_title.setText("删除");

		TextView tv_title = (TextView) window.findViewById(R.id.tv_exit_message);
		tv_title.setText("确定要删除吗？");

		Button btn_confirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before the request is sent; the outcome is handled later by
				// deleteResultHandle.
				dlg.dismiss();
				deleteData();
			}
		});

		Button btn_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
