/*
 * Lets a user create a new PK activity for a club or edit an existing one, with a title, an
 * introduction, an end date and up to three images. setData reads the launch bundle, and in edit
 * mode showView fills the form and the three image slots from the passed PkContent. Image slots
 * are filled by going through showActionSheet, the camera or gallery, and CropImageActivity. Those
 * results land in onActivityResult and in three parallel path arrays. On submit, the form is
 * validated, the arrays are joined into comma-separated strings, and loadData posts them on a
 * worker thread. The handler receives the response and routes it to the create or edit result
 * handler, which shows a dialog that returns the result to the caller.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.PkContent;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建PK 俱乐部的PK
 */
public class CreateAndEditerPKActivity extends BaseBackActivity {
	
	/**
	 * Tag passed to LogUtil for the response and error-code logs.
	 */
	private final static String TAG = "CreateAndEditerPKActivity";
	/** 创建PK结果处理  **/
	public static final int REQUEST_CREATE_PK_RESULT_HANDLE = 0x0a;
	/** 编辑PK结果处理  **/
	public static final int REQUEST_EDITER_PK_RESULT_HANDLE = 0x0b;

	/** PK标题 **/
	@ViewInject(R.id.pk_title)
	private EditText etPKTitle;
	/** PK介绍 **/
	@ViewInject(R.id.pk_instroduce)
	private EditText etPKInstroduce;
	/** PK截止日期 **/
	@ViewInject(R.id.tv_pk_enddate)
	private TextView tvPKEndDate;

	/**
	 * Back button. Its click only finishes the activity and sets no result.
	 */
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	/**
	 * Header title, set in setData to the create or edit wording depending on pkState.
	 */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	/** 提交  **/
	@ViewInject(R.id.btn_createpk_commit)
	private Button btnCommit;

	/** 图片  **/
	@ViewInject(R.id.iv_createpk_icon)
	private ImageView ivPublishIcon1;
	@ViewInject(R.id.iv_createpk_icon1)
	private ImageView ivPublishIcon2;
	@ViewInject(R.id.iv_createpk_icon2)
	private ImageView ivPublishIcon3;

	/** 删除 图片 **/
	@ViewInject(R.id.btn_createpk_del)
	private Button btnPublishIconDel1;
	@ViewInject(R.id.btn_createpk_del1)
	private Button btnPublishIconDel2;
	@ViewInject(R.id.btn_createpk_del2)
	private Button btnPublishIconDel3;

	/**
	 * Display options for empty slots: the loading, empty and failure states all show the
	 * add-image drawable.
	 */
	private DisplayImageOptions createOptions;
	/**
	 * Display options for filled slots, falling back to the course default drawable.
	 */
	private DisplayImageOptions editerOptions;

	/**
	 * Local file paths of newly cropped images, one per slot. Indexes 0, 1 and 2 match icon views
	 * 1, 2 and 3. An empty or null entry means the slot has no new image.
	 */
	private String[] imagepath=new String[3];
	
	/**
	 * Server icon URLs of images already attached to the PK being edited, filled by showView. An
	 * entry is cleared when its slot is replaced or deleted, so it is left out of oldiconsurl.
	 */
	private String[] oldimagepath=new String[3];
	/**
	 * Sicon values paired slot by slot with oldimagepath, sent as oldsiconsurl.
	 */
	private String[] oldimagepaths=new String[3];
	
	private String ucode;
	/**
	 * Club id from the launch bundle, sent only with a create request.
	 */
	private String clubId;
	/**
	 * Today's date string from StringUtils.getCurrentDate, used as the start point when validating
	 * the end date.
	 */
	private String currentDate;
	private String pkTitle;
	private String pkInstroduce;
	private String pkEndDate;
	/**
	 * Id of the PK. It is read from the bundle for editing, overwritten from the create response,
	 * and returned to the caller in the success dialog.
	 */
	private String pkactid;

	/**
	 * Last response map from a create request, delivered through the handler.
	 */
	private Map<String, Object> createPKResult;
	private Map<String, Object> editorPKResult;
	/**
	 * Mode from the bundle's state key. Only 2 opens in edit mode and prefills the form, while
	 * submit sends a create request only when it is 1.
	 */
	private int pkState;
	/**
	 * Existing PK data passed in for editing. showView reads the title, introduction, end date and
	 * image list from it.
	 */
	private PkContent pkContent;

