/*
 * Binds CommonSelect entries to grid cells that show a round icon, a name taken from getValue and
 * a check mark driven by each entry's isSelect flag. All cells share one ImageLoader and one
 * options object built in the constructor. That options object uses the default drawable while
 * loading, for an empty URL and on failure, and caches images in memory and on disk. updateData
 * replaces the list, with null becoming empty, and redraws. Selection flags are read only in
 * getView, so a change appears only after the adapter is refreshed.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择爱好页的一级分类网格适配器：已选中的分类显示选中标记
 */
public class HobbyGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommonSelect> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public HobbyGridViewAdapter(Context context, List<CommonSelect> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// 分类图标显示为圆形
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	private void setList(List<CommonSelect> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CommonSelect>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommonSelect getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a value taken from the CommonSelect.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hobby_gridview_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hobby_icon);
			holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_hobby_checked);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_hobby_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonSelect category = list.get(position);
		// Requested on every bind, so the loader replaces the icon a recycled cell showed for an
		// earlier position.
		imageLoader.displayImage(category.getImage(), holder.ivIcon, options);
		holder.tvName.setText(category.getValue());
		if (category.isSelect()) {
			holder.ivChecked.setVisibility(View.VISIBLE);
		} else {
			// GONE takes the unselected mark out of the layout entirely instead of keeping its
			// space.
			holder.ivChecked.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<CommonSelect> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private ImageView ivChecked;
		private TextView tvName;
	}
}
