/*
 * Binds City items to rows, showing the uppercase initial above the first city of each initial.
 * getView asks getSectionForPosition for the row's initial as a char code, then
 * getPositionForSection for the first row with that initial; the header shows only when the two
 * positions match. updateListView swaps the list and triggers a redraw.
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
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市列表适配器：城市按拼音首字母排好序，每组第一个城市上方显示首字母
 */
public class SelectCityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<City> list;

	public SelectCityAdapter(Context context, List<City> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty list.
	 */
	private void setList(List<City> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<City>();
		}
	}

	/**
	 * 城市列表变化（加载或搜索过滤）时调用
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
			convertView = inflater.inflate(R.layout.select_city_item, null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = list.get(position);
		// 该城市是所在首字母组的第一个时显示首字母
		int section = getSectionForPosition(position);
		// Example with initials a, A, b: row 1 gets section 65 ('A'), getPositionForSection(65)
		// returns 0, so no header; row 2 gets 66 and finds itself first, so "B" is shown. A city
		// with no initial returns -1 and never gets a header.
		if (section != -1 && position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			// The same initial is uppercased here, so the header matches the section that was
			// compared.
			holder.tvLetter.setText(StringUtils.toString(city.getSpellInitial()).toUpperCase());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		// The header is hidden or shown on every bind, so a recycled row does not keep another
		// city's letter.
		holder.tvName.setText(city.getName());
		return convertView;
	}

	/**
	 * 取第position个城市的首字母，没有首字母时返回-1
	 */
	private int getSectionForPosition(int position) {
		String initial = list.get(position).getSpellInitial();
		if (StringUtils.isEmpty(initial)) {
			return -1;
		}
		// The result is the uppercase first character as an int, such as 'B' giving 66, so it can
		// be compared directly with section.
		return initial.toUpperCase().charAt(0);
	}

	/**
	 * 取首字母为section的第一个城市的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, run once for each bound row. If the list is not grouped by
		// initial, a header appears only above the first occurrence of each letter.
		for (int i = 0; i < getCount(); i++) {
			String initial = list.get(i).getSpellInitial();
			if (!StringUtils.isEmpty(initial) && initial.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private class ViewHolder {
		private TextView tvLetter;
		private TextView tvName;
	}
}
