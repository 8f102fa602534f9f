package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.CommendListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的或者TA的VIP列表
 */
public class MyAndHeVipListActivity extends BaseBackActivity {
	private static final String TAG = "MyAndHeVipListActivity";
	@ViewInject(R.id.btn_left)
	private Button btnLeft;

	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	private String ucode;
	private CommendListFragment commendListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_vip);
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

			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null && bundle.containsKey("ucode")) {
				this.ucode = bundle.getString("ucode");
			}
			if (biz.getUcode().equals(this.ucode)) {
				tvTitle.setText("我的VIP");
			} else {
				tvTitle.setText("TA的VIP");
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			commendListFragment = (CommendListFragment) fragmentManager.findFragmentById(R.id.fl_vip);
			if (commendListFragment != null) {
				return;
			}
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			commendListFragment = new CommendListFragment();
			fragmentTransaction.add(R.id.fl_vip, commendListFragment);
			Bundle commendbundle = new Bundle();
			commendbundle.putString("ucode", this.ucode);
			commendListFragment.setArguments(commendbundle);
			fragmentTransaction.commit();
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
					finish();
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

}
