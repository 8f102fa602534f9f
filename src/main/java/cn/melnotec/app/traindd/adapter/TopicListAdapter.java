/*
 * Binds a list of Topic objects to rows of topic_list_item for a list view and reuses row views
 * through a ViewHolder whose fields xUtils fills from the @ViewInject ids. For each row, getView
 * shows a thumbnail of the first picture plus a picture count when the topic has pictures, uses
 * the content as the title when the title is empty, and marks topics that are not flagged "0" with
 * a leading drawable. It also fills in the author, agree count and comment count. The adapter
 * keeps the caller's list reference rather than a copy, and updateData swaps that reference and
 * triggers a redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Topic> list;
	private ImageLoader imageLoader;
	/**
	 * Shared by every row: the same default drawable is shown while loading, for an empty URI and
	 * on failure, and results are cached both in memory and on disk.
	 */
	DisplayImageOptions options;

	public TopicListAdapter(Context context, List<Topic> list) {
		this.inflater = LayoutInflater.from(context);
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * A null list is replaced with an empty one, so getCount returns 0 instead of throwing and the
	 * other methods can use the list without null checks.
	 */
	private void setList(List<Topic> list) {
		if (null != list) {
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
		// The id is just the position, so the same topic gets a different id whenever the list is
		// reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and injected only when there is no recycled view; otherwise the
		// holder stored in the view's tag is reused.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.topic_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = list.get(position);
		// The icon area is shown only for a non-empty picture list. For example, three pictures
		// load the first picture's getSicon URL and show "3" with a suffix character. The GONE
		// branch matters because a recycled row may still show the previous topic's thumbnail.
		if (null != topic.getLists() && topic.getLists().size() > 0) {
			holder.rlIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(topic.getLists().get(0).getSicon(),
					holder.ivIcon, options);
			holder.tvIconSize.setText(topic.getLists().size() + "图");
		} else {
			holder.rlIcon.setVisibility(View.GONE);
		}
		// An empty title falls back to the content text, so the title line is never blank when
		// content exists.
		if (StringUtils.isEmpty(topic.getTitle())) {
			holder.tvTitle.setText(topic.getContent());
		} else {
			holder.tvTitle.setText(topic.getTitle());
		}
		// Only the exact string "0" clears the marker; any other value, including null, shows it.
		// Both branches set the drawable because rows are reused.
		if ("0".equals(topic.getIsTop())) {
			holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			holder.tvTitle
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.iv_experience_item_top, 0, 0, 0);
		}
		holder.tvContent.setText(topic.getContent());
		// An empty nickname is replaced by a fixed fallback name.
		if (StringUtils.isEmpty(topic.getNickName())) {
			holder.tvNickname.setText("天天提升网友");
		} else {
			holder.tvNickname.setText(topic.getNickName());
		}
		holder.tvAgreeNum.setText(topic.getAgreeNum());
		holder.tvCommentNum.setText(topic.getCommentNum());
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.rl_icon)
		private RelativeLayout rlIcon;
		@ViewInject(R.id.iv_topic_icon)
		private ImageView ivIcon;
		@ViewInject(R.id.tv_topic_title)
		private TextView tvTitle;
		@ViewInject(R.id.tv_topic_content)
		private TextView tvContent;
		@ViewInject(R.id.tv_topic_nickname)
		private TextView tvNickname;
		@ViewInject(R.id.tv_topic_agree)
		private TextView tvAgreeNum;
		@ViewInject(R.id.tv_topic_comment)
		private TextView tvCommentNum;
		@ViewInject(R.id.tv_topic_size)
		private TextView tvIconSize;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Replaces the backing list (null becomes empty) and tells the attached list view to re-query
	 * the count and redraw its rows.
	 */
	public void updateData(List<Topic> list) {
		setList(list);
		this.notifyDataSetChanged();
	}
}
