/*
 * Shows one order fetched from the server and lets the user pay, request a refund, delete the
 * order, open the course or the merchant, or dial the merchant. onCreate runs init, setData and
 * addListeners. setData takes the Indent from the intent and keeps its number in id. Each onResume
 * calls loadData, which posts 101 to show the progress dialog and sends a GET request whose
 * callback is built with the handler and a flag. The handler passes result maps under codes 11 and
 * 12 to resultHandle or delResultHandle, and each of those posts 102 to hide the dialog. showView
 * fills status, teacherid and mmobile, which the click listeners read later.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Indent;
import cn.melnotec.app.entiy.Sort;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CourseAndActivityListViewAdapter;
import cn.melnotec.app.traindd.adapter.SortAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单详情
 */
public class IndentDetailActivity extends BaseBackActivity {

	/**
	 * Tag for the LogUtil lines that print the raw result maps.
	 */
	private static final String TAG = "IndentDetailActivity";
	
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@ViewInject(R.id.btn_indent_del)
	private Button btnDel;
	
	@ViewInject(R.id.btn_indent_cancel)
	private Button btnCancel;
	
	@ViewInject(R.id.tv_invoice_title)
	private TextView tvInvoiceRight;
	
	@ViewInject(R.id.tv_indent_business_detail)
	private TextView tvBusiness;

	@ViewInject(R.id.tv_indent_business_phone)
	private TextView tvBusinessPhone;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvIndentTitle;

	@ViewInject(R.id.tv_indent_name)
	private TextView tvIndentName;

	@ViewInject(R.id.tv_indent_num)
	private TextView tvIndentNum;

	@ViewInject(R.id.tv_indent_money)
	private TextView tvIndentMoney;

	@ViewInject(R.id.tv_indent_date)
	private TextView tvIndentDate;

	@ViewInject(R.id.tv_indent_type)
	private TextView tvIndentType;

	@ViewInject(R.id.lv_course)
	private NoScrollListView courseListView;

	private CourseAndActivityListViewAdapter courseAdapter;

	@ViewInject(R.id.lv_indent_sort)
	private NoScrollListView sortList;
	private SortAdapter sortAdapter;
	
	/**
	 * These are the same list objects given to the adapters in setData. resultHandle and showinfo
	 * refill them in place and then call updateData.
	 */
	private List<Course> courseLists;
	private List<Sort> sortLists;
	
	/**
	 * id is the order number sent as "code" in both requests. If the bundle has no "indent", id
	 * stays null.
	 */
	private Indent indent;
	private String id;
	/**
	 * Stays null until the first detail response. Until then "1".equals(status) and
	 * "2".equals(status) are both false, so btnCancel does nothing.
	 */
	private String status;
	private String teacherid;
	private String mmobile;

	/**
	 * Created in setData, then shown on message 101 and dismissed on message 102.
	 */
	private DialogLoad progressDialog;
	
