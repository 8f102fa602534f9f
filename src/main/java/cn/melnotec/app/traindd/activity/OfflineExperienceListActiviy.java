/*
 * Hosts a single SecondaryMixListFragment in a frame under a header whose right button opens
 * SearchActivity with type 0. setData first looks for a fragment already in the container and adds
 * a new one only when none is found. This way a recreated activity, whose fragment manager
 * restores the earlier fragment, does not stack a second copy.
 */
package cn.melnotec.app.traindd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.fragment.SecondaryMixListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import com.lidroid.xutils.view.annotation.ViewInject;

public class OfflineExperienceListActiviy extends BaseBackActivity {
	private static final String TAG = "OfflineExperienceListActiviy";
	@ViewInject(R.id.tv_title)
	private MarqueeView tvTitle;
	@ViewInject(R.id.btn_left)
	private Button btnLeft;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	private SecondaryMixListFragment  secondaryMixListFragment;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_offline_experience_list);
			init();
			setData();
			addListeners();
		}catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			btnRight.setVisibility(View.VISIBLE);
			tvTitle.setText(R.string.second_mix_title);

			FragmentManager fm = getSupportFragmentManager();
			// The cast relies on the container holding a SecondaryMixListFragment. Anything else
			// there throws ClassCastException, which the catch below hands to ExceptionUtil.
			secondaryMixListFragment = (SecondaryMixListFragment) fm.findFragmentById(R.id.fl_offline_experiecve);
			if (secondaryMixListFragment == null) {
				FragmentTransaction transaction = fm.beginTransaction();

				secondaryMixListFragment = new SecondaryMixListFragment();
				transaction.add(R.id.fl_offline_experiecve, secondaryMixListFragment);
				transaction.commit();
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
					finish();
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Type 0 is the same value NewOfflineExperienceActivity sends from its first
					// page.
					bundle.putInt("type", 0);
					
					enterPage(SearchActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
