/*
 * Adapter for a list of clubs, where each row shows a round club icon and its name. The isSelect
 * flag passed to the constructor sets the mode for every row: in select mode each row shows a
 * check image driven by the club's isSelect value, otherwise it shows a delete icon whose tap
 * reports the row position to OnDelClubListener. setList turns a null list into an empty one, so
 * the adapter then shows zero rows. ViewHolder fields are filled by xUtils annotation injection.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Club;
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
 * 我的俱乐部Adapter
 */
public class SelectClubListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Club> list;
	private OnDelClubListener onDelClubListener;
	/**
	 * Fixed at construction: true shows selection check marks, false shows delete buttons.
	 */
	private boolean isSelect;

	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public SelectClubListAdapter(Context context, List<Club> list,boolean isSelect) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		this.isSelect=isSelect;

		// usericon_default covers loading, an empty URI and failure, and a RoundedBitmapDisplayer
		// with a 60dp corner radius, converted to pixels, draws the icon rounded.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.usericon_default) // 连接地址为空的图片
				.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true) // 图片加载失败的图片，内存加载
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60)))//圆角矩形
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	/**
	 * A null list becomes an empty ArrayList, so getCount returns 0 and no later call dereferences
	 * null.
	 */
	private void setList(List<Club> list) {
		if (list != null)
			this.list = list;
		else
			this.list = new ArrayList<Club>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Club getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.select_club_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Club club = list.get(position);
		holder.tvClubName.setText(club.getClubName());
		imageLoader.displayImage(club.getClubIcon(), holder.ivClubIcon,
				options);
		// Both icons are set every time, because a recycled row could carry the other mode's
		// visibility.
		if(isSelect){
			holder.ivClubDel.setVisibility(View.GONE);
			holder.ivClubSelect.setVisibility(View.VISIBLE);
			// Only the string "1" counts as selected; any other value, including null, shows the
			// unchecked box, and calling equals on the literal avoids a null dereference.
			if("1".equals(club.getIsSelect())){
				holder.ivClubSelect.setImageResource(R.drawable.check_invite_true);
			}else{
				holder.ivClubSelect.setImageResource(R.drawable.checkbox_false2);
			}
		}else{
			holder.ivClubSelect.setVisibility(View.GONE);
			holder.ivClubDel.setVisibility(View.VISIBLE);
		}
		// Rebound on every bind so that a recycled row reports its current position; the listener
		// is attached in both modes even though the icon is hidden in select mode.
		holder.ivClubDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelClubListener.delClick(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_select_club_icon)
		private ImageView ivClubIcon;
		@ViewInject(R.id.tv_select_club_name)
		private TextView tvClubName;
		@ViewInject(R.id.iv_select_club_del)
		private ImageView ivClubDel;
		@ViewInject(R.id.iv_select_club_isSelect)
		private ImageView ivClubSelect;

		public ViewHolder(View view) {
			ViewUtils.inject(this,view);
		}
	}

	/**
	 * Goes through setList, so passing null clears the list rather than failing.
	 */
	public void updateData(List<Club> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * The callback receives the row position, which indexes the list this adapter currently holds.
	 */
	public void setOnDelRecordListener(OnDelClubListener onDelClubListener) {
		this.onDelClubListener = onDelClubListener;
	}

	public interface OnDelClubListener{
		void delClick(int position);
	}

}
