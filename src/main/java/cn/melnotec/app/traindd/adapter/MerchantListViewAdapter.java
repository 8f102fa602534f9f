/*
 * Lists Merchant entries using the teacher list item layout. Each row shows the merchant's icon,
 * nickname, a description or a fixed fallback text, and up to four labels. getView reads each
 * Merchant, loads its icon through the shared image loader, then decides which label views to show
 * from the size of the label list. Every branch sets all four label visibilities, so recycled rows
 * never keep labels from a previous merchant. setList turns null into an empty list for both the
 * constructor and updateData.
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
import cn.melnotec.app.entiy.Merchant;
import cn.melnotec.app.traindd.R;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户列表适配器
 *
 */
public class MerchantListViewAdapter extends BaseAdapter {
    private List<Merchant> list;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Shared by every row: course_default is shown while loading, for an empty URI and on failure,
     * and loaded images are cached in memory and on disk.
     */
    DisplayImageOptions options;

    public MerchantListViewAdapter(Context context, List<Merchant> list){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(list);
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
     * Keeps the caller's list by reference; null is replaced by an empty list, giving zero rows.
     */
    private void setList(List<Merchant> list){
        if (list != null){
            this.list = list;
        }else {
            this.list = new ArrayList<Merchant>();
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Merchant getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once when the row is first inflated and are then reused from the
        // holder stored in the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.teacher_listview_item,null);
            holder = new ViewHolder();
            holder.ivTeacherIcon = (ImageView) convertView.findViewById(R.id.iv_teacher_lv_item_icon);
            holder.tvTeacherName = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_name);
            holder.tvSignature = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_signature);
            holder.tvLable1 = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_lable1);
            holder.tvLable2 = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_lable2);
            holder.tvLable3 = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_lable3);
            holder.tvLable4 = (TextView) convertView.findViewById(R.id.tv_teacher_lv_item_lable4);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Merchant teacher = list.get(position);

        // The image loader cancels or replaces any earlier load bound to this recycled ImageView,
        // so the icon follows the current merchant.
        imageLoader.displayImage(teacher.getIcon(),holder.ivTeacherIcon,options);
        holder.tvTeacherName.setText(teacher.getNickname());

        // Clears every compound drawable on the name view on each bind, so none carries over from
        // a recycled row.
        holder.tvTeacherName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
        String desc = teacher.getDesc();
        // An empty description is replaced by a fixed placeholder sentence rather than being left
        // blank.
        if (StringUtils.isEmpty(desc)) {
            holder.tvSignature.setText("简介正在酝酿中……");
        }else{
            holder.tvSignature.setText(desc);
        }
        List<CommonSelect> lables = teacher.getLables();
        if (lables != null){
            // Five or more labels still fill only four views; entries past index 3 are not shown.
            if (lables.size() >= 4){
                holder.tvLable1.setVisibility(View.VISIBLE);
                holder.tvLable2.setVisibility(View.VISIBLE);
                holder.tvLable3.setVisibility(View.VISIBLE);
                holder.tvLable4.setVisibility(View.VISIBLE);
                holder.tvLable1.setText(lables.get(0).getValue());
                holder.tvLable2.setText(lables.get(1).getValue());
                holder.tvLable3.setText(lables.get(2).getValue());
                holder.tvLable4.setText(lables.get(3).getValue());
            }else if (lables.size() == 3){
                holder.tvLable1.setVisibility(View.VISIBLE);
                holder.tvLable2.setVisibility(View.VISIBLE);
                holder.tvLable3.setVisibility(View.VISIBLE);
                holder.tvLable4.setVisibility(View.GONE);
                holder.tvLable1.setText(lables.get(0).getValue());
                holder.tvLable2.setText(lables.get(1).getValue());
                holder.tvLable3.setText(lables.get(2).getValue());

            }else if (lables.size()== 2){
                holder.tvLable1.setVisibility(View.VISIBLE);
                holder.tvLable2.setVisibility(View.VISIBLE);
                holder.tvLable3.setVisibility(View.GONE);
                holder.tvLable4.setVisibility(View.GONE);
                holder.tvLable1.setText(lables.get(0).getValue());
                holder.tvLable2.setText(lables.get(1).getValue());

            }else if (lables.size()== 1){
                holder.tvLable1.setVisibility(View.VISIBLE);
                holder.tvLable2.setVisibility(View.GONE);
                holder.tvLable3.setVisibility(View.GONE);
                holder.tvLable4.setVisibility(View.GONE);
                holder.tvLable1.setText(lables.get(0).getValue());

            }else {
                holder.tvLable1.setVisibility(View.GONE);
                holder.tvLable2.setVisibility(View.GONE);
                holder.tvLable3.setVisibility(View.GONE);
                holder.tvLable4.setVisibility(View.GONE);

            }
        }else {
            holder.tvLable1.setVisibility(View.GONE);
            holder.tvLable2.setVisibility(View.GONE);
            holder.tvLable3.setVisibility(View.GONE);
            holder.tvLable4.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Applies the null-to-empty rule again, then makes the list call getView for the rows on
     * screen.
     */
    public void updateData(List<Merchant> list){
        setList(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView ivTeacherIcon;
        private TextView tvTeacherName;
        private TextView tvSignature;
        private TextView tvLable1;
        private TextView tvLable2;
        private TextView tvLable3;
        private TextView tvLable4;
    }
}
