/*
 * Binds CustomDetailSupplement entries to rows with the supplement text, its time and up to four
 * thumbnails, and opens a full-screen picture viewer when a thumbnail is tapped. getView fills the
 * four fixed slots in each row's ViewHolder and loads thumbnails through the shared ImageLoader,
 * preferring the small URL. For each filled slot it attaches a click listener that captures the
 * current picture list and the slot index. showPictures packs those two values into a Bundle and
 * starts PictureManagerActivity with the Context given to the constructor. updateData replaces the
 * list, with null becoming empty, and redraws.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.CustomDetailSupplement;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定制补充内容列表适配器：补充内容、补充时间和最多四张配图，点击配图查看大图
 */
public class CustomSupplementAdapter extends BaseAdapter {

	/**
	 * Used to start the viewer activity and, when it is an Activity, to apply the slide
	 * transition.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<CustomDetailSupplement> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public CustomSupplementAdapter(Context context, List<CustomDetailSupplement> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	private void setList(List<CustomDetailSupplement> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CustomDetailSupplement>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CustomDetailSupplement getItem(int position) {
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
			convertView = inflater.inflate(R.layout.custom_supplement_list_item, null);
			holder = new ViewHolder();
			holder.tvSupplement = (TextView) convertView.findViewById(R.id.tv_supplement);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_supplement_date);
			holder.llPictures = (LinearLayout) convertView.findViewById(R.id.ll_supplement_pictures);
			holder.ivPictures = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.iv_supplement_icon1),
					(ImageView) convertView.findViewById(R.id.iv_supplement_icon2),
					(ImageView) convertView.findViewById(R.id.iv_supplement_icon3),
					(ImageView) convertView.findViewById(R.id.iv_supplement_icon4) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomDetailSupplement supplement = list.get(position);
		holder.tvSupplement.setText(StringUtils.toString(supplement.getSupplement()));
		holder.tvDate.setText(StringUtils.showTime(supplement.getSupplementTime()));
		// 配图最多四张，未用到的位置隐藏但保留位置；没有配图时整行隐藏
		final List<Picture> pictures = supplement.getLists();
		if (pictures != null && pictures.size() > 0) {
			holder.llPictures.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.ivPictures.length; i++) {
				if (i < pictures.size()) {
					// Copying the index into a final local gives each listener its own slot
					// number, so tapping slot 2 opens the viewer at position 2.
					final int index = i;
					holder.ivPictures[i].setVisibility(View.VISIBLE);
					String url = pictures.get(i).getSicon();
					if (StringUtils.isEmpty(url)) {
						url = pictures.get(i).getIcon();
					}
					imageLoader.displayImage(url, holder.ivPictures[i], options);
					// 每次绑定都重设监听，复用的行打开的是当前补充的图片
					holder.ivPictures[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPictures(pictures, index);
						}
					});
				} else {
					holder.ivPictures[i].setVisibility(View.INVISIBLE);
					// Clearing the listener stops a hidden slot from still opening the pictures of
					// the supplement this row showed before.
					holder.ivPictures[i].setOnClickListener(null);
				}
			}
		} else {
			holder.llPictures.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 打开大图浏览，从第position张开始
	 */
	private void showPictures(List<Picture> pictures, int position) {
		Bundle initValues = new Bundle();
		// The cast needs the runtime list to implement Serializable, as ArrayList does; any other
		// list would throw ClassCastException here.
		initValues.putSerializable("pictureLists", (Serializable) pictures);
		initValues.putInt("position", position);
		Intent intent = new Intent(context, PictureManagerActivity.class);
		// The extras are nested: the Bundle goes under "initValues" and holds "pictureLists" and
		// "position". Renaming any of these keys changes what the started activity receives.
		intent.putExtra("initValues", initValues);
		context.startActivity(intent);
		// overridePendingTransition is an Activity method, so the slide animation is applied only
		// when the stored context is an Activity.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void updateData(List<CustomDetailSupplement> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tvSupplement;
		private TextView tvDate;
		private LinearLayout llPictures;
		private ImageView[] ivPictures;
	}
}
