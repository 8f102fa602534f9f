/*
 * Shows a paged, pull-to-refresh list of prize-answer papers under an auto-rotating banner of
 * recommended ads. onCreate sets the layout, then setData seeds the banner with one empty
 * Recommend and fires the banner request and the first page request, then addListeners wires the
 * UI. Both HTTP responses come back to the single handler under their request flag, and the
 * handler parses them into the shared fields recommends, paperLists, pageNo, total and isMore. The
 * same handler drives the banner with self-rescheduling delayed MSG_CHANGE_PHOTO messages, which
 * onResume and updateRecomment start and onPause removes.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.PrizeEntity;
import cn.melnotec.app.entiy.Recommend;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.PrizeAnswerActivityListViewAdapter;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.AnswerEnum;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 有奖答题首页列表
 */
public class PrizeAnswerListActivity extends BaseBackActivity {
	
	private static final String TAG = "PrizeAnswerListActivity";
	
	/**
	 * Serves both as the request flag and as the handler's msg.what. Its value 12 must differ from
	 * 10, 11, 103 and 104, which the same switch also handles.
	 */
	public static final int REQUEST_PRIZE_ANSWER_LIST = 12;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	/**
	 * Default title, replaced only by a non-empty "title" from the initValues bundle.
	 */
	private String title = "有奖答题";
	
	@ViewInject(R.id.lv_prize_answer_list)
	private PullToRefreshListView pullList;
	private ListViewEmptyUtils listViewEmptyUtils;
	private ListView listView;
	
	private List<ImageView> views;// 轮播图
	private List<ImageView> dots;// 引导小圆点的ImageView数组
	/**
	 * Index of the dot currently marked as selected by being disabled.
	 */
	private int currentIndex = 0;// 当前图片数
	
