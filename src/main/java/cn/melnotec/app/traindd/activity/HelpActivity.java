/*
 * Hosts a WebView that loads one server page, chosen by the "frompage" integer in the "initValues"
 * bundle, or otherwise a URL taken from the launching intent's data. onCreate runs initViews,
 * initData and initListeners in that order, because listeners are attached to views and to a popup
 * built in the earlier steps. Each step catches and logs its own exceptions, so a failure leaves
 * later fields null instead of crashing. Click, long-press, web client and handler behavior sits
 * in helper classes constructed with this activity. onRestart reloads some pages with the current
 * user code, and onActivityResult hands a picked file back to a pending upload callback.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.config.ApiUrls;
import cn.melnotec.app.traindd.constant.Constant;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.traindd.model.BannerItem;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;

import com.baidu.mobstat.StatService;

import java.io.File;

public class HelpActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;
    Button backButton, forwardButton, backwardButton, reloadButton;
    private Button actionButton;
    private RelativeLayout bottomBar;
    private TextView titleView;
    /**
     * Stays 0 when the bundle or its "frompage" key is missing, so initData falls through to the
     * intent data or the default help page.
     */
    int pageType = 0;// 1:帮助页面跳转,2:服务条款跳转,3:yy交易记录,4:主题,5:好课推荐,6:我购买的,7:我收藏的,8:我评论的,9:扫一扫检录,10:老t问答,11:课程审核,12:学习笔记,13:我的订单,14:商城
    private String url;
    private String userCode;
    /**
     * currentUrl starts as an empty string, so the contains checks in onRestart work before any
     * page has set it.
     */
    String title, icon, courseId, currentUrl = "";
    private String itemId;
    BannerItem theme;
    PopupWindow popupWindow;
    /**
     * A pending file-chooser callback, answered and cleared in onActivityResult for request code
     * 10.
     */
    private ValueCallback<Uri> uploadCallback;

    /**
     * Read in onActivityResult when a successful result arrives with no intent, so it must be
     * non-null by then, since new File(null) throws.
     */
    private String filePath;

    /**
     * Listens for DownloadManager.ACTION_DOWNLOAD_COMPLETE once onResume registers it; the flag
     * below keeps that to a single registration per instance.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(
	    HelpActivity.this);
    private boolean receiverRegistered = false;
    DownloadManager downloadManager;
    private Button popupFirstButton, popupSecondButton;
    long downloadId;
    WebView.HitTestResult hitTestResult;

    Handler handler = new HelpHandler(HelpActivity.this);

    // 从底部弹出并把窗口背景调暗
    static void showPopup(HelpActivity activity, PopupWindow popup) {
	try {
	    if (popup != null && !popup.isShowing()) {
		popup.setAnimationStyle(2131427332);
		popup.update();
		popup.showAtLocation(activity.backButton, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams params = activity.getWindow()
			.getAttributes();
		params.alpha = 0.5f;
		activity.getWindow().setAttributes(params);
	    }
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    /**
     * A null or hidden popup is a no-op, so this can be called from onBackPressed whether or not
     * the popup was ever opened.
     */
    static void dismissPopup(PopupWindow popup) {
	try {
	    if (popup != null && popup.isShowing()) {
		popup.dismiss();
	    }
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	try {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_help);
	    initViews();
	    initData();
	    initListeners();
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    @Override
    protected final void initViews() {
	try {
	    backButton = (Button) findViewById(R.id.bt_back);
	    actionButton = (Button) findViewById(R.id.bt_r);
	    actionButton.setVisibility(View.INVISIBLE);
	    forwardButton = (Button) findViewById(R.id.bt_forward);
	    forwardButton.setEnabled(false);
	    backwardButton = (Button) findViewById(R.id.btnBackward);
	    backwardButton.setEnabled(false);
	    reloadButton = (Button) findViewById(R.id.btnReload);
	    reloadButton.setEnabled(false);
	    titleView = (TextView) findViewById(R.id.tv_title);
	    bottomBar = (RelativeLayout) findViewById(R.id.rlBottomBar);
	    webView = (WebView) findViewById(R.id.webView);
	    progressBar = (ProgressBar) findViewById(R.id.progressbar);
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void initData() {
	try {
	    userCode = sessionManager.getUserCode();
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccess(true);
	    // With no caching, every load, including the reloads in onRestart, goes to the network.
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webSettings.setDatabaseEnabled(true);
	    webSettings.setGeolocationEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
	    if (android.os.Build.VERSION.SDK_INT == 11) {
		webSettings.setDisplayZoomControls(false);
	    }
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webView.requestFocus();
	    webView.setWebViewClient(new HelpWebViewClient(HelpActivity.this));
	    webView.setWebChromeClient(new HelpChromeClient(HelpActivity.this));
	    // A missing key leaves its field null; a missing bundle leaves every field unset and
	    // pageType at 0.
	    Bundle bundle = getIntent().getBundleExtra("initValues");
	    if (bundle != null) {
		if (bundle.containsKey("frompage")) {
		    pageType = bundle.getInt("frompage");
		}
		if (bundle.containsKey("courseid")) {
		    courseId = bundle.getString("courseid");
		}
		if (bundle.containsKey("title")) {
		    title = bundle.getString("title");
		}
		if (bundle.containsKey("icon")) {
		    icon = bundle.getString("icon");
		}
		if (bundle.containsKey("url")) {
		    url = bundle.getString("url");
		}
		if (bundle.containsKey("tid")) {
		    itemId = bundle.getString("tid");
		}
	    }

	    // Each branch appends "&fromapp=1", and most of them append the user code as ucode. For
	    // example, pageType 5 with courseId "42" and userCode "u1" loads CourseRecommend +
	    // "&fromapp=1&courseid=42&ucode=u1". Types 1 to 3 and 5 to 14 hide the bottom bar; type 4
	    // and the last two cases keep it.
	    if (pageType == 1) {
		webView.loadUrl(RequestConstant.baseUrl + "index.php?c=mobile_traindd&m=mobile_apphelp&fromapp=1");
		titleView.setText(R.string.title_help);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 2) {
		webView.loadUrl(RequestConstant.baseUrl + "index.php?c=mobile_share&m=dd_agreement&fromapp=1");
		titleView.setText(R.string.title_agreement);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 3) {
		webView.loadUrl(ApiUrls.TradeRecord + "&fromapp=1&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 4) {
		actionButton.setVisibility(View.VISIBLE);
		// pageType 4 can only come from the bundle, so the bundle is non-null here; the serialized
		// "theme" entry supplies both the URL and the title.
		theme = (BannerItem) bundle.getSerializable("theme");
		// With no logged-in user, the ucode parameter is left off entirely.
		if (StringUtils.isEmpty(userCode)) {
		    webView.loadUrl(theme.getUrl() + "&fromapp=1");
		} else {
		    webView.loadUrl(theme.getUrl() + "&fromapp=1&ucode=" + userCode);
		}
		titleView.setText(theme.getTitle());
	    } else if (pageType == 5) {
		// 热门排行榜详情(好课推荐)
		actionButton.setVisibility(View.VISIBLE);
		webView.loadUrl(ApiUrls.CourseRecommend + "&fromapp=1&courseid="
			+ courseId + "&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 6) {
		// 我的课程(我购买的)
		actionButton.setVisibility(View.VISIBLE);
		webView.loadUrl(ApiUrls.MyCourse + "&fromapp=1&courseid="
			+ courseId + "&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 7) {
		// 我的课程(我收藏的)
		actionButton.setVisibility(View.VISIBLE);
		webView.loadUrl(ApiUrls.MyCourse + "&fromapp=1&courseid="
			+ courseId + "&type=2&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 8) {
		actionButton.setVisibility(View.VISIBLE);
		webView.loadUrl(ApiUrls.MyComment + "&fromapp=1&courseid="
			+ courseId + "&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 9) {
		// Only URLs that start with the check-in address get the appkey and user code appended;
		// any other scanned URL is loaded unchanged. url must be non-null here.
		if (url.startsWith(ApiUrls.CheckIn)) {
		    webView.loadUrl(url + "&appkey=YOUR_APP_KEY&ucode="
			    + userCode);
		} else {
		    webView.loadUrl(url);
		}
		titleView.setText("扫一扫检录");
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 10) {
		// 老t问答列表
		webView.loadUrl(ApiUrls.TeacherQuestion + "&fromapp=1&ucode=" + userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 11) {
		// 课程审核状态
		webView.loadUrl(ApiUrls.CourseAudit + "&fromapp=1&ucode="
			+ userCode + "&id=" + itemId);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 12) {
		// 学习笔记
		webView.loadUrl(ApiUrls.StudyNote + "&fromapp=1&ucode="
			+ userCode + "&id=" + courseId);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 13) {
		// 我的订单
		webView.loadUrl(ApiUrls.MyOrder + "&fromapp=1&ucode="
			+ userCode + "&courseid=" + courseId);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (pageType == 14) {
		// 特产商城
		webView.loadUrl(ApiUrls.Mall + "&fromapp=1&ucode="
			+ userCode);
		titleView.setText(title);
		bottomBar.setVisibility(View.GONE);
	    } else if (getIntent().getData() != null) {
		// 经 traindd:// 打开的网页（enterBrowserPage）
		webView.loadUrl(getIntent().getDataString().substring(Constant.BROWSER_URI_SCHEME.length()));
		titleView.setText(title);
	    } else {
		webView.loadUrl(RequestConstant.baseUrl + "index.php?c=mobile_traindd&m=mobile_apphelp&fromapp=1");
		titleView.setText(R.string.title_help);
	    }
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    View popupView = LayoutInflater.from(this).inflate(
		    R.layout.popup_webimage_operation, null);
	    popupFirstButton = (Button) popupView.findViewById(R.id.btnFirst);
	    popupSecondButton = (Button) popupView.findViewById(R.id.btnSecond);
	    // The popup spans the full screen width and wraps its content height.
	    popupWindow = new PopupWindow(popupView,
		    displayMetrics.widthPixels, LayoutParams.WRAP_CONTENT);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setFocusable(true);
	    // A background drawable is set so that touches outside the popup and the back key can
	    // dismiss it.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    @Override
    protected final void initListeners() {
	try {
	    backButton.setOnClickListener(new BackClickListener3(HelpActivity.this));
	    forwardButton.setOnClickListener(new ForwardClickListener(HelpActivity.this));
	    backwardButton.setOnClickListener(new BackwardClickListener(HelpActivity.this));
	    reloadButton.setOnClickListener(new ReloadClickListener(HelpActivity.this));
	    actionButton.setOnClickListener(new ActionClickListener(HelpActivity.this));
	    webView.setOnLongClickListener(new WebLongClickListener(HelpActivity.this));
	    popupFirstButton
		    .setOnClickListener(new PopupFirstClickListener(HelpActivity.this));
	    popupSecondButton
		    .setOnClickListener(new PopupSecondClickListener(HelpActivity.this));
	    popupWindow.setOnDismissListener(new PopupDismissListener2(HelpActivity.this));
	} catch (Exception e) {
	    LogUtils.logException(e);
	}
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	dismissPopup(popupWindow);
	finish();
	overridePendingTransition(R.anim.activity_alpha_in,
		R.anim.activity_alpha_out);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	webView.stopLoading();
	webView.loadUrl("");
	webView.reload();
	webView.destroy();
	unregisterReceiver(downloadReceiver);
    }

    // 回到页面时带上当前用户码重新加载
    @Override
    protected void onRestart() {
	super.onRestart();
	// Recreates the session helper when it is missing, because getUserCode is called on it next.
	if (sessionManager == null) {
	    sessionManager = new AppHelper(context);
	}
	userCode = sessionManager.getUserCode();
	if (!StringUtils.isEmpty(userCode) && pageType == 4) {
	    webView.loadUrl(theme.getUrl() + "&fromapp=1&ucode=" + userCode);
	} else if (!StringUtils.isEmpty(userCode) && pageType == 6
		&& !currentUrl.contains("traindd://usercenter")) {
	    webView.loadUrl(ApiUrls.MyCourse + "&fromapp=1&courseid="
		    + courseId + "&ucode=" + userCode);
	} else if (!StringUtils.isEmpty(userCode) && pageType == 7
		&& !currentUrl.contains("traindd://usercenter")) {
	    webView.loadUrl(ApiUrls.MyCourse + "&fromapp=1&courseid="
		    + courseId + "&type=2&ucode=" + userCode);
	} else if (!StringUtils.isEmpty(userCode) && pageType == 8) {
	    webView.loadUrl(ApiUrls.MyComment + "&fromapp=1&courseid="
		    + courseId + "&ucode=" + userCode);

	} else if (!StringUtils.isEmpty(userCode) && pageType == 12) {
	    // 学习笔记
	    webView.loadUrl(ApiUrls.StudyNote + "&fromapp=1&ucode="
		    + userCode + "&id=" + courseId);
	}
    }

    @Override
    protected void onPause() {
	super.onPause();
	StatService.onPageEnd(HelpActivity.this, "内部网页浏览页");
	webView.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
	StatService.onPageStart(HelpActivity.this, "内部网页浏览页");
	webView.onResume();
	if (!receiverRegistered) {
	    IntentFilter intentFilter = new IntentFilter(
		    DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	    registerReceiver(downloadReceiver, intentFilter);
	    receiverRegistered = true;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 10
		&& uploadCallback != null) {
	    Uri result = (data == null || resultCode != RESULT_OK) ? null
		    : data.getData();
	    if (result == null && data == null && resultCode == RESULT_OK) {
		File file = new File(filePath);
		if (file.exists()) {
		    result = Uri.fromFile(file);
		    Intent intent = new Intent(
			    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
		    sendBroadcast(intent);
		}
	    }
	    uploadCallback.onReceiveValue(result);
	    uploadCallback = null;
	}

    }
}
