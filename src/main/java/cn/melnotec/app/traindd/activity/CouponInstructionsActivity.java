/*
 * Shows a fixed coupon instructions screen whose only action is the back button, which finishes
 * the activity.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 优惠券说明
 */
public class CouponInstructionsActivity extends BaseBackActivity {
	private static final String TAG = "CouponInstructionsActivity";

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// setData and addListeners use the view fields, so they run after setContentView and
			// init.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_coupon_instructions);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		// The title is set from a literal string rather than a string resource.
		tvTitle.setText("使用说明");
	}

	@Override
	protected void addListeners() {
		try {
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CouponInstructionsActivity.this.finish();
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

}
