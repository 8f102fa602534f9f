/*
 * Lets the user fill in an invoice record (recipient, phone, title, category, address and zipcode)
 * and posts it to the server as a new record or as an update to an existing one. On start it
 * requests the category list and builds a dropdown popup whose adapter shares sortList with
 * findSortKey. The intent's "initValues" bundle picks add or edit mode and may prefill the fields
 * from a serialized Invoice. The save button checks the fields in order and stops at the first
 * failure with a toast, then sends the request through loadData. Replies come back as messages to
 * the handler, which routes them to the result methods, and operateLimitFlag blocks a second save
 * while one is pending.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.entiy.Invoice;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：发票添加、编辑界面
 * 
 */
public class InvoiceDetailActivity extends BaseBackActivity {

	private final static String TAG = "InvoiceDetailActivity";

	// 请求类型
	public static final int REQUEST_ADDINVOICE_HANDLE = 11;// 添加发票信息
	/**
	 * Update requests are built in loadData under this code, but their replies are tagged with
	 * REQUEST_ADDINVOICE_HANDLE, so this value never reaches the handler.
	 */
	public static final int REQUEST_UPDATEINVOICE_HANDLE = 12;// 更新发票信息
	public static final int REQUEST_INVOICEMM_HANDLE = 13;// 获取发票名目

