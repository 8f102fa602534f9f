/*
 * Lets the user write a comment, or a supplement when frompage is 3, attach up to four cropped
 * images and post it. Tapping an image slot sets imageType and opens an action sheet. The gallery
 * or camera result goes to CropImageActivity, and the crop result fills the matching entry of
 * imagepath and reveals the next slot. On commit the filled paths are joined into the
 * comma-separated image string, loadData posts everything from a worker thread through
 * UploadImage, and the reply comes back to handler as message 10. Messages 101 and 102 show and
 * hide the loading dialog, and operateLimitFlag blocks repeat commits until the reply is handled.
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

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布评论
 */
public class PublishCommentActivity extends BaseBackActivity{
    // 在Log文件中用来标明此标记的发布文件
    private final static String TAG = "PublishCommentActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult chains the choose and camera
     * results into the crop request, so the three codes must stay distinct.
     */
    private static final int FLAG_REQ_CHOOSE_IMAGE = 0x01;
    private static final int FLAG_REQ_CAMERA = 0x02;
    private static final int FLAG_REQ_CUT_IMAGE = 0x03;
    
    // 标题栏
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    // 返回按钮
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    // 提交按钮
    @ViewInject(R.id.btn_commit)
    private Button btnCommit;
    // 评论
    @ViewInject(R.id.et_publish_content)
    private EditText etContent;
    // 上传图片
    @ViewInject(R.id.iv_publish_icon)
    private ImageView ivPublishIcon1;
    @ViewInject(R.id.iv_publish_icon1)
    private ImageView ivPublishIcon2;
    @ViewInject(R.id.iv_publish_icon2)
    private ImageView ivPublishIcon3;
    @ViewInject(R.id.iv_publish_icon3)
    private ImageView ivPublishIcon4;
    // 图片删除关闭按钮
    @ViewInject(R.id.btn_public_icon_del)
    private Button btnPublishIconDel1;
    @ViewInject(R.id.btn_public_icon_del1)
    private Button btnPublishIconDel2;
    @ViewInject(R.id.btn_public_icon_del2)
    private Button btnPublishIconDel3;
    @ViewInject(R.id.btn_public_icon_del3)
    private Button btnPublishIconDel4;
    
    @ViewInject(R.id.rl_icon1)
    private RelativeLayout rl1;
    @ViewInject(R.id.rl_icon2)
    private RelativeLayout rl2;
    @ViewInject(R.id.rl_icon3)
    private RelativeLayout rl3;
    @ViewInject(R.id.rl_icon4)
    private RelativeLayout rl4;
    
    private DisplayImageOptions options; 
    
    
    /**
     * Reply map delivered through handler; a "code" entry equal to "1" is treated as success, and
     * a null map as a network failure.
     */
    private Map<String,Object> publisResult;
    // 操作限制(默认:不限制)
    private boolean operateLimitFlag = false;
    // 发布的评论内容
    private String publishContent;
    /**
     * Comma-joined image paths built by the commit handler, which appends to it;
     * publishResultHandle resets it to empty after every reply so a retry does not append to an
     * old list.
     */
    private String image = "";
    // 详情ID
    private String raidersid;
    // 课程ID
    private String guestid;
    // 定制ID
    private String customid;
    private String id;
    /**
     * Path returned by the most recent crop; every delete button removes this file, whichever slot
     * the button belongs to.
     */
    private String path;
    /**
     * File the camera app writes to; set just before the camera is launched and passed to the crop
     * screen when the camera returns, since the camera result carries no path.
     */
    private String cameraPath;
    /**
     * Chooses the endpoint and object fields in loadData: 3 posts customid to the custom-content
     * endpoint, 1 and 4 post raidersid with objtype 1 or 4, and anything else, including the
     * default 0 when the bundle lacks the key, posts guestid with objtype 2.
     */
    private int frompage;
    /**
     * The what value handed to UploadImage, so its reply is routed by handler to
     * publishResultHandle.
     */
    public static final int REQUEST_PUBLISH_COMMENT_RESULT_HANDLE = 10;
    
