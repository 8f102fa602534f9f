/*
 * Shows a ranking list in which each row has a rank marker, a round user avatar, a user name and a
 * score from the Rank at that position. The first three positions show an image in place of the
 * rank number, and later positions show their one-based rank as text. Rows are recycled through a
 * ViewHolder filled once with findViewById. updateData swaps the list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Rank;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RankFragmentAdapter extends BaseAdapter {
    private List<Rank> list;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    DisplayImageOptions options;

    public RankFragmentAdapter(Context context, List<Rank> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setList(list);
        imageLoader = ImageLoader.getInstance();
        // Avatar options: one default drawable for loading, an empty URI and failure; memory and
        // disk caching; the image stretched to the view's exact size and drawn with corners
        // rounded by 65dp converted to pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.usericon_default2)
                .showImageOnLoading(R.drawable.usericon_default2)
                .showImageOnFail(R.drawable.usericon_default2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,65)))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * Null becomes an empty list so getCount and getView need no null checks; anything else is
     * kept by reference.
     */
    private void setList(List<Rank> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Rank>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Rank getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rank_item, null);
            holder = new ViewHolder();
            holder.llRank = (LinearLayout) convertView.findViewById(R.id.ll_rank);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.ivRank = (ImageView) convertView.findViewById(R.id.iv_rank);
            holder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_rank_usericon);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_rank_username);
            holder.tvUserScore = (TextView) convertView.findViewById(R.id.tv_rank_userscore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            // The rank shown comes only from the row's position, not from any field of Rank. Each
            // branch sets both views' visibility because a recycled row may have shown the other
            // kind of marker.
            if(position == 0){
                holder.ivRank.setBackgroundResource(R.drawable.iv_rank1);
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.tvRank.setVisibility(View.GONE);
            }else if(position == 1){
                holder.ivRank.setBackgroundResource(R.drawable.iv_rank2);
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.tvRank.setVisibility(View.GONE);
            }else if(position == 2){
                holder.ivRank.setBackgroundResource(R.drawable.iv_rank3);
                holder.ivRank.setVisibility(View.VISIBLE);
                holder.tvRank.setVisibility(View.GONE);
            }else{
                // Positions are zero-based, so position 3 shows "4" and position 9 shows "10".
                int newposition = position + 1;
                holder.tvRank.setText(String.valueOf(newposition));
                holder.tvRank.setVisibility(View.VISIBLE);
                holder.ivRank.setVisibility(View.GONE);

            }

        imageLoader.displayImage(list.get(position).getUserIcon(), holder.ivUserIcon, options);
        // An empty user name is replaced by a fixed fallback name; any other name is shown as it
        // is.
        if (list.get(position).getUserName().equals("")) {
            holder.tvUserName.setText("天天提升网友");
        } else {
            holder.tvUserName.setText(list.get(position).getUserName());
        }


        holder.tvUserScore.setText(list.get(position).getUserScore());

        return convertView;
    }

    /**
     * Replaces the backing list, with null becoming empty, and redraws the visible rows.
     */
    public void updateData(List<Rank> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the row views found at inflation time so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private LinearLayout llRank;
        private TextView tvRank;
        private ImageView ivRank;
        private ImageView ivUserIcon;
        private TextView tvUserName;
        private TextView tvUserScore;
    }
}
