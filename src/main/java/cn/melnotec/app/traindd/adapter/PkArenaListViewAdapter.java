/*
 * Binds a list of PkArena records to rows of a list view, where each row shows a name, a ticket
 * count, a description, a cover image, and a vote and a share button. getView reuses recycled rows
 * through a ViewHolder whose views are filled in by xUtils annotation injection. Images are loaded
 * asynchronously by the shared ImageLoader with one set of display options. Taps on the vote or
 * share buttons are passed on, with the row position, to an ItemClickListener that the caller
 * registers.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.PkArena;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * pk 投票记录适配器
 */
public class PkArenaListViewAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Never null after construction, because setList replaces a null argument with an empty list,
	 * so getCount returns 0 instead of throwing.
	 */
	private List<PkArena> list;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private Context context;
	/**
	 * setItemClickListener must be called before any vote or share button is tapped, because the
	 * click handlers call this field directly.
	 */
	private ItemClickListener itemClickListener;

	public PkArenaListViewAdapter(Context context, List<PkArena> list)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		setList(list);
		//显示设置
		imageLoader = ImageLoader.getInstance();
		// The same default drawable is shown while loading, for an empty URI and on failure, and
		// loaded images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default).showImageForEmptyUri(R.drawable.recommend_default)
				.showImageOnFail(R.drawable.recommend_default).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	private void setList(List<PkArena> list)
	{
		if (list != null)
		{
			this.list = list;
		} else
		{
			this.list = new ArrayList<>();
		}
	}

	public int getCount()
	{
		return list.size();
	}

	public PkArena getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means a new row must be inflated and its holder stored as the tag,
		// while a recycled row only needs its holder read back from the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.pk_arena_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		PkArena pkArena = list.get(position);
		holder.tvName.setText(pkArena.getName());
		// Wraps the count in parentheses with the ticket unit, so a count of 12 shows as (12票).
		holder.tvTicket.setText("(" + pkArena.getTicketNum() + "票)");
		holder.tvDes.setText(pkArena.getDes());
		//封面图片问题
		if (!StringUtils.isEmpty(pkArena.getFirstSicon()))
		{
			imageLoader.displayImage(pkArena.getFirstSicon(), holder.ivIcon, options);
		} else
		{
			imageLoader.displayImage(pkArena.getFirstIcon(), holder.ivIcon, options);
		}

		//是否参加投票
		if ("1".equals(pkArena.getIsVote()))
		{
			holder.tvVote.setText("已投票");
			holder.tvVote.setTextColor(context.getResources().getColor(R.color.color_666666));
			holder.tvVote.setBackgroundResource(R.drawable.pk_sort_enable_false_bg_shape);
		} else
		{
			holder.tvVote.setText("投票");
			holder.tvVote.setTextColor(context.getResources().getColor(R.color.color_white));
			holder.tvVote.setBackgroundResource(R.drawable.pk_sort_press_bg_shape);
		}

		// Listeners are reattached on every bind because a recycled row would otherwise report the
		// position it showed before.
		holder.tvShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemClickListener.shareClick(position);
			}
		});

		holder.tvVote.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemClickListener.voteClick(position);
			}
		});
		return convertView;
	}

	private class ViewHolder
	{
		@ViewInject(R.id.iv_icon)
		private ImageView ivIcon;

		@ViewInject(R.id.tv_name)
		private TextView tvName;

		@ViewInject(R.id.tv_vote)
		private TextView tvVote;

		@ViewInject(R.id.tv_ticket_num)
		private TextView tvTicket;

		@ViewInject(R.id.tv_des)
		private TextView tvDes;

		@ViewInject(R.id.tv_share)
		private TextView tvShare;

		public ViewHolder(View convertView)
		{
			ViewUtils.inject(this, convertView);
		}
	}

	/**
	 * Replaces the backing list and redraws the visible rows.
	 */
	public void updateData(List<PkArena> list)
	{
		setList(list);
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener
	{
		void voteClick(int position);

		void shareClick(int position);
	}

}
