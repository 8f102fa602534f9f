/*
 * Binds a list of Course entries to a ListView; in expand mode one row at a time can open an extra
 * panel of detail, scan and pay actions. The adapter makes itself the ListView's item click
 * listener. In expand mode a click toggles currentPosition and redraws; otherwise it opens
 * ActivityDetailActivity for that course. getView reads currentPosition to decide which row shows
 * the panel, and the panel's buttons call back by position into an OnExpandClickListener. The
 * ListView's transcript mode is switched so that opening the last row scrolls it into view, and
 * updateData turns that scrolling off again.
 */
package cn.melnotec.app.traindd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyAndHeSignUpListViewAdapter extends BaseAdapter implements
		OnItemClickListener {

	private Context context;

	private LayoutInflater inflater;

	private List<Course> list;

	/**
	 * The list this adapter is attached to; its item click listener and transcript mode are
	 * changed from here.
	 */
	private ListView lvActivity;

	/**
	 * Chooses between expanding rows in place and opening a detail screen on click.
	 */
	private boolean isExpand;

	private ImageLoader imageLoader;

	DisplayImageOptions options;

	/**
	 * Position of the open row, or -1 when none is open; at most one row is open at a time.
	 */
	private int currentPosition = -1;
	
	private OnExpandClickListener onExpandClickListener;

	public MyAndHeSignUpListViewAdapter(Context context, List<Course> list,
			ListView lvActivity, boolean isExpand) {

		this.inflater = LayoutInflater.from(context);

		setList(list);

		this.context = context;

		this.lvActivity = lvActivity;

		this.isExpand = isExpand;

		imageLoader = ImageLoader.getInstance();

		// Replaces whatever item click listener the ListView had, so lvActivity must not be null.
		lvActivity.setOnItemClickListener(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 是否緩存都內存中
				.cacheOnDisk(true) // 是否緩存到sd卡上
				.considerExifParams(true) // 是否考慮JPEG圖像EXIF參數（旋轉，翻轉）
				.build();
	}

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

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.fragment_myandhe_signup_listview_item, null);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Course course = list.get(position);

		// Every visibility below is set in both branches, because a recycled row keeps whatever
		// the last course left.
		if ("1".equals(course.getIsTop())) {

			holder.ivTop.setVisibility(View.VISIBLE);

		} else {
			holder.ivTop.setVisibility(View.GONE);
		}

		imageLoader.displayImage(course.getSicon(), holder.ivIcon, options);

		/* 标题 */
		holder.tvTitle.setText(course.getTitle());

		// Price codes: "-1" shows 面议, "0" shows 免费, and anything else is printed after a yuan
		// sign, so "120" becomes ￥120.
		String price = course.getPrice();
		/* 价钱 */
		if ("-1".equals(price)) {
			holder.tvPrice.setText("面议");
		} else if ("0".equals(price)) {
			holder.tvPrice.setText("免费");
		} else {
			holder.tvPrice.setText("￥" + price);
		}
		/* 地址 */
		holder.tvAddress.setText(course.getAddress());

		/* 开始时间 */
		if ("0".equals(course.getType())) {

			// Type "0" shows startTime; any other type, null included, shows actdate.
			holder.tvStartTime.setText(course.getStartTime());

		} else {

			holder.tvStartTime.setText(course.getActdate());
		}

		// The course tab is hidden on every row of this list.
		holder.tvCourseTab.setVisibility(View.GONE);

		/* 是否VIP */
		if ("0".equals(course.getIsVip())) {

			holder.ivVip.setVisibility(View.GONE);

		} else {
			holder.ivVip.setVisibility(View.VISIBLE);
		}
		/* 是否支付 */
		if ("0".equals(course.getIspay())) {

			holder.ivPay.setVisibility(View.GONE);

		} else {
			holder.ivPay.setVisibility(View.VISIBLE);
		}
		/* 是否积分兑换 */
		if ("1".equals(course.getIspay())) {

			// This block is reached only when ispay is "1". It and its else branch set ivPay after
			// the check above, so they decide its final state. With isjf "1" both pay views are
			// hidden, any other isjf shows both, and an ispay other than "1" hides both.
			if ("1".equals(course.getIsjf())) {
				holder.tvPay.setVisibility(View.GONE);
				holder.ivPay.setVisibility(View.GONE);
			} else {
				holder.tvPay.setVisibility(View.VISIBLE);
				holder.ivPay.setVisibility(View.VISIBLE);
			}

		} else {
			holder.tvPay.setVisibility(View.GONE);
			holder.ivPay.setVisibility(View.GONE);
		}

		// The scan action and its divider show only for type "1".
		if ("1".equals(course.getType())) {

			holder.tvScan.setVisibility(View.VISIBLE);
			holder.ivScandiv.setVisibility(View.VISIBLE);

		} else {
			holder.tvScan.setVisibility(View.GONE);
			holder.ivScandiv.setVisibility(View.GONE);
		}

		// The panel shows only in expand mode and only on the row matching currentPosition; every
		// other case hides it, so a recycled row cannot keep an old panel open.
		if (isExpand) {

			if (position == currentPosition) {

				holder.llMore.setVisibility(View.VISIBLE);

				// Panel listeners are bound only on the open row. onExpandClickListener is called
				// unchecked, so it must be set before the panel can be tapped.
				holder.tvDetail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						onExpandClickListener.OnDetailClick(position);
					}
				});
				
				holder.tvScan.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						onExpandClickListener.OnScanClick(position);
					}
				});
				
				holder.tvPay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						onExpandClickListener.OnPayClick(position);
					}
				});

			} else {
				holder.llMore.setVisibility(View.GONE);
			}
		} else {
			holder.llMore.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Resets the transcript mode before refreshing, so new data does not make the list jump to the
	 * bottom after the last row was opened.
	 */
	public void updateData(List<Course> list) {

		setList(list);

		lvActivity.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

		notifyDataSetChanged();
	}

	private class ViewHolder {

		@ViewInject(R.id.iv_lv_item_icon)
		private ImageView ivIcon;

		@ViewInject(R.id.iv_lv_item_top)
		private ImageView ivTop;

		@ViewInject(R.id.iv_lv_item_vip)
		private ImageView ivVip;

		@ViewInject(R.id.iv_lv_item_pay)
		private ImageView ivPay;

		@ViewInject(R.id.tv_lv_item_title)
		private TextView tvTitle;

		@ViewInject(R.id.tv_lv_item_tab)
		private TextView tvCourseTab;

		@ViewInject(R.id.tv_lv_item_price)
		private TextView tvPrice;

		@ViewInject(R.id.tv_lv_item_address)
		private TextView tvAddress;

		@ViewInject(R.id.tv_lv_item_starttime)
		private TextView tvStartTime;

		@ViewInject(R.id.ll_more)
		private LinearLayout llMore;

		@ViewInject(R.id.tv_activity_detail)
		private TextView tvDetail;

		@ViewInject(R.id.tv_activity_scan)
		private TextView tvScan;

		@ViewInject(R.id.iv_activity_scan)
		private ImageView ivScandiv;

		@ViewInject(R.id.tv_activity_pay)
		private TextView tvPay;

		@ViewInject(R.id.iv_activity_pay)
		private ImageView ivPaydiv;

		private ViewHolder(View view) {

			ViewUtils.inject(this, view);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Clicking the open row closes it by setting -1; clicking any other row moves the single
		// open slot to that row.
		if (isExpand) {

			if (currentPosition == position) {
				currentPosition = -1;
			} else {

				currentPosition = position;
			}

			// With 5 items, clicking position 4 gives 5 == 4 + 1, so ALWAYS_SCROLL makes the list
			// scroll down and reveal the newly opened panel. A click on any other row turns that
			// scrolling off.
			if (list.size() == position + 1) {

				lvActivity.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else {
				lvActivity.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}

			// Redraws so getView moves the panel to the new currentPosition.
			notifyDataSetChanged();

		} else {

			// Opens the course's detail screen and passes its id as "courseid" inside the
			// "initValues" bundle; the context must be an Activity for the transition cast.
			Intent intent = new Intent(context, ActivityDetailActivity.class);

			Bundle bundle = new Bundle();

			bundle.putSerializable("courseid", list.get(position).getId());

			intent.putExtra("initValues", bundle);

			context.startActivity(intent);

			((Activity) context).overridePendingTransition(
					R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void setOnExpandClickListener(OnExpandClickListener onExpandClickListener) {

		this.onExpandClickListener = onExpandClickListener;
	}

	public interface OnExpandClickListener {

		public void OnDetailClick(int postion);

		public void OnScanClick(int postion);

		public void OnPayClick(int postion);

	}
}
