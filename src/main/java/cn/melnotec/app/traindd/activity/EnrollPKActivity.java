/*
 * Collects a PK entry (participant name, opinion text and up to five cropped images) and posts it
 * to the server on a background thread. Tapping an image slot records the slot in imageType and
 * opens a gallery-or-camera sheet. onActivityResult then sends the picked or captured file through
 * CropImageActivity and writes the cropped path into imagepath, revealing the next slot. On
 * commit, the inputs are validated, the non-empty paths are joined into image, and loadData
 * uploads them. The upload result returns through handler to publishResultHandle, which clears
 * operateLimitFlag and image before showing success or failure.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 名称：报名界面
 */
public class EnrollPKActivity extends BaseBackActivity  {
	private static final String TAG="EnrollPKActivity";
	@ViewInject(R.id.btn_left)private Button btnLeft;
	@ViewInject(R.id.tv_title)private MarqueeView tvTitle;
	@ViewInject(R.id.enroll_pkname)private EditText etEnrollPKName;
	@ViewInject(R.id.pk_opinion)private EditText etPKOpinion;
	@ViewInject(R.id.btn_commit)private Button btnCommit;
	
	@ViewInject(R.id.iv_enroll_icon)private ImageView ivPublishIcon1;
	@ViewInject(R.id.iv_enroll_icon1)private ImageView ivPublishIcon2;
	@ViewInject(R.id.iv_enroll_icon2)private ImageView ivPublishIcon3;
	@ViewInject(R.id.iv_enroll_icon3)private ImageView ivPublishIcon4;
	@ViewInject(R.id.iv_enroll_icon4)private ImageView ivPublishIcon5;
	@ViewInject(R.id.btn_enroll_del)private Button btnPublishIconDel1;
	@ViewInject(R.id.btn_enroll_del1)private Button btnPublishIconDel2;
	@ViewInject(R.id.btn_enroll_del2)private Button btnPublishIconDel3;
	@ViewInject(R.id.btn_enroll_del3)private Button btnPublishIconDel4;
	@ViewInject(R.id.btn_enroll_del4)private Button btnPublishIconDel5;
	private DialogLoad progressDialog ;
	private String ucode;
	/**
	 * Set true when a commit passes the early check and cleared on each validation failure and in
	 * publishResultHandle, so taps made while an upload is running are ignored.
	 */
	private boolean operateLimitFlag = false;
	private String enrollPKName;
	private String pkactid,clubId;
	private String enrollOpinion;
	/**
	 * Five slots, indexed 0 to 4, matching imageType 1 to 5; a slot is empty when it holds null
	 * (never filled) or "" (cleared by its delete button).
	 */
	private String[] imagepath = new String[5];
	/**
	 * Comma-joined slot paths built on each commit; publishResultHandle resets it to "" so a later
	 * commit does not append the same paths a second time.
	 */
	private String image = "";
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	public static final int REQUEST_ENROLL_PK_RESULT_HANDLE = 10;
	// 标记点击哪个按钮
	private int imageType = 1;
	/**
	 * Path returned by the last crop; it is only overwritten when the crop result carries a "path"
	 * extra.
	 */
	private String path;
	private boolean delFlag = true;
	/**
	 * File the camera is told to write to; it is set before the camera starts and read back when
	 * the camera returns, then passed on to the crop screen.
	 */
	private String cameraPath;
	/**
	 * Wraps the placeholder resource id as a drawable URI so Universal Image Loader's displayImage
	 * can restore the add-image icon in a cleared slot.
	 */
	private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_addpublish));
	/**
	 * options shows the add-image icon for placeholders; editerOptions is used when showing
	 * cropped files and falls back to the course default image.
	 */
	private DisplayImageOptions options, editerOptions;
	private Map<String, Object> publisResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_enroll_pk);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData() {
		ucode = biz.getUcode();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_addpublish).showImageForEmptyUri(R.drawable.icon_addpublish)
				.showImageOnFail(R.drawable.icon_addpublish).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		editerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		progressDialog = new DialogLoad(context);
		// pkId and clubId both come from the "initValues" bundle; if either is missing, its field
		// stays null and loadData leaves it out of the request.
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if(bundle!=null){
			if(bundle.containsKey("pkId")){
				pkactid = bundle.getString("pkId");
			}
			if(bundle.containsKey("clubId")){
				clubId=bundle.getString("clubId");
			}
		}
		tvTitle.setText("我要PK");
	}

	@Override
	protected void addListeners() {
		//返回按钮
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read before the operateLimitFlag check, so they hold the latest
				// text even when the tap is ignored.
				enrollPKName = etEnrollPKName.getText().toString().trim();
				enrollOpinion = StringUtils.trimEnter(etPKOpinion.getText().toString().trim());
				if (operateLimitFlag) {
					return;
				}
				operateLimitFlag = true;
				if (StringUtils.isEmpty(enrollPKName)) {
					Tools.showInfo(context, "参与者姓名不能为空");
					operateLimitFlag = false;
					return;
				}
				if (StringUtils.isEmpty(enrollOpinion)) {
					Tools.showInfo(context, "PK观点不能为空");
					operateLimitFlag = false;
					return;
				}
				// Paths are joined in slot order, skipping empty slots; for example, with slots 1
				// and 3 filled this gives "a,c," and the substring below trims it to "a,c".
				if (!StringUtils.isEmpty(imagepath[0])) {
					image += (imagepath[0] + ",");
				}
				if (!StringUtils.isEmpty(imagepath[1])) {
					image += (imagepath[1] + ",");
				}
				if (!StringUtils.isEmpty(imagepath[2])) {
					image += (imagepath[2] + ",");
				}
				if (!StringUtils.isEmpty(imagepath[3])) {
					image += (imagepath[3] + ",");
				}
				if (!StringUtils.isEmpty(imagepath[4])) {
					image += (imagepath[4] + ",");
				}
				// An empty join means no slot holds an image, so the commit is refused and the
				// flag is released.
				if (!StringUtils.isEmpty(image)) {
					image = image.substring(0, image.length() - 1);
				} else {
					Tools.showInfo(context, "至少上传一张图片");
					operateLimitFlag = false;
					return;
				}
				loadData();
			}
		});

		ivPublishIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		btnPublishIconDel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the slot and restores the placeholder; the slot's file is deleted only
				// while delFlag is still true.
				String slotPath = imagepath[0];
				imagepath[0] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1, options);
				btnPublishIconDel1.setVisibility(View.GONE);
				// The slot is still null when it was never filled, because the array starts with
				// null entries.
				if (slotPath != null) {
					File file = new File(slotPath);
					if (file.exists() && file.isFile() && delFlag) {
						file.delete();
					}
				}
			}
		});
		btnPublishIconDel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[1];
				imagepath[1] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2, options);
				btnPublishIconDel2.setVisibility(View.GONE);
				if (slotPath != null) {
					File file = new File(slotPath);
					if (file.exists() && file.isFile() && delFlag) {
						file.delete();
					}
				}
			}
		});
		btnPublishIconDel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[2];
				imagepath[2] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3, options);
				btnPublishIconDel3.setVisibility(View.GONE);
				if (slotPath != null) {
					File file = new File(slotPath);
					if (file.exists() && file.isFile() && delFlag) {
						file.delete();
					}
				}
			}
		});
		btnPublishIconDel4.setOnClickListener(new View.OnClickListener() {
			@Override  
			public void onClick(View v) {
				String slotPath = imagepath[3];
				imagepath[3] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon4, options);
				btnPublishIconDel4.setVisibility(View.GONE);
				if (slotPath != null) {
					File file = new File(slotPath);
					if (file.exists() && file.isFile() && delFlag) {
						file.delete();
					}
				}
			}
		});
		btnPublishIconDel5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[4];
				imagepath[4] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon5, options);
				btnPublishIconDel5.setVisibility(View.GONE);
				if (slotPath != null) {
					File file = new File(slotPath);
					if (file.exists() && file.isFile() && delFlag) {
						file.delete();
					}
				}
			}
		});
	}
	
	private void loadData() {
		// Message 101 shows the progress dialog from the main thread before the upload thread
		// starts.
		handler.sendEmptyMessage(101);
		Thread uploadImage = new Thread() {
			public void run() {
				String timestamp=StringUtils.createTimestamp();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("appkey", "YOUR_APP_KEY");
				param.put("timestamp", timestamp);
				// The sign is derived from the same timestamp that is sent alongside it, so both
				// must come from one createTimestamp call.
				param.put("sign",StringUtils.createSign(timestamp));
				param.put("ucode", ucode);
				if(!StringUtils.isEmpty(enrollPKName)){
					param.put("pkname", enrollPKName);// 姓名
				}
				if(!StringUtils.isEmpty(pkactid)){
					param.put("pkactid", pkactid);// PK明星赛ID
				}
				if(!StringUtils.isEmpty(clubId)){
					param.put("clubsid", clubId);// 俱乐部的ID
				}
				if(!StringUtils.isEmpty(enrollOpinion)){
					param.put("viewpoint", enrollOpinion);// 观点
				}	
				if(!StringUtils.isEmpty(image)){
					param.put("image", image);// 图片
				}
				// The handler and REQUEST_ENROLL_PK_RESULT_HANDLE are passed in; the handler's
				// case for that code casts msg.obj to the response map and calls
				// publishResultHandle.
				new UploadImage(handler).upload(param, RequestConstant.baseUrl + "clubsmemberpk/addPKactivitiemember.do", REQUEST_ENROLL_PK_RESULT_HANDLE);
			}
		};
		uploadImage.start();
	}
	
	private void publishResultHandle(){
		try {
			// The dialog is dismissed and the flag and image are reset before any branch is taken,
			// so a failed submit can be retried with the list rebuilt from scratch.
			handler.sendEmptyMessage(102);
			operateLimitFlag = false;
			image = "";
			if (publisResult != null && !"".equals(publisResult)) {
				// A "code" of "1" marks success; RESULT_OK tells the calling screen that the entry
				// was added.
				if ("1".equals(publisResult.get("code"))) {
					Tools.showInfo(this, "报名成功");
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the server's reason is in "data"; codes 106 to 109 are only
					// logged, and the user always sees the same failure message.
					String errorCode = String.valueOf(publisResult.get("data"));
					if ("106".equals(errorCode)) {
						LogUtil.i(TAG, "至少上传一张图片");
					} else if ("107".equals(errorCode)) {
						LogUtil.i(TAG, "活动名称不能为空");
					} else if ("108".equals(errorCode)) {
						LogUtil.i(TAG, "活动介绍不能为空");
					} else if ("109".equals(errorCode)) {
						LogUtil.i(TAG, "活动截止时间不能为空");
					}
					Tools.showInfo(this, "报名失败");
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main looper and can
	 * touch the dialog and views. Message 101 shows the dialog, 102 hides it, and
	 * REQUEST_ENROLL_PK_RESULT_HANDLE delivers the upload response.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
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
				case REQUEST_ENROLL_PK_RESULT_HANDLE:
					publisResult = (Map<String, Object>) msg.obj;
					if (publisResult != null) {
						LogUtil.i(TAG, publisResult.toString());
					}
					publishResultHandle();
					break;
				}

			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};

	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The camera has already written its photo to cameraPath, so that file goes straight
			// to cropping.
			if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);

			} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
				String sdpath = "";
				Uri uri;
				if (data != null) {
					// Once a gallery image is picked, delFlag stays false for the rest of this
					// screen, so the delete buttons stop removing their files.
					delFlag = false;
					uri = data.getData();
					// A URI with an authority is a content URI, so the file path is read from the
					// MediaStore DATA column; a URI without one is treated as a plain file URI.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
						// A null cursor means the image could not be resolved, so cropping is not
						// started.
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

				// If data is null, sdpath stays "" and the crop screen still opens with that empty
				// path.
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", sdpath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);

			} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
				if (data.getStringExtra("path") != null) {
					path = data.getStringExtra("path");
				}
				// Each branch fills imagepath[imageType - 1], shows that slot's delete button and
				// reveals the next slot. For example, imageType 3 fills imagepath[2] and makes the
				// fourth icon visible; slot 5 reveals nothing.
				if (imageType == 2) {
					imageLoader.displayImage("file:///" + path, ivPublishIcon2, editerOptions);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					imagepath[1] = path;
					ivPublishIcon3.setVisibility(View.VISIBLE);
				} else if (imageType == 3) {
					imageLoader.displayImage("file:///" + path, ivPublishIcon3, editerOptions);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					imagepath[2] = path;
					ivPublishIcon4.setVisibility(View.VISIBLE);
				} else if (imageType == 4) {
					imageLoader.displayImage("file:///" + path, ivPublishIcon4, editerOptions);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					imagepath[3] = path;
					ivPublishIcon5.setVisibility(View.VISIBLE);
				} else if (imageType == 5) {
					imageLoader.displayImage("file:///" + path, ivPublishIcon5, editerOptions);
					btnPublishIconDel5.setVisibility(View.VISIBLE);
					imagepath[4] = path;
				} else {
					imageLoader.displayImage("file:///" + path, ivPublishIcon1, editerOptions);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					imagepath[0] = path;
					ivPublishIcon2.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	// 点击图片弹出选择图片方式
	private void showActionSheet() {
		// The theme is applied before the sheet is built so that the ActionSheet picks up the iOS7
		// style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					}

					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						// Index 0 is the gallery ("相册") and index 1 is the camera ("拍照"), matching
						// the order passed to setOtherButtonTitles.
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1:
							// The output path is stored in a field because onActivityResult needs
							// it after the camera returns; EXTRA_OUTPUT tells the camera app to
							// save the full image there.
							cameraPath = FileManager.getImagePath(context);
							Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent_camera.putExtra("orientation", 0);
							Uri u = Uri.fromFile(new File(cameraPath));
							intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent_camera, FLAG_REQ_CAMERA);
							break;
						}

					}
				}).show();
	}
}
