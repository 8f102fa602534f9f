/*
 * Binds Course objects to list rows showing an icon, title, price, address, a type tag with its
 * date, VIP and pay badges, and an optional classify block with original and VIP prices. Icons
 * load asynchronously through the shared ImageLoader with one options set built in the
 * constructor. Rows are reused through an xUtils-injected ViewHolder, so getView sets the
 * visibility of each view it toggles on every bind, because a recycled row still carries the
 * previous course's state. updateData replaces the list and redraws.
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
 * VIP课程列表适配器
 */
public class VipCourseListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Course> list;
    /**
     * Built once in the constructor and reused for every row's image request.
     */
    DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * 构造方法
     *
     * @param context
     */
    public VipCourseListViewAdapter(Context context, List<Course> list) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(list);

        imageLoader = ImageLoader.getInstance();
        // course_default stands in while loading, for an empty URI and on failure, so a reused row
        // does not keep showing the previous course's picture while the new one loads.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.course_default)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.course_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();// 构建完成
    }


    /**
     * set数据源
     *
     * @param list
     */
    private void setList(List<Course> list) {

        // Null becomes an empty list so getCount and getItem work on an empty adapter.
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

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.vip_course_listview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Course mCourse = list.get(position);

        // The top marker is hidden for every row of this list.
        holder.ivTop.setVisibility(View.GONE);
        imageLoader.displayImage(mCourse.getSicon(), holder.ivIcon, options);

        holder.tvTitle.setText(mCourse.getTitle());

        // The raw price string is compared as text: "-1" shows 面议, "0" shows 免费, and any other
        // value such as "88" shows "￥88".
        String price = mCourse.getPrice();
        // Made visible on every bind, since the row may be a recycled view.
        holder.tvPrice.setVisibility(View.VISIBLE);
        if ("-1".equals(price)) {

            holder.tvPrice.setText("面议");
        } else if ("0".equals(price)) {

            holder.tvPrice.setText("免费");
        } else {
            holder.tvPrice.setText("￥" + price);
        }

        holder.tvAddress.setText(mCourse.getAddress());

        holder.tvCourseTab.setVisibility(View.VISIBLE);
        // Type "0" is a course dated by startTime; "1" is an activity dated by actdate; any other
        // value, null included, is labelled 大讲堂 and also uses actdate.
        if ("0".equals(mCourse.getType())) {

            holder.tvStartTime.setText(mCourse.getStartTime());
            holder.tvCourseTab.setText("课程");
        } else if ("1".equals(mCourse.getType())) {

            holder.tvStartTime.setText(mCourse.getActdate());
            holder.tvCourseTab.setText("活动");
        } else {

            holder.tvStartTime.setText(mCourse.getActdate());
            holder.tvCourseTab.setText("大讲堂");
        }

        // Only the exact string "0" hides the badge; any other value, including null, shows it.
        // The pay badge below follows the same rule.
        if ("0".equals(mCourse.getIsVip())) {

            holder.ivVip.setVisibility(View.GONE);
        } else {

            holder.ivVip.setVisibility(View.VISIBLE);
        }

        if ("0".equals(mCourse.getIspay())) {

            holder.ivPay.setVisibility(View.GONE);
        } else {

            holder.ivPay.setVisibility(View.VISIBLE);
        }

        // The whole classify block depends on a non-empty classify name; when it is empty, the
        // prices below are not bound at all.
        if (!StringUtils.isEmpty(mCourse.getClassifyName())) {

            holder.llClassify.setVisibility(View.VISIBLE);
            holder.tvClassifyName.setText(mCourse.getClassifyName());

            // A member-only classify replaces the original price with a red label. The colour is
            // set in both branches because a recycled row may still carry red text from a previous
            // course.
            if ("1".equals(mCourse.getClassifyIsVip())) {

                holder.tvClassifyPrice.setText("VIP会员专属");
                holder.tvClassifyPrice.setTextColor(context.getResources().getColor(R.color.color_red));
            } else {
                holder.tvClassifyPrice.setTextColor(context.getResources().getColor(R.color.color_white));
                String classifyPrice = mCourse.getClassifyprice();
                // Same mapping as the course price, prefixed 原价: "-1" gives 原价:面议, "0" gives
                // 原价:免费, "150" gives 原价:￥150.
                if ("-1".equals(classifyPrice)) {

                    holder.tvClassifyPrice.setText("原价:面议");
                } else if ("0".equals(classifyPrice)) {

                    holder.tvClassifyPrice.setText("原价:免费");
                } else {

                    holder.tvClassifyPrice.setText("原价:￥" + mCourse.getClassifyprice());
                }

            }

            // The VIP price is bound whether or not the classify is member-only, following the
            // same "-1"/"0" mapping with the VIP: prefix.
            String classifyPirceVip = mCourse.getClassifyVipPrice();
            if ("-1".equals(classifyPirceVip)) {

                holder.tvClassifyVipPrice.setText("VIP:面议");
            } else if ("0".equals(classifyPirceVip)) {

                holder.tvClassifyVipPrice.setText("VIP:免费");
            } else {

                holder.tvClassifyVipPrice.setText("VIP:￥" + mCourse.getClassifyVipPrice());
            }


        } else {

            // Hiding the block leaves its text views unchanged; they are overwritten the next time
            // a course with a classify name is bound.
            holder.llClassify.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 更新ListView
     *
     * @param list
     */
    public void updateData(List<Course> list) {

        // Replaces the data source, null becoming an empty list, then redraws.
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * 利用适配器实现ViewHolder模式
     * xUtils插件框架注入，
     */
    private class ViewHolder {

        @ViewInject(R.id.iv_lv_item_top)
        private ImageView ivTop;

        @ViewInject(R.id.iv_lv_item_icon)
        private ImageView ivIcon;

        @ViewInject(R.id.tv_lv_item_title)
        private TextView tvTitle;

        @ViewInject(R.id.tv_lv_item_price)
        private TextView tvPrice;

        @ViewInject(R.id.tv_lv_item_tab)
        private TextView tvCourseTab;

        @ViewInject(R.id.tv_lv_item_address)
        private TextView tvAddress;

        @ViewInject(R.id.tv_lv_item_starttime)
        private TextView tvStartTime;

        @ViewInject(R.id.iv_lv_item_pay)
        private ImageView ivPay;

        @ViewInject(R.id.iv_lv_item_vip)
        private ImageView ivVip;

        @ViewInject(R.id.ll_vip_course_list_classify)
        private LinearLayout llClassify;

        @ViewInject(R.id.tv_vip_course_list_classify_name)
        private TextView tvClassifyName;

        @ViewInject(R.id.tv_vip_course_list_classify_price)
        private TextView tvClassifyPrice;

        @ViewInject(R.id.tv_vip_course_list_classify_vip_price)
        private TextView tvClassifyVipPrice;

        private ViewHolder(View view) {

            ViewUtils.inject(this, view);
        }
    }
}
