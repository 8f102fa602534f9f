/*
 * Runs the merchant-cooperation form page, with two tabs, a cursor that slides under the selected
 * tab, and name, phone, email and address inputs. onCreate calls initViews, initData and
 * initListeners in that order, because the later two use the views that initViews looks up. The
 * field mode holds which tab is selected, and switchTab redraws the tabs from it. submit runs a
 * MarchantSubmitTask on the shared thread pool. showSubmitResult reads the result map, clears
 * submitting and reports the outcome.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.LogUtils;
import cn.melnotec.app.utils.ThreadPoolUtils;
import cn.melnotec.app.utils.ToastUtils;

import com.baidu.mobstat.StatService;

import java.util.Map;

/**
 * 商家合作页
 */
public class MarchantActivity extends BaseActivity {

	// 控件
	private Button backButton;
	EditText nameInput;
	EditText phoneInput;
	EditText emailInput;
	EditText addressInput;
	private Button cancelButton;
	ImageView cursorImage;
	TextView leftTab;
	TextView rightTab;
	TextView hintText;
	TextView toggleText;
	TextView tipText;

	String name;
	String phone;
	String email;
	String remark;
	/**
	 * Response map read by showSubmitResult; a "code" of "1" counts as an accepted submission.
	 */
	Map<String, Object> result;

	// 当前选中的标签，1为左侧标签
	int mode = 1;
	/**
	 * Cleared by showSubmitResult each time it handles a response, whatever the outcome.
	 */
	boolean submitting = false;
	Handler handler = new MarchantHandler(this);

	/**
	 * Sends message 102 and resets submitting before looking at the result, so both happen on
	 * every outcome. Code "1" shows the success toast and closes the page with the backward
	 * transition. Any other code shows the failure toast, and a null result shows the
	 * request-failed toast.
	 */
	static void showSubmitResult(MarchantActivity activity) {
		try {
			activity.handler.sendEmptyMessage(102);
			activity.submitting = false;
			if (activity.result != null && !"".equals(activity.result)) {
				if ("1".equals(activity.result.get("code"))) {
					ToastUtils.show(activity, R.string.marchant_submit_success);
					// overridePendingTransition comes right after finish so the closing uses the
					// backward animation.
					activity.finish();
					activity.overridePendingTransition(R.anim.activity_backward_enter,
							R.anim.activity_backward_exit);
				} else {
					ToastUtils.show(activity.context, R.string.marchant_submit_failed);
				}
			} else {
				ToastUtils.show(activity.context, R.string.request_failed);
			}
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	/**
	 * Mode 1 highlights the left tab and slides the cursor from x = its own width back to 0. Any
	 * other mode highlights the right tab and slides it from 0 to its width. The cursor is half
	 * the screen wide, so on a 1080-pixel screen it travels 540 pixels.
	 */
	static void switchTab(MarchantActivity activity) {
		if (activity.mode == 1) {
			activity.leftTab.setTextColor(0xff3dc7a6);
			activity.rightTab.setTextColor(0xff6d6d6d);
			activity.hintText.setText(R.string.marchant_text1);
			activity.tipText.setText(R.string.marchant_text3);
			activity.toggleText.setVisibility(View.INVISIBLE);
			// 游标从右半边移回左半边
			int width = activity.cursorImage.getWidth();
			TranslateAnimation animation = new TranslateAnimation(width, 0.0F, 0.0F, 0.0F);
			animation.setDuration(200L);
			// Keeps the cursor at the end of the 200 ms slide; the animation does not move the
			// view's layout position.
			animation.setFillAfter(true);
			activity.cursorImage.startAnimation(animation);
		} else {
			activity.rightTab.setTextColor(0xff3dc7a6);
			activity.leftTab.setTextColor(0xff6d6d6d);
			activity.hintText.setText(R.string.marchant_tab2_hint);
			activity.tipText.setText(R.string.marchant_tab2_tip);
			activity.toggleText.setVisibility(View.INVISIBLE);
			// 游标移到右半边
			int width = activity.cursorImage.getWidth();
			TranslateAnimation animation = new TranslateAnimation(0.0F, width, 0.0F, 0.0F);
			animation.setDuration(200L);
			animation.setFillAfter(true);
			activity.cursorImage.startAnimation(animation);
		}
	}

	/**
	 * Hands the submission to the shared thread pool so the work does not run on the UI thread.
	 */
	static void submit(MarchantActivity activity) {
		MarchantSubmitTask task = new MarchantSubmitTask(activity);
		ThreadPoolUtils.getThreadPool().execute(task);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_backward_enter,
				R.anim.activity_backward_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_marchant);
			initViews();
			initData();
			initListeners();
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initViews() {
		try {
			leftTab = (TextView) findViewById(R.id.left_tab);
			rightTab = (TextView) findViewById(R.id.right_tab);
			hintText = (TextView) findViewById(R.id.hint_text);
			toggleText = (TextView) findViewById(R.id.toggle_text);
			tipText = (TextView) findViewById(R.id.tip_text);

			nameInput = (EditText) findViewById(R.id.name_input);
			phoneInput = (EditText) findViewById(R.id.phone_input);
			emailInput = (EditText) findViewById(R.id.email_input);
			addressInput = (EditText) findViewById(R.id.address_input);
			backButton = (Button) findViewById(R.id.btn_back);
			cancelButton = (Button) findViewById(R.id.btn_cancel);
			cursorImage = (ImageView) findViewById(R.id.cursor_image);
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initData() {
		try {
			// Sizes the cursor to half the screen width so it spans one of the two tabs; a
			// 720-pixel screen gives a 360-pixel cursor.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			cursorImage.setLayoutParams(lp);
			// Starts on the left tab with the same colors and texts that switchTab uses for mode
			// 1, but without animating the cursor.
			mode = 1;
			leftTab.setTextColor(0xff3dc7a6);
			rightTab.setTextColor(0xff6d6d6d);
			hintText.setText(R.string.marchant_text1);
			tipText.setText(R.string.marchant_text3);
			toggleText.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected final void initListeners() {
		try {
			// The back button is given MarchantSubmitListener. toggleText is made invisible in
			// both tab states but still gets a listener.
			backButton.setOnClickListener(new MarchantSubmitListener(this));
			leftTab.setOnClickListener(new MarchantLeftTabListener(this));
			rightTab.setOnClickListener(new MarchantRightTabListener(this));
			toggleText.setOnClickListener(new MarchantSendCodeListener(this));
			cancelButton.setOnClickListener(new MarchantCancelListener(this));
		} catch (Exception e) {
			LogUtils.printException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计页面结束
		StatService.onPageEnd(this, "商家合作页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计页面开始
		StatService.onPageStart(this, "商家合作页");
	}
}
