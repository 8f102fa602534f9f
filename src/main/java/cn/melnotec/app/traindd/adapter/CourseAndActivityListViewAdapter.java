/*
 * Binds Course entries to list rows that show an icon, title, price, address, date and several
 * flag badges. Icons are loaded asynchronously through the shared ImageLoader singleton, using one
 * set of display options that is built in the constructor and shows a default course image while
 * loading, for an empty URI and on failure. A constructor flag decides whether each row shows a
 * tab that names the entry's type. Rows are recycled through a tagged ViewHolder, and updateData
 * replaces the list and triggers a redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAndActivityListViewAdapter extends BaseAdapter {
	private List<Course> list;
	private LayoutInflater inflater;
	/**
	 * When true, every row shows the type tab; when false, every row hides it.
	 */
	private boolean isTab;
	private ImageLoader imageLoader;
	/**
	 * Built once so every row shares the same caching and placeholder settings.
	 */
	DisplayImageOptions options;
	
	public CourseAndActivityListViewAdapter(Context context, List<Course> list,boolean isTab) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.isTab=isTab;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	/**
	 * A null list becomes an empty one, so getCount and getView never see null here.
	 */
	private void setList(List<Course> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Course>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Course getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across updateData.
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated only when there is no recycled view; otherwise the holder is read
		// back from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.course_and_activity_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		Course course=list.get(position);
		// Both visibilities are set explicitly because a recycled row may still show the badge of
		// an earlier course.
		if("1".equals(course.getIsTop())){
			holder.ivTop.setVisibility(View.VISIBLE);
		}else {
			holder.ivTop.setVisibility(View.GONE);
		}
		// The load is asynchronous; the placeholder fills the view until the image arrives.
		imageLoader.displayImage(course.getSicon(), holder.ivIcon, options);
		holder.tvTitle.setText(course.getTitle());
		// Maps the price string: "-1" shows the negotiable text, "0" shows free, and any other
		// value such as "80" shows "￥80".
		String price = course.getPrice();
		if("-1".equals(price)){
			holder.tvPrice.setText("面议");
		}else if("0".equals(price)){
			holder.tvPrice.setText("免费");
		}else {
			holder.tvPrice.setText("￥"+price);
		}
		
		holder.tvAddress.setText(course.getAddress());
		// Type "0" shows the start time; every other type shows the activity date.
		if ("0".equals(course.getType())) {
			holder.tvStartTime.setText(course.getStartTime());
		} else {
			holder.tvStartTime.setText(course.getActdate());
		}
		if(isTab){
			holder.tvCourseTab.setVisibility(View.VISIBLE);
			// Type "0" and type "1" get their own labels; any other value, including null, falls
			// through to the third label.
			if("0".equals(course.getType())){
				holder.tvCourseTab.setText("课程");
			}else if("1".equals(course.getType())){
				holder.tvCourseTab.setText("活动");
			}else {
				holder.tvCourseTab.setText("大讲堂");
			}
		}else {
			holder.tvCourseTab.setVisibility(View.GONE);
		}
		// Only "0" hides the badge, so a null or any other value shows it; the pay badge below
		// follows the same rule.
		if ("0".equals(course.getIsVip())) {
			holder.ivVip.setVisibility(View.GONE);
		} else {
			holder.ivVip.setVisibility(View.VISIBLE);
		}
		if ("0".equals(course.getIspay())) {
			holder.ivPay.setVisibility(View.GONE);
		} else {
			holder.ivPay.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Swaps in the new list and notifies observers so the visible rows are rebound.
	 */
	public void updateData(List<Course> list) {
		setList(list);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		@ViewInject(R.id.iv_lv_item_top)
		private ImageView ivTop;

		@ViewInject(R.id.iv_lv_item_vip)
		private ImageView ivVip;

		@ViewInject(R.id.iv_lv_item_pay)
		private ImageView ivPay;

		@ViewInject(R.id.tv_lv_item_tab)
		private TextView tvCourseTab;

		@ViewInject(R.id.iv_lv_item_icon)
		private ImageView ivIcon;

		@ViewInject(R.id.tv_lv_item_title)
		private TextView tvTitle;

		@ViewInject(R.id.tv_lv_item_price)
		private TextView tvPrice;

		@ViewInject(R.id.tv_lv_item_address)
		private TextView tvAddress;

		@ViewInject(R.id.tv_lv_item_starttime)
		private TextView tvStartTime;

		private ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}

	}


}
