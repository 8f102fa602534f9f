/*
 * Binds a list of Vip records to rows of the vip_list_item layout in a list view, and reuses rows
 * through a ViewHolder whose fields xUtils fills from their @ViewInject ids. The constructor turns
 * a null list into an empty one and builds one set of image options that every image load in the
 * adapter uses. getView reads the record's string flags to choose the coupon badge, price text,
 * o2o block, background card and nested course panel, then hides several of those views at the
 * end. updateData replaces the list and tells the list view to redraw.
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

import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * 
 * VIP适配
 * 
 **************************************************************************/

public class VipListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null after setList; it holds the caller's list itself, so changes the caller makes to
	 * it appear on the next redraw.
	 */
	private List<Vip> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Shows course_default while loading, for an empty URI and on failure, and caches in memory
	 * and on disk; shared by all three image slots in a row.
	 */
	DisplayImageOptions options ;
	/**
	 * When true, the coupon badge shows on every row whatever the record's own coupon flag says.
	 */
	private boolean isShowCouponssTab;
	
	public VipListViewAdapter(Context context, List<Vip> list, boolean isShowCoupons) {
		inflater = LayoutInflater.from(context);
		this.setList(list);
		this.context = context;
		this.isShowCouponssTab = isShowCoupons;
		imageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
		  .showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
		  .showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
		  .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		  .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		  .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		  .build(); 
	}

	private void setList(List<Vip> list) {
		if (list != null) {
			this.list = list;
		} else {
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
		// The position is the id, so an id is not tied to a record once the list is replaced.
		return position;
	}

	/**
	 * 存放控件
	 */
	private class ViewHolder {
		// 业务属性
		@ViewInject(R.id.tv_commend_name)
		private TextView tvName;
		
		@ViewInject(R.id.tv_commend_time)
		private TextView tvEndTime;
		
		@ViewInject(R.id.tv_commend_price)
		private TextView tvPrice;
		
		@ViewInject(R.id.ll_o2o)
		private LinearLayout llo2o;
		
		@ViewInject(R.id.iv_vip_o2o_icon)
		private ImageView ivo2oIcon;
		
		@ViewInject(R.id.tv_vip_o2o_dec)
		private TextView tvo2oDec;
		
		@ViewInject(R.id.tv_vip_dec)
		private TextView tvVipDec;
		
		@ViewInject(R.id.iv_vip_icon)
		private ImageView ivVipBg;
		
		@ViewInject(R.id.iv_list_coupons_logo)
		private ImageView ivCoupons;
		
		@ViewInject(R.id.ll_vip_list_course)
		private LinearLayout llCourse;
		
		@ViewInject(R.id.iv_lv_item_top)
		private ImageView ivTop;
		
		@ViewInject(R.id.iv_lv_item_icon)
		private ImageView ivIcon;
		
		@ViewInject(R.id.iv_lv_item_vip)
		private ImageView ivVip;
		
		@ViewInject(R.id.iv_lv_item_pay)
		private ImageView ivPay;
		
		@ViewInject(R.id.iv_vip_line)
		private ImageView ivVipLine;
		
		@ViewInject(R.id.tv_lv_item_title)
		private TextView tvTitle;
		
		@ViewInject(R.id.tv_lv_item_price)
		private TextView tvCourePrice;
		
		@ViewInject(R.id.tv_lv_item_tab)
		private TextView tvCourseTab;
		
		@ViewInject(R.id.tv_lv_item_address)
		private TextView tvAddress;
		
		@ViewInject(R.id.tv_lv_item_starttime)
		private TextView tvStartTime;
		
		@ViewInject(R.id.ll_vip_course_list_classify)
		private LinearLayout llClassify;
		
		@ViewInject(R.id.tv_vip_course_list_classify_name)
		private TextView tvClassifyName;
		
		@ViewInject(R.id.tv_vip_course_list_classify_price)
		private TextView tvClassifyPrice;
		
		@ViewInject(R.id.tv_vip_course_list_classify_vip_price)
		private TextView tvClassifyVipPrice;
		
		

		/*
		 * 注入控件
		 */
		private ViewHolder(View view) {
			// Must run before any holder field is read; it fills each field from the view whose id
			// is in its @ViewInject annotation.
			ViewUtils.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vip_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A reused row keeps the holder and the state left by its last record, so each view
			// below is set in both branches.
			holder = (ViewHolder) convertView.getTag();
		}
		Vip vip = list.get(position);
		if (isShowCouponssTab) {
			holder.ivCoupons.setVisibility(View.VISIBLE);
		}else {
			// The flag is a numeric string, for example "2" shows the badge and "0" or an empty
			// value hides it.
			if (!StringUtils.isEmpty(vip.getIsShowCoupons())&&StringUtils.toInt(vip.getIsShowCoupons())>0) {
				holder.ivCoupons.setVisibility(View.VISIBLE);
			}else {
				holder.ivCoupons.setVisibility(View.GONE);
			}
		}
		holder.tvName.setText(vip.getName());
		holder.tvEndTime.setText("有效期至:"+vip.getEndtime());
		String vipPrice = vip.getPrice();
		// Only the exact string "0" counts as free; "0.00" would show as "￥: 0.00".
		if ("0".equals(vipPrice)) {
			holder.tvPrice.setText("￥: 免费");
		}else {
			holder.tvPrice.setText("￥: "+vip.getPrice());
		}
		if (StringUtils.isEmpty(vip.getExplainsicon())) {
			holder.llo2o.setVisibility(View.GONE);
		}else {
			holder.llo2o.setVisibility(View.VISIBLE);
			imageLoader.displayImage(vip.getExplainsicon(), holder.ivo2oIcon, options);
			holder.tvo2oDec.setText(vip.getO2odescribe());
		}
		holder.tvVipDec.setText(vip.getDescribe());
		if (StringUtils.isEmpty(vip.getSicon())) {
			// Cancels any load still pending for this reused view, so it cannot later replace the
			// local default card.
			imageLoader.cancelDisplayTask(holder.ivVipBg);
			holder.ivVipBg.setImageResource(R.drawable.vip_detail_card);
		}else {
			imageLoader.displayImage(vip.getSicon(), holder.ivVipBg, options);
		}
		Course course = vip.getCourse();
		// The divider is hidden only when the record has neither an o2o icon nor a course.
		if (StringUtils.isEmpty(vip.getExplainsicon())&&course==null) {
			holder.ivVipLine.setVisibility(View.GONE);
		}else {
			holder.ivVipLine.setVisibility(View.VISIBLE);
		}
		if (course == null) {
			holder.llCourse.setVisibility(View.GONE);
		}else {
			holder.llCourse.setVisibility(View.VISIBLE);
			if ("1".equals(course.getIsTop())) {
				holder.ivTop.setVisibility(View.VISIBLE);
			}else {
				holder.ivTop.setVisibility(View.GONE);
			}
			imageLoader.displayImage(course.getSicon(), holder.ivIcon, options);
			holder.tvTitle.setText(course.getTitle());
			String price = course.getPrice();
			// Course price "-1" shows 面议 and "0" shows 免费; any other string gets a ￥ prefix, for
			// example "99" shows "￥99".
			if ("-1".equals(price)) {
				holder.tvCourePrice.setText("面议");
			}else if ("0".equals(price)) {
				holder.tvCourePrice.setText("免费");
			}else {
				holder.tvCourePrice.setText("￥"+price);
			}
			holder.tvAddress.setText(course.getAddress());
			// Type "0" uses the start time; "1" and every other value, null included, use the act
			// date and differ only in the tab label.
			if ("0".equals(course.getType())) {
				holder.tvStartTime.setText(course.getStartTime());
				holder.tvCourseTab.setText("课程");
			}else if ("1".equals(course.getType())) {
				holder.tvStartTime.setText(course.getActdate());
				holder.tvCourseTab.setText("活动");
			} else {
				holder.tvStartTime.setText(course.getActdate());
				holder.tvCourseTab.setText("大讲堂");
			}
			
			// Only "0" hides the VIP icon, so a null or "2" flag still shows it.
			if ("0".equals(course.getIsVip())) {
				holder.ivVip.setVisibility(View.GONE);
			}else {
				holder.ivVip.setVisibility(View.VISIBLE);
			}
			
			if ("0".equals(course.getIspay())) {
				holder.ivPay.setVisibility(View.GONE);
			}else {
				holder.ivPay.setVisibility(View.VISIBLE);
			}if ("1".equals(course.getIsVip())) {
				holder.llClassify.setVisibility(View.VISIBLE);
				holder.tvClassifyName.setText(course.getClassifyName());
				if ("1".equals(course.getClassifyIsVip())) {
					holder.tvClassifyPrice.setText("VIP会员专属");
					holder.tvClassifyPrice.setTextColor(context.getResources().getColor(R.color.color_red));
				}else {
					// The colour is set in both branches because a reused row may still hold red
					// from a VIP-exclusive record.
					holder.tvClassifyPrice.setTextColor(context.getResources().getColor(R.color.color_white));
					if ("-1".equals(course.getClassifyprice())) {
						holder.tvClassifyPrice.setText("原价:面议");
					}else if ("0".equals(course.getClassifyprice())) {
						holder.tvClassifyPrice.setText("原价:免费");
					}else {
						holder.tvClassifyPrice.setText("原价:￥"+course.getClassifyprice());
					}
				}
				if ("-1".equals(course.getClassifyVipPrice())) {
					holder.tvClassifyVipPrice.setText("VIP:面议");
				}else if ("0".equals(course.getClassifyVipPrice())) {
					holder.tvClassifyVipPrice.setText("VIP:免费");
				}else {
					holder.tvClassifyVipPrice.setText("VIP:￥"+course.getClassifyVipPrice());
				}
			}else {
				holder.llClassify.setVisibility(View.GONE);
			}
		}
		// Runs last, so these five views end GONE on every row whatever the branches above chose.
		holder.tvEndTime.setVisibility(View.GONE);
		holder.tvPrice.setVisibility(View.GONE);
		holder.llo2o.setVisibility(View.GONE);
		holder.ivVipLine.setVisibility(View.GONE);
		holder.llCourse.setVisibility(View.GONE);
		return convertView;
	}
	
	public void updateData(List<Vip> list) {
		this.setList(list);
		notifyDataSetChanged();// 数据集变化后,通知adapter
	}
	
}