	@ViewInject(R.id.ic_header)
	private View rlHeader;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.et_invoice_recipients)
	private EditText etRecipients;
	@ViewInject(R.id.et_invoice_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_invoice_title)
	private EditText etTitle;
	@ViewInject(R.id.et_invoice_address)
	private EditText etAddress;
	/**
	 * Despite the view id, its text is sent as zipcode, and in edit mode it is prefilled from the
	 * invoice's email field.
	 */
	@ViewInject(R.id.et_invoice_email)
	private EditText etCode;
	@ViewInject(R.id.tv_invoice_sort)
	private TextView tvSort;
	@ViewInject(R.id.btn_invoice_save)
	private Button btnSave;

	private String recipients;
	private String phone;
	private String title;
	private String address;
	private String zipcode;
	/**
	 * Holds the category name shown in tvSort. It is set by a list click and read again from
	 * tvSort on save.
	 */
	private String sort;

	private Map<String, Object> invoiceResult;
	private Map<String, Object> invoiceMm;

	/**
	 * This same list instance is handed to sortAdapter and searched by findSortKey, so rows added
	 * on the category reply are seen by both.
	 */
	private ArrayList<CommonSelect> sortList;// 名目
	private PopupWindow sortPopuWindow;
	private ListView lvSort;
	private SelectSortListViewAdapter sortAdapter;

	/**
	 * The row index last picked in the popup, which findSortKey tries first before scanning the
	 * whole list.
	 */
	private int sposition = 0;
	/**
	 * If the bundle has neither key, the value stays 0 and a save sends nothing.
	 */
	private int invoiceFlag = 0;// 判断载入编辑标志0：未加载 ； 1：新增发票，2：编辑发票
	private boolean operateLimitFlag = false;// 标志防止重复提交
	private Invoice invoice;

	/** 数据接收事件处理 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what, matched against the codes passed to MyHttpRequestCallBack in
			// loadData. obj is cast to the reply map and may be null, which the result methods
			// handle.
			try {
				switch (msg.what) {
				case REQUEST_INVOICEMM_HANDLE:
					invoiceMm = (Map<String, Object>) msg.obj;
					if (invoiceMm != null) {
						LogUtil.i(TAG, invoiceMm.toString());
					}
					invoicerMmRsultHandle();
					break;
				case REQUEST_ADDINVOICE_HANDLE:
					invoiceResult = (Map<String, Object>) msg.obj;
					if (invoiceResult != null) {
						LogUtil.i(TAG, invoiceResult.toString());
					}
					addInvoicerRsultHandle();
					break;
				// Update replies arrive as REQUEST_ADDINVOICE_HANDLE, so there is no separate
				// update case.
				default:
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
			setContentView(R.layout.activity_invoice_detail);
			init();
			// setData must run before addListeners, because lvSort is only created by
			// ininSortPopuWindow inside setData, and setting its listener earlier would throw.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// The list must exist before ininSortPopuWindow passes it to the adapter and before
			// the category reply appends to it.
			sortList = new ArrayList<CommonSelect>();
			// The reply is handled later on the main thread through the handler, so the popup and
			// adapter built on the next line already exist when rows arrive.
			loadData(REQUEST_INVOICEMM_HANDLE);
			ininSortPopuWindow();
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				// If both "add" and "editer" are present, the later check wins and the screen
				// opens in edit mode.
				if (bundle.containsKey("add")) {// 新增
					tvTitle.setText("新增发票");
					invoiceFlag = 1;
				}
				if (bundle.containsKey("editer")) {// 编辑
					tvTitle.setText("编辑发票");
					invoiceFlag = 2;
				}
				// The prefilled category text may not match row 0, so findSortKey falls back to a
				// full scan when saving.
				if (bundle.containsKey("invoice")) {
					invoice = (Invoice) bundle.getSerializable("invoice");
					etRecipients.setText(invoice.getRecipients());
					// Puts the cursor at the end of the prefilled recipient name.
					etRecipients.setSelection(etRecipients.getText().toString()
							.length());
					etPhone.setText(invoice.getPhone());
					etTitle.setText(invoice.getName());
					tvSort.setText(invoice.getSort());
					etAddress.setText(invoice.getAdress());
					etCode.setText(invoice.getEmail());
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(int loadType) {
		HttpUtils http = new HttpUtils();
		// Each call builds its own HttpUtils, and responses are cached for at most 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params;
		switch (loadType) {
		case REQUEST_INVOICEMM_HANDLE:// 获取发票名目
			params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("pageNo", "1");
			// Asks for page 1 with 10000 rows so that all categories come back in one page.
			params.addQueryStringParameter("pageRows", "10000");
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "common/findInvoicemmList.do", params,
					new MyHttpRequestCallBack(handler, REQUEST_INVOICEMM_HANDLE));
			break;
		case REQUEST_ADDINVOICE_HANDLE:// 增加发票信息
			params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", biz.getUcode());
			params.addBodyParameter("rname", recipients);
			params.addBodyParameter("mobile", phone);
			// mmid is the id of the list row whose name matches the text tvSort shows, which is
			// sent as mmname.
			params.addBodyParameter("mmid", findSortKey(sort));
			params.addBodyParameter("mmname", sort);
			params.addBodyParameter("company", title);
			params.addBodyParameter("address", address);
			params.addBodyParameter("zipcode", zipcode);
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "members/addInvoicerecord.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_ADDINVOICE_HANDLE));
			break;
		case REQUEST_UPDATEINVOICE_HANDLE:// 更新发票信息
			params = RequestUtils.getRequestParams();
			// Needs invoice to be non-null, which holds only when the bundle carried an "invoice"
			// entry.
			params.addBodyParameter("invoiceid", invoice.getId());
			params.addBodyParameter("rname", recipients);
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("mmid", findSortKey(sort));
			params.addBodyParameter("mmname", sort);
			params.addBodyParameter("company", title);
			params.addBodyParameter("address", address);
			params.addBodyParameter("zipcode", zipcode);
			// The reply is tagged REQUEST_ADDINVOICE_HANDLE, so update results also go through
			// addInvoicerRsultHandle.
			http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
					RequestConstant.baseUrl + "members/updateMemberInvoiceInfo.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_ADDINVOICE_HANDLE));
			break;
		default:
			break;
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
			tvSort.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupWindow(sortPopuWindow);
				}
			});
			// Picking a row stores its name and index, highlights it in the adapter, shows the
			// name in tvSort and closes the popup.
			lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					sort = sortAdapter.getItem(position).getValue();
					sposition = position;
					sortAdapter.setSelectedPosition(sposition);
					tvSort.setText(sort);
					closePopupWindow(sortPopuWindow);
				}
			});
			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is set before validation, and each failing check clears it so the
					// user can try again.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						recipients = etRecipients.getText().toString();
						if (StringUtils.isEmpty(recipients)) {
							Tools.showInfo(context, "发票收件人不能为空");
							operateLimitFlag = false;
						} else {
							phone = etPhone.getText().toString();
							if (StringUtils.isEmpty(phone)) {
								Tools.showInfo(context, "发票的手机号码不能为空");
								operateLimitFlag = false;
							} else if (!StringUtils.isMobile(phone)) {
								Tools.showInfo(context, "发票的手机号码格式不正确");
								operateLimitFlag = false;
							} else {
								title = etTitle.getText().toString();
								if (StringUtils.isEmpty(title)) {
									Tools.showInfo(context, "发票的抬头不能为空");
									operateLimitFlag = false;
								} else {
									// sort is read from tvSort rather than kept from the last
									// click, because edit mode may have set the text without any
									// click.
									sort = tvSort.getText().toString();
									if (StringUtils.isEmpty(sort)) {
										Tools.showInfo(context, "发票的名目不能为空");
										operateLimitFlag = false;
									} else if (findSortKey(sort) == null) {
										Tools.showInfo(context, "获取发票名目失败");
										operateLimitFlag = false;
									} else {
										address = etAddress.getText()
												.toString();
										if (StringUtils.isEmpty(address)) {
											Tools.showInfo(context, "发票的地址不能为空");
											operateLimitFlag = false;
										} else {
											zipcode = etCode.getText()
													.toString();
											if (StringUtils.isEmpty(zipcode)) {
												Tools.showInfo(context,
														"发票的邮编不能为空");
												operateLimitFlag = false;
											} else {
												hiddenKeyBoard();
												if (invoiceFlag == 1) {
													loadData(REQUEST_ADDINVOICE_HANDLE);
												} else if (invoiceFlag == 2) {
													loadData(REQUEST_UPDATEINVOICE_HANDLE);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 初始化名目选择框
	 */
	private void ininSortPopuWindow() {
		// The popup is as wide as the screen and fills the height below its anchor.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		View sortView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_selete_sort, null);
		sortPopuWindow = new PopupWindow(sortView, metric.widthPixels,
				LayoutParams.MATCH_PARENT);
		lvSort = (ListView) sortView.findViewById(R.id.lv_select_sort);
		sortPopuWindow.setOutsideTouchable(true);
		sortPopuWindow.setFocusable(true);
		// On older Android versions, a background drawable is what lets outside touches and the
		// back key dismiss a PopupWindow.
		sortPopuWindow.setBackgroundDrawable(new BitmapDrawable());
		sposition = 0;
		sortAdapter = new SelectSortListViewAdapter(context, sortList);
		sortAdapter.setSelectedPosition(sposition);
		lvSort.setAdapter(sortAdapter);
		// A touch anywhere on the popup's root view closes it. Returning false leaves the event
		// unconsumed.
		sortView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopupWindow(sortPopuWindow);
				return false;
			}
		});

	}

	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			if (null != popupWindow && !popupWindow.isShowing()) {
				// Drops the popup directly below the header bar, with no offset.
				popupWindow.showAsDropDown(rlHeader, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			if (null != popupWindow && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Returns the id of the row whose name equals name, or null. For rows (7,"A") and (9,"B") with
	 * sposition 1: "B" hits the shortcut and gives "9", "A" is found by the scan and gives "7",
	 * and "C" gives null. The bounds check keeps an empty list safe. Callers pass a non-empty
	 * name, since a null name would throw.
	 */
	private String findSortKey(String name) {
		if (sposition >= 0 && sposition < sortList.size()
				&& name.equals(sortList.get(sposition).getValue())) {
			return sortList.get(sposition).getKey();
		}
		for (CommonSelect item : sortList) {
			if (name.equals(item.getValue())) {
				return item.getKey();
			}
		}
		return null;
	}

	private void invoicerMmRsultHandle() {
		try {
			if (null != invoiceMm && !"".equals(invoiceMm)) {
				// Only a reply whose code is the string "1" is read. Each entry in data.Rows
				// becomes a row with its id as key and its name as value, appended to sortList.
				if ("1".equals(invoiceMm.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) invoiceMm
							.get("data");
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = rows.get(i);
						CommonSelect orderselect = new CommonSelect();
						orderselect.setKey(StringUtils.toString(item.get("id")));
						orderselect.setValue(StringUtils.toString(item
								.get("name")));
						sortList.add(orderselect);
					}
					sortAdapter.updateData(sortList);
				} else {
					Tools.showInfo(context, "获取发票名目失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	private void addInvoicerRsultHandle() {
		try {
			// On success it shows a toast for the current mode, returns RESULT_OK and closes. The
			// flag is left set, so no second save can start. On a failed or missing reply the flag
			// is cleared.
			if (null != invoiceResult && !"".equals(invoiceResult)) {
				if ("1".equals(invoiceResult.get("code"))) {
					if (invoiceFlag == 1) {
						Tools.showInfo(context, "添加成功");
					} else if (invoiceFlag == 2) {
						Tools.showInfo(context, "编辑成功");
					}
					setResult(RESULT_OK);
					finish();
				} else {
					if (invoiceFlag == 1) {
						Tools.showInfo(context, "添加失败");
					} else if (invoiceFlag == 2) {
						Tools.showInfo(context, "编辑失败");
					}
					operateLimitFlag = false;
				}
			} else {
				operateLimitFlag = false;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
