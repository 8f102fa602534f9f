/*
 * Shows one picture from the pager with its title and subtitle and lets the user report it.
 * onCreateView sets context and rootView and then runs initViews, initData and initListeners, so
 * the views and the popup exist before data and listeners touch them. The picture arrives as the
 * "picture" argument, and its type decides which of the report, info and subtitle views show. The
 * report popup holds three reason buttons. The static helpers show or dismiss the popup, mark a
 * report as in progress, submit a ReportTask to the thread pool and read resultMap afterwards. The
 * token is re-read from AppHelper on every resume.
 */
package cn.melnotec.app.photoview;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.data.AppHelper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CommentIcon;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f_2;
import com.a.a.b.e.b_2;

import java.util.Map;

/**
 * 
 * @TableName: PictureZoomFragment
 * @Description: 大图查看适配器PictureManagerActivity引用
 */
public class PictureZoomFragment extends BaseFragment {
	/** 标题栏 */
	private TextView titleView, subtitleView;
	private PhotoView photoView;
	/** 图片详细信息 */
	TextView infoView;
	/** 举报图片 */
	private TextView reportView;
	/** 传过来的图片url */
	private String imageUrl;
	ProgressBar progressBar;
	/** 显示详情和举报容器 */
	PopupWindow reportPopup;
	/** 举报原因 */
	private Button firstOptionButton, secondOptionButton, thirdOptionButton;
	/** 图片加载配置 */
	d_2 displayOptions;
	private f_2 imageLoader;   //图片加载类
	CommentIcon picture;  //图片实体
	/**
	 * Response of the last report; handleReportResult reads its "code" and "data" entries.
	 */
	Map<String, Object> resultMap;
	String reportReason; //举报原因
	String token;
	/**
	 * Set true by markReporting and cleared first thing in handleReportResult.
	 */
	boolean reporting = false; //是否正在进行
	@SuppressLint("HandlerLeak")
	Handler handler = new ZoomHandler(this);
	
