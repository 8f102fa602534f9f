/*
 * Shows each string of a search-history list in its own row, recycling rows through a ViewHolder
 * stored in the view tag.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史适配器：每行一个搜索过的关键字
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> list;

	public SearchHistoryAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list itself; null becomes an empty list.
	 */
	private void setList(List<String> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = inflater.inflate(R.layout.search_history_item, null);
			holder = new ViewHolder();
			holder.tvKey = (TextView) convertView.findViewById(R.id.tv_search_history_key);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stored string is shown as is, with no trimming or formatting.
		holder.tvKey.setText(list.get(position));
		return convertView;
	}

	/**
	 * Replaces the list and asks the list view to redraw; null clears it.
	 */
	public void setData(List<String> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Same effect as setData; it only delegates to it.
	 */
	public void updateData(List<String> list) {
		setData(list);
	}

	private class ViewHolder {
		private TextView tvKey;
	}
}
