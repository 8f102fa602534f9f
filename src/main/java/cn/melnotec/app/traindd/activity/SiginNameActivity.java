/*
 * Runs a sign-up form with a name, a phone number, a gender choice that sets an honorific, and a
 * headcount raised and lowered by two buttons. Submitting checks that the name is non-empty and
 * that StringUtils.isMobile accepts the phone, then shows a toast with the name, honorific and
 * headcount. The title-bar back button and the system back key both open a confirmation dialog,
 * which finishes the activity only on confirm. The fields sex and number hold the form state that
 * the listeners update.
 */
package cn.melnotec.app.traindd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SiginNameActivity extends BaseBackActivity {

	@ViewInject(R.id.btn_left)
	private Button bt_back;
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.sign_name)
	private EditText sign_name;
	@ViewInject(R.id.sign_bt_name)
	private Button sign_bt_name;
	@ViewInject(R.id.sign_phone)
	private EditText sign_phone;
	@ViewInject(R.id.sign_man)
	private RadioButton sign_man;
	@ViewInject(R.id.sign_women)
	private RadioButton sign_women;
	@ViewInject(R.id.sign_group)
	private RadioGroup sign_group;
	@ViewInject(R.id.sign_leaves)
	private EditText sign_leave;
	@ViewInject(R.id.sign_add)
	private Button sign_add;
	@ViewInject(R.id.sign_number)
	private TextView sign_number;
	@ViewInject(R.id.sign_plus)
	private Button sign_plus;
	protected Context context;
	/**
	 * Honorific appended straight after the name in the confirmation toast; setdate starts it at
	 * the male form and the radio group listener switches it.
	 */
	private String sex;
	private int number = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sigin_class);
		init();
		setdate();
		addlisteners();

	}

	@Override
	protected void init() {
		context = this;
		// Fills the @ViewInject fields, so it must follow setContentView in onCreate and run
		// before setdate and addlisteners touch the views.
		ViewUtils.inject(this);
		/** 分享注册 */
		ShareSDK.initSDK(context);
		/** 对于全局手势控制 */
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
	}

	protected void setdate() {
		tv_title.setText("我要报名");
		sex = "先生";
	}

	protected void addlisteners() {
		sign_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.sign_man) {
					sex = "先生";
				}
				if (checkedId == R.id.sign_women) {
					sex = "女士";
				}

			}
		});
		sign_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				number++;
				sign_number.setText(String.valueOf(number));

			}
		});
		sign_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Lowered with a floor of zero: from 1, one press shows 0 and a second press
				// leaves it at 0, while the add button has no upper limit.
				number--;
				if (number <= 0) {
					number = 0;
				}
				sign_number.setText(String.valueOf(number));
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAlertDialog();
			}
		});
		sign_bt_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = sign_name.getText().toString();
				// This local shadows the field and takes the headcount from the displayed text, so
				// the toast shows whatever sign_number currently reads.
				String number = sign_number.getText().toString();

				String phone = sign_phone.getText().toString();
				if (name != null && !StringUtils.isEmpty(name)) {
					if (!StringUtils.isMobile(phone)) {
						Tools.showInfo(context, "请输入正确的电话号码");
					} else {
						Tools.showInfo(context, "你好！" + name + sex + "你的报名人数："
								+ number);
					}
				} else {
					Tools.showInfo(context, "请输入用户名");
				}
			}
		});
	}

	// 验证手机号码
	public static boolean isMobileNO(String mobiles) {
		// Matches exactly eleven digits starting with 1 then 3, 5 or 8, so 15000000000 passes and
		// 12000000000 fails; empty or null input returns false before matching.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	@Override
	public void onBackPressed() {
		try {
			createAlertDialog();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void createAlertDialog() {
		// 点击返回
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() comes before setContentView on the window so the custom layout is not replaced
		// when the dialog builds its own content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exitdialog);
		TextView tv_exit_title = (TextView) window
				.findViewById(R.id.tv_exit_title);
		tv_exit_title.setText("退出");
		TextView tv_exit_message = (TextView) window
				.findViewById(R.id.tv_exit_message);
		tv_exit_message.setText("你即将退出报名程序？");
		// 为确认按钮添加事件
		Button btnConfirm = (Button) window
				.findViewById(R.id.btn_exit_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_exit_cancel = (Button) window
				.findViewById(R.id.btn_exit_cancel);
		btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void addListeners() {

	}

}
