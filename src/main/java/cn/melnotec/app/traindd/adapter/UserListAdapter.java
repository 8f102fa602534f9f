/*
 * Binds a list of User objects, or any User subtype, to user_listview_item rows showing a
 * round-cornered avatar, nickname and a selection mark. The isSelect flag is fixed at
 * construction. When it is true, every row's mark shows one of three icons chosen by getIsinvited.
 * When it is false, the mark is hidden but still takes up its space. setList only swaps the list,
 * while updateData also notifies the list view.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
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
 * 用户列表适配器
 * 
 */
public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The wildcard type accepts a list of any User subtype. getItem returns elements typed as
	 * User.
	 */
	private List<? extends User> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private boolean isSelect;

	/**
	 * Defaults to no selection marks.
	 */
	public UserListAdapter(Context context, List<? extends User> list) {
		this(context, list, false);
	}

	public UserListAdapter(Context context, List<? extends User> list, boolean isSelect) {
		this.inflater = LayoutInflater.from(context);
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		this.isSelect = isSelect;
		// The avatar placeholder covers loading, an empty URI and failure. The image is stretched
		// to the view's exact size with a 10 dp corner radius converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								10)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * This method is public but does not notify the list view, so a caller that uses it directly
	 * must call notifyDataSetChanged itself; updateData does both steps.
	 */
	public void setList(List<? extends User> list) {
		if (null != list) {
			this.list = list;
		} else {
			// An ArrayList<User> is assignable to List<? extends User>, so null input becomes an
			// empty list and getCount returns 0.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Rows are inflated and their views looked up only when no recycled view is passed in;
			// otherwise the holder is read from the tag.
			convertView = inflater.inflate(R.layout.user_listview_item, null);
			holder = new ViewHolder();
			holder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_list_usericon);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_user_list_nickname);
			holder.ivIsselect = (ImageView) convertView
					.findViewById(R.id.iv_user_list_isSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = list.get(position);
		imageLoader.displayImage(user.getUserIcon(), holder.ivUserIcon, options);
		holder.tvNickname.setText(user.getNickname());
		// In selection mode the mark is always visible. "1" shows the invite-checked icon, "2"
		// shows the checked icon, and any other value, including null, shows the unchecked icon.
		// Each branch sets both visibility and image because rows are reused.
		if (isSelect) {
			if ("1".equals(user.getIsinvited())) {
				holder.ivIsselect.setVisibility(View.VISIBLE);
				holder.ivIsselect
						.setImageResource(R.drawable.check_invite_true);
			} else if ("2".equals(user.getIsinvited())) {
				holder.ivIsselect.setVisibility(View.VISIBLE);
				holder.ivIsselect.setImageResource(R.drawable.checkbox_true2);
			} else {
				holder.ivIsselect.setVisibility(View.VISIBLE);
				holder.ivIsselect.setImageResource(R.drawable.checkbox_false2);
			}
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
			// between the two modes.
			holder.ivIsselect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivUserIcon;
		private TextView tvNickname;
		private ImageView ivIsselect;
	}

	/**
	 * Replaces the list, with null becoming empty, and notifies the list view so it redraws with
	 * the new users.
	 */
	public void updateData(List<? extends User> list) {
		setList(list);
		this.notifyDataSetChanged();
	}
}
