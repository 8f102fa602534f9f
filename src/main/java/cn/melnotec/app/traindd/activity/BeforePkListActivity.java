/*
 * Shows a paged list of PkContent entries for the pkId and clubId taken from the "initValues"
 * bundle, with pull-down refresh and pull-up paging. setData reads clubId, pkId and identitys,
 * sets the title and sends the first GET request. loadData builds each request from the shared
 * pageNo, and handler passes the reply (message 11) to pkResultHandle. That method turns each row
 * into a PkContent, picks its thumbnail, recomputes isMore from Total and refreshes the adapter. A
 * failed reply steps pageNo back so the same page is requested again. Tapping an entry opens
 * PKActivity with that entry's id and end time plus the stored clubId and identitys.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.PkContent;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.BeforePkListViewAdapter;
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

public class BeforePkListActivity extends BaseBackActivity {
    private static final String TAG = "BeforePkListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.lv_common_list)
    private PullToRefreshListView pullList;
	private ListView lvPk;
	
	/**
	 * Row count the server reports as Total; it is compared with pkList's size to decide isMore.
	 */
	private int total;
	/**
	 * clubId, pkId and identitys come only from the launching bundle. clubId and pkId are sent
	 * with every request, and clubId and identitys are passed on to PKActivity.
	 */
	private String clubId;
	private String pkId;
	private String identitys;
	private List<PkContent> pkList;
	private BeforePkListViewAdapter pkAdapter;
	
	/**
	 * Code given to MyHttpRequestCallBack for this request, so handler routes the reply to
	 * pkResultHandle.
	 */
	public static final int REQUEST_PK_RESULT_HANDLE = 11;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	private Map<String, Object> pkResult;
	
	//判断上拉加载更多或者下拉刷新
	private int pageNo = 1;
	/**
	 * True while fewer entries are loaded than Total; pull-up only requests the next page while
	 * this is set.
	 */
	private boolean isMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_common_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	};
	
	@Override
	protected void setData() {
		try {
			// Keys absent from the bundle leave the matching field null, and that null is then
			// used in requests and passed on when an entry is opened.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
			    if(bundle.containsKey("clubId")){
                    clubId = bundle.getString("clubId");
                }
			    if(bundle.containsKey("pkId")){
			        pkId = bundle.getString("pkId");
			    }
			    if(bundle.containsKey("identitys")){
			        identitys = bundle.getString("identitys");
			    }
            }
			
			lvPk = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			
			tvTitle.setText("往期PK");
			//加载数据
			loadData();
			//初始化
			pkList = new ArrayList<PkContent>();
			// The list and adapter can be created after loadData because handler runs on the main
			// thread and cannot process the reply until onCreate has returned.
			pkAdapter = new BeforePkListViewAdapter(context, pkList);
			lvPk.setAdapter(pkAdapter);
			
			//下拉刷新、上拉加载
            pullList.setRefreshing(false);
			//初始化不加载
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		HttpUtils http = new HttpUtils();
		// Short cache expiry, so a refresh made soon after a load still asks the server instead of
		// reusing a cached reply.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		// pkId and clubId go out under the query names pkactid and clubsid.
		params.addQueryStringParameter("pkactid", pkId);
		params.addQueryStringParameter("clubsid", clubId);
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Page size is fixed at 20; paging stops by comparing the loaded entries with Total, not
		// by checking for a short page.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_BEFORE_PK_LIST, params, new MyHttpRequestCallBack(handler, REQUEST_PK_RESULT_HANDLE));
	}
	
	@Override
	protected void addListeners() {
		try {
			//返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			//条目点击事件
			lvPk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped PkContent supplies pkId and endtime; clubId and identitys are
					// passed through unchanged from this screen's own bundle.
					PkContent content = pkAdapter.getItem(position);
					Bundle bundle = new  Bundle();
                    bundle.putString("pkId", content.getPkId());
                    bundle.putString("endtime", content.getPkEndDate());
                    bundle.putString("clubId", clubId);
                    bundle.putString("identitys", identitys);
                    enterPage(PKActivity.class, bundle);
				}
			});
			
			// 添加滑动到底自动加载监听
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						// Resetting pageNo to 1 makes pkResultHandle clear the old entries before
						// it adds the new page.
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				
				// 上拉加载更多
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						if (isMore) {
							// pageNo is advanced before the request; if the reply fails,
							// pkResultHandle steps it back.
							pageNo = pageNo + 1;
							loadData();
						} else {
							Tools.showInfo(context, R.string.no_more);
							// With nothing to load, message 104 is posted so the refresh indicator
							// is closed after this callback returns instead of staying open.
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
	 * 请求结果处理
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				//请求往期PK列表返回
				case REQUEST_PK_RESULT_HANDLE:
				    // msg.obj may be null; pkResultHandle treats null as a network failure and
				    // shows the no-network image.
				    pkResult = (Map<String, Object>)msg.obj;
					if(pkResult!=null){
						LogUtil.i(TAG, pkResult.toString());
					}
					pkResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
	private void pkResultHandle() {
        try {
            // The indicator is closed first, so it stops on every outcome, including the failure
            // branches and any exception below.
            pullList.onRefreshComplete();
            if(pkResult!=null&&!"".equals(pkResult)){
                //code为1表示成功
                if("1".equals(pkResult.get("code"))){
                    //数据
                    Map<String, Object> datas = (Map<String, Object>)pkResult.get("data");
                    // Only a first-page reply replaces the list; later pages are appended after
                    // the entries already shown.
                    if(pageNo==1){
                        if(pkList!=null&&pkList.size()>0){
                            pkList.clear();
                        }
                    }
                    // 总记录条数
                    total = StringUtils.toInt(datas.get("Total"));
                    // A Total of zero sets the empty view's text; the rows are still read from
                    // Rows below.
                    if(total==0){
                        listViewEmptyUtils.setEmptyTextAndImage(R.string.pk_before_nodata, R.drawable.no_data);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) datas.get("Rows");
                    for(int i=0; i<list.size(); i++){
                        Map<String, Object> map = list.get(i);
                        PkContent pk = new PkContent();
                        pk.setPkId(StringUtils.toString(map.get("id")));
                        pk.setPkTitle(StringUtils.toString(map.get("name")));
                        pk.setPkEndDate(StringUtils.toString(map.get("endtime")));
                        // icons and sicons are comma lists paired by index into Picture objects:
                        // icons "a,b" with sicons "x" give a picture a with sicon x and a picture
                        // b with no sicon set.
                        String icons = StringUtils.toString(map.get("icons"));
                        String sicons = StringUtils.toString(map.get("sicons"));
                        List<String> iconList = StringUtils.splitByComma(icons);
                        List<String> siconList = StringUtils.splitByComma(sicons);
                        if (iconList != null) {
                            List<Picture> pictures = new ArrayList<Picture>();
                            for (int j = 0; j < iconList.size(); j++) {
                                Picture picture = new Picture();
                                picture.setIcon(iconList.get(j));
                                if (siconList != null && siconList.size() > j) {
                                    picture.setSicon(siconList.get(j));
                                }
                                pictures.add(picture);
                            }
                            // Only the first picture's sicon becomes the entry's pkIcon, so in the
                            // example above pkIcon is "x". When siconList is null or empty,
                            // setSicon was never called on the first picture.
                            if (pictures.size() > 0) {
                                pk.setPkIcon(pictures.get(0).getSicon());
                            }
                        }
                        pkList.add(pk);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + pkList.size());
                    // With Total 45, pages 1 to 3 bring pkList to 20, 40 and 45 entries; only at
                    // 45 does isMore turn false, and pull-up then shows the no-more notice.
                    if (pkList.size() < total) { 
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    pkAdapter.updateData(pkList);
                }else{
                    Tools.showInfo(context, "加载pk列表失败");
                    // Stepping back after a failed page means the next pull-up requests that same
                    // page again; a failed page 3 leaves pageNo at 2.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                }
            }else{
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
                // A null reply takes the same step back, so no page is skipped after a network
                // failure.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}
