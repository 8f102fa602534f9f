/*
 * Shows club members as a grid of avatars with a role badge, a VIP or manager badge, a delete mark
 * and an optional name. The flag passed at construction selects the mode. Flag 0 only displays
 * members. Flags 1 and 3 add cells for adding (isadd 1) and removing (isadd 2) and show delete
 * marks by role. Flag 2 adds only the add cell. Any other flag value behaves like 0. Role and VIP
 * badges are set for every cell first, then the mode branch may override the image, name and
 * badges.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.User;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ClubMembersGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<User> list;
	private ImageLoader imageLoader;	
	DisplayImageOptions options ;
	private boolean isShowName=true;//是否显示人员名字
	/**
	 * Read only in getView to pick the branch; it is not changed after construction.
	 */
	private int flag=0;//flag=0:显示部落成员不显示编辑框,flag=1:显示部落成员可以删除部落成员,flag==2:设置管理员,flag==3:创始人管理管理员
	private String ucode;
	
	public ClubMembersGridViewAdapter(Context context, List<User> list,int flag,boolean isShowName) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.flag=flag;
		this.isShowName=isShowName;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)			//设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.usericon_default2)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.usericon_default2)			//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)													//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)													//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  										//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 55)))	//设置成圆角图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)		//总体布局绿是ImageView的大小
				.build();	 											
		// The current user's code, read once from StatusRecordBiz during construction.
		ucode=new StatusRecordBiz(context).getUcode();
	}
	
	private void setList(List<User> list) {
		if(null != list)
		{
			this.list = list;
		}
		else
		{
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
		// A new cell looks up its five child views once and caches them in a ViewHolder tag. A
		// recycled cell reuses that holder.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.club_member_gridview_item, null);
			holder = new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.iv_team_details_item_icon);
			holder.role=(ImageView) convertView.findViewById(R.id.iv_team_details_item_role);
			holder.name=(TextView) convertView.findViewById(R.id.tv_iv_team_details_item_name);
			holder.del=(ImageView) convertView.findViewById(R.id.iv_team_del);
			holder.vip=(ImageView) convertView.findViewById(R.id.iv_team_vip);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		User user=list.get(position);
		// Sets the VIP badge first. In flag 1 and 3 member cells, the manager-setting badge or the
		// same VIP test below can replace it.
		if("1".equals(user.getIsVip())){
			holder.vip.setVisibility(View.VISIBLE);
		}else{
			holder.vip.setVisibility(View.GONE);
		}
		// Name visibility is reset from isShowName on every bind, which undoes the INVISIBLE set
		// on add and delete cells when a view is recycled.
		if(isShowName)
		{
			holder.name.setVisibility(View.VISIBLE);
		}else
		{
			holder.name.setVisibility(View.GONE);
		}
		// Role 1 shows the club_admin drawable, role 3 shows club_manager, and role 2 or any other
		// value hides the badge.
		if(1==user.getRole()){
			//可见
			holder.role.setVisibility(View.VISIBLE);
			holder.role.setImageResource(R.drawable.club_admin);
		}else if(2==user.getRole()){
			holder.role.setVisibility(View.GONE);
			//不可见
		}else if(3==user.getRole()){
			holder.role.setVisibility(View.VISIBLE);
			holder.role.setImageResource(R.drawable.club_manager);
			//可见
		}else{
			holder.role.setVisibility(View.GONE);
		}
		/***********************************************************************************************
		 * flag=0：显示部落成员,不可进行编辑。flag=1: 显示部落成员可以删除部落成员。flag=2：设置管理员。flag=3：创始人列表--与管理员列表差不多
		 ************************************************************************************************/
		if(flag==0)
		{
			imageLoader.displayImage(user.getUserIcon(), holder.image,options);
			holder.name.setText(StringUtils.dealDetailString(holder.name,user.getNickname(),150));
		}else if(flag==1 || flag==3)
		{
			// The delete mark is cleared first, so add and delete cells and non-deletable members
			// never show it.
			holder.del.setVisibility(View.GONE);
			if(1==user.getIsadd())
			{
				//添加按钮
				holder.name.setVisibility(View.INVISIBLE);
				// The pending avatar load for this recycled ImageView is cancelled before the
				// fixed icon is set, so a late download cannot overwrite the add or remove icon.
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.club_add);
			}else if(2==user.getIsadd())
			{
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.club_del);
				holder.name.setVisibility(View.INVISIBLE);
			}else 
			{
				imageLoader.displayImage(user.getUserIcon(), holder.image,options);
				holder.name.setText(StringUtils.dealDetailString(holder.name,user.getNickname(),150));
				// A delete mark appears only when isIsdel is true and the role passes the mode's
				// test. Flag 1 allows roles 2, 3 and 0. Flag 3 allows only 2 and 0. Role 1 never
				// gets the mark. Example: a role 3 member shows the mark under flag 1 but not
				// under flag 3.
				if(user.isIsdel())
				{
					//是否是创建者，是否是管理员，普通成员
					if(flag==1)
					{
						if(user.getRole()==2 || user.getRole()==3 || user.getRole()==0){
							holder.del.setVisibility(View.VISIBLE);
						}else{
							holder.del.setVisibility(View.GONE);
						}
					}else if(flag==3){//flag==3创始人才可以删除管理员
						if(user.getRole()==2 || user.getRole()==0){
							holder.del.setVisibility(View.VISIBLE);
						}else{
							holder.del.setVisibility(View.GONE);
						}
					}else{
						holder.del.setVisibility(View.GONE);
					}
				}else
				{
					holder.del.setVisibility(View.GONE);
				}
				// In manager-setting mode the vip view becomes a toggle icon. Role 3 gets the
				// pressed image, role 1 gets none, and roles 2 and others get the normal image.
				// This overrides the VIP badge set earlier.
				if(user.isSettingMnager()){
					if(user.getRole()==2){//普通部落成员
						holder.vip.setVisibility(View.VISIBLE);
						holder.vip.setImageResource(R.drawable.club_add_manager_normal);
					}else if(user.getRole()==3){//管理员
						holder.vip.setVisibility(View.VISIBLE);
						holder.vip.setImageResource(R.drawable.club_add_manager_press);
					}else if(user.getRole()==1){//创建者
						holder.vip.setVisibility(View.GONE);
					}else{
						holder.vip.setVisibility(View.VISIBLE);
						holder.vip.setImageResource(R.drawable.club_add_manager_normal);
					}
				}else if("1".equals(user.getIsVip())){//判断是否是VIP
					holder.vip.setVisibility(View.VISIBLE);
					holder.vip.setImageResource(R.drawable.club_member_vip_icon);
				}else{
					holder.vip.setVisibility(View.GONE);
				}
			}
		}else if(flag==2)//设置管理员
		{
			// Flag 2 offers only the add cell. Every other user cell shows the avatar and nickname
			// with no delete mark handling.
			if(1==user.getIsadd())
			{
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.club_add);
				holder.name.setVisibility(View.INVISIBLE);
			}else 
			{
				imageLoader.displayImage(user.getUserIcon(), holder.image,options);
				holder.name.setText(StringUtils.dealDetailString(holder.name,user.getNickname(),150));
			}
		}else
		{
			// Any flag outside 0 to 3 renders like flag 0.
			imageLoader.displayImage(user.getUserIcon(), holder.image,options);
			holder.name.setText(StringUtils.dealDetailString(holder.name,user.getNickname(),150));
		}
		return convertView;
	}

	/**
	 * Replaces the list, turning null into an empty list, and asks the attached grid to redraw.
	 */
	public void updateData(List<User> list)
	{
		setList(list);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		private ImageView image,role,del,vip;
		private TextView name; 
	} 
}
