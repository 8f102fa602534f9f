/*
 * Collects enrollment details for a course. initViews binds the field buttons, inputs, agreement
 * switch and icons. initData takes the user id and name from sessionManager and the course id and
 * counts from the "initValues" extra. submitEnroll runs EnrollRequestRunnable on the shared thread
 * pool, and handleEnrollResult reads resultMap. When "code" is "1" and "data" is "true", it shows
 * a custom centred toast, returns result 4097 with newSignUpNum and finishes; other outcomes show
 * a toast. The submitting flag is cleared each time handleEnrollResult runs.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;
import cn.melnotec.app.view.SwitchButton;

import com.baidu.mobstat.StatService;

import java.util.Map;

public class EnrollMessageActivity extends BaseActivity {

	String userId;
	String courseId;

	/** 报名类型*/
	String applyType = "2";
	/** 所属课程名称*/
	String courseName;
	/** 手机号码 * */
	String phone;
	/** 邮箱 * */
	String email;
	/** 证件号码*/
	String idNumber;
	/**
	 * Returned to the caller under "sinnupnum" after a successful enrollment.
	 */
	String newSignUpNum;
	/** 通信住址*/
	String address;
	/** 工作单位 * */
	String company;
	/** 职称 * */
	String position;
	/** 附言 * */
	String remark;
	/** 邮编*/
	String zipCode;
	/** 其它信息 * */
	String extraInfo;

	private Button backButton;
	private Button submitButton;
	private SwitchButton agreeSwitch;
	LinearLayout agreeRow;

	/**
	 * Read from the bundle keys "aplynum" and "sinnupnum".
	 */
	private String applyNum;
	private String signUpNum;

	/**
	 * Moves the request off the UI thread; the runnable keeps a reference to the activity.
	 */
	static void submitEnroll(EnrollMessageActivity activity) {
		EnrollRequestRunnable task = new EnrollRequestRunnable(activity);
		ThreadPoolUtils.getExecutor().execute(task);
	}

	/**
	 * Always clears submitting and sends message 102 to the handler first, whatever the outcome.
	 * Example: {code:"0", data:"Error_9"} shows "此活动不可报名", any other non-"1" code shows "报名失败",
	 * and a null map shows the network error. When the code is "1" but data is not "true", nothing
	 * is shown.
	 */
	static void handleEnrollResult(EnrollMessageActivity activity) {
		try {
			activity.submitting = false;
			activity.handler.sendEmptyMessage(102);
			if (activity.resultMap != null && !"".equals(activity.resultMap)) {
				if ("1".equals(activity.resultMap.get("code"))) {
					if ("true".equals(StringUtils.valueOf(activity.resultMap.get("data")))) {
						View view = activity.getLayoutInflater().inflate(R.layout.toast_enroll_success, null);
						Toast toast = new Toast(activity);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(view);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
						Bundle bundle = new Bundle();
						bundle.putString("sinnupnum", activity.newSignUpNum);
						Intent intent = new Intent();
						intent.putExtra("sinnupnum", bundle);
						// The bundle is nested under the extra "sinnupnum", so the caller reads
						// the extra as a bundle and then reads the same key from it.
						activity.setResult(4097, intent);
						activity.finish();
						activity.overridePendingTransition(R.anim.noramlquit, R.anim.noramlout);
					}
				} else if ("Error_9".equals(String.valueOf(activity.resultMap.get("data")))) {
					ToastUtils.showToast(activity, "此活动不可报名");
				} else {
					ToastUtils.showToast(activity.context, "报名失败");
				}
			} else {
				ToastUtils.showToastRes(activity.context, R.string.network_error);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected final void initViews() {
		try {
			backButton = (Button) findViewById(R.id.backButton);
			submitButton = (Button) findViewById(R.id.saveButton);
			fieldButton1 = (Button) findViewById(R.id.fieldName);
			fieldButton2 = (Button) findViewById(R.id.fieldUserName);
			fieldButton3 = (Button) findViewById(R.id.fieldCodes);
			fieldButton4 = (Button) findViewById(R.id.fieldPostion);
			fieldButton5 = (Button) findViewById(R.id.fieldZipcode);
			fieldButton6 = (Button) findViewById(R.id.fieldCompany);
			fieldButton7 = (Button) findViewById(R.id.fieldAddress);
			fieldButton8 = (Button) findViewById(R.id.fieldSign);
			nameInput = (EditText) findViewById(R.id.inputName);
			userNameInput = (EditText) findViewById(R.id.inputUserName);
			input2 = (EditText) findViewById(R.id.inputPosition);
			input1 = (EditText) findViewById(R.id.inputZipcode);
			input3 = (EditText) findViewById(R.id.inputCompnay);
			input4 = (EditText) findViewById(R.id.inputAddress);
			input5 = (EditText) findViewById(R.id.inputCodes);
			input7 = (EditText) findViewById(R.id.inputPostion);
			input6 = (EditText) findViewById(R.id.inputSign);
			input8 = (EditText) findViewById(R.id.inputOption);
			
			agreeSwitch = (SwitchButton) findViewById(R.id.agreeSwitch);
			agreeRow = (LinearLayout) findViewById(R.id.agreeRow);
			
			checkIconA = (ImageView) findViewById(R.id.checkImageA);
			checkIconB = (ImageView) findViewById(R.id.checkImageB);
			
			successIcon = context.getResources().getDrawable(R.drawable.success_large);
			failIcon = context.getResources().getDrawable(R.drawable.failure_large);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
	
	ImageView checkIconA;
	ImageView checkIconB;
	
	Button fieldButton1;
	Button fieldButton2;
	Button fieldButton3;
	Button fieldButton4;
	private Button fieldButton5;
	private Button fieldButton6;
	private Button fieldButton7;
	private Button fieldButton8;
	
	EditText nameInput;
	EditText userNameInput;
	EditText  input1;
	EditText  input2;
	EditText  input3;
	EditText  input4;
	EditText  input5;
	EditText  input6;
	EditText  input7;
	EditText  input8;

	@Override
	protected final void initData() {
		try {
			// The user id and name are set before the bundle check, so they are filled in even
			// when no bundle arrives.
			userId = sessionManager.getUserId();
			userNameInput.setText(sessionManager.getUserName());
			
			Bundle bundle = getIntent().getBundleExtra("initValues");
			// Without a bundle, courseId, applyNum and signUpNum stay null.
			if (bundle == null) {
				return;
			}

			if (bundle.containsKey("courseid")) {
				courseId = (String) bundle.get("courseid");
			}
			if (bundle.containsKey("aplynum")) {
				applyNum = (String) bundle.get("aplynum");
			}
			if (bundle.containsKey("sinnupnum")) {
				signUpNum = (String) bundle.get("sinnupnum");
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected final void initListeners() {
		try {
			backButton.setOnClickListener(new EnrollBackClickListener(this));
			// Listener class numbers do not match button numbers: listener 3 goes on fieldButton5,
			// 4 on fieldButton6, 5 on fieldButton3 and 6 on fieldButton4.
			fieldButton1.setOnClickListener(new EnrollFieldClickListener1(this));
			fieldButton2.setOnClickListener(new EnrollFieldClickListener2(this));
			fieldButton5.setOnClickListener(new EnrollFieldClickListener3(this));
			fieldButton6.setOnClickListener(new EnrollFieldClickListener4(this));
			fieldButton3.setOnClickListener(new EnrollFieldClickListener5(this));
			fieldButton4.setOnClickListener(new EnrollFieldClickListener6(this));
			fieldButton7.setOnClickListener(new EnrollFieldClickListener7(this));
			fieldButton8.setOnClickListener(new EnrollOptionClickListener(this));
			submitButton.setOnClickListener(new EnrollSubmitClickListener(this));
			agreeSwitch.setOnCheckedChangeListener(new AgreeSwitchListener(this));
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
	
	/**
	 * Cleared by handleEnrollResult; resultMap is read there after the request has filled it.
	 */
	boolean submitting = false;
	boolean agreed = false;
	Map<String,Object> resultMap;
	/**
	 * Receives message 102 from handleEnrollResult.
	 */
	Handler handler = new EnrollHandler(this);
	Drawable successIcon;
	Drawable failIcon;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.noramlquit, R.anim.noramlout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_enroll_message);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "报名详情页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "报名详情页");
	}
}
