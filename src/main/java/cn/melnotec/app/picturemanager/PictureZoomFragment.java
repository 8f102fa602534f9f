/*
 * Shows one picture in a zoomable view and offers closing, saving to the device and reporting the
 * picture. onCreateView inflates the page, then runs init, setData and addListeners. setData takes
 * the Picture from the arguments, fills the name and time labels, sets which buttons are visible
 * by the picture's flag, and starts the image load. A report goes through showReport, report and
 * loadData, which posts to the server; the reply comes back to handler and ends in
 * reportResultHandle. operateLimitFlag is set by report and cleared by reportResultHandle, so only
 * one report is in flight at a time.
 */
package cn.melnotec.app.picturemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.ActionSheet;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 显示大图
 * 
 * 
 */
public class PictureZoomFragment extends BaseFragment {

    /**
     * Passed to MyHttpRequestCallBack in loadData and matched as the message what in handler, so
     * the request and its reply are tied together by this one value.
     */
    public final static int REQUEST_REPORT_RESULT_HANDLE = 13;// 举报
    private final static String TAG = "PictureZoomFragment";
    @ViewInject(R.id.tv_go_back)
    private TextView tvGoBack;
    @ViewInject(R.id.tv_report)
    private TextView tvReport;
    @ViewInject(R.id.image)
    private PhotoView photoView;
    @ViewInject(R.id.loading)
    private ProgressBar progressbar;
    @ViewInject(R.id.tv_picture_manager_item_nickname)
    private TextView tvNickname;
    @ViewInject(R.id.tv_picture_manager_item_createtime)
    private TextView tvCreatetime;
    private ImageLoader imageLoader;
    /**
     * True from the moment a report is sent until its reply is handled; report ignores taps while
     * it is set.
     */
    private boolean operateLimitFlag = false;// 操作限制 true 不允许操作
    /**
     * Computed once when the fragment is created, so every save from this fragment writes to the
     * same DCIM file and a second save overwrites the first.
     */
    private String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/" + System.currentTimeMillis() + ".jpg";
    DisplayImageOptions options;
    private String ucode;
    private String icon;
    private Picture picture;
    private Map<String, Object> reportResult;
    private String content;

    @Override
    public void onResume() {
        super.onResume();
        if (biz == null) {
            biz = new StatusRecordBiz(context);
        }
        // Re-read on each resume rather than once, so a login stored while this fragment was
        // paused is seen before the next report tap.
        ucode = biz.getUcode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        thisView = LayoutInflater.from(context).inflate(R.layout.picture_manager_viewpage_item, null);
        init();
        setData();
        addListeners();
        return thisView;
    }

