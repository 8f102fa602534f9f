/*
 * Binds Message items to rows with a rounded avatar, nickname, content, formatted time and an
 * unread marker. One options object built in the constructor serves every avatar load. getView
 * recycles rows through a ViewHolder in the view tag. setData replaces the list and triggers a
 * redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.model.Message;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表适配器：发送人头像、昵称、内容、时间，未读消息显示标记
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Message> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * The avatar corner radius is given as 5 dip and converted through DensityUtil.dip2px, because
	 * RoundedBitmapDisplayer takes pixels; EXACTLY_STRETCHED scales the avatar to the view size,
	 * enlarging it if needed.
	 */
	public MessageAdapter(Context context, List<Message> list) {
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		// 头像为圆角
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

	/**
	 * Holds the caller's list, not a copy; null becomes an empty list.
	 */
	private void setList(List<Message> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Message>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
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
			convertView = inflater.inflate(R.layout.mymessage_list_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_mymessage_icon);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_mymessage_nickname);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_mymessage_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_mymessage_date);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_mymessage_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		// The icon is passed even when empty, and the options then show the default avatar.
		imageLoader.displayImage(message.getIcon(), holder.ivIcon, options);
		holder.tvNickname.setText(StringUtils.toString(message.getNickname()));
		holder.tvContent.setText(StringUtils.toString(message.getContent()));
		holder.tvDate.setText(StringUtils.showTime(message.getCreateTime()));
		// 状态"1"为已读，其余为未读
		if ("1".equals(message.getStatus())) {
			holder.tvUnread.setVisibility(View.GONE);
		} else {
			// Any status other than "1", null included, lands here, since calling equals on the
			// literal never throws. Both branches set visibility so a recycled row does not keep
			// the previous message's marker.
			holder.tvUnread.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Named setData here where most sibling adapters use updateData; it swaps the list and
	 * notifies the view.
	 */
	public void setData(List<Message> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvNickname;
		private TextView tvContent;
		private TextView tvDate;
		private TextView tvUnread;
	}
}
