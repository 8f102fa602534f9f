/*
 * Collects a name and a reason to apply for a new knowledge category under the parent pcode passed
 * in initValues. A send click checks login, the name and the reason in that order, shows the
 * loading dialog with message 101, and posts the form. MyHttpRequestCallBack returns the result
 * under REQUEST_CREATE_CATEGORY_RESULT_HANDLE, and createResultHandle dismisses the dialog with
 * message 102 and then reports the outcome.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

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
 * 申请知识分类
 *
 */
public class CreateIkCategoryActivity extends BaseBackActivity {
	private static final String TAG = "CreateIkCategoryActivity";
	
	/**
	 * msg.what under which the callback delivers the create result to handler.
	 */
	public static final int REQUEST_CREATE_CATEGORY_RESULT_HANDLE = 11;
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.ibtn_left)
	private ImageButton btnLeft;
	@ViewInject(R.id.ibtn_right)
	private ImageButton btnRight;
	@ViewInject(R.id.et_ik_category_name)
	private EditText etCname;
	@ViewInject(R.id.et_ik_category_reason)
	private EditText etReason;
	
	/**
	 * Created in setData only when a non-empty pcode arrives.
	 */
	private DialogLoad progressDialog;
	
	private String pcode;
	/**
	 * cname and reason are captured when send is clicked and read by loadData for the request
	 * body.
	 */
	private String cname;
	private String reason;
	private Map<String, Object> createResult;
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_CREATE_CATEGORY_RESULT_HANDLE:
					createResult = (Map<String, Object>) msg.obj;
					if (createResult != null) {
						LogUtil.i(TAG, createResult.toString());
					}
					createResultHandle();
					break;
				case 101:
					// The isShowing checks make repeated 101 or 102 messages harmless.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;

				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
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
			setContentView(R.layout.activity_create_ik_category);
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
			tvTitle.setText("申请分类");
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("pcode")) {
					pcode = bundle.getString("pcode");
				}
				// Without a bundle or pcode, pcode stays null and no dialog is created.
				if (!StringUtils.isEmpty(pcode)) {
					progressDialog = new DialogLoad(context);
				}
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
					hiddenKeyBoard();
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first failed check shows its hint and stops, so no request goes out
					// until all three pass.
					if (StringUtils.isEmpty(biz.getUcode())) {
						toLogin();
					} else {
						cname = etCname.getText().toString();
						if (StringUtils.isEmpty(cname)) {
							Tools.showInfo(context, R.string.create_ik_category_name_hint);
						} else {
							reason = etReason.getText().toString();
							if (StringUtils.isEmpty(reason)) {
								Tools.showInfo(context, R.string.create_ik_category_reason_hint);
							} else {
								// The keyboard is hidden before the dialog shows, and the request
								// is sent only after the show message is queued.
								hiddenKeyBoard();
								handler.sendEmptyMessage(101);
								loadData();
							}
						}
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000L);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("pcode", pcode);
		params.addBodyParameter("name", cname);
		params.addBodyParameter("applyreason", reason);
		// The body carries the ucode, parent pcode, the name and the reason under the key
		// applyreason.
		http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_ADD_IK_CATEGORY_LIST, 
				params, new MyHttpRequestCallBack(handler, REQUEST_CREATE_CATEGORY_RESULT_HANDLE));
	}

	private void createResultHandle() {
		try {
			// The dismiss message is sent first, so the dialog closes on success, failure and a
			// null result alike.
			handler.sendEmptyMessage(102);
			if (createResult != null && !"".equals(createResult)) {
				// Code 1 shows a success notice and closes the screen; any other code shows a
				// failure notice and keeps the form for another try.
				if ("1".equals(createResult.get("code"))) {
					Tools.showInfo(context, "已经申请成功,我们会尽快处理！");
					finish();
				} else {
					Tools.showInfo(context, "申请失败，请稍后重试！");
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
}
