/*
 * Binds Comment entries to rows showing the author's avatar, name, formatted time and content, and
 * opens the author's personal page when the avatar or name is tapped. Input lists pass through
 * setList, which swaps null for an empty list, and updateData replaces the list and asks the
 * ListView to redraw. getView reuses rows through a ViewHolder filled by findViewById once per
 * inflated view. The context must be an Activity, because the click handlers cast it in order to
 * apply a slide transition.
 */
package cn.melnotec.app.traindd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {
	private List<Comment> list;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public CommentListViewAdapter(Context context, List<Comment> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// Avatars use the default user icon while loading, for an empty URI and on failure, are
		// cached in memory and on disk, and get rounded corners whose radius comes from
		// DensityUtil.dip2px(context, 40).
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 40.0F)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Keeps the given list by reference; null becomes an empty list so every method can call size
	 * and get without a check.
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
		return this.list.size();
	}

	@Override
	public Comment getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_listview_item, null);
			holder = new ViewHolder();
			holder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_comment_usericon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_comment_lv_item_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comment_lv_item_content);
			holder.tvCreatetime = (TextView) convertView
					.findViewById(R.id.tv_comment_lv_item_createtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// comment is final so the listeners below can capture it. They are created again on every
		// bind, so a recycled row always opens the author of the comment it currently shows.
		final Comment comment = list.get(position);

		imageLoader.displayImage(comment.getIcon(), holder.ivUserIcon, options);
		holder.tvName.setText(comment.getName());
		holder.tvCreatetime.setText(StringUtils.showTime(comment.getCreateTime()));
		holder.tvContent.setText(comment.getContent());

		holder.ivUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty ucode means there is no user page to open, so a message is shown
				// through Tools.showInfo and no activity starts.
				if (StringUtils.isEmpty(comment.getUcode())) {
					Tools.showInfo(context, "不能查看TA的个人中心");
				} else {
					Intent intent = new Intent();
					intent.setClass(context, HisCenterActivity.class);
					Bundle bundle = new Bundle();
					// The ucode is put in a Bundle stored under the extra key initValues, so
					// HisCenterActivity must read that nested bundle rather than a top-level
					// extra.
					bundle.putString("ucode", comment.getUcode());
					intent.putExtra("initValues", bundle);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});

		// Name taps repeat the avatar-tap logic exactly; a change to one handler needs the same
		// change in the other.
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(comment.getUcode())) {
					Tools.showInfo(context, "不能查看TA的个人中心");
				} else {
					Intent intent = new Intent();
					intent.setClass(context, HisCenterActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ucode", comment.getUcode());
					intent.putExtra("initValues", bundle);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivUserIcon;
		private TextView tvName;
		private TextView tvCreatetime;
		private TextView tvContent;
	}

	/**
	 * 更新评论列表
	 * 
	 * @param list
	 */
	public void updateData(List<Comment> list) {
		// Like the constructor, a null list is stored as an empty list, and notifyDataSetChanged
		// triggers a redraw.
		setList(list);
		notifyDataSetChanged();
	}
}
