/*
 * Binds CourseItem entries to rich list rows: an image, an optional type tab, the name, price,
 * date and score, a label line and a sign-up marker. isTab and labelId are fixed at construction
 * and read on every bind. labelId feeds buildLabels, which builds an HTML string through
 * appendLabel that getView passes to Html.fromHtml. Each optional view is explicitly shown or
 * hidden on every bind, so recycled rows carry nothing over. setData and updateData both replace
 * the list, with null becoming empty, and redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseItem;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.traindd.model.LabelItem;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程/活动列表适配器：图片、类型标签、名称、价格、日期、评分和标签。
 * isTab为true时显示"课程/活动/大讲堂"类型标签；labelId是当前按其筛选的标签，该标签高亮显示。
 */
public class CourseListAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CourseItem> list;
	private boolean isTab;
	/**
	 * Compared with each label's id in appendLabel; an empty or null value highlights nothing.
	 */
	private String labelId;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public CourseListAdapter2(Context context, List<CourseItem> list, boolean isTab, String labelId) {
		inflater = LayoutInflater.from(context);
		setList(list);
		this.isTab = isTab;
		this.labelId = labelId;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.course_default) // 地址为空时显示的图片
				.showImageOnFail(R.drawable.course_default) // 加载失败时显示的图片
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
		// 优先显示小图
		if (!StringUtils.isEmpty(item.getSicon())) {
			imageLoader.displayImage(item.getSicon(), holder.ivIcon, options);
		} else {
			imageLoader.displayImage(item.getIcon(), holder.ivIcon, options);
		}
		// 类型"0"是课程，"1"是活动，其它是大讲堂
		if (isTab) {
			holder.tvTab.setVisibility(View.VISIBLE);
			if ("0".equals(item.getType())) {
				holder.tvTab.setText("课程");
			} else if ("1".equals(item.getType())) {
				holder.tvTab.setText("活动");
			} else {
				holder.tvTab.setText("大讲堂");
			}
		} else {
			holder.tvTab.setVisibility(View.GONE);
		}
		holder.tvName.setText(StringUtils.toString(item.getName()));
		// 价格"-1"显示面议，"0"显示免费，其它加"￥"
		String price = item.getPrice();
		// The comparison is exact, so "0.0" is not treated as free and shows as "￥0.0".
		if ("-1".equals(price)) {
			holder.tvPrice.setText("面议");
		} else if ("0".equals(price)) {
			holder.tvPrice.setText("免费");
		} else {
			holder.tvPrice.setText("￥" + StringUtils.toString(price));
		}
		// An empty score hides the view; "4.8" shows as "4.8分".
		if (StringUtils.isEmpty(item.getAvgscore())) {
			holder.tvScore.setVisibility(View.GONE);
		} else {
			holder.tvScore.setVisibility(View.VISIBLE);
			holder.tvScore.setText(item.getAvgscore() + "分");
		}
		// 课程显示开课日期，活动和大讲堂显示活动日期
		if ("0".equals(item.getType())) {
			holder.tvDate.setText(StringUtils.toString(item.getStartdate()));
		} else {
			holder.tvDate.setText(StringUtils.toString(item.getActdate()));
		}
		String labels = buildLabels(item);
		// If every label name is empty, the builder stays empty and the label line is hidden.
		if (StringUtils.isEmpty(labels)) {
			holder.tvLabels.setVisibility(View.GONE);
		} else {
			holder.tvLabels.setVisibility(View.VISIBLE);
			holder.tvLabels.setText(Html.fromHtml(labels));
		}
		// Only the exact string "1" shows the sign-up marker; any other value, null included,
		// hides it.
		if ("1".equals(item.getIssignup())) {
			holder.tvSignup.setVisibility(View.VISIBLE);
		} else {
			holder.tvSignup.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 标签名称用空格连接，当前筛选的标签(labelId)显示为橙色。
	 * 列表页的标签在getLabels中，收藏页的在getLabelList中。
	 */
	private String buildLabels(CourseItem item) {
		// Example: with labelId "5" and labels (3, "Art") and (5, "Music"), the result is
		// "Art&nbsp;&nbsp;<font color='#fe9f07'>Music</font>".
		StringBuilder sb = new StringBuilder();
		List<CourseLabel> labels = item.getLabels();
		if (labels != null) {
			for (int i = 0; i < labels.size(); i++) {
				appendLabel(sb, labels.get(i).getId(), labels.get(i).getName());
			}
		}
		List<LabelItem> labelList = item.getLabelList();
		// The second list is read only when the first is null. An empty but non-null getLabels
		// list yields no labels, even if getLabelList has entries.
		if (labels == null && labelList != null) {
			for (int i = 0; i < labelList.size(); i++) {
				appendLabel(sb, labelList.get(i).getId(), labelList.get(i).getName());
			}
		}
		return sb.toString();
	}

	private void appendLabel(StringBuilder sb, String id, String name) {
		if (StringUtils.isEmpty(name)) {
			return;
		}
		// The separator is added only before a second or later name that is actually appended, so
		// skipped empty names leave no stray spaces.
		if (sb.length() > 0) {
			sb.append("&nbsp;&nbsp;");
		}
		// Escaping stops characters such as < or & in a name from being read as markup by
		// Html.fromHtml.
		String text = Html.escapeHtml(name);
		if (!StringUtils.isEmpty(labelId) && labelId.equals(id)) {
			sb.append("<font color='#fe9f07'>").append(text).append("</font>");
		} else {
			sb.append(text);
		}
	}

	public void setData(List<CourseItem> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Same as setData.
	 */
	public void updateData(List<CourseItem> list) {
		setData(list);
	}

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
