/*
 * Binds Hotspot items to list rows showing an optional image, the content text and a formatted
 * creation time. Images go through the shared ImageLoader with one options object built in the
 * constructor. Rows are recycled through a ViewHolder stored in the view tag. updateData replaces
 * the backing list and triggers a redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Hotspot;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动热点列表适配器：热点图片、内容和发布时间
 */
public class HotListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Hotspot> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public HotListViewAdapter(Context context, List<Hotspot> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// No imageScaleType is set here, unlike the picture grids, so the loader's default scaling
		// applies to hotspot images.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	/**
	 * Holds the caller's list itself, not a copy; a null list becomes an empty one so the count is
	 * 0 instead of a NullPointerException.
	 */
	private void setList(List<Hotspot> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Hotspot>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Hotspot getItem(int position) {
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
			convertView = inflater.inflate(R.layout.hot_listview_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hot_icon);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_hot_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_hot_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Hotspot hot = list.get(position);
		// 没有图片的热点不显示图片位置
		if (StringUtils.isEmpty(hot.getSicon()) && StringUtils.isEmpty(hot.getIcon())) {
			holder.ivIcon.setVisibility(View.GONE);
		} else {
			// Visibility has to be restored explicitly, because a recycled row may come from a
			// hotspot whose image slot was hidden.
			holder.ivIcon.setVisibility(View.VISIBLE);
			// Prefers sicon over icon; the outer check already guarantees at least one of them is
			// non-empty, so a URL is always passed here.
			if (!StringUtils.isEmpty(hot.getSicon())) {
				imageLoader.displayImage(hot.getSicon(), holder.ivIcon, options);
			} else {
				imageLoader.displayImage(hot.getIcon(), holder.ivIcon, options);
			}
		}
		// Content and time are rewritten on every bind so a recycled row never keeps the previous
		// hotspot's text.
		holder.tvContent.setText(StringUtils.toString(hot.getContent()));
		holder.tvDate.setText(StringUtils.showTime(hot.getCreatetime()));
		return convertView;
	}

	/**
	 * Replaces the list reference and notifies the view; passing null clears the list.
	 */
	public void updateData(List<Hotspot> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvContent;
		private TextView tvDate;
	}
}
