/*
 * Shows the value of each CommonSelect item in a grid cell, recycling cells through a ViewHolder
 * in the view tag.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录页二级分类网格适配器：每格显示一个二级分类名称
 */
public class SecondCategoryGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommonSelect> list;

	public SecondCategoryGridViewAdapter(Context context, List<CommonSelect> list) {
		inflater = LayoutInflater.from(context);
		// No method here replaces the list later, so this reference is the only data source; the
		// owner has to change that same list and call notifyDataSetChanged to refresh.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CommonSelect>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommonSelect getItem(int position) {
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
			convertView = inflater.inflate(R.layout.second_category_grid_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_second_category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only getValue is shown; the item's selection state is not reflected in this grid.
		holder.tvName.setText(list.get(position).getValue());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
