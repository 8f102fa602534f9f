/*
 * Draws one list row per category group, showing the group's name and icon and up to six of its
 * child entries as tappable text cells. Each row reads groupData and childData at the same
 * position, so the two lists run in parallel and childData needs at least as many entries as
 * groupData. getView chooses which cells and containers are visible from the size of the child
 * list, fills the visible cells, then rebinds the click handlers. Each handler reports the tapped
 * child and the row position to the listener set through setItemClickListener. updateData swaps
 * both lists and makes the list redraw.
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

import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 分类列表适配器
 */
public class IKCategoryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Group entries; only its size sets the row count, and each entry supplies the row's title
     * text and icon URL.
     */
    private List<CommonSelect> groupData;
    /**
     * Child lists indexed by group position; an entry may be null or empty, in which case the row
     * shows the no-data text instead of cells.
     */
    private List<List<CommonSelect>> childData;
    private ImageLoader imageLoader;
    /**
     * Has to be set through setItemClickListener before any child cell is tapped, since every
     * cell's click handler calls it directly.
     */
    private ItemClickListener itemClickListener;
    /**
     * Shared by every row: course_default is shown while loading, for an empty URI and when
     * loading fails. Loaded images are cached in memory and on disk and decoded to exactly the
     * target view's size.
     */
    DisplayImageOptions options;

    public IKCategoryListAdapter(Context context, List<CommonSelect> groupData,List<List<CommonSelect>> childData){
        this.inflater = LayoutInflater.from(context);
        this.groupData = groupData;
        this.childData = childData;
        // Uses the library's shared singleton, which has to be initialised before the first row is
        // drawn.
        this.imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_default)
                .showImageForEmptyUri(R.drawable.course_default)
                .showImageOnFail(R.drawable.course_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @Override
    public int getCount() {
        // The row count comes from groupData alone; childData is not consulted here.
        return groupData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole child list for the group at this position, not the group entry itself.
        return  childData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Only a fresh view is inflated and given a holder; a recycled view brings its holder in
        // the tag. Because of that, every branch below sets the visibility of all nine views, so a
        // recycled row cannot show cells left from its previous group.
        if(convertView == null){
            // Inflated with no parent, so the root's layout parameters from the item layout are
            // not applied by a parent here.
            convertView = inflater.inflate(R.layout.ik_category_item,null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder)convertView.getTag();
        }

        CommonSelect group = groupData.get(position);
        holder.tvGroupName.setText(group.getValue());
        imageLoader.displayImage(group.getImage(),holder.ivGroupIcon,options);

        // Final because the click handlers below capture it; each handler reads the list of the
        // group this row was last bound to.
        final List<CommonSelect> list = childData.get(position);

        if (list != null && list.size() > 0){
            // Seven or more children still fill only six cells; entries past index 5 are not
            // shown.
            if (list.size() >=6){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.VISIBLE);
                holder.tvChildName3.setVisibility(View.VISIBLE);
                holder.tvChildName4.setVisibility(View.VISIBLE);
                holder.tvChildName5.setVisibility(View.VISIBLE);
                holder.tvChildName6.setVisibility(View.VISIBLE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.VISIBLE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
                holder.tvChildName2.setText(list.get(1).getValue());
                holder.tvChildName3.setText(list.get(2).getValue());
                holder.tvChildName4.setText(list.get(3).getValue());
                holder.tvChildName5.setText(list.get(4).getValue());
                holder.tvChildName6.setText(list.get(5).getValue());
            }else if (list.size() == 5){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.VISIBLE);
                holder.tvChildName3.setVisibility(View.VISIBLE);
                holder.tvChildName4.setVisibility(View.VISIBLE);
                holder.tvChildName5.setVisibility(View.VISIBLE);
                // INVISIBLE hides the empty sixth cell but keeps its space, unlike GONE.
                holder.tvChildName6.setVisibility(View.INVISIBLE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.VISIBLE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
                holder.tvChildName2.setText(list.get(1).getValue());
                holder.tvChildName3.setText(list.get(2).getValue());
                holder.tvChildName4.setText(list.get(3).getValue());
                holder.tvChildName5.setText(list.get(4).getValue());
            }else if (list.size() == 4){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.VISIBLE);
                holder.tvChildName3.setVisibility(View.VISIBLE);
                holder.tvChildName4.setVisibility(View.VISIBLE);
                // Example with four children: cells 1 to 4 get list entries 0 to 3, cells 5 and 6
                // are INVISIBLE, and both containers stay visible.
                holder.tvChildName5.setVisibility(View.INVISIBLE);
                holder.tvChildName6.setVisibility(View.INVISIBLE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.VISIBLE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
                holder.tvChildName2.setText(list.get(1).getValue());
                holder.tvChildName3.setText(list.get(2).getValue());
                holder.tvChildName4.setText(list.get(3).getValue());
            }else if (list.size() == 3){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.VISIBLE);
                holder.tvChildName3.setVisibility(View.VISIBLE);
                // With three or fewer children, llChild2 and cells 4 to 6 are GONE, so only
                // llChild1 and the first three cells can take space.
                holder.tvChildName4.setVisibility(View.GONE);
                holder.tvChildName5.setVisibility(View.GONE);
                holder.tvChildName6.setVisibility(View.GONE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.GONE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
                holder.tvChildName2.setText(list.get(1).getValue());
                holder.tvChildName3.setText(list.get(2).getValue());
            }else if (list.size() == 2){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.VISIBLE);
                // Example with two children: cells 1 and 2 show entries 0 and 1, cell 3 is
                // INVISIBLE and keeps its space, and cells 4 to 6 and llChild2 are GONE.
                holder.tvChildName3.setVisibility(View.INVISIBLE);
                holder.tvChildName4.setVisibility(View.GONE);
                holder.tvChildName5.setVisibility(View.GONE);
                holder.tvChildName6.setVisibility(View.GONE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.GONE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
                holder.tvChildName2.setText(list.get(1).getValue());
            }else if (list.size() == 1){
                holder.tvChildName1.setVisibility(View.VISIBLE);
                holder.tvChildName2.setVisibility(View.INVISIBLE);
                holder.tvChildName3.setVisibility(View.INVISIBLE);
                holder.tvChildName4.setVisibility(View.GONE);
                holder.tvChildName5.setVisibility(View.GONE);
                holder.tvChildName6.setVisibility(View.GONE);
                holder.llChild1.setVisibility(View.VISIBLE);
                holder.llChild2.setVisibility(View.GONE);
                holder.tvNoData.setVisibility(View.GONE);
                holder.tvChildName1.setText(list.get(0).getValue());
            }
        }else {
            holder.tvChildName1.setVisibility(View.GONE);
            holder.tvChildName2.setVisibility(View.GONE);
            holder.tvChildName3.setVisibility(View.GONE);
            holder.tvChildName4.setVisibility(View.GONE);
            holder.tvChildName5.setVisibility(View.GONE);
            holder.tvChildName6.setVisibility(View.GONE);
            holder.llChild1.setVisibility(View.GONE);
            holder.llChild2.setVisibility(View.GONE);
            holder.tvNoData.setVisibility(View.VISIBLE);
            holder.tvNoData.setText("该分类还没有子类");
        }

        // Handlers are replaced on every bind so they use this call's list and position rather
        // than those of the row's earlier use. The handler for cell n reads index n-1 of the list.
        holder.tvChildName1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(0),position);
            }
        });

        holder.tvChildName2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(1),position);
            }
        });

        holder.tvChildName3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(2),position);
            }
        });

        holder.tvChildName4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(3),position);
            }
        });

        holder.tvChildName5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(4),position);
            }
        });

        holder.tvChildName6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.ItemClick(list.get(5),position);
            }
        });

        return convertView;
    }

    /**
     * Keeps the given lists by reference rather than copying them; notifyDataSetChanged makes the
     * list call getView again for the rows on screen.
     */
    public void updateData(List<CommonSelect> groupData,List<List<CommonSelect>> childData){
        this.groupData = groupData;
        this.childData = childData;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }


    /**
     * Receives the tapped child entry and the position of the group row it belongs to.
     */
    public interface ItemClickListener {
        void ItemClick(CommonSelect commonSelect, int position);
    }

    private class GroupViewHolder{
        @ViewInject(R.id.iv_ik_group_icon)
        private ImageView ivGroupIcon;
        @ViewInject(R.id.tv_ik_group_name)
        private TextView tvGroupName;

        @ViewInject(R.id.ll_ik_child1)
        private LinearLayout llChild1;
        @ViewInject(R.id.ll_ik_child2)
        private LinearLayout llChild2;

        @ViewInject(R.id.tv_ik_child_name1)
        private TextView tvChildName1;
        @ViewInject(R.id.tv_ik_child_name2)
        private TextView tvChildName2;
        @ViewInject(R.id.tv_ik_child_name3)
        private TextView tvChildName3;
        @ViewInject(R.id.tv_ik_child_name4)
        private TextView tvChildName4;
        @ViewInject(R.id.tv_ik_child_name5)
        private TextView tvChildName5;
        @ViewInject(R.id.tv_ik_child_name6)
        private TextView tvChildName6;

        @ViewInject(R.id.tv_ik_no_data)
        private TextView tvNoData;

        public GroupViewHolder(View view){
            ViewUtils.inject(this,view);
        }
    }
}
