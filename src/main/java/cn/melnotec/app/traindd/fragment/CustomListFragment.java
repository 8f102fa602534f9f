/*
 * Shows a paged, pull-to-refresh list of Custom entries fetched by POST from
 * customs/findCustomList.do, with the request parameters chosen by the frompage argument.
 * onCreateView inflates the layout, then calls init, setData and addListeners in that order.
 * setData reads the arguments, builds the adapter and requests page 1. The HTTP callback posts
 * message 11 to the handler, which stores the response map in result and calls
 * collectionResultHandle to parse rows into customLists and set isMore. Item, peer and comment
 * clicks open activities with request code 4097, and onActivityResult writes a returned Custom
 * back into its position.
 */
package cn.melnotec.app.traindd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.CustomDetailActivity;
import cn.melnotec.app.traindd.activity.CustomDetailCommentActivity;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.traindd.activity.PeerListActivity;
import cn.melnotec.app.traindd.adapter.CustomListAdapter;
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

/**
 * 定制列表
 */
@SuppressLint("HandlerLeak")
public class CustomListFragment extends BaseFragment {

	private static final String TAG = "CustomListFragment";
	@ViewInject(R.id.tv_title)
	private TextView tvTitle;
	@ViewInject(R.id.lv_custom_list)
	private PullToRefreshListView pullList;
	private ListView customlistView;
	private CustomListAdapter customAdapter;
	/**
	 * Last response map delivered by the handler; collectionResultHandle reads this field, so the
	 * handler must set it before calling that method.
	 */
	private Map<String, Object> result = null;
	/**
	 * Page sent by the next loadData; page 1 makes the parser clear the list, and any larger page
	 * appends to it.
	 */
	protected int pageNo;
	/**
	 * Backing list shared with customAdapter; it accumulates rows across pages, and
	 * onActivityResult replaces entries in it by index.
	 */
	private List<Custom> customLists;
	private ListViewEmptyUtils listViewEmptyUtils;
	
	/**
	 * 列表请求结果的消息标识
	 */
	public static final int REQUEST_ACTIVITY_RESULT_HANDLE = 11;

	/**
	 * 用户code,不是当前用户
	 */
	private String ucode;

	/**
	 * 操作类型
	 */
	private String opttype;

	/**
	 * 搜索关键字
	 */
	private String keyword;
	
	/**
	 * Set by the parser when fewer items are loaded than the server's Total; pulling up only
	 * requests another page while this is true.
	 */
	private boolean isMore = false;
	
