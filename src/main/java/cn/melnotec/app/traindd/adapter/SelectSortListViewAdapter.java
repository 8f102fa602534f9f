/*
 * Shows a list of CommonSelect choices as single-line rows and highlights at most one of them. It
 * keeps the caller's list, or an empty one for null, and shows each entry's value.
 * setSelectedPosition only records an index, which getView compares with every position it binds.
 * Neither that call nor the caller's edits to the shared list redraw anything, so follow them with
 * notifyDataSetChanged, or pass a list to updateData, which stores it and refreshes in one step.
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
 * 筛选（分类、地区、排序）列表适配器：选中行白底蓝字，其余行无底色
 */
public class SelectSortListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * This is the caller's own list, not a copy. It is never null after construction, so getCount
	 * returns 0 instead of throwing when the constructor or updateData gets null.
	 */
	private List<CommonSelect> list;
	/**
	 * 选中行的序号，-1表示没有选中行
	 */
	private int selectedPosition = -1;

	public SelectSortListViewAdapter(Context context, List<CommonSelect> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		setList(list);
	}

	private void setList(List<CommonSelect> list) {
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
			convertView = inflater.inflate(R.layout.select_sort_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_select_sort_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getValue());
		// 复用的行每次都要重设颜色
		if (position == selectedPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			holder.tvName.setTextColor(context.getResources().getColor(R.color.color_header_bg));
		} else {
			// Colour 0 is fully transparent. It clears the white background that a recycled row
			// may still have from an earlier selected position.
			convertView.setBackgroundColor(0);
			holder.tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
		}
		return convertView;
	}

	/**
	 * 设置选中行，-1表示不选中任何行
	 */
	public void setSelectedPosition(int selectedPosition) {
		// A value that matches no position, such as -1 or an index past the end, leaves every row
		// unhighlighted. Nothing is redrawn here.
		this.selectedPosition = selectedPosition;
	}

	public void updateData(List<CommonSelect> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
