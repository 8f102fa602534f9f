/*
 * Binds CourseItem rows into a list of activities and opens the activity detail page for a tapped
 * row. The constructor registers the adapter as the ListView's item click listener, so display and
 * clicks share one list. updateData swaps that list and redraws it. getView reuses rows through a
 * ViewHolder kept as the view tag. The image loader shows the default course picture while
 * loading, for empty URLs and on failure.
 */
package cn.melnotec.app.traindd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.ActivityDetailActivity;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报名/TA的报名列表适配器。点击一行打开活动详情；isMine为true（看自己的报名）时显示报名状态。
 */
public class ActivityListAdapter extends BaseAdapter implements OnItemClickListener {

	private Context context;
	private LayoutInflater inflater;
	private List<CourseItem> list;
	private boolean isMine;
	private ImageLoader imageLoader;
	/**
	 * Shared by every row: images are cached in memory and on disk, and EXIF orientation is
	 * applied.
	 */
	DisplayImageOptions options;

	/**
	 * 把自己注册为listView的点击监听，listView不能为null
	 */
	public ActivityListAdapter(Context context, List<CourseItem> list, ListView listView, boolean isMine) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// setList turns a null list into an empty one, so getCount, getView and onItemClick never
		// see null.
		setList(list);
		this.isMine = isMine;
		listView.setOnItemClickListener(this);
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

	private void setList(List<CourseItem> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<CourseItem>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CourseItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout root's layout params; views are looked
			// up once per new row and found again through the tag.
			convertView = inflater.inflate(R.layout.course_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_course_item_icon);
			holder.tvTab = (TextView) convertView.findViewById(R.id.tv_course_item_tab);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_course_item_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_course_item_price);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_course_item_score);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_course_item_date);
			holder.tvLabels = (TextView) convertView.findViewById(R.id.tv_course_item_labels);
			holder.tvSignup = (TextView) convertView.findViewById(R.id.tv_course_item_signup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseItem item = list.get(position);
		// The small icon sicon is preferred; only an empty sicon falls back to icon, and an empty
		// icon shows the default picture through the options.
		if (!StringUtils.isEmpty(item.getSicon())) {
			imageLoader.displayImage(item.getSicon(), holder.ivIcon, options);
		} else {
			imageLoader.displayImage(item.getIcon(), holder.ivIcon, options);
		}
		// This list never shows the tab or score views of the shared course row layout.
		holder.tvTab.setVisibility(View.GONE);
		holder.tvScore.setVisibility(View.GONE);
		holder.tvName.setText(StringUtils.toString(item.getName()));
		// 价格"-1"显示面议，"0"显示免费，其它加"￥"
		String price = item.getPrice();
		if ("-1".equals(price)) {
			holder.tvPrice.setText("面议");
		} else if ("0".equals(price)) {
			holder.tvPrice.setText("免费");
		} else {
			// Any other value is prefixed, so "120" becomes "￥120".
			holder.tvPrice.setText("￥" + StringUtils.toString(price));
		}
		holder.tvDate.setText(StringUtils.toString(item.getActdate()));
		// 标签名称用空格连接
		StringBuilder labels = new StringBuilder();
		if (item.getLabelList() != null) {
			for (int i = 0; i < item.getLabelList().size(); i++) {
				String name = item.getLabelList().get(i).getName();
				if (!StringUtils.isEmpty(name)) {
					// The separator goes only between names, so empty names leave no double gaps;
					// for example, "Art", "" and "Music" give "Art  Music".
					if (labels.length() > 0) {
						labels.append("  ");
					}
					labels.append(name);
				}
			}
		}
		// Rows without named labels hide the label view, so a recycled row cannot keep old label
		// text visible.
		if (labels.length() > 0) {
			holder.tvLabels.setVisibility(View.VISIBLE);
			holder.tvLabels.setText(labels.toString());
		} else {
			holder.tvLabels.setVisibility(View.GONE);
		}
		// 看自己的报名时显示报名状态
		if (isMine && "1".equals(item.getIssignup())) {
			holder.tvSignup.setVisibility(View.VISIBLE);
		} else {
			holder.tvSignup.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<CourseItem> list) {
		setList(list);
		// notifyDataSetChanged makes the ListView call getView again against the new list.
		notifyDataSetChanged();
	}

	/**
	 * 活动id放在"initValues"中的"courseid"下；context必须是Activity才能设置切换动画
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉刷新列表带有头部，位置要减去头部数
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// A header tap gives a negative index and a footer tap gives an index past the end; both
		// are ignored.
		if (index < 0 || index >= list.size()) {
			return;
		}
		Intent intent = new Intent(context, ActivityDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("courseid", list.get(index).getId());
		intent.putExtra("initValues", bundle);
		context.startActivity(intent);
		// overridePendingTransition exists only on Activity, so the transition is set only when
		// the context is one.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Holds a row's views, so getView skips findViewById for recycled rows.
	 */
	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTab;
		private TextView tvName;
		private TextView tvPrice;
		private TextView tvScore;
		private TextView tvDate;
		private TextView tvLabels;
		private TextView tvSignup;
	}
}
