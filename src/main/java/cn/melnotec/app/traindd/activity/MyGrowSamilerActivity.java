/*
 * Shows growth labels for a child's age and sex, with hot and new comment lists below them, and
 * lets the user like, reply and share. setData takes the age and sex from biz and requests a stage
 * id. The reply to that stores id and requests the labels, and the comment pages for that id are
 * loaded through the pull-to-refresh listener. Each request goes out through loadData with a
 * result code. The handler case for that code stores the reply map in a field and calls the
 * matching result method. One adapter serves both tabs; isNew, the page numbers, the flags and the
 * selected comment are fields they share.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.TopicCommentListAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 孩子同龄人经历
 */
public class MyGrowSamilerActivity extends BaseBackActivity {

    /**
     * Result codes shared by loadData and the handler. Each request passes one to
     * MyHttpRequestCallBack together with the handler. The handler case with the same value stores
     * msg.obj and calls the matching result method. The handler also uses the raw values 101, 102
     * and 104 for dialog and refresh messages, so a new code must not reuse them.
     */
    public static final int REQUEST_ADD_COMMENT_RESULT_HANDLE = 21;
    public static final int REQUEST_CHILDID_RESULT_HANDLE = 5;
    /**
     * loadData matches this value as the literal 2 rather than by name, so changing it here also
     * means changing that case label.
     */
    private static final int REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE = 2;
    public static final int REQUEST_HOT_COMMENT_RESULT_HANDLE = 12;
    public static final int REQUEST_NEW_COMMENT_RESULT_HANDLE = 13;
    public static final int REQUEST_ZAN_COMMENT_RESULT_HANDLE = 18;

    protected static final String TAG = "MyGrowSamilerActivity";
    // topnavigation
    @ViewInject(R.id.btn_left)
    private Button btLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    // topnavigation

    @ViewInject(R.id.lv_topic_detail)
    private PullToRefreshScrollView pullList;// 下拉刷新listview

    /**
     * Set in setData from pullList.getRefreshableView(), the ScrollView wrapped by the
     * pull-to-refresh view.
     */
    private ScrollView scrollView;// 下拉刷新的ScrollView

    @ViewInject(R.id.head_rll)
    private RelativeLayout head_rll;
    @ViewInject(R.id.tv_age)
    private TextView tvTitle;
    @ViewInject(R.id.tv_comment_hot)
    private TextView tvHotComment;
    @ViewInject(R.id.tv_comment_new)
    private TextView tvNewComment;

    @ViewInject(R.id.tv_desc)
    private TextView tvdesc;

    /**
     * Holds the Total from the hot comment reply, or the plain label when that Total is zero. The
     * new comment reply never writes to it.
     */
    @ViewInject(R.id.tv_topic_detail_comment)
    private TextView tvComment;
    @ViewInject(R.id.ll_container)
    private LinearLayout ll_container_lables;
    /**
     * showView clears and refills this container together with ll_container_lables. Each holds one
     * row per Topic, in the same order.
     */
    @ViewInject(R.id.ll_container_icon)
    private LinearLayout ll_container_picLayout;

    @ViewInject(R.id.iv_topic_comment_line)
    private ImageView ivLine;
    @ViewInject(R.id.iv_icon)
    private ImageView ivIcon;// 发言的头像
    @ViewInject(R.id.et_comment_comment)
    private EditText etPingMessage;// 发言的输入框
    @ViewInject(R.id.ll_topic_detail_foot)
    private LinearLayout llFoot;

    /**
     * A single adapter for both tabs. It is created on hotComment, and each result method hands it
     * newComment or hotComment through updateData. Positions from its callbacks therefore index
     * whichever list it was given last.
     */
    private TopicCommentListAdapter newCommentAdapter;// 列表适配器

    /**
     * Built on the first tap of the title and reused on later taps; null until then.
     */
    private PopupWindow popSearchType;
    /**
     * Built once in initPopuwindow; showPopupWindow and closePopupWindow open and close it around
     * each reply.
     */
    private PopupWindow popLeaveMessage;// 弹出评论的pop
    private EditText etLeaveMessage;

    /**
     * Guard for the like and reply requests. It is set before either request is sent and cleared
     * by addCommentResultHandle, commentZanResultHandle or an empty reply text. A second tap while
     * the guard is set does nothing.
     */
    private boolean operateLimitFlag = false;
    private boolean mHasInit = false;
    private boolean mHasKeyboard = false;

    private int mHeight;

    /**
     * Selects the tab: true for new comments, false for hot. Refresh, paging, reloads after a
     * reply or a child screen, and like updates all read it to choose the list and page number.
     */
    protected boolean isNew = false;

    private DialogLoad progressDialog;
    private ListViewEmptyUtils listViewEmptyUtils;

    private Bundle bundle;
    @ViewInject(R.id.ll_container)
    private LinearLayout llContainer;
    @ViewInject(R.id.ll_topic_new_comment)
    private LinearLayout llNew;

    private int type = 0;

    private boolean isOnclick = false;

    @ViewInject(R.id.ll_topic_detail_comment)
    private LinearLayout ll_topic_detail_comment;// 评论列表入口
    @ViewInject(R.id.ll_topic_detail_foot)
    private LinearLayout ll_topic_detail_foot;// 发表包裹

    @ViewInject(R.id.lv_topic_new_comment)
    private NoScrollListView lvNew;

