/*
 * Binds PkArena items to list rows with the text and a time formatted by showTime. Rows are
 * recycled through a ViewHolder in the view tag. updateData replaces the list and triggers a
 * redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.PkArena;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PK擂台观点列表适配器：每行是观点内容(des)和发表时间(pkDate)
 */
public class PkArenaViewPointListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PkArena> list;

	public PkArenaViewPointListAdapter(Context context, List<PkArena> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list, not a copy; null becomes an empty list so the list view shows
	 * nothing instead of failing.
	 */
	private void setList(List<PkArena> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<PkArena>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PkArena getItem(int position) {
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
			convertView = inflater.inflate(R.layout.pk_viewpoint_list_item, null);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_pk_viewpoint_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_pk_viewpoint_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PkArena pk = list.get(position);
		// Both fields are set on every bind, so a recycled row never keeps an earlier item's text.
		holder.tvContent.setText(StringUtils.toString(pk.getDes()));
		holder.tvDate.setText(StringUtils.showTime(pk.getPkDate()));
		return convertView;
	}

	/**
	 * Passing null clears the rows; the new list is used by reference.
	 */
	public void updateData(List<PkArena> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvContent;
		private TextView tvDate;
	}
}
