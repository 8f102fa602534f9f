/*
 * Binds Topic objects to teacher_notation_list_item rows, each showing a round-cornered avatar,
 * nickname, teacher description and a follow toggle. The toggle's text, text colour and background
 * come from getIsCai, which gives two styles. Tapping the toggle calls the registered
 * ItemClickListener with the row's position, so the caller decides what to do and then refreshes
 * the data through updateData. setCustomItemClickListener must be called before any toggle can be
 * tapped, because the click handler calls the listener directly.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Topic;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TopicTeacherNotationListViewAdapter extends BaseAdapter {
	/**
	 * Callback for taps on a row's toggle button; it receives the adapter position the row was
	 * last bound to.
	 */
	public interface ItemClickListener {
		void notation(int postion);
	}

	private Context context;
	private ItemClickListener itemClickListener;
	private LayoutInflater inflater;
	private List<Topic> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;

	public TopicTeacherNotationListViewAdapter(Context context,
			List<Topic> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(list);
		this.imageLoader = ImageLoader.getInstance();
		// The avatar placeholder covers loading, an empty URI and failure. The image is stretched
		// to the view's exact size with a 75 dp corner radius converted to pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default2)
				.showImageForEmptyUri(R.drawable.usericon_default2)
				.showImageOnFail(R.drawable.usericon_default2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								75)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0.
	 */
	private void setList(List<Topic> list) {
		if (null != list) {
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
		ViewHolder holder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// stored in their tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.teacher_notation_list_item,
					null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_teacher_icon);
			holder.ivGuest = (ImageView) convertView
					.findViewById(R.id.iv_teacher_guest);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTeacherDesc = (TextView) convertView
					.findViewById(R.id.tv_desc);

			holder.tvNotation = (TextView) convertView
					.findViewById(R.id.tv_notation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic topic = list.get(position);
		imageLoader.displayImage(topic.getIcon(), holder.ivIcon, options);
		holder.tvName.setText(topic.getNickName());
		holder.tvTeacherDesc.setText(topic.getTeacherdes());
		// Both "1" and "1.0" select the cancel style (white text and cancel background). Any other
		// value, including "0" or null, selects the follow style. Every property is set in both
		// branches so a recycled row never mixes styles.
		if ("1".equals(topic.getIsCai()) || "1.0".equals(topic.getIsCai())) {
			holder.tvNotation.setText("取消");
			holder.tvNotation.setTextColor(context.getResources().getColor(
					R.color.color_white));
			holder.tvNotation
					.setBackgroundResource(R.drawable.teacher_notation_cancle_item_background);
		} else {
			holder.tvNotation.setText("关注");
			holder.tvNotation.setTextColor(context.getResources().getColor(
					R.color.color_666666));
			holder.tvNotation.setBackgroundResource(R.drawable.teacher_notation_item_background);
		}
		// A new listener is attached on each bind, capturing this call's final position. This
		// replaces the listener from the row's previous use, so a reused view reports its current
		// position.
		holder.tvNotation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClickListener.notation(position);
			}
		});
		return convertView;
	}

	/**
	 * Stores the callback that every row's toggle invokes; it is read at click time, not at bind
	 * time.
	 */
	public void setCustomItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Holds one row's child views, so binding only sets values and does not search the view tree
	 * again.
	 */
	static class ViewHolder {
		private ImageView ivIcon;
		// 嘉宾
		private ImageView ivGuest;

		private TextView tvName;
		private TextView tvTeacherDesc;
		private TextView tvNotation;
	}

	/**
	 * Replaces the list, with null becoming empty, and notifies the list view. This is the way to
	 * reflect a changed follow state after the listener handles a tap.
	 */
	public void updateData(List<Topic> list) {
		setList(list);
		this.notifyDataSetChanged();
	}
}
