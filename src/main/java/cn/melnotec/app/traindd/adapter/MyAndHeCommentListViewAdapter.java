/*
 * Binds Comment items to rows showing the commented target's name, the comment text and a
 * formatted creation time. Rows are recycled through a ViewHolder in the view tag. updateData
 * replaces the backing list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的/TA的点评列表适配器：被点评对象的名称、点评内容和时间
 */
public class MyAndHeCommentListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> list;

	public MyAndHeCommentListViewAdapter(Context context, List<Comment> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty list so getCount returns 0.
	 */
	private void setList(List<Comment> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Comment>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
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
			convertView = inflater.inflate(R.layout.myandhe_comment_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_myandhe_comment_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_myandhe_comment_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_myandhe_comment_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on every bind, so a recycled row never shows text from an
		// earlier comment.
		Comment comment = list.get(position);
		holder.tvName.setText(StringUtils.toString(comment.getName()));
		holder.tvContent.setText(StringUtils.toString(comment.getContent()));
		holder.tvDate.setText(StringUtils.showTime(comment.getCreateTime()));
		return convertView;
	}

	/**
	 * Passing null clears the list; otherwise the given list becomes the data source and the view
	 * is told to refresh.
	 */
	public void updateData(List<Comment> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvName;
		private TextView tvContent;
		private TextView tvDate;
	}
}