	/**
	 * One-based page sent as pageNo. Pull-down resets it to 1, pull-up increments it, and a failed
	 * or unsuccessful response rolls it back.
	 */
	private int pageNo = 1;
	//分页返回数据
	private int total;
	/**
	 * True while fewer items are loaded than the server's Total. For example, Total 45 after two
	 * pages of 20 gives 40 < 45, so it stays true.
	 */
	private boolean isMore = false;
	private List<PrizeEntity> paperLists;
	private PrizeAnswerActivityListViewAdapter prizeAnswerActivityListViewAdapter;
	private Map<String, Object> recommentResult;
	private Map<String, Object> daydayListresult;
	/**
	 * Optional filter from the bundle. When non-empty, it is sent as a query parameter and the
	 * banner is hidden.
	 */
	private String ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_prize_answer);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Restarts rotation only when the pager has more than one child. onPause removes pending
		// messages, so rotation stops while the screen is hidden.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		handler.removeMessages(MSG_CHANGE_PHOTO);
	}
	
	@Override
	protected void setData() {
		try {
			// All launch options are read from the "initValues" bundle extra.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (StringUtils.isNotEmpty(bundle.getString("title"))) {
					title = bundle.getString("title");
				}
				ids = bundle.getString("ids");
			}
			tvTitle.setText(title);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// 初始化推荐广告
			recommends = new ArrayList<Recommend>();
			// Placeholder with no icon, so the image loader shows recommend_default until real
			// rows replace it.
			Recommend recommend = new Recommend();
			recommends.add(recommend);
			updateRecomment();
			loadData(FLAG_REQUEST_RECOMMENT_LIST);
			// 下面代码获取数据列表
			paperLists = new ArrayList<PrizeEntity>();
			prizeAnswerActivityListViewAdapter = new PrizeAnswerActivityListViewAdapter(context, paperLists);
			listView.setAdapter(prizeAnswerActivityListViewAdapter);
			// Puts the list into its refreshing state. Message 104 from listResultHandle ends it.
			pullList.setRefreshing(false);
			loadData(REQUEST_PRIZE_ANSWER_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler is passed in, and its 103 case reports share outcomes from arg1.
					String url = RequestConstant.prizeShareUrl;
					String title = getResources().getString(R.string.prize_answer_share_title);
					String shareText = getResources().getString(R.string.prize_answer_share_desc);
					String imgUrl = RequestConstant.baseUrl+"views/default/images/share/hit_notice.jpg";
					ShareUtils.showShare(false, null, context, handler, title, shareText, imgUrl, url,false,ShareFlagEnum.RISE_KNOWLEDGE);
				}
			});
			// Keeping current in step with swipes makes auto-rotation continue from the page the
			// user chose.
			vpRecommend.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					setCurrentDot(arg0);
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
						public void onItemClick(AdapterView<?> adapter, View v, int index, long id) {
							Bundle bundle = new Bundle();
							PrizeEntity item = prizeAnswerActivityListViewAdapter.getItem(index);
							String names = item.getCategorynames();
							String name;
							// categorynames may hold several comma-separated names. For "A,B" the
							// second element "B" is used, and without a comma the whole string is
							// used.
							if(names.contains(",")){
								name = names.split(",")[1];
							}else{
								name = names;
							}
							bundle.putString("cname", name);//分类名称
							bundle.putInt("page", AnswerEnum.SUBJECT.getVal());
							bundle.putString("ccode", item.getCategoryccode());//分类代码
							// exampaperid is an int and is turned into a string for the next
							// screen.
							bundle.putString("testid", item.getExampaperid()+"");
							bundle.putString("sharecontent", item.getDesccript());
							enterPage(StartAnswerActivity.class, bundle);
						}
					});
			pullList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Resetting to page 1 makes listResultHandle clear the list before adding
						// rows.
						pageNo = 1;
						loadData(REQUEST_PRIZE_ANSWER_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// With no further page, no request is sent, so message 104 is what ends
						// the refresh animation.
						if (isMore) {
							pageNo++;
							loadData(REQUEST_PRIZE_ANSWER_LIST);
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
	
	private void loadData(int falg) {
		// A new HttpUtils is built per call. Its GET cache expiry is set to 1000 ms so that
		// refreshes soon get fresh data.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams param = RequestUtils.getRequestParams();
		switch(falg){
		case FLAG_REQUEST_RECOMMENT_LIST://推荐广告加载
			param.addQueryStringParameter("type", "4");
			// The callback is tagged with the same flag that handleMessage switches on, with the
			// response map in msg.obj.
			http.send(HttpMethod.GET, RequestConstant.baseUrl + "common/findPubthemeList.do", param, new MyHttpRequestCallBack(handler, FLAG_REQUEST_RECOMMENT_LIST));
			break;
		case REQUEST_PRIZE_ANSWER_LIST://有奖答题列表加载
			if(StringUtils.isNotEmpty(ids)) {
				param.addQueryStringParameter("ids", ids);
			}
			param.addQueryStringParameter("pageNo", pageNo+"");
			// The page size is fixed at 20, and pageNo picks which page.
			param.addQueryStringParameter("pageRows", "20");
			http.send(HttpMethod.GET, RequestConstant.baseUrl + "risezs/findAwardList.do", param, new MyHttpRequestCallBack(handler, REQUEST_PRIZE_ANSWER_LIST));
			break;
		}
	}

	// 响应handle消息
	private Handler handler = new Handler() {
		// The handler is created with the activity, so every message runs on its thread and can
		// touch views directly.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 104:// 加载更多
					pullList.onRefreshComplete();
					break;
				case MSG_CHANGE_PHOTO:// 更换推荐广告图片
					// current is used and then advanced, wrapping at views.size(). With 3 views it
					// shows 0, 1 and 2, then current reaches 3, resets to 0 and shows 0.
					if (current < views.size()) {
						vpRecommend.setCurrentItem(current++);
					} else {
						current = 0;
						vpRecommend.setCurrentItem(0);
					}
					// Reschedules itself, so the loop runs until onPause removes the pending
					// message.
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
					break;
				case FLAG_REQUEST_RECOMMENT_LIST://推荐广告加载
					// msg.obj may be null, and each result handler checks for null before parsing.
					recommentResult = (Map<String, Object>) msg.obj;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
				case REQUEST_PRIZE_ANSWER_LIST://有奖答题列表加载
					daydayListresult = (Map<String, Object>) msg.obj;
					if (daydayListresult != null) {
						LogUtil.i(TAG, daydayListresult.toString());
					}
					listResultHandle();
					break;
				case 103:// 分享后回调
					Platform platform = ((Platform) msg.obj);
					switch (msg.arg1) {
						case 1:
							Tools.showInfo(context, "分享成功");
							break;
						case 2:
							Tools.showInfo(context, "分享出错");
							break;
						case 3:
							Tools.showInfo(context, "分享取消");
							break;
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	
	// 处理数据
	private void recommentResultHandle() {
		try {
			if (recommentResult == null || "".equals(recommentResult)){
				return;
			}
			// Code "1" marks success, and data.Rows then holds one map per banner.
			if ("1".equals(recommentResult.get("code"))) {//成功
				Map<String, Object> data = (Map<String, Object>) recommentResult.get("data");
				List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get("Rows");
				// The placeholder is cleared only when rows arrive, so an empty list keeps the
				// default image.
				if(datas.size() > 0) {//有数据的时候清除，默认的一张图片
					recommends.clear();
				}
				for (int i = 0; i < datas.size(); i++) {
					Map<String, Object> item = datas.get(i);
					Recommend recommend = new Recommend();
					recommend.setId(StringUtils.toString(item.get("id")));
					recommend.setName(StringUtils.toString(item.get("name")));
					recommend.setIcon(StringUtils.toString(item.get("icon")));
					recommend.setDescribe(StringUtils.toString(item.get("descript")));
					recommend.setUrl(StringUtils.toString(item.get("url")));
					recommends.add(recommend);
				}
				LogUtil.i(TAG, "推荐广告数量：" + recommends.size());
				if (recommends.size() > 0) {
					updateRecomment();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	private void listResultHandle() {
		try {
			// Stops the refresh indicator whatever the outcome.
			handler.sendEmptyMessage(104);// 停止刷新
			// A null result means the request failed. Rolling pageNo back lets the next pull-up
			// retry the same page.
			if (daydayListresult == null || "".equals(daydayListresult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			} else {
				if ("1".equals(daydayListresult.get("code"))) {
					// Page 1 replaces the list, and later pages append to it.
					if (pageNo == 1 && paperLists != null) {
						paperLists.clear();
					}
					Map<String, Object> data = (Map<String, Object>) daydayListresult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					// A server Total of 0 switches the empty view to the no-data image.
					if (total == 0) {
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					List<Map<String, Object>> infos = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < infos.size(); i++) {
						Map<String, Object> gd = infos.get(i);
						PrizeEntity item = new PrizeEntity();
						item.setId(StringUtils.toInt(gd.get("id")));
						item.setCategoryccode(StringUtils.toString(gd.get("categoryccode")));
						item.setCategorynames(StringUtils.toString(gd.get("categorynames")));
						item.setCategorypcode(StringUtils.toString(gd.get("categorypcode")));
						item.setDesccript(StringUtils.toString(gd.get("desccript")));
						item.setExampaperid(StringUtils.toInt(gd.get("exampaperid")));
						item.setIcon(StringUtils.toString(gd.get("icon")));
						item.setIsactivty(StringUtils.toInt(gd.get("isactivty")));
						item.setPrice(StringUtils.toFloat(gd.get("price")));
						item.setName(StringUtils.toString(gd.get("name")));
						paperLists.add(item);
					}
					LogUtil.i(TAG, "当前页数据条数：" + paperLists.size());
					// Compares the accumulated count, not this page's count, against Total.
					if (paperLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					prizeAnswerActivityListViewAdapter.updateData(paperLists);
				} else {
					// An unsuccessful code also rolls back the page so it can be requested again.
					if (pageNo > 1) {
						pageNo--;
					}
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 图片轮播
	private static final int MSG_CHANGE_PHOTO = 11;
	// 图片轮播时间
	private static final int PHOTO_CHANGE_TIME = 3000;
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 10;//推荐广告列表加载
	// 推荐广告图片轮播点击条目
	@ViewInject(R.id.vp_main_recommend)
	private ViewPager vpRecommend;
	@ViewInject(R.id.ll_main_recommend)
	private LinearLayout llRecommend;
	private List<Recommend> recommends;
	private int current = 0;
	DisplayImageOptions options;
	@ViewInject(R.id.ic_prize_answer_recommend)
	private View recommendView;
	/**
	 * 更新广告图片显示
	 */
	private void updateRecomment() {
		// The banner is hidden whenever an ids filter narrows the list.
		if(StringUtils.isNotEmpty(ids)) {
			recommendView.setVisibility(View.GONE);
		} else {
			recommendView.setVisibility(View.VISIBLE);
		}
		// Views and dots are rebuilt from scratch on each call. Old dots are removed from
		// llRecommend so repeated calls do not stack them.
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				llRecommend.removeView(dots.get(i));
			}
			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}

		// This local options object is what displayImage receives, and it shows recommend_default
		// while loading, on an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default)
				.showImageForEmptyUri(R.drawable.recommend_default)
				.showImageOnFail(R.drawable.recommend_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// 动态添加ImageView，并给ImageView添加图片
		for (int i = 0; i < recommends.size(); i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ScaleType.FIT_XY);
			image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(recommends.get(i).getIcon(), image, options); 
			// A final copy of i lets the click listener pick its own Recommend.
			final int j = i;
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only entries with a URL open the browser, so the placeholder banner is not
					// clickable in effect.
					if (!StringUtils.isEmpty(recommends.get(j).getUrl())) {
						Bundle bundle = new Bundle();
						bundle.putString("icon", recommends.get(j).getIcon());
						bundle.putString("shareText", recommends.get(j).getDescribe());
						bundle.putString("title", recommends.get(j).getName());
						enterBrowserPage(bundle, recommends.get(j).getUrl());
					}
				}
			});
			// 为集合添加ImageView
			views.add(image);
			// 动态创建View用来显示点的ImageView
			ImageView dot = new ImageView(context);// new一个新的广告点,设置参数，加入进集合。
			dot.setScaleType(ScaleType.CENTER_INSIDE);
			dot.setImageResource(R.drawable.dot);
			// Each dot is 15 by 15 with an 8 margin on every side.
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(15, 15);
			lpIv.setMargins(8, 8, 8, 8);
			dot.setLayoutParams(lpIv);
			dots.add(dot);
			// 同时将dot添加到LinearLayout
			llRecommend.addView(dot);
			// Enabled means unselected, and the disabled dot marks the current page.
			dots.get(i).setEnabled(true);
		}
		currentIndex = 0;// 置第一个view头条为选择项
		// recommends is never empty here, because setData adds the placeholder and
		// recommentResultHandle calls this only when its size is over 0. So index 0 exists.
		dots.get(currentIndex).setEnabled(false);
		ViewPagerRecommentAdapter vpa = new ViewPagerRecommentAdapter(vpRecommend, views);
		vpRecommend.setAdapter(vpa);
		// Rotation is scheduled only when the pager reports more than one child.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}
	/**
	 * 设置选中头条
	 */
	private void setCurrentDot(int position) {
		// Ignores positions outside the views list and repeats of the current position.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		// Swaps the enabled states between the new and the old dot, then records the new index.
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}
}
