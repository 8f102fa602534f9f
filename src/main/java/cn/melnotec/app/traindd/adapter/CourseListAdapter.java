/*
 * Shows CourseLabel names as plain filter rows whose background is fixed by type: 1 gets the grey
 * background colour and any other value gets white. Only the name is rebound for each position.
 * There is no selection state and no method to replace the list after construction.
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
 * 地图页筛选列表适配器：type为1是二级分类列表，为2是价格列表
 */
public class CourseListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<CourseLabel> list;
	/**
	 * 1：二级分类列表（灰底）；2：价格列表（白底）
	 */
	private int type;

	public CourseListAdapter(Context context, List<CourseLabel> list, int type) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		// A null list becomes empty, so getCount returns 0.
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
			convertView = inflater.inflate(R.layout.course_filter_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_course_filter_name);
			// The background is set once, when the row is inflated. Because type never changes
			// after construction, every recycled row already has the right colour.
			if (type == 1) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_bg));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(list.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
