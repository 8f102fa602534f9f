/*
 * Lists Guest entries as rows of avatar, name and content text. The constructor and updateData
 * pass data through setList, which maps null to an empty list, and updateData then triggers a
 * redraw. getView looks up the three child views with findViewById once per inflated row and
 * caches them in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. Avatars
 * load asynchronously through the shared ImageLoader with one options set built in the
 * constructor.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Guest;
import cn.melnotec.app.traindd.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GuestListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Guest> list;

	private Context context;

	/**
	 * Avatar options: usericon_default for loading, an empty URI and failure; cached in memory and
	 * on disk; EXACTLY_STRETCHED scales the bitmap to fill the view.
	 */
	DisplayImageOptions options;
	/**
	 * 获得网络图片
	 */
	private ImageLoader imageLoader;

	public GuestListViewAdapter(Context context, List<Guest> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Keeps the caller's list by reference, so changes to it show after notifyDataSetChanged.
	 */
	private void setList(List<Guest> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Guest>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Guest getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflating with a null parent means the root's layout_ attributes in
		// activity_guest_list_item are not applied from a parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_guest_list_item,
					null);
			holder = new ViewHolder();
			holder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_guest_icon);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_guest_content);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_guest_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Guest g = list.get(position);

		// The image loads asynchronously; the loader tracks the target ImageView, so a later call
		// for the same recycled view supersedes the earlier one.
		imageLoader.displayImage(g.getIcon(), holder.ivUserIcon, options);
		holder.tvName.setText(g.getName());
		holder.tvContent.setText(g.getContent());

		return convertView;
	}

	public void updateData(List<Guest> list) {
		this.setList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * A plain holder filled by findViewById when a row is first inflated, then reused through the
	 * view's tag.
	 */
	private class ViewHolder {
		private ImageView ivUserIcon;
		private TextView tvName;
		private TextView tvContent;
	}
}
