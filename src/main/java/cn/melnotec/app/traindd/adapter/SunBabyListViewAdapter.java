/*
 * Feeds a ListView with one row per Topic, showing three counters and up to three picture
 * thumbnails. The list lives in one field that setList replaces, both at construction and from
 * updateData, which also tells the ListView to redraw. getView reuses recycled rows through a
 * ViewHolder stored in the row's tag. It loads thumbnails asynchronously through the shared
 * ImageLoader singleton, using the options built once in the constructor.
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
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 太阳宝宝帖子
 * 
 * 
 */
public class SunBabyListViewAdapter extends BaseAdapter {
	/**
	 * Never null after construction, because setList swaps a null input for an empty list, so
	 * getCount returns 0 instead of throwing.
	 */
	private List<Topic> list;
	private Context context;
	private LayoutInflater inflater;
	DisplayImageOptions options, options1;
	private ImageLoader imageLoader;

	public SunBabyListViewAdapter(Context context, List<Topic> list) {
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.context = context;
		// getInstance returns the process-wide loader, so its memory and disk caches are shared
		// with every other user of the singleton.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

	}

	/**
	 * Keeps the caller's list by reference, so later changes to that list show up once
	 * notifyDataSetChanged runs; a null input becomes a fresh empty list.
	 */
	private void setList(List<Topic> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Topic>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Topic getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// No recycled row is available, so inflate one and keep its holder in the tag; later
		// rebinds of this view then skip the id lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_sun_baby_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch below sets all three thumbnail visibilities, because a recycled row may
		// still show pictures from the topic it was bound to before.
		Topic item = list.get(position);
		holder.commentNumTV.setText(item.getAgreeNum());
		holder.browseNumTV.setText(item.getBrowseNum());
		holder.cummentNumTV.setText(item.getCommentNum());
		List<Picture> lists = item.getLists();
		if (lists != null) {
			// With more than three pictures only the first three are shown; for example, five
			// pictures fill the icons with items 0, 1 and 2 and drop items 3 and 4.
			if (lists.size() > 3) {
				List<Picture> picture = new ArrayList<Picture>();
				picture = lists.subList(0, 3);
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(picture.get(0).getIcon(), holder.ivIcon1, options);
				imageLoader.displayImage(picture.get(1).getIcon(), holder.ivIcon2, options);
				imageLoader.displayImage(picture.get(2).getIcon(), holder.ivIcon3, options);
			} else if (lists.size() == 3) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options);
				imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options);
			} else if (lists.size() == 2) {
				// Unused slots become INVISIBLE rather than GONE, so they keep their space and the
				// row layout does not shift between topics.
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
				imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options);
			} else if (lists.size() == 1) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.INVISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options);
			} else {
				holder.ivIcon1.setVisibility(View.INVISIBLE);
				holder.ivIcon2.setVisibility(View.INVISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
			}
		} else {
			// A topic with no picture list renders the same as one with an empty list.
			holder.ivIcon1.setVisibility(View.INVISIBLE);
			holder.ivIcon2.setVisibility(View.INVISIBLE);
			holder.ivIcon3.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 */
	public void updateData(List<Topic> list) {
		// The list is replaced before notifyDataSetChanged, so the ListView re-asks getCount and
		// getView against the new data.
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_icon1)
		private ImageView ivIcon1;
		@ViewInject(R.id.iv_icon2)
		private ImageView ivIcon2;
		@ViewInject(R.id.iv_icon3)
		private ImageView ivIcon3;
		@ViewInject(R.id.commentNumTV)
		private TextView commentNumTV;
		@ViewInject(R.id.cummentNumTV)
		private TextView cummentNumTV;
		@ViewInject(R.id.browseNumTV)
		private TextView browseNumTV;

		private ViewHolder(View view) {
			// xUtils fills each @ViewInject field by finding its id inside the inflated row.
			ViewUtils.inject(this, view);
		}
	}
}
