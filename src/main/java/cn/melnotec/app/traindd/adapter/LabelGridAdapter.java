package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 效果标签网格适配器：每格是标签图标和名称
 */
public class LabelGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseLabel> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public LabelGridAdapter(Context context, List<CourseLabel> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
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

	private void setList(List<CourseLabel> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CourseLabel>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CourseLabel getItem(int position) {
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
			convertView = inflater.inflate(R.layout.label_grid_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_label_grid_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_label_grid_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseLabel label = list.get(position);
		imageLoader.displayImage(label.getIcon(), holder.ivIcon, options);
		holder.tvName.setText(label.getName());
		return convertView;
	}

	public void updateData(List<CourseLabel> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
	}
}
