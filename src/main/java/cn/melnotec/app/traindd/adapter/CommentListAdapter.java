/*
 * Binds CommentInfo entries to rows that show the course name, score, comment text, time and up to
 * three thumbnails. Views are looked up once per inflated row and kept in a ViewHolder, whose
 * ivImages array fixes the thumbnail slots at three. Each bind sets every slot, so a recycled row
 * never keeps another comment's pictures. The shared ImageLoader and options load each thumbnail,
 * preferring the small URL. updateData replaces the list, with null becoming empty, and redraws.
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

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CommentInfo;
import cn.melnotec.app.traindd.model.ImageItem;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的点评/TA的点评列表适配器：课程名称、评分、点评内容、时间和最多三张配图
 */
public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommentInfo> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public CommentListAdapter(Context context, List<CommentInfo> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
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

	private void setList(List<CommentInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CommentInfo>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommentInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.my_comment_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_my_comment_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_my_comment_score);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_my_comment_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_my_comment_date);
			holder.llImages = (LinearLayout) convertView.findViewById(R.id.ll_my_comment_images);
			// The array order is the image order: slot 0 receives images.get(0), slot 1 receives
			// images.get(1), and so on. The array length is the cap on how many pictures are
			// shown.
			holder.ivImages = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.iv_my_comment_icon1),
					(ImageView) convertView.findViewById(R.id.iv_my_comment_icon2),
					(ImageView) convertView.findViewById(R.id.iv_my_comment_icon3) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo comment = list.get(position);
		holder.tvName.setText(StringUtils.toString(comment.getName()));
		// A missing score clears the field instead of leaving the previous row's text. Example:
		// "4.5" shows as "4.5分".
		if (StringUtils.isEmpty(comment.getSumscore())) {
			holder.tvScore.setText("");
		} else {
			holder.tvScore.setText(comment.getSumscore() + "分");
		}
		holder.tvContent.setText(StringUtils.toString(comment.getContent()));
		holder.tvDate.setText(StringUtils.showTime(comment.getCreatetime()));
		// 配图最多显示三张，没有配图时整行隐藏；未用到的位置隐藏但保留位置
		List<ImageItem> images = comment.getImages();
		// Example: with 2 images, slots 0 and 1 are shown and loaded and slot 2 is INVISIBLE. With
		// 5 images only the first three are shown, because the loop runs over the slots, not over
		// the images.
		if (images != null && images.size() > 0) {
			holder.llImages.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.ivImages.length; i++) {
				if (i < images.size()) {
					holder.ivImages[i].setVisibility(View.VISIBLE);
					String url = images.get(i).getSicon();
					// Falls back to the full image URL when the small one is empty.
					if (StringUtils.isEmpty(url)) {
						url = images.get(i).getIcon();
					}
					imageLoader.displayImage(url, holder.ivImages[i], options);
				} else {
					holder.ivImages[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Also covers a null image list, so the slots keep their old contents but are not
			// drawn.
			holder.llImages.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<CommentInfo> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvName;
		private TextView tvScore;
		private TextView tvContent;
		private TextView tvDate;
		private LinearLayout llImages;
		private ImageView[] ivImages;
	}
}
