/*
 * Sends the text typed by the user as feedback with a POST, together with the user's ucode, app
 * version name and device model. The submit click checks the text and calls submitFeedback, whose
 * callback posts REQUEST_FEEKBACK_URL to handler, which stores the map in result and runs
 * resultHandle. operateLimitFlag blocks further submits from the click until resultHandle or the
 * empty-text check clears it, and a TextWatcher keeps the text at 500 characters or fewer.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
 * 功能说明：意见反馈类<br>
 */
public class FeedbackActivity extends BaseBackActivity {
	
	private static final String TAG = "FeedbackActivity";
	/**编辑输入*/
	@ViewInject(R.id.et_feekback_idea) private EditText edtContent;
	/**标题*/
    @ViewInject(R.id.tv_title) private MarqueeView tvTitle;
    /**返回按钮*/
	@ViewInject(R.id.btn_left) private Button btnLeft;
	/**提交按钮*/
    @ViewInject(R.id.btn_right)  private Button btnRight;
    /**加载框*/
    private DialogLoad progressDialog;
    //Http请求返回数据集合
  	/** 保存返回结果  */
  	private Map<String, Object> result;
    /**防止重复点击控制标识，默认为 false*/
  	private boolean operateLimitFlag = false;
  	//消息处理
    //提交意见
  	private final int REQUEST_FEEKBACK_URL = 10;
    /**
     * Message 101 shows the loading dialog, 102 dismisses it, and REQUEST_FEEKBACK_URL hands the
     * response to resultHandle.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_FEEKBACK_URL:
					result = (Map<String, Object>) msg.obj;
					if(result!=null){
						 LogUtil.i(TAG, result.toString());
					}
					resultHandle();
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
				// Dismisses the dialog even when handling fails, so it is not left on screen.
				handler.sendEmptyMessage(102);
				ExceptionUtil.handle(e);
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_feedback);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData(){
		try {
			tvTitle.setText(R.string.more_feedback);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(0);
			btnRight.setText(R.string.btn_submit);
			progressDialog = new DialogLoad(this.context);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners(){
		try {
			//返回
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			//提交
			btnRight.setOnClickListener(new View.OnClickListener() {
				/** 点击提交按钮  */
				public void onClick(View v) {
					// The flag is set before the text is checked, and it is reset on empty text so
					// the user can try again.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						String content = edtContent.getText().toString();
						if (StringUtils.isEmpty(content)) {
							Tools.showInfo(context, R.string.no_feedback);
							operateLimitFlag = false;
						} else {
							hiddenKeyBoard();
							// 发送意见
							submitFeedback(content);
						}
					}
				}
			});
			//内容输入框
			edtContent.addTextChangedListener(new TextWatcher() {

				// Cursor range read after each change; it decides which character is removed when
				// the limit is passed.
				private int selectionStart;// 光标开始位置
				private int selectionEnd;// 光标结束位置
				private CharSequence temp; // 监听前的文本
				
				// Keeps the text as it is after the change, which afterTextChanged measures.
				public void onTextChanged(CharSequence s, int start, int before,int count) {
						temp = s;
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
	
				public void afterTextChanged(Editable s) {
					// 获取光标当前位置
					selectionStart = edtContent.getSelectionStart();
					selectionEnd = edtContent.getSelectionEnd();
					// Typing a 501st character with the cursor at 501 deletes the range 500 to
					// 501, leaving 500 characters with the cursor placed back at 500.
					if (temp.length() > 500) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart - 1;
						edtContent.setText(s);
						edtContent.setSelection(tempSelection);//恢复光标位置
					}
				}

			});
		
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 提交意见
	 * @param content
	 */
	private void submitFeedback(String content) {
		HttpUtils http = new HttpUtils();
		RequestParams params = RequestUtils.getRequestParams();
		String ucode = biz.getUcode();
		// 未登录时ucode传0
		if (StringUtils.isEmpty(ucode)) {
			// A signed-out user is sent as ucode "0".
			params.addBodyParameter("ucode", "0");
		} else {
			params.addBodyParameter("ucode", ucode);
		}
		params.addBodyParameter("fromapp", "1");
		// 版本号
		params.addBodyParameter("versioncode",Tools.getVersionName(this.context));
		// 手机型号
		params.addBodyParameter("phonemodel", Build.MODEL);
		params.addBodyParameter("content", content);
		http.send(HttpRequest.HttpMethod.POST,RequestConstant.baseUrl + "common/addSuggest.do",params, new MyHttpRequestCallBack(handler,REQUEST_FEEKBACK_URL));
	}
	/**
	 * 提交意见结果处理
	 */
	@SuppressWarnings("unchecked")
	private void resultHandle(){
		try {
			// Cleared first so any outcome, including failure, allows another submit.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			// A null result means the request failed and shows the network message.
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					Tools.showInfo(this, R.string.feedback_submit_success);
					// The input is emptied before the screen closes on success; on failure the
					// text stays so it can be sent again.
					edtContent.setText("");
					finish();
				} else {
					Tools.showInfo(this, R.string.feedback_submit_failed);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
