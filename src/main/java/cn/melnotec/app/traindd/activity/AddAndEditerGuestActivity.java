/*
 * Lets the user add, edit, delete or recommend a guest of a club, with up to six photo slots, and
 * sends the result to the server. setData reads the mode, guest and club from the "initValues"
 * bundle, and in edit mode showView fills the form and the slots from the guest's pictures.
 * Tapping a slot records its number in imageType and opens a sheet that starts the gallery or the
 * camera. Both lead to CropImageActivity, and onActivityResult stores the cropped file in that
 * slot. Save checks the form, joins the slot arrays into comma-separated strings and posts them on
 * a background thread. The reply comes back through the handler, which closes the loading dialog,
 * clears operateLimitFlag and finishes the screen on success.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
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
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Guest;
import cn.melnotec.app.entiy.Picture;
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
import java.util.List;
import java.util.Map;

/**
 * 添加和编辑嘉宾
 */
public class AddAndEditerGuestActivity extends BaseBackActivity {

	private static final String TAG = "AddAndEditerGuestActivity";
	@ViewInject(R.id.btn_save_guest)
	private Button btnSaveGuest;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_del_guest)
	private Button btnDelGuest;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.et_guest_name)
	private EditText etGuestName;
	@ViewInject(R.id.et_guest_description)
	private EditText etGuestDescription;
	@ViewInject(R.id.iv_publish_icon)
	private ImageView ivPublishIcon1;
	@ViewInject(R.id.iv_publish_icon1)
	private ImageView ivPublishIcon2;
	@ViewInject(R.id.iv_publish_icon2)
	private ImageView ivPublishIcon3;
	@ViewInject(R.id.iv_publish_icon4)
	private ImageView ivPublishIcon4;
	@ViewInject(R.id.iv_publish_icon5)
	private ImageView ivPublishIcon5;
	@ViewInject(R.id.iv_publish_icon6)
	private ImageView ivPublishIcon6;
	@ViewInject(R.id.btn_public_icon_del)
	private Button btnPublishIconDel1;
	@ViewInject(R.id.btn_public_icon_del1)
	private Button btnPublishIconDel2;
	@ViewInject(R.id.btn_public_icon_del2)
	private Button btnPublishIconDel3;
	@ViewInject(R.id.btn_public_icon_del4)
	private Button btnPublishIconDel4;
	@ViewInject(R.id.btn_public_icon_del5)
	private Button btnPublishIconDel5;
	@ViewInject(R.id.btn_public_icon_del6)
	private Button btnPublishIconDel6;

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

	@ViewInject(R.id.ll_more_icon)
	private LinearLayout llMore;
	
	@ViewInject(R.id.tv_guest_message)
	private TextView tvGeustMessage;
	
	@ViewInject(R.id.et_guest_phone)
	private EditText etGuestPhone;
	
	@ViewInject(R.id.ll_guest_phone)
	private LinearLayout llGuestPhone;

	/**
	 * Display options for every slot: loading, empty and failed images all show the add icon, so
	 * an empty slot looks like an "add photo" tile.
	 */
	private DisplayImageOptions addOptions;

	/**
	 * Request codes for startActivityForResult. Both the gallery and the camera results go on to
	 * the crop step, and only the crop result fills a slot.
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	// 添加嘉宾
	public static final int REQUEST_ADD_GUEST_RESULT_HANDLE = 10;
	// 编辑嘉宾
	public static final int REQUEST_EDITER_GUEST_RESULT_HANDLE = 11;
	// 编辑俱乐部图标
	public static final int REQUEST_EDITER_CLUB_ICON_RESULT_HANDLE = 12;
	// 注册
	private static final int REQUEST_REGISTER_URL = 16;
	/**
	 * These maps are filled by the handler from msg.obj just before the matching result handler
	 * reads them.
	 */
	private Map<String, Object> addGuestResult;
	private Map<String, Object> editorGuestResult;
	private Map<String, Object> registerResult;
	/**
	 * Built in setData and shown or dismissed only through handler messages 101 and 102, so it
	 * must exist before the first save or delete.
	 */
	private DialogLoad progressDialog;

	/**
	 * 网络锁
	 */
	private boolean operateLimitFlag = false;
	/**
	 * File chosen just before the camera starts. The camera writes its picture here, and this path
	 * is passed to the cropper when the camera returns OK.
	 */
	private String cameraPath;
	// 是否删除嘉宾
	private boolean isDelGuest = false;
	/**
	 * Set only from the "guest" bundle entry. loadData() reads guest.getId(), so the edit and
	 * delete request needs it.
	 */
	private Guest guest;
	private String guestName;
	private String guestDescription;
	private String icon;
	/**
	 * Path of the most recent crop result. If a crop result carries no "path" extra, the previous
	 * value is reused.
	 */
	private String path;
	/**
	 * One entry per slot, index 0 to 5. imagepath holds new local crop files, oldimagepath the
	 * existing pictures' icon URLs and oldimagepaths their sicon URLs. Filling a slot with a new
	 * crop clears its old entries, and deleting a slot clears all three.
	 */
	private String[] imagepath = new String[6];
	private String[] oldimagepath = new String[6];
	private String[] oldimagepaths = new String[6];
	/**
	 * Comma-joined forms of the three arrays. The save click rebuilds them from scratch each time,
	 * and the loadData methods read them.
	 */
	private String image = "";
	private String oldimage = "";
	private String oldimages = "";
	private String phone;
	// 区别第几个图片框被选中
	private int imageType = 1;
	// 添加和编辑嘉宾(1:添加,2:编辑,3:推荐)
	private int guestState;
	private boolean delFlag = true;
	/**
	 * A drawable-scheme URI for the add icon, so that resetting a slot goes through the same image
	 * loader as real pictures.
	 */
	private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_addpublish));
	/**
	 * Club from the "club" bundle entry. Both request builders read info.getClubId().
	 */
	private Club info;

	// 用于显示加载
	private Handler handler = new Handler() {
		// The handler is created on the main thread with the activity, so these branches run on
		// the UI thread. UploadImage and MyHttpRequestCallBack post here with what set to the
		// request code and obj set to the parsed reply.
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_REGISTER_URL:
					registerResult = (Map<String, Object>) msg.obj;
					if (registerResult != null) {
						LogUtil.i(TAG, "registerResult"+ registerResult.toString());
					}
					registerResultHandler();
					break;
				case REQUEST_ADD_GUEST_RESULT_HANDLE:
					addGuestResult = (Map<String, Object>) msg.obj;
					if (addGuestResult != null) {
						LogUtil.i(TAG, addGuestResult.toString());
					}
					addGuestResultHandle();
					break;
				case REQUEST_EDITER_GUEST_RESULT_HANDLE:
					editorGuestResult = (Map<String, Object>) msg.obj;
					if (editorGuestResult != null) {
						LogUtil.i(TAG, editorGuestResult.toString());
					}
					editorGuestResultHandle();
					break;
				// 101 shows and 102 hides the loading dialog. The isShowing checks make repeated
				// messages harmless.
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
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_addandeidter_guest);
			// setData runs before addListeners so that the dialog and the display options exist
			// before any click can use them.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		progressDialog = new DialogLoad(context);
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Tile side is one third of the screen width after 60dp is taken off. For example, at
		// 1080px and 3x density: (1080 − 180) / 3 = 300px, and with 5dp margins on each side three
		// tiles take 3 × 330 = 990px.
		int width = (metric.widthPixels - DensityUtil.dip2px(context, 60)) / 3;

		addOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_addpublish)
				.showImageForEmptyUri(R.drawable.icon_addpublish)
				.showImageOnFail(R.drawable.icon_addpublish).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, DensityUtil.dip2px(context, width)))).build();

		// A single params object is shared by all six tiles, so they all get the same square size
		// and margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.topMargin = DensityUtil.dip2px(context, 5);
		params.bottomMargin = 0;
		params.leftMargin = DensityUtil.dip2px(context, 5);
		params.rightMargin = DensityUtil.dip2px(context, 5);
		rl1.setLayoutParams(params);
		rl2.setLayoutParams(params);
		rl3.setLayoutParams(params);
		rl4.setLayoutParams(params);
		rl5.setLayoutParams(params);
		rl6.setLayoutParams(params);

		// Missing keys leave the defaults: guestState 0, and guest and info null.
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("state")) {
				guestState = bundle.getInt("state");
			}
			if (bundle.containsKey("guest")) {
				guest = (Guest) bundle.getSerializable("guest");
			}
			if (bundle.containsKey("club")) {
				info = (Club) bundle.getSerializable("club");
			}
		}

		// Mode 1 hides delete. Mode 2 fills the form from the guest. Mode 3 also shows the message
		// and the phone field, and save then requires a phone number.
		if (1 == guestState) { // 添加嘉宾
			tvTitle.setText(R.string.guest_add_title);
			btnDelGuest.setVisibility(View.GONE);
		} else if (2 == guestState) { // 编辑嘉宾
			tvTitle.setText(R.string.guest_editer_title);
			showView(guest);
		}else if(3 == guestState){//推荐嘉宾
			tvTitle.setText(R.string.guest_recommend_title);
			btnDelGuest.setVisibility(View.GONE);
			tvGeustMessage.setVisibility(View.VISIBLE);
			llGuestPhone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			// 保存
			btnSaveGuest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Inputs are read on every tap, even while a request is running. The lock
					// below only stops a second request.
					guestName = etGuestName.getText().toString().trim();
					guestDescription = StringUtils.trimEnter(etGuestDescription.getText().toString().trim());
					// The lock is set here. Each failed check below clears it again, while a
					// request that is sent keeps it until its result handler clears it.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						if (StringUtils.isEmpty(guestName)) {
							Tools.showInfo(context, R.string.guest_no_name);
							operateLimitFlag = false;
						} else {
							// Reset before joining so that repeated taps don't add to the previous
							// strings.
							image = "";
							oldimage = "";
							oldimages = "";
							// Empty or null slots are skipped, so the joined list has no gaps. For
							// example, ["a", "", "b", null, "", ""] becomes "a,b," here.
							if(!StringUtils.isEmpty(imagepath[0])){
								image += imagepath[0] + ",";
							}
							if(!StringUtils.isEmpty(imagepath[1])){
								image += imagepath[1] + ",";
							}
							if(!StringUtils.isEmpty(imagepath[2])){
								image += imagepath[2] + ",";
							}
							if(!StringUtils.isEmpty(imagepath[3])){
								image += imagepath[3] + ",";
							}
							if(!StringUtils.isEmpty(imagepath[4])){
								image += imagepath[4] + ",";
							}
							if(!StringUtils.isEmpty(imagepath[5])){
								image += imagepath[5] + ",";
							}
							
							if(!StringUtils.isEmpty(oldimagepath[0])){
								oldimage += oldimagepath[0] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepath[1])){
								oldimage += oldimagepath[1] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepath[2])){
								oldimage += oldimagepath[2] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepath[3])){
								oldimage += oldimagepath[3] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepath[4])){
								oldimage += oldimagepath[4] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepath[5])){
								oldimage += oldimagepath[5] + ",";
							}
							
							if(!StringUtils.isEmpty(oldimagepaths[0])){
								oldimages += oldimagepaths[0] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[1])){
								oldimages += oldimagepaths[1] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[2])){
								oldimages += oldimagepaths[2] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[3])){
								oldimages += oldimagepaths[3] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[4])){
								oldimages += oldimagepaths[4] + ",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[5])){
								oldimages += oldimagepaths[5] + ",";
							}
							// Drops the trailing comma, so "a,b," becomes "a,b". An empty string
							// stays empty.
							if(!StringUtils.isEmpty(image)){
								image = image.substring(0,image.length()-1);
							}
							
							if(!StringUtils.isEmpty(oldimage)){
								oldimage = oldimage.substring(0,oldimage.length()-1);
							}
							
							if(!StringUtils.isEmpty(oldimages)){
								oldimages = oldimages.substring(0,oldimages.length()-1);
							}
							// Add and recommend need at least one new photo. Edit also accepts the
							// guest's existing pictures that are still in their slots.
							if (1 == guestState || 3 == guestState) { // 添加嘉宾
								if (StringUtils.isEmpty(image)) {
									Tools.showInfo(context, R.string.guest_icon_no);
									operateLimitFlag = false;
									return;
								}
							} else { // 编辑嘉宾
								if (StringUtils.isEmpty(image) && StringUtils.isEmpty(oldimage) && StringUtils.isEmpty(oldimages)) {
									Tools.showInfo(context, R.string.guest_icon_no);
									operateLimitFlag = false;
									return;
								}
							}
							// 介绍为空
							if (StringUtils.isEmpty(guestDescription)) {
								Tools.showInfo(context, R.string.guest_no_descripting);
								operateLimitFlag = false;
							} else {
								phone = etGuestPhone.getText().toString();
								// Only recommend mode requires a phone number. The phone text is
								// not trimmed.
								if(3 == guestState && StringUtils.isEmpty(phone)){
									Tools.showInfo(context, R.string.guest_phone_no);
									operateLimitFlag = false;
								}else{
									// Mode 2 sends the edit request. Every other mode goes to the
									// add request.
									if (2 == guestState) {
										loadData();
									} else {
										loadData(10);
									}
								}
							}
						}
					}
				}
			});

			// 删除嘉宾
			btnDelGuest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// loadData reads isDelGuest to send opttype 1, and editorGuestResultHandle
					// reads it to choose the success message and the "isDel" value.
					isDelGuest = true;
					loadData();
				}
			});

			// 选择照片
			ivPublishIcon1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Records which slot onActivityResult should fill, and hides the keyboard
					// before the sheet opens.
					imageType = 1;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			// 选择照片
			ivPublishIcon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageType = 2;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			// 选择照片
			ivPublishIcon3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageType = 3;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			// 选择照片
			ivPublishIcon4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageType = 4;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			// 选择照片
			ivPublishIcon5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageType = 5;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			// 选择照片
			ivPublishIcon6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imageType = 6;
					hiddenKeyBoard();
					showActionSheet();
				}
			});

			// 删除第一个图
			btnPublishIconDel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Keeps the slot's crop path before the arrays are cleared so its file can
					// still be found. Existing pictures exist only as URLs in the old arrays, so
					// clearing them just leaves them out of the next save.
					String slotPath = imagepath[0];
					imagepath[0] = "";
					oldimagepath[0] = "";
					oldimagepaths[0] = "";
					// Puts the add icon back in the tile and hides its delete button. The other
					// five delete buttons do the same for their own index.
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1,
							addOptions);
					btnPublishIconDel1.setVisibility(View.GONE);
					// slotPath is the crop result that was placed in this slot. The file is
					// removed only while delFlag is still true. delFlag becomes false after the
					// first gallery pick and never returns to true in this class.
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第二个图
			btnPublishIconDel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String slotPath = imagepath[1];
					imagepath[1] = "";
					oldimagepath[1] = "";
					oldimagepaths[1] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2,
							addOptions);
					btnPublishIconDel2.setVisibility(View.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第三个图
			btnPublishIconDel3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String slotPath = imagepath[2];
					imagepath[2] = "";
					oldimagepath[2] = "";
					oldimagepaths[2] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3,
							addOptions);
					btnPublishIconDel3.setVisibility(View.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第四个图
			btnPublishIconDel4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String slotPath = imagepath[3];
					imagepath[3] = "";
					oldimagepath[3] = "";
					oldimagepaths[3] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon4,
							addOptions);
					btnPublishIconDel4.setVisibility(View.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第五个图
			btnPublishIconDel5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String slotPath = imagepath[4];
					imagepath[4] = "";
					oldimagepath[4] = "";
					oldimagepaths[4] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon5,
							addOptions);
					btnPublishIconDel5.setVisibility(View.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
							}
						}
					}
				}
			});
			// 删除第六个图
			btnPublishIconDel6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String slotPath = imagepath[5];
					imagepath[5] = "";
					oldimagepath[5] = "";
					oldimagepaths[5] = "";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon6,
							addOptions);
					btnPublishIconDel6.setVisibility(View.GONE);
					if (slotPath != null) {
						File file = new File(slotPath);
						if (file.exists()) {
							if (file.isFile() && delFlag) {
								file.delete();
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
	 * 加载网络数据（编辑和删除嘉宾）
	 */
	private void loadData() {
		// The dialog is requested before the thread starts. The request then runs off the UI
		// thread, and UploadImage posts the reply to the handler as
		// REQUEST_EDITER_GUEST_RESULT_HANDLE.
		handler.sendEmptyMessage(101);
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				String timestamp = StringUtils.createTimestamp();
				Map<String, Object> param = new HashMap<String, Object>();
				// 基本属性
				param.put("appkey", "YOUR_APPKEY");
				param.put("timestamp", timestamp);
				// The sign is made from the same timestamp that is sent with it.
				param.put("sign", StringUtils.createSign(timestamp));
				// Needs both info and guest from the bundle. A null here throws inside the thread,
				// and the dialog stays open.
				param.put("clubsid", info.getClubId());
				param.put("gid", guest.getId());
				param.put("name", guestName);
				param.put("descript", guestDescription);

				// opttype 1 deletes and 0 edits. Picture fields go only with an edit and only when
				// they are not empty. oldiconsurl carries the kept icon URLs and oldsiconsurl the
				// kept sicon URLs.
				if(isDelGuest){
					param.put("opttype", "1");
				}else{
					param.put("opttype", "0");
					if(!StringUtils.isEmpty(image)){
						param.put("image", image);
					}
					if(!StringUtils.isEmpty(oldimage)){
						param.put("oldiconsurl", oldimage);
					}
					if(!StringUtils.isEmpty(oldimages)){
						param.put("oldsiconsurl", oldimages);
					}
				}
				UploadImage upload = new UploadImage(handler);
				upload.upload(param,RequestConstant.REQUEST_EDITER_AND_DEL_GUEST_URL,REQUEST_EDITER_GUEST_RESULT_HANDLE);
			}
		};
		t.start();
	}

	/**
	 * 加载网络数据(添加嘉宾)
	 */
	private void loadData(final int fromRegister) {
		// Same thread and handler pattern as loadData(), but the reply arrives as
		// REQUEST_ADD_GUEST_RESULT_HANDLE.
		handler.sendEmptyMessage(101);
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				String timestamp = StringUtils.createTimestamp();
				Map<String, Object> param = new HashMap<String, Object>();
				// 基本属性
				param.put("appkey", "YOUR_APPKEY");
				param.put("timestamp", timestamp);
				param.put("sign", StringUtils.createSign(timestamp));
				param.put("ucode", biz.getUcode());
				param.put("name", guestName);
				
				// type 0 for add and 1 for recommend. Other modes send no type.
				if(guestState == 1){
					param.put("type", "0");
				}else if(guestState == 3){
					param.put("type", "1");
				}
				
				param.put("clubsid", info.getClubId());
				param.put("descript", guestDescription);
				// The mobile number is sent only when one was entered.
				if(!StringUtils.isEmpty(phone)){
					param.put("mobile", phone);
				}
				// Always sent. The save checks guarantee image is not empty in add and recommend
				// mode.
				param.put("image", image);
				UploadImage upload = new UploadImage(handler);
				upload.upload(param,RequestConstant.REQUEST_ADD_GUEST_URL,REQUEST_ADD_GUEST_RESULT_HANDLE);
			}
		};
		t.start();
	}

	private void showView(Guest guest) {
		try {
			// The guest's text is also copied into guestName and guestDescription. The cursor goes
			// to the end of the name.
			guestName = guest.getName();
			guestDescription = guest.getContent();
			icon = guest.getIcon();
			etGuestName.setText(guestName);
			etGuestDescription.setText(guestDescription);
			etGuestName.setSelection(guestName.length());
			List<Picture> lists = guest.getLists();
			// With n pictures, slots 1 to n get the picture, a delete button and their old URLs,
			// and slot n+1 is made visible as an empty add tile. For example, with 2 pictures
			// slots 1 and 2 are filled and slot 3 is shown. Only the first six pictures are used.
			if(lists != null && lists.size() > 0){
				// The second row is shown once a fourth tile can be reached, here at three or more
				// pictures and in onActivityResult when slot 3 is filled.
				if (lists.size() >= 3) {
					llMore.setVisibility(View.VISIBLE);
				}else{
					llMore.setVisibility(View.GONE);
				}
				
				if(lists.size() >= 6){
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					imageLoader.displayImage(lists.get(1).getSicon(),ivPublishIcon2, addOptions);
					imageLoader.displayImage(lists.get(2).getSicon(),ivPublishIcon3, addOptions);
					imageLoader.displayImage(lists.get(3).getSicon(),ivPublishIcon4, addOptions);
					imageLoader.displayImage(lists.get(4).getSicon(),ivPublishIcon5, addOptions);
					imageLoader.displayImage(lists.get(5).getSicon(),ivPublishIcon6, addOptions);
					
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					ivPublishIcon4.setVisibility(View.VISIBLE);
					ivPublishIcon5.setVisibility(View.VISIBLE);
					ivPublishIcon6.setVisibility(View.VISIBLE);
					
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					btnPublishIconDel5.setVisibility(View.VISIBLE);
					btnPublishIconDel6.setVisibility(View.VISIBLE);
					
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepath[1] = lists.get(1).getIcon();
					oldimagepath[2] = lists.get(2).getIcon();
					oldimagepath[3] = lists.get(3).getIcon();
					oldimagepath[4] = lists.get(4).getIcon();
					oldimagepath[5] = lists.get(5).getIcon();
					
					oldimagepaths[0] = lists.get(0).getSicon();
					oldimagepaths[1] = lists.get(1).getSicon();
					oldimagepaths[2] = lists.get(2).getSicon();
					oldimagepaths[3] = lists.get(3).getSicon();
					oldimagepaths[4] = lists.get(4).getSicon();
					oldimagepaths[5] = lists.get(5).getSicon();
				}else if(lists.size() == 5){
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					imageLoader.displayImage(lists.get(1).getSicon(),ivPublishIcon2, addOptions);
					imageLoader.displayImage(lists.get(2).getSicon(),ivPublishIcon3, addOptions);
					imageLoader.displayImage(lists.get(3).getSicon(),ivPublishIcon4, addOptions);
					imageLoader.displayImage(lists.get(4).getSicon(),ivPublishIcon5, addOptions);
					
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					ivPublishIcon4.setVisibility(View.VISIBLE);
					ivPublishIcon5.setVisibility(View.VISIBLE);
					ivPublishIcon6.setVisibility(View.VISIBLE);
					
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					btnPublishIconDel5.setVisibility(View.VISIBLE);
					
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepath[1] = lists.get(1).getIcon();
					oldimagepath[2] = lists.get(2).getIcon();
					oldimagepath[3] = lists.get(3).getIcon();
					oldimagepath[4] = lists.get(4).getIcon();
					
					oldimagepaths[0] = lists.get(0).getSicon();
					oldimagepaths[1] = lists.get(1).getSicon();
					oldimagepaths[2] = lists.get(2).getSicon();
					oldimagepaths[3] = lists.get(3).getSicon();
					oldimagepaths[4] = lists.get(4).getSicon();
				}else if(lists.size() == 4){
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					imageLoader.displayImage(lists.get(1).getSicon(),ivPublishIcon2, addOptions);
					imageLoader.displayImage(lists.get(2).getSicon(),ivPublishIcon3, addOptions);
					imageLoader.displayImage(lists.get(3).getSicon(),ivPublishIcon4, addOptions);
					
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					ivPublishIcon4.setVisibility(View.VISIBLE);
					ivPublishIcon5.setVisibility(View.VISIBLE);
					
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepath[1] = lists.get(1).getIcon();
					oldimagepath[2] = lists.get(2).getIcon();
					oldimagepath[3] = lists.get(3).getIcon();
					
					oldimagepaths[0] = lists.get(0).getSicon();
					oldimagepaths[1] = lists.get(1).getSicon();
					oldimagepaths[2] = lists.get(2).getSicon();
					oldimagepaths[3] = lists.get(3).getSicon();
				}else if(lists.size() == 3){
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					imageLoader.displayImage(lists.get(1).getSicon(),ivPublishIcon2, addOptions);
					imageLoader.displayImage(lists.get(2).getSicon(),ivPublishIcon3, addOptions);
					
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					ivPublishIcon4.setVisibility(View.VISIBLE);
					
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepath[1] = lists.get(1).getIcon();
					oldimagepath[2] = lists.get(2).getIcon();
					
					oldimagepaths[0] = lists.get(0).getSicon();
					oldimagepaths[1] = lists.get(1).getSicon();
					oldimagepaths[2] = lists.get(2).getSicon();
				}else if(lists.size() == 2){
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					imageLoader.displayImage(lists.get(1).getSicon(),ivPublishIcon2, addOptions);
					
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepath[1] = lists.get(1).getIcon();
					
					oldimagepaths[0] = lists.get(0).getSicon();
					oldimagepaths[1] = lists.get(1).getSicon();
				}else{
					imageLoader.displayImage(lists.get(0).getSicon(),ivPublishIcon1, addOptions);
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					oldimagepath[0] = lists.get(0).getIcon();
					oldimagepaths[0] = lists.get(0).getSicon();
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Called after a successful recommend when the phone number passes isMobile. It posts a
	 * registration request for that number with xUtils, and the reply reaches the handler as
	 * REQUEST_REGISTER_URL.
	 */
	private void loadDataReceiver() {
		HttpUtils http = new HttpUtils();
		// Sets the HTTP cache expiry for this request to 1000 ms.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("type", "2");
		params.addBodyParameter("password","");
		params.addBodyParameter("validatecode", "");
		params.addBodyParameter("fromapp", "1");
		http.send(HttpRequest.HttpMethod.POST,RequestConstant.baseUrl + "members/memberRegister.do",params,new MyHttpRequestCallBack(this.handler,REQUEST_REGISTER_URL));
	}
	
	/**
	 * 添加嘉宾请求数据处理
	 */
	@SuppressWarnings("unchecked")
	private void addGuestResultHandle() {
		try {
			// The dialog is closed and the lock released before the reply is checked, so save can
			// be tapped again after any failure. image is cleared so the next save rebuilds it.
			handler.sendEmptyMessage(102);
			operateLimitFlag = false;
			image = "";
			if (addGuestResult == null || "".equals(addGuestResult)) {
				Tools.showInfo(this, R.string.network_not_work);
			} else {
				// The code is compared as the string "1", so an Integer 1 in the map would count
				// as a failure.
				if ("1".equals(addGuestResult.get("code"))) {
					// Result code 4097 is set before finish so the calling screen receives it.
					setResult(4097);
					if(guestState == 3){
						Tools.showInfo(this,R.string.guest_addmy_ok);
						if(StringUtils.isMobile(phone)){
							loadDataReceiver();
						}
					}else{
						Tools.showInfo(this,R.string.guest_add_ok);
					}
					finish();
				} else {
					// For any other code the screen stays open. Only the "data" field is read as
					// the error code.
					String errorCode = String.valueOf(addGuestResult.get("data"));
					if ("200".equals(errorCode)) {
					} else if ("107".equals(errorCode)) {
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 编辑嘉宾请求数据处理
	 */
	@SuppressWarnings("unchecked")
	private void editorGuestResultHandle() {
		try {
			// Releases the lock and clears the joined old-URL strings. The dialog is closed
			// separately in each branch below.
			operateLimitFlag = false;
			oldimage = "";
			oldimages = "";
			if (editorGuestResult == null || "".equals(editorGuestResult)) {
				handler.sendEmptyMessage(102);
				Tools.showInfo(this, R.string.network_not_work);
			} else {
				if ("1".equals(editorGuestResult.get("code"))) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					handler.sendEmptyMessage(102);
					// On success the caller gets "isDel" set to 1 for a delete or 2 for an edit,
					// inside an "initValues" bundle with result code 4097.
					if (isDelGuest) {
						bundle.putInt("isDel", 1);// 删除嘉宾
						Tools.showInfo(context, "删除嘉宾成功");
					} else {
						bundle.putInt("isDel", 2);// 编辑嘉宾
						Tools.showInfo(this, R.string.guest_eidter_ok);
					}
					intent.putExtra("initValues", bundle);
					setResult(4097, intent);
					finish();
				} else {
					// 编辑失败
					handler.sendEmptyMessage(102);
					// Error code "107" shows no message. Every other failure code shows the
					// edit-failed message.
					String errorCode = String.valueOf(editorGuestResult.get("data"));
					if ("107".equals(errorCode)) {
					} else {
						Tools.showInfo(this, R.string.club_editer_fail);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The camera has already written its picture to cameraPath through EXTRA_OUTPUT, so
			// that file goes straight to the cropper. Results other than OK fall through every
			// branch and leave the slot unchanged.
			if (requestCode == FLAG_REQ_CAMERA
					&& resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
				String sdpath = "";
				if (data != null) {
					// Picking from the gallery turns delFlag off for the rest of this screen, so
					// the slot delete buttons stop removing their files.
					delFlag = false;
					Uri uri = data.getData();
					// A URI with an authority is resolved to a file path through the MediaStore
					// DATA column of its first row. A URI without one is used through its path
					// directly. If data is null, the cropper starts with an empty path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
						if (cursor == null) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						cursor.moveToFirst();
						sdpath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
					} else {
						sdpath = uri.getPath();
					}
				}
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", sdpath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CUT_IMAGE
					&& resultCode == RESULT_OK) {
				// Without a "path" extra, the path from the previous crop is reused.
				if (data.getStringExtra("path") != null) {
					path = data.getStringExtra("path");
				}
				
				// Each branch shows the cropped file in the chosen tile and shows its delete
				// button. It stores the file in imagepath and clears that slot's old URLs, so the
				// save sends the new file instead of them. It then reveals the next tile. Slot 6
				// has no next tile to reveal.
				if(imageType == 2){
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon2,
							addOptions);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					imagepath[1] = path;
					oldimagepath[1] = "";
					oldimagepaths[1] = "";
					ivPublishIcon3.setVisibility(View.VISIBLE);
				}else if(imageType == 3){
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon3,
							addOptions);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					imagepath[2] = path;
					oldimagepath[2] = "";
					oldimagepaths[2] = "";
					llMore.setVisibility(View.VISIBLE);
					ivPublishIcon4.setVisibility(View.VISIBLE);
				}else if(imageType == 4){
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon4,
							addOptions);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					imagepath[3] = path;
					oldimagepath[3] = "";
					oldimagepaths[3] = "";
					ivPublishIcon5.setVisibility(View.VISIBLE);
				}else if(imageType == 5){
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon5,
							addOptions);
					btnPublishIconDel5.setVisibility(View.VISIBLE);
					imagepath[4] = path;
					oldimagepath[4] = "";
					oldimagepaths[4] = "";
					ivPublishIcon6.setVisibility(View.VISIBLE);
				}else if(imageType == 6){
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon6,
							addOptions);
					btnPublishIconDel6.setVisibility(View.VISIBLE);
					imagepath[5] = path;
					oldimagepath[5] = "";
					oldimagepaths[5] = "";
				}else{
					imageLoader.displayImage(
							"file:///" + path, ivPublishIcon1,
							addOptions);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					imagepath[0] = path;
					oldimagepath[0] = "";
					oldimagepaths[0] = "";
					ivPublishIcon2.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void registerResultHandler() {
		try {
			// A null result, meaning no reply, shows the network error. Nothing is shown for a
			// successful registration.
			if (registerResult == null || "".equals(registerResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				if ("1".equals(registerResult.get("code"))){
				} else {
					// 注册失败
					String errorCode = String.valueOf(registerResult.get("data"));
					if ("201".equals(errorCode)) {
					} else if ("202".equals(errorCode)) {
					} else if ("107".equals(errorCode)) {
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Create a chooser dialog
	 * 
	 */
	private void showActionSheet() {
		// The theme is set before the sheet is built so that the ActionSheet takes the iOS 7
		// style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 is the first button, the photo album, and index 1 is the camera.
						// Cancel does not come through here.
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1:
							// A file path is created and kept in cameraPath before the camera
							// starts, because the camera returns no picture data when it is given
							// EXTRA_OUTPUT.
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
				}).show();
	}
}