	/**
	 * 来自那个页面:0.定制详情,1:我的卷列表,2:搜索页面
	 */
	private int frompage = 0; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_custom_list,
					container, false);
			init();
			setData();
			addListeners();
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}

		return thisView;
	}

	@Override
	protected void setData() {

		try {
			customlistView = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ucode")) {
					ucode = bundle.getString("ucode");
				}
				if (bundle.containsKey("opttype")) {
					opttype = bundle.getString("opttype");
				}
				if (bundle.containsKey("keyword")) {
					keyword = bundle.getString("keyword");
				}
				if(bundle.containsKey("frompage")){
					frompage = bundle.getInt("frompage");
				}
			}
			customLists = new ArrayList<Custom>();
			// Only frompage 1 passes false as the adapter's third argument; every other value
			// passes true.
			if(frompage == 1){
				customAdapter = new CustomListAdapter(context,customLists,false);
			}else{
				customAdapter = new CustomListAdapter(context,customLists,true);
			}
			customlistView.setAdapter(customAdapter);
			// The page is reset to 1 before the first loadData, so the first response clears and
			// fills the list.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}

	@Override
	protected void addListeners() {
		try {
			customAdapter
					.setCustomItemClickListener(new CustomListAdapter.CustomItemClickListener() {

						@Override
						public void togetherClick(int postion) {
							Bundle bundle = new Bundle();
							bundle.putInt("position", postion);
							bundle.putSerializable("custom",
									customAdapter.getItem(postion));
							enterPageForResult(PeerListActivity.class, bundle,
									4097);
						}

						@Override
						public void commentClick(int postion) {
							Bundle bundle = new Bundle();
							bundle.putInt("position", postion);
							bundle.putSerializable("custom",
									customAdapter.getItem(postion));
							enterPageForResult(CustomDetailCommentActivity.class,
									bundle, 4097);
						}

						@Override
						public void userIconClick(int postion) {
							// An entry with an empty user code is ignored, and no page opens.
							String userCode = customAdapter.getItem(postion).getUcode();
							if (!StringUtils.isEmpty(userCode)) {
								Bundle bundle = new Bundle();
								bundle.putString("ucode", userCode);
								enterPage(HisCenterActivity.class, bundle);
							}
							
						}

						@Override
						public void nickNameClick(int postion) {
							String userCode = customAdapter.getItem(postion).getUcode();
							if (!StringUtils.isEmpty(userCode)) {
								Bundle bundle = new Bundle();
								bundle.putString("ucode", userCode);
								enterPage(HisCenterActivity.class, bundle);
							}
						}
					});

			customlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("custom",
							customAdapter.getItem(position));
					// The detail page is always told it came from frompage 0, whatever this
					// fragment's own frompage is.
					bundle.putInt("frompage", 0);
					bundle.putInt("position", position);
					enterPageForResult(CustomDetailActivity.class, bundle,
							4097);
				}
			});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Resetting to page 1 makes collectionResultHandle clear the old rows, so
						// a refresh replaces the list instead of appending.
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
						if(isMore){
							// For example, pageNo 2 becomes 3 and that page is requested;
							// otherwise no request runs, so message 104 is sent here to stop the
							// refresh indicator.
							pageNo = pageNo+1;
							loadData();
						}else{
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
	
	
	public void updateData() {
		pullList.setRefreshing(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 4097 is handled, whatever the requestCode was; the data must carry an
		// "initValues" bundle with both "position" and "custom".
		if (resultCode == 4097 && data != null) {
			Bundle bundle = data.getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("position") && bundle.containsKey("custom")) {
					int position = bundle.getInt("position");
					Custom custom = (Custom) bundle.getSerializable("custom");
					// The size check ignores a stale index, e.g. position 5 when the list holds 3
					// items after a refresh.
					if (custom != null && customLists.size() > position) {
						customLists.set(position, custom);
						customAdapter.updateData(customLists);
					}
				}
			}

		}
	}


	
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment, and its messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message 11 carries the response map from MyHttpRequestCallBack; message 104 only
				// ends the pull-to-refresh animation.
				switch (msg.what) {
				// 列表
				case REQUEST_ACTIVITY_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					collectionResultHandle();
					break;
				// 刷新停止
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	

	/**
	 * 获取定制列表(我的或他人的,定制详情,搜索定制列表)
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Sets xUtils' HTTP cache expiry to 1000 milliseconds for this HttpUtils instance.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		// frompage 1 sends ucode, currucode and opttype as query parameters, frompage 2 sends
		// keyword as a body parameter, and any other value sends only currucode; empty values are
		// left out.
		if(frompage == 1){//个人卷列表
			if (!StringUtils.isEmpty(ucode)) {
				params.addQueryStringParameter("ucode", ucode);
			}
			if(!StringUtils.isEmpty(biz.getUcode())){
				params.addQueryStringParameter("currucode", biz.getUcode());
			}
			if (!StringUtils.isEmpty(opttype)) {
				params.addQueryStringParameter("opttype", opttype);
			}
			
		}else if(frompage == 2){//搜索信息列表
			if (!StringUtils.isEmpty(keyword)) {
				params.addBodyParameter("keyword", keyword);
			}
		}else{//定制来源列表
			if(!StringUtils.isEmpty(biz.getUcode())){
				params.addQueryStringParameter("currucode", biz.getUcode());
			}
		}
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Pages hold 20 rows, which with Total decides isMore.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/findCustomList.do", params,
				new MyHttpRequestCallBack(handler, REQUEST_ACTIVITY_RESULT_HANDLE));

	}

	/**
	 * 定制列表结果集处理
	 */
	private void collectionResultHandle() {
		try {

			// The stop message is sent first so the refresh indicator ends even when the response
			// is missing or parsing throws.
			handler.sendEmptyMessage(104);
			if (result != null && !"".equals(result)){
				// Only code "1" is parsed; any other code leaves the list and isMore unchanged.
				if ("1".equals(result.get("code"))) {
					// Page 1 clears the accumulated rows; later pages append to them.
					if(pageNo == 1 && customLists !=null){
						customLists.clear();
					}
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					int total = StringUtils.toInt(data.get("Total"));//总数据
					// A Total of 0 shows the no_data image as the empty view.
					if (total == 0){
						listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
					}
					// Each row map is copied field by field into a new Custom; values pass through
					// StringUtils.toString, and the server keys differ from the setter names, e.g.
					// "cucode" fills the user code and "zannum" the agree count.
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> viewData = rows.get(i);
						Custom custom = new Custom();
						custom.setId(StringUtils.toString(viewData.get("id")));
						custom.setUcode(StringUtils.toString(viewData.get("cucode")));
						custom.setIcon(StringUtils.toString(viewData.get("usicon")));
						custom.setDate(StringUtils.toString(viewData.get("createtime")));
						custom.setIsTop(StringUtils.toString(viewData.get("istop")));
						custom.setAgreeNum(StringUtils.toString(viewData.get("zannum")));
						custom.setContent(StringUtils.toString(viewData.get("content")));
						custom.setNickName(StringUtils.toString(viewData.get("nickname")));
						custom.setCommentNum(StringUtils.toString(viewData.get("reviewnum")));
						custom.setTogetherNum(StringUtils.toString(viewData.get("consnum")));
						custom.setReceivingNum(StringUtils.toString(viewData.get("acceptordersnum")));
						custom.setMobile(StringUtils.toString(viewData.get("mobile")));
						custom.setIsshow(StringUtils.toString(viewData.get("isshow")));
						List<Picture> lists = new ArrayList<Picture>();
						//图片列表
						List<Map<String, Object>> images = (List<Map<String, Object>>) viewData.get("customiconslist");
						if(images != null && images.size()> 0){
							for (int j = 0; j < images.size(); j++) {
								// Each image entry keeps its "icon" and "sicon" values under a
								// nested "properties" map.
								Map<String, Object> cus = (Map<String, Object>)images.get(j).get("properties");
								Picture picture = new Picture();
								picture.setIcon(StringUtils.toString(cus.get("icon")));
								picture.setSicon(StringUtils.toString(cus.get("sicon")));
								lists.add(picture);
							}
						}
						// An entry without "customiconslist" still gets an empty picture list.
						custom.setLists(lists);
						customLists.add(custom);
					}
					LogUtil.i(TAG, "当前页数据条数：" + customLists.size());
					// For example, with Total 45, page 2 leaves 40 items, so isMore is true; page
					// 3 brings the count to 45, so isMore becomes false.
					if(customLists.size() < total){
						//还能加载更多
						isMore = true;
					}else{
						isMore = false;
					}
					// The adapter is refreshed once, after every row of the page has been added.
					customAdapter.updateData(customLists);
				}
			} else {
				// A null response, such as from a failed request, shows the no_network image as
				// the empty view.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

}
