/*
 * Shows CommonSelect entries as grid cells, each showing only the entry's value text. It keeps the
 * caller's list (empty for null) and reuses cells through a ViewHolder tag. updateData swaps in a
 * new list and redraws.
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
 * 长知识热门分类/热门试卷网格适配器：每格显示名称(value)
 */
public class TestPaperGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, so later edits to the caller's list show only after notifyDataSetChanged
	 * or updateData.
	 */
	private List<CommonSelect> list;

	public TestPaperGridViewAdapter(Context context, List<CommonSelect> list) {
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.testpaper_grid_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_testpaper_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The value goes to setText unchanged. The entry's key is not used by this adapter.
		holder.tvTitle.setText(list.get(position).getValue());
		return convertView;
	}

	public void updateData(List<CommonSelect> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvTitle;
	}
}
