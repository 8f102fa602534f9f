/*
 * Feeds a list view with question rows: title, content, answer and browse counts, a formatted
 * start time, up to three picture thumbnails, a resolved marker and, when enabled, the poster's
 * nickname. The constructor computes the thumbnail size once from the screen width and builds
 * image options that every row shares. getView reuses recycled rows through a ViewHolder whose
 * fields xUtils injects, then fills it from the question at that position. updateData swaps in a
 * new list, and a null list becomes an empty one, so getCount never sees null.
 */
package cn.melnotec.app.traindd.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entiy.Picture;
import cn.melnotec.app.entiy.Question;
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
 * 描述:问答列表适配器
 */
public class QuestionListAdapter extends BaseAdapter {
    private Context context;
    private List<Question> list;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; for every row it decides whether the nickname view is shown and
     * filled.
     */
    private boolean isShowNickname;
    private ImageLoader imageLoader;
    /**
     * One options object for every thumbnail load: the same default drawable while loading, for an
     * empty URI and on failure, with memory and disk caching.
     */
    DisplayImageOptions options;
    /**
     * Side length in pixels of each square thumbnail, computed once in the constructor and applied
     * only when a row view is first inflated.
     */
    private int width;

    public QuestionListAdapter(Context context, List<Question> list, boolean isShowNickname) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setList(list);
        this.isShowNickname = isShowNickname;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.course_default)
                .showImageForEmptyUri(R.drawable.course_default)
                .showImageOnFail(R.drawable.course_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The cast requires the context to be an Activity; any other Context throws a
        // ClassCastException here.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Splits the screen width minus 50dp into three equal squares. For example, on a 1080 px
        // screen where dip2px(context,50) gives 150, each thumbnail is (1080 - 150) / 3 = 310 px;
        // integer division drops any remainder.
        width = (metric.widthPixels - DensityUtil.dip2px(context,50)) / 3;
    }

    /**
     * 描述:设置数据
     * @param list
     */
    private void setList(List<Question> list) {
        // Null input is replaced by an empty list so getCount and getView need no null checks; a
        // non-null list is kept by reference, not copied.
        if(list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Question>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Question getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.question_list_item,null);
            holder = new ViewHolder(convertView);
            // Sizing happens only for newly inflated rows, and recycled rows keep these params,
            // which works because width never changes after construction. One params object with
            // 5dp left and right margins is shared by all three image views.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
            params.leftMargin = DensityUtil.dip2px(context,5);
            params.rightMargin = DensityUtil.dip2px(context,5);
            holder.ivIcon1.setLayoutParams(params);
            holder.ivIcon2.setLayoutParams(params);
            holder.ivIcon3.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Question question = list.get(position);
        holder.tvTitle.setText(question.getTitle());    //标题
        holder.tvContent.setText(question.getContent());    //内容
        holder.tvAnswerNum.setText(question.getAnswerNum() + "");   //回答数
        holder.tvBrowseNum.setText(question.getBrowseNum() + "");   //浏览数
        holder.tvStartTime.setText(StringUtils.showTime(question.getStartTime())); //发布时间

        // The picture count picks the visible slots: three or more fills all three from the first
        // three entries and ignores the rest, two hides the third, one shows only the first, and
        // zero or null hides all. Every branch sets all three visibilities because a recycled row
        // may still show its previous question's images.
        List<Picture> lists = question.getLists();
        if(lists != null) {
            if(lists.size() >= 3) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.VISIBLE);
                holder.ivIcon3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(lists.get(0).getSicon(), holder.ivIcon1, options);
                imageLoader.displayImage(lists.get(1).getSicon(), holder.ivIcon2, options);
                imageLoader.displayImage(lists.get(2).getSicon(), holder.ivIcon3, options);
            } else if(lists.size() == 2) {
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.VISIBLE);
                holder.ivIcon3.setVisibility(View.GONE);
                imageLoader.displayImage(lists.get(0).getSicon(), holder.ivIcon1, options);
                imageLoader.displayImage(lists.get(1).getSicon(), holder.ivIcon2, options);
            } else if(lists.size() == 1){
                holder.ivIcon1.setVisibility(View.VISIBLE);
                holder.ivIcon2.setVisibility(View.GONE);
                holder.ivIcon3.setVisibility(View.GONE);
                imageLoader.displayImage(lists.get(0).getSicon(), holder.ivIcon1, options);
            } else {
                holder.ivIcon1.setVisibility(View.GONE);
                holder.ivIcon2.setVisibility(View.GONE);
                holder.ivIcon3.setVisibility(View.GONE);
            }
        } else {
            holder.ivIcon1.setVisibility(View.GONE);
            holder.ivIcon2.setVisibility(View.GONE);
            holder.ivIcon3.setVisibility(View.GONE);
        }

        //是否解决
        if("1".equals(question.getIsResolve())) {
            // Only the exact string "1" marks the question as resolved; null or any other value
            // hides the marker.
            holder.ivIsResolve.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsResolve.setVisibility(View.GONE);
        }

        if(isShowNickname) {
            holder.tvNickname.setVisibility(View.VISIBLE);
            holder.tvNickname.setText(question.getNickname());
        } else {
            holder.tvNickname.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the backing list, with null becoming empty, and asks the list view to redraw its
     * rows.
     */
    public void updateData(List<Question> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views so a recycled row needs no new lookups; each ViewInject id binds one
     * field.
     */
    private class ViewHolder{
        @ViewInject(R.id.tv_question_item_nickname)
        private TextView tvNickname;

        @ViewInject(R.id.tv_question_item_title)
        private TextView tvTitle;

        @ViewInject(R.id.tv_question_item_content)
        private TextView tvContent;

        @ViewInject(R.id.tv_question_item_starttime)
        private TextView tvStartTime;

        @ViewInject(R.id.tv_question_item_answernum)
        private TextView tvAnswerNum;

        @ViewInject(R.id.tv_question_item_browsernum)
        private TextView tvBrowseNum;

        @ViewInject(R.id.iv_question_item_icon1)
        private ImageView ivIcon1;

        @ViewInject(R.id.iv_question_item_icon2)
        private ImageView ivIcon2;

        @ViewInject(R.id.iv_question_item_icon3)
        private ImageView ivIcon3;

        @ViewInject(R.id.iv_question_item_resolve)
        private ImageView ivIsResolve;

        /**
         * ViewUtils.inject fills the annotated fields from the given row view, so it must run
         * before any field is used.
         */
        public ViewHolder(View view) {
            ViewUtils.inject(this,view);
        }
    }
}
