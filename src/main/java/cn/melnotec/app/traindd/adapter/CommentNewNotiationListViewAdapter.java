/*
 * Shows one row per ChannelItem, each holding the channel name and a nested ListView of that
 * channel's topics rendered by a new CommentNewListViewAdapter. The row count comes from
 * listChannelItems, and topics are taken from list at the same position, so the two lists given to
 * updateData must line up, and list needs at least as many entries as listChannelItems. list is
 * assigned only in updateData, so updateData must run before the first row is drawn. Taps in a
 * nested list reach ItemClickListener with the tapped topic and its index within that channel.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.ChannelItem;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;

import java.util.List;

public class CommentNewNotiationListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private CommentNewListViewAdapter newListViewAdapter;
	private ChannelItem channelItem;
	private boolean isCreate;
	private ItemClickListener itemClickListener;
	protected StatusRecordBiz biz;
	private List<List<Topic>> list;
	private String[] names = { "1", "3" };
	private List<ChannelItem> listChannelItems;

	public CommentNewNotiationListViewAdapter(Context context,
			List<Topic> list, boolean isCreate, StatusRecordBiz biz,
			List<ChannelItem> listChannelItems) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listChannelItems = listChannelItems;
	}

	@Override
	public int getCount() {
		return listChannelItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listChannelItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.comment_notiation_list_item, null);
			holder = new ViewHolder();
			holder.categoryNotiationName = (TextView) convertView
					.findViewById(R.id.catergoryNameTV);
			holder.listView = (ListView) convertView
					.findViewById(R.id.lv_comment_notiation_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		channelItem = listChannelItems.get(position);
		holder.categoryNotiationName.setText(channelItem.getName()); // 一级主题名称
		// The position pairs a channel with its topic list. A null or empty list clears the nested
		// adapter and click listener, so a recycled row shows no topics left over from another
		// channel.
		final List<Topic> listTopic = list.get(position);
		if (listTopic != null && listTopic.size() > 0) {
			// A fresh inner adapter is built on every bind and wraps listTopic directly, passing
			// true for its isShowTop flag.
			newListViewAdapter = new CommentNewListViewAdapter(context,
					listTopic, true); // 通知一类对应listView
			holder.listView.setAdapter(newListViewAdapter);
			holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This position shadows the outer one: it indexes listTopic within the nested
					// list, not listChannelItems.
					itemClickListener.ItemClick(listTopic.get(position), position);
				}
			});
		} else {
			holder.listView.setAdapter(null);
			holder.listView.setOnItemClickListener(null);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView categoryNotiationName;
		private ListView listView;
	}

	/**
	 * 更新列表
	 * 
	 * @param listChannelItems
	 * @param list
	 */
	public void updateData(List<ChannelItem> listChannelItems, List<List<Topic>> list) {
		// Both lists are kept by reference with no null substitution, unlike the other adapters'
		// setList.
		this.listChannelItems = listChannelItems;
		this.list = list;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		public void ItemClick(Topic topic, int position);
	}

}
