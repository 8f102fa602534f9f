/*
 * Lists sign-up records, showing avatar, nickname, formatted sign time, sign count, class name and
 * a price label. getView inflates sign_listview_item only when no view is recycled and keeps a
 * ViewHolder whose fields xUtils fills from @ViewInject ids. The price label switches between a
 * grey original price and a red-backed VIP price depending on the record's vip id. Tapping the
 * avatar opens that user's personal center, or shows a notice when there is no ucode.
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
import android.widget.TextView;

import cn.melnotec.app.entiy.Sign;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SignListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Sign> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public SignListViewAdapter(Context context, List<Sign> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		// Rounded 60dp avatars with EXIF orientation applied. There is no loading placeholder,
		// only one for empty and failed URIs.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.considerExifParams(true) 
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 60)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Keeps the caller's list by reference, or an empty list for null, so getCount never sees
	 * null.
	 */
	private void setList(List<Sign> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Sign>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Sign getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after updateData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sign_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the list directly, the same as getItem(position).
		final Sign sign = list.get(position);

		imageLoader.displayImage(sign.getUserIcon(), holder.userIcon, options);
		holder.nickName.setText(sign.getNickName());
		holder.signDate.setText(StringUtils.showTime(sign.getSignDate()));
		holder.signNum.setText("报名人数:" + sign.getSignNum());
		holder.classifyName.setText(sign.getClassifyName());
		final String price = sign.getClassifyPrice();
		final String vipPrice = sign.getClassifyVipPrice();

		// A vipId of exactly "0" selects the original-price style: grey text, with background
		// resource 0 clearing any red left on a recycled view. For the price, "-1" shows 面议, "0"
		// shows 免费, and anything else is prefixed with ￥, so "199" gives 原价:￥199.
		if ("0".equals(sign.getVipId())) {
			holder.classifyPrice.setTextColor(context.getResources()
					.getColor(R.color.color_999999));
			holder.classifyPrice.setBackgroundResource(0);
			if ("-1".equals(price)) {
				holder.classifyPrice.setText("原价:面议");
			} else if ("0".equals(price)) {
				holder.classifyPrice.setText("原价:免费");
			} else {
				holder.classifyPrice.setText("原价:￥" + price);
			}

		} else {
			// Any other vipId, null included, shows the VIP price in white on red with the same
			// "-1" and "0" rules.
			holder.classifyPrice.setTextColor(context.getResources().getColor(
					R.color.color_white));
			holder.classifyPrice.setBackgroundResource(R.color.color_red);
			if ("-1".equals(vipPrice)) {
				holder.classifyPrice.setText("VIP:面议");
			} else if ("0".equals(vipPrice)) {
				holder.classifyPrice.setText("VIP:免费");
			} else {
				holder.classifyPrice.setText("VIP:￥" + vipPrice);
			}
		}

		// Set on every bind so the listener captures this row's sign. The context is cast to
		// Activity for the transition, so it must be an Activity.
		holder.userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(sign.getUcode())) {
					Tools.showInfo(context, "无法查看个人中心");
				} else {
					Intent intent = new Intent(context, HisCenterActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("ucode", sign.getUcode());
					intent.putExtra("initValues", initValues);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}

			}
		});
		return convertView;
	}

	/**
	 * 更新
	 */
	public void updateData(List<Sign> list) {
		// Takes the new list by reference, or an empty list for null, and asks the ListView to
		// redraw.
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {

		@ViewInject(R.id.iv_sign_usericon)
		private ImageView userIcon;
		@ViewInject(R.id.tv_sign_username)
		private TextView nickName;
		@ViewInject(R.id.tv_sign_time)
		private TextView signDate;
		@ViewInject(R.id.tv_sign_number)
		private TextView signNum;
		@ViewInject(R.id.tv_clayyify_price)
		private TextView classifyPrice;
		@ViewInject(R.id.tv_classify_name)
		private TextView classifyName;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
