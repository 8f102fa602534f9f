/*
 * Binds Vip records to rows of the vips_list_item_view layout, each with an icon, name and
 * description, using a ViewHolder filled by xUtils. updateData appends an empty Vip to the
 * caller's list, and getView hides any row whose name is empty, so that placeholder is counted as
 * a row but stays hidden. For example, three records give a count of four, and the fourth row is
 * GONE.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/***************************************************************************
 * 
 * VIP列表适配
 * 
 **************************************************************************/

public class VipsListActivityListViewAdapter extends BaseAdapter {
	/**
	 * Never null after setList; it is the caller's list itself, including the placeholder added by
	 * updateData.
	 */
	private List<Vip> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options ;
	
	public VipsListActivityListViewAdapter(Context context, List<Vip> list) {
		inflater = LayoutInflater.from(context);
		this.setList(list);
		imageLoader = ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()
		  .showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
		  .showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
		  .showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
		  .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		  .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		  .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		  .build(); 
	}

	private void setList(List<Vip> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Vip>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Vip getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 存放控件
	 */
	private class ViewHolder {
		// 业务属性

		@ViewInject(R.id.tv_vips_list_title)
		private TextView tvTitle;
		
		@ViewInject(R.id.tv_vips_list_desc)
		private TextView tvDesc;
		
		@ViewInject(R.id.iv_vips_list_icon)
		private ImageView ivIcon;

		

		/*
		 * 注入控件
		 */
		private ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vips_list_item_view, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Vip vip = list.get(position);
		// Hiding happens by name, so any real record with an empty name is hidden too, not only
		// the placeholder.
		if (StringUtils.isEmpty(vip.getName())) {
			convertView.setVisibility(View.GONE);
		}else {
			// Reset to visible because a reused row may come from the hidden placeholder.
			convertView.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(vip.getIcon(), holder.ivIcon, options);
		holder.tvTitle.setText(vip.getName());
		holder.tvDesc.setText(vip.getDescribe());
		return convertView;
	}
	
	/**
	 * The list must be non-null and allow adds, because the append runs before setList's null
	 * check; each call adds one more empty Vip, so passing the same list twice leaves two
	 * placeholders.
	 */
	public void updateData(List<Vip> list) {
		// 末尾追加一个空的占位项
		Vip VipsListActivityListViewEntiy =  new Vip();
		list.add(VipsListActivityListViewEntiy);
		
		this.setList(list);
		// Signals observers that the current data is no longer valid, rather than reporting a
		// plain content change.
		notifyDataSetInvalidated();
	}
	
	
}
