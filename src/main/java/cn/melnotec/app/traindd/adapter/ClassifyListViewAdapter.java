/*
 * Fills list rows with a Classify's name, price, an optional VIP price and an optional delete
 * icon. Both prices are turned into strings with StringUtils.toString and mapped the same way:
 * "-1" shows "面议", "0" shows "免费", and anything else gets a "￥" prefix. The validity check runs
 * after the VIP price block and can hide the VIP price again, so the order of those two blocks
 * matters. Row views come from classify_more_list_item, and xUtils injection fills the holder's
 * fields.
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

import cn.melnotec.app.entiy.Classify;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的学费-课程-我的分类
 */
public class ClassifyListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Classify> classifyList;

	public ClassifyListViewAdapter(Context context, List<Classify> classifyList) {
		inflater = LayoutInflater.from(context);
		setList(classifyList);
	}

	private void setList(List<Classify> classifyList) {
		if (null != classifyList) {
			this.classifyList = classifyList;
		} else {
			this.classifyList = new ArrayList<Classify>();
		}
	}

	@Override
	public int getCount() {
		return classifyList.size();
	}

	@Override
	public Classify getItem(int position) {
		return classifyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.classify_more_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Classify clfy = classifyList.get(position);
		holder.tvName.setText(clfy.getName());

		// Example: a price of -1 becomes "-1" and shows "面议", while 99 shows "￥99".
		String price = StringUtils.toString(clfy.getPrice());
		//原价
		if ("-1".equals(price)) {
			holder.tvPrice.setText("面议");
		} else if ("0".equals(price)) {
			holder.tvPrice.setText("免费");
		} else {
			holder.tvPrice.setText("￥" + price);
		}
		String vipPrice = StringUtils.toString(clfy.getVipprice());
		//VIP优惠后价格
		if (!StringUtils.isEmpty(clfy.getVipId()) && !"0".equals(clfy.getVipId())) {
			// Reached only when the VIP id is non-empty and not "0". Every branch sets llVipPrice
			// visibility explicitly, so a recycled row never keeps another item's state.
			if ("-1".equals(vipPrice)) {
				holder.llVipPrice.setVisibility(View.VISIBLE);
				holder.tvVipPrice.setText("面议");
			} else if ("0".equals(vipPrice)) {
				holder.llVipPrice.setVisibility(View.VISIBLE);
				holder.tvVipPrice.setText("免费");
			} else if (!StringUtils.isEmpty(vipPrice)) {
				holder.llVipPrice.setVisibility(View.VISIBLE);
				holder.tvVipPrice.setText("￥" + vipPrice);
			} else {
				// The VIP id is present but the VIP price is empty, so no VIP price is shown.
				holder.llVipPrice.setVisibility(View.GONE);
			}
		} else {
			holder.llVipPrice.setVisibility(View.GONE);
		}

		//是否还在有效期
		if (!StringUtils.isEmpty(clfy.getEndtime()) && !StringUtils.DateCompress(clfy.getEndtime())) {
			//是VIP用户才可以删除分类
			if (!StringUtils.isEmpty(clfy.getVipId()) && !"0".equals(clfy.getVipId())) {
				// Reached when endtime is non-empty and StringUtils.DateCompress(endtime) returns
				// false. The delete icon then follows the same VIP id test as the VIP price.
				holder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				holder.ivDelete.setVisibility(View.GONE);
			}
		} else {
			// No endtime, or DateCompress returned true, so both the VIP price shown above and the
			// delete icon are hidden.
			holder.llVipPrice.setVisibility(View.GONE);
			holder.ivDelete.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<Classify> classifyList) {
		setList(classifyList);
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_classify_name)
		private TextView tvName;

		@ViewInject(R.id.tv_classify_price)
		private TextView tvPrice;

		@ViewInject(R.id.tv_classify_vip_price)
		private TextView tvVipPrice;

		@ViewInject(R.id.iv_classify_delete)
		private ImageView ivDelete;

		@ViewInject(R.id.ll_classify_vip_prive)
		private LinearLayout llVipPrice;

		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
