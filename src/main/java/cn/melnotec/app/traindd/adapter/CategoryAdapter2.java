/*
 * Shows CourseLabel entries as grid cells with a name and a check mark. Each label's own
 * isSelected flag decides the mark, and the adapter keeps no selection state of its own. The list
 * passed in is kept as is, with null becoming empty, and nothing replaces it later. A change to a
 * label's flag therefore appears only after notifyDataSetChanged is called on this adapter.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子女爱好页的课程类别网格适配器：已选中的类别显示选中标记
 */
public class CategoryAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseLabel> list;

	public CategoryAdapter2(Context context, List<CourseLabel> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CourseLabel>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CourseLabel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_check_grid_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_category_check_name);
			holder.ivChecked = (ImageView) convertView.findViewById(R.id.checkedImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets both the name and the mark, because a recycled cell still holds the
		// values of the label it showed before.
		CourseLabel label = list.get(position);
		// 类别名称为空时显示标签名称
		if (!StringUtils.isEmpty(label.getCategoryName())) {
			holder.tvName.setText(label.getCategoryName());
		} else {
			holder.tvName.setText(label.getName());
		}
		if (label.isSelected()) {
			holder.ivChecked.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so toggling it does not change
			// the cell's layout.
			holder.ivChecked.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private ImageView ivChecked;
	}
}
