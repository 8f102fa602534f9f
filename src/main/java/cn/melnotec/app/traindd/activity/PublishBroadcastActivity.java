/*
 * Lets a user type a text broadcast for a club and post it to the server, closing the screen only
 * when the server accepts it. onCreate runs init, setData and addListeners in that order, and
 * setData reads the club id from the launching intent. A tap on the publish button calls loadData,
 * which shows the loading dialog and sends a POST request whose callback is given the handler. The
 * handler then passes the reply to publishResultHandle. The handler and the click listener share
 * the publishResult and operateLimitFlag fields.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 发布广播
 */
public class PublishBroadcastActivity extends BaseBackActivity {
    /**
     * Message code used both to tag the HTTP callback and to pick the reply branch in the handler,
     * so both uses must keep this same value.
     */
    public static final int REQUEST_BROADCAST_RESULT_HANDLE = 11;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.btn_left)
    private Button btnLeft;                     // 返回按钮控件
    @ViewInject(R.id.btn_publish)
    private Button btnPublish;
    @ViewInject(R.id.et_publish_content)
    private EditText etContent;
    private DialogLoad progressDialog;          // 加载数据提示框
    private String clubId;

    private String publishContent;
    /**
     * Set on the first publish tap so further taps are ignored while a request is pending; it is
     * cleared when content is empty or when a reply is handled.
     */
    private boolean operateLimitFlag = false;
    /**
     * Last server reply, read from the handler message and then checked by publishResultHandle.
     */
    private Map<String, Object> publishResult;
    private static final String TAG = "PublishBroadcastActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_publish_broadcast);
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
            tvTitle.setText(R.string.club_broadcast_publish_title);
            this.progressDialog = new DialogLoad(context);

            // If the "initValues" bundle or its "clubId" key is missing, clubId stays null and is
            // still sent as the club parameter.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("clubId")) {
                    clubId = bundle.getString("clubId");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main thread and can touch the dialog and views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 101: // loading started
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102: // loading finished
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case REQUEST_BROADCAST_RESULT_HANDLE:
                        // The reply is expected to be a Map in msg.obj; any other type throws here
                        // and is passed to ExceptionUtil.
                        publishResult = (Map<String, Object>) msg.obj;
                        if (publishResult!=null){
                            LogUtil.i(TAG, publishResult.toString());
                        }
                        publishResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * Message 101 shows the dialog before the request starts, and the reply later arrives through
     * message REQUEST_BROADCAST_RESULT_HANDLE.
     */
    private void loadData(){
        handler.sendEmptyMessage(101);
        HttpUtils http = new HttpUtils();
        // Cached responses expire after 1000 ms.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("clubsid", clubId);
        params.addBodyParameter("content", publishContent);
        http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_BROADCAST_URL, params, new MyHttpRequestCallBack(
                handler, REQUEST_BROADCAST_RESULT_HANDLE));
    }

    @Override
    protected void addListeners() {

        try {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read on every tap, even one that is then ignored because a
                    // request is already pending.
                    publishContent = etContent.getText().toString();
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        // Empty input releases the flag at once, so the user can correct the text
                        // and tap again.
                        if (StringUtils.isEmpty(publishContent)) {
                            Tools.showInfo(context, "内容不能为空");
                            operateLimitFlag = false;
                        } else {
                            loadData();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void publishResultHandle() {
        try {
            // The flag is cleared before checking the reply, so after a failure or a null reply
            // the user can publish again.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (publishResult != null && !"".equals(publishResult)) {
                // A code of "1" means success; because String.equals is used, a numeric 1 stored
                // in the map does not match.
                if ("1".equals(publishResult.get("code"))) {
                    Tools.showInfo(PublishBroadcastActivity.this, "发布广播成功");
                    // RESULT_OK tells the activity that started this one that a broadcast was
                    // posted.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Tools.showInfo(PublishBroadcastActivity.this, "发布广播失败");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}
