/*
 * Shows one posted entry (author avatar, name, phone, date, like count, text and up to eight
 * pictures) together with its supplements and a paged comment list, and lets the user like or
 * unlike it and post comments. The entry arrives as a serialized Custom in the "initValues"
 * bundle, and onCreate renders it before any request is sent. Each request in loadData is tagged
 * with one of the REQUEST_* constants, and its reply comes back to the main-thread handler, which
 * stores the reply map in a field and calls the matching result method. The operateLimitFlag field
 * keeps like and comment requests from overlapping. When the page is left, the updated Custom is
 * returned to the caller with result code 4097.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CommentListViewAdapter;
import cn.melnotec.app.traindd.adapter.CustomSupplementAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * <p>
 * Description:当面订详情评论列表
 * </p>
 */
public class CustomDetailCommentActivity extends BaseBackActivity {

    /**
     * 请求补充内容列表结果
     */
    public static final int REQUEST_SUPPLEMENT_RESULT_HANDLE = 11;
    /**
     * 请求评论列表结果
     */
    public static final int REQUEST_COMMENT_RESULT_HANDLE = 13;
    /**
     * 添加评论结果
     */
    public static final int REQUEST_ADD_COMMENT_RESULT_HANDLE = 14;
    /**
     * 点赞结果
     */
    public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 15;
    /**
     * 查询是否点赞结果
     */
    public static final int REQUEST_CHECK_ZAN_RESULT_HANDLE = 24;

    /**
     * Tag used for every log line this activity writes.
     */
    private static final String TAG = "CustomDetailCommentActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.lv_custom_detail)
    private PullToRefreshScrollView pullList;// 下拉刷新scrollview
    @ViewInject(R.id.tv_custom_detail_username)
    private TextView tvDetailName; // 姓名
    @ViewInject(R.id.tv_custom_detail_phone)
    private TextView tvDetailPhone; // 联系方式
    @ViewInject(R.id.tv_custom_detail_date)
    private TextView tvDetailDate; // 时间
    @ViewInject(R.id.tv_custom_detail_agree)
    private TextView tvDetailAgree; // 点赞
    @ViewInject(R.id.tv_custom_detail_content)
    private TextView tvDetailContent; // 内容
    @ViewInject(R.id.ll_custom_detail_iv1)
    private LinearLayout llCustomIv1;
    @ViewInject(R.id.ll_custom_detail_iv2)
    private LinearLayout llCustomIv2;
    // 当面订头像
    @ViewInject(R.id.iv_custom_detail_icon)
    private ImageView ivDetail = null;
    // 当面订图片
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
    @ViewInject(R.id.lv_custom_detail_supplement)
    private ListView lvSupplement;
    @ViewInject(R.id.lv_custom_detail_comment)
    private ListView lvComment;
    @ViewInject(R.id.rl_custom_detail_bottom)
    private RelativeLayout rlBottom;
    // 底部评论区域
    @ViewInject(R.id.et_custom_detail_bottom)
    private EditText etInput;
    @ViewInject(R.id.btn_custom_detail_send)
    private Button btnSend;
    /**
     * The entry being shown, read from the launching intent in setData. showView, every request
     * and the click handlers dereference it, so the intent must carry it. Its like and comment
     * counts are edited in place and handed back on exit.
     */
    private Custom custom;

    /**
     * The supplement list backs lvSupplement and the comment list backs lvComment. Both are
     * created in setData before any request goes out, because the result handlers add rows to
     * them.
     */
    private CustomSupplementAdapter supplementAdapter;
    private List<CustomDetailSupplement> supplementLists;
    /**
     * Reply maps from the last request of each kind. The handler stores the map here and the
     * matching *ResultHandle method reads it straight afterwards, so each field holds only the
     * latest reply.
     */
    private Map<String, Object> supplementResult = null;
    private CommentListViewAdapter commentAdapter;
    private List<Comment> commentLists;
    private Map<String, Object> commentResult = null;
    private Map<String, Object> addCommentResult;
    private Map<String, Object> addAndCancelZanResult;
    private Map<String, Object> checkZanResult;
    private ListViewEmptyUtils listViewEmptyUtils;
    // 页面传参
    private Bundle bundle;
    /**
     * Trimmed comment text taken from the input box when Send is pressed. It is read later by
     * loadData for the add-comment request, because the box is cleared before the request is
     * built.
     */
    private String content;

