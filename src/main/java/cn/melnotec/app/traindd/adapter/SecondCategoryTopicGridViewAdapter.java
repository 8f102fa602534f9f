/*
 * Shows CommonSelect items in a grid and colours each cell by its isSelect state. The Context is
 * kept to look up colour resources on every bind. Selection lives in the items themselves, so the
 * owner changes an item's state and calls notifyDataSetChanged to recolour.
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
 * 添加话题分类页的二级分类网格适配器：已选中的分类高亮显示
 */
public class SecondCategoryTopicGridViewAdapter extends BaseAdapter {

	/**
	 * Kept for getResources, since colours are resolved again on every bind.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<CommonSelect> list;

	public SecondCategoryTopicGridViewAdapter(Context context, List<CommonSelect> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The caller's list is held by reference, and no method replaces it afterwards; null
		// becomes an empty list.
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
			convertView = inflater.inflate(R.layout.second_category_topic_grid_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_second_category_topic_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the text colour, because a recycled cell would
		// otherwise keep the other state's colours.
		CommonSelect select = list.get(position);
		holder.tvName.setText(select.getValue());
		// 选中的分类蓝底白字，未选中的白底深色字
		if (select.isSelect()) {
			holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.color_header_bg));
			holder.tvName.setTextColor(context.getResources().getColor(R.color.color_white));
		} else {
			holder.tvName.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			holder.tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
