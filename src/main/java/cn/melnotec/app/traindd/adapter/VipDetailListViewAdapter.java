/*
 * Binds Course objects to rows of the member-exclusive detail list: an icon, a coloured title,
 * city, card name, an optional theme, original and member prices, and a date. The list is
 * null-safe through setList, rows are reused through an xUtils-injected ViewHolder, and icons load
 * through the shared ImageLoader with options built once in the constructor. updateData swaps the
 * list and redraws.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员专享详情列表adapter
 */
public class VipDetailListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Course> list;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and shared by every row's image request.
     */
    DisplayImageOptions options;
    /**
     * 构造方法
     */
    public VipDetailListViewAdapter(Context context, List<Course> list) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(list);

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.course_default) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build();// 构建完成
    }



    /**
     * set数据源
     *
     * @param list
     */
    private void setList(List<Course> list) {

        // Null becomes an empty list so getCount returns 0.
        if (list != null) {

            this.list = list;
        } else {

            this.list = new ArrayList<Course>();
        }
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Course getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.activity_vip_detail_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        Course c = list.get(position);

        imageLoader.displayImage(c.getSicon(), viewHolder.ivVipIcon, options);

        // The title is wrapped in HTML so that the red prefix and the white title come out as one
        // styled line from Html.fromHtml.
        viewHolder.tvVipTitle.setText(Html.fromHtml("<font color='red'>【团员优惠】</font><font color='white'>" + c.getTitle() + "</font>"));

        viewHolder.tvVipAddress.setText(c.getCityName());

        viewHolder.tvVipCardName.setText(c.getClassifyName());

        // An empty theme hides its row, but the text is still set below so a recycled view never
        // shows a previous course's theme.
        if (StringUtils.isEmpty(c.getCourseTheme())){

            viewHolder.llVipTheme.setVisibility(View.GONE);
        }else {

            viewHolder.llVipTheme.setVisibility(View.VISIBLE);
        }
        viewHolder.tvVipTheme.setText(c.getCourseTheme());

        // "-1" and "0" map to 面议 and 免费; other values are appended with no currency sign, so "100"
        // shows 原价:100.
        String oldPrice = c.getClassifyprice();
        if ("-1".equals(oldPrice)) {

            viewHolder.tvVipOldPrice.setText("原价:面议");
        } else if ("0".equals(oldPrice)) {

            viewHolder.tvVipOldPrice.setText("原价:免费");
        } else {

            viewHolder.tvVipOldPrice.setText("原价:" + oldPrice);
        }

        // Same mapping for the member price, but with ￥, so "80" shows 员价:￥80.
        String newPrice = c.getClassifyVipPrice();
        if ("-1".equals(newPrice)) {

            viewHolder.tvVipNewPrice.setText("员价:面议");
        } else if ("0".equals(newPrice)) {

            viewHolder.tvVipNewPrice.setText("员价:免费");
        } else {

            viewHolder.tvVipNewPrice.setText("员价:￥" + newPrice);
        }

        // Only type "0" uses startTime; every other type, including null, shows actdate.
        if ("0".equals(c.getType())) {

            viewHolder.tvVipDate.setText(c.getStartTime());
        } else {

            viewHolder.tvVipDate.setText(c.getActdate());
        }

        return convertView;
    }

    /**
     * 更新ListView
     *
     * @param list
     */
    public void updateData(List<Course> list) {

        // Replaces the data source, null becoming an empty list, and redraws.
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, filled once per inflated view by xUtils injection and attached as the
     * view's tag for reuse.
     */
    private class ViewHolder {

        @ViewInject(R.id.iv_vip_detail_icon)
        private ImageView ivVipIcon;

        @ViewInject(R.id.tv_vip_detail_title)
        private TextView tvVipTitle;

        @ViewInject(R.id.tv_vip_detail_address)
        private TextView tvVipAddress;

        @ViewInject(R.id.tv_vip_detail_card_name)
        private TextView tvVipCardName;

        @ViewInject(R.id.ll_course_theme)
        private LinearLayout llVipTheme;

        @ViewInject(R.id.tv_vip_detail_theme)
        private TextView tvVipTheme;

        @ViewInject(R.id.tv_vip_detail_card_old_price)
        private TextView tvVipOldPrice;

        @ViewInject(R.id.tv_vip_detail_card_new_price)
        private TextView tvVipNewPrice;

        @ViewInject(R.id.tv_vip_detail_date)
        private TextView tvVipDate;

        private ViewHolder(View view) {

            ViewUtils.inject(this, view);
        }
    }
}
