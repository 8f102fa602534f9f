/*
 * Applies the chosen area on the activity list: stores the position and code, clears the other
 * location filters, updates the label and highlight, closes the popup and reloads the list.
 */
package cn.melnotec.app.traindd.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;

/**
 * 活动列表：选择城区后按城区刷新列表
 */
public class AreaItemClickListener implements AdapterView.OnItemClickListener {

	private ActivityListActivity activity;

	public AreaItemClickListener(ActivityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			CourseLabel item = activity.areaItems.get(position);
			activity.areaPosition = position;
			// The first entry built by AreaTabClickListener.loadAreas has an empty id, so picking
			// it sets areaCode to null and removes the area filter.
			activity.areaCode = StringUtils.isEmpty(item.getId()) ? null : item.getId();
			// businessCode and nearScope are cleared so only the newly chosen area filters the
			// list.
			activity.businessCode = null;
			activity.nearScope = null;
			activity.areaLabel.setText(item.getName());
			activity.areaAdapter.setSelected(position);
			// The popup is closed before the reload so the list refresh shows under it.
			ActivityListActivity.dismissPopup(activity.filterPopup);
			ActivityListActivity.reloadFragment(activity);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}
