/*
 * Switches the merchant page to mode 1 on click; a click while mode is already 1 does nothing, so
 * switchTab runs only on a real change.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;

import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 商家合作：切换到左侧标签
 */
public class MarchantLeftTabListener implements View.OnClickListener {

	private MarchantActivity activity;

	public MarchantLeftTabListener(MarchantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.mode != 1) {
				activity.mode = 1;
				MarchantActivity.switchTab(activity);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
