/*
 * Binds a list of PeerAndReceive records to a ListView row layout. Each row shows an avatar, a
 * nickname, contact text, a time, an optional message and up to eight picture thumbnails in two
 * rows. The constructor and updateData both go through setList, so the adapter never holds a null
 * list. updateData and setIsSetting call notifyDataSetChanged so that getView runs again with the
 * new state. On every bind, getView reads the isCreate and isSetting flags and the StatusRecordBiz
 * user code to decide what is visible. Thumbnail taps open PictureManagerActivity with the row's
 * picture list and an index, while avatar and nickname taps go to the ItemClickListener if one is
 * set.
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

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entiy.PeerAndReceive;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.picturemanager.PictureManagerActivity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：同乘列表适配器
 */
public class PeerListViewAdapter extends BaseAdapter {

	
	/** 数据结合 **/
	private List<PeerAndReceive> list;

	/** 布局填充器 **/
	private LayoutInflater inflater;
	
	/** 上下文 **/
	private Context context;
	
	/** 是否为创建者 **/
	private boolean isCreate;
	
	/** 是否为编辑模式 **/
	private boolean isSetting;
	
	/** 用户状态数据记录业务对象 **/
	protected StatusRecordBiz biz;
	
    /** ImageLoader **/
    private ImageLoader imageLoader;
	
    /** 用户头像 **/
    private DisplayImageOptions options;
    
    /** 图片列表 **/
    private DisplayImageOptions options1;

    /** 列表条目点击监听 **/
    private ItemClickListener itemClickListener;
    
