/*
 * Lists Vip entries as rows with a card image, a name, an expiry line and a price. The constructor
 * builds one set of image options shared by all rows, using the card drawable while loading, for
 * an empty URL and on failure. getView prefers the small image URL and falls back to the full one.
 * It formats the price so that the exact string "0" reads as free. updateData replaces the list,
 * with null becoming empty, and redraws.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐VIP（俱乐部VIP管理、收藏的VIP）列表适配器：VIP卡片图、名称、有效期和价格
 */
public class CommendListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Vip> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public CommendListViewAdapter(Context context, List<Vip> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.vip_detail_card) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.vip_detail_card) // 地址为空时显示的图片
				.showImageOnFail(R.drawable.vip_detail_card) // 加载失败时显示的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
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
		// The id is the position, not anything taken from the Vip.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commend_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_commend_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_commend_name);
			holder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_commend_time);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_commend_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, so a recycled row never shows the previous VIP's
		// values.
		Vip vip = list.get(position);
		// 小图为空时用大图
		if (!StringUtils.isEmpty(vip.getSicon())) {
			imageLoader.displayImage(vip.getSicon(), holder.ivIcon, options);
		} else {
			imageLoader.displayImage(vip.getIcon(), holder.ivIcon, options);
		}
		holder.tvName.setText(vip.getName());
		holder.tvEndTime.setText("有效期至:" + StringUtils.toString(vip.getEndtime()));
		// 价格为"0"时显示免费
		if ("0".equals(vip.getPrice())) {
			holder.tvPrice.setText("￥: 免费");
		} else {
			holder.tvPrice.setText("￥: " + StringUtils.toString(vip.getPrice()));
		}
		return convertView;
	}

	public void updateData(List<Vip> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvEndTime;
		private TextView tvPrice;
	}
}
