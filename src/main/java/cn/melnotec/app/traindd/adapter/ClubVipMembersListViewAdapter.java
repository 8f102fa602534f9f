/*
 * Binds a list of Vip entries to rows that each show the entry's name and up to four member
 * avatars, loaded through the shared ImageLoader. The constructor and updateData both pass the
 * incoming list through setList, which swaps null for an empty list, so getCount, getItem and
 * getView never see null. getView reuses recycled rows through a ViewHolder whose fields are
 * filled by xUtils annotation injection, then sets the visibility of every avatar slot on each
 * call. All avatar loads use one DisplayImageOptions, built once per adapter.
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
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP用户列表
 */
public class ClubVipMembersListViewAdapter extends BaseAdapter {
	private List<Vip> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public ClubVipMembersListViewAdapter(Context context, List<Vip> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// Every avatar shows usericon_default2 while loading, for an empty URI and on failure, is
		// cached in memory and on disk, and is drawn with rounded corners whose radius comes from
		// DensityUtil.dip2px(context, 60).
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60.0F)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Keeps the caller's list by reference instead of copying it, so later changes to that list
	 * appear after notifyDataSetChanged; null becomes an empty list, so getCount returns 0.
	 */
	private void setList(List<Vip> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Vip>();
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Vip getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id does not follow an entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.club_vip_member_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Vip vip = list.get(position);
		holder.tvName.setText(vip.getName());
		List<User> users = vip.getUsers();
		// Every branch sets all four slots explicitly because a recycled row keeps the state of
		// the row it last showed. For example, a row reused from a 4-member entry for a 2-member
		// entry must hide slots 3 and 4. INVISIBLE keeps the slots' space, so the layout does not
		// shift.
		if (users != null && users.size() > 0) {
			// With five or more members, only the first four avatars are shown.
			if (users.size() >= 4) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				holder.ivIcon4.setVisibility(View.VISIBLE);
				imageLoader.displayImage(users.get(0).getUserIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(users.get(1).getUserIcon(),
						holder.ivIcon2, options);
				imageLoader.displayImage(users.get(2).getUserIcon(),
						holder.ivIcon3, options);
				imageLoader.displayImage(users.get(3).getUserIcon(),
						holder.ivIcon4, options);
			} else if (users.size() == 3) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.VISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(users.get(0).getUserIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(users.get(1).getUserIcon(),
						holder.ivIcon2, options);
				imageLoader.displayImage(users.get(2).getUserIcon(),
						holder.ivIcon3, options);
			} else if (users.size() == 2) {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.VISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(users.get(0).getUserIcon(),
						holder.ivIcon1, options);
				imageLoader.displayImage(users.get(1).getUserIcon(),
						holder.ivIcon2, options);
			} else {
				holder.ivIcon1.setVisibility(View.VISIBLE);
				holder.ivIcon2.setVisibility(View.INVISIBLE);
				holder.ivIcon3.setVisibility(View.INVISIBLE);
				holder.ivIcon4.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(users.get(0).getUserIcon(),
						holder.ivIcon1, options);
			}
		} else {
			// Null or empty member lists hide all four slots.
			holder.ivIcon1.setVisibility(View.INVISIBLE);
			holder.ivIcon2.setVisibility(View.INVISIBLE);
			holder.ivIcon3.setVisibility(View.INVISIBLE);
			holder.ivIcon4.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_vip_member_icon1)
		private ImageView ivIcon1;

		@ViewInject(R.id.iv_vip_member_icon2)
		private ImageView ivIcon2;

		@ViewInject(R.id.iv_vip_member_icon3)
		private ImageView ivIcon3;

		@ViewInject(R.id.iv_vip_member_icon4)
		private ImageView ivIcon4;

		@ViewInject(R.id.tv_vip_member_item_name)
		private TextView tvName;

		private ViewHolder(View view) {
			// xUtils fills the @ViewInject fields from view by their ids, so the item layout must
			// contain all five ids.
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * 更新用户列表
	 * 
	 * @param list
	 */
	public void updateData(List<Vip> list) {
		setList(list);
		// Replacing the list alone does not redraw; notifyDataSetChanged makes the ListView call
		// getView again with the new data.
		notifyDataSetChanged();
	}
}