    private DialogLoad progressDialog;
    /**
     * Placeholder drawable URI, shown again when a slot is cleared.
     */
    private String defaultDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.icon_addpublish));
    /**
     * Paths for slots 1 to 4 at indexes 0 to 3; null or empty means no image, and commit skips
     * such entries.
     */
    private String[] imagepath = new String[4];
  
    /**
     * Slot, 1 to 4, that the next crop result fills; any value other than 2, 3 or 4 falls through
     * to slot 1.
     */
    private int imageType = 1;
    /**
     * Controls whether delete buttons remove the file at path; it becomes false once a gallery
     * image is chosen, and nothing here sets it back to true.
     */
    private boolean delFlag = true;
    /**
     * Created on the UI thread, so messages sent from the upload thread are handled on the UI
     * thread, where the dialog and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_PUBLISH_COMMENT_RESULT_HANDLE:
                    	publisResult = (Map<String,Object>)msg.obj;
                        if (null != publisResult) {
							LogUtil.i(TAG, publisResult.toString());
						}
                        publishResultHandle();
                        break;
                    // 101 comes from loadData and 102 from publishResultHandle; the isShowing
                    // checks keep show and dismiss from being repeated.
                    case 101:
	                   if (!progressDialog.isShowing())
	                       progressDialog.show();
	                   break;
                    case 102:
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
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
        // setData needs the layout already set, and it creates options and progressDialog before
        // addListeners installs the handlers that use them.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_publish_comment);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    @Override
    protected void setData() {
    	DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Four square slots share the screen width minus 30dp; for example, on a 1080px screen
        // where dip2px(30) gives 90, each slot is (1080-90)/4 = 247px.
        int itemWH = (dm.widthPixels-DensityUtil.dip2px(context, 30)) / 4;
    	
    	// The add icon stands in while a picked image loads, for an empty URI and on load failure,
    	// so a slot never shows blank.
    	options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.icon_addpublish)
    		.showImageForEmptyUri(R.drawable.icon_addpublish)  
    		.showImageOnFail(R.drawable.icon_addpublish)
    		.cacheInMemory(true)
    		.cacheOnDisk(true)
    		.considerExifParams(true)
    		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, DensityUtil.dip2px(context, itemWH))))
    		.build();
        
    	// One params object is shared by all four slot containers: itemWH square, 5dp top margin,
    	// 2dp side margins and no bottom margin.
    	LinearLayout.LayoutParams rl_layoutParams = new LinearLayout.LayoutParams(itemWH,itemWH);
    	rl_layoutParams.topMargin=DensityUtil.dip2px(context, 5);
    	rl_layoutParams.bottomMargin=0;
    	rl_layoutParams.leftMargin=DensityUtil.dip2px(context, 2);
    	rl_layoutParams.rightMargin=DensityUtil.dip2px(context, 2);
        rl1.setLayoutParams(rl_layoutParams);
        rl2.setLayoutParams(rl_layoutParams);
        rl3.setLayoutParams(rl_layoutParams);
        rl4.setLayoutParams(rl_layoutParams);
        
        progressDialog = new DialogLoad(context);

        // The initValues bundle is optional; missing keys leave the ids null and frompage at 0.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null) {
            if (bundle.containsKey("raidersid")) {
                raidersid = bundle.getString("raidersid");
            }
            if (bundle.containsKey("guestid")) {
                guestid = bundle.getString("guestid");
            }
            if (bundle.containsKey("customid")) {
                customid = bundle.getString("customid");
            }
            if (bundle.containsKey("frompage")) {
                frompage = bundle.getInt("frompage");
            }
        }
        // Page 3 supplements an existing entry, so the title and hint differ; every other page is
        // a review.
        if(3 == frompage){
        	tvTitle.setText("补充");
        	etContent.setHint("继续补充要交换的内容最多500字");
        }else{
        	tvTitle.setText("点评");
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
        // 评论发布
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishContent = StringUtils.trimEnter(etContent.getText().toString().trim());
                // Guards against a second tap while a post is in flight; the flag is cleared here
                // on empty input, or in publishResultHandle once the reply arrives.
                if (!operateLimitFlag) {
                    operateLimitFlag = true;
                    if (StringUtils.isEmpty(publishContent)) {
                        Tools.showInfo(context, "说两句吧!!");
                        operateLimitFlag = false;
                    } else {
                    	// Filled slots are appended in slot order, each with a trailing comma, and
                    	// the last comma is dropped; for example, slots 1 and 3 filled give
                    	// "a.jpg,c.jpg".
                    	if(!StringUtils.isEmpty(imagepath[0])){
                    		image = image + imagepath[0] + ",";
                    	}
                    	if(!StringUtils.isEmpty(imagepath[1])){
                    		image = image + imagepath[1] + ",";
                    	}
                    	if(!StringUtils.isEmpty(imagepath[2])){
                    		image = image + imagepath[2] + ",";
                    	}
                    	if(!StringUtils.isEmpty(imagepath[3])){
                    		image = image + imagepath[3] + ",";
                    	}
                    	if(!StringUtils.isEmpty(image)){
                    		image =  image.substring(0, image.length() - 1);
                    	}
                        loadData();
                    }
                }
            }
        });
        // 上传图片1
        ivPublishIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which slot the coming crop result should fill.
                imageType = 1;
                hiddenKeyBoard();
                // 启动ActionSheet
                showActionSheet();
            }
        });
     // 上传图片2
        ivPublishIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imageType = 2;
            	 hiddenKeyBoard();
                 // 启动ActionSheet
                 showActionSheet();
            }
        });
        // 上传图片3
        ivPublishIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imageType = 3;
            	hiddenKeyBoard();
                // 启动ActionSheet
                showActionSheet();
            }
        });
        // 上传图片4
        ivPublishIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imageType = 4;
            	hiddenKeyBoard();
                // 启动ActionSheet
                showActionSheet();
            }
        });
     // 删除图片1
        btnPublishIconDel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clears the slot and restores the placeholder; the file removed is the latest
            	// crop at path, and only while delFlag is true. Slots 2 to 4 below follow the same
            	// steps for their own index.
            	imagepath[0] = "";
            	imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon1, options);
            	btnPublishIconDel1.setVisibility(View.GONE);
                if(path != null){
                	File file = new File(path);
                	if(file.exists() && file.isFile() && delFlag){
                		file.delete();
                	}
                }
            }
        });
     // 删除图片2
        btnPublishIconDel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imagepath[1] = "";
            	imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon2, options);
            	btnPublishIconDel2.setVisibility(View.GONE);
            	if(path != null){
                	File file = new File(path);
                	if(file.exists() && file.isFile() && delFlag){
                		file.delete();
                	}
                }
            }
        });
     // 删除图片3
        btnPublishIconDel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imagepath[2] = "";
            	imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon3, options);
            	btnPublishIconDel3.setVisibility(View.GONE);
            	if(path != null){
                	File file = new File(path);
                	if(file.exists() && file.isFile() && delFlag){
                		file.delete();
                	}
                }
            }
        });
     // 删除图片4
        btnPublishIconDel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	imagepath[3] = "";
            	imageLoader.displayImage(defaultDrawableUrl, ivPublishIcon4, options);
            	btnPublishIconDel4.setVisibility(View.GONE);
            	if(path != null){
                	File file = new File(path);
                	if(file.exists() && file.isFile() && delFlag){
                		file.delete();
                	}
                }
            }
        });
        
    }

    /**
     * 上传评论内容及图片
     */
    private void loadData() {
        // Shows the loading dialog before the worker starts; it is hidden only when the reply
        // reaches publishResultHandle.
        handler.sendEmptyMessage(101);
        Thread uploadImage = new Thread() {
            @Override
            public void run() {
                // The sign is derived from the same timestamp that is sent alongside it, so both
                // must come from this one value.
                String timestamp = StringUtils.createTimestamp();
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("appkey", "YOUR_APP_KEY");
                param.put("timestamp", timestamp);
                param.put("sign", StringUtils.createSign(timestamp));
                // ucode, content and image are added only when non-empty, so absent values are
                // left out of the request rather than sent blank.
                if (!StringUtils.isEmpty(biz.getUcode())) {
                    param.put("ucode", biz.getUcode());
                }
                if (!StringUtils.isEmpty(publishContent)) {
                    param.put("content", publishContent);
                }
                // 传递要上传的图片路径，多个图片之间用逗号(,)分隔
                if (!StringUtils.isEmpty(image)) {
                    param.put("image", image);
                }
                // Page 3 posts to a different endpoint and sends only customid, with no objid,
                // objtype or fromapp.
                if(3 == frompage){
                	param.put("customid", customid);
                	new UploadImage(handler).upload(param, RequestConstant.baseUrl + "customs/addCustomcontent.do", REQUEST_PUBLISH_COMMENT_RESULT_HANDLE);
                }else{
                	if (1 == frompage) {
                		param.put("objid", raidersid);
                		param.put("objtype", "1");
                	} else if (4 == frompage) {
                		param.put("objtype", "4");
                		param.put("objid", raidersid);
                	} else {
                		param.put("objid", guestid);
                		param.put("objtype", "2");
                	}
                	param.put("fromapp", "1");
                	new UploadImage(handler).upload(param, RequestConstant.baseUrl + "raiders/addRaidersReview.do", REQUEST_PUBLISH_COMMENT_RESULT_HANDLE);
                }
            }
        };
        // The upload runs off the UI thread; its only way back is the handler message.
        uploadImage.start();
    }

    /**
     * 评论发布返回结果处理
     */
    private void publishResultHandle() {
        try {
            // The dialog is hidden and commit re-enabled whatever the outcome, so a failed post
            // can be retried.
            handler.sendEmptyMessage(102);
            operateLimitFlag = false;
            image = "";
            if (null != publisResult && !"".equals(publisResult)) {
                if ("1".equals(publisResult.get("code"))) {
                    Tools.showInfo(this, "提交成功");
                    // Result code 4097 signals a successful post to the calling screen before it
                    // closes.
                    setResult(4097);
                    finish();
                } else {
                    Tools.showInfo(this, "发布评论失败，请稍后重试");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	try {
    		// The camera has written its photo to cameraPath, so that path goes straight to the
    		// crop screen.
    		if (requestCode == FLAG_REQ_CAMERA && resultCode == Activity.RESULT_OK) {
				// 拍照完成后交给裁剪页面处理
				Intent intent = new Intent(PublishCommentActivity.this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			}else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
				String sdpath = "";
				if (data != null) {
					// From here on the delete buttons no longer remove files, since the crop
					// source is now the user's gallery image.
					delFlag = false;
					Uri uri = data.getData();
					// A URI with an authority is resolved to a file path through the DATA column
					// of the content resolver; one without an authority is taken as a plain file
					// path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						// A null cursor means the image could not be resolved; the user is told,
						// and no crop is started.
						if (null == cursor) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						// Only the first row is read; a single picked image yields one row.
						cursor.moveToFirst();
						sdpath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
					} else {
						sdpath = uri.getPath();
					}
				}
				// If data was null, sdpath stays empty and the crop screen is still started with
				// it.
				Intent intent = new Intent(PublishCommentActivity.this, CropImageActivity.class);
				intent.putExtra("maintainAspectRatio", false);
				intent.putExtra("path", sdpath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
			} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == Activity.RESULT_OK) {
				// If the crop returns no path, the previous value of path is kept and displayed.
				if (null != data.getStringExtra("path")) {
					path = data.getStringExtra("path");
				}
				// Fills the slot chosen by imageType and makes the next slot's image view visible,
				// so slots open one at a time; slot 4 has no next slot to reveal.
				if(imageType == 2){
					imageLoader.displayImage("file:///" + path, ivPublishIcon2, options);
					btnPublishIconDel2.setVisibility(View.VISIBLE);
					imagepath[1] = path ;
					ivPublishIcon3.setVisibility(View.VISIBLE);
				}else if(imageType == 3){	
					imageLoader.displayImage("file:///" + path, ivPublishIcon3, options);
					btnPublishIconDel3.setVisibility(View.VISIBLE);
					imagepath[2] = path ;
					ivPublishIcon4.setVisibility(View.VISIBLE);
				}else if(imageType == 4){
					imageLoader.displayImage("file:///" + path, ivPublishIcon4, options);
					btnPublishIconDel4.setVisibility(View.VISIBLE);
					imagepath[3] = path ;
				}else{
					imageLoader.displayImage("file:///" + path, ivPublishIcon1, options);
					btnPublishIconDel1.setVisibility(View.VISIBLE);
					imagepath[0] = path ;
					ivPublishIcon2.setVisibility(View.VISIBLE);
				}
				
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
    }
    private void showActionSheet() {
        
        // The theme is set before the sheet is built so the sheet picks up its style.
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照")
                // 设置本ActionSheet的内容
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order given to setOtherButtonTitles: 0 is the
                        // gallery (相册), 1 is the camera (拍照).
                        switch (index) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
                                break;
                            case 1:
                                // A fresh image path is taken for each capture and kept in the
                                // field for onActivityResult to read.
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
                }).show();
    }
}
