/*
 * Shows a paged, pull-to-refresh list of Vip entries under a swipeable banner of Recommend items,
 * and fetches both over HTTP. loadData sends GET requests with callbacks built from the handler
 * and a message code. handleMessage matches those codes on the main thread, stores the result map
 * in a field and calls recommentResultHandle or listResultHandle. The banner auto-advances through
 * a MSG_CHANGE_PHOTO message that reposts itself; onResume and updateRecomment start it, and
 * onPause removes it. pageNo, isMore and current are shared between the listeners, the handler and
 * the result handlers.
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
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Recommend;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.traindd.adapter.VipsListActivityListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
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
 * 会员列表页面
 */
public class VipsListActivity extends BaseBackActivity {

	// 日志标记
	private static final String TAG = "VipsListListActivity";
	// 轮播业务标记
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 10;
	/**
	 * Message code for one banner auto-advance tick; each tick schedules the next one
	 * PHOTO_CHANGE_TIME milliseconds later.
	 */
	private static final int MSG_CHANGE_PHOTO = 11;
	// 数据列表业务标记
    public static final int REQUEST_VIPS_LIST = 12;

    // 轮播刷新时间
	private static final int PHOTO_CHANGE_TIME = 3000;
    // 列表业务变量
    private String ids;
	// 推荐广告结果
	private Map<String, Object> recommentResult;
	// 列表结果
	private Map<String, Object> daydayListresult;

	// 返回按钮
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	// 标题
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	// 分享按钮
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	// 数据列表
	@ViewInject(R.id.lv_prize_answer_list)
	private PullToRefreshListView pullList;
	/**
	 * Inner list of pullList. It is assigned in setData, so it is null until setData has run.
	 */
	private ListView listView;
	private ListViewEmptyUtils listViewEmptyUtils;
	// 顶部广告布局
	@ViewInject(R.id.ic_prize_answer_recommend)
	private View recommendView;
	@ViewInject(R.id.ll_main_recommend)
	private LinearLayout llRecommend;
	@ViewInject(R.id.vp_main_recommend)
	private ViewPager vpRecommend;
	// 会员列表适配器
	private VipsListActivityListViewAdapter vipAdapter;
	DisplayImageOptions options;

