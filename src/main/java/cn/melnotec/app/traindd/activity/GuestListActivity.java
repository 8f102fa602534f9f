/*
 * Shows a paged, pull-to-refresh list of the guests of a club passed in through the "initValues"
 * bundle, and lets the user share the list, add or apply as a guest, and open a guest's detail
 * page. setData reads the club, picks button texts by the identitys role, builds the adapter and
 * fetches page 1. loadData sends a GET whose callback posts REQUEST_GUEST_RESULT_HANDLE to the
 * handler, which stores the map in guestResult and calls guestResultHandle. That method parses the
 * rows into guestList and sets isMore from the server's Total. pageNo, isMore and guestList are
 * shared by the pull listeners, the handler and onActivityResult.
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
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Guest;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.GuestListViewAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 描述：社团嘉宾列表页
 *    
 */
public class GuestListActivity extends BaseBackActivity{
	
	private final static String TAG="GuestListActivity";
	
	/**
	 * Passed to MyHttpRequestCallBack so the list response comes back as msg.what and
	 * handleMessage can route it.
	 */
	public final static int REQUEST_GUEST_RESULT_HANDLE = 0x000b;//嘉宾列表
	
	/**
	 * Holds the last list response; guestResultHandle reads this field rather than an argument, so
	 * it must be assigned before that call.
	 */
	private Map<String, Object> guestResult;
	
	private List<Guest> guestList;
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	   
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	@ViewInject(R.id.lv_guest_list)
	private PullToRefreshListView pullList;
	
	@ViewInject(R.id.tv_custom_publish)
	private TextView tvBecomeGuest;
	
	@ViewInject(R.id.tv_custom_share)
	private TextView tvGuestShare;
	
	private ListView lvGuest;
	
	private ListViewEmptyUtils listViewEmptyUtils;
	
	private Club info;//社团对象
	
	private int identitys;// 我的角色
	
	/**
	 * 1-based page sent as the pageNo query value; pull-down and reloads reset it to 1, and
	 * pull-up increments it only while isMore is true.
	 */
	private int pageNo = 1;
	
	/**
	 * True while fewer guests are loaded than the server's Total; for example, Total 45 after two
	 * pages of 20 leaves 40 < 45, so pull-up fetches page 3.
	 */
	private boolean isMore = false;
	
	private int total;
	
	private GuestListViewAdapter guestAdapter;
	
