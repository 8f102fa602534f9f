/*
 * Shows one image row per Vip entry. Each image view's height is set from half the screen width
 * when its row is first inflated. Entries with an empty icon show the bundled vip_detail_card
 * drawable. All other entries load their icon URL through the shared image loader, with
 * course_default shown while loading and on failure. setList turns a null list into an empty one
 * for both the constructor and updateData.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melnotec.app.entiy.Vip;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页会员列表适配器
 *
 */
public class MainVipListViewAdapter extends BaseAdapter {

    private List<Vip> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Placeholders for loading, empty URI and failure, with memory and disk caching; no scale type
     * is set, unlike the category adapter.
     */
    DisplayImageOptions options;
    private Context context;

    public MainVipListViewAdapter(Context context, List<Vip> list){
        this.inflater = LayoutInflater.from(context);
        setList(list);
        this.context = context;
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

    /**
     * Keeps the caller's list by reference; null becomes an empty list so the adapter shows no
     * rows.
     */
    private void setList(List<Vip> list){
        if (list != null){
            this.list = list;
        }else{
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.main_vip_list_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            // Runs only on first inflate, because a recycled view keeps the layout params set
            // here. The screen width in pixels goes through px2dip, is halved by integer division
            // and is converted back with dip2px. For example, a converted width of 361 gives a
            // height of 180 before dip2px. The width of -1 is MATCH_PARENT.
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = DensityUtil.px2dip(context,wm.getDefaultDisplay().getWidth());
            int height = width / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,DensityUtil.dip2px(context,height));
            holder.ivVipBg.setLayoutParams(layoutParams);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Vip vip = list.get(position);

        // cancelDisplayTask stops any pending load started for this recycled view by an earlier
        // row, so that load cannot later replace the local card image.
        if (StringUtils.isEmpty(vip.getIcon())){
            imageLoader.cancelDisplayTask(holder.ivVipBg);
            holder.ivVipBg.setImageResource(R.drawable.vip_detail_card);
        }else {
            imageLoader.displayImage(vip.getIcon(),holder.ivVipBg,options);
        }
        return convertView;

    }

    public void updateData(List<Vip> list){
        setList(list);
        notifyDataSetChanged();
    }

    private class ViewHolder{

        private ViewHolder(View view){
            ViewUtils.inject(this,view);
        }

        @ViewInject(R.id.iv_vip_icon)
        private ImageView ivVipBg;
    }
}
