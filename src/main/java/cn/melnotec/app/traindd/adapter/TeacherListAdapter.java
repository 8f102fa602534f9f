/*
 * Lists the teachers on a course detail screen: avatar, name, an optional gender icon, signature
 * and one line of label names. getView reuses rows through a ViewHolder tag. On each bind it sets
 * or hides every optional view explicitly, so a reused row never shows the gender icon or labels
 * of the teacher it held before. The list is the caller's own (empty for null), and setData
 * replaces it and refreshes.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Teacher;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.CourseLabel;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页的教师列表适配器：头像、姓名、性别、简介和教师标签
 */
public class TeacherListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Teacher> list;
	private ImageLoader imageLoader;
	/**
	 * One option set serves every avatar. The default avatar shows while loading, for an empty URI
	 * and on failure. Images are cached in memory and on disk, and corners are rounded with a 30
	 * dp radius converted to pixels.
	 */
	DisplayImageOptions options;

	public TeacherListAdapter(Context context, List<Teacher> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// 头像为圆形
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 30)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	private void setList(List<Teacher> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Teacher>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Teacher getItem(int position) {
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
			convertView = inflater.inflate(R.layout.course_teacher_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_course_teacher_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_course_teacher_name);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_course_teacher_sex);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.tv_course_teacher_signature);
			holder.tvLabels = (TextView) convertView.findViewById(R.id.tv_course_teacher_labels);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Teacher teacher = list.get(position);
		imageLoader.displayImage(teacher.getIcon(), holder.ivIcon, options);
		holder.tvName.setText(StringUtils.toString(teacher.getName()));
		// 性别"1"为男，"2"为女，其它不显示
		if ("1".equals(teacher.getSex())) {
			holder.ivSex.setVisibility(View.VISIBLE);
			holder.ivSex.setImageResource(R.drawable.icon_sex_male1);
		} else if ("2".equals(teacher.getSex())) {
			holder.ivSex.setVisibility(View.VISIBLE);
			holder.ivSex.setImageResource(R.drawable.icon_sex_female1);
		} else {
			// Any other sex value, including null, hides the icon. Calling equals on the literal
			// means a null value never throws.
			holder.ivSex.setVisibility(View.GONE);
		}
		holder.tvSignature.setText(StringUtils.toString(teacher.getSignature()));
		// 标签名称用空格连接，没有标签时隐藏
		List<CourseLabel> labels = teacher.getLabels();
		// Example: labels named "A", "B" and "C" become "A  B  C", with two spaces between names.
		// A null or empty label list leaves the builder empty, and the label view is hidden.
		StringBuilder labelText = new StringBuilder();
		if (labels != null) {
			for (int i = 0; i < labels.size(); i++) {
				// The separator is added only once some text exists, so the joined string never
				// starts with spaces.
				if (labelText.length() > 0) {
					labelText.append("  ");
				}
				labelText.append(StringUtils.toString(labels.get(i).getName()));
			}
		}
		if (labelText.length() > 0) {
			holder.tvLabels.setVisibility(View.VISIBLE);
			holder.tvLabels.setText(labelText.toString());
		} else {
			holder.tvLabels.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stores the list with the same null-to-empty rule, then calls notifyDataSetChanged so every
	 * visible row is bound again.
	 */
	public void setData(List<Teacher> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private ImageView ivSex;
		private TextView tvSignature;
		private TextView tvLabels;
	}
}