	/**
	 * Comma-joined new image paths built on submit. The result handlers reset it to empty so the
	 * next submit starts fresh.
	 */
	private String image="";
	/**
	 * Comma-joined forms of oldimagepath and oldimagepaths, built and reset the same way as image.
	 */
	private String oldimage="";
	private String oldimages="";
	
	/**
	 * Loading dialog shown by handler message 101 and dismissed by 102.
	 */
	private DialogLoad progressDialog;
	/** 年  **/
	private int mYear;	
	/** 月  **/
	private int mMonth;
	/** 日  **/
	private int mDay;
	/**
	 * End date just picked, formatted yyyy-MM-dd. It is copied into tvPKEndDate only when it is
	 * later than currentDate.
	 */
	private String endData;

	/** 本地相册 **/  
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	/** 拍照  **/
	private static final int FLAG_REQ_CAMERA = 2;
	/**
	 * Request code for CropImageActivity. Its result carries the cropped file path.
	 */
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	/** 判断是第几张图片  **/
	private int imageType=1;
	
	/** 相机图片路径   **/
	private String cameraPath;
	/** 裁剪的图片路径  **/
	private String path;
	
	/**
	 * Set while a submit is in flight so repeated taps on the commit button are ignored. Each
	 * validation failure and both result handlers clear it again.
	 */
	private boolean operateLimitFlag = false;
	/**
	 * Must be true for a delete button to remove the slot's cropped file from disk.
	 */
	private boolean delFlag = true;
	
	/**
	 * Universal Image Loader URI for the add-image drawable, shown in a slot after its delete
	 * button is pressed.
	 */
	private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE
			.wrap(String.valueOf(R.drawable.icon_addpublish));

	/**
	 * setData and addListeners use the view fields, so they run after the layout is set and init
	 * has run. Any exception during setup is passed to ExceptionUtil instead of escaping onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_createandediter_pk);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
	
	
	/** 消息处理 **/
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		// Runs on the main thread that created this handler. Codes 0x0a and 0x0b carry the
		// response map in obj and go to the matching result handler. Codes 101 and 102 show and
		// hide the loading dialog around a request.
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CREATE_PK_RESULT_HANDLE:
					createPKResult = (Map<String, Object>) msg.obj;
					if(createPKResult!=null){
						LogUtil.i(TAG, createPKResult.toString());
					}
					createPKResultHandle();
					break;
					
					case REQUEST_EDITER_PK_RESULT_HANDLE:
						editorPKResult = (Map<String, Object>) msg.obj;
						if(editorPKResult!=null){
							LogUtil.i(TAG, editorPKResult.toString());
						}
						editorPKResultHandle();
					break;
					
