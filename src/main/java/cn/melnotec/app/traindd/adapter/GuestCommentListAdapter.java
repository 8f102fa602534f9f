/*
 * Binds Comment entries to rows showing the commenter's name, avatar, text, time, like count with
 * a liked or not-liked icon, and up to four attached picture thumbnails. Two image option sets are
 * built once in the constructor. options serves thumbnails with a course placeholder. options1
 * serves avatars, drawn rounded with a radius of 50 dp converted by DensityUtil.dip2px and
 * stretched to fill the view. Each bind re-registers click handlers on the like count, the avatar
 * and the four thumbnails, and each handler reports the row position to the ItemClickListener
 * passed to setItemClickListener, which must be set before the user taps. updateData swaps in new
 * data through setList, which maps null to an empty list.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GuestCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> list;
	/**
	 * Thumbnail options: course_default while loading, for an empty URI and on failure, with
	 * memory and disk caching.
	 */
	DisplayImageOptions options;
	/**
	 * Avatar options: usericon_default2 placeholders, rounded corners and EXACTLY_STRETCHED
	 * scaling so the bitmap fills the ImageView.
	 */
	DisplayImageOptions options1;
	private ImageLoader imageLoader;

	private Context context;

	/**
	 * Null until setItemClickListener runs; every click handler set in getView calls it.
	 */
	private ItemClickListener itemClickListener;

	public GuestCommentListAdapter(Context context, List<Comment> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.setList(list);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Keeps the caller's list by reference; null becomes an empty ArrayList.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_comment_list_item,
					null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment c = list.get(position);
		holder.tvContent.setText(StringUtils.toString(c.getContent()));
		holder.tvDate.setText(StringUtils.showTime(c.getCreateTime()));
		holder.tvAgree.setText(String.valueOf(c.getZanNum()));
		// IsZan "1" puts icon_yes_zan to the right of the count; any other value, null included,
		// puts icon_no_zan there. Both branches set the drawable so a recycled row never keeps the
		// previous comment's icon.
		if ("1".equals(c.getIsZan())) {
			holder.tvAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_yes_zan, 0);
		} else {
			holder.tvAgree.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_no_zan, 0);
		}
		holder.tvName.setText(StringUtils.toString(c.getName()));
		imageLoader.displayImage(c.getIcon(), holder.ivIcon, options1);

		// With n pictures for n from 1 to 4, the first n slots load picture 0 to n-1 and the
		// remaining slots turn INVISIBLE, keeping their space so the thumbnails stay aligned. For
		// example, two pictures load slots 1 and 2 and leave slots 3 and 4 invisible. A null list,
		// an empty list or more than four pictures set all four slots GONE, so the thumbnail area
		// takes no room.
		List<Picture> lists = c.getLists();
		if (lists != null) {
			if (lists.size() == 4) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				holder.ivIcon4.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(),
						holder.ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(),
						holder.ivIcon3, options);
				imageLoader.displayImage(lists.get(3).getIcon(),
						holder.ivIcon4, options);
			} else if (lists.size() == 3) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(),
						holder.ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(),
						holder.ivIcon3, options);
			} else if (lists.size() == 2) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(),
						holder.ivIcon2, options);
			} else if (lists.size() == 1) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.INVISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(),
						holder.ivIcon1, options);
			} else {
				holder.ivIcon1.setVisibility(View.GONE);
				holder.ivIcon2.setVisibility(View.GONE);
				holder.ivIcon3.setVisibility(View.GONE);
				holder.ivIcon4.setVisibility(View.GONE);
			}
		} else {
			holder.ivIcon1.setVisibility(View.GONE);
			holder.ivIcon2.setVisibility(View.GONE);
			holder.ivIcon3.setVisibility(View.GONE);
			holder.ivIcon4.setVisibility(View.GONE);
		}

		// Handlers are recreated on each bind so the captured position follows the recycled row's
		// current comment. Slots that are INVISIBLE or GONE receive no taps, so iv1Click through
		// iv4Click fire only for slots showing a picture.
		holder.tvAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.zanClick(position);

			}
		});

		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.ivClick(position);

			}
		});

		holder.ivIcon1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.iv1Click(position);

			}
		});

		holder.ivIcon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.iv2Click(position);

			}
		});

		holder.ivIcon3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.iv3Click(position);

			}
		});

		holder.ivIcon4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.iv4Click(position);

			}
		});
		return convertView;
	}

	public void updateData(List<Comment> list) {
		this.setList(list);
		this.notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_comment_nickname)
		private TextView tvName;

		@ViewInject(R.id.iv_comment_usericon)
		private ImageView ivIcon;

		@ViewInject(R.id.tv_comment_content)
		private TextView tvContent;

		@ViewInject(R.id.tv_topic_comment_agree)
		private TextView tvAgree;

		@ViewInject(R.id.tv_topic_comment_date)
		private TextView tvDate;

		@ViewInject(R.id.iv_topic_item_icon1)
		private ImageView ivIcon1;

		@ViewInject(R.id.iv_topic_item_icon2)
		private ImageView ivIcon2;

		@ViewInject(R.id.iv_topic_item_icon3)
		private ImageView ivIcon3;

		@ViewInject(R.id.iv_topic_item_icon4)
		private ImageView ivIcon4;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Row-level callbacks: zanClick for the like count, ivClick for the avatar, and iv1Click
	 * through iv4Click for thumbnail slots matching picture indexes 0 to 3 of getLists.
	 */
	public interface ItemClickListener {
		public void zanClick(int position);

		public void ivClick(int position);

		public void iv1Click(int position);

		public void iv2Click(int position);

		public void iv3Click(int position);

		public void iv4Click(int position);
	}
}
