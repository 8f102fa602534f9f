/*
 * Creates a club VIP entry and then adds on-site experience rows to it. If a VIP id arrives in the
 * "initValues" bundle, it instead loads that VIP read-only and lets the user add new rows and a
 * new experience count. checkAdd validates the input, createDialog asks for confirmation, and
 * loadData sends the request, either on a background thread through UploadImage or through xUtils
 * HttpUtils. Every reply reaches the handler, which dispatches on msg.what to one of three result
 * methods. The fields vipId, frompage, page, btnType and countView together decide which request
 * is sent and what happens after a success. Picked or captured images pass through
 * CropImageActivity into the main photo or a slot chosen by imageType.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Offline;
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
import cn.melnotec.app.view.ActionSheet.ActionSheetListener;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加vip
 * 
 */
public class AddVipActivity extends BaseBackActivity {
	/**
	 * log tag
	 */
	private static final String TAG = "AddVipActivity";
	
	/**
	 * vip名称
	 */
	@ViewInject(R.id.et_add_vip_name)
	private EditText etName;
	
	/**
	 * 价格
	 */
	@ViewInject(R.id.et_add_vip_price)
	private EditText etPrice;
	
	/**
	 * 简介
	 */
	@ViewInject(R.id.et_add_vip_des)
	private EditText etDes;
	
	/**
	 * 有效期
	 */
	@ViewInject(R.id.tv_add_vip_enddate)
	private TextView tvEndDate;
	
	/**
	 * Next-step button: sets btnType to 2, checks the experience count, then saves and closes the
	 * screen.
	 */
	@ViewInject(R.id.btn_add_vip_next_step)
	private Button btnNextStep;
	
	/**
	 * 备注
	 */
	@ViewInject(R.id.et_add_vip_remark)
	private EditText etRemark;
	
	/**
	 * 免费
	 */
	@ViewInject(R.id.iv_add_vip_price_free)
	private ImageView ivFree;
	
	
	/**
	 * Main VIP image; a crop result lands here when imageType is 0, and its file path is kept in
	 * path.
	 */
	@ViewInject(R.id.iv_add_vip_photo)
	private ImageView ivAddPhoto;
	
	/**
	 * Shown once a main image is set; clears the image and may delete its file.
	 */
	@ViewInject(R.id.btn_add_vip_photo_del)
	private Button btnDelPhoto;
	
	/**
	 * Appends another experience row (btnType 1), capped at 10 rows by countView.
	 */
	@ViewInject(R.id.btn_add_vip_offline_view)
	private Button btnAddVipView;
	
	
	/**
	 * 标题
	 */
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	
	
	/**
	 * Experience count, sent as "tynum"; the 2-character filter plus the greater-than-zero check
	 * give 1 to 99.
	 */
	@ViewInject(R.id.et_add_vip_time)
	private EditText etVipTime;
	
	/**
	 * Made visible in new mode; in edit mode it is visible only when the detail reply carries an
	 * icon.
	 */
	@ViewInject(R.id.ll_add_vip_photo)
	private LinearLayout llAddPhoto;
	
	/**
	 * 选择图片
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;

	/**
	 * 调用相机
	 */
	private static final int FLAG_REQ_CAMERA = 2;

	/**
	 * 裁剪图片
	 */
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	
	/**
	 * 添加vip
	 */
	private static final int REQUEST_ADD_VIP_HANDLER = 10;

	/**
	 * 添加现场体验
	 */
	private static final int REQUEST_ADD_OFFLINE_VIP_HANDLER = 11;
	
	/**
	 * vip详情
	 */
	private static final int REQUEST_VIP_DETAIL_HANDLER = 12;
	
	
	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	
	/**
	 * 机构信息
	 */
	private Club info;
	
		/**
		 * Parsed reply to the experience-row request, stored by the handler and read by
		 * updateVipResultHandle.
		 */
		private Map<String, Object> updateVipResult;
		
		/**
		 * Parsed reply to the add or update VIP request, read by addVipResultHandle.
		 */
		private Map<String, Object> addVipResult;
		
		/**
		 * Parsed detail reply for an existing VIP, read by vipDetailResultHandle.
		 */
		private Map<String, Object> vipDetailResult;
		
		/**
		 * Holds the VIP name in new mode; in row mode checkAdd overwrites it with the newest row's
		 * name before the row request.
		 */
		private String name;
		
		private String price;
		
		/**
		 * yyyy-MM-dd end date, written only by the date picker; while null, the new-VIP check
		 * stops at the end-date prompt.
		 */
		private String endData;
		
		private String des;
		
		private String remark;
		
		private String vipTime;
		
		/**
		 * Empty while the VIP does not exist yet. It is set from initValues or from the add reply,
		 * and once set, checkAdd validates experience rows instead of VIP fields.
		 */
		private String vipId;
		
		/**
		 * Guards file deletion in both delete handlers; onActivityResult clears it after a gallery
		 * pick.
		 */
		private boolean delFlag = true;
		
		/**
		 * Path of the last cropped image; it is also sent as the "image" parameter when a new VIP
		 * is created.
		 */
		private String path;
		
		/**
		 * Output file given to the camera; kept in a field because onActivityResult needs it after
		 * the camera returns.
		 */
		private String cameraPath;
		
		/**
		 * One entry per image slot of the newest row, indexed like listImages; null or "" means
		 * the slot is empty.
		 */
		private String[] imagepath = new String[5];
		
		/**
		 * Comma-joined non-empty imagepath entries built by checkAdd; it grows with +=, so addView
		 * and the dialog's cancel button reset it.
		 */
		private String image = "";
		
		/**
		 * Target for the next crop result: 0 is the main photo, and 1 to 5 are slots of the newest
		 * row; addView sets it to 1.
		 */
		private int imageType = 0;
		
