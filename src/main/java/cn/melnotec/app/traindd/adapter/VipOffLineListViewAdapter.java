/*
 * Binds Offline records to rows of the activity_vip_offline_list_item layout: a numbered title, a
 * trimmed description, a status label, up to five thumbnails and a detail link. Row views are
 * found once with findViewById and kept in a ViewHolder stored as the row's tag. A click on the
 * detail view passes the row position to the ItemClickListener set through setItemClickListener,
 * so that call must come before any detail view is clicked. updateData replaces the list and tells
 * the list view to redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Offline;
import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP适配
 */

public class VipOffLineListViewAdapter extends BaseAdapter {

	/**
	 * Never null after setList, which keeps the caller's list itself or an empty one.
	 */
	private List<Offline> list;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * There is no loading placeholder; images are stretched to fill their views exactly, and
	 * course_default covers an empty URI and a failed load.
	 */
	DisplayImageOptions options ;
	private Context context;
	
	/**
	 * Called directly from the detail click handler, so it must be set before the first click.
	 */
	private ItemClickListener itemClickListener;

	public VipOffLineListViewAdapter(Context context, List<Offline> list) {
		inflater = LayoutInflater.from(context);
		this.setList(list);
		this.context = context;
		imageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()
		  .showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
		  .showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
		  .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		  .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED )
		  .build(); 
	}

	private void setList(List<Offline> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Offline>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Offline getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so it does not follow a record across updateData calls.
		return position;
	}

	/**
	 * 存放控件
	 */
	private class ViewHolder {
		// 业务属性

		private ImageView ivOfflineIcon1;
		
		private ImageView ivOfflineIcon2;
		
		private ImageView ivOfflineIcon3;
		
		private ImageView ivOfflineIcon4;
		
		private ImageView ivOfflineIcon5;
		
		private TextView tvOfflineDec;
		
		private TextView tvOfflineTitle;
		
		private TextView tvOfflineDetail;
		
		private TextView tvOfflineBegin;
		
		private LinearLayout llVipRoot;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Lookups run only for a new row; reused rows get the same holder back from their tag.
			View view = inflater.inflate(R.layout.activity_vip_offline_list_item, null);
			holder = new ViewHolder();
			holder.ivOfflineIcon1 = (ImageView) view.findViewById(R.id.iv_offline_icon);
			holder.ivOfflineIcon2 = (ImageView) view.findViewById(R.id.iv_offline_icon2);
			holder.ivOfflineIcon3 = (ImageView) view.findViewById(R.id.iv_offline_icon3);
			holder.ivOfflineIcon4 = (ImageView) view.findViewById(R.id.iv_offline_icon4);
			holder.ivOfflineIcon5 = (ImageView) view.findViewById(R.id.iv_offline_icon5);
			holder.tvOfflineDec = (TextView) view.findViewById(R.id.tv_vip_offline_des);
			holder.tvOfflineTitle = (TextView) view.findViewById(R.id.tv_offline_title);
			holder.tvOfflineDetail = (TextView) view.findViewById(R.id.tv_vip_detail);
			holder.tvOfflineBegin = (TextView) view.findViewById(R.id.tv_vip_begin);
			holder.llVipRoot = (LinearLayout) view.findViewById(R.id.ll_vip_root);
			convertView = view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Offline offLine = list.get(position);
		// The number is one-based, for example position 0 shows "现场体验1" in red, followed by the
		// name in grey.
		holder.tvOfflineTitle.setText(Html.fromHtml("<font color='red'>现场体验"+(position+1)+"</font><font color='#333333'>  "+offLine.getName()+"</font>"));
		holder.tvOfflineDec.setText(StringUtils.trimEnter(offLine.getDes()));
		// A course id of "0" makes the label read 即将开始 and disabled and uses the camps_pulish
		// text; any other id, null included, enables it with camps_eidter.
		if ("0".equals(offLine.getCourseid())) {
			holder.tvOfflineBegin.setText("即将开始");
			holder.tvOfflineBegin.setEnabled(false);
			holder.tvOfflineDetail.setText(R.string.camps_pulish);
		}else {
			holder.tvOfflineBegin.setText("体验开始");
			holder.tvOfflineBegin.setEnabled(true);
			holder.tvOfflineDetail.setText(R.string.camps_eidter);
		}
		List<Picture> pictures = offLine.getList();
		// The count picks how many thumbnails show; for example 7 pictures fill all five slots
		// from the first five, and 3 fill slots one to three and hide four and five.
		if (pictures!=null&&pictures.size()>0) {
			if (pictures.size()>=5) {
				holder.ivOfflineIcon1.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon2.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon3.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon4.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon5.setVisibility(View.VISIBLE);
				imageLoader.displayImage(pictures.get(0).getIcon(), holder.ivOfflineIcon1, options);
				imageLoader.displayImage(pictures.get(1).getIcon(), holder.ivOfflineIcon2, options);
				imageLoader.displayImage(pictures.get(2).getIcon(), holder.ivOfflineIcon3, options);
				imageLoader.displayImage(pictures.get(3).getIcon(), holder.ivOfflineIcon4, options);
				imageLoader.displayImage(pictures.get(4).getIcon(), holder.ivOfflineIcon5, options);
			} else if (pictures.size()==4) {
				holder.ivOfflineIcon1.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon2.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon3.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon4.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(pictures.get(0).getIcon(), holder.ivOfflineIcon1, options);
				imageLoader.displayImage(pictures.get(1).getIcon(), holder.ivOfflineIcon2, options);
				imageLoader.displayImage(pictures.get(2).getIcon(), holder.ivOfflineIcon3, options);
				imageLoader.displayImage(pictures.get(3).getIcon(), holder.ivOfflineIcon4, options);
			}else if (pictures.size()==3) {
				holder.ivOfflineIcon1.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon2.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon3.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon4.setVisibility(View.GONE);
				holder.ivOfflineIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(pictures.get(0).getIcon(), holder.ivOfflineIcon1, options);
				imageLoader.displayImage(pictures.get(1).getIcon(), holder.ivOfflineIcon2, options);
				imageLoader.displayImage(pictures.get(2).getIcon(), holder.ivOfflineIcon3, options);
			}else if (pictures.size()==2) {
				holder.ivOfflineIcon1.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon2.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon3.setVisibility(View.GONE);
				holder.ivOfflineIcon4.setVisibility(View.GONE);
				holder.ivOfflineIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(pictures.get(0).getIcon(), holder.ivOfflineIcon1, options);
				imageLoader.displayImage(pictures.get(1).getIcon(), holder.ivOfflineIcon2, options);
			}else {
				holder.ivOfflineIcon1.setVisibility(View.VISIBLE);
				holder.ivOfflineIcon2.setVisibility(View.GONE);
				holder.ivOfflineIcon3.setVisibility(View.GONE);
				holder.ivOfflineIcon4.setVisibility(View.GONE);
				holder.ivOfflineIcon5.setVisibility(View.GONE);
				imageLoader.displayImage(pictures.get(0).getIcon(), holder.ivOfflineIcon1, options);
			}
		}else {
			holder.ivOfflineIcon1.setVisibility(View.GONE);
			holder.ivOfflineIcon2.setVisibility(View.GONE);
			holder.ivOfflineIcon3.setVisibility(View.GONE);
			holder.ivOfflineIcon4.setVisibility(View.GONE);
			holder.ivOfflineIcon5.setVisibility(View.GONE);
		}
		// The detail link shows only for master records, so only their rows can raise the click
		// callback.
		if (offLine.isIsmaster()) {
			holder.tvOfflineDetail.setVisibility(View.VISIBLE);
		}else {
			holder.tvOfflineDetail.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind and captures this call's position, so a reused row
		// reports the record it now shows.
		holder.tvOfflineDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				itemClickListener.oPenOfflineClick(position);
			}
		});
		return convertView;
	}

	public void updateData(List<Offline> list) {
		this.setList(list);
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}
	
	/**
	 * Implemented by the host to open the record at the given position.
	 */
	public interface ItemClickListener{
		public void oPenOfflineClick(int position);
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	
}
