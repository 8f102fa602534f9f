/*
 * Shows order line items (Sort) as rows with class name, quantity and amount. The constructor and
 * updateData store the caller's list, or an empty one for null. getView reads the current Sort on
 * every bind and reuses row views through a ViewHolder tag. updateData also calls
 * notifyDataSetChanged so the list redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Sort;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情中的订购明细适配器：每行是班级名称、数量和金额
 */
public class SortAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so edits to the caller's list show only after notifyDataSetChanged or
	 * updateData.
	 */
	private List<Sort> list;

	public SortAdapter(Context context, List<Sort> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	private void setList(List<Sort> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Sort>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Sort getItem(int position) {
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
			convertView = inflater.inflate(R.layout.sort_list_item, null);
			holder = new ViewHolder();
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_sort_classname);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_sort_num);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_sort_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Sort sort = list.get(position);
		holder.tvClassName.setText(StringUtils.toString(sort.getClassname()));
		// Quantity gets an "x" prefix and amount a "￥" prefix. An objnum of 3 with an amount of
		// 120 shows as "x3" and "￥120".
		holder.tvNum.setText("x" + StringUtils.toString(sort.getObjnum()));
		holder.tvAmount.setText("￥" + StringUtils.toString(sort.getAmount()));
		return convertView;
	}

	public void updateData(List<Sort> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvClassName;
		private TextView tvNum;
		private TextView tvAmount;
	}
}
