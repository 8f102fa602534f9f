/*
 * Lists the replies to a circle comment with avatar, name, content and formatted time, and makes
 * the avatar open the replier's HisCenterActivity. Each bind reuses the row's views through the
 * ViewHolder tag, fills them from the current Comment and sets a new click listener that captures
 * that Comment. A reused row therefore always opens its current replier. The stored Context is
 * used both for the density conversion in the image options and for starting the activity.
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

import cn.melnotec.app.entiy.Comment;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子评论详情页的回复列表适配器：回复人头像、昵称、内容和时间，点击头像进入其个人中心
 */
public class TopicCommentCommentListAdapter extends BaseAdapter {

	/**
	 * Used to start HisCenterActivity. When it is an Activity, the slide transition is applied
	 * too; otherwise the new screen opens with the default animation.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<Comment> list;
	private ImageLoader imageLoader;
	/**
	 * The corner radius here is 5 dp converted to pixels. The same default avatar covers loading,
	 * an empty URI and failure.
	 */
	DisplayImageOptions options;

	public TopicCommentCommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// 用户头像的显示配置（圆角）
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5.0F)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	private void setList(List<Comment> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Comment>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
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
			convertView = inflater.inflate(R.layout.topic_comment_comment_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_comment_comment_usericon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_comment_comment_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_comment_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_comment_comment_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture this row's Comment.
		final Comment comment = list.get(position);
		imageLoader.displayImage(comment.getIcon(), holder.ivIcon, options);
		holder.tvName.setText(StringUtils.toString(comment.getName()));
		holder.tvContent.setText(StringUtils.toString(comment.getContent()));
		// showTime turns the raw createTime into the text shown in the row.
		holder.tvDate.setText(StringUtils.showTime(comment.getCreateTime()));
		// 只有带ucode的回复才能进入个人中心；每次绑定都重设，复用的行打开的是当前回复人
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reply with no ucode still gets a listener, but tapping its avatar opens
				// nothing.
				if (!StringUtils.isEmpty(comment.getUcode())) {
					// The ucode is wrapped in a Bundle stored under the extra "initValues", not
					// put directly on the Intent, so the receiving screen has to read it from that
					// Bundle.
					Bundle bundle = new Bundle();
					bundle.putString("ucode", comment.getUcode());
					Intent intent = new Intent(context, HisCenterActivity.class);
					intent.putExtra("initValues", bundle);
					context.startActivity(intent);
					// overridePendingTransition exists only on Activity, hence the type check. It
					// must come right after startActivity to affect that transition.
					if (context instanceof Activity) {
						((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});
		return convertView;
	}

	public void updateData(List<Comment> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvDate;
	}
}
