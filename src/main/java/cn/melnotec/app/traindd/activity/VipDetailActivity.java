/*
 * Shows one VIP privilege in detail and lets the user join it, collect it, share it or report it.
 * onCreate sets the layout, then setData reads the ids from the "initValues" bundle and starts the
 * detail, guest and club-info requests, and addListeners wires the clicks. Every request goes
 * through loadData, which sends message 101 to show the progress dialog and passes the handler and
 * a flag to MyHttpRequestCallBack. The handler's case for that flag reads msg.obj as the reply
 * map, stores it in a field and calls the matching handle method. Each handle method first sends
 * 102 to hide the dialog and then updates the views and shared state such as iscollect, id, name,
 * descript and shareIcon. operateLimitFlag lets only one collect or report request run until its
 * reply clears the flag.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Offline;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.ClubMembersGridViewAdapter;
import cn.melnotec.app.traindd.adapter.VipOffLineListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.constant.enums.ShareFlagEnum;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VIP详情
 *
 */
public class VipDetailActivity extends BaseBackActivity {
	/** 日志标记 */
	private static final String TAG = "VipDetailActivity";
	/** 进度提醒框 */
	private DialogLoad progressDialog;
	/** 结果集 */
	private Map<String, Object> result;
	/**
	 * Each raw reply gets its own field because the handler stores the map before it calls the
	 * handle method, and that method reads the field rather than a parameter.
	 */
	private Map<String, Object> checkCollectResult;
	private Map<String, Object> addAndCancelCollectResult;
	private Map<String, Object> guestResult;
	private Map<String, Object> reportResult;
	/** 是否是已经被收藏的 */
	private boolean iscollect = false;
	/** VIP详情结果集 */
	public static final int REQUEST_VIP_COURSE_RESULT_HANDLE = 11;
	/** 验证是否收藏结果标识 */
	public static final int REQUEST_CHECK_COLLECT_RESULT_HANDLE = 12;
	/** 添加和取消收藏结果集 */
	public static final int REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE = 13;
	/** 俱乐部获取嘉宾 */
	public static final int REQUEST_CLUB_GUEST_RESULT_HANDLE = 14;
	/** 举报 */
	public static final int REQUEST_REPORT_RESULT_HANDLE = 15;
	// 获取俱乐部信息标识
	public static final int FLAG_CLUB_CLUBDETAIL_REGISTER = 16;
	/** 左侧图片按钮,返回 */
	@ViewInject(R.id.iv_go_back)
	private ImageView btnLeft;
	/** 参加 */
	@ViewInject(R.id.btn_club_join_vip)
	private Button btnJoin;
	/** 已经售出个数 */
	@ViewInject(R.id.btn_club_join_num)
	private Button btnJoinNum;
	/** 标题 */
	@ViewInject(R.id.tv_vip_title)
	private TextView tvTitle;
	/** 更多VIP */
	@ViewInject(R.id.btn_club_more_vip)
	private Button btnMoreVip;
	/** vip单节描述 */
	@ViewInject(R.id.tv_detail_time)
	private TextView tvDetailTime;
	/** 描述 */
	@ViewInject(R.id.tv_vip_des)
	private TextView tvVipDescript;
	/** 图标 */
	@ViewInject(R.id.iv_vip_icon)
	private ImageView ivVipIcon;
	/** 有效期 */
	@ViewInject(R.id.tv_vip_detail_endtime)
	private TextView tvEndTime;
	/** 价格 */
	@ViewInject(R.id.tv_detail_price)
	private TextView tvPrice;
	/** 联系电话号码 */
	@ViewInject(R.id.tv_vip_detail_phone)
	private TextView tvPhone;
	/** 进入其他界面文字点击事件 */
	@ViewInject(R.id.tv_vip_detail_go_club)
	private TextView goClub;
	/** vip特权介绍 */
	@ViewInject(R.id.tv_vip_introduce)
	private TextView tvVipIntroduce;
	/** 备注 */
	@ViewInject(R.id.tv_vip_remark)
	private TextView tvVipRemark;
	/**
	 * vipResultHandle hides this container when the reply's remark content is empty.
	 */
	@ViewInject(R.id.ll_vip_remark)
	private LinearLayout llVipRemark;
	/** 到自己的俱乐部提升 */
	@ViewInject(R.id.tv_goto_club)
	private TextView tvGotoClub;
	// 关联的俱乐部
	private String clubId;
	private String clubName;
	// VIP ID
	private String vipId;
	/** 嘉宾 */
	@ViewInject(R.id.ll_guest)
	private LinearLayout llGuest;
	/**
	 * vipResultHandle does not fill this grid; guestResultHandle fills it with at most four guest
	 * avatars through gvAdapter.
	 */
	@ViewInject(R.id.gv_vip_detail_guest)
	private GridView gvGuestList;
	/**
	 * Clicking this container opens the customer safeguard page with no type parameter.
	 */
	@ViewInject(R.id.ll_select)
	private LinearLayout llVipSelect;
	/** 线下体验列表 */
	private List<Offline> offLineLists;
	/** 嘉宾 */
	private List<User> guests;
	/** 来源标识 */
	private String form;
	/** 优惠标识显示 */
	@ViewInject(R.id.iv_detail_coupons_logo)
	private ImageView ivCoupons;
	/** 设置 */
	@ViewInject(R.id.iv_setting)
	private ImageView ivSetting;
	/** 发票 */
	@ViewInject(R.id.tv_invoice)
	private TextView tvInvoice;
	/** 正规 */
	@ViewInject(R.id.tv_official)
	private TextView tvOfficial;
	/** 退款 */
	@ViewInject(R.id.tv_refund)
	private TextView tvRefund;
	/** 电话 */
	private String phone;
	/** VIP详情ID */
	private String id;
	/** 是否已经购买 */
	private String isjoin;
	/** 分享标题和描述 */
	private String name, descript, shareIcon;
	/** 判断是否是自己创建的vip也就是创建人 */
	private boolean isCrate = false;
	/** 嘉宾 */
	private ClubMembersGridViewAdapter gvAdapter;
	/** 线下体验列表 */
	private VipOffLineListViewAdapter vipOffLineListViewAdapter;
	/** 操作限制标识 */
	private boolean operateLimitFlag = false;
	/** 举报内容 */
	private String content;
	/**
	 * setData builds these options only when a vipId was passed in; the icon display in
	 * vipResultHandle depends on them.
	 */
	private DisplayImageOptions options;