	/** 关闭弹窗 */
	static void dismissPopup(PopupWindow window) {
		// Does nothing for a null or already hidden window, and exceptions are logged rather than
		// thrown.
		try {
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/** 在底部显示弹窗并使背景变暗 */
	static void showPopup(PictureZoomFragment fragment, PopupWindow window) {
		try {
			// The isShowing check keeps an open popup from being shown a second time.
			if (window != null && !window.isShowing()) {
				window.showAtLocation(fragment.infoView, Gravity.BOTTOM, 0, 0);
				// Dims the host activity's whole window to half opacity while the popup is up at
				// the bottom of the screen.
				WindowManager.LayoutParams attributes = fragment.getActivity().getWindow().getAttributes();
				attributes.alpha = 0.5F;
				fragment.getActivity().getWindow().setAttributes(attributes);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/** 处理举报结果 */
	static void handleReportResult(PictureZoomFragment fragment) {
		try {
			// Cleared before the result is examined, so the flag resets even when reading the map
			// throws.
			fragment.reporting = false;
			if (fragment.resultMap != null && !"".equals(fragment.resultMap)) {
				// The thank-you toast appears only when "code" is the string "1" and "data" reads
				// as "true". Any other non-null result shows nothing, and a null map shows the
				// toast in the else branch.
				if ("1".equals(fragment.resultMap.get("code"))
						&& "true".equals(StringUtils.asString(fragment.resultMap.get("data")))) {
					ToastUtils.showText(fragment.context, "感谢您的举报，我们会尽快处理！");
				}
			} else {
				ToastUtils.showToast(fragment.context, 2131361879);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	static void markReporting(PictureZoomFragment fragment) {
		fragment.reporting = true;
	}
	
	/** 在线程池中提交举报 */
	static void startReport(PictureZoomFragment fragment) {
		// Hands the report to a pool thread instead of running it on the caller's thread.
		ReportTask task = new ReportTask(fragment);
		ThreadPoolUtils.getExecutor().execute(task);
	}
	
	/**
	 * 
	 * @return void
	 * @Description: 初始化控件和弹窗
	 */
	@Override
	protected final void initViews() {
		try {
			photoView = (PhotoView) rootView.findViewById(R.id.zoomable_picture);
			progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_picture_load);
			titleView = (TextView) rootView.findViewById(R.id.title_picture);
			subtitleView = (TextView) rootView.findViewById(R.id.subtitle_picture);
			infoView = (TextView) rootView.findViewById(R.id.btn_info_picture);
			reportView = (TextView) rootView.findViewById(R.id.btn_report_picture);
			
			//设置弹窗大小
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			View popupView = LayoutInflater.from(context).inflate(R.layout.popup_zoom, null);
			// Width is the screen width less 100 pixels, for example 980 on a 1080-pixel-wide
			// screen; height wraps the content.
			reportPopup = new PopupWindow(popupView, dm.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable, together with the background drawable set next, lets a touch outside the
			// popup or the back key close it.
			reportPopup.setFocusable(true);
			reportPopup.setBackgroundDrawable(new BitmapDrawable()); 
			reportPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			firstOptionButton= (Button) popupView.findViewById(R.id.btn_first_option);
			secondOptionButton = (Button) popupView.findViewById(R.id.btn_second_option);
			thirdOptionButton = (Button) popupView.findViewById(R.id.btn_third_option);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 
	 * @return void
	 * @Description: 获取传过来的数据，即图片信息
	 */
	@Override
	protected final void initData() {
		try {
			imageLoader = f_2.a();
			displayOptions = new e_2()
					.b(R.drawable.no_photo).c(R.drawable.no_photo).a()
					.b().c().d();

			Bundle args = getArguments();
			// Without a "picture" argument none of the steps below run, so the titles stay empty
			// and no image load starts.
			if (args != null && args.containsKey("picture")) {
				picture = (CommentIcon) args.getSerializable("picture");
				imageUrl = picture.getUrl();
				titleView.setText(picture.getTitle()); //设置标题
				subtitleView.setText(picture.getSubtitle()); //设置 副标题
				// An empty type hides the report link but keeps its space (INVISIBLE), and any
				// other type shows it. The "certificate" check below then overrides this, using
				// GONE for the report link, the info button and the subtitle.
				if(StringUtils.isEmpty(picture.getType())){ //如果缺少类型，隐藏举报
					reportView.setVisibility(View.INVISIBLE);
				}else{
					reportView.setVisibility(View.VISIBLE);
				}
				if("certificate".equals(picture.getType())){
					//如果是证书，隐藏举报和显示详细信息
					reportView.setVisibility(View.GONE);
					infoView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.GONE);
				}
				//加载网络图片
				imageLoader.a(imageUrl, new b_2(photoView), displayOptions,
						new PictureLoadListener(this));
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 
	 * @return void
	 * @Description: 设置子类的控件监听事件
	 */
	@Override
	protected final void initListeners() {
		try {
			//显示详细图片信息
			infoView.setOnClickListener(new InfoClickListener(this));
			photoView.a(new PhotoTapListener(this));
			//举报图片
			reportView.setOnClickListener(new ReportClickListener(this));
			//第一种举报原因
			firstOptionButton.setOnClickListener(new FirstOptionListener(this));
			//第二种举报原因
			secondOptionButton.setOnClickListener(new SecondOptionListener(this));
			//第三种举报原因
			thirdOptionButton.setOnClickListener(new ThirdOptionListener(this));
			//设置弹窗取消监听
			reportPopup.setOnDismissListener(new PopupDismissListener(this));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
	
	/**
	 * 
	 * @return void
	 * @Description:  创建fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Set before inflating because initViews inflates the popup layout with this context.
		context = getActivity();
		// Inflated with a null parent, so the root element's layout parameters are not resolved
		// against a container.
		rootView = LayoutInflater.from(context).inflate(R.layout.zoomable_picture, null);
		initViews();
		initData();
		initListeners();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//获取用户标识
		if (appHelper == null) {
			appHelper = new AppHelper(context);
		}
		token = appHelper.getToken();
	}
}