	/** 构造方法 **/
	public PeerListViewAdapter(Context context, List<PeerAndReceive> list, boolean isCreate, boolean isSetting, StatusRecordBiz biz) {
		// The inflater and context are kept for getView. The context is later cast to Activity in
		// the thumbnail click handlers, so callers must pass an Activity or those taps throw
		// ClassCastException.
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Routed through setList so that a null argument becomes an empty list and getCount
		// returns 0 instead of throwing.
		this.setList(list);
		this.isCreate = isCreate;
		this.isSetting = isSetting;
		this.biz = biz;
		
		/** 初始化 **/
        imageLoader = ImageLoader.getInstance();
		// Avatar options use the same default drawable while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk, stretched to the view size, and drawn
		// rounded with a radius that DensityUtil.dip2px derives from 80.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default2)
		.showImageForEmptyUri(R.drawable.usericon_default2)
		.showImageOnFail(R.drawable.usericon_default2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 80)))
		.build();
		
        // Thumbnail options share the caching and EXIF settings but use their own placeholder and
        // keep the library's default scale type and displayer, so pictures are not rounded.
        this.options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.course_default)
		.showImageForEmptyUri(R.drawable.course_default)
		.showImageOnFail(R.drawable.course_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	
    /** 给数据结合赋值 **/
	private void setList(List<PeerAndReceive> list) {
		// A non-null list is stored by reference, not copied, so changes the caller makes to it
		// appear after the next notifyDataSetChanged.
		if (list != null) {
			this.list = list;
		}else {
			this.list = new ArrayList<PeerAndReceive>();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PeerAndReceive getItem(int position) {
		// Returns the stored entry itself; an index outside 0 to getCount()-1 throws, as List.get
		// does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id points to whatever entry sits at that index
		// after updateData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holder reuse: a new row is inflated and its views are injected once, then the holder is
		// stored as the tag so recycled rows skip the lookups. Because rows are recycled, the
		// conditions below set visibility in both of their branches; dropping one would let a row
		// keep a state left by an earlier entry.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.peer_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each view below is filled from this one entry, read once per bind.
		PeerAndReceive peer = list.get(position);
		
		/** 给用户头像赋值 **/
		imageLoader.displayImage(peer.getIcon(), holder.ivIcon, options);
		
		/** 给用户昵称赋值 **/
		if (StringUtils.isEmpty(peer.getNickName())) {
			// A blank or empty nickname falls back to a fixed display name.
			holder.tvNickname.setText("天天提升网友");
		}else {
			holder.tvNickname.setText(peer.getNickName());
		}

		/** 联系方式只有登录的用户可查看 **/
		if (!StringUtils.isEmpty(biz.getUcode())) {
			
			/** 如果是创建者,开放联系方式,不然只能看自己的 **/
			if (isCreate || biz.getUcode().equals(peer.getUcode())) {
				// The real contact is shown only when the current user code is non-empty and
				// either the adapter is in creator mode or the row's ucode equals the current one.
				// For example, user "a" viewing a row of user "b" with isCreate false sees the
				// mask. With no user code, the mask is always shown.
				holder.tvContact.setText(peer.getContact());//----联系方式
			}else {
				holder.tvContact.setText("******");//----联系方式
			}
		}else {
			holder.tvContact.setText("******");//----联系方式
		}
		
		// In edit mode the pairing label is hidden and a checkbox image reflects whether getIsPeer
		// equals "1". Outside edit mode the label shows only for "1" and the checkbox is hidden.
		// Because the literal is compared against the value, null or any other value counts as not
		// paired.
		if (isSetting) {//编辑模式下
			holder.tvIsPeer.setVisibility(View.GONE);
			
			holder.ivIsSelect.setVisibility(View.VISIBLE);
			if ("1".equals(peer.getIsPeer())) {
				holder.ivIsSelect.setImageResource(R.drawable.checkbox_true);
			}else {
				holder.ivIsSelect.setImageResource(R.drawable.checkbox_false);
			}
			
		}else {//非编辑模式下
			if ("1".equals(peer.getIsPeer())) {
				holder.tvIsPeer.setVisibility(View.VISIBLE);
			}else {
				holder.tvIsPeer.setVisibility(View.GONE);
			}
			
			holder.ivIsSelect.setVisibility(View.GONE);
		}
		
		/** 给开始时间赋值 **/
		holder.tvStarttime.setText(StringUtils.showTime(peer.getDate()));
		
		/** 给描述赋值 **/
		if (StringUtils.isEmpty(peer.getContent())) {//没有分享内容就隐藏掉
			// The message appears with a fixed prefix only when content is non-empty; otherwise
			// the view is removed from the layout with GONE.
			holder.tvDes.setVisibility(View.GONE);
		}else {
			holder.tvDes.setVisibility(View.VISIBLE);
			holder.tvDes.setText("留言:" + peer.getContent());//----描述
		}
		
		// Picture grid: slots 1 to 4 sit in the first row and slots 5 to 8 in the second. A null
		// or empty list hides both rows. Counts of 5 and up show the second row, and counts up to
		// 4 remove it with GONE. Unused slots in a visible row are set INVISIBLE, so they keep
		// their space and the filled slots stay in their grid positions. Example: 6 pictures fill
		// slots 1 to 6 and leave 7 and 8 invisible.
		List<Picture> lists = peer.getLists();
		if (lists != null) {
			if (lists.size() > 0) {
				holder.llCustomIv1.setVisibility(View.VISIBLE);//最下面的状态描述的LinearLayout一行
				
				/** 当有图片时显示最下面的状态描述的LinearLayout一行中的8个imageview,无图片时隐藏 **/
				if (lists.size() >= 8) {
					// Eight or more: all slots are filled from the first eight entries. Later
					// pictures get no thumbnail but are still in the list passed on a tap.
					holder.llCustomIv2.setVisibility(View.VISIBLE);//第二行
					
					holder.ivIcon1.setVisibility(View.VISIBLE);
					holder.ivIcon2.setVisibility(View.VISIBLE);
					holder.ivIcon3.setVisibility(View.VISIBLE);
					holder.ivIcon4.setVisibility(View.VISIBLE);
					holder.ivIcon5.setVisibility(View.VISIBLE);
					holder.ivIcon6.setVisibility(View.VISIBLE);
					holder.ivIcon7.setVisibility(View.VISIBLE);
					holder.ivIcon8.setVisibility(View.VISIBLE);

					imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
					imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
					imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
					imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options1);
					imageLoader.displayImage(lists.get(4).getIcon(), holder.ivIcon5, options1);
					imageLoader.displayImage(lists.get(5).getIcon(), holder.ivIcon6, options1);
					imageLoader.displayImage(lists.get(6).getIcon(), holder.ivIcon7, options1);
					imageLoader.displayImage(lists.get(7).getIcon(), holder.ivIcon8, options1);

				}else {

					// Sizes 7, 6 and 5 differ only in how many second-row slots are filled; the
					// first row is full in each of them.
					if (lists.size() == 7) {

						holder.llCustomIv2.setVisibility(View.VISIBLE);//第二行

						holder.ivIcon1.setVisibility(View.VISIBLE);
						holder.ivIcon2.setVisibility(View.VISIBLE);
						holder.ivIcon3.setVisibility(View.VISIBLE);
						holder.ivIcon4.setVisibility(View.VISIBLE);
						holder.ivIcon5.setVisibility(View.VISIBLE);
						holder.ivIcon6.setVisibility(View.VISIBLE);
						holder.ivIcon7.setVisibility(View.VISIBLE);
						holder.ivIcon8.setVisibility(View.INVISIBLE);

						imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
						imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
						imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
						imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options1);
						imageLoader.displayImage(lists.get(4).getIcon(), holder.ivIcon5, options1);
						imageLoader.displayImage(lists.get(5).getIcon(), holder.ivIcon6, options1);
						imageLoader.displayImage(lists.get(6).getIcon(), holder.ivIcon7, options1);

					}else {

						if (lists.size() == 6) {

							holder.llCustomIv2.setVisibility(View.VISIBLE);//第二行

							holder.ivIcon1.setVisibility(View.VISIBLE);
							holder.ivIcon2.setVisibility(View.VISIBLE);
							holder.ivIcon3.setVisibility(View.VISIBLE);
							holder.ivIcon4.setVisibility(View.VISIBLE);
							holder.ivIcon5.setVisibility(View.VISIBLE);
							holder.ivIcon6.setVisibility(View.VISIBLE);
							holder.ivIcon7.setVisibility(View.INVISIBLE);
							holder.ivIcon8.setVisibility(View.INVISIBLE);

							imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
							imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
							imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
							imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options1);
							imageLoader.displayImage(lists.get(4).getIcon(), holder.ivIcon5, options1);
							imageLoader.displayImage(lists.get(5).getIcon(), holder.ivIcon6, options1);

						}else {

							if (lists.size() == 5) {

								holder.llCustomIv2.setVisibility(View.VISIBLE);//第二行

								holder.ivIcon1.setVisibility(View.VISIBLE);
								holder.ivIcon2.setVisibility(View.VISIBLE);
								holder.ivIcon3.setVisibility(View.VISIBLE);
								holder.ivIcon4.setVisibility(View.VISIBLE);
								holder.ivIcon5.setVisibility(View.VISIBLE);
								holder.ivIcon6.setVisibility(View.INVISIBLE);
								holder.ivIcon7.setVisibility(View.INVISIBLE);
								holder.ivIcon8.setVisibility(View.INVISIBLE);

								imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
								imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
								imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
								imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options1);
								imageLoader.displayImage(lists.get(4).getIcon(), holder.ivIcon5, options1);

							}else {

								if (lists.size() == 4) {
									
									// With the second row gone, slots 5 to 8 are not shown, so
									// they need no reset even when a recycled row had made them
									// visible.
									holder.llCustomIv2.setVisibility(View.GONE);//第二行
									
									holder.ivIcon1.setVisibility(View.VISIBLE);
									holder.ivIcon2.setVisibility(View.VISIBLE);
									holder.ivIcon3.setVisibility(View.VISIBLE);
									holder.ivIcon4.setVisibility(View.VISIBLE);
									
									imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
									imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
									imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
									imageLoader.displayImage(lists.get(3).getIcon(), holder.ivIcon4, options1);
									
								}else {
									
									if (lists.size() == 3) {
										holder.llCustomIv2.setVisibility(View.GONE);//第二行
										
										holder.ivIcon1.setVisibility(View.VISIBLE);
										holder.ivIcon2.setVisibility(View.VISIBLE);
										holder.ivIcon3.setVisibility(View.VISIBLE);
										holder.ivIcon4.setVisibility(View.INVISIBLE);
										
										imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
										imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
										imageLoader.displayImage(lists.get(2).getIcon(), holder.ivIcon3, options1);
										
									}else {
										
										if (lists.size() == 2) {
											holder.llCustomIv2.setVisibility(View.GONE);//第二行
											
											holder.ivIcon1.setVisibility(View.VISIBLE);
											holder.ivIcon2.setVisibility(View.VISIBLE);
											holder.ivIcon3.setVisibility(View.INVISIBLE);
											holder.ivIcon4.setVisibility(View.INVISIBLE);

											imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
											imageLoader.displayImage(lists.get(1).getIcon(), holder.ivIcon2, options1);
											
										}else {
											// Reached only with exactly one picture, since sizes 0
											// and null were handled above and 2 to 8+ by the
											// earlier branches.
											holder.llCustomIv2.setVisibility(View.GONE);//第二行
											
											holder.ivIcon1.setVisibility(View.VISIBLE);
											holder.ivIcon2.setVisibility(View.INVISIBLE);
											holder.ivIcon3.setVisibility(View.INVISIBLE);
											holder.ivIcon4.setVisibility(View.INVISIBLE);
											
											imageLoader.displayImage(lists.get(0).getIcon(), holder.ivIcon1, options1);
										}
									}
								}
							}
						}
					}
				}
			}
			else {
				holder.llCustomIv1.setVisibility(View.GONE);//最下面的状态描述的LinearLayout一行
				holder.llCustomIv2.setVisibility(View.GONE);//第二行
			}
		}else {
			holder.llCustomIv1.setVisibility(View.GONE);//最下面的状态描述的LinearLayout一行
			holder.llCustomIv2.setVisibility(View.GONE);//第二行
		}
		
		// Thumbnail taps call list.get(position) at tap time, not at bind time, so after
		// updateData they use whatever entry now sits at that index. The whole picture list goes
		// into a Bundle under "pictureLists", with the tapped slot's zero-based index under
		// "position", and the Bundle is sent as the "initValues" extra. The Serializable cast
		// requires the list's runtime type to implement Serializable.
		holder.ivIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 0);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				// overridePendingTransition is called right after startActivity so the slide
				// animations apply to this launch.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 0);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		// Slots 2 to 8 repeat the same launch with index 1 to 7, matching the zero-based index of
		// the picture that slot displays.
		holder.ivIcon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 1);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 2);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 3);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 4);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 5);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 6);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		holder.ivIcon8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle initValues=new Bundle();
				initValues.putSerializable("pictureLists", (Serializable)list.get(position).getLists());
				initValues.putInt("position", 7);
				
				Intent intent=new Intent();
				intent.setClass(context, PictureManagerActivity.class);
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
		});
		
		// Avatar and nickname taps only report the row position; when no listener is set they do
		// nothing.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.userIconClick(position);
				}
			}
		});
		
		holder.tvNickname.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.userNicknameClick(position);
				}
			}
		});
		
		return convertView;
	}

	
	/** 更新数据 **/
	public void updateData(List<PeerAndReceive> list) {
		// Reassigns through setList, so null still becomes an empty list, then notifies so the
		// list view rebinds its visible rows.
		setList(list);
		
		/** 更新数据 **/
		notifyDataSetChanged();
	}
	
	/** 设置是否为编辑模式 **/
	public void setIsSetting(boolean isSetting) {
		// Switching mode rebinds the rows, so getView swaps between the checkbox and the pairing
		// label.
		this.isSetting = isSetting;
		
		/** 更新数据 **/
		notifyDataSetChanged();
	}
	
	/** 获取是否为编辑模式 **/
	public boolean getIsSetting() {
		// Lets callers read the current mode, for example to toggle it through setIsSetting.
		return isSetting;
	}

	
	/** 设置监听条目点击事件 **/
	public void setItemClickListener(ItemClickListener itemClickListener) {
		// The click handlers in getView read this field when clicked, so a listener set after rows
		// are bound still receives their clicks. Passing null turns the callbacks off.
		this.itemClickListener = itemClickListener;
	}
	
	
	/** 说明：列表条目事件监听回调 **/
	public interface ItemClickListener{ 
		
		/** 用户头像点击回调 **/
		public void userIconClick(int position);
		
		/** 用户昵称点击回调 **/
		public void userNicknameClick(int position);

	}
	
	/** 说明：列表条目ViewHolder **/
	private class ViewHolder {
		
		/** 用户头像 **/
		@ViewInject(R.id.iv_peer_item_icon)
		private ImageView ivIcon;
		
		/** 用户昵称 **/
		@ViewInject(R.id.tv_peer_item_nickname)
		private TextView tvNickname;
		
		/** 是否结伴 **/
		@ViewInject(R.id.iv_peer_item_isPeer)
		private TextView tvIsPeer;
		
		/** 是否已经选择 **/
		@ViewInject(R.id.iv_peer_item_isSelect)
		private ImageView ivIsSelect;
		
		/** 联系方式 **/
		@ViewInject(R.id.tv_peer_list_contact)
		private TextView tvContact;
		
		/** 开始时间 **/
		@ViewInject(R.id.tv_peer_starttime)
		private TextView tvStarttime;
		
		/** 留言描述 **/
		@ViewInject(R.id.tv_peer_list_des)
		private TextView tvDes;

		/** 最下面的状态描述的LinearLayout一行 **/
		@ViewInject(R.id.ll_custom_peer_iv1)
		private LinearLayout llCustomIv1;
		
		/** 第二行 **/
		@ViewInject(R.id.ll_custom_peer_iv2)
		private LinearLayout llCustomIv2;
		
		/** 第一列1 **/
		@ViewInject(R.id.iv_custom_peer_icon1)
		private ImageView ivIcon1;
		
		/** 第二列2 **/
		@ViewInject(R.id.iv_custom_peer_icon2)
		private ImageView ivIcon2;
		
		/** 第三列 3 **/
		@ViewInject(R.id.iv_custom_peer_icon3)
		private ImageView ivIcon3;
		
		/** 第四列 4 **/
		@ViewInject(R.id.iv_custom_peer_icon4)
		private ImageView ivIcon4;
		
		/** 第五列 5 **/
		@ViewInject(R.id.iv_custom_peer_icon5)
		private ImageView ivIcon5;
		
		/** 第六列 6 **/
		@ViewInject(R.id.iv_custom_peer_icon6)
		private ImageView ivIcon6;
		
		/** 第七列 7 **/
		@ViewInject(R.id.iv_custom_peer_icon7)
		private ImageView ivIcon7;
		
		/** 第八列 8 **/
		@ViewInject(R.id.iv_custom_peer_icon8)
		private ImageView ivIcon8;
		
		/** 初始化构造方法 **/
		public ViewHolder(View convertView) {
			// xUtils fills each @ViewInject field below by looking up its id in the inflated row,
			// so every view lookup happens here once per inflated row.
			ViewUtils.inject(this,convertView);
		}
	}
}