				// 上传开始
				case 101:
		            // The isShowing checks keep a repeated 101 or 102 from showing or dismissing
		            // the dialog twice.
		            if (!progressDialog.isShowing()) {
		            	progressDialog.show();
		            }
		            break;
		        // 上传结束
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
		};
	};
	

	@Override
	protected void setData() {
		// Each bundle key is read separately, so a missing key leaves its field at the default:
		// pkState 0 and null strings.
		ucode=biz.getUcode();
		progressDialog = new DialogLoad(context);
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("state")) {
				pkState = bundle.getInt("state");
			}
			if (bundle.containsKey("clubId")) {
				clubId = bundle.getString("clubId");
			}
			if (bundle.containsKey("pkId")) {
				pkactid = bundle.getString("pkId");
			}
			if (bundle.containsKey("pkContent")) {
				pkContent= (PkContent) bundle.getSerializable("pkContent");
			}
		}
		
			/* 创建图片 */
			createOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_addpublish).showImageForEmptyUri(R.drawable.icon_addpublish)
					.showImageOnFail(R.drawable.icon_addpublish).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			/* 编辑图片 */
	       editerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default)
					.showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	          
	  			 // The picker opens on tomorrow, which is today plus one day. The month is kept
	  			 // zero-based, as Calendar gives it and DatePickerDialog expects.
	  			 Calendar c = Calendar.getInstance();
	  			c.add(Calendar.DAY_OF_YEAR, 1);
			 	mYear = c.get(Calendar.YEAR);
			 	mMonth =c.get(Calendar.MONTH);
			 	mDay = c.get(Calendar.DATE);
			 	currentDate=StringUtils.getCurrentDate();
			 	
			// Without pkContent the fields stay empty, but the edit title is still shown.
			if (2 == pkState) {
				if(pkContent!=null){
					showView();
				}
				tvTitle.setText("编辑PK活动");
			}else{
				tvTitle.setText("创建PK活动");
			}
	}

	@Override
	protected void addListeners() {
		 btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//截止时间
		tvPKEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens at the date prepared in setData, and the chosen date goes to
				// starttimeSetListener.
				DatePickerDialog dialog = new DatePickerDialog(context,
						starttimeSetListener, mYear,
						mMonth,mDay);
				dialog.show();
			}
		});
		
		// 提交
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read before the operateLimitFlag check, so they hold the current
				// input even when the tap is ignored.
				pkTitle = etPKTitle.getText().toString().trim();
				pkInstroduce = StringUtils.trimEnter(etPKInstroduce.getText().toString().trim());
				pkEndDate = tvPKEndDate.getText().toString().trim();
				
				// Checks run in this order: title, introduction, end date, then date range. The
				// first failure shows a message and clears the flag so the user can retry.
				if (!operateLimitFlag) {
					operateLimitFlag = true;
					if (StringUtils.isEmpty(pkTitle)) {
						Tools.showInfo(context, "PK活动名称不能为空");
						operateLimitFlag=false;
					}else if(StringUtils.isEmpty(pkInstroduce)){
						Tools.showInfo(context, "PK介绍不能为空");
						operateLimitFlag=false;
					}else if(StringUtils.isEmpty(pkEndDate)){
						Tools.showInfo(context, R.string.add_vip_enddate_null);
						operateLimitFlag=false;
					}else{
						// Same range check as the date picker, repeated here because the field may
						// hold a prefilled end date from pkContent.
						int i = Integer.parseInt(StringUtils.getDay(currentDate,
								pkEndDate,"yyyy-MM-dd"));
						if (i <= 0) {
							Tools.showInfo(context, R.string.add_vip_endtate_small);
							operateLimitFlag=false;
						}else{
							// Non-empty slots are appended with a trailing comma, so empty slots
							// are skipped. For example, paths {"a", "", "c"} give "a,c,", and the
							// last comma is cut further down.
							if(!StringUtils.isEmpty(imagepath[0])){
								image= image+imagepath[0]+",";
							}
							if(!StringUtils.isEmpty(imagepath[1])){
								image= image+imagepath[1]+",";
							}
							if(!StringUtils.isEmpty(imagepath[2])){
								image= image+imagepath[2]+",";
							}
							if(!StringUtils.isEmpty(oldimagepath[0])){
								oldimage= oldimage+oldimagepath[0]+",";
							}
							if(!StringUtils.isEmpty(oldimagepath[1])){
								oldimage= oldimage+oldimagepath[1]+",";
							}
							if(!StringUtils.isEmpty(oldimagepath[2])){
								oldimage= oldimage+oldimagepath[2]+",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[0])){
								oldimages= oldimages+oldimagepaths[0]+",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[1])){
								oldimages= oldimages+oldimagepaths[1]+",";
							}
							if(!StringUtils.isEmpty(oldimagepaths[2])){
								oldimages= oldimages+oldimagepaths[2]+",";
							}
							
							 // Creating needs at least one new image. Only then is the trailing
							 // comma dropped and the request sent.
							 if(1==pkState){
								 if(!StringUtils.isEmpty(image)){
									 image=image.substring(0, image.length() - 1);
									 loadData(REQUEST_CREATE_PK_RESULT_HANDLE);
								 }else{
									 Tools.showInfo(context, "至少上传一张图片");
									 operateLimitFlag = false;
								 }
								 
							 }else{
								 // Editing drops each trailing comma and accepts any mix of new
								 // and kept images. It is rejected only when all three joined
								 // strings are empty.
								 if(!StringUtils.isEmpty(image)){
									 image=image.substring(0, image.length() - 1);
								 }
								 
								 if(!StringUtils.isEmpty(oldimage)){
									 oldimage=oldimage.substring(0, oldimage.length() - 1);
								 }
								 if(!StringUtils.isEmpty(oldimages)){
									 oldimages=oldimages.substring(0, oldimages.length() - 1);
								 }
								 if(StringUtils.isEmpty(image)&&StringUtils.isEmpty(oldimage)
										 &&StringUtils.isEmpty(oldimages)){
									 Tools.showInfo(context, "至少上传一张图片");
									 operateLimitFlag = false;
								 }else{
									 loadData(REQUEST_EDITER_PK_RESULT_HANDLE); 
								 }
							 }
						}
					}
				}

			}
		});
		
		// Each icon records its slot in imageType before opening the sheet, and onActivityResult
		// reads it when the crop returns.
		ivPublishIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType=1;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		ivPublishIcon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType=2;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		 ivPublishIcon3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imageType=3;
						hiddenKeyBoard();
						showActionSheet();
					}
				});
		 
		 // Deleting clears the slot in all three arrays, so neither a new path nor a kept server
		 // image is sent. It then restores the placeholder and hides the button. The path is
		 // copied first because the array entry is emptied before the file is removed.
		 btnPublishIconDel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String slotPath = imagepath[0];
					imagepath[0]="";
					oldimagepath[0]="";
					oldimagepaths[0]="";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1, createOptions);
					btnPublishIconDel1.setVisibility(View.GONE);
					// slotPath holds this slot's crop output, if any.
					if (!StringUtils.isEmpty(slotPath)) {
						// Only a cropped local file is deleted. A kept server image has no entry
						// in imagepath, so nothing on disk is touched for it.
						File file = new File(slotPath);
						if (file.exists() && file.isFile() && delFlag) {
							file.delete();
						}
					}
				}
			});
		 // Same steps as the first delete button, for slot index 1.
		 btnPublishIconDel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String slotPath = imagepath[1];
					imagepath[1]="";
					oldimagepath[1]="";
					oldimagepaths[1]="";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2, createOptions);
					btnPublishIconDel2.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(slotPath)) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile() && delFlag) {
							file.delete();
						}
					}
				}
			});
		 // Same steps as the first delete button, for slot index 2.
		 btnPublishIconDel3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String slotPath = imagepath[2];
					imagepath[2]="";
					oldimagepath[2]="";
					oldimagepaths[2]="";
					imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3, createOptions);
					btnPublishIconDel3.setVisibility(View.GONE);
					if (!StringUtils.isEmpty(slotPath)) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile() && delFlag) {
							file.delete();
						}
					}
				}
			});
	}
	
	/**
	 * 发布
	 * flag 10 创建PK, 11 编辑PK
	 */
	private void loadData(int flag) {
		// Message 101 is sent before the thread starts so the loading dialog shows first. Each
		// branch builds its request on a new thread from the fields set during submit, adds a
		// timestamp and a sign made from it, and passes the handler and result code to
		// UploadImage.
		handler.sendEmptyMessage(101);
		switch (flag) {
		// Create sends ucode and clubsid, while edit sends pkactid instead, plus the kept-image
		// lists when they are non-empty.
		case REQUEST_CREATE_PK_RESULT_HANDLE:
			Thread uploadImage = new Thread() {
				@Override
				public void run() {
			String  timestamp= StringUtils.createTimestamp();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("appkey", "YOUR_APP_KEY");
			param.put("timestamp", timestamp);
			param.put("sign", StringUtils.createSign(timestamp));
				param.put("ucode", ucode);
				param.put("name", pkTitle);
				param.put("clubsid", clubId);
				param.put("descript", pkInstroduce);
				param.put("endtime", pkEndDate);
				 if(!StringUtils.isEmpty(image)){
					 param.put("image", image);
				 }
				new UploadImage(handler).upload(param,RequestConstant.baseUrl + "clubsmemberpk/addPKactivitie.do", REQUEST_CREATE_PK_RESULT_HANDLE);
				}
			};
			uploadImage.start();
			break;
			
			case REQUEST_EDITER_PK_RESULT_HANDLE:
				Thread uploadImage1 = new Thread() {
					@Override
					public void run() {
						String  timestamp= StringUtils.createTimestamp();
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("appkey", "YOUR_APP_KEY");
						param.put("timestamp", timestamp);
						param.put("sign", StringUtils.createSign(timestamp));
						param.put("name", pkTitle);
						param.put("pkactid", pkactid);
						param.put("descript", pkInstroduce);
						param.put("endtime", pkEndDate);
						 if(!StringUtils.isEmpty(image)){
							 param.put("image", image);
						 }
						 if(!StringUtils.isEmpty(oldimage)){
							 param.put("oldiconsurl", oldimage);
						 }
						 if(!StringUtils.isEmpty(oldimages)){
							 param.put("oldsiconsurl", oldimages);
						 }
						 new UploadImage(handler).upload(param,RequestConstant.baseUrl + "clubsmemberpk/updatePKactivitie.do", REQUEST_EDITER_PK_RESULT_HANDLE);
					}
				};
				uploadImage1.start();
			break;
			
		default:
			break;
		}
	}
	
	
	/** 创建PK  请求结果处理 **/
	private void createPKResultHandle() {
		try {
			// The loader is hidden, submit unlocked and image cleared before anything else. This
			// way a failed request can be resubmitted without the old paths being appended a
			// second time.
			handler.sendEmptyMessage(102); 
			operateLimitFlag=false;
			image="";
			if(createPKResult!=null&&!"".equals(createPKResult)){
				   // Success is code "1". The new id is read from data.Rows[0].pkactid, the
				   // success dialog opens, and a broadcast with the club PK success action is
				   // sent.
				   if("1".equals(createPKResult.get("code"))){
					  @SuppressWarnings("unchecked")
					List<Map<String, Object>> rows=(List<Map<String, Object>>) ((Map<String, Object>) createPKResult.get("data")).get("Rows");
					  if(rows.size()>0){
						  	pkactid = StringUtils.toString(rows.get(0).get("pkactid"));
					  }
					   createAlertDialog();
					   Intent intent = new Intent();
					   intent.setAction("cn.melnotec.traindd.club.pk.sucess");
					   context.sendBroadcast(intent);
					}else{
						// On failure, data holds an error code. Codes 106 to 109 are only logged,
						// and the user sees one generic message.
						String errorCode=String.valueOf(createPKResult.get("data"));
						if("106".equals(errorCode)){
							LogUtil.i(TAG, "至少上传一张图片");
						}else if("107".equals(errorCode)){
							LogUtil.i(TAG, "活动名称不能为空");
						}else if("108".equals(errorCode)){
							LogUtil.i(TAG, "活动介绍不能为空");
						}else if("109".equals(errorCode)){
							LogUtil.i(TAG, "活动截止时间不能为空");
						}
						Tools.showInfo(this, "创建PK活动失败");
						}
			}else{
				// A null response is reported as a network problem.
				Tools.showInfo(this, R.string.network_not_work);
				}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	/** 编辑PK  请求结果处理 **/
	private void editorPKResultHandle() {
		try {
			// Resets image, oldimage and oldimages for the same reason as the create handler.
			// Success reads no data, so pkactid stays the id from the bundle.
			handler.sendEmptyMessage(102); 
			operateLimitFlag=false;
			image="";
			oldimage="";
			oldimages="";
			if(editorPKResult!=null&&!"".equals(editorPKResult)){
				   if("1".equals(editorPKResult.get("code"))){
					   createAlertDialog();
					}else{
						String errorCode=String.valueOf(editorPKResult.get("data"));
						if("106".equals(errorCode)){
							LogUtil.i(TAG, "至少上传一张图片");
						}else if("107".equals(errorCode)){
							LogUtil.i(TAG, "活动名称不能为空");
						}else if("108".equals(errorCode)){
							LogUtil.i(TAG, "活动介绍不能为空");
						}else if("109".equals(errorCode)){
							LogUtil.i(TAG, "活动截止时间不能为空");
						}
						Tools.showInfo(this, "编辑PK活动失败");
						}
			}else{
				Tools.showInfo(this, R.string.network_not_work);
				}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	/** 创建活动提醒dialog **/
	private void createAlertDialog() {
		// The custom layout is set on the window after show, so the dialog's own content setup
		// does not replace it.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.create_editer_pkdialog);
		//false点dialog外，不关闭dialog， true点dialog外关闭dialog
		dlg.setCanceledOnTouchOutside(false);
		Button btnKnow = (Button) window.findViewById(R.id.btn_know);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_pk_title);
		// Only state 1 shows the create wording, and any other state shows the edit wording.
		if (1 == pkState) {
			tvTitle.setText(R.string.pk_create_success);	
		}else{
			tvTitle.setText(R.string.pk_editer_success);	
		}
		btnKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button and the back key both return result code 4098 with pkId and endtime
				// in an initValues bundle, then finish the activity.
				dlg.dismiss();
				   Intent intent = new Intent();
				   Bundle bundle=new Bundle();
				   bundle.putString("pkId", pkactid);
				   bundle.putString("endtime", pkEndDate);
				   intent.putExtra("initValues", bundle);
				   setResult(4098, intent);
				   finish();
			}
		});
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes every key, so back leaves only through finishing the
				// activity. Outside taps are disabled above.
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
					if(null != dlg && dlg.isShowing()){
						   Intent intent = new Intent();
						   Bundle bundle=new Bundle();
						   bundle.putString("pkId", pkactid);
						   bundle.putString("endtime", pkEndDate);
						   intent.putExtra("initValues", bundle);
						   setResult(4098, intent);
						   finish();
					}
		          }
				return true;
			}
		});
		
	}
	
	/**
	 * Text fields are filled only when the stored value is non-empty, and up to three images are
	 * loaded into the slots. For each filled slot, the icon and sicon are stored as kept images
	 * and its delete button is shown. The next empty slot is made visible for adding. For example,
	 * two images show slots 1 to 3, with delete buttons on the first two.
	 */
	private void showView() {
		try {
			if (!StringUtils.isEmpty(pkContent.getPkTitle())) {
				etPKTitle.setText(pkContent.getPkTitle());
			}
			if (!StringUtils.isEmpty(pkContent.getPkInstroduce())) {
				etPKInstroduce.setText(pkContent.getPkInstroduce());
			}
			if (!StringUtils.isEmpty(pkContent.getPkEndDate())) {
				tvPKEndDate.setText(pkContent.getPkEndDate());
			}
			if(pkContent.getList()!=null){
				if(pkContent.getList().size()==3){
					imageLoader.displayImage(pkContent.getList().get(0).getIcon(), ivPublishIcon1, editerOptions);
					imageLoader.displayImage(pkContent.getList().get(1).getIcon(), ivPublishIcon2, editerOptions);
					imageLoader.displayImage(pkContent.getList().get(2).getIcon(), ivPublishIcon3, editerOptions);
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					oldimagepath[0]=pkContent.getList().get(0).getIcon();
					oldimagepath[1]=pkContent.getList().get(1).getIcon();
					oldimagepath[2]=pkContent.getList().get(2).getIcon();
					
					oldimagepaths[0]=pkContent.getList().get(0).getSicon();
					oldimagepaths[1]=pkContent.getList().get(1).getSicon();
					oldimagepaths[2]=pkContent.getList().get(2).getSicon();
				}else if(pkContent.getList().size()==2){
					imageLoader.displayImage(pkContent.getList().get(0).getIcon(), ivPublishIcon1, editerOptions);
					imageLoader.displayImage(pkContent.getList().get(1).getIcon(), ivPublishIcon2, editerOptions);
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					ivPublishIcon3.setVisibility(View.VISIBLE);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					oldimagepath[0]=pkContent.getList().get(0).getIcon();
					oldimagepath[1]=pkContent.getList().get(1).getIcon();
					oldimagepaths[0]=pkContent.getList().get(0).getSicon();
					oldimagepaths[1]=pkContent.getList().get(1).getSicon();
				}else{
					imageLoader.displayImage(pkContent.getList().get(0).getIcon(), ivPublishIcon1, editerOptions);
					ivPublishIcon1.setVisibility(View.VISIBLE);
					ivPublishIcon2.setVisibility(View.VISIBLE);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					oldimagepath[0]=pkContent.getList().get(0).getIcon();
					oldimagepaths[0]=pkContent.getList().get(0).getSicon();
				}
			}	
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/** 选择截止日期，须晚于当前日期 **/
	private DatePickerDialog.OnDateSetListener starttimeSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			try {
				// The picker's month index is zero-based, so 1 is added. Month and day are
				// zero-padded: monthOfYear 2 and dayOfMonth 5 give "-03-05".
				endData = year
						+ "-"
						+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
								: (monthOfYear + 1))
						+ "-"
						+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
				if(endData!=null&&!"".equals(endData)){
					int i = Integer.parseInt(StringUtils.getDay(currentDate,
							endData,"yyyy-MM-dd"));
					// A result of zero or less from getDay means the date is not after
					// currentDate, and the field keeps its previous value.
					if (i <= 0) {
						Tools.showInfo(context, R.string.add_vip_endtate_small);
					}else{
						tvPKEndDate.setText(endData);
					}
	
				}else{
					Tools.showInfo(context, R.string.add_vip_enddate_null);
				}
	
			} catch (NumberFormatException e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	
	 /**
	   * 处理拍照、相册选择和裁剪的结果
	   */
	  @Override  
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// Each capture or pick is sent through CropImageActivity with a free aspect ratio, and
			// only the crop result fills a slot.
			super.onActivityResult(requestCode, resultCode, data);
			try {
				// The camera wrote to cameraPath, which showActionSheet set before launch, so that
				// path is handed to the crop screen.
				if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
					Intent intent = new Intent(CreateAndEditerPKActivity.this, CropImageActivity.class);
					intent.putExtra("maintainAspectRatio",false);
					intent.putExtra("path", cameraPath);
					startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
				} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
					String sdpath="";
					if (null != data) {
						Uri uri = data.getData();
						// A URI with an authority is resolved through the MediaStore DATA column.
						// A URI without one is read as a plain file path.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							// 查询选择图片
							final Cursor cursor = context.getContentResolver().query(uri,
									new String[] { MediaColumns.DATA }, null, null, null);
							// 返回 没找到选择图片
							if (null == cursor) {
								Tools.showInfo(context, R.string.no_find_image);
								return;
							}
							// 光标移动至开头 获取图片路径
							cursor.moveToFirst();
							sdpath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
							cursor.close();
						} else {
							sdpath = uri.getPath();
						}
					}
					
					 Intent intent = new Intent(CreateAndEditerPKActivity.this, CropImageActivity.class);
					intent.putExtra("maintainAspectRatio",false);
					 intent.putExtra("path", sdpath);
					 startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
				}else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
					// path keeps its previous value when the crop returns no path extra.
					if(data.getStringExtra("path")!=null){
						path = data.getStringExtra("path");
					}
					// imageType picks the slot, and any value other than 2 or 3 fills slot 1.
					// Filling slot 1 or 2 also reveals the next icon so another image can be
					// added. A new image replaces any kept server image by clearing that slot's
					// old entries.
					if(imageType==2){
						 imageLoader.displayImage("file:///" + path, ivPublishIcon2, editerOptions);
						 btnPublishIconDel2.setVisibility(View.VISIBLE);
						 imagepath[1]=path;
						 oldimagepath[1]="";
						 oldimagepaths[1]="";
						 ivPublishIcon3.setVisibility(View.VISIBLE);
					}else if(imageType==3){
						 imageLoader.displayImage("file:///" + path, ivPublishIcon3, editerOptions);
						 btnPublishIconDel3.setVisibility(View.VISIBLE);
						 imagepath[2]=path;
						 oldimagepath[2]="";
						 oldimagepaths[2]="";
					}else{
						 imageLoader.displayImage("file:///" + path, ivPublishIcon1, editerOptions);
						 btnPublishIconDel1.setVisibility(View.VISIBLE);
						 imagepath[0]=path;
						 oldimagepath[0]="";
						 oldimagepaths[0]="";
						 ivPublishIcon2.setVisibility(View.VISIBLE);
					}
					
				}
				
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}

}

	/**
	 * AlertDialog选择 相册 或 拍照
	 */
	private void  showActionSheet() {
				setTheme(R.style.ActionSheetStyleIOS7);
		    	ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// Index 0 opens the gallery picker and index 1 the camera. Both come back
					// through onActivityResult under their request codes.
					switch (index){
					case 0:
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent,FLAG_REQ_CHOOSE_IMAGE);
						break;
					case 1:
						// A fresh file path is stored before launching, because the camera saves
						// the photo at EXTRA_OUTPUT and onActivityResult needs that path.
						cameraPath = FileManager.getImagePath(context);					
						Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent2.putExtra("orientation", 0);
						Uri u = Uri.fromFile(new File(cameraPath));
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent2, FLAG_REQ_CAMERA);
						break;
					default:
						break;
				}
				}

				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

				} }).show();

	}


}
