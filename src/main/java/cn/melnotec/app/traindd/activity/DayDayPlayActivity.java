/*
 * Shows a rotating banner of recommended items above a paged, pull-to-refresh list of entries, and
 * fills both from two GET requests. setData seeds the banner with one empty placeholder and fires
 * both requests. Each callback comes back to the Handler as a message whose what equals the
 * request constant; the Handler parses the response map into model lists and rebuilds the matching
 * views. The banner advances itself with a delayed MSG_CHANGE_PHOTO message that posts itself
 * again, and onPause cancels it. The refresh listener and listResultHandle share the paging state
 * pageNo, total and isMore.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.DayPlayPaper;
import cn.melnotec.app.entiy.Recommend;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.DayDayPlayActivityListViewAdapter;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 天天打榜Activity
 * <p/>
 * 1.请求推荐信息与天天打榜信息 2.增加推荐信息栏 3.对天天打榜进行布局
 */
public class DayDayPlayActivity extends BaseBackActivity {
	// 请求打榜列表
	public final static int REQUEST_DAYDAY_PLAY_LIST = 12;
	/**
	 * Serves both as the loadData switch key and as msg.what of the callback, so it must stay
	 * distinct from 11, 12, 103 and 104, which the same Handler handles.
	 */
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 10;

	private Map<String, Object> recommentResult;
	private List<Recommend> recommends;
	/**
	 * Index of the dot that is currently disabled, which marks the shown banner page;
	 * setCurrentDot moves that state from this index to the new position.
	 */
	private int currentIndex = 0;
	private List<ImageView> views;
	private List<ImageView> dots;
	/**
	 * Delay in milliseconds between two automatic banner advances.
	 */
	private static final int PHOTO_CHANGE_TIME = 3000;
	private static final int MSG_CHANGE_PHOTO = 11;
	/**
	 * Next banner index the rotation will show; onPageSelected overwrites it so a manual swipe
	 * continues from where the user stopped.
	 */
	private int current = 0;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.lv_dayday_list)
	private PullToRefreshListView pullList;
	private Map<String, Object> daydayListresult;
	private ListView listView;
	private ListViewEmptyUtils listViewEmptyUtils;

	private List<DayPlayPaper> paperLists;
	private DayDayPlayActivityListViewAdapter dayDayPlayActivityListViewAdapter;
	@ViewInject(R.id.vp_main_recommend)
	private ViewPager vpRecommend;
	@ViewInject(R.id.ll_main_recommend)
	private LinearLayout llRecommend;
	@ViewInject(R.id.ic_main_recommend)
	private View recommendView;
	private String title;

	private static final String TAG = "DayDayPlayActivity";
	/**
	 * 1-based page sent as pageNo; pull-down resets it to 1, and pull-up increments it only while
	 * isMore is true.
	 */
	private int pageNo=1;
	private int total;
	/**
	 * True while fewer entries are loaded than the server's Total; listResultHandle sets it after
	 * each successful page.
	 */
	private boolean isMore = false;
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dayday_play);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts rotation only when the pager holds more than one child view, so a single banner
		// stays still.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops every pending rotation message, so the banner stops while the screen is hidden;
		// onResume posts a new one.
		handler.removeMessages(MSG_CHANGE_PHOTO);
	}

	@Override
	protected void setData() {
		try {
			tvTitle.setText("天天打榜");
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			// Adapter and item clicks go to the inner ListView that the pull-to-refresh view
			// wraps.
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// An empty placeholder lets the banner area and one dot exist before the network
			// answers; recommentResultHandle replaces it only when rows arrive.
			recommends = new ArrayList<Recommend>();
			Recommend recommend = new Recommend();
			recommends.add(recommend);
			updateRecomment();
			loadData(FLAG_REQUEST_RECOMMENT_LIST);
			paperLists = new ArrayList<DayPlayPaper>();
			dayDayPlayActivityListViewAdapter = new DayDayPlayActivityListViewAdapter(
					context, paperLists);
			listView.setAdapter(dayDayPlayActivityListViewAdapter);
			// Shows the refreshing state during the first load; addListeners attaches the
			// listeners afterwards, and message 104 from listResultHandle ends this state.
			pullList.setRefreshing(false);
			loadData(REQUEST_DAYDAY_PLAY_LIST);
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
				@Override
				public void onClick(View v) {
					title = StringUtils.toString("天天打榜");
					String shareText2 = RequestConstant.daydayplayShareUrl;
					String text = StringUtils.getSubString("答题技术哪家强，天天提升来打榜 ！",70);
					ShareUtils.showShare(false, null, context, handler, title,
							text, RequestConstant.baseUrl
									+ "views/default/images/share/hit_notice.jpg",
									shareText2, false);
				}
			});

			vpRecommend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setCurrentDot(position);
					current = vpRecommend.getCurrentItem();
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.i(TAG, position);
					Bundle bundle = new Bundle();
					// Passes the entry under the key "dayplaypaper" as a Serializable extra to the
					// detail screen.
					bundle.putSerializable("dayplaypaper", dayDayPlayActivityListViewAdapter.getItem(position));
					enterPage(DayDayPlayContentActivity.class, bundle);
				}
			});
			
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Resetting to page 1 makes listResultHandle clear the list before it adds
						// rows, so a refresh replaces the list instead of appending to it.
						pageNo = 1;
						loadData(REQUEST_DAYDAY_PLAY_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore comes from the last successful listResultHandle; before the first
						// response it is false.
						if (isMore) { // 可以加载更多
							pageNo++;
							loadData(REQUEST_DAYDAY_PLAY_LIST);
						} else { // 不可以加载更多
							Tools.showInfo(context, R.string.no_more);
							// No request is sent here, so message 104 is posted directly to end
							// the pull indicator.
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

	// 加载数据
	private void loadData(int falg) {
		HttpUtils http = new HttpUtils();
		// Sets a cache expiry of 1000 ms, so xUtils may answer a repeated identical GET within one
		// second from its cache.
		http.configCurrentHttpCacheExpiry(1000);
		// Each call builds its own params, so the two requests never share query parameters.
		RequestParams params = RequestUtils.getRequestParams();
		switch (falg) {
		case FLAG_REQUEST_RECOMMENT_LIST:// 请求推荐信息
			params.addQueryStringParameter("type", "4");
			String recommentUrl = RequestConstant.baseUrl + "common/findPubthemeList.do";
			http.send(HttpRequest.HttpMethod.GET, recommentUrl, params,
					new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_RECOMMENT_LIST));
			break;
		case REQUEST_DAYDAY_PLAY_LIST:// 请求打榜列表
			// Asks for 20 rows per page at the current pageNo.
			params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
			params.addQueryStringParameter("pageRows", "20");
			http.send(HttpRequest.HttpMethod.GET,
					RequestConstant.REQUEST_DAYDAY_PLAY_LIST, params,
					new MyHttpRequestCallBack(handler, REQUEST_DAYDAY_PLAY_LIST));
			break;
		}
	}
	/**
	 * Created as a field while the activity is constructed, so it binds to the main looper;
	 * request results, rotation and share results all run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_RECOMMENT_LIST:
					recommentResult = (Map<String, Object>) msg.obj;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
				case MSG_CHANGE_PHOTO:
					// With three views and current at 0, this shows items 0, 1 and 2; when current
					// reaches 3 it resets and shows item 0 again with current left at 0.
					if (current < views.size()) {
						vpRecommend.setCurrentItem(current++);
					} else {
						current = 0;
						vpRecommend.setCurrentItem(0);
					}
					// Posts itself again, so rotation continues until onPause removes the pending
					// messages.
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				case REQUEST_DAYDAY_PLAY_LIST:
					daydayListresult = (Map<String, Object>) msg.obj;
					if (daydayListresult != null) {
						LogUtil.i(TAG, daydayListresult.toString());
					}
					listResultHandle();
					break;
					case 104: // 刷新完成
						pullList.onRefreshComplete();
						break;
					case 103: // 分享回调
						Platform platform = (Platform) msg.obj;
						// arg1 chooses the toast; any value other than 1, 2 or 3 shows nothing.
						switch (msg.arg1) {
						case 1: // 成功
							Tools.showInfo(context, "分享成功");
							break;
						case 2: // 失败
							Tools.showInfo(context, "分享出错");
							break;
						case 3: // 取消
							Tools.showInfo(context, "分享取消");
							break;
						}
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	/**
	 * 推荐信息集合处理
	 */
	private void recommentResultHandle() {
		try {
			// Only code "1" is used. A response without data or data.Rows throws here, and
			// ExceptionUtil handles it, so the placeholder banner stays.
			if (recommentResult != null && !"".equals(recommentResult)
					&& "1".equals(recommentResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) recommentResult
						.get("data");
				List<Map<String, Object>> rows = (List<Map<String, Object>>) data
						.get("Rows");
				// Clearing only when rows exist keeps at least one element, which updateRecomment
				// needs for dots.get(0).
				if (rows.size() > 0) {
					recommends.clear();
				}
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> map = rows.get(i);
					Recommend recom = new Recommend();
					recom.setId(StringUtils.toString(map.get("id")));
					recom.setName(StringUtils.toString(map.get("name")));
					recom.setIcon(StringUtils.toString(map.get("icon")));
					recom.setDescribe(StringUtils.toString(map.get("descript")));
					recom.setUrl(StringUtils.toString(map.get("url")));
					recommends.add(recom);
				}
				LogUtil.i("DayDayPlayActivity",
						"推荐广告数量：" + recommends.size());
				// Rebuilds the banner only when at least one recommendation is present.
				if (recommends.size() > 0) {
					updateRecomment();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 打榜集合处理
	 */
	private void listResultHandle() {
		try {
			// Posts 104 first, so the refresh indicator ends whichever branch follows.
			handler.sendEmptyMessage(104);
			if (daydayListresult != null && !"".equals(daydayListresult)) {
				if ("1".equals(daydayListresult.get("code"))) {
					// Page 1 replaces the list; later pages are appended to what is already
					// loaded.
					if(pageNo ==1&&paperLists != null){
						paperLists.clear();
					}
					Map<String, Object> data = (Map<String, Object>) daydayListresult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					// Total of zero shows the no_data image in place of the list.
					if( total == 0 ){
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for(int i =0;i<rows.size();i++){
						Map<String, Object> map = rows.get(i);
						DayPlayPaper dd = new DayPlayPaper();
						dd.setId(StringUtils.toString(map.get("id")));
						dd.setPaperid(StringUtils.toString(map.get("paperid")));
						dd.setTitle(StringUtils.toString(map.get("title")));
						dd.setIcon(StringUtils.toString(map.get("icon")));
						dd.setDbnum(StringUtils.toString(map.get("dbnum")));
						dd.setDescript(StringUtils.toString(map.get("descript")));
						paperLists.add(dd);
					}
					LogUtil.i(TAG, "当前页数据条数："+paperLists.size());
					// Example: Total 45 gives 20 entries after page 1 (isMore true), 40 after page
					// 2 (true) and 45 after page 3 (false).
					if(paperLists.size()<total){
						isMore = true;
					}else{
						isMore = false;
					}
					dayDayPlayActivityListViewAdapter.updateData(paperLists);
				} else {
					// Rolls the page back so the next pull-up asks for the same page again.
					if (pageNo > 1) {
						pageNo--;
					}
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
			} else {
				// A null result shows the no_network image and rolls back the page as well.
				if (pageNo > 1) {
					pageNo--;
				}
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Rebuilds the banner from recommends: it removes the earlier dots, creates one image and one
	 * dot per item, selects the first dot, and installs a new pager adapter.
	 */
	private void updateRecomment() {
		recommendView.setVisibility(View.VISIBLE);
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}
		if (dots != null) {
			// Removes from llRecommend only the dots added earlier, so repeated rebuilds do not
			// pile up indicators.
			for (int i = 0; i < dots.size(); i++) {
				llRecommend.removeView(dots.get(i));
			}
			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}
		// recommend_default is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.recommend_default)
			.showImageForEmptyUri(R.drawable.recommend_default)
			.showImageOnFail(R.drawable.recommend_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		for (int i = 0; i < recommends.size(); i++) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(recommends.get(i).getIcon(), view, options);
			// Final copy of the loop index, which the anonymous listener needs to capture it.
			final int j = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Items with no url, such as the placeholder, ignore clicks.
					if (!StringUtils.isEmpty(recommends.get(j).getUrl())) {
						Bundle bundle = new Bundle();
						bundle.putString("icon", recommends.get(j).getIcon());
						bundle.putString("shareText", recommends.get(j).getDescribe());
						bundle.putString("title", recommends.get(j).getName());
						enterBrowserPage(bundle, recommends.get(j).getUrl());
					}
				}
			});
			views.add(view);
			final ImageView dot = new ImageView(context);
			dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			dot.setImageResource(R.drawable.dot);
			// Sizes and margins are raw pixel values, so the dots look smaller on denser screens.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(15,
					15);
			lpIv.setMargins(8, 8, 8, 8);
			dot.setLayoutParams(lpIv);
			dots.add(dot);
			llRecommend.addView(dot);
			dots.get(i).setEnabled(true);
		}
		currentIndex = 0;
		// Needs recommends to be non-empty; the placeholder and the row check in
		// recommentResultHandle keep it so.
		dots.get(currentIndex).setEnabled(false);
		ViewPagerRecommentAdapter vportrait = new ViewPagerRecommentAdapter(
				vpRecommend, views);
		vpRecommend.setAdapter(vportrait);
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	/**
	 * Ignores positions outside the views list and a repeat of the current position; otherwise it
	 * swaps the enabled flags between the old dot and the new one.
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}
}