		/**
		 * Today's date, used as the base when the picked end date is checked.
		 */
		private String currentDate;
		
		/**
		 * Number of experience rows added; used for the row label, as the index of the newest row
		 * (countView-1), and for the limit of 10.
		 */
		private int countView = 0;
		
		/**
		 * Description fields of every row, in the order added; checkAdd reads only the last one.
		 */
		private List<EditText> listEtDess;
		
		/**
		 * Image slots of the newest row only; addView clears and refills it for each row.
		 */
		private List<ImageView> listImages;
		
		/**
		 * Name fields of every row, in step with listEtDess.
		 */
		private List<EditText> listEtName;
		
		/**
		 * Delete buttons of the newest row only, index-aligned with listImages.
		 */
		private List<Button> listBtnDels;
		
		/**
		 * Default day, month and year shown by the date picker, set once in setData to tomorrow.
		 */
		private int mDay;

		private int mMonth;

		private int mYear;
		
		/**
		 * Last button pressed: 1 means add row, 2 means next step; it selects branches in
		 * checkAdd, createDialog and the result handlers.
		 */
		private int btnType = 1;
		
		/**
		 * 1 for new mode, 2 for edit mode until the first new row is added, after which checkAdd
		 * sets it to 1.
		 */
		private int frompage = 1;
		
		/**
		 * 1 for a new VIP, 2 for an existing one; it is set only in setData. frompage 1 with page
		 * 2 means edit mode after a row was added.
		 */
		private int page = 1;
		
		@ViewInject(R.id.ll_add_vip_offline_view)
		private LinearLayout llAddVipView;
		
		/**
		 * Loading dialog, shown and hidden only through handler messages 101 and 102.
		 */
		private DialogLoad progressDialog;
		
		/**
		 * Image options for every displayImage call here, with placeholders and a corner radius of
		 * 50dp converted to pixels.
		 */
		private DisplayImageOptions options2;
	
