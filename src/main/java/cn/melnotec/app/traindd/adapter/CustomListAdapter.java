/*
 * Binds Custom posts to list rows that show the author, the time, the content, counts and an
 * image. A post that has pictures shows its first picture and a picture count; a post without
 * pictures shows the author's avatar, loaded with rounded corners. A constructor flag lets rows
 * show a top marker. Clicks on the avatar, nickname, comment area and exchange area are forwarded
 * with the row position to a CustomItemClickListener. Rows are recycled through a tagged
 * ViewHolder, and updateData swaps the list.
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

import cn.melnotec.app.entiy.Custom;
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

public class CustomListAdapter extends BaseAdapter {

	private List<Custom> list;
	/**
	 * Enables the top marker; when false, no row shows it regardless of the post's own flag.
	 */
	private boolean isTop;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Avatar options: a rounded displayer with a corner radius of 50dp converted to pixels, and a
	 * stretched scale type.
	 */
	DisplayImageOptions options;
	/**
	 * Picture options: the course placeholder while loading and on failure, but the avatar
	 * placeholder for an empty URI.
	 */
	DisplayImageOptions options2;
	private CustomItemClickListener customItemClickListener;

	public CustomListAdapter(Context context, List<Custom> list, boolean isTop) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.isTop = isTop;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50.0F)))// 设置为圆角
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * A null list becomes an empty one; a non-null list is held by reference.
	 */
	private void setList(List<Custom> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Custom>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Custom getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are injected only once per inflated row; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Custom custom = list.get(position);
		holder.tvNickname.setText(custom.getNickName());
		holder.tvStartTime.setText(StringUtils.showTime(custom.getDate()));

		// 显示图片图片
		List<Picture> lists = custom.getLists();
		// With three pictures, for example, the picture view and a "3图" count are shown, the
		// avatar is hidden and the first picture's icon is loaded. A null or empty list takes the
		// avatar branch instead.
		if (lists != null && lists.size() > 0) {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivUserIcon.setVisibility(View.GONE);
			holder.tvCustomNum.setVisibility(View.VISIBLE);
			holder.tvCustomNum.setText(lists.size() + "图");
			imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon,
					options2);
		} else {
			holder.ivIcon.setVisibility(View.GONE);
			holder.ivUserIcon.setVisibility(View.VISIBLE);
			holder.tvCustomNum.setVisibility(View.GONE);
			imageLoader.displayImage(custom.getIcon(), holder.ivUserIcon, options);
		}
		// INVISIBLE, not GONE, keeps the marker's space in the layout, so rows line up whether or
		// not the marker shows.
		if (isTop) {
			if ("1".equals(custom.getIsTop())) {
				holder.tvTop.setVisibility(View.VISIBLE);
			} else {
				holder.tvTop.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.tvTop.setVisibility(View.INVISIBLE);
		}
		// Counts are set on every bind so a recycled row never keeps another post's numbers.
		holder.tvAgree.setText(custom.getAgreeNum());
		holder.tvContent.setText(custom.getContent());
		holder.tvCummentNum.setText("评论" + custom.getCommentNum());
		holder.tvTogetherNum.setText("交换" + custom.getTogetherNum());
		// 设置监听
		holder.ivUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customItemClickListener.userIconClick(position);
			}
		});
		// The nickname gets its own callback even though it shows the same author as the avatar.
		holder.tvNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customItemClickListener.nickNameClick(position);
			}
		});
		// The whole comment container is clickable, not only its count text.
		holder.llComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customItemClickListener.commentClick(position);
			}
		});
		// Same pattern for the exchange area; each callback gets only the position, and the
		// receiver can look up the item with getItem.
		holder.llTogether.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customItemClickListener.togetherClick(position);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the backing list and notifies observers so rows rebind and listeners are reattached
	 * with fresh positions.
	 */
	public void updateData(List<Custom> list) {
		setList(list);
		notifyDataSetChanged();
	}

	public void setCustomItemClickListener(CustomItemClickListener customItemClickListener) {
		this.customItemClickListener = customItemClickListener;
	}
	
	

	private class ViewHolder {

		@ViewInject(R.id.iv_custom_usericon)
		private ImageView ivUserIcon;

		@ViewInject(R.id.tv_custom_username)
		private TextView tvNickname;

		@ViewInject(R.id.tv_custom_date)
		private TextView tvStartTime;

		@ViewInject(R.id.tv_top)
		private TextView tvTop;

		@ViewInject(R.id.tv_agree)
		private TextView tvAgree;

		@ViewInject(R.id.tv_custom_content)
		private TextView tvContent;

		@ViewInject(R.id.iv_custom_icon)
		private ImageView ivIcon;

		@ViewInject(R.id.tv_custom_size)
		private TextView tvCustomNum;

		@ViewInject(R.id.ll_comment)
		private LinearLayout llComment;
		@ViewInject(R.id.tv_cumment_num)
		private TextView tvCummentNum;

		@ViewInject(R.id.ll_together)
		private LinearLayout llTogether;
		@ViewInject(R.id.tv_together_num)
		private TextView tvTogetherNum;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Each method gets the list position of the clicked row.
	 */
	public interface CustomItemClickListener {
		public void userIconClick(int p);// 用户头像点击

		public void nickNameClick(int p);// 用户名点击

		public void commentClick(int p); // 评论点击

		public void togetherClick(int p);// 交换点击
	}

}
