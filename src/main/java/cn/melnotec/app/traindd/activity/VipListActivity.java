/*
 * Shows a paged VIP list for a club, course or coupon. Depending on the "frompage" value in the
 * launching intent's "initValues" bundle, it also shows a strip of club photos, a club detail
 * button, or a right-hand button that either adds a VIP or applies for a coupon. onCreate runs
 * setData, which reads the bundle, sets up the buttons and adapter and sends the first requests,
 * and then addListeners. Every request goes through loadData, which hands the shared handler and a
 * flag to MyHttpRequestCallBack. handleMessage switches on those same flags, stores the response
 * map in the matching field and calls the matching result method. The pull-to-refresh listener and
 * vipResultHandle share the paging state pageNo, isMore and vipLists.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Club;
import cn.melnotec.app.entiy.Coupon;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.VipListViewAdapter;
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
import cn.melnotec.app.view.NoScrollListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VIP列表
 */
public class VipListActivity extends BaseBackActivity {

    private static final String TAG = "VipListActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.ll_vip_list)
    private PullToRefreshScrollView pullList;//下拉刷新控件
    @ViewInject(R.id.lv_vip_list)
    private NoScrollListView lvVipList;//会员列表
    @ViewInject(R.id.fl_loading)
    private View flLoading;
    @ViewInject(R.id.ll_vip_photo)
    private LinearLayout llPhoto;
    @ViewInject(R.id.iv_vip_photo_icon1)
    private ImageView ivphotoIcon1;
    @ViewInject(R.id.iv_vip_photo_icon2)
    private ImageView ivphotoIcon2;
    @ViewInject(R.id.iv_vip_photo_icon3)
    private ImageView ivphotoIcon3;
    @ViewInject(R.id.iv_vip_photo_icon4)
    private ImageView ivphotoIcon4;
    @ViewInject(R.id.btn_club_detail)
    private Button btnClubDetail;

