/*
 * Shows one comment from a topic page with its author, text, child info, up to four pictures and
 * like and reply counts, and lists the replies to it below, twenty per page, in a pull-to-refresh
 * scroll view. onCreate reads the passed comment, fills the header, builds the reply popup and
 * starts the first reply-list request, and onResume asks whether the signed-in user has liked it.
 * Every request goes through loadData with an integer flag, and the handler uses the same flag in
 * msg.what to send each parsed response map to its result method. The field operateLimitFlag
 * blocks repeat like and send taps until a result comes back or the popup closes, while pageNo,
 * total and isMore drive paging.
 */
package cn.melnotec.app.traindd.activity;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentCommentListAdapter;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圈子-评论-详情
 */
public class TopicCommentDetailActivity extends BaseBackActivity {
    /**
     * Log tag passed to LogUtil in the refresh listeners, the result methods and the handler.
     */
    private static final String TAG = "TopicCommentDetailActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.lv_topic_comment_detail)
    private PullToRefreshScrollView pullList;
    /**
     * 参数
     */
    private Bundle bundle;
    /**
     * Required before any request: every loadData branch reads comment.getCommentid(), and
     * showView dereferences it at once. Its zan and comment counts are also changed in place after
     * a successful like or reply.
     */
    private Comment comment;
    /**
     * Read from the "frompage" bundle key and left at 0 if absent. The value 4 switches the
     * objtype sent with reply, like and like-check requests.
     */
    private int frompage;
    private ListViewEmptyUtils listViewEmptyUtils;
    private DialogLoad progressDialog;
    /**
     * comment
     */
    @ViewInject(R.id.iv_comment_usericon)
    private ImageView ivIcon;
    @ViewInject(R.id.tv_comment_nickname)
    private TextView tvName;
    @ViewInject(R.id.tv_comment_content)
    private TextView tvContent;
    @ViewInject(R.id.tv_topic_comment_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_child_sexandage)
    private TextView tvChildSexAndAge;
    @ViewInject(R.id.tv_topic_comment_comment_agree)
    private TextView tvCommentAgree;
    @ViewInject(R.id.tv_topic_comment_comment)
    private TextView tvCommentComment;
    /**
     * 图片
     */
    @ViewInject(R.id.iv_topic_guest)
    private ImageView ivUserGuest;
    @ViewInject(R.id.iv_topic_item_icon1)
    private ImageView ivIcon1;
    @ViewInject(R.id.iv_topic_item_icon2)
    private ImageView ivIcon2;
    @ViewInject(R.id.iv_topic_item_icon3)
    private ImageView ivIcon3;
    @ViewInject(R.id.iv_topic_item_icon4)
    private ImageView ivIcon4;
    /**
     * foot
     */
    @ViewInject(R.id.ll_topic_comment_comment)
    private LinearLayout llCommentComment;
    @ViewInject(R.id.ll_topic_comment_agree)
    private LinearLayout llCommentAgree;
    /**
     * Built in initPopuwindow and needed before addListeners runs, since addListeners attaches its
     * dismiss listener. The input text and send button live inside it.
     */
    private PopupWindow popLeaveMessage;
    private EditText etLeaveMessage;
    private Button btnSend;
    @ViewInject(R.id.ll_comment_foot)
    private LinearLayout llFoot;
    /**
     * 回复列表
     */
    @ViewInject(R.id.lv_topic_comment_comment)
    private ListView lvComment;
    //pullList
    private int total;
    /**
     * Holds every reply page loaded so far. Its size is compared with total to set isMore, and the
     * adapter was given this same list.
     */
    private List<Comment> commentLists;
    private TopicCommentCommentListAdapter commentAdapter;
    //requestResult
    private Map<String, Object> commentResult;
    /**
     * Each map keeps the last parsed response for one request flag. The handler stores it and the
     * matching result method reads it straight away.
     */
    private Map<String, Object> addCommentResult;
    private Map<String, Object> commentZanResult;
    private Map<String, Object> checkZanResult;
    /**
     * 状态
     */
    private boolean operateLimitFlag = false;
    // 回复内容
    private String leaveMessage;
    // 是否点赞
    private boolean isZan = false;
    /**
     * 请求标识
     */
    public static final int REQUEST_COMMENT_RESULT_HANDLE = 11;
    /**
     * These request flags are also Message.what codes in the handler, so they must stay distinct
     * from the 101, 102, 103 and 104 control codes used there.
     */
    public static final int REQUEST_ADD_COMMENT_RESULT_HANDLE = 12;
    public static final int REQUEST_ADDANDCANCLE_ZAN_RESULT_HANDLE = 13;
    public static final int REQUEST_CHECK_ZAN_RESULT_HANDLE = 14;
    // Pagevalues
    private int pageNo = 1;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    /**
     * True while fewer replies are loaded than the server's total. It decides whether a pull-up
     * asks for the next page or only shows the no-more notice.
     */
    private boolean isMore = false;

