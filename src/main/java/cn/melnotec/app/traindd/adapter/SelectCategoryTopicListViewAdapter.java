/*
 * Adapter for the topic variant of the category list: each row shows a group name above a GridView
 * of its child topics, filled by SecondCategoryTopicGridViewAdapter. groupData and childData are
 * parallel lists indexed by the row position. Unlike the plain category adapter, it sets no icon
 * image and shows no message for an empty group; the grid is simply hidden. Taps on a cell are
 * forwarded to the ItemClickListener, which must be set beforehand.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 课程分类选择主题分类Adapte
 */
public class SelectCategoryTopicListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<CommonSelect> groupData;
	/**
	 * Entry i lists the topics under groupData.get(i); it may be null or empty.
	 */
	private List<List<CommonSelect>> childData;

	/**
	 * Reassigned on every bind, so it refers only to the last group drawn.
	 */
	private CommonSelect group;

	private ImageLoader imageLoader;
	private ItemClickListener itemClickListener;
	private SecondCategoryTopicGridViewAdapter secondCategoryGridViewAdapter;


	public SelectCategoryTopicListViewAdapter(Context context,List<CommonSelect> groupData, List<List<CommonSelect>> childData) {
		inflater=LayoutInflater.from(context);
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return groupData.size();
	}
	@Override
	public Object getItem(int position) {
		// Hands back the row's topic list, not the group itself.
		return childData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.select_category_topic_item, null);
			holder = new ViewHolder();
			holder.ivIcon= (ImageView) convertView.findViewById(R.id.iv_category_group_icon);
			holder.tvName= (TextView) convertView.findViewById(R.id.tv_category_group_name);
			holder.gvCategory= (GridView) convertView.findViewById(R.id.gv_category_gridview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		group = groupData.get(position);
		holder.tvName.setText(group.getValue());
		final List<CommonSelect> list=childData.get(position);
		// Visibility is set explicitly in both branches because a recycled row may have been
		// hidden or shown for a different group.
		if(list!=null&&list.size()>0){
		    holder.gvCategory.setVisibility(View.VISIBLE);
            // Rebuilt on each bind so that a reused grid never shows a previous group's topics.
            secondCategoryGridViewAdapter=new SecondCategoryTopicGridViewAdapter(context,list);
            holder.gvCategory.setAdapter(secondCategoryGridViewAdapter);
            holder.gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The inner position is the cell index within this group's grid, not the list
                    // row.
                    itemClickListener.ItemClick(list.get(position),position);
                }
            });
        }else{
            holder.gvCategory.setVisibility(View.GONE);
        }

		return convertView;
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private GridView gvCategory;
	}


	/**
	 * Replacing the two lists together keeps each group aligned with its topics.
	 */
	public void updateData(List<CommonSelect> groupData, List<List<CommonSelect>> childData) {
		this.groupData = groupData;
		this.childData = childData;
		notifyDataSetChanged();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener{
		void ItemClick(CommonSelect select,int position);
    }

}
