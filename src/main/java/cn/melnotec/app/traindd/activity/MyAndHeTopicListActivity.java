/*
 * Shows a paged list of topics published by one user, 20 per page, requested with pubtype 2,
 * titled and with a publish button shown only when that user is the signed-in user. onCreate runs
 * init, setData and addListeners in order; setData builds the adapter and sends the first request,
 * and the Handler stores each response in experiencelistResult before experiencelistResultHandle
 * turns rows into Topic objects with their pictures. pageNo, total and isMore are shared between
 * the refresh listener and the result handler to decide whether a pull-up fetches another page.
 * Both the publish page and the detail page are started with request code 4097, and
 * onActivityResult reloads from page 1 when such a page returns no Intent.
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
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.MyAndHeTopicListAdapter;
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
 * 
 * <p>Description: 我和他发布的话题</p>
 *
 */
public class MyAndHeTopicListActivity extends BaseBackActivity {

	private static final String TAG = "MyAndHeExperienceListActivity";
	/* ******************************************* 请求码 Start ******************************************* */
	public final static int REQUEST_EXPERIENCE_RESULT_HANDLE = 11;
	/* ******************************************* 请求码 End ******************************************* */

	/* ******************************************* UI Start ******************************************* */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.lv_experience_list)
	private PullToRefreshListView pullList;
	/* ******************************************* UI End ******************************************* */
	
	/* ******************************************* 辅助 Start ******************************************* */
	private ListViewEmptyUtils listViewEmptyUtils;
	/* ******************************************* 辅助 End ******************************************* */
	
	/* ******************************************* 数据 Start ******************************************* */
	private ListView listView;
	/**
	 * Page the next request will send. It is reset to 1 for a fresh load and incremented for a
	 * pull-up.
	 */
	protected int pageNo;
	/**
	 * Server-reported row count from the last successful response, compared with topicList.size()
	 * to set isMore.
	 */
	private int total;
	private Map<String, Object> experiencelistResult;
	private String sendUcode;
	/**
	 * Backing list handed to the adapter; item clicks index it by position.
	 */
	private List<Topic> topicList;
	private MyAndHeTopicListAdapter myAndHeExperienceListAdapter;
	/* ******************************************* 数据 End ******************************************* */
	
	/****************************************** 其他定义 Start *************************************/
	private boolean isMore=false;// 用于标识当前已加载的数据条数小于总条数
	/****************************************** 其他定义 End *************************************/
	
	/******************************************** 方法 Start *********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_experience_list);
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
			// Clearing the background resource leaves the button showing only its publish text.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_publish);

			// 获取intent参数信息
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					sendUcode = bundle.getString("ucode");
				}
			}

			if (biz.getUcode().equals(sendUcode)) {
				tvTitle.setText("我的话题");
				btnRight.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText("TA的话题");
				// INVISIBLE rather than GONE keeps the title bar layout the same for both cases.
				btnRight.setVisibility(View.INVISIBLE);
			}
			listView = pullList.getRefreshableView();
			listViewEmptyUtils= new ListViewEmptyUtils(context, pullList);
			
			topicList = new ArrayList<Topic>();
			// 加载话题列表适配器
			myAndHeExperienceListAdapter = new MyAndHeTopicListAdapter(context, topicList);
			listView.setAdapter(myAndHeExperienceListAdapter);
			// The refresh listener is attached only later in addListeners, so this shows the
			// refreshing state without triggering a load itself. Message 104 from the result
			// handler ends it.
			pullList.setRefreshing(false);
			// 加载话题
			pageNo = 1;
			loadData();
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
					finish();
				}
			});

			btnRight.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The type and frompage values are passed unchanged to
					// PublishQaAndExperienceActivity. Request code 4097 makes its return reach
					// onActivityResult.
					bundle.putInt("type", 3);
					bundle.putInt("frompage", 0);
					enterPageForResult(PublishQaAndExperienceActivity.class, bundle, 4097);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Passes the topic id under raidersid along with the position, and uses the
					// same request code 4097 so returning can trigger a reload.
					bundle.putString("raidersid", topicList.get(position).getId());
					bundle.putInt("position", position);
					enterPageForResult(TopicDetailActivity.class, bundle, 4097);
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						//判断是否还有更多数据
						if (isMore) {
							// Advanced before loading; unlike the result handler of the signup
							// list, nothing here steps it back if the load fails.
							pageNo++;
							loadData();
						}else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent on this path, so message 104 is the only thing
							// that stops the pull-up indicator.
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
	 * <p>Description: 加载话题列表</p>
	 *
	 */
	private void loadData() {
		try {
			HttpUtils http = new HttpUtils();
			// The xUtils cache expiry here is 3000 ms, so a repeat of the same GET within that
			// time may come from cache.
			http.configCurrentHttpCacheExpiry(3000);
			RequestParams rp = RequestUtils.getRequestParams();
			rp.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			rp.addQueryStringParameter("PageRows", String.valueOf(20));
			rp.addQueryStringParameter("ucode", sendUcode);
			// pubtype is always sent as 2; pageNo and ucode vary per call.
			rp.addQueryStringParameter("pubtype", "2");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findSearchRaidersList.do", rp, new MyHttpRequestCallBack(handler, REQUEST_EXPERIENCE_RESULT_HANDLE));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/******************************************* 方法 End **********************************************/
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case REQUEST_EXPERIENCE_RESULT_HANDLE:
					// Kept in a field because experiencelistResultHandle reads it from there.
					experiencelistResult = (Map<String, Object>) msg.obj;
					if (experiencelistResult != null) {
						LogUtil.i(TAG, experiencelistResult.toString());
					}
					experiencelistResultHandle();
					break;
				case 104:
					// 结束刷新状态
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
	
	/**
	 * <p>Description: 我和他发布的话题</p>
	 */
	@SuppressWarnings("unchecked")
	private void experiencelistResultHandle() {
		try {
			// Ends the refresh indicator before parsing, so it stops even when the parsing below
			// throws.
			handler.sendEmptyMessage(104);
			if (experiencelistResult != null && !"".equals(experiencelistResult)) {
				if ("1".equals(experiencelistResult.get("code"))) {
					// On page 1 the old rows are dropped, so a pull-down or reload replaces the
					// list instead of appending to it.
					if (pageNo == 1 && topicList != null) {
						topicList.clear();
					}
					Map<String, Object> data=(Map<String, Object>) experiencelistResult.get("data");
					total=StringUtils.toInt(data.get("Total"));
					
					// The empty-state text depends on whose topics are shown; the row loop below
					// still runs.
					if (total==0) {						
						if (biz.getUcode().equals(sendUcode)) {
							
							listViewEmptyUtils.setEmptyTextAndImage(R.string.my_experience_no, R.drawable.no_data);
						}else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.his_experience_no, R.drawable.no_data);
						}
					}
					
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> row = rows.get(i);
						Topic topic=new Topic();
						
						String id = StringUtils.toString(row.get("id"));
						topic.setId(id);
						//标题
						String title = StringUtils.toString(row.get("title"));
						topic.setTitle(title);
						//内容
						String content = StringUtils.toString(row.get("content"));
						topic.setContent(content);
						//创建时间
						String createtime = StringUtils.toString(row.get("createtime"));
						topic.setDate(createtime);
						//昵称
						String nickname = StringUtils.toString(row.get("nickname"));
						topic.setNickName(nickname);
						//评论数
						String reviews = StringUtils.toString(row.get("reviews"));
						topic.setCommentNum(reviews);
						//阅读数
						String browses = StringUtils.toString(row.get("browses"));
						topic.setBrowseNum(browses);
						//获赞数
						String zans = StringUtils.toString(row.get("zans"));
						topic.setAgreeNum(zans);
						//课程类型
						String categorypcode = StringUtils.toString(row.get("categorypcode"));
						topic.setCategorypcode(categorypcode);
						//图片
						String icon = StringUtils.toString(row.get("icon"));
						//缩略图
						String sicon = StringUtils.toString(row.get("sicon"));
						List<String> iconLists=StringUtils.splitByComma(icon);
						List<String> siconLists=StringUtils.splitByComma(sicon);
						//原图为null时没有图片
						if (iconLists!=null) {
							List<Picture> lists=new ArrayList<Picture>();
							for (int j = 0; j < iconLists.size(); j++) {
								Picture picture=new Picture();
								picture.setIcon(iconLists.get(j));//原图
								if (siconLists!=null && siconLists.size()>j) {
									picture.setSicon(siconLists.get(j));//缩略图
								}
								lists.add(picture);	
							}
							topic.setLists(lists);
						}
						
						topicList.add(topic);
					}
					LogUtil.i(TAG, "当前页数据条数：" + topicList.size());
					
					// With total 25: page 1 gives 20 < 25, so isMore is true; page 2 brings the
					// size to 25, so isMore becomes false and the next pull-up only shows the
					// no-more message.
					if (topicList.size()<total) {
						isMore=true;
					}else {
						isMore=false;
					}
					myAndHeExperienceListAdapter.updateData(topicList);
				}
			}else {
				// The rows already loaded stay in the list; only the empty view's image changes to
				// the no-network one.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);

			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only when the started page returns no Intent. pageNo is reset, so
		// the reload starts again from the first page.
		if (requestCode == 4097) {
			if (data == null) {
				pageNo = 1;
				// Because pageNo is 1 again, experiencelistResultHandle clears topicList before
				// refilling it with the first page.
				loadData();
			}
		}
	}
	
}
