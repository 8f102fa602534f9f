/*
 * Shows the acceptance list for one custom request and lets the viewer act on it according to
 * whether they created it. The request comes from the "initValues" bundle, and setData compares
 * its creator code with the user code from biz. The creator gets a list whose rows can be ticked
 * and submitted as chosen. Everyone else sees the request detail, up to three supplement notes, a
 * like button and a popup for submitting their own acceptance with a contact. Every request goes
 * through loadData, which passes a request code to MyHttpRequestCallBack; the shared handler
 * stores the reply map in a field and calls the matching result method. On exit the updated
 * request is returned to the caller inside the same bundle.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Custom;
import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.entiy.PeerAndReceive;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CustomSupplementAdapter;
import cn.melnotec.app.traindd.adapter.ReceiveListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ListViewEmptyUtils;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName ReceiveListActivity
 * @Package cn.melnotec.app.traindd.activity
 * @Description 接单列表
 */
public class ReceiveListActivity extends BaseBackActivity {
    private static final String TAG = "PeerListActivity";
    // 加载同行列表
    public static final int REQUEST_RECEIVE_LIST_RESULT_HANDLE = 11;
    //加载补充列表
    public static final int REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE = 12;
    //确认接单
    public static final int REQUEST_ADD_RECEIVE_RESULT_HANDLE = 13;
    // 选择同行
    public static final int REQUEST_SELECT_RECEIVE_RESULT_HANDLE = 14;
    // 点赞或取消赞
    public static final int REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE = 15;
    //用户账号注册
    private static final int REQUEST_REGISTER_URL = 16;
    //同行评论列表
    @ViewInject(R.id.lv_peer_list)
    private ListView lvReceive;
    //定制补充说明列表
    @ViewInject(R.id.lv_custom_supplement)
    private ListView lvSupplement;
    /**
     * Outer pull-to-refresh container for the page. Pulling down reloads page 1 and pulling up
     * asks for the next page. Every path that ends a list load, including the no-more case, must
     * call onRefreshComplete on it, or the indicator stays visible.
     */
    @ViewInject(R.id.sv_peer_list)
    private PullToRefreshScrollView pullScroll;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    /**
     * One button with two roles. For the creator, the first press switches the adapter into
     * setting mode and the second press submits the pending choices. For anyone else, each press
     * opens the acceptance popup.
     */
    @ViewInject(R.id.btn_add_or_select_peer)
    private Button btnAddOrSelectReceive;
    @ViewInject(R.id.btn_peer_text)
    private Button btnReceive;
    //定制评论列表
    private List<PeerAndReceive> receiveList;
    //定制评论列表适配器
    private ReceiveListViewAdapter receiveAdapter;
    //定制补充说明列表
    private List<CustomDetailSupplement> supplementList;
    //定制补充说明列表适配器
    private CustomSupplementAdapter supplementAdapter;
    //定制
    private Custom custom;
    /**
     * The handler is created with the activity and is the only place network replies arrive. Each
     * what value equals the request code that loadData gave to MyHttpRequestCallBack. The reply is
     * stored in its own field before the result method runs, because those methods read the field
     * and take no parameter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_RECEIVE_LIST_RESULT_HANDLE: //同行列表结果处理
                        // The cast is unchecked. A null obj still reaches the result method, which
                        // treats null as a request that got no reply.
                        receiveListResult = (Map<String, Object>) msg.obj;
                        if (receiveListResult != null) {
                            LogUtil.i(TAG, receiveListResult.toString());
                        }
                        peerListResultHandle();
                        break;
                    case REQUEST_SELECT_RECEIVE_RESULT_HANDLE: //选择同行提交结果处理
                        selectReceiveResult = (Map<String, Object>) msg.obj;
                        if (selectReceiveResult != null) {
                            LogUtil.i(TAG, selectReceiveResult.toString());
                        }
                        selectPeerResultHandle();
                        break;
                    case REQUEST_ADD_RECEIVE_RESULT_HANDLE://添加同行结果处理
                        addReceiveResult = (Map<String, Object>) msg.obj;
                        if (addReceiveResult != null) {
                            LogUtil.i(TAG, addReceiveResult.toString());
                        }
                        addPeerResultHandle();
                        break;
                    case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE://点赞和取消赞结果处理
                        addAndCancelZanResult = (Map<String, Object>) msg.obj;
                        if (addAndCancelZanResult != null) {
                            LogUtil.i(TAG, addAndCancelZanResult.toString());
                        }
                        addAndCancelZanResultHandle();
                        break;
                    case REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE: //请求定制需求补充结果处理
                        supplementResult = (Map<String, Object>) msg.obj;
                        if (supplementResult != null) {
                            LogUtil.i(TAG, supplementResult.toString());
                        }
                        supplementListResultHandle();
                        break;
                    case REQUEST_REGISTER_URL://用户注册结果
                        registerResult = (Map<String, Object>) msg.obj;
                        if (registerResult != null) {
                            LogUtil.i(TAG, "registerResult" + registerResult.toString());
                        }
                        registerResultHandler();
                        break;
                    // This message is sent by onPullUpToRefresh when isMore is false. It only
                    // closes the refresh indicator; no request is made.
                    case 104://滑动条到底部
                        pullScroll.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown while handling a reply, such as a cast failing on an
                // unexpected reply shape, is caught here. The handler therefore keeps processing
                // later messages.
                ExceptionUtil.handle(e);
            }
        }
    };
    //同行列表结果
    private Map<String, Object> receiveListResult;
    //定制补充说明列表结果
    private Map<String, Object> supplementResult;
    //点赞和取消赞结果
    private Map<String, Object> addAndCancelZanResult;
    //添加同行结果
    private Map<String, Object> addReceiveResult;
    //选择同行结果
    private Map<String, Object> selectReceiveResult;
    //用户注册结果
    private Map<String, Object> registerResult;
    //当前页
    private int pageNo = 1;
    //是否还有数据
    private boolean isMore = false;
    //上个页面传递过来的数据
    private Bundle bundle;
    // 弹出 PopupWindow 所在的布局
    @ViewInject(R.id.llroot)
    private LinearLayout llroot;
    /**
     * Built once in initPopuwindow and reused for every acceptance. Its text fields keep what was
     * typed until a successful submit clears them.
     */
    private PopupWindow popLeaveMessage;
    private EditText etLeaveMessage, etContact;
    private Button btnCancel, btnConfirm;
    /**
     * Trimmed copies of the popup inputs, taken when confirm is pressed. loadData reads them later
     * for the acceptance and registration requests, so they must be set before either request is
     * sent.
     */
    private String leaveMessage, contact;
    //控制软键盘打开或关闭
    private boolean isCreate = false, mHasInit = false, mHasKeyboard = false, operationLimit = false;
    //是否选择过的同行id
    private List<String> selected = new ArrayList<>(), addSelect = new ArrayList<>(), removeSelect = new ArrayList<>();
    /**
     * Largest visible-frame bottom seen by the layout listener. A frame bottom smaller than this
     * is taken to mean the soft keyboard is covering the window.
     */
    private int mHeight;
    //adapter的数据为0时控制界面显示
    private ListViewEmptyUtils listViewEmptyUtils;
    /**
     * Total row count reported by the server for the acceptance list. It is compared with the
     * number of rows loaded so far to set isMore.
     */
    private int total;
    @ViewInject(R.id.ll_custom_detail_iv1)
    private LinearLayout llCustomIv1;
    @ViewInject(R.id.iv_custom_detail_icon1)
    private ImageView ivCustomIv1;
    @ViewInject(R.id.ll_custom_detail_iv2)
    private LinearLayout llCustomIv2;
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
    /**
     * Avatar of the request's creator. Clicking it, or the name below, opens HisCenterActivity
     * with that creator's code.
     */
    @ViewInject(R.id.iv_custom_detail_icon)
    private ImageView ivDetail;
    @ViewInject(R.id.tv_custom_detail_username)
    private TextView tvDetailName;
    @ViewInject(R.id.tv_custom_detail_phone)
    private TextView tvDetailPhone;
    @ViewInject(R.id.tv_custom_detail_date)
    private TextView tvDetailDate;
    /**
     * Shows the like count and also works as the like button.
     */
    @ViewInject(R.id.tv_custom_detail_agree)
    private TextView tvDetailAgree;
    @ViewInject(R.id.tv_custom_detail_content)
    private TextView tvDetailContent;
    /**
     * Detail block at the top. It is hidden for the creator and shown to everyone else.
     */
    @ViewInject(R.id.ll_custom_detail)
    private LinearLayout llCustomDetail;
    //当前定制点赞数
    private int agreeNum;
    //是否连赞
    private boolean continuousZan = false;

