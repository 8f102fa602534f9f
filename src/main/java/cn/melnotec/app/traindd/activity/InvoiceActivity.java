/*
 * Shows a pull-to-refresh list of invoice records fetched page by page from the server, and lets
 * the user pick, edit or add an invoice. setData builds the adapter over the shared invoiceLists,
 * sets pageNo to 1 and calls loadData. loadData's callback is given the handler and code 11, and
 * the handler's case 11 stores the response map in invoiceResult and calls resultHandle.
 * resultHandle turns the rows into Invoice objects, appends them and sets isMore. Pull gestures
 * move pageNo and reload, message 104 ends the refresh animation, and returning from the detail
 * page reloads from page 1.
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
import cn.melnotec.app.entiy.Invoice;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.InvoiceActivityAdapter;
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

public class InvoiceActivity extends BaseBackActivity {

	private static final String TAG = "InvoiceActivity";

	/** 请求发票列表结果 */
	public static final int REQUEST_INVOICELIST_RESULT_HANDLE = 11;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;

	// 发票列表
	@ViewInject(R.id.lv_invoice_list)
	private PullToRefreshListView pullList;

	// 当前请求页码
	protected int pageNo;

	// 是否更多
	private boolean isMore = false;

	/**
	 * Shows the empty-state image or text on pullList when no rows are shown.
	 */
	private ListViewEmptyUtils listViewEmptyUtils;

	// 发票的结果
	private Map<String, Object> invoiceResult;

	// 发票列表
	private List<Invoice> invoiceLists;
	private InvoiceActivityAdapter invoiceAdapter;

	/**
	 * Inner ListView taken from pullList in setData; addListeners attaches the item click listener
	 * to it, so setData must run first, as onCreate does.
	 */
	private ListView invoicelistView;

	// 判断是不是编辑状态
	private int isEditer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_invoice);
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
			//控件显示数据
			tvTitle.setText(R.string.invoice_my_title);
			//让编辑按钮显示到页面
			btnRight.setVisibility(View.VISIBLE);
			// Resource 0 removes the button background, so the right button shows only its text.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.invoice_my_right);
			//传入参数中 look 表示查看模式，editer 表示编辑模式
			Bundle bundle=this.getIntent().getBundleExtra("initValues");
			// "editer" is checked after "look", so a bundle holding both ends in mode 2. With no
			// bundle or neither key, isEditer stays 0 and item clicks do nothing.
			if(bundle!=null){
				if(bundle.containsKey("look")){
					isEditer=1;
				}
				if(bundle.containsKey("editer")){
					isEditer=2;
				}
			}
			invoicelistView = pullList.getRefreshableView();

			listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);
			// This one list is given to the adapter and later cleared and filled in place by
			// resultHandle.
			invoiceLists = new ArrayList<Invoice>();
			invoiceAdapter = new InvoiceActivityAdapter(context, invoiceLists);
			invoicelistView.setAdapter(invoiceAdapter);
			pullList.setRefreshing(false);
			//页数加载1
			pageNo = 1;
			//访问数据
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 加载数据
	 * 
	 */
	private void loadData() {
		//设置缓存过期时间
		HttpUtils http = new HttpUtils();
		// In xUtils this expiry is in milliseconds, so cached GET responses are reused for about
		// one second.
		http.configCurrentHttpCacheExpiry(1000);
		//将参数传到发票列表接口
		RequestParams params = RequestUtils.getRequestParams();
		params.addQueryStringParameter("ucode", biz.getUcode());
		params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Page size is fixed at 20, so 45 records arrive over pages 1, 2 and 3.
		params.addQueryStringParameter("pageRows", String.valueOf(20));
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findMemberInvoicerecordList.do",
				params, new MyHttpRequestCallBack(handler, REQUEST_INVOICELIST_RESULT_HANDLE));
	}

	@Override
	protected void addListeners() {
		try {

			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InvoiceActivity.this.finish();
				}
			});
			invoicelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Mode 1 returns RESULT_OK with an empty Intent and closes.
					if(isEditer==1){
						Intent intent=new Intent();
						setResult(RESULT_OK, intent);
						InvoiceActivity.this.finish();
					}else if(isEditer==2){
						Bundle editerBundle=new Bundle();
						editerBundle.putString("editer", "editer");
						editerBundle.putSerializable("invoice", invoiceAdapter.getItem(position));
						// Add and edit both use request code 4097, which onActivityResult matches
						// to reload the list.
						enterPageForResult(InvoiceDetailActivity.class, editerBundle, 4097);
					}
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle addBundle = new Bundle();
					addBundle.putString("add", "add");
					enterPageForResult(InvoiceDetailActivity.class, addBundle,
							4097);

				}
			});
			// 刷新和下拉更多
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore is set by the last resultHandle. When it is false, no request is
						// sent, so message 104 is posted here to stop the refresh indicator.
						if (isMore) {
							pageNo++;
							loadData();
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

	/** 处理消息 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_INVOICELIST_RESULT_HANDLE:
					// The callback is expected to deliver the parsed response as a Map.
					invoiceResult = (Map<String, Object>) msg.obj;
					if (invoiceResult != null)
						LogUtil.i(TAG, invoiceResult.toString());
					resultHandle();
					break;
				// Ends the pull-to-refresh animation, whether it was started by a pull or by
				// setRefreshing.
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

	/**
	 * 请求结果处理
	 */

	private void resultHandle() {
		try {
			// The refresh indicator is stopped first, so it stops whatever the outcome below.
			handler.sendEmptyMessage(104);
			// A null response shows the no-network image and leaves the current rows in place.
			if (invoiceResult == null || "".equals(invoiceResult)) {
				listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
				return;
			}
			// Only the string "1" counts as success. Any other code leaves the list, pageNo and
			// isMore unchanged.
			if ("1".equals(invoiceResult.get("code"))) {
				// Page 1 replaces the list, and later pages append to it.
				if (pageNo == 1) {
					if (invoiceLists != null)
						invoiceLists.clear();
				}
				Map<String, Object> result = (Map<String, Object>) invoiceResult.get("data");
				// Total is the server's full record count, not the size of this page.
				int Total = StringUtils.toInt(result.get("Total"));
				if (Total == 0) {
					listViewEmptyUtils.setEmptyText("你没有发票");
				}
				List<Map<String, Object>> data = (List<Map<String, Object>>) result.get("Rows");
				for (int i = 0; i < data.size(); i++) {
					Map<String, Object> map = data.get(i);
					Invoice invoie=new Invoice();
					invoie.setId(StringUtils.toString(map.get("id")));
					invoie.setName(StringUtils.toString(map.get("company")));
					invoie.setRecipients(StringUtils.toString(map.get("rname")));
					invoie.setPhone(StringUtils.toString(map.get("mobile")));
					invoie.setSort(StringUtils.toString(map.get("mmname")));
					invoie.setAdress(StringUtils.toString(map.get("address")));
					invoie.setEmail(StringUtils.toString(map.get("zipcode")));
					invoiceLists.add(invoie);
				}
				LogUtil.i(TAG, "当前页数据条数：" + invoiceLists.size());
				// With Total 45, after page 1 the size is 20, so isMore is true. After page 3 the
				// size is 45, so isMore is false.
				if (invoiceLists.size() < Total) {
					isMore = true;
				} else {
					isMore = false;
				}
				// The adapter is refreshed after all rows of the page have been added.
				invoiceAdapter.updateData(invoiceLists);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the resultCode is, starting again from page 1.
		if (requestCode == 4097) {
			// Any return from a 4097 launch, including a cancelled one, sends the page 1 request
			// again.
			pageNo = 1;
			loadData();
		}

	}

}
