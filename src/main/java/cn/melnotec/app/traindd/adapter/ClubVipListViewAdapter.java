/*
 * Supplies the cards of a FancyCoverFlow carousel, one per Vip, each showing the Vip's name,
 * description, icon and a coupon marker. getCoverFlowItem builds or reuses each card through a
 * ViewHolder filled by xUtils injection. A new card's width is set once from the screen width when
 * the card is inflated. A null list becomes an empty one both in the constructor and in
 * updateData, and updateData triggers a redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * vip布局，.
 */
public class ClubVipListViewAdapter extends FancyCoverFlowAdapter {

	private LayoutInflater inflater;
	private List<Vip> list;
	private Context context;
	private ImageLoader imageLoader;	
	DisplayImageOptions options ;
	public ClubVipListViewAdapter(Context context, List<Vip> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.context=context;
		imageLoader = ImageLoader.getInstance();
		// Uses course_default for loading, an empty URI and a failure, and honours EXIF rotation.
		// No displayer is set, unlike the rounded avatars elsewhere.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)			//设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default)			//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)													//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)													//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  										//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
	}
	private void setList(List<Vip> list) {
		if(null != list)
		{
			this.list = list;
		}
		else
		{
			this.list = new ArrayList<Vip>();
		}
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
		return position;
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView,
			ViewGroup parent) {

		ViewHolder holder = null;
		if (null == reusableView)
		{
			reusableView = inflater.inflate(R.layout.club_vip_list_item, null);
			// The card width is the screen width in dp minus 90dp, converted back to pixels.
			// Example: 1080px at density 3 is 360dp, minus 90 gives 270dp, which is 810px. Only
			// new cards get these params, and recycled cards keep them.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
			int width = DensityUtil.px2dip(context, wm.getDefaultDisplay().getWidth() ); 
			reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(DensityUtil.dip2px(context,(width-90)), FancyCoverFlow.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder(reusableView);
			reusableView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)reusableView.getTag();
		}
		Vip vip=list.get(position);
		holder.tvTitle.setText(vip.getName());
		holder.tvDes.setText(vip.getDescribe());
		// The icon is loaded only when sicon is non-empty.
		if(!StringUtils.isEmpty(vip.getSicon())){
			imageLoader.displayImage(vip.getSicon(), holder.ivVip, options);
		}
		// 是否展示优惠
		if(!StringUtils.isEmpty(vip.getIsShowCoupons()) && StringUtils.toInt(vip.getIsShowCoupons())>0){
			// The coupon marker shows when isShowCoupons is non-empty and StringUtils.toInt gives
			// more than 0. For example, "2" shows it and "0" hides it.
			holder.ivCoupons.setVisibility(View.VISIBLE);
		}else{
			holder.ivCoupons.setVisibility(View.GONE);
		}
		return reusableView;
	}

	public void updateData(List<Vip> list)
	{
		setList(list);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		@ViewInject(R.id.tv_club_vip_name)
		private TextView tvTitle;
		@ViewInject(R.id.tv_club_vip_detail)
		private TextView tvVipDetail;
		@ViewInject(R.id.tv_club_vip_des)
		private TextView tvDes;
		@ViewInject(R.id.iv_club_vip_icon)
		private ImageView ivVip;
		@ViewInject(R.id.iv_club_vip_couponslogo)
		private ImageView ivCoupons;
		/**
		 * ViewUtils.inject binds each annotated field to its view by id and must run before the
		 * holder is used.
		 */
		private ViewHolder(View view)
		{
			ViewUtils.inject(this, view);
		}
	}
}
