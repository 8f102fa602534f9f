/*
 * Feeds a list view with rows built from Dynamic entries: each row shows a fixed message, and one
 * object type also shows an icon loaded through Universal Image Loader. The constructor and
 * updateData both pass the incoming list through setList, so a null list becomes an empty one and
 * getCount never sees null. updateData then asks the list view to redraw. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, whose fields xUtils injects from the row
 * layout.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Dynamic;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Dynamic> list;
	/**
	 * Built once and shared by every row: course_default stands in while loading, for an empty URI
	 * and on failure, and loaded bitmaps are cached in memory and on disk.
	 */
	DisplayImageOptions options;
	private ImageLoader imageLoader;

	public DynamicListAdapter(Context context, List<Dynamic> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear once
	 * notifyDataSetChanged runs.
	 */
	private void setList(List<Dynamic> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Dynamic>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Dynamic getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not follow an entry when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_dynamic_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Dynamic dy = list.get(position);
		// Object type "2" gets the album text and a visible icon from getClubSicon. Any other
		// value, including null, gets the PK text built from getPkName and hides the icon. Calling
		// equals on the literal keeps a null type from throwing.
		if ("2".equals(dy.getObjtype())) {
			holder.tvContent.setText("群相册更新了照片,快去看看吧，点击可看大图哟.");
			holder.ivIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(dy.getClubSicon(), holder.ivIcon, options);
		} else {
			holder.tvContent.setText("提升团发布了“ " + dy.getPkName()
					+ " ”PK,快去看看吧,发表您的观点、投票");
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's state.
			holder.ivIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void updateData(List<Dynamic> list) {
		this.setList(list);
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_dynamic_title)
		private TextView tvContent;

		@ViewInject(R.id.tv_dynamic_icon)
		private ImageView ivIcon;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