    /**
     * 判断键盘是否初始化
     */
    private boolean mHasInit = false;
    /**
     * 判断键盘是否open
     */
    private boolean mHasKeyboard = false;
    /**
     * 记录可视区域的最大高度
     */
    private int mHeight;

	/*********************************** 成员变量  END************************************/

    /*********************************** onCreate  START **********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // 加载页面
            setContentView(R.layout.activity_topic_comment_detail);
            // The order matters: setData creates popLeaveMessage and the adapter, and addListeners
            // attaches listeners to them, so swapping these calls would dereference null fields.
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

	/*********************************** onCreate  END **********************************/

    /*********************************** SetData  START **********************************/
    @Override
    protected void setData() {
        try {
            // Bound to lvComment so the empty image can be switched between no_data and no_network
            // when the reply list comes back.
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvComment);
            // 进度响应框
            progressDialog = new DialogLoad(context);
            // 设置标题
            tvTitle.setText("评论");
            // The caller passes its values in a bundle under "initValues". Missing keys leave
            // comment null and frompage 0.
            bundle = getIntent().getBundleExtra("initValues");
            if (null != bundle) {
                if (bundle.containsKey("comment")) {
                    comment = (Comment) bundle.getSerializable("comment");
                }
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getInt("frompage");
                }
            }
            /**显示页面**/
            showView();

            /**评论**/
            commentLists = new ArrayList<Comment>();
            // The adapter is given commentLists itself, and commentListResultHandle fills that
            // list before calling updateData.
            commentAdapter = new TopicCommentCommentListAdapter(context, commentLists);
            lvComment.setAdapter(commentAdapter);
            /**初始化PopuWindow**/
            initPopuwindow();
            /**接口网络请求**/
            loadData(REQUEST_COMMENT_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The like check is sent only when a user code exists, and on every resume, so coming back
        // from the login screen refreshes the liked icon.
        if (!StringUtils.isEmpty(biz.getUcode())) {
            // 判断是否已赞过
            loadData(REQUEST_CHECK_ZAN_RESULT_HANDLE);
        }
    }

