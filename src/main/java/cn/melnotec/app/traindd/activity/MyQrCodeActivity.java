package cn.melnotec.app.traindd.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hugo.android.scanner.encode.EncodingHandler;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Enroll;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的活动二维码界面
 */
public class MyQrCodeActivity extends BaseBackActivity {
	@ViewInject(R.id.iv_userqrcode)
	private ImageView ivUserQRcode;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;

	@ViewInject(R.id.tv_enroll_address)
	private TextView tvAddress;

	@ViewInject(R.id.tv_enroll_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_user_name)
	private TextView tvUserName;

	private Enroll enroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_qrcode);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			if (bundle.containsKey("title")) {
				String title = (String) bundle.get("title");
				tvTitle.setText(title);
			}

			if (bundle.containsKey("enroll")) {
				this.enroll = (Enroll) bundle.getSerializable("enroll");
			}

			if (bundle.containsKey("address")) {
				String address = bundle.getString("address");
				tvAddress.setText(address);
			}

			if (bundle.containsKey("time")) {
				String time = bundle.getString("time");
				tvTime.setText("时间:" + time);
			}
			
			Bitmap qrCodeBitmap = crateBitmap();
			ivUserQRcode.setImageBitmap(qrCodeBitmap);

			tvUserName.setText(enroll.getNickName());
		}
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

	private Bitmap crateBitmap() {
		Bitmap qrCodeBitmap = null;
		try {
			String contentString = new String(enroll.getQrCode().getBytes(), "ISO-8859-1");
			qrCodeBitmap = EncodingHandler.createQRCode(contentString, DensityUtil.dip2px(context, 150));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qrCodeBitmap;
	}

}
