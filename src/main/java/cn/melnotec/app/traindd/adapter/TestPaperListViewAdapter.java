/*
 * Lists test papers stored as CommonSelect pairs: the value is the title, and the key is a flag
 * that decides whether the deleted marker shows. Rows are reused through a ViewHolder tag, and
 * both views are reset on every bind. updateData swaps in a new list (null becomes empty) and
 * redraws.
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
 * 我的试卷列表适配器：value是试卷名称，key存放isdel（"0"表示试卷已被删除）
 */
public class TestPaperListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommonSelect> list;

	public TestPaperListViewAdapter(Context context, List<CommonSelect> list) {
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
			convertView = inflater.inflate(R.layout.testpaper_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_testpaper_title);
			holder.tvDel = (TextView) convertView.findViewById(R.id.tv_testpaper_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonSelect paper = list.get(position);
		holder.tvTitle.setText(paper.getValue());
		// Only the exact key "0" shows the marker; any other key, or null, hides it. Calling
		// equals on the literal keeps a null key from throwing.
		if ("0".equals(paper.getKey())) {
			holder.tvDel.setVisibility(View.VISIBLE);
		} else {
			// GONE must be set explicitly, because a recycled row may still show the marker from a
			// deleted paper it held earlier.
			holder.tvDel.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<CommonSelect> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvTitle;
		private TextView tvDel;
	}
}