    /**
     * 用户信息、评论信息
     */
    private void showView() {
        // 评论图片
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default)
                .showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        // 用户图像
        DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usericon_default2).showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        /**评论内容展示**/
        tvContent.setText(StringUtils.toString(comment.getContent()));
        // 显示创建时间
        tvDate.setText(StringUtils.showTime(comment.getCreateTime()));
        // 显示昵称
        tvName.setText(StringUtils.toString(comment.getName()));
        // 用户头像
        imageLoader.displayImage(comment.getIcon(), ivIcon, userOptions);
        // 嘉宾
        if ("1".equals(comment.getIsGuest())) {
            // The guest badge shows only when isGuest is exactly "1". Null or any other value
            // hides it.
            ivUserGuest.setVisibility(View.VISIBLE);
        } else {
            ivUserGuest.setVisibility(View.GONE);
        }
        //显示孩子性别和年龄
        if (!StringUtils.isEmpty(comment.getChildSex()) && !StringUtils.isEmpty(comment.getChildAge())) {
            // The tag shows only when both sex and age are non-empty. Sex "1" gets the boy text
            // and colours, and every other value gets the girl ones. Without both, it becomes
            // INVISIBLE and keeps its layout space.
            tvChildSexAndAge.setVisibility(View.VISIBLE);
            if ("1".equals(comment.getChildSex())) {
                tvChildSexAndAge.setText("男孩" + comment.getChildAge() + "岁");
                tvChildSexAndAge.setTextColor(context.getResources().getColor(R.color.color_clubmember));
                tvChildSexAndAge.setBackgroundResource(R.drawable.club_member_press_shape);
            } else {
                tvChildSexAndAge.setText("女孩" + comment.getChildAge() + "岁");
                tvChildSexAndAge.setTextColor(context.getResources().getColor(R.color.color_clubcategory));
                tvChildSexAndAge.setBackgroundResource(R.drawable.club_category_press_shape);
            }
        } else {
            tvChildSexAndAge.setVisibility(View.INVISIBLE);
        }
        // 点赞数
        if (!StringUtils.isEmpty(String.valueOf(comment.getZanNum())) && comment.getZanNum() == 0) {
            // A count of 0 shows the word 顶 in place of a number. Any other count goes through
            // StringUtils.digitalFormat, and the reply count below works the same way.
            tvCommentAgree.setText("顶");
        } else {
            tvCommentAgree.setText(StringUtils.digitalFormat(String.valueOf(comment.getZanNum())));
        }
        // 评论数
        if (!StringUtils.isEmpty(String.valueOf(comment.getCommentNum())) && comment.getCommentNum() == 0) {
            tvCommentComment.setText("评论");
        } else {
            tvCommentComment.setText(StringUtils.digitalFormat(String.valueOf(comment.getCommentNum())));
        }
        /**评论图片**/
        List<Picture> lists = comment.getLists();
        // At most four slots exist. For one to four pictures, slots past the list size become
        // INVISIBLE so the row keeps its width. A null list, an empty list or more than four
        // pictures hides all four with GONE.
        if (null != lists) {
            if (lists.size() == 4) {
                ivIcon1.setVisibility(View.VISIBLE);
                ivIcon2.setVisibility(View.VISIBLE);
                ivIcon3.setVisibility(View.VISIBLE);
                ivIcon4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, imageOptions);
                imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, imageOptions);
                imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, imageOptions);
                imageLoader.displayImage(lists.get(3).getIcon(), ivIcon4, imageOptions);
            } else if (lists.size() == 3) {
                ivIcon1.setVisibility(View.VISIBLE);
                ivIcon2.setVisibility(View.VISIBLE);
                ivIcon3.setVisibility(View.VISIBLE);
                ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, imageOptions);
                imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, imageOptions);
                imageLoader.displayImage(lists.get(2).getIcon(), ivIcon3, imageOptions);
            } else if (lists.size() == 2) {
                ivIcon1.setVisibility(View.VISIBLE);
                ivIcon2.setVisibility(View.VISIBLE);
                ivIcon3.setVisibility(View.INVISIBLE);
                ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, imageOptions);
                imageLoader.displayImage(lists.get(1).getIcon(), ivIcon2, imageOptions);
            } else if (lists.size() == 1) {
                ivIcon1.setVisibility(View.VISIBLE);
                ivIcon2.setVisibility(View.INVISIBLE);
                ivIcon3.setVisibility(View.INVISIBLE);
                ivIcon4.setVisibility(View.INVISIBLE);
                imageLoader.displayImage(lists.get(0).getIcon(), ivIcon1, imageOptions);
            } else {
                // This branch covers size 0 and any size above four, so five pictures show none at
                // all.
                ivIcon1.setVisibility(View.GONE);
                ivIcon2.setVisibility(View.GONE);
                ivIcon3.setVisibility(View.GONE);
                ivIcon4.setVisibility(View.GONE);
            }
        } else {
            ivIcon1.setVisibility(View.GONE);
            ivIcon2.setVisibility(View.GONE);
            ivIcon3.setVisibility(View.GONE);
            ivIcon4.setVisibility(View.GONE);
        }

    }
	/*********************************** SetData  END **********************************/

    /*********************************** 接口 START************************************/
    private void loadData(int flag) {
        try {
            // A new HttpUtils is made for each call, and its cache expiry for this instance is set
            // to 1000 ms.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(1000);
            switch (flag) {
                /**评论列表**/
                case REQUEST_COMMENT_RESULT_HANDLE:
                    // The reply list is a GET for page pageNo with 20 rows, keyed by the comment
                    // id as reviewid.
                    RequestParams paramsComment = RequestUtils.getRequestParams();
                    paramsComment.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                    paramsComment.addQueryStringParameter("pageRows", String.valueOf(20));
                    // Throws if comment is null. The exception is caught below and the request is
                    // never sent.
                    paramsComment.addQueryStringParameter("reviewid", comment.getCommentid());
                    httpUtils.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findRaidersReviewReplyList.do", paramsComment, new MyHttpRequestCallBack(handler, REQUEST_COMMENT_RESULT_HANDLE));
                    break;
                /**添加回复**/
                case REQUEST_ADD_COMMENT_RESULT_HANDLE:
                    // Message 101 opens the progress dialog before the POST.
                    // addCommentResultHandle sends 102 to close it.
                    handler.sendEmptyMessage(101);
                    RequestParams paramsAddComment = RequestUtils.getRequestParams();
                    paramsAddComment.addBodyParameter("reviewid", comment.getCommentid());
                    paramsAddComment.addBodyParameter("fromapp", "1");
                    // Only frompage 4 adds objtype "4" to a reply. Other pages send no objtype.
                    if (frompage == 4) {
                        paramsAddComment.addBodyParameter("objtype", "4");
                    }
                    // leaveMessage was trimmed and checked non-empty by the send button before
                    // this request was started.
                    paramsAddComment.addBodyParameter("content", leaveMessage);
                    // 上传用户
                    if (!StringUtils.isEmpty(biz.getUcode())) {
                        paramsAddComment.addBodyParameter("ucode", biz.getUcode());
                    }
                    httpUtils.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "raiders/addReplayRaidersReview.do", paramsAddComment, new MyHttpRequestCallBack(handler, REQUEST_ADD_COMMENT_RESULT_HANDLE));
                    break;
                /**评论点赞**/
                case REQUEST_ADDANDCANCLE_ZAN_RESULT_HANDLE:
                    handler.sendEmptyMessage(101);
                    RequestParams paramsZan = RequestUtils.getRequestParams();
                    // Both like requests send ucode with no empty check. The like click goes to
                    // login instead when the code is empty, and onResume checks it before asking.
                    paramsZan.addQueryStringParameter("ucode", biz.getUcode());
                    paramsZan.addQueryStringParameter("objid", comment.getCommentid());
                    if (frompage == 4) {
                        paramsZan.addQueryStringParameter("objtype", "7");
                    } else {
                        paramsZan.addQueryStringParameter("objtype", "4");
                    }
                    // 点不赞是取消赞，点赞是添加赞
                    if (isZan) {
                        // The current isZan state picks the operation: opttype "1" when already
                        // liked and "0" when not. commentZanResultHandle flips isZan after the
                        // reply.
                        paramsZan.addQueryStringParameter("opttype", "1");// 取消赞
                    } else {
                        paramsZan.addQueryStringParameter("opttype", "0");// 添加赞
                    }
                    httpUtils.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, paramsZan, new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCLE_ZAN_RESULT_HANDLE));
                    break;
                /**判断是否点赞**/
                case REQUEST_CHECK_ZAN_RESULT_HANDLE:
                    // This check sends the same objid and objtype as the like toggle, so both
                    // refer to one object.
                    RequestParams toPariseParams = RequestUtils.getRequestParams();
                    toPariseParams.addQueryStringParameter("ucode", biz.getUcode());
                    toPariseParams.addQueryStringParameter("objid", comment.getCommentid());
                    if (frompage == 4) {
                        toPariseParams.addQueryStringParameter("objtype", "7");
                    } else {
                        toPariseParams.addQueryStringParameter("objtype", "4");
                    }
                    httpUtils.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_CHECK_IS_ZAN_URL, toPariseParams, new MyHttpRequestCallBack(handler, REQUEST_CHECK_ZAN_RESULT_HANDLE));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
	/*********************************** 接口 END************************************/

    /*********************************** Finish_START **********************************/
    @Override
    public void onBackPressed() {
        // The hardware back key returns result code 4098, the same as the title-bar back button,
        // so the caller sees one code for both exits.
        setResult(4098);
        super.onBackPressed();
    }
	/*********************************** Finish_END **********************************/

    /*********************************** ADDLISTENERS_START **********************************/
    @Override
    protected void addListeners() {
        // 返回按钮
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same 4098 result as onBackPressed before finishing.
                setResult(4098);
                finish();
            }
        });
        // 图片点击事件（大图）
        ivIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                // Each of the four picture slots opens the viewer with the whole picture list and
                // its own index from 0 to 3. A slot is clickable only when showView made it
                // visible.
                initValues.putSerializable("pictureLists", (Serializable) comment.getLists());
                initValues.putInt("position", 0);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) comment.getLists());
                initValues.putInt("position", 1);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) comment.getLists());
                initValues.putInt("position", 2);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });
        ivIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle initValues = new Bundle();
                initValues.putSerializable("pictureLists", (Serializable) comment.getLists());
                initValues.putInt("position", 3);
                enterPage(PictureManagerActivity.class, initValues);
            }
        });

        /** 监听键盘是否弹出和收起*/
        llFoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前界面可视部分
                Rect r = new Rect();
                // The visible frame shrinks when the soft keyboard covers the window. Comparing
                // its bottom edge with the largest bottom seen so far shows whether the keyboard
                // is open.
                llFoot.getWindowVisibleDisplayFrame(r);
                // 可视区域的底部
                int b = r.bottom;
                // 判断键盘是否已经初始化完毕,否则初始化
                if (!mHasInit) {
                    // The first layout pass records the starting bottom edge. Later passes only
                    // raise mHeight, so it tracks the full, keyboard-free bottom.
                    mHasInit = true;
                    mHeight = r.bottom;
                } else {
                    // 记录可视区域底部的最大值
                    mHeight = mHeight < b ? b : mHeight;
                }
                // 判断键盘是否弹出
                if (mHasInit && mHeight > b) {
                    // Example: mHeight 1920 and a new bottom of 1100 means the keyboard is up, so
                    // mHasKeyboard becomes true.
                    mHasKeyboard = true;
                }
                // 当键盘弹出过，当前界面的高度等于MHeight时，关闭输入框。
                if (mHasInit && mHasKeyboard && mHeight == b) {
                    // When the bottom returns to 1920 after the keyboard was seen, the keyboard
                    // has closed. The reply popup is dismissed with it and the flag is reset for
                    // the next opening.
                    mHasKeyboard = false;
                    closePopupWindow(popLeaveMessage);
                }
            }
        });
        /** 发表评论布局**/
        llCommentComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown first, then the keyboard is opened 350 ms later, which gives
                // the popup time to appear and take focus.
                showPopupWindow(popLeaveMessage);
                // Posted on the activity's handler. The Runnable runs on the main thread after the
                // delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openkeybord();// 延迟弹出键盘
                    }
                }, 350);
            }
        });
        // 赞
        llCommentAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no ucode is sent to login and no like request is made.
                if (StringUtils.isEmpty(biz.getUcode())) {
                    toLogin();
                } else {
                    // The flag blocks further like taps until commentZanResultHandle clears it, so
                    // only one toggle request is in flight from taps.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        loadData(REQUEST_ADDANDCANCLE_ZAN_RESULT_HANDLE);
                    }
                }
            }
        });
        // PopuWindow消失后的事件
        popLeaveMessage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup clears the tap guard. Closing it by touching outside or hiding
                // the keyboard re-enables send and like even if a request has not returned.
                operateLimitFlag = false;
            }
        });
        // 发送按钮
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is set before reading the text and cleared again at once if the reply
                // is empty, so a blank send does not lock the button.
                if (!operateLimitFlag) {
                    operateLimitFlag = true;
                    leaveMessage = etLeaveMessage.getText().toString().trim();
                    if (StringUtils.isEmpty(leaveMessage)) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, "回复不能为空");
                    } else {
                        loadData(REQUEST_ADD_COMMENT_RESULT_HANDLE);
                    }
                }
            }
        });
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    LogUtil.i(TAG, "上拉刷新");
                    // 设置为第一页
                    pageNo = 1;
                    // A pull-down starts again from page 1, and commentListResultHandle then
                    // clears the old rows before adding the new ones.
                    loadData(REQUEST_COMMENT_RESULT_HANDLE);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                try {
                    LogUtil.i(TAG, "下拉更多");
                    // Example with total 45: pages of 20 give sizes 20 and 40 with isMore true,
                    // and page 3 brings 45 and sets isMore false.
                    if (isMore) {
                        pageNo++;
                        loadData(REQUEST_COMMENT_RESULT_HANDLE);
                    } else {
                        Tools.showInfo(context, R.string.no_more);
                        // No request is made on this path, so message 104 is sent directly to end
                        // the pull animation.
                        handler.sendEmptyMessage(104);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        });

    }
	/*********************************** ADDLISTENERS_END **********************************/

    /*********************************** InitPop_START************************************/
    private void initPopuwindow() {
        try {
            // 获取屏幕宽高
            DisplayMetrics metric = new DisplayMetrics();
            // The screen width in pixels becomes the popup width, so the input bar spans the whole
            // display.
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_commen_comment, null);
            etLeaveMessage = (EditText) view.findViewById(R.id.et_comment_comment);
            btnSend = (Button) view.findViewById(R.id.btn_comment_comment_send);
            // The popup view is inflated with no parent and sized here. Its EditText and send
            // button are kept in fields for the listeners.
            popLeaveMessage = new PopupWindow(view, metric.widthPixels, LayoutParams.WRAP_CONTENT);// 设置留言框的长度或者宽度
            popLeaveMessage.setOutsideTouchable(true);// 点击空白区域隐藏popuwindow
            popLeaveMessage.setFocusable(true);// 设置触摸弹出框
            // A background drawable is set along with outside-touchable, which on older platform
            // versions is what lets outside touches and back dismiss the popup.
            popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());
            // INPUT_METHOD_NEEDED and ADJUST_RESIZE let the keyboard open over the popup and push
            // it up, not cover it.
            popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && !popupWindow.isShowing()) {
                // 设置显示动画
                popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
                // btnLeft serves only as the anchor whose window is used. Gravity.BOTTOM with zero
                // offsets puts the popup at the bottom of the screen, and the isShowing check
                // stops a second show.
                popupWindow.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 关闭PopupWindow
     */
    private void closePopupWindow(PopupWindow popupWindow) {
        try {
            // The isShowing check makes repeated calls harmless, since the keyboard listener and
            // the add-reply result can both ask to close it.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
	/*********************************** InitPop_END************************************/

    /*********************************** REQUESTRESULT START************************************/
    @SuppressWarnings("unchecked")
    private void commentListResultHandle() {
        try {
            // 停止刷新
            handler.sendEmptyMessage(104);
            // Message 104 above ends the pull animation before any parsing, so it ends whether the
            // response succeeds, fails or is null. A null response shows the no_network empty
            // image.
            if (null != commentResult && !"".equals(commentResult)) {
                Object code = commentResult.get("code");
                if ("1".equals(code)) {
                    // Only page 1 clears the list, so refreshes replace the rows and later pages
                    // append to them.
                    if (pageNo == 1) {
                        if (null != commentLists) {
                            commentLists.clear();
                        }
                    }
                    Map<String, Object> dataObject = (Map<String, Object>) commentResult.get("data");
                    // 总条数
                    total = StringUtils.toInt(dataObject.get("Total"));
                    // A total of 0 sets the no_data empty image on the list.
                    if (total == 0) {
                        listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                    }
                    // Each row maps nickname, content, createtime, usicon and ucode onto a new
                    // Comment. Other reply fields stay unset.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) dataObject.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        // 实例化用户信息
                        Comment _comment = new Comment();
                        // 昵称
                        _comment.setName(StringUtils.toString(map.get("nickname")));
                        // 评论内容
                        _comment.setContent(StringUtils.toString(map.get("content")));
                        _comment.setCreateTime(StringUtils.toString(map.get("createtime")));
                        _comment.setIcon(StringUtils.toString(map.get("usicon")));
                        _comment.setUcode(StringUtils.toString(map.get("ucode")));
                        commentLists.add(_comment);
                    }
                    // 实例当前页的数据条数
                    LogUtil.i(TAG, "当前页数据条数：" + commentLists.size());
                    // More pages exist while the accumulated count is below the server total. With
                    // total 20 and one full page, isMore becomes false.
                    if (commentLists.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    // The adapter gets the same list object it was built with, after rows have
                    // been cleared or appended.
                    commentAdapter.updateData(commentLists);
                } else {
                    Tools.showInfo(context, "加载回复列表失败");
                }
            } else {
                // Reached only when the response map is null. A code other than "1" shows a toast
                // and leaves the empty image unchanged.
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void addCommentResultHandle() {
        try {
            // The send guard and the progress dialog are cleared first, so both are reset even
            // when the response is null or failed.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (null != addCommentResult && !"".equals(addCommentResult)) {
                Object code = addCommentResult.get("code");
                if ("1".equals(code)) {
                    Tools.showInfo(context, "提交成功");
                    // 关闭输入框
                    closePopupWindow(popLeaveMessage);
                    // Clearing the text means the next opening of the popup starts empty after a
                    // successful send.
                    etLeaveMessage.setText("");
                    //评论总数加1
                    comment.setCommentNum(comment.getCommentNum() + 1);
                    // The count is raised locally instead of being read back from the server. The
                    // list reload that follows starts again from the first page.
                    tvCommentComment.setText(String.valueOf(comment.getCommentNum()));
                    tvCommentComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_commentyes, 0, 0, 0);
                    // 重新刷新列表
                    pageNo = 1;
                    // pageNo goes back to 1 so the reload clears the list and shows the new reply
                    // in a fresh first page.
                    loadData(REQUEST_COMMENT_RESULT_HANDLE);
                } else {
                    Tools.showInfo(TopicCommentDetailActivity.this, R.string.operate_failed);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void checkZanResultHandle() {
        try {
            // Resets the shared tap guard on every like-check reply as well.
            operateLimitFlag = false;
            if (null != checkZanResult && !"".equals(checkZanResult)) {
                Object code = checkZanResult.get("code");
                if ("1".equals(code)) {
                    Map<String, Object> dataMap = (Map<String, Object>) checkZanResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("Rows");
                    // Every row sets isZan and the icon in turn, so with several rows the last one
                    // decides. An empty Rows list leaves isZan and the icon unchanged.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> objMap = list.get(i);
                        String returnZan = StringUtils.toString(objMap.get("iszaned"));
                        if ("1".equals(returnZan)) {
                            isZan = true;
                            //点过赞
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_yeszan, 0, 0, 0);
                        } else {
                            isZan = false;
                            //未点过赞
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_nozan, 0, 0, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void commentZanResultHandle() {
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (null != commentZanResult && !"".equals(commentZanResult)) {
                Object code = commentZanResult.get("code");
                if ("1".equals(code)) {//赞服务器处理成功
                    String data = StringUtils.toString(commentZanResult.get("data"));
                    // isZan is flipped on any code "1" reply, before data is checked, so the next
                    // tap sends the opposite opttype.
                    isZan = !isZan;
                    //在点赞网络处理不成功时赞数不会变化
                    if ("true".equals(data)) {
                        // Example: 5 likes and not liked, tap sends opttype "0", the server
                        // answers "true", isZan becomes true, the count becomes 6 and the liked
                        // icon shows.
                        if (isZan == true) {
                            comment.setZanNum(comment.getZanNum() + 1);
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_yeszan, 0, 0, 0);
                        } else {
                            comment.setZanNum(comment.getZanNum() - 1);
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_nozan, 0, 0, 0);
                        }
                        tvCommentAgree.setText(String.valueOf(comment.getZanNum()));
                    } else {
                        // When data is not "true", the count is left alone and the icon opposite
                        // to the new isZan is drawn, which is the icon from before the tap.
                        if (isZan == true) {
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_nozan, 0, 0, 0);
                        } else {
                            tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_yeszan, 0, 0, 0);
                        }
                    }
                } else {
                    String data = String.valueOf(commentZanResult.get("data"));
                    // For a failed code, data "108" flips isZan and shows the liked icon, data
                    // "109" flips it and shows the not-liked icon, and any other value only shows
                    // the failure toast.
                    if ("108".equals(data)) {
                        isZan = !isZan;
                        tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_yeszan, 0, 0, 0);
                    } else if ("109".equals(data)) {
                        isZan = !isZan;
                        tvCommentAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_topic_comment_nozan, 0, 0, 0);
                    } else {
                        Tools.showInfo(context, R.string.operate_failed);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }
	/*********************************** REQUESTRESULT END************************************/

    /*********************************** HANDLER START ************************************/
    /**
     * 异步加载数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    /**评论列表**/
                    case REQUEST_COMMENT_RESULT_HANDLE:
                        // msg.obj is cast straight to a map, so a null result still reaches
                        // commentListResultHandle, which shows its no-network image.
                        commentResult = (Map<String, Object>) msg.obj;
                        if (null != commentResult) {
                            LogUtil.i(TAG, commentResult.toString());
                        }
                        commentListResultHandle();
                        break;
                    /**添加回复**/
                    case REQUEST_ADD_COMMENT_RESULT_HANDLE:
                        addCommentResult = (Map<String, Object>) msg.obj;
                        if (null != addCommentResult) {
                            LogUtil.i(TAG, addCommentResult.toString());
                        }
                        addCommentResultHandle();
                        break;
                    /**评论点赞**/
                    case REQUEST_ADDANDCANCLE_ZAN_RESULT_HANDLE:
                        commentZanResult = (Map<String, Object>) msg.obj;
                        if (null != commentZanResult) {
                            LogUtil.i(TAG, commentZanResult.toString());
                        }
                        commentZanResultHandle();
                        break;
                    /**判断是否点赞**/
                    case REQUEST_CHECK_ZAN_RESULT_HANDLE:
                        checkZanResult = (Map<String, Object>) msg.obj;
                        if (null != checkZanResult) {
                            LogUtil.i(TAG, checkZanResult.toString());
                        }
                        checkZanResultHandle();
                        break;

                    // 加载进度框
                    case 101:
                        // Codes 101 and 102 check isShowing first, so repeated show or dismiss
                        // messages do nothing.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    // 加载停止进度框
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // 分享返回消息处理
                    case 103:
                        // Code 103 clears the tap guard and picks a toast from arg1: 1, 2 or 3.
                        // Other arg1 values show nothing.
                        Platform platform = (Platform) msg.obj;
                        operateLimitFlag = false;
                        switch (msg.arg1) {
                            case 1: {
                                // 成功
                                Tools.showInfo(context, "分享成功");
                            }
                            break;
                            case 2: {
                                // 失败
                                Tools.showInfo(context, "分享出错");
                            }
                            break;
                            case 3: {
                                // 取消
                                Tools.showInfo(context, "分享取消");
                            }
                            break;
                        }
                        break;
                    // 停止刷新
                    case 104:
                        // Ends the pull-to-refresh animation. The list result method and the
                        // no-more pull-up path both send this code.
                        pullList.onRefreshComplete();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };
	/*********************************** HANDLER END ************************************/

}