	/**
	 * The collect state is checked here, not in setData, so it is loaded again whenever the screen
	 * comes back to the front, for example after the login page. The request is skipped when ucode
	 * is empty because the check needs it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!StringUtils.isEmpty(biz.getUcode())) {
			loadData(REQUEST_CHECK_COLLECT_RESULT_HANDLE);

		}
	}

	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler() {
		// This Handler is created while the activity is being constructed, so with no Looper
		// argument it belongs to the main thread, and every view update below runs there.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_VIP_COURSE_RESULT_HANDLE:
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					vipResultHandle();
					break;
				/** 显示进度对话框 */
				case 101:
					// The isShowing guard keeps repeated 101 messages from concurrent loads from
					// showing the dialog again.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				/** 结束显示进度对话框 */
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case REQUEST_CHECK_COLLECT_RESULT_HANDLE:
					checkCollectResult = (Map<String, Object>) msg.obj;
					if (checkCollectResult != null) {
						LogUtil.i(TAG, checkCollectResult.toString());
					}
					checkCollectResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:
					addAndCancelCollectResult = (Map<String, Object>) msg.obj;
					if (addAndCancelCollectResult != null) {
						LogUtil.i(TAG, addAndCancelCollectResult.toString());
					}
					addAndCancelResultHandle();
					break;
				case REQUEST_CLUB_GUEST_RESULT_HANDLE:
					guestResult = (Map<String, Object>) msg.obj;
					if (guestResult != null) {
						LogUtil.i(TAG, "guestResult" + guestResult.toString());
					}
					guestResultHandle();
					break;
				case REQUEST_REPORT_RESULT_HANDLE:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				/** 查询俱乐部信息 */
				case FLAG_CLUB_CLUBDETAIL_REGISTER:
					Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
					try {
						handler.sendEmptyMessage(102);
						if (dataMap != null && !"".equals(dataMap)) {
							if ("1".equals(dataMap.get("code"))) {
								Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
								List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
								// Every row overwrites the goClub text, so when there are several
								// rows only the last row's name remains.
								for (int i = 0; i < list.size(); i++) {
									Map<String, Object> values = list.get(i);
									String name = StringUtils.toString(values.get("name"));
									goClub.setText("去" + name + "提升团");
								}
							}
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	/**
	 * The layout must be set before setData and addListeners because both touch views at once.
	 * addListeners uses vipOffLineListViewAdapter, which setData creates only when vipId is
	 * present. Without a vipId that call throws at that point, and ExceptionUtil receives the
	 * exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_vip_detail);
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
			// The dialog is created before any loadData call because the handler's 101 and 102
			// cases use it at once.
			progressDialog = new DialogLoad(context);
			boolean isVersionChange = false;
			// The intro dialog appears when the first-visit flag is still set or when the stored
			// version code differs from the installed one. For example, a stored version of 5 with
			// an installed version of 6 shows it even after the first visit.
			boolean isFirst = biz.getFirstVipDetail();
			int currentVersion = biz.getVersionCode();
			int version = Tools.getVersionCode(context);
			if (currentVersion != version) {
				isVersionChange = true;
			}
			if (isFirst || isVersionChange) {
				createAlertDialog();
			}
			// Nothing below runs when the bundle or vipId is missing, so no data is requested and
			// no adapters are created.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("vipId")) {
					vipId = bundle.getString("vipId");
				}
				if (bundle.containsKey("clubId")) {
					clubId = bundle.getString("clubId");
				}
				if (bundle.containsKey("form")) {
					form = bundle.getString("form");
				}
				if (vipId != null) {
					// Only form "1" keeps the own-club and more-VIP entries. Any other value,
					// including a missing one, hides both.
					if (!"1".equals(form)) {
						tvGotoClub.setVisibility(View.GONE);
						btnMoreVip.setVisibility(View.GONE);
					}
					options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default)
							.showImageForEmptyUri(R.drawable.course_default)
							.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true).build();
					// The adapters get these exact list instances, and the handle methods later
					// append to the same lists before they call updateData.
					guests = new ArrayList<User>();
					gvAdapter = new ClubMembersGridViewAdapter(context, guests, 0, false);
					gvGuestList.setAdapter(gvAdapter);
					offLineLists = new ArrayList<Offline>();
					vipOffLineListViewAdapter = new VipOffLineListViewAdapter(context, offLineLists);
					lvOffLineList.setAdapter(vipOffLineListViewAdapter);
					// The three requests start together and their replies can arrive in any order.
					// Each reply updates separate views, so no order is assumed.
					loadData(REQUEST_VIP_COURSE_RESULT_HANDLE);
					loadData(REQUEST_CLUB_GUEST_RESULT_HANDLE);
					loadData(FLAG_CLUB_CLUBDETAIL_REGISTER);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 监听器
	 */
	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActionSetting();
				}
			});
			// Buying needs a login: without a ucode the user goes to the login page. Otherwise a
			// web buy page opens, keyed only by vipId.
			btnJoin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Bundle pay = new Bundle();

						// 商户网站唯一订单号
						pay.putString("order", "11111111111111111");

						// 商品名称
						pay.putString("subject", "王明测试商品标题");

						// 商品详情
						pay.putString("body", "王明测试商品描述");

						// 商品金额
						pay.putString("price", "0.01");

						enterBrowserPage(RequestConstant.vipBuyUrl + "&id=" + vipId);
					}

				}
			});
			// The whole guest row and every grid cell open the same guest list for clubId with
			// identitys "0". The clicked position is ignored.
			llGuest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Club club = new Club();
					club.setIdentitys("0");
					club.setClubId(clubId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", club);
					enterPage(GuestListActivity.class, bundle);
				}
			});
			gvGuestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Club club = new Club();
					club.setIdentitys("0");
					club.setClubId(clubId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("club", club);
					enterPage(GuestListActivity.class, bundle);
				}
			});
			// Rows whose courseid is "0" do nothing when tapped. Other rows open the experience
			// detail with a 1-based position, so tapping index 0 passes 1.
			lvOffLineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!"0".equals(vipOffLineListViewAdapter.getItem(position).getCourseid())) {
						Bundle bundle = new Bundle();
						bundle.putInt("position", position + 1);
						bundle.putString("courseid", vipOffLineListViewAdapter.getItem(position).getCourseid());
						enterPage(OffLineExperienceDetailActivity.class, bundle);
					}
				}
			});
			// The adapter's own per-row button opens the add-offline page. The courseid parameter
			// is added only when courseid is not "0".
			vipOffLineListViewAdapter.setItemClickListener(new VipOffLineListViewAdapter.ItemClickListener() {
				@Override
				public void oPenOfflineClick(int position) {
					Offline offline = vipOffLineListViewAdapter.getItem(position);
					if ("0".equals(offline.getCourseid())) {
						enterBrowserPage(RequestConstant.addVipOfflineUrl + "&explainid=" + offline.getId());
					} else {
						enterBrowserPage(RequestConstant.addVipOfflineUrl + "&explainid=" + offline.getId() + "&courseid="
								+ offline.getCourseid());
					}
				}
			});
			// The safeguard page opens with no type from this container and from the refund text,
			// with type=2 from invoice and with type=1 from official.
			llVipSelect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.vipDetailCustomerSafeguardUrl);
				}
			});

			tvInvoice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.vipDetailCustomerSafeguardUrl + "&type=2");
				}
			});
			tvOfficial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.vipDetailCustomerSafeguardUrl + "&type=1");
				}
			});
			tvRefund.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBrowserPage(RequestConstant.vipDetailCustomerSafeguardUrl);
				}
			});
			// phone is filled from the detail reply. Before that reply arrives it is null, and the
			// string concatenation then dials "tel:null".
			tvPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			// Opening the club detail from this text needs no login, while tvGotoClub below opens
			// the same page only for logged-in users.
			goClub.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Club club = new Club();
					club.setClubId(clubId);
					Bundle bundle = new Bundle();
					bundle.putSerializable("clubInfo", club);
					bundle.putInt("page", 0);
					enterPage(ClubDetailActivity.class, bundle);
				}
			});
			// The same club detail page with page 0 opens, but only after a login check.
			tvGotoClub.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						Club club = new Club();
						club.setClubId(clubId);
						Bundle bundle = new Bundle();
						bundle.putSerializable("clubInfo", club);
						bundle.putInt("page", 0);
						enterPage(ClubDetailActivity.class, bundle);
					}
				}
			});
			btnMoreVip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterPage(NewOfflineExperienceActivity.class);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * The first-visit flag is cleared as soon as the dialog is shown, whichever button the user
	 * then presses. The stored version code is not updated here.
	 */
	private void createAlertDialog() {
		biz.setFirstVipDetail(false);
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content. Every view is looked up on that window.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.firstenter_dialog);
		final TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
		tvTitle.setText("什么是VIP");
		TextView tv = (TextView) window.findViewById(R.id.tv_exit_message);
		tv.setText(R.string.vip_dialog);
		Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// The cancel button opens the help web page before it closes the dialog.
		Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterBrowserPage(RequestConstant.clubHelpUrl);
				dlg.dismiss();
			}
		});
	}

	/**
	 * 按标识加载数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		// 提示消息框
		handler.sendEmptyMessage(101);
		// A new HttpUtils is built for every call, and its GET cache expiry is set to 1000 ms, so
		// an identical GET repeated within about a second can be served from cache.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);

		switch (flag) {
		// ucode is sent only when logged in, so anonymous users still receive the details. The
		// reply then also drives the coupon and creator checks.
		case REQUEST_VIP_COURSE_RESULT_HANDLE:
			RequestParams params = RequestUtils.getRequestParams();
			if (!StringUtils.isEmpty(biz.getUcode())) {
				params.addQueryStringParameter("ucode", biz.getUcode());
			}
			params.addQueryStringParameter("privilegeid", vipId);
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_DETAIL_URL2, params,
					new MyHttpRequestCallBack(handler, REQUEST_VIP_COURSE_RESULT_HANDLE));
			break;
		// The check request always sends ucode, and onResume calls this case only when ucode is
		// present.
		case REQUEST_CHECK_COLLECT_RESULT_HANDLE:
			RequestParams params2 = RequestUtils.getRequestParams();
			params2.addQueryStringParameter("ucode", biz.getUcode());
			// 收藏的对象ID
			params2.addQueryStringParameter("objid", vipId);
			// 对象类型
			params2.addQueryStringParameter("objtype", "5");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/checkIsCollectioned.do", params2,
					new MyHttpRequestCallBack(handler, REQUEST_CHECK_COLLECT_RESULT_HANDLE));
			break;
		case REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE:
			RequestParams params3 = RequestUtils.getRequestParams();
			params3.addQueryStringParameter("ucode", biz.getUcode());
			// 收藏的对象ID
			params3.addQueryStringParameter("objid", vipId);
			// 对象类型
			params3.addQueryStringParameter("objtype", "5");
			// opttype follows the current state: already collected sends "1", otherwise "0".
			// iscollect changes only when the reply arrives in addAndCancelResultHandle.
			if (iscollect) {
				params3.addQueryStringParameter("opttype", "1");
			} else {
				params3.addQueryStringParameter("opttype", "0");
			}
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/addCollection.do", params3,
					new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE));
			break;
		// The guest request asks for the first page of five rows. guestResultHandle keeps at most
		// four of them.
		case REQUEST_CLUB_GUEST_RESULT_HANDLE:
			RequestParams params4 = RequestUtils.getRequestParams();
			params4.addQueryStringParameter("clubsid", clubId);
			params4.addQueryStringParameter("pageNo", "1");
			params4.addQueryStringParameter("pageRows", "5");
			http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_GUEST_LIST_URL, params4,
					new MyHttpRequestCallBack(handler, REQUEST_CLUB_GUEST_RESULT_HANDLE));
			break;
		// content must already hold the chosen reason, which report sets just before it calls this
		// case. The report is sent by POST in the body.
		case REQUEST_REPORT_RESULT_HANDLE:
			RequestParams params5 = RequestUtils.getRequestParams();
			params5.addBodyParameter("ucode", biz.getUcode());
			params5.addBodyParameter("objid", vipId);
			params5.addBodyParameter("objtype", "9");
			params5.addBodyParameter("fromapp", "1");
			params5.addBodyParameter("content", content);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReport.do", params5,
					new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
			break;
		// 查询俱乐部信息
		case FLAG_CLUB_CLUBDETAIL_REGISTER:
			RequestParams params6 = RequestUtils.getRequestParams();
			params6.addBodyParameter("clubsid", clubId);
			http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "clubs/findClubsInfo.do", params6,
					new MyHttpRequestCallBack(handler, FLAG_CLUB_CLUBDETAIL_REGISTER));
			break;

		default:
			break;
		}
	}

	/**
	 * Walks every row of the detail reply. Each row overwrites the same fields and views, so the
	 * last row decides what is shown. Any exception stops processing of the current row and of all
	 * later rows.
	 */
	private void vipResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) result.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> values = list.get(i);
						id = StringUtils.toString(values.get("id"));
						String buycount = StringUtils.toString(values.get("buycount"));
						String userId = StringUtils.toString(values.get("userid"));
						// isCrate records whether the logged-in user id equals the row's userid.
						// Each offline item built below copies it as its master flag.
						if (biz.getUserid().equals(userId)) {
							isCrate = true;
						} else
							isCrate = false;
						// buycount is parsed as a double and printed with no decimals, so "12.0"
						// shows 12. An empty or non-numeric value throws here, and then none of
						// the later views for this row are set.
						Double d = Double.valueOf(buycount);
						btnJoinNum.setText(Html.fromHtml("<font color='#333333'>已售出</font><font color='red'>"
								+ String.format("%.0f", d) + "</font><font color='#333333'>个</font>"));
						tvDetailTime.setText("至少含" + StringUtils.toString(values .get("tynum")) + "次现场体验");
						name = StringUtils.toString(values.get("name"));
						tvTitle.setText(name);
						phone = StringUtils.toString(values.get("mmobile"));
						tvPhone.setText(phone);
						tvEndTime.setText(StringUtils.toString(values.get("endtime")));
						// 是否有优惠
						if (!StringUtils.isEmpty(biz.getUcode())) {
							if ("1".equals(StringUtils.toString(values.get("isyh")))) {
								ivCoupons.setVisibility(View.VISIBLE);
							} else {
								ivCoupons.setVisibility(View.GONE);
							}
						} else {
							ivCoupons.setVisibility(View.GONE);
						}
						String sicon = StringUtils.toString(values.get("sicon"));
						String icon = StringUtils.toString(values.get("icon"));
						shareIcon = StringUtils.toString(values.get("icon"));
						// The large icon is preferred and sicon is the fallback. shareIcon always
						// takes icon, and the share step substitutes a default when it is empty.
						if (StringUtils.isEmpty(icon)) {
							imageLoader.displayImage(sicon, ivVipIcon, options);
						} else {
							imageLoader.displayImage(icon, ivVipIcon, options);
						}
						descript = StringUtils.toString(values.get("descript"));
						tvVipDescript.setText(StringUtils.trimEnter("描述介绍： " + descript).trim());
						String content = StringUtils.toString(values.get("content"));
						// The remark container is hidden when content is empty, but the label text
						// is set either way.
						if (StringUtils.isEmpty(content)) {
							llVipRemark.setVisibility(View.GONE);
						} else {
							llVipRemark.setVisibility(View.VISIBLE);
						}
						tvVipRemark.setText(StringUtils.trimEnter("备注： " + content).trim());
						String price = StringUtils.toString(values.get("price"));
						// Price "-1" shows the negotiable label and "0" shows the free label. Any
						// other value gets a currency prefix, for example "99" shows as ￥99.
						if ("-1".equals(price)) {
							tvPrice.setText("面议");
						} else if ("0".equals(price)) {
							tvPrice.setText("免费");
						} else {
							tvPrice.setText("￥" + price);
						}
						isjoin = StringUtils.toString(values.get("isjoin"));
						btnJoin.setEnabled(true);
						// Each explainlst entry carries its fields under "properties" and becomes
						// one Offline item appended to offLineLists.
						List<Map<String, Object>> explainList = (List<Map<String, Object>>) values.get("explainlst");
						if (explainList != null) {
							for (int j = 0; j < explainList.size(); j++) {
								Map<String, Object> list1 = explainList.get(j);
								Map<String, Object> properties = (Map<String, Object>) list1.get("properties");
								Offline offline = new Offline();
								if (isCrate) {
									offline.setIsmaster(true);
								} else {
									offline.setIsmaster(false);
								}
								offline.setIsopen(StringUtils.toString(properties.get("isopen")));
								offline.setName(StringUtils.toString(properties.get("name")));
								offline.setId(StringUtils.toString(properties.get("id")));
								offline.setCourseid(StringUtils.toString(properties.get("courseid")));
								offline.setDes(StringUtils.toString(properties.get("descript")));
								// icons and sicons are comma lists paired by index. For example,
								// icons "a,b,c" with sicons "x,y" gives pictures (a,x), (b,y) and
								// (c) with no small image.
								List<String> imageList = StringUtils.splitByComma(StringUtils
										.toString(properties.get("icons")));// 获取福利大图
								List<String> imageList1 = StringUtils.splitByComma(StringUtils.toString(properties.get("sicons")));// 获取福利小图
								if (imageList != null) {
									List<Picture> pictureList = new ArrayList<Picture>();
									for (int i1 = 0; i1 < imageList.size(); i1++) {
										Picture picture = new Picture();
										picture.setIcon(imageList.get(i1));
										if (imageList1.size() > i1) {
											picture.setSicon(imageList1.get(i1));
										}
										pictureList.add(picture);
										// The same pictureList is set again on every pass, so
										// after the loop the item holds every picture.
										offline.setList(pictureList);
									}
								}
								offLineLists.add(offline);
							}
							// updateData receives the same list instance the adapter was built
							// with.
							vipOffLineListViewAdapter.updateData(offLineLists);
						}
						// Each goodslst entry is read from "properties". Empty start or act dates
						// become the advance-notice text, and an empty address falls back to
						// citynames.
						List<Map<String, Object>> goodsList = (List<Map<String, Object>>) values.get("goodslst");
						if (goodsList != null) {
							for (int i1 = 0; i1 < goodsList.size(); i1++) {
								Map<String, Object> list2 = goodsList.get(i1);
								Map<String, Object> properties = (Map<String, Object>) list2.get("properties");
								Course tedCourse = new Course();
								tedCourse.setId(StringUtils.toString(properties.get("courseid")));
								tedCourse.setIcon(StringUtils.toString(properties.get("icon")));
								tedCourse.setSicon(StringUtils.toString(properties.get("sicon")));
								tedCourse.setTitle(StringUtils.toString(properties.get("name")));
								String startTime = StringUtils.toString(properties.get("startdate"));
								if (StringUtils.isEmpty(startTime)) {
									startTime = "提前告知";
								}
								tedCourse.setStartTime(startTime);
								String endTime = StringUtils.toString(properties.get("actdate"));
								if (StringUtils.isEmpty(endTime)) {
									endTime = "提前告知";
								}
								tedCourse.setActdate(endTime);
								String address = StringUtils.toString(properties.get("address"));
								if (StringUtils.isEmpty(address)) {
									address = StringUtils.toString(properties.get("citynames"));
								}
								tedCourse.setAddress(address);
								tedCourse.setPrice(StringUtils.toString(properties.get("price")));
								tedCourse.setNewPrice(StringUtils.toString(properties.get("newprice")));
								tedCourse.setDistance(StringUtils.toString(properties.get("scope")));
								tedCourse.setCityName(StringUtils.toString(properties.get("citynames")));
								tedCourse.setIssignup(StringUtils.toString(properties.get("issignup")));
								tedCourse.setStatus(StringUtils.toString(properties.get("status")));
								tedCourse.setType(StringUtils.toString(properties.get("type")));
								tedCourse.setIsTop(StringUtils.toString(properties.get("istop")));
								tedCourse.setIsVip(StringUtils.toString(properties.get("isprivilege")));
								tedCourse.setClassifyName(StringUtils.toString(properties.get("classname")));
								tedCourse.setClassifyprice(StringUtils.toString(properties.get("classprice")));
								tedCourse.setClassifyIsVip(StringUtils.toString(properties.get("classisvip")));
								tedCourse.setClassifyVipPrice(StringUtils.toString(properties.get("classvipprice")));
								tedCourse.setCourseTheme(StringUtils.toString(properties.get("descript")));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds the guest avatars from the reply rows. The i <= 3 bound keeps indexes 0 to 3, so a
	 * five-row reply gives four avatars. The guest row is hidden when the reply is null, the code
	 * is not "1" or no guest was added.
	 */
	private void guestResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			if (guestResult != null && !"".equals(guestResult)) {
				if ("1".equals(guestResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) guestResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size() && i <= 3; i++) {
						Map<String, Object> values = list.get(i);
						User user = new User();
						user.setUserIcon(StringUtils.toString(values.get("sicon")));
						guests.add(user);
					}
					if (guests.size() > 0) {
						llGuest.setVisibility(View.VISIBLE);
					} else {
						llGuest.setVisibility(View.GONE);
						return;
					}
					gvAdapter.updateData(guests);
				} else {
					llGuest.setVisibility(View.GONE);
					return;
				}
			} else {
				llGuest.setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Clears operateLimitFlag so that a collect action waiting on this check becomes possible
	 * again. The last row's iscollectioned value, "1" or not, sets iscollect.
	 */
	private void checkCollectResultHandle() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (checkCollectResult != null && !"".equals(checkCollectResult)) {
				if ("1".equals(checkCollectResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkCollectResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> values = list.get(i);
						String isCollectioned = StringUtils.toString(values.get("iscollectioned"));
						if ("1".equals(isCollectioned)) {
							iscollect = true;
						} else {
							iscollect = false;
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 收藏回调
	 */
	private void addAndCancelResultHandle() {

		// When code is "1", iscollect is flipped before data is read, whatever data says. The
		// message is then worded from the flipped state, and data "true" picks the success
		// wording. When code is not "1", data of "108" or "109" also flips iscollect with its own
		// message, and any other value shows the generic failure. A null reply shows the network
		// message and leaves iscollect unchanged.
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addAndCancelCollectResult != null && !"".equals(addAndCancelCollectResult)) {
				if ("1".equals(addAndCancelCollectResult.get("code"))) {
					String result = StringUtils.toString(addAndCancelCollectResult.get("data"));
					iscollect = !iscollect;
					if ("true".equals(result)) {
						if (iscollect) {
							Tools.showInfo(context, "收藏成功");
						} else {
							Tools.showInfo(context, "取消收藏成功");
						}
					} else {
						if (iscollect) {
							Tools.showInfo(context, "收藏失败");

						} else {
							Tools.showInfo(context, "取消收藏失败");
						}
					}
				} else {
					String code = String.valueOf(addAndCancelCollectResult.get("data"));
					if ("108".equals(code)) {
						Tools.showInfo(this, "已取消收藏");
						iscollect = !iscollect;
					} else if ("109".equals(code)) {
						Tools.showInfo(this, "已收藏");
						iscollect = !iscollect;
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * This list view is injected like the fields above. setData attaches vipOffLineListViewAdapter
	 * to it.
	 */
	@ViewInject(R.id.lv_vip_detail_offline)
	private ListView lvOffLineList;

	/**
	 * 设置
	 */
	private void showActionSetting() {
		// The first sheet button is labelled from iscollect. Sheet index 0 toggles the collection,
		// 1 shares and 2 opens the report reasons.
		String collect;
		if (iscollect) {
			collect = "取消收藏";
		} else {
			collect = "添加收藏";
		}
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles(collect, "分享", "举报").setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						// 收藏
						case 0:
							// operateLimitFlag blocks a second toggle until a reply handler clears
							// it. The login branch clears it at once because no request is sent.
							if (!operateLimitFlag) {
								operateLimitFlag = true;
								if (StringUtils.isEmpty(biz.getUcode())) {
									toLogin();
									operateLimitFlag = false;
								} else {
									loadData(REQUEST_ADDANDCANCEL_COLLECT_RESULT_HANDLE);
								}
							}
							break;
						// 分享
						case 1:
							// The share link uses id from the detail reply rather than vipId,
							// together with clubId. A default image under baseUrl is used when the
							// reply had no icon.
							String shareText = descript;
							String shareurl = RequestConstant.shareVipUrl + "&privilegeid=" + id + "&clubsid="
									+ clubId;
							if (StringUtils.isEmpty(shareIcon)) {
								shareIcon = RequestConstant.baseUrl + "views/default/images/share/honor.jpg";
							}
							ShareUtils.showShare(false, null, getApplicationContext(), handler, name, shareText,
									shareIcon, shareurl, false, ShareFlagEnum.RISE_KNOWLEDGE);
							break;
						case 2:
							showActionSheet();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * 举报
	 */
	private void showActionSheet() {
		// The report reasons come from a string array resource, and only its first three entries
		// become buttons, so the array needs at least three items.
		final String[] array = context.getResources().getStringArray(R.array.vip_report);
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles(array[0], array[1], array[2]).setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch (index) {
						case 0:
							report(array[0]);
							break;
						case 1:
							report(array[1]);
							break;
						case 2:
							report(array[2]);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * A report is ignored while operateLimitFlag is set. The reason goes into the content field
	 * because loadData reads it from there when it builds the POST body.
	 */
	private void report(String content) {
		if (!operateLimitFlag) {
			operateLimitFlag = true;
			this.content = content;
			loadData(REQUEST_REPORT_RESULT_HANDLE);
		}
	}

	/**
	 * The thank-you message appears only when code is "1" and data is "true". Any other non-null
	 * reply shows nothing, and a null reply shows the network message.
	 */
	private void reportResultHandle() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (reportResult != null && !"".equals(reportResult)) {
				if ("1".equals(reportResult.get("code"))) {
					String result = StringUtils.toString(reportResult.get("data"));
					if ("true".equals(result)) {
						Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
