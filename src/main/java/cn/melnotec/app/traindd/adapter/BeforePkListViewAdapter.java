/*
 * Lists PkContent entries with an icon, title and end date, reusing row views through a ViewHolder
 * stored in each row's tag. The list is held by reference and replaced through updateData, which
 * rebinds the visible rows. Images go through the shared ImageLoader with a course placeholder and
 * with memory and disk caching.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.PkContent;
import cn.melnotec.app.traindd.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:PK之前列表数据
 */

public class BeforePkListViewAdapter extends BaseAdapter {

	private Context context;
	private List<PkContent> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public BeforePkListViewAdapter(Context context, List<PkContent> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is used for loading, an empty URI and failure. A reused row
		// therefore shows the placeholder while its own image loads.
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.course_default)//
				.showImageForEmptyUri(R.drawable.course_default)//
				.showImageOnFail(R.drawable.course_default)//
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //
				.build();
	}

	/**
	 * Null input yields an empty list, so getCount returns 0.
	 */
	private void setList(List<PkContent> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<PkContent>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PkContent getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it is not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found only when a row is first inflated; later binds read them from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_beforepk_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_pk_icon);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_pk_title);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_pk_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PkContent pk = list.get(position);
		// Called on every bind, so a recycled row's icon is switched to this entry's image.
		imageLoader.displayImage(pk.getPkIcon(), holder.ivIcon, options);
		holder.tvTitle.setText(pk.getPkTitle());
		// The end date string is shown as given, without formatting.
		holder.tvDate.setText(pk.getPkEndDate());
		return convertView;
	}

	public void updateData(List<PkContent> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTitle;
		private TextView tvDate;
	}

}
