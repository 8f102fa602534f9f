/*
 * Binds Comment objects to rows of topic_opinion_list_item, showing each commenter's avatar, name
 * and content. The image options are built once in the constructor: the avatar is stretched to the
 * view's exact size and drawn with corners rounded by 5 dp, converted to pixels with DensityUtil.
 * Row views are looked up once when inflated and cached in a ViewHolder stored in the view's tag.
 * updateData replaces the list and triggers a redraw.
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
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见适配器
 * 
 */
public class TopicOpinionListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Comment> list;
	private ImageLoader imageLoader;
	/**
	 * Every avatar uses the same placeholder for loading, an empty URI and failure. The corner
	 * radius is computed from the context's density at construction, so it is fixed for the
	 * adapter's lifetime.
	 */
	DisplayImageOptions options;

	public TopicOpinionListAdapter(Context context, List<Comment> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								5)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * A null list is replaced with an empty list, so getCount returns 0 and getView is never asked
	 * for rows.
	 */
	private void setList(List<Comment> list) {
		if (null != list) {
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
		// findViewById runs only for newly inflated rows; a recycled row reuses the views already
		// stored in its tag holder.
		if (null == convertView) {
			convertView = inflater
					.inflate(R.layout.topic_opinion_list_item, null);
			holder = new ViewHolder();
			holder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_opinion_usericon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_opinion_nickname);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_opinion_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = list.get(position);
		// displayImage is called on every bind, including for recycled rows, so the new comment's
		// avatar (or the placeholder) replaces whatever the reused ImageView showed before.
		imageLoader
				.displayImage(comment.getIcon(), holder.ivUserIcon, options);
		holder.tvName.setText(comment.getName());
		holder.tvContent.setText(comment.getContent());
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivUserIcon;
		private TextView tvName;
		private TextView tvContent;
	}

	/**
	 * Swaps in the new list, with null treated as empty, and notifies the list view so it redraws
	 * with the new count and contents.
	 */
	public void updateData(List<Comment> list) {
		setList(list);
		this.notifyDataSetChanged();
	}
}
