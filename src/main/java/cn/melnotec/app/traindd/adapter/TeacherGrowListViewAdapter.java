/*
 * Lists Teacher entries as rows with a remotely loaded avatar, a nickname, a signature and a guest
 * badge. Rows are reused through a ViewHolder tag, and every bind resets all four views from the
 * current Teacher, so nothing carries over from the row's previous item. Avatars load through the
 * shared ImageLoader with one option set built in the constructor. updateData swaps in a new list
 * (null becomes empty) and refreshes.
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
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长导师（嘉宾）列表适配器：头像、嘉宾标记、昵称和认证说明
 */
public class TeacherGrowListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Teacher> list;
	/**
	 * This is the library's process-wide instance. It must be initialised with a configuration
	 * before the first getView, because displayImage fails on a loader that was never initialised.
	 */
	private ImageLoader imageLoader;
	/**
	 * Built once and reused for every row. The same default avatar shows while loading, for an
	 * empty URI and on failure. Images are cached in memory and on disk, and the corner radius is
	 * 30 dp converted to pixels for the screen density.
	 */
	DisplayImageOptions options;

	public TeacherGrowListViewAdapter(Context context, List<Teacher> list) {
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
			convertView = inflater.inflate(R.layout.teacher_grow_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_teacher_grow_icon);
			holder.ivGuest = (ImageView) convertView.findViewById(R.id.iv_teacher_grow_guest);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_teacher_grow_name);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.tv_teacher_grow_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Teacher teacher = list.get(position);
		// Called on every bind, so a recycled row's old avatar is replaced, first by the
		// placeholder and then by the current teacher's image.
		imageLoader.displayImage(teacher.getIcon(), holder.ivIcon, options);
		holder.tvName.setText(StringUtils.toString(teacher.getNickname()));
		holder.tvSignature.setText(StringUtils.toString(teacher.getSignature()));
		// 只有isGuest为"1"时显示嘉宾标记，复用的行也要重设
		if ("1".equals(teacher.getIsGuest())) {
			holder.ivGuest.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the badge's space in the layout, which INVISIBLE would not.
			holder.ivGuest.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void updateData(List<Teacher> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private ImageView ivGuest;
		private TextView tvName;
		private TextView tvSignature;
	}
}
