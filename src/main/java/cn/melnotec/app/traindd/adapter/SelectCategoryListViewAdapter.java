/*
 * Adapter for a list whose rows each show a top-level category, with its name, its icon loaded
 * through Universal Image Loader, and a nested GridView of its subcategories. groupData and
 * childData are parallel lists, and a row position indexes both, so childData needs an entry for
 * every group. Each bind gives the row's grid a new SecondCategoryGridViewAdapter and routes grid
 * taps to the ItemClickListener, which must be set before the user taps. updateData replaces both
 * lists at once and redraws.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 目录页面adapter
 */
public class SelectCategoryListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<CommonSelect> groupData;
	/**
	 * childData.get(i) holds the subcategories of groupData.get(i); an entry may be null or empty,
	 * and then the row shows the no-data text instead of the grid.
	 */
	private List<List<CommonSelect>> childData;

	/**
	 * Overwritten on every getView call, so it only holds the most recently bound group.
	 */
	private CommonSelect group;

	private ImageLoader imageLoader;
	DisplayImageOptions options;
	private ItemClickListener itemClickListener;
	private SecondCategoryGridViewAdapter secondCategoryGridViewAdapter;


	public SelectCategoryListViewAdapter(Context context,List<CommonSelect> groupData, List<List<CommonSelect>> childData) {
		inflater=LayoutInflater.from(context);
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
		imageLoader = ImageLoader.getInstance();

		// The course_default drawable covers loading, an empty URI and a failed load; images are
		// cached in memory and on disk, and stretched to the view size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.course_default) // 连接地址为空的图片
				.showImageOnFail(R.drawable.course_default).cacheInMemory(true) // 图片加载失败的图片，内存加载
				.cacheOnDisk(true) // 缓存
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}

	@Override
	public int getCount() {
		return groupData.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the row's child list rather than the group item.
		return childData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups run only
		// once per inflated view.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.select_grid_sort_item, null);
			holder = new ViewHolder();
			holder.ivIcon= (ImageView) convertView.findViewById(R.id.iv_category_group_icon);
			holder.tvName= (TextView) convertView.findViewById(R.id.tv_category_group_name);
			holder.tvNoData= (TextView) convertView.findViewById(R.id.tv_category_no_data);
			holder.gvCategory= (GridView) convertView.findViewById(R.id.gv_category_gridview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		group = groupData.get(position);
		holder.tvName.setText(group.getValue());
		imageLoader.displayImage(group.getImage(), holder.ivIcon,
				options);
		// Declared final so the anonymous click listener below can capture this row's children.
		final List<CommonSelect> list=childData.get(position);
		if(list!=null&&list.size()>0){
		    holder.gvCategory.setVisibility(View.VISIBLE);
			holder.tvNoData.setVisibility(View.GONE);
            // A fresh adapter per bind, because a recycled row's grid may still hold another
            // group's children.
            secondCategoryGridViewAdapter=new SecondCategoryGridViewAdapter(context,list);
            holder.gvCategory.setAdapter(secondCategoryGridViewAdapter);
            holder.gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position here is the tapped grid cell's index, which shadows the row
                    // position; the listener receives that child and its index within the group.
                    itemClickListener.ItemClick(list.get(position),position);
                }
            });
       }
		else{
            // A null or empty child list hides the grid and shows a "this category has no
            // subcategories yet" message.
            holder.gvCategory.setVisibility(View.GONE);
			holder.tvNoData.setVisibility(View.VISIBLE);
			holder.tvNoData.setText("该分类还没有子类");
        }
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvNoData;
		private GridView gvCategory;
	}


	/**
	 * Both lists are swapped together so that their indexes stay paired.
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
