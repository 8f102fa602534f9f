/*
 * Feeds a list widget with rows built from Vip records. Each row shows a name, a description and
 * an icon loaded through the shared image loader. Unless the adapter was created offline, it also
 * shows a price label and a coupon marker. Rows are recycled through a ViewHolder whose fields
 * xUtils injects by resource id and which is stored in the row view's tag. updateData replaces the
 * whole list and asks the attached view to redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewExperienceTeamAdapter extends BaseAdapter {
	
	private final static String TAG = "NewExperienceTeamAdapter";
	private List<Vip> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction; when true, the price and coupon views are hidden on every row.
	 */
	private boolean isoffline;

	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public NewExperienceTeamAdapter(Context context, List<Vip> list,boolean isoffline) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.setList(list);
		this.isoffline =  isoffline;
		imageLoader = ImageLoader.getInstance();
		// One option set serves all rows: the same default drawable covers loading, an empty URI
		// and failure, with memory and disk caching on.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default) 			// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default) 	// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default) 			// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) 										// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) 											// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) 									// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); 
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Vip getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids do not stay tied to an item after updateData.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in the tag, so only new rows are inflated
		// and injected.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_newexperience_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Vip vip = list.get(position);
		holder.tvTitle.setText(vip.getName());
		holder.tvContent.setText(vip.getDescribe());
		
		if(!isoffline){
			String flag = vip.getPrice();
			holder.tvPrice.setVisibility(View.VISIBLE);
			// A price of "0" shows the free label and "-1" the negotiable label; anything else,
			// such as "99", becomes "￥: 99". A null price falls through to the last branch.
			if("0".equals(flag)){
				holder.tvPrice.setText("免费");
			}else if("-1".equals(flag)){
				holder.tvPrice.setText("面议");
			}else{
				holder.tvPrice.setText("￥: " + vip.getPrice());
			}
			// The marker shows only for a non-empty value that StringUtils.toInt reads as
			// positive.
			if(!StringUtils.isEmpty(vip.getIsShowCoupons()) && StringUtils.toInt(vip.getIsShowCoupons()) > 0){
				holder.tvIsCoupon.setVisibility(View.VISIBLE);
			}else{
				// The reset is needed because a recycled row may still be VISIBLE from an earlier
				// position.
				holder.tvIsCoupon.setVisibility(View.GONE);
			}
		}else{
			holder.tvPrice.setVisibility(View.GONE);
			holder.tvIsCoupon.setVisibility(View.GONE);
		}
		imageLoader.displayImage(vip.getSicon(), holder.ivIcon, options);
		return convertView;
	}
	
	private void setList(List<Vip> list) {
		// A null list becomes an empty one, so getCount and getView never see null.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Vip>();
		}
	}
	
	public void updateData(List<Vip> list){
		this.setList(list);
		this.notifyDataSetChanged();
	}
	
	class ViewHolder {
	
		@ViewInject(R.id.iv_newexpericence_item_icon)
		private ImageView ivIcon;
		
		@ViewInject(R.id.tv_titles)
		private TextView tvTitle;
		
		@ViewInject(R.id.tv_content)
		private TextView tvContent;
		
		@ViewInject(R.id.tv_newprice)
		private TextView tvPrice;
		
		@ViewInject(R.id.tv_iscoupon)
		private TextView tvIsCoupon;
		
		private ViewHolder(View view) {
			// Fills the annotated fields from the given view, so the view must be an inflated row
			// layout holding those ids.
			ViewUtils.inject(this, view);
		}
	}
}
