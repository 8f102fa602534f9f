/*
 * Returns the selected hobby categories to the calling page and closes ChildrenLoveActivity. The
 * selected maps are joined into a code string and a name string. Both go into a Bundle stored
 * under initValues with RESULT_OK, and then finish runs with a left-slide transition.
 */
package cn.melnotec.app.traindd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ToastUtils;

import java.util.Map;

/**
 * 子女爱好：完成按钮，把选中的类别(码用逗号、名称用空格连接)返回给上一页
 */
public class FinishClickListener implements View.OnClickListener {

	private ChildrenLoveActivity activity;

	public FinishClickListener(ChildrenLoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// 原来有选中时至少保留一个
			if (activity.hasInitialSelection && activity.selectedCategories.isEmpty()) {
				ToastUtils.showToast(activity.context, "请选择一个爱好");
				return;
			}
			// Example: codes "a" and "b" with names "Art" and "Ball" give "a,b" and "Art Ball".
			StringBuffer codes = new StringBuffer();
			StringBuffer names = new StringBuffer();
			for (Map<String, String> category : activity.selectedCategories) {
				if (codes.length() > 0) {
					codes.append(",");
					names.append(" ");
				}
				codes.append(category.get("categorypcode"));
				names.append(category.get("categoryname"));
			}
			Bundle initValues = new Bundle();
			initValues.putString("categorypcodes", codes.toString());
			initValues.putString("categorynames", names.toString());
			Intent intent = new Intent();
			intent.putExtra("initValues", initValues);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			// Called right after finish so that this animation replaces the default closing one.
			activity.overridePendingTransition(R.anim.form_left_in, R.anim.form_left_out);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
