/*
 * Shows either an expert's profile loaded from the server or guest certification text passed in by
 * the caller. setData reads the initValues bundle and uses frompage to choose the mode. With "0",
 * loadData sends a GET with reid set to expertId. The callback sends the response to the handler
 * under what 11. expertResultHandle unwraps data.Rows[0], and showView fills in the icon, name and
 * introduction. Any other frompage, including a missing one, shows the passed-in content and makes
 * no request.
 */
package cn.melnotec.app.traindd.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.constant.RequestConstant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.MyHttpRequestCallBack;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * 嘉宾认证和专家认证详情
 * 
 */
public class ExpertDetailActivity extends BaseBackActivity {

	public static final int REQUEST_EXPERT_RESULT_HANDLE = 11;
	private static final String TAG = "ExpertDetailActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.iv_guest_icon)
	private ImageView ivExpertIcon;
	@ViewInject(R.id.tv_guest_name)
	private TextView tvExpertName;
	@ViewInject(R.id.tv_guest_content)
	private TextView tvExpertContent;
	@ViewInject(R.id.ic_expert_detail)
	private LinearLayout llexpert;
	@ViewInject(R.id.tv_guest_detail_des)
	private TextView tvguestContent;

	private Map<String, Object> expertResult;
	private String expertId;
	private String frompage;
	private String guestContent;
	private String guestId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_EXPERT_RESULT_HANDLE:
					expertResult = (Map<String, Object>) msg.obj;
					if (expertResult != null) {
						LogUtil.i(TAG, expertResult.toString());
					}
					expertResultHandle();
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
			setContentView(R.layout.activity_expert_detail);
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
			// Every key is optional. A missing bundle or key leaves the matching field null.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("expertid")) {
					expertId = bundle.getString("expertid");
				}
				if (bundle.containsKey("guestId")) {
					guestId = bundle.getString("guestId");
				}
				if (bundle.containsKey("frompage")) {
					frompage = bundle.getString("frompage");
				}
				if (bundle.containsKey("content")) {
					guestContent = bundle.getString("content");
				}
			}
			// Comparing with "0".equals handles a null frompage: it takes the guest branch. The
			// expert layout and the guest text view are always set to opposite visibility.
			if ("0".equals(frompage)) {
				tvTitle.setText("专家详情");
				llexpert.setVisibility(View.VISIBLE);
				tvguestContent.setVisibility(View.GONE);
				loadData();
			} else {
				tvTitle.setText("嘉宾认证");
				llexpert.setVisibility(View.GONE);
				tvguestContent.setVisibility(View.VISIBLE);
				tvguestContent.setText(guestContent);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData() {
		// loadData has no try of its own. It is called from inside setData's try, so exceptions
		// from building or sending the request end up in that catch.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams rp = RequestUtils.getRequestParams();
		// expertId is sent as given; it stays null if the bundle had no expertid key.
		rp.addQueryStringParameter("reid", expertId);
		http.send(HttpRequest.HttpMethod.GET, RequestConstant.baseUrl + "raiders/findRaidersExpertDetail.do",
				rp, new MyHttpRequestCallBack(handler,
						REQUEST_EXPERT_RESULT_HANDLE));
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
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void expertResultHandle() {
		try {
			// A null response map is reported with the "no network" toast. A server code other
			// than "1" gets the "load failed" toast instead.
			if (expertResult != null && !"".equals(expertResult)) {
				if ("1".equals(expertResult
						.get("code"))) {
					Map<String, Object> expertResults = (Map<String, Object>) expertResult
							.get("data");
					List<?> expertResultlist = (List<?>) expertResults
							.get("Rows");
					// Only the first row is shown. An empty Rows list leaves the views unchanged
					// with no message.
					if (expertResultlist.size() > 0) {
						Map<String, Object> initExpert = (Map<String, Object>) expertResultlist
								.get(0);
						showView(initExpert);
					}
				} else {
					Tools.showInfo(context, "加载专家详情失败");
				}
			} else {
				Tools.showInfo(context, "没有网络");
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showView(Map<String, Object> initExpert) {
		// The default avatar is used while the image loads, for an empty URI and on failure.
		// Images are cached in memory and on disk, and EXIF orientation is applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		imageLoader.displayImage(StringUtils.toString(initExpert.get("icon")),
				ivExpertIcon, options);
		// Name and introduction come from the nickname and introduce fields, converted through
		// StringUtils.toString.
		tvExpertName.setText(StringUtils.toString(initExpert.get("nickname")));
		tvExpertContent.setText(StringUtils.toString(initExpert
				.get("introduce")));
	}
}