	/**
	 * currentIndex is the index of the dot drawn as selected (disabled); current is the page the
	 * next auto-advance tick moves to.
	 */
	private int currentIndex = 0;
	private int current = 0;
	// 广告集合
	private List<Recommend> recommends;
	// 数据列表集合
	private List<Vip> paperLists;
	// 底部小圆点集合
	private List<ImageView> dots;
	// 顶部广告集合
	private List<ImageView> views;
	// 标题
	private String title = "有奖答题";
	/**
	 * Row count reported by the server in the list response's "Total".
	 */
	private int total;
	/**
	 * 1-based page number sent as "pageNo"; a failed load steps it back.
	 */
	private int pageNo = 1;
	/**
	 * True while fewer rows are loaded than total; pull-up only requests another page when this is
	 * set.
	 */
	private boolean isMore = false;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the activity; all UI work in the result handlers happens here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Platform plat = null;
				switch (msg.what) {
				case FLAG_REQUEST_RECOMMENT_LIST:
					recommentResult = (Map<String, Object>) msg.obj;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
                case REQUEST_VIPS_LIST:
					daydayListresult = (Map<String, Object>) msg.obj;
					if (daydayListresult != null) {
						LogUtil.i(TAG, daydayListresult.toString());
					}
					listResultHandle();
					break;
				case MSG_CHANGE_PHOTO:
					// current counts up through the banner indices and is reset to 0 once it
					// reaches views.size(); onPageSelected also writes it, so a manual swipe
					// changes where the rotation continues.
					if (current < views.size()) {
						vpRecommend.setCurrentItem(current++);
					} else {
						current = 0;
						vpRecommend.setCurrentItem(0);
					}
					handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				case 103:// 分享结果
					plat = (Platform) msg.obj;
					switch (msg.arg1) {
					case 1:// 成功
						Tools.showInfo(context, "分享成功");
						break;
					case 2:// 失败
						Tools.showInfo(context, "分享出错");
						break;
					case 3:// 取消
						Tools.showInfo(context, "分享取消");
						break;
					}
					break;
				// Closes the pull-to-refresh indicator; listResultHandle sends this on every
				// result, and pull-up sends it when there are no more pages.
				case 104:// 下拉完成
					pullList.onRefreshComplete();
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_prize_answer);
			// Order matters: addListeners uses listView, which setData assigns.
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
		// Restarts the rotation that onPause stopped, but only when the pager has more than one
		// page.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(MSG_CHANGE_PHOTO);
	}

	@Override
	protected void setData() {
		try {
			// The "initValues" bundle is optional; title keeps its default unless a non-empty one
			// is passed, and ids filters the list request.
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if(StringUtils.isNotEmpty(bundle.getString("title"))){
					title = bundle.getString("title");
				}
                ids = bundle.getString("ids");
			}
			tvTitle.setText(title);
			listView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// Starts with one empty Recommend so the banner has a page and a dot before the server
			// replies; recommentResultHandle replaces it only when rows arrive.
			recommends = new ArrayList<Recommend>();
			Recommend recommend = new Recommend();
			recommends.add(recommend);
			updateRecomment();
			loadData(FLAG_REQUEST_RECOMMENT_LIST);
			paperLists = new ArrayList<Vip>();
			vipAdapter = new VipsListActivityListViewAdapter(context,
                    paperLists);
			listView.setAdapter(vipAdapter);
			// Shows the loading indicator. The refresh listener is attached later in addListeners,
			// so this does not start a second load; message 104 closes it when the list result
			// arrives.
			pullList.setRefreshing(false);
			loadData(REQUEST_VIPS_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 返回按钮监听
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// 分享按钮监听
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = RequestConstant.prizeShareUrl;
					String shareTitle = getResources().getString(
							R.string.prize_answer_share_title);
					String shareDes = getResources().getString(
							R.string.prize_answer_share_desc);
					// The handler is passed in so share results can reach case 103 of
					// handleMessage.
					ShareUtils.showShare(false, null, context, handler,
							shareTitle, shareDes, RequestConstant.baseUrl
									+ "views/default/images/share/hit_notice.jpg",
							url, false, ShareFlagEnum.RISE_KNOWLEDGE);
				}
			});

			// 顶部广告切换监听
			vpRecommend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setCurrentDot(position);
					// Keeps the auto-advance counter in step with the page the user swiped to.
					current = vpRecommend.getCurrentItem();
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// 数据列表Item点击监听
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					// Opens the detail page with the entry's id and club id and a "form" value of
					// "1".
					Vip paper = vipAdapter.getItem(position);
					bundle.putString("vipId", paper.getId());
					bundle.putString("clubId", paper.getClubid());
					bundle.putString("form", "1");
					enterPage(VipDetailActivity.class, bundle);
				}
			});

			// 拉动列表刷新监听
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Going back to page 1 makes listResultHandle replace the list instead of
						// appending to it.
						pageNo = 1;
						loadData(REQUEST_VIPS_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// Pull-up advances the page only when more rows exist; otherwise it shows
						// a notice and sends 104 so the indicator does not stay open.
						if (isMore) {
							pageNo++;
							loadData(REQUEST_VIPS_LIST);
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
	 * Builds a new HttpUtils for each request, with a 1000 ms cache expiry. An unknown flag sends
	 * nothing. The banner request asks for type "4"; the list request pages 20 rows at a time.
	 */
	private void loadData(int falg) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		switch (falg) {
		case FLAG_REQUEST_RECOMMENT_LIST:// 广告加载
			params.addQueryStringParameter("type", "4");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findPubthemeList.do", params,
					new MyHttpRequestCallBack(handler,
							FLAG_REQUEST_RECOMMENT_LIST));
			break;
		case REQUEST_VIPS_LIST:// 列表加载
			if(StringUtils.isNotEmpty(ids)){
				params.addQueryStringParameter("ids", ids);
			}
			params.addQueryStringParameter("pageNo", pageNo + "");
			params.addQueryStringParameter("pageRows", "20");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL2,
					params, new MyHttpRequestCallBack(handler,
                            REQUEST_VIPS_LIST));
			break;
		}
	}

	/**
	 * 处理广告加载返回结果
	 */
	private void recommentResultHandle() {
		try {
			// Without a code of "1" the banner keeps what it already shows.
			if (recommentResult == null || "".equals(recommentResult)
					|| !"1".equals(recommentResult.get("code"))) {
				return;
			}

			List<Map<String, Object>> maps;
			Map<String, Object> map;
			map = (Map<String, Object>) recommentResult.get("data");
			maps = (List<Map<String, Object>>) map.get("Rows");
			// Clears only when rows came back, so an empty reply leaves the current banner in
			// place; a missing "data" or "Rows" throws and is caught below.
			if (maps.size() > 0) {
				recommends.clear();
			}

			Recommend bean;
			for (int i = 0; i < maps.size(); i++) {
				map = maps.get(i);
				bean = new Recommend();
				bean.setId(StringUtils.toString(map.get("id")));
				bean.setName(StringUtils.toString(map.get("name")));
				bean.setIcon(StringUtils.toString(map.get("icon")));
				bean.setDescribe(StringUtils.toString(map.get("descript")));
				bean.setUrl(StringUtils.toString(map.get("url")));
				recommends.add(bean);
			}
			LogUtil.i(TAG, "推荐广告数量：" + recommends.size());
			if (recommends.size() > 0) {
				updateRecomment();
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 处理列表返回结果
	 */
	private void listResultHandle() {
		try {
			// Sent first so the refresh indicator closes on every outcome, including the early
			// return.
			handler.sendEmptyMessage(104);// 停住加载
			// A null result shows the no-network image and undoes the page step. For example, a
			// failed load of page 3 resets pageNo to 2, so the next pull-up asks for page 3 again.
			if (daydayListresult == null || "".equals(daydayListresult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			} else if (!"1".equals(daydayListresult.get("code"))) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				if (pageNo > 1) {
					pageNo--;
				}
			} else {
				// Page 1 replaces the list; later pages append to it.
				if (pageNo == 1 && paperLists != null) {
					paperLists.clear();
				}
				Map<String, Object> map = (Map<String, Object>) daydayListresult
						.get("data");
				// 分页信息
				total = StringUtils.toInt(map.get("Total"));
				if (total == 0) {
					listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
				}

				List<Map<String, Object>> listItem = (List<Map<String, Object>>) map
						.get("Rows");
				Vip paper;
				for (int i = 0; i < listItem.size(); i++) {
					map = listItem.get(i);
					paper = new Vip();
					paper.setTotal(total);
					paper.setId(StringUtils.toString(map.get("id")));
					paper.setName(StringUtils.toString(map.get("name")));
					paper.setPrice(StringUtils.toString(map.get("price")));
					paper.setO2odescribe(StringUtils.toString(map
							.get("explaindesc")));
					paper.setEndtime(StringUtils.toString(map.get("endtime")));
					paper.setCreatetime(StringUtils.toString(map
							.get("createtime")));
					paper.setDescribe(StringUtils
							.toString(map.get("descript")));
					paper.setIcon(StringUtils.toString(map.get("icon")));
					paper.setSicon(StringUtils.toString(map.get("sicon")));
					paper.setClubid(StringUtils.toString(map.get("clubsid")));
					paper.setIsShowCoupons(StringUtils.toString(map.get("counum")));
					String explainicon = StringUtils.toString(map
							.get("explainicon"));
					String explainsicon = StringUtils.toString(map
							.get("explainsicon"));
					// Both fields are comma-separated and paired by index. For example, icons
					// "a,b,c" with sicons "x,y" give three Pictures, and the third has no sicon.
					// The first Picture's sicon becomes the entry's explainsicon.
					List<String> icons = StringUtils.splitByComma(explainicon);
					List<String> sicons = StringUtils
							.splitByComma(explainsicon);

					if (icons != null) {
						List<Picture> picts = new ArrayList<Picture>();
						Picture pict;
						for (int j = 0; j < icons.size(); j++) {
							pict = new Picture();
							pict.setIcon(icons.get(j));
							if (sicons != null && sicons.size() > j)
								pict.setSicon(sicons.get(j));
							picts.add(pict);
						}
						paper.setLists(picts);
						if (picts.size() > 0) {
							paper.setExplainsicon(picts.get(0).getSicon());
						}
					}
					paperLists.add(paper);
				}
				LogUtil.i(TAG, "当前页数据条数：" + paperLists.size());

				// For example, with total 45: page 1 gives 20 rows (more), page 2 gives 40 (more),
				// and page 3 gives 45 (none).
				if (paperLists.size() < total) {
					isMore = true;
				} else {
					isMore = false;
				}
				vipAdapter.updateData(paperLists);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 更新广告信息
	 */
	private void updateRecomment() {
		// The whole banner is rebuilt from recommends on every call, and its container is hidden
		// first.
		recommendView.setVisibility(View.GONE);
		if (views == null) {
			views = new ArrayList<ImageView>();
		} else {
			views.clear();
		}

		// Old dots are removed from llRecommend before new ones are added, so repeated rebuilds do
		// not pile up dots.
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				llRecommend.removeView(dots.get(i));
			}
			dots.clear();
		} else {
			dots = new ArrayList<ImageView>();
		}

		// Loading, an empty URI and a failed load all show recommend_default; images are cached in
		// memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default)
				.showImageForEmptyUri(R.drawable.recommend_default)
				.showImageOnFail(R.drawable.recommend_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		ImageView imageview;
		for (int i = 0; i < recommends.size(); i++) {
			imageview = new ImageView(context);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			imageview.setLayoutParams(lpIv);
			imageLoader.displayImage(recommends.get(i).getIcon(), imageview,
					options);

			// A final copy of i for the click listener. A click opens the browser only when the
			// item has a URL, and passes along its icon, description and name.
			final int j = i;
			imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(recommends.get(j).getUrl())) {
						Bundle initValues = new Bundle();
						initValues.putString("icon", recommends.get(j)
								.getIcon());
						initValues.putString("shareText", recommends.get(j)
								.getDescribe());
						initValues.putString("title", recommends.get(j)
								.getName());
						enterBrowserPage(initValues, recommends.get(j).getUrl());
					}
				}

			});
			views.add(imageview);

			// Each banner item gets a 15×15 px dot with 8 px margins; an enabled dot means not
			// selected, and a disabled dot marks the current page.
			ImageView dotimg = new ImageView(context);
			dotimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			dotimg.setImageResource(R.drawable.dot);
			LinearLayout.LayoutParams lp_dot = new LinearLayout.LayoutParams(
					15, 15);
			lp_dot.setMargins(8, 8, 8, 8);
			dotimg.setLayoutParams(lp_dot);
			dots.add(dotimg);
			llRecommend.addView(dotimg);
			dots.get(i).setEnabled(true);
		}
		currentIndex = 0;
		// Needs at least one entry in recommends; the placeholder from setData and the row check
		// in recommentResultHandle keep it non-empty.
		dots.get(currentIndex).setEnabled(false);
		ViewPagerRecommentAdapter vpAdapter = new ViewPagerRecommentAdapter(
				vpRecommend, views);
		vpRecommend.setAdapter(vpAdapter);
		// Rotation starts only when the pager reports more than one child.
		if (vpRecommend.getChildCount() > 1) {
			handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		}
	}

	/**
	 * 切换当前选中的小圆点
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Ignores out-of-range and unchanged positions, then swaps the two dots' states. For
		// example, with currentIndex 0 and position 2, dot 2 is disabled, dot 0 is enabled and
		// currentIndex becomes 2.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);
		currentIndex = position;
	}

}
