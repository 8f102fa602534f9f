/*
 * Lets a user enter text and a contact number, attach up to eight cropped images, and submit them
 * either as a new requirement or as a reply to an existing one, chosen by the frompage extra.
 * onCreate runs init, setData and addListeners in that order: setData reads the intent bundle and
 * sizes the eight image slots, and addListeners wires the slot, delete, back and submit buttons.
 * Tapping a slot records its index in imageType and opens a gallery/camera sheet, and the picked
 * image goes through CropImageActivity before its path lands in imagepath and the next slot is
 * revealed. Submitting joins the stored paths into image, and loadData posts the form on a worker
 * thread. Replies return to handler, which routes them to result handlers that release the submit
 * guard and close the progress dialog.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布定制需求或提交兑换的页面，可附带最多八张图片和联系方式
 */
public class PublishCustomActivity extends BaseBackActivity {

	private static final String TAG = "PublishCustomActivity";
	/** 图片选择 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	/** 相机选择 */
	private static final int FLAG_REQ_CAMERA = 2;
	/** 裁切 */
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	/**
	 * Used both as the loadData flag for reply mode and as the Message.what that UploadImage sends
	 * back for that request, so handleMessage can route the reply to exchangeResultHandle.
	 */
	protected static final int REQUEST_ADD_PEER_RESULT_HANDLE = 5;
	/**
	 * Message.what for the register call made by loadDataReceiver, delivered through
	 * MyHttpRequestCallBack to handleMessage.
	 */
	private static final int REQUEST_REGISTER_URL = 6;
	/** 默认添加按钮 */
	@ViewInject(R.id.iv_publish_icon)
	private ImageView ivPublishIcon1;
	@ViewInject(R.id.iv_publish_icon1)
	private ImageView ivPublishIcon2;
	@ViewInject(R.id.iv_publish_icon2)
	private ImageView ivPublishIcon3;
	@ViewInject(R.id.iv_publish_icon3)
	private ImageView ivPublishIcon4;
	@ViewInject(R.id.iv_publish_icon5)
	private ImageView ivPublishIcon5;
	@ViewInject(R.id.iv_publish_icon6)
	private ImageView ivPublishIcon6;
	@ViewInject(R.id.iv_publish_icon7)
	private ImageView ivPublishIcon7;
	@ViewInject(R.id.iv_publish_icon8)
	private ImageView ivPublishIcon8;
	/** 删除按钮 */
	@ViewInject(R.id.btn_public_icon_del)
	private Button btnPublishIconDel1;
	@ViewInject(R.id.btn_public_icon_del1)
	private Button btnPublishIconDel2;
	@ViewInject(R.id.btn_public_icon_del2)
	private Button btnPublishIconDel3;
	@ViewInject(R.id.btn_public_icon_del3)
	private Button btnPublishIconDel4;
	@ViewInject(R.id.btn_public_icon_del5)
	private Button btnPublishIconDel5;
	@ViewInject(R.id.btn_public_icon_del6)
	private Button btnPublishIconDel6;
	@ViewInject(R.id.btn_public_icon_del7)
	private Button btnPublishIconDel7;
	@ViewInject(R.id.btn_public_icon_del8)
	private Button btnPublishIconDel8;
	@ViewInject(R.id.rl_icon1)
	private RelativeLayout rl1;
	@ViewInject(R.id.rl_icon2)
	private RelativeLayout rl2;
	@ViewInject(R.id.rl_icon3)
	private RelativeLayout rl3;
	@ViewInject(R.id.rl_icon4)
	private RelativeLayout rl4;
	@ViewInject(R.id.rl_icon5)
	private RelativeLayout rl5;
	@ViewInject(R.id.rl_icon6)
	private RelativeLayout rl6;
	@ViewInject(R.id.rl_icon7)
	private RelativeLayout rl7;
	@ViewInject(R.id.rl_icon8)
	private RelativeLayout rl8;
	@ViewInject(R.id.ll_more_icon)
	private LinearLayout llMore;
	@ViewInject(R.id.et_content)
	private EditText etContent;
	@ViewInject(R.id.et_phone)
	private EditText etPhone;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_publish)
	private Button btnPublish;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.tv_publish_hint)
	private TextView tvHint;
	/** 图片本地路径 */
	private String path;
	/**
	 * While true, deleting a slot also deletes the slot's file.
	 */
	private boolean delFlag = true;
	/** 默认图片 */
	private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_addpublish));
	/** 相机图片本地路径 */
	private String cameraPath;
	/** JSON对象 */
	private Map<String, Object> publishResult;
	/**
	 * Parsed reply of the register request, read by registerResultHandler.
	 */
	private Map<String, Object> registerResult;
	/**
	 * Snapshot of the content field taken when submit is pressed; the upload thread reads it, so
	 * it must be assigned before loadData starts that thread.
	 */
	private String publishContent;
	/** 显示进度对话框 */
	private DialogLoad progressDialog;
	/** 操作限制 */
	private boolean operateLimitFlag = false;
	/** 图片显示 */
	private DisplayImageOptions options;
	// 图片上传

	private String[] imagepath = new String[8];
	/** 图片路径 */
	private String image = "";
	/** 需求数据 */
	private Custom custom;
	/**
	 * Parsed reply of the reply-mode submission, read by exchangeResultHandle.
	 */
	private Map<String, Object> exchangeResult;
	/**
	 * Contact text captured at submit time; sent with the form, and after a successful reply it is
	 * also posted to the register endpoint if StringUtils.isMobile accepts it.
	 */
	private String mobile;
	/**
	 * 1-based index of the slot last tapped; onActivityResult uses it to pick the slot that
	 * receives the cropped image, and any value other than 2 to 8 falls through to slot 1.
	 */
	private int imageType = 1;
	/**
	 * Both the loadData flag for publish mode and the Message.what for its reply, routed to
	 * publishResultHandle.
	 */
	public static final int REQUEST_CUSTOM_RESULT_HANDLE = 11;
	/**
	 * Bundle taken from the "initValues" intent extra; may be null when the extra is absent.
	 */
	private Bundle bundle;
	/**
	 * 1 selects publish mode; any other value, including the default 0 when no bundle or key is
	 * present, selects reply mode.
	 */
	private int frompage;
	/**
	 * City code and name are read from biz in setData and are only added to the request in publish
	 * mode.
	 */
	private String citycode;
	private String citynames;
	/**
	 * 接受返回的结果
	 */
	private Handler handler = new Handler() {

		// The Handler is created while the activity is constructed, so it is bound to that
		// thread's looper; replies from the upload thread and HTTP callbacks therefore arrive
		// here, and the UI calls inside run on that thread.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CUSTOM_RESULT_HANDLE:
					publishResult = (Map<String, Object>) msg.obj;
					if (publishResult != null) {
						LogUtil.i(TAG, publishResult.toString());
					}
					publishResultHandle();
					break;
				case REQUEST_ADD_PEER_RESULT_HANDLE:
					exchangeResult = (Map<String, Object>) msg.obj;
					if (exchangeResult != null) {
						LogUtil.i(TAG, exchangeResult.toString());
					}
					exchangeResultHandle();
					break;
				case REQUEST_REGISTER_URL:
					registerResult = (Map<String, Object>) msg.obj;
					if (registerResult != null) {
						LogUtil.i(TAG, "registerResult" + registerResult.toString());
					}
					registerResultHandler();
					break;
				// 101 and 102 are private signals: loadData sends 101 before starting its thread,
				// and each result handler sends 102. The isShowing checks make repeated signals
				// harmless.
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
				default:
					break;
				}
			} catch (Exception e) {
				// A failure while handling one message is passed to ExceptionUtil instead of
				// escaping the Handler.
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * setData must run before addListeners, because the listeners use options and the handler uses
	 * progressDialog, both created in setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_publish_custom);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 注册请求的处理结果
	 */
	@SuppressWarnings("unused")
	protected void registerResultHandler() {
		// Handles the register call made after a successful reply; only a null result gives the
		// user feedback.
		try {
			if (registerResult == null || "".equals(registerResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else if (!"1".equals(registerResult.get("code"))) {
				String errorCode = String.valueOf(registerResult.get("data"));
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 兑换数据处理
	 */
	@SuppressWarnings("unused")
	protected void exchangeResultHandle() {
		// Resets operateLimitFlag so submit can be pressed again, and clears image so the next
		// submit rebuilds the list from imagepath instead of appending to the previous string.
		try {
			operateLimitFlag = false;
			image = "";
			handler.sendEmptyMessage(102);
			if (exchangeResult == null || "".equals(exchangeResult)) {
				Tools.showInfo(PublishCustomActivity.this, R.string.network_not_work);
			} else {
				// The code value must equal the String "1". On success, a register request is
				// fired when mobile passes StringUtils.isMobile, then the page finishes with
				// result code 4097; on any other code the page stays open for another attempt.
				if ("1".equals(exchangeResult.get("code"))) {
					if (StringUtils.isMobile(mobile)) {
						loadDataReceiver();
					}
					Tools.showInfo(PublishCustomActivity.this, "提交成功");
					PublishCustomActivity.this.setResult(4097);
					PublishCustomActivity.this.finish();
				} else {
					Tools.showInfo(PublishCustomActivity.this, "提交失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 用填写的手机号向注册接口提交请求
	 */
	private void loadDataReceiver() {
		// Posts mobile with type "2", empty validatecode and password, and fromapp "1" to
		// members/memberRegister.do. The reply comes back to handler as REQUEST_REGISTER_URL.
		HttpUtils http = new HttpUtils();
		// Sets a 1000 ms HTTP cache expiry on this HttpUtils instance only.
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams params1 = RequestUtils.getRequestParams();
		if (!StringUtils.isEmpty(mobile)) {
			params1.addBodyParameter("mobile", mobile);
		}
		params1.addBodyParameter("type", "2");
		params1.addBodyParameter("validatecode", "");
		params1.addBodyParameter("password", "");
		params1.addBodyParameter("fromapp", "1");
		http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberRegister.do", params1, new MyHttpRequestCallBack(handler, REQUEST_REGISTER_URL));
	}

	@Override
	protected void setData() {
		try {
			// If the bundle or its keys are missing, custom stays null and frompage stays 0, which
			// selects reply mode below.
			bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("custom")) {
					custom = (Custom) bundle.getSerializable("custom");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getInt("frompage");
				}
			}
			// Mode decides the title, the button label and the privacy hint under the contact
			// field.
			if (frompage == 1) {
				tvTitle.setText(R.string.custom_publish_title);
				btnPublish.setText(R.string.btn_publish);
				tvHint.setText("天天提升将严格保护您的隐私，联系方式仅交换者可见。请填写手机号码、座机和客服电话如13900000000、01000000000、400000000");
			} else {
				tvTitle.setText(R.string.btn_exchange);
				btnPublish.setText(R.string.btn_submit);
				tvHint.setText("天天提升将严格保护您的隐私，联系方式仅发布者可见。");
			}
			progressDialog = new DialogLoad(context);
			citynames = biz.getCityname();
			citycode = biz.getCitycode();
			// Slot size comes from the display width minus side margins. For example, with
			// widthPixels 1080 and dip2px(context, 30) returning 90, screenWidth is 990 and each
			// slot is 990 / 4 = 247 px, since integer division drops the remainder.
			DisplayMetrics dm = new DisplayMetrics();
			// 取得窗口属性
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 窗口宽度减去两侧边距
			int screenWidth = dm.widthPixels - DensityUtil.dip2px(context, 30);

			int width = screenWidth / 4;
			// While loading, for an empty URI and on failure, the add icon is shown, so an emptied
			// slot and a broken image look the same. Images are cached in memory and on disk, and
			// EXIF orientation is applied.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_addpublish).showImageForEmptyUri(R.drawable.icon_addpublish).showImageOnFail(R.drawable.icon_addpublish).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, DensityUtil.dip2px(context, width)))).build();

			// A single LayoutParams instance is shared by all eight slots: width by width squares
			// with a 5dp top margin and 2dp side margins. A change to it would affect every slot.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, width);
			params1.topMargin = DensityUtil.dip2px(context, 5);
			params1.bottomMargin = 0;
			params1.leftMargin = DensityUtil.dip2px(context, 2);
			params1.rightMargin = DensityUtil.dip2px(context, 2);

			rl1.setLayoutParams(params1);
			rl2.setLayoutParams(params1);
			rl3.setLayoutParams(params1);
			rl4.setLayoutParams(params1);
			rl5.setLayoutParams(params1);
			rl6.setLayoutParams(params1);
			rl7.setLayoutParams(params1);
			rl8.setLayoutParams(params1);

			// Both fields get length filters from StringUtils.inputFilter, 280 for the content and
			// 15 for the contact, each with its own message.
			etContent.setFilters(StringUtils.inputFilter(280, context, "最多140个字"));
			etPhone.setFilters(StringUtils.inputFilter(15, context, "请输入正确的联系方式"));
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 在后台线程中提交发布或兑换请求（含图片）
	 * 
	 * @param flag
	 *            标记
	 */
	private void loadData(final int flag) {
		// Shows the progress dialog, then builds and sends the request on a new thread. The thread
		// reads mobile, publishContent, image, custom and the city fields, so the submit listener
		// must set them before this call.
		handler.sendEmptyMessage(101);
		Thread uploadImage = new Thread() {
			@Override
			public void run() {
				String timestamp = StringUtils.createTimestamp();
				final Map<String, Object> param = new HashMap<String, Object>();
				param.put("appkey", "YOUR_APP_KEY");
				param.put("timestamp", timestamp);
				// The sign is derived from the same timestamp that is sent, so both must come from
				// this single createTimestamp call.
				param.put("sign", StringUtils.createSign(timestamp));
				param.put("ucode", biz.getUcode());
				switch (flag) {
				case REQUEST_CUSTOM_RESULT_HANDLE:
					param.put("citycode", citycode);
					param.put("citynames", citynames);
					break;
				case REQUEST_ADD_PEER_RESULT_HANDLE:
					// In reply mode, ucode is overwritten with "0" when the user code is empty,
					// and the id of the requirement being answered is added.
					if (StringUtils.isEmpty(biz.getUcode())) {
						param.put("ucode", "0");
					} else {
						param.put("ucode", biz.getUcode());
					}
					param.put("customid", custom.getId());
					break;
				}
				// Empty optional fields are left out of the map entirely rather than being sent as
				// empty values.
				if (!StringUtils.isEmpty(mobile)) {
					param.put("mobile", mobile);
				}
				if (!StringUtils.isEmpty(publishContent)) {
					param.put("content", publishContent);
				}
				if (!StringUtils.isEmpty(image)) {
					param.put("image", image);
				}
				// The flag picks the endpoint and is passed to UploadImage as the Message.what of
				// the reply. loadData is only called with one of the two constants; any other flag
				// would build the map but post nothing, and the dialog would stay open.
				if (flag == REQUEST_CUSTOM_RESULT_HANDLE) {
					new UploadImage(handler).upload(param, RequestConstant.baseUrl + "customs/addCustoms.do", REQUEST_CUSTOM_RESULT_HANDLE);
				} else {
					if (flag == REQUEST_ADD_PEER_RESULT_HANDLE) {
						new UploadImage(handler).upload(param, RequestConstant.baseUrl + "customs/addCustomcons.do", REQUEST_ADD_PEER_RESULT_HANDLE);
					}
				}
			}
		};
		uploadImage.start();
	}

	@Override
	protected void addListeners() {
		try {
			// 点击默认添加按钮
			ivPublishIcon1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// imageType is recorded before the sheet opens, because the chosen slot is
					// only known again when the crop result arrives in onActivityResult.
					imageType = 1;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 2;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 3;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 4;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 5;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 6;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 7;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			ivPublishIcon8.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageType = 8;
					hiddenKeyBoard();
					showActionSheet();

				}
			});
			// 删除第一张图片
			btnPublishIconDel1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each delete listener reads the slot path before clearing it, shows the add
					// icon again and hides its own delete button. Setting the entry to "" makes
					// submit skip the slot, and the next slot stays visible. The file is removed
					// only while delFlag holds and the path names an existing regular file.
					String slotPath = imagepath[0];
					imagepath[0] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1, options);
					btnPublishIconDel1.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第二张图片
			btnPublishIconDel2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[1];
					imagepath[1] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2, options);
					btnPublishIconDel2.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第3张图片
			btnPublishIconDel3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[2];
					imagepath[2] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3, options);
					btnPublishIconDel3.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第四张图片
			btnPublishIconDel4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[3];
					imagepath[3] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon4, options);
					btnPublishIconDel4.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});

			// 删除第五张图片
			btnPublishIconDel5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[4];
					imagepath[4] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon5, options);
					btnPublishIconDel5.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第六张图片
			btnPublishIconDel6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[5];
					imagepath[5] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon6, options);
					btnPublishIconDel6.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第七张图片
			btnPublishIconDel7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[6];
					imagepath[6] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon7, options);
					btnPublishIconDel7.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第八张图片
			btnPublishIconDel8.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String slotPath = imagepath[7];
					imagepath[7] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon8, options);
					btnPublishIconDel8.setVisibility(Button.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile()) {
							if (delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// The title-bar back button and the hardware back key both go through createDialog, so
			// leaving always asks for confirmation.
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createDialog();
				}
			});
			btnPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both fields are read on every click, so the values validated here are the
					// same ones the worker thread sends.
					publishContent = etContent.getText().toString();
					mobile = etPhone.getText().toString();
					// operateLimitFlag blocks a second submit until a result handler clears it.
					// Validation failures clear it at once so the user can correct the input and
					// retry.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						if (StringUtils.isEmpty(publishContent)) {
							Tools.showInfo(context, "内容不能为空");
							operateLimitFlag = false;
						} else if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, "联系方式不能为空");
							operateLimitFlag = false;
						} else {

							// Non-empty slots are joined in slot order, skipping gaps. For
							// example, with slots 1 and 3 holding a.jpg and c.jpg, image becomes
							// "a.jpg,c.jpg," and the trailing comma is then cut to give
							// "a.jpg,c.jpg". This relies on image being "" on entry, which the
							// result handlers ensure after each request.
							if (!StringUtils.isEmpty(imagepath[0])) {
								image = image + imagepath[0] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[1])) {
								image = image + imagepath[1] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[2])) {
								image = image + imagepath[2] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[3])) {
								image = image + imagepath[3] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[4])) {
								image = image + imagepath[4] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[5])) {
								image = image + imagepath[5] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[6])) {
								image = image + imagepath[6] + ",";
							}
							if (!StringUtils.isEmpty(imagepath[7])) {
								image = image + imagepath[7] + ",";
							}
							if (!StringUtils.isEmpty(image)) {
								image = image.substring(0, image.length() - 1);
							}
							// Publish mode posts a new requirement; every other mode posts a reply
							// to custom.
							if (frompage == 1) {
								loadData(REQUEST_CUSTOM_RESULT_HANDLE);
							} else {
								loadData(REQUEST_ADD_PEER_RESULT_HANDLE);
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
	 * 离开页面确认对话框
	 */
	private void createDialog() {
		// The dialog cannot be dismissed by tapping outside it. Confirming finishes without
		// setting a result, and cancelling only closes the dialog.
		new AlertDialog.Builder(PublishCustomActivity.this)

		.setTitle("提示").setMessage("该页面信息将不保存，确认离开吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				PublishCustomActivity.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}

		}).create().show();
	}

	/**
	 * Replaces the default back behaviour, which would finish at once, with the confirmation
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		createDialog();
	}

	/**
	 * 发布的处理结果
	 */
	@SuppressWarnings("unused")
	private void publishResultHandle() {
		// Mirrors exchangeResultHandle without the register call: it releases the submit guard,
		// clears image, closes the dialog, then finishes with 4097 when the code is "1" or shows a
		// failure message otherwise.
		try {
			operateLimitFlag = false;
			image = "";
			handler.sendEmptyMessage(102);
			if (publishResult == null || "".equals(publishResult)) {
				Tools.showInfo(PublishCustomActivity.this, R.string.network_not_work);
			} else {
				if ("1".equals(publishResult.get("code"))) {
					Tools.showInfo(PublishCustomActivity.this, "提交成功");
					PublishCustomActivity.this.setResult(4097);
					PublishCustomActivity.this.finish();
				} else {
					Tools.showInfo(PublishCustomActivity.this, "提交失败");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示相册拍照选择框
	 */
	private void showActionSheet() {
		// The theme is set before the sheet is built so that the sheet picks up this style.
		this.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				switch (index) {
				case 0:
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
					break;
				case 1:
					// The camera gets a target file through EXTRA_OUTPUT and returns no path, so
					// cameraPath is kept in a field for onActivityResult to pass to the cropper.
					cameraPath = FileManager.getImagePath(context);
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent1.putExtra("orientation", 0);
					Uri u = Uri.fromFile(new File(cameraPath));
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent1, FLAG_REQ_CAMERA);
					break;
				default:
					break;
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		}).show();
	}

	/**
	 * Images arrive in two steps: a camera or gallery result is sent to CropImageActivity, and
	 * only the crop result fills a slot. A cancelled step leaves every slot unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == FLAG_REQ_CAMERA) {
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("maintainAspectRatio", false);
					intent.putExtra("path", cameraPath);
					startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
				}
			} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE) {
				if (resultCode == RESULT_OK) {
					String sdpath = "";
					if (data != null) {
						// Once an image comes from the gallery, this is never set back to true.
						// After that, the delete buttons only clear the slot and leave its file
						// on disk.
						delFlag = false;
						Uri uri = data.getData();
						// A URI with an authority is resolved through the content resolver's DATA
						// column; one without is treated as a file URI and its path is used
						// directly. When data is null, sdpath stays "" and the cropper is still
						// started with it.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
							// With no cursor, the user is told the image was not found and no
							// cropper is started.
							if (cursor == null) {
								Tools.showInfo(context, R.string.no_find_image);
								return;
							}
							cursor.moveToFirst();
							sdpath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
							cursor.close();
						} else {
							sdpath = uri.getPath();
						}

					}
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("maintainAspectRatio", false);
					intent.putExtra("path", sdpath);
					startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
				}
			} else if (requestCode == FLAG_REQ_CUT_IMAGE) {
				if (resultCode == RESULT_OK) {
					// If the cropper returns no path extra, path keeps its previous value and that
					// earlier image is shown in the slot.
					if (data.getStringExtra("path") != null) {
						path = data.getStringExtra("path");
					}
					// Each branch shows the cropped file, shows its delete button, stores the path
					// in imagepath[imageType - 1] and reveals the next add icon. Slot 4 also shows
					// the second row, llMore, and slot 8 has no next slot to reveal.
					if (imageType == 2) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon2, options);
						btnPublishIconDel2.setVisibility(Button.VISIBLE);
						imagepath[1] = path;
						ivPublishIcon3.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 3) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon3, options);
						btnPublishIconDel3.setVisibility(Button.VISIBLE);
						imagepath[2] = path;
						ivPublishIcon4.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 4) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon4, options);
						btnPublishIconDel4.setVisibility(Button.VISIBLE);
						imagepath[3] = path;
						llMore.setVisibility(LinearLayout.VISIBLE);
						ivPublishIcon5.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 5) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon5, options);
						btnPublishIconDel5.setVisibility(Button.VISIBLE);
						imagepath[4] = path;
						ivPublishIcon6.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 6) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon6, options);
						btnPublishIconDel6.setVisibility(Button.VISIBLE);
						imagepath[5] = path;
						ivPublishIcon7.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 7) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon7, options);
						btnPublishIconDel7.setVisibility(Button.VISIBLE);
						imagepath[6] = path;
						ivPublishIcon8.setVisibility(ImageView.VISIBLE);
					} else if (imageType == 8) {
						imageLoader.displayImage("file:///" + path, ivPublishIcon8, options);
						btnPublishIconDel8.setVisibility(Button.VISIBLE);
						imagepath[7] = path;
					} else {
						imageLoader.displayImage("file:///" + path, ivPublishIcon1, options);
						btnPublishIconDel1.setVisibility(Button.VISIBLE);
						imagepath[0] = path;
						ivPublishIcon2.setVisibility(ImageView.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
