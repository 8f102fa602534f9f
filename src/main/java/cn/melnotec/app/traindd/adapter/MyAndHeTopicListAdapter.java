/*
 * Binds Topic entries to a ListView laid out as a timeline. Each row shows a title, content,
 * browse count and a thumbnail of the first picture, plus a day and year/month label. The label
 * shows only when a row's date differs from the previous row's, as judged by
 * StringUtils.DateCompress, so rows that share a date group under one label. Rows are recycled
 * through a ViewHolder filled by xUtils injection, which is why each branch sets the same views
 * both ways. updateData swaps the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAndHeTopicListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<Topic> list;

	private ImageLoader imageLoader;

	DisplayImageOptions options;

	public MyAndHeTopicListAdapter(Context context, List<Topic> list) {

		this.inflater = LayoutInflater.from(context);

		setList(list);

		this.context = context;

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 是否緩存都內存中
				.cacheOnDisk(true) // 是否緩存到sd卡上
				.considerExifParams(true) // 是否考慮JPEG圖像EXIF參數（旋轉，翻轉）
				.build();
	}

	/**
	 * Null becomes an empty list, so getCount returns 0 and the list simply shows nothing.
	 */
	private void setList(List<Topic> list) {

		if (list != null) {

			this.list = list;
		} else {
			this.list = new ArrayList<Topic>();
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Topic getItem(int position) {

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
					R.layout.activity_myandhe_experience_list_item, null);

			holder = new ViewHolder(convertView);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Topic experience = list.get(position);

		// An empty title falls back to the content, so the title line is not left blank.
		if (StringUtils.isEmpty(experience.getTitle())) {

			holder.tvTitle.setText(experience.getContent());
		} else {
			holder.tvTitle.setText(experience.getTitle());
		}

		holder.tvContent.setText(experience.getContent());

		holder.tvBrowseNum.setText(experience.getBrowseNum() + "");

		String date = experience.getDate();

		// Dates are read as yyyy-MM-dd, and only the year, month and day are used from them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		try {
			Date currentDate = sdf.parse(date);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String strYear = String.valueOf(year);
			// Day and month are zero-padded to two digits and the year is cut to its last two. Day
			// 7 of month 3 in a four-digit year therefore shows "07" and "yy/03".
			if (day < 10) {
				holder.tvDay.setText("0" + day);
			} else {
				holder.tvDay.setText(String.valueOf(day));
			}

			if (month < 10) {
				holder.tvDate.setText(strYear.substring(2, strYear.length())
						+ "/0" + month);
			} else {
				holder.tvDate.setText(strYear.substring(2, strYear.length())
						+ "/" + month);
			}
			// The first row has no predecessor, so it is compared against an empty string.
			String newDate = "";
			if (position > 0) {
				newDate = list.get(position - 1).getDate();
			}
			boolean isEquals = StringUtils.DateCompress(date, newDate);

			// A differing date shows the label and gives the row 10dp top padding. A repeated date
			// makes the label INVISIBLE, so it still takes up its space, and sets top padding to 0
			// so the row sits close to the one above.
			if (!isEquals) {
				holder.llDate.setVisibility(View.VISIBLE);
				holder.llRoot.setPadding(DensityUtil.dip2px(context, 5),
						DensityUtil.dip2px(context, 10),
						DensityUtil.dip2px(context, 5),
						DensityUtil.dip2px(context, 5));

			} else {
				holder.llDate.setVisibility(View.INVISIBLE);
				holder.llRoot.setPadding(DensityUtil.dip2px(context, 5), 0,
						DensityUtil.dip2px(context, 5),
						DensityUtil.dip2px(context, 5));
			}

		} catch (ParseException e) {
			// If the date does not parse, the label, day, date text and padding stay as the holder
			// last had them.
			e.printStackTrace();
		}

		List<Picture> lists = experience.getLists();

		// With pictures, the first one's sicon is loaded and the count is shown as 共N张. Each case
		// sets all three backgrounds, a drawable or a flat e5e5e5, so a recycled row does not keep
		// the other look.
		if (lists != null && lists.size() > 0) {

			holder.ivIcon1.setVisibility(View.VISIBLE);

			imageLoader.displayImage(lists.get(0).getSicon(), holder.ivIcon1,
					options);

			holder.tvIconSize.setVisibility(View.VISIBLE);

			holder.tvIconSize.setText("共" + lists.size() + "张");

			holder.rlIconSize
					.setBackgroundResource(R.drawable.listview_item_bg);

			holder.tvContent.setBackgroundResource(R.drawable.listview_item_bg);

			holder.tvTitle.setBackgroundResource(R.drawable.listview_item_bg);

		} else {

			holder.rlIconSize.setBackgroundColor(context.getResources()
					.getColor(R.color.color_e5e5e5));

			holder.tvContent.setBackgroundColor(context.getResources()
					.getColor(R.color.color_e5e5e5));

			holder.tvTitle.setBackgroundColor(context.getResources().getColor(
					R.color.color_e5e5e5));

			holder.tvIconSize.setVisibility(View.GONE);

			holder.ivIcon1.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void updateData(List<Topic> list) {

		setList(list);

		notifyDataSetChanged();
	}

	private class ViewHolder {

		@ViewInject(R.id.tv_experience_browsernum)
		private TextView tvBrowseNum;

		@ViewInject(R.id.ll_root)
		private LinearLayout llRoot;

		@ViewInject(R.id.ll_experience_date)
		private LinearLayout llDate;

		@ViewInject(R.id.rl_icon_size)
		private RelativeLayout rlIconSize;

		@ViewInject(R.id.tv_experience_day)
		private TextView tvDay;

		@ViewInject(R.id.tv_experience_year)
		private TextView tvDate;

		@ViewInject(R.id.tv_experience_title)
		private TextView tvTitle;

		@ViewInject(R.id.tv_experience_content)
		private TextView tvContent;

		@ViewInject(R.id.iv_experience_icon)
		private ImageView ivIcon1;

		@ViewInject(R.id.tv_experience_icon_size)
		private TextView tvIconSize;

		public ViewHolder(View view) {

			ViewUtils.inject(this, view);
		}

	}
}
