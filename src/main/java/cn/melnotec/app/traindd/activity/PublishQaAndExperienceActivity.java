/*
 * Lets a user compose a post (a question-and-answer entry, a peer-circle post or a topic) with a
 * title, body text, an optional category and up to eight cropped images, then sends it to the
 * server. setData reads the launch Bundle "initValues" into frompage, type and the category fields
 * and restores any saved draft, and addListeners wires the buttons. Image slots run through an
 * action sheet, then the gallery or camera, then CropImageActivity, and onActivityResult stores
 * each crop path in imagepath. Publishing checks the input, joins the image paths and calls
 * loadData, whose worker thread uploads a parameter map; the handler then passes the reply to
 * publishResultHandle on the main thread.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.EditChangedListener;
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
import java.util.List;
import java.util.Map;

public class PublishQaAndExperienceActivity extends BaseBackActivity  {
	@ViewInject(R.id.tv_title)				private MarqueeView  tvTitle;
	@ViewInject(R.id.btn_left)				private Button 		 btnLeft;
	@ViewInject(R.id.btn_save)				private Button 		 btnSave;
	@ViewInject(R.id.btn_right)				private Button 		 btnRight;
	@ViewInject(R.id.et_publish_title)		private EditText 	 etPublishTitle;// 标题输入框
	@ViewInject(R.id.et_publish_content)	private EditText 	 etContent;// 内容输入框
	@ViewInject(R.id.btn_commit)			private Button 		 btnCommit;// 提交按钮
	@ViewInject(R.id.iv_publish_icon)		private ImageView 	 ivPublishIcon1;
	@ViewInject(R.id.iv_publish_icon1)		private ImageView 	 ivPublishIcon2;
	@ViewInject(R.id.iv_publish_icon2)		private ImageView 	 ivPublishIcon3;
	@ViewInject(R.id.iv_publish_icon3)		private ImageView 	 ivPublishIcon4;
	@ViewInject(R.id.iv_publish_icon5)		private ImageView 	 ivPublishIcon5;
	@ViewInject(R.id.iv_publish_icon6)		private ImageView 	 ivPublishIcon6;
	@ViewInject(R.id.iv_publish_icon7)		private ImageView 	 ivPublishIcon7;
	@ViewInject(R.id.iv_publish_icon8)		private ImageView 	 ivPublishIcon8;
	@ViewInject(R.id.btn_public_icon_del)	private Button 		 btnPublishIconDel1;
	@ViewInject(R.id.btn_public_icon_del1)	private Button 		 btnPublishIconDel2;
	@ViewInject(R.id.btn_public_icon_del2)	private Button 		 btnPublishIconDel3;
	@ViewInject(R.id.btn_public_icon_del3)	private Button 		 btnPublishIconDel4;
	@ViewInject(R.id.btn_public_icon_del5)	private Button 		 btnPublishIconDel5;
	@ViewInject(R.id.btn_public_icon_del6)	private Button 		 btnPublishIconDel6;
	@ViewInject(R.id.btn_public_icon_del7)	private Button 		 btnPublishIconDel7;
	@ViewInject(R.id.btn_public_icon_del8)	private Button 		 btnPublishIconDel8;
	@ViewInject(R.id.ll_more_icon)			private LinearLayout llMore;
	@ViewInject(R.id.tv_add_Category)		private TextView     tvAddCategory;
	@ViewInject(R.id.rl_icon1)              private RelativeLayout rl1;
	@ViewInject(R.id.rl_icon2)              private RelativeLayout rl2;
	@ViewInject(R.id.rl_icon3)              private RelativeLayout rl3;
	@ViewInject(R.id.rl_icon4)              private RelativeLayout rl4;
	@ViewInject(R.id.rl_icon5)              private RelativeLayout rl5;
	@ViewInject(R.id.rl_icon6)              private RelativeLayout rl6;
	@ViewInject(R.id.rl_icon7)              private RelativeLayout rl7;
	@ViewInject(R.id.rl_icon8)              private RelativeLayout rl8;
	@ViewInject(R.id.categoryOneNameTV)	    private TextView 	   categoryOneNameTV;//一级类型名称
	@ViewInject(R.id.categoryTwoNameTV)	    private TextView 	   categoryTwoNameTV;//二级类型名称
	@ViewInject(R.id.categoryThereNameTV)   private TextView 	   categoryThereNameTV;//三级类型名称
	
	private static final String TAG = "PublishQaAndExperienceActivity";
	private CommonBiz commonBiz;
	private DialogLoad progressDialog;
	private DisplayImageOptions options;
	/**
	 * Set true when a publish attempt starts and reset to false on each failed check and in
	 * publishResultHandle, so further taps do nothing while an upload is pending.
	 */
	private boolean operateLimitFlag = false;// 防止重复提交 (false:否,true:是)
	/***标题*/
	private String publishName;
	/***内容*/
	private String publishContent;
	private String raidersid;
	/**
	 * Drives the screen title, the checks in the publish listener and the data_type/form_type
	 * values that loadData sends; 0, the default when the Bundle has no "frompage", is the topic
	 * case that requires content and a category.
	 */
	private int frompage;  //1、2 问答 3 同龄圈 其他 话题
	private int type;
	/**
	 * Used as msg.what both by UploadImage when it posts the server reply and by the handler
	 * switch that picks that reply out.
	 */
	public static final int REQUEST_PUBLISH_EXPERIENCE_RESULT_HANDLE = 10;
	private final static int FLAG_REQ_CHOOSE_IMAGE = 1;
	private final static int FLAG_REQ_CAMERA = 2;
	private final static int FLAG_REQ_CUT_IMAGE = 3;
	/**
	 * Output file for the camera capture; it is set in showActionSheet and read back in
	 * onActivityResult when FLAG_REQ_CAMERA returns, to hand to the cropper.
	 */
	private String cameraPath;  //拍照地址
	/**
	 * Slot i holds the crop path for image slot i+1, so imageType N writes index N-1; unfilled
	 * entries start as null and deleted ones become "".
	 */
	private String[] imagepath = new String[8];  //图片地址集合
	/**服务器返回的参数*/
	private Map<String, Object> publisResult;
	private Bundle bundle;
	private int pposition = -1;
	private List<CommonSelect> pSortList;
	private ListView lvPsort;
	private String pSort;
	private SelectSortListViewAdapter pSortAdapter;
	private String pcode;
	private PopupWindow sortPopupWindow;
	private String image = "";
	private String path;
	/**
	 * Chosen by the image click listeners before the action sheet opens, and read later when the
	 * crop result arrives to decide which slot receives the image.
	 */
	private int imageType =1;//1默认图片 2图片2 3图片3 4图片4 5图片5 6图片6 7图片7 8图片8
	private String ccode;
	private boolean isOnclick = false;
	private String isanony = "0";//是否匿名
	/**
	 * Starts true and is only ever set to false, in the gallery branch of onActivityResult; after
	 * any gallery pick, the delete buttons stop removing files from disk for the rest of this
	 * activity.
	 */
	private boolean delFlag = true;//是否删除照片
	/**
	 * Wraps the add-image drawable id in the image loader's drawable scheme, so displayImage can
	 * put a cleared slot back to its placeholder.
	 */
	private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_addpublishcomment));// 图片默认加载背景
	private String categoryccode;
	private String categorycname;
	private String categoryChildCode;
	private String categorypcode;
	private String categorynames;
	private String birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_publish_qaandexperience);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/***
	 * 设置控件的内容
	 */
	@Override
	protected void setData() {
		// This local Bundle shadows the field of the same name; the field is assigned from the
		// same extra further down.
		Bundle bundle = this.getIntent().getBundleExtra("initValues");
		if ( null != bundle && bundle.containsKey("frompage")){
			frompage = bundle.getInt("frompage");
		}
		if (null != bundle && bundle.containsKey("type")) {
			type = bundle.getInt("type");
		}
		// A type of 2 forces the question-and-answer path, overriding any frompage passed in.
		if (type == 2) { // 提问：和问答一样发布
			frompage = 1;
		}
		progressDialog = new DialogLoad(context);
		etPublishTitle.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(0);
		btnRight.setText("发布");
		if (frompage == 1 || frompage == 2) { //回答
			tvTitle.setText("发布问答");
			tvAddCategory.setVisibility(View.GONE);
		} else if (frompage == 3) { //同龄圈
			tvTitle.setText("同龄圈");
			tvAddCategory.setVisibility(View.GONE);
		}else {
			tvTitle.setText("发布话题");
		}
		//标题
		etPublishTitle.setHint("标题  4-24个字");
		//内容
		etContent.setHint("请输入内容 10-800字");
		//输入框字数控制
		etPublishTitle.addTextChangedListener(new EditChangedListener(context, etPublishTitle, 24));
		etContent.addTextChangedListener(new EditChangedListener(context, etContent, 800));
		//标题
		if (!StringUtils.isEmpty(biz.getTopicTitle())) {
			etPublishTitle.setText(biz.getTopicTitle());
		}
		//内容
		if (!StringUtils.isEmpty(biz.getTopicText())) {
			etContent.setText(biz.getTopicText());
		}

		commonBiz = new CommonBiz(this);
		bundle = this.getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("categorycname")) {
				categorycname = bundle.getString("categorycname");
			}
			if (bundle.containsKey("categoryccode")) {
				categoryccode = bundle.getString("categoryccode");
			}
			if (bundle.containsKey("birthday")) {
				birthday = bundle.getString("birthday");
			}
			if (bundle.containsKey("raidersid")) {
				raidersid = bundle.getString("raidersid");
			}
		}
		// This runs after the frompage block, so when categoryccode is "10", "11" or "12" it makes
		// the category picker visible again even where frompage hid it.
		if (!StringUtils.isEmpty(categoryccode)) { //有code
			if ("10".equals(categoryccode) || "11".equals(categoryccode) || "12".equals(categoryccode)) { //能手动选择三级树的
				tvAddCategory.setVisibility(View.VISIBLE);
				categoryOneNameTV.setVisibility(View.GONE);
			}else { //直接跳转带categorycname
				categoryOneNameTV.setVisibility(View.VISIBLE);
				categoryOneNameTV.setText(categorycname);
				// A fixed category comes from the caller, so the parent code and names are looked
				// up through commonBiz here instead of being returned by the picker screen.
				categorypcode = commonBiz.getPcode(categoryccode);
				categorynames = commonBiz.getPname(categorypcode);
				tvAddCategory.setClickable(false);
				tvAddCategory.setEnabled(false);
			}
		}
		
		if (bundle != null) {
			LogUtil.i(TAG, bundle.toString());
		}
		//获取控件宽度
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Four slots share one row: for example, with widthPixels 1080 and dip2px returning 120
		// for 40dp, each slot is (1080 - 120) / 4 = 240 pixels square.
		int width = (metric.widthPixels - DensityUtil.dip2px(context, 40.0F))/4;
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_addpublishcomment)        // 设置图片下载期间显示的图片 
    	.showImageForEmptyUri(R.drawable.icon_addpublishcomment)      // 设置图片Uri为空或是错误的时候显示的图片   
		.showImageOnFail(R.drawable.icon_addpublishcomment)           // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)                                          // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)                                            // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)                                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
		// One LayoutParams object is shared by all eight slot containers, so all of them get
		// identical size and margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.topMargin = DensityUtil.dip2px(context, 5.0F) ;
		params.bottomMargin = 0;
		params.leftMargin = DensityUtil.dip2px(context, 2.0F);
		params.rightMargin = DensityUtil.dip2px(context, 2.0F);
		rl1.setLayoutParams(params);
		rl2.setLayoutParams(params);
		rl3.setLayoutParams(params);
		rl4.setLayoutParams(params);
		rl5.setLayoutParams(params);
		rl6.setLayoutParams(params);
		rl7.setLayoutParams(params);
		rl8.setLayoutParams(params);
		
	}
	
	/***
	 * 添加控件事件监听
	 */
	@Override
	protected void addListeners() {
		//草稿
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks whether to save the current text as a draft before leaving.
				createAlterDialog();
			}
		});
		//取消
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving a draft; any draft stored earlier in biz stays as it was.
				finish();
			}
		});
		//选择分类
		tvAddCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The empty Bundle carries no preselection; the chosen category comes back in
				// onActivityResult under request code 4097.
				enterPageForResult(SelectCategoryTopicActivity.class, bundle, 4097);
			}
		});
		//发布按钮
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard is set before validation, so every early exit must reset it, or
				// publishing would stay blocked until the activity is recreated.
				if(!operateLimitFlag){
					operateLimitFlag = true;
					publishContent = etContent.getText().toString();
					publishName = etPublishTitle.getText().toString();
					if(StringUtils.isEmpty(publishName)) {
						Tools.showInfo(context, "标题不能为空");
						operateLimitFlag = false;
					}else if (publishName.length()<4) {
						Tools.showInfo(context, "标题长度为4-20");
						operateLimitFlag = false;
					}else {
						// Content checks apply only to topics (frompage 0); other post kinds may
						// be sent with empty or short content.
						if (frompage == 0) {
							if (StringUtils.isEmpty(publishContent)) {
								Tools.showInfo(context, "内容不能为空");
								operateLimitFlag = false;
								return;
							}else if(publishContent.length()<10){
								LogUtil.i(TAG, "publishContent------"+publishContent);
								Tools.showInfo(context, "内容长度为10-500");
								operateLimitFlag = false;
								return;
							}
						}
						// 每次提交重新拼接图片地址
						image = "";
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
						// Topics need a category and peer-circle posts need at least one image;
						// only when both conditions pass does the upload start.
						if (frompage == 0 && StringUtils.isEmpty(categorycname)) {
							Tools.showInfo(context,R.string.topic_no_add_category);
							operateLimitFlag = false;
						}else if (frompage == 3 && StringUtils.isEmpty(image)) {
							Tools.showInfo(context,"图片不能为空");
							operateLimitFlag = false;
						}else {
							loadData();
						}
					}
					
				}
			}
		});
		// 相册1
		ivPublishIcon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each image listener records its slot number and hides the keyboard before
				// opening the action sheet.
				imageType = 1;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册2
		ivPublishIcon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 2;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册3
		ivPublishIcon3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 3;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册4
		ivPublishIcon4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 4;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册5
		ivPublishIcon5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 5;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册6
		ivPublishIcon6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 6;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册7
		ivPublishIcon7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 7;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		// 相册8
		ivPublishIcon8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageType = 8;
				hiddenKeyBoard();
				showActionSheet();
			}
		});
		//删除第一张照片
		btnPublishIconDel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is read before the slot is cleared so the file can still be found and
				// deleted afterwards.
				String slotPath = imagepath[0];
				imagepath[0] = "";
				// Resetting the view to the placeholder and hiding the delete button puts the slot
				// back in its empty state; later slots that were revealed stay visible.
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1, options);
				btnPublishIconDel1.setVisibility(View.GONE);
				// slotPath is the crop output that this slot held before it was cleared.
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第二张照片
		btnPublishIconDel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[1];
				imagepath[1] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2, options);
				btnPublishIconDel2.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		// 删除第三张照片
		btnPublishIconDel3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[2];
				imagepath[2] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3, options);
				btnPublishIconDel3.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第四张照片
		btnPublishIconDel4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[3];
				imagepath[3] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon4, options);
				btnPublishIconDel4.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第五张照片
		btnPublishIconDel5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[4];
				imagepath[4] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon5, options);
				btnPublishIconDel5.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第六张照片
		btnPublishIconDel6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[5];
				imagepath[5] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon6, options);
				btnPublishIconDel6.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第七张照片
		btnPublishIconDel7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[6];
				imagepath[6] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon7, options);
				btnPublishIconDel7.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
		//删除第八张照片
		btnPublishIconDel8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String slotPath = imagepath[7];
				imagepath[7] = "";
				imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon8, options);
				btnPublishIconDel8.setVisibility(View.GONE);
				if(slotPath != null){
					final File file = new File(slotPath);
					if(file.exists() && file.isFile() && delFlag)
						file.delete();
				}
			}
		});
	}
	/***描述：弹出草稿对话框
	 */
	protected void createAlterDialog() {
		// Shows a two-button dialog whose confirm button stores the trimmed title and content in
		// biz as a draft and closes the screen, while cancel only dismisses the dialog.
		final android.app.AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// The custom layout is set on the window after show(), replacing the default alert content
		// with the exit dialog views looked up below.
		window.setContentView(R.layout.exitdialog);
		TextView view = (TextView) window.findViewById(R.id.tv_exit_title);
		TextView tv_exit_message = (TextView) window.findViewById(R.id.tv_exit_message);
		tv_exit_message.setText("是否保存草稿");
		Button  btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				publishName = etPublishTitle.getText().toString().trim();
				// Content is trimmed and passed through StringUtils.trimEnter before saving; the
				// title is only trimmed.
				publishContent = StringUtils.trimEnter(etContent.getText().toString().trim());
				biz.setTopicTitle(publishName);
				biz.setTopicText(publishContent);
				LogUtil.i(TAG, "publishName:"+publishName);
				LogUtil.i(TAG, "publishContent:"+publishContent);
				finish();
			}
		});
		Button  btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Message 101 shows the progress dialog on the main thread before the network work starts.
		handler.sendEmptyMessage(101);
		// The request runs on a new thread because UploadImage.upload is called directly here, and
		// its reply comes back through the handler with what = 10.
		Thread imageUpload = new Thread(){
			@Override
			public void run() {
				String timestamp = StringUtils.createTimestamp();
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("appkey", "YOUR_APP_KEY");
				param.put("timestamp", timestamp);
				// Each request carries a fresh timestamp and a signature built from that same
				// timestamp.
				param.put("sign", StringUtils.createSign(timestamp));
				// Only frompage 1, 2 and 3 set data_type and form_type; a topic (frompage 0) sends
				// neither. Case 1 takes birthday from the launch Bundle, while cases 2 and 3 take
				// it from biz.
				if (frompage == 1) {	
					param.put("data_type", "1");
					param.put("form_type", "1");
					param.put("birthday", birthday);
					param.put("sex", biz.getGrowSex());
				}
				if (frompage == 2) {
					param.put("data_type", "1");
					param.put("form_type", "2");
					param.put("fromapp", "1");
					param.put("sex", biz.getGrowSex());
					param.put("birthday", biz.getGrowBirthday());
					param.put("targetid", raidersid);
				}
				if (frompage == 3) {
					param.put("data_type", "2");
					param.put("form_type", "1");
					param.put("birthday", biz.getGrowBirthday());
					param.put("sex", biz.getGrowSex());
					param.put("fromapp", "1");
				}
				// An empty user code is sent as "0" instead of being left out.
				if (StringUtils.isEmpty(biz.getUcode())) {
					param.put("ucode",  "0");
				}else {
					param.put("ucode",  biz.getUcode());
				}
				if (!StringUtils.isEmpty(biz.getTopicGuest())) {
					param.put("isjb",  biz.getTopicGuest());
				}
				// The optional fields below are added only when non-empty, so a missing category
				// or empty content is left out of the request, not sent blank.
				if (!StringUtils.isEmpty(categorypcode)) {
					param.put("categorypcode",  categorypcode);
				}
				if (!StringUtils.isEmpty(categorynames)) {
					param.put("categorynames",  categorynames);
				}
				if (!StringUtils.isEmpty(categorycname)) {
					param.put("categorycname",  categorycname);
				}
				if (!StringUtils.isEmpty(categoryccode)) {
					param.put("categoryccode",  categoryccode);
				}
				if (!StringUtils.isEmpty(publishName)) {
					param.put("title",  publishName);
				}
				if (!StringUtils.isEmpty(publishContent)) {
					param.put("content",  publishContent);
				}
				if (!StringUtils.isEmpty(image)) {
					param.put("image",  image);
				}
				UploadImage imageUpload = new UploadImage(handler);
				imageUpload.upload(param, RequestConstant.REQUEST_ADD_RAIDERS_URL, REQUEST_PUBLISH_EXPERIENCE_RESULT_HANDLE);
			}
		};
		imageUpload.start();
	}

	/**
	 * Handler:跨线程通信
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_PUBLISH_EXPERIENCE_RESULT_HANDLE:// 问答和话题信息提交后的返回
					// The reply is expected to be the parsed response map; a null map is still
					// passed on so publishResultHandle can show the network error.
					publisResult = (Map<String, Object>) msg.obj;
					if (publisResult != null) {
						LogUtil.i(TAG, publisResult.toString());
					}
					publishResultHandle();
					break;
				// 101 and 102 are internal codes that show and dismiss the progress dialog;
				// showing is skipped if it is already up, and dismissing if it is not.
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
		};
	};

	/***
	 * 描述：问题提交后的返回的结果处理
	 * **/
	private void publishResultHandle() {
		// Dismisses the progress dialog, re-enables publishing and clears the joined image string
		// before looking at the reply.
		try {
			handler.sendEmptyMessage(102);
			operateLimitFlag = false;
			image="";
			if (null != publisResult && !"".equals(publisResult)) {
				// A code of "1" means success: the stored draft is cleared, result code 4099 is
				// set for the calling screen, and the activity closes.
				if ("1".equals(publisResult.get("code"))) {
					Tools.showInfo(this, "提交成功");
					// 清除缓存
					biz.setTopicTitle("");
					biz.setTopicText("");
					setResult(4099);
					finish();
				} else {
					String msg = String.valueOf(publisResult.get("data"));
					if ("201".equals(msg)) {
					} else if ("202".equals(msg)) {
					} else if ("107".equals(msg)) {
					}
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 描述：显示弹出框
	 * 
	 * @param popupWindow
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		// Shows the popup just below the left button with the popup animation, and only when it is
		// not already showing.
		try {
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindow.update();
				popupWindow.showAsDropDown(btnLeft, 0, 0);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 描述：关闭弹出框
	 * 
	 * @param popupWindow
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		// Dismisses the popup only when it is showing; a null popup is ignored.
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Category picker result: the four category fields are replaced by whatever the picker
			// returned, including null for missing keys.
			if(requestCode == 4097 && data!= null){
				Bundle initValues = data.getBundleExtra("initValues");
				categorypcode = initValues.getString("categorypcode");
				categorynames = initValues.getString("categorynames");
				categorycname = initValues.getString("categorycname");
				categoryccode = initValues.getString("categoryccode");
				if (categorycname!=null) {
					// The comma-separated names fill one label per level: for example, "A,B" shows
					// two labels and hides the third, while a string with more than three parts
					// leaves the labels unchanged.
					String[] categoryNames = categorycname.split(",");
					if (categoryNames.length == 3) {
						categoryOneNameTV.setVisibility(View.VISIBLE);
						categoryTwoNameTV.setVisibility(View.VISIBLE);
						categoryThereNameTV.setVisibility(View.VISIBLE);
						categoryOneNameTV.setText(categoryNames[0]);
						categoryTwoNameTV.setText(categoryNames[1]);
						categoryThereNameTV.setText(categoryNames[2]);
					}else if (categoryNames.length == 2) {
						categoryOneNameTV.setVisibility(View.VISIBLE);
						categoryTwoNameTV.setVisibility(View.VISIBLE);
						categoryThereNameTV.setVisibility(View.GONE);
						categoryOneNameTV.setText(categoryNames[0]);
						categoryTwoNameTV.setText(categoryNames[1]);
					}else if (categoryNames.length == 1) {
						categoryOneNameTV.setVisibility(View.VISIBLE);
						categoryTwoNameTV.setVisibility(View.GONE);
						categoryThereNameTV.setVisibility(View.GONE);
						categoryOneNameTV.setText(categoryNames[0]);
					}
				}
				
			}
			// A finished camera capture goes straight into the cropper, using the file path chosen
			// when the camera was launched.
			if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
					&& resultCode == RESULT_OK) {
				String sdpath = "";
				if (data != null) { // intent参数不为null
					// After any gallery pick, delete buttons no longer remove files for the rest
					// of this screen.
					delFlag = false;
					Uri uri = data.getData();
					// A content URI with an authority is resolved to a file path through the media
					// store DATA column; otherwise the URI's own path is used. A null cursor stops
					// the flow with a message.
					if (!TextUtils.isEmpty(uri.getAuthority())) { // 根据Uri查询对应图片的路径
						Cursor cursor = context.getContentResolver().query(
								uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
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
				// When the gallery returns no intent, sdpath is still "" and the cropper is
				// started with an empty path.
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", sdpath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
				// If the cropper returns no path, path keeps its previous value, so the slot shows
				// and stores the last cropped image.
				if (data.getStringExtra("path") != null) {
					path = data.getStringExtra("path");
				}
				// Filling slot N shows the image, reveals its delete button, stores the path at
				// index N-1 and reveals slot N+1; filling slot 4 also shows the second row
				// container, and slot 8 reveals nothing further.
				if(imageType==2){
					imageLoader.displayImage("file:///"+path, ivPublishIcon2, options);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					imagepath[1] = path;
					ivPublishIcon3.setVisibility(View.VISIBLE);
				}else if (imageType==3) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon3, options);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					imagepath[2] = path;
					ivPublishIcon4.setVisibility(View.VISIBLE);
				}else if (imageType==4) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon4, options);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					imagepath[3] = path;
					llMore.setVisibility(View.VISIBLE);
					ivPublishIcon5.setVisibility(View.VISIBLE);
				}else if (imageType==5) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon5, options);
					btnPublishIconDel5.setVisibility(View.VISIBLE);
					imagepath[4] = path;
					ivPublishIcon6.setVisibility(View.VISIBLE);
				}else if (imageType==6) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon6, options);
					btnPublishIconDel6.setVisibility(View.VISIBLE);
					imagepath[5] = path;
					ivPublishIcon7.setVisibility(View.VISIBLE);
				}else if (imageType==7) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon7, options);
					btnPublishIconDel7.setVisibility(View.VISIBLE);
					imagepath[6] = path;
					ivPublishIcon8.setVisibility(View.VISIBLE);
				}else if (imageType==8) {
					imageLoader.displayImage("file:///"+path, ivPublishIcon8, options);
					btnPublishIconDel8.setVisibility(View.VISIBLE);
					imagepath[7] = path;
				}else {
					imageLoader.displayImage("file:///"+path, ivPublishIcon1, options);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					imagepath[0] = path;
					ivPublishIcon2.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		
	}
	/**
	 * 
	 * @Description: 显示ActionSheet
	 * 拍照和相册选择
	 */
	private void showActionSheet() {
		// The theme is switched before the sheet is built so the sheet takes its style from it.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(this,
				getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("相册", "拍照")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,int index) {
						// Button 0 opens the gallery picker and button 1 opens the camera; both
						// results come back through onActivityResult and lead to the cropper.
						switch (index) {
						case 0:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
							break;
						case 1:
							// A new output path is taken for each capture and passed to the camera
							// as EXTRA_OUTPUT, so the photo is written there and not returned in
							// the result intent.
							cameraPath = FileManager.getImagePath(context);
							Intent intentCamera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intentCamera.putExtra("orientation", 0);
							Uri u = Uri.fromFile(new File(cameraPath));
							intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intentCamera, FLAG_REQ_CAMERA);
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
}
