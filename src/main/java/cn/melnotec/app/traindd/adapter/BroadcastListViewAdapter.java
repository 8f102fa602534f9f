/*
 * Renders Broadcast entries in one of two modes, chosen by the constructor's isMore flag. With
 * isMore true, each row shows a more marker, a title built from the entry's object type and course
 * type, and one line of content holding the object name. Otherwise the title and the more marker
 * are hidden, and up to five lines of the entry's own content are shown. Both modes then bind the
 * rounded avatar, the formatted date and the nickname. Views are cached in a ViewHolder on the row
 * tag, and updateData swaps the list and rebinds the rows.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Broadcast;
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
 * Description:动态列表数据
 */

public class BroadcastListViewAdapter extends BaseAdapter {

	private Context context;
	private List<Broadcast> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Fixed for the life of the adapter; no method here changes it, so a different mode needs a
	 * new adapter.
	 */
	private boolean isMore ;
	private DisplayImageOptions options;

	public BroadcastListViewAdapter(Context context, List<Broadcast> list, boolean isMore) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		this.isMore = isMore ;
		imageLoader = ImageLoader.getInstance();
		// The radius is 40 dp converted to pixels. With EXACTLY_STRETCHED the bitmap is scaled to
		// the size of the avatar view.
		options = new DisplayImageOptions.Builder()//
				.showImageOnLoading(R.drawable.usericon_default2)//
				.showImageForEmptyUri(R.drawable.usericon_default2)//
				.showImageOnFail(R.drawable.usericon_default2)//
				.cacheInMemory(true).cacheOnDisk(true)//
				.considerExifParams(true)//
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								40.0F)))//
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //
				.build();
	}

	/**
	 * Null becomes an empty list, so the adapter shows no rows.
	 */
	private void setList(List<Broadcast> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Broadcast>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Broadcast getItem(int position) {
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
			convertView = inflater.inflate(
					R.layout.activity_broadcast_list_item, null);
			holder = new ViewHolder();
			holder.ivUserIcon = (ImageView) convertView
					.findViewById(R.id.iv_broadcast_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_broadcast_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_broadcast_content);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_broadcast_date);
			holder.tvMore = (TextView) convertView
					.findViewById(R.id.tv_more);
			holder.tvTitle= (TextView) convertView
					.findViewById(R.id.tv_broadcast_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Broadcast broadcast = list.get(position);
		// The mode decides which views show and how the content is trimmed: one line of the object
		// name here, up to five lines of content below.
		if(isMore){
			holder.tvMore.setVisibility(View.VISIBLE);
			holder.tvContent.setMaxLines(1);
			
			holder.tvTitle.setVisibility(View.VISIBLE);
			// StringUtils.toInt turns the string codes into ints. For example, objtype "2" with
			// coursetype "1" reaches the second course branch and sets "报名了活动".
			int type =StringUtils.toInt(broadcast.getObjtype());//	学习动态类型-(话题0、问答1、报名2）
			int coursetype = StringUtils.toInt(broadcast.getCoursetype());//课程类型	0课程1活动2大讲堂
			// Only the listed codes set a title. Any other type, or type 2 with any other course
			// type, leaves the title text as it was.
			if(type == 0){
				holder.tvTitle.setText("发布了话题");
			}else if(1 == type){
				holder.tvTitle.setText("发布了问答");
			}else if(2 == type){
				if(coursetype == 0){
					holder.tvTitle.setText("报名了课程");
				}else if(1 == coursetype){
					holder.tvTitle.setText("报名了活动");
				}else if(2 == coursetype){
					holder.tvTitle.setText("报名了大讲堂");
				}
			}
			// Two leading spaces are prepended to the object name.
			holder.tvContent.setText("  " +broadcast.getObjename());
		}else{
			holder.tvMore.setVisibility(View.GONE);
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvContent.setMaxLines(5);
			holder.tvContent.setText(broadcast.getContent());
		}
		// The avatar, date and name are bound the same way in both modes.
		imageLoader.displayImage(broadcast.getIcon(), holder.ivUserIcon,
				options);
		holder.tvDate
				.setText(StringUtils.showTime(broadcast.getDate()));
		holder.tvName.setText(broadcast.getNickName());
		return convertView;
	}

	public void updateData(List<Broadcast> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Filled by findViewById on first inflation. tvMore and tvTitle are visible only when isMore
	 * is true.
	 */
	private class ViewHolder {
		private ImageView ivUserIcon;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvDate;
		private TextView tvMore;
		private TextView tvTitle;
	}

}
