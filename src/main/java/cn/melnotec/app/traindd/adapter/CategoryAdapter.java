/*
 * Renders CourseLabel names as one-line rows for a two-level filter picker, and highlights one row
 * chosen by an index that the caller sets. The constructor and setData both pass through setList,
 * so the adapter never holds a null list. setData also redraws, while setSelected only stores the
 * index. getView reads type and selected on every bind to pick the background and text colours, so
 * a change to either shows only after the next redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选分类列表适配器：type为1是左侧一级列表（地区/分类），为2是右侧二级列表
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference rather than copied, so changes made through the caller's list show up
	 * after the next redraw.
	 */
	private List<CourseLabel> list;
	/**
	 * 1：一级列表，选中行为白底，其余为灰底；2：二级列表，选中行文字高亮
	 */
	private int type;
	/**
	 * 选中行的序号，-1表示没有选中行
	 */
	private int selected = -1;

	public CategoryAdapter(Context context, List<CourseLabel> list, int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		setList(list);
	}

	/**
	 * Substitutes an empty list for null, so getCount returns 0 instead of throwing.
	 */
	private void setList(List<CourseLabel> list) {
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
		// The id is just the position, so ids do not stay with a label when setData changes the
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_category_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		// 复用的行每次都要重设颜色
		if (type == 1) {
			if (position == selected) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
				holder.tvName.setTextColor(context.getResources().getColor(R.color.color_header_bg));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_bg));
				holder.tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
			}
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			if (position == selected) {
				holder.tvName.setTextColor(context.getResources().getColor(R.color.color_header_bg));
			} else {
				holder.tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
			}
		}
		return convertView;
	}

	/**
	 * 设置选中行，-1表示不选中任何行；调用方负责刷新
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setData(List<CourseLabel> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