	/**
	 * Runs setData before addListeners; any exception in the three setup calls goes to
	 * ExceptionUtil instead of crashing the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_vip);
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
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.build();

		// Adding one day makes the picker open on tomorrow, in line with the later rule that the
		// end date must come after today.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 1);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		currentDate = StringUtils.getCurrentDate();
		// Both the club and the VIP id are optional keys; without "clubInfo", info stays null and
		// none of the setup below runs.
		Bundle initValues = getIntent().getBundleExtra("initValues");
		if(initValues!=null){
			if(initValues.containsKey("clubInfo")){
				this.info = (Club) initValues.getSerializable("clubInfo");
			}
			if(initValues.containsKey("vipId")){
				vipId = initValues.getString("vipId");
			}
		}
		
		if (info != null) {
			// Each filter gets a character limit and the message StringUtils.inputFilter shows
			// when it is exceeded.
			etName.setFilters(StringUtils.inputFilter(24, context, "名称不能超过12个字"));
			etDes.setFilters(StringUtils.inputFilter(1600, context, "VIP描述字数限制为4-800字"));
			etRemark.setFilters(StringUtils.inputFilter(1600, context, "VIP备注字数限制为4-800字"));
			etVipTime.setFilters(StringUtils.inputFilter(2, context, "次数限制1-99"));
			// Only the row field lists are created here; the image lists are created lazily by
			// addView.
			listEtDess = new ArrayList<EditText>();
			listEtName = new ArrayList<EditText>();
			// A VIP id means edit mode: frompage and page become 2, and the detail request fills
			// the form when its reply reaches the handler.
			if(!StringUtils.isEmpty(vipId)){
				tvTitle.setText("添加现场体验");
				frompage = 2;
				page  = 2;
				btnNextStep.setText("保存修改");
				loadData(REQUEST_VIP_DETAIL_HANDLER);
			}else{
				// New mode shows the main photo area at once, since a main image is required
				// before the VIP can be created.
				tvTitle.setText("新增VIP");	
				llAddPhoto.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	@Override
	protected void addListeners() {

	try {
			
			/**
			 * 左按钮点击事件
			 */
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			etPrice.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// The icon turns pressed only for exactly "0", so "0.0" or "00" show the normal
				// icon; setting "0" from the free button also passes through here.
				public void afterTextChanged(Editable s) {
					String stay = etPrice.getText().toString();
					if ("0".equals(stay)) {
						ivFree.setImageResource(R.drawable.btn_free_press);
					} else {
						ivFree.setImageResource(R.drawable.btn_free_normal);
					}
				}
			});
			/**
			 * 免费
			 */
			ivFree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writing "0" into the price also triggers the text watcher, which sets the
					// same pressed icon.
					ivFree.setImageResource(R.drawable.btn_free_press);
					etPrice.setText("0");
				}
			});
			
			tvEndDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens on mYear/mMonth/mDay (tomorrow); the chosen date is checked in
					// starttimeSetListener.
					DatePickerDialog dialog = new DatePickerDialog(context,
							starttimeSetListener, mYear, mMonth, mDay);
					dialog.show();
				}
			});
			
			/**
			 * vip图片上传
			 */
			ivAddPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// The keyboard is hidden first so the action sheet is not covered.
						hiddenKeyBoard();
						showActionSheet();
				}
			});
			btnDelPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file is deleted only when delFlag is still true, so files chosen from
					// the gallery are left on disk; path is cleared either way, so the new-VIP
					// check asks for an image again.
					ivAddPhoto.setImageResource(R.drawable.icon_add_vip_photo);
					btnDelPhoto.setVisibility(View.GONE);
					if (path != null) {
						File file = new File(path);
						if (file.exists() && file.isFile() && delFlag) {
							file.delete();
						}
					}
					path = null;
				}
			});
		
			btnAddVipView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tenth row blocks further rows; the user can still press next step.
					if(countView==10){
						Tools.showInfo(context, "现场体验最多添加10条,点击下一步继续！");
					}else{
						btnType = 1;
						checkAdd();
					}
				}
			});
			btnNextStep.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					btnType = 2;
					// The count is checked here before checkAdd, because in edit mode checkAdd
					// never looks at etVipTime.
					vipTime  = StringUtils.trimEnter(etVipTime.getText().toString());
					if(StringUtils.isEmpty(vipTime)){
						Tools.showInfo(context, "请输入现场体验次数");
					}else if(StringUtils.toInt(vipTime)<=0){
						Tools.showInfo(context, "现场体验次数至少1次");
					}else{
						// In edit mode after a row was added, the new count is sent first as a
						// separate request without the loading dialog. checkAdd then validates and
						// confirms the newest row.
						if(frompage==1&&page==2){
							loadData(REQUEST_ADD_VIP_HANDLER);
						}
						checkAdd();
					}
				
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Requires a logged-in user code. With no vipId, it checks the VIP fields in a fixed order and
	 * shows only the first failing message. With a vipId, it handles experience rows depending on
	 * frompage and btnType.
	 */
	private void checkAdd(){
		if(StringUtils.isEmpty(biz.getUcode())){
			toLogin();
		}else{
			// Checks run in order: name (3+ chars), price, end date, description (4+), remark
			// (4+), count (1+), then main image; only when all pass is the confirm dialog shown.
			if (StringUtils.isEmpty(vipId)) {
				name  = StringUtils.trimEnter(etName.getText().toString());
				if (StringUtils.isEmpty(name)) {
					Tools.showInfo(context, "请输入VIP名称");
				} else if (name.length() < 3) {
					Tools.showInfo(context, "VIP名称最少3个字");
				} else {
					price = StringUtils.trimEnter(etPrice.getText().toString());
					if (StringUtils.isEmpty(price)) {
						Tools.showInfo(context, "请输入VIP价格");
					} else{
						if (StringUtils.isEmpty(endData)) {
							Tools.showInfo(context, "请输入VIP有效期");
						} else{
							 des  = StringUtils.trimEnter(etDes.getText().toString());
							if (StringUtils.isEmpty(des)) {
								Tools.showInfo(context, "请输入VIP简介");
							} else if (des.length() < 4) {
								Tools.showInfo(context, "VIP简介最少4个字");
							} else{
								  remark = StringUtils.trimEnter(etRemark.getText().toString());
									if (StringUtils.isEmpty(remark)) {
										Tools.showInfo(context, "请输入VIP备注");
									} else if (remark.length() < 4) {
										Tools.showInfo(context, "VIP备注最少4个字");
									} else {
										 vipTime  = StringUtils.trimEnter(etVipTime.getText().toString());
											if(StringUtils.isEmpty(vipTime)){
												Tools.showInfo(context, "请输入现场体验次数");
											}else if(StringUtils.toInt(vipTime)<=0){
												Tools.showInfo(context, "现场体验次数至少1次");
											}else{
												if(StringUtils.isEmpty(path)){
													Tools.showInfo(context, "请上传VIP图片");
												}else{
													createDialog();
												}
											}
									}
								}
						}
					}
				}
			}else{
				// Edit mode with the add-row button only adds an empty row and switches frompage
				// to 1, so later adds and next-step presses validate and upload that row.
				if(frompage==2&&btnType==1){
					frompage = 1;
					addView(null);
				}else if(frompage==2&&btnType==2){
					createDialog();
				}else{
					// Only the newest row is validated, and its text becomes des and name for the
					// row request.
					des = listEtDess.get(countView-1).getText().toString();
					name = listEtName.get(countView-1).getText().toString();
					if (StringUtils.isEmpty(des)) {
						Tools.showInfo(context, "请输入现场体验描述");
					}else if(des.length()<4){
						Tools.showInfo(context, "现场体验描述最少4个字");
					}else if(StringUtils.isEmpty(name)){
						Tools.showInfo(context, "请输入现场体验名称");
					}else if(name.length()<3){
						Tools.showInfo(context, "现场体验名称最少3个字");
					}else{
						// Slots are joined in index order, skipping empty ones. For example, paths
						// A in slot 0 and C in slot 2 give "A,C," before the trim below.
						if(!StringUtils.isEmpty(imagepath[0])){
							image += imagepath[0]+",";
						}
						if(!StringUtils.isEmpty(imagepath[1])){
							image += imagepath[1]+",";
						}
						if(!StringUtils.isEmpty(imagepath[2])){
							image += imagepath[2]+",";
						}
						if(!StringUtils.isEmpty(imagepath[3])){
							image += imagepath[3]+",";
						}
						if(!StringUtils.isEmpty(imagepath[4])){
							image += imagepath[4]+",";
						}
						// Drops the single trailing comma added after the last non-empty path.
						if(!StringUtils.isEmpty(image)){
							image = image.substring(0, image.length()-1);
						}
						if(StringUtils.isEmpty(image)){
							 Tools.showInfo(context, "请至少上传一张现场体验图片");
						}else{
							createDialog();
						}
					
					}
				}
			}
	}
	}
	
	/**
	 * Dispatches on one of the three request flags; the add and row requests build their
	 * parameters on a new thread, and each reply comes back to handler under the same flag.
	 */
	private void loadData(int flag) {
		switch (flag) {
		case REQUEST_ADD_VIP_HANDLER:
			Thread uploadImage=new Thread(){
				@Override
				public void run() {
					// The background count update in edit mode does not show the loading dialog;
					// addVipResultHandle skips the dismiss for the same state.
					if(frompage!=1||page!=2){
						handler.sendEmptyMessage(101);
					}
					// Each upload carries a timestamp and a sign built from it by
					// StringUtils.createSign.
					String timestamp = StringUtils.createTimestamp();
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("appkey", "YOUR_APP_KEY"); 
					param.put("timestamp", timestamp);
					param.put("sign", StringUtils.createSign(timestamp));
					// With an existing VIP, only privilegeid and tynum are sent, which updates the
					// count. A new VIP sends the full club, category, area and form data, plus the
					// main image path if set.
					if(frompage==2&&btnType==2){
						param.put("privilegeid", vipId);
					}else if(frompage==1&&page==2){
						param.put("privilegeid", vipId);
					}else{
						param.put("ucode", biz.getUcode());
						param.put("clubsid", info.getClubId());
						param.put("categorypcode", info.getCategorypcode());
						param.put("categoryccode", info.getCategoryccode());
						param.put("categorynames", info.getCategory());
						param.put("citycode", info.getCitycode());
						param.put("areacode",info.getAreacode());
						param.put("citynames",info.getCitynames());
						param.put("name", name);
						param.put("price",price);
						param.put("endtime",endData);
						param.put("descript",des);
						param.put("content",remark);
						if(!StringUtils.isEmpty(path)){
							 param.put("image", path);
						}
					}
					 // tynum is added in every branch, taken from the last value read from
					 // etVipTime.
					 param.put("tynum", vipTime);
					UploadImage imageUpload = new UploadImage(handler);
					imageUpload.upload(param, RequestConstant.REQUEST_ADD_VIP_URL, REQUEST_ADD_VIP_HANDLER);
				};
			};
			uploadImage.start();
			break;
			
		case REQUEST_ADD_OFFLINE_VIP_HANDLER:
			// Sends the newest row's name, description and joined image list for the VIP in vipId.
			Thread updateThread =new Thread(){
				public void run() {
					handler.sendEmptyMessage(101);
					String timestamp = StringUtils.createTimestamp();

					Map<String, Object> param = new HashMap<String, Object>();
					param.put("appkey", "YOUR_APP_KEY"); // 应用标识
					param.put("timestamp", timestamp);
					param.put("sign", StringUtils.createSign(timestamp));
					param.put("privilegeid", vipId);
					param.put("clubsid",info.getClubId());
					param.put("descript",des);
					param.put("name",name);
					// The first row's description is also sent as "descript1".
					if(countView==1){
						param.put("descript1",des);
					}
					if(!StringUtils.isEmpty(image)){
						param.put("image", image);
					}
					UploadImage imageUpload = new UploadImage(handler);
					imageUpload.upload(param, RequestConstant.REQUEST_UPDATE_VIP_URL, REQUEST_ADD_OFFLINE_VIP_HANDLER);
				};
			};
			updateThread.start();
			break;
			
			
		case REQUEST_VIP_DETAIL_HANDLER:
			// GET request for the VIP detail with a 1000 ms cache expiry; MyHttpRequestCallBack
			// forwards the reply to handler under REQUEST_VIP_DETAIL_HANDLER.
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addQueryStringParameter("privilegeid", vipId);
			http.send(HttpRequest.HttpMethod.GET,
						RequestConstant.REQUEST_VIP_DETAIL_URL, params,
						new MyHttpRequestCallBack(handler, REQUEST_VIP_DETAIL_HANDLER));
			break;
		
		default:
			break;
		}
	}
	
	
	/**
	 * Success depends on the reply's "code" being "1". Edit mode (frompage 2) shows a message and
	 * closes. A newly created VIP takes its id from data.Rows, tells listeners through the
	 * broadcast, then either closes (next step) or opens the first row and locks the VIP fields.
	 */
	@SuppressWarnings("unchecked")
	private void addVipResultHandle(){
		try {
			// Hides the loading dialog, except in the silent count-update state where none was
			// shown.
			if(frompage!=1||page!=2){
				handler.sendEmptyMessage(102);
			}
            if(addVipResult!=null&&!"".equals(addVipResult)){
            	if("1".equals(addVipResult.get("code"))){
            		if(frompage==2){
            			Tools.showInfo(context, "修改VIP成功！");
            			finish();
            		}else if(page!=2){
            			 Map<String, Object> map=(Map<String, Object>) addVipResult.get("data");
            			 List<Map<String, Object>> rows=(List<Map<String, Object>>) map.get("Rows");
            			 for (int i = 0; i < rows.size(); i++) {
         					Map<String, Object> map1=rows.get(i);
         					// Storing the returned id puts later checkAdd calls into row mode.
         					vipId = StringUtils.toString(map1.get("privilegeid"));
         					Intent intent=new Intent();
         					intent.setAction("cn.melnotec.traindd.add.vip");
         					sendBroadcast(intent);
         					if(btnType==2){
         					   Tools.showInfo(context, "添加体验营成功！");
         						finish();
         					}else{
         						addView(null);
         						etName.setEnabled(false);
         						ivFree.setEnabled(false);
         						etPrice.setEnabled(false);
         						etDes.setEnabled(false);
         						etRemark.setEnabled(false);
         						tvEndDate.setEnabled(false);
         						ivAddPhoto.setEnabled(false);
         					}
         				}
            		}
            	}else{
            		// The failure message is also suppressed for the silent count update.
            		if(frompage!=1||page!=2){
            			Tools.showInfo(context, "添加vip失败！！");
            		}
      
            	}
            }
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	
	}
	
	
	/**
	 * After a successful row upload with the add button, it freezes the newest row's slots. Each
	 * slot is disabled, its delete button hidden and, when empty, hidden too, before the next
	 * empty row is added. With next step, it shows a message and closes.
	 */
	private void updateVipResultHandle(){
		try {
			handler.sendEmptyMessage(102);
            if(updateVipResult!=null&&!"".equals(updateVipResult)){
            	if("1".equals(updateVipResult.get("code"))){
            				if(btnType!=2){
            					// Runs before addView, which replaces listImages and imagepath
            					// with the next row's.
            					for (int i = 0; i < listImages.size(); i++) {
            						listImages.get(i).setEnabled(false);
            						listBtnDels.get(i).setVisibility(View.GONE);
            						if(StringUtils.isEmpty(imagepath[i])){
            							listImages.get(i).setVisibility(View.GONE);
            						}
            					}
            					addView(null);
            				}else{
            					Tools.showInfo(context, "添加现场体验成功！！");
            					finish();
            				}
            	}else{
            			Tools.showInfo(context, "修改VIP失败！！");
            	}
            }
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	
	/**
	 * Fills and locks the VIP fields from the first-level Rows entries. It then rebuilds every
	 * existing experience row read-only from "explainlist", pairing icons with small icons by
	 * position.
	 */
	@SuppressWarnings("unchecked")
	private void vipDetailResultHandle(){
		try {
			if(vipDetailResult!=null&&!"".equals(vipDetailResult)){
				if("1".equals(vipDetailResult.get("code"))){
					  Map<String, Object> map=(Map<String, Object>) vipDetailResult.get("data");
					   List<Map<String, Object>> rows=(List<Map<String, Object>>) map.get("Rows");
					  for (int i = 0; i < rows.size(); i++) {
						  Map<String, Object> map1=rows.get(i);
						  etName.setText(StringUtils.toString(map1.get("name")));
						  etPrice.setText(StringUtils.toString(map1.get("price")));
						  etDes.setText(StringUtils.toString(map1.get("descript")));
						  etRemark.setText(StringUtils.toString(map1.get("content")));
						  tvEndDate.setText(StringUtils.toString(map1.get("endtime")));
						  etVipTime.setText(StringUtils.toString(map1.get("tynum")));
						  String sicon = StringUtils.toString(map1.get("sicon"));
						  String icon = StringUtils.toString(map1.get("icon"));
						  // The small icon is preferred over the full one; with neither, the photo
						  // area stays in the layout but is invisible.
						  if (!StringUtils.isEmpty(sicon)) {
							  llAddPhoto.setVisibility(View.VISIBLE);
							  imageLoader.displayImage(sicon, ivAddPhoto,options2);
						   }else if (!StringUtils.isEmpty(icon)) {
							   llAddPhoto.setVisibility(View.VISIBLE);
							   imageLoader.displayImage(icon, ivAddPhoto, options2);
						   } else {
							   llAddPhoto.setVisibility(View.INVISIBLE);
						   }	
						  etName.setEnabled(false);
						  ivFree.setEnabled(false);
						  etPrice.setEnabled(false);
						  etDes.setEnabled(false);
						  etRemark.setEnabled(false);
						  tvEndDate.setEnabled(false);
						  ivAddPhoto.setEnabled(false);
						  // Each entry's "properties" map holds one row's name, description and
						  // comma-separated icon lists.
						  List<Map<String, Object>> list=(List<Map<String, Object>>) map1.get("explainlist");
						  if(list!=null){
							  for (int j = 0; j < list.size(); j++) {
								Map<String, Object> map2=list.get(j);
								Map<String, Object> map3=(Map<String, Object>) map2.get("properties");
								Offline offline = new Offline();
								offline.setDes(StringUtils.toString(map3.get("descript")));
								offline.setName(StringUtils.toString(map3.get("name")));
								List<String> icons = StringUtils.splitByComma(StringUtils.toString(map3.get("icons")));
								List<String> sicons = StringUtils.splitByComma(StringUtils.toString(map3.get("sicons")));
								if(icons!=null){
									List<Picture> pictures = new ArrayList<Picture>();
									for (int k = 0; k < icons.size(); k++) {
										Picture picture = new Picture();
										picture.setIcon(icons.get(k));
										// A small icon is set only if the sicons list reaches this
										// index, so extra icons keep just the full image.
										if(sicons!=null && sicons.size()>k){
											picture.setSicon(sicons.get(k));
										}
										pictures.add(picture);
									}
									offline.setList(pictures);
								}
								addView(offline);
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
	 * Inflates one experience row, labels it with countView+1 and appends it to llAddVipView.
	 * listImages, listBtnDels, imagepath and image are replaced so they refer to the new row only.
	 * With null the row is editable; with an Offline it shows that row's text and pictures
	 * read-only.
	 */
	private void addView(Offline offline){
		if(listImages!=null){
			listImages.clear();
		}else{
			listImages = new ArrayList<ImageView>();
		}
		if(listBtnDels!=null){
			listBtnDels.clear();
		}else{
			listBtnDels = new ArrayList<Button>();
		}
		// A fresh array gives the new row five empty slots; the previous row's paths were already
		// sent.
		imagepath =null;
		imagepath = new String[5];
		image = "";
		// The row's name and description fields are locals that hide the activity fields of the
		// same names; listEtName and listEtDess keep them.
		View view = LayoutInflater.from(context).inflate(R.layout.view_add_vip_offline_des, null);
		TextView tvOfflineText = (TextView) view.findViewById(R.id.tv_add_vip_offline_text);
		tvOfflineText.setText("现场体验"+(countView+1));
		EditText etName = (EditText) view.findViewById(R.id.et_add_vip_offline_name);
		EditText etDes = (EditText) view.findViewById(R.id.et_add_vip_offline_des);
		etName.setFilters(StringUtils.inputFilter(24, context,"现场体验名称字数限制为3-12字"));
		etDes.setFilters(StringUtils.inputFilter(1600, context, "现场体验描述字数限制为4-800字"));
		LinearLayout llRoot = (LinearLayout) view.findViewById(R.id.ll_imageView);
		ImageView ivAdd1 = (ImageView) view.findViewById(R.id.iv_add_icon1);
		ImageView ivAdd2 = (ImageView) view.findViewById(R.id.iv_add_icon2);
		ImageView ivAdd3 = (ImageView) view.findViewById(R.id.iv_add_icon3);
		ImageView ivAdd4 = (ImageView) view.findViewById(R.id.iv_add_icon4);
		ImageView ivAdd5 = (ImageView) view.findViewById(R.id.iv_add_icon5);
		Button btnDel1 = (Button) view.findViewById(R.id.btn_add_icon_del1);
		Button btnDel2 = (Button) view.findViewById(R.id.btn_add_icon_del2);
		Button btnDel3 = (Button) view.findViewById(R.id.btn_add_icon_del3);
		Button btnDel4 = (Button) view.findViewById(R.id.btn_add_icon_del4);
		Button btnDel5 = (Button) view.findViewById(R.id.btn_add_icon_del5);
		imageType = 1;
		listImages.add(ivAdd1);
		listImages.add(ivAdd2);
		listImages.add(ivAdd3);
		listImages.add(ivAdd4);
		listImages.add(ivAdd5);
		listBtnDels.add(btnDel1);
		listBtnDels.add(btnDel2);
		listBtnDels.add(btnDel3);
		listBtnDels.add(btnDel4);
		listBtnDels.add(btnDel5);
		// k is captured per slot: tapping an image makes slot k the crop target (imageType k+1),
		// and its delete button clears only imagepath[k].
		for (int i = 0; i < listImages.size(); i++) {
			final int k = i;
			listImages.get(k).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					imageType = k+1;
					hiddenKeyBoard();
					showActionSheet();
				}
			});
			listBtnDels.get(k).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 String slotPath = imagepath[k];
					 // Setting "" lets checkAdd skip the slot when joining; the file is deleted
					 // only while delFlag is true.
					 imagepath[k] = "";
					 listImages.get(k).setImageResource(R.drawable.icon_add_vip_photo);
					 listBtnDels.get(k).setVisibility(View.GONE);
					if (!StringUtils.isEmpty(slotPath)) {
						File file = new File(slotPath);
						if (file.exists() && file.isFile() && delFlag) {
							file.delete();
						}
					}
				}
			});
		}
		// New rows start editable; rows loaded from the server are disabled and show the server
		// values.
		if(offline==null){
			etName.setEnabled(true);
			etDes.setEnabled(true);
		}else{
			etDes.setEnabled(false);
			etName.setEnabled(false);
			etName.setText(offline.getName());
			etDes.setText(offline.getDes());
			List<Picture> lists = offline.getList();
			if(lists!=null){
				llRoot.setVisibility(View.VISIBLE);
				// Shows one slot per picture up to five, all disabled. For example, 2 pictures
				// make slots 1 and 2 visible and hide slots 3 to 5. Each slot uses the small icon
				// if present, otherwise the full one.
				if(lists.size()>=5){
					ivAdd1.setVisibility(View.VISIBLE);
					ivAdd2.setVisibility(View.VISIBLE);
					ivAdd3.setVisibility(View.VISIBLE);
					ivAdd4.setVisibility(View.VISIBLE);
					ivAdd5.setVisibility(View.VISIBLE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
					if(StringUtils.isEmpty(lists.get(0).getSicon())){
						imageLoader.displayImage(lists.get(0).getIcon(), ivAdd1, options2);
					}else{
						imageLoader.displayImage(lists.get(0).getSicon(), ivAdd1, options2);
					}
					if(StringUtils.isEmpty(lists.get(1).getSicon())){
						imageLoader.displayImage(lists.get(1).getIcon(), ivAdd2, options2);
					}else{
						imageLoader.displayImage(lists.get(1).getSicon(), ivAdd2, options2);
					}
					if(StringUtils.isEmpty(lists.get(2).getSicon())){
						imageLoader.displayImage(lists.get(2).getIcon(), ivAdd3, options2);
					}else{
						imageLoader.displayImage(lists.get(2).getSicon(), ivAdd3, options2);
					}
					if(StringUtils.isEmpty(lists.get(3).getSicon())){
						imageLoader.displayImage(lists.get(3).getIcon(), ivAdd4, options2);
					}else{
						imageLoader.displayImage(lists.get(3).getSicon(), ivAdd4, options2);
					}
					if(StringUtils.isEmpty(lists.get(4).getSicon())){
						imageLoader.displayImage(lists.get(4).getIcon(), ivAdd5, options2);
					}else{
						imageLoader.displayImage(lists.get(4).getSicon(), ivAdd5, options2);
					}
				}else if(lists.size()==4){
					ivAdd1.setVisibility(View.VISIBLE);
					ivAdd2.setVisibility(View.VISIBLE);
					ivAdd3.setVisibility(View.VISIBLE);
					ivAdd4.setVisibility(View.VISIBLE);
					ivAdd5.setVisibility(View.GONE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
					if(StringUtils.isEmpty(lists.get(0).getSicon())){
						imageLoader.displayImage(lists.get(0).getIcon(), ivAdd1, options2);
					}else{
						imageLoader.displayImage(lists.get(0).getSicon(), ivAdd1, options2);
					}
					if(StringUtils.isEmpty(lists.get(1).getSicon())){
						imageLoader.displayImage(lists.get(1).getIcon(), ivAdd2, options2);
					}else{
						imageLoader.displayImage(lists.get(1).getSicon(), ivAdd2, options2);
					}
					if(StringUtils.isEmpty(lists.get(2).getSicon())){
						imageLoader.displayImage(lists.get(2).getIcon(), ivAdd3, options2);
					}else{
						imageLoader.displayImage(lists.get(2).getSicon(), ivAdd3, options2);
					}
					if(StringUtils.isEmpty(lists.get(3).getSicon())){
						imageLoader.displayImage(lists.get(3).getIcon(), ivAdd4, options2);
					}else{
						imageLoader.displayImage(lists.get(3).getSicon(), ivAdd4, options2);
					}
				}else if(lists.size()==3){
					ivAdd1.setVisibility(View.VISIBLE);
					ivAdd2.setVisibility(View.VISIBLE);
					ivAdd3.setVisibility(View.VISIBLE);
					ivAdd4.setVisibility(View.GONE);
					ivAdd5.setVisibility(View.GONE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
					if(StringUtils.isEmpty(lists.get(0).getSicon())){
						imageLoader.displayImage(lists.get(0).getIcon(), ivAdd1, options2);
					}else{
						imageLoader.displayImage(lists.get(0).getSicon(), ivAdd1, options2);
					}
					if(StringUtils.isEmpty(lists.get(1).getSicon())){
						imageLoader.displayImage(lists.get(1).getIcon(), ivAdd2, options2);
					}else{
						imageLoader.displayImage(lists.get(1).getSicon(), ivAdd2, options2);
					}
					if(StringUtils.isEmpty(lists.get(2).getSicon())){
						imageLoader.displayImage(lists.get(2).getIcon(), ivAdd3, options2);
					}else{
						imageLoader.displayImage(lists.get(2).getSicon(), ivAdd3, options2);
					}
				}else if(lists.size()==2){
					ivAdd1.setVisibility(View.VISIBLE);
					ivAdd2.setVisibility(View.VISIBLE);
					ivAdd3.setVisibility(View.GONE);
					ivAdd4.setVisibility(View.GONE);
					ivAdd5.setVisibility(View.GONE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
					if(StringUtils.isEmpty(lists.get(0).getSicon())){
						imageLoader.displayImage(lists.get(0).getIcon(), ivAdd1, options2);
					}else{
						imageLoader.displayImage(lists.get(0).getSicon(), ivAdd1, options2);
					}
					if(StringUtils.isEmpty(lists.get(1).getSicon())){
						imageLoader.displayImage(lists.get(1).getIcon(), ivAdd2, options2);
					}else{
						imageLoader.displayImage(lists.get(1).getSicon(), ivAdd2, options2);
					}
				}else if(lists.size()==1){
					ivAdd1.setVisibility(View.VISIBLE);
					ivAdd2.setVisibility(View.GONE);
					ivAdd3.setVisibility(View.GONE);
					ivAdd4.setVisibility(View.GONE);
					ivAdd5.setVisibility(View.GONE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
					if(StringUtils.isEmpty(lists.get(0).getSicon())){
						imageLoader.displayImage(lists.get(0).getIcon(), ivAdd1, options2);
					}else{
						imageLoader.displayImage(lists.get(0).getSicon(), ivAdd1, options2);
					}
				}else{
					// An empty picture list hides the whole image area, as does a null list.
					llRoot.setVisibility(View.GONE);
					ivAdd1.setVisibility(View.GONE);
					ivAdd2.setVisibility(View.GONE);
					ivAdd3.setVisibility(View.GONE);
					ivAdd4.setVisibility(View.GONE);
					ivAdd5.setVisibility(View.GONE);
					ivAdd1.setEnabled(false);
					ivAdd2.setEnabled(false);
					ivAdd3.setEnabled(false);
					ivAdd4.setEnabled(false);
					ivAdd5.setEnabled(false);
				}
			}else{
				llRoot.setVisibility(View.GONE);
			}
		}	
		// Registered after all setup so that index countView-1 in checkAdd refers to this row once
		// countView is increased.
		listEtDess.add(etDes);
		listEtName.add(etName);
		llAddVipView.addView(view);
		countView  = countView+1;
	}
	
	/**
	 * The theme is set before the sheet is built, which then uses ActionSheetStyleIOS7. Index 0
	 * picks from the gallery and index 1 takes a photo; both results return through
	 * onActivityResult.
	 */
	private void showActionSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1:
							// The camera writes the full image to this file, which
							// onActivityResult then passes to the crop screen.
							cameraPath = FileManager
									.getImagePath(context);
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra("orientation", 0);
							Uri outputUri = Uri.fromFile(new File(cameraPath));
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									outputUri);
							startActivityForResult(cameraIntent,
									FLAG_REQ_CAMERA);
							
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();
	}

		/**
		 * Camera and gallery results both lead to CropImageActivity; the crop result is then
		 * routed by imageType. A non-OK result at any step ends the chain without changes.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			try {
				if (requestCode == FLAG_REQ_CAMERA
						&& resultCode == Activity.RESULT_OK) {
					Intent intent = new Intent(this,
							CropImageActivity.class);
					intent.putExtra("maintainAspectRatio", false);
					intent.putExtra("path", cameraPath);
					startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
				} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
						&& resultCode == Activity.RESULT_OK) {
					String sdpath = "";
					if (data != null) {
						// After any gallery pick, delFlag stays false and the delete buttons no
						// longer remove their files.
						delFlag = false;
						Uri photoUri = data.getData();
						// A content URI (with authority) is resolved to a file path through
						// MediaStore.Images.Media.DATA; otherwise the URI's own path is used.
						String authority = photoUri.getAuthority();
						if (!TextUtils.isEmpty(authority)) {
							Cursor cursor = context.getContentResolver().query(
									photoUri, new String[] { MediaStore.Images.Media.DATA },
									null, null, null);
							// Stops without cropping when the provider returns no cursor.
							if (null == cursor) {
								Tools.showInfo(context,
										R.string.no_find_image);
								return;
							}
							cursor.moveToFirst();
							sdpath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							cursor.close();
						} else {
							sdpath = photoUri.getPath();

						}
					}
					Intent intent = new Intent(this,
							CropImageActivity.class);
					intent.putExtra("maintainAspectRatio", false);
					intent.putExtra("path", sdpath);
					startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);

				} else if (requestCode == FLAG_REQ_CUT_IMAGE
						&& resultCode == Activity.RESULT_OK) {
					// If the crop returns no path, the previous value of path is shown and stored.
					if (data.getStringExtra("path") != null) {
						path = data.getStringExtra("path");
					}
					// Slots 1 to 4 also reveal the next slot, so images are added left to right.
					// For example, a crop with imageType 2 fills index 1 and shows index 2.
					if(imageType==5){
						imageLoader.displayImage("file:///" + path, listImages.get(4), options2);
						listBtnDels.get(4).setVisibility(View.VISIBLE);
						imagepath[4]= path;
					}else if(imageType==4){
						imageLoader.displayImage("file:///" + path, listImages.get(3), options2);
						listBtnDels.get(3).setVisibility(View.VISIBLE);
						imagepath[3]= path;
						listImages.get(4).setVisibility(View.VISIBLE);
					}else if(imageType==3){
						imageLoader.displayImage("file:///" + path, listImages.get(2), options2);
						listBtnDels.get(2).setVisibility(View.VISIBLE);
						imagepath[2]= path;
						listImages.get(3).setVisibility(View.VISIBLE);
					}else if(imageType==2){
						imageLoader.displayImage("file:///" + path, listImages.get(1), options2);
						listBtnDels.get(1).setVisibility(View.VISIBLE);
						imagepath[1]= path;
						listImages.get(2).setVisibility(View.VISIBLE);
					}else if(imageType==1){
						imageLoader.displayImage("file:///" + path, listImages.get(0), options2);
						listBtnDels.get(0).setVisibility(View.VISIBLE);
						imagepath[0]= path;
						listImages.get(1).setVisibility(View.VISIBLE);
					}else if(imageType==0){
						// Only the main photo uses path directly; the slots also copy it into
						// imagepath.
						imageLoader.displayImage("file:///" + path, ivAddPhoto, options2);
						btnDelPhoto.setVisibility(View.VISIBLE);					
					}
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
		
		/**
		 * 结束日期
		 */
		private DatePickerDialog.OnDateSetListener starttimeSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				try {
					// Month is zero-based and gets one added; both parts are zero-padded. For
					// example, monthOfYear 2 and dayOfMonth 7 give "-03-07".
					endData = new StringBuilder().append(year).append("-")
							.append((monthOfYear + 1) < 10 ? "0" + (monthOfYear +1) : (monthOfYear +1)).append("-")
							.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth).toString();
						if (endData != null && !"".equals(endData)) {
							// The value from StringUtils.getDay, parsed as an int, compares today
							// with the picked date; zero or less rejects the pick.
							int time = Integer.parseInt(StringUtils.getDay(currentDate, endData, "yyyy-MM-dd"));
							if(time<=0){
								Tools.showInfo(context, R.string.add_vip_endtate_small);
								// A rejected pick restores endData to the date last shown in
								// tvEndDate.
								endData = tvEndDate.getText().toString();
							}else{
								tvEndDate.setText(endData);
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
	 * Asks for confirmation because the data cannot be changed afterwards. Confirm sends the add
	 * request when there is no vipId yet, the count update for edit mode with next step, and the
	 * row request otherwise.
	 */
	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示")
				.setMessage("请确认以上内容是否准确，点击确定后不可更改内容？")
				.setCancelable(false)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int id) {
										if (StringUtils.isEmpty(vipId)) {
											loadData(REQUEST_ADD_VIP_HANDLER);
										}else{
											// In edit mode with the add-row button, confirm sends
											// no request.
											if(frompage==2&&btnType==1){

											}else if(frompage==2&&btnType==2){
												loadData(REQUEST_ADD_VIP_HANDLER);
											}else{
												loadData(REQUEST_ADD_OFFLINE_VIP_HANDLER);
											}
										}
									}
								}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// When a row upload is cancelled, image is cleared so the
										// next checkAdd rebuilds it from imagepath instead of
										// appending to the old string.
										if (!StringUtils.isEmpty(vipId)) {
											if((frompage==2&&btnType==1)||(frompage==2&&btnType==2)){
					
											}else{
												image="";
											}
										}
										dialog.cancel();
									}
								});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Created with the activity on the main thread, so result methods and dialog changes run there
	 * even when the upload threads post the messages. Request flags carry the parsed reply in
	 * msg.obj; 101 and 102 show and hide the loading dialog.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_ADD_VIP_HANDLER:
					// The reply is stored in a field before the result method runs, because that
					// method reads the field rather than taking a parameter.
					addVipResult = (Map<String, Object>) msg.obj;
					if (addVipResult != null) {
						LogUtil.i(TAG,"addVipResult" + addVipResult.toString());
					}
					addVipResultHandle();
					break;
					
				case REQUEST_ADD_OFFLINE_VIP_HANDLER:
					updateVipResult = (Map<String, Object>) msg.obj;
					if (updateVipResult != null) {
						LogUtil.i(TAG,"updateVipResult" + updateVipResult.toString());
					}
					updateVipResultHandle();
					break;
				
				case REQUEST_VIP_DETAIL_HANDLER:
					vipDetailResult = (Map<String, Object>) msg.obj;
					if (vipDetailResult != null) {
						LogUtil.i(TAG,"vipDetailResult" + vipDetailResult.toString());
					}
					vipDetailResultHandle();
					break;
					
				// 显示加载框
				case 101:
					// The isShowing checks make repeated show or hide messages harmless.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
					
				// 关闭加载框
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
}
