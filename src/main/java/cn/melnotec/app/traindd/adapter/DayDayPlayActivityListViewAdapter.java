/*
 * Binds DayPlayPaper entries to simple rows that show an icon, a title and a participant count.
 * Icons load asynchronously through the shared ImageLoader with one set of options that falls back
 * to a default course image. Rows are recycled through a ViewHolder kept in each view's tag, and
 * updateData replaces the list and tells the list view to rebind.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.DayPlayPaper;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DayDayPlayActivityListViewAdapter extends BaseAdapter {
	private List<DayPlayPaper> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Built once in the constructor: in-memory and on-disk caching, EXIF orientation respected,
	 * and the same placeholder for loading, an empty URI and failure.
	 */
	DisplayImageOptions options;

	public DayDayPlayActivityListViewAdapter(Context context,
			List<DayPlayPaper> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Turns a null argument into an empty list so getCount returns 0 instead of failing; a
	 * non-null list is kept by reference.
	 */
	private void setList(List<DayPlayPaper> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<DayPlayPaper>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DayPlayPaper getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and injection happen only for a new row; a recycled row reads its holder from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dayplay_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DayPlayPaper dayPlayPaper = list.get(position);
		// Starts an asynchronous load; a recycled row shows the placeholder until the new icon
		// arrives.
		imageLoader.displayImage(dayPlayPaper.getIcon(), holder.ivIcon, options);
		holder.tvTitle.setText(dayPlayPaper.getTitle());
		// An empty count still prints a number: "" gives "(0人打榜)", while "12" gives "(12人打榜)".
		if (StringUtils.isEmpty(dayPlayPaper.getDbnum())) {
			holder.tvAnswer.setText("(0人打榜)");
		} else {
			holder.tvAnswer.setText("(" + dayPlayPaper.getDbnum() + "人打榜)");
		}

		return convertView;
	}

	/**
	 * Swaps the backing list, then notifies observers so the visible rows are rebound.
	 */
	public void updateData(List<DayPlayPaper> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Its fields are filled by ViewUtils.inject from the ids in their annotations.
	 */
	private class ViewHolder {

		@ViewInject(R.id.tv_dayplay_title)
		private TextView tvTitle;

		@ViewInject(R.id.iv_dayplay_icon)
		private ImageView ivIcon;

		@ViewInject(R.id.tv_dayplay_answer)
		private TextView tvAnswer;

		private ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}
	}

}
