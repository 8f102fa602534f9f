/*
 * Binds Topic objects to topic_teacher_notation_item rows. Each row shows a round-cornered teacher
 * avatar, the nickname, the teacher description, and the topic title and content. It also shows
 * four counters: agree, cai, comment and browse. A counter that is exactly "0" shows a fixed label
 * word; any other value goes through StringUtils.digitalFormat. A guest badge appears only when
 * isGuest is "1". Views are looked up once per inflated row and kept in a tag holder, and
 * updateData replaces the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TopicTeacherNewListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Topic> list;
	private StatusRecordBiz biz;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public TopicTeacherNewListViewAdapter(Context context, List<Topic> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.biz = new StatusRecordBiz(context);
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		// The avatar is stretched to the ImageView's exact size and drawn with a 75 dp corner
		// radius, converted to pixels for this context's density. The same default drawable covers
		// loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								75)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * A null list becomes an empty list, so getCount returns 0 rather than failing.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups happen only when a row is first inflated; recycled rows get their holder back
		// from the tag.
		if (null == convertView) {
			convertView = inflater
					.inflate(R.layout.topic_teacher_notation_item, null);
			holder = new ViewHolder();
			holder.isshow = (LinearLayout) convertView
					.findViewById(R.id.ll_show);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_teacher_icon);
			holder.ivGuest = (ImageView) convertView
					.findViewById(R.id.iv_teacher_guest);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTeacherDesc = (TextView) convertView
					.findViewById(R.id.tv_desc);

			holder.hotCommentTV = (ImageView) convertView
					.findViewById(R.id.iv_topic_hot);
			holder.guestCommentTV = (ImageView) convertView
					.findViewById(R.id.iv_topic_guest);

			holder.commentTitleTV = (TextView) convertView
					.findViewById(R.id.commentTitleTV);

			holder.commentContentTV = (TextView) convertView
					.findViewById(R.id.commentContentTV);

			holder.commentNumTV = (TextView) convertView
					.findViewById(R.id.commentNumTV);
			holder.stepNumTV = (TextView) convertView
					.findViewById(R.id.stepNumTV);
			holder.cummentNumTV = (TextView) convertView
					.findViewById(R.id.cummentNumTV);
			holder.browseNumTV = (TextView) convertView
					.findViewById(R.id.browseNumTV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = list.get(position);
		// This is called on every bind, so a recycled row's avatar is always replaced by this
		// topic's icon or the placeholder.
		imageLoader.displayImage(topic.getIcon(), holder.ivIcon, options);

		holder.tvName.setText(topic.getNickName());
		holder.tvTeacherDesc.setText(topic.getTeacherdes());

		holder.commentTitleTV.setText(topic.getTitle());

		holder.commentContentTV.setText(topic.getContent());

		// The comparison is an exact string match. For example, an agree count of "0" shows the
		// label, while "15" is passed as "15" to digitalFormat and whatever it returns is shown. A
		// null count is not "0", so it is passed to digitalFormat. The same rule applies to the
		// three counters below.
		if ("0".equals(topic.getAgreeNum())) {
			holder.commentNumTV.setText("顶");
		} else {
			holder.commentNumTV.setText(StringUtils.digitalFormat(topic
					.getAgreeNum()));
		}

		// The cai counter follows the same rule: a label only for exactly "0", otherwise the
		// formatted value.
		if ("0".equals(topic.getCaiNum())) {
			holder.stepNumTV.setText("踩");
		} else {
			holder.stepNumTV
					.setText(StringUtils.digitalFormat(topic.getCaiNum()));
		}

		// The comment counter follows the same rule as above.
		if ("0".equals(topic.getCommentNum())) {
			holder.cummentNumTV.setText("评论");
		} else {
			holder.cummentNumTV.setText(StringUtils.digitalFormat(topic
					.getCommentNum()));
		}

		// The browse counter follows the same rule as above.
		if ("0".equals(topic.getBrowseNum())) {
			holder.browseNumTV.setText("阅读");
		} else {
			holder.browseNumTV.setText(StringUtils.digitalFormat(topic
					.getBrowseNum()));
		}

		// Only the exact string "1" shows the guest badge. The GONE branch is needed so a recycled
		// row does not keep the previous teacher's badge.
		if ("1".equals(topic.getIsGuest())) {
			holder.ivGuest.setVisibility(View.VISIBLE);
		} else {
			holder.ivGuest.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not repeat findViewById on each bind.
	 */
	private class ViewHolder {

		private LinearLayout isshow;
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvTeacherDesc;
		private TextView isTopTV;
		private ImageView hotCommentTV;
		private ImageView guestCommentTV;
		private TextView commentTitleTV;
		private TextView commentContentTV;
		private TextView commentNumTV;
		private TextView stepNumTV;
		private TextView cummentNumTV;
		private TextView browseNumTV;

		private ImageView ivGuest;
	}

	/**
	 * Replaces the list, with null becoming empty, and notifies the list view so it rebuilds its
	 * rows.
	 */
	public void updateData(List<Topic> list) {
		setList(list);
		this.notifyDataSetChanged();
	}
}
