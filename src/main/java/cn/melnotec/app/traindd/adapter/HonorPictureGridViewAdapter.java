/*
 * Binds a list of Picture items to grid cells, each showing one image and a date taken from
 * createtime. The constructor stores the list and builds one set of display options that every
 * cell reuses. getView recycles cells through a ViewHolder kept in the view tag. updateData swaps
 * the backing list and asks the grid to redraw.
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
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的/TA的荣誉（证书）网格适配器：证书缩略图和获得日期
 */
public class HonorPictureGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Picture> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public HonorPictureGridViewAdapter(Context context, List<Picture> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// The same default drawable covers loading, an empty URI and failure, so a recycled cell
		// shows the placeholder rather than the earlier picture while the new one loads; EXACTLY
		// scales the decoded image to the target view size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes to that list
	 * show up after a redraw; null becomes an empty list so getCount and getView never meet null.
	 */
	private void setList(List<Picture> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Picture>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Picture getItem(int position) {
		return list.get(position);
	}

	/**
	 * Ids are just positions, so they shift whenever the list changes and do not identify a
	 * Picture.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.honor_picture_gridview_item, null);
			holder = new ViewHolder();
			holder.ivHonor = (ImageView) convertView.findViewById(R.id.iv_honor_picture);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_honor_picture_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Picture picture = list.get(position);
		// The small icon URL wins when present; otherwise the full icon URL is loaded, and if that
		// is empty too the options fall back to the default drawable.
		if (!StringUtils.isEmpty(picture.getSicon())) {
			imageLoader.displayImage(picture.getSicon(), holder.ivHonor, options);
		} else {
			imageLoader.displayImage(picture.getIcon(), holder.ivHonor, options);
		}
		// 只显示日期部分，如"2015-06-01 10:20:00"显示为"2015-06-01"
		holder.tvDate.setText(StringUtils.serviceTimeToYearDay(picture.getCreatetime()));
		return convertView;
	}

	public void updateData(List<Picture> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivHonor;
		private TextView tvDate;
	}
}
