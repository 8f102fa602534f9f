/*
 * Binds a list of Coupon objects to rows of a list view, choosing labels, colours and a status
 * badge for each coupon. The constructor's flag picks one of two row styles for the adapter's
 * whole life. In one style a coupon can be shown as used, overdue or available; in the other it
 * can be shown as all claimed, overdue or shareable. Rows are recycled through a ViewHolder kept
 * in each view's tag, and updateData swaps the backing list and asks the list view to redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Coupon;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	/**
	 * Never null after construction, because setList replaces a null argument with an empty list.
	 */
	private List<Coupon> list;
	private LayoutInflater inflater;
	private ItemClickListener itemClickListener;
	/**
	 * Fixed at construction; selects which of the two branches in getView styles every row.
	 */
	private boolean isFrompageCoupon;
	private Context context;
	
	public CouponListAdapter(Context context, List<Coupon> list,	boolean isFrompageCoupon) {
		inflater = LayoutInflater.from(context);
		this.isFrompageCoupon =isFrompageCoupon;
		setList(list);
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Coupon getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever updateData changes the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,	ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are injected once; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_coupon_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		final Coupon coupon=list.get(position);
		// Renders the start and end times as a range, each formatted by
		// StringUtils.serviceTimeToYearDay.
		holder.tvTime.setText("· "+StringUtils.serviceTimeToYearDay(coupon.getStarttime())+"至"+StringUtils.serviceTimeToYearDay(coupon.getEndtime()));
		holder.tvNumber.setText("x"+coupon.getNumber()+"张");
		// An empty category name shows the "all categories" text instead of a blank value.
		if(StringUtils.isEmpty(coupon.getCategoryname())){
			holder.tvAdress.setText("· 可使用分类：全部");
		}else{
			holder.tvAdress.setText("·  可使用分类："+coupon.getCategoryname());
		}
		holder.tvTitle.setText(coupon.getTitle());
		// The price is compared as a string, so "0" shows the free label, while "25" shows "￥25"
		// and "0.0" shows "￥0.0".
		if("0".equals(coupon.getPrice())){
			holder.tvPrice.setText("免费");
		}else{
			holder.tvPrice.setText("￥"+coupon.getPrice());
		}
		// Each branch sets every view it touches, since a recycled row still holds the state of
		// the coupon it showed before.
		if(isFrompageCoupon){
			if("0".equals(coupon.getIsmain())){
				holder.tvCheck.setText("领取");
			}else{
				holder.tvCheck.setText("使用");
			}
			// The count is hidden in this style and shown again in the other, so a row reused
			// across styles stays correct.
			holder.tvNumber.setVisibility(View.GONE);
			// Red is the default here; the used and overdue cases below replace it with gray.
			holder.llCouponPrice.setBackgroundResource(R.drawable.red_coupon);
			holder.tvText.setText("· 每次购买只能使用一张");
			// The used state is checked first, so a coupon that is both used and overdue shows the
			// used badge.
			if("1".equals(coupon.getUse())){
				holder.llCouponPrice.setBackgroundResource(R.drawable.gray_coupon);
				holder.ivOverdue.setVisibility(View.VISIBLE);
				holder.ivOverdue.setImageResource(R.drawable.coupon_use);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_gray_background);
			}else if("1".equals(coupon.getOverdue())){
				holder.llCouponPrice.setBackgroundResource(R.drawable.gray_coupon);
				holder.ivOverdue.setVisibility(View.VISIBLE);
				holder.ivOverdue.setImageResource(R.drawable.coupon_overdue);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_gray_background);
			}else {
				holder.ivOverdue.setVisibility(View.GONE);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_red_background);
			}
		}else {
			// In this style the count stays visible and the default background is blue, grayed
			// below when the coupon is fully claimed or overdue.
			holder.tvText.setText("· 分享后每人限领取一张");
			holder.tvCheck.setText("分享");
			holder.tvNumber.setVisibility(View.VISIBLE);
			holder.llCouponPrice.setBackgroundResource(R.drawable.bule_coupon);
			// When the two counts are equal strings, for example "10" and "10", the row is grayed
			// with the all-claimed badge; this is checked before the overdue flag.
			if(coupon.getTallnum().equals(coupon.getLqnum())){
				holder.llCouponPrice.setBackgroundResource(R.drawable.gray_coupon);
				holder.ivOverdue.setVisibility(View.VISIBLE);
				holder.ivOverdue.setBackgroundResource(R.drawable.overget);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_gray_background);
			}else if("1".equals(coupon.getOverdue())){
				holder.llCouponPrice.setBackgroundResource(R.drawable.gray_coupon);
				holder.ivOverdue.setVisibility(View.VISIBLE);
				holder.ivOverdue.setBackgroundResource(R.drawable.coupon_overdue);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_gray_background);
			}else{
				holder.ivOverdue.setVisibility(View.GONE);
				holder.tvCheck.setBackgroundResource(R.drawable.coupon_tvcheck_bule_background);
			}
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, not a copy, and turns null into an empty list so
	 * getCount returns 0.
	 */
	private void setList(List<Coupon> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Coupon>();
		}
	}
	
	/**
	 * Replaces the data, then notifies observers so the list view calls getView again for the
	 * visible rows.
	 */
	public void updateData(List<Coupon> list){
		setList(list);
		notifyDataSetChanged();
	}
	
	/**
	 * ViewUtils.inject fills each annotated field by looking up its id in the inflated row.
	 */
	class ViewHolder {		
		
		@ViewInject(R.id.tv_time_coupon)//动态日期
		private TextView tvTime;
		
		@ViewInject(R.id.tv_text_coupon)//提示文字
		private TextView tvText;
		
		@ViewInject(R.id.tv_address_coupon)//地址
		private TextView tvAdress;
		
		@ViewInject(R.id.tv_title_coupon)//标题
		private TextView tvTitle;
		
		@ViewInject(R.id.tv_check)//查看按钮
		private TextView tvCheck;
		
		@ViewInject(R.id.tv_coupon_price)//价格
		private TextView tvPrice;
		
		@ViewInject(R.id.tv_coupon_number)//数量
		private TextView tvNumber;
		
		@ViewInject(R.id.iv_overdue)//过期
		private ImageView ivOverdue;
		
		@ViewInject(R.id.ll_coupon_price)//优惠券有颜色背景红蓝灰
		private LinearLayout llCouponPrice;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Stores the callback; it can be set at any time after construction.
	 */
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	
	public interface ItemClickListener{
		public void check(int position);
	}
	
	

}
