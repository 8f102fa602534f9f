package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 我的商家中心
 */
public class MyBusinessCenterActivity extends BaseBackActivity {

    private static final String TAG = "MyBusinessCenterActivity";
    @ViewInject(R.id.btn_back)
    private Button btnGoback;
    @ViewInject(R.id.btn_complete)
    private Button btnComplete;

    @ViewInject(R.id.tv_username)
    private TextView tvName;
    @ViewInject(R.id.tv_userphone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_userdescription)
    private TextView tvDescription;
    @ViewInject(R.id.iv_usericon)
    private ImageView ivIcon;
    @ViewInject(R.id.tv_my_coursetnum)
    private TextView tvCoruseNum;
    @ViewInject(R.id.tv_my_activitynum)
    private TextView tvActivityNum;
    @ViewInject(R.id.tv_my_hallnum)
    private TextView tvHallNum;
    @ViewInject(R.id.tv_business_centernum)
    private TextView tvInfomationNum;
    @ViewInject(R.id.btn_business_centernum)
    private Button btnUnReadNum;

    @ViewInject(R.id.rl_my_course)
    private RelativeLayout rlCourse;
    @ViewInject(R.id.rl_my_activity)
    private RelativeLayout rlActivity;
    @ViewInject(R.id.rl_my_hall)
    private RelativeLayout rlHall;
    @ViewInject(R.id.rl_my_business_center)
    private RelativeLayout rlInfomation;
    @ViewInject(R.id.rl_scan)
    private RelativeLayout rlScan;

    private String icon;

    private final static int REQUEST_BUSINESS_RESULT_HANDLE = 10;
    private final static int REQUEST_UNREADEMESSAGE_RESULT_HANDLE = 11;

    private DialogLoad progressDialog;
    private String tid;
    private Map<String, Object> businessResult;
    private Map<String, Object> unReadResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_business);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        progressDialog = new DialogLoad(context);
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null && bundle.containsKey("tid")) {
            tid = bundle.getString("tid");
        }
        loadData(REQUEST_BUSINESS_RESULT_HANDLE);
        loadData(REQUEST_UNREADEMESSAGE_RESULT_HANDLE);
    }

    @Override
    protected void addListeners() {
        try {
            btnGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterBrowserPage(RequestConstant.completeBusinessUrl + "&id=" + tid, 4097);
                }
            });

            rlScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPage(CaptureActivity.class);
                }
            });

            rlInfomation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "businessinformation");
                    enterPageForResult(MessageListActivity.class, bundle, 4098);
                }
            });

            rlCourse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPage(BusinessCourseListActivity.class);
                }
            });

            rlActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPage(BusinessActivityListActivity.class);
                }
            });

            rlHall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterPage(BusinessLectureHallListActivity.class);
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载商家信息或未读消息数
     */
    private void loadData(int flag) {
        try {
            HttpUtils http = new HttpUtils();
            switch (flag) {
            case REQUEST_BUSINESS_RESULT_HANDLE:
                handler.sendEmptyMessage(101);
                // 设置当前请求的缓存时间
                http.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params = RequestUtils.getRequestParams();
                params.addQueryStringParameter("ucode", biz.getUcode());
                params.addQueryStringParameter("teacherid", tid);
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "teachers/findMerchantDeatil.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_BUSINESS_RESULT_HANDLE));
                break;
            case REQUEST_UNREADEMESSAGE_RESULT_HANDLE:
                handler.sendEmptyMessage(101);
                // 设置当前请求的缓存时间
                http.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params1 = RequestUtils.getRequestParams();
                params1.addQueryStringParameter("ucode", biz.getUcode());
                params1.addQueryStringParameter("opttype", "1");
                http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "members/findUnReadSysmsgCount.do", params1, new MyHttpRequestCallBack(handler,
                        REQUEST_UNREADEMESSAGE_RESULT_HANDLE));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case REQUEST_BUSINESS_RESULT_HANDLE:
                    businessResult = (Map<String, Object>) msg.obj;
                    if (businessResult != null) {
                        LogUtil.i(TAG, businessResult.toString());
                    }
                    businessResultHandle();
                    break;
                case REQUEST_UNREADEMESSAGE_RESULT_HANDLE:
                    unReadResult = (Map<String, Object>) msg.obj;
                    if (unReadResult != null) {
                        LogUtil.i(TAG, unReadResult.toString());
                    }
                    unReadMessageResultHandle();
                    break;
                case 101:
                    progressDialog.show();
                    break;
                case 102:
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

    /**
     * 结果处理
     */
    private void businessResultHandle() {
        try {

            handler.sendEmptyMessage(102);
            if (null != businessResult && !"".equals(businessResult)) {
                Object rescode = businessResult.get("code");
                if ("1".equals(rescode)) {
                    Map<String, Object> object = (Map<String, Object>) businessResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) object.get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = rows.get(i);
                        showView(item);
                    }
                } else {
                    Tools.showInfo(context, "加载我的舞台界面失败");
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 未读信息个数结果处理
     */
    private void unReadMessageResultHandle() {
        try {
            handler.sendEmptyMessage(102);
            if (null != unReadResult && !"".equals(unReadResult)) {
                Object rescode = unReadResult.get("code");
                if ("1".equals(rescode)) {
                    Map<String, Object> object = (Map<String, Object>) unReadResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) object.get("Rows");
                    if (rows == null || rows.size() == 0) {
                        return;
                    }
                    String scount = (String) rows.get(0).get("count");
                    String mcount = (String) rows.get(0).get("mcount");
                    int unreadsum = StringUtils.toInt(mcount) + StringUtils.toInt(scount);
                    if (unreadsum > 0) {
                        btnUnReadNum.setVisibility(View.VISIBLE);
                        if (unreadsum >= 100) {
                            btnUnReadNum.setText("99+");
                        } else {
                            btnUnReadNum.setText(unreadsum + "");
                        }
                    } else {
                        btnUnReadNum.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 显示界面信息
     * 
     * @param item
     */
    private void showView(Map<String, Object> item) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default2) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.usericon_default2) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.usericon_default2) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中 ，默认false
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 70))) // 设置成圆角图片
                .build(); // 创建配置过得DisplayImageOption对象
        icon = StringUtils.toString(item.get("icon"));
        imageLoader.displayImage(icon, ivIcon, options);
        String name = StringUtils.toString(item.get("name"));
        String mobile = StringUtils.toString(item.get("mobile"));
        String desc = StringUtils.toString(item.get("desc"));
        String mcount = StringUtils.toString(item.get("mcount"));
        String ccount = StringUtils.toString(item.get("ccount"));
        String acount = StringUtils.toString(item.get("acount"));
        tvName.setText(name);
        tvPhone.setText(mobile);
        if (StringUtils.isEmpty(desc)) {
            tvDescription.setText("商家介绍正在酝酿中...");
        } else {
            tvDescription.setText(desc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 4097) {
                loadData(REQUEST_BUSINESS_RESULT_HANDLE);
            }
            if(requestCode == 4098){
                loadData(REQUEST_UNREADEMESSAGE_RESULT_HANDLE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}
