/*
 * Shows Course records as ListView rows, where one row at a time can open a panel with a detail
 * button and a lesson-plan button. The adapter makes itself the ListView's item click handler.
 * onItemClick toggles currentPosition and calls notifyDataSetChanged. getView then shows the panel
 * only on that row and sends its button taps, with the row index, to the OnCourseClickListener.
 * updateData replaces the list and turns off transcript scrolling. Icons load through the shared
 * ImageLoader, with a placeholder drawable and memory and disk caching.
 */
package cn.melnotec.app.traindd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.entiy.Course;
import cn.melnotec.app.traindd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BusinessCourseListViewAdapter extends BaseAdapter implements OnItemClickListener {

    private LayoutInflater inflater;
    private List<Course> list;
    private Context context;
    private ImageLoader imageLoader;
    private  ListView listView;
    private boolean isDistanve;
    /**
     * -1 when no row is open, otherwise the index of the single open row.
     */
    private int currentPosition = -1;
    
    DisplayImageOptions options;
    /**
     * listView must be non-null, because this adapter becomes its item click listener.
     */
    public BusinessCourseListViewAdapter(Context context, List<Course> list,ListView listView , boolean isDistanve) {
        this.inflater = LayoutInflater.from(context);
        setList(list);
        this.imageLoader = ImageLoader.getInstance();
        this.listView = listView ;
        this.context = context; 
        this.listView.setOnItemClickListener(this);
        this.isDistanve = isDistanve;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default).showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    /**
     * Holds the caller's list by reference. A null list is swapped for an empty one, so size and
     * indexing never see null.
     */
    private void setList(List<Course> list) {
        if(list != null){
            this.list = list;
        } else {
            this.list = new ArrayList<Course>();
        } 
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Course getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index is used as the id, so ids shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The panel views have no @ViewInject annotation, so they are looked up by id right after
        // injection. tvLessonPlan uses the tv_activity_scan id. Recycled rows take the holder back
        // from the tag, and each branch below sets its state both ways.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.business_course_listview_item, null);
            holder = new ViewHolder(convertView);
            holder.llMore = (LinearLayout) convertView.findViewById(R.id.ll_more);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_activity_detail);
            holder.tvLessonPlan = (TextView) convertView.findViewById(R.id.tv_activity_scan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         holder.tvTab.setVisibility(View.GONE);
        
        Course course =  list.get(position);
        // Only "1" shows the top marker, and null hides it.
        if("1".equals(course.getIsTop())){
            holder.ivTop.setVisibility(View.VISIBLE);
        }else {
            holder.ivTop.setVisibility(View.GONE);
        }
        
        imageLoader.displayImage(course.getSicon(), holder.ivIcon, options);
        holder.tvTitle.setText(course.getTitle());
        String price = course.getPrice();
        // "-1" and "0" give fixed labels. Any other value, e.g. "120", shows as ￥120.
        if("-1".equals(price)){
            holder.tvPrice.setText("面议");
        }else if("0".equals(price)){
            holder.tvPrice.setText("免费");
        }else {
            holder.tvPrice.setText("￥"+price);
        }
        
        holder.tvAddress.setText(course.getAddress());
        // Type "0" uses the start time, and any other value, null included, uses getActdate.
        if("0".equals(course.getType())){
            holder.tvStartTime.setText(course.getStartTime());
        }else {
            holder.tvStartTime.setText(course.getActdate());
        }
        
        // The VIP and pay badges hide only for "0", so null shows them.
        if("0".equals(course.getIsVip())){
            holder.ivVip.setVisibility(View.GONE);
        }else {
            holder.ivVip.setVisibility(View.VISIBLE);
        }
        if("0".equals(course.getIspay())){
            holder.ivPay.setVisibility(View.GONE);
        }else {
            holder.ivPay.setVisibility(View.VISIBLE);
        }
        // Sign-up "0" greys the lesson-plan text with color_999999, and anything else uses
        // color_lightbule. The button is clickable in both cases.
        if("0".equals(course.getIssignup())){
            holder.tvLessonPlan.setTextColor(context.getResources().getColor(R.color.color_999999));
        }else {
            holder.tvLessonPlan.setTextColor(context.getResources().getColor(R.color.color_lightbule));
        }
        
        // Button listeners are set only on the open row and capture its position.
        // onCourseClickListener is used without a null check, so it must be set before a tap.
        if (position == currentPosition) {
            holder.llMore.setVisibility(View.VISIBLE);
            holder.tvDetail.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCourseClickListener.OnCourseDetailClick(position);
                }
            });
            holder.tvLessonPlan.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCourseClickListener.OnCourseLessonPlanClick(position);
                }
            });
        } else {
            // A GONE panel takes no taps, so collapsed rows need no listener reset.
            holder.llMore.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Transcript mode 0 is TRANSCRIPT_MODE_DISABLED. currentPosition is kept, so the same index
     * stays open after new data arrives.
     */
    public void updateData(List<Course> list) {
        setList(list);
        listView.setTranscriptMode(0);
        notifyDataSetChanged();
    }

    /**
     * Injected from business_course_listview_item by ViewUtils.inject. llMore, tvDetail and
     * tvLessonPlan carry no annotation and are filled by hand in getView.
     */
    private class ViewHolder {

        @ViewInject(R.id.iv_lv_item_icon)
        private ImageView ivIcon;
        
        @ViewInject(R.id.tv_lv_item_title)
        private TextView tvTitle;
        
        @ViewInject(R.id.iv_lv_item_top)
        private ImageView ivTop;
        
        @ViewInject(R.id.tv_lv_item_price)
        private TextView tvPrice;
        
        @ViewInject(R.id.tv_lv_item_address)
        private TextView tvAddress;
        
        @ViewInject(R.id.tv_lv_item_tab)
        private TextView tvTab;
        
        @ViewInject(R.id.tv_lv_item_starttime)
        private TextView tvStartTime;
        
        @ViewInject(R.id.iv_lv_item_vip)
        private ImageView ivVip;
        
        @ViewInject(R.id.iv_lv_item_pay)
        private ImageView ivPay;
        
        private LinearLayout llMore;
        private TextView tvDetail, tvLessonPlan;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
        // Tapping the same row closes it, and tapping another row takes over. With row 0 open,
        // tapping 0 gives -1 and tapping 3 gives 3.
        if (currentPosition == position) {
            currentPosition = -1;
        } else {
            currentPosition = position;
        }
        // Only the last row, where position + 1 equals the size, keeps the list pinned to the
        // bottom while its panel opens.
        if (list.size() == position + 1) {
            // 获焦滑动到底部
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        // Rebinds the visible rows, so both the closed row and the opened row redraw.
        notifyDataSetChanged();
    }

    /**
     * Null until set; it receives both panel button callbacks.
     */
    private OnCourseClickListener onCourseClickListener;

    /**
     * Registers the OnCourseClickListener used by the panel buttons. It must be called before any
     * panel button is tapped.
     */
    public void setOnActivityClickListener(OnCourseClickListener onCourseClickListener) {
        this.onCourseClickListener = onCourseClickListener;
    }

    /**
     * Callbacks get the adapter position of the open row, which can be used with getItem.
     */
    public interface OnCourseClickListener {

        void OnCourseDetailClick(int position);

        void OnCourseLessonPlanClick(int position);

    }
}
