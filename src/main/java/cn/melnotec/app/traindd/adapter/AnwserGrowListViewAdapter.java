/*
 * Binds Question items to comment_list_item rows for a list view. The list is null-safe, and each
 * row has a ViewHolder filled by annotation injection and cached in the row tag. The title and
 * content views collapse when their text is empty. Counts that are exactly "0" are replaced by
 * fixed text labels, and updateData swaps the list and rebinds the rows.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entiy.Question;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:问答列表数据
 */

public class AnwserGrowListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Question> list;
	private LayoutInflater inflater;

	public AnwserGrowListViewAdapter(Context context, List<Question> list) {
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.context = context;
	}

	/**
	 * Null becomes an empty list, so getCount and getView need no null checks.
	 */
	private void setList(List<Question> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Question>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Question getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question question = list.get(position);
		// Visibility is set in both branches because a recycled row may still carry the state of
		// an earlier question.
		if (StringUtils.isEmpty(question.getTitle())) {
			holder.commentTitleTV.setVisibility(View.GONE);
		} else {
			holder.commentTitleTV.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(question.getContent())) {
			holder.commentContentTV.setVisibility(View.GONE);
		} else {
			holder.commentContentTV.setVisibility(View.VISIBLE);
		}
		// Text is set even when the view is hidden; StringUtils.isEmpty decides only visibility.
		holder.commentTitleTV.setText(question.getTitle());
		holder.commentContentTV.setText(question.getContent());
		// The counts are strings, so they are compared with the string "0". For example, "0" shows
		// the fixed label while "12" shows 12. The same rule applies to the browse and answer
		// counts below.
		if ("0".equals(question.getZanNum())) {
			holder.commentNumTV.setText("顶");
		} else {
			holder.commentNumTV.setText(question.getZanNum());
		}

		if ("0".equals(question.getBrowseNum())) {
			holder.browseNumTV.setText("阅读");
		} else {
			holder.browseNumTV.setText(question.getBrowseNum());
		}

		if ("0".equals(question.getAnswerNum())) {
			holder.cummentNumTV.setText("评论");
		} else {
			holder.cummentNumTV.setText(question.getAnswerNum());
		}
		return convertView;
	}

	public void updateData(List<Question> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * The field ids are resolved by ViewUtils.inject when the holder is created in getView.
	 */
	private class ViewHolder {

		@ViewInject(R.id.commentTitleTV)
		private TextView commentTitleTV;

		@ViewInject(R.id.commentContentTV)
		private TextView commentContentTV;

		@ViewInject(R.id.commentNumTV)
		private TextView commentNumTV;

		@ViewInject(R.id.browseNumTV)
		private TextView browseNumTV;

		@ViewInject(R.id.cummentNumTV)
		private TextView cummentNumTV;

		private ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}

}
