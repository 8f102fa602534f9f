/*
 * Binds a list of Course records to ListView rows, where one row at a time can open a panel of
 * four action buttons. The constructor makes the adapter the ListView's item click handler.
 * onItemClick toggles currentPosition and calls notifyDataSetChanged. getView then shows the panel
 * only on that row and sends its button taps, with the row index, to the OnActivityClickListener.
 * updateData swaps in a new list and turns off transcript scrolling. Row icons load through the
 * shared ImageLoader, with a placeholder while loading, for an empty URI and on failure, cached in
 * memory and on disk.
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

public class BusinessActivityListViewAdapter extends BaseAdapter implements OnItemClickListener {

    private LayoutInflater inflater;
    private List<Course> list;
    private Context context;
    /**
     * Index of the row whose action panel is shown, or -1 when no row is open. Only one index is
     * held, so opening a row closes any other.
     */
    private int currentPosition = -1;
    private ListView lvListView;
    private boolean isDistanve;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * lvListView must be non-null. setOnItemClickListener keeps a single listener, so this adapter
     * takes the place of any item click listener set on the list before.
     */
    public BusinessActivityListViewAdapter(Context context, List<Course> list, ListView lvListView, boolean isDistanve) {
        inflater = LayoutInflater.from(context);
        setList(list);
        this.context = context;
        this.lvListView = lvListView;
        this.lvListView.setOnItemClickListener(this);
        this.isDistanve = isDistanve;
        imageLoader = ImageLoader.getInstance();
        // Built once and reused for every row. The course_default drawable shows while loading,
        // for a null or empty URI and when loading fails. considerExifParams lets the loader apply
        // the image's EXIF orientation.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.course_default).showImageForEmptyUri(R.drawable.course_default).showImageOnFail(R.drawable.course_default).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it appear after
     * notifyDataSetChanged. A null list becomes an empty one, so getCount returns 0 instead of
     * throwing.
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
        return list.size();
    }

    @Override
    public Course getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: a new row is inflated and its views injected once, and recycled rows
        // take the holder back from the tag. Because rows are recycled, every branch below sets
        // visibility or color both ways, so nothing is left over from the row's previous item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.business_activity_listview_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTab.setVisibility(View.GONE);
        final Course course = list.get(position);
        // Only the exact string "1" shows the top marker. A null or any other value hides it.
        if("1".equals(course.getIsTop())){
            holder.ivTop.setVisibility(View.VISIBLE);
        }else {
            holder.ivTop.setVisibility(View.GONE);
        }
        
        imageLoader.displayImage(course.getSicon(), holder.ivIcon, options);
        
        holder.tvTitle.setText(course.getTitle());
        String price = course.getPrice();
        // "-1" and "0" map to fixed labels. Any other value is shown after the currency sign, e.g.
        // "25" becomes ￥25.
        if("-1".equals(price)){
            holder.tvPrice.setText("面议");
        }else if("0".equals(price)){
            holder.tvPrice.setText("免费");
        }else {
            holder.tvPrice.setText("￥"+price);
        }
        
        holder.tvAddress.setText(course.getAddress());
        // Type "0" shows getStartTime. Any other type, including null, shows getActdate.
        if("0".equals(course.getType())){
            holder.tvStartTime.setText(course.getStartTime());
        }else {
            holder.tvStartTime.setText(course.getActdate());
        }
        // Unlike the top marker, the VIP and pay badges hide only on "0", so a null value shows
        // them.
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
        // Sign-up state only recolors the three action buttons: "0" uses color_999999 and anything
        // else uses color_lightbule. The buttons stay clickable either way.
        if("0".equals(course.getIssignup())){
            holder.tvRecord.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.tvLive.setTextColor(context.getResources().getColor(R.color.color_999999));
            holder.tvHot.setTextColor(context.getResources().getColor(R.color.color_999999));
        }else {
            holder.tvRecord.setTextColor(context.getResources().getColor(R.color.color_lightbule));
            holder.tvLive.setTextColor(context.getResources().getColor(R.color.color_lightbule));
            holder.tvHot.setTextColor(context.getResources().getColor(R.color.color_lightbule));
        }
        // Button listeners are attached only on the open row, and each one captures this row's
        // position. A tap uses onActivityClickListener without a null check, so
        // setOnActivityClickListener must be called before the panel can be used.
        if (position == currentPosition) {
            holder.llMore.setVisibility(View.VISIBLE);
            holder.tvDetail.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onActivityClickListener.OnActivityDetailClick(position);
                }
            });
            holder.tvRecord.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onActivityClickListener.OnActivityRecordClick(position);
                }
            });
            holder.tvLive.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onActivityClickListener.OnActivityLiveClick(position);
                }
            });
            holder.tvHot.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onActivityClickListener.OnActivityHotClick(position);
                }
            });
        } else {
            // A GONE panel takes no taps, so collapsed rows need no listener reset.
            holder.llMore.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Transcript mode 0 is TRANSCRIPT_MODE_DISABLED, so a refresh does not jump to the bottom.
     * currentPosition is kept, so the row at the same index stays open with the new data.
     */
    public void updateData(List<Course> list) {
        setList(list);
        lvListView.setTranscriptMode(0);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the open row closes it, and tapping another row moves the panel there. For
        // example, with row 2 open, a tap on 2 sets -1 and a tap on 5 sets 5.
        if (currentPosition == position) {
            currentPosition = -1;
        } else {
            currentPosition = position;
        }
        // The last row is the one where position + 1 equals the size. For that row the list stays
        // pinned to the bottom while its panel grows underneath; for any other row scrolling is
        // left alone.
        if (list.size() == position + 1) {
            // 获焦滑动到底部
            lvListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            lvListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        // Rebinds the visible rows, so the row that closed and the row that opened both redraw.
        notifyDataSetChanged();
    }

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

        @ViewInject(R.id.ll_more)
        private LinearLayout llMore;

        @ViewInject(R.id.tv_activity_detail)
        private TextView tvDetail;

        @ViewInject(R.id.tv_activity_scan)
        private TextView tvRecord;

        @ViewInject(R.id.tv_activity_live)
        private TextView tvLive;

        @ViewInject(R.id.tv_activity_hot)
        private TextView tvHot;

        @ViewInject(R.id.ll_activity_icon)
        private LinearLayout llActivityIcon;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Receives the four panel button taps. It stays null until setOnActivityClickListener is
     * called.
     */
    private OnActivityClickListener onActivityClickListener;

    public void setOnActivityClickListener(OnActivityClickListener onActivityClickListener) {
        this.onActivityClickListener = onActivityClickListener;
    }

    /**
     * Each callback gets the adapter position of the open row, which can be passed to getItem.
     */
    public interface OnActivityClickListener {

        void OnActivityDetailClick(int position);

        void OnActivityRecordClick(int position);

        void OnActivityLiveClick(int position);

        void OnActivityHotClick(int position);
    }

}