    /**
     * The order of these calls matters. setData relies on the fields that init prepares and
     * creates receiveAdapter and popLeaveMessage. addListeners then registers on those objects and
     * would fail if they were still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_peer_list);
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
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvReceive);
            // The caller's bundle is kept so onBackPressed and the left button can put the updated
            // request back into it.
            bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null && bundle.containsKey("custom")) {
                custom = (Custom) bundle.getSerializable("custom");
            }
            tvTitle.setText("接单");
            btnReceive.setText("接单");
            // custom must have been passed by the caller under "custom". Creator mode is chosen
            // only when the two user codes are equal; for example, "u1" and "u1" gives isCreate
            // true, and "u1" and "u2" gives false.
            if (biz.getUcode().equals(custom.getUcode())) {
                isCreate = true;//自己创建的定制可以选择查看
            } else {
                isCreate = false;//不是自己创建的定制可以接单留言
            }
            if (isCreate) {
                // The creator sees only the list and a button for choosing acceptors. The detail
                // block, supplement notes and like button are for other users.
                llCustomDetail.setVisibility(View.GONE);
                btnAddOrSelectReceive.setText("选择接单人");
            } else {
                llCustomDetail.setVisibility(View.VISIBLE);
                btnAddOrSelectReceive.setText("我要接单");
                //如果是补充说明
                showView();
                // The supplement list exists only in non-creator mode. supplementListResultHandle
                // appends into it, so it must be created before its request is sent.
                supplementList = new ArrayList<>();
                supplementAdapter = new CustomSupplementAdapter(context, supplementList);
                lvSupplement.setAdapter(supplementAdapter);
                //加载数据
                loadData(REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE);
            }
            // The popup is built in both modes because addListeners always registers its dismiss
            // and button listeners, even though the creator never opens it.
            initPopuwindow();
            receiveList = new ArrayList<>();
            // isCreate is passed so the adapter can draw rows for the creator. Setting mode starts
            // off and is switched on later by the action button.
            receiveAdapter = new ReceiveListViewAdapter(context, receiveList, isCreate, false, biz);
            lvReceive.setAdapter(receiveAdapter);
            //初始化为第一页
            pageNo = 1;
            //加载同行数据
            loadData(REQUEST_RECEIVE_LIST_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 显示自定义需求详情
     */
    private void showView() {
        // Avatars show a default drawable while loading, for an empty URI and on failure. They are
        // drawn with a corner radius of 50dp converted to pixels, and both memory and disk caching
        // are on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usericon_default2) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.usericon_default2) // resource or
                // drawable
                .showImageOnFail(R.drawable.usericon_default2) // resource or
                // drawable
                .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50))) // 设置图片圆角半径
                .cacheOnDisk(true).considerExifParams(true).build();
        imageLoader.displayImage(custom.getIcon(), ivDetail, options);
        tvDetailName.setText(custom.getNickName());
        //手机号码是否隐藏
        if (!StringUtils.isEmpty(biz.getUcode()) && biz.getUcode().equals(custom.getUcode())) {
            // The full mobile is shown when the viewer is the creator, or when the request's
            // isshow is "1". Otherwise it is masked. After a successful acceptance,
            // addPeerResultHandle shows the number and sets isshow to "1".
            tvDetailPhone.setText("联系方式：" + custom.getMobile());
        } else {
            if ("1".equals(custom.getIsshow())) {
                tvDetailPhone.setText("联系方式：" + custom.getMobile());
            } else {
                tvDetailPhone.setText("联系方式：******");
            }
        }
        tvDetailDate.setText(StringUtils.showTime(custom.getDate()));
        tvDetailAgree.setText(custom.getAgreeNum());
        tvDetailContent.setText(custom.getContent());
        // agreeNum keeps a numeric copy of the like count so the like button can raise it locally.
        // It starts equal to the text placed in tvDetailAgree.
        agreeNum = StringUtils.toInt(custom.getAgreeNum());
    }

    @Override
    protected void addListeners() {
        try {
            //点击用户头像进入天天哒个人中心
            ivDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ucode", custom.getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }
            });
            //点击用户名称进入天天哒个人中心
            tvDetailName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ucode", custom.getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }
            });
            // Detects the soft keyboard closing so the popup can be dismissed with it. For
            // example, the first layout records a bottom of 1920; the keyboard opening drops it to
            // 1100, which sets mHasKeyboard; when the bottom returns to 1920, the keyboard counts
            // as closed and the popup is closed.
            llroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    llroot.getWindowVisibleDisplayFrame(r);
                    int b = r.bottom;
                    if (!mHasInit) {
                        mHasInit = true;
                        mHeight = r.bottom;
                    } else {
                        // The baseline only grows. A later, taller frame raises it, so a smaller
                        // frame is always compared against the largest height seen.
                        mHeight = mHeight < b ? b : mHeight;
                    }
                    if (mHasInit && mHeight > b) {
                        mHasKeyboard = true;
                    }
                    // mHasKeyboard is cleared before closing the popup, so one keyboard close
                    // dismisses the popup once and later layouts at full height do nothing.
                    if (mHasInit && mHasKeyboard && mHeight == b) {
                        mHasKeyboard = false;
                        closePopupWindow(popLeaveMessage);
                    }
                }
            });
            btnAddOrSelectReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果isCreate为true，表示在创建者查看接单列表，反之表示在同行点任务或接单者查看同行列表
                    if (isCreate) {
                        // The creator's first press only enters setting mode and relabels the
                        // button. The second press sends the pending add and remove lists, and
                        // operationLimit blocks repeats until selectPeerResultHandle or a popup
                        // dismiss clears it.
                        if (receiveAdapter.getIsSetting()) {
                            if (!operationLimit) {
                                operationLimit = true;
                                loadData(REQUEST_SELECT_RECEIVE_RESULT_HANDLE); //设置接单人
                            }
                        } else {
                            receiveAdapter.setIsSetting(true);
                            btnAddOrSelectReceive.setText("确定");
                        }
                    } else {
                        showPopupWindow(popLeaveMessage);
                        // openkeybord runs 350 ms later, after the popup has been shown, so the
                        // keyboard opens for the popup's input fields.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                openkeybord();
                            }
                        }, 350);
                    }
                }
            });
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Writes the possibly changed request back into the caller's original bundle
                    // and returns it with result code 4097. The changes can include the receiving
                    // count, the like count or isshow.
                    bundle.putSerializable("custom", custom);
                    intent.putExtra("initValues", bundle);
                    setResult(4097, intent);
                    finish();
                }
            });
            pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        // A pull-down always restarts from page 1. peerListResultHandle then
                        // clears the old rows before adding the new page.
                        pageNo = 1;
                        loadData(REQUEST_RECEIVE_LIST_RESULT_HANDLE);
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        if (isMore) {
                            // pageNo is raised before the request. peerListResultHandle lowers it
                            // again if the page fails, so the next pull-up retries the same page.
                            pageNo++;
                            loadData(REQUEST_RECEIVE_LIST_RESULT_HANDLE);
                        } else {
                            Tools.showInfo(context, R.string.no_more);
                            // With no more rows, no request is sent. The message only ends the
                            // pull-up indicator through the handler.
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }
            });
            //点击空白处恢复正常点击
            popLeaveMessage.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Any dismiss releases operationLimit so confirm can be pressed again. This
                    // includes a touch outside the popup, the cancel button and the keyboard-close
                    // detector.
                    operationLimit = false;
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Also cleared directly, although the dismiss listener clears it too once the
                    // popup closes.
                    operationLimit = false;
                    closePopupWindow(popLeaveMessage);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // operationLimit stops repeated taps from sending several acceptances. The
                    // message is optional, but an empty contact releases the lock at once and
                    // shows a prompt without sending anything.
                    if (!operationLimit) {
                        operationLimit = true;
                        leaveMessage = etLeaveMessage.getText().toString().trim();
                        contact = etContact.getText().toString().trim();
                        if (StringUtils.isEmpty(contact)) {
                            operationLimit = false;
                            Tools.showInfo(context, "请输入联系方式");
                        } else {
                            // The lock stays set until addPeerResultHandle runs or the popup is
                            // dismissed.
                            loadData(REQUEST_ADD_RECEIVE_RESULT_HANDLE); //接单留言
                        }
                    }
                }
            });
            receiveAdapter.setItemClickListener(new ReceiveListViewAdapter.ItemClickListener() {
                @Override
                public void userNicknameClick(int position) {
                    //点击同行名称进入天天哒个人中心
                    PeerAndReceive peer = receiveList.get(position);
                    // Rows without a cucode cannot open a user center, so a notice is shown
                    // instead. The avatar click below follows the same rule.
                    if (StringUtils.isEmpty(peer.getUcode())) {
                        Tools.showInfo(context, "你无法查看他的个人中心");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ucode", peer.getUcode());
                        enterPage(HisCenterActivity.class, bundle);
                    }
                }

                @Override
                public void userIconClick(int position) {
                    //点击同行头像进入天天哒个人中心
                    PeerAndReceive peer = receiveList.get(position);
                    if (StringUtils.isEmpty(peer.getUcode())) {
                        Tools.showInfo(context, "你无法查看他的个人中心");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ucode", peer.getUcode());
                        enterPage(HisCenterActivity.class, bundle);
                    }
                }
            });
            lvReceive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows toggle only for the creator while setting mode is on. The row's isPeer
                    // is flipped locally and its id moves between the pending add and remove
                    // lists. Nothing is sent until the action button is pressed again.
                    if (isCreate && receiveAdapter.getIsSetting()) {
                        PeerAndReceive peer = receiveList.get(position);
                        if ("1".equals(peer.getIsPeer())) {
                            //从选择列表中移除
                            removeSeletected(peer.getId());
                            //重置新数据
                            peer.setIsPeer("0");
                        } else {
                            //加入到新选择的列表中
                            addSeletected(peer.getId());
                            //重置新数据
                            peer.setIsPeer("1");
                        }
                        //刷新列表
                        receiveAdapter.updateData(receiveList);
                    }
                }
            });
            // continuousZan is set on the first tap and never reset in this class, so each visit
            // to the screen sends at most one like. agreeNum is raised before the request, but the
            // label shows the new count only when the reply confirms it.
            tvDetailAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点赞
                    if (!continuousZan) {
                        //不允许连赞
                        continuousZan = true;
                        agreeNum++;
                        loadData(REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Builds and sends the request selected by resultCode, passing the same code to the callback
     * so the reply returns to the matching handler case. A new HttpUtils is created on each call,
     * with a cache expiry of 1000 ms.
     */
    private void loadData(int resultCode) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        switch (resultCode) {
            case REQUEST_RECEIVE_LIST_RESULT_HANDLE://接单列表
                //定制编码
                params.addQueryStringParameter("customid", custom.getId());
                // pageNo is read at send time, so callers must set or change it before calling.
                // Each page holds 20 rows.
                params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                params.addQueryStringParameter("pageRows", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomacceptordersList.do", params, new MyHttpRequestCallBack(handler, REQUEST_RECEIVE_LIST_RESULT_HANDLE));
                break;
            case REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE://补充说明
                params.addQueryStringParameter("customid", custom.getId());
                // Only the first three supplement notes are requested, and there is no paging for
                // them.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageRows", "3");
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "customs/findCustomaddcontentList.do", params, new MyHttpRequestCallBack(handler, REQUEST_CUSTOM_SUPPLEMENT_RESULT_HANDLE));
                break;
            case REQUEST_ADD_RECEIVE_RESULT_HANDLE://接单提交
                if (StringUtils.isEmpty(biz.getUcode())) {
                    // When no user code is present, "0" is sent as ucode, so a user without a code
                    // can still submit an acceptance with a contact.
                    params.addBodyParameter("ucode", "0");
                } else {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("customid", custom.getId());
                // content is added only when a message was typed. mobile is always sent, because
                // confirm has already rejected an empty contact.
                if (!StringUtils.isEmpty(leaveMessage)) {
                    params.addBodyParameter("content", leaveMessage);
                }
                params.addBodyParameter("mobile", contact);
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/addCustomacceptorders.do", params, new MyHttpRequestCallBack(handler,
                        REQUEST_ADD_RECEIVE_RESULT_HANDLE));
                break;
            case REQUEST_SELECT_RECEIVE_RESULT_HANDLE://设置接单人
                //定制编码
                params.addBodyParameter("customid", custom.getId());
                //接单Id集合
                StringBuffer add = new StringBuffer();
                // Joins the ids with commas, with no trailing comma. For example, addSelect
                // ["7","9"] gives "7,9", and an empty list sends an empty string.
                for (int i = 0; i < addSelect.size(); i++) {
                    if (add.length() > 0) {
                        add.append(",");
                    }
                    add.append(addSelect.get(i));
                }
                params.addBodyParameter("orderids", add.toString());
                //取消的接单id集合
                StringBuffer remove = new StringBuffer();
                for (int i = 0; i < removeSelect.size(); i++) {
                    if (remove.length() > 0) {
                        remove.append(",");
                    }
                    remove.append(removeSelect.get(i));
                }
                // Ids the creator unticked among those already chosen on the server are sent in
                // the same comma format, in the same request as the additions.
                params.addBodyParameter("cellorderids", remove.toString());
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "customs/updateCustomacceptorders.do", params, new MyHttpRequestCallBack(handler, REQUEST_SELECT_RECEIVE_RESULT_HANDLE));
                break;
            case REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE://点赞
                // Uses its own params object, and ucode is left out when empty. opttype is always
                // "0" in this class, so this screen only ever sends likes.
                RequestParams params2 = RequestUtils.getRequestParams();
                if (!StringUtils.isEmpty(biz.getUcode())) {
                    params2.addQueryStringParameter("ucode", biz.getUcode());
                }
                params2.addQueryStringParameter("objid", custom.getId());
                params2.addQueryStringParameter("objtype", "3");
                //点赞操作 0 点赞 1 取消赞
                params2.addQueryStringParameter("opttype", "0");
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_AND_CANCEL_ZAN_URL, params2,
                        new MyHttpRequestCallBack(handler, REQUEST_ADDANDCANCEL_ZAN_RESULT_HANDLE));
                break;
            case REQUEST_REGISTER_URL://用户注册
                // Sent only after a successful acceptance whose contact passes the mobile check.
                // It registers that number, with the password and validation code left as empty
                // strings.
                RequestParams params1 = RequestUtils.getRequestParams();
                //手机号码
                params1.addBodyParameter("mobile", contact);
                //用户类型 1-商家 2-普通
                params1.addBodyParameter("type", "2");
                //注册密码，选填，不填写自动生成
                params1.addBodyParameter("password", "");
                //验证码，选填
                params1.addBodyParameter("validatecode", "");
                //请求来源 0-PC，1-APP
                params1.addBodyParameter("fromapp", "1");
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "members/memberRegister.do", params1,
                        new MyHttpRequestCallBack(handler, REQUEST_REGISTER_URL));
                break;
        }
    }

    /**
     * 加载添加同行人列表结果
     */
    private void peerListResultHandle() {
        try {
            // The refresh indicator is closed first, so it ends whatever the outcome of the reply.
            pullScroll.onRefreshComplete();
            if (receiveListResult != null && !"".equals(receiveListResult)) {
                if ("1".equals(receiveListResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) receiveListResult.get("data");
                    // A page-1 result replaces the list and later pages append to it. selected is
                    // not cleared here; it is only cleared in selectPeerResultHandle.
                    if (pageNo == 1 && receiveList != null && receiveList.size() > 0) {
                        receiveList.clear();
                    }
                    total = StringUtils.toInt(data.get("Total"));
                    // An empty result sets the empty-list view. The creator sees only the image;
                    // other users see a prompt to accept along with it.
                    if (total == 0) {
                        if (isCreate) {
                            listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                        } else {
                            listViewEmptyUtils.setEmptyTextAndImage("该定制还没有接单者，您飞奔去接单吧！", R.drawable.no_data);
                        }
                    }
                    // The request's receiving count follows the server total, so the value
                    // returned to the caller matches the list.
                    custom.setReceivingNum(String.valueOf(total));
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        PeerAndReceive peer = new PeerAndReceive();
                        peer.setId(StringUtils.toString(map.get("id")));
                        //获取用户id
                        peer.setUcode(StringUtils.toString(map.get("cucode")));
                        //获取用户昵称
                        peer.setNickName(StringUtils.toString(map.get("nickname")));
                        //获取用户头像
                        peer.setIcon(StringUtils.toString(map.get("uicon")));
                        //联系方式
                        peer.setContact(StringUtils.toString(map.get("mobile")));
                        //留言内容
                        peer.setContent(StringUtils.toString(map.get("content")));
                        //接单时间
                        peer.setDate(StringUtils.toString(map.get("createtime")));
                        //1 选中 0 未选中
                        peer.setIsPeer(StringUtils.toString(map.get("isacceptorder")));
                        // Rows the server marks "1" are recorded in selected. removeSeletected
                        // uses this to decide whether unticking such a row must be sent as a
                        // cancel.
                        if ("1".equals(peer.getIsPeer())) {
                            selected.add(peer.getId());
                        }
                        receiveList.add(peer);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + receiveList.size());
                    // For example, with a total of 45, page 1 leaves 20 rows and isMore true; page
                    // 3 brings the list to 45 and isMore false.
                    if (receiveList.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    receiveAdapter.updateData(receiveList);
                } else {
                    // On a failed page the counter steps back, so the next pull-up asks for the
                    // same page again. It is never lowered below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    Tools.showInfo(context, "加载同行列表失败");
                }
            } else {
                if (pageNo > 1) {
                    pageNo--;
                }
                // A missing reply keeps the current rows and shows the no-network image as the
                // empty view.
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    //定制补充说明数据加载
    private void supplementListResultHandle() {
        try {
            // Rows are appended without clearing, because this list is loaded once from setData. A
            // failing code leaves the list as it was, without any message.
            if (supplementResult != null && !"".equals(supplementResult)) {
                if ("1".equals(supplementResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) supplementResult.get("data");

                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        CustomDetailSupplement customDetailSupplement = new CustomDetailSupplement();
                        //补充内容
                        customDetailSupplement.setSupplement(StringUtils.toString(map.get("content")));
                        customDetailSupplement.setId(StringUtils.toString(map.get("id")));
                        //补充时间
                        customDetailSupplement.setSupplementTime(StringUtils.toString(map.get("createtime")));
                        supplementList.add(customDetailSupplement);
                    }
                    supplementAdapter.updateData(supplementList);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 接单
     */
    private void addPeerResultHandle() {
        try {
            // The lock is released on any reply, so confirm works again even after a failed
            // submit.
            operationLimit = false;
            if (addReceiveResult != null && !"".equals(addReceiveResult)) {
                if ("1".equals(addReceiveResult.get("code"))) {
                    // A contact that passes the mobile check also triggers a registration request
                    // for that number. Other contacts skip registration, but the acceptance still
                    // counts as successful.
                    if (StringUtils.isMobile(contact)) {
                        loadData(REQUEST_REGISTER_URL);
                    }
                    Tools.showInfo(context, "提交成功");
                    closePopupWindow(popLeaveMessage);
                    etContact.setText("");
                    etLeaveMessage.setText("");
                    //更新接单数
                    int receiveNum = StringUtils.toInt(custom.getReceivingNum()) + 1;
                    // The receiving count is raised by one locally. The reload of page 1 below
                    // then replaces it with the server total.
                    custom.setReceivingNum(String.valueOf(receiveNum));
                    // After accepting, the creator's number is shown in full. isshow becomes "1"
                    // so the number stays visible in the request returned to the caller.
                    tvDetailPhone.setText("联系方式：" + custom.getMobile());
                    custom.setIsshow("1");
                    pageNo = 1;
                    loadData(REQUEST_RECEIVE_LIST_RESULT_HANDLE);
                } else {
                    Tools.showInfo(context, "发布失败");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 设置同行人
     */
    private void selectPeerResultHandle() {
        try {
            // On success, setting mode ends and all three id lists are emptied before page 1 is
            // reloaded, which refills selected from the fresh "1" marks. On failure the pending
            // lists and setting mode are kept, so the creator can simply press again.
            operationLimit = false;
            if (selectReceiveResult != null && !"".equals(selectReceiveResult)) {
                if ("1".equals(selectReceiveResult.get("code"))) {
                    btnAddOrSelectReceive.setText("选择接单人");
                    receiveAdapter.setIsSetting(false);
                    selected.clear();
                    addSelect.clear();
                    removeSelect.clear();
                    pageNo = 1;
                    loadData(REQUEST_RECEIVE_LIST_RESULT_HANDLE);
                } else {
                    Tools.showInfo(context, "选择接单人提交失败，请稍后重试");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void initPopuwindow() {
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            View popupWindow = LayoutInflater.from(context).inflate(R.layout.popupwindow_peer, null);

            etLeaveMessage = (EditText) popupWindow.findViewById(R.id.et_popupwindow_leave_message);
            etContact = (EditText) popupWindow.findViewById(R.id.et_popupwindow_contact);
            btnConfirm = (Button) popupWindow.findViewById(R.id.btn_popupwindow_operate);
            btnCancel = (Button) popupWindow.findViewById(R.id.btn_popupwindow_cancel);

            // The popup spans the screen width and wraps its height. Focusable and
            // outside-touchable, with a background drawable set, let a touch outside close it. The
            // input settings let the soft keyboard open for its fields and resize the window.
            popLeaveMessage = new PopupWindow(popupWindow, metric.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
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
     * 弹出 PopupWindow
     *
     * @param pw
     */
    private void showPopupWindow(PopupWindow pw) {
        try {
            // Shown only when it is not already showing, so repeated presses do not stack calls.
            // btnLeft only supplies the window it is placed in; the popup sits at the bottom with
            // no offset.
            if (pw != null && !pw.isShowing()) {
                pw.setAnimationStyle(R.style.popupwindow_AnimationPreview);
                pw.showAtLocation(btnLeft, Gravity.BOTTOM, 0, 0);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void closePopupWindow(PopupWindow pw) {
        try {
            // Dismissed only while showing, so the keyboard listener, cancel and a successful
            // submit can all call this without checking first.
            if (pw != null && pw.isShowing()) {
                pw.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 从选择列表中移除
     */
    private void removeSeletected(String userid) {
        // An id picked in this session is simply dropped from addSelect. An id already chosen on
        // the server, found in selected, is queued once in removeSelect. Any other id is ignored.
        // For example, with selected ["5"], unticking 5 gives removeSelect ["5"].
        if (!StringUtils.isEmpty(userid)) {
            for (int i = 0; i < addSelect.size(); i++) {
                if (userid.equals(addSelect.get(i))) {
                    addSelect.remove(i);
                    return;
                }
            }
            for (int i = 0; i < selected.size(); i++) {
                if (userid.equals(selected.get(i))) {
                    if (!containRemove(userid)) {
                        removeSelect.add(userid);//已选状态的加入了不重复的次数
                    }
                    return;
                }
            }
        }
    }

    /**
     * 选择列表中加入
     */
    private void addSeletected(String userid) {
        if (!StringUtils.isEmpty(userid)) {
            // The id goes into addSelect at most once. If it was queued for cancel, it is also
            // taken out of removeSelect. For example, ticking 5 again after unticking it leaves
            // addSelect ["5"] and removeSelect empty.
            if (!containAdd(userid)) {
                addSelect.add(userid);//未选择状态加入不重复的id
            }
            for (int i = 0; i < removeSelect.size(); i++) {
                if (userid.equals(removeSelect.get(i))) {
                    removeSelect.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 当是增加状态时，判断其中是否包含了重复的id
     *
     * @param userid
     * @return
     */
    private boolean containAdd(String userid) {
        // Linear search of the pending additions. An empty id always counts as not present.
        if (!StringUtils.isEmpty(userid)) {
            for (int i = 0; i < addSelect.size(); i++) {
                if (userid.equals(addSelect.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 取消状态时，判断其中是否包含了重复的id
     *
     * @param userid
     * @return
     */
    private boolean containRemove(String userid) {
        // Linear search of the pending cancels. An empty id always counts as not present, so it is
        // never queued.
        if (!StringUtils.isEmpty(userid)) {
            for (int i = 0; i < removeSelect.size(); i++) {
                if (userid.equals(removeSelect.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 点赞或取消赞
     */
    private void addAndCancelZanResultHandle() {
        try {
            //接收JsonObject
            if (addAndCancelZanResult != null && !"".equals(addAndCancelZanResult)) {
                // Only a success code whose data reads "true" shows the liked icon and the raised
                // agreeNum, and stores that count into custom so it goes back to the caller.
                if ("1".equals(addAndCancelZanResult.get("code"))) {//点赞成功
                    String zanMessage = StringUtils.toString(addAndCancelZanResult.get("data"));
                    if ("true".equals(zanMessage)) {
                        //点赞成功，图片变为赞
                        tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
                        //状态栏设置点赞数+1
                        tvDetailAgree.setText(StringUtils.toString(agreeNum));
                        custom.setAgreeNum(StringUtils.toString(agreeNum));
                    }
                } else {//点赞失败
                    // On a failure code, data is compared as text. "108" shows the unliked icon.
                    // "109" shows the liked icon and the locally raised count, but does not store
                    // it into custom. Any other value shows a generic failure notice.
                    String codeMsg = String.valueOf(addAndCancelZanResult.get("data"));
                    if ("108".equals(codeMsg)) {//未点赞，不能取消
                        tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_no_zan, 0);
                    } else if ("109".equals(codeMsg)) {//已点赞不能再次点赞
                        tvDetailAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_yes_zan, 0);
                        tvDetailAgree.setText(StringUtils.toString(agreeNum));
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
     * 用户注册
     */
    private void registerResultHandler() {
        try {
            // A reply that arrived produces no visible message for any code. Only a missing reply
            // shows the network notice.
            if (registerResult != null && !"".equals(registerResult)) {
                if ("1".equals(registerResult.get("code"))) {
                } else {
                    String registerMessage = String.valueOf(registerResult.get("data"));
                    if ("201".equals(registerMessage) || "202".equals(registerMessage)) {

                    } else if ("107".equals(registerMessage)) {
                    } else {
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the left button, so leaving through the system back key also
        // returns the updated request under result code 4097.
        Intent intent = new Intent();
        bundle.putSerializable("custom", custom);
        intent.putExtra("initValues", bundle);
        setResult(4097, intent);
        super.onBackPressed();
    }
}
