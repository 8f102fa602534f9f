/*
 * Binds a list of CommonSelect entries to grid cells. Each cell shows the entry's value as text
 * and an image loaded through the shared Universal Image Loader instance with rounded corners. A
 * null list is replaced by an empty one, both at construction and in updateData, so getCount and
 * getView never see null. The entry whose value is "全部分类" and whose key is empty gets a bundled
 * drawable, wrapped as a drawable scheme URI, instead of its own image URL.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.CommonSelect;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 学院分类适配器
 */
public class CategoryGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	List<CommonSelect> list;
	private ImageLoader imageLoader;	
	DisplayImageOptions options ;
	//全部分类的图标url
	private String allCategoryUrl=ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.iv_all_category));
	public CategoryGridViewAdapter(Context context,List<CommonSelect> list) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		setList(list);
		imageLoader = ImageLoader.getInstance();
		
		// The same course_default drawable covers loading, an empty URI and a failure. The corner
		// radius is 65dp converted to pixels, so the rounding stays the same across screen
		// densities.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)			//设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_default)		//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_default)			//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)													//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)													//设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 65)))	//设置成圆角图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)		//总体布局绿是ImageView的大小
				.build();	 											
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so changes made to it appear after
	 * notifyDataSetChanged. Null becomes an empty list, so size() is 0.
	 */
	private void setList(List<CommonSelect> list) {
		if(null != list)
		{
			this.list = list;
		}
		else
		{
			this.list = new ArrayList<CommonSelect>();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommonSelect getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids are not stable across data changes.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh inflation looks up the child views. Recycled cells get their ViewHolder
		// back from the tag, which saves a findViewById on every bind.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.category_gridview_item, null);
			holder = new ViewHolder();
			holder.tvCategory=(TextView) convertView.findViewById(R.id.tv_category_item);
			holder.ivCategory=(ImageView) convertView.findViewById(R.id.iv_category_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The "all categories" entry is detected by both value and empty key, and getValue() and
		// getKey() must be non-null or equals throws. Both branches call displayImage, so a
		// recycled cell never keeps an earlier entry's image.
		if(list.get(position).getValue().equals("全部分类") && list.get(position).getKey().equals(""))
		{
			imageLoader.displayImage(allCategoryUrl, holder.ivCategory,options);
		}else
		{
			imageLoader.displayImage(list.get(position).getImage(), holder.ivCategory,options);
		}
		holder.tvCategory.setText(list.get(position).getValue());
		return convertView;
	}

	/**
	 * Swaps in the new list under the same null rule and asks the attached grid to redraw.
	 */
	public void updateData(List<CommonSelect> list)
	{
		setList(list);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		private TextView tvCategory;
		private ImageView ivCategory;//分类图片
	}
}
