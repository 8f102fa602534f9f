/*
 * Shows a list of QaAnswer entries, one row per answer, with its question title, content, like
 * count, formatted time and an accepted marker. Rows are recycled through a ViewHolder whose views
 * are found once on inflation and stored in the view tag. updateData swaps the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.QaAnswer;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyQaAnswerListViewAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<QaAnswer> list;

	public MyQaAnswerListViewAdapter(Context context, List<QaAnswer> list) {

		this.inflater = LayoutInflater.from(context);
		
		this.context = context;

		setList(list);
	}

	/**
	 * Null becomes an empty list, so getCount and getItem need no null check; a non-null list is
	 * kept as it is, not copied.
	 */
	private void setList(List<QaAnswer> list) {

		if (list != null) {

			this.list = list;
		} else {
			this.list = new ArrayList<QaAnswer>();
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public QaAnswer getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Child views are looked up only for a newly inflated row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.fragment_answer_list_item,
					null);

			holder = new ViewHolder();

			holder.ivAccept = (ImageView) convertView
					.findViewById(R.id.iv_answer_accept);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_answer_content);
			holder.tvAgreeNum = (TextView) convertView
					.findViewById(R.id.tv_answer_agreenum);
			
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_answer_date);
			
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_question_name);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		QaAnswer anwer = list.get(position);

		holder.tvContent.setText(anwer.getContent());

		holder.tvAgreeNum.setText(String.valueOf(anwer.getZanNum()));

		holder.tvDate.setText(StringUtils.showTime(anwer.getStartTime()));
		
		holder.tvTitle.setText(anwer.getTitle());
		
		String isAccept = anwer.getIsCaina();

		// Only "1" shows the accepted icon; null or any other value hides it, which also clears
		// the icon a recycled row may still show.
		if ("1".equals(isAccept)) {
			holder.ivAccept.setVisibility(View.VISIBLE);
		} else {
			holder.ivAccept.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Replaces the backing list and refreshes the visible rows.
	 */
	public void updateData(List<QaAnswer> list) {

		setList(list);

		notifyDataSetChanged();
	}

	private class ViewHolder {

		private ImageView ivAccept;// 被采纳与否

		private TextView tvContent; // 答案内容

		private TextView tvAgreeNum;// 赞同数

		private TextView tvDate;
		
		private TextView tvTitle;

	}

}
