/*
 * Shows a paged grid of honor pictures for the user code passed in the intent's "initValues"
 * bundle, titled as the viewer's own or another user's depending on whether that code matches
 * biz.getUcode(). setData builds the shared list and adapter and requests page 1. The HTTP
 * callback posts the response to handler, which stores it in honorResult and calls
 * honorResultHandle to replace or append rows, update the total and set isMore. Pulling down
 * reloads page 1, pulling up asks for the next page only while isMore holds, and message 104 ends
 * the refresh animation. Tapping a picture opens a dialog to view, share or save it.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.HonorPictureGridViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.BitmapUtils;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollGridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 个人或者他人的荣誉
 *
 */
public class MyAndHeHonorActivity extends BaseBackActivity {

    private static final String TAG = "MyAndHeHonorActivity";

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.tv_honor_introduce)
    private TextView tvHonorIntroduce;
    @ViewInject(R.id.tv_total_honor_num)
    private TextView tvTotalNum;
    @ViewInject(R.id.gv_honor)
    private NoScrollGridView gridView;
    @ViewInject(R.id.scrollview_honor)
    private PullToRefreshScrollView pullList;
    @ViewInject(R.id.fl_loading)
    private View flLoading;
    private ScrollView scrollView;
    /**
     * User code whose honors are requested; stays null when the bundle lacks "ucode", and then the
     * title falls to the other-user case.
     */
    private String sendUcode;
    private ListViewEmptyUtils listViewEmptyUtils;
    /**
     * Latest response delivered through handler; null when no parsed result arrived, which
     * honorResultHandle treats as a network failure.
     */
    private Map<String, Object> honorResult;
    /**
     * Backs both the adapter and the item-click lookup, so grid position n is pictureLists.get(n).
     */
    private List<Picture> pictureLists;
    private HonorPictureGridViewAdapter honorPictureGridViewAdapter;
    /**
     * Used only for the enlarged image in the picture dialog; cacheOnDisk(true) is what lets
     * saveImage usually find the file in the disk cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.course_default) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.course_default)  // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.course_default)       // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();                                   // 创建配置过得DisplayImageOption对象
    /**
     * Message id handed to the HTTP callback; the other id the handler accepts, 104, only stops
     * the refresh animation.
     */
    private static final int REQUEST_HONORESULT_HANDLER = 1;
    /**
     * One-based page last requested; it is stepped back on failure so the next pull-up asks for
     * the same page again.
     */
    protected int pageNo;
    private int total;
    /**
     * True while fewer pictures are loaded than the server's Total, which gates pull-up paging.
     */
    private boolean isMore = false;
    /**
     * Built once when the activity is constructed, so every save made from this screen writes to
     * the same path and replaces the previous file.
     */
    private String fileName = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/DCIM/" + System.currentTimeMillis() + ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_honorlist);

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
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("ucode")) {
                    sendUcode = bundle.getString("ucode");
                }
            }
            // Null-safe because the logged-in code is the receiver; a missing sendUcode gives
            // false and the "TA" title.
            if (biz.getUcode().equals(sendUcode)) {
                tvTitle.setText("我的荣誉");
            } else {
                tvTitle.setText("TA的荣誉");
            }
            // Kept from the pull-to-refresh wrapper; the grid itself lives inside this scroll
            // view.
            scrollView = pullList.getRefreshableView();
            listViewEmptyUtils = new ListViewEmptyUtils(context, gridView);
            pictureLists = new ArrayList<Picture>();
            honorPictureGridViewAdapter = new HonorPictureGridViewAdapter(context, pictureLists);
            gridView.setAdapter(honorPictureGridViewAdapter);
            // Puts the wrapper into its refreshing state; handler message 104 calls
            // onRefreshComplete once the first response is handled.
            pullList.setRefreshing(false);
            //加载数据
            pageNo = 1;
            loadData();
            // The overlay is shown after the request is sent, which still comes first because the
            // response is only processed later on handler; honorResultHandle hides it.
            flLoading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void loadData() {
        try {
            final HttpUtils http = new HttpUtils();
            // Identical GET requests within 3 seconds may be answered from xUtils' HTTP cache
            // instead of the network.
            http.configCurrentHttpCacheExpiry(3 * 1000); // 设置缓存为3秒
            RequestParams params = RequestUtils.getRequestParams();
            params.addQueryStringParameter("pageNo", String.valueOf(pageNo));  // 页码
            // Twenty rows per page; with Total 45, pages 1 to 3 hold 20, 20 and 5 rows.
            params.addQueryStringParameter("PageRows", String.valueOf(20));  // 每页条数
            params.addQueryStringParameter("ucode", sendUcode);
            params.addQueryStringParameter("pubtype", "2");
            // The callback is given handler and REQUEST_HONORESULT_HANDLER, so the result reaches
            // handleMessage on the main thread with msg.obj cast to a map.
            http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findSearchRaidersList.do", params,
                    new MyHttpRequestCallBack(handler, REQUEST_HONORESULT_HANDLER));
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        // 返回键点击按钮，当前活动关闭
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击荣誉介绍
        tvHonorIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterBrowserPage(RequestConstant.helpUrl);
            }
        });

        // 荣誉的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on pictureLists being the same list the adapter shows, so position
                // indexes it directly.
                Picture picture = pictureLists.get(position);
                String url = picture.getIcon();
                String shareId = picture.getId();
                // The picture id is passed as the second argument and becomes the id query
                // parameter of the share link.
                createAlertDialog(url, shareId);
            }
        });

        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    LogUtil.i(TAG, "上拉刷新");
                    // Resetting to page 1 makes honorResultHandle clear the list before adding
                    // rows, so a refresh replaces rather than appends.
                    pageNo = 1;
                    loadData();
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    if (isMore) {
                        pageNo++;
                        loadData();
                    } else {
                        Tools.showInfo(context, R.string.no_more);
                        // No request is sent here, so nothing else would stop the pull-up spinner;
                        // message 104 ends it directly.
                        handler.sendEmptyMessage(104);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        });
    }

    /**
     * Builds a custom dialog for one picture: full image, share, save and close; url is the
     * picture icon and shareURL its id.
     */
    private void createAlertDialog(final String url, final String shareURL) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // The custom layout is set on the window after show() because AlertDialog installs its own
        // content when first shown, which would replace an earlier setContentView.
        dlg.show();
        Window window = dlg.getWindow();
        //设置窗口的内容页面,honor_click_item.xml文件中定义view内容
        window.setContentView(R.layout.honor_click_item);

        ImageView ivHonorIcon = (ImageView) window.findViewById(R.id.iv_honor_icon_click);
        imageLoader.displayImage(url, ivHonorIcon, options);
        //分享
        TextView tvHonorShare = (TextView) window.findViewById(R.id.tv_honor_share);
        tvHonorShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: id "17" gives shareCertificatesUrl + "&id=17", so the constant must
                // already contain a query string.
                String shareUrl = RequestConstant.shareCertificatesUrl + "&id=" + shareURL;
                String shareTitle = getResources().getString(R.string.activity_certificate);
                String shareText = getResources().getString(R.string.certificate_share_content);
                ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, url, shareUrl, false);
            }
        });
        //下载
        TextView tvHonorDownload = (TextView) window.findViewById(R.id.tv_honor_download);
        tvHonorDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(url);
            }
        });
        ImageView ivHonorClose = (ImageView) window.findViewById(R.id.iv_honor_close);
        ivHonorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Saves the picture at icon to fileName, copying the disk-cache file when present and
     * otherwise downloading the bitmap and writing it with BitmapUtils.save.
     */
    private void saveImage(String icon) {
        // Hits when the dialog's display load of this URL has finished and cached it on disk;
        // otherwise get returns null and the image is fetched again.
        File file = imageLoader.getDiskCache().get(icon);
        if (file != null) {
            FileManager.copyFile(file.getAbsolutePath().toString(), fileName);
            Tools.showInfo(context, "保存图片到" + fileName + "成功");
        } else {
            // Only completion saves and shows a message; the started, failed and cancelled
            // callbacks do nothing, so a failed download shows no message.
            imageLoader.loadImage(icon, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    /**
     * Runs on the main thread from handler after each list response, for first load, pull-down and
     * pull-up alike.
     */
    private void honorResultHandle() {
        try {
            // Sent before any checks so the refresh animation stops on every outcome, including a
            // thrown exception below.
            handler.sendEmptyMessage(104);
            flLoading.setVisibility(View.GONE);
            if (honorResult == null || ("").equals(honorResult)) {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
                // Example: a failed request for page 3 sets pageNo back to 2, so the next pull-up
                // requests page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
            } else {
                // Any code other than "1" leaves the current list and count untouched, steps a
                // later page back, and shows a failure message.
                if ("1".equals(honorResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) honorResult.get("data");
                    // Only a page-1 response replaces the list; later pages append to what is
                    // already shown.
                    if (pageNo == 1 && pictureLists != null && pictureLists.size() > 0) {
                        pictureLists.clear();
                    }
                    // Total is the server's full count across all pages, not the size of this
                    // page.
                    total = StringUtils.toInt(data.get("Total"));
                    // A zero total swaps the empty-view text for the own-user or other-user
                    // message; the list stays empty.
                    if (total == 0) {
                        if (biz.getUcode().equals(sendUcode)) {
                            listViewEmptyUtils.setEmptyTextAndImage(R.string.my_honor_no, R.drawable.no_data);
                        } else {
                            listViewEmptyUtils.setEmptyTextAndImage(R.string.his_honor_no, R.drawable.no_data);
                        }
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    Picture picture;
                    Map<String, Object> honorMap;
                    // Each row map becomes one Picture; the "mname" key fills the nickname.
                    for (int index = 0; index < list.size(); index++) {
                        honorMap = list.get(index);
                        picture = new Picture();
                        picture.setId(StringUtils.toString(honorMap.get("id")));
                        picture.setCreatetime(StringUtils.toString(honorMap.get("createtime")));
                        picture.setIcon(StringUtils.toString(honorMap.get("icon")));
                        picture.setSicon(StringUtils.toString(honorMap.get("sicon")));
                        picture.setNickname(StringUtils.toString(honorMap.get("mname")));
                        pictureLists.add(picture);
                    }
                    // Example: Total 45 gives 20 < 45 after page 1 and 40 < 45 after page 2 (more
                    // to load), then 45 after page 3, which clears isMore.
                    if (pictureLists.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    honorPictureGridViewAdapter.updateData(pictureLists);
                    tvTotalNum.setText(total + "");
                } else {
                    Tools.showInfo(context, R.string.load_picture_failed);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Created with the activity on the main thread, so both the HTTP result and the refresh-stop
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_HONORESULT_HANDLER:
                        // Stored in the field because honorResultHandle reads it from there rather
                        // than taking a parameter.
                        honorResult = (Map<String, Object>) msg.obj;
                        if (honorResult != null) {
                            LogUtil.i(TAG, honorResult.toString());
                        }
                        honorResultHandle();
                        break;
                    case 104:
                        // 停止下拉刷新
                        pullList.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };
}
