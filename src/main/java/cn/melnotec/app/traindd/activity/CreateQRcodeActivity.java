/*
 * Shows the enrollments passed in the "initValues" bundle as a grid and forwards the one the user
 * taps to MyQrCodeActivity. onCreate sets the layout, then runs init, setData and addListeners in
 * that order. This order means the item listener sees the adapter and the title, address and time
 * fields that setData filled. Any exception in these steps goes to ExceptionUtil.handle instead of
 * ending the activity.
 */
package cn.melnotec.app.traindd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entiy.Enroll;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.adapter.CreateQRcodeActivityAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/***
 * 选择二维码页面
 * 
 */
public class CreateQRcodeActivity extends BaseBackActivity {

	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.gv_create_qrcode)
	private GridView gridView;
	@ViewInject(R.id.tv_activity_name)
	private TextView tvName;
	@ViewInject(R.id.tv_activity_address)
	private TextView tvAddress;
	@ViewInject(R.id.tv_activity_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_acitity_qrcode_message)
	private TextView tvMessage;

	/**
	 * Event details copied from the incoming bundle; each stays null when its key is absent and is
	 * passed on unchanged to the next page.
	 */
	private String title;
	private String address;
	private String time;
	/**
	 * Starts as an empty list in setData and is replaced only when the bundle carries "enroll", so
	 * a missing key yields the no-eligibility message rather than a null list.
	 */
	private List<Enroll> enrolls;
	private CreateQRcodeActivityAdapter adapter;
	private static final String TAG = "CreateQRcodeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_create_qrcode);
			// 初始化
			init();
			// 设置数据
			setData();

			// 添加监听器
			addListeners();

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void setData() {
		try {

			
			tvTitle.setText(R.string.create_qrcode_title);
			enrolls = new ArrayList<Enroll>();
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("title"))

				{
					title = bundle.getString("title");

				}
				if (bundle.containsKey("enroll")) {
					enrolls = (List<Enroll>) bundle
							.getSerializable("enroll");
					
				}
				if (bundle.containsKey("address")) {
					address = bundle.getString("address");
				}

				if (bundle.containsKey("time")) {
					time = bundle.getString("time");
				}
			}

			// With no enrollments the grid gets no adapter and the name, address and time views
			// stay unset; only the message is shown.
			if (enrolls.size() <= 0) {// 提醒消息
				tvMessage.setTextColor(Color.BLACK);
				tvMessage.setText("您没有参赛资格...");
			} else {
				adapter = new CreateQRcodeActivityAdapter(this, enrolls);
				gridView.setAdapter(adapter);
				tvName.setText(title);
				tvAddress.setText(address);
				tvTime.setText("时间:" + time);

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
					CreateQRcodeActivity.this.finish();
				}
			});

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reachable only after setData built the adapter, since an empty list leaves
					// the grid with no items to tap; the tapped Enroll travels with the same
					// title, address and time keys this page read.
					Enroll enroll = adapter.getItem(position);
					Bundle initValues = new Bundle();
					initValues.putString("title", title);
					initValues.putString("address", address);
					initValues.putString("time", time);
					initValues.putSerializable("enroll", enroll);
					enterPage(MyQrCodeActivity.class, initValues);

				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
