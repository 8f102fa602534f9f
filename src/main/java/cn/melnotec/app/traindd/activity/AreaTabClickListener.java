/*
 * Opens the course list's area dropdown, rebuilding its entries from the local store on each click
 * and showing the area panel in place of the category panel. The static loadAreas is also used by
 * the activity list and its city receiver to fill their area lists.
 */
package cn.melnotec.app.traindd.activity;

import android.content.Context;
import android.view.View;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.List;

/**
 * 课程列表：区域筛选，弹出区域列表
 */
public class AreaTabClickListener implements View.OnClickListener {

	private CourseListActivity activity;

	public AreaTabClickListener(CourseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// Rebuilt on every click so areas stored since the last opening appear.
			loadAreas(activity, activity.areaItems);
			activity.areaAdapter.setData(activity.areaItems);
			activity.areaPanel.setVisibility(View.VISIBLE);
			activity.categoryPanel.setVisibility(View.GONE);
			CourseListActivity.showPopup(activity, activity.dropdownPopup);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 从本地库读取当前城市的城区，第一项为全部城区(id为空)
	 */
	static void loadAreas(Context context, List<CourseLabel> items) {
		// The caller's list is cleared and refilled in place, so adapters holding this same list
		// see the new entries after setData.
		items.clear();
		CourseLabel all = new CourseLabel();
		// The empty id marks all areas; the item listeners turn it into a null areaCode.
		all.setId("");
		all.setName("全部城区");
		items.add(all);
		// Areas come from the city code currently recorded, so changing city changes which areas
		// load.
		List<CommonSelect> areas = new CommonBiz(context).getAreas(new StatusRecordBiz(context).getCitycode());
		// With null areas only the all-areas entry remains; for example three stored areas give
		// four items with all areas at position 0.
		if (areas != null) {
			for (CommonSelect area : areas) {
				CourseLabel label = new CourseLabel();
				label.setId(area.getKey());
				label.setName(area.getValue());
				items.add(label);
			}
		}
	}
}