	/**
	 * Created on the main thread with the no-argument constructor, so messages from the HTTP
	 * callback are handled on the UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			try {
				 switch (msg.what) {
				 case REQUEST_GUEST_RESULT_HANDLE://嘉宾列表信息加载时
				    	
				    	guestResult = (Map<String, Object>) msg.obj;
				    	if (guestResult!=null) {
				    		LogUtil.i(TAG, guestResult.toString());
						}
				    	//处理返回的嘉宾信息
				    	guestResultHandle();
				    	break;
				 // Message 104 ends the pull-to-refresh indicator; it is sent after every list
				 // response and when pull-up finds no more data.
				 case 104://下拉刷新停止
				    	pullList.onRefreshComplete();
				    	break;
				 }
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}

	};
	
	/***
	 * 描述:Activity创建时的入口方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_guest_list);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/***
	 * 描述:初始化页面数据
	 */
	@Override
	protected void setData() {
		try {
			//获取传递过来的社团对象
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle!=null&&bundle.containsKey("club")) {
				info = (Club) bundle.getSerializable("club");
			}
			lvGuest = pullList.getRefreshableView();
			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// Role code: 1 selects the add and invite texts here and state 1 in the become-guest
			// click; any other value selects the apply and introduce texts.
			identitys = StringUtils.toInt(info.getIdentitys().toString());
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			if(identitys == 1 ) {
				tvBecomeGuest.setText(R.string.guest_add_title);
				tvGuestShare.setText(R.string.guest_invite_text);
			}else {
				tvBecomeGuest.setText(R.string.guest_become_text);
				tvGuestShare.setText(R.string.guest_introduce_text);
			}
			tvTitle.setText(R.string.guest_list);
			guestList = new ArrayList<Guest>();
			guestAdapter = new GuestListViewAdapter(context, guestList);
			lvGuest.setAdapter(guestAdapter);
			//加载数据
			loadData();
			// addListeners runs after setData, so entering the refreshing state here triggers no
			// refresh callback; the indicator is cleared when message 104 arrives.
			pullList.setRefreshing(false);
			pageNo = 1;
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/***
	 * 描述：加载数据
	 */
	private void loadData() {

		HttpUtils http = new HttpUtils();
		
		// Lets an identical GET be answered from the xUtils HTTP cache for up to one second.
		http.configCurrentHttpCacheExpiry(1000L);
		
		RequestParams params1 = RequestUtils.getRequestParams();
	    
		params1.addQueryStringParameter("clubsid", info.getClubId());
		params1.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Page size of 20 rows, which sets how fast guestList approaches Total.
		params1.addQueryStringParameter("pageRows", String.valueOf(20));
		
		http.send(HttpRequest.HttpMethod.GET,RequestConstant.REQUEST_CLUB_GUEST_LIST_URL,params1,
				  new MyHttpRequestCallBack(handler,REQUEST_GUEST_RESULT_HANDLE));
		
	}
	/***
	 * 描述:注册监听器方法
	 */
	@Override
	protected void addListeners() {
		
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//注销当前界面
					finish();
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String shareTitle  = "找到您喜爱的嘉宾并亲密接触哟";
					String shareText   = "在天天提升和嘉宾面对面沟通，聆听他们的成长故事，领取明星嘉宾的各种纪念品。";
					String shareImgUrl = RequestConstant.baseUrl+"views/default/images/share/association.jpg";
					// The club id is appended to guestListUrl as an extra query parameter.
					String shareUrlStr = RequestConstant.guestListUrl+"&clubsid="+info.getClubId();
					
					ShareUtils.showShare(false, null,getApplicationContext(),handler,shareTitle,shareText, shareImgUrl,shareUrlStr,false);
				}
			});
			//列表项单击事件
			lvGuest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Bundle bundle = new Bundle();
					bundle.putInt("state", 2);
					bundle.putSerializable("club", info);
					// The position goes to the detail page, which can return it so
					// onActivityResult replaces that row in place.
					bundle.putSerializable("guest", guestList.get(position));
					bundle.putInt("position", position);
					GuestListActivity.this.enterPageForResult(GuestDetailActivity.class,bundle,4098);
			
				}
			});
			
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// Resetting to page 1 makes guestResultHandle clear the old rows before
						// appending the new ones.
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						// isMore reflects the latest response; once all rows are loaded, the user
						// gets a notice and message 104 stops the pull indicator.
						if (isMore) {
							pageNo++;
							loadData();
						}else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
						
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
					
				}
				
			});
			
			//成为嘉宾
			tvBecomeGuest.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both branches open the same page with request code 4097; only the state
					// differs, 1 for role 1 and 3 for everyone else.
					if (identitys == 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("state", 1);
						bundle.putSerializable("club", info);
						GuestListActivity.this.enterPageForResult(AddAndEditerGuestActivity.class,bundle,4097);
						
					}else {
						Bundle bundle = new Bundle();
						bundle.putInt("state", 3);
						bundle.putSerializable("club", info);
						GuestListActivity.this.enterPageForResult(AddAndEditerGuestActivity.class,bundle,4097);
					}
				}
			});
			
			tvGuestShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String shareTitle  = "您的价值不能被埋没！";
					String shareText   = "移动互联时代，有一技之长、有禀赋的人都可以成为天天提升嘉宾，展示您的才华，成就您的价值。";
					String shareImgUrl = RequestConstant.baseUrl+"views/default/images/share/association.jpg";
					String shareUrlStr = RequestConstant.guestListUrl+"&clubsid="+info.getClubId();
					ShareUtils.showShare(false, null,getApplicationContext(),handler,shareTitle,shareText, shareImgUrl,shareUrlStr,false);
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	
	/***
	 * 描述:处理获取嘉宾列表消息
	 */
	private void guestResultHandle() {
		try {
			// The refresh indicator is stopped first, whatever the response turns out to be.
			handler.sendEmptyMessage(104);
			if (guestResult!=null&&!"".equals(guestResult)) {
				// The code is compared as the string "1", so a numeric 1 in the map would not
				// match and the failure toast shows.
				if ("1".equals(guestResult.get("code"))) {
					//获取返回数据map集合
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) guestResult.get("data");
					//清空原有数据
					if (pageNo == 1 && guestList != null
								&& guestList.size() > 0) {
							// Only a page-1 response discards old rows; later pages append to
							// them.
							guestList.clear();
					}
					
					//获取条目总数
					total = StringUtils.toInt(map.get("Total"));
					
					// total also feeds the isMore comparison below.
					LogUtil.i(TAG, total+"<--->");
					
					//无数据时显示空提示
					if (total == 0) {
						// With no rows, the empty-view text depends on role; the loop below still
						// runs over Rows.
						if (identitys == 1) {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.guest_no_data1, R.drawable.no_data);
						}else {
							listViewEmptyUtils.setEmptyTextAndImage(R.string.guest_no_data, R.drawable.no_data);
						}
						
					} 
					
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> data =  (List<Map<String, Object>>) map.get("Rows");
					
					// Each row maps the id, sicon, name and descript keys onto a new Guest that is
					// appended in server order.
					for (int i = 0,length = data.size(); i < length; i++) {
						Map<String, Object> item = data.get(i);
						Guest guest = new Guest();
						guest.setId(StringUtils.toString(item.get("id")));
						guest.setIcon(StringUtils.toString(item.get("sicon")));
						guest.setName(StringUtils.toString(item.get("name")));
						guest.setContent(StringUtils.toString(item.get("descript")));
						guestList.add(guest);
					}
					LogUtil.i(TAG, "当前页数据条数："+guestList.size());
					// Compares the accumulated count, not this page's count, with Total; for
					// example, 20 loaded of Total 20 gives false.
					if (guestList.size() <total) {
						isMore = true;
					}else {
						isMore = false;
					}
					guestAdapter.updateData(guestList);
					
				}else {
					// Reached when the response code is anything other than "1".
					Tools.showInfo(context, "加载列表失败");
				}
			}else {
				// A null response shows the no-network image instead of changing the list.
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the add page reloads from the first page.
		if (resultCode == 4097) {//添加界面返回操作
			//保存成功后返回刷新列表
			pageNo = 1;
			loadData();
		}
		// A returned bundle holding position and guest replaces that row without a request; a null
		// Intent reloads from page 1.
		if (resultCode == 4098) {//详情界面返回操作
			if (data!=null) {
				Bundle bundle = data.getBundleExtra("initValues");
				if (bundle!=null&&bundle.containsKey("position")&&bundle.containsKey("guest")) {
					int position = bundle.getInt("position");
					Guest guest = (Guest) bundle.getSerializable("guest");
					if (guest!=null) {
						// position must still index guestList, which holds as long as the list has
						// not been reloaded in between.
						guestList.set(position, guest);
						guestAdapter.updateData(guestList);
					}
				}
			}else {
				pageNo = 1;
				loadData();
			}
		}
		
	}
	
	/**
	 * onResume and onPause only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
	}
	
}
