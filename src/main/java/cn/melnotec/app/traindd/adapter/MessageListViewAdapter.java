/*
 * Feeds a list of MyMessage items to a ListView, one inflated message_item row per entry, and
 * reuses recycled rows through a ViewHolder kept in the view tag. Each bind sets the row's
 * colours, title, icon, click handlers and the visibility of its reply and delete actions from the
 * message's fields, because a recycled row still holds the previous item's state. Reply and delete
 * taps go back by position to an ItemClickListener that the owner sets. An avatar tap opens
 * HisCenterActivity for the sender. updateData swaps the list and asks the view to redraw.
 */
package cn.melnotec.app.traindd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.MyMessage;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.traindd.activity.HisCenterActivity;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信与回复
 * 
 * 
 */
public class MessageListViewAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * When true, every row shows the reply action; it is fixed at construction.
	 */
	private boolean isReply;

	private List<MyMessage> list;

	private ImageLoader imageLoader;

	/**
	 * Avatar options: the default user icon shows while loading, for an empty URI and on failure,
	 * and results are cached in memory and on disk.
	 */
	DisplayImageOptions options;

	private ItemClickListener itemClickListener;

	public MessageListViewAdapter(Context context, List<MyMessage> list,
			boolean isReply) {

		this.context = context;

		this.inflater = LayoutInflater.from(context);

		// setList keeps the caller's list rather than a copy, so later changes to it appear after
		// notifyDataSetChanged.
		setList(list);

		this.isReply = isReply;

		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.usericon_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.usericon_default) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.usericon_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 是否緩存都內存中
				.cacheOnDisk(true) // 是否緩存到sd卡上
				.considerExifParams(true) // 是否考慮JPEG图像EXIF参数（旋转，翻转）
				.build();

	}

	/**
	 * Maps null to an empty list, so getCount and getItem never have to check for null.
	 */
	private void setList(List<MyMessage> list) {

		if (list != null) {

			this.list = list;
		} else {
			this.list = new ArrayList<MyMessage>();
		}
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public MyMessage getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.message_item, null);

			holder = new ViewHolder();

			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_message_icon);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_message_date);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.tv_message_reply);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_message_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyMessage message = getItem(position);

		holder.tvDate.setText(StringUtils.showTime(message.getCreateTime()));

		holder.tvContent.setText(message.getContent());

		// Status "0" draws the row in the darker 333333 colour and hides delete. Any other value,
		// null included, uses 999999 and shows delete. Both branches set every property so a
		// reused row does not keep the old look.
		if ("0".equals(message.getStatus())) {

			holder.tvTitle.setTextColor(context.getResources().getColor(
					R.color.color_333333));

			holder.tvContent.setTextColor(context.getResources().getColor(
					R.color.color_333333));

			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.color_333333));
			holder.tvDelete.setVisibility(View.GONE);

		} else {

			holder.tvTitle.setTextColor(context.getResources().getColor(
					R.color.color_999999));

			holder.tvContent.setTextColor(context.getResources().getColor(
					R.color.color_999999));

			holder.tvDate.setTextColor(context.getResources().getColor(
					R.color.color_999999));

			holder.tvDelete.setVisibility(View.VISIBLE);

		}

		// A creator id of "0" gets the fixed system title and the launcher icon instead of a
		// downloaded avatar.
		if ("0".equals(message.getCreateid())) {

			holder.tvTitle.setText("您收到了一条系统消息");

			// Cancels any avatar download still bound to this recycled ImageView, so it cannot
			// land on top of the launcher icon.
			imageLoader.cancelDisplayTask(holder.ivIcon);

			holder.ivIcon.setImageResource(R.drawable.ic_launcher);

			// An empty listener replaces any listener a recycled row may hold, so tapping this
			// icon does nothing instead of opening the previous row's sender page.
			holder.ivIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});

		} else {

			imageLoader.displayImage(message.getIcon(), holder.ivIcon, options);

			holder.tvTitle.setText("您收到了" + message.getNickname() + "的私信");

			holder.ivIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The sender page opens only when a ucode exists; the ucode travels as "ucode"
					// inside a Bundle under the "initValues" extra. The context must be an
					// Activity, because it is cast to set the slide transition.
					if (!StringUtils.isEmpty(message.getUcode())) {

						Intent intent = new Intent(context,
								HisCenterActivity.class);
						
						Bundle bundle = new Bundle();
						
						bundle.putString("ucode", message.getUcode());

						intent.putExtra("initValues",bundle);

						context.startActivity(intent);

						((Activity) context).overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});
		}

		if (isReply) {
			holder.tvReply.setVisibility(View.VISIBLE);
		} else {
			holder.tvReply.setVisibility(View.GONE);
		}

		// The listener is called without a null check, so setItemClickListener must run before any
		// reply or delete tap. The final position is the one bound in this getView call.
		holder.tvReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				itemClickListener.replyClick(position);

			}
		});

		holder.tvDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				itemClickListener.deleteClick(position);

			}
		});

		return convertView;
	}

	private class ViewHolder {

		private ImageView ivIcon;

		private TextView tvTitle;

		private TextView tvDate;

		private TextView tvContent;

		private TextView tvReply;

		private TextView tvDelete;

	}

	/**
	 * Replaces the backing list, with null becoming empty, and refreshes every visible row.
	 */
	public void updateData(List<MyMessage> list) {

		setList(list);

		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {

		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {

		public void replyClick(int position);

		public void deleteClick(int position);

	}
}
