/*
 * Lists hot topics with an optional thumbnail, title, content, author nickname, and formatted like
 * and comment counts. The adapter keeps the caller's list and has no method to replace it, so new
 * data appears by editing that list and then calling notifyDataSetChanged. Each bind reuses views
 * through a ViewHolder tag and resets the thumbnail's visibility along with every text.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门话题列表适配器：第一张配图、标题、内容、作者昵称、赞数和评论数
 */
public class TopicHotListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 直接持有调用方的列表
	 */
	private List<Topic> list;
	private ImageLoader imageLoader;
	/**
	 * Uses the course placeholder for loading, an empty URI and failure, with memory and disk
	 * caching. No displayer or scale type is set, so thumbnails are shown without rounded corners.
	 */
	DisplayImageOptions options;

	public TopicHotListAdapter(Context context, List<Topic> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Topic>();
		}
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_hot_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_topic_hot_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_topic_hot_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_topic_hot_content);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_topic_hot_nickname);
			holder.tvAgree = (TextView) convertView.findViewById(R.id.tv_topic_hot_agree);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_topic_hot_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Topic topic = list.get(position);
		// 有配图时显示第一张的缩略图，没有时不占位置
		List<Picture> pictures = topic.getLists();
		if (pictures != null && pictures.size() > 0) {
			holder.ivIcon.setVisibility(View.VISIBLE);
			// The small icon is preferred. If sicon is empty, the full icon of the same first
			// picture is loaded instead. Only the first picture is ever used.
			String url = pictures.get(0).getSicon();
			if (StringUtils.isEmpty(url)) {
				url = pictures.get(0).getIcon();
			}
			imageLoader.displayImage(url, holder.ivIcon, options);
		} else {
			// With no pictures the thumbnail is GONE, which hides any image a recycled row showed
			// and frees its space.
			holder.ivIcon.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(StringUtils.toString(topic.getTitle()));
		holder.tvContent.setText(StringUtils.toString(topic.getContent()));
		holder.tvNickname.setText(StringUtils.toString(topic.getNickName()));
		holder.tvAgree.setText(StringUtils.digitalFormat(topic.getAgreeNum()));
		holder.tvComment.setText(StringUtils.digitalFormat(topic.getCommentNum()));
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvNickname;
		private TextView tvAgree;
		private TextView tvComment;
	}
}