    // 是否已点过赞
    private boolean isZan = false;
    /**
     * Like count parsed from the entry once in showView. The text shown on screen is updated from
     * custom.getAgreeNum instead.
     */
    private int agreeNum;
    /**
     * A single busy flag shared by the like and comment actions. Each click sets it, and it is
     * cleared by the like-result, comment-result, like-check and share-result paths. While one
     * request is pending, a second click of either kind is ignored.
     */
    private boolean operateLimitFlag = false;
    private boolean continuousZan = false;// 连续点赞

    // ///////评论////////
    private int pageNo = 1;
    /**
     * Total number of comments reported by the server. It is compared with the rows loaded so far
     * to decide isMore.
     */
    private int total;
    private boolean isMore = false;
    private DialogLoad progressDialog;

    /**
     * Runs on the thread that created the activity, so result methods can touch views directly.
     * Cases 101 and 102 show and hide the loading dialog, 103 reports a share outcome through
     * arg1, and 104 ends the pull-to-refresh animation. Every other case stores msg.obj as the
     * reply for the request whose constant equals msg.what.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // An exception from any handler is passed to ExceptionUtil, so one bad reply cannot
            // end the loop for later messages.
            try {
                switch (msg.what) {
                    case REQUEST_SUPPLEMENT_RESULT_HANDLE:
                        // 当面订补充内容
                        supplementResult = (Map<String, Object>) msg.obj;
                        if (supplementResult != null) {
                            LogUtil.i(TAG, supplementResult.toString());
                        }
                        supplementListResultHandle();
                        break;
                    case REQUEST_COMMENT_RESULT_HANDLE:
                        commentResult = (Map<String, Object>) msg.obj;
                        if (commentResult != null) {
                            LogUtil.i(TAG, commentResult.toString());
                        }
                        commentListResultHandle();
                        break;
                    case REQUEST_ADD_COMMENT_RESULT_HANDLE:
                        addCommentResult = (Map<String, Object>) msg.obj;
                        if (addCommentResult != null) {
                            LogUtil.i(TAG, addCommentResult.toString());
                        }
                        addCommentResultHandle();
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
                    case 101:
                        // The isShowing checks make repeated 101 or 102 messages harmless.
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102:
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case 103:
                        Platform pl = (Platform) msg.obj;
                        // The share outcome also releases the busy flag, so a like or comment can
                        // follow it.
                        operateLimitFlag = false;
                        switch (msg.arg1) {
                            case 1:
                                Tools.showInfo(context, "分享成功");
                                break;
                            case 2:
                                Tools.showInfo(context, "分享出错");
                                break;
                            case 3:
                                Tools.showInfo(context, "分享取消");
                                break;
                        }
                        break;
                    case 104:
                        pullList.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setData runs before addListeners, so the click handlers can rely on custom, bundle and
        // the adapters already being set.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_custom_detail_comment);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        // The order matters here: the dialog and empty-view helper must exist before any reply
        // arrives, custom must be read before showView dereferences it, and the adapters must
        // exist before the two loads, whose replies may come back in either order.
        try {
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvComment);
            progressDialog = new DialogLoad(context);
            tvTitle.setText("评论");
            bundle = this.getIntent().getBundleExtra("initValues");
            if (bundle != null && bundle.containsKey("custom")) {
                custom = (Custom) bundle.getSerializable("custom");
            }
            showView();
            // 当面订补充内容
            supplementLists = new ArrayList<CustomDetailSupplement>();
            supplementAdapter = new CustomSupplementAdapter(context, supplementLists);
            lvSupplement.setAdapter(supplementAdapter);
            // 初始化评论列表
            commentLists = new ArrayList<Comment>();
            commentAdapter = new CommentListViewAdapter(context, commentLists);
            lvComment.setAdapter(commentAdapter);
            // 加载补充内容
            loadData(REQUEST_SUPPLEMENT_RESULT_HANDLE);
            loadData(REQUEST_COMMENT_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Fills the header from custom. The image grid is two rows of four: the second row shows only
     * for five or more pictures, and INVISIBLE, unlike GONE, keeps a hidden slot's width so the
     * earlier images do not stretch or shift. For example, 6 pictures show slots 1–6 and hide
     * slots 7 and 8 but keep their space.
     */
    private void showView() {
        DisplayImageOptions options1 = null;
        DisplayImageOptions options2 = null;
        /**** 图片异步加载框架 *****/
        options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default2).showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60))).cacheOnDisk(true)
                .considerExifParams(true).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default)
                .showImageForEmptyUri(R.drawable.course_default).showImageOnFail(R.drawable.course_default)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        /**** 当面订内容 **/
        imageLoader.displayImage(custom.getIcon(), ivDetail, options1);
        tvDetailName.setText(custom.getNickName());

        // 联系方式:是否显示(0隐藏 1显示)
        if (!StringUtils.isEmpty(biz.getUcode()) && biz.getUcode().equals(custom.getUcode())) {
            // 自己对自己的当面定查看联系方式不受是否显示设置影响
            tvDetailPhone.setText("联系方式：" + custom.getMobile());
        } else {
            if ("1".equals(custom.getIsshow())) {
                tvDetailPhone.setText("联系方式：" + custom.getMobile());
            } else {
                tvDetailPhone.setText("联系方式：******");
            }
        }
        // The date string is passed through StringUtils.showTime for display, and the like count
        // is shown as the raw string from the entry.
        tvDetailDate.setText(StringUtils.showTime(custom.getDate()));
        tvDetailAgree.setText(custom.getAgreeNum());
        tvDetailContent.setText(custom.getContent());
        agreeNum = StringUtils.toInt(custom.getAgreeNum());
        // 当面订中的8个小图标
        List<Picture> lists = custom.getLists();
        // A null or empty picture list hides both rows. Any non-empty list shows the first row.
        if (lists != null && lists.size() > 0) {
            llCustomIv1.setVisibility(View.VISIBLE);
            // Eight or more pictures fill every slot, and only the first eight are shown. The full
            // list is still passed to the picture viewer.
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
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
                imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, options2);
                imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, options2);
                imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, options2);
                imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, options2);
                imageLoader.displayImage(lists.get(7).getIcon(), ivCustomIv8, options2);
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
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
                imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, options2);
                imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, options2);
                imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, options2);
                imageLoader.displayImage(lists.get(6).getIcon(), ivCustomIv7, options2);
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
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
                imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, options2);
                imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, options2);
                imageLoader.displayImage(lists.get(5).getIcon(), ivCustomIv6, options2);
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
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
                imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, options2);
                imageLoader.displayImage(lists.get(4).getIcon(), ivCustomIv5, options2);
            } else if (lists.size() == 4) {
                // With four or fewer pictures the second row is GONE, so slots 5–8 are left
                // untouched. Only slots 1–4 have their visibility set.
                llCustomIv2.setVisibility(View.GONE);
                ivCustomIv1.setVisibility(View.VISIBLE);
                ivCustomIv2.setVisibility(View.VISIBLE);
                ivCustomIv3.setVisibility(View.VISIBLE);
                ivCustomIv4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
                imageLoader.displayImage(lists.get(3).getIcon(), ivCustomIv4, options2);
            } else if (lists.size() == 3) {
                llCustomIv2.setVisibility(View.GONE);
                ivCustomIv1.setVisibility(View.VISIBLE);
                ivCustomIv2.setVisibility(View.VISIBLE);
                ivCustomIv3.setVisibility(View.VISIBLE);
                ivCustomIv4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
                imageLoader.displayImage(lists.get(2).getIcon(), ivCustomIv3, options2);
            } else if (lists.size() == 2) {
                llCustomIv2.setVisibility(View.GONE);
                ivCustomIv1.setVisibility(View.VISIBLE);
                ivCustomIv2.setVisibility(View.VISIBLE);
                ivCustomIv3.setVisibility(View.INVISIBLE);
                ivCustomIv4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
                imageLoader.displayImage(lists.get(1).getIcon(), ivCustomIv2, options2);
            } else {
                llCustomIv2.setVisibility(View.GONE);
                ivCustomIv1.setVisibility(View.VISIBLE);
                ivCustomIv2.setVisibility(View.INVISIBLE);
                ivCustomIv3.setVisibility(View.INVISIBLE);
                ivCustomIv4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivCustomIv1, options2);
            }
        } else {
            llCustomIv1.setVisibility(View.GONE);
            llCustomIv2.setVisibility(View.GONE);
        }

    }

    /**
     * Builds and sends one request of the kind named by flag, and an unknown flag sends nothing.
     * The callback is given the handler and the same flag, which matches the handler's msg.what
     * cases, so each reply reaches its own result method. Any exception while building a request
     * goes to ExceptionUtil instead of crashing the page.
     */
    private void loadData(int flag) {
        try {
            HttpUtils http = new HttpUtils();
            RequestParams rp = null;
            // Sets the cache expiry to 1000 (10 * 100) for this HttpUtils instance. The like
            // request raises it to 5000.
            http.configCurrentHttpCacheExpiry(10 * 100);
            switch (flag) {
                case REQUEST_SUPPLEMENT_RESULT_HANDLE:
                    rp = RequestUtils.getRequestParams();
                    // Supplements are fetched three per page for the current pageNo. setData asks
                    // for them only once, while pageNo is 1.
                    rp.addQueryStringParameter("customid", custom.getId());
                    // 当面订补充内容分页
                    rp.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                    rp.addQueryStringParameter("pageRows", String.valueOf(3));
                    http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomaddcontentList.do", rp, new MyHttpRequestCallBack(handler, REQUEST_SUPPLEMENT_RESULT_HANDLE));
                    break;
                case REQUEST_COMMENT_RESULT_HANDLE:
                    rp = RequestUtils.getRequestParams();
                    // Comments use objtype "0" and 20 rows per page. For example, a total of 45
                    // needs pages 1, 2 and 3, and the third page brings back 5 rows.
                    rp.addQueryStringParameter("objid", custom.getId());
                    rp.addQueryStringParameter("objtype", "0");
                    rp.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                    rp.addQueryStringParameter("pageRows", String.valueOf(20));
                    http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", rp, new MyHttpRequestCallBack(handler, REQUEST_COMMENT_RESULT_HANDLE));
                    break;
                case REQUEST_ADD_COMMENT_RESULT_HANDLE:
                    // The loading dialog is shown for posting only. addCommentResultHandle sends
                    // 102 to hide it.
                    handler.sendEmptyMessage(101);
                    rp = RequestUtils.getRequestParams();
                    // These are sent as form body fields, and ucode is added only for a logged-in
                    // user.
                    rp.addBodyParameter("objid", custom.getId());
                    rp.addBodyParameter("fromapp", "1");
                    rp.addBodyParameter("content", content);
                    rp.addBodyParameter("objtype", "0");
                    if (!StringUtils.isEmpty(biz.getUcode())) {
                        rp.addBodyParameter("ucode", biz.getUcode());
                    }
                    http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "common/addReview.do", rp, new MyHttpRequestCallBack(handler, REQUEST_ADD_COMMENT_RESULT_HANDLE));
                    break;
                case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE:
                    http.configCurrentHttpCacheExpiry(5 * 1000);
                    rp = RequestUtils.getRequestParams();
                    if (!StringUtils.isEmpty(biz.getUcode())) {
                        rp.addQueryStringParameter("ucode", biz.getUcode());
                    }
                    rp.addQueryStringParameter("objid", custom.getId());
                    rp.addQueryStringParameter("objtype", "3");
                    // opttype reports the state before this click: "1" when the user has already
                    // liked the entry and "0" when not. The reply handler then flips isZan on
                    // success.
                    if (isZan) {
                        rp.addQueryStringParameter("opttype", "1");
                    } else {
                        rp.addQueryStringParameter("opttype", "0");
                    }
                    http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, rp, new MyHttpRequestCallBack(handler,
                            REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
                    break;
                case REQUEST_CHECK_ZAN_RESULT_HANDLE:
                    rp = RequestUtils.getRequestParams();
                    // ucode is sent here even when empty. This request runs from onResume whether
                    // or not the user is logged in.
                    rp.addQueryStringParameter("ucode", biz.getUcode());
                    rp.addQueryStringParameter("objid", custom.getId());
                    rp.addQueryStringParameter("objtype", "3");
                    http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_CHECK_IS_ZAN_URL, rp, new MyHttpRequestCallBack(handler, REQUEST_CHECK_ZAN_RESULT_HANDLE));
                    break;

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    // 手机返回键监听方法
    @Override
    public void onBackPressed() {
        // The entry is returned with code 4097 so the caller can pick up the changed like and
        // comment counts. This reuses the bundle that came in with the intent.
        if (custom != null) {
            Intent intent = new Intent();
            bundle.putSerializable("custom", custom);
            intent.putExtra("initValues", bundle);
            setResult(4097, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return, for example from the profile or picture pages,
        // so the like icon and isZan match the server.
        super.onResume();
        // 监听当面订是否点过赞
        loadData(REQUEST_CHECK_ZAN_RESULT_HANDLE);
    }

    @Override
    protected void addListeners() {
        // The title-bar back button repeats the result-setting from onBackPressed and then
        // finishes the activity.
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
        // 进入个人中心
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
        // 当面定点赞处理
        tvDetailAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to log in. Otherwise the click is dropped
                // while another like or comment request is still pending.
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
        // Each of the eight thumbnails opens the full-size viewer on the whole picture list,
        // starting at its own zero-based slot index (slot 1 is position 0 and slot 8 is position
        // 7).
        ivCustomIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到大图展示
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 0);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 1);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 2);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 3);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 4);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 5);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 6);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivCustomIv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) custom.getLists());
                initValues.putInt("position", 7);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        // 添加评论
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and then passed through StringUtils.trimEnter. Input that is
                // empty after that gets a message and is not sent.
                content = StringUtils.trimEnter(etInput.getText().toString().trim());
                if (StringUtils.isEmpty(content)) {
                    Tools.showInfo(context, "评论内容不能为空");
                } else {
                    // 上次评论已执行完之后才能再继续评论
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        // The input is cleared before the request because the text is already held
                        // in the content field. The keyboard is hidden right after the send.
                        etInput.getText().clear();
                        loadData(REQUEST_ADD_COMMENT_RESULT_HANDLE);
                        // 隐藏输入法键盘
                        hiddenKeyBoard();
                    }
                }
            }
        });
        // 下拉刷新
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    LogUtil.i(TAG, "上拉刷新");
                    // Reloading from page 1 makes commentListResultHandle clear the list before
                    // adding rows. The like icon is also reset to the unliked image here without
                    // changing isZan.
                    pageNo = 1;
                    loadData(REQUEST_COMMENT_RESULT_HANDLE);
                    continuousZan = false;
                    tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    LogUtil.i(TAG, "下拉更多");
                    // A next page is asked for only when the last reply showed rows still missing.
                    // Otherwise the refresh is ended with message 104 so the footer does not stay
                    // in loading.
                    if (isMore) {
                        pageNo = pageNo + 1;
                        loadData(REQUEST_COMMENT_RESULT_HANDLE);
                    } else {
                        Tools.showInfo(context, R.string.no_more);
                        handler.sendEmptyMessage(104);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        });

    }

    /**
     * 当面订补充内容列表
     */
    @SuppressWarnings("unchecked")
    private void supplementListResultHandle() {
        try {
            // Ending the refresh first means the spinner stops even if the reply is missing or
            // cannot be parsed.
            handler.sendEmptyMessage(104);
            if (supplementResult != null && !"".equals(supplementResult)) {
                // Only code "1" is treated as success. Any other code leaves the list as it was
                // without a message.
                if ("1".equals(supplementResult.get("code"))) {
                    // Rows replace the list only on page 1. On any later page they would be
                    // appended.
                    if (pageNo == 1) {
                        if (supplementLists != null)
                            supplementLists.clear();
                    }
                    Map<String, Object> map = (Map<String, Object>) supplementResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map2 = list.get(i);
                        CustomDetailSupplement supp = new CustomDetailSupplement();
                        // 补充内容
                        supp.setSupplement(StringUtils.toString(map2.get("content")));
                        // 补充时间
                        supp.setSupplementTime(StringUtils.toString(map2.get("createtime")));
                        List<Picture> lists = new ArrayList<Picture>();
                        // 获取补充内容中的图片
                        List<Map<String, Object>> imageList = (List<Map<String, Object>>) map2.get("customiconslist");
                        if (imageList != null && imageList.size() > 0) {
                            for (int j = 0; j < imageList.size(); j++) {
                                Map<String, Object> imagelists = (Map<String, Object>) imageList.get(j).get("properties");
                                Picture picture = new Picture();
                                picture.setIcon(StringUtils.toString(imagelists.get("icon")));
                                picture.setSicon(StringUtils.toString(imagelists.get("sicon")));
                                lists.add(picture);
                            }
                        }
                        supp.setLists(lists);
                        supplementLists.add(supp);
                    }
                    supplementAdapter.updateData(supplementLists);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 评论列表
     */
    @SuppressWarnings("unchecked")
    private void commentListResultHandle() {
        // Ends the refresh, then rebuilds or extends the comment list. A missing reply shows the
        // no-network image, and a non-"1" code shows a failure message.
        try {
            handler.sendEmptyMessage(104);
            if (commentResult != null && !"".equals(commentResult)) {
                if ("1".equals(commentResult.get("code"))) {
                    if (pageNo == 1) {
                        if (commentLists != null)
                            commentLists.clear();
                    }
                    Map<String, Object> map = (Map<String, Object>) commentResult.get("data");
                    // A total of 0 switches the empty view to the no-data image. The rows, if any,
                    // are still read afterwards.
                    total = StringUtils.toInt(map.get("Total"));
                    if (total == 0) {
                        listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
                    // Each row becomes a Comment. The author's ucode is read from "cucode" and the
                    // avatar from "usicon".
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map2 = list.get(i);
                        Comment comment = new Comment();
                        comment.setName(StringUtils.toString(map2.get("nickname")));
                        comment.setContent(StringUtils.toString(map2.get("content")));
                        comment.setCreateTime(StringUtils.toString(map2.get("createtime")));
                        comment.setIcon(StringUtils.toString(map2.get("usicon")));
                        comment.setUcode(StringUtils.toString(map2.get("cucode")));
                        commentLists.add(comment);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + commentLists.size());
                    // isMore is true while fewer rows than the total are loaded. For example, with
                    // a total of 45 and pages of 20, the list holds 20, 40 and then 45 rows, so
                    // isMore reads true, true and then false.
                    if (commentLists.size() >= total) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    commentAdapter.updateData(commentLists);
                } else {
                    Tools.showInfo(context, "加载评论列表失败");
                }
            } else {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 添加评论结果
     */
    private void addCommentResultHandle() {
        // The busy flag is cleared and the dialog hidden before the reply is checked, so a failed
        // or missing reply still frees the page.
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (addCommentResult != null && !"".equals(addCommentResult)) {
                // A successful post reloads the comments from page 1 so the new one appears. It
                // also raises the entry's comment count by one in place; the count reaches the
                // caller only through the exit result.
                if ("1".equals(addCommentResult.get("code"))) {
                    pageNo = 1;
                    loadData(REQUEST_COMMENT_RESULT_HANDLE);
                    // 自增
                    custom.setCommentNum(StringUtils.toString(Integer.valueOf(StringUtils.toInt(custom.getCommentNum()) + 1)));
                } else {
                    Tools.showInfo(this, R.string.operate_failed);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 点击点赞结果
     */
    private void addAndCancelZanResultHandle() {
        // isZan is flipped on any code "1" reply. A data value of "true" then moves the count by
        // one in the new direction, so 12 likes become 13 on a like and drop back to 12 on the
        // unlike.
        try {
            operateLimitFlag = false;
            if (addAndCancelZanResult != null && !"".equals(addAndCancelZanResult)) {
                if ("1".equals(addAndCancelZanResult.get("code"))) {
                    String data = StringUtils.toString(addAndCancelZanResult.get("data"));
                    isZan = !isZan;
                    if ("true".equals(data)) {
                        if (isZan) {
                            // 点赞+1
                            custom.setAgreeNum(StringUtils.toString(Integer.valueOf(StringUtils.toInt(custom.getAgreeNum()) + 1)));
                            tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
                        } else {
                            // 点赞-1
                            custom.setAgreeNum(StringUtils.toString(Integer.valueOf(StringUtils.toInt(custom.getAgreeNum()) - 1)));
                            tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
                        }
                        tvDetailAgree.setText(custom.getAgreeNum());
                    } else {
                        // 否则原来的状态不变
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
     * 查询是否点赞结果
     */
    @SuppressWarnings("unchecked")
    private void checkZanResultHandle() {
        // This also clears the busy flag, so a like check that comes back while a like or comment
        // is pending lets a new click go through.
        try {
            operateLimitFlag = false;
            if (checkZanResult != null && !"".equals(checkZanResult)) {
                if ("1".equals(checkZanResult.get("code"))) {
                    Map<String, Object> map = (Map<String, Object>) checkZanResult.get("data");
                    // 已点过赞则高亮显示,否则显示原来的点赞标志
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
                    // Each row overwrites isZan and the icon, so when several rows come back the
                    // last one wins. An empty Rows list leaves both as they were.
                    for (int i = 0; i < list.size(); i++) {
                        String iszaned = StringUtils.toString(list.get(i).get("iszaned"));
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
}
