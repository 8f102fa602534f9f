/*
 * Shows each City's name in a list row, recycling rows through a ViewHolder in the view tag.
 * updateListView replaces the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.City;
import cn.melnotec.app.traindd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市页的热门城市列表适配器
 */
public class SelectHotCityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<City> list;

	public SelectHotCityAdapter(Context context, List<City> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty list so getCount returns 0.
	 */
	private void setList(List<City> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<City>();
		}
	}

	/**
	 * Swaps in the new list, or an empty one for null, and notifies the view to redraw.
	 */
	public void updateListView(List<City> list) {
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public City getItem(int position) {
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
			convertView = inflater.inflate(R.layout.select_hot_city_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_hot_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is shown; unlike SelectCityAdapter there is no initial header.
		holder.tvName.setText(list.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
	}
}
