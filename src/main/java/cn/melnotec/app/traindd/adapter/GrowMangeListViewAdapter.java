/*
 * Builds list rows from Topic entries, each showing its title and, when the topic is flagged to
 * show its category, a header block holding the category name. Data enters through the constructor
 * or updateData, and both pass it through setList, which turns null into an empty list. Taps on a
 * header are forwarded with the row position to the ItemClickListener given by
 * setCustomItemClickListener. That listener must be set before any header can be tapped, because
 * the click handler calls it directly.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class GrowMangeListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Topic> list;
	private Context context;

	/**
	 * Stays null until setCustomItemClickListener is called; receives header taps only.
	 */
	private ItemClickListener itemClickListener;

	public GrowMangeListViewAdapter(Context context, List<Topic> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.setList(list);
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty ArrayList, so getCount returns
	 * 0.
	 */
	private void setList(List<Topic> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Topic>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Topic getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not stable per topic.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.day_manage_list_item, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Topic t = list.get(position);
		holder.tvName.setText(t.getTitle());
		// The header shows only when isShowCategoty is true. Hiding it otherwise clears a header
		// left visible by a recycled row.
		if (t.isShowCategoty()) {
			holder.isTitle.setVisibility(View.VISIBLE);
			holder.tvItemTitle.setText(t.getCategoryName());
		} else {
			holder.isTitle.setVisibility(View.GONE);
		}


		// A fresh listener is attached on every bind, so the captured position matches the topic
		// now shown rather than the one the recycled view first held.
		holder.isTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.moreClick(position);

			}
		});

		holder.tvName.setText(t.getTitle());
		return convertView;
	}

	public void updateData(List<Topic> list) {
		this.setList(list);
		this.notifyDataSetChanged();
	}

	public void setCustomItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_title)
		private TextView tvName;

		@ViewInject(R.id.ll_manage)
		private LinearLayout isTitle;

		@ViewInject(R.id.tv_anwser_my_growup)
		private TextView tvItemTitle;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Callback for header taps; position indexes the adapter's current list.
	 */
	public interface ItemClickListener {
		public void moreClick(int position);
	}
}