    protected void setData() {
        try {
            imageLoader = ImageLoader.getInstance();
            // Both an empty URI and a failed load fall back to the course_default drawable.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.course_default).showImageOnFail(R.drawable.course_default)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            Bundle initValues = getArguments();
            if (initValues != null) {
                if (initValues.containsKey("picture")) {
                    picture = (Picture) initValues.getSerializable("picture");
                    icon = picture.getIcon();
                    tvNickname.setText(picture.getNickname());
                    tvCreatetime.setText(picture.getCreatetime());
                    // An empty flag hides the report button with INVISIBLE, which keeps its layout
                    // space; any other flag shows it.
                    if (StringUtils.isEmpty(picture.getFlag())) {
                        tvReport.setVisibility(View.INVISIBLE);
                    } else {
                        tvReport.setVisibility(View.VISIBLE);
                    }
                    // Certificate pictures then override that: report, back and time are removed
                    // with GONE, so they take no space.
                    if ("certificate".equals(picture.getFlag())) {
                        tvReport.setVisibility(View.GONE);
                        tvGoBack.setVisibility(View.GONE);
                        tvCreatetime.setVisibility(View.GONE);
                    }
                    // The progress bar shows only while the loader works and is hidden again on
                    // both failure and success.
                    imageLoader.displayImage(icon, photoView, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressbar.setVisibility(View.GONE);
                        }
                    });

                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    protected void addListeners() {
        try {
            tvGoBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // A single tap closes the whole viewer activity, not just this page.
                    getActivity().finish();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showActionSheet();
                    // Returning true consumes the long press so it is not also handled as a click.
                    return true;
                }
            });

            // 举报
            tvReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no ucode, the user is sent to log in instead of seeing the report
                    // choices.
                    if (StringUtils.isEmpty(ucode)) {
                        toLogin();
                    } else {
                        showReport();
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 服务器请求
     */
    private void loadData(int flag) {
        HttpUtils http = new HttpUtils();
        // 5 * 1000 gives a 5000 ms cache expiry for requests made through this HttpUtils instance.
        http.configCurrentHttpCacheExpiry(5 * 1000);
        RequestParams params = null;
        switch (flag) {
            case REQUEST_REPORT_RESULT_HANDLE:
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", ucode);
                params.addBodyParameter("objid", picture.getId());
                // Maps the picture flag to the server's objtype: course gives 3, starhonour 4,
                // teacherhonour 2, and any other flag, including none, falls back to 3.
                if ("course".equals(picture.getFlag())) {
                    // 课程
                    params.addBodyParameter("objtype", "3");
                } else if ("starhonour".equals(picture.getFlag())) {
                    // 学生荣誉
                    params.addBodyParameter("objtype", "4");
                } else if ("teacherhonour".equals(picture.getFlag())) {
                    // 老师荣誉
                    params.addBodyParameter("objtype", "2");
                } else {
                    params.addBodyParameter("objtype", "3");
                }
                params.addBodyParameter("fromapp", "1");
                // content is the reason chosen in showReport, stored by report just before this
                // call.
                params.addBodyParameter("content", content);
                // 举报
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReport.do", params, new MyHttpRequestCallBack(handler, REQUEST_REPORT_RESULT_HANDLE));
                break;
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_REPORT_RESULT_HANDLE:
                        // The reply arrives as a map; a null obj is still passed on, and
                        // reportResultHandle then shows the network message.
                        reportResult = (Map<String, Object>) msg.obj;
                        if (reportResult != null) {
                            LogUtil.i(TAG, reportResult.toString());
                        }
                        reportResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };


    // 处理举报结果
    private void reportResultHandle() {
        try {
            // Cleared first, before any check, so the user can report again whatever the reply
            // was.
            operateLimitFlag = false;
            if (reportResult == null || "".equals(reportResult)) {
                Tools.showInfo(context, R.string.network_not_work);
            } else {
                // Only code "1" with data "true" gives the thank-you notice; any other non-null
                // reply ends silently.
                if ("1".equals(reportResult.get("code"))) {
                    String data = StringUtils.toString(reportResult.get("data"));
                    if ("true".equals(data)) {
                        Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
                    }
                }

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void showReport() {
        // The sheet uses the first two entries of this array, so it must hold at least two
        // reasons; button index 0 and 1 map to them in order.
        final String[] array = context.getResources().getStringArray(R.array.image_report);
        // 设置主题
        context.setTheme(R.style.ActionSheetStyleIOS7);

        // The sheet is built from the context whose theme was just set, so it takes that style,
        // and the theme stays set on the context afterwards.
        ActionSheet
                .createBuilder(context, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(array[0], array[1])
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {

                            case 0:
                                report(array[0]);
                                break;
                            case 1:
                                report(array[1]);
                                break;
                            default:

                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
                    }
                }).show();
    }

    private void report(String content) {
        // Drops the tap while an earlier report is still waiting for its reply; otherwise marks
        // one as pending and sends it.
        if (!operateLimitFlag) {
            operateLimitFlag = true;
            this.content = content;
            loadData(REQUEST_REPORT_RESULT_HANDLE);
        }
    }

    private void showActionSheet() {
        // 设置主题
        context.setTheme(R.style.ActionSheetStyleIOS7);

        // Offers one choice, saving to the phone, at index 0, which leads to saveImage.
        ActionSheet.createBuilder(context, getFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("保存到手机")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {

                    case 0:
                        saveImage();
                        break;
                    default:

                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
            }
        }).show();
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Tries the image loader's disk cache first and copies the cached file straight to
        // fileName without decoding it.
        File file = imageLoader.getDiskCache().get(icon);
        if (file != null) {
            // 通知用户显示图片路径
            FileManager.copyFile(file.getAbsolutePath().toString(), fileName);
            Tools.showInfo(context, "保存图片到" + fileName + "成功");
        } else {
            // 缓存中没有。现到网上下载然后保存到文件
            imageLoader.loadImage(icon, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Not in the cache: the image is fetched and decoded, then the bitmap is
                    // written by BitmapUtils.save. Failure and cancel show nothing.
                    if (loadedImage != null) {
                        BitmapUtils.save(loadedImage, fileName);
                    }
                    Tools.showInfo(context, "保存图片到" + fileName + "成功");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }


}