    /**
     * The same list instance is given to the adapter in setData, then cleared or extended by
     * vipResultHandle before each updateData call.
     */
    private List<Vip> vipLists;//VIP列表
    private VipListViewAdapter vipAdapter;
    /**
     * pageNo is 1-based. It advances on pull-up, steps back when that request fails, and resets to 1
     * on pull-down.
     */
    protected int pageNo;
    /**
     * Latest VIP list response, stored by the handler just before vipResultHandle reads it; null
     * is treated as a failed request.
     */
    private Map<String, Object> result;
    /**
     * Each of these flags labels both the request sent by loadData and the handler case that
     * receives its response; message 104 is separate and only ends the refresh animation.
     */
    public static final int REQUEST_VIP_RESULT_HANDLE = 11;
    public static final int REQUEST_CLUB_IMAGE_LIST_HANDLE = 12;
    public static final int REQUEST_COUPONS_HANDLE = 13;
    private ScrollView scrollView;
    /**
     * True while fewer VIPs have been loaded than the server's Total; pull-up paging only requests
     * another page while this is set.
     */
    private boolean isMore = false;
    /**
     * "0", "1" and "2" each select a screen mode in setData; any other value, or none, gets the
     * default mode with the right button hidden.
     */
    private String frompage;
    /**
     * Club passed as "clubInfo"; it stays null when the bundle lacks that key, yet the photo
     * request and showPhotoView read it, so mode "1" expects it to be present.
     */
    private Club info;
    private ListViewEmptyUtils listViewEmptyUtils;
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_VIP_RESULT_HANDLE:
                        // The cast is unchecked; a response of another shape fails later inside
                        // vipResultHandle and lands in the catch below.
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        vipResultHandle();
                        break;
                    case REQUEST_CLUB_IMAGE_LIST_HANDLE:
                        pictureResult = (Map<String, Object>) msg.obj;
                        if (pictureResult != null) {
                            LogUtil.i(TAG, pictureResult.toString());
                        }
                        clubPictureResultHandle();
                        break;
                    case REQUEST_COUPONS_HANDLE:
                        couponResult = (Map<String, Object>) msg.obj;
                        if (couponResult != null) {
                            LogUtil.i(TAG, couponResult.toString());
                        }
                        couponResultHandler();
                        break;
                    // Ends the pull-to-refresh spinner. It is sent after every VIP response and
                    // also when pull-up finds no further page, so the spinner does not stay stuck.
                    case 104:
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
    /**
     * When set, this takes precedence over both the coupon and the club as the filter for the VIP
     * request.
     */
    private String courseid;
    /**
     * Supplies the "couponsid" filter for the VIP list and every body field of the coupon
     * application.
     */
    private Coupon coupon;
    private Map<String, Object> couponResult;
    private Map<String, Object> pictureResult;
    /**
     * Filled by clubPictureResultHandle and never cleared; only one picture request is made, from
     * setData.
     */
    private List<Picture> pictureLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_vip_list);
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
            scrollView = pullList.getRefreshableView();
            listViewEmptyUtils = new ListViewEmptyUtils(context, lvVipList);
            pictureLists = new ArrayList<Picture>();
            // Without an "initValues" bundle none of the setup below runs, so vipAdapter stays
            // null, pageNo stays 0 and no request is sent.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getString("frompage");
                }
                if (bundle.containsKey("clubInfo")) {
                    info = (Club) bundle.getSerializable("clubInfo");
                    // A club identity of "1" shows an "add VIP" text button, and
                    // setBackgroundResource(0) removes its background. The frompage checks further
                    // down run later and can hide the button again.
                    if ("1".equals(info.getIdentitys())) {
                        btnRight.setVisibility(View.VISIBLE);
                        btnRight.setBackgroundResource(0);
                        btnRight.setText("新增VIP");
                    } else {
                        btnRight.setVisibility(View.INVISIBLE);
                    }
                }
                if (bundle.containsKey("courseid")) {
                    courseid = bundle.getString("courseid");
                }
                if (bundle.containsKey("coupons")) {
                    coupon = (Coupon) bundle.getSerializable("coupons");

                }

                tvTitle.setText(R.string.vip_list_title_name);
                // Mode "1" shows the photo strip and club detail button, and sends the picture
                // request before the VIP request.
                if ("1".equals(frompage)) {
                    btnClubDetail.setVisibility(View.VISIBLE);
                    llPhoto.setVisibility(View.VISIBLE);
                    loadData(REQUEST_CLUB_IMAGE_LIST_HANDLE);
                }
                vipLists = new ArrayList<Vip>();
                // Mode "2" passes true to the adapter and is the only mode that leaves the right
                // button as the club-identity check set it; mode "0" turns it into the apply
                // button, and every other mode hides it.
                if ("2".equals(frompage)) {
                    vipAdapter = new VipListViewAdapter(context, vipLists, true);
                } else {
                    vipAdapter = new VipListViewAdapter(context, vipLists, false);
                    if ("0".equals(frompage)) {
                        btnRight.setVisibility(View.VISIBLE);
                        btnRight.setBackgroundResource(0);
                        btnRight.setText("我要申请");
                    } else {
                        btnRight.setVisibility(View.INVISIBLE);
                    }
                }
                lvVipList.setAdapter(vipAdapter);
                // Starting at page 1 makes the first response clear the list before filling it.
                pageNo = 1;
                loadData(REQUEST_VIP_RESULT_HANDLE);
                // The loading overlay stays visible until vipResultHandle hides it on the first
                // response, whether that response succeeded or not.
                flLoading.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In mode "0" the button applies for the coupon; with no user code stored it
                    // sends the user to log in instead of sending the request.
                    if ("0".equals(frompage)) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {/*掌门加盟*/
                            loadData(REQUEST_COUPONS_HANDLE);
                        }
                    } else {
                        // In every other mode the button opens the add-VIP screen for the current
                        // club.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("clubInfo", info);
                        enterPage(AddVipActivity.class, bundle);
                    }
                }
            });
            lvVipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clubInfo", info);
                    Vip vip = vipAdapter.getItem(position);
                    bundle.putString("vipId", vip.getId());
                    bundle.putString("clubId", vip.getClubid());
                    // Any non-empty frompage, including "0", adds the "form" flag for the detail
                    // screen.
                    if (!StringUtils.isEmpty(frompage)) {
                        bundle.putString("form", "1");
                    }
                    enterPage(VipDetailActivity.class, bundle);
                }
            });
            // All four thumbnails open the same club picture list, and they pass the club under
            // the key "club" rather than "clubInfo".
            ivphotoIcon1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club", info);
                    enterPage(ClubPictureListActivity.class, bundle);
                }
            });
            ivphotoIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club", info);
                    enterPage(ClubPictureListActivity.class, bundle);
                }
            });
            ivphotoIcon3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club", info);
                    enterPage(ClubPictureListActivity.class, bundle);
                }
            });
            ivphotoIcon4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("club", info);
                    enterPage(ClubPictureListActivity.class, bundle);
                }
            });
            btnClubDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clubInfo", info);
                    // Page 0 is passed so the club detail screen opens on its first page.
                    bundle.putInt("page", 0);
                    enterPage(ClubDetailActivity.class, bundle);
                }
            });
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Resetting to page 1 makes vipResultHandle clear the list, so pull-down
                        // replaces the data instead of appending to it.
                        pageNo = 1;
                        loadData(REQUEST_VIP_RESULT_HANDLE);
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        // Paging only advances while isMore is set. For example, with Total 45,
                        // the pull-ups load pages 2 and 3, after which isMore is false and a
                        // pull-up only sends 104 to end the spinner.
                        if (isMore) {
                            pageNo++;
                            loadData(REQUEST_VIP_RESULT_HANDLE);
                        } else {
                            handler.sendEmptyMessage(104);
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

    /**
     * 申请成功提示对话框
     */
    private void createAlertDialog() {
        // The dialog is shown before its window content is replaced, so the custom layout set next
        // takes the place of the default dialog content.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,firstenter_dialog.xml文件中定义view内容
        window.setContentView(R.layout.firstenter_dialog);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_exit_title);
        // Hiding the title, the cancel button and the divider leaves only the message and a
        // confirm button that dismisses the dialog.
        tvTitle.setVisibility(View.GONE);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_exit_message);
        tvCancel.setText(R.string.request_coupons);
        // 确认按钮关闭对话框
        Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
        ImageView ivLine = (ImageView) window.findViewById(R.id.iv_line);
        ivLine.setVisibility(View.GONE);
        btn_exit_cancel.setVisibility(View.GONE);

    }

    /**
     * 加载数据
     *
     * @param flag 标识
     */
    private void loadData(int flag) {
        try {
            // A new HttpUtils is made for each call, and each branch sets a one-second cache
            // expiry on it.
            HttpUtils http = new HttpUtils();
            switch (flag) {
                case REQUEST_VIP_RESULT_HANDLE:
                    http.configCurrentHttpCacheExpiry(1000L);// 默认缓存超时1秒
                    RequestParams params1 = RequestUtils.getRequestParams();
                    // Pages hold 20 rows; pageNo is read at send time, so the caller must set it
                    // before calling.
                    params1.addQueryStringParameter("pageNo", String.valueOf(pageNo));
                    params1.addQueryStringParameter("pageRows", String.valueOf(20));
                    // The endpoint and filter are chosen in this order: course id uses URL2 with
                    // "courseid"; otherwise a coupon with an id uses URL with "couponsid";
                    // otherwise the club branch below runs.
                    if (!StringUtils.isEmpty(courseid)) {
                        params1.addQueryStringParameter("courseid", courseid);
                        http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL2,
                                params1,
                                new MyHttpRequestCallBack(handler, REQUEST_VIP_RESULT_HANDLE));
                    } else if (coupon != null && !StringUtils.isEmpty(coupon.getId())) {
                        params1.addQueryStringParameter("couponsid", coupon.getId());
                        http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL, params1,
                                new MyHttpRequestCallBack(handler, REQUEST_VIP_RESULT_HANDLE));
                    } else {
                        // The club branch adds the user code when one is stored and the club id
                        // when a club was passed.
                        if (!StringUtils.isEmpty(biz.getUcode())) {
                            params1.addQueryStringParameter("ucode", biz.getUcode());
                        }
                        String infoFlag = "";
                        if (info != null) {
                            infoFlag = info.getIdentitys();
                            params1.addQueryStringParameter("clubsid", info.getClubId());
                        }
                        // Only a club identity of "1" uses REQUEST_VIP_LIST_URL; any other
                        // identity, and a missing club, use REQUEST_VIP_LIST_URL2.
                        if ("1".equals(infoFlag)) {
                            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL, params1,
                                    new MyHttpRequestCallBack(handler, REQUEST_VIP_RESULT_HANDLE));
                        } else {
                            http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_VIP_LIST_URL2, params1,
                                    new MyHttpRequestCallBack(handler, REQUEST_VIP_RESULT_HANDLE));
                        }
                    }
                    break;
                case REQUEST_CLUB_IMAGE_LIST_HANDLE:
                    http.configCurrentHttpCacheExpiry(1000L);// 默认缓存超时1秒
                    RequestParams params2 = RequestUtils.getRequestParams();
                    // Requests the first page of three pictures for the club; a null info throws
                    // here, and the catch below handles it.
                    params2.addQueryStringParameter("clubsid", info.getClubId());
                    params2.addQueryStringParameter("pageNo", "1");
                    params2.addQueryStringParameter("pageRows", "3");
                    http.send(HttpRequest.HttpMethod.GET, RequestConstant.REQUEST_CLUB_IMAGE_LIST_URL,
                            params2,
                            new MyHttpRequestCallBack(handler, REQUEST_CLUB_IMAGE_LIST_HANDLE));
                    break;
                case REQUEST_COUPONS_HANDLE:
                    http.configCurrentHttpCacheExpiry(1000L);// 默认缓存超时1秒
                    RequestParams params3 = RequestUtils.getRequestParams();
                    // The application is a POST whose body comes entirely from the coupon and the
                    // user code; it is only reached from the mode "0" button, and a null coupon
                    // throws into the catch below.
                    params3.addBodyParameter("couponsid", coupon.getId());
                    params3.addBodyParameter("ucode", biz.getUcode());
                    params3.addBodyParameter("amount", coupon.getPrice());
                    params3.addBodyParameter("name", coupon.getTitle());
                    params3.addBodyParameter("categorypcode", coupon.getCategorypcode());
                    params3.addBodyParameter("categoryname", coupon.getCategoryname());
                    http.send(HttpRequest.HttpMethod.POST, RequestConstant.baseUrl + "coupons/addCouponsapply.do", params3,
                            new MyHttpRequestCallBack(handler, REQUEST_COUPONS_HANDLE));
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * VIP列表处理方法
     */
    @SuppressWarnings("unchecked")
    private void vipResultHandle() {
        try {
            // The spinner and loading overlay are cleared first, so they end whatever the outcome
            // of this response.
            handler.sendEmptyMessage(104);
            flLoading.setVisibility(View.GONE);
            // On a failed request, an over-1 page number is stepped back. For example, a failed
            // pull-up for page 3 returns pageNo to 2, so the next pull-up asks for page 3 again.
            if (result == null || "".equals(result)) {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
                return;
            }
            // Any code other than "1" leaves the list and isMore unchanged.
            if ("1".equals(result.get("code"))) {
                // Only a page-1 response clears the list; later pages append to what is already
                // shown.
                if (pageNo == 1 && vipLists != null) {
                    vipLists.clear();
                }
                Map<String, Object> data = (Map<String, Object>) result
                        .get("data");
                // Total is the server's count across all pages; it is copied into every Vip and
                // later compared with the loaded count.
                int total = StringUtils.toInt(data.get("Total"));
                if (total == 0) {
                    listViewEmptyUtils.setEmptyImage(R.drawable.no_data);
                }
                List<Map<String, Object>> list = (List<Map<String, Object>>) data
                        .get("Rows");
                // A missing "Rows" list throws here and reaches the catch, leaving the
                // already-added items in place.
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> item = list.get(i);
                    Vip vip = new Vip();
                    vip.setTotal(total);
                    vip.setId(StringUtils.toString(item.get("id")));
                    vip.setName(StringUtils.toString(item.get("name")));
                    vip.setPrice(StringUtils.toString(item.get("price")));
                    vip.setO2odescribe(StringUtils.toString(item.get("explaindesc")));
                    vip.setEndtime(StringUtils.toString(item.get("endtime")));
                    vip.setCreatetime(StringUtils.toString(item.get("createtime")));
                    vip.setDescribe(StringUtils.toString(item.get("descript")));
                    vip.setIcon(StringUtils.toString(item.get("icon")));
                    vip.setSicon(StringUtils.toString(item.get("sicon")));
                    vip.setClubid(StringUtils.toString(item.get("clubsid")));
                    vip.setIsShowCoupons(StringUtils.toString(item.get("counum")));
                    // The two lists are paired by index. For example, three icons and two small
                    // icons give pictures (icon1, sicon1), (icon2, sicon2) and (icon3, no small
                    // icon).
                    List<String> explainIcons = StringUtils.splitByComma(StringUtils.toString(item.get("explainicon")));
                    List<String> explainSicons = StringUtils.splitByComma(StringUtils.toString(item.get("explainsicon")));
                    if (explainIcons != null) {
                        List<Picture> pis = new ArrayList<Picture>();
                        for (int j = 0; j < explainIcons.size(); j++) {
                            Picture p = new Picture();
                            p.setIcon(explainIcons.get(j));
                            if (explainSicons != null && explainSicons.size() > j) {
                                p.setSicon(explainSicons.get(j));
                            }
                            pis.add(p);
                        }
                        vip.setLists(pis);
                        // The VIP's explanation thumbnail is the small icon of its first picture,
                        // which may be unset.
                        if (pis.size() > 0) {
                            vip.setExplainsicon(pis.get(0).getSicon());
                        }
                    }
                    List<Map<String, Object>> goodsLst = (List<Map<String, Object>>) item.get("goodslst");
                    // Only the first goods entry is turned into the VIP's course, and it must
                    // carry a "properties" map.
                    if (goodsLst != null && goodsLst.size() > 0) {
                        Map<String, Object> good = goodsLst.get(0);
                        Map<String, Object> properties = (Map<String, Object>) good.get("properties");
                        Course course = new Course();
                        course.setId(StringUtils.toString(properties.get("id")));
                        course.setIcon(StringUtils.toString(properties.get("icon")));
                        course.setSicon(StringUtils.toString(properties.get("sicon")));
                        course.setTitle(StringUtils.toString(properties.get("name")));
                        String startTime = StringUtils.toString(properties.get("startdate"));
                        // A missing start or activity date shows the placeholder text instead of
                        // an empty field.
                        if (StringUtils.isEmpty(startTime)) {
                            startTime = "提前告知";
                        }
                        course.setStartTime(startTime);
                        String actdate = StringUtils.toString(properties.get("actdate"));
                        if (StringUtils.isEmpty(actdate)) {
                            actdate = "提前告知";
                        }
                        course.setActdate(actdate);
                        String address = StringUtils.toString(properties.get("address"));
                        // An empty address falls back to the city names field.
                        if (StringUtils.isEmpty(address)) {
                            address = StringUtils.toString(properties.get("citynames"));
                        }
                        course.setAddress(address);
                        course.setPrice(StringUtils.toString(properties
                                .get("price")));
                        course.setDistance(StringUtils.toString(properties
                                .get("scope")));
                        course.setIssignup(StringUtils.toString(properties
                                .get("issignup")));
                        course.setStatus(StringUtils.toString(properties
                                .get("status")));
                        course.setType(StringUtils.toString(properties
                                .get("type")));
                        course.setIsTop(StringUtils.toString(properties
                                .get("istop")));
                        // Unlike the other course fields, ispay is read from the VIP row itself,
                        // not from the goods properties.
                        course.setIspay(StringUtils.toString(item
                                .get("ispay")));
                        course.setIsVip(StringUtils.toString(properties
                                .get("isprivilege")));
                        course.setClassifyName(StringUtils.toString(properties
                                .get("classname")));
                        course.setClassifyprice(StringUtils.toString(properties
                                .get("classprice")));
                        course.setClassifyIsVip(StringUtils.toString(properties
                                .get("classisvip")));
                        course.setClassifyVipPrice(StringUtils.toString(properties
                                .get("classvipprice")));
                        vip.setCourse(course);
                    }
                    vipLists.add(vip);
                }
                LogUtil.i(TAG, "当前页数据条数：" + vipLists.size());
                // For example, with Total 45 and pages of 20: after page 1 there are 20 items
                // (more), after page 2 there are 40 (more), and after page 3 there are 45 (no
                // more).
                if (vipLists.size() < total) {
                    isMore = true;
                } else {
                    isMore = false;
                }
                // The adapter receives the same accumulated list, holding every page loaded so
                // far.
                vipAdapter.updateData(vipLists);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * 俱乐部相册处理方法
     */
    @SuppressWarnings("unchecked")
    private void clubPictureResultHandle() {
        try {
            // A failed picture request returns without touching the photo strip, so the thumbnails
            // keep whatever the layout gave them.
            if (pictureResult == null || "".equals(pictureResult)) {
                return;
            }
            if ("1".equals(pictureResult.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) pictureResult
                        .get("data");
                List<Map<String, Object>> list = (List<Map<String, Object>>) data
                        .get("Rows");
                // Rows are appended to pictureLists, and showPhotoView then fills the four
                // thumbnails from it.
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> item = list.get(i);
                    Picture picture = new Picture();
                    picture.setId(StringUtils.toString(item.get("id")));
                    picture.setCreatetime(StringUtils.toString(item.get("createtime")));
                    picture.setIcon(StringUtils.toString(item.get("icon")));
                    picture.setSicon(StringUtils.toString(item.get("sicon")));
                    picture.setNickname(StringUtils.toString(item.get("mname")));
                    pictureLists.add(picture);
                }
                showPhotoView();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 课程优惠券
     */
    protected void couponResultHandler() {
        try {
            // A null response is reported as a network problem rather than a rejected application.
            if (couponResult == null || "".equals(couponResult)) {
                Tools.showInfo(context, R.string.network_not_work);
                return;
            }
            // Code "1" shows the success dialog; any other code shows a generic failure toast.
            if ("1".equals(couponResult.get("code"))) {
                createAlertDialog();
            } else {
                String message = String.valueOf(couponResult.get("data"));
                Tools.showInfo(context, "申请失败");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 显示俱乐部相册
     */
    private void showPhotoView() {
        // Empty or failed image URIs fall back to the default course image; images are cached in
        // memory and on disk and drawn with corners rounded by 2dp.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.course_default)
                .showImageOnFail(R.drawable.course_default)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 2.0F))) // 设置为圆角的,弧度2dp
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
        // The screen width minus 20dp is split into four equal squares. For example, if 20dp is
        // 60px on a 1080px-wide screen, each photo is (1080 - 60) / 4 = 255px square; the 2dp left
        // and right margins on each photo add up to 16dp, which fits in the 20dp reserved.
        int photoWith = (metric.widthPixels - DensityUtil.dip2px(context, 20.0F))/4;
        // One LayoutParams instance is shared by all four thumbnails, so changing it later would
        // change every one of them.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(photoWith, photoWith);
        layoutparams.topMargin = DensityUtil.dip2px(context, 5.0F);
        layoutparams.bottomMargin = DensityUtil.dip2px(context, 5.0F);
        layoutparams.leftMargin = DensityUtil.dip2px(context, 2.0F);
        layoutparams.rightMargin = DensityUtil.dip2px(context, 2.0F);
        ivphotoIcon1.setLayoutParams(layoutparams);
        ivphotoIcon2.setLayoutParams(layoutparams);
        ivphotoIcon3.setLayoutParams(layoutparams);
        ivphotoIcon4.setLayoutParams(layoutparams);
        // With fewer than four pictures, the pictures fill the slots from the right and the club
        // icon fills the leading slots. For example, two pictures give club icon, club icon,
        // picture 1, picture 2.
        if (pictureLists.size() > 0) {
            if (pictureLists.size() >= 4) {
                imageLoader.displayImage(pictureLists.get(0).getIcon(), ivphotoIcon1, options2);
                imageLoader.displayImage(pictureLists.get(1).getIcon(), ivphotoIcon2, options2);
                imageLoader.displayImage(pictureLists.get(2).getIcon(), ivphotoIcon3, options2);
                imageLoader.displayImage(pictureLists.get(3).getIcon(), ivphotoIcon4, options2);
            } else if (pictureLists.size() >= 3) {
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1, options2);
                imageLoader.displayImage(pictureLists.get(0).getIcon(), ivphotoIcon2, options2);
                imageLoader.displayImage(pictureLists.get(1).getIcon(), ivphotoIcon3, options2);
                imageLoader.displayImage(pictureLists.get(2).getIcon(), ivphotoIcon4, options2);
            } else if (pictureLists.size() == 2) {
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1, options2);
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2, options2);
                imageLoader.displayImage(pictureLists.get(0).getIcon(), ivphotoIcon3, options2);
                imageLoader.displayImage(pictureLists.get(1).getIcon(), ivphotoIcon4, options2);
            } else if (pictureLists.size() == 1) {
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1, options2);
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2, options2);
                imageLoader.displayImage(info.getClubIcon(), ivphotoIcon3, options2);
                imageLoader.displayImage(pictureLists.get(0).getIcon(), ivphotoIcon4, options2);
            }
        } else {
            // With no pictures, all four slots show the club icon.
            imageLoader.displayImage(info.getClubIcon(), ivphotoIcon1, options2);
            imageLoader.displayImage(info.getClubIcon(), ivphotoIcon2, options2);
            imageLoader.displayImage(info.getClubIcon(), ivphotoIcon3, options2);
            imageLoader.displayImage(info.getClubIcon(), ivphotoIcon4, options2);
        }
    }
}
