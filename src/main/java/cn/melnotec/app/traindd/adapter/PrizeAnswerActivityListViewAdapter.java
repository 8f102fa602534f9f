/*
 * Binds PrizeEntity records to list rows, where each row shows an icon, a title, category names, a
 * description and a price. getView reuses recycled rows through an annotation-injected ViewHolder
 * and loads icons with the shared ImageLoader. Rows whose name is empty are set to GONE, but they
 * are still counted by getCount. updateData appends a newly constructed PrizeEntity after the
 * supplied records before it invalidates the data set.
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

import cn.melnotec.app.entiy.PrizeEntity;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 大赛活动信息适配器
 *
 */
public class PrizeAnswerActivityListViewAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<PrizeEntity> list;
		private ImageLoader imageLoader;
		DisplayImageOptions options;

		public PrizeAnswerActivityListViewAdapter(Context context, List<PrizeEntity> list)
		{
			this.inflater = LayoutInflater.from(context);
			setList(list);
			//显示设置
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.course_default)
					.showImageForEmptyUri(R.drawable.course_default)
					.showImageOnFail(R.drawable.course_default)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
		}

		private void setList(List<PrizeEntity> list)
		{
			// A null list becomes an empty one, so getCount and getItem can use list without
			// checking for null.
			if(list != null)
			{
				this.list = list;
			}
			else
			{
				this.list = new ArrayList<>();
			}
		}

		public int getCount()
		{
			return list.size();
		}

		public PrizeEntity getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.prize_answer_item_view, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			PrizeEntity prizeEntity = list.get(position);
			// The row is set back to VISIBLE in the other branch because a recycled view may have
			// been hidden by an earlier bind.
			if(StringUtils.isEmpty(prizeEntity.getName()))
			{
				convertView.setVisibility(View.GONE);
			}
			else
			{
				convertView.setVisibility(View.VISIBLE);
			}
			imageLoader.displayImage(prizeEntity.getIcon(),holder.ivIcon,options);
			holder.tvTitle.setText(prizeEntity.getName());
			holder.tvCategorys.setText("所属分类:"+prizeEntity.getCategorynames());
			holder.tvDesc.setText(prizeEntity.getDesccript());
			// The price is rendered bold inside the label, so a price of 99 is built as
			// 价值¥<b>99</b>.
			holder.tvPrize.setText(Html.fromHtml("价值¥<b>"+prizeEntity.getPrice()+"</b>"));
			return convertView;
		}

    private class ViewHolder
		{
			@ViewInject(R.id.iv_prize_answer_icon)
			private ImageView ivIcon;

			@ViewInject(R.id.tv_prize_answer_title)
			private TextView tvTitle;

			@ViewInject(R.id.tv_prize_answer_categorys)
			private TextView tvCategorys;

			@ViewInject(R.id.tv_prize_answer_desc)
			private TextView tvDesc;

			@ViewInject(R.id.tv_prize_answer_price)
			private TextView tvPrize;

			private ViewHolder(View view)
			{
				ViewUtils.inject(this, view);
			}

		}

		/**
		 * The list passed in is kept by reference, so the add below also grows the caller's list
		 * by one entry on every call.
		 */
		public void updateData(List<PrizeEntity> list)
		{
			PrizeEntity prize = new PrizeEntity();
			setList(list);
			this.list.add(prize);
			notifyDataSetInvalidated();
		}

	}