    // 101 显示加载框，102 关闭加载框，104 结束刷新
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created this handler, the main thread for an activity field,
            // so the result methods may change views. Each result case casts msg.obj to a Map. A
            // null reply is still passed to the result method, and each method does its own null
            // check.
            switch (msg.what) {
                case REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE:
                    experienceDetailResult = (Map<String, Object>) msg.obj;
                    if (experienceDetailResult != null) {
                        LogUtil.i(TAG, "经历" + experienceDetailResult.toString());
                    }
                    experienceDetailResultHandle();
                    break;
                case REQUEST_CHILDID_RESULT_HANDLE:
                    childIdResult = (Map<String, Object>) msg.obj;
                    if (childIdResult != null) {
                        LogUtil.i(TAG, childIdResult.toString());
                    }
                    childIdResultHandle();
                    break;
                case REQUEST_HOT_COMMENT_RESULT_HANDLE:
                    hotCommentResult = (Map<String, Object>) msg.obj;
                    if (hotCommentResult != null) {
                        LogUtil.i(TAG, "最热评论" + hotCommentResult.toString());
                    }
                    hotCommentResultHandle();
                    break;
                case REQUEST_NEW_COMMENT_RESULT_HANDLE:
                    newCommentResult = (Map<String, Object>) msg.obj;
                    if (newCommentResult != null) {
                        LogUtil.i(TAG, "最新" + newCommentResult.toString());
                    }
                    newCommentResultHandle();
                    break;
                case REQUEST_ZAN_COMMENT_RESULT_HANDLE:
                    commentZanResult = (Map<String, Object>) msg.obj;
                    if (commentZanResult != null) {
                        LogUtil.i(TAG, commentZanResult.toString());
                    }
                    commentZanResultHandle();
                    break;
                case REQUEST_ADD_COMMENT_RESULT_HANDLE:
                    addCommentResult = (Map<String, Object>) msg.obj;
                    if (addCommentResult != null) {
                        LogUtil.i(TAG, addCommentResult.toString());
                    }
                    addCommentResultHandle();
                    break;
                // 101 shows the shared DialogLoad only when it is hidden, and 102 hides it only
                // when it is showing. Repeated sends of either have no further effect.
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
                case 104:
                    // Ends the pull animation. Both comment result methods send this whatever the
                    // reply, and so does the paging branch when no further page exists.
                    pullList.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setData must run before addListeners. It creates newCommentAdapter and, through
        // initPopuwindow, btnSend, and addListeners dereferences both.
        setContentView(R.layout.activity_my_simaler);
        // 初始化控件
        init();
        // 初始化数据
        setData();
        // 添加监听器
        addListeners();
    }

