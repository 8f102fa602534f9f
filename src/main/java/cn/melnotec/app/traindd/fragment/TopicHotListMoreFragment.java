/*
 * Shows a paged, pull-to-refresh list of topics fetched from the server, 20 rows per request, and
 * opens a topic's detail screen when a row is tapped. onCreateView builds the list and adapter and
 * requests page 1. Pull gestures then adjust pageNo and call loadData again. The HTTP callback
 * posts its result to the handler, which passes it to topicResultHandle to rebuild or extend
 * topicList and recompute isMore. pageNo, isMore and isUpdate are shared between the gesture
 * listener and the result handler, so a raised page number is kept only once its response
 * succeeds.
 */
package cn.melnotec.app.traindd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.TopicDetailActivity;
import cn.melnotec.app.traindd.adapter.TopicHotListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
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

public class TopicHotListMoreFragment extends BaseFragment {
	private static final String TAG = "TopicHotListMoreFragment";

	private Map<String, Object> topicResult;// 话题列表
	private TopicHotListAdapter topicListAdapter;
	private List<Topic> topicList;
	private ListView listView;

	@ViewInject(R.id.lv_topic_list)
	private PullToRefreshListView pullList;

	// 总条数
	private int total;

	/**
	 * Page to request the next time loadData runs. It is 1-based, raised on pull-up and lowered
	 * again by topicResultHandle when a request fails.
	 */
	protected int pageNo;
	/**
	 * Message code handed to the HTTP callback, so its response reaches the handler's first case.
	 */
	public static final int REQUEST_EXPERIENCE_RESULT_HANDLE = 11;
	/**
	 * True while fewer topics are loaded than the server's Total. Pull-up loads another page only
	 * while this is set.
	 */
	private boolean isMore = false;
	// 是否是获取最新数据
	private boolean isUpdate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_topic_list,
					container, false);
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
			listView = pullList.getRefreshableView();
			topicList = new ArrayList<Topic>();
			topicListAdapter = new TopicHotListAdapter(context, topicList);
			listView.setAdapter(topicListAdapter);
			// Page 1 makes topicResultHandle clear the list before it adds rows.
			pageNo = 1;
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						isUpdate = false;
						// Restarting at page 1 makes the result handler clear the list, so a
						// refresh replaces the rows instead of appending to them.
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
						// 是否需要更新
						if (isUpdate) {
							pageNo = 1;
							loadData();
							isUpdate = false;
						} else if (isMore) {
							// Example: Total 45 with 20 rows loaded leaves isMore true, so page 2
							// is requested here.
							pageNo++;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent on this branch, so code 104 is posted to stop the
							// refresh indicator that the gesture started.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("raidersid", topicList.get(position)
							.getId());// 文章id
					bundle.putInt("position", position);// 点击位置
					// Request code 4097 identifies this detail screen's result, and the clicked
					// position is sent along with the article id.
					enterPageForResult(TopicDetailActivity.class, bundle,
							4097);
				}

			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_EXPERIENCE_RESULT_HANDLE:
					// msg.obj is cast to the response map. A null still reaches topicResultHandle,
					// which then lowers the page number.
					topicResult = (Map<String, Object>) msg.obj;
					if (topicResult != null) {
						LogUtil.i(TAG, topicResult.toString());
					}
					topicResultHandle();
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
	 * 加载数据
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// Cached GET responses are reused for up to 5000 ms.
			http.configCurrentHttpCacheExpiry(5000L);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pubtype",
					"1");
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("PageRows",
					String.valueOf(20));
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findSearchRaidersList.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_EXPERIENCE_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void topicResultHandle() {
		try {
			// The indicator is stopped first, so it ends on success and on failure.
			pullList.onRefreshComplete();
			if (topicResult != null && !"".equals(topicResult)) {
				if ("1".equals(topicResult.get("code"))) {
					// Only a page-1 response clears the list. Later pages append to it.
					if (pageNo == 1 && topicList != null) {
						topicList.clear();
					}
					Map<String, Object> data = (Map<String, Object>) topicResult
							.get("data");
					total = StringUtils.toInt(data.get("Total"));
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> map = rows.get(i);
						Topic topic = new Topic();
						topic.setId(StringUtils.toString(map.get("id")));
						topic.setContent(StringUtils.toString(map.get("content")));
						topic.setTitle(StringUtils.toString(map.get("title")));
						topic.setNickName(StringUtils.toString(map.get("nickname")));
						topic.setAgreeNum(StringUtils.toString(map.get("zans")));
						topic.setCommentNum(StringUtils.toString(map.get("reviews")));
						// Full-size and small image lists are paired by index. With three icons
						// and two sicons, for example, the third Picture gets no small image.
						List<String> icons = StringUtils.splitByComma(StringUtils.toString(map.get("icon")));
						List<String> sicons = StringUtils.splitByComma(StringUtils.toString(map.get("sicon")));
						if (icons != null) {
						    List<Picture> lists = new ArrayList<Picture>();
						    for (int j = 0; j < icons.size(); j++) {
						        Picture p = new Picture();
						        p.setIcon(icons.get(j));
						        if(sicons != null && sicons.size() > j){
						            p.setSicon(sicons.get(j));
						        }
						        lists.add(p);
                            }
						    topic.setLists(lists);
                        }
						topicList.add(topic);
					}
					topicListAdapter.notifyDataSetChanged();
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					// Example: Total 45 at 20 rows per page gives sizes 20 and 40 (isMore true),
					// then 45 (isMore false).
					if (topicList.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
				} else if (pageNo > 1) {
					// A non-success code undoes the increment made on pull-up, so the next pull-up
					// asks for the same page again. Page 1 is never lowered.
					pageNo--;
				}
			} else if (pageNo > 1) {
				pageNo--;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
