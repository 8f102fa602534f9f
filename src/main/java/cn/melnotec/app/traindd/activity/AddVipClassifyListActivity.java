/*
 * Lists the specifications of one course so the user can give a chosen specification a VIP price
 * and link it to a VIP. setData reads the course, VIP id, club id and end date from the
 * "initValues" bundle. If a course is present, it wires the list and adapter and sends a GET for
 * up to 100 specifications. Each HTTP result comes back through the handler, keyed by its request
 * code, which stores the result map in a field and calls the matching result method. Confirming a
 * row's price checks it and then posts the add request behind a progress dialog; success returns
 * RESULT_OK and closes the screen.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Classify;
import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.VipClassifyListViewAdapter;
import cn.melnotec.app.traindd.constant.RequestConstant;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品关联VIPActivity
 */
public class AddVipClassifyListActivity extends BaseBackActivity {

    private static final String TAG = "AddVipClassifyListActivity";

    //请求码
    public static final int REQUEST_CLASSIFY_LIST_RESULT_HANDLE = 11; //规格列表
    /**
     * Both codes serve twice: as the loadData selector and as the Message.what the handler
     * switches on. They must stay distinct from the dialog codes 101 and 102.
     */
    public static final int REQUEST_ADD_VIP_COURSE_RESULT_HANDLE = 12; //添加VIP结果

    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.lv_add_vip_classify_list)
    private PullToRefreshListView pullList;
    /**
     * Not injected; it is taken from pullList in setData, and only when a course was passed in.
     */
    private ListView lvclassifyList;
    @ViewInject(R.id.fl_loading_data)
    private View flLoading; // 加载数据布局
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;

    private ListViewEmptyUtils listViewEmptyUtils; //ListView空显示辅助类
    private VipClassifyListViewAdapter vipClassifyListAdapter; //VIP商品规格ListViewAdapter
    private DialogLoad progressDialog; // 进度条控制

    /**
     * Read from the "Total" field of the list response; only the zero check uses it.
     */
    private int total; // 总记录条数
    /**
     * One list instance, created in setData and handed to the adapter. The result handler clears
     * and refills it in place, so the adapter and the button callback's position index both read
     * this same list.
     */
    private List<Classify> classifyLists; //商品规格List数据


    // 传递数据
    private Course course; //商品
    private Classify classify; //商品规格
    /**
     * vipId, clubId and endData come only from the launching bundle, and the add request sends
     * them unchanged; a missing key leaves the field null.
     */
    private String vipId; // VIPid
    private String clubId; // VIP所属学校id
    private String vipPrice; // VIP价格
    private String endData; // VIP到期时间
    /**
     * Sent as isvip "1" when true and "0" when false. The button callback sets it from the row's
     * vipState before each add request.
     */
    private boolean isVip = false; // 价格是否为真的VIP价格

    //接收结果
    private Map<String, Object> classifyListResult; //商品规格列表结果
    /**
     * Holds the last add response; addResultHandle reads it right after the handler stores it.
     */
    private Map<String, Object> addResult; //添加VIP商品结果

    /**
     * 处理请求结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // loadData gives each request a MyHttpRequestCallBack holding this handler and the
                // request code. The switch therefore reads msg.obj as the result map for that
                // code, and a null obj is passed on so the result methods can handle it.
                switch (msg.what) {
                    // progressDialog is created in setData, so a 101 or 102 message must not
                    // arrive before setData has run.
                    case 101: // 显示进度条
                        if (!progressDialog.isShowing()) { // 进度条未显示
                            progressDialog.show();
                        }
                        break;
                    case 102: // 关闭进度条
                        if (progressDialog.isShowing()) { // 进度条正在显示
                            progressDialog.dismiss();
                        }
                        break;
                    case REQUEST_CLASSIFY_LIST_RESULT_HANDLE: // 规格列表
                        classifyListResult = (Map<String, Object>) msg.obj;
                        if (classifyListResult != null) {
                            //打印请求结果
                            LogUtil.i(TAG, classifyListResult.toString());
                        }
                        // Called even when the map is null, so the loading view is hidden and the
                        // no-network image appears.
                        classifyListResultHandle();
                        break;
                    case REQUEST_ADD_VIP_COURSE_RESULT_HANDLE: // 添加VIP商品结果
                        addResult = (Map<String, Object>) msg.obj;
                        if (addResult != null) {
                            //打印请求结果
                            LogUtil.i(TAG, addResult.toString());
                        }
                        addResultHandle();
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
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_vip_classify_list);
            // Order matters: setData assigns lvclassifyList and the adapter that addListeners
            // attaches listeners to.
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 查询初始化值
     */
    @Override
    protected void setData() {
        try {
            progressDialog = new DialogLoad(context);
            tvTitle.setText(R.string.add_vip_classify_list_title);
            Bundle bundle = this.getIntent().getBundleExtra(
                    "initValues");
            // Each value is read only if its key is present; otherwise the field keeps its
            // default.
            if (bundle != null) {
                if (bundle.containsKey("course")) {
                    course = (Course) bundle
                            .getSerializable("course");
                }
                if (bundle.containsKey("vipId")) {
                    vipId = bundle
                            .getString("vipId");
                }
                if (bundle.containsKey("clubId")) {
                    clubId = bundle
                            .getString("clubId");
                }
                if (bundle.containsKey("endData")) {
                    endData = bundle
                            .getString("endData");
                }
                // Without a course nothing is wired and no request is sent, so the list, adapter
                // and empty helper stay null.
                if (course != null) {
                    //控制刷新的属性
                    lvclassifyList = pullList.getRefreshableView();
                    // Pull-to-refresh is off; the list loads once, as a single page.
                    pullList.setMode(PullToRefreshBase.Mode.DISABLED);

                    listViewEmptyUtils = new ListViewEmptyUtils(context, pullList);

                    classifyLists = new ArrayList<Classify>();
                    vipClassifyListAdapter = new VipClassifyListViewAdapter(
                            context, classifyLists);
                    lvclassifyList.setAdapter(vipClassifyListAdapter);
                    loadData(REQUEST_CLASSIFY_LIST_RESULT_HANDLE); //加载数据
                    // The loading layout stays visible until classifyListResultHandle hides it
                    // when the response arrives.
                    flLoading.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 添加监听
     */
    @Override
    protected void addListeners() {
        try {
            // 绑定监听
            btnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Clicking a row only warns when the row already has a VIP (id non-empty and not "0");
            // clicks on unbound rows do nothing here.
            lvclassifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String vipId = vipClassifyListAdapter.getItem(position).getVipId();//得到vipId
                    String price = vipClassifyListAdapter.getItem(position).getPrice();
                    if (!StringUtils.isEmpty(vipId) && !"0".equals(vipId)) {   //规格已绑定VIP
                        // A price of "-1" gets the "negotiable price" warning instead of the
                        // already-bound one.
                        if ("-1".equals(price)) {
                            Tools.showInfo(context, "该规格价格为“面议”,因此不能关联VIP,请去发布页面添加规格！");
                        } else {
                            Tools.showInfo(context, "该规格已绑定VIP，如需再绑定其他VIP，请去发布页面添加规格！");
                        }
                    }
                }
            });
            //获取当前获得焦点的item，并获取焦点
            lvclassifyList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Lets the selected row's children take focus, so the price field inside the
                    // row can receive keyboard input.
                    lvclassifyList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    // Relies on every row view containing an EditText with this id.
                    EditText editText = (EditText) view.findViewById(R.id.et_classify_vip_price);
                    editText.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With no selection the list takes focus before its children again.
                    lvclassifyList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                }
            });
            //手动添加规格Vip
            vipClassifyListAdapter.setOnBtnOkClickListener(new VipClassifyListViewAdapter.OnBtnOkClickListener() {

                @Override
                public void OnBtnOkClick(int position, String strprice) {
                    // The position indexes classifyLists directly, so it must match the adapter's
                    // data, which is the same list.
                    classify = classifyLists.get(position);
                    vipPrice = strprice;
                    if (StringUtils.isEmpty(vipPrice)) {
                        Tools.showInfo(context, "请输入VIP价格");
                    } else {
                        // Every row built by classifyListResultHandle starts with vipState "1", so
                        // isVip stays false unless something else changes that state.
                        if ("1".equals(classify.getVipState())) {
                            isVip = false;
                        } else {
                            isVip = true;
                        }
                        // Both prices pass through StringUtils.toInt before comparing. For
                        // example, a normal price "100" with a VIP price "120" gives 120 > 100 and
                        // is rejected; "80" passes and the request is sent.
                        int price = StringUtils.toInt(classify.getPrice());
                        int vitprice = StringUtils.toInt(vipPrice);
                        if (vitprice > price) {
                            Tools.showInfo(context, "VIP价格不能大于普通价格");
                        } else {
                            // The keyboard is hidden before the request so the progress dialog
                            // shown by loadData is not covered.
                            hiddenKeyBoard();
                            loadData(REQUEST_ADD_VIP_COURSE_RESULT_HANDLE); //添加规格VIP
                        }
                    }
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 获取相关的数据
     */
    private void loadData(int requestCode) {
        HttpUtils http = new HttpUtils();
        // 1000 ms: a repeat of the same request within one second can be answered from the xUtils
        // cache, not the network.
        http.configCurrentHttpCacheExpiry(1000 * 1); //响应超时缓存时间，若在该时间内再次请求则会先返回缓存中的结果
        switch (requestCode) {
            case REQUEST_CLASSIFY_LIST_RESULT_HANDLE: //获取商品规格列表
                RequestParams rp = RequestUtils.getRequestParams();
                rp.addQueryStringParameter("courseid", course.getId());//传递商品id
                // Asks for page 1 with 100 rows, so at most 100 specifications are shown; rows
                // past that are never fetched.
                rp.addQueryStringParameter("pageNo", "1"); // 传递分页参数
                rp.addQueryStringParameter("pageRows", "100"); // 传递分页
                http.send(HttpRequest.HttpMethod.GET,
                        RequestConstant.baseUrl + "courses/findCourseClassList.do", rp,
                        new MyHttpRequestCallBack(handler,
                                REQUEST_CLASSIFY_LIST_RESULT_HANDLE));
                break;

            case REQUEST_ADD_VIP_COURSE_RESULT_HANDLE: //添加规格VIP
                // Shows the dialog through the handler; addResultHandle sends 102 to dismiss it
                // when the response arrives.
                handler.sendEmptyMessage(101); //开启加载进度条
                RequestParams addRp = RequestUtils.getRequestParams();
                addRp.addQueryStringParameter("privilegeid", vipId); //传递VIPid
                addRp.addQueryStringParameter("clubsid", clubId); //传递VIP所属学校id
                addRp.addQueryStringParameter("courseid", course.getId()); //传递商品id
                addRp.addQueryStringParameter("classid", classify.getId());//传递商品规格id
                // Uses the isVip value the button callback set just before calling loadData.
                if (isVip) {
                    addRp.addQueryStringParameter("isvip", "1");//传递是否为VIP价格
                } else {
                    addRp.addQueryStringParameter("isvip", "0");//传递是否为VIP价格
                }
                addRp.addQueryStringParameter("vipprice", vipPrice); //传递VIP价格
                // endData is passed through as received from the bundle, with no parsing or
                // checks.
                addRp.addQueryStringParameter("endtime", endData); //传递VIP到期时间
                http.send(HttpRequest.HttpMethod.POST,
                        RequestConstant.REQUEST_ADD_VIP_COURSE_URL, addRp,
                        new MyHttpRequestCallBack(handler,
                                REQUEST_ADD_VIP_COURSE_RESULT_HANDLE));
                break;
            default:
                break;
        }
    }

    /**
     * 处理商品规格列表结果
     */
    private void classifyListResultHandle() {
        try {
            // Needed even with refresh disabled, so the list leaves any refreshing state.
            pullList.onRefreshComplete(); //关闭刷新
            flLoading.setVisibility(View.GONE); // 关闭加载
            // A null map means the request failed or returned nothing, so the no-network image is
            // shown and the list is left unchanged.
            if (classifyListResult == null || "".equals(classifyListResult)) {
                listViewEmptyUtils.setEmptyImage(R.drawable.no_network);
                return;
            }
            // Matches only when "code" holds the String "1"; any other value or type skips the
            // update silently.
            if ("1".equals(classifyListResult
                    .get("code"))) { //验证结果状态是否正确
                Map<String, Object> data = (Map<String, Object>) classifyListResult
                        .get("data");

                // The list is emptied in place, since the adapter holds this same instance.
                if (null != classifyLists && classifyLists.size() > 0) {
                    classifyLists.clear();
                }
                // 获取总的记录条数
                total = StringUtils.toInt(data.get("Total"));
                // Sets the empty-state text but continues, so an empty "Rows" list still ends with
                // updateData.
                if (total == 0) {
                    listViewEmptyUtils
                            .setEmptyTextAndImage("该商品还没有规格信息，请先给商品添加规格", R.drawable.no_data);
                }
                List<Map<String, Object>> gridviewListDate = (List<Map<String, Object>>) data
                        .get("Rows");

                // Each row map becomes a Classify with every field converted through
                // StringUtils.toString. "privilegeid" becomes the VIP id the click handler checks.
                for (int i = 0; i < gridviewListDate.size(); i++) {
                    Map<String, Object> map = gridviewListDate.get(i);
                    Classify classify = new Classify();
                    classify.setId(StringUtils.toString(map.get("id")));
                    classify.setName(StringUtils.toString(map.get("name")));
                    classify.setPrice(StringUtils.toString(map.get("price")));
                    classify.setDescript(StringUtils.toString(map.get("descript")));
                    classify.setVipprice(StringUtils.toString(map.get("vipprice")));
                    classify.setVipId(StringUtils.toString(map.get("privilegeid")));
                    classify.setIsvip(StringUtils.toString(map.get("isvip")));
                    // Every freshly loaded row gets state "1", which the button callback turns
                    // into isvip "0".
                    classify.setVipState("1");//用于校验列表中的VIP状态
                    classifyLists.add(classify);
                }
                LogUtil.i(TAG, "当前页数据条数：" + classifyLists.size());
                vipClassifyListAdapter.updateData(classifyLists);

            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 处理添加规格VIPjson结果
     */
    private void addResultHandle() {
        try {
            // Dismisses the dialog first, so it closes on success, failure and a null result
            // alike.
            handler.sendEmptyMessage(102);
            // With no result, the screen stays open and shows nothing further.
            if (addResult == null || "".equals(addResult)) {
                return;
            }
            // Success hands RESULT_OK to the caller and closes this screen; the list is not
            // reloaded here.
            if ("1".equals(addResult
                    .get("code"))) { //验证结果状态是否正确
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // On failure "data" is cast to a String; the value "111" means the specification
                // is already bound, and any other value gets the general failure message.
                String json = (String) addResult
                        .get("data");
                if("111".equals(json)){
                    Tools.showInfo(context,"该规格已经绑定过VIP了");
                }else{
                    Tools.showInfo(context,"添加规格VIP价格失败");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 显示PopupWindow窗口
     */
    private void showPopupWindow(PopupWindow popup) {
        try {
            // Does nothing for a null popup or one already showing, so repeated calls never show
            // it twice.
            if (popup != null && !popup.isShowing()) {
                // 设置PopupWindow显示和隐藏时的动画
                popup.setAnimationStyle(R.style.popupwindow_AnimationPreview);
                // btnLeft is used only as the window token; the popup is centred on screen with no
                // offset.
                popup.showAtLocation(btnLeft, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 关闭PopupWindow窗口
     */
    private void closePopupWindow(PopupWindow popup) {
        try {
            // Dismisses only a popup that is showing, so calling this on a closed or null popup
            // does nothing.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}
