/*
 * Shows followed users in a list. Each row gets a rounded avatar, loaded through the shared
 * ImageLoader, and the nickname. A marker drawable appears to the right of the name when the
 * user's status is "0". Row views are looked up once with findViewById and kept in a ViewHolder on
 * the row tag. The display options and the marker drawable are built once in the constructor and
 * shared by all rows, and updateData swaps the list and triggers a rebind.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:关注人列表数据
 */

public class AttentionListViewAdapter extends BaseAdapter {

	private Context context;
	private List<User> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private Drawable stop;

	public AttentionListViewAdapter(Context context, List<User> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// The corner radius is 10 dp converted to pixels for the device density. EXACTLY_STRETCHED
		// scales the bitmap to the size of the target view.
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.usericon_default)//
				.showImageForEmptyUri(R.drawable.usericon_default)//
				.showImageOnFail(R.drawable.usericon_default)//
				.cacheInMemory(true).cacheOnDisk(true)//
				.considerExifParams(true)//
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								10.0F)))//
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //
				.build();
		// Loaded once and reused as the same Drawable instance in every row that shows the marker.
		stop = context.getResources().getDrawable(R.drawable.user_stop);
	}

	/**
	 * A null list is replaced by an empty one, so the adapter reports 0 rows.
	 */
	private void setList(List<User> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<User>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public User getItem(int position) {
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
			// Passing null as the parent means the root layout parameters of the row layout are
			// not resolved against the ListView.
			convertView = inflater.inflate(
					R.layout.activity_attention_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_attention_icon);
			holder.tvNickName = (TextView) convertView
					.findViewById(R.id.tv_attention_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = list.get(position);
		imageLoader.displayImage(user.getUserIcon(), holder.ivIcon, options);
		holder.tvNickName.setText(user.getNickname());
		// Both branches set the right-hand drawable, so a recycled row does not keep the marker
		// from a previous user.
		if ("0".equals(user.getStatus())) {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(null,
					null, stop, null);
		} else {
			holder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}
		return convertView;
	}

	public void updateData(List<User> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * A plain holder, filled by findViewById only when a row is first inflated.
	 */
	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvNickName;
	}

}