    @Override
    protected void setData() {
        try {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackgroundResource(R.drawable.btn_share3);

            progressDialog = new DialogLoad(context);
            scrollView = pullList.getRefreshableView();
            // Expects the starting Intent to carry an initValues bundle. Without it, bundle is
            // null and getInt throws. The catch below then skips everything after it, including
            // the adapter and the first request.
            bundle = this.getIntent().getBundleExtra("initValues");
            type = bundle.getInt("type");
            // Keeps the text of getAge before its first 岁; for example, a result beginning "3岁"
            // gives "3". This value is sent as birthday to findChildStage. If 岁 is absent, indexOf
            // returns -1, substring throws, and the catch ends setup.
            birthday = StringUtils.getAge(biz.getGrowBirthday()).substring(0, StringUtils.getAge(biz.getGrowBirthday()).indexOf("岁"));
            sex = biz.getGrowSex();

            // Sex "1" maps to boy and "2" to girl. Any other value, null included, falls back to
            // boy, but only in the title; sex keeps its raw value for the requests.
            String childsex = "";
            if ("1".equals(sex)) {
                childsex = "男孩";
            } else if ("2".equals(sex)) {
                childsex = "女孩";
            } else {
                childsex = "男孩";
            }
            tvTitle.setText(StringUtils.getAge(biz.getGrowBirthday()) + childsex);
            // One placeholder covers the loading, empty-URI and failure cases. showView uses these
            // options for every label icon.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.course_default)
                    .showImageForEmptyUri(R.drawable.course_default)
                    .showImageOnFail(R.drawable.course_default).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            // Creates the reply popup and btnSend here, because addListeners attaches the send
            // listener to btnSend.
            initPopuwindow();
            // The first request resolves the stage id. Labels and comments are loaded only after
            // that reply. The reply is handled on the main looper after setData returns, so the
            // lists and page numbers set below are ready by then.
            loadData(REQUEST_CHILDID_RESULT_HANDLE);

            hotComment = new ArrayList<Comment>();
            newComment = new ArrayList<Comment>();
            topicsList = new ArrayList<Topic>();
            // The adapter starts on hotComment, which matches isNew starting false, so the hot tab
            // is the default view.
            newCommentAdapter = new TopicCommentListAdapter(context, hotComment);
            lvNew.setAdapter(newCommentAdapter);
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvNew);
            // Both tabs start at page 1. A result method clears its list only when that tab's page
            // number is 1, so this makes the first reply replace rather than append.
            pageNoHot = 1;
            pageNoNew = 1;
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 数据加载
     *
     * @param flag 2:当前阶段经历; 5 孩子阶段
     */
    private void loadData(int flag) {
        // Each branch builds its own RequestParams from RequestUtils and sends the request
        // asynchronously. The code given to MyHttpRequestCallBack selects the handler case that
        // receives the reply. The label, stage, reply and like branches first show the loading
        // dialog; the two comment branches leave it alone. A flag with no matching case sends
        // nothing.
        HttpUtils http = new HttpUtils();
        switch (flag) {
            // Needs id from an earlier stage reply. sex and ucode are read from the current
            // fields, so the labels follow the latest selection in the age picker.
            case 2:// 当前阶段经历
                handler.sendEmptyMessage(101);
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params1 = RequestUtils.getRequestParams();
                params1.addQueryStringParameter("child_stage_id", id);
                params1.addQueryStringParameter("sex", sex);
                params1.addQueryStringParameter("ucode", biz.getUcode());
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findLabelListByStageId.do", params1, new MyHttpRequestCallBack(
                        handler, REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE));
                break;
            // birthday and sex must already be set, by setData at start or by the age picker
            // later. The reply sends 102 to close the dialog shown here.
            case REQUEST_CHILDID_RESULT_HANDLE:// 孩子阶段的Id
                handler.sendEmptyMessage(101);
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params4 = RequestUtils.getRequestParams();
                params4.addQueryStringParameter("ucode", biz.getUcode());
                params4.addQueryStringParameter("birthday", birthday);
                params4.addQueryStringParameter("sex", sex);
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "grow/findChildStage.do", params4, new MyHttpRequestCallBack(handler,
                        REQUEST_CHILDID_RESULT_HANDLE));
                break;
            // Posts a reply to the Comment held in comment, set by commentClick, using the trimmed
            // text in leaveMessage. ucode is added only when it is not empty.
            case REQUEST_ADD_COMMENT_RESULT_HANDLE:// 对评论评论
                handler.sendEmptyMessage(101);
                RequestParams params11 = RequestUtils.getRequestParams();
                params11.addBodyParameter("reviewid", comment.getCommentid());
                params11.addBodyParameter("fromapp", "1");
                params11.addBodyParameter("objtype", "4");
                params11.addBodyParameter("content", leaveMessage);
                if (StringUtils.isEmpty(biz.getUcode()) == false) {
                    params11.addBodyParameter("ucode", biz.getUcode());
                }
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "raiders/addReplayRaidersReview.do", params11, new MyHttpRequestCallBack(
                        handler, REQUEST_ADD_COMMENT_RESULT_HANDLE));
                break;
            // Requests page pageNoHot of 20 rows for the current id, with order 1 as the inline
            // note describes. The new comment branch below sends no order parameter.
            case REQUEST_HOT_COMMENT_RESULT_HANDLE:// 最热评论
                http.configCurrentHttpCacheExpiry(1000 * 5);
                RequestParams params2 = RequestUtils.getRequestParams();
                params2.addQueryStringParameter("pageNo", String.valueOf(pageNoHot));
                params2.addQueryStringParameter("PageRows", "20");
                if (StringUtils.isEmpty(biz.getUcode()) == false) {
                    params2.addQueryStringParameter("ucode", biz.getUcode());
                }
                params2.addQueryStringParameter("objid", id);
                params2.addQueryStringParameter("objtype", "4");
                params2.addQueryStringParameter("order", "1");// 最新 order=0 ; 最热
                // order=1
                params2.addQueryStringParameter("vision", "2.12");
                params2.addQueryStringParameter("zandetype", "7");
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", params2, new MyHttpRequestCallBack(
                        handler, REQUEST_HOT_COMMENT_RESULT_HANDLE));
                break;
            case REQUEST_NEW_COMMENT_RESULT_HANDLE:// 最新评论
                http.configCurrentHttpCacheExpiry(1000 * 5);
                RequestParams params3 = RequestUtils.getRequestParams();
                params3.addQueryStringParameter("pageNo", String.valueOf(pageNoNew));
                params3.addQueryStringParameter("pageRows", "20");
                if (StringUtils.isEmpty(biz.getUcode()) == false) {
                    params3.addQueryStringParameter("ucode", biz.getUcode());
                }
                params3.addQueryStringParameter("objid", id);
                params3.addQueryStringParameter("objtype", "4");
                params3.addQueryStringParameter("vision", "2.12");
                params3.addQueryStringParameter("zandetype", "7");
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "common/findReviewList.do", params3, new MyHttpRequestCallBack(
                        handler, REQUEST_NEW_COMMENT_RESULT_HANDLE));
                break;
            // opttype carries the comment's current isZan value, so the same request likes or
            // unlikes depending on that state. commentZanResultHandle flips the local state once
            // the reply arrives.
            case REQUEST_ZAN_COMMENT_RESULT_HANDLE:// 对评论点赞
                http.configCurrentHttpCacheExpiry(1000 * 5);
                handler.sendEmptyMessage(101);
                RequestParams params8 = RequestUtils.getRequestParams();
                params8.addQueryStringParameter("ucode", biz.getUcode());
                params8.addQueryStringParameter("objid", comment.getCommentid());
                params8.addQueryStringParameter("objtype", "7");
                params8.addQueryStringParameter("opttype", comment.getIsZan());
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, params8,
                        new MyHttpRequestCallBack(handler, REQUEST_ZAN_COMMENT_RESULT_HANDLE));
                break;

        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回
            btLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    MyGrowSamilerActivity.this.finish();
                }
            });
            // 分享
            btnRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The share image is the icon of the first label; without labels the share
                    // goes out with no image.
                    shareImage = topicsList.isEmpty() ? null : topicsList.get(0).getIcon();

                    // The title joins birthday, 岁 and the sex text. The link carries the current
                    // id; before any stage reply, string concatenation writes the text null into
                    // it.
                    String shareTitle = birthday+"岁"+ StringUtils.getSexStr(StringUtils.toInt(sex)) + "的成长特征一定有你不知道的一种";
                    String shareurl = RequestConstant.childLabelUrl + "&child_stage_id=" + id + "&fromapp=" + "1";
                    String shareText = "快来看看吧，揭开成长的秘密！";
                    ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage,
                            shareurl, false);

                }
            });
            // 选择孩子的年龄和性别
            tvTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindowSeacher();
                }
            });

            // 查看评论列表
            ll_topic_detail_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the full comment list for the current stage id, with frompage 4 and
                    // request code 4097.
                    Bundle bundle = new Bundle();
                    bundle.putInt("frompage", 4);// 从成长his页面过来
                    bundle.putString("raidersid", id);
                    enterPageForResult(TopicCommentListActivity.class, bundle, 4097);
                }
            });
            // 最新评论
            tvNewComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LogUtil.i(TAG, "tvNewComment---hhahhahha ");
                    // Switches to the new tab. It recolours both labels, moves the underline to
                    // 18dp from the right edge, resets to page 1 and fetches. The adapter keeps
                    // showing the previous list until the reply calls updateData.
                    isNew = true;
                    tvNewComment.setTextColor(getResources().getColor(R.color.color_header_bg));
                    tvHotComment.setTextColor(getResources().getColor(R.color.color_333333));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.rightMargin = DensityUtil.dip2px(context, 18);
                    ivLine.setLayoutParams(params);

                    pageNoNew = 1;
                    loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                }
            });
            // 最热评论
            tvHotComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LogUtil.i(TAG, "tvHotComment---hhahhahha--- ");

                    // Switches to the hot tab, with the underline 80dp from the right edge, then
                    // reloads hot comments from page 1.
                    isNew = false;
                    tvHotComment.setTextColor(getResources().getColor(R.color.color_header_bg));
                    tvNewComment.setTextColor(getResources().getColor(R.color.color_333333));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    params.rightMargin = DensityUtil.dip2px(context, 80);
                    ivLine.setLayoutParams(params);

                    pageNoHot = 1;
                    loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                }
            });

            // ListView条目点击事件
            lvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Passes the tapped Comment object itself in the bundle, so Comment must be
                    // Serializable.
                    bundle.putSerializable("comment", newCommentAdapter.getItem(position));
                    bundle.putInt("frompage", 4);

                    enterPageForResult(TopicCommentDetailActivity.class, bundle, 4098);
                }
            });

            newCommentAdapter.setItemClickListener(new TopicCommentListAdapter.ItemClickListener() {

                // The four image callbacks differ only in the start index: iv1Click passes 0 and
                // iv4Click passes 3. Each passes the whole picture list of the comment at that
                // position. A comment whose icon field split to null never had setLists called.
                @Override
                public void iv4Click(int position) {
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
                    initValues.putInt("position", 3);
                    enterPage(PictureManagerActivity.class, initValues);
                }

                @Override
                public void iv3Click(int position) {
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
                    initValues.putInt("position", 2);
                    enterPage(PictureManagerActivity.class, initValues);
                }

                @Override
                public void iv2Click(int position) {
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
                    initValues.putInt("position", 1);
                    enterPage(PictureManagerActivity.class, initValues);

                }

                @Override
                public void iv1Click(int position) {
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("pictureLists", (Serializable) newCommentAdapter.getItem(position).getLists());
                    initValues.putInt("position", 0);
                    enterPage(PictureManagerActivity.class, initValues);
                }

                @Override
                public void zanClick(int position) {
                    // Stores the position and the comment before the login check, so
                    // commentZanResultHandle later updates that row. Without a ucode, the tap only
                    // opens login.
                    mPosition = position;
                    comment = newCommentAdapter.getItem(position);
                    // 先判断是否登录
                    if (StringUtils.isEmpty(biz.getUcode()) == true) {
                        toLogin();
                    } else {
                        // Ignored while another like or reply is still pending.
                        if (operateLimitFlag == false) {
                            operateLimitFlag = true;
                            loadData(REQUEST_ZAN_COMMENT_RESULT_HANDLE);
                        }
                    }
                }

                @Override
                public void ivClick(int position) {
                    Bundle bundle = new Bundle();
                    // Opens the author's page only when the comment has a ucode; otherwise the tap
                    // does nothing.
                    if (!StringUtils.isEmpty(newCommentAdapter.getItem(position).getUcode())) {
                        bundle.putString("ucode", newCommentAdapter.getItem(position).getUcode());
                        Log.i(TAG, newCommentAdapter.getItem(position).getUcode());

                        enterPage(HisCenterActivity.class, bundle);

                    }

                }

                @Override
                public void commentClick(int position) {

                    // Shows the reply popup and records the reply target. openkeybord is posted
                    // through the handler 350 ms later, so it runs after the popup has begun to
                    // show.
                    showPopupWindow(popLeaveMessage);

                    comment = newCommentAdapter.getItem(position);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openkeybord();
                        }
                    }, 350);
                }

                @Override
                public void commentMoreClick(int position) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("comment", newCommentAdapter.getItem(position));
                    enterPageForResult(TopicCommentDetailActivity.class, bundle, 4098);

                }
            });
            // 弹出pop，发表评论监听
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The guard is set before the text is checked and cleared again when the text
                    // is empty. Only a non-empty reply leaves it set, until addCommentResultHandle
                    // clears it.
                    if (operateLimitFlag == false) {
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
            // 设置上拉刷新和下拉加载更多的监听
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");

                        // Pulling down always clears isUpdate and reloads page 1 of the current
                        // tab.
                        isUpdate = false;
                        if (isNew) {
                            pageNoNew = 1;
                            loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                        } else {
                            pageNoHot = 1;
                            loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");

                        // childIdResultHandle sets isUpdate. While it is set, a pull-up reloads
                        // page 1 of the current tab instead of paging, then clears it.
                        if (isUpdate) {

                            if (isNew) {
                                pageNoNew = 1;
                                loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                            } else {
                                pageNoHot = 1;
                                loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                            }
                            isUpdate = false;

                        } else {
                            // Otherwise the next page is fetched only while that tab's isMore flag
                            // holds. For example, with Total 45 and 20 rows a page, pages 1 and 2
                            // give 40 rows and the flag stays true. Page 3 brings the count to 45,
                            // which sets the flag false.
                            if (isNew) {
                                if (isMoreNew) {
                                    pageNoNew++;
                                    loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                                } else {
                                    Tools.showInfo(context, R.string.no_more);
                                    handler.sendEmptyMessage(104);
                                }
                            } else {
                                if (isMoreHot) {
                                    pageNoHot++;
                                    loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                                } else {
                                    Tools.showInfo(context, R.string.no_more);
                                    handler.sendEmptyMessage(104);
                                }
                            }

                        }

                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }

                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressLint("NewApi")
    protected void showPopupWindowSeacher() {
        try {
            // The popup, its ListView and the option strings are created once. The popup has a
            // fixed size of 400 by 600 pixels.
            if (popSearchType == null) {
                stringArray = getResources().getStringArray(R.array.my_growup_select);

                View view3 = LayoutInflater.from(context).inflate(R.layout.popuwindow_selete_child, null);

                popSearchType = new PopupWindow(view3, 400, 600);

                lvSearch = (ListView) view3.findViewById(R.id.lv_select_sort);

                ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, R.layout.grow_select_list_item,
                        R.id.tv_search_select_item, stringArray);

                lvSearch.setAdapter(selectAdapter);
            }
            popSearchType.setFocusable(true);
            popSearchType.setBackgroundDrawable(new BitmapDrawable());
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

            // Centres the popup under head_rll. For example, a 400-pixel popup under a 1080-pixel
            // header gives -200 + 540 = 340, and the popup is shown 4 pixels below the header.
            int xPos = -popSearchType.getWidth() / 2 + head_rll.getWidth() / 2;
            popSearchType.showAsDropDown(head_rll, xPos, 4);
            popSearchType.update();

            // A new item listener is set on every showing and replaces the previous one.
            lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Option text containing 女 gives sex 2, and any other text gives 1; the part
                    // before 岁 becomes birthday, as in getChildAgeAndSex. Text without 岁 makes
                    // substring throw after sex has already changed. The catch then skips the
                    // title update and the stage request.
                    String str = stringArray[position];
                    if (str.indexOf("女") > -1) {
                        sex = "2";
                    } else {
                        sex = "1";
                    }
                    birthday = str.substring(0, str.indexOf("岁"));
                    tvTitle.setText(str);
                    LogUtil.i(TAG, "birthday--" + birthday);
                    loadData(REQUEST_CHILDID_RESULT_HANDLE);
                    closePopupWindow(popSearchType);
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private Map<String, Object> childIdResult;
    protected boolean isUpdate = false;
    /**
     * Page numbers of the two tabs, counted from 1. Every reload resets them to 1, and only
     * pull-up paging increments them.
     */
    private int pageNoNew;
    private int pageNoHot;
    private Topic topic;
    /**
     * Labels from the latest label reply. showView draws them, and the share button uses the icon
     * of the first one.
     */
    private List<Topic> topicsList;
    protected String sex;
    private String birthday;
    private ArrayList<Comment> newComment;
    private ArrayList<Comment> hotComment;
    /**
     * Total from the latest hot or new reply, shared by both tabs. It is compared with the
     * accumulated list size to set that tab's isMore flag.
     */
    private int total;

    protected Map<String, Object> hotCommentResult;

    protected Map<String, Object> newCommentResult;

    /**
     * Row of the last like tap. commentZanResultHandle writes the updated Comment back at this
     * index in the current tab's list.
     */
    private int mPosition;

    /**
     * Target of the next like or reply, set by zanClick or commentClick.
     */
    private Comment comment;

    protected Map<String, Object> commentZanResult;

    protected Map<String, Object> experienceDetailResult;

    /**
     * Stage id from the last stage reply. The labels, both comment lists, the comment list screen
     * and the share link all use it.
     */
    private String id;

    private String childID;

    private String leaveMessage;

    protected Map<String, Object> addCommentResult;

    private String shareImage;

    private String pinglunContent;

    private ListView lvSearch;

    private String stage_name;
    private String[] stringArray;

    @SuppressWarnings("unchecked")
    protected void childIdResultHandle() {
        try {
            handler.sendEmptyMessage(102);
            if (childIdResult != null && !"".equals(childIdResult)) {
                if ("1".equals(childIdResult.get("code"))) {
                    Map<String, Object> childIdmap = (Map<String, Object>) childIdResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) childIdmap.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> mapCid = list.get(i);
                        id = StringUtils.toString(mapCid.get("id"));
                        LogUtil.i(TAG, "childID---" + id);
                    }
                    // 标签数据
                    loadData(REQUEST_EXPERIENCE_DETAIL_RESULT_HANDLE);
                    // Set before setRefreshing, so a refresh callback that follows reloads page 1
                    // of the current tab for the new id, whether it arrives as a pull-down or a
                    // pull-up.
                    isUpdate = true;
                    pullList.setRefreshing(false);
                } else {
                    Tools.showInfo(context, R.string.load_activity_detail_failed);
                }

            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void newCommentResultHandle() {
        try {
            // 最新评论
            handler.sendEmptyMessage(104);
            if (newCommentResult != null && !"".equals(newCommentResult)) {
                if ("1".equals(newCommentResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) newCommentResult.get("data");
                    total = StringUtils.toInt(data.get("Total"));
                    // A Total of 0 only restyles the empty view with 50dp padding on every side
                    // and a prompt. The list is still cleared and refilled below.
                    if (total == 0) {
                        listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50),
                                DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
                        listViewEmptyUtils.setEmptyText("赶紧去评论吧");
                    }
                    if (pageNoNew == 1 && newComment != null) {
                        newComment.clear();
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        Comment comment = new Comment();
                        comment.setName(StringUtils.toString(map.get("nickname")));
                        comment.setContent(StringUtils.toString(map.get("content")));
                        comment.setCreateTime(StringUtils.toString(map.get("createtime")));
                        comment.setIcon(StringUtils.toString(map.get("usicon")));
                        comment.setObjid((StringUtils.toString(map.get("objid"))));
                        comment.setCommentid((StringUtils.toString(map.get("id"))));
                        comment.setUcode(StringUtils.toString(map.get("cucode")));
                        comment.setZanNum(StringUtils.toInt(map.get("zannum")));
                        comment.setCommentNum(StringUtils.toInt(map.get("replays")));
                        comment.setIsZan(StringUtils.toString(map.get("iszaned")));
                        comment.setIsGuest(StringUtils.toString(map.get("isjb")));
                        comment.setChildAge(StringUtils.toString(map.get("childage")));
                        comment.setChildSex(StringUtils.toString(map.get("childsex")));

                        // 评论图片列表
                        List<String> icons = StringUtils.splitByComma(StringUtils.toString(map.get("icon")));
                        List<String> sicons = StringUtils.splitByComma(StringUtils.toString(map.get("sicon")));
                        if (icons != null) {
                            List<Picture> lists = new ArrayList<Picture>();
                            for (int j = 0; j < icons.size(); j++) {
                                Picture picture = new Picture();
                                picture.setIcon(icons.get(j));
                                // Thumbnails are paired with full images by index. If sicon has
                                // fewer entries, or none, the extra pictures keep no thumbnail.
                                if (sicons != null && sicons.size() > j) {
                                    picture.setSicon(sicons.get(j));
                                }
                                lists.add(picture);
                            }
                            comment.setLists(lists);
                        }

                        // 评论评论
                        List<Comment> comList = new ArrayList<Comment>();
                        // Each inline reply keeps only its nickname, content and creation time,
                        // read from its properties map. No reply list is set when replaylst is
                        // absent or empty.
                        List<Map<String, Object>> replaylst = (List<Map<String, Object>>) map.get("replaylst");
                        if (replaylst != null && replaylst.size() > 0) {
                            for (int j = 0; j < replaylst.size(); j++) {
                                Map<String, Object> replay = replaylst.get(j);
                                Map<String, Object> properties = (Map<String, Object>) replay.get("properties");
                                Comment comment2 = new Comment();
                                comment2.setName(StringUtils.toString(properties.get("nickname")));
                                comment2.setContent(StringUtils.toString(properties.get("content")));
                                comment2.setCreateTime(StringUtils.toString(properties.get("createtime")));
                                comList.add(comment2);
                            }
                            comment.setCommentlists(comList);
                        }

                        newComment.add(comment);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + newComment.size());
                    // The accumulated count is compared with Total, not the size of this page.
                    if (newComment.size() < total) {
                        isMoreNew = true;
                    } else {
                        isMoreNew = false;
                    }
                    newCommentAdapter.updateData(newComment);
                }
            } else {
                // A null reply shows the no-network image. A reply with any other code leaves the
                // list as it was.
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Clears the guard and hides the dialog first, so a failed or null reply still allows another
     * try. On success it closes the popup, empties the input and reloads page 1 of the current
     * tab.
     */
    private void addCommentResultHandle() {
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (addCommentResult != null && !"".equals(addCommentResult)) {
                if ("1".equals(addCommentResult.get("code"))) {
                    Tools.showInfo(context, "提交成功");
                    closePopupWindow(popLeaveMessage);
                    etLeaveMessage.setText("");
                    if (isNew) {
                        pageNoNew = 1;
                        loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                    } else {
                        pageNoHot = 1;
                        loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                    }
                } else {
                    Tools.showInfo(this, R.string.operate_failed);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Updates the Comment in comment, writes it back at mPosition in the current tab's list and
     * passes that list to the adapter. A null reply only clears the guard and the dialog.
     */
    private void commentZanResultHandle() {
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (commentZanResult != null && !"".equals(commentZanResult)) {
                if ("1".equals(commentZanResult.get("code"))) {
                    String data = StringUtils.toString(commentZanResult.get("data"));
                    // A success with data true flips the local state. isZan "0" becomes "1" with
                    // one more like, and any other value becomes "0" with one fewer. For example,
                    // isZan 0 with 5 likes gives 1 with 6.
                    if ("true".equals(data)) {
                        if ("0".equals(comment.getIsZan())) {
                            comment.setIsZan("1"); // 点赞成功后要及时更改标签状态
                            comment.setZanNum(comment.getZanNum() + 1); // 点赞成功后要及时更改标签状态
                        } else {
                            comment.setIsZan("0"); // 取消点赞成功后要及时更改标签状态
                            comment.setZanNum(comment.getZanNum() - 1); // 取消点赞成功后要及时更改标签状态
                        }
                        if (isNew) {
                            newComment.set(mPosition, comment);
                            newCommentAdapter.updateData(newComment);
                        } else {
                            hotComment.set(mPosition, comment);
                            newCommentAdapter.updateData(hotComment);
                        }
                    }
                } else {
                    // For other codes, data carries a status. 108 sets isZan to "1" and 109 to
                    // "0", both without changing the count. Any other value shows the failure
                    // message.
                    String data = String.valueOf(commentZanResult.get("data"));
                    if ("108".equals(data)) {
                        comment.setIsZan("1"); // 点赞成功后要及时更改标签状态
                        if (isNew) {
                            newComment.set(mPosition, comment);
                            newCommentAdapter.updateData(newComment);
                        } else {
                            hotComment.set(mPosition, comment);
                            newCommentAdapter.updateData(hotComment);
                        }
                    } else if ("109".equals(data)) {
                        comment.setIsZan("0"); // 取消点赞成功后要及时更改标签状态
                        if (isNew) {
                            newComment.set(mPosition, comment);
                            newCommentAdapter.updateData(newComment);
                        } else {
                            hotComment.set(mPosition, comment);
                            newCommentAdapter.updateData(hotComment);
                        }
                    } else {
                        Tools.showInfo(context, R.string.operate_failed);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * The reply popup spans the full screen width and wraps its height. It is focusable, with
     * INPUT_METHOD_NEEDED and ADJUST_RESIZE, so the keyboard can open for its EditText. The
     * background drawable lets touches outside dismiss it.
     */
    private void initPopuwindow() {
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);

            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_commen_comment, null);
            etLeaveMessage = (EditText) view.findViewById(R.id.et_comment_comment);
            btnSend = (Button) view.findViewById(R.id.btn_comment_comment_send);

            popLeaveMessage = new PopupWindow(view, metric.widthPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
            popLeaveMessage.setOutsideTouchable(true);
            popLeaveMessage.setFocusable(true);
            popLeaveMessage.setBackgroundDrawable(new BitmapDrawable());

            popLeaveMessage.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popLeaveMessage.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Shows the popup only when it is not already showing, at the bottom of the window. btLeft
     * supplies only the window to attach to.
     */
    private void showPopupWindow(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing() == false) {
                popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
                popupWindow.showAtLocation(btLeft, Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Clears isOnclick, then dismisses the popup only if it is showing; a null popup is skipped.
     */
    private void closePopupWindow(PopupWindow popupWindow) {
        try {
            isOnclick = false;
            if (popupWindow != null && popupWindow.isShowing() == true) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected void hotCommentResultHandle() {
        try {
            // 最热评论
            handler.sendEmptyMessage(104);
            if (hotCommentResult != null && !"".equals(hotCommentResult)) {
                if ("1".equals(hotCommentResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) hotCommentResult.get("data");
                    total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        listViewEmptyUtils.getEmptyView().setPadding(DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50),
                                DensityUtil.dip2px(context, 50), DensityUtil.dip2px(context, 50));
                        listViewEmptyUtils.setEmptyText("赶紧去评论吧");
                    }
                    if (pageNoHot == 1 && hotComment != null) {
                        hotComment.clear();
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        Comment comment = new Comment();
                        comment.setName(StringUtils.toString(map.get("nickname")));
                        comment.setContent(StringUtils.toString(map.get("content")));
                        comment.setCreateTime(StringUtils.toString(map.get("createtime")));
                        comment.setIcon(StringUtils.toString(map.get("usicon")));
                        comment.setObjid((StringUtils.toString(map.get("objid"))));
                        comment.setCommentid((StringUtils.toString(map.get("id"))));
                        comment.setUcode(StringUtils.toString(map.get("cucode")));
                        comment.setZanNum(StringUtils.toInt(map.get("zannum")));
                        comment.setCommentNum(StringUtils.toInt(map.get("replays")));
                        comment.setIsZan(StringUtils.toString(map.get("iszaned")));
                        comment.setIsGuest(StringUtils.toString(map.get("isjb")));
                        comment.setChildAge(StringUtils.toString(map.get("childage")));
                        comment.setChildSex(StringUtils.toString(map.get("childsex")));

                        // 评论图片列表
                        List<String> icons = StringUtils.splitByComma(StringUtils.toString(map.get("icon")));
                        List<String> sicons = StringUtils.splitByComma(StringUtils.toString(map.get("sicon")));
                        if (icons != null) {
                            List<Picture> lists = new ArrayList<Picture>();
                            for (int j = 0; j < icons.size(); j++) {
                                Picture picture = new Picture();
                                picture.setIcon(icons.get(j));
                                if (sicons != null && sicons.size() > j) {
                                    picture.setSicon(sicons.get(j));
                                }
                                lists.add(picture);
                            }
                            comment.setLists(lists);
                        }

                        // 评论评论
                        List<Comment> comList = new ArrayList<Comment>();
                        List<Map<String, Object>> replaylst = (List<Map<String, Object>>) map.get("replaylst");
                        if (replaylst != null && replaylst.size() > 0) {
                            for (int j = 0; j < replaylst.size(); j++) {
                                Map<String, Object> replay = replaylst.get(j);
                                Map<String, Object> properties = (Map<String, Object>) replay.get("properties");
                                Comment comment2 = new Comment();
                                comment2.setName(StringUtils.toString(properties.get("nickname")));
                                comment2.setContent(StringUtils.toString(properties.get("content")));
                                comment2.setCreateTime(StringUtils.toString(properties.get("createtime")));
                                comList.add(comment2);
                            }
                            comment.setCommentlists(comList);
                        }

                        hotComment.add(comment);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + hotComment.size());
                    if (hotComment.size() < total) {
                        isMoreHot = true;
                    } else {
                        isMoreHot = false;
                    }
                    newCommentAdapter.updateData(hotComment);
                    // 评论总数
                    if (total == 0) {
                        tvComment.setText("评论");
                    } else {
                        tvComment.setText(String.valueOf(total));
                    }
                }
            } else {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private DisplayImageOptions options;

    private Map<String, Object> pinglunResult;

    private Button btnSend;

    /**
     * Both flags start false, so a pull-up before any comment reply only shows the no-more
     * message.
     */
    protected boolean isMoreNew;

    protected boolean isMoreHot;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, is checked. A child returning 4097 or 4098
        // triggers a reload of whichever tab is current, from its first page.
        if (resultCode == 4097) {
            if (isNew) {
                pageNoNew = 1;
                loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
            } else {
                pageNoHot = 1;
                loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
            }
        }
        if (resultCode == 4098) {
            if (isNew) {
                pageNoNew = 1;
                loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
            } else {
                pageNoHot = 1;
                loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
            }
        }
    }

    /**
     * 评论
     */
    protected void pinglunResultHandle() {
        // Clears the guard and hides the dialog, then reads pinglunResult. On code 1 it empties
        // etPingMessage and reloads page 1 of the current tab; any other code shows the failure
        // message.
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (pinglunResult != null && !"".equals(pinglunResult)) {
                if ("1".equals(pinglunResult.get("code"))) {
                    Tools.showInfo(context, "提交成功");
                    etPingMessage.setText("");
                    if (isNew) {
                        pageNoNew = 1;
                        loadData(REQUEST_NEW_COMMENT_RESULT_HANDLE);
                    } else {
                        pageNoHot = 1;
                        loadData(REQUEST_HOT_COMMENT_RESULT_HANDLE);
                    }
                } else {
                    Tools.showInfo(this, R.string.operate_failed);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 标签数据
     */
    @SuppressWarnings("unchecked")
    protected void experienceDetailResultHandle() {
        // On code 1, clears topicsList and adds one Topic per row, with icon, id, title and
        // description. showView runs after each Topic is added and rebuilds the views from the
        // whole list. A reply with another code keeps the earlier labels.
        try {
            handler.sendEmptyMessage(102);
            if (experienceDetailResult != null && !"".equals(experienceDetailResult)) {
                if ("1".equals(experienceDetailResult.get("code"))) {

                    topicsList.clear();

                    Map<String, Object> data = (Map<String, Object>) experienceDetailResult.get("data");

                    List<Map<String, Object>> arrayList = (List<Map<String, Object>>) data.get("Rows");

                    for (int i = 0; i < arrayList.size(); i++) {
                        Map<String, Object> map = arrayList.get(i);
                        topic = new Topic();
                        topic.setIcon(StringUtils.toString(map.get("label_icon")));
                        topic.setId(StringUtils.toString(map.get("id")));
                        topic.setTitle(StringUtils.toString(map.get("label_name")));
                        topic.setContent(StringUtils.toString(map.get("lable_desc")));
                        topicsList.add(topic);
                        showView();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Clears both containers, then adds for each Topic a title row to one and an icon row with its
     * description to the other. Both containers end with one row per Topic in the same order.
     * Icons load through imageLoader with the options from setData.
     */
    private void showView() {
        if (topicsList != null) {
            ll_container_lables.removeAllViews();
            ll_container_picLayout.removeAllViews();

            for (int i = 0; i < topicsList.size(); i++) {
                Topic mTopic = topicsList.get(i);
                View viewItem = View.inflate(context, R.layout.my_simaler_item, null);
                TextView tvTitle = (TextView) viewItem.findViewById(R.id.tv_titile);
                ll_container_lables.addView(viewItem);

                // 赋值
                tvTitle.setText(mTopic.getTitle());

                // 标签必须在topicTitle下面， 需要设置acitivity的LAYOUT-WEIGHT=1,可是会向下滚动

                View viewitemIcon = View.inflate(context, R.layout.activity_child_label_icon_descitem, null);
                TextView textView = (TextView) viewitemIcon.findViewById(R.id.tv_desc);
                ImageView iv_lable_icon = (ImageView) viewitemIcon.findViewById(R.id.iv_label_icon);
                ll_container_picLayout.addView(viewitemIcon);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = DensityUtil.px2dip(context, wm.getDefaultDisplay().getWidth()) / 2;
                iv_lable_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageLoader.displayImage(mTopic.getIcon(), iv_lable_icon, options);
                textView.setText(mTopic.getContent());
            }

        }

    }

    /**
     * 从选项文字中取出年龄和性别，返回 "年龄,性别"
     */
    public String getChildAgeAndSex(String str) {
        // For example, an option "3岁女孩" gives "3,2", and text without 女 gets sex 1. Text without 岁
        // makes substring throw StringIndexOutOfBoundsException.
        StringBuffer stringBuffer = new StringBuffer();
        String sex;
        if (str.indexOf("女") > -1) {
            sex = "2";
        } else {
            sex = "1";
        }
        String age = str.substring(0, str.indexOf("岁"));
        stringBuffer.append(age).append(",").append(sex);
        return stringBuffer.toString();
    }
}
