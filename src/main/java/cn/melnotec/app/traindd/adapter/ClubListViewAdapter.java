/*
 * Lists Club entries with a rounded icon, message count, name, description and member count. The
 * isTop flag is fixed at construction and picks one of two modes for every row. With it, a pin
 * icon shows unless the club's istop is "0". Without it, the pin is removed and the identity code
 * chooses between a creator badge, a member badge or neither. A null list becomes an empty one at
 * construction and in updateData, and updateData triggers a redraw.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ClubListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<Club> list;
	private ImageLoader imageLoader;	
	DisplayImageOptions options ;
	private Context context;
	private boolean isTop=false;
	
	/**
	 * @param isTop 是否支持置顶
	 */
	public ClubListViewAdapter(Context context, List<Club> list,boolean isTop) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		
		// The avatar placeholder usericon_default2 covers loading, an empty URI and a failure.
		// Corners are rounded with a 65dp radius converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)			//设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.usericon_default2)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.usericon_default2)			//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)													//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)													//设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65)))	//设置成圆角图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)		//总体布局绿是ImageView的大小
				.build();	 											
		this.context=context;
		// Fixed for the adapter's lifetime, so every row uses the same branch of getView.
		this.isTop=isTop;
	}
	
	private void setList(List<Club> list) {
		if(null != list)
		{
			this.list = list;
		}
		else
		{
			this.list = new ArrayList<Club>();
		}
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
		// The id is the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row looks up all child views once and stores them in a ViewHolder tag. A recycled
		// row reuses that holder.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.club_listview_item, null);
			holder = new ViewHolder();
			holder.ivIcon=(ImageView) convertView.findViewById(R.id.iv_usericon);
			holder.ivAdd=(ImageView) convertView.findViewById(R.id.iv_myclub_add);
			holder.ivCreate=(ImageView) convertView.findViewById(R.id.iv_myclub_create);
			holder.ivIsTop=(ImageView) convertView.findViewById(R.id.iv_club_top);//置顶
			holder.tvMsgNum=(TextView) convertView.findViewById(R.id.tv_club_message);
			holder.tvClubName=(TextView) convertView.findViewById(R.id.tv_club_name);
			holder.tvDescript=(TextView) convertView.findViewById(R.id.tv_club_description);
			holder.tvMemberNum=(TextView) convertView.findViewById(R.id.tv_club_participant);
			holder.tvCategory=(TextView) convertView.findViewById(R.id.tv_club_category_name);
			holder.tvRank=(TextView) convertView.findViewById(R.id.tv_club_rank);
			holder.ivVip=(ImageView) convertView.findViewById(R.id.iv_club_vip);
			holder.ivStore=(ImageView) convertView.findViewById(R.id.iv_club_dian);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		Club club=list.get(position);
		// displayImage runs on every bind, so a recycled row's image is always replaced by this
		// club's icon or the placeholder.
		imageLoader.displayImage(club.getClubIcon(), holder.ivIcon,options);
		holder.tvMsgNum.setText(club.getMsgNum());
		holder.tvClubName.setText(club.getClubName());
		holder.tvDescript.setText(club.getDescript());
		holder.tvMemberNum.setText(club.getMemberNum());//设置成员数
		// In pin mode ivAdd and ivCreate are never changed, so they keep whatever visibility the
		// layout inflated them with.
		if(isTop)
		{
			// "0" uses INVISIBLE, which keeps the pin's space so rows stay aligned. Any other
			// value, including null, shows the pin.
			if("0".equals(club.getIstop()))
			{
				//隐藏置顶图标
				holder.ivIsTop.setVisibility(View.INVISIBLE);
			}else
			{
				//显示置顶图标
				holder.ivIsTop.setVisibility(View.VISIBLE);
			}
		}else
		{
			//隐藏置顶图标
			holder.ivIsTop.setVisibility(View.GONE);
			// "1" shows only the creator badge, "2" or "3" shows only the member badge, and
			// anything else, including null, hides both. Each branch sets both views because rows
			// are recycled.
			if("1".equals(club.getIdentitys()))
			{
				//创建人
				holder.ivCreate.setVisibility(View.VISIBLE);
				holder.ivAdd.setVisibility(View.GONE);
			}else if("2".equals(club.getIdentitys()) || "3".equals(club.getIdentitys()))
			{
				//管理员,普通成员
				holder.ivCreate.setVisibility(View.GONE);
				holder.ivAdd.setVisibility(View.VISIBLE);
			}else
			{
				//未登陆之前
				holder.ivCreate.setVisibility(View.GONE);
				holder.ivAdd.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Replaces the list under the same null rule and asks the attached list to redraw.
	 */
	public void updateData(List<Club> list)
	{
		setList(list);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		private ImageView ivIcon,ivAdd,ivCreate,ivIsTop,ivVip,ivStore;//自己建的部落，ivVip是否是VIP
		private TextView tvMsgNum,tvClubName,tvDescript,tvMemberNum,tvCategory,tvRank;
	}
}
