/*
 * Reuses CategoryGridAdapter for CourseLabel lists, adding only updateData, which forwards to the
 * inherited setData.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;

import cn.melnotec.app.traindd.model.CourseLabel;

import java.util.List;

/**
 * 效果标签网格适配器：每格是标签图标和名称，与首页分类网格一样
 */
public class LabelGridAdapter extends CategoryGridAdapter {

	public LabelGridAdapter(Context context, List<CourseLabel> list) {
		super(context, list);
	}

	public void updateData(List<CourseLabel> list) {
		setData(list);
	}
}
