/*
 * Shows one exchange post, a Custom passed in under "initValues", with its author, contact line,
 * like count, text, up to eight pictures and a paged list of supplements, and lets the viewer
 * like, share and add supplements. onCreate runs init, setData and addListeners in that order:
 * setData builds the popup whose dismiss listener and confirm button addListeners wires, so
 * swapping them would fail. Each loadData request hands the handler and its flag to
 * MyHttpRequestCallBack, and the handler's switch on those same constants stores the reply map in
 * a field and calls the matching *ResultHandle method. On leaving, the possibly updated Custom is
 * returned to the caller with result code 4097.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CustomSupplementAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomDetailActivity extends BaseBackActivity {

	private static final String TAG = "CustomDetailActivity";

	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.lv_custom_detail)
	private PullToRefreshScrollView pullList;

	@ViewInject(R.id.iv_custom_detail_icon)
	private ImageView ivDetail;

	@ViewInject(R.id.tv_custom_detail_username)
	private TextView tvDetailName;

	@ViewInject(R.id.tv_custom_detail_phone)
	private TextView tvDetailPhone;

	@ViewInject(R.id.tv_custom_detail_date)
	private TextView tvDetailDate;

	@ViewInject(R.id.tv_custom_detail_agree)
	private TextView tvDetailAgree;

	@ViewInject(R.id.tv_custom_detail_content)
	private TextView tvDetailContent;

	@ViewInject(R.id.iv_custom_detail_icon1)
	private ImageView ivCustomIv1;

	@ViewInject(R.id.iv_custom_detail_icon2)
	private ImageView ivCustomIv2;

	@ViewInject(R.id.iv_custom_detail_icon3)
	private ImageView ivCustomIv3;

	@ViewInject(R.id.iv_custom_detail_icon4)
	private ImageView ivCustomIv4;

	@ViewInject(R.id.iv_custom_detail_icon5)
	private ImageView ivCustomIv5;

	@ViewInject(R.id.iv_custom_detail_icon6)
	private ImageView ivCustomIv6;

	@ViewInject(R.id.iv_custom_detail_icon7)
	private ImageView ivCustomIv7;

	@ViewInject(R.id.iv_custom_detail_icon8)
	private ImageView ivCustomIv8;

	@ViewInject(R.id.ll_custom_detail_iv1)
	private LinearLayout llCustomIv1;

	@ViewInject(R.id.ll_custom_detail_iv2)
	private LinearLayout llCustomIv2;

	@ViewInject(R.id.tv_detail_cumment_num)
	private TextView tvCommentNum;

	@ViewInject(R.id.tv_detail_together_num)
	private TextView tvTogetherNum;

	@ViewInject(R.id.ll_detail_comment)
	private LinearLayout llComment;

	@ViewInject(R.id.ll_detail_together)
	private LinearLayout llTogether;

	@ViewInject(R.id.ll_custom_foot)
	private LinearLayout llFoot;

	@ViewInject(R.id.btn_custom_detail_supplement)
	private Button btnAddSupplement;

	@ViewInject(R.id.tv_custom_detail_supplement)
	private TextView tvSupplement;

	@ViewInject(R.id.lv_custom_supplement)
	private ListView lvSupplement;

	private PopupWindow popLeaveMessage;
	private Button btnConfirm, btnCancel;
	private EditText etLeaveMessage;
	private Custom custom;
	private int mHeight;
	private DialogLoad progressDialog;
	private String leaveMessage, shareImage;
	private ListViewEmptyUtils listViewEmptyUtils;
	private CustomSupplementAdapter supplementAdapter;
	private List<CustomDetailSupplement> supplementLists;

	/**
	 * Guard against repeated taps: set before a like or supplement request starts and cleared by
	 * the result handlers, the popup's dismiss listener and the share callback (message 103).
	 */
	private boolean operateLimitFlag = false;
	/**
	 * Whether the current user has liked this post; set from the check-like reply and flipped by
	 * the like/unlike reply, and it picks the opttype sent by loadData.
	 */
	private boolean isZan = false;
	/**
	 * True while fewer supplements are loaded than the server's Total, so a pull-up may fetch the
	 * next page.
	 */
	private boolean isMore = false;

	/**
	 * 1-based supplement page; every refresh and every successful add resets it to 1 so the list
	 * is cleared rather than appended.
	 */
	protected int pageNo = 1;
	private int total;
	private Bundle bundle;

	/**
	 * Message codes for the handler; they match the flag passed to loadData and must not clash
	 * with the 101 to 104 codes the handler uses for the dialog, the refresh spinner and share
	 * results.
	 */
	public static final int REQUEST_SUPPLEMENT_RESULT_HANDLE = 0x0b;
	public static final int REQUEST_ADD_SUPPLEMENT_RESULT_HANDLE = 0x0c;
	public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 0x0f;
	public static final int REQUEST_CHECK_ZAN_RESULT_HANDLE = 0x18;

	private Map<String, Object> addAndCancelZanResult, addSupplementResult, supplementResult, checkZanResult;

	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_custom_detail);
			init();
			setData();
			addListeners();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks like state on each resume, so returning from another screen refreshes the like
		// icon; this relies on custom already being set by setData.
		loadData(REQUEST_CHECK_ZAN_RESULT_HANDLE);
	}

	@Override
	protected void setData() {
		try {
			listViewEmptyUtils = new ListViewEmptyUtils(context, lvSupplement);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.btn_share3);
			progressDialog = new DialogLoad(context);
			tvTitle.setText("详情");
			// The same bundle object is reused by onBackPressed and the back button to return the
			// updated Custom.
			bundle = this.getIntent().getBundleExtra("initValues");

			if (bundle != null && bundle.containsKey("custom")) {
				custom = (Custom) bundle.getSerializable("custom");
			}

			// showView dereferences custom, so a launch without a "custom" entry ends in the
			// exception handler before the adapter and popup are built.
			showView();
			supplementLists = new ArrayList<CustomDetailSupplement>();
			supplementAdapter = new CustomSupplementAdapter(context, supplementLists);
			lvSupplement.setAdapter(supplementAdapter);
			// First supplement page is requested here once; later pages come from the
			// pull-to-refresh listener.
			loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
			initPopuwindow();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Fills the header from custom and lays its pictures out in two rows of four image slots, and
	 * also chooses shareImage for the share dialog.
	 */
	private void showView() {
		// Avatar options draw the image with corners rounded by 60dp converted to pixels, falling
		// back to the default user icon while loading, on an empty URI or on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2).showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60))).cacheOnDisk(true).considerExifParams(true).build();
		DisplayImageOptions optionsBanner = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		imageLoader.displayImage(custom.getIcon(), ivDetail, options);
		tvDetailName.setText(custom.getNickName());
		// Viewer counts as the owner only when logged in with the post's ucode. Others see the
		// mobile number only when isshow is "1" and never get the add-supplement button; the owner
		// always sees the number and the button, and the supplement heading is hidden for them.
		if (StringUtils.isEmpty(biz.getUcode()) || !biz.getUcode().equals(custom.getUcode())) {
			if ("1".equals(custom.getIsshow())) {
				tvDetailPhone.setText("联系方式：" + custom.getMobile());
				btnAddSupplement.setVisibility(View.GONE);
			} else {
				tvDetailPhone.setText("联系方式：******");
				btnAddSupplement.setVisibility(View.GONE);
			}
		} else {
			tvDetailPhone.setText("联系方式：" + custom.getMobile());
			btnAddSupplement.setVisibility(View.VISIBLE);
			tvSupplement.setVisibility(View.GONE);
		}
		tvDetailDate.setText(StringUtils.showTime(custom.getDate()));
		tvDetailAgree.setText(custom.getAgreeNum());
		tvDetailContent.setText(custom.getContent());
		tvCommentNum.setText("评论" + custom.getCommentNum());
		tvTogetherNum.setText("交换" + custom.getTogetherNum());

		List<Picture> lists = custom.getLists();

		// Share image order: first picture's icon, else its sicon, else the author avatar, else a
		// default image under baseUrl. If the first picture has neither icon nor sicon, shareImage
		// keeps its earlier value.
		if (lists != null && lists.size() > 0) {
			if (!StringUtils.isEmpty(lists.get(0).getIcon())) {
				shareImage = lists.get(0).getIcon();
			} else if (!StringUtils.isEmpty(lists.get(0).getSicon())) {
				shareImage = lists.get(0).getSicon();
			}
		} else {
			if (!StringUtils.isEmpty(custom.getIcon())) {
				shareImage = custom.getIcon();
			} else {
				shareImage = RequestConstant.baseUrl + "views/default/images/share/association.jpg";
			}
		}

		// Row one is shown for any picture; row two only for five or more. Unused slots inside a
		// shown row become INVISIBLE so the others keep their positions, e.g. six pictures fill
		// row one and slots five and six, leaving seven and eight invisible. More than eight
		// pictures still show only the first eight.
		if (lists != null && lists.size() > 0) {
			llCustomIv1.setVisibility(View.VISIBLE);
			if (lists.size() >= 8) {
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.VISIBLE);
				ivCustomIv8.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, optionsBanner);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, optionsBanner);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, optionsBanner);
				imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, optionsBanner);
				imageLoader.displayImage(lists.get(7).getIcon(), ivCustomIv8, optionsBanner);
			} else if (lists.size() == 7) {
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.VISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, optionsBanner);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, optionsBanner);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, optionsBanner);
				imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, optionsBanner);
			} else if (lists.size() == 6) {
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.VISIBLE);
				ivCustomIv7.setVisibility(View.INVISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, optionsBanner);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, optionsBanner);
				imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, optionsBanner);
			} else if (lists.size() == 5) {
				llCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				ivCustomIv5.setVisibility(View.VISIBLE);
				ivCustomIv6.setVisibility(View.INVISIBLE);
				ivCustomIv7.setVisibility(View.INVISIBLE);
				ivCustomIv8.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, optionsBanner);
				imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, optionsBanner);
			} else if (lists.size() == 4) {
				// With four or fewer pictures the whole second row is GONE, so slots five to eight
				// need no visibility change.
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
				imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, optionsBanner);
			} else if (lists.size() == 3) {
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.VISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
				imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, optionsBanner);
			} else if (lists.size() == 2) {
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.VISIBLE);
				ivCustomIv3.setVisibility(View.INVISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
				imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, optionsBanner);
			} else {
				llCustomIv2.setVisibility(View.GONE);
				ivCustomIv1.setVisibility(View.VISIBLE);
				ivCustomIv2.setVisibility(View.INVISIBLE);
				ivCustomIv3.setVisibility(View.INVISIBLE);
				ivCustomIv4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, optionsBanner);
			}
		} else {
			llCustomIv1.setVisibility(View.GONE);
			llCustomIv2.setVisibility(View.GONE);

		}
	}

	/**
	 * Builds the supplement popup once, spanning the full screen width, and keeps references to
	 * its text field and buttons for addListeners.
	 */
	private void initPopuwindow() {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_custom_supplement, null);
			etLeaveMessage = (EditText) view.findViewById(R.id.et_popupwindow_supplement);
			btnConfirm = (Button) view.findViewById(R.id.btn_popupwindow_operate);
			btnCancel = (Button) view.findViewById(R.id.btn_popupwindow_cancel);
			popLeaveMessage = new PopupWindow(view, metric.widthPixels, LayoutParams.WRAP_CONTENT);
			popLeaveMessage.setOutsideTouchable(true);
			popLeaveMessage.setFocusable(true);
			// A background drawable is needed for outside touches and the back key to dismiss a
			// PopupWindow, which in turn fires the dismiss listener that clears operateLimitFlag.
			popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());
			// Lets the soft keyboard open for the text field and resizes the popup instead of
			// covering it.
			popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Sends one request chosen by flag; the reply arrives on the handler under the same flag, so
	 * each case here has a matching case there. Exceptions while building the request go to
	 * ExceptionUtil and no message is sent.
	 */
	private void loadData(int flag) {
		try {
			HttpUtils http = new HttpUtils();
			// Cached replies expire after 1000 ms so repeated loads see fresh data; the like
			// request raises this to 5000 ms.
			http.configCurrentHttpCacheExpiry(1000);
			switch (flag) {
			case REQUEST_SUPPLEMENT_RESULT_HANDLE:
				RequestParams params = RequestUtils.getRequestParams();
				params.addQueryStringParameter("customid", custom.getId());
				// Page size is fixed at 20, with pageNo chosen by the caller (refresh resets it,
				// pull-up increments it).
				params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
				params.addQueryStringParameter("pageRows", String.valueOf(20));

				http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomaddcontentList.do", params, new MyHttpRequestCallBack(handler, REQUEST_SUPPLEMENT_RESULT_HANDLE));
				break;
			case REQUEST_ADD_SUPPLEMENT_RESULT_HANDLE:
				// Shows the progress dialog before posting; addSupplementResultHandle sends 102 to
				// close it.
				handler.sendEmptyMessage(101);
				RequestParams addParams = RequestUtils.getRequestParams();
				addParams.addBodyParameter("customid", custom.getId());
				addParams.addBodyParameter("ucode", biz.getUcode());
				addParams.addBodyParameter("content", leaveMessage);
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/addCustomcontent.do", addParams,
						new MyHttpRequestCallBack(handler, REQUEST_ADD_SUPPLEMENT_RESULT_HANDLE));
				break;
			case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
				http.configCurrentHttpCacheExpiry(5000);
				RequestParams addAndCancelParams = RequestUtils.getRequestParams();
				// ucode is sent only when logged in, while the check request below always sends
				// it.
				if (!StringUtils.isEmpty(biz.getUcode()))
					addAndCancelParams.addQueryStringParameter("ucode", biz.getUcode());
				addAndCancelParams.addQueryStringParameter("objid", custom.getId());
				addAndCancelParams.addQueryStringParameter("objtype", "3");
				// opttype is "1" when isZan is currently true and "0" otherwise; the reply handler
				// then flips isZan.
				if (isZan) {
					addAndCancelParams.addQueryStringParameter("opttype", "1");
				} else {
					addAndCancelParams.addQueryStringParameter("opttype", "0");
				}
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, addAndCancelParams, new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
				break;
			case REQUEST_CHECK_ZAN_RESULT_HANDLE:
				RequestParams checktParams = RequestUtils.getRequestParams();
				checktParams.addQueryStringParameter("ucode", biz.getUcode());
				checktParams.addQueryStringParameter("objid", custom.getId());
				checktParams.addQueryStringParameter("objtype", "3");
				http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_CHECK_IS_ZAN_URL, checktParams, new MyHttpRequestCallBack(handler, REQUEST_CHECK_ZAN_RESULT_HANDLE));
				break;
			default:
				break;

			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	public void onBackPressed() {
		// Returns the latest Custom, with its changed like count, under result code 4097, the code
		// onActivityResult here also listens for.
		if (custom != null) {
			Intent intent = new Intent();
			bundle.putSerializable("custom", custom);
			intent.putExtra("initValues", bundle);
			setResult(4097, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void addListeners() {

		// Back button repeats the onBackPressed result logic, then finishes directly.
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (custom != null) {
					Intent intent = new Intent();
					bundle.putSerializable("custom", custom);
					intent.putExtra("initValues", bundle);
					setResult(4097, intent);
				}
				finish();
			}
		});

		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareTitle = "玩具、物品、技能都可以去换啊";
				// Share link is customDetailUrl with this post's id appended; the text is the post
				// content passed through getSubString with 40. ShareUtils reports back through the
				// handler as message 103.
				String shareurl = RequestConstant.customDetailUrl + "&customid=" + custom.getId();
				String shareText = StringUtils.getSubString(custom.getContent(), 40);
				ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl, false);
			}
		});

		ivDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ucode", custom.getUcode());
				enterPage(HisCenterActivity.class, bundle);
			}
		});

		tvDetailName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ucode", custom.getUcode());
				enterPage(HisCenterActivity.class, bundle);
			}
		});

		tvDetailAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking requires login; while a like request is in flight, further taps are
				// ignored until the reply clears operateLimitFlag.
				if (StringUtils.isEmpty(biz.getUcode())) {
					toLogin();
				} else {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
					}
				}
			}
		});

		llComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("custom", custom);
				// Opened for result with 4097 so counts changed on the comment screen come back
				// through onActivityResult.
				enterPageForResult(CustomDetailCommentActivity.class, bundle, 4097);
			}
		});

		llTogether.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("custom", custom);
				enterPageForResult(PeerListActivity.class, bundle, 4097);
			}
		});

		pullList.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				try {
					// Pull-down reloads from page 1; the supplement handler clears the list for
					// page 1 and stops the spinner.
					LogUtil.i(TAG, "上拉刷新");
					pageNo = 1;
					loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				try {
					LogUtil.i(TAG, "下拉更多");
					// No further page: shows a notice and sends 104 itself, since no request will
					// arrive to stop the refresh spinner.
					if (isMore) {
						pageNo++;
						loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
					} else {
						Tools.showInfo(context, R.string.no_more);
						handler.sendEmptyMessage(104);
					}
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		});

		ivCustomIv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				// Each picture slot passes the full picture list and its own index, 0 to 7, so the
				// viewer opens on the tapped picture.
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 0);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 1);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 2);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 3);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 4);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 5);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 6);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		ivCustomIv8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle initValues = new Bundle();
				initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
				initValues.putInt("position", 7);
				enterPage(PictureManagerActivity.class, initValues);
			}
		});

		btnAddSupplement.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("customid", custom.getId());
				// Opens the publishing screen with frompage 3 for result; returning with code 4097
				// and no data reloads the supplement list.
				bundle.putInt("frompage", 3);
				enterPageForResult(PublishCommentActivity.class, bundle, 4097);
			}
		});

		// popuwindow消失监听
		popLeaveMessage.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				operateLimitFlag = false;
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm trims the text and refuses an empty supplement, releasing the guard so
				// the user can retry.
				if (!operateLimitFlag) {
					operateLimitFlag = true;
					leaveMessage = etLeaveMessage.getText().toString().trim();
					if (StringUtils.isEmpty(leaveMessage)) {
						operateLimitFlag = false;
						Tools.showInfo(context, "补充不能为空");
					} else {
						loadData(REQUEST_ADD_SUPPLEMENT_RESULT_HANDLE);
					}
				}
			}
		});

	}

	/**
	 * Runs on the main thread; request replies arrive with msg.obj as a Map, are stored in a field
	 * and then handled by a method that reads that field, so the store must come first.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_SUPPLEMENT_RESULT_HANDLE:// 加载补充列表
					supplementResult = (Map<String, Object>) msg.obj;
					if (supplementResult != null) {
						LogUtil.i(TAG, supplementResult.toString());
					}
					supplementListResultHandle();
					break;
				case REQUEST_ADD_SUPPLEMENT_RESULT_HANDLE:// 添加补充
					addSupplementResult = (Map<String, Object>) msg.obj;
					if (addSupplementResult != null) {
						LogUtil.i(TAG, addSupplementResult.toString());
					}
					addSupplementResultHandle();
					break;
				case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
					addAndCancelZanResult = (Map<String, Object>) msg.obj;
					if (addAndCancelZanResult != null) {
						LogUtil.i(TAG, addAndCancelZanResult.toString());
					}
					addAndCancelZanResultHandle();
					break;
				case REQUEST_CHECK_ZAN_RESULT_HANDLE:
					checkZanResult = (Map<String, Object>) msg.obj;
					if (checkZanResult != null) {
						LogUtil.i(TAG, checkZanResult.toString());
					}
					checkZanResultHandle();
					break;
				// 101 shows and 102 hides the progress dialog, 104 ends the pull-to-refresh, and
				// 103 is the share result with arg1 1 success, 2 error, 3 cancel.
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				case 103:
					Platform plat = (Platform) msg.obj;
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1: {
						// 成功
						Tools.showInfo(context, "分享成功");
					}
						break;
					case 2: {
						// 失败
						Tools.showInfo(context, "分享出错");
					}
						break;
					case 3: {
						// 取消
						Tools.showInfo(context, "分享取消");
					}
						break;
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
	 * On code "1" reads data.Rows and sets isZan and the like icon from each row's iszaned, so the
	 * last row decides; an empty Rows list leaves the state unchanged.
	 */
	private void checkZanResultHandle() {
		try {
			operateLimitFlag = false;
			if (checkZanResult != null && !"".equals(checkZanResult)) {
				if ("1".equals(checkZanResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkZanResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						String iszaned = StringUtils.toString(map.get("iszaned"));
						if ("1".equals(iszaned)) {
							isZan = true;
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						} else {
							isZan = false;
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Turns one supplement page into CustomDetailSupplement items, appending to the list or
	 * replacing it when pageNo is 1.
	 */
	private void supplementListResultHandle() {
		try {
			// Sent first so the refresh spinner stops whatever the outcome.
			handler.sendEmptyMessage(104);
			if (supplementResult != null && !"".equals(supplementResult)) {
				if ("1".equals(supplementResult.get("code"))) {
					if (pageNo == 1 && supplementLists != null) {
						supplementLists.clear();
					}
					Map<String, Object> data = (Map<String, Object>) supplementResult.get("data");
					total = StringUtils.toInt(data.get("Total"));
					// Only for non-owners does the supplement heading follow Total: hidden at 0,
					// shown otherwise; for the owner it stays hidden as set in showView.
					if (total == 0) {
						if (!biz.getUcode().equals(custom.getUcode())) {
							tvSupplement.setVisibility(View.GONE);
						}
					} else {
						if (!biz.getUcode().equals(custom.getUcode())) {
							tvSupplement.setVisibility(View.VISIBLE);
						}
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						CustomDetailSupplement customDetailSupplement = new CustomDetailSupplement();
						customDetailSupplement.setSupplement(StringUtils.toString(map.get("content")));
						customDetailSupplement.setSupplementTime(StringUtils.toString(map.get("createtime")));
						List<Picture> pictureLists = new ArrayList<Picture>();
						// Each row's pictures are read from customiconslist entries, each holding
						// icon and sicon under "properties"; a missing or empty list gives the
						// item an empty picture list.
						List<Map<String, Object>> customiconslist = (List<Map<String, Object>>) map.get("customiconslist");
						if (customiconslist != null && customiconslist.size() > 0) {
							for (int j = 0; j < customiconslist.size(); j++) {
								Map<String, Object> pictureMap = (Map<String, Object>) customiconslist.get(j).get("properties");
								Picture picture = new Picture();
								picture.setIcon(StringUtils.toString(pictureMap.get("icon")));
								picture.setSicon(StringUtils.toString(pictureMap.get("sicon")));
								pictureLists.add(picture);
							}
						}
						customDetailSupplement.setLists(pictureLists);
						supplementLists.add(customDetailSupplement);
					}

					LogUtil.i(TAG, "当前页数据条数：" + supplementLists.size());
					// More pages exist while the loaded count is below Total, e.g. Total 45 gives
					// 20 and 40 (more) and then 45 (no more) after pages one to three.
					if (supplementLists.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					supplementAdapter.updateData(supplementLists);
				} else {
					Tools.showInfo(context, "加载补充列表失败");
				}
			} else {
				// A null reply hides the heading for non-owners and shows no error.
				if (!biz.getUcode().equals(custom.getUcode())) {
					tvSupplement.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * Releases the guard and closes the dialog, then on success clears the input and reloads page
	 * 1 so the new supplement appears; a null reply shows nothing.
	 */
	private void addSupplementResultHandle() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (addSupplementResult != null && !"".equals(addSupplementResult)) {
				if ("1".equals(addSupplementResult.get("code"))) {
					Tools.showInfo(context, "提交成功");
					etLeaveMessage.setText("");
					// 刷新补充列表
					pageNo = 1;
					loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
				} else {
					Tools.showInfo(this, R.string.operate_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * On code "1" isZan is flipped first. If data is "true" the count moves by one in the new
	 * direction, e.g. "5" with isZan going false to true becomes "6", and the icon follows.
	 * Otherwise the count is untouched and the icon is set to match the value isZan had before the
	 * flip.
	 */
	private void addAndCancelZanResultHandle() {
		try {
			operateLimitFlag = false;
			if (addAndCancelZanResult != null && !"".equals(addAndCancelZanResult)) {
				if ("1".equals(addAndCancelZanResult.get("code"))) {
					String data = StringUtils.toString(addAndCancelZanResult.get("data"));
					isZan = !isZan;
					if ("true".equals(data)) {
						if (isZan) {
							custom.setAgreeNum(StringUtils.toString(StringUtils.toInt(custom.getAgreeNum()) + 1));
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						} else {
							custom.setAgreeNum(StringUtils.toString(StringUtils.toInt(custom.getAgreeNum()) - 1));
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						}
						tvDetailAgree.setText(custom.getAgreeNum());
					} else {
						if (isZan) {
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
						} else {
							tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
						}
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * requestCode is not checked; any child returning 4097 with a "custom" extra replaces this
	 * screen's Custom and refreshes the counters.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 4097) {
			if (data != null) {
				Bundle bundle = data.getBundleExtra("initValues");
				if (bundle != null && bundle.containsKey("custom")) {
					custom = (Custom) bundle.getSerializable("custom");
					tvDetailAgree.setText(custom.getAgreeNum());
					tvCommentNum.setText("评论" + custom.getCommentNum());
					tvTogetherNum.setText("交换" + custom.getTogetherNum());
					// The phone number is revealed here only for a logged-in viewer when isshow is
					// "1"; otherwise the contact line keeps its current text.
					if (!StringUtils.isEmpty(biz.getUcode())) {
						if ("1".equals(custom.getIsshow())) {
							tvDetailPhone.setText("联系方式：" + custom.getMobile());
						}
					}
				}
			} else {
				// A 4097 result without data reloads the supplements from page 1.
				pageNo = 1;
				loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
			}
		}
	}
}
