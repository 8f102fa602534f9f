/*
 * Lists IkQuestion items with a 1-based index, title, optional author nickname and a delete
 * button. getView binds each recycled row and attaches a fresh click handler that passes the row's
 * question id to the registered OnDelRecordListener. The adapter never removes anything itself, so
 * the owner must change the list and call updateData after a deletion.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melnotec.app.entiy.IkQuestion;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组卷页已收录题目列表适配器：题目标题、出题人昵称和删除按钮
 */
public class KnowledgeRecordListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<IkQuestion> list;
	/**
	 * 删除按钮的回调，点击删除前必须设置
	 */
	private OnDelRecordListener onDelRecordListener;

	public KnowledgeRecordListAdapter(Context context, List<IkQuestion> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty list.
	 */
	private void setList(List<IkQuestion> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<IkQuestion>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IkQuestion getItem(int position) {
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
			convertView = inflater.inflate(R.layout.knowledge_record_list_item, null);
			holder = new ViewHolder();
			holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_record_index);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_record_title);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_record_nickname);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.btn_record_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IkQuestion question = list.get(position);
		// The number comes from the position, not the question. Removing the first of three rows
		// and calling updateData turns "2." and "3." into "1." and "2.".
		holder.tvIndex.setText((position + 1) + ".");
		holder.tvTitle.setText(StringUtils.toString(question.getTitle()));
		// An empty nickname hides the line; the VISIBLE call below is needed because a recycled
		// row may have been hidden for an earlier question.
		if (StringUtils.isEmpty(question.getUserNickname())) {
			holder.tvNickname.setVisibility(View.GONE);
		} else {
			holder.tvNickname.setVisibility(View.VISIBLE);
			holder.tvNickname.setText("出题人：" + question.getUserNickname());
		}
		// 每次绑定都重设监听，复用的行删除的是当前显示的题目
		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click made before any listener is set is ignored rather than failing. The id
				// passes through StringUtils.toInt before it reaches the callback.
				if (onDelRecordListener != null) {
					onDelRecordListener.delClick(StringUtils.toInt(question.getId()));
				}
			}
		});
		return convertView;
	}

	public void updateData(List<IkQuestion> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvIndex;
		private TextView tvTitle;
		private TextView tvNickname;
		private ImageButton btnDel;
	}

	/**
	 * Replaces any earlier listener. Rows bound before this call still reach the new one, because
	 * the click handler reads the field when the click happens.
	 */
	public void setOnDelRecordListener(OnDelRecordListener onDelRecordListener) {
		this.onDelRecordListener = onDelRecordListener;
	}

	/**
	 * 删除收录题目的回调，参数是题目id
	 */
	public interface OnDelRecordListener {
		/**
		 * Receives the id of the question whose delete button was pressed.
		 */
		void delClick(int questionId);
	}
}