	// 返回数据
	private Map<String, Object> delResult;
	/**
	 * Holds the latest detail response. The handler stores it before calling resultHandle, which
	 * reads it from this field.
	 */
	private Map<String, Object> indentResult;
	
	
	/**
	 * Each code is both the flag passed to loadData and the msg.what under which its response
	 * arrives. 101 and 102 are separate codes for request start and end.
	 */
	public static final int REQUEST_INDENTDETAIL_RESULT_HANDLE = 11;
	public static final int REQUEST_DELINDENTD_RESULT_HANDLE = 12;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so UI
	 * changes in these cases run on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_INDENTDETAIL_RESULT_HANDLE: // 订单详情
					indentResult = (Map<String, Object>) msg.obj;
					if (indentResult != null)
						LogUtil.i(TAG, "indent-->" + indentResult.toString());
					resultHandle();
					break;
				case REQUEST_DELINDENTD_RESULT_HANDLE: // 删除订单
					delResult = (Map<String, Object>) msg.obj;
					if (delResult != null)
						LogUtil.i(TAG, delResult.toString());
					delResultHandle();
					break;
				case 101: // 请求开始
					// The isShowing checks mean that a repeated 101 or 102 neither shows the
					// dialog twice nor dismisses a closed one.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102: // 请求结束
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception is passed to ExceptionUtil.handle instead of leaving
				// handleMessage. This includes a ClassCastException from the unchecked casts of
				// msg.obj.
				ExceptionUtil.handle(e);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// setData creates progressDialog here, and onResume runs after onCreate. So the dialog
			// exists before loadData posts 101.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_indent_detail);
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
			tvIndentTitle.setText(R.string.indent_detail_title);
			// Clearing the background resource leaves the right button showing only its text.
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.indent_detail_right);
			progressDialog = new DialogLoad(context);
			
			// The caller passes a Bundle under "initValues" that holds a Serializable Indent under
			// "indent".
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("indent")) {
					indent = (Indent) bundle.getSerializable("indent");
					id = indent.getNumber();
				}
			}
			
			courseLists = new ArrayList<Course>();
			courseAdapter = new CourseAndActivityListViewAdapter(context, courseLists, false);
			courseListView.setAdapter(courseAdapter);

			sortLists = new ArrayList<Sort>();
			sortAdapter = new SortAdapter(context, sortLists);
			sortList.setAdapter(sortAdapter);	
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The details are refetched each time the activity returns to the foreground, not only
		// after creation.
		loadData(REQUEST_INDENTDETAIL_RESULT_HANDLE); //订单详情
	}

	private void loadData(int flag) {
		HttpUtils http = new HttpUtils();
		// Sets the xUtils GET cache expiry to 1000 ms for this HttpUtils instance only.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = null;
		// Posted before the request goes out. The matching 102 is posted at the start of each
		// result handler.
		handler.sendEmptyMessage(101);
		switch (flag) {

		case REQUEST_INDENTDETAIL_RESULT_HANDLE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("code", id);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findOrderDetail.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_INDENTDETAIL_RESULT_HANDLE));
			break;
		case REQUEST_DELINDENTD_RESULT_HANDLE:
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("code", id);
			// Deletion also sends the user's ucode, taken from biz.
			params.addQueryStringParameter("ucode", biz.getUcode());
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/delOrderInfo.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_DELINDENTD_RESULT_HANDLE));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void addListeners() {
		try {

			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			btnDel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createAlertDialog();
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A status of "1" (paid) opens the refund page and "2" (unpaid) opens the
					// payment page. Any other status does nothing.
					if("1".equals(status)) { //申请退款
						enterBrowserPage(RequestConstant.applyRefundUrl + "&ordercode=" + indent.getNumber());
					} else if("2".equals(status)) { //立即支付
						enterBrowserPage(RequestConstant.applyUrl + "&ordercode=" + indent.getNumber());
					}
				}
			});
			
			// 查看课程详细
			courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Inside this method the parameter id hides the order-number field. The value
					// put in the bundle is the tapped course's own id.
					bundle.putSerializable("courseid", courseAdapter.getItem(position).getId());
					enterPage(ActivityDetailActivity.class, bundle);
				}
			});
			
			tvBusiness.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					String courseid = "";
					// Uses the first course's id if there is one, otherwise an empty string.
					if(courseLists != null && courseLists.size() > 0) {
						courseid = courseLists.get(0).getId();
					}
					if (StringUtils.isEmpty(teacherid)) {
						Tools.showInfo(context, "该商家不存在，或已经被禁用。");
					} else {
						Bundle initValues = new Bundle();
						initValues.putString("courseid", courseid);
						initValues.putString("teacherid", teacherid);
						enterPage(BusinessDetailActivity.class, initValues);
					}
				}
			});
			

			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// showView hides this button for paid orders (status "1") and shows it for
					// unpaid ones (status "2").
					enterBrowserPage(RequestConstant.applyUrl + 
							"&ordercode=" + indent.getNumber());
				}
			});
			
			tvBusinessPhone.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(mmobile)) {
						Tools.showInfo(context, "该商家没有联系方式");
					} else {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mmobile));
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void resultHandle() {
		try {
			// Posted first so the dialog closes even when the code below returns early or throws.
			handler.sendEmptyMessage(102);
			// The check passes only when "code" equals the String "1". For example, an Integer 1
			// fails equals, and the response is dropped.
			if (indentResult == null || !"1".equals(indentResult.get("code"))) {
				return;// 查询失败
			}
			// Clearing first keeps a second load, such as after another onResume, from adding
			// duplicate rows.
			if (sortLists != null)
				sortLists.clear();
			if (courseLists != null)
				courseLists.clear();
			
			Map<String, Object> dataMap = (Map<String, Object>)indentResult.get("data");
			StringUtils.toInt(dataMap.get("Total"));
			// Only the first row in "Rows" is shown.
			List<?> list = (List<?>)dataMap.get("Rows");
			if(list.size() > 0){
				Map<String, Object> map = (Map<String, Object>)list.get(0);
				showView(map);
               
				//订单详情
				List<?> orderInfo = (List<?>)map.get("orderinfo");
				Map<String, Object> orderInfoMap = null;
				Sort sort = null;
				// Each "orderinfo" entry becomes one Sort built from its "properties" amount,
				// classname and objnum.
				for (int i = 0; i < orderInfo.size(); i++) {
					orderInfoMap = (Map<String, Object>) orderInfo.get(i);
					Map<String, Object> propertyMap = (Map<String, Object>)orderInfoMap.get("properties");
					sort = new Sort();
					sort.setAmount(StringUtils.toString(propertyMap.get("amount")));
					sort.setClassname(StringUtils.toString(propertyMap.get("classname")));
					sort.setObjnum(StringUtils.toString(propertyMap.get("objnum")));
					sortLists.add(sort);
				}
				sortAdapter.updateData(sortLists);
				
				//课程详情
				List<?> listcouse = (List<?>)map.get("courseinfo");
				// Only the first "courseinfo" entry is added, so courseLists holds at most one
				// course after a load.
				if(listcouse != null && listcouse.size() > 0) {
					Map<String, Object> courseMap = (Map<String, Object>)listcouse.get(0);
					Map<String, Object> property = (Map<String, Object>)courseMap.get("properties");
					showinfo(property);
				}
				
			}
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
   
	private void showView(Map<String, Object> map) {
		tvIndentName.setText(StringUtils.toString(map.get("name")));
		tvIndentNum.setText(StringUtils.toString(map.get("code")));
		tvIndentMoney.setText(StringUtils.toString(map.get("amount")));
		tvIndentDate.setText(StringUtils.toString(map.get("createtime")));
		// For statuses other than "1" or "2", the type text and buttons keep their previous state.
		status = StringUtils.toString(map.get("status"));
		if("1".equals(status)){
			tvIndentType.setText("已支付");
			btnRight.setVisibility(View.INVISIBLE);
			btnCancel.setText("申请退款");
		}else if("2".equals(status)){
			tvIndentType.setText("未支付");
			btnRight.setVisibility(View.VISIBLE);
			btnCancel.setText("立即支付");
		}
		mmobile = StringUtils.toString(map.get("mmobile"));
		teacherid = StringUtils.toString(map.get("teacherid"));
	}

	private void delResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (delResult != null) {
				
				// On success the page sets RESULT_OK and closes, so a caller that started it for a
				// result is told of the deletion.
				if ("1".equals(delResult.get("code"))) {
					Tools.showInfo(context, "删除成功");
					setResult(RESULT_OK);
					finish();
				} else {
					Tools.showInfo(context, "删除失败");
				}
			
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
	

	private void showinfo(Map<String, Object> property) {
		Course course = new Course();
		
		course.setId(StringUtils.toString(property.get("id")));
		course.setIcon(StringUtils.toString(property.get("icon")));
		course.setSicon(StringUtils.toString(property.get("sicon")));
		course.setTitle(StringUtils.toString(property.get("name")));
		String startdate = StringUtils.toString(property.get("startdate"));
		// A missing start date, and likewise a missing actdate, is shown as fixed placeholder
		// text.
		if(StringUtils.isEmpty(startdate)) {
			startdate = "提前告知";
		}
		course.setStartTime(startdate);
		String actdate = StringUtils.toString(property.get("actdate"));
		if(StringUtils.isEmpty(actdate)) {
			actdate = "提前告知";
		}
		course.setActdate(actdate);
		String address = StringUtils.toString(property.get("address"));
		// An empty address falls back to "citynames".
		if(StringUtils.isEmpty(address)) {
			address = StringUtils.toString(property.get("citynames"));
		}
		course.setAddress(address); //address为空时用citynames
		course.setPrice(StringUtils.toString(property.get("price")));
		// The distance comes from the "scope" key, and isVip below comes from "isprivilege".
		course.setDistance(StringUtils.toString(property.get("scope")));
		course.setIssignup(StringUtils.toString(property.get("issignup")));
		course.setStatus(StringUtils.toString(property.get("status")));
		course.setType(StringUtils.toString(property.get("type")));
		course.setIsTop(StringUtils.toString(property.get("istop")));
		course.setIspay(StringUtils.toString(property.get("ispay")));
		course.setIsVip(StringUtils.toString(property.get("isprivilege")));
		courseLists.add(course);
		courseAdapter.updateData(courseLists);
	}
	
	/**
	 * 创建自定义提示框
	 */
	private void createAlertDialog() {
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace any content set earlier.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow(); 
		window.setContentView(R.layout.exitdialog);  
		TextView tvTitle = (TextView)window.findViewById(R.id.tv_exit_title);
		tvTitle.setText("提示");
		TextView tvMessage = (TextView)window.findViewById(R.id.tv_exit_message);
		tvMessage.setText("是否要删除此订单?");
		Button btnConfirm = (Button)window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Sends the delete request. Its result arrives at the handler under code 12.
				loadData(REQUEST_DELINDENTD_RESULT_HANDLE); //删除订单
				dlg.dismiss();
			} 
		});
		Button btn_exit_cancel = (Button)window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				dlg.dismiss();
			} 
		});
	}

}
